/*
 * Shows one trip in a detail fragment, passing on the intent's parcelable "data" extra and using
 * the "name" extra as the title.
 */
package com.bradalor.android.destination;

import android.os.Bundle;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.destination.fragment.DestinationDeatilTripItemFragment;

public class DestinationDetailTripActivity extends BaseBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
        setContentView(R.layout.act_destination_country);
        DestinationDeatilTripItemFragment fragment = new DestinationDeatilTripItemFragment();
        Bundle b = new Bundle();
        b.putParcelable("data", getIntent().getParcelableExtra("data"));
        fragment.setArguments(b);
        // After recreation the fragment manager restores the earlier fragment, so the new instance
        // built above is not added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        }
    }
}
