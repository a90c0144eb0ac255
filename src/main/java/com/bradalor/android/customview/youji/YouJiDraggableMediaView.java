/*
 * A FrameLayout that shows one note's media. setNote stores the note and loads its photo or video
 * thumbnail together with a badge. As a DragView, it snapshots itself when a drag starts so the
 * host can paint that snapshot, and frees it when the drag ends. onStartDrag must come before
 * drawOnCanvas, and after onEndDrag nothing is drawn.
 */
package com.bradalor.android.customview.youji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.VideoThumb;
import com.bradalor.android.customview.ImageViewNoRequestLayou;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.Audio;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Photo;
import com.bradalor.android.model.Video;
import com.bradalor.android.utils.BitmapUtils;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.draggablegridview.drag.DragView;

import java.io.File;
import java.text.DecimalFormat;

public class YouJiDraggableMediaView extends FrameLayout implements DragView, NoteView{

	ImageViewNoRequestLayou mPhoto;
	ImageView mSymbol;
	Bitmap mBitmap;
	Note mNote;
	static final String VIDEO_POSTFIX = "-small";
	DecimalFormat format = new DecimalFormat("00");
	
	public YouJiDraggableMediaView(Context context) {
		this(context,null);
	}
	
	public YouJiDraggableMediaView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public YouJiDraggableMediaView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	public Note getNote() {
		return mNote;
	}

	/**
	 * A photo takes priority over a video. With a photo, the badge shows only if there is also
	 * audio; with only a video, the video badge always shows; with neither, the badge is hidden. A
	 * null note does nothing and leaves the previous content in place.
	 */
	private void applyContentToView(Note note){
		if(note == null) return;
		
		Photo photo = note.getCurrentPhoto();
		Audio audio = note.getCurrentAudio();
		Video video = note.getCurrentVideo();
		if(photo != null){
			boolean isLocal = photo.getLocalUrl() != null;
			// Prefers the local file, and passes !isLocal so remote and local loads are flagged
			// differently.
			String url = isLocal ? photo.getLocalUrl() : photo.getUrl();
			ImageLoaderUtils.displayPic(url, mPhoto, true, !isLocal, null, false);
			if(audio != null){
				mSymbol.setImageResource(R.drawable.audio_travel_normal);
				int minutes = audio.getTimeLength()/60;
				int seconds = audio.getTimeLength()%60;
				mSymbol.setVisibility(View.VISIBLE);
			}else{
				mSymbol.setVisibility(View.GONE);
			}
		}else if(video != null){
			mSymbol.setImageResource(R.drawable.video_travel_normal);
			int minutes = video.getTimeLength()/60;
			int seconds = video.getTimeLength()%60;
			mSymbol.setVisibility(View.VISIBLE);
			
			// A local video gets its thumbnail from the file, and a remote one from a frame image
			// requested through the URL's query string.
			if(video.getLocalUrl() != null){
				VideoThumb.displayThumb(getContext(), mPhoto, video.getLocalUrl());
			}else{
				ImageLoaderUtils.displayPic(video.getUrl() + "?vframe/jpg/offset/0/w/800/rotate/auto", mPhoto, true, true, null, false);
			}
		}else{
			mSymbol.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a micro thumbnail from a video path off the main thread and saves it under a cache
	 * name derived from the path, with ".jpg" plus VIDEO_POSTFIX appended. It sets the image on
	 * the view only if a thumbnail was produced.
	 */
	class LoadVideoCover extends AsyncTask<String, Integer, Bitmap>{

		ImageView imageView;
		
		public LoadVideoCover(ImageView imageView){
			this.imageView = imageView;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Images.Thumbnails.MICRO_KIND);
			String coverPath = CacheManager.getDefaultFileNameGenerator().generate(params[0]) + ".jpg"+VIDEO_POSTFIX;
			File video = CacheManager.getInstance(getContext()).getMediaFile(coverPath);
			if(bitmap != null){
				BitmapUtils.saveBitmap(bitmap, video, false);
			}
			return bitmap;
		}
		
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if(result != null)
			imageView.setImageBitmap(result);
		};
		
	}
	
	void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.trip_draggble_media_item, this,true);
		mPhoto = (ImageViewNoRequestLayou)view.findViewById(R.id.trip_draggable_media_photo);
		mSymbol = (ImageView)view.findViewById(R.id.trip_draggable_media_symbol);
	}
	
	@Override
	public boolean isDraggableEnable() {
		return true;
	}

	/**
	 * Drops the drawing cache and recycles the snapshot; nulling it makes later drawOnCanvas calls
	 * draw nothing.
	 */
	public void onEndDrag() {
		destroyDrawingCache();
		if(mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	public void onStartDrag() {
		// Captures the current look of the view into mBitmap before the list hides the view for
		// dragging.
		setDrawingCacheEnabled(true);
		buildDrawingCache();
		mBitmap = Bitmap.createBitmap(getDrawingCache());
	}

	@Override
	public void setNote(Note note) {
		mNote = note;
		applyContentToView(note);
	}

	@Override
	public void drawOnCanvas(Canvas canvas, Rect dragRect) {
		// Scales the whole snapshot into dragRect, so any enlargement comes from the rect size
		// alone; without a live snapshot nothing is drawn.
		if (mBitmap != null && !mBitmap.isRecycled())
			canvas.drawBitmap(mBitmap, null, dragRect, new Paint());
	}
}
