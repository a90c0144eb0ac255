package com.bradalor.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of two columns with an optional second row below. Subclasses make the views in the
 * hooks, which run from this constructor, before the subclass's own constructor body.
 */
public abstract class SeparateColumnsView extends LinearLayout {

	protected Context mContext;

	protected LayoutInflater mInflater;

	public SeparateColumnsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		setOrientation(VERTICAL);

		LinearLayout row1 = new LinearLayout(context);
		row1.setOrientation(HORIZONTAL);
		row1.addView(onCreateColumn1());
		row1.addView(onCreateColumn2());
		addView(row1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		View row2 = onCreateRow2();
		if (row2 != null) {
			addView(row2);
		}
	}

	/** The left column; its layout params are kept. */
	protected abstract View onCreateColumn1();

	/** The right column; its layout params are kept. */
	protected abstract View onCreateColumn2();

	/** The row below the columns, or null for none. */
	View onCreateRow2() {
		return null;
	}
}
