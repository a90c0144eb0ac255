/*
 * Hosts a PlanListFragment that lists recommended plans for the destination whose id and name
 * arrive in the Intent, and titles the action bar with that name.
 */
package com.bradalor.android.destination;

import android.os.Bundle;
import android.view.MenuItem;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.destination.fragment.PlanListFragment;

/**
 * 目的地推荐路线列表Activity
 */
public class DestinationPlanListActivity extends BaseBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_destination_plan_list_layout); // 挂载layout
		String name = getIntent().getStringExtra("name"); // 从Intent中提取父Destination的Name
		getActionBar().setTitle(String.format(getResources().getString(R.string.plan_list_title), name)); // 填写ActionBar上的HeaderTitle
		PlanListFragment fragment = new PlanListFragment(); // 加入推荐行程列表的Fragment
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRecommend", true);
		
		// A missing id extra is passed to the fragment as 0.
		bundle.putLong("id", getIntent().getLongExtra("id", 0));
		fragment.setArguments(bundle);
		
		// On recreation the fragment manager restores the earlier fragment, so a new one is only
		// added on first creation.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit(); // 加入Fragment
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button behaves like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
