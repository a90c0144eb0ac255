/*
 * Shows the article list for one destination: the "destination_id" extra is handed to
 * ArticleListFragment and "destination_name" fills the title format.
 */
package com.bradalor.android.destination;

import android.os.Bundle;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.frag.ArticleListFragment;

public class DestinationArticleListActivity extends BaseBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_destination_feature_list);

		long longExtra = getIntent().getLongExtra("destination_id", 0);
		String stringExtra = getIntent().getStringExtra("destination_name");
		String format = getResources().getString(R.string.nav_destination_city_title);

		setTitle(String.format(format, stringExtra));

		ArticleListFragment fragment = new ArticleListFragment();
		Bundle args = new Bundle();
		args.putLong("destination_id", longExtra);
		fragment.setArguments(args);
		// The fragment is added only on first creation, since the system restores the existing one
		// after recreation.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}

}
