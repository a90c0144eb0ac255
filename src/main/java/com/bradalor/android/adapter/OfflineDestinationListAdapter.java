/*
 * Binds a list of offline destinations to rows showing a bilingual title, a cover image, a
 * download control and links to articles, plans, points of interest and tips. At most one row is
 * expanded at a time, and it is tracked by currentPosition. Tapping a collapsed row collapses the
 * previously expanded row if it is on screen, then animates the tapped row open and scrolls the
 * list so the row fits. A long press records the destination for deletion in the download agent
 * and asks for confirmation through the fragment set by setFragment. Row views are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.bradalor.android.adapter;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.DestinationTripsActivity;
import com.bradalor.android.R;
import com.bradalor.android.customview.DownloadImageView;
import com.bradalor.android.destination.DestinationAllPOIActivity;
import com.bradalor.android.destination.DestinationArticleListActivity;
import com.bradalor.android.destination.DestinationPlanListActivity;
import com.bradalor.android.destination.DestinationTipsActivity;
import com.bradalor.android.frag.MyOfflineDestinationsFragment;
import com.bradalor.android.manager.ShareManager;
import com.bradalor.android.model.Destination;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.utils.ImageLoaderUtils;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;

public class OfflineDestinationListAdapter extends ArrayAdapter<Destination> {
	/**
	 * Stored by setOnSpandAnimationStartListener; the code shown here never calls it.
	 */
	OnSpandAnimationStartListener listener;
	/**
	 * Adapter position of the expanded row; -1 means no row is expanded. lastPosition keeps the
	 * row that was expanded before it.
	 */
	int currentPosition;
	int lastPosition;
	/**
	 * Horizontal centre of a row in pixels, used as the scale pivot so the bottom panel grows from
	 * its top centre.
	 */
	int middle;
	int normalHeight;
	int expandHeight;
	int viewHeight;
	private Context mContext;
	private final String imageSize = "-600x360";
	/**
	 * Destination and position recorded by the share action; -1 means nothing has been shared yet.
	 */
	long lockedDestId = -1;
	int lockedPosition;
	  private MyOfflineDestinationsFragment fragment;
	FragmentActivity activity;
	ListView listView;
    /**
     * Reused by onAnimationEnd to read a row's visible area without allocating a Rect on every
     * animation.
     */
    Rect rect = new Rect();

	static class ViewHolder {
		View center_layout;
		DownloadImageView download;
		TextView textTitle;
		ImageView mImageView;
		View bottom_layout, article_layout,route_layout,travel_tips_layout,destination_layout;
		TextView articleText, destinationText, planText, travel_tips;
		View info_layout,rootView;
	}
	
	/**
	 * Sizes are computed only when an activity is given; with a null activity every size stays 0
	 * and getView would fail on the null activity.
	 */
	public OfflineDestinationListAdapter(FragmentActivity activity,ListView listView) {
		super(activity, 0);
		if (activity != null) {
			this.activity = activity;
			this.mContext = activity;
			this.listView = listView;
			currentPosition = -1;
			lastPosition = -2;
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					20, metrics);
			// Row width is the screen width minus 20dp of horizontal padding.
			int screenWidth = (int) (metrics.widthPixels - padding);
			middle = screenWidth / 2;
			normalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					130, metrics);
			// expanded height keeps the 600x360 image proportions
			float ratio = (float)screenWidth/600;
			// For example, a row width of 1080 pixels gives a ratio of 1.8 and an expanded height
			// of 648 pixels, matching the -600x360 image suffix.
			expandHeight = (int) (360 * ratio);
			viewHeight = metrics.heightPixels;
		}
	}

	/**
	 * Builds the label for one info link: the plain label when count is zero or less, or else the
	 * formatted count string with the part after the label drawn in a gray style.
	 */
	private SpannableString getInfoLbel(int resId1,int resId2,int count){
		SpannableString span = null;
		if(count <= 0){
			String articleLabel = activity.getString(resId1);
			span = new SpannableString(articleLabel);
		}else{
			int length = activity.getString(resId1).length();
			String text = String.format(activity.getString(resId2), count);
			span = new SpannableString(text);
			// The span starts one character past the plain label's length, so the formatted string
			// must begin with the label followed by one separator. For example, a 4-character
			// label and an 8-character result style characters 5 to 7.
			span.setSpan(new TextAppearanceSpan(activity.getApplicationContext(), R.style.TextStyle6_Gray2), length+1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.act_destination_item,
					null);
			holder = new ViewHolder();
			// Only the first row shows this top padding view, which adds space above the list.
			holder.rootView = convertView.findViewById(R.id.topPaddingView);
			holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.center_layout = convertView.findViewById(R.id.center_layout);
			holder.download = (DownloadImageView) convertView.findViewById(R.id.download);
			holder.bottom_layout = convertView.findViewById(R.id.bottom_layout);
			holder.info_layout = convertView.findViewById(R.id.info_layout);
			holder.planText = (TextView) convertView.findViewById(R.id.route);
			holder.articleText = (TextView) convertView.findViewById(R.id.article);
			holder.destinationText = (TextView) convertView.findViewById(R.id.destination);
			holder.travel_tips = (TextView) convertView.findViewById(R.id.travel_tips);
			holder.article_layout = convertView.findViewById(R.id.article_layout);
			holder.route_layout = convertView.findViewById(R.id.route_layout);
			holder.destination_layout = convertView.findViewById(R.id.destination_layout);
			holder.travel_tips_layout = convertView.findViewById(R.id.travel_tips_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Destination destination = getItem(position);
		// The download view is bound to the destination id before its state is read, so a recycled
		// row shows the state of the current item.
		holder.download.setShowfinishedIcon(false);
		holder.download.setDownloadID(destination.getId());
		boolean isFirst = position == 0 ;
        holder.rootView.setVisibility(isFirst?View.VISIBLE:View.GONE);
        
		// The task state is read only while the download service is connected; otherwise the view
		// keeps whatever state it already had.
		if (CYJDownloadAgent.getInstance().checkServiceConnectedState()) {
			int state = CYJDownloadAgent.getInstance().getTaskState(destination.getId());
			holder.download.setState(state);
		}
		LayoutParams centerParam =  (LayoutParams) holder.center_layout.getLayoutParams();
		
		// Recycled views must be reset in both branches, because a view that was expanded for one
		// item can be rebound to another.
		if(currentPosition == position){
			holder.bottom_layout.setVisibility(View.VISIBLE);
			holder.info_layout.setVisibility(View.VISIBLE);
			centerParam.height = expandHeight;
			holder.center_layout.setLayoutParams(centerParam);
			
			holder.mImageView.setScaleType(ScaleType.FIT_START);
			holder.mImageView.setScaleType(ScaleType.CENTER_CROP);

			
		}else{
			holder.bottom_layout.setVisibility(View.GONE);
			centerParam.height = normalHeight;
			holder.center_layout.setLayoutParams(centerParam);
			
			holder.mImageView.setScaleType(ScaleType.CENTER_CROP);
		}
		
		
		// The size suffix requests the 600x360 version of the image, which is the proportion
		// expandHeight keeps.
		ImageLoaderUtils.displayPic(destination.getImageUrl()+imageSize, holder.mImageView,
				true, true, null, true);
		// The position is stored on bottom_layout and the whole row on center_layout, so both
		// listeners can get back from the tapped view to the row's adapter position.
		holder.bottom_layout.setTag(position);

		holder.center_layout.setTag(convertView);
		holder.center_layout.setOnClickListener(clickListener);
        holder.center_layout.setOnLongClickListener(longClickListener);
        String nameEn = destination.getNameEn().toUpperCase();
        String nameZh = destination.getNameZhCn();
        // The English name is placed last, so the style span runs from its length counted back
        // from the end of the combined string.
        SpannableString span = new SpannableString(nameZh+" "+nameEn);
        span.setSpan(new TextAppearanceSpan(activity.getApplicationContext(), R.style.TextStyle8),span.length()-nameEn.length(), span.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.textTitle.setText(span);
		holder.articleText.setText(getInfoLbel(R.string.destination_acticle, R.string.destination_index_articale_count, destination.getArticlesCount()));
		holder.planText.setText(getInfoLbel(R.string.destination_plan, R.string.destination_index_plan_count, destination.getPlansCount()));
		holder.destinationText.setText(getInfoLbel(R.string.destination_poi, R.string.destination_index_poi_count, destination.getPoiCount()));
		// Each link view carries its Destination in its tag, because the shared click listener
		// tells actions apart only by view id.
		holder.article_layout.setTag(destination);
		holder.article_layout.setOnClickListener(clickListener);
		holder.route_layout.setTag(destination);
		holder.route_layout.setOnClickListener(clickListener);
		holder.destination_layout.setTag(destination);
		holder.destination_layout.setOnClickListener(clickListener);
		holder.travel_tips_layout.setTag(destination);
		holder.travel_tips_layout.setOnClickListener(clickListener);
		holder.download.setTag(destination);
		holder.download.setOnClickListener(clickListener);
		return convertView;
	}

	/**
	 * Looks up the pressed row's destination, marks it as pending deletion in the download agent,
	 * and shows a confirmation dialog with request code 101. The delete itself happens wherever
	 * that request code is handled.
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
	        View convertView =(View)  v.getTag();
			View botton_layout = convertView.findViewById(R.id.bottom_layout);
			// Bounds are checked because the stored position can be out of range once the data set
			// shrinks.
			int position = (Integer) botton_layout.getTag();
			if(position >= 0 && position < getCount()){
				Destination destination = getItem(position);
				CYJDownloadAgent.getInstance().setDeleteID(destination.getId());
				// The dialog uses the fragment's FragmentManager, so setFragment must be called
				// before any long press.
				SimpleDialogFragment.createBuilder(mContext,fragment.getFragmentManager()).setTitle(R.string.app_name).setMessage(String.format(mContext.getString(R.string.offline_destination_content),destination.getNameZhCn())).setPositiveButtonText(R.string.delete).setNegativeButtonText(R.string.cancel).setRequestCode(101).show();
			}
			// Returning true consumes the event, so the row's click listener does not also expand
			// it.
			return true;
		}
	};
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.center_layout: {
				View convertView = (View) v.getTag();
				View botton_layout = convertView.findViewById(R.id.bottom_layout);
				int position = (Integer) botton_layout.getTag();
				// Tapping the row that is already expanded does nothing; there is no collapse on a
				// second tap.
				if(position != currentPosition){
					lastPosition = currentPosition;
					currentPosition = position;
					playExpandAnimation(convertView,v,botton_layout );
				}
			}
				break;
			case R.id.share_btn: {
				// Records the shared position and id, which unlockDestination and getLockedDestId
				// read later, then shares a mobile page URL built from the id.
				int position = (Integer) v.getTag();
				Destination destination = getItem(position);
				lockedPosition = position;
				String mesage = activity.getString(R.string.destination_sharing);
				mesage = String.format(mesage, activity.getIntent()
						.getStringExtra("destination_name"));
				lockedDestId = destination.getId();
				String url = "http://travel.example/destinations/show_mobile/"
						+ lockedDestId;
				String shareMsg=activity.getString(R.string.share_title_destination_wechat, activity.getIntent().getStringExtra("destination_name"));
				ShareManager.shareToWechat(activity,shareMsg,
						" ", url, getItem(0).getImageUrl(),
						true);
			}
				break;
			case R.id.article_layout: {
				Destination destination = (Destination) v.getTag();
				Intent intent = new Intent(activity,DestinationArticleListActivity.class);
				// The article list expects destination_id and destination_name, while the plan and
				// POI screens below expect id and name.
				intent.putExtra("destination_id", destination.getId());
				intent.putExtra("destination_name", destination.getNameZhCn());
				activity.startActivity(intent);
				break;
			}
			case R.id.route_layout: {
				Destination destination = (Destination) v.getTag();
				Intent intent = new Intent(activity,DestinationPlanListActivity.class);
				intent.putExtra("id", destination.getId());
				intent.putExtra("name", destination.getNameZhCn());
				activity.startActivity(intent);
				break;
			}
			case R.id.destination_layout: {
				Destination destination = (Destination) v.getTag();
				Intent intent = new Intent(activity,DestinationAllPOIActivity.class);
				intent.putExtra("id", destination.getId());
				intent.putExtra("name", destination.getNameZhCn());
				activity.startActivity(intent);
				break;
			}
			case R.id.travel_tips_layout: {
				
					Destination destination = (Destination) v.getTag();
					// Destinations with child destinations open the trips screen with the whole
					// Destination, titled with its name plus the trips suffix; the others open the
					// tips screen with the destination's content list.
					if(destination.isHasChildDestination()){
						
						Intent intent = new Intent(activity,DestinationTripsActivity.class);
						intent.putExtra("destination", destination);
						intent.putExtra("title", destination.getNameZhCn()+activity.getString(R.string.trips));
						activity.startActivity(intent);
					}else {
						ArrayList destinationContents = destination.getDestinationContents();
						Intent intent = new Intent(activity,DestinationTipsActivity.class);
						intent.putExtra("id", destination.getId());
						intent.putExtra("name", destination.getNameZhCn());
						intent.putExtra("data", destinationContents);
						activity.startActivity(intent);
					}
				break;
			}
			case R.id.download:{
				Destination destination = (Destination) v.getTag();
				final DownloadImageView imgView = (DownloadImageView) v;
				if (destination != null) {
					// The agent decides what to do, such as starting or pausing, from the state
					// currently shown on the view.
					CYJDownloadAgent.getInstance().operateDownloadTask(destination, imgView.getState());
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Collapses the previously expanded row, then grows the tapped row's image area from its
	 * current height to expandHeight while the bottom panel scales from 0 to 1, with both running
	 * together over 300 ms.
	 */
	private void playExpandAnimation(final View convertView,View center_layout,final View  bottom_layout ){
		// Adapter positions are shifted by one to list positions here, the same shift used by
		// setSelection and unlockDestination.
		updateView(lastPosition+1);
		bottom_layout.findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
		ObjectAnimator bottomAnimator =  ObjectAnimator.ofFloat(bottom_layout,"scaleY",0,1);
        bottom_layout.setPivotX(middle);
        bottom_layout.setPivotY(0);
        
        final LayoutParams params = (LayoutParams) center_layout.getLayoutParams();
        final View view = center_layout;
        view.setPivotX(middle);
        view.setPivotY(normalHeight);
        
		// Starting from the current height rather than normalHeight avoids a jump if the layout
		// height already differs.
		ValueAnimator heightAnimator = ValueAnimator.ofInt(params.height,expandHeight);
		heightAnimator.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				params.height = value;
				view.setLayoutParams(params);
			}
		});
		AnimatorSet set = new AnimatorSet();
		set.setDuration(300);
		set.play(heightAnimator).with(bottomAnimator);
		set.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				bottom_layout.setVisibility(View.VISIBLE);				
				// The panel becomes visible at scale 0 so it does not appear at full size before
				// the first animation frame.
				bottom_layout.setScaleY(0);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// The first row needs no scrolling. The last row is brought into view with
				// setSelection, using the same one-position shift.
				if(currentPosition != 0){
					if(currentPosition == getCount() -1){
						listView.setSelection(currentPosition+1);
					}else{
						// scroll so that the expanded item becomes fully visible
						int top = convertView.getTop();
						int height = convertView.getBottom()-top;
						convertView.getLocalVisibleRect(rect);
						if(top < 0){
							// A row cut off at the top scrolls down by its negative top, taking at
							// least 200 ms. For example, top -80 gives smoothScrollBy(-80, 200).
							int duration = Math.abs(top);
							if(duration < 200){
								duration = 200;
							}
							listView.smoothScrollBy(top,duration );
						}else{
							height += 20;
				
							// Compares the row height plus a 20-pixel margin with how much of the
							// row is visible. For example, a 700-pixel row showing 500 pixels
							// gives a distance of 220, which scrolls up by 220 over 220 ms.
							int dis = height - rect.bottom;
							if(dis > 0){
								int duration = 200;
								if(duration < dis){
									duration = dis;
								}
								listView.smoothScrollBy(dis, duration);
							}
						}
						
					}
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});

		set.start();
	
	    
	}
	
	/**
	 * Collapses the row at the given list position, but only while it is on screen. Rows that are
	 * off screen are collapsed by getView when they are rebound, since currentPosition no longer
	 * matches them.
	 */
	private void updateView(int position) {
        int visiblePosition = listView.getFirstVisiblePosition();  
        int offset = position - visiblePosition;  
        
        // A negative offset means the row is above the first visible child and has no view to
        // update.
        if ( offset < 0 ) {  
              
            return;  
        }  
        View view = listView.getChildAt(offset);  
        if ( view == null )  
            return; 
        ViewHolder holder = (ViewHolder) view.getTag();
        if(holder != null){
        	holder.bottom_layout.setVisibility(View.GONE);
    		LayoutParams centerParam =  (LayoutParams) holder.center_layout.getLayoutParams();
    		centerParam.height = normalHeight;
    		holder.center_layout.setLayoutParams(centerParam);
    		holder.mImageView.setScaleType(ScaleType.CENTER_CROP);
        	}
    }
	
	/**
	 * Shows the info panel again for the row at the given list position, if that row is currently
	 * on screen.
	 */
	private void unlockView(int position) {
        int visiblePosition = listView.getFirstVisiblePosition();  
        int offset = position - visiblePosition;  
        
        if ( offset < 0 ) {  
              
            return;  
        }  
        View view = listView.getChildAt(offset);  
        if ( view == null )  
            return; 
        ViewHolder holder = (ViewHolder) view.getTag();
        if(holder != null){
        	holder.info_layout.setVisibility(View.VISIBLE);
        }
    }
	
	public void setFragment(MyOfflineDestinationsFragment fragment) {
        this.fragment = fragment;
    }

    public MyOfflineDestinationsFragment getFragment(){
        return this.fragment;
    }
    
    public long getLockedDestId(){
    	return lockedDestId;
    }
    
	public void setOnSpandAnimationStartListener(OnSpandAnimationStartListener listener) {
		this.listener = listener;
	}
	
    public void unlockDestination(){
    	
    	// Uses the position recorded by the share action, shifted by one to a list position.
    	unlockView(lockedPosition+1);
    }
	
	/**
	 * Changes only which row getView expands on its next bind. Visible rows are neither redrawn
	 * nor animated here.
	 */
	public void setCurrentPosition(int position) {
		this.currentPosition = position;
	}

	public interface OnSpandAnimationStartListener {
		
		void  OnSpandAnimationStart(int position);
	}
}
