/*
 * Holds the title row of a place in the trip editor, setting its location text from a string
 * resource and showing or hiding the "where" prompt; the node, the node view and the application
 * are only stored through their setters here.
 */
package com.bradalor.android.customview.youji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.model.Node;

/**
 * The title bar of a place in the trip editor: its icon, name, stars, and the "where" prompt.
 */
public class YouJiNodeTitleView extends LinearLayout {

	YouJiNodeView mYouJiNodeView;
	BradaLorApplication mApplication;
	Node mNode;

	public YouJiNodeTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setYouJiNodeView(YouJiNodeView view) {
		mYouJiNodeView = view;
	}

	public void setApplication(BradaLorApplication application) {
		mApplication = application;
	}

	public void setNode(Node node) {
		mNode = node;
	}

	/**
	 * The text child is looked up by id on every call, so this works only once the layout's
	 * children exist; before that findViewById returns null and setText throws.
	 */
	public void setTitle(int resId) {
		((TextView) findViewById(R.id.edit_trip_item_location_text)).setText(resId);
	}

	public void showLocationIndicator(boolean show) {
		findViewById(R.id.edit_trip_item_location_where).setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
