package com.bradalor.draggablegridview.adapter;

import android.content.Context;
import android.view.View;

/**
 * The items of a DraggableGridView and a view for each.
 */
public abstract class DraggableGridAdapter {

	protected Context mContext;

	public DraggableGridAdapter(Context context) {
		mContext = context;
	}

	public abstract int getCount();

	public abstract Object getItem(int position);

	public abstract View getView(int position, View convertView);

}
