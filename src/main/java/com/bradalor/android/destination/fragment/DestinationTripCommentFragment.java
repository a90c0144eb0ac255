/*
 * Shows a comment panel with a list, a text field and close and send buttons, and handles both
 * buttons itself. Closing removes this fragment from its manager.
 */
package com.bradalor.android.destination.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bradalor.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class DestinationTripCommentFragment extends Fragment implements View.OnClickListener {

	EditText text;
	PullToRefreshListView listView;

	private void remove() {
		// Enter animation 0 means none; on exit the panel slides out downward.
		getFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.slide_bottom_out).remove(this).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trip_read_comment_down:
			remove();
			break;
		case R.id.trip_read_comment_send:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.act_destination_trip_comment_fragment, null);
		View closeBtn = view.findViewById(R.id.trip_read_comment_down);
		listView = (PullToRefreshListView) view.findViewById(R.id.comment_list);
		text = (EditText) view.findViewById(R.id.trip_read_comment_content);
		View btn = view.findViewById(R.id.trip_read_comment_send);
		// Both buttons go to onClick, which tells them apart by view id.
		closeBtn.setOnClickListener(this);
		btn.setOnClickListener(this);
		return view;
	};
}
