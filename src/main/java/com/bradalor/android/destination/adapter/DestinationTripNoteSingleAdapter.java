/*
 * Renders a list of trip notes where each row is a text-only note, a photo, or a video thumbnail.
 * The row kind is picked from which URL the note carries, and getView reuses recycled rows through
 * holders stored as view tags. Photo and video rows share one layout, which is sized to the list's
 * measured width and the note's own aspect ratio. The ListView given to the constructor is kept
 * only so row widths can be computed from its measured width.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.graphics.Bitmap.Config;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.customview.HeightFollowWidthVideoLayout;
import com.bradalor.android.customview.VideoViewDisplay;
import com.bradalor.android.model.DestinationTripTagNote;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

public class DestinationTripNoteSingleAdapter extends AbstractListAdapter<DestinationTripTagNote>{

    /**
     * Read in getView for its measured width, so rows must be built after the list has been laid
     * out, or the image container gets zero width.
     */
    ListView mListView;

    public DestinationTripNoteSingleAdapter(Context context,
            List<DestinationTripTagNote> list, ListView listView) {
        super(context, list);
        mListView = listView;
    }
    static final int VIEW_TYPE_TEXT = 0;
    static final int VIEW_TYPE_IMAGE = 1;
    static final int VIEW_TYPE_VIDEO = 2;

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, which is 0, 1 or 2.
        return 3;
    }

    @Override
    public boolean isEmpty() {
        // Reports the adapter as non-empty even when it holds no items.
        return false;
    }
    @Override
    public int getItemViewType(int position) {
        int ret;
        DestinationTripTagNote tagNote = getItem(position);
        // A photo URL takes priority, so a note with both a photo and a video URL is shown as a
        // photo row.
        if (!TextUtils.isEmpty(tagNote.getPhotoUrl())) {
            ret = VIEW_TYPE_IMAGE;
        } else if (!TextUtils.isEmpty(tagNote.getVideoUrl())) {
            ret = VIEW_TYPE_VIDEO;
        } else {
            ret = VIEW_TYPE_TEXT;
        }
        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        PhoteHolder photoHolder;
        NoteHolder noteHolder;
        int itemType = getItemViewType(position);
        DestinationTripTagNote tagNote = getItem(position);
        // Recycling is safe because the list only passes back a convertView of the same view type,
        // so the tag's holder class matches the branch.
        if (itemType == VIEW_TYPE_TEXT) {
            if (view == null) {
                convertView = mInflater.inflate(R.layout.trip_vertical_tf_note, null);
                noteHolder = new NoteHolder();
                noteHolder.note = (TextView) convertView.findViewById(R.id.trip_vertical_tf_note_desc);
                View rightContainer = convertView.findViewById(R.id.trip_vertical_tf_note_options);
                // The options container of the shared note layout is hidden here once, when the
                // row is created, and is not touched again on reuse.
                rightContainer.setVisibility(View.GONE);
                convertView.setTag(noteHolder);
            } else {
                noteHolder = (NoteHolder) convertView.getTag();
            }

            noteHolder.note.setText(tagNote.getDesc());
        } else if (itemType == VIEW_TYPE_IMAGE || itemType == VIEW_TYPE_VIDEO ) {
            if (view == null) {
                convertView = mInflater.inflate(R.layout.destination_trip_note_single_item, null);
                photoHolder = new PhoteHolder();
                photoHolder.photo = (HeightFollowWidthImageView) convertView.findViewById(R.id.destination_trip_note_single_img);
                photoHolder.desc = (TextView) convertView.findViewById(R.id.destination_trip_note_single_desc);
                photoHolder.photoContainer = convertView.findViewById(R.id.destination_trip_note_single_img_container);
                photoHolder.symbol = convertView.findViewById(R.id.destination_trip_note_single_media_symbol);
                photoHolder.symbol.setVisibility(View.GONE);
                convertView.setTag(photoHolder);
            } else {
                photoHolder = (PhoteHolder) convertView.getTag();
            }
            int width = tagNote.getWidth();
            int height = tagNote.getHeight();
            // Example: an 800x600 note gives a ratio of about 1.33.
            photoHolder.photo.setWHRatio(1.0f * width / height);
            // Row width is the list width minus this row's horizontal padding, for example 1080 -
            // 20 - 20 = 1040.
            int target = mListView.getMeasuredWidth() - convertView.getPaddingLeft() - convertView.getPaddingRight();
            // Height keeps the note's aspect ratio: 600 / 800 * 1040 = 780 pixels for the example
            // above.
            photoHolder.photoContainer.setLayoutParams(new LinearLayout.LayoutParams(target, (int) (1.0f * height / width * target)));
            // Clears progress left over from the item this recycled row showed before.
            photoHolder.photo.getProgressBar().setProgress(0);
            String imgUrl;
            if (itemType == VIEW_TYPE_IMAGE) {
                imgUrl = tagNote.getPhotoUrl();
            } else {
                // For video notes, the video URL with a fixed query suffix is loaded as the
                // thumbnail image.
                imgUrl = tagNote.getVideoUrl() + "?vframe/jpg/offset/0/w/800/rotate/auto";
            }
            // The media symbol is shown only on video rows and has to be set on every bind,
            // because rows of both kinds use the same layout.
            photoHolder.symbol.setVisibility(itemType == VIEW_TYPE_VIDEO ? View.VISIBLE : View.GONE);
            // The photo's tag holds the last URL requested for it, so a recycled row that already
            // shows this URL is not loaded again.
            if (imgUrl != null && !imgUrl.equals(photoHolder.photo.getTag())) {
                ImageLoaderUtils.displayPic(imgUrl, photoHolder.photo, true, true, true, Config.RGB_565, null, null, true);
                photoHolder.photo.setTag(imgUrl);
            }
            // An empty description hides the text view instead of leaving a blank line under the
            // image.
            if (TextUtils.isEmpty(tagNote.getDesc())) {
                photoHolder.desc.setVisibility(View.GONE);
            } else {
                photoHolder.desc.setVisibility(View.VISIBLE);
                photoHolder.desc.setText(tagNote.getDesc());
            }
        }


        return convertView;
    }

    class PhoteHolder {
        HeightFollowWidthImageView photo;
        View photoContainer, symbol;
        TextView desc;
    }

    class VideoHolder {
        HeightFollowWidthVideoLayout videoContainer;
        VideoViewDisplay video;
        ProgressBar dldProgress, progress;
        TextView desc;
        ImageView videoBg;
        ImageButton play;
    }

    class NoteHolder {
        TextView note;
    }
}
