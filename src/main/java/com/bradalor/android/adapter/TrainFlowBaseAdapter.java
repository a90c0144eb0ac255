/*
 * Fills a ViewGroup, set via setContainer, with child views from subclasses. notifyDataChanged
 * removes every child and re-adds getView(i) for each position in order, so no view is reused.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class TrainFlowBaseAdapter {

    protected ViewGroup mContainer;

    protected Context mContext;

    public TrainFlowBaseAdapter(Context context){
        mContext = context;
    }

    public void setContainer(ViewGroup container){
        mContainer = container;
    }

    /**
     * Force view reload
     */
    public void notifyDataChanged(){
        // Does nothing until setContainer has been called with a non-null group.
        if(mContainer!=null){
            mContainer.removeAllViews();
            int cnt = getCount();
            for(int i=0;i<cnt;i++){
                mContainer.addView(getView(i));
            }
            mContainer.requestLayout();
        }
    }

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract View getView(int position);
}
