/* Stand-in for the PinnedHeaderListView library (za.co.immedia), which no registry serves here: only the members the app calls. */
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for PinnedHeaderListView of the PinnedHeaderListView library (za.co.immedia), which the
 * Maven registry does not serve. A ListView over a SectionedBaseAdapter that keeps the header of
 * the section at the top drawn over the top of the list, until the next section's header pushes
 * it up. With any other adapter it is a plain ListView. The pinned header is only drawn: taps go
 * to the row below it.
 */
public class PinnedHeaderListView extends ListView {

	SectionedBaseAdapter mAdapter;
	View mHeader;
	int mHeaderType = -1;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		mHeader = null;
		mHeaderType = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAdapter == null || getChildCount() == 0) {
			return;
		}
		// Nothing is pinned while a list header or footer is at the top.
		int position = getFirstVisiblePosition() - getHeaderViewsCount();
		if (position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		int section = mAdapter.getSectionForPosition(position);
		int type = mAdapter.getSectionHeaderViewType(section);
		mHeader = mAdapter.getSectionHeaderView(section, type == mHeaderType ? mHeader : null, this);
		mHeaderType = type;
		// A section without a header (untitled leading items) pins nothing.
		if (mHeader == null) {
			return;
		}
		// Kept out of the list, the header needs its own params: a text view reads them when its
		// text changes.
		if (mHeader.getLayoutParams() == null) {
			mHeader.setLayoutParams(generateDefaultLayoutParams());
		}
		measureHeader();
		int headerHeight = mHeader.getMeasuredHeight();

		// The next section's header, once it reaches the pinned one, pushes it up.
		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getTop() >= headerHeight) {
				break;
			}
			if (position + i < mAdapter.getCount() && mAdapter.isSectionHeader(position + i)) {
				offset = child.getTop() - headerHeight;
				break;
			}
		}
		int saved = canvas.save();
		canvas.translate(getPaddingLeft(), offset);
		mHeader.draw(canvas);
		canvas.restoreToCount(saved);
	}

	void measureHeader() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams params = mHeader.getLayoutParams();
		int heightSpec;
		if (params != null && params.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		mHeader.layout(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
	}

}
