/*
 * Shows the comment thread for one commented object (a trip, node, note, tip, destination tag
 * note, or a generic object described only by intent extras). The list has a header that
 * summarizes that object, and an input box posts new comments or replies. onCreate reads the
 * object from the intent, fills the header, wires the listeners and loads page 1 through
 * refreshComments. Later pages load when the last row becomes visible while the refresh footer is
 * showing. Posting goes through sendCommentRequest, and deletion goes through a confirmation
 * dialog handled in onPositiveButtonClicked. Both adjust commentsCount, which the header shows and
 * applyResult returns to the caller on back press or preview click.
 */
package com.bradalor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bradalor.android.adapter.CommentAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.DestinationTripTagNote;
import com.bradalor.android.model.Memo;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Tip;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.utils.ActivityUtils;
import com.bradalor.android.utils.CurrencyUtils;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for clicks on the send container and for the delete confirmation dialog's buttons; the
 * negative and cancel callbacks do nothing, so dismissing the dialog leaves the list untouched.
 */
public class CommentActivity extends BaseBackActivity implements OnClickListener,
        ISimpleDialogListener, ISimpleDialogCancelListener {

    /**
     * Request code given to the delete confirmation dialog, so onPositiveButtonClicked only acts
     * on clicks coming from that dialog.
     */
    private static final int REQUEST_CODE_DELETE = 65;
    /**
     * Upper bound on comment length. The counter reads like "37/150" and turns red once 150 or
     * more characters are typed. sendCommentRequest refuses more than 150 with a toast, so exactly
     * 150 is shown red but is still sent.
     */
    private static final int MAX_LENGTH = 150;

    ViewHolder holder;

    /**
     * Header image URL and description, filled per commentable type in onCreate; they are shown
     * only for non-trip objects.
     */
    String imgUrl;
    String desc;

    /**
     * Id of the commented object sent with every request; it is an empty string when the
     * commentable has a null id.
     */
    String objId;

    Commentable.CommentableType commentType;
    /**
     * Count shown in the header and returned in the result; a successful post adds one and a
     * successful delete subtracts one.
     */
    int commentsCount;

    Commentable mCommentable;

    /**
     * Parsed from the "trip" JSON extra and left null if parsing fails. mTripChanged becomes true
     * after a successful post, so applyResult then also returns the trip as JSON.
     */
    Trip mTrip;
    boolean mTripChanged = false;

    /**
     * Comment waiting for delete confirmation; set by the adapter's delete listener and cleared
     * when the delete request finishes.
     */
    Comment mCurrentComment;

    CommentAdapter mCommentAdapter;

    /**
     * Next page to request. Page 1 replaces the list and later pages are appended. It is advanced
     * only after a successful response that arrives while the list fragment still has a view.
     */
    int mCurrentCommentPage = 1;

    /**
     * Reply target set by tapping a row; its remote id is sent as the parent of the next post, and
     * it is cleared after a successful post.
     */
    Comment mReplyComment;

    boolean footerShowing;
    View footerView;

    /**
     * Set while a page request is running, so the last-item-visible listener cannot start a
     * second, overlapping load.
     */
    boolean mRefreshingComment = false;

    boolean moveToCommentCount = true;

    Handler mHandler = new Handler();

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives the current
        // count and any changed trip.
        applyResult(null);
        super.onBackPressed();
    }

    /**
     * Always reports RESULT_OK with "comments_count". "locate_item" is added only for a Parcelable
     * commentable, and "trip" only when a post succeeded and a trip exists.
     */
    private void applyResult(Commentable commentableResult) {
        Intent data = new Intent();
        if (commentableResult != null && commentableResult instanceof Parcelable) {
            data.putExtra("locate_item", (Parcelable) commentableResult);
        }
        data.putExtra("comments_count", commentsCount);
        if (mTripChanged && mTrip != null) {
            data.putExtra("trip", GsonHelper.getGsonInstance().toJson(mTrip));
        }
        setResult(Activity.RESULT_OK, data);
    }

    private void loadComment(List<Comment> items, boolean append, boolean moveToLast) {
        // Appending leaves the header divider as it is; replacing shows the divider only when the
        // new contents are non-empty.
        if (append) {
            mCommentAdapter.addAll(items);
        } else {
            mCommentAdapter.setContents(items);
            if (mCommentAdapter.getCount() > 0) {
                holder.headerDivider.setVisibility(View.VISIBLE);
            } else {
                holder.headerDivider.setVisibility(View.INVISIBLE);
            }
        }
        mCommentAdapter.notifyDataSetChanged();
    }

    private void refreshComments() {
        // The request handle is kept in requests under the start time in milliseconds and removed
        // by either callback.
        mRefreshingComment = true;
        final Long reqkey = System.currentTimeMillis();
        RequestHandle handle = BradaLorClient.getComments(objId, commentType, mCurrentCommentPage,
                new ResponseCallback<Comment>(getApplicationContext()) {

                    @Override
                    public void onFailure(int statusCode, Throwable throwable) {
                        super.onFailure(statusCode, throwable);
                        // Removed first, so the handle stops being tracked whatever happens to the
                        // view afterwards.
                        requests.remove(reqkey);
                        // Updates state only while the list fragment still has a view, so a
                        // response that arrives after the view is gone touches nothing.
                        if (holder.commentListFrag != null
                                && holder.commentListFrag.getView() != null) {

                            mRefreshingComment = false;
                        }
                    }

                    @Override
                    public void onSuccess(JSONArray response, List<Comment> items) {
                        super.onSuccess(response, items);
                        requests.remove(reqkey);
                        if (holder.commentListFrag != null
                                && holder.commentListFrag.getView() != null) {
                            try {
                                // Page 1 replaces the adapter contents; any later page is
                                // appended.
                                loadComment(items,
                                        (mCurrentCommentPage == 1 ? (false) : (true)), false);

                                // A page with fewer than 10 items counts as the last page. Hiding
                                // the footer stops further loads: 10 items on page 2 keeps the
                                // footer and allows page 3, while 4 items hides it.
                                if (items.size() < 10 || mCommentAdapter.getCount() == 0) {
                                    holder.commentListFrag.showRefreshFooter(false);
                                } else {
                                    holder.commentListFrag.showRefreshFooter(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mCurrentCommentPage++;
                            mRefreshingComment = false;
                        }
                    }

                });
        requests.put(reqkey, handle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up once and cached in the holder; the header is inflated without a
        // parent and is added to the list further down.
        setContentView(R.layout.act_comment);
        holder = new ViewHolder();
        holder.commentSend = findViewById(R.id.comment_submit);
        holder.commentContainer = findViewById(R.id.comment_submit_container);
        holder.commentContent = (EditText) findViewById(R.id.comment_content);
        holder.commentSummary = (TextView) findViewById(R.id.comment_summary);
        holder.commentListFrag = (PullToRefreshListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.comment_list_fragment);
        holder.commentList = holder.commentListFrag.getListView();
        View header = getLayoutInflater().inflate(R.layout.comment_listview_header, null);

        holder.img = (HeightFollowWidthImageViewNoProgress) header
                .findViewById(R.id.comment_header_img);
        holder.desc = (TextView) header.findViewById(R.id.comment_header_desc);
        holder.nodeContainer = header.findViewById(R.id.comment_header_node_container);
        holder.nodeIcon = (ImageView) header.findViewById(R.id.comment_header_node_icon);
        holder.nodeName = (TextView) header.findViewById(R.id.comment_header_node_name);
        holder.nodeSummary = (TextView) header.findViewById(R.id.comment_header_node_summary);
        holder.nodeRate = (RatingBar) header.findViewById(R.id.comment_header_node_rate);
        holder.hazyLayer = header.findViewById(R.id.comment_header_hazy_layer);
        holder.tripTitleContainer = header.findViewById(R.id.comment_header_trip_title_container);
        holder.tripTitle = (TextView) header.findViewById(R.id.comment_header_trip_name);
        holder.tripSummary = (TextView) header.findViewById(R.id.comment_header_trip_summary);
        holder.commentsCount = (TextView) header.findViewById(R.id.comment_header_comments_count);
        holder.headerDivider = header.findViewById(R.id.comment_header_comments_title_divider);

        // The footer starts out shown so the first scroll to the end can request page 2.
        // Pull-to-refresh is disabled, so paging relies only on the last-item listener.
        holder.commentListFrag.showRefreshFooter(true);
        holder.commentListFrag.getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
        // The list is shown at once rather than waiting for the first page to arrive.
        holder.commentListFrag.setListShownNoAnimation(true);
        holder.commentList.setHeaderDividersEnabled(false);
        holder.commentList.setFooterDividersEnabled(false);
        holder.commentList.setCacheColorHint(getResources().getColor(
                android.R.color.transparent));

        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
        holder.commentList.setPadding(padding, 0, padding, 0);
        holder.commentList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        holder.commentList.setDivider(getResources().getDrawable(R.drawable.divider));
        holder.commentList.setSelector(R.drawable.selector_bg_list_item_common);

        Intent intent = getIntent();
        String tripJson = intent.getStringExtra("trip");
        // A missing or malformed "trip" extra leaves mTrip null; the stack trace is printed and
        // setup continues.
        try {
            mTrip = GsonHelper.getGsonInstance().fromJson(tripJson, Trip.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the trip itself is the commented object, mTrip doubles as the commentable;
        // otherwise the object comes from the Parcelable "commentable" extra.
        boolean isCommentableTrip = intent.getBooleanExtra("commentable_is_trip", false);
        if (isCommentableTrip) {
            mCommentable = mTrip;
        } else {
            mCommentable = (Commentable) intent.getParcelableExtra("commentable");
        }

        if (mCommentable != null) {
            commentsCount = mCommentable.getCommentsCount();
            // A null id becomes ""; otherwise the id is turned into a string by concatenation.
            objId = mCommentable.getCommentableId() == null ? "" : mCommentable.getCommentableId()
                    + "";
            commentType = mCommentable.getCommentableType();
        }

        // Width-to-height ratio for the header image; 0 means no fixed ratio, which leaves
        // resizing off.
        float rate = 0;
        if (mCommentable instanceof Trip) {
            String frontPath = ((Trip) mCommentable).getFrontCoverPhotoUrl();
            if (!ImageLoaderUtils.isHttpPath(frontPath)) {
                frontPath = "file://" + frontPath;
            }
            if (ImageLoaderUtils.isHttpPath(frontPath) && !frontPath.endsWith("-600x400")) {
                frontPath += "-600x400";
            }
            imgUrl = frontPath;
            rate = 1.67f;
        } else if (mCommentable instanceof Node) {
            Node node = (Node) mCommentable;

            // A node shows its icon, name and rating block instead of the large image.
            holder.nodeContainer.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.GONE);
            holder.nodeIcon.setImageResource(TripHelper.getNodeTypeIconRes96(node.getEntryType(),
                    node.getAttractionType(), node.getUserEntry() == null ? false : node
                            .getUserEntry()));
            holder.nodeName.setText(node.getEntryName());
            // The rating is set only for a positive score; otherwise the bar keeps its layout
            // value.
            if (node.getScore() != null && (node.getScore() > 0)) {
                holder.nodeRate.setRating(node.getScore());
            }

            // Builds "price | time" from the memo: either part may be missing, and the separator
            // appears only when both are present. A memo with no price and no time hides the
            // summary.
            Memo memo = node.getCurrentMemo();
            if (memo != null) {
                String tmpDis = "";
                StringBuilder tmp = new StringBuilder();
                boolean hasPrice = !TextUtils.isEmpty(memo.getPriceAmount())
                        && (!TextUtils.isEmpty(memo.getPriceCurrency()));
                boolean hasTime = !TextUtils.isEmpty(memo.getTime())
                        && (!TextUtils.isEmpty(memo.getTimeUnit()));

                if (hasPrice) {
                    tmpDis = getString(R.string.read_trip_item_ticket);
                    // Restaurants and activities, matched case-insensitively on either the entry
                    // type or the attraction type, use the per-cost wording instead of the ticket
                    // wording.
                    if ("Restaurant".equalsIgnoreCase(node.getEntryType())
                            || "restaurant".equalsIgnoreCase(node.getAttractionType())) {
                        tmpDis = getString(R.string.read_trip_item_per_cose);
                    } else if ("Activity".equalsIgnoreCase(node.getEntryType())
                            || "activity".equalsIgnoreCase(node.getAttractionType())) {
                        tmpDis = getString(R.string.read_trip_item_per_cose);
                    }

                    // The amount followed by the currency short name is formatted into the chosen
                    // string resource.
                    tmpDis = String.format(tmpDis,
                            memo.getPriceAmount()
                                    + CurrencyUtils.getCurrencyShortname(this,
                                            memo.getPriceCurrency()));
                    tmp.append(tmpDis);
                }

                if (hasPrice && hasTime) {
                    tmp.append(" | ");
                }

                if (hasTime) {
                    // The label is found by position: the index of the memo's unit in
                    // time_unit_value picks the text at the same index in time_unit_text, so the
                    // two arrays have to stay aligned.
                    tmpDis = getResources().getStringArray(R.array.time_unit_text)[Arrays.asList(
                            getResources().getStringArray(R.array.time_unit_value)).indexOf(
                            memo.getTimeUnit())];
                    tmpDis = String.format(getString(R.string.read_trip_item_time),
                            memo.getTime() + tmpDis);
                    tmp.append(tmpDis);
                }

                String sum = tmp.toString();
                // A summary made only of whitespace is hidden rather than shown blank.
                if (!"".equals(sum.trim())) {
                    holder.nodeSummary.setText(sum);
                    holder.nodeSummary.setVisibility(View.VISIBLE);
                } else {
                    holder.nodeSummary.setVisibility(View.GONE);
                }
            }

            // The node's comment becomes the header description, but the header branch below shows
            // it only because a node is not a trip.
            desc = node.getComment();
        } else if (mCommentable instanceof Note) {
            Note note = (Note) mCommentable;
            desc = note.getDescription();
            // A photo is preferred over a video. The photo's local URL is used if present,
            // otherwise its remote URL plus "-display". The ratio comes from the media size, so a
            // 1200x800 photo gives 1.5.
            if (note.getCurrentPhoto() != null) {
                imgUrl = note.getCurrentPhoto().getLocalUrl() != null ? note.getCurrentPhoto()
                        .getLocalUrl() : note.getCurrentPhoto().getUrl() + "-display";
                rate = 1.0F * note.getCurrentPhoto().getImageWidth()
                        / note.getCurrentPhoto().getImageHeight();
            } else if (note.getCurrentVideo() != null) {
                // For a video, the header image is a frame URL built from the video URL with fixed
                // query options.
                imgUrl = note.getCurrentVideo().getUrl() + "?vframe/jpg/offset/0/w/800/rotate/auto";
                rate = 1.0F * note.getCurrentVideo().getVideoWidth()
                        / note.getCurrentVideo().getVideoHeight();
            }
        } else if (mCommentable instanceof Tip) {
            Tip tip = (Tip) mCommentable;
            desc = "";
            // Tip texts are joined with a blank line between them and none after the last, so
            // ["a","b"] becomes "a\n\nb".
            for (int i = 0; i < tip.getCurrentTipTextList().size(); i++) {
                desc += tip.getCurrentTipTextList().get(i).getText();
                if (i != tip.getCurrentTipTextList().size() - 1) {
                    desc += "\n\n";
                }
            }
        } else if (mCommentable instanceof DestinationTripTagNote) {
            DestinationTripTagNote note = (DestinationTripTagNote) mCommentable;
            // Image, description and ratio all come from the tag note itself.
            imgUrl = note.getPhotoUrl();
            desc = note.getDesc();
            rate = 1.0F * note.getWidth() / note.getHeight();
        } else {
            // Also reached when mCommentable is null, because instanceof is false for null. Every
            // header value, the count, the id and the type then come from intent extras, and the
            // extras' count replaces any earlier value.
            imgUrl = intent.getStringExtra("image_url");
            desc = intent.getStringExtra("desc");
            commentsCount = intent.getIntExtra("comments_count", 0);
            objId = intent.getStringExtra("obj_id");
            commentType = Commentable.CommentableType.getCommentType(intent
                    .getStringExtra("comment_type"));
        }

        if (mCommentable instanceof Trip) {

            Trip trip = (Trip) mCommentable;
            String tripName = trip.getName();
            // A trip in a series gets its one-based position appended, so serial position 2 shows
            // as "Name(3)".
            if (trip.getSerialId() != null && trip.getSerialId() > 0) {
                tripName += String.format("(%d)", trip.getSerialPosition() + 1);
            }
            holder.tripTitle.setText(tripName);
            int photoCount = (trip.getPhotosCount() == null ? 0 : trip.getPhotosCount());
            int dayCount = DateUtils.daysBetween(trip.getStartDate(), trip.getEndDate());
            // With neither a start nor an end date, the day count falls back to the number of trip
            // days, or 0 when that list is null.
            if (trip.getStartDate() == null && trip.getEndDate() == null) {
                dayCount = trip.getCurrentTripDayList() == null ? 0 : trip.getCurrentTripDayList()
                        .size();
            }
            // Without a start date the summary begins with no date and no separator.
            String time = trip.getStartDate() == null ? "" : DateUtils.longString(
                    CommentActivity.this, trip.getStartDate()) + " | ";
            holder.tripSummary.setText(String.format(getString(R.string.user_home_list_trip_infos),
                    time, dayCount, photoCount));
            // Trips show the hazy overlay with the title and summary over the header image area.
            holder.hazyLayer.setVisibility(View.VISIBLE);
            holder.tripTitleContainer.setVisibility(View.VISIBLE);
            holder.commentList.addHeaderView(header);

        } else {
            holder.hazyLayer.setVisibility(View.GONE);
            holder.tripTitleContainer.setVisibility(View.GONE);

            // The image and description of the shared header are filled only for types other
            // than a trip.
            holder.commentList.addHeaderView(header);
            if (TextUtils.isEmpty(imgUrl)) {
                holder.img.setVisibility(View.GONE);
            } else {
                // A known ratio locks the image height to its width; otherwise resizing is turned
                // off.
                if (rate > 0) {
                    holder.img.setResizeEnable(true);
                    holder.img.setWHRatio(rate);
                } else {
                    holder.img.setResizeEnable(false);
                }
                final HeightFollowWidthImageViewNoProgress img = holder.img;
                ImageLoaderUtils.displayPic(imgUrl, holder.img, true, true, true, Config.RGB_565,
                        new FadeInBitmapDisplayer(100), new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                    Bitmap loadedImage) {
                                // Center crop is applied only once a bitmap has actually arrived,
                                // so a failed load keeps the original scale type.
                                if (loadedImage != null) {
                                    img.setScaleType(ScaleType.CENTER_CROP);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        }, false);
            }

            // An empty description hides the text view entirely.
            if (TextUtils.isEmpty(desc)) {
                holder.desc.setVisibility(View.GONE);
            } else {
                holder.desc.setText(desc);
            }
        }
        // Filled after the type branches, so it shows the final count, including one taken from
        // the intent extras.
        holder.commentsCount.setText(String.format(getString(R.string.comment_comments),
                commentsCount));

        // The initial counter reflects whatever text the field already holds.
        String text = holder.commentContent.getText().length() + "/" + MAX_LENGTH;
        holder.commentSummary.setText(text);
        holder.commentContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send view is enabled only while some text is present.
                holder.commentSend.setEnabled(s.length() > 0);
                int remain = MAX_LENGTH - s.length();
                String text = s.length() + "/" + MAX_LENGTH;
                holder.commentSummary.setText(text);
                // Turns red when nothing remains, for example at 150 characters, and gray again
                // below that.
                if (remain <= 0) {
                    holder.commentSummary.setTextColor(getResources().getColor(
                            R.color.font_red_1));
                } else {
                    holder.commentSummary.setTextColor(getResources().getColor(
                            R.color.font_gray_1));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        holder.commentContent.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Key events other than ACTION_UP are consumed without sending, so a hardware
                // Enter press sends once, on release. Soft keyboard actions arrive with a null
                // event and go on to the check below.
                if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }

                // IME_ACTION_UNSPECIFIED is accepted along with done, send and go. Returning true
                // in every case stops the editor's default action handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    sendCommentRequest();
                }
                return true;
            }
        });
        // Tapping the send container posts the comment through onClick; the send view itself
        // starts disabled until text is typed.
        holder.commentContainer.setOnClickListener(this);
        holder.commentSend.setEnabled(false);

        // The adapter receives the trip, which may be null.
        mCommentAdapter = new CommentAdapter(this, mTrip, null);
        mCommentAdapter.setOnDeleteCommentListener(new CommentAdapter.OnDeleteCommentListener() {

            @Override
            public void onDeleteComment(Comment comment) {
                // The tapped comment is remembered so the dialog's positive button knows what to
                // delete.
                mCurrentComment = comment;

                SimpleDialogFragment
                        .createBuilder(CommentActivity.this, getSupportFragmentManager())
                        .setTitle(R.string.app_name).setMessage(R.string.comment_delete_confirm)
                        .setPositiveButtonText(R.string.delete)
                        .setNegativeButtonText(R.string.cancel).setRequestCode(REQUEST_CODE_DELETE)
                        .setTag("save-tag").show();
            }
        });
        mCommentAdapter.setOnAvatarClickListener(new CommentAdapter.OnAvatarClickListener() {

            @Override
            public void onAvatarClick(Comment comment) {
                Intent intent = new Intent(CommentActivity.this, UserActivity.class);
                intent.putExtra("user", comment.getCurrentUser());
                startActivity(intent);
            }
        });
        // Comment previews exist only when a trip is known. Tapping a preview returns that
        // commentable as "locate_item" and closes the screen.
        if (mTrip != null) {
            mCommentAdapter.setShowPreview(true);
            mCommentAdapter
                    .setOnCommentPreviewClickListener(new CommentAdapter.OnCommentPreviewClickListener() {

                        @Override
                        public void onCommentPreviewClick(Commentable commentable) {
                            applyResult(commentable);
                            finish();

                        }
                    });
        }
        holder.commentListFrag.getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
        holder.commentListFrag.setListAdapter(mCommentAdapter);
        holder.commentListFrag.getPullToRefreshListView().setOnItemClickListener(
                new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Taps on header rows are ignored. Positions are shifted by the header
                        // count, so with one header, position 3 maps to adapter item 2.
                        if (position >= holder.commentList.getHeaderViewsCount()) {
                            Comment comment = mCommentAdapter.getItem(position
                                    - holder.commentListFrag.getListView().getHeaderViewsCount());

                            // The tapped comment becomes the reply target even when it has no
                            // author name; only the hint and keyboard depend on the name being
                            // present.
                            mReplyComment = comment;
                            if (mReplyComment != null && mReplyComment.getCurrentUser() != null
                                    && mReplyComment.getCurrentUser().getName() != null) {
                                String hint = String.format(getString(R.string.read_trip_reply_to),
                                        comment.getCurrentUser().getName());
                                holder.commentContent.setHint(hint);
                                holder.commentContent.requestFocus();
                                ActivityUtils.showInputMethod(CommentActivity.this,
                                        holder.commentContent);
                            }

                        }
                    }

                });

        holder.commentListFrag.getPullToRefreshListView().setOnLastItemVisibleListener(
                new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        // Loads the next page only if the footer shows (the last page has not been
                        // reached) and no load is running.
                        if (holder.commentListFrag.isRefreshFooterShowing() && !mRefreshingComment) {
                            refreshComments();
                        }
                    }

                });
        // The first load uses page 1, which replaces the list contents.
        refreshComments();
    }

    private void sendCommentRequest() {
        // Empty text is ignored. Text over MAX_LENGTH only shows a toast and is kept in the field,
        // for example 151 characters.
        String comment = holder.commentContent.getText().toString();
        if (!TextUtils.isEmpty(comment)) {
            if (comment.length() > MAX_LENGTH) {
                Toast.makeText(CommentActivity.this,
                        String.format(getString(R.string.input_exceed_max_length), MAX_LENGTH),
                        Toast.LENGTH_SHORT).show();
            } else {
                ActivityUtils.hideInputMethod(this, holder.commentContent);

                // The field is cleared and the container disabled before the request, so repeated
                // taps cannot send twice; both callbacks re-enable the container, but the failure
                // path does not restore the text.
                holder.commentContent.setHint(null);
                holder.commentContent.setText(null);
                holder.commentContainer.setEnabled(false);
                final Long reqkey = System.currentTimeMillis();
                RequestHandle handle = BradaLorClient.comment(objId, commentType, comment,
                        mReplyComment == null ? null : mReplyComment.getRemoteId() + "",
                        new ResponseCallback<Comment>(getApplicationContext()) {

                            @Override
                            public void onFailure(int statusCode, Throwable throwable) {
                                super.onFailure(statusCode, throwable);
                                requests.remove(reqkey);
                                holder.commentContainer.setEnabled(true);
                            }

                            @Override
                            public void onSuccess(JSONObject response, Comment item) {
                                super.onSuccess(response, item);
                                requests.remove(reqkey);
                                holder.commentContainer.setEnabled(true);
                                // The new comment is inserted at the top and the header count goes
                                // up by one.
                                mCommentAdapter.addItem(0, item);
                                mCommentAdapter.notifyDataSetChanged();
                                commentsCount++;
                                holder.commentsCount.setText(String.format(
                                        getString(R.string.comment_comments), commentsCount));
                                holder.headerDivider.setVisibility(View.VISIBLE);
                                if (mCommentable != null) {
                                    // The commentable receives the count clamped at zero.
                                    mCommentable.setCommentsCount(Math.max(0, commentsCount));

                                    if (mTrip != null) {
                                        // When replying to a comment made on a note, the trip's
                                        // note whose remote id equals that comment's non-null,
                                        // non-zero commentable id gets its count raised by one
                                        // (null counts as 0).
                                        if (mReplyComment != null
                                                && Commentable.CommentableType.Note.toString()
                                                        .equalsIgnoreCase(
                                                                mReplyComment.getCommentableType())) {
                                            List<Note> notes = TripHelper.getNoteList(mTrip);
                                            for (int i = 0; i < notes.size(); i++) {
                                                Note note = notes.get(i);
                                                if (mReplyComment.getCommentableId() != null
                                                        && mReplyComment.getCommentableId() != 0
                                                        && mReplyComment.getCommentableId().equals(
                                                                note.getRemoteId())) {
                                                    note.setCommentsCount((note.getCommentsCount() == null ? 0
                                                            : note.getCommentsCount()) + 1);
                                                }
                                            }
                                        }

                                        // The trip is written back through the DAO session only
                                        // when it has a non-null, non-zero local id.
                                        if (mTrip.getId() != null && mTrip.getId() != 0) {
                                            ((BradaLorApplication) getApplication()).getDaoSession()
                                                    .update(mTrip);
                                        }
                                    }
                                }

                                // Set after any successful post, but applyResult includes the trip
                                // only when mTrip is non-null.
                                mTripChanged = true;

                                // The reply state is reset, so the next post is top-level and
                                // shows the default hint again.
                                mReplyComment = null;
                                holder.commentContent.setHint(R.string.comment_content_hint);
                                holder.commentContent.setText(null);

                                // Scrolls so the first comment sits just below the headers, offset
                                // by the count view's measured height plus the small padding.
                                holder.commentList.setSelectionFromTop(
                                        holder.commentList.getHeaderViewsCount(),
                                        holder.commentsCount.getMeasuredHeight()
                                                + getResources().getDimensionPixelSize(
                                                        R.dimen.default_padding_small));
                            }

                        });
                requests.put(reqkey, handle);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit container is handled; any other id falls through without effect.
        switch (v.getId()) {
            case R.id.comment_submit_container:
                sendCommentRequest();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Acts only for the delete dialog, only while a comment is pending, and only after the
        // authorization check passes.
        if (requestCode == REQUEST_CODE_DELETE && mCurrentComment != null
                && BradaLorApplication.checkAuthorization(CommentActivity.this, -1, -1)) {
            final Long reqkey = System.currentTimeMillis();
            RequestHandle handle = BradaLorClient.deleteComment(mCurrentComment.getRemoteId()
                    + "", new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                        Throwable throwable) {
                    requests.remove(reqkey);
                    // On failure the pending comment is dropped and the list and count stay
                    // unchanged.
                    mCurrentComment = null;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    requests.remove(reqkey);

                    // The UI and count are changed only while the list fragment still has a view;
                    // otherwise the pending comment stays set.
                    if (holder.commentListFrag != null && holder.commentListFrag.getView() != null) {
                        Toast.makeText(CommentActivity.this, R.string.comment_delete_success,
                                Toast.LENGTH_SHORT).show();
                        mCommentAdapter.removeItem(mCurrentComment);
                        mCommentAdapter.notifyDataSetChanged();
                        mCurrentComment = null;
                        // The header shows the decremented count as it is, while the commentable
                        // receives it clamped at zero.
                        commentsCount--;
                        holder.commentsCount.setText(String.format(
                                getString(R.string.comment_comments), commentsCount));
                        if (mCommentable != null) {
                            mCommentable.setCommentsCount(Math.max(0, commentsCount));
                        }
                    }
                }
            });
            requests.put(reqkey, handle);
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onCancelled(int requestCode) {

    }

    /**
     * Holds references to views from the activity layout and from the list header, looked up once
     * in onCreate and shared by the callbacks.
     */
    class ViewHolder {
        ImageView nodeIcon;
        TextView commentsCount;
        HeightFollowWidthImageViewNoProgress img;
        TextView desc;

        TextView nodeName;
        TextView nodeSummary;
        RatingBar nodeRate;

        View tripTitleContainer;
        /**
         * The fragment that owns the pull-to-refresh list; commentList is its inner ListView,
         * which holds the header and the comment rows.
         */
        PullToRefreshListFragment commentListFrag;
        TextView tripTitle;
        TextView tripSummary;
        ListView commentList;

        EditText commentContent;
        TextView commentSummary;
        /**
         * Divider under the header's comment title, visible only while the list has comments.
         */
        View headerDivider;
        View commentSend;
        View commentContainer;
        View nodeContainer;
        View hazyLayer;
    }
}
