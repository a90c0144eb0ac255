/*
 * Shows a trip as a full-screen dialog card with no title, holding the cover, author avatar, name
 * and summary. Tapping anywhere on the card opens the trip screen with the node given at
 * construction preselected. Tapping outside dismisses the dialog.
 */
package com.bradalor.android.destination.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.TripVerticalTrainFlowActivity;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.model.DestinationTripTagTrip;
import com.bradalor.android.utils.ImageLoaderUtils;

/**
 * Data comes through the constructor, which keeps it in the arguments, so a fragment rebuilt by
 * the no-arg constructor reads it back when it makes its view.
 */
@SuppressLint("ValidFragment")
public class DestinationDialogFragment extends DialogFragment implements
		View.OnClickListener {
	DestinationTripTagTrip tripContent;
	/**
	 * May be null, since it is stored and read back through the Bundle as a Serializable. onClick
	 * passes it as the preselected node.
	 */
	Long nodeId;
	View contentView;
	TextView tripName;
	TextView tripSummary;
	ImageView userAvatar;
	HeightFollowWidthImageView coverImage;

	public DestinationDialogFragment() {
	}

	public DestinationDialogFragment(DestinationTripTagTrip content, Long nodeId) {
		super();
		Bundle args = new Bundle();
		args.putParcelable("trip", content);
		args.putSerializable("node_id", nodeId);
		setArguments(args);
	}

	/**
	 * The size suffix is appended to the cover URL every time, and the start date goes into the
	 * summary exactly as it arrives.
	 */
	private void setData(DestinationTripTagTrip trip) {
		ImageLoaderUtils.displayPic(trip.getCoverImageUrl() + "-600x400",
				coverImage, true, true, null, false);
		ImageLoaderUtils.displayPic(trip.getUser().getImage(), userAvatar, true, true, R.drawable.thumbnail_a_default, null, false);
		tripName.setText(trip.getName());
		String summary = getString(R.string.destination_trip_infos);
		summary = String.format(summary, trip.getStartDate(), trip.getDays(),
				trip.getPhotosCount());
		tripSummary.setText(summary);
	}

	/**
	 * Uses tripContent and nodeId, which are read in onCreateView, so it only works while the view
	 * exists.
	 */
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(getActivity(),
				TripVerticalTrainFlowActivity.class);
		intent.putExtra("trip_id", tripContent.getId());
		intent.putExtra("trip_name", tripContent.getName());
		intent.putExtra("default_selection_id", nodeId);
		intent.putExtra("default_selection_type", "Node");
		intent.putExtra("from_server", Boolean.valueOf(true));
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate because the style must be chosen before the dialog is created.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_Fullscreen);
		
		setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.act_destination_trip_dialog,
				null);
		tripName = (TextView) contentView.findViewById(R.id.trip_item_name);
		tripSummary = (TextView) contentView
				.findViewById(R.id.trip_item_summary);
		userAvatar = (ImageView) contentView.findViewById(R.id.trip_item_avatar);
		coverImage = (HeightFollowWidthImageView) contentView
				.findViewById(R.id.trip_item_cover);
		// The whole card is the click target.
		contentView.setOnClickListener(this);
		tripContent = getArguments().getParcelable("trip");
		nodeId = (Long) getArguments().getSerializable("node_id");
		// Runs after the views it fills are found.
		setData(tripContent);
		// Clears the default dialog window background so only the inflated layout is drawn.
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return contentView;
	}

	/**
	 * Drops the view references so the fragment does not hold the destroyed view tree.
	 */
	@Override
	public void onDestroyView() {
		coverImage = null;
		userAvatar = null;
		tripSummary = null;
		tripName = null;
		contentView = null;
		// tripContent is cleared along with the views; onCreateView reads it again.
		tripContent = null;
		super.onDestroyView();
	}

}
