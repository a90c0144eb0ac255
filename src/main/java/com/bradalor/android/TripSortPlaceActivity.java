/*
 * Shows a trip's places in a drag-and-drop list so the user can reorder them. onCreate loads the
 * trip from the "trip_id" extra and looks up an optional start node from "node_id".
 * TripSortPlaceAdapter serves both as list adapter and as drop listener, so the adapter applies
 * each reorder, while SectionController builds the floating row and limits where it may move. The
 * list then jumps to the day holding the start node, a guide toast appears on the first visit
 * only, and pause and resume are reported to the analytics agent.
 */
package com.bradalor.android;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.bradalor.android.adapter.TripSortPlaceAdapter;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDao;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.utils.ActivityUtils;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;

public class TripSortPlaceActivity extends ListActivity {


	BradaLorApplication mApplication;
	Trip mTrip;
	private TripSortPlaceAdapter mAdapter;
	/**
	 * Above 0.8 the speed is the item count divided by 0.01, that is 100 per item, so 20 places
	 * give 2000 and the list scrolls fast near the edge; otherwise the speed equals w, for example
	 * 0.5 gives 0.5.
	 */
	private DragSortListView.DragScrollProfile mDragScrollProfile = new DragSortListView.DragScrollProfile() {

        @Override
        public float getSpeed(float w, long t) {
            if (w > 0.8f) {
                return ((float) mAdapter.getCount()) / 0.01f;
            } else {
                return 1.0f * w;
            }
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // The split action bar option is set on the window before super.onCreate and before the
        // content view exists.
        if(ActivityUtils.hasSmartBar()){
            getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        }		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_trip_node_sort);
		
		mApplication = (BradaLorApplication) getApplication();
		long trip_id = getIntent().getLongExtra("trip_id", -1);
        long node_id = getIntent().getLongExtra("node_id", -1);
		if (trip_id != -1) {
			mTrip = mApplication.getDaoSession().queryBuilder(Trip.class)
					.where(TripDao.Properties.Id.eq(trip_id)).unique();
		}
		if (mTrip == null)
			finish();

        List<Node> nodeList = TripHelper.getNodeList(mTrip);
        Node mStartNode = null;
        // Linear search by id; a missing "node_id" (-1) or no match leaves the start node null and
        // the list stays at the top.
        for(Node node:nodeList){
            if(node_id == node.getId().longValue()){
                mStartNode = node;
                break;
            }
        }

		ActionBar mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setIcon(R.drawable.logo_b);
            if(ActivityUtils.hasSmartBar())ActivityUtils.setBackIcon(mActionBar,this.getResources().getDrawable(R.drawable.back_meizu));
        }

		DragSortListView lv = (DragSortListView) getListView();

		mAdapter = new TripSortPlaceAdapter(this, mApplication,mTrip);
		// Drops go straight to the adapter, which carries out the reorder.
		lv.setDropListener(mAdapter);
		lv.setDragScrollProfile(mDragScrollProfile);
		
		SectionController sectionController = new SectionController(lv, mAdapter);
		lv.setFloatViewManager(sectionController);
		
		setListAdapter(mAdapter);

        if(mStartNode != null){
            TripDay tripDay = TripHelper.getTripDayOfNode(mTrip, mStartNode);
            // Selection targets the adapter index of the node's day, not the node's own row.
            if(tripDay != null)setSelection(mAdapter.getIndex(tripDay));
        }
		
        if(!mApplication.getPreferences().getBoolean(getString(R.string.pref_bool_guide_trip_place_sort_msg_showed), false)){
        	Toast.makeText(this, R.string.trip_sort_place_msg, Toast.LENGTH_SHORT).show();
        	// The shown flag is saved at once with commit(), so the toast appears only until it
        	// has been stored.
        	mApplication.getPreferences().edit().putBoolean(getString(R.string.pref_bool_guide_trip_place_sort_msg_showed), true).commit();
        }
        
        PushAgent.getInstance(this).onAppStart();
        
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
   /**
    * Drags start from the R.id.drag_handle view in each row and removal is turned off;
    * mKeepPosition stays 0, so row 0 is the pinned row.
    */
   private class SectionController extends DragSortController {

		DragSortListView mDslv;
		private int mDragPosition;
		private TripSortPlaceAdapter mAdapter;
		private int mKeepPosition ;
		
		public SectionController(DragSortListView dslv, TripSortPlaceAdapter adapter) {
			super(dslv, R.id.drag_handle, 0, 0);
            setRemoveEnabled(false);
			mDslv = dslv;
			mAdapter = adapter;
			mKeepPosition = 0;
		}
		
		@Override
        public View onCreateFloatView(int position) {
			// Remembers the dragged position for the clamp in onDragFloatView.
			mDragPosition = position;
            View view = mAdapter.getView(position,null,mDslv);
            // setBackgroundResource resets the padding, so keep the original values
            int paddingLeft = view.getPaddingLeft();
            int paddingTop = view.getPaddingTop();
            int paddingRight = view.getPaddingRight();
            int paddingBottom = view.getPaddingBottom();
            view.setBackgroundResource(R.drawable.list_chosealbum_pressed);
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            return view;
        }
		
		/**
		 * Left empty, so the float view needs no cleanup here.
		 */
		public void onDestroyFloatView(View floatView) {
            // do nothing
        }
		
		/**
		 * When a row below the pinned row is dragged, its top is held under the pinned row: a
		 * pinned row bottom of 120 with a 2-pixel divider keeps position.y at 122 or more. If the
		 * pinned row is scrolled off screen, getChildAt returns null and no clamp applies.
		 */
		public void onDragFloatView(View floatView, Point position, Point touch) {
			super.onDragFloatView(floatView, position, touch);
			int first = mDslv.getFirstVisiblePosition();
			int dividerHeight = mDslv.getDividerHeight();
			View v = mDslv.getChildAt(mKeepPosition - first);
			if(v != null && mDragPosition > mKeepPosition){
	            int bottomLimit = v.getBottom() + dividerHeight;
	            if (position.y < bottomLimit) position.y = bottomLimit;
			}
		}

		/**
		 * Drag start is left to the base controller's handle detection.
		 */
		public int startDragPosition(MotionEvent ev) {
			return super.startDragPosition(ev);
			
		}
		
	}
	
}
