package com.bradalor.android.adapter;

import android.util.SparseArray;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * A sectioned adapter whose subclass keeps its own count and position caches: the total in mCount
 * (-1 until counted) and the section and position in section of each flat position. Section -1
 * holds untitled leading items, which have no header. notifyDataSetChanged forgets the caches.
 */
public abstract class AdvancedSectionedBaseAdapter extends SectionedBaseAdapter {

	protected int mCount = -1;
	protected SparseArray<Integer> mSectionCache = new SparseArray<Integer>();
	protected SparseArray<Integer> mSectionPositionCache = new SparseArray<Integer>();

	protected int internalGetSectionCount() {
		return getSectionCount();
	}

	protected int internalGetCountForSection(int section) {
		return getCountForSection(section);
	}

	@Override
	public void notifyDataSetChanged() {
		mCount = -1;
		mSectionCache.clear();
		mSectionPositionCache.clear();
		super.notifyDataSetChanged();
	}

}
