/*
 * An ArrayAdapter that shows each destination as a card with a cover image, its name and a place
 * count chosen by the destination's guide type. Tapping a card opens DestinationPOIActivity for
 * that destination. Row views are reused through ViewHolder, and the cover height is worked out
 * once from the screen width in the constructor.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.ImageViewWithProgress;
import com.bradalor.android.destination.DestinationPOIActivity;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.utils.ImageLoaderUtils;

public class DestinationAlbumAdapter extends ArrayAdapter<Destination> {
    static class ViewHolder {
        ImageViewWithProgress coverImage;
        TextView mTextName;
        TextView mTextPOICount;
        View contentView;
    }

    Context context;
    int imageHeight;
    private final String imageSize = "-o";

    public DestinationAlbumAdapter(Context context) {
        super(context, 0);
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Screen width less 30dp; on a screen 1080px wide at density 3 this is 1080 - 90 = 990px,
        // and the height is (int)(990 * 0.37) = 366px.
        int screenWidth = (int) (dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm));
        imageHeight = (int) (screenWidth * 0.37);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated, its cover gets the fixed height and FIT_XY so the image stretches
        // to that box, and the holder is stored as the view's tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_ablum_item, null);
            holder = new ViewHolder();
            holder.contentView = convertView.findViewById(R.id.content);
            holder.coverImage = (ImageViewWithProgress) convertView.findViewById(R.id.cover);
            // This cast needs the layout to place the cover inside a FrameLayout; otherwise it
            // throws ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)holder.coverImage.getLayoutParams();
            layoutParams.height = imageHeight;
            holder.coverImage.setLayoutParams(layoutParams);
            holder.coverImage.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
            holder.mTextName = (TextView) convertView.findViewById(R.id.name);
            holder.mTextName.getPaint().setFakeBoldText(true);
            holder.mTextPOICount = (TextView) convertView.findViewById(R.id.poi_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
    
        Destination m = getItem(position);
        // The imageSize suffix is appended to the destination's image URL.
        ImageLoaderUtils.displayPic(m.getImageUrl() + imageSize, holder.coverImage, true, true, null, true);
        holder.mTextName.setText(m.getName());
        String formatStr = "";
        DestinationPOIItem.DestinationPOIType type = m.getGuildType();
        // Each of the three guide types formats the same string with its own count; any other type
        // leaves the count text empty.
        switch (type) {
        case Attraction:
            formatStr = context.getResources().getString(R.string.travel_poi_count);
            formatStr = String.format(formatStr, m.getAttractionsCount());
            break;
        case Restaurant:
            formatStr = context.getResources().getString(R.string.travel_poi_count);
            formatStr = String.format(formatStr, m.getRestaurantsCount());
            break;
        case Activity:
            formatStr = context.getResources().getString(R.string.travel_poi_count);
            formatStr = String.format(formatStr, m.getActivitiesCount());
            break;
        default:
            break;
        }
        holder.mTextPOICount.setText(formatStr);
        // The card is re-tagged on every bind, so the single shared click listener always reads
        // the destination now shown in a recycled row.
        holder.contentView.setTag(m);
        holder.contentView.setOnClickListener(clickListener);
        return convertView;
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Destination m = (Destination) view.getTag();
            Intent intent = new Intent(context, DestinationPOIActivity.class);
            intent.putExtra("id", m.getId());
            intent.putExtra("name", m.getName());
            intent.putExtra("type", m.getGuildType().toString());
            // NEW_TASK lets startActivity work when the adapter's context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    };
}
