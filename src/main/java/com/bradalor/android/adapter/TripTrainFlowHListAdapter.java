/*
 * Turns a Trip into a horizontally scrolling train of cards for an AbsHListView. setTrip flattens
 * the trip into a position-keyed item map through TripHelper and builds parallel title and place
 * maps, and getView picks a card type for each item: day, place, photo note, text or end card, or
 * tips. Views are recycled per type, so every bind resets the text, layout params, visibility and
 * click listeners on the reused view. Cards that are TrainItemMaskedView also get like and comment
 * overlays, which report taps to an optional OnOperationItemClickListener.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.ImageViewWithProgress;
import com.bradalor.android.customview.trainflow.TrainItemDescriptionView;
import com.bradalor.android.customview.trainflow.TrainItemImageView;
import com.bradalor.android.customview.trainflow.TrainItemMaskedView;
import com.bradalor.android.customview.trainflow.TrainItemNodeView;
import com.bradalor.android.customview.trainflow.TrainItemTipsView;
import com.bradalor.android.customview.trainflow.TrainItemTripDayView;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Tip;
import com.bradalor.android.model.TipText;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.sephiroth.android.library.widget.AbsHListView;

public class TripTrainFlowHListAdapter extends BaseAdapter {
	private static final int VIEW_TYPE_TRIPDAY = 1;
	private static final int VIEW_TYPE_NODE = 2;
	private static final int VIEW_TYPE_PHOTO = 3;
	private static final int VIEW_TYPE_NOTE = 4;
	private static final int VIEW_TYPE_TIP = 5;

	/**
	 * Items keyed by list position as TripHelper produces them; getCount, getItem, getItemViewType
	 * and getView all read this map.
	 */
	SparseArray<Object> mItems;
	/**
	 * Place for each position, filled by parseTripTitle; null for day headers, the tips slot and
	 * the closing slot.
	 */
	SparseArray<Node> mPlaces;
	SparseArray<String> mTitles;
	int childPadding;
	LayoutInflater mInflater;
	Context mContext;
	Trip mTrip;
	/**
	 * When false, each card's mask overlay is set to GONE but is still configured; the default is
	 * to show it.
	 */
	boolean mShowMask = true;
	/**
	 * Pixel width of every card except photos, whose width follows the image aspect ratio.
	 */
	int mDefaultItemWidth;

	OnOperationItemClickListener mOnMaskItemClickListener;

	public TripTrainFlowHListAdapter(Context context, Trip trip) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// setTrip runs after mContext is assigned because parseTripTitle reads string resources
		// through it.
		setTrip(trip);

		childPadding = context.getResources().getDimensionPixelSize(
				R.dimen.train_flow_item_default_padding);
		mDefaultItemWidth = context.getResources().getDimensionPixelSize(
				R.dimen.train_flow_item_default_width);
	}

	/**
	 * Gives each position a caption and a place from a running index: one slot per day, one per
	 * node after the first node of that day, one per note of every node, then an optional tips
	 * slot and one closing slot. Example: day 3 with node P (1 note) and node A (2 notes) gives 0
	 * "DAY3", 1 "DAY3" with place P, 2 "DAY3: A", 3 and 4 "DAY3: A", then tips at 5 and the
	 * closing slot at 6, or the closing slot at 5 if there is no tip.
	 */
	private void parseTripTitle(Trip trip) {
		mTitles = new SparseArray<String>();
		mPlaces = new SparseArray<Node>();
		int index = 0;
		// A null trip still gets the closing slot, titled with read_trip_the_end.
		if (trip != null) {
			for (int x = 0; x < trip.getCurrentTripDayList().size(); x++) {
				TripDay tripDay = trip.getCurrentTripDayList().get(x);
				mTitles.put(index, "DAY" + tripDay.getDay());
				mPlaces.put(index, null);
				index++;
				for (int y = 0; y < tripDay.getCurrentNodeList().size(); y++) {
					Node node = tripDay.getCurrentNodeList().get(y);
					// 不显示第一个
					if (y != 0) {
						mPlaces.put(index, node);
						mTitles.put(index, "DAY" + tripDay.getDay() + ": "
								+ node.getEntryName());
						index += 1;
					}
					// Notes of a day's first node get only the day caption because that node has
					// no slot of its own, but their place is still that node.
					for (int z = 0; z < node.getCurrentNoteList().size(); z++) {
						mPlaces.put(index, node);
						mTitles.put(
								index,
								"DAY"
										+ tripDay.getDay()
										+ (y == 0 ? "" : ": "
												+ node.getEntryName()));
						index++;
					}
				}
			}
		}
		if (trip != null && trip.getCurrentTip() != null) {
			mPlaces.put(index, null);
			mTitles.put(index++, mContext.getString(R.string.read_trip_tips));
		}
		// The closing slot always exists and uses read_trip_to_be_continue when a nonzero next
		// serial id is set, otherwise read_trip_the_end.
		mPlaces.put(index, null);
		if (trip != null && trip.getSerialNextId() != null
				&& trip.getSerialNextId() != 0) {
			mTitles.put(index++,
					mContext.getString(R.string.read_trip_to_be_continue));
		} else {
			mTitles.put(index++, mContext.getString(R.string.read_trip_the_end));
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// view types run from 0 to VIEW_TYPE_TIP
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 remains for items that match no branch, such as a Note with a video and no photo;
		// getView's default branch binds nothing for it.
		int result = 0;
		Object item = mItems.get(position);
		if (item instanceof TripDay) {
			result = VIEW_TYPE_TRIPDAY;
		} else if (item instanceof Node) {
			result = VIEW_TYPE_NODE;
		} else if (item instanceof Note) {
			Note note = (Note) item;
			// A photo takes precedence over a video, and a note with neither becomes a text card.
			if (note.getCurrentPhoto() != null) {
				result = VIEW_TYPE_PHOTO;
			} else if (note.getCurrentVideo() == null) {
				result = VIEW_TYPE_NOTE;
			}
		} else if (item instanceof Tip) {
			result = VIEW_TYPE_TIP;
		} else if (item instanceof Long) {
			result = VIEW_TYPE_NOTE;
		} else if ("End".equals(item)) {
			result = VIEW_TYPE_NOTE;
		}

		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		Object item = mItems.get(position);
		// Fixed train height, used here only to scale photo widths.
		int maxHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.train_flow_default_height);
		switch (getItemViewType(position)) {
		case VIEW_TYPE_TRIPDAY:
			// A new card is built only when none is recycled; the list reuses a view only for the
			// same type, so the cast below matches.
			if (convertView == null) {
				TrainItemTripDayView tripDayView = new TrainItemTripDayView(
						mContext);
				tripDayView.setLayoutParams(new AbsHListView.LayoutParams(
						mDefaultItemWidth, LayoutParams.MATCH_PARENT));
				convertView = tripDayView;
			}
			if (item instanceof TripDay) {
				((TrainItemTripDayView) convertView)
						.setTripDay((TripDay) item);
			}
			break;
		case VIEW_TYPE_NODE:
			if (convertView == null) {
				TrainItemNodeView nodeView = new TrainItemNodeView(mContext);
				nodeView.setLayoutParams(new AbsHListView.LayoutParams(
						mDefaultItemWidth, LayoutParams.MATCH_PARENT));
				convertView = nodeView;
			}
			if (item instanceof Node) {
				((TrainItemNodeView) convertView).setNode((Node) item);
			}
			break;
		case VIEW_TYPE_PHOTO:
			// 如果是Note
			if (convertView == null) {
				// Inflated with a null parent, so its layout params are replaced below by the
				// aspect-based ones.
				convertView = (TrainItemImageView) mInflater.inflate(
						R.layout.train_item_imageview, null);
			}
			if (item instanceof Note) {
				final Note note = (Note) item;
				if (note.getCurrentPhoto() != null) {
					final TrainItemImageView imageView = (TrainItemImageView) convertView;
					// Keeps the photo's aspect ratio at the train height. Starting with 1.0f makes
					// the product a float, so the division does not truncate early. Example:
					// height 600 and an 800x600 photo give 800.
					int imgWidth = (int) (1.0f * maxHeight
							* note.getCurrentPhoto().getImageWidth() / note
							.getCurrentPhoto().getImageHeight());
					// A zero or negative result, for example from a zero image width, falls back
					// to the default width.
					imgWidth = imgWidth > 0 ? imgWidth : mDefaultItemWidth;

					imageView.setLayoutParams(new AbsHListView.LayoutParams(
							imgWidth, LayoutParams.MATCH_PARENT));
					imageView.setTextMaxLines(2);
					imageView.setText(note.getDescription());
					// A local copy is preferred; otherwise the remote URL with the "-display"
					// suffix is loaded.
					String url = null;
					if (note.getCurrentPhoto().getLocalUrl() != null) {
						url = note.getCurrentPhoto().getLocalUrl();
					} else {
						url = note.getCurrentPhoto().getUrl() + "-display";
					}
					ImageLoaderUtils.displayPic(url, (ImageViewWithProgress) imageView.getContentView(),
							true, true, new FadeInBitmapDisplayer(100), false);
					// The play button and its progress bar show only when the note has audio with
					// a local or remote URL.
					if (note.getCurrentAudio() != null
							&& (note.getCurrentAudio().getLocalUrl() != null
							|| note.getCurrentAudio().getUrl() != null)) {
						if (mOnMaskItemClickListener != null) {
							// Set on every bind so that a recycled card reports the note it now
							// shows.
							imageView.getAudioPlayView().setOnClickListener(
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											mOnMaskItemClickListener
													.onItemAudioPlayClick(
															imageView.getAudioPlayView(),
															imageView.getProgressBar(),
															note);
										}
									});
						}
						imageView.getAudioPlayView()
								.setVisibility(View.VISIBLE);
						imageView.getProgressBar().setVisibility(View.VISIBLE);
					} else {
						imageView.getAudioPlayView().setVisibility(View.GONE);
						imageView.getProgressBar().setVisibility(View.GONE);
					}
				}
			}
			break;
		case VIEW_TYPE_NOTE:
			if (convertView == null) {
				TrainItemDescriptionView nodeView = new TrainItemDescriptionView(
						mContext);
				nodeView.setLayoutParams(new AbsHListView.LayoutParams(
						mDefaultItemWidth, LayoutParams.MATCH_PARENT));
				nodeView.setScrollable(false);
				convertView = nodeView;
			}
			TrainItemDescriptionView descriptionView = (TrainItemDescriptionView) convertView;
			// Text notes get left-aligned text, a quote mark and an enabled mask; continuation
			// (Long) and "End" cards get centred HTML text with no quote and no mask.
			if (item instanceof Note) {
				Note note = (Note) item;
				if (note.getCurrentPhoto() == null
						&& note.getCurrentVideo() == null) {
					((TrainItemDescriptionView) convertView)
							.setTextGravity(Gravity.CENTER_VERTICAL
									| Gravity.LEFT);
					((TrainItemDescriptionView) convertView).showQuote(true);
					((TrainItemDescriptionView) convertView)
							.setMaskEnable(true);

					descriptionView.setContent(note.getDescription());
				}
			} else if (item instanceof Long) {
				((TrainItemDescriptionView) convertView)
						.setTextGravity(Gravity.CENTER);
				((TrainItemDescriptionView) convertView).showQuote(false);
				((TrainItemDescriptionView) convertView).setMaskEnable(false);

				descriptionView.setContent(Html.fromHtml(mContext
						.getString(R.string.read_trip_item_tobecontinue)));
			} else if ("End".equals(item)) {
				((TrainItemDescriptionView) convertView)
						.setTextGravity(Gravity.CENTER);
				((TrainItemDescriptionView) convertView).showQuote(false);
				((TrainItemDescriptionView) convertView).setMaskEnable(false);

				descriptionView.setContent(Html.fromHtml(mContext
						.getString(R.string.read_trip_item_theend)));
			}
			break;
		case VIEW_TYPE_TIP:
			if (convertView == null) {
				TrainItemTipsView tipsView = new TrainItemTipsView(mContext);
				tipsView.setLayoutParams(new AbsHListView.LayoutParams(
						mDefaultItemWidth, LayoutParams.MATCH_PARENT));
				tipsView.setScrollable(false);
				convertView = tipsView;
			}
			if (item instanceof Tip) {
				Tip tip = (Tip) item;
				TrainItemTipsView tipsView = (TrainItemTipsView) convertView;
				// The title formats the number of tip texts, and the body joins those texts with a
				// blank line between them and none after the last.
				tipsView.setTitle(String.format(
						mContext.getString(R.string.read_trip_item_tips_info),
						tip.getCurrentTipTextList().size()));
				StringBuilder contentBuilder = new StringBuilder();
				for (int i = 0; i < tip.getCurrentTipTextList().size(); i++) {
					contentBuilder.append(tip.getCurrentTipTextList().get(i)
							.getText());
					if (i != tip.getCurrentTipTextList().size() - 1) {
						contentBuilder.append("\n\n");
					}
				}
				tipsView.setContent(contentBuilder.toString());
			}
			break;
		default:
			break;
		}
		// Overlay setup runs after the type switch for any card that is a TrainItemMaskedView,
		// whatever its type.
		if (convertView != null && convertView instanceof TrainItemMaskedView) {
			final TrainItemMaskedView maskedView = (TrainItemMaskedView) convertView;
			// End and continuation cards never show the mask or the more-mask.
			if ("End".equals(item) || item instanceof Long) {
				maskedView.setMaskEnable(false);
				maskedView.setMoreMaskEnable(false);
			} else {
				// The mask is enabled only when the trip has a non-null, nonzero remote id.
				maskedView
						.setMaskEnable(mTrip.getRemoteId() != null
								&& mTrip.getRemoteId() != 0 ? true : false);
				maskedView.setMaskViewVisibility(mShowMask ? View.VISIBLE
						: View.GONE);
				maskedView.setMoreMaskEnable(false);
				if (item instanceof Likeable) {
					final Likeable likeable = (Likeable) item;
					final TextView like = maskedView.getLikeMask();
					// A null or zero count shows empty text instead of 0.
					like.setText(""
							+ (likeable.getLikesCount() != null
									&& likeable.getLikesCount() != 0 ? likeable
									.getLikesCount() : ""));
					if (mOnMaskItemClickListener != null) {
						// Rebound each time so that the recycled view targets the current item.
						like.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								mOnMaskItemClickListener.onItemLikeClick(like,
										likeable);
							}
						});
					}
					like.setSelected(likeable.getCurrentUserLike());
				}
				if (item instanceof Commentable) {
					final Commentable commentable = (Commentable) item;
					final TextView comment = maskedView.getCommentMask();
					comment.setText(""
							+ (commentable.getCommentsCount() != null
									&& commentable.getCommentsCount() != 0 ? commentable
									.getCommentsCount() : ""));

					if (mOnMaskItemClickListener != null) {
						comment.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								mOnMaskItemClickListener.onItemCommentClick(
										comment, commentable);
							}
						});
					}
					comment.setSelected(commentable.getCurrentUserComment());
				}
			}
		}
		// Padding is applied again on every bind, whether the view is new or recycled.
		if (convertView != null) {
			convertView.setPadding(childPadding, childPadding, childPadding,
					childPadding);
		}
		result = convertView;
		return result;
	}

	public Node getNode(int position) {
		return mPlaces.get(position);
	}

	public String getTitle(int position) {
		return mTitles.get(position);
	}

	/**
	 * SparseArray.indexOfValue searches linearly and compares by reference; the key found there is
	 * the list position.
	 */
	public int getPositionOfItem(Object item) {
		return mItems.keyAt(mItems.indexOfValue(item));
	}

	/**
	 * Replaces the items and recomputes titles and places from the same trip; no data-change
	 * notification is sent here.
	 */
	public void setTrip(Trip trip) {
		mTrip = trip;
		mItems = TripHelper.parseTripToViewNode(mTrip);
		parseTripTitle(mTrip);
	}

	/**
	 * Takes effect as cards are next bound.
	 */
	public void setShowMask(boolean b) {
		mShowMask = b;
	}

	public void setOnOperationItemClickListener(
			OnOperationItemClickListener listener) {
		mOnMaskItemClickListener = listener;
	}

	/**
	 * Callbacks for taps on the overlays; the audio callback also receives the card's play button
	 * and progress bar views.
	 */
	public interface OnOperationItemClickListener {
		public void onItemLikeClick(TextView v, Likeable item);

		public void onItemCommentClick(TextView v, Commentable item);

		public void onItemAudioPlayClick(View playButton,
				ProgressBar loadingProgress, Note note);
	}
}
