/*
 * Shows one attraction's detail screen, fetched by id from the server, and lets the user favorite
 * it, share it and open related pages. onCreate finds every view and stores it in the single
 * ViewHolder, installs the collapsing-header scroll effect through setupViews, then calls
 * getPOIDetail. That request's success callback stores the result in data and runs setData, which
 * rebuilds the header, the tips text (loadTips, with images filled in later by ImageLoadTask), the
 * tag sections (addTags/addTripTag, which expandTags later opens up), the contributors and the
 * nearby attraction and hotel strips. The options menu and click handlers all read the shared data
 * field, so most of them act only once a load has succeeded.
 */
package com.bradalor.android.destination;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.BlurActionBarActivity;
import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.GeneralMediaActivity;
import com.bradalor.android.R;
import com.bradalor.android.ShareActivity;
import com.bradalor.android.UserActivity;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.customview.PullToRefreshPinnedScrollView;
import com.bradalor.android.customview.StickyScrollView;
import com.bradalor.android.customview.dialogfrag.DialogShareFragment;
import com.bradalor.android.destination.adapter.DestinationContributorAdapter;
import com.bradalor.android.destination.adapter.DestinationTripNoteAdapter;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.manager.ShareManager;
import com.bradalor.android.model.DestinationDetail;
import com.bradalor.android.model.DestinationPOIFooterItem;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.model.DestinationTripContent;
import com.bradalor.android.model.DestinationTripTag;
import com.bradalor.android.model.DestinationTripTagNote;
import com.bradalor.android.model.Favorite;
import com.bradalor.android.model.GeneralMediaItem;
import com.bradalor.android.model.User;
import com.bradalor.android.utils.ActivityUtils;
import com.bradalor.android.utils.BitmapUtils;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class POIDetailActivity extends BlurActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Detail returned by the last successful load. It stays null until then, and the options menu,
	 * share and tip handlers all read it.
	 */
	DestinationDetail data;

	/**
	 * Divider width in pixels, read once in onCreate and applied to every tag gallery built in
	 * addTripTag.
	 */
	int tagsListDividerWidth;

	/**
	 * Adapter for the nearby-attractions strip; tapping an item opens another instance of this
	 * activity through itemClickListener.
	 */
	private DestinationFooterViewAdapter footerHListViewAdapter;

	/**
	 * Adapter for the hotel strip. It uses the same row layout as the attractions strip, but its
	 * click handler in onCreate opens a web page instead.
	 */
	DestinationFooterViewAdapter hotelAdapter;

    /**
     * Lets loadTips choose between the collapsed and expanded tips only on the first successful
     * load. Later reloads leave the user's choice alone.
     */
    private boolean firstLoad = true;

    /**
     * Request code handed to the authorization check before a favorite toggle.
     */
    private static final int REQUEST_CODE_LOGIN = 106;

	/**
	 * Tag list taken from the last setData. expandTags looks it up by the same index as the
	 * children of tagsView, so the two must stay in the same order.
	 */
	private List<DestinationTripTag> mTripTags;

	ViewHolder mViewHolder;

	/**
	 * Attraction id taken from the intent extra or the trailing digits of a VIEW URI. With 0,
	 * getPOIDetail sends no request.
	 */
	private long id;

	/**
	 * Flag set by getPOIDetail and cleared in its callbacks, so a refresh gesture does not start a
	 * second request while one is outstanding.
	 */
	boolean isloading = false;

	/**
	 * Refresh handler for the pull-to-refresh scroll view; it reloads only when no request is
	 * flagged as running.
	 */
	private PullToRefreshBase.OnRefreshListener<StickyScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<StickyScrollView>() {

		@Override
		public void onRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
			if (!isloading) {
				getPOIDetail();
			}
		}
	};

	/**
	 * Opens the media viewer for one trip's notes. It converts every note of the content attached
	 * to the gallery into a GeneralMediaItem stamped with that trip's id and name, and passes the
	 * tapped position so the viewer starts there.
	 */
	private AdapterView.OnItemClickListener hListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The gallery's tag is the DestinationTripContent set in addTripTag; galleries are
			// only given this listener together with that tag.
			DestinationTripContent content = (DestinationTripContent) parent.getTag();
			int size = content.getNotes().size();
			ArrayList<GeneralMediaItem> dataList = new ArrayList<>();
			for (int i = 0; i < size; i++) {
				DestinationTripTagNote note = content.getNotes().get(i);
				GeneralMediaItem media = new GeneralMediaItem();
				media.setCommentsCount(note.getCommentsCount());
				media.setCurrentUserComment(note.getCurrentUserComment());
				media.setNoteId(note.getId());
				media.setImageUrl(note.getPhotoUrl());
				media.setVideoUrl(note.getVideoUrl());
				media.setDesc(note.getDesc());
				media.setTripId(content.getTrip().getId());
				media.setTripName(content.getTrip().getName());
				dataList.add(media);
			}
			Intent intent = new Intent(POIDetailActivity.this, GeneralMediaActivity.class);
			intent.putExtra("data", dataList);
			intent.putExtra("position", position);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}

	};

	/**
	 * Caches the row views of a footer strip item so getView can reuse a recycled row without
	 * repeated lookups.
	 */
	static class FooterViewHolder {
		View topPaddingView, bottomPaddingView;
		ImageView image;
		TextView mTripDistance, name;
	}

	/**
	 * Opens a new detail screen for the tapped nearby item, forwarding this screen's "type" extra
	 * so getNodeTypeIconRes picks its icon from the same category.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DestinationPOIFooterItem item = (DestinationPOIFooterItem) parent.getAdapter().getItem(position);
			Intent intent = new Intent(getApplicationContext(), POIDetailActivity.class);
			intent.putExtra("id", item.getId());
			intent.putExtra("name", item.getName());
			intent.putExtra("type", getIntent().getStringExtra("type"));
			startActivity(intent);
		}
	};

	/**
	 * Horizontal-strip adapter shared by the attractions and hotel lists. Each row shows a
	 * thumbnail, a name and a distance, with padding only at the two ends of the strip.
	 */
	private class DestinationFooterViewAdapter extends ArrayAdapter<DestinationPOIFooterItem> {

		public DestinationFooterViewAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FooterViewHolder h;
			// A new row is inflated with no parent and its holder stored in the view tag; recycled
			// rows read the holder back from that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.act_destination_article_poi_footer_item,
						null);
				h = new FooterViewHolder();
				h.topPaddingView = convertView.findViewById(R.id.topPadding);
				h.bottomPaddingView = convertView.findViewById(R.id.bottomPadding);
				h.image = (ImageView) convertView.findViewById(R.id.image);
				h.mTripDistance = (TextView) convertView.findViewById(R.id.distance);
				h.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(h);
			} else {
				h = (FooterViewHolder) convertView.getTag();
			}

			DestinationPOIFooterItem item = getItem(position);
			// Only the first row shows top padding and only the last shows bottom padding. With a
			// single item, position 0 is both first and last, but the isFirst branch wins, so only
			// the top padding appears.
			boolean isFirst = position == 0;
			boolean isLast = position == getCount() - 1;

			View topPadding = h.topPaddingView;
			View bottomPadding = h.bottomPaddingView;
			if (isFirst) {
				h.topPaddingView.setVisibility(View.VISIBLE);
				bottomPadding.setVisibility(View.GONE);
			} else {
				if (isLast) {
					topPadding.setVisibility(View.GONE);
					bottomPadding.setVisibility(View.VISIBLE);
				} else {
					topPadding.setVisibility(View.GONE);
					bottomPadding.setVisibility(View.GONE);
				}
			}

			final ImageView img = h.image;
			// A fixed query suffix is appended to the image URL. The placeholder is shown centred
			// while loading, and the view switches to centre-crop only when a non-null bitmap
			// arrives, so a failed load keeps the placeholder fitted.
			ImageLoaderUtils.displayPic(item.getImageUrl() + "?imageView2/2/w/200", img, true, true,
					R.drawable.small_logo, true, Bitmap.Config.RGB_565, null, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								img.setScaleType(ImageView.ScaleType.CENTER_CROP);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					}, true);

			// Distances below 0.1 are raised to 0.1 before formatting, so 0.03 or a negative value
			// shows as 0.1 while 2.4 is shown unchanged.
			double showDist = item.getDistance();
			if (showDist < 0.1) {
				showDist = 0.1;
			}
			h.mTripDistance.setText(String.format(getResources().getString(R.string.around_poi_distance), showDist));

			h.name.setText(item.getName());
			return convertView;
		}

	}

	/**
	 * Holds every view found in onCreate. The activity keeps one instance in mViewHolder and all
	 * later methods reach views through it.
	 */
	static class ViewHolder {
		FrameLayout contentView;

		HeightFollowWidthImageViewNoProgress mHeaderImageView, mHeader_blured_ImageView;

		LinearLayout hotelContainer, footerView, tagsView;

		View loadingView, mHeaderContainer, mHeaderInfoContainer, mHeader_bottom_line, mTipTitleLayout, moreTipsView,
				mTip, addTipsView, contributorLayout, mHeaderMask;

		HListView footerHListView, hotelHListView, contributorList;

		TextView mZhName, mEnName, mPicCount, mIntro, mTripCount, numberTextView, hotelNumTextView, mTipWeb, tempTips;

		ImageView poiTypeView;

		PullToRefreshPinnedScrollView scrollView;

		LinearLayout scrollContent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        TypedValue tv = new TypedValue();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("");
		mViewHolder = new ViewHolder();
        // Read before the layout is inflated; only addTripTag uses it, and that runs later from
        // setData.
        tagsListDividerWidth =  getResources().getDimensionPixelSize(R.dimen.hlist_divider_width);
		// The whole screen is one FrameLayout inflated without a parent and then set as the
		// content view; every later findViewById goes through it.
		mViewHolder.contentView = (FrameLayout) getLayoutInflater().inflate(R.layout.act_destination_detail_layout, null);
		setContentView(mViewHolder.contentView);

		mViewHolder.loadingView = mViewHolder.contentView.findViewById(R.id.loading_view);
		mViewHolder.scrollView = (PullToRefreshPinnedScrollView) mViewHolder.contentView.findViewById(R.id.scroll_view);
		mViewHolder.scrollContent = (LinearLayout) mViewHolder.contentView.findViewById(R.id.content_layout);

		mViewHolder.mHeaderContainer = mViewHolder.contentView.findViewById(R.id.destination_header);
		mViewHolder.mHeaderInfoContainer = mViewHolder.contentView.findViewById(R.id.destination_header_info);

		mViewHolder.scrollView.setOnRefreshListener(refreshListener);

		mViewHolder.mHeaderImageView = (HeightFollowWidthImageViewNoProgress) mViewHolder.contentView
				.findViewById(R.id.image);
		mViewHolder.mHeader_blured_ImageView = (HeightFollowWidthImageViewNoProgress) mViewHolder.contentView
				.findViewById(R.id.blured_image);
		mViewHolder.mHeaderMask = findViewById(R.id.trip_vertical_tf_header_mask);
		// The blurred copy starts fully transparent; onScrollOfListViewDetected raises its alpha
		// as the header scrolls away.
		mViewHolder.mHeader_blured_ImageView.setAlpha(0f);
		// Header height is 0.52 of the screen width, truncated to an int. For example, a width of
		// 1080 gives 0.52 * 1080 = 561.6, so 561 pixels.
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = (int) (0.52 * width);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewHolder.mHeaderImageView.getLayoutParams();
		params.height = height;
		mViewHolder.mHeaderImageView.setLayoutParams(params);

		mViewHolder.poiTypeView = (ImageView) mViewHolder.contentView.findViewById(R.id.poi_type);
		mViewHolder.mZhName = (TextView) mViewHolder.contentView.findViewById(R.id.zh_name);
		mViewHolder.mEnName = (TextView) mViewHolder.contentView.findViewById(R.id.en_name);
		mViewHolder.mPicCount = (TextView) mViewHolder.contentView.findViewById(R.id.pic_count);
		mViewHolder.mTripCount = (TextView) mViewHolder.contentView.findViewById(R.id.trip_count);

		mViewHolder.mHeader_bottom_line = mViewHolder.contentView.findViewById(R.id.header_bottom_line);
		mViewHolder.mTipTitleLayout = mViewHolder.contentView.findViewById(R.id.tip_title_layout);
		mViewHolder.moreTipsView = mViewHolder.contentView.findViewById(R.id.more_tips);
		mViewHolder.moreTipsView.setOnClickListener(this);
		mViewHolder.mIntro = (TextView) mViewHolder.contentView.findViewById(R.id.intro);
		mViewHolder.mTipWeb = (TextView) mViewHolder.contentView.findViewById(R.id.tip_web);
		mViewHolder.tempTips = (TextView) mViewHolder.contentView.findViewById(R.id.tempTips);
		mViewHolder.mTip =  mViewHolder.contentView.findViewById(R.id.tip);
		mViewHolder.addTipsView =  mViewHolder.contentView.findViewById(R.id.advise);
		mViewHolder.addTipsView.setOnClickListener(this);

		hotelAdapter = new DestinationFooterViewAdapter(this);
		mViewHolder.hotelContainer = (LinearLayout) mViewHolder.contentView.findViewById(R.id.hotel_layout);
		mViewHolder.hotelNumTextView = (TextView) mViewHolder.contentView.findViewById(R.id.hotel_number);
		mViewHolder.hotelHListView = (HListView) mViewHolder.contentView.findViewById(R.id.footer_hotel_hlist);
		mViewHolder.hotelHListView.setDividerWidth(getResources()
                .getDimensionPixelSize(R.dimen.default_padding_small));
		mViewHolder.hotelHListView.setAdapter(hotelAdapter);
		// A hotel tap builds a web address from a fixed prefix and the hotel id and hands it to
		// whatever app handles ACTION_VIEW.
		mViewHolder.hotelHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DestinationPOIFooterItem item = (DestinationPOIFooterItem) parent.getAdapter().getItem(position);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://travelnotes.example/hotels/" + item.getId()));
				startActivity(intent);
			}
		});

		mViewHolder.footerView = (LinearLayout) mViewHolder.contentView.findViewById(R.id.around_layout);
		// The count label is looked up inside footerView, not the whole content view.
		mViewHolder.numberTextView = (TextView) mViewHolder.footerView.findViewById(R.id.number);
		footerHListViewAdapter = new DestinationFooterViewAdapter(this);
		mViewHolder.footerHListView = (HListView) mViewHolder.footerView.findViewById(R.id.footer_hlist);
		mViewHolder.footerHListView.setDividerWidth(getResources()
                .getDimensionPixelSize(R.dimen.default_padding_small));
		mViewHolder.footerHListView.setAdapter(footerHListViewAdapter);
		mViewHolder.footerHListView.setOnItemClickListener(itemClickListener);

		mViewHolder.mPicCount.setOnClickListener(this);
		mViewHolder.mTripCount.setOnClickListener(this);
		mViewHolder.contentView.findViewById(R.id.map).setOnClickListener(this);

		mViewHolder.contributorLayout =  mViewHolder.contentView.findViewById(R.id.contributor_layout);
		mViewHolder.tagsView =  (LinearLayout) mViewHolder.contentView.findViewById(R.id.desc);
		mViewHolder.contributorList = (HListView) mViewHolder.contentView.findViewById(R.id.contributor_list);
		mViewHolder.contributorList.setDividerWidth(getResources().getDimensionPixelSize(R.dimen.default_list_spacing_small));

		// Pull-to-refresh is switched off here, so refreshListener runs only if refreshing is
		// enabled again.
		mViewHolder.scrollView.setPullToRefreshEnabled(false);
		// A missing extra yields 0, which getPOIDetail treats as no attraction.
		id = getIntent().getLongExtra("id", 0l);

        // When opened from a link, the trailing run of digits of the data URI replaces the extra
        // id; a URI ending in 123 gives id 123. With no trailing digits the id is kept, and any
        // exception (no data, or a number too large for a long) is printed and the id kept.
        if(Intent.ACTION_VIEW.equals(getIntent().getAction())){
            Uri data = getIntent().getData();
            try {
                Pattern p = Pattern.compile("[0-9]+$");
                Matcher m = p.matcher(data.toString());
                if(m.find()){
                    id = Long.parseLong(m.group());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

		// setupViews needs scrollContent and scrollView to be found already, and the request runs
		// last so its callbacks find every view in place.
		setupViews();

		getPOIDetail();
	}

	/**
	 * Blurred header image whose alpha the scroll handler raises as the header collapses.
	 */
	protected View getBluredImageView() {
		return mViewHolder.mHeader_blured_ImageView;
	}

	/**
	 * View that setupViews stores as mHeader and that the scroll handler translates.
	 */
	protected View getHeaderView() {
		return mViewHolder.mHeaderContainer;
	}

	/**
	 * Always returns null.
	 */
	protected ListView getListView() {
		return null;
	}

	/**
	 * Sets up the collapsing header. mHeader, mSmoothInterpolator, mPlaceHolderView and
	 * mMinHeaderTranslation are not declared in this class; they come from BlurActionBarActivity.
	 */
	protected void setupViews() {
		mHeader = getHeaderView();
		// On devices where ActivityUtils.hasSmartBar() is true, the content gets extra bottom
		// padding equal to the action bar height.
		if (ActivityUtils.hasSmartBar()) {
			final View contentView = findViewById(android.R.id.content);
			contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
					contentView.getPaddingRight(), contentView.getPaddingBottom() + getActionBarHeight());
		}
		if (mHeader != null) {
			mSmoothInterpolator = new AccelerateDecelerateInterpolator();
			// A placeholder is inserted as the first child of the scroll content, so the scrolling
			// rows start below the header drawn over them.
			mPlaceHolderView = getLayoutInflater().inflate(R.layout.trip_vertical_tf_header, null);
			mViewHolder.scrollContent.addView(mPlaceHolderView, 0);
			// Posted so the header has been laid out and getHeight is real. If the header is 600
			// px and the action bar 150 px, the placeholder becomes 450 px high and the header may
			// slide up to -450, leaving just the action bar height visible.
			mHeader.post(new Runnable() {
				@Override
				public void run() {
					final int headerHeight = mHeader.getHeight() - getActionBarHeight();
					mPlaceHolderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							headerHeight));
					mMinHeaderTranslation = -mHeader.getHeight() + getActionBarHeight();
				}
			});
			StickyScrollView.OnScrollListener scrollListener = new StickyScrollView.OnScrollListener() {
				@Override
				public void onScrollChanged(int l, int t) {
					onScrollOfListViewDetected(t);
				}
			};
			mViewHolder.scrollView.getRefreshableView().setOnScrollChangedListener(scrollListener);
		}
	}

	/**
	 * Moves the header with the scroll and cross-fades the two layers. With a minimum of -450,
	 * scrolling to 200 gives translation -200 and ratio about 0.44, while 900 stops at -450 with
	 * ratio 1. After interpolation, the blurred image gets that value as alpha and the info
	 * container gets one minus it.
	 */
	private void onScrollOfListViewDetected(int top) {
		mHeader.setTranslationY(Math.max(-top, mMinHeaderTranslation));
		float ratio = clamp(mHeader.getTranslationY() / mMinHeaderTranslation, 0f, 1f);
		float interpolatedRatio = mSmoothInterpolator.getInterpolation(ratio);
		float alhpa = clamp(1 - interpolatedRatio, 0f, 1f);
		View v = getBluredImageView();
		if (v != null)
			v.setAlpha(1 - alhpa);
		mViewHolder.mHeaderInfoContainer.setAlpha(alhpa);
	}

	/**
	 * Returns null only for a null builder; otherwise a list, possibly empty, pairing each
	 * ImageSpan with its start and end. The ranges are recorded before loadTips removes the spans,
	 * so ImageLoadTask can put drawables back in the same places.
	 */
	private List<Pair<ImageSpan, DestinationTipsActivity.Position>> getImageSpans(SpannableStringBuilder ssb) {
		List<Pair<ImageSpan, DestinationTipsActivity.Position>> imgs = null;
		// ImageSpan的提取
		if (ssb != null) {
			ImageSpan[] imageSpans = ssb.getSpans(0, ssb.length(), ImageSpan.class);
			if (imageSpans != null) {
				imgs = new ArrayList<Pair<ImageSpan, DestinationTipsActivity.Position>>();
				for (int i = 0; i < imageSpans.length; i++) {
					ImageSpan span = imageSpans[i];
					imgs.add(new Pair<ImageSpan, DestinationTipsActivity.Position>(span,
							new DestinationTipsActivity.Position(ssb.getSpanStart(span), ssb.getSpanEnd(span))));
				}
			}
		}

		return imgs;
	}

	/**
	 * Downloads the tip images in the background and puts each back into the shared builder on the
	 * UI thread as soon as its file is ready. It publishes progress for every pair whether or not
	 * its download worked, and onProgressUpdate skips those with no cache file.
	 */
	private class ImageLoadTask extends AsyncTask<String, Pair<ImageSpan, DestinationTipsActivity.Position>, Drawable> {
		TextView textView;
		SpannableStringBuilder ssb;
		List<Pair<ImageSpan, DestinationTipsActivity.Position>> imgs;
		DisplayMetrics metrics = new DisplayMetrics();

		public ImageLoadTask(TextView textView, SpannableStringBuilder ssb,
				List<Pair<ImageSpan, DestinationTipsActivity.Position>> imgs) {
			this.textView = textView;
			this.ssb = ssb;
			this.imgs = imgs;
		}

		/**
		 * The cache file name comes from the span's source URL through the default name generator,
		 * so the background download and the UI-thread update reach the same file.
		 */
		private File getImageFile(ImageSpan span) {
			return CacheManager.getInstance(getApplicationContext()).getMediaFile(
					CacheManager.getDefaultFileNameGenerator().generate(span.getSource()));
		}

		@Override
		protected Drawable doInBackground(String... params) {
			for (Pair<ImageSpan, DestinationTipsActivity.Position> pair : imgs) {
				File f = getImageFile(pair.first);
				// An image already in the cache is not downloaded again and is published straight
				// away.
				if (!f.isFile()) {
					try {
						// The stream is closed in the finally block even if decoding throws. A
						// null bitmap is not saved, and any exception is swallowed so the
						// remaining images still load.
						InputStream in = new URL(pair.first.getSource()).openStream();
						Bitmap bit;
						try {
							bit = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
						if (bit != null)
							BitmapUtils.saveBitmap(
									bit,
									CacheManager.getInstance(getApplicationContext()).getMediaFile(
											CacheManager.getDefaultFileNameGenerator()
													.generate(pair.first.getSource())), true);
					} catch (Exception e) {

					}
				}
				publishProgress(pair);
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			// Display metrics are read on the UI thread before the background work starts;
			// onProgressUpdate uses them for sizing.
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onProgressUpdate(Pair<ImageSpan, DestinationTipsActivity.Position>... values) {
			Pair<ImageSpan, DestinationTipsActivity.Position> pair = values[0];
			File f = getImageFile(pair.first);
			if (f.isFile()) {
				Drawable d = new BitmapDrawable(getResources(), f.getAbsolutePath());
				// The intrinsic size is scaled by density, then clamped to the screen width
				// keeping the aspect ratio. With density 3 and a 400x300 image this gives
				// 1200x900; on a 1080-pixel screen the height becomes 300 * 1080 / 400 = 810 and
				// the width 1080.
				int width = (int) (d.getIntrinsicWidth() * metrics.density);
				int height = (int) (d.getIntrinsicHeight() * metrics.density);
				if (width > metrics.widthPixels) {
					height = d.getIntrinsicHeight() * metrics.widthPixels / d.getIntrinsicWidth();
					width = metrics.widthPixels;
				}
				d.setBounds(0, 0, width, height);
				// The new span keeps the original source and covers the recorded range. Setting
				// the text again after each image makes every finished image appear without
				// waiting for the rest.
				ImageSpan is = new ImageSpan(d,pair.first.getSource());
				ssb.setSpan(is, pair.second.start, pair.second.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setText(ssb);
			}

		}
	}

	/**
	 * Renders the tips HTML into mTipWeb and decides whether it starts collapsed. It returns at
	 * once when no detail is loaded.
	 */
	private void loadTips() {
		if (data == null) {
			return;
		}
		if (data.getTipsHtml()!=null && data.getTipsHtml().length() != 0) {
			if(mViewHolder.mTipWeb !=null) {
                mViewHolder.mTipTitleLayout.setTag("sticky-items");
                // Turns paragraphs into breaks, collapses runs of breaks and strips them from both
                // ends. For example, "<p>A</p><p>B</p>" becomes
                // "<br/>A<br/><br/><br/>B<br/><br/>", the collapse rule makes it
                // "<br/>A<br/>B<br/>", and stripping leaves "A<br/>B".
                String text = data.getTipsHtml();
                // 替换<p>和</p>
                text = text.replaceAll("<p>", "<br/>").replaceAll("</p>", "<br/><br/>");
                // 消除多余换行
                text = text.replaceAll("\n<br[\\s|/]*>", "<br/>").replaceAll("<br[\\s]*>\n", "<br/>")
                        .replaceAll("<br/>\n", "<br/>").replaceAll("\n*(<br/>){2,}\n*", "<br/>");
                text = text.replaceAll("<strong>", "<br/><strong>");

                text = text.trim();
                String br = "<br/>";
                // Each strip is followed by a trim, so "  <br/> <br/>X" goes to "<br/>X" and then
                // to "X".
                while (text.startsWith(br)) {
                    text = text.substring(br.length());
                    text = text.trim();
                }
                while (text.endsWith(br)) {
                    text = text.substring(0, text.length() - br.length());
                    text = text.trim();
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder(Html.fromHtml(text));
                // Each URL span is swapped for a ClickableURLSpan over the same range plus a
                // link-colour span, so taps go through its own routing of profile, image and web
                // links.
                URLSpan[] urlSpans = ssb.getSpans(0, ssb.length(), URLSpan.class);
                for (URLSpan span : urlSpans) {
                    int start = ssb.getSpanStart(span);
                    int end = ssb.getSpanEnd(span);
                    ssb.removeSpan(span);
                    ssb.setSpan(new ClickableURLSpan(span.getURL()), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_link)), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                // Image spans are removed before the text is shown, so the tips first appear
                // without images and ImageLoadTask inserts them one by one.
                List<Pair<ImageSpan, DestinationTipsActivity.Position>> imgs = getImageSpans(ssb);
                if (imgs != null && imgs.size() > 0) {
                    for (Pair<ImageSpan, DestinationTipsActivity.Position> pair : imgs) {
                        ssb.removeSpan(pair.first);
                    }
                    mViewHolder.mTipWeb.setText(ssb);
                    new ImageLoadTask(mViewHolder.mTipWeb, ssb, imgs).execute();
                } else {
                    mViewHolder.mTipWeb.setText(ssb);
                }
                // Without LinkMovementMethod the clickable spans would receive no taps.
                mViewHolder.mTipWeb.setMovementMethod(LinkMovementMethod.getInstance());

                // With no tags, the tips open at once through the same path as a tap on the
                // more-tips button. Otherwise a copy is shown in tempTips and mTipWeb stays hidden
                // until that button is tapped; ImageLoadTask updates only mTipWeb.
                if(firstLoad) {
                    if (data.getTags() == null || data.getTags().size() == 0 ) {
                        // 点击开启
                        onClick(mViewHolder.moreTipsView);
                    } else {
                        mViewHolder.tempTips.setVisibility(View.VISIBLE);

                        mViewHolder.mTipWeb.setVisibility(View.GONE);

                        mViewHolder.tempTips.setText(ssb);
                        mViewHolder.tempTips.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    firstLoad = false;
                }
			}
		} else {
			mViewHolder.mTipTitleLayout.setVisibility(View.GONE);
			mViewHolder.mTip.setVisibility(View.GONE);
		}
	}

	/**
	 * Dispatches clicks by view id. Content rows and user labels carry their
	 * DestinationTripContent as tag (set in addTripTag), and the more-tags button carries its
	 * section index.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.container: {
				DestinationTripContent data = (DestinationTripContent) v.getTag();
				Intent intent = new Intent(getApplicationContext(), DestinationDetailTripActivity.class);
				intent.putExtra("name", getIntent().getStringExtra("name"));
				intent.putExtra("data", data);
				startActivity(intent);
				MobclickAgent.onEvent(getApplicationContext(), "enter_poi_trip_item");
				break;
			}
			case R.id.pic_count: {
				toSubPage(DestinationWaterFallActivity.class);
				break;
			}
			case R.id.trip_count: {
				toSubPage(DestinationAttractionTripActivity.class);
				break;
			}
			case R.id.map: {
				toSubPage(DestinationMapActivity.class);
				break;
			}

			case R.id.advise :{
				toSuggestPage();
				break;
			}
			// Expands the tips: it hides the button and the short copy, shows the full view, and
			// shows the contributor section only when the detail has contributors.
			case R.id.more_tips: {
				v.setVisibility(View.GONE);
				mViewHolder.mTipWeb.setVisibility(View.VISIBLE);
				mViewHolder.tempTips.setVisibility(View.GONE);
				if (data.getContributors() != null && data.getContributors().size() != 0) {
					mViewHolder.contributorLayout.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.contributorLayout.setVisibility(View.GONE);
				}
				MobclickAgent.onEvent(getApplicationContext(), "expand_poi_tip");
				break;
			}
			// The Integer tag was set by addShowRemainingItemBtn and equals the section's index in
			// tagsView.
			case R.id.more_tags: {
				int index = (Integer) v.getTag();
				expandTags(index);
				break;
			}
			case R.id.user: {
				User user = ((DestinationTripContent) v.getTag()).getTrip().getUser();
				toUesrPage(user);
				break;
			}
		}
	}

	/**
	 * Empties and drops the tag list before the base class tears the activity down.
	 */
	@Override
	protected void onDestroy() {
		if (mTripTags != null) {
			mTripTags.clear();
			mTripTags = null;
		}
		super.onDestroy();
	}

	/**
	 * Requests "attractions/<id>.json", so id 42 becomes "attractions/42.json". The handle is
	 * stored in the inherited requests map under the current time, and each callback removes its
	 * own entry. On failure, the empty view appears only when nothing was loaded before, so a
	 * failed reload keeps the old content.
	 */
	private void getPOIDetail() {
		isloading = true;
		if (id == 0) {
			return;
		}
		final String url = "attractions/" + id + ".json";
		final Long reqKey = System.currentTimeMillis();
		RequestHandle reqHandle = BradaLorClient.getDestinationDetail(url, new ResponseCallback<DestinationDetail>(
				getApplicationContext()) {
			@Override
			public void onSuccess(JSONObject result, DestinationDetail data) {
				super.onSuccess(result, data);
				requests.remove(reqKey);
				hideLoaddingLayout();
				if (data == null) {
					showEmptyView();
					return;
				} else {
					showListView();
				}
				POIDetailActivity.this.data = data;
				// setData runs before invalidateOptionsMenu so the rebuilt menu can read the
				// favorite flag from the new data.
				setData();
				mViewHolder.scrollView.onRefreshComplete();
				invalidateOptionsMenu();
				isloading = false;
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				super.onFailure(statusCode, throwable);
				requests.remove(reqKey);
				if (POIDetailActivity.this.data == null) {
					showEmptyView();
				}
				hideLoaddingLayout();
				mViewHolder.scrollView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
				isloading = false;
			}
		});
		requests.put(reqKey, reqHandle);
	}

    /**
     * Shows a placeholder message when the attraction has no tags. With tips present the tip
     * section is shown and the header divider hidden, otherwise the divider stays; the text
     * differs depending on whether both the photo and trip counts are zero.
     */
    private void addNoTagTip(boolean hasIntroduction, int photoCount, int tripCount){
        if(hasIntroduction) {
            mViewHolder.mTip.setVisibility(View.VISIBLE);
            mViewHolder.mHeader_bottom_line.setVisibility(View.GONE);
        } else {
            mViewHolder.mHeader_bottom_line.setVisibility(View.VISIBLE);
        }
        View tView = getLayoutInflater().inflate(R.layout.act_destination_no_note_tip, null);
        TextView textView = (TextView) tView.findViewById(R.id.text);
        if (tripCount == 0 && photoCount == 0) {
            textView.setText(R.string.destination_no_note_tip);
        } else {
            textView.setText(R.string.destination_no_note_tip2);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        mViewHolder.tagsView.addView(tView, params);
    }

    /**
     * Appends a "show more" row after a section's rows, with text formatted from the hidden count
     * (diffSize 3 fills in 3). Its tag is the section index that expandTags uses to find this
     * section.
     */
    private void addShowRemainingItemBtn(int diffSize, int tagIndex, LinearLayout contentNode){
        View view = getLayoutInflater().inflate(R.layout.act_destination_detail_more_tags, null);
        TextView textView = (TextView) view.findViewById(R.id.more_tags);
        textView.setText(String.format(getResources().getString(R.string.more_tags), diffSize));
        textView.setTag(tagIndex);
        textView.setOnClickListener(this);
        contentNode.addView(view);
    }

    /**
     * Adds sections in list order, so child i of tagsView always belongs to mTripTags.get(i); only
     * the final section gets isLastTag true.
     */
    private void addTags(){
        int tagCount = mTripTags.size();
        for (int i = 0; i < tagCount; i++) {
            boolean isLast = false;
            if (i == tagCount - 1) {
                isLast = true;
            }
            DestinationTripTag tag = mTripTags.get(i);
            addTripTag(tag, i, isLast);
        }
    }

    /**
     * Builds one section. Every content row is inflated, but rows at or beyond getDisplayCount are
     * hidden. With 5 contents, a display count of 2 and a later section following, rows 2 to 4 are
     * hidden, rows 1 and 4 lose their bottom line, and a button for 3 more is added.
     */
    private void addTripTag(DestinationTripTag tag, int index, boolean isLastTag){
        View tagView = getLayoutInflater().inflate(R.layout.act_destination_detail_tag_view, null);
        TextView title = (TextView) tagView.findViewById(R.id.title);
        LinearLayout contentNode = (LinearLayout) tagView.findViewById(R.id.content);
        View titleLayout = tagView.findViewById(R.id.title_layout);
        titleLayout.setTag("sticky-items");
        title.setText(tag.getName());

        contentNode.removeAllViews();

        int mContainersSize = tag.getContents().size();
        int diffSize = tag.getContents().size() - tag.getDisplayCount();
        for (int i = 0; i < mContainersSize; i++) {
            DestinationTripContent contentItem = tag.getContents().get(i);
            View view = getLayoutInflater().inflate(R.layout.act_destination_detail_tag_content, null);
            TextView desc = (TextView) view.findViewById(R.id.desc);
            HListView gallery = (HListView) view.findViewById(R.id.gallery);
            gallery.setDividerWidth(tagsListDividerWidth);
            TextView user = (TextView) view.findViewById(R.id.user);
            TextView updatetime = (TextView) view.findViewById(R.id.updatetime);
            View bottom_line = view.findViewById(R.id.bottom_line);
            View hlist_layout = view.findViewById(R.id.hlist_layout);
            desc.setTag(contentItem);
            view.setTag(contentItem);
            view.setOnClickListener(this);
            user.setTag(contentItem);
            desc.setText(processTextStyle(contentItem.getDesc()));
            // Dashes in the start date become dots and a space is appended, so YYYY-MM-DD shows as
            // "YYYY.MM.DD "; a null date shows nothing.
            String time = contentItem.getTrip().getStartDate();
            String name = contentItem.getTrip().getUser().getName();
            if (time != null) {
                time = time.replace("-", ".");
                time = time + " ";
            }else{
                time = "";
            }
            user.setText("@" + name);
            updatetime.setText(time);
            ArrayList<DestinationTripTagNote> pics = contentItem.getNotes();
            if (pics == null || pics.size() == 0) {
                hlist_layout.setVisibility(View.GONE);
            } else {
                hlist_layout.setVisibility(View.VISIBLE);
                gallery.setAdapter(new DestinationTripNoteAdapter(getApplicationContext(), contentItem.getNotes()));
                gallery.setTag(contentItem);
                gallery.setOnItemClickListener(hListItemClickListener);
            }
            boolean visible = false;
            // Marks the last initially shown row and the very last row; their lines are hidden
            // when a section follows or when a "show more" button comes next.
            if (i == tag.getDisplayCount() - 1 || i == mContainersSize - 1) {
                visible = true;
            }
            if (visible && !isLastTag) {
                bottom_line.setVisibility(View.GONE);
            }
            if (diffSize > 0 && visible) {
                bottom_line.setVisibility(View.GONE);
            }
            if (i >= tag.getDisplayCount()) {
                view.setVisibility(View.GONE);
            }
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            contentNode.addView(view, -1, -2);
        }

        if (diffSize > 0) {
            addShowRemainingItemBtn(diffSize, index, contentNode);
        }
        mViewHolder.tagsView.addView(tagView, -1, -2);
    }

    /**
     * Opens a collapsed section. It relies on child 1 of the section view being the row container
     * and its last child being the button added by addShowRemainingItemBtn. With 5 rows and the
     * button, mCsize is 6; removing the button leaves 5, and the loop reveals rows 2 to 4 and
     * fixes the lines from row 1 on.
     */
    private void expandTags(int index){
        if (index >= mViewHolder.tagsView.getChildCount()) {
            return;
        }
        LinearLayout newNode = (LinearLayout) mViewHolder.tagsView.getChildAt(index);
        LinearLayout node = (LinearLayout) newNode.getChildAt(1);
        int mCsize = node.getChildCount();
        node.removeViewAt(mCsize - 1);
        // Starts at the last row that was visible before, because its line was hidden when the
        // button followed it and must return now that rows follow.
        int start = mTripTags.get(index).getDisplayCount() - 1;
        boolean isLast = index == mTripTags.size() - 1;
        for (int i = start; i < mCsize; i++) {
            View v = node.getChildAt(i);
            if (v == null) {
                break;
            }
            View bottom_line = v.findViewById(R.id.bottom_line);
            bottom_line.setVisibility(View.VISIBLE);
            // After the button is removed only mCsize - 1 children remain, so mCsize - 2 is the
            // final row. Its line stays hidden unless this is the last tag. On the final pass,
            // index mCsize - 1 returns null, which ends the loop.
            if (i == mCsize - 2 && !isLast) {
                bottom_line.setVisibility(View.GONE);
            }
            if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
            }
        }
        MobclickAgent.onEvent(getApplicationContext(), "more_content");
    }

	/**
	 * Fills every section from data, in order: tips, header image, type icon, names, counts,
	 * intro, contributors, tags, nearby attractions and hotels. It returns early with no data or
	 * before onCreate has built the views.
	 */
	private void setData() {
		if(data==null || mViewHolder.contentView==null){
			return;
		}
		loadTips();
		String poisImageurl = data.getImageUrl();
		// The header image stays centred while loading and switches to centre-crop in the
		// completion callback.
		mViewHolder.mHeaderImageView.setScaleType(ImageView.ScaleType.CENTER);
		if (poisImageurl != null && poisImageurl.length() != 0) {
			loadHeaderImage(poisImageurl, mViewHolder.mHeader_blured_ImageView, mViewHolder.mHeaderImageView,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							mViewHolder.mHeaderImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		}
        mViewHolder.poiTypeView.setImageResource(getNodeTypeIconRes(getIntent().getStringExtra("type"), data.getAttractioType()));

		String cnName = data.getCnName();
		if (cnName != null && cnName.length() > 0) {
			mViewHolder.mZhName.setText(cnName);
			mViewHolder.mZhName.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mZhName.setText("");
			mViewHolder.mZhName.setVisibility(View.GONE);
		}

		String enName = data.getEnName();
		if (enName != null && enName.length() > 0) {
			// A non-empty English name is shown upper-cased; an empty one hides the label.
			mViewHolder.mEnName.setText(enName.toUpperCase());
			mViewHolder.mEnName.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mEnName.setText("");
			mViewHolder.mEnName.setVisibility(View.GONE);
		}
		int photoCount = data.getPhotoCount();
		mViewHolder.mPicCount.setText(String.format(getString(R.string.destination_pic_count), photoCount));
		// With zero photos the count label is disabled, so tapping it cannot open the photo page.
		if (photoCount == 0) {
			mViewHolder.mPicCount.setEnabled(false);
		}
		int tripCount = data.getTripsCount();
		if (tripCount == 0) {
			mViewHolder.mTripCount.setEnabled(false);
		}
		mViewHolder.mTripCount.setText(String.format(getString(R.string.trip_count), tripCount));

		String intro = data.getDesc();
		if (intro != null && intro.length() != 0) {
			mViewHolder.mIntro.setVisibility(View.VISIBLE);
			mViewHolder.mIntro.setText(intro);
		} else {
			mViewHolder.mIntro.setVisibility(View.GONE);
		}
        // True when tips HTML is non-empty; addNoTagTip uses it to choose between showing the tip
        // section and the header divider.
        String tipsHtml = data.getTipsHtml();
        boolean hasIntroduction = false;
        if (tipsHtml != null && tipsHtml.length() != 0) {
            hasIntroduction = true;
        }

		if (data.getContributors() != null && data.getContributors().size() != 0) {
			final DestinationContributorAdapter adapter = new DestinationContributorAdapter(getApplicationContext());
			adapter.addAll(data.getContributors());
			mViewHolder.contributorList.setAdapter(adapter);
			mViewHolder.contributorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions outside the adapter's range are ignored before the user is looked
					// up.
					if (position < 0 || position >= adapter.getCount()) {
						return;
					}
					User user = adapter.getItem(position);
					toUesrPage(user);
				}
			});
		} else {
			mViewHolder.contributorLayout.setVisibility(View.GONE);
		}

		mTripTags = data.getTags();
		// Existing sections are removed first, so a reload rebuilds the sections from scratch.
		mViewHolder.tagsView.removeAllViews();
		if (mTripTags == null || mTripTags.size() == 0) {
            addNoTagTip(hasIntroduction, photoCount, tripCount);
            // add no data tip
		} else {
            addTags();
		}

		// The strip and its count label are shown only with at least one nearby attraction.
		if (data.getAttractions() != null && data.getAttractions().size() > 0) {
			mViewHolder.footerView.setVisibility(View.VISIBLE);
			footerHListViewAdapter.addAll(data.getAttractions());
			mViewHolder.numberTextView.setText(String.valueOf(data.getAttractions().size()));
		} else {
			mViewHolder.footerView.setVisibility(View.GONE);
		}

		if (data.getHotels() != null && data.getHotels().size() > 0) {
			mViewHolder.hotelContainer.setVisibility(View.VISIBLE);
			hotelAdapter.addAll(data.getHotels());
			mViewHolder.hotelNumTextView.setText(String.valueOf(data.getHotels().size()));
		} else {
			mViewHolder.hotelContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * Toggles the favorite on the server. The response's "result" is the new state: it updates
	 * data, the menu icon, the user's favorite count (floored at 0, so 0 minus one stays 0), the
	 * cached favorite list and a broadcast carrying the new state.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_destination_detail_nav:
				if (data != null) {
                    if(data==null || !BradaLorApplication.checkAuthorization(this, -1, REQUEST_CODE_LOGIN)){
                        return true;
                    }
					// do fav
					final Long requestKey = System.currentTimeMillis();
					RequestHandle request = BradaLorClient.favorite(String.valueOf(data.getId()), "Attraction", new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							requests.remove(requestKey);
							if (response != null) {
								try {
									if (response.has("result")) {
										boolean favorite = response.getBoolean("result");
										data.setCurrentUserFavorite(favorite);
										invalidateOptionsMenu();
										Toast.makeText(POIDetailActivity.this, favorite ? R.string.read_poi_favorite_success : R.string.read_favorite_cancel, Toast.LENGTH_SHORT).show();
                                        if(favorite) {
                                            MobclickAgent.onEvent(getApplicationContext(), "favorite_attraction");
                                        }
										//更新收藏count
										if(BradaLorApplication.getCurrentUser()!=null){
											int fav_count = BradaLorApplication.getCurrentUser().getPoiFavoritesCount();
											BradaLorApplication.getCurrentUser().setPoiFavoritesCount(Math.max(0, favorite?(fav_count+1):(fav_count-1)));
											((BradaLorApplication)getApplication()).updateToken();
                                        }

                                        Favorite favoriteData = new Favorite();
                                        favoriteData.setFavorableId(data.getId());
                                        favoriteData.setFavorableType("Attraction");
                                        favoriteData.setImageUrl(data.getImageUrl());
                                        favoriteData.setName(data.getCnName());
										String cache = mCacheManager.getTextualCache(getString(R.string.cache_my_favorite_filename));
										// This local list shadows the data field for the rest of
										// the block, so data here means the cached favorites.
										List<Favorite> data = null;
										if(!TextUtils.isEmpty(cache)) {
											data = GsonHelper.getGsonInstance().fromJson(cache, new TypeToken<List<Favorite>>() {
											}.getType());
										}
										if(data==null){
											data = new ArrayList<Favorite>();
										}
                                        // A new favorite goes to the front of the cached list;
                                        // removal depends on how Favorite defines equality.
                                        if(favorite){
                                            data.add(0, favoriteData);
                                        }else{
                                            data.remove(favoriteData);
                                        }
                                        try {
                                            mCacheManager.saveTextualCache(getString(R.string.cache_my_favorite_filename), GsonHelper.getGsonInstance().toJson(data));
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
										Intent intent = new Intent();
										intent.setAction("com.bradalor.android.broadcast.favoriteAttraction");
										intent.putExtra("user_like", favorite);
                                        intent.putExtra("favorite", favoriteData);
										sendBroadcast(intent);
									}
								} catch (JSONException e) {
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode,headers,throwable,errorResponse);
							requests.remove(requestKey);
							ResponseCallback.checkFailureReason(POIDetailActivity.this.getApplicationContext(), statusCode, throwable);
						}
					});
					requests.put(requestKey, request);
				}
				break;
			case R.id.menu_destination_poi_share:
				// sendShareRequest returns at once when no detail has loaded.
				sendShareRequest(data);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The menu is inflated only after a detail has loaded; the first item's icon reflects whether
	 * the current user has favorited it. onResume, each load and each toggle call
	 * invalidateOptionsMenu to rebuild it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (data != null) {
			getMenuInflater().inflate(R.menu.destination_detail, menu);

			boolean isfav = data.getCurrentUserFavorite();
			if (menu != null && menu.size() > 0) {
				MenuItem item = menu.getItem(0);
				item.setIcon(isfav ? R.drawable.collection_checked_b : R.drawable.collection_b);
			}
		}
		return true;
	}

	/**
	 * Bolds each #...# span, keeping the hashes, and turns newlines into breaks. For example,
	 * "#Tip# go\nnow" becomes "<b>#Tip#</b> go<br/>now" before HTML parsing.
	 */
	private Spanned processTextStyle(String s) {
		// 加粗井号包裹的内容
		String regex = "#[^#]+#";
		s = s.replaceAll(regex, "<b>$0</b>");
		s = s.replaceAll("\n", "<br/>");
		return Html.fromHtml(s);
	}

	/**
	 * Shares nothing when data is null or when its image URL fails ImageLoaderUtils.isHttpPath.
	 */
	private void sendShareRequest(DestinationDetail data) {
		if (data == null) {
			return;
		}
		String targetUrl = String.format(getString(R.string.attraction_url), data.getId());
		String imageUrl = data.getImageUrl();
		if (!ImageLoaderUtils.isHttpPath(imageUrl)) {
			return;
		}

		share(targetUrl, imageUrl, data);
	}

	/**
	 * Shows the share dialog. Types 2 to 5 go straight to ShareManager helpers, each pair
	 * differing only in its final boolean. Types 0, 1, 6 and 7 record the type and name and open
	 * ShareActivity, and any other type does nothing.
	 */
	private void share(final String targetUrl, final String imageUrl, final DestinationDetail poi) {
		DialogShareFragment shareFrag = new DialogShareFragment();
		shareFrag.setOnContentSetListener(new DialogShareFragment.OnContentSelectedListener() {
			@Override
			public void onItemSelected(DialogShareFragment.Item item) {
				String defaultTitle = getString(R.string.share_title_poi);
				int shareType = 0;
				String shareName = null;
				switch (item.type) {
					case 2:
						String qqTitle = getString(R.string.share_title_poi_wechat, poi.getCnName());
						String qqContent = getString(R.string.share_content_poi, poi.getCnName());
						ShareManager.shareToQQ(POIDetailActivity.this, qqTitle, qqContent, targetUrl, imageUrl, false);
						break;
					case 3:
						String qqZoneTitle = getString(R.string.share_title_poi_wechat, poi.getCnName());
						String qqZoneContent = getString(R.string.share_content_poi, poi.getCnName());
						ShareManager.shareToQQ(POIDetailActivity.this, qqZoneTitle, qqZoneContent, targetUrl, imageUrl, true);
						break;
					case 0:
					case 1:
					case 6:
					case 7:
						shareType = item.type;
						shareName = item.name;
						break;
					case 4:
						String wechatTitle = getString(R.string.share_title_poi_wechat, poi.getCnName());
						String wechatContent = " ";
						ShareManager.shareToWechat(POIDetailActivity.this, wechatTitle, wechatContent, targetUrl,
								imageUrl, false);
						break;
					case 5:
						String wechatTimeLineTitle = getString(R.string.share_title_poi_wechat, poi.getCnName());
						String wechatTimeLineContent = " ";
						ShareManager.shareToWechat(POIDetailActivity.this, wechatTimeLineTitle, wechatTimeLineContent,
								targetUrl, imageUrl, true);
						break;
				}
				if (shareName != null) {
					Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
					intent.putExtra("content", getString(R.string.share_content_poi_weibo, poi.getCnName()));
					intent.putExtra("target_url", targetUrl);
					intent.putExtra("image_url", imageUrl);
					intent.putExtra("share_type", shareType);
					intent.putExtra("share_name", shareName);
					intent.putExtra("target_type", "Attraction");
					intent.putExtra("target_id", poi.getId());
					intent.putExtra("topic_type", "attraction");
					startActivity(intent);
				}
			}
		});
		shareFrag.show(getSupportFragmentManager());
	}

	/**
	 * Opens a sub-page with this screen's id, name and type; only the map page also gets the
	 * MAP_TYPE extra and the full detail object.
	 */
	private void toSubPage(Class<?> other) {
		String name = getIntent().getStringExtra("name");
		String type = getIntent().getStringExtra("type");
		Intent intent = new Intent(getApplicationContext(), other);
		if (other.equals(DestinationMapActivity.class)) {
			intent.putExtra("MAP_TYPE", 3);
			intent.putExtra("destination", data);
		}
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/**
	 * Opens the profile screen for the given user object.
	 */
	private void toUesrPage(User user) {
		Intent intent = new Intent(getApplicationContext(), UserActivity.class);
		intent.putExtra("user", user);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		// Rebuilding the menu on every resume refreshes the favorite icon, for example after
		// returning from login.
		super.onResume();
		 invalidateOptionsMenu();
	}


	/**
	 * Hides the scrolling content; no separate empty view is shown.
	 */
	public void showEmptyView() {
		if (mViewHolder.scrollView != null) {
			mViewHolder.scrollView.setVisibility(View.GONE);
		}
	}

	public void showListView() {
		if (mViewHolder.scrollView != null) {
			mViewHolder.scrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fades out the loading overlay, keeping the faded state through fillAfter, then removes it
	 * from layout once the animation ends.
	 */
	void hideLoaddingLayout() {
		if (mViewHolder.loadingView != null) {
			Animation fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
			fadeAnimation.setFillAfter(true);
			fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					mViewHolder.loadingView.setVisibility(View.GONE);
				}
			});
			mViewHolder.loadingView.startAnimation(fadeAnimation);
		}
	}

    /**
     * Picks the header icon from the intent type. For the Attraction type it also checks the
     * attraction type, ignoring case, so "Shopping" gives the shopping icon and an unrecognised
     * value the location icon; other types map directly, with location as the default.
     */
    public int getNodeTypeIconRes( String type , String attractionType){
        DestinationPOIItem.DestinationPOIType enum_type = DestinationPOIItem.DestinationPOIType.getEnumFromString(type);
        int ret_value=R.drawable.icon_poi_top_location;
        switch (enum_type){
            case Attraction:
                if("restaurant".equalsIgnoreCase(attractionType)){
                    ret_value=R.drawable.icon_poi_top_restaurant;
                }else if("shopping".equalsIgnoreCase(attractionType)){
                    ret_value=R.drawable.icon_poi_top_shopping;
                }else if("transport".equalsIgnoreCase(attractionType)){
                    ret_value=R.drawable.icon_poi_top_transport;
                }else if("activity".equalsIgnoreCase(attractionType)){
                    ret_value=R.drawable.icon_poi_top_activity;
                }else{
                    ret_value=R.drawable.icon_poi_top_location;
                }
                break;
            case Restaurant:
                ret_value=R.drawable.icon_poi_top_restaurant;
                break;
            case Hotel:
                ret_value=R.drawable.icon_poi_top_hotel;
                break;
            case Activity:
                ret_value=R.drawable.icon_poi_top_activity;
                break;
            default:
                ret_value=R.drawable.icon_poi_top_location;
                break;
        }
        return ret_value;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes the list's adapter is a DestinationContributorAdapter; another adapter type
        // would fail this cast.
        DestinationContributorAdapter adapter = ((DestinationContributorAdapter)parent.getAdapter());
        User user = adapter.getItem(position);
        Intent intent = new Intent(getApplicationContext(), UserActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    /**
     * Link span for the tips text. A profile link ending in digits opens that user by id, a URL
     * ending in jpg or png (any case) opens the image viewer, and any other URL goes to
     * ACTION_VIEW.
     */
    private class ClickableURLSpan extends ClickableSpan {
        private String mUrl;

        public ClickableURLSpan(String url) {
            super();
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            if (mUrl != null) {
                Pattern p = Pattern.compile("travelnotes.example/users/[0-9]+$");
                Matcher m = p.matcher(mUrl);
                if (m.find()) {
                    p = Pattern.compile("[0-9]+$");
                    m = p.matcher(mUrl);
                    if (m.find()) {
                        long id = Long.parseLong(m.group());
                        // Only the id taken from the URL is known here, so the profile screen gets
                        // a user with an empty name and that remote id.
                        User u = new User();
                        u.setName("");
                        u.setRemoteId(id);
                        Intent intent = new Intent(POIDetailActivity.this, UserActivity.class);
                        intent.putExtra("user", u);
                        startActivity(intent);
                    }
                } else {
                    if (mUrl.toLowerCase().endsWith("jpg") || mUrl.toLowerCase().endsWith("png")) {
                        openImage(mUrl);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                        startActivity(intent);
                    }
                }
            }
        }

        /**
         * Sets only the link colour and skips the superclass call, so links are drawn without the
         * default underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.font_link));
        }
    }

    /**
     * WebView client with the same link routing as ClickableURLSpan, except the user gets an empty
     * image instead of an empty name. Returning true means the WebView never loads a tapped URL
     * itself.
     */
    private class TipWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                Pattern p = Pattern.compile("travelnotes.example/users/[0-9]+$");
                Matcher m = p.matcher(url);
                if (m.find()) {
                    p = Pattern.compile("[0-9]+$");
                    m = p.matcher(url);
                    if (m.find()) {
                        long id = Long.parseLong(m.group());
                        User u = new User();
                        u.setImage("");
                        u.setRemoteId(id);
                        Intent intent = new Intent(POIDetailActivity.this, UserActivity.class);
                        intent.putExtra("user", u);
                        startActivity(intent);
                    }
                } else {
                    if (url.toLowerCase().endsWith("jpg") || url.toLowerCase().endsWith("png")) {
                        openImage(url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }
    }

    /**
     * Opens the add-tip screen with the attraction's name, type and id, but only when the
     * authorization check passes.
     */
    private void toSuggestPage(){
        if(BradaLorApplication.checkAuthorization(this, -1, -1)) {
            Intent intent = new Intent(getApplicationContext(), DestinationAddTipActivity.class);
            intent.putExtra("name", data.getCnName());
            intent.putExtra("target_type", "Attraction");
            intent.putExtra("target_id", data.getId());
            startActivity(intent);
        }
    }

    //打开相册
    public void openImage(String image){
        // The viewer gets a one-item list and no position extra.
        ArrayList<GeneralMediaItem> images = new ArrayList<GeneralMediaItem>();
        GeneralMediaItem item = new GeneralMediaItem();
        item.setImageUrl(image);
        images.add(item);

        Intent intent = new Intent(POIDetailActivity.this,GeneralMediaActivity.class);
        intent.putExtra("data", images);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
