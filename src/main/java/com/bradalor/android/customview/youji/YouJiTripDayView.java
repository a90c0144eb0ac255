/*
 * Shows one trip day as a header with its day number and date, followed by an embedded node view
 * flagged as the day's default node. setTripDay stores the trip and day and rebuilds the display,
 * passing the day's first node to the default node view. That view is shown only when its node has
 * notes. Application, drag-parent and divider settings are forwarded to it, and onExit hides it
 * when a drag leaves it empty.
 */
package com.bradalor.android.customview.youji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.draggablegridview.drag.DragObject;
import com.bradalor.draggablegridview.drag.DragParent;

public class YouJiTripDayView extends LinearLayout implements YouJiNode {

    TextView dayView;
    TextView dateView;

    View timeView;

    YouJiNodeView mDefaultNodeView;
    Trip mTrip;
    TripDay mTripDay;

    boolean isLastOneTripDay;

    BradaLorApplication mApplication;

    public YouJiTripDayView(Context context) {
        this(context, null);
    }

    public YouJiTripDayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouJiTripDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The default node view is flagged here, before any setTripDay, because its setNode branches
     * on that flag.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.edit_trip_item_time_with_defaultnode, this, true);
        timeView = view.findViewById(R.id.edit_trip_time);

        dayView = (TextView) timeView.findViewById(R.id.edit_trip_item_time_day);
        dateView = (TextView) timeView.findViewById(R.id.edit_trip_item_time_date);
        mDefaultNodeView = (YouJiNodeView) view.findViewById(R.id.edit_trip_time_defaultnode);
        mDefaultNodeView.setIsDefaultNode(true);
        isLastOneTripDay = true;
    }

    private boolean isLastNodeItem(int index) {
        return index >= mTripDay.getCurrentNodeList().size() - 1;
    }

    private void notifyUpdateUI() {
        if (mTripDay != null) {

            // The edit_trip_days string is a format pattern filled with the day number.
            dayView.setText(String.format(this.getContext().getString(R.string.edit_trip_days), mTripDay.getDay()));
            dateView.setText(DateUtils.longString2(this.getContext(), mTripDay.getTripDate()));
            setTag(mTripDay);

            // The first node in the day's list serves as the default node; a null or empty list
            // passes null, which leaves the default view hidden.
            Node defaultNode = null;
            if ( mTripDay.getCurrentNodeList() != null && mTripDay.getCurrentNodeList().size() > 0) {
                defaultNode = mTripDay.getCurrentNodeList().get(0);
            }
            mDefaultNodeView.setNode(mTrip, defaultNode);
            // The divider below the default node is hidden only when the day has exactly one node.
            // A null list keeps it visible, and so does a list of two or more nodes; three nodes,
            // for example, show it.
            mDefaultNodeView.setContentDividerVisibility(mTripDay.getCurrentNodeList() != null && mTripDay.getCurrentNodeList().size() == 1 ? false : true);
            // Visibility is decided after setNode, which has already set the grid's visibility
            // from the same note list.
            if(defaultNode != null && defaultNode.getCurrentNoteList() != null && defaultNode.getCurrentNoteList().size() != 0){
                mDefaultNodeView.setVisibility(View.VISIBLE);
            }else{
                mDefaultNodeView.setVisibility(View.GONE);
            }
        }
    }

    public YouJiNodeView getDefaultYoujiNodeView() {
        return mDefaultNodeView;
    }

    @Override
    public String getName() {
        return this.toString();
    }

    public View getTimeView() {
        return timeView;
    }

    public TripDay getTripDay() {
        return mTripDay;
    }

    @Override
    public void onEnter(DragObject dragObject, YouJiNode enter) {
        if (dragObject != null) {
            if (mDefaultNodeView.getVisibility() != View.VISIBLE) {
            }
        }
    }

    @Override
    public void onExit(DragObject dragObject, YouJiNode enter) {
        // This acts only when the drag has moved into some other node: not nowhere, not this day
        // and not its default node. If the default grid would then be empty (no children, or its
        // one child is the dragged item), the default node is told of the exit and hidden.
        if(dragObject != null && enter != this && enter != null && enter != mDefaultNodeView ){
            if(mDefaultNodeView.getNodeContentView().getChildCount() == 0 || (dragObject.dragSource == mDefaultNodeView.getNodeContentView() && mDefaultNodeView.getNodeContentView().getChildCount() == 1)){
                mDefaultNodeView.onExit(dragObject, enter);
                mDefaultNodeView.setVisibility(View.GONE);
            }
        }
    }

    public void setApplication(BradaLorApplication application) {
        mApplication = application;
        mDefaultNodeView.setApplication(mApplication);
    }

    public void setContentViewDividerVisibility(boolean visible) {
        mDefaultNodeView.setContentDividerVisibility(visible);
    }

    public void setDragParent(DragParent dragParent) {
        mDefaultNodeView.setDragParent(dragParent);
    }

    /**
     * Replaces both references and refreshes the whole display at once; a null tripDay leaves
     * every widget unchanged.
     */
    public void setTripDay(Trip trip, TripDay tripDay) {
        mTrip = trip;
        mTripDay = tripDay;
        notifyUpdateUI();
    }
}
