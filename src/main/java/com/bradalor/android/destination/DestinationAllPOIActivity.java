/*
 * Hosts the point-of-interest list for one destination, passing the "id" extra to
 * DestinationPOIListFragment and titling the screen with the destination name. The map menu item
 * opens DestinationMapActivity with MAP_TYPE 1 plus the same id and name.
 */
package com.bradalor.android.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.destination.fragment.DestinationPOIListFragment;

public class DestinationAllPOIActivity extends BaseBackActivity {

	DestinationPOIListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_destiantion_all_poi_layou);
		fragment = new DestinationPOIListFragment();
		Bundle bundle = new Bundle();
		// A missing id extra is passed on as 0.
		bundle.putLong("id", getIntent().getLongExtra("id", 0));
		fragment.setArguments(bundle);
		// Adding only on first creation avoids a second copy of the fragment after a restore, when
		// the system re-creates the saved one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
		String name = getIntent().getStringExtra("name");
		String format = getResources().getString(R.string.poi_list_title);
		String format3 = String.format(format, name);
		getActionBar().setTitle(format3);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
			intent.putExtra("MAP_TYPE", 1);
			intent.putExtra("id", longExtra);
			intent.putExtra("name", name);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
}
