/*
 * Shows one destination article. The article id comes from an intent extra or from the trailing
 * digits of a link that opened the screen. loadData fetches the article, and fillDataIntoViews
 * then fills the header, the section list and a footer of distinct points of interest with a
 * comment button. A scroll listener fades the cover mask and the header info as the header moves.
 * The favorite and share menu actions act on mArticle, which stays null until the load succeeds,
 * so both do nothing before then. The comment screen is started for a result so the footer count
 * can be refreshed afterwards.
 */
package com.bradalor.android.destination;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.BlurActionBarActivity;
import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.ShareActivity;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.customview.dialogfrag.DialogShareFragment;
import com.bradalor.android.destination.adapter.DestinationArticleAdapter;
import com.bradalor.android.destination.adapter.DestinationArticlePOIAdapter;
import com.bradalor.android.manager.ShareManager;
import com.bradalor.android.model.DestinationArticle;
import com.bradalor.android.model.DestinationFeatureAttraction;
import com.bradalor.android.model.DestinationFeatureItem;
import com.bradalor.android.model.Favorite;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * Handles item clicks for the horizontal point-of-interest list and plain clicks for the comment
 * button; the three getters overridden below give the base class the blurred cover, the header and
 * the list it works with.
 */
public class ArticleActivity extends BlurActionBarActivity implements AdapterView.OnItemClickListener, OnClickListener {

    /**
     * Extra key used both ways with the comment screen: the current count is sent with it and the
     * updated count is read back under it in onActivityResult.
     */
    private static final String COMMENTSCOUNT_FIELD = "commentsCount";
    private static final String NAME_FIELD = "name";
    private static final String ID_FIELD = "id";
    /**
     * Extra key for the article id; without it the id defaults to 0 unless a VIEW link supplies
     * trailing digits.
     */
    private static final String ARTICLE_ID_FIELD = "article_id";
    /**
     * Holds view references looked up once in onCreate. The footer views come from a separately
     * inflated layout, not from the activity layout.
     */
    static class ViewHolder{
        PinnedHeaderListView mListView;
        // header views
        View headerView;
        HeightFollowWidthImageViewNoProgress mCoverView;
        HeightFollowWidthImageViewNoProgress mCoverBlured;
        View mCoverMask;
        TextView mName;
        TextView mTitle;
        View mHeaderInfoView;
        
        /**
         * Looked up lazily on the first setContentShown call rather than in onCreate.
         */
        View mContent;
        View mLoadingView;
        
        // footer views
        View mFooterView;
        View mFooterViewTitle;
        TextView mFooterCount;
        Button mCommentCount;
        HListView mPoiList;
        
    }
	/**
	 * Request code that onActivityResult matches to pick up the comment count returned by the
	 * comment screen.
	 */
	private static final int REQEUST_CODE_COMMENT = 100;
	/**
	 * Passed to the authorization check that runs before a favorite toggle.
	 */
	private static final int REQUEST_CODE_LOGIN = 106;
    DestinationArticleAdapter mAdapter;
    ViewHolder mViewHolder;
    /**
     * Set true while the article request is in flight and cleared in both the success and the
     * failure callback.
     */
    boolean mIsloading = false;
    /**
     * Starts as the requested id and is overwritten with the loaded article's id, which
     * goToComment sends on.
     */
    long id;
    /**
     * Records the current state so setContentShown only animates on a real change; it starts
     * false, so the first call with true animates.
     */
    boolean mContentShown = false;
    /**
     * Null until the article loads; the favorite and share paths check for this.
     */
    DestinationArticle mArticle;
    /**
     * Makes sure the footer is added to the list only once, even if fillDataIntoViews runs again.
     */
    boolean mFooterViewAddFlag = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_article);
        getActionBar().setDisplayShowTitleEnabled(false);
        mViewHolder = new ViewHolder();
        id = getIntent().getLongExtra(ARTICLE_ID_FIELD,0);
        
        // when opened from a link, the article id is the trailing number of the URI
        if(Intent.ACTION_VIEW.equals(getIntent().getAction())){
        	Uri data = getIntent().getData();
        	try{
	        	// The pattern is anchored at the end, so a link ending in "/articles/123" yields
	        	// 123; with no trailing digits the extra's value stays. A null URI or a digit run
	        	// too long for a long throws, and the catch keeps the earlier id.
	        	Pattern pattern = Pattern.compile("[0-9]+$");
	        	Matcher matcher = pattern.matcher(data.toString());
				if(matcher.find()){
					id = Long.parseLong(matcher.group());
				}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
        
        //初始化所有View
        mViewHolder.mListView = (PinnedHeaderListView) findViewById(R.id.article_listview);
        mViewHolder.headerView = findViewById(R.id.article_header);
        mViewHolder.mCoverView = (HeightFollowWidthImageViewNoProgress) findViewById(R.id.article_header_cover);
        mViewHolder.mCoverBlured = (HeightFollowWidthImageViewNoProgress) findViewById(R.id.article_header_cover_blured);
        mViewHolder.mCoverMask = findViewById(R.id.article_header_mask);
        mViewHolder.mName = (TextView) findViewById(R.id.article_name);
        mViewHolder.mTitle = (TextView) findViewById(R.id.article_title);
        mViewHolder.mHeaderInfoView = findViewById(R.id.article_info_layout);
        mViewHolder.mLoadingView = findViewById(R.id.article_progress_container);
        // Inflated with no parent because it is attached later through addFooterView, and only
        // when there is something to show.
        mViewHolder.mFooterView = getLayoutInflater().inflate(R.layout.act_destination_features_footer, null);
        mViewHolder.mFooterViewTitle = mViewHolder.mFooterView.findViewById(R.id.title);
        mViewHolder.mFooterCount = (TextView) mViewHolder.mFooterView.findViewById(R.id.number);
        mViewHolder.mCommentCount = (Button) mViewHolder.mFooterView.findViewById(R.id.comment_count);
        mViewHolder.mPoiList = (HListView) mViewHolder.mFooterView.findViewById(R.id.poi_list);
        int divider_width = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
        mViewHolder.mPoiList.setDividerWidth(divider_width);
        mViewHolder.mPoiList.setOnItemClickListener(this);
        mViewHolder.mCommentCount.setOnClickListener(this);

        // Called only after the holder is filled, since the getters below return these holder
        // views.
        setupViews();
        
        // Starts with no content; fillDataIntoViews supplies the sections once the request
        // succeeds.
        mAdapter = new DestinationArticleAdapter(this,null);

        mViewHolder.mListView.setAdapter(mAdapter);
        
        setOnListViewScrollListener(new OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Alpha is derived from how far the header has moved toward its minimum
                // translation. For example, with minTy -300 and ty -150 the factor is 0.5 and
                // alpha is 1 minus the interpolated 0.5; at rest ty is 0, so the factor is 0 and
                // alpha is 1 minus the interpolation of 0. Clamping keeps both values in 0..1 when
                // the header overshoots.
                float ty = mHeader.getTranslationY();
                float minTy = mMinHeaderTranslation;
                float factor = clamp( ty/minTy, 0, 1);
                float alpha = clamp(1.0F - mSmoothInterpolator.getInterpolation(factor), 0, 1);
                mViewHolder.mCoverMask.setAlpha(alpha);
                mViewHolder.mHeaderInfoView.setAlpha(alpha);
            }
        });
        
        
        
        // Runs last, so the adapter and the views are ready before the callback fills them.
        loadData();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_destination_article_nav, menu);
        MenuItem favoriteMenuItem = menu.findItem(R.id.menu_destination_article_favorite);
        if(mArticle != null && mArticle.getCurrentUserFavorite()){
        	favoriteMenuItem.setIcon(R.drawable.collection_checked_b);
        }else{
        	favoriteMenuItem.setIcon(R.drawable.collection_b);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_destination_article_favorite:
        	sendFavoriteRequest(mArticle);
            break;
        case R.id.menu_destination_article_share:
        	sendShareRequest(mArticle);
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Toggles the favorite on the server. The "result" boolean in the response is the new state,
     * and the method mirrors it into the article, the menu icon, the cached favorites list and a
     * broadcast.
     */
    private void sendFavoriteRequest(final DestinationArticle article) {
        if(article == null){
            return ;
        }
    	// When the user is not authorized, the request is not sent; the check is given
    	// REQUEST_CODE_LOGIN.
    	if(BradaLorApplication.checkAuthorization(this, -1, REQUEST_CODE_LOGIN)){
            if(article == null){
                return ;
            }
        	// The timestamp keys this request in the shared requests map, so both callbacks can
        	// remove their own handle when they finish.
        	final long reqKey = System.currentTimeMillis();
        	RequestHandle requestHandle = BradaLorClient.favorite(String.valueOf(article.getId()), "Article", new JsonHttpResponseHandler(){
        	    public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
        	        super.onSuccess(statusCode, headers, response);
        	        requests.remove(reqKey);
        	        if(response != null){
                        try {
                            // A response without "result" changes nothing: no state update, no
                            // toast, no cache write and no broadcast.
                            if(response.has("result")){
                              boolean userLike =  response.getBoolean("result");
                              article.setCurrentUserFavorite(userLike);
                              invalidateOptionsMenu();
                              Toast.makeText(ArticleActivity.this, userLike?R.string.read_article_favorite_success:R.string.read_favorite_cancel, Toast.LENGTH_SHORT).show();
                              Favorite favorite = new Favorite();
                              favorite.setFavorableId(article.getId());
                              favorite.setFavorableType("Article");
                              favorite.setImageUrl(article.getImageUrl());
                              favorite.setName(article.getName());
                              // The cached list is read, changed and written back whole. An empty
                              // or missing cache gives a new list, so the first favorite produces
                              // a one-element list.
                              String cacheContent = mCacheManager.getTextualCache(getString(R.string.cache_my_favorite_filename));
                              List<Favorite> favorites = null;
                              if (!TextUtils.isEmpty(cacheContent)) {
                                  favorites = GsonHelper.getGsonInstance().fromJson(cacheContent, new TypeToken<List<Favorite>>() {
                                  }.getType());
                              }
                              if(favorites == null){
                                  favorites = new ArrayList<Favorite>();
                              }
                              // A new favorite goes to the head of the list. Removal depends on
                              // Favorite equality, so it only drops a cached entry that equals
                              // this freshly built object.
                              if(userLike){
          					    favorites.add(0, favorite);
          				      }else{
          					    favorites.remove(favorite);
          				      }
                              // A failed cache write is only printed; the broadcast below is still
                              // sent.
                              try {
                                mCacheManager.saveTextualCache(getString(R.string.cache_my_favorite_filename),
                                          GsonHelper.getGsonInstance().toJson(favorites));
                              } catch (IOException e) {
                                 e.printStackTrace();
                              } 
                              // Lets other screens update their favorite lists with the new state
                              // and the favorite object.
                              Intent intent = new Intent();
                              intent.setAction("com.bradalor.android.broadcast.favoriteAttraction");
                              intent.putExtra("user_like", userLike);
                              intent.putExtra("favorite", favorite);
                              sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                        }
                }
        	    }
        	    public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
        	    	super.onFailure(statusCode, headers, throwable, errorResponse);
        	    	requests.remove(reqKey);
                    // The failure reason is reported with the application context, not the
                    // activity.
                    ResponseCallback.checkFailureReason(getApplicationContext(), statusCode, throwable);
        	    };
        	});
        	requests.put(reqKey, requestHandle);
        }
    }
    /**
     * Opens the share dialog only when the article's image URL is an http path; otherwise the
     * action does nothing.
     */
    private void sendShareRequest(DestinationArticle article) {
        if (article != null) {
            // The article's id is formatted into the article URL resource to give the link that is
            // shared.
            String path = String.format(getString(R.string.article_url), article.getId());
            String imgUrl = article.getImageUrl();
            if(ImageLoaderUtils.isHttpPath(imgUrl)){
                share(path,imgUrl,article);
            }
        }
    }
    
    @Override
    protected View getBluredImageView() {
        return mViewHolder.mCoverBlured;
    }
    
    @Override
    protected View getHeaderView() {
        return mViewHolder.headerView;
    }
    
    @Override
    protected ListView getListView() {
        return mViewHolder.mListView;
    }
    
    /**
     * Any id is sent, including 0 when neither the extra nor the link supplied one.
     */
    private void loadData(){
        mIsloading = true;
        BradaLorClient.getArticle(id, new ResponseCallback<DestinationArticle>(getApplicationContext()) {
            
            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                super.onFailure(statusCode, throwable);
                mIsloading = false;
            }
            
            @Override
            public void onSuccess(JSONObject response, DestinationArticle article) {
                super.onSuccess(response, article);
                fillDataIntoViews(article);
                mIsloading = false;
            }
        });
    }
    
    /**
     * Runs on a successful load. It stores the article, prepares the section text, builds the
     * footer, hands the sections to the adapter, sets the texts and the cover, reveals the content
     * and refreshes the menu.
     */
    private void fillDataIntoViews(DestinationArticle article) {
        mArticle = article;
        id = mArticle.getId();

        // Sets each section's spanned description before the adapter receives the sections.
        changeUserLink(mArticle.getArticleSections());
        
        // 设置footer
        setFooterListAdapter(mArticle.getArticleSections());
        
        mAdapter.setContent(mArticle.getArticleSections());
        mAdapter.notifyDataSetChanged();
        
        mViewHolder.mName.setText(mArticle.getName());
        mViewHolder.mTitle.setText(mArticle.getTitle());
        setTitle(mArticle.getName());
        
        // 设置模糊图片
        String imageUrl = mArticle.getImageUrl()+"?imageMogr2/thumbnail/!800x480r/gravity/center/crop/800x480/blur/4x5";
        loadHeaderImage(imageUrl, mViewHolder.mCoverBlured,mViewHolder.mCoverView,null);
        
        // 现实内容
        setContentShown(true);
        
        invalidateOptionsMenu();
    }
    
    private void changeUserLink(ArrayList<DestinationFeatureItem> content) {
        // 使用链接链接到用户详情
        String value = null;
        JsonObject ids = null;
        for (DestinationFeatureItem item : content) {
            value =item.getDescription();
            ids = item.getDescriptionUserIds();
            if(ids == null){
                if(value != null){
                    value = value.replaceAll("\n", "<br>");
                    item.setDescSpanned(Html.fromHtml(value));
                }
                continue;
            }
            if(value != null && value.length()>0){
                Set<Map.Entry<String, JsonElement>> entrySet = ids.entrySet();
                String highlightFlag = "#[^#]+#";
                String key;
                String name;
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    key = entry.getKey();
                    name = "@" + entry.getValue().getAsString();
                    // Pattern.quote makes the key match literally, and quoteReplacement stops "$"
                    // or "\" in a name from being read as group references. The trailing \s is
                    // consumed and replaced by one space, so a newline right after a mention
                    // becomes a space.
                    value = value.replaceAll("@" + Pattern.quote(key) + "\\s",
                            Matcher.quoteReplacement("<a href=\"bradalor.com/users/" + key + "\">" + name + "</a> "));
                }
                value = value.replaceAll("\n", "<br>");
                value = value.replaceAll(highlightFlag, "<b>$0</b>");
                item.setDescSpanned(Html.fromHtml(value));
            }
        }
        
    }

    /**
     * Collects each section's attraction once by id, keeping the first occurrence in order:
     * attraction ids 5, 7, 5 give an adapter of 5, 7 with a count of 2. The check scans the whole
     * adapter for each section, so it does quadratic work.
     */
    private void setFooterListAdapter(ArrayList<DestinationFeatureItem> sections) {
        DestinationArticlePOIAdapter adapter = new DestinationArticlePOIAdapter(this);
        // 添加包含的POI
        DestinationFeatureAttraction attraction;
        boolean distinct;
        for (DestinationFeatureItem destinationFeatureItem : sections) {
            attraction = destinationFeatureItem.getAttraction();
            if(attraction != null){
                distinct = false;
                for (int i = 0; i < adapter.getCount(); i++) {
                    if(attraction.getId() == adapter.getItem(i).getId()){
                        distinct = true;
                    }
                }
                if(!distinct)
                    adapter.add(destinationFeatureItem.getAttraction());
            }
        }
        
        mViewHolder.mPoiList.setAdapter(adapter);
        
        // The footer is hidden only when there are no attractions and comments are not allowed;
        // otherwise its parts are shown or hidden one by one.
        if (adapter.getCount() == 0 && !mArticle.getCommentable()) {
            if(mViewHolder.mFooterView.getVisibility() != View.GONE){
                mViewHolder.mFooterView.setVisibility(View.GONE);    
            }
        } else {
            if (mArticle.getCommentable()) {
                mViewHolder.mCommentCount.setVisibility(View.VISIBLE);
                // Zero comments shows the plain comment label, and a positive count shows the
                // formatted count.
                if (mArticle.getCommentsCount() > 0) {
                    mViewHolder.mCommentCount.setText(String.format(getResources().getString(R.string.destination_feature_comment_count), mArticle.getCommentsCount()));
                } else {
                    mViewHolder.mCommentCount.setText(R.string.destination_feature_comment);
                }
            }else{
                mViewHolder.mCommentCount.setVisibility(View.GONE);
            }
            
            if (adapter.getCount() == 0) {
                mViewHolder.mFooterViewTitle.setVisibility(View.GONE);
                mViewHolder.mPoiList.setVisibility(View.GONE);
            } else {
                mViewHolder.mFooterViewTitle.setVisibility(View.VISIBLE);
                mViewHolder.mFooterCount.setText(String.valueOf(adapter.getCount()));
                mViewHolder.mPoiList.setVisibility(View.VISIBLE);
            }
            // 添加底部内容
            if(mFooterViewAddFlag){
                mViewHolder.mListView.addFooterView(mViewHolder.mFooterView);
                mFooterViewAddFlag = false;
            }
        }
        
    }
    
    /**
     * The comment screen is opened only for an authorized user. It gets the id and the current
     * count (0 before the article loads) and is started for a result.
     */
    private void goToComment(){
    	if(BradaLorApplication.checkAuthorization(this, -1, -1)){
    		Intent intent = new Intent(this,DestnationArticleCommentActivity.class);
            intent.putExtra(ID_FIELD, id);
            intent.putExtra(COMMENTSCOUNT_FIELD, mArticle == null?0:mArticle.getCommentsCount());
            startActivityForResult(intent, REQEUST_CODE_COMMENT);
    	}
    }
    
    /**
     * Swaps the loading view and the content with crossfade animations, but only when the
     * requested state differs from mContentShown.
     */
    void setContentShown(boolean shown){
        if(mViewHolder.mContent == null){
            mViewHolder.mContent = findViewById(R.id.content);
        }
        if (shown != mContentShown) {
            mContentShown = shown;
            if (shown) {
                mViewHolder.mLoadingView.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), android.R.anim.fade_out));
                mViewHolder.mContent.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), android.R.anim.fade_in));
                mViewHolder.mLoadingView.setVisibility(View.GONE);
                mViewHolder.mContent.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.mLoadingView.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), android.R.anim.fade_in));
                mViewHolder.mContent.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), android.R.anim.fade_out));
                mViewHolder.mLoadingView.setVisibility(View.VISIBLE);
                mViewHolder.mContent.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies only to a successful return from the comment screen that carries a count.
        // Negative values are clamped to 0, for example -1 becomes 0, and the button text is
        // rewritten only when the new count is positive.
        if(resultCode == RESULT_OK && requestCode == REQEUST_CODE_COMMENT){
            if(data != null &&  data.hasExtra(COMMENTSCOUNT_FIELD)){
                mArticle.setCommentsCount(Math.max(0, data.getIntExtra(COMMENTSCOUNT_FIELD, mArticle.getCommentsCount())));
                if(mArticle.getCommentsCount()>0){
                    mViewHolder.mCommentCount.setText(String.format(getResources().getString(R.string.destination_feature_comment_count), mArticle.getCommentsCount()));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.comment_count:
            goToComment();
            break;

        default:
            break;
        }
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        // Bounds-checks the position against the list adapter before casting the item, then opens
        // the detail screen with the attraction's id and name.
        if(position >= 0 && position < mViewHolder.mPoiList.getAdapter().getCount()){
            DestinationFeatureAttraction item = (DestinationFeatureAttraction) mViewHolder.mPoiList.getAdapter().getItem(position);
            Intent intent = new Intent(this,POIDetailActivity.class);
            intent.putExtra(ID_FIELD, item.getId());
            intent.putExtra(NAME_FIELD, item.getName());
            startActivity(intent);
        }
    }
    
    /**
     * Shows the share dialog and acts on the chosen item type. Types 0, 1, 6 and 7 are passed to
     * ShareActivity; types 2 and 3 go to one share-manager call and types 4 and 5 to another, each
     * with a flag that is true for the odd member of the pair.
     */
    private void share(final String sharePath,final String imgUrl,final DestinationArticle article){
        DialogShareFragment fragment = new DialogShareFragment();
        fragment.setOnContentSetListener(new DialogShareFragment.OnContentSelectedListener() {
         
            @Override
            public void onItemSelected(DialogShareFragment.Item item) {
                String shareTitle = getString(R.string.share_title_article);     
                String shareName = null;
                int shareType = 0;
                switch (item.type) {
                    case 0:
                    case 1:
                    case 6:
                    case 7:
                        shareName = item.name;
                        shareType = item.type;
                        break;
                    case 2:
                    case 3:
                        String desc = String.format(getString(R.string.share_content_article), article.getName(),article.getTitle());
                        // The flag is true only for type 3.
                        ShareManager.shareToQQ(ArticleActivity.this, shareTitle, desc, sharePath, imgUrl, item.type == 3);
                        break;
                    case 4:
                    case 5:{
                        StringBuilder shareWechatContent = new StringBuilder();
                        shareWechatContent.append(String.format(getString(R.string.share_content_article),article.getName(),article.getTitle()))
                                          .append(getString(R.string.share_content_postfix));
                        String shareWechatTitle = getString(R.string.share_title_article_wechat,article.getName(),article.getTitle());
                        // The flag is true only for type 5.
                        ShareManager.shareToWechat(ArticleActivity.this, shareWechatTitle, " ", sharePath, imgUrl, item.type == 5);
                        break;
                    }
                    default:
                        break;
                }
                // shareName is set only for types 0, 1, 6 and 7, so only those types start
                // ShareActivity with the article text, the link, the image and the target.
                if(shareName != null){
                    Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                    intent.putExtra("content", String.format(getString(R.string.share_content_article_weibo),article.getName(),article.getTitle()));
                    intent.putExtra("target_url", sharePath);
                    intent.putExtra("image_url", imgUrl);
                    intent.putExtra("share_type", shareType);
                    intent.putExtra("share_name", shareName);
                    intent.putExtra("target_type", "Article");
                    intent.putExtra("target_id",article.getId());
                    intent.putExtra("topic_type","article");
                    startActivity(intent);
                 }
            }
        });
        fragment.show(getSupportFragmentManager());
        
    }

}
