/*
 * Adapts a Trip into a sectioned list for a pinned-header ListView. Each trip day is a section
 * whose header shows the day number and date, and whose rows are that day's nodes and notes, with
 * a tip and an end marker after the last day. setTrip stores the trip and, through
 * parseTripToViewNode, rebuilds a map from each TripDay to its flat row list; getCountForSection,
 * getItem and getItemViewType all read that map. getItemView picks one of six layouts from the row
 * type and binds it through a holder class. The isLocal flag chosen at construction switches
 * between editable and read-only presentation, and taps are forwarded to an optional
 * OnContentItemClickListener with the row's position in the whole list.
 */
package com.bradalor.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.TripVerticalTrainFlowActivity.EndItem;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.customview.HeightFollowWidthVideoLayout;
import com.bradalor.android.customview.VideoViewDisplay;
import com.bradalor.android.model.Memo;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Tip;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.utils.CurrencyUtils;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * The base class maps between flat list positions and (section, position) pairs using
 * getSectionCount and getCountForSection, so those two must agree with the map built by
 * parseTripToViewNode.
 */
public class TripVerticalTrainFlowAdatper extends SectionedBaseAdapter {

	/**
	 * Row type codes returned by getItemViewType run from 0 to 5, and getItemViewTypeCount returns
	 * 6, so a new type needs a new code inside that range and a higher count.
	 */
	private static final int VIEW_TYPE_NODE = 0;
	private static final int VIEW_TYPE_PHOTO = 1;
	private static final int VIEW_TYPE_VIDEO = 2;
	private static final int VIEW_TYPE_NOTE = 3;
	private static final int VIEW_TYPE_TIP = 4;
	private static final int VIEW_TYPE_END = 5;

	Context mContext;
	LayoutInflater mInflater;
	Trip mTrip;

	/**
	 * Rows per day, rebuilt whenever setTrip runs. A section is looked up by taking the TripDay at
	 * that index in the trip's day list and using it as the key, so the map and mTrip must come
	 * from the same setTrip call.
	 */
	Map<TripDay, List<Object>> mItems;

	/**
	 * Its measured width sets the pixel width of photo and video rows, so those rows size
	 * correctly only after the list has been laid out.
	 */
	ListView mListView;

	BitmapDisplayer mDisplayer;

	/**
	 * True for the editable view of a trip: edit buttons show, local photos load into the inner
	 * image view, and like and comment buttons appear only for a published trip.
	 */
	boolean mIsLocal;

	/**
	 * May be null. Click listeners are attached to row views only when this is set at bind time,
	 * so setting it later affects only rows bound afterwards.
	 */
	OnContentItemClickListener mOnContentItemClickListener;

	public TripVerticalTrainFlowAdatper(Context context, Trip trip,
			ListView listView, boolean isLocal) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// setTrip builds mItems, so every count and item lookup works as soon as the constructor
		// returns.
		setTrip(trip);
		mListView = listView;
		mIsLocal = isLocal;

		// Fade-in displayer with a 100 ms animation.
		mDisplayer = new FadeInBitmapDisplayer(100);
	}

	/**
	 * Returns the TripDay for a section index, or null when no trip or row map is set or the index
	 * is past the end of the day list; callers treat null as an empty section.
	 */
	private TripDay getTripDay(int section) {
		TripDay tripDay = null;
		if (mItems != null && mTrip != null
				&& mTrip.getCurrentTripDayList() != null
				&& mTrip.getCurrentTripDayList().size() > section) {
			tripDay = mTrip.getCurrentTripDayList().get(section);
		}
		return tripDay;
	}

	/**
	 * Flattens a trip into ordered rows per day. For each day, every node after the first adds
	 * itself as a row, and every node, the first included, adds its notes. Example: a last day
	 * with nodes A (notes a1, a2) and B (note b1) gives a1, a2, B, b1, then the trip tip if there
	 * is one, then an EndItem. A null trip yields an empty map.
	 */
	public static Map<TripDay, List<Object>> parseTripToViewNode(Trip trip) {
		Map<TripDay, List<Object>> map = new HashMap<TripDay, List<Object>>();

		if (trip != null) {
			for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
				TripDay tripDay = trip.getCurrentTripDayList().get(i);
				List<Object> list = new ArrayList<Object>();
				for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
					Node node = tripDay.getCurrentNodeList().get(j);
					// The first node of each day is not added as a row; it shows up only through
					// its notes, which are added just below.
					if (j != 0) {
						list.add(node);
					}
					if (node.getCurrentNoteList() != null)
						list.addAll(node.getCurrentNoteList());
				}
				// Only the last day receives the tip and the end row, so they appear once at the
				// very bottom of the list.
				if (i == trip.getCurrentTripDayList().size() - 1) {
					if (trip.getCurrentTip() != null) {
						list.add(trip.getCurrentTip());
					}
					// A non-zero next id means the trip continues in another part, so the end row
					// carries that id and the continuation text. Otherwise it carries 0 and a
					// closing text chosen by whether the trip's source is web.
					if (trip.getSerialNextId() != null
							&& trip.getSerialNextId() != 0) {
						list.add(new EndItem(trip.getSerialNextId(),
								R.string.read_trip_item_tobecontinue));
					} else {
						int stringId = R.string.read_trip_item_theend;
						if (!"web".equalsIgnoreCase(trip.getSource())) {
							stringId = R.string.read_trip_item_theend_app;
						}
						list.add(new EndItem(0, stringId));
					}
				}
				map.put(tripDay, list);
			}
		}

		return map;
	}

	@Override
	public int getCountForSection(int section) {
		// Counts the rows in the map for this day. It is zero when the trip, map or day is missing
		// or the section is out of range, so the base class never asks for rows that do not exist.
		if (mItems != null && mTrip != null
				&& mTrip.getCurrentTripDayList() != null
				&& mTrip.getCurrentTripDayList().size() > section) {
			TripDay tripDay = mTrip.getCurrentTripDayList().get(section);
			if (mItems.containsKey(tripDay)) {
				return mItems.get(tripDay).size();
			}
		}
		return 0;
	}

	@Override
	public Object getItem(int section, int position) {

		// Returns null rather than throwing for an unknown section or a position outside 0 to
		// size-1; getItemViewType treats a null item as a node type.
		Object obj = null;
		TripDay tripDay = getTripDay(section);
		if (tripDay != null) {
			if (mItems.containsKey(tripDay)) {
				List<Object> list = mItems.get(tripDay);
				if (list != null && list.size() > position && position >= 0) {
					obj = list.get(position);
				}
			}
		}

		return obj;
	}

	@Override
	public long getItemId(int section, int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@SuppressLint("CutPasteId")
	@Override
	public View getItemView(final int section, int position, View convertView,
			ViewGroup parent) {

		// The view type, item and flat position are computed once and captured by the click
		// listeners below, so a tap reports the item the row was bound to.
		final int viewType = getItemViewType(section, position);
		final Object obj = getItem(section, position);
		// listPosition is the row's index in the whole list, headers included, found by the linear
		// search in getPosition. It is -1 when the item is not found, and that value is what the
		// listener callbacks receive.
		final int listPosition = getPosition(obj);
		View view = null;

		switch (viewType) {

		case VIEW_TYPE_NODE:
			final Node n = (Node) obj;

			final NodeHolder nh;

			// Holder pattern: a new view is inflated and its children looked up once, then reused
			// through the tag when the list recycles the row. Edit visibility depends only on
			// mIsLocal, so it is set only at inflation.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.trip_vertical_tf_node,
						null);
				nh = new NodeHolder();
				nh.nodeIcon = (ImageView) convertView
						.findViewById(R.id.trip_vertical_tf_node_icon);
				nh.nodeName = (TextView) convertView
						.findViewById(R.id.trip_vertical_tf_node_name);
				nh.nodeSummary = (TextView) convertView
						.findViewById(R.id.trip_vertical_tf_node_ticket_time);
				nh.nodeRate = (RatingBar) convertView
						.findViewById(R.id.trip_vertical_tf_node_rate);
				nh.nodeDesc = (TextView) convertView
						.findViewById(R.id.trip_vertical_tf_node_desc);
				nh.nodeEdit = (ImageButton) convertView
						.findViewById(R.id.trip_vertical_tf_node_edit);
				nh.nodeDivider = convertView
						.findViewById(R.id.trip_vertical_tf_node_divider);
				nh.nodeEdit.setVisibility(mIsLocal ? View.VISIBLE : View.GONE);
				convertView.setTag(nh);
			} else {
				nh = (NodeHolder) convertView.getTag();
			}

			// hide the divider unless the node has no notes or only video notes
			boolean divider = n.getCurrentNoteList() != null
					&& n.getCurrentNoteList().size() > 0;
			// Walks the notes from the start. Each video note continues the walk, and reaching the
			// last note with every note a video clears the flag; the first non-video note stops
			// the walk with the flag still set. Example: video then photo leaves it set, while
			// video then video clears it.
			if (divider) {
				for (int i = 0; i < n.getCurrentNoteList().size(); i++) {
					Note note = n.getCurrentNoteList().get(i);
					if (note.getCurrentVideo() != null) {
						if (i == n.getCurrentNoteList().size() - 1) {
							divider = false;
						}
						continue;
					} else {
						break;
					}
				}
			}

			nh.nodeDivider.setVisibility(divider ? View.GONE : View.VISIBLE);
			// The icon depends on entry type, attraction type and whether the node is
			// user-entered; a null user-entry flag counts as false.
			nh.nodeIcon.setImageResource(TripHelper.getNodeTypeIconRes96(
					n.getEntryType(), n.getAttractionType(),
					n.getUserEntry() == null ? false : n.getUserEntry()));
			nh.nodeName.setText(n.getEntryName());
			if (TextUtils.isEmpty(n.getComment())) {
				nh.nodeDesc.setVisibility(View.GONE);
			} else {
				nh.nodeDesc.setVisibility(View.VISIBLE);
				nh.nodeDesc.setText(n.getComment());
			}
			// The rating bar is shown only for a positive score; a null or zero score hides it.
			if (n.getScore() != null && n.getScore() > 0) {
				nh.nodeRate.setRating(n.getScore());
				nh.nodeRate.setVisibility(View.VISIBLE);
			} else {
				nh.nodeRate.setVisibility(View.GONE);
			}

			// Builds the summary from the memo: a price part, then " | " when both parts exist,
			// then a time part. A price needs both amount and currency, and a time needs both
			// value and unit; if neither is complete the summary view is hidden.
			Memo memo = n.getCurrentMemo();
			if (memo != null) {
				StringBuilder sb = new StringBuilder();
				boolean isPriceSet = !TextUtils.isEmpty(memo.getPriceAmount())
						&& !TextUtils.isEmpty(memo.getPriceCurrency());
				boolean isTimeSet = !TextUtils.isEmpty(memo.getTime())
						&& !TextUtils.isEmpty(memo.getTimeUnit());
				if (isPriceSet) {
					// The price format starts as the ticket text. Restaurants and activities,
					// matched by entry type or attraction type, use the per-cost text, and hotels,
					// matched by entry type, use the hotel-cost text. The amount and the currency
					// short name are joined into the single format argument.
					String str = mContext
							.getString(R.string.read_trip_item_ticket);
					if ("Restaurant".equalsIgnoreCase(n.getEntryType())
							|| "restaurant".equalsIgnoreCase(n
									.getAttractionType())) {
						str = mContext
								.getString(R.string.read_trip_item_per_cose);
					} else if ("Activity".equalsIgnoreCase(n.getEntryType())
							|| "activity".equalsIgnoreCase(n.getAttractionType())) {
						str = mContext
								.getString(R.string.read_trip_item_per_cose);
					} else if ("Hotel".equalsIgnoreCase(n.getEntryType())) {
						str = mContext
								.getString(R.string.read_trip_item_hotel_cost);
					}
					sb.append(String.format(
							str,
							memo.getPriceAmount()
									+ CurrencyUtils.getCurrencyShortname(
											mContext, memo.getPriceCurrency())));
				}

				if (isPriceSet && isTimeSet) {
					sb.append(" | ");
				}

				if (isTimeSet) {
					// The two resource arrays are parallel: the unit's index in the value array
					// selects the display text at the same index in the text array, which is
					// appended right after the time value.
					String[] textArray = mContext.getResources()
							.getStringArray(R.array.time_unit_text);
					String[] valueArray = mContext.getResources()
							.getStringArray(R.array.time_unit_value);

					int index = Arrays.asList(valueArray).indexOf(
							memo.getTimeUnit());
					sb.append(String.format(
							mContext.getString(R.string.read_trip_item_time),
							memo.getTime() + textArray[index]));
				}

				String summary = sb.toString();
				// Whitespace alone counts as empty here, so an all-blank summary hides the view.
				if (!"".equals(summary.trim())) {
					nh.nodeSummary.setText(summary);
					nh.nodeSummary.setVisibility(View.VISIBLE);
				} else {
					nh.nodeSummary.setVisibility(View.GONE);
				}
			} else {
				nh.nodeSummary.setVisibility(View.GONE);
			}

			// In node rows only the edit button gets a listener, and its tap sends the node itself
			// together with the flat position.
			if (mOnContentItemClickListener != null) {
				View.OnClickListener l = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.trip_vertical_tf_node_edit:
							mOnContentItemClickListener.onItemEditClick(v,
									listPosition, obj);
							break;
						}
					}
				};
				nh.nodeEdit.setOnClickListener(l);
			}

			view = convertView;
			break;

		case VIEW_TYPE_PHOTO: {
			final Note photoNote = (Note) obj;
			final PhoteHolder ph;
			// Photo rows reuse recycled views the same way node rows do; in local mode the photo's
			// own progress bar is hidden once, at inflation.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.trip_vertical_tf_photo,
						null);
				ph = new PhoteHolder();
				ph.photo = (HeightFollowWidthImageView) convertView
						.findViewById(R.id.trip_vertical_tf_photo_img);
				ph.play = (ImageButton) convertView
						.findViewById(R.id.trip_vertical_tf_photo_play);
				ph.progress = (ProgressBar) convertView
						.findViewById(R.id.trip_vertical_tf_photo_progress);
				ph.desc = (TextView) convertView
						.findViewById(R.id.trip_vertical_tf_photo_desc);

				View ops = convertView
						.findViewById(R.id.trip_vertical_tf_photo_options);
				ph.place = (TextView) ops
						.findViewById(R.id.trip_vertical_tf_item_place);
				ph.like = (Button) ops.findViewById(
						R.id.trip_vertical_tf_item_like);
				ph.comment = (Button) ops
						.findViewById(R.id.trip_vertical_tf_item_comment);
				ph.edit = (ImageButton) ops.findViewById(
						R.id.trip_vertical_tf_item_edit);
				ph.edit.setVisibility(mIsLocal ? View.VISIBLE : View.GONE);
				if (mIsLocal) {
					ph.photo.getProgressBar().setVisibility(View.GONE);
				}

				convertView.setTag(ph);
			} else {
				ph = (PhoteHolder) convertView.getTag();
			}

			// The image's width-to-height ratio drives the custom view, and explicit layout params
			// give it the list's inner width and a height scaled by the same ratio. Example: a
			// 1600x1200 photo in a list measured at 1080 with 24 px side padding gets 1032 by 774.
			// The width comes from mListView, but the padding comes from this row's view.
			int width = photoNote.getCurrentPhoto().getImageWidth();
			int height = photoNote.getCurrentPhoto().getImageHeight();
			float wHRatio = 1f * width / height;
			ph.photo.setWHRatio(wHRatio);

			int padding = mListView.getMeasuredWidth()
					- convertView.getPaddingLeft()
					- convertView.getPaddingRight();
			ph.photo.setLayoutParams(new FrameLayout.LayoutParams(padding,
					(int) (1f * height / width * padding)));

			// A photo counts as having audio when its audio has a local or remote URL. In that
			// case the play button and the audio progress bar show, and the bar is reset to zero.
			boolean hasAudio = photoNote.getCurrentAudio() != null
					&& (photoNote.getCurrentAudio().getLocalUrl() != null || photoNote
							.getCurrentAudio().getUrl() != null);

			if (hasAudio) {
				ph.play.setImageResource(R.drawable.icon_play_audio_frequency);
				ph.play.setVisibility(View.VISIBLE);
				ph.progress.setProgress(0);
				ph.progress.setVisibility(View.VISIBLE);
			} else {
				ph.play.setVisibility(View.GONE);
				ph.progress.setVisibility(View.GONE);
			}

			// A local file path takes precedence over the remote URL; a remote URL gets a fixed
			// suffix appended before loading.
			boolean isLocal = photoNote.getCurrentPhoto().getLocalUrl() != null;
			String url = isLocal ? photoNote.getCurrentPhoto().getLocalUrl()
					: photoNote.getCurrentPhoto().getUrl() + "-display";

			// The loaded URL is stored in a view tag and compared first, so rebinding a recycled
			// row to the same photo does not start another load. Local mode loads into and tags
			// the inner ImageView; the other mode loads into and tags the whole photo view.
			if (mIsLocal) {
				ImageView photoView = ph.photo.getImageView();
				if (url != null && !url.equals(photoView.getTag())) {
					ImageLoaderUtils.displayPic(url, photoView, true,
							isLocal == false, true, Bitmap.Config.RGB_565,
							null, null, true);
					photoView.setTag(url);
				}
				// In local mode, like and comment appear only when the trip's state is "publish";
				// in the other mode they always show.
				if (!"publish".equalsIgnoreCase(mTrip.getState())) {
					ph.like.setVisibility(View.GONE);
					ph.comment.setVisibility(View.GONE);
				} else {
					ph.like.setVisibility(View.VISIBLE);
					ph.comment.setVisibility(View.VISIBLE);
				}
			} else {
				// Resets the photo's own progress bar, which the audio-play callback also
				// receives.
				ph.photo.getProgressBar().setProgress(0);
				final ImageButton playView = ph.play;
				if (url != null && !url.equals(ph.photo.getTag())) {
					// With audio, a loading listener hides the play button while the image loads
					// and shows it again once loading completes. Failed or cancelled loads leave
					// it hidden.
					ImageLoaderUtils.displayPic(url, ph.photo, true, true,
							true, Bitmap.Config.RGB_565, null,
							hasAudio == false ? null
									: new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String imageUri, View loadingView) {
											playView.setVisibility(View.GONE);
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View loadingView,
												FailReason failReason) {

										}

										@Override
										public void onLoadingComplete(
												String imageUri, View loadingView,
												Bitmap loadedImage) {
											playView.setVisibility(View.VISIBLE);
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View loadingView) {

										}
									}, true);
					ph.photo.setTag(url);
				}
				ph.like.setVisibility(View.VISIBLE);
				ph.comment.setVisibility(View.VISIBLE);
			}

			// A null like flag counts as not liked, and a zero or null count shows as empty text
			// rather than "0".
			ph.like.setSelected(photoNote.getCurrentUserLike() == null ? false
					: photoNote.getCurrentUserLike());
			String likes = photoNote.getLikesCount() != null
					&& photoNote.getLikesCount() != 0 ? photoNote
					.getLikesCount() + "" : "";
			String comements = photoNote.getCommentsCount() != null
					&& photoNote.getCommentsCount() != 0 ? photoNote
					.getCommentsCount() + "" : "";
			ph.like.setText(likes);
			ph.comment.setText(comements);
			// Looks up the node that owns this note to label the place link. Without a named node
			// the label becomes INVISIBLE, so it keeps its space in the options bar.
			final Node photoNode = TripHelper.getNodeOfNote(mTrip, photoNote);
			if (photoNode != null && !TextUtils.isEmpty(photoNode.getEntryName())) {
				ph.place.setText(photoNode.getEntryName());
				ph.place.setVisibility(View.VISIBLE);
				// Padding is saved and restored because setting a background can replace a view's
				// padding with the background's own. User-entered places and hotels show as plain
				// gray text; other places get the link color and a pressable background.
				int placePaddingLeft = ph.place.getPaddingLeft();
				int placePaddingTop = ph.place.getPaddingTop();
				int placePaddingRight = ph.place.getPaddingRight();
				int placePaddingBottom = ph.place.getPaddingBottom();
				if ((photoNode.getUserEntry() != null && photoNode
						.getUserEntry())
						|| "Hotel".equalsIgnoreCase(photoNode.getEntryType())) {
					ph.place.setTextColor(mContext.getResources().getColor(
							R.color.font_gray_2));
					ph.place.setBackgroundColor(mContext.getResources()
							.getColor(android.R.color.transparent));
				} else {
					ph.place.setTextColor(mContext.getResources().getColor(
							R.color.font_link));
					ph.place.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.selector_bg_location_item));
				}
				ph.place.setPadding(placePaddingLeft, placePaddingTop,
						placePaddingRight, placePaddingBottom);
			} else {
				ph.place.setVisibility(View.INVISIBLE);
			}

			// One listener serves every control in the row and dispatches on view id. The audio
			// case also passes both progress bars so playback can drive them.
			if (mOnContentItemClickListener != null) {
				View.OnClickListener l = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.trip_vertical_tf_photo_img:
							mOnContentItemClickListener.onItemContentClick(v,
									listPosition, obj);
							break;
						case R.id.trip_vertical_tf_photo_play:
							mOnContentItemClickListener
									.onItemAudioPlayClick(v,
											ph.photo.getProgressBar(),
											ph.progress, listPosition,
											photoNote);
							break;
						case R.id.trip_vertical_tf_item_place:
							mOnContentItemClickListener.onItemPlaceClick(v,
									listPosition, photoNode);
							break;
						case R.id.trip_vertical_tf_item_like:
							mOnContentItemClickListener.onItemLikeClick(v,
									listPosition, photoNote);
							break;
						case R.id.trip_vertical_tf_item_comment:
							mOnContentItemClickListener.onItemCommentClick(v,
									listPosition, photoNote);
							break;
						case R.id.trip_vertical_tf_item_edit:
							mOnContentItemClickListener.onItemEditClick(v,
									listPosition, obj);
							break;
						}
					}
				};
				ph.photo.setOnClickListener(l);
				ph.play.setOnClickListener(l);
				ph.place.setOnClickListener(l);
				ph.like.setOnClickListener(l);
				ph.comment.setOnClickListener(l);
				ph.edit.setOnClickListener(l);
			}

			if (TextUtils.isEmpty(photoNote.getDescription())) {
				ph.desc.setVisibility(View.GONE);
			} else {
				ph.desc.setVisibility(View.VISIBLE);
				ph.desc.setText(photoNote.getDescription());
			}

			view = convertView;
			break;
		}
		case VIEW_TYPE_VIDEO: {

			final Note videoNote = (Note) obj;
			final VideoHolder vh;
			// Video rows always inflate a fresh view and holder and ignore convertView, so each
			// bind gets its own video view and its own media listener.
			convertView = mInflater.inflate(R.layout.trip_vertical_tf_video,
					null);

			vh = new VideoHolder();
			vh.videoContainer = (HeightFollowWidthVideoLayout) convertView
					.findViewById(R.id.trip_vertical_tf_video_container);
			vh.videoBg = (ImageView) convertView
					.findViewById(R.id.trip_vertical_tf_video_video_screenshot);
			vh.video = (VideoViewDisplay) convertView
					.findViewById(R.id.trip_vertical_tf_video_video);
			vh.play = (ImageButton) convertView
					.findViewById(R.id.trip_vertical_tf_video_play);
			vh.progress = (ProgressBar) convertView
					.findViewById(R.id.trip_vertical_tf_video_progress);
			vh.dldProgress = (ProgressBar) convertView
					.findViewById(R.id.trip_vertical_tf_video_video_download_progress);
			vh.desc = (TextView) convertView
					.findViewById(R.id.trip_vertical_tf_video_desc);

			View ops = convertView
					.findViewById(R.id.trip_vertical_tf_video_options);
			vh.place = (TextView) ops
					.findViewById(R.id.trip_vertical_tf_item_place);
			vh.like = (Button) ops.findViewById(R.id.trip_vertical_tf_item_like);
			vh.comment = (Button) ops
					.findViewById(R.id.trip_vertical_tf_item_comment);
			vh.edit = (ImageButton) ops.findViewById(R.id.trip_vertical_tf_item_edit);
			vh.edit.setVisibility(mIsLocal ? View.VISIBLE : View.GONE);

			final VideoViewDisplay videoView = vh.video;
			final ProgressBar videoProgressBar = vh.progress;
			final ImageButton play = vh.play;
			final ImageView bgView = vh.videoBg;

			// The media listener ties playback to the row's controls. onStart starts a progress
			// updater and hides the screenshot after 200 ms; onPause stops the updater and shows
			// the play icon. onComplete fills the bar to its maximum and then pauses, and onStop
			// behaves like onPause.
			vh.video
					.setMediaControllListener(new VideoViewDisplay.MediaControllListener() {

						int UPDATE_DURATION = 200;

						// Reposts itself every 200 ms while the video plays, copying the current
						// position into the progress bar. Once playback stops it does not repost,
						// so the loop ends on its own.
						Runnable progressUpdater = new Runnable() {

							@Override
							public void run() {
								if (videoView.isPlaying()) {
									videoProgressBar
											.setProgress(videoView
													.getCurrentPosition());
									videoProgressBar.postDelayed(
											progressUpdater, UPDATE_DURATION);
								}
							}
						};

						@Override
						public void onStop() {
							onPause();
						}

						@Override
						public void onStart() {
							videoProgressBar.postDelayed(progressUpdater,
									UPDATE_DURATION);
							// Hiding the screenshot after the same delay leaves it covering the
							// video while playback begins.
							bgView.postDelayed(new Runnable() {
								@Override
								public void run() {
									bgView.setVisibility(View.GONE);
								}
							}, UPDATE_DURATION);
							play.setImageResource(R.drawable.icon_pause_audio_frequency);
							play.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onPause() {
							// Removing pending callbacks stops the updater at once, even if the
							// video still reports that it is playing.
							videoProgressBar.removeCallbacks(progressUpdater);
							play.setImageResource(R.drawable.icon_vertica_play);
							play.setVisibility(View.VISIBLE);
						}

						@Override
						public void onComplete() {
							videoProgressBar.setProgress(videoProgressBar
									.getMax());
							onPause();
						}
					});

			convertView.setTag(vh);

			// Sizes the container, the video and the screenshot to the same box used for photo
			// rows: the list's inner width, and a height from the video's aspect ratio. Each of
			// the three gets its own params object of equal size.
			int width = videoNote.getCurrentVideo().getVideoWidth();
			int height = videoNote.getCurrentVideo().getVideoHeight();
			float wHRatio = 1f * width / height;
			vh.videoContainer.setWHRatio(wHRatio);

			int padding = mListView.getMeasuredWidth()
					- convertView.getPaddingLeft()
					- convertView.getPaddingRight();
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
					padding, (int) (1f * height / width * padding));
			FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(padding,
							(int) (1f * height / width * padding)),
					bgParams = new FrameLayout.LayoutParams(padding,
							(int) (1f * height / width * padding));

			vh.videoContainer.setLayoutParams(containerParams);
			vh.video.setLayoutParams(videoParams);
			vh.videoBg.setLayoutParams(bgParams);

			// The note is stored on the download bar's tag, and that bar is passed to the play
			// callback.
			vh.dldProgress.setTag(videoNote);
			// The thumbnail comes from the local file through VideoThumb when one exists;
			// otherwise it is loaded from the remote video URL plus a fixed query suffix.
			if (videoNote.getCurrentVideo().getLocalUrl() != null) {
				VideoThumb.displayThumb(mContext, vh.videoBg, videoNote
						.getCurrentVideo().getLocalUrl());
			} else {
				ImageLoaderUtils.displayPic(videoNote.getCurrentVideo()
						.getUrl() + "?vframe/jpg/offset/0/w/800/rotate/auto", vh.videoBg, true,
						true, true, Bitmap.Config.RGB_565, null, true);
			}

			// Like and comment always show in read-only mode; in local mode they show only for a
			// published trip.
			if (!mIsLocal || "publish".equalsIgnoreCase(mTrip.getState())) {
				vh.like.setVisibility(View.VISIBLE);
				vh.comment.setVisibility(View.VISIBLE);
			} else {
				vh.like.setVisibility(View.GONE);
				vh.comment.setVisibility(View.GONE);
			}

			vh.like.setSelected(videoNote.getCurrentUserLike() == null ? false
					: videoNote.getCurrentUserLike());
			String likes = videoNote.getLikesCount() != null
					&& videoNote.getLikesCount() != 0 ? videoNote
					.getLikesCount() + "" : "";
			String comements = videoNote.getCommentsCount() != null
					&& videoNote.getCommentsCount() != 0 ? videoNote
					.getCommentsCount() + "" : "";
			vh.like.setText(likes);
			vh.comment.setText(comements);

			// Play controls show only when the video has a local or remote URL. The bar's maximum
			// is the video's time length times 1000, and the updater fills it from
			// getCurrentPosition; a length of 15 gives a maximum of 15000.
			if (videoNote.getCurrentVideo() != null
					&& (videoNote.getCurrentVideo().getLocalUrl() != null || videoNote
							.getCurrentVideo().getUrl() != null)) {
				vh.play.setImageResource(R.drawable.icon_vertica_play);
				vh.progress.setProgress(0);
				vh.progress.setMax(videoNote.getCurrentVideo().getTimeLength() * 1000);
				vh.play.setVisibility(View.VISIBLE);
				vh.progress.setVisibility(View.VISIBLE);
			} else {
				vh.play.setVisibility(View.GONE);
				vh.progress.setVisibility(View.GONE);
			}

			final Node videoNode = TripHelper.getNodeOfNote(mTrip, videoNote);
			if (videoNode != null && !TextUtils.isEmpty(videoNode.getEntryName())) {
				vh.place.setText(videoNode.getEntryName());
				vh.place.setVisibility(View.VISIBLE);
				int placePaddingLeft = vh.place.getPaddingLeft();
				int placePaddingTop = vh.place.getPaddingTop();
				int placePaddingRight = vh.place.getPaddingRight();
				int placePaddingBottom = vh.place.getPaddingBottom();
				if ((videoNode.getUserEntry() != null && videoNode
						.getUserEntry())
						|| "Hotel".equalsIgnoreCase(videoNode.getEntryType())) {
					vh.place.setTextColor(mContext.getResources().getColor(
							R.color.font_gray_2));
					vh.place.setBackgroundColor(mContext.getResources()
							.getColor(android.R.color.transparent));
				} else {
					vh.place.setTextColor(mContext.getResources().getColor(
							R.color.font_link));
					vh.place.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.selector_bg_location_item));
				}
				vh.place.setPadding(placePaddingLeft, placePaddingTop,
						placePaddingRight, placePaddingBottom);
			} else {
				vh.place.setVisibility(View.INVISIBLE);
			}

			// The play callback receives the download bar, the video view and the progress bar so
			// it can load and start the video in place.
			if (mOnContentItemClickListener != null) {
				View.OnClickListener l = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.trip_vertical_tf_video_container:
							mOnContentItemClickListener.onItemContentClick(v,
									listPosition, obj);
							break;
						case R.id.trip_vertical_tf_video_play:
							mOnContentItemClickListener.onItemVideoPlayClick(
									v, vh.dldProgress, vh.video, vh.progress,
									listPosition, videoNote);
							break;
						case R.id.trip_vertical_tf_item_place:
							mOnContentItemClickListener.onItemPlaceClick(v,
									listPosition, videoNode);
							break;
						case R.id.trip_vertical_tf_item_like:
							mOnContentItemClickListener.onItemLikeClick(v,
									listPosition, videoNote);
							break;
						case R.id.trip_vertical_tf_item_comment:
							mOnContentItemClickListener.onItemCommentClick(v,
									listPosition, videoNote);
							break;
						case R.id.trip_vertical_tf_item_edit:
							mOnContentItemClickListener.onItemEditClick(v,
									listPosition, obj);
							break;
						}
					}
				};
				vh.videoContainer.setOnClickListener(l);
				vh.play.setOnClickListener(l);
				vh.place.setOnClickListener(l);
				vh.like.setOnClickListener(l);
				vh.comment.setOnClickListener(l);
				vh.edit.setOnClickListener(l);
			}

			if (TextUtils.isEmpty(videoNote.getDescription())) {
				vh.desc.setVisibility(View.GONE);
			} else {
				vh.desc.setVisibility(View.VISIBLE);
				vh.desc.setText(videoNote.getDescription());
			}

			view = convertView;
			break;
		}
		case VIEW_TYPE_NOTE: {
			final Note note = (Note) obj;
			final NoteHolder nah;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.trip_vertical_tf_note,
						null);
				nah = new NoteHolder();
				nah.note = (TextView) convertView
						.findViewById(R.id.trip_vertical_tf_note_desc);

				View ops = convertView
						.findViewById(R.id.trip_vertical_tf_note_options);
				nah.place = (TextView) ops
						.findViewById(R.id.trip_vertical_tf_item_place);
				nah.like = (Button) ops.findViewById(
						R.id.trip_vertical_tf_item_like);
				nah.comment = (Button) ops
						.findViewById(R.id.trip_vertical_tf_item_comment);
				nah.edit = (ImageButton) ops.findViewById(
						R.id.trip_vertical_tf_item_edit);
				nah.edit.setVisibility(mIsLocal ? View.VISIBLE : View.GONE);

				convertView.setTag(nah);
			} else {
				nah = (NoteHolder) convertView.getTag();
			}

			// Text notes show their description directly; unlike photo and video rows, the text
			// view is set even when the description is empty.
			nah.note.setText(note.getDescription());
			if (!mIsLocal || "publish".equalsIgnoreCase(mTrip.getState())) {
				nah.like.setVisibility(View.VISIBLE);
				nah.comment.setVisibility(View.VISIBLE);
			} else {
				nah.like.setVisibility(View.GONE);
				nah.comment.setVisibility(View.GONE);
			}

			nah.like.setSelected(note.getCurrentUserLike() == null ? false
					: note.getCurrentUserLike());
			String likes = note.getLikesCount() != null
					&& note.getLikesCount() != 0 ? note.getLikesCount() + ""
					: "";
			String comements = note.getCommentsCount() != null
					&& note.getCommentsCount() != 0 ? note.getCommentsCount()
					+ "" : "";
			nah.like.setText(likes);
			nah.comment.setText(comements);
			final Node noteNode = TripHelper.getNodeOfNote(mTrip, note);
			if (noteNode != null && !TextUtils.isEmpty(noteNode.getEntryName())) {
				nah.place.setText(noteNode.getEntryName());
				nah.place.setVisibility(View.VISIBLE);
				int placePaddingLeft = nah.place.getPaddingLeft();
				int placePaddingTop = nah.place.getPaddingTop();
				int placePaddingRight = nah.place.getPaddingRight();
				int placePaddingBottom = nah.place.getPaddingBottom();
				if ((noteNode.getUserEntry() != null && noteNode
						.getUserEntry())
						|| "Hotel".equalsIgnoreCase(noteNode.getEntryType())) {
					nah.place.setTextColor(mContext.getResources().getColor(
							R.color.font_gray_2));
					nah.place.setBackgroundColor(mContext.getResources()
							.getColor(android.R.color.transparent));
				} else {
					nah.place.setTextColor(mContext.getResources().getColor(
							R.color.font_link));
					nah.place.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.selector_bg_location_item));
				}
				nah.place.setPadding(placePaddingLeft, placePaddingTop,
						placePaddingRight, placePaddingBottom);
			} else {
				nah.place.setVisibility(View.INVISIBLE);
			}

			// Text notes have no content or play control, so only place, like, comment and edit
			// are wired.
			if (mOnContentItemClickListener != null) {
				View.OnClickListener l = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.trip_vertical_tf_item_place:
							mOnContentItemClickListener.onItemPlaceClick(v,
									listPosition, noteNode);
							break;
						case R.id.trip_vertical_tf_item_like:
							mOnContentItemClickListener.onItemLikeClick(v,
									listPosition, note);
							break;
						case R.id.trip_vertical_tf_item_comment:
							mOnContentItemClickListener.onItemCommentClick(v,
									listPosition, note);
							break;
						case R.id.trip_vertical_tf_item_edit:
							mOnContentItemClickListener.onItemEditClick(v,
									listPosition, obj);
							break;
						}
					}
				};
				nah.place.setOnClickListener(l);
				nah.like.setOnClickListener(l);
				nah.comment.setOnClickListener(l);
				nah.edit.setOnClickListener(l);
			}

			view = convertView;
			break;
		}

		case VIEW_TYPE_TIP:
			final Tip tip = (Tip) obj;
			final TipHolder th;
			// Tip rows reuse the shared options bar but hide all four of its controls at
			// inflation.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.trip_vertical_tf_tip,
						null);
				th = new TipHolder();
				th.desc = (TextView) convertView
						.findViewById(R.id.trip_vertical_tf_tip_desc);
				View ops = convertView
						.findViewById(R.id.trip_vertical_tf_tip_options);
				th.place = (TextView) ops
						.findViewById(R.id.trip_vertical_tf_item_place);
				th.like = (Button) ops.findViewById(R.id.trip_vertical_tf_item_like);
				th.comment = (Button) ops
						.findViewById(R.id.trip_vertical_tf_item_comment);
				th.edit = (ImageButton) ops.findViewById(R.id.trip_vertical_tf_item_edit);
				th.like.setVisibility(View.GONE);
				th.comment.setVisibility(View.GONE);
				th.place.setVisibility(View.GONE);
				th.edit.setVisibility(View.GONE);
				convertView.setTag(th);
			} else {
				th = (TipHolder) convertView.getTag();
			}

			// Joins the tip's text entries with a blank line between each pair and none after the
			// last; an empty list gives empty text.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < tip.getCurrentTipTextList().size(); i++) {
				sb.append(tip.getCurrentTipTextList().get(i).getText());
				if (i != tip.getCurrentTipTextList().size() - 1) {
					sb.append("\n\n");
				}
			}
			th.desc.setText(sb.toString());

			// Only the edit button is wired here, and it was hidden at inflation.
			if (mOnContentItemClickListener != null) {
				View.OnClickListener l = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.trip_vertical_tf_item_like:
							mOnContentItemClickListener.onItemLikeClick(v,
									listPosition, tip);
							break;
						case R.id.trip_vertical_tf_item_comment:
							mOnContentItemClickListener.onItemCommentClick(v,
									listPosition, tip);
							break;
						case R.id.trip_vertical_tf_item_edit:
							mOnContentItemClickListener.onItemEditClick(v,
									listPosition, obj);
							break;
						}
					}
				};
				th.edit.setOnClickListener(l);
			}

			view = convertView;
			break;

		case VIEW_TYPE_END:
			EndItem endItem = (EndItem) obj;
			// End rows are inflated fresh each time. The text resource goes through Html.fromHtml,
			// so it may carry simple markup.
			convertView = mInflater.inflate(R.layout.trip_vertical_tf_end,
					null);
			TextView end = (TextView) convertView
					.findViewById(R.id.trip_vertical_tf_end_desc);
			end.setText(Html.fromHtml(mContext.getString(endItem.contentId)));

			// A continuation end row, one whose next id is above 0, gets a focusable, pressable
			// background, and its padding is restored after the background change.
			if (endItem.serialNextId > 0) {
				int paddingLeft = convertView.getPaddingLeft();
				int paddingTop = convertView.getPaddingTop();
				int paddingRight = convertView.getPaddingRight();
				int paddingBottom = convertView.getPaddingBottom();
				convertView
						.setBackgroundResource(R.drawable.selector_transparent_btn_bg_with_focus);
				convertView.setPadding(paddingLeft, paddingTop,
						paddingRight, paddingBottom);
			}

			view = convertView;
			break;
		}

		return view;
	}

	@Override
	public int getItemViewType(int section, int position) {
		// Picks the row type from the item's class. A note with a photo is a photo row even if it
		// also has a video, and a note with neither is a text note. A null or unknown item falls
		// back to the node type.
		int type = VIEW_TYPE_NODE;
		Object obj = getItem(section, position);
		if (obj instanceof Node) {
			type = VIEW_TYPE_NODE;
		} else if (obj instanceof Note) {
			Note note = (Note) obj;
			if (note.getCurrentPhoto() != null) {
				type = VIEW_TYPE_PHOTO;
			} else if (note.getCurrentVideo() != null) {
				type = VIEW_TYPE_VIDEO;
			} else {
				type = VIEW_TYPE_NOTE;
			}
		} else if (obj instanceof Tip) {
			type = VIEW_TYPE_TIP;
		} else if (obj instanceof EndItem) {
			type = VIEW_TYPE_END;
		}
		return type;
	}

	@Override
	public int getItemViewTypeCount() {
		// Must match the six VIEW_TYPE codes, so that recycled views are handed back only for the
		// same layout.
		return 6;
	}

	/**
	 * Scans the whole list from the top and returns the first flat index where the object matches.
	 * The condition reads as (header and its TripDay equals obj) or (item at that index equals
	 * obj). It returns -1 for null or when nothing matches.
	 */
	public int getPosition(Object obj) {
		if (obj != null) {
			for (int i = 0; i < getCount(); i++) {
				if (isSectionHeader(i)
						&& obj.equals(getTripDay(getSectionForPosition(i)))
						|| obj.equals(getItem(i))) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public int getSectionCount() {
		// One section per trip day; zero when there is no trip or day list.
		int count = 0;
		if (mTrip != null && mTrip.getCurrentTripDayList() != null) {
			count = mTrip.getCurrentTripDayList().size();
		}
		return count;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		View view;
		final DayHolder dh;
		// Header views are recycled through a DayHolder stored in the view tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.trip_vertical_tf_day, null);
			dh = new DayHolder();
			dh.day = (TextView) convertView
					.findViewById(R.id.trip_vertical_tf_day_day);
			dh.date = (TextView) convertView
					.findViewById(R.id.trip_vertical_tf_day_date);
			dh.place = (TextView) convertView
					.findViewById(R.id.trip_vertical_tf_day_place);
			convertView.setTag(dh);
		} else {
			dh = (DayHolder) convertView.getTag();
		}

		// The day label formats the day number into a resource string. The date text is cleared
		// when the day has no date, so a recycled header does not keep an old date; a missing
		// TripDay leaves the recycled text as it was.
		TripDay tripDay = getTripDay(section);
		if (tripDay != null) {
			dh.day.setText(String.format(mContext
					.getString(R.string.edit_trip_days), tripDay.getDay()));
			if (tripDay.getTripDate() != null) {
				dh.date.setText(DateUtils.longString2(mContext,
						tripDay.getTripDate()));
			} else {
				dh.date.setText(null);
			}
		}
		view = convertView;
		return view;
	}

	public void setOnContentItemClickListener(
			OnContentItemClickListener onContentItemClickListener) {
		this.mOnContentItemClickListener = onContentItemClickListener;
	}

	/**
	 * Maps a flat list position to its day through the base class's section lookup; returns null
	 * when the section has no day.
	 */
	public TripDay getTripDayByPosition(int position) {
		return getTripDay(getSectionForPosition(position));
	}

	/**
	 * Replaces the trip and rebuilds the row map in one step so the two stay consistent. This
	 * method does not itself notify the list of the change.
	 */
	public void setTrip(Trip trip) {
		this.mTrip = trip;
		mItems = parseTripToViewNode(this.mTrip);
	}

	/**
	 * View holders are stored in each row's tag. Those extending OptionsHolder share the place,
	 * edit, like and comment controls of the common options bar.
	 */
	class NoteHolder extends OptionsHolder {
		TextView note;
	}

	class TipHolder extends OptionsHolder {
		TextView desc;
	}

	class DayHolder {
		TextView day;
		TextView date;
		TextView place;
	}

	class NodeHolder {
		ImageView nodeIcon;
		TextView nodeName;
		TextView nodeSummary;
		RatingBar nodeRate;
		TextView nodeDesc;
		ImageButton nodeEdit;
		View nodeDivider;
	}

	class VideoHolder extends OptionsHolder {
		HeightFollowWidthVideoLayout videoContainer;
		VideoViewDisplay video;
		ImageView videoBg;
		ImageButton play;
		ProgressBar progress, dldProgress;
		TextView desc;
	}

	class PhoteHolder extends OptionsHolder {
		HeightFollowWidthImageView photo;
		ImageButton play;
		ProgressBar progress;
		TextView desc;
	}

	/**
	 * Controls of the options bar, looked up under each content row's options view.
	 */
	class OptionsHolder {
		protected TextView place;
		protected ImageButton edit;
		protected Button like, comment;
	}

	/**
	 * Callbacks for taps on content rows. Each receives the tapped view and the row's flat list
	 * position from getPosition. Like and comment receive the note or tip, place receives the
	 * owning node, content and edit receive the row item, and the play callbacks receive the row's
	 * progress bars plus, for video, its video view.
	 */
	public static interface OnContentItemClickListener {
		void onItemLikeClick(View v, int position, Likeable obj);

		void onItemCommentClick(View v, int position, Commentable obj);

		void onItemPlaceClick(View v, int position, Object obj);

		void onItemContentClick(View v, int postion, Object obj);

		void onItemEditClick(View v, int postion, Object obj);

		void onItemVideoPlayClick(View v, ProgressBar dldProgress,
				VideoViewDisplay videoView, ProgressBar progress, int position,
				Note note);

		void onItemAudioPlayClick(View v, ProgressBar dldProgress,
				ProgressBar progress, int position, Note note);
	}
}
