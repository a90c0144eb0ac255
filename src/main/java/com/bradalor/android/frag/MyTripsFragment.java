/*
 * Shows the signed-in user's trips from the local database and keeps them in step with the server.
 * A query built in onCreate fixes the list order; refreshMyTrips fetches the remote list, deletes,
 * inserts or updates local rows, then re-runs that query into the adapter, and onResume re-runs it
 * too. Long-press deletion and the sync flow both go through confirmation dialogs: mCurrentTrip
 * holds the chosen trip until the positive or negative button callback consumes it, using the
 * request code to tell the flows apart. Each time the trip count is reloaded, it is reported to
 * the host activity.
 */
package com.bradalor.android.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.TripEditActivity;
import com.bradalor.android.TripSyncActivity;
import com.bradalor.android.UserDetailActivity;
import com.bradalor.android.adapter.UserHomeTripListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.DaoSession;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDao;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.utils.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyTripsFragment extends PullToRefreshListFragment implements OnItemLongClickListener, ISimpleDialogListener,ISimpleDialogCancelListener{

	
	/**
	 * Implemented by the host activity, which receives the adapter's item count after each reload.
	 */
	public interface OnTripsChangedListener{
		public void onTripsChanged(int tripSize);
	}
	
	/**
	 * Dialog request codes; the button callbacks switch on these to know which dialog answered.
	 */
	private static final int REQUEST_CODE_DELETE_TRIP = 201;

	private static final int REQUEST_CODE_GUIDE_SYNC = 100;
	
	private static final int REQUEST_CODE_SYNC_STATE = 101;
	
	private static final int REQUEST_CODE_SYNC_STATE_WITH_GUIDE = 102;
	
	OnTripsChangedListener mListener;

	BradaLorApplication mApplication;

	UserHomeTripListAdapter mTripsAdapter;

	Query<Trip> mQuery;

	CurrentUser mUser;

	Handler mHandler = new Handler();
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host is required to implement the listener, so a mismatched activity fails at
			// attach time rather than later.
			mListener = (OnTripsChangedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication= (BradaLorApplication) getActivity().getApplication();
		
		// The CASE expression yields 1 for rows with no RemoteId, and DESC puts those
		// never-uploaded trips first; the rest follow by TripOrder ascending (the server's list
		// position), then newest RemoteId and Id.
		QueryBuilder<Trip> qb = mApplication.getDaoSession().getTripDao().queryBuilder().orderRaw("(CASE WHEN "+TripDao.Properties.RemoteId.columnName +" IS NULL THEN 1 ELSE 0 END) DESC").orderAsc(TripDao.Properties.TripOrder).orderDesc(TripDao.Properties.RemoteId).orderDesc(TripDao.Properties.Id);
		mQuery = qb.build();

		mTripsAdapter=new UserHomeTripListAdapter(getActivity().getApplicationContext(),null);
		mTripsAdapter.setOnSyncClickListener(new UserHomeTripListAdapter.OnSyncClickListener() {
			
			@Override
			public void onSyncClick(View view, int position, Trip trip) {
				CurrentUser u = BradaLorApplication.getCurrentUser();
				// Only an "active" account may sync; any other state sends the user to the profile
				// screen.
				if ("active".equalsIgnoreCase(u.getState())) {
					tryToSync(trip);
				}else{
					Intent intent = new Intent(getActivity().getApplicationContext(),UserDetailActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		return false;
	}

	/**
	 * Fetches the remote trip list and reconciles it into the local database. The request handle
	 * is kept in requests under a millisecond timestamp key and removed when either callback runs;
	 * useCache chooses whether the callback gets a context or null.
	 */
	private void refreshMyTrips(boolean useCache) {
		final long requestKey = System.currentTimeMillis();
		RequestHandle r = BradaLorClient.getMyTrips(new ResponseCallback<CurrentUser>(useCache? getActivity().getApplicationContext():null) {

			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				requests.remove(requestKey);
				// The view may be gone by the time the response arrives, so the pull-to-refresh
				// widget is only touched while it exists.
				if (getView()!=null) {
					getPullToRefreshListView().onRefreshComplete();
				}
			}

			@Override
			public void onSuccess(JSONObject responseJson, CurrentUser response) {
				super.onSuccess(responseJson, response);
				requests.remove(requestKey);

				if (getView() != null) {
					setListShown(true);
					DaoSession daoSession = mApplication.getDaoSession();
					if (response != null) {
						List<Trip> tempTrips = new ArrayList<Trip>();
						List<Trip> rTrips = response.getTrips();
						List<Trip> lTrips = mTripsAdapter.getContents();
						
						// Each local trip that has a non-zero RemoteId but no match in the remote
						// list is deleted locally; trips with null or zero RemoteId are
						// never-uploaded and are kept.
						if (lTrips != null && rTrips != null) {
							tempTrips.addAll(lTrips);
							for (int i = 0; i < lTrips.size(); i++) {
								boolean correspondingRemote = false;
								Trip lTrip = lTrips.get(i);
								for (int j = 0; j < rTrips.size(); j++) {
									Trip rTrip = rTrips.get(j);
									if (rTrip.getRemoteId().equals(lTrip.getRemoteId())) {
										correspondingRemote = true;
										break;
									}
								}

								if (!correspondingRemote && lTrip.getRemoteId() != null && lTrip.getRemoteId() != 0) {
									tempTrips.remove(lTrip);
									//删除远程和本地不对应的行程
									TripHelper.deleteTrip(daoSession,lTrip);
								}
							}
						}

						if (rTrips != null) {
							for (int i = 0; i < rTrips.size(); i++) {
								Trip remoteTrip = rTrips.get(i);
								// Looks up the local row by server id; unique() returns null when
								// none exists.
								QueryBuilder<Trip> qb = daoSession.queryBuilder(Trip.class).where(TripDao.Properties.RemoteId.eq(remoteTrip.getRemoteId()));
								Trip localTrip = qb.unique();

								// A trip known only to the server gets a local Id from the current
								// time, is flagged for forced sync, and takes its position in the
								// response as its order.
								if (localTrip == null) {
									remoteTrip.setId(DateUtils.currentMillis());
									remoteTrip.setNeedSyncForce(true);
									remoteTrip.setTripOrder(i);
									daoSession.insert(remoteTrip);
									tempTrips.add(remoteTrip);
								} else {
									// Editable fields are copied only when the server copy is
									// newer: remote updatedAt 200 against local 150 overwrites
									// name, privacy and cover, while local 250 keeps them. A null
									// local updatedAt counts as older.
									if (remoteTrip.getUpdatedAt() != null &&(
											localTrip.getUpdatedAt() == null || remoteTrip.getUpdatedAt() > localTrip.getUpdatedAt())) {
										localTrip.setUpdatedAt(remoteTrip.getUpdatedAt());
										localTrip.setFrontCoverPhotoId(remoteTrip.getFrontCoverPhotoId());
										localTrip.setRemoteId(remoteTrip.getRemoteId());
										localTrip.setSerialNextId(remoteTrip.getSerialNextId());
										localTrip.setSerialPosition(remoteTrip.getSerialPosition());
										localTrip.setPrivacy(remoteTrip.getPrivacy());
										localTrip.setPassword(remoteTrip.getPassword());
										localTrip.setName(remoteTrip.getName());
									}
									// State, counters and order always follow the server, whatever
									// the timestamps.
									localTrip.setState(remoteTrip.getState());
									localTrip.setLikesCount(remoteTrip.getLikesCount());
									localTrip.setViewsCount(remoteTrip.getViewsCount());
									localTrip.setCommentsCount(remoteTrip.getCommentsCount());
									localTrip.setFavoritesCount(remoteTrip.getFavoritesCount());
									localTrip.setTripOrder(i);
									localTrip.setRemoteId(remoteTrip.getRemoteId());
									daoSession.update(localTrip);
								}
							}
						}

						// Re-querying instead of using the merged objects gives the adapter the
						// database's ordering from onCreate.
						List<Trip> list = mQuery.list();
						//使用结果列表（来自本地sqlite数据库）排序/具有别新的数据
						mTripsAdapter.setContents(list);
						mTripsAdapter.notifyDataSetChanged();
						if (mListener != null) {
							mListener.onTripsChanged(mTripsAdapter.getCount());
						}
					}
					// The refresh spinner is stopped here whether or not the response is null.
					getPullToRefreshListView().onRefreshComplete();
				}
			}

		});
		
		requests.put(requestKey, r);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts the list position to an adapter index by subtracting the header rows, and
		// ignores presses outside the adapter's range.
		position = position - getListView().getHeaderViewsCount();
		if(mTripsAdapter!=null && position>=0 && position<mTripsAdapter.getCount()) {
			mCurrentTrip = mTripsAdapter.getItem(position);
			// The trip is held in mCurrentTrip until onPositiveButtonClicked handles
			// REQUEST_CODE_DELETE_TRIP.
			SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
					.setTitle(R.string.app_name)
					.setMessage(R.string.edit_trip_delete_confirm)
					.setPositiveButtonText(R.string.delete)
					.setNegativeButtonText(R.string.cancel)
					.setTargetFragment(this, REQUEST_CODE_DELETE_TRIP)
					.show();
		}
		// Returning true consumes the long press so the item click handler does not also fire.
		return true;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final ListView listView = getListView();
		listView.setDivider(getResources().getDrawable(R.drawable.divider));
		listView.setSelector(getResources().getDrawable(android.R.color.transparent));
		int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
		listView.setPadding(padding, 0, padding, 0);
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		//hint text
		View emptyView = listView.getEmptyView();
		if (emptyView instanceof TextView) {
			TextView tv = (TextView) emptyView;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			tv.setLineSpacing(0, 1.2f);
			SpannableStringBuilder handyBuilder = new SpannableStringBuilder("点击右上角“+”\n创建你的游记");
			int fontSize = 24;
			// Enlarges the single character at index 6 (the "+") to 24dp, while the rest of the
			// hint stays at 20dp.
			handyBuilder.setSpan(new AbsoluteSizeSpan(fontSize, true), 6, 7, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(handyBuilder);
		}
		
		getPullToRefreshListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A manual pull passes true for useCache; the first load below passes false.
				refreshMyTrips(true);
			}
		});
		
		getListView().setOnItemLongClickListener(this);
		getListView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Trip t = mTripsAdapter.getItem(position - getPullToRefreshListView().getRefreshableView().getHeaderViewsCount());
				CurrentUser u = BradaLorApplication.getCurrentUser();
				// A trip flagged for forced sync enters the sync flow instead of the editor, under
				// the same active-account rule as the sync button.
				if (t.getNeedSyncForce() != null && t.getNeedSyncForce() == true) {
					if ("active".equalsIgnoreCase(u.getState())) {
						tryToSync(t);
					}else{
						Intent intent = new Intent(getActivity(),UserDetailActivity.class);
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent(getActivity(),TripEditActivity.class);
					intent.putExtra("EXTRA_TRIP_ID", t.getId());
					startActivity(intent);
				}
			}
		});
		
		setListAdapter(mTripsAdapter);
		setListShown(true);
		
		// Posting defers the first fetch until after this view setup has returned.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				refreshMyTrips(false);
			}
		});
	}
	
	@Override
	public void onCancelled(int requestCode) {
	}
	
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		// Choosing the draft button in either state dialog starts the sync with publish set to
		// false.
		switch (requestCode) {
		case REQUEST_CODE_SYNC_STATE:
		case REQUEST_CODE_SYNC_STATE_WITH_GUIDE:
			if (mCurrentTrip != null) {
				syncTrip(mCurrentTrip,false);
				mCurrentTrip = null;
			}
		default:
			break;
		}
	}
	
	Trip mCurrentTrip = null;

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
		case REQUEST_CODE_GUIDE_SYNC:
		case REQUEST_CODE_SYNC_STATE:
		case REQUEST_CODE_SYNC_STATE_WITH_GUIDE:
			if (mCurrentTrip != null) {
				// The guide dialog only acknowledges the guide, so it syncs with publish false;
				// the state dialogs' positive button is "publish" and passes true.
				syncTrip(mCurrentTrip,requestCode == REQUEST_CODE_GUIDE_SYNC? false:true);
				mCurrentTrip = null;
			}
			break;
		case REQUEST_CODE_DELETE_TRIP:
			
			final Trip mTrip = mCurrentTrip;
			// A trip that exists on the server is deleted locally only after the server delete
			// succeeds; on failure a toast is shown and the local row stays. A trip with no server
			// id is deleted locally at once.
			if (mTrip.getRemoteId() != null && mTrip.getRemoteId() != 0) {
				BradaLorClient.deleteTrip(""+ mTrip.getRemoteId(), new TextHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						deleteTrip(mTrip);
						mCurrentTrip = null;
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Toast.makeText(mApplication, R.string.network_error, Toast.LENGTH_SHORT).show();
						mCurrentTrip = null;
					}
				});
			}else{
				deleteTrip(mTrip);
				mCurrentTrip = null;
			}
		default:
			break;
		}
	}

	/**
	 * Removes the trip from the database and the adapter and records an analytics event; null is
	 * ignored.
	 */
	private void deleteTrip(Trip mTrip) {
		if (mTrip != null) {
			TripHelper.deleteTrip(mApplication.getDaoSession(), mTrip);
			mTripsAdapter.removeItem(mTrip);
			mTripsAdapter.notifyDataSetChanged();
			MobclickAgent.onEvent(mApplication, "delete_trip");
		}
	}

	/**
	 * Chooses how to start a sync. Once the guide has been seen, a published or force-sync trip
	 * syncs directly, and any other trip asks whether to publish or keep as draft. The first time,
	 * one of two guide dialogs is shown instead and the preference is set, so the guide appears
	 * only once.
	 */
	private void tryToSync(Trip t) {
		String key = getString(R.string.pref_bool_guide_sync_msg_showed);
		boolean shouldShowGuideSyncDialog = !mApplication.getPreferences().getBoolean(key, false);
		if (!shouldShowGuideSyncDialog) {//已经显示过引导
			if ("publish".equalsIgnoreCase(t.getState()) || (t.getNeedSyncForce() != null && t.getNeedSyncForce() == true)) {//已发表或者需要强制同步
				syncTrip(t,false);
			}else{
				mCurrentTrip = t;
				SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
				.setTitle(R.string.sync_title)
				.setMessage(R.string.sync_state_hint)
				.setTargetFragment(MyTripsFragment.this, REQUEST_CODE_SYNC_STATE)
				.setTag("sync_state_with_guide")
				.setPositiveButtonText(R.string.trip_state_publish)
				.setNegativeButtonText(R.string.trip_state_draft)
				.show();
			}
		}else{
			mCurrentTrip = t;
			if ("publish".equalsIgnoreCase(t.getState()) || (t.getNeedSyncForce() != null && t.getNeedSyncForce() == true)) {
				SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
				 .setTitle(R.string.guide_title)
				 .setMessage(R.string.guide_sync_msg)
				 .setTargetFragment(MyTripsFragment.this, REQUEST_CODE_GUIDE_SYNC)
				 .setTag("sync")
				 .setPositiveButtonText(R.string.i_got_it)
				 .show();	
			}else{
				SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
				.setTitle(R.string.sync_title)
				.setMessage(R.string.sync_state_hint_with_guide)
				.setTargetFragment(MyTripsFragment.this, REQUEST_CODE_SYNC_STATE_WITH_GUIDE)
				.setTag("sync_state_with_guide")
				.setPositiveButtonText(R.string.trip_state_publish)
				.setNegativeButtonText(R.string.trip_state_draft)
				.show();
			}
			// Written after the dialog is shown, whichever guide dialog was chosen.
			mApplication.getPreferences().edit().putBoolean(key, true).commit();
		}		
	}

	/**
	 * Opens the sync screen for the trip's local Id with the publish flag, using a fade
	 * transition.
	 */
	void syncTrip(Trip t,boolean state) {
		Intent intent = new Intent(getActivity(),TripSyncActivity.class);
		intent.putExtra("trip_id", t.getId());
		intent.putExtra("publish", state);
		startActivity(intent);
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads the list whenever the fragment resumes, so changes made in the edit or sync
		// screens appear.
		final List<Trip> mQueryTrips = mQuery.list();

		if (mQueryTrips != null) {
			for (int i = 0; i < mQueryTrips.size(); i++) {
				final Trip t = mQueryTrips.get(i);

				// refresh re-reads each entity's columns from the database, so instances the
				// session already holds pick up changes written elsewhere.
				mApplication.getDaoSession().refresh(t);
			}
		}

		mTripsAdapter.setContents(mQueryTrips);
		mTripsAdapter.notifyDataSetChanged();
		
		if (mListener != null) {
			mListener.onTripsChanged(mTripsAdapter.getCount());
		}
		
	}

}
