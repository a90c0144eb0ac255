package com.bradalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items. The list given to the constructor or to setContents is kept,
 * not copied, and may be null, which counts as empty. Every change through this class notifies
 * the observers.
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mContent;

	public AbstractListAdapter(Context context, List<T> content) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mContent = content;
	}

	public void addAll(List<T> content) {
		if (content == null) {
			return;
		}
		if (mContent == null) {
			mContent = new ArrayList<T>();
		}
		mContent.addAll(content);
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		if (mContent == null) {
			mContent = new ArrayList<T>();
		}
		mContent.add(item);
		notifyDataSetChanged();
	}

	public void addItem(int index, T item) {
		if (mContent == null) {
			mContent = new ArrayList<T>();
		}
		mContent.add(index, item);
		notifyDataSetChanged();
	}

	/**
	 * The kept list itself, or null when none is set.
	 */
	public List<T> getContents() {
		return mContent;
	}

	@Override
	public int getCount() {
		return mContent == null ? 0 : mContent.size();
	}

	/**
	 * Null for a position outside the list.
	 */
	@Override
	public T getItem(int position) {
		if (mContent == null || position < 0 || position >= mContent.size()) {
			return null;
		}
		return mContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void removeItem(Object item) {
		if (mContent != null && mContent.remove(item)) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Null clears the list.
	 */
	public void setContents(List<T> content) {
		mContent = content;
		notifyDataSetChanged();
	}

}
