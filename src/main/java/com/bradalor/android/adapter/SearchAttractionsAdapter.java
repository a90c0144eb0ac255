/*
 * Shows a list of destination items two to a row: the row count is half the item count rounded up,
 * and row p binds item 2p on the left and item 2p+1 on the right. When the list length is odd, the
 * last row's right slot is hidden. Covers load through ImageLoaderUtils with a placeholder that
 * stays centered while loading and switches to center-crop once a bitmap arrives. A tap on either
 * half goes to the optional OnDestinationItemClickListener with the item and its index in the flat
 * list, not the row position. Only the first row gets a different top padding, worked out once in
 * the constructor.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class SearchAttractionsAdapter extends AbstractListAdapter<DestinationPOIItem> {

    /**
     * Callback for a tap on one half of a row; position is the item's index in the flat list (2p
     * or 2p+1), not the row.
     */
    public interface OnDestinationItemClickListener {
        public void onDestinationItemClick(DestinationPOIItem destinationPOIItem ,int position);
    }

    /**
     * When null, getView sets no click handlers.
     */
    OnDestinationItemClickListener onDestinationItemClickListener;
    int paddingFirst;
    int paddingHorizontal;

    public SearchAttractionsAdapter(Context c, List<DestinationPOIItem> dests, OnDestinationItemClickListener l) {
        super(c, dests);
        setOnDestinationItemClickListener(l);
        Resources res = mContext.getResources();
        paddingHorizontal = res.getDimensionPixelSize(R.dimen.default_padding_small);
        // Top padding used only for row 0: the small padding minus the small list spacing, which
        // is zero or negative if the spacing is not smaller.
        paddingFirst = paddingHorizontal - res.getDimensionPixelSize(R.dimen.default_list_spacing_small);
    }

    public void setOnDestinationItemClickListener(OnDestinationItemClickListener onDestinationItemClickListener){
        this.onDestinationItemClickListener = onDestinationItemClickListener;
    }

    class Holder {
        View item;
        View item2;

        HeightFollowWidthImageViewNoProgress cover;
        TextView name;
        TextView tripCount;

        HeightFollowWidthImageViewNoProgress cover2;
        TextView name2;
        TextView tripCount2;
    }

    @Override
    public int getCount() {
        // Rows are pairs rounded up: 5 items give (1+5)/2 = 3 rows, 4 items give 5/2 = 2 rows, and
        // 0 items give 0 rows.
        return (1+super.getCount())/2;
    }

    @Override
    public DestinationPOIItem getItem(int position) {
        // Takes a flat item index, not a row position; getView passes position*2 and position*2+1.
        return super.getItem(position);
    }

    @Override
    public View getView(final int position,  final View convertView, ViewGroup parent) {
        View v = convertView;
        final Holder holder;

        if (v == null) {
            v = mInflater.inflate(R.layout.search_destination_item, null);
            holder = new Holder() ;

            holder.item = v.findViewById(R.id.search_destination_item);
            holder.item2 = v.findViewById(R.id.search_destination_item_2);

            holder.cover = (HeightFollowWidthImageViewNoProgress)v.findViewById(R.id.search_destination_item_cover);
            holder.name = (TextView)v.findViewById(R.id.search_destination_item_name);
            holder.tripCount = (TextView)v.findViewById(R.id.search_destination_item_count);

            holder.cover2 = (HeightFollowWidthImageViewNoProgress)v.findViewById(R.id.search_destination_item_cover_2);
            holder.name2 = (TextView)v.findViewById(R.id.search_destination_item_name_2);
            holder.tripCount2 = (TextView)v.findViewById(R.id.search_destination_item_count_2);

            // The holder is kept in the view's tag so a recycled row skips the findViewById
            // lookups.
            v.setTag(holder);
        }
        else {
            holder = (Holder)v.getTag();
        }

        // The left slot always has an item, because getCount rounds up: row p < ceil(n/2) gives 2p
        // < n.
        final DestinationPOIItem item = getItem(position*2);

        final HeightFollowWidthImageViewNoProgress img = holder.cover;
        // The cover URL gets a fixed "-315x165" suffix, and small_logo is the placeholder.
        ImageLoaderUtils.displayPic(item.getImageUrl() + "-315x165",
                img,true, true,R.drawable.small_logo,true, Config.RGB_565, null, new ImageLoadingListener() {

            // While loading, the image is centered without cropping; only a completed non-null
            // bitmap switches it to center-crop, so a failure or a cancel leaves it centered.
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ((ImageView)img).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {

                if(loadedImage != null){
                    ((ImageView)img).setScaleType(ScaleType.CENTER_CROP);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        },false);

        holder.name.setText(item.getName());
        holder.tripCount.setText(String.format(mContext.getString(R.string.user_trips_info), item.getAttractionTripsCount()));

        if(onDestinationItemClickListener!=null){
            holder.item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Reports the flat index of the left item.
                    onDestinationItemClickListener.onDestinationItemClick(item,position*2);
                }
            });
        }

        // The right slot is filled only when that index exists: with 5 items, row 2 has left index
        // 4, and 2*2+1 = 5 is not < 5, so the right half is hidden.
        if(position*2+1 < mContent.size()){
            final DestinationPOIItem item2 = getItem(position*2+1);

            final HeightFollowWidthImageViewNoProgress img2 = holder.cover2;
            ImageLoaderUtils.displayPic(item2.getImageUrl() + "-315x165",
                    img2,true, true,R.drawable.small_logo,true, Config.RGB_565, null, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    ((ImageView)img2).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {

                    if(loadedImage != null){
                        ((ImageView)img2).setScaleType(ScaleType.CENTER_CROP);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            },false);

            holder.name2.setText(item2.getName());
            holder.tripCount2.setText(String.format(mContext.getString(R.string.user_trips_info), item2.getAttractionTripsCount()));
            if(onDestinationItemClickListener!=null){
                holder.item2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onDestinationItemClickListener.onDestinationItemClick(item2,position*2+1);
                    }
                });
            }
            holder.item2.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the slot's space in the layout.
            holder.item2.setVisibility(View.INVISIBLE);
        }

        // Padding is set on every bind because rows are recycled; only position 0 gets
        // paddingFirst as its top padding, and every other row gets 0.
        v.setPadding(paddingHorizontal, position == 0 ? paddingFirst : 0, paddingHorizontal, 0);
        return v;
    }

}
