/*
 * Shows trip notes as rows of either a captioned image or plain text. getItemViewType classifies
 * each note as a usable photo URL (type 1), otherwise a usable video URL (type 2), otherwise text
 * (type 0). Types 1 and 2 share one image layout and holder, with the video marker shown only for
 * type 2. getView sizes each image to a fixed 125dp height at the note's aspect ratio, loads it
 * through ImageLoaderUtils and pads the first and last rows. resetData swaps in a new list and
 * invalidates the current views.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.DestinationTripTagNote;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class DestinationTripNoteAdapter extends BaseAdapter {
	
	private ArrayList<DestinationTripTagNote> notes;
	private Context context;
	private int height;
	
	public DestinationTripNoteAdapter(Context context, ArrayList<DestinationTripTagNote> notes){
		this.context = context;
		this.notes = notes;
		// Fixed image row height in pixels; at density 2.0 this is 250 px.
		height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, context.getResources().getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public Object getItem(int position) {
		// Indexes the list directly, so a position outside 0..size-1 throws.
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A URL counts only if it is non-null, not the literal string "null" and non-empty. A
		// photo wins over a video when both are present.
		if (notes.get(position).getPhotoUrl() != null && !"null".equals(notes.get(position).getPhotoUrl()) && notes.get(position).getPhotoUrl().length() > 0) {
			return 1;
		}else{
			if (notes.get(position).getVideoUrl() != null && !"null".equals(notes.get(position).getVideoUrl()) && notes.get(position).getVideoUrl().length() > 0) {
				return 2;	
			}
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		TextViewHolder textViewHolder = null;
		int notesType = getItemViewType(position);
		if (convertView == null) {
			// Types 1 and 2 share the image layout, but ListView still pools them apart by type,
			// so a recycled view's tag always matches the holder cast below.
			if (notesType >= 1) {
				convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_detail_image_item, null);
				viewHolder = new ViewHolder();
				viewHolder.topPaddingView = convertView.findViewById(R.id.topPadding);
				viewHolder.bottomPaddingView = convertView.findViewById(R.id.bottomPadding);
				viewHolder.imageView = (ImageView)convertView.findViewById(R.id.image);
				viewHolder.imageDesText = (TextView)convertView.findViewById(R.id.image_desc);
				viewHolder.imageVideoSymbol = convertView.findViewById(R.id.image_symbol);
				convertView.setTag(viewHolder);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_note_text_item, null);
				textViewHolder = new TextViewHolder();
				textViewHolder.topPaddingView = convertView.findViewById(R.id.topPadding);
				textViewHolder.bottomPaddingView = convertView.findViewById(R.id.bottomPadding);
				textViewHolder.text = (TextView)convertView.findViewById(R.id.text);
				convertView.setTag(textViewHolder);
			}
		}else{
			if (notesType >= 1) {
				viewHolder = (ViewHolder) convertView.getTag();
			}else{
				textViewHolder = (TextViewHolder) convertView.getTag();
			}
		}
		
		DestinationTripTagNote note = notes.get(position);
		
		boolean isFirstItem = position == 0;
		boolean isLastItem = position == getCount() - 1;
		
		View topPaddingView = null;
		View bottomPaddingView = null;
		if (notesType >= 1) {
			topPaddingView = viewHolder.topPaddingView;
			bottomPaddingView = viewHolder.bottomPaddingView;
		}else{
			topPaddingView = textViewHolder.topPaddingView;
			bottomPaddingView = textViewHolder.bottomPaddingView;
		}
		
		// The first row gets only top padding and the last row only bottom padding. A one-row list
		// counts as first, so it shows the top padding alone.
		if (isFirstItem) {
			topPaddingView.setVisibility(View.VISIBLE);
			bottomPaddingView.setVisibility(View.GONE);
		}else{
			if (isLastItem) {
				topPaddingView.setVisibility(View.GONE);
				bottomPaddingView.setVisibility(View.VISIBLE);
			}else{
				topPaddingView.setVisibility(View.GONE);
				bottomPaddingView.setVisibility(View.GONE);
			}
		}
		
		if (notesType >= 1) {
			int originalHeight = note.getHeight();
			//按比例缩放图片宽度
			int width = originalHeight > 0 ? (int)((float)height / originalHeight * note.getWidth()) : height;
			if (viewHolder.imageView.getLayoutParams() != null) {
				// The casts assume a FrameLayout parent. The caption is given the same width so it
				// spans exactly the image.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)viewHolder.imageView.getLayoutParams();
				params.width = width;
				viewHolder.imageView.setLayoutParams(params);
				
				FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)viewHolder.imageDesText.getLayoutParams();
				params2.width = width;
				viewHolder.imageDesText.setLayoutParams(params2);
			}
			final ImageView img = viewHolder.imageView;
			// The scale type starts as CENTER_INSIDE so whatever shows during loading is fitted
			// rather than cropped. It switches to CENTER_CROP once a bitmap arrives, and a failed
			// or cancelled load leaves CENTER_INSIDE in place.
			ImageLoadingListener listener = new ImageLoadingListener() {
				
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
			};
			
			// Each URL gets a fixed suffix appended before loading. Both use RGB_565 bitmaps,
			// which take half the memory of ARGB_8888 and drop alpha.
			if (notesType == 1) {
				ImageLoaderUtils.displayPic(note.getPhotoUrl()+"-250h",img,true,true,R.drawable.small_logo,true,Bitmap.Config.RGB_565,null,listener,true);
				viewHolder.imageVideoSymbol.setVisibility(View.GONE);
			}else{
				ImageLoaderUtils.displayPic(note.getVideoUrl()+"?vframe/jpg/offset/0/w/150/h/150/rotate/auto",img,true,true,R.drawable.small_logo,true,Bitmap.Config.RGB_565,null,listener,true);
				viewHolder.imageVideoSymbol.setVisibility(View.VISIBLE);
				
			}
			String desc = note.getDesc();
			// An empty or null description hides the caption rather than leaving an empty bar over
			// the image.
			if (TextUtils.isEmpty(desc)) {
				viewHolder.imageDesText.setVisibility(View.GONE);
			}else{
				viewHolder.imageDesText.setVisibility(View.VISIBLE);
				viewHolder.imageDesText.setText(desc);
			}
			
		}else{
			textViewHolder.text.setText(note.getDesc());
		}
		
		return convertView;
	}
	
	public void resetData(ArrayList<DestinationTripTagNote> notes){
		this.notes = notes;
		// Tells the list to discard its current views rather than just rebind them with the new
		// data.
		this.notifyDataSetInvalidated();
	}
	
	static class ViewHolder{
		View topPaddingView;
		View bottomPaddingView;
		ImageView imageView;
		TextView imageDesText;
		View imageVideoSymbol;
	}
	
	static class TextViewHolder{
		View topPaddingView;
		View bottomPaddingView;
		TextView text;
	}
}
