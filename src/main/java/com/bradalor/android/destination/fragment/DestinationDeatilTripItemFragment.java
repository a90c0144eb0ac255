/*
 * Shows one trip entry passed in the "data" argument: a header with the author and description, a
 * list of its notes, and a footer card for the trip. onCreateView inflates the header and footer
 * and finds their views. onViewCreated attaches them to the list and calls initData, which builds
 * the note adapter and then calls initTrip to fill the footer. Tapping a note opens a media viewer
 * over all notes at that index; tapping the author or the cover opens the user or the trip screen.
 */
package com.bradalor.android.destination.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.GeneralMediaActivity;
import com.bradalor.android.R;
import com.bradalor.android.TripVerticalTrainFlowActivity;
import com.bradalor.android.UserActivity;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.destination.adapter.DestinationTripNoteSingleAdapter;
import com.bradalor.android.displayer.AvatarRoundDisplayer;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.model.DestinationTripContent;
import com.bradalor.android.model.DestinationTripTagNote;
import com.bradalor.android.model.DestinationTripTagTrip;
import com.bradalor.android.model.GeneralMediaItem;
import com.bradalor.android.model.User;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.ArrayList;

public class DestinationDeatilTripItemFragment extends PullToRefreshListFragment
		implements View.OnClickListener {

	DestinationTripNoteSingleAdapter mAdapter;

	BitmapDisplayer mBitmapDisplayer;
	/**
	 * Read from the arguments in onCreate. initData and onClick read its trip and user without
	 * checking the trip for null, while initTrip does check it.
	 */
	DestinationTripContent content;
	ImageView avatar;
	TextView name;
	TextView desc;

	HeightFollowWidthImageView coverView;
	TextView titleView;
	TextView summaryView;
	View hazyLayer;

	View headerView;
	View footerView;

	/**
	 * Runs once the header and footer views are found and attached.
	 */
	private void initData() {
		User user = content.getTrip().getUser();
		ImageLoaderUtils.displayPic(user.getImage(), avatar, true, true,
				R.drawable.thumbnail_a_default, mBitmapDisplayer, true);
		name.setText(user.getName());

		// Text is shown through processTextStyle so that #topic# spans render bold.
		if (TextUtils.isEmpty(content.getDesc())) {
			desc.setVisibility(View.GONE);
		} else {
			desc.setText(processTextStyle(content.getDesc()));
			desc.setVisibility(View.VISIBLE);
		}
		mAdapter = new DestinationTripNoteSingleAdapter(getActivity()
				.getApplicationContext(), content.getNotes(), getListView());
		getListView().setAdapter(mAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mAdapter != null) {
					// List positions count header rows, so only positions inside the note range
					// are handled, and they are shifted down. Example: with one header and three
					// notes, positions 1 to 3 map to notes 0 to 2; position 0 is the header and 4
					// is the footer.
					if (position >= getListView().getHeaderViewsCount()
							&& position < mAdapter.getCount()
									+ getListView().getHeaderViewsCount()) {
						position = position - getListView().getHeaderViewsCount();
						DestinationTripContent clickedGroupAdapter = content;

						// Every note of the trip becomes a media item carrying the trip id and
						// name, and the viewer opens at the clicked index.
						ArrayList<GeneralMediaItem> mResponse = new ArrayList<GeneralMediaItem>();
						for (int i = 0; i < clickedGroupAdapter.getNotes()
								.size(); i++) {
							DestinationTripTagNote jsonObject = clickedGroupAdapter
									.getNotes().get(i);
							GeneralMediaItem item = new GeneralMediaItem();
							item.setCommentsCount(jsonObject.getCommentsCount());
							item.setCurrentUserComment(jsonObject
									.getCurrentUserComment());
							item.setNoteId(jsonObject.getId());
							item.setImageUrl(jsonObject.getPhotoUrl());
							item.setVideoUrl(jsonObject.getVideoUrl());
							item.setDesc(jsonObject.getDesc());
							item.setTripId(clickedGroupAdapter.getTrip().getId());
							item.setTripName(clickedGroupAdapter.getTrip().getName());
							mResponse.add(item);
						}
						Intent intent = new Intent(getActivity(),
								GeneralMediaActivity.class);
						intent.putExtra("data", mResponse);
						intent.putExtra("position", position);
						startActivity(intent);
						// 打开新界面时使用淡入淡出过渡
						getActivity().overridePendingTransition(
								android.R.anim.fade_in,
								android.R.anim.fade_out);
					}
				}
			}
		});
		initTrip();
	}

	private void initTrip() {
		if(content.getTrip() != null){
			final DestinationTripTagTrip trip = content.getTrip();
			String cover = trip.getCoverImageUrl();

			// Only http paths get the "-600x400" size suffix, and only once.
			if (ImageLoaderUtils.isHttpPath(cover)) {
				if (!cover.endsWith("-600x400"))
					cover += "-600x400";
			}

			// The overlay is hidden and the progress reset here, then shown again in
			// onLoadingComplete, so it only covers a loaded image.
			hazyLayer.setVisibility(View.GONE);
			coverView.getProgressBar().setProgress(0);
			ImageLoaderUtils.displayPic(cover, coverView, true, true, true,
					Bitmap.Config.RGB_565, null, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							hazyLayer.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					}, true);

			String tripName = trip.getName();

			titleView.setText(tripName);

			int photoCount = trip.getPhotosCount();
			int days = trip.getDays();
			String startTime = trip.getStartDate();

			// Example: a date "yyyy-mm-dd" becomes "yyyy.mm.dd | " ahead of the days and photo
			// count. With no date, the prefix is empty.
			if (startTime != null) {
				startTime = startTime.replace("-", ".");
				startTime += " | ";
			} else {
				startTime = "";
			}
			String summary = getActivity().getString(R.string.user_home_list_trip_infos);

			summary = String.format(summary, startTime, days, photoCount);
			summaryView.setText(summary);
		}
	}

	/**
	 * 将 #话题# 形式的文字加粗显示
	 */
	private Spanned processTextStyle(String originalContent) {
		if (originalContent == null) {
			return null;
		}

		// $0 is the whole match, so the hashes stay inside the bold tags: "#food# good" becomes
		// "<b>#food#</b> good". Html.fromHtml then parses the whole string, so any other markup in
		// the text is parsed as well.
		String pattern = "#[^#]+#";
		String replacement = "<b>$0</b>";

		return Html.fromHtml(originalContent.replaceAll(pattern, replacement));
	}

	@Override
	public void onClick(View view) {
		// Bound in onCreateView to the header's user layout and to the footer cover.
		switch (view.getId()) {
		case R.id.destination_trip_note_single_header_user_layout:
			Intent intent = new Intent(getActivity().getApplicationContext(), UserActivity.class);
			intent.putExtra("user", content.getTrip().getUser());
			startActivity(intent);
			break;
		case R.id.destination_trip_note_single_footer_cover:
			if (content!= null && content.getTrip() != null) {
				Intent newIntent = new Intent(getActivity(),
						TripVerticalTrainFlowActivity.class);
				// The trip screen is asked to load from the server with no preset selection.
				newIntent.putExtra("clear_record", true);
				newIntent.putExtra("trip_id", content.getTrip().getId());
				newIntent.putExtra("from_server", true);
				newIntent.putExtra("cover_uri", content.getTrip().getCoverImageUrl());
				newIntent.putExtra("trip_name", content.getTrip().getName());
				newIntent.putExtra("default_selection_id", 0);
				newIntent.putExtra("default_selection_type", "");
				startActivity(newIntent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView and onViewCreated, so content is set before initData
		// reads it.
		content = getArguments().getParcelable("data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The parent builds the pull-to-refresh list. The header and footer are only inflated here
		// and are attached in onViewCreated.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mBitmapDisplayer = new AvatarRoundDisplayer(getActivity(),
				getResources().getDimensionPixelSize(
						R.dimen.default_avatar_size_normal));

		headerView = inflater.inflate(
				R.layout.destination_detail_trip_item_header, null);
		footerView = inflater.inflate(
				R.layout.destination_detail_trip_item_footer, null);
		headerView
				.findViewById(R.id.destination_trip_note_single_header_user_layout)
				.setOnClickListener(this);
		avatar = (ImageView) headerView
				.findViewById(R.id.destination_trip_note_single_header_avatar);
		name = (TextView) headerView
				.findViewById(R.id.destination_trip_note_single_header_user_name);
		desc = (TextView) headerView
				.findViewById(R.id.destination_trip_note_single_header_desc);
		coverView = (HeightFollowWidthImageView) footerView
				.findViewById(R.id.destination_trip_note_single_footer_cover);
		titleView = (TextView) footerView
				.findViewById(R.id.destination_trip_note_single_footer_name);
		summaryView = (TextView) footerView
				.findViewById(R.id.destination_trip_note_single_footer_summary);
		hazyLayer = footerView
				.findViewById(R.id.destination_trip_note_single_footer_hazy_layer);
		coverView.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The header and footer go on before initData sets the adapter, because older ListView
		// versions reject addHeaderView after setAdapter.
		getListView().addHeaderView(headerView);
		getListView().addFooterView(footerView);
		getListView().setDivider(null);
		setListShown(true);
		// Pulling is turned off, as the notes come only from the argument.
		getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
		initData();
	}

}
