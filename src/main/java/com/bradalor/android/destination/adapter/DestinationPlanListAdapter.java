/*
 * Binds travel plans to list rows whose cover image has one height shared by all rows. That height
 * is computed once from the screen width in the constructor and applied only when a row is
 * inflated. Each bind sets padding by position, loads the image and fills the text, hiding the
 * budget and place labels when their values are zero. Every row's content view gets the adapter
 * itself as click listener, and the plan is stored in that view's tag. onClick reads the plan back
 * and opens PlanActivity with its id and name.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.destination.PlanActivity;
import com.bradalor.android.model.DestinationPlan;
import com.bradalor.android.utils.ImageLoaderUtils;

public class DestinationPlanListAdapter extends ArrayAdapter<DestinationPlan> implements OnClickListener {

	/**
	 * Caches a row's views. The image and top layout heights are fixed once, when the holder is
	 * created.
	 */
	private static class ViewHolder {
		ImageView mImageView;

		TextView name;
		TextView days;
		TextView place;
		TextView budget;

		TextView desc;
		View contentLayout;
		View topLayout;
		View topPaddingView;
		View bottomPaddingView;
	}

	Context context;
	boolean isRecommend;
	/**
	 * Computed as screen width minus 30dp, times 0.52. For example, at a width of 1080px and
	 * density 3, 30dp is 90px, so (1080 - 90) * 0.52 = 514.8, which truncates to 514.
	 */
	int imageHeight;
	
	public DestinationPlanListAdapter(Context context) {
		// Resource id 0 is passed because getView inflates its own layout instead of using
		// ArrayAdapter's.
		super(context, 0);
		this.context = context;
		
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		imageHeight = (int) (displayMetrics.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, displayMetrics));
		// offical_height = offical_width * 0.52;
		imageHeight = (int) (imageHeight * 0.52);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_list_item, null);
			holder = new ViewHolder();
			holder.contentLayout = convertView.findViewById(R.id.content_layout);
			holder.topPaddingView = convertView.findViewById(R.id.topPadding);
			holder.bottomPaddingView = convertView.findViewById(R.id.bottomPadding);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.plan_image);
			// Heights are applied only at inflation, since every row shares imageHeight. The casts
			// assume the image sits in a RelativeLayout and the top layout in a LinearLayout;
			// otherwise a ClassCastException is thrown.
			RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) holder.mImageView.getLayoutParams();
			imageLayoutParams.height = imageHeight;
			holder.mImageView.setLayoutParams(imageLayoutParams);

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.days = (TextView) convertView.findViewById(R.id.days);
			holder.place = (TextView) convertView.findViewById(R.id.place);
			holder.budget = (TextView) convertView.findViewById(R.id.budget);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.topLayout = convertView.findViewById(R.id.top_layout);
			LinearLayout.LayoutParams topLayoutParams = (android.widget.LinearLayout.LayoutParams) holder.topLayout.getLayoutParams();
			topLayoutParams.height = imageHeight;
			holder.topLayout.setLayoutParams(topLayoutParams);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DestinationPlan item = getItem(position);
		// Only the first row gets top padding and only the last gets bottom padding. In a one-row
		// list the first branch wins, so that row gets top padding only. Every branch sets both
		// views because rows are recycled.
		boolean isFistPosition = position == 0 ? true : false;
		boolean isLastPosition = position == getCount()-1 ? true :false;
		final View topPaddingView = holder.topPaddingView;
		final View bottomPaddingView = holder.bottomPaddingView;
		if(isFistPosition){
			topPaddingView.setVisibility(View.VISIBLE);
			bottomPaddingView.setVisibility(View.GONE);
		}else if(isLastPosition){
			topPaddingView.setVisibility(View.GONE);
			bottomPaddingView.setVisibility(View.VISIBLE);
		}else{
			topPaddingView.setVisibility(View.GONE);
			bottomPaddingView.setVisibility(View.GONE);
		}
		final ImageView imageView = holder.mImageView;
		// The size suffix is appended directly to the plan's image URL.
		ImageLoaderUtils.displayPic(item.getImage_url() + "-630x330", imageView, true, true, null, true);
		holder.name.setText(item.getName());
		holder.desc.setText(item.getDescription());
		holder.days.setText(String.format(context.getString(R.string.destination_plan_days), item.getPlanDaysCount()));
		int budget = item.getBudget();
		// A zero budget hides the label, while any other value, negative included, is shown.
		if(budget == 0){
			holder.budget.setVisibility(View.GONE);
		}else{
			holder.budget.setVisibility(View.VISIBLE);
			holder.budget.setText(String.format(context.getResources().getString(R.string.destination_plan_budget), budget));
		}
		
		// A zero node count likewise hides the place label.
		if(item.getPlanNodesCount() == 0){
			holder.place.setVisibility(View.GONE);
		}else{
			holder.place.setVisibility(View.VISIBLE);
			holder.place.setText(String.format(context.getResources().getString(R.string.travel_poi_count), item.getPlanNodesCount()));
		}
		
		// The tag is reset on every bind, so a recycled row's click opens the plan it currently
		// shows, not an earlier one.
		holder.contentLayout.setTag(item);
		holder.contentLayout.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The cast relies on getView having tagged the content view with its DestinationPlan.
		DestinationPlan plan = (DestinationPlan) v.getTag();
		Intent intent = new Intent(context, PlanActivity.class);
		intent.putExtra("id", plan.getId());
		intent.putExtra("name", plan.getName());
		// This flag lets startActivity work from a context that is not an Activity, such as the
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public void setRecommend(boolean isRecommend){
		this.isRecommend = isRecommend;
	}

}
