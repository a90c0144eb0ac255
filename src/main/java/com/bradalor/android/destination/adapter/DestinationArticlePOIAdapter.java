/*
 * Binds DestinationFeatureAttraction items to list rows that show a photo, the name and a star
 * rating. Spacer views give the first row top padding and the last row bottom padding, and the
 * photo's scale type changes as the image loader reports progress.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.DestinationFeatureAttraction;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class DestinationArticlePOIAdapter extends ArrayAdapter<DestinationFeatureAttraction> {

    private Context context;

    public DestinationArticlePOIAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    /**
     * Holds the row's subviews in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView image;
        TextView name;
        RatingBar score;
        View topPaddingView;
        View bottomPaddingView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_article_poi_item, null);
            viewHolder = new ViewHolder();
            viewHolder.topPaddingView=convertView.findViewById(R.id.topPadding);
            viewHolder.bottomPaddingView=convertView.findViewById(R.id.bottomPadding);
            viewHolder.image= (ImageView)convertView.findViewById(R.id.image);
            viewHolder.name =(TextView)convertView.findViewById(R.id.name);
            viewHolder.score=(RatingBar)convertView.findViewById(R.id.score);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        final DestinationFeatureAttraction attraction = getItem(position);
        
        boolean isFirst=position ==0;
        boolean isLast=position ==getCount()-1;
        final View topPaddingView = viewHolder.topPaddingView;
        final View bottomPaddingView = viewHolder.bottomPaddingView;
        // The first-row case is checked first, so a one-item list shows only the top spacer.
        if(isFirst){
            viewHolder.topPaddingView.setVisibility(View.VISIBLE);
            bottomPaddingView.setVisibility(View.GONE);
        }else if(isLast){
            topPaddingView.setVisibility(View.GONE);
            bottomPaddingView.setVisibility(View.VISIBLE);
        }else{
            topPaddingView.setVisibility(View.GONE);
            bottomPaddingView.setVisibility(View.GONE);
        }
        final  ImageView img = viewHolder.image;
        // A fixed query suffix is appended to the attraction's image URL before loading.
        ImageLoaderUtils.displayPic(attraction.getImageUrl() + "?imageView2/2/w/200", img, true, true, R.drawable.small_logo, true,Bitmap.Config.RGB_565,null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                // While loading, the image is centered without cropping.
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Only a non-null bitmap switches to center crop; failed or cancelled loads keep
                // CENTER_INSIDE.
                if(bitmap !=null) {
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        },true);

        viewHolder.name.setText(attraction.getName());
        try {
            // The score arrives as a string; for example "4.5" sets a rating of 4.5. A null or
            // non-numeric score throws and falls back to zero.
            float rate= Float.parseFloat(attraction.getUserScore());
            viewHolder.score.setRating(rate);
        }catch (Exception e) {
            viewHolder.score.setRating(0.0f);
        }

        return convertView;
    }
}
