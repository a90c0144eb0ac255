/*
 * Turns a ListView into a drag host. startDrag takes a DragObject placed at the last recorded
 * touch point; touch events then move it and track the DropTarget and YouJiNode children under the
 * finger. dispatchDraw paints the drag view above the rows with a short scale-up, and endDrag
 * resolves the drop and clears all drag state. While dragging, a finger moving into the top or
 * bottom band starts DragScroller, which reposts itself to keep scrolling the list. Call startDrag
 * only after a touch down has been seen, because endDrag resets the recorded point to 0,0.
 */
package com.bradalor.android.customview.youji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradalor.android.R;
import com.bradalor.android.utils.BitmapUtils;
import com.bradalor.draggablegridview.drag.DragObject;
import com.bradalor.draggablegridview.drag.DragParent;
import com.bradalor.draggablegridview.drag.DragView;
import com.bradalor.draggablegridview.drag.DropTarget;

public class YouJiDraggableListView extends ListView implements DragParent {
	public static final int DEFAULT_ANIMATION_DURATION = 200;
	static final String LOG_TAG = "DraggableScrollView";
	/**
	 * Factor the drag view is enlarged to while dragged; 1.1 adds 10% of its width and height,
	 * split evenly between both sides.
	 */
	private static final float DRAG_SCALE = 1.1f;
	protected int mDownX = -1;
	protected int mDownY = -1;
	protected DragObject mDragObject;
	protected DropTarget mDropTarget;
	protected int mLastX = -1;
	protected int mLastY = -1;
	protected int mOffsetX;
	protected int mOffsetY;
	protected Rect mDragRect;
	protected boolean mTouching;
	protected boolean mEnableDrag = true;
	protected boolean mAutoContainer = true;
	protected boolean mDragging;
	static final boolean DEBUG = true;
	public static final int ANIMATION_SCALE_UP_DURATION = 200;
	private static final int ANIMATION_TYPE_SCALE = 1;
	private static final int ANIMATION_STATE_STARTING = 1;
	private static final int ANIMATION_STATE_RUNNING = 2;
	private static final int ANIMATION_STATE_DONE = 3;
	/**
	 * Becomes STARTING in startDrag, RUNNING at the first frame drawn after that, and DONE once
	 * the scale-up has lasted ANIMATION_SCALE_UP_DURATION ms; DONE draws the view at full scale.
	 */
	private int mAnimationState = ANIMATION_STATE_DONE;
	private long mAnimationStartTime;
	private int mAnimationType;
	private Bitmap mDragBitmap = null;
	private float mUpScrollStartYF;
	private float mDownScrollStartYF;
	private int mUpScrollStartY;
	private int mDownScrollStartY;
	/**
	 * Fraction of the inner height at the top (and, for the next field, at the bottom) that acts
	 * as an auto-scroll band; one third each leaves the middle third still.
	 */
	private float mDragUpScrollStartFrac = 1.0f / 3.0f;
	private float mDragDownScrollStartFrac = 1.0f / 3.0f;
	private float mDragUpScrollHeight;
	private float mDragDownScrollHeight;
	private DragScrollProfile mScrollProfile;
	/**
	 * Peak scroll speed in pixels per millisecond, reached when the finger is at the outer edge of
	 * a band.
	 */
	private float mMaxScrollSpeed = 1.0f;
	private DragScroller mDragScroller = new DragScroller();
	Paint mPaint;
	/**
	 * Half the width of the timeline point drawable, set in the constructor; the timeline is drawn
	 * this far right of the left padding.
	 */
	int mTranX;
	boolean mDrawTimeLine = false;
	
	DragListener mDragListener;

	/**
	 * Maps how deep the finger is in a scroll band (w is 0 at the band's inner edge and 1 at the
	 * padding edge) plus a time value to a scroll speed in pixels per millisecond.
	 */
	public interface DragScrollProfile {
		float getSpeed(float w, long t);
	}
	
	public YouJiDraggableListView(Context context) {
		this(context, null);
	}

	public YouJiDraggableListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public YouJiDraggableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// The default profile is linear and ignores the time: with mMaxScrollSpeed 1.0 and the
		// finger halfway into a band, speed is 0.5 px/ms, so a 16 ms step scrolls 8 px.
		mScrollProfile = new DragScrollProfile() {
			@Override
			public float getSpeed(float w, long t) {
				return mMaxScrollSpeed * w;
			}
		};
		mPaint = new Paint();
		mPaint.setColor(context.getResources().getColor(R.color.content_bg_hint));
		mPaint.setStrokeWidth(6.0f);
		int[] tl = BitmapUtils.getBitmapSize(context, R.drawable.ic_trips_timeline_red_point);
		mTranX = tl[0]/2;
	}

	/**
	 * Recomputes the band edges from the current height and padding, and runs on every size
	 * change. Example: height 900 with no padding gives an up band of y < 300, a down band of y >
	 * 600, and band heights of 300 each.
	 */
	private void updateScrollStarts() {
		final int pl = getPaddingTop();
		final int pr = getHeight() - pl - getPaddingBottom();

		mUpScrollStartYF = pl + (pr * mDragUpScrollStartFrac);
		mDownScrollStartYF = pl + (pr * (1 - mDragDownScrollStartFrac));

		mUpScrollStartY = (int) mUpScrollStartYF;
		mDownScrollStartY = (int) mDownScrollStartYF;

		mDragUpScrollHeight = (mUpScrollStartYF - pl);
		mDragDownScrollHeight = ((pl + pr) - mDownScrollStartYF);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateScrollStarts();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn before super.dispatchDraw so the rows paint over the line, and only when the
		// adapter has rows.
		if(mDrawTimeLine && getAdapter() != null && getAdapter().getCount() > 0){
			int lineX = getPaddingLeft() + mTranX;
			canvas.drawLine(lineX, getPaddingTop(), lineX, getMeasuredHeight(), mPaint);
		}
		super.dispatchDraw(canvas);
		if (mDragObject != null) {
			final DragView dragView = mDragObject.dragView;
			// The first frame after startDrag stamps the animation start and hides the source
			// view, since from now on it is painted here from its snapshot.
			if (mAnimationState == ANIMATION_STATE_STARTING) {
				mAnimationStartTime = SystemClock.uptimeMillis();
				mAnimationState = ANIMATION_STATE_RUNNING;
				// When we switch this view to live from drawing mode, hide its
				// source
				// view.
				dragView.setVisibility(GONE);
			}

			// The drag view's top-left follows the touch point minus the object's offsets.
			int x = mDragObject.x - mDragObject.xOffset;
			int y = mDragObject.y - mDragObject.yOffset;
			int w = dragView.getWidth();
			int h = dragView.getHeight();
			
			// Extra pixels at full scale: a 100 px wide view gets 10, or 5 on each side.
			int widthDelta = (int)((DRAG_SCALE - 1)*w);
			int heightDelta = (int)((DRAG_SCALE - 1)*h);
			
			if (mAnimationState == ANIMATION_STATE_RUNNING) {

				// Calculate the duration of this animation as a fraction of
				// the full animation duration.
				float duration = ((float) (SystemClock.uptimeMillis() - mAnimationStartTime))
						/ ANIMATION_SCALE_UP_DURATION;

				if (duration >= 1.0f) {
					// The animation's over, so indicate as such and keep the
					// source view hidden.
					mAnimationState = ANIMATION_STATE_DONE;
					dragView.setVisibility(GONE);
				}

				// d runs from 0 to 1 across the 200 ms, so the rect grows from the view's own size
				// to full scale about its centre; at d = 0.5 a 100 px view extends 2.5 px each
				// way.
				float d = Math.min(duration, 1.0f);
				switch (mAnimationType) {
				case ANIMATION_TYPE_SCALE: {

					mDragRect = new Rect((int) (x - widthDelta * d / 2), (int) (y - heightDelta * d / 2),
							(int) (x + w + widthDelta * d / 2), (int) (y + h + heightDelta * d / 2));

					// Keeps frames coming every 10 ms while the state stays RUNNING.
					postInvalidateDelayed(10);
				}
					break;

				default:
					break;
				}
			} else {
				// After the animation has finished, the rect stays at full scale.
				mDragRect = new Rect(x - widthDelta / 2, y - heightDelta / 2, x + w + widthDelta / 2, y + h
						+ heightDelta / 2);
			}
			if (mDragRect != null) {
				mDragObject.dragView.drawOnCanvas(canvas, mDragRect);
			}

		}
	}

	/**
	 * Depth-first search for the first visible DropTarget whose bounds contain x,y in the group's
	 * coordinates. When it recurses into a child group, the point is shifted by that child's left
	 * and top. A DropTarget that is itself a ViewGroup is not searched inside, and null comes back
	 * if nothing matches.
	 */
	DropTarget findDropTarget(ViewGroup group, int x, int y) {
		final int N = group.getChildCount();
		for (int i = 0; i < N; i++) {
			View iv = group.getChildAt(i);
			if ((iv instanceof DropTarget) && iv.getVisibility() == View.VISIBLE) {
				Rect r = new Rect(iv.getLeft(), iv.getTop(), iv.getRight(), iv.getBottom());
				if (r.contains(x, y)) {
					return (DropTarget) iv;
				}
			} else if (iv instanceof ViewGroup && iv.getVisibility() == View.VISIBLE) {
				DropTarget ret = findDropTarget((ViewGroup) iv, x - iv.getLeft(), y - iv.getTop());
				if (ret != null) {
					return ret;
				}
			}
		}
		return null;
	}

	public View getChildInContainer(int index) {
		return getChildAt(index);
	}

	public int getChildIndexInContainer(View view) {
		return indexOfChild(view);
	}

	public ViewGroup getContainer() {
		return this;
	}

	public DragObject getDragObject() {
		return mDragObject;
	}

	/**
	 * Records the down point and ends any drag on up or cancel. Once a drag exists it returns
	 * true, so the rows stop getting events and onTouchEvent receives the rest of the gesture.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX() + getScrollX();
		int y = (int) event.getY() + getScrollY();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			mLastX = x;
			mDownX = x;
			mLastY = y;
			mDownY = y;
			mTouching = true;
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouching = false;
			mLastX = x;
			mLastY = y;
			endDrag(mDragObject);
			break;
		}
		
		if(mDragObject == null && !mDragging){
			return super.onInterceptTouchEvent(event);
		}
		return true;
	}
	
	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (mDragObject != null) {
			mDragObject.x += x - oldX;
			mDragObject.y += y - oldY;
			invalidate();
		}
	}
	
	/**
	 * Must run before mLastY is updated, so y can be compared with the previous point. Scrolling
	 * down starts only while the finger moves down inside the bottom band, and scrolling up only
	 * while it moves up inside the top band. A change of direction stops the running scroller
	 * first, since startScrolling is ignored while one is active; returning to the middle band
	 * stops it.
	 */
	void handleMoveEvent(int x, int y) {
		final int scrollDirCurrent = mDragScroller.getScrollDir();
		if (y > mLastY && y > mDownScrollStartY && scrollDirCurrent != DragScroller.DOWN) {
			if (scrollDirCurrent != DragScroller.STOP) {
				mDragScroller.stopScrolling(true);
			}
			mDragScroller.startScrolling(DragScroller.DOWN);
		} else if (y < mLastY && y < mUpScrollStartY && scrollDirCurrent != DragScroller.UP) {
			if (scrollDirCurrent != DragScroller.STOP) {
				mDragScroller.stopScrolling(true);
			}
			mDragScroller.startScrolling(DragScroller.UP);
		} else if (y >= mUpScrollStartY && y <= mDownScrollStartY && mDragScroller.isScrolling()) {
			mDragScroller.stopScrolling(true);
		}
	}
	
	/**
	 * Runnable that scrolls one step each time it runs and then posts itself again, until the list
	 * end is reached, stopScrolling removes it, or the abort flag is seen.
	 */
	private class DragScroller implements Runnable {
		public static final int STOP = -1;
		public static final int DOWN = 1;
		public static final int UP = 0;
		private boolean mAbort;
		private long tStart;
		private int scrollDir;

		public int getScrollDir() {
			// Returns STOP when idle, so callers can compare against a direction without checking
			// isScrolling.
			return mScrolling ? scrollDir : STOP;
		}

		private boolean mScrolling = false;

		public boolean isScrolling() {
			return mScrolling;
		}

		private long mPrevTime;
		private long mCurrTime;
		private int dy;
		private float dt;
		private float mScrollSpeed;

		public void run() {
			// Set by stopScrolling(false): the pending run exits without scrolling and does not
			// repost.
			if (mAbort) {
				mScrolling = false;
				return;
			}

			final int first = getFirstVisiblePosition();
			final int last = getLastVisiblePosition();
			final int count = getCount();
			final int pl = getPaddingTop();
			final int pr = getHeight() - pl - getPaddingBottom();

			if (scrollDir == UP) {
				final View topView = getChildAt(0);
				if (topView == null) {
					mScrolling = false;
					return;
				}
				// Stops when the first row sits exactly at the top padding, that is, when the list
				// is at its start.
				if (first == 0 && topView.getTop() == pl) {
					mScrolling = false;
					return;
				}

				// Speed uses the last touch y, so the closer the finger is to the top padding, the
				// faster the scroll. Up gives a positive speed, which moves rows down.
				mScrollSpeed = mScrollProfile.getSpeed(
						(mUpScrollStartYF - mLastY) / mDragUpScrollHeight, mPrevTime);
			} else {
				// Index of the last visible row among the children.
				final View bottomView = getChildAt(last - first);
				if (bottomView == null) {
					mScrolling = false;
					return;
				}
				// Stops when the last row is fully shown above the bottom padding.
				if (last == count - 1 && bottomView.getBottom() <= pr + pl) {
					mScrolling = false;
					return;
				}
				mScrollSpeed = -mScrollProfile.getSpeed(
						(mLastY - mDownScrollStartYF) / mDragDownScrollHeight, mPrevTime);
			}

			mCurrTime = SystemClock.uptimeMillis();
			// dt is the time since the previous step, so the distance moved depends on speed times
			// elapsed time rather than on how often run is called.
			dt = mCurrTime - mPrevTime;
			dy = Math.round(mScrollSpeed * dt);

			int first2;
			// A positive dy anchors the first visible row and moves it down; a negative one
			// anchors the last visible row and moves it up. Either way a single step is clamped to
			// the inner height.
			if (dy >= 0) {
				first2 = first;
				dy = Math.min(pr, dy);
			} else {
				first2 = last;
				dy = Math.max(-pr, dy);
			}

			int top = getChildAt(first2 - first).getTop() + dy;
			// Never pulls the first row below the top padding, so scrolling up stops flush with
			// the list start.
			if (first2 == 0 && top > pl) {
				top = pl;
			}

			// setSelectionFromTop takes the offset from the top padding, hence top - pl;
			// layoutChildren applies it before the next step reads child positions.
			setSelectionFromTop(first2, top - pl);
			layoutChildren();
			invalidate();

			mPrevTime = mCurrTime;
			post(this);
		}

		/**
		 * Does nothing while already scrolling; otherwise resets the timer so the first step's dt
		 * is measured from now.
		 */
		public void startScrolling(int dir) {
			if (!mScrolling) {
				mAbort = false;
				mScrolling = true;
				tStart = SystemClock.uptimeMillis();
				mPrevTime = tStart;
				scrollDir = dir;
				post(this);
			}
		}

		/**
		 * With now=true any pending run is removed at once; with now=false only the abort flag is
		 * set, so the next queued run ends the scrolling itself.
		 */
		public void stopScrolling(boolean now) {
			if (now) {
				removeCallbacks(DragScroller.this);
				mScrolling = false;
			} else {
				mAbort = true;
			}
		}
	}

	/**
	 * Works like the intercept, but also drives the drag. Moves update the drag object, the
	 * auto-scrolling, and the YouJiNode and DropTarget under the finger; up or cancel stops
	 * scrolling, lets the current node exit, and finishes the drop. Without a drag, the ListView's
	 * own handling applies.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX() + getScrollX();
		int y = (int) event.getY() + getScrollY();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			mLastX = x;
			mDownX = x;
			mLastY = y;
			mDownY = y;
			mTouching = true;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(mDragging){
				mDragScroller.stopScrolling(true);
			}
			YouJiNode youjiNode = findYouJiNode(x, y);
			if(mYouJiNode != null){
				// The exiting node is told which node the finger ended on, or is given itself if
				// the finger is on no node.
				mYouJiNode.onExit(mDragObject, youjiNode != null ? youjiNode : mYouJiNode);
				mYouJiNode = null;
			}
			mTouching = false;
			mLastX = x;
			mLastY = y;
			endDrag(mDragObject);
			break;

		case MotionEvent.ACTION_MOVE:
			if(mDragging){
				handleMoveEvent(x, y);
				youjiNode = findYouJiNode(x, y);
				if(youjiNode != null){
					if (mYouJiNode != youjiNode) {
						if (mYouJiNode != null) {
							mYouJiNode.onExit(mDragObject, youjiNode);
						}
						// onEnter receives the node being left, which may be null.
						youjiNode.onEnter(mDragObject, mYouJiNode);
						mYouJiNode = youjiNode;
					}
				}else if (mYouJiNode != null) {
					mYouJiNode.onExit(mDragObject, null);
					mYouJiNode = null;
				}
			}
			
			if (mDragObject != null) {
				mDragObject.x = x;
				mDragObject.y = y;
				invalidate();
	
				DropTarget dropTarget = findDropTarget(this, x, y);
				if (dropTarget != null) {
					if (mDropTarget != dropTarget) {
						if (mDropTarget != null) {
							mDropTarget.onDragExit(mDragObject);
						}
						mDragObject.dropTarget = dropTarget;
						mDropTarget = dropTarget;
						mDropTarget.onDragEnter(mDragObject);
					}
					// The current target gets onDragOver on every move, after an onDragEnter if it
					// has just changed.
					dropTarget.onDragOver(mDragObject);
				} else {
					if (mDropTarget != null) {
						mDropTarget.onDragExit(mDragObject);
						mDropTarget = null;
					}
				}
			}
			// Updated last so handleMoveEvent and the scroller compare against the previous point.
			mLastX = x;
			mLastY = y;
			break;
		}
		
		if(mDragObject == null && !mDragging){
			return super.onTouchEvent(event);
		}
		return true;
	}
	
	/**
	 * Unlike findDropTarget, this checks only direct children and does not descend into them.
	 */
	YouJiNode findYouJiNode(int x, int y){
		final int N = getChildCount();
		for (int i = 0; i < N; i++) {
			View iv = getChildAt(i);
			if ((iv instanceof YouJiNode) && iv.getVisibility() == View.VISIBLE) {
				Rect r = new Rect(iv.getLeft(), iv.getTop(), iv.getRight(), iv.getBottom());
				if (r.contains(x, y))
					return (YouJiNode) iv;
			}
		}
		return null;
	}
	
	YouJiNode mYouJiNode;
	
	/**
	 * A target under the last touch point overrides the one stored on the object; otherwise the
	 * stored one stays. The drop succeeds only if that target accepts it and onDrop returns true.
	 * The source is then told the result, the drag view is shown again, and the listener is
	 * informed. Called with null, it only clears the drag state.
	 */
	public void endDrag(DragObject dragObject) {
		if (dragObject != null) {
			DropTarget dropTarget = findDropTarget(this, mLastX, mLastY);
			if (dropTarget != null) {
				dragObject.dropTarget = dropTarget;
			}
			boolean success = false;
			if (dragObject.dropTarget != null) {
				if (dragObject.dropTarget.acceptDrop(dragObject)) {
					success = dragObject.dropTarget.onDrop(mDragObject);
				}
			}
			if (dragObject != null && dragObject.dragSource != null) {
				dragObject.dragSource.onDropCompleted(dragObject, success);
			}
			if (dragObject.dragView != null) {
				dragObject.dragView.setVisibility(VISIBLE);
				dragObject.dragView.onEndDrag();
			}
			if(mDragListener != null){
				mDragListener.onEndDrag(dragObject);
			}
		}
		mDragging = false;
		mDropTarget = null;
		mDragObject = null;
		mDragRect = null;
		// Zeroed, so a startDrag without a fresh touch down places the object at 0,0.
		mLastX = mLastY = 0;
		requestLayout();
		invalidate();
	}

	public void setDragListener(DragListener listener){
		mDragListener = listener;
	}
	
	public void setDrawTimeLineEnable(boolean enable){
		mDrawTimeLine = enable;
	}

	/**
	 * Uses the last touch point as the object's position, so call it during a gesture. Setting the
	 * STARTING state makes the next dispatchDraw begin the scale-up, and the target under the
	 * finger gets onDragEnter right away.
	 */
	public void startDrag(DragObject dragObject) {
		if (dragObject != null) {
			dragObject.x = mLastX;
			dragObject.y = mLastY;
			mDragObject = dragObject;
			if(mDragListener != null){
				mDragListener.onStartDrag(dragObject);
			}
			if (dragObject.dragView != null) {
				dragObject.dragView.onStartDrag();
			}
			mAnimationState = ANIMATION_STATE_STARTING;
			mAnimationType = ANIMATION_TYPE_SCALE;
			invalidate();

			DropTarget dropTarget = findDropTarget(this, mLastX, mLastY);
			if (dropTarget != null) {
				mDropTarget = dropTarget;
				dragObject.dropTarget = dropTarget;
				mDropTarget.onDragEnter(dragObject);
			}
			mDragging = true;
		}
	}
	
	public static interface DragListener{
		void onStartDrag(DragObject object);
		void onEndDrag(DragObject object);
	}
}
