/*
 * Shows the albums fetched for one destination in a pull-to-refresh list and links to the full
 * point-of-interest list and to the map. loadData requests the list for the "id" extra and keeps
 * the request handle in requests under a timestamp key until a callback removes it. The callbacks
 * replace the adapter contents with the result. The refresh listener calls loadData only when no
 * load is running, and the bottom bar and the map menu item both forward the same "id" and "name"
 * extras to other screens.
 */
package com.bradalor.android.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.adapter.DestinationAlbumAdapter;
import com.bradalor.android.destination.fragment.DestinationPullRefreshListFragmage;
import com.bradalor.android.model.Destination;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestHandle;

import java.util.List;

import org.json.JSONArray;

public class DestinationAlbumsActivity extends BaseBackActivity implements View.OnClickListener {
	private DestinationAlbumAdapter adapter;

	private DestinationPullRefreshListFragmage listFragment;

	/**
	 * 是否正在加载数据
	 */
	boolean isloading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_destination_album_layout);
		adapter = new DestinationAlbumAdapter(getApplicationContext());
		// The list fragment is built with a footer view and refreshListener, then receives the
		// adapter that every load fills.
		listFragment = new DestinationPullRefreshListFragmage(false, null, getLayoutInflater().inflate(R.layout.act_destination_list_footer, null), false, null, refreshListener);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, listFragment).commit();
		listFragment.setAdapter(adapter);
		findViewById(R.id.bottom_layout).setOnClickListener(this);
		String name = getIntent().getStringExtra("name");
		String format = getString(R.string.destination_album_title);
		String format3 = String.format(format, name);
		getActionBar().setTitle(format3);

		loadData();
	}

	private void loadData() {

		isloading = true;
		long longExtra = getIntent().getLongExtra("id", 0);
		// When the extra is missing the id defaults to 0, and the URL becomes
		// destinations/guides/0.json.
		String url = "destinations/guides/" + longExtra + ".json";

		// The current time in milliseconds keys the handle in requests, so each callback removes
		// its own entry.
		final Long requestKey = System.currentTimeMillis();
		RequestHandle destinationAlbumsList = BradaLorClient.getDestinationAlbumsList(new ResponseCallback<Destination>(getApplicationContext()) {

			@Override
			public void onFailure(int statusCode, Throwable error) {
				requests.remove(requestKey);
				// Results are applied only while the fragment has a view, so a late response after
				// the screen is gone touches no widgets.
				if (listFragment != null && listFragment.getView() != null) {// 不为空，并且正在显示
					try {
						// Exceptions from ending the refresh animation are swallowed so the error
						// toast and the flag reset still run.
						listFragment.RefreshComplete();
					} catch (Exception e) {
					}
					Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
					isloading = false;
				}
			}

			@Override
			public void onSuccess(JSONArray json, List<Destination> response) {

				super.onSuccess(json, response);
				requests.remove(requestKey);
				if (listFragment != null && listFragment.getView() != null) {// 不为空，并且正在显示

					// The list is cleared first, so a refresh replaces the albums rather than
					// appending them again.
					adapter.clear();
					adapter.addAll(response);
					try {
						listFragment.setListShown(true);
						listFragment.RefreshComplete();
					} catch (Exception e) {
					}
					isloading = false;
				}
			}
		}, url);

		// The handle is stored after the request starts and stays findable by requestKey until a
		// callback removes it.
		requests.put(requestKey, destinationAlbumsList);
	}

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Ignoring a pull while loading keeps two overlapping requests from writing into the
			// same adapter.
			if (!isloading) {
				loadData();
			}
		}
	};

	@Override
	public void onClick(View v) {
		long longExtra = getIntent().getLongExtra("id", 0);
		String name = getIntent().getStringExtra("name");
		Intent intent = new Intent(this, DestinationAllPOIActivity.class);
		intent = new Intent(this, DestinationAllPOIActivity.class);
		intent.putExtra("id", longExtra);
		intent.putExtra("name", name);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Uses the same menu as the POI list; here the map item opens DestinationMapActivity
		// without a MAP_TYPE extra.
		getMenuInflater().inflate(R.menu.destination_poi_locate, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.getItemId() == R.id.map_menu_item) {
			Intent intent = new Intent(this, DestinationMapActivity.class);
			long longExtra = getIntent().getLongExtra("id", 0);
			String name = getIntent().getStringExtra("name");
			intent.putExtra("id", longExtra);
			intent.putExtra("name", name);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
}
