/* Stand-in for MultiColumnListView of the PinterestLikeAdapterView library (com.huewu.pla, not served by any registry here): only the members the app calls. */
package com.huewu.pla.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.huewu.pla.lib.internal.PLA_AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A waterfall of two columns: each item goes under the shorter column, keeping its own height.
 * Items are made from the adapter when it is set and again when its data change.
 */
public class MultiColumnListView extends PLA_AbsListView {

	/**
	 * The column count is fixed at two in this stub, unlike the library, which reads it from XML
	 * attributes.
	 */
	private static final int COLUMNS = 2;

	private final LinearLayout mRow;
	private final LinearLayout[] mColumns = new LinearLayout[COLUMNS];
	private final List<View> mItems = new ArrayList<View>();
	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < COLUMNS; i++) {
			mColumns[i] = new LinearLayout(context);
			mColumns[i].setOrientation(LinearLayout.VERTICAL);
			mRow.addView(mColumns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		addView(mRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fill();
	}

	@Override
	protected View getItemView(int position) {
		return position < mItems.size() ? mItems.get(position) : null;
	}

	private void fill() {
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		int[] heights = new int[COLUMNS];
		int width = getWidth() / COLUMNS;
		List<View> old = new ArrayList<View>(mItems);
		mItems.clear();
		int count = getCount();
		// Every item view is made and kept at once here, unlike the library, which, like ListView,
		// makes only the items in sight and recycles them.
		for (int i = 0; i < count; i++) {
			final int position = i;
			View v = mAdapter.getView(i, i < old.size() ? old.get(i) : null, mColumns[0]);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					performItemClick(view, position, mAdapter.getItemId(position));
				}
			});
			int shortest = 0;
			for (int c = 1; c < COLUMNS; c++) {
				if (heights[c] < heights[shortest]) {
					shortest = c;
				}
			}
			mColumns[shortest].addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			if (width > 0) {
				v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				heights[shortest] += v.getMeasuredHeight();
			} else {
				heights[shortest]++;
			}
			mItems.add(v);
		}
	}
}
