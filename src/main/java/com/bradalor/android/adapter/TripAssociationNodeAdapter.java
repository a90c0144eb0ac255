/*
 * Binds a list of mixed Node and Attraction objects to fixed-size tiles. A Node tile shows one
 * note: the last one added through addDisplayNote, or else the last of the node's current notes.
 * That note appears as a photo, a video frame or text, and the tile falls back to a type icon when
 * there is no note. An Attraction tile shows only its name and a type icon. addItem and setItem
 * change the list passed to the constructor in place and do not refresh the view themselves.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.youji.YouJiDraggableNoteView;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.sqlitedistance.model.Attraction;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripAssociationNodeAdapter extends BaseAdapter{

	Context mContext;
	int mItemWidth;
	int mItemHeight;
	LayoutInflater mInflater;
	/**
	 * Untyped list; getView binds only Node and Attraction entries.
	 */
	List mNodeList;
	/**
	 * Notes chosen for display per node, keyed through Node's equals and hashCode.
	 */
	Map<Node,List<Note>> mDisplayNotes;
	
	public TripAssociationNodeAdapter(Context context,List nodeList){
		mContext = context;
		mNodeList = nodeList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemWidth = context.getResources().getDimensionPixelSize(R.dimen.trip_photo_ass_place_width);
		mItemHeight = context.getResources().getDimensionPixelSize(R.dimen.trip_photo_ass_place_height);
		mDisplayNotes = new HashMap<Node,List<Note>>();
		
	}
	
	/**
	 * An emptied list stays in the map; getView treats an empty list like a missing one and falls
	 * back to the node's own notes.
	 */
	public void removeDisplayNote(Node node,Note note){
		if(node != null && note != null){
			List<Note> l = mDisplayNotes.get(node);
			if(l!=null){
				l.remove(note);
			}
		}
	}
	
	/**
	 * The list is created on the first add, and the last note appended is the one getView shows.
	 */
	public void addDisplayNote(Node node,Note note){
		if(node != null && note != null){
			List<Note> l = mDisplayNotes.get(node);
			if(l==null){
				l = new ArrayList<Note>();
				mDisplayNotes.put(node, l);
			}
			l.add(note);
		}
	}
	
	public void addItem(int index, Object o){
		// An index at or past the end appends: with 3 items, addItem(5, o) puts o at index 3. A
		// negative index reaches List.add and throws.
		if(index < mNodeList.size()){
			mNodeList.add(index, o);
		}
		else {
			mNodeList.add(o);
		}
	}
	
	public void setItem(int index, Object o){
		// An index at or past the end is ignored.
		if(index < mNodeList.size()){
			mNodeList.set(index, o);
		}
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return mNodeList == null ? 0 : mNodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodeList == null ? null : mNodeList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when items are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Object o = getItem(position);
		ViewHolder holder = null;
		if (v == null) {
			v = mInflater.inflate(R.layout.association_node_item, null);
			holder = new ViewHolder();
			holder.mImage = (ImageView) v.findViewById(R.id.association_item_node_img);
			holder.mNote = (YouJiDraggableNoteView) v.findViewById(R.id.association_item_node_note);
			holder.mName = (TextView) v.findViewById(R.id.association_item_node_name);
			holder.mVideoSymbol = v.findViewById(R.id.association_item_node_video_symbol);
			// The note text preview is kept to one line.
			holder.mNote.getContentView().setLines(1);
			v.setTag(holder);
		}
		else {
			holder = (ViewHolder)v.getTag();
		}
		// The video badge is hidden on every bind and shown again only for a video note, so
		// recycled tiles don't keep it.
		holder.mVideoSymbol.setVisibility(View.GONE);
		if (o instanceof Node) {
			
			Node node = (Node) o;
			holder.mName.setText(node.getEntryName());
			List<Note> l = mDisplayNotes.get(node);
			Note note = null;
			
			// Choice of note: display list [a, b] gives b; a missing or empty display list with
			// node notes [x, y, z] gives z; with neither, note stays null and the icon is shown.
			if(l == null || l.size() == 0){
				if(node.getCurrentNoteList()!=null && node.getCurrentNoteList().size()>0){
					note = node.getCurrentNoteList().get(node.getCurrentNoteList().size()-1);
				}
			}
			else {
				note = l.get(l.size()-1);
			}
			if (note != null) {
				holder.mImage.setScaleType(ScaleType.CENTER_CROP);
				if (note.getCurrentPhoto() != null) {
					
					// A local photo path is preferred over the remote URL.
					ImageLoaderUtils.displayPic(
							note.getCurrentPhoto().getLocalUrl() == null ? note
									.getCurrentPhoto().getUrl() : note
									.getCurrentPhoto().getLocalUrl(),
							holder.mImage, true, true, null, false);
					
					holder.mImage.setVisibility(View.VISIBLE);
					holder.mNote.setVisibility(View.GONE);
				} 
				else if(note.getCurrentVideo()!=null){
					holder.mVideoSymbol.setVisibility(View.VISIBLE);
					holder.mImage.setVisibility(View.VISIBLE);
					holder.mNote.setVisibility(View.GONE);
					Bitmap resizePhoto = null;
					if(note.getCurrentVideo().getLocalUrl() != null){
						// A local video gets its thumbnail generated here on the calling thread; a
						// remote one loads a frame through its URL with the query string appended.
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
					holder.mImage.setVisibility(View.GONE);
					holder.mNote.setVisibility(View.VISIBLE);
				}
			}
			else {
				
				// The type icon is centered, not cropped; a null user-entry flag is treated as
				// false.
				holder.mImage.setScaleType(ScaleType.CENTER_INSIDE);
				holder.mImage.setImageResource(TripHelper.getNodeTypeWhiteIconRes(
						node.getEntryType(), node.getAttractionType(),
						node.getUserEntry() == null ? false : node
								.getUserEntry()));
				holder.mImage.setVisibility(View.VISIBLE);
				holder.mNote.setVisibility(View.GONE);
			}
		}
		else if(o instanceof Attraction){
			Attraction a = (Attraction) o;
			holder.mName.setText(a.getNameZhCn());
			holder.mImage.setScaleType(ScaleType.CENTER_INSIDE);
			holder.mImage.setImageResource(TripHelper.getNodeTypeWhiteIconRes(
					"Attraction", a.getAttractionType(),false));
			holder.mImage.setVisibility(View.VISIBLE);
			holder.mNote.setVisibility(View.GONE);
		}
		
		// Layout params are set on every bind, so each tile takes its size from the two dimens.
		v.setLayoutParams(new AbsHListView.LayoutParams(mItemWidth, mItemHeight));
		return v;
	}
	
	class ViewHolder {
		ImageView mImage;
		TextView mName;
		YouJiDraggableNoteView mNote;
		View mVideoSymbol;
	}

}
