/*
 * Shows notes as square, selectable tiles in a horizontal list; each tile is a photo, a video
 * frame with a badge, or text. Selection is a set of Note objects rather than positions, so it
 * stays with a note when the list is reordered or grows. toggleSelection updates the set and the
 * tile's check mark together, and getView redraws the mark from the set. addItemByRowOrder inserts
 * into the shared list while keeping row order.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.customview.youji.YouJiDraggableNoteView;
import com.bradalor.android.model.Note;
import com.bradalor.android.utils.ImageLoaderUtils;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TripAssociationNoteAdapter extends AbstractListAdapter<Note> {
	
	/**
	 * Membership uses Note's equals and hashCode; getSelectioned returns this same set, so callers
	 * see later changes and can make their own.
	 */
	private Set<Note> mSelected = new HashSet<Note>();
	
	int mSize;

	public TripAssociationNoteAdapter(Context context, List<Note> notes) {
		super(context, notes);
		mSize = context.getResources().getDimensionPixelSize(R.dimen.trip_photo_ass_photo_size);
	}
	
	public Set<Note> getSelectioned(){
		return mSelected;
	}
	
	public void addItemByRowOrder(Note note){
		if(mContent != null){
			// A note with no row order is appended at the end.
			if(note.getRowOrder() == null){
				mContent.add(note);
			}
			else {
				int rowOrder = note.getRowOrder();
				int index = 0;
				// insert after every note without a row order or with a row order not greater than this one
				for(int i = 0;i<mContent.size();i++){
					Note n = mContent.get(i);
					if(n.getRowOrder() != null){
						if(n.getRowOrder() > rowOrder){
							break;
						}
					}
					index ++;
				}
				mContent.add(index, note);
			}
		}
	}
	
	public void remove(Object o){
		if(mContent != null){
			mContent.remove(o);
		}
	}
	
	public int indexOf(Object o){
		// With no list this returns 0 rather than -1.
		return mContent != null ? mContent.indexOf(o) : 0;
	}
	
	/**
	 * v must be a tile built by getView, since its tag is cast to ViewHolder; index points into
	 * the content list.
	 */
	public void toggleSelection(View v,int index){
		Note n = mContent.get(index);
		if(mSelected.contains(n)){
			mSelected.remove(n);
			((TripAssociationNoteAdapter.ViewHolder)v.getTag()).mSelectedImg.setVisibility(View.GONE);
		}
		else {
			mSelected.add(n);
			((TripAssociationNoteAdapter.ViewHolder)v.getTag()).mSelectedImg.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		Note note = getItem(position);
		TripAssociationNoteAdapter.ViewHolder holder;
		if (v == null) {
			v = mInflater.inflate(R.layout.draggable_selectable_photo_item, null);
			holder = new TripAssociationNoteAdapter.ViewHolder();
			holder.mNote = (YouJiDraggableNoteView) v.findViewById(R.id.draggable_selectable_item_note);
			holder.mImage = (HeightFollowWidthImageViewNoProgress) v.findViewById(R.id.draggable_selectable_item_photo);
			holder.mSelectedImg = v.findViewById(R.id.draggable_selectable_item_selected);
			holder.mVideoSymbol = v.findViewById(R.id.draggable_selectable_item_video_symbol);
			holder.mNum = (TextView) v.findViewById(R.id.draggable_selectable_item_num);
			
			holder.mImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			holder.mImage.setScaleType(ScaleType.CENTER_CROP);

			v.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
			// Square size and white background are set only when a view is inflated; recycled
			// views keep them.
			v.setLayoutParams(new AbsHListView.LayoutParams(mSize, mSize));
			v.setTag(holder);
		}
		else {
			holder = (TripAssociationNoteAdapter.ViewHolder)v.getTag();
		}
		
		// A photo wins over a video, and a video wins over plain text.
		if(note.getCurrentPhoto()!=null){
			ImageLoaderUtils.displayPic(note.getCurrentPhoto().getLocalUrl() == null ? note
					.getCurrentPhoto().getUrl() : note
					.getCurrentPhoto().getLocalUrl(), holder.mImage, true,
					true, null,false);
			holder.mNote.setVisibility(View.GONE);
			holder.mImage.setVisibility(View.VISIBLE);
			holder.mVideoSymbol.setVisibility(View.GONE);
		}
		else if(note.getCurrentVideo()!=null){
			holder.mVideoSymbol.setVisibility(View.VISIBLE);
			holder.mNote.setVisibility(View.GONE);
			holder.mImage.setVisibility(View.VISIBLE);
			Bitmap resizePhoto = null;
			if(note.getCurrentVideo().getLocalUrl() != null){
				resizePhoto = ThumbnailUtils.createVideoThumbnail(note.getCurrentVideo().getLocalUrl(),
						MediaStore.Video.Thumbnails.MINI_KIND);
				holder.mImage.setImageBitmap(resizePhoto);
			}
			else {
				ImageLoaderUtils.displayPic(note.getCurrentVideo().getUrl() + "?vframe/jpg/offset/0/w/800/rotate/auto",
						holder.mImage, true, true, null, false);
			}
		}
		else {
			holder.mNote.setText(note.getDescription());
			holder.mNote.setNote(note);
			holder.mImage.setVisibility(View.GONE);
			holder.mNote.setVisibility(View.VISIBLE);
			holder.mVideoSymbol.setVisibility(View.GONE);
		}
		// The check mark is redrawn from the set on every bind, so a recycled tile matches its new
		// note's selection.
		if(mSelected.contains(note)){
			holder.mSelectedImg.setVisibility(View.VISIBLE);
		}
		else {
			holder.mSelectedImg.setVisibility(View.GONE);
		}
		// The number label is always hidden here but keeps its space.
		holder.mNum.setVisibility(View.INVISIBLE);
		v.setVisibility(View.VISIBLE);
		return v;
	}
	
	public static class ViewHolder {
		public HeightFollowWidthImageViewNoProgress mImage;
		public YouJiDraggableNoteView mNote;
		public View mSelectedImg;
		public View mVideoSymbol;
		public TextView mNum;
	}

}
