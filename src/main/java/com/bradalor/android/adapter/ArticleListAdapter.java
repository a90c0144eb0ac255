/*
 * Binds DestinationArticle items to reusable list rows, each showing a name, a title and a blurred
 * cover image. Rows cache their child views in a ViewHolder stored as the view's tag. An overlay
 * view appears only after the image loads, and padding computed once in the constructor is applied
 * on every bind.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.model.DestinationArticle;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class ArticleListAdapter extends AbstractListAdapter<DestinationArticle> {
    /**
     * Top padding for position 0 only: the small default padding minus the small list spacing,
     * e.g. 12px minus 4px gives 8px.
     */
    int paddingFirst;
    int paddingHorizontal;
	public  ArticleListAdapter(Context context, List<DestinationArticle> data) {
		super(context, data);
        paddingHorizontal=context.getResources().getDimensionPixelSize(R.dimen.default_padding_small);
        paddingFirst=paddingHorizontal-context.getResources().getDimensionPixelSize(R.dimen.default_list_spacing_small);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A null convertView means no row can be reused, so one is inflated and its children are
		// looked up once into the holder; recycled rows read the holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.destination_article_list_item, null);
			holder = new ViewHolder();
			holder.image = (HeightFollowWidthImageViewNoProgress) convertView
					.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.hazyLayer=convertView.findViewById(R.id.hazy_layer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DestinationArticle d = getItem(position);
        // Hidden on every bind so a recycled row drops the overlay of its previous item; the
        // listener below shows it only when this image completes loading.
        holder.hazyLayer.setVisibility(View.GONE);
        final View hazyLayer=holder.hazyLayer;
		// A fixed query suffix is appended to the article's image URL to request a center-cropped,
		// blurred 800x480 thumbnail.
		ImageLoaderUtils.displayPic(d.getImageUrl()+"?imageMogr2/thumbnail/!800x480r/gravity/center/crop/800x480/blur/4x5", holder.image, true,
                true, true, Bitmap.Config.RGB_565, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                hazyLayer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        },true);
		holder.name.setText(d.getName());
		holder.title.setText(d.getTitle());
        // Reset on every bind, since a recycled row once at position 0 would otherwise keep the
        // first-row top padding.
        convertView.setPadding(paddingHorizontal,position==0?paddingFirst:0,paddingHorizontal,0);

		return convertView;
	}

	static class ViewHolder {
		HeightFollowWidthImageViewNoProgress image;
		TextView name;
		TextView title;
        View hazyLayer;
	}
}
