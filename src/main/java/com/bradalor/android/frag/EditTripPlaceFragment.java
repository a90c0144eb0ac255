/*
 * Lists places for the hosting TripEditPlaceActivity and adds a footer row that offers creating an
 * entry named after the activity's current search text. Adapter, listeners and initial shown state
 * can be set before the view exists. Each setter stores the value and applies it at once only if
 * the view is already built; onViewCreated applies the stored values otherwise. The footer text
 * and visibility are refreshed on every resume through applyFooter.
 */
package com.bradalor.android.frag;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.TripEditPlaceActivity;

public class EditTripPlaceFragment extends ListFragment {
	View mFooter;
	View mFooterContainer;
	TextView mFooterText;

	View.OnClickListener mOnFooterClickListener;
	AdapterView.OnItemClickListener mOnItemClickListener;
	ListView mListView;
	/**
	 * Stored until onViewCreated passes it to setListShown, since the list container does not
	 * exist earlier.
	 */
	boolean pendingListShown = false;
	BaseAdapter mAdapter;

	public void notifyDataChanged() {
		// Requires setListAdapter to have been called first; mAdapter is otherwise null.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		applyFooter();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListView = getListView();
		mListView.setSelector(R.drawable.selector_bg_list_item_common);
		mListView.setDivider(getResources().getDrawable(R.drawable.divider));
		mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setFooterDividersEnabled(true);
		int padding = getResources().getDimensionPixelSize(
				R.dimen.default_padding_small);
		mListView.setPadding(padding, 0, padding, 0);
		mFooter = getActivity().getLayoutInflater().inflate(
				R.layout.edit_place_list_footer, null);
		mFooterContainer = mFooter
				.findViewById(R.id.edit_place_create_node_footer);
		mFooterText = (TextView) mFooter
				.findViewById(R.id.edit_place_create_node_text);
		mFooterContainer.setOnClickListener(mOnFooterClickListener);
		// The footer is added before the adapter is set, which ListView on older platform versions
		// requires.
		mListView.addFooterView(mFooter);
		mListView.setAdapter(mAdapter);
		setListShown(pendingListShown);
	}

	/**
	 * Overloads rather than overrides the ListFragment method, taking a BaseAdapter so
	 * notifyDataChanged can reach notifyDataSetChanged.
	 */
	public void setListAdapter(BaseAdapter adapter) {
		this.mAdapter = adapter;
		if (mListView != null) {
			mListView.setAdapter(mAdapter);
		}
	}

	public void setPendingListShown(boolean pendingListShown) {
		this.pendingListShown = pendingListShown;
	}

	public void setOnFooterClickerLister(View.OnClickListener listener) {
		this.mOnFooterClickListener = listener;
		// Before onViewCreated the listener is only stored and applied there.
		if (mFooter != null) {
			mFooter.findViewById(R.id.edit_place_create_node_footer)
					.setOnClickListener(listener);
		}
	}

	public void setOnListItemClickListener(
			AdapterView.OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
		if (mListView != null) {
			mListView.setOnItemClickListener(listener);
		}
	}

	/**
	 * Casts the host to TripEditPlaceActivity, so any other host fails here. Needs the footer
	 * views, which exist after onViewCreated; onResume always follows that. Empty search text
	 * hides the footer and fills the format with an empty string. Otherwise the text is wrapped in
	 * double quotes and the footer is shown.
	 */
	public void applyFooter() {
		if (getActivity() != null) {
			String text = ((TripEditPlaceActivity) getActivity())
					.getCurrentSearchText();
			if (TextUtils.isEmpty(text)) {
				text = String.format(
						getString(R.string.edit_place_attraction_create), "");
				mFooterContainer.setVisibility(View.GONE);
			} else {
				text = String.format(
						getString(R.string.edit_place_attraction_create), "\""
								+ text + "\"");
				mFooterContainer.setVisibility(View.VISIBLE);
			}
			mFooterText.setText(text);
		}
	}

}
