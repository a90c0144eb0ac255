/*
 * Turns one trip into full-screen pager pages: setTrip flattens the Trip with
 * TripHelper.parseTripToViewNode into a position-keyed SparseArray, and instantiateItem builds a
 * view for each item based on its runtime type (trip day, node, note, tip, a Long marker or the
 * "End" string). Each built view is added to the container and returned as its own page key, so
 * isViewFromObject compares the view with the object and destroyItem simply removes it. On masked
 * views, like and comment counts are filled in and taps are forwarded to the
 * OnOperationItemClickListener, while whole-page taps go to the inherited page click listener.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.GalleryImageView;
import com.bradalor.android.customview.trainflow.TrainItemDescriptionView;
import com.bradalor.android.customview.trainflow.TrainItemMaskedView;
import com.bradalor.android.customview.trainflow.TrainItemNodeView;
import com.bradalor.android.customview.trainflow.TrainItemTipsView;
import com.bradalor.android.customview.trainflow.TrainItemTripDayView;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Tip;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.utils.ImageLoaderUtils;

public class TripGalleryAdapter  extends PagerAdapterWithPageClickeListener {

	/**
	 * Every callback receives the page's mask view, the control that was tapped and the model
	 * item, so the handler can update that control directly, for example a like count text or an
	 * audio progress bar.
	 */
	public interface OnOperationItemClickListener{
		void onItemMoreClick(View mask,View source, Note note);
		void onItemCommentClick(View mask,TextView source, Commentable commentable);
		void onItemLikeClick(View mask,TextView source, Likeable likeable);
		void onItemAudioPlayClick(View mask,ProgressBar source, Note note);
	}
	
	
	/**
	 * instantiateItem looks items up by key while getCount uses size(), so pages line up only when
	 * the keys run from 0 to size()-1.
	 */
	SparseArray<Object> mItems;
	Trip mTrip;
	Context mContext;
	/**
	 * Pixel padding read from a dimension resource and applied to the content view of every
	 * text-style page.
	 */
	int textCchildPadding;
	OnOperationItemClickListener mOnMaskItemClickListener;
	
	/**
	 * mContext must be assigned before the padding is resolved, and setTrip runs last so that
	 * mItems exists before the pager first asks for getCount.
	 */
	public TripGalleryAdapter(Context context, Trip trip) {
		this.mContext = context;
		textCchildPadding = mContext.getResources().getDimensionPixelSize(R.dimen.train_flow_item_text_padding_fullscreen);
		setTrip(trip);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page object is the view itself, so removing it from the container is all the cleanup
		// there is.
		container.removeView((View)object);
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for every page makes ViewPager rebuild all pages on
		// notifyDataSetChanged, so pages built from a previous trip are never kept.
		return POSITION_NONE;
	}

	/**
	 * Each type branch builds its own view. The shared steps after the branches then set layout
	 * params, the page click, and mask counts and listeners. Finally the view is added to the
	 * container.
	 */
	public Object instantiateItem(final ViewGroup container, final int position) {
		final Object obj = mItems.get(position);
		View view = null;
		if(obj instanceof TripDay){
			TrainItemTripDayView tripDayView ;
			tripDayView = new TrainItemTripDayView(mContext);
			tripDayView.setDayViewTextAppearance(R.style.TextStyle1);
			tripDayView.setDateViewTextAppearance(R.style.TextStyle3);
			tripDayView.setDayViewTextColor(mContext.getResources().getColor(R.color.font_red_1));
			tripDayView.setTripDay((TripDay) obj);
			tripDayView.setBackgroundColor(mContext.getResources().getColor(17170450));
			tripDayView.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
			view = tripDayView;
		} else if(obj instanceof Node){
			TrainItemNodeView nodeView = new TrainItemNodeView(mContext);
			nodeView.setNameViewTextAppearance(R.style.TextStyle2_Bold);
			nodeView.setDescViewTextAppearance(R.style.TextStyle3);
			nodeView.setTicketTimeViewTextAppearance(R.style.TextStyle5);
			nodeView.setNode((Node)obj);
			nodeView.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
			view = nodeView;
		} else if(obj instanceof Note){
			final Note note = (Note) obj;
			// A photo takes precedence over a video, and both take precedence over plain text, so
			// a note with a photo and a video shows as a photo page.
			if(note.getCurrentPhoto() != null){
				final GalleryImageView imageView = new GalleryImageView(mContext);
				// A local path is used as it is, and only a remote URL gets the "-o" suffix
				// appended.
				final boolean local = note.getCurrentPhoto().getLocalUrl() != null;
				final String imageUrl = local ? note.getCurrentPhoto().getLocalUrl():note.getCurrentPhoto().getUrl() + "-o";
				ImageLoaderUtils.displayPic(imageUrl, imageView.getPhotoView(), true, !local ,null,false);
				imageView.setText(note.getDescription());
				// The listener is checked when the page is built, so one set afterwards does not
				// reach the more mask of pages that already exist.
				if(mOnMaskItemClickListener != null){
					imageView.getMoreMask().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnMaskItemClickListener.onItemMoreClick(imageView.getMaskView(), imageView.getMoreMask(), note);
						}
					});
				}
				// The audio controls appear only when the note has audio with a local or remote
				// URL. Here the listener is checked at click time instead, so one set later still
				// receives audio taps.
				if(note.getCurrentAudio() != null && (note.getCurrentAudio().getLocalUrl() != null || note.getCurrentAudio().getUrl() != null)){
					imageView.getAudioPlayView().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mOnMaskItemClickListener != null){
								mOnMaskItemClickListener.onItemAudioPlayClick(imageView.getAudioPlayView(),imageView.getProgressBar(), note);
							}
						}
					});
					imageView.getAudioPlayView().setVisibility(View.VISIBLE);
					imageView.getProgressBar().setVisibility(View.VISIBLE);
				} else {
					imageView.getAudioPlayView().setVisibility(View.GONE);
					imageView.getProgressBar().setVisibility(View.GONE);
				}
				view = imageView;
			} else if(note.getCurrentVideo() != null){
				GalleryImageView videoView = new GalleryImageView(mContext);
				view = videoView;
			} else {
				TrainItemDescriptionView descView = new TrainItemDescriptionView(mContext);
				descView.setTextViewTextAppearance(R.style.TextStyle3);
				descView.setContent(note.getDescription());
				descView.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
				view = descView;
			}
		} else if(obj instanceof Tip){
			final Tip tip = (Tip) obj;
			TrainItemTipsView tipsView = new TrainItemTipsView(mContext);
			tipsView.setTitleTextAppearance(R.style.TextStyle2);
			tipsView.setDetailTextAppearance(R.style.TextStyle3);
			// The title is formatted with the number of tip texts.
			tipsView.setTitle(String.format(mContext.getString(R.string.read_trip_item_tips_info), tip.getCurrentTipTextList().size()));
			String content = "";
			// The texts are joined with a blank line between them and no separator at the end, so
			// "a", "b", "c" becomes "a\n\nb\n\nc".
			for (int i = 0; i < tip.getCurrentTipTextList().size(); i++) {
				content += tip.getCurrentTipTextList().get(i).getText();
				if (i != tip.getCurrentTipTextList().size() - 1) {
					content += "\n\n";
				}
			}
			tipsView.setContent(content);
			tipsView.setScrollable(true);
			tipsView.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
			// Keeps the title's left, top and right padding and sets only its bottom padding, to
			// 20 px.
			tipsView.getTitleView().setPadding(tipsView.getTitleView().getPaddingLeft(), tipsView.getTitleView().getPaddingTop(), tipsView.getTitleView().getPaddingRight(), 20);
			view = tipsView;
		} else if(obj instanceof Long){
			TrainItemDescriptionView descView = new TrainItemDescriptionView(mContext);
			descView.setContent(Html.fromHtml(mContext.getString(R.string.read_trip_item_tobecontinue_full)));
			descView.setScrollable(false);
			descView.setTextGravity(Gravity.CENTER);
			descView.showQuote(false);
			descView.setMaskEnable(false);
			descView.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
			view = descView;
		} else if(obj.equals("End")){
			TrainItemDescriptionView descView = new TrainItemDescriptionView(mContext);
			descView.setContent(Html.fromHtml(mContext.getString(R.string.read_trip_item_theend_full)));
			descView.setScrollable(false);
			descView.setTextGravity(Gravity.CENTER);
			descView.showQuote(false);
			descView.setMaskEnable(false);
			descView.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
			view = descView;
		}
		// Every page fills the whole pager.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The page click listener is read at build time, and position is captured in the closure
		// for the callback.
		if(mPageClickListener != null){
			view.setFocusable(true);
			view.setClickable(true);
			view.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPageClickListener.onPageClick(container, position, v);
						}
					});
		}
		if(view instanceof TrainItemMaskedView){
			final TrainItemMaskedView maskedView = (TrainItemMaskedView) view;
			// Masks are enabled only when the trip has a non-null, non-zero remote id, and the
			// more mask only on GalleryImageView pages.
			maskedView.setMaskEnable(mTrip.getRemoteId() != null && mTrip.getRemoteId() != 0);
			maskedView.setMoreMaskEnable(maskedView instanceof GalleryImageView);
			if(obj instanceof Likeable){
				final Likeable likeable = (Likeable)obj;
				final TextView likeView = maskedView.getLikeMask();
				// A null or zero count shows as empty text, while a count of 5 shows as "5".
				likeView.setText("" + (likeable.getLikesCount() == null || likeable.getLikesCount() == 0?"":likeable.getLikesCount()));
				if(mOnMaskItemClickListener != null){	
					likeView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnMaskItemClickListener.onItemLikeClick(maskedView.getMaskView(), likeView, likeable);
						}
					});
				}
				likeView.setSelected(likeable.getCurrentUserLike());
			}
			if(obj instanceof Commentable){
				final Commentable commentable = (Commentable)obj;
				final TextView commentView = maskedView.getCommentMask();
				commentView.setText("" + (commentable.getCommentsCount()==null || commentable.getCommentsCount() == 0 ? "" : commentable.getCommentsCount()));
				if(mOnMaskItemClickListener != null){
					commentView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnMaskItemClickListener.onItemCommentClick(maskedView.getMaskView(),commentView, commentable);
						}
					});
				}
				// The selected state marks whether the current user has already commented, just as
				// the like view marks a like.
				commentView.setSelected(commentable.getCurrentUserComment());
			}
		}
		// Index 0 places the new page first among the container's children.
		container.addView(view, 0);
		return view;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
	
	/**
	 * Replaces the items but does not notify the pager; pages change only once
	 * notifyDataSetChanged is called.
	 */
	public void setTrip(Trip trip) {
		this.mTrip = trip;
		mItems = TripHelper.parseTripToViewNode(mTrip);
	}	
	
	/**
	 * Pages built before this call keep whatever more, like and comment listeners they got,
	 * because those are wired at build time.
	 */
	public void setOnOperationItemClickListener(OnOperationItemClickListener onMaskItemClickListener) {
		this.mOnMaskItemClickListener = onMaskItemClickListener;
	}
}
