/*
 * Extends a list adapter for grid use by appending an optional full-width footer after the data
 * items. When the footer is enabled, getCount pads the last row with blank square placeholders so
 * the footer begins a new row. getItemViewType then uses that padded count to classify each
 * position as data, placeholder or footer. getView builds only the footer and placeholder cells
 * and returns null for data positions. The footer view is created once, cached, and forwards
 * clicks to the listener set by setOnFooterViewClickListener.
 */
package com.bradalor.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;

import java.util.List;

public abstract class GridFooterAdapter<T> extends AbstractListAdapter<T> {

	/**
	 * These types run 0 to 2, which is why getViewTypeCount returns 3.
	 */
	private static final int VIEW_TYPE_NORMAL = 0;
	private static final int VIEW_TYPE_FOOTER = 1;
	private static final int VIEW_TYPE_PLACEHOLDER = 2;
	private boolean footerViewEnable = false;
	private View footerView;
	/**
	 * With numColumns at 0 or below, no footer or placeholders are counted, even when the footer
	 * is enabled.
	 */
	private int numColumns = 1;
	public GridFooterAdapter(Context context, List<T> list,int numColumns) {
		super(context, list);
		this.numColumns = numColumns;
	}
	@SuppressWarnings("deprecation")
	private int getDisplayWidth(Activity activity){
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}
	@Override
	public int getCount() {
		int placeholderCount = 0;
		int itemCount = super.getCount();
		if(footerViewEnable && numColumns>0){
			// pad the last row with placeholders so the footer starts on its own row
			int mod = itemCount%numColumns;
			if(mod!=0){
				placeholderCount = numColumns - mod;
			}
			itemCount = itemCount + placeholderCount + 1;
		}
		return itemCount;
	}
	
	public View getFooterView() {
		return footerView;
	}

	@Override
	public int getItemViewType(int position) {
		int itemCount = super.getCount();
		int absCount = getCount();
		// Positions are classified only when padding was added; in the 10-slot example, 9 is the
		// footer, 7 and 8 are placeholders and 0 to 6 are data.
		if(absCount > itemCount){
			if(position==absCount-1){
				return VIEW_TYPE_FOOTER;
			} else if(position>itemCount-1){
				return VIEW_TYPE_PLACEHOLDER;
			} else{
				return VIEW_TYPE_NORMAL;
			}
		}
		return VIEW_TYPE_NORMAL;
	}
	
	private View.OnClickListener ml;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = null;
		int itemType = getItemViewType(position);
		if(itemType==VIEW_TYPE_FOOTER){
			if(footerView == null){
				// The footer is inflated once and reused; its width is the display width, so
				// mContext must be an Activity.
				footerView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_footer, null);
				AbsListView.LayoutParams alp = new AbsListView.LayoutParams(getDisplayWidth((Activity) mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(alp);
				footerView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener is looked up at click time, so it can be set or replaced
						// after the footer exists.
						if(ml!=null){
							ml.onClick(v);
						}
					}
				});
			}
			// Each bind makes the footer visible again, undoing any earlier
			// setFooterViewVisibility call that hid it.
			setFooterViewVisibility(View.VISIBLE);
			layout = footerView;
		} else if(itemType==VIEW_TYPE_PLACEHOLDER){
			if(convertView==null){
				// Placeholders are transparent square image views capped at 400 pixels that only
				// fill grid cells.
				HeightFollowWidthImageViewNoProgress item = new HeightFollowWidthImageViewNoProgress(mContext);
				item.setMaxHeight(400);
				item.setMaxWidth(400);
				item.setWHRatio(1);
				item.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
				convertView = item;
			}
			layout = convertView;
		}
		return layout;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	public boolean isFooterViewEnable() {
		return footerViewEnable;
	}
	
	public void setFooterViewVisibility(int visibility){
		if(footerView!=null){
			footerView.setVisibility(visibility);
		}
	}

	public void setOnFooterViewClickListener(View.OnClickListener l){
		ml = l;
	}
	
	public void setFootreViewEnable(boolean footerViewEnable) {
		this.footerViewEnable = footerViewEnable;
	}
}
