/*
 * Lists four social login providers and shows which of them the user has linked. onCreate fills
 * the list with placeholder entries from prepare, then requests the user's authorizations from
 * BradaLorClient; updateData copies each returned entry onto the placeholder for the same
 * provider. Tapping a row with id 0 opens LoginSNSActivity for that provider, and a successful
 * return triggers another fetch in onActivityResult. Tapping a linked row calls
 * updateAuthorization, merges the returned list, and then refreshes the current user and token.
 */
package com.bradalor.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradalor.android.adapter.AuthorizationsListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.CurrentUser.Authorization;
import com.bradalor.android.utils.ActivityUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsAuthorizationActivity extends ListActivity {
    
    /**
     * Request code for LoginSNSActivity, checked in onActivityResult.
     */
    private static final int CONNECT = 100;
    
    AuthorizationsListAdapter mAdapter;
    
    BradaLorApplication mApplication;
    
    ListView listView;
    
    /**
     * Builds one entry per provider, each given only a provider name, in the fixed order that
     * updateData relies on: weibo, qq_connect, douban, renren.
     */
    private List<Authorization> prepare(){
        List<Authorization> result = new ArrayList<CurrentUser.Authorization>();
        Authorization a1 = new Authorization();
        a1.setProviderName("weibo");
        Authorization a2 = new Authorization();
        a2.setProviderName("qq_connect");
        Authorization a3 = new Authorization();
        a3.setProviderName("douban");
        Authorization a4 = new Authorization();
        a4.setProviderName("renren");
        result.add(a1);
        result.add(a2);
        result.add(a3);
        result.add(a4);
        return result;
    }
    
    /**
     * Finds the placeholder for each returned authorization by a case-insensitive provider-name
     * match and the fixed index from prepare, e.g. "QQ_CONNECT" updates position 1. Names that
     * match no provider are skipped, and providers missing from the response keep their previous
     * values.
     */
    private void updateData(List<Authorization> authorizations){
        List<Authorization> list = mAdapter.getContents();
        for(int i =0 ; i< authorizations.size() ; i++){
            Authorization temp = authorizations.get(i);
            Authorization unit = null;
            if("weibo".equalsIgnoreCase(temp.getProviderName())){
                unit = list.get(0);
            }
            else if("qq_connect".equalsIgnoreCase(temp.getProviderName())){
                unit = list.get(1);
            }
            else if("douban".equalsIgnoreCase(temp.getProviderName())){
                unit = list.get(2);
            }
            else if("renren".equalsIgnoreCase(temp.getProviderName())){
                unit = list.get(3);
            }
            // Only id, name, image and represent are copied; the placeholder keeps its own
            // provider name.
            if(unit != null){
                unit.setId(temp.getId());
                unit.setName(temp.getName());
                unit.setImage(temp.getImage());
                unit.setRepresent(temp.isRepresent());
            }
        }
        if(mAdapter == null){
            mAdapter = new AuthorizationsListAdapter(this,list);
            listView.setAdapter(mAdapter);
        } else {
            // The list items were changed in place, so the adapter is given the same list and told
            // to redraw.
            mAdapter.setContents(list);
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refetches only when the login screen reports success; a cancelled connect leaves the
        // list unchanged.
        if(requestCode == CONNECT && Activity.RESULT_OK == resultCode ){
            BradaLorClient.getAuthorizations(new ResponseCallback<CurrentUser.Authorization>(getApplicationContext()){
                @Override
                public void onSuccess(JSONArray response, List<Authorization> authorizations) {
                    super.onSuccess(response, authorizations);
                    updateData(authorizations);
                }
            });
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The split action bar option is set on the window before super.onCreate and before the
    	// action bar is obtained below.
    	if(ActivityUtils.hasSmartBar())
		{
			getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
		}
    	
        super.onCreate(savedInstanceState);

    	
        mApplication = (BradaLorApplication) getApplication();
        ActionBar bar =  getActionBar();
        if(bar != null){
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayUseLogoEnabled(true);
            bar.setIcon(R.drawable.logo_b);
            if(ActivityUtils.hasSmartBar()){
            	ActivityUtils.setBackIcon(bar, getResources().getDrawable(R.drawable.back_meizu));
            }
        }
        listView = getListView();
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setSelector(R.drawable.selector_transparent_btn_bg_with_focus);
        // The placeholders make all four providers visible at once; the request below fills in
        // linked accounts when it answers.
        mAdapter = new AuthorizationsListAdapter(this,prepare());
        listView.setAdapter(mAdapter);
        BradaLorClient.getAuthorizations(new ResponseCallback<CurrentUser.Authorization>(this){
            @Override
            public void onSuccess(JSONArray response, List<Authorization> authorizations) {
                super.onSuccess(response, authorizations);
                updateData(authorizations);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Authorization unit = mAdapter.getItem(pos);
                // Placeholder entries for providers that are not yet linked carry id 0.
                if(unit.getId() == 0){
                    //not connect ,go connect
                    Intent intent = new Intent(SettingsAuthorizationActivity.this,LoginSNSActivity.class);
                    intent.putExtra("service", unit.getProviderName());
                    startActivityForResult(intent, CONNECT);
                } else {
                    //update represent
                    BradaLorClient.updateAuthorization(unit.getId()+"", new ResponseCallback<CurrentUser.Authorization>(SettingsAuthorizationActivity.this){
                        @Override
                        public void onSuccess(JSONArray response, List<Authorization> authorizations) {
                            // The list returned by the update is merged through updateData, in the
                            // same way as a fresh fetch.
                            updateData(authorizations);
                            BradaLorClient.getToken( new ResponseCallback<CurrentUser>(SettingsAuthorizationActivity.this.getApplicationContext()){
                                @Override
                                public void onSuccess(JSONObject response, CurrentUser currentUser) {
                                    // A null user from the token request leaves the stored user
                                    // and token unchanged.
                                    if(currentUser != null){
                                        mApplication.setCurrentUser(currentUser);
                                        mApplication.updateToken();
                                    }
                                }
                            });
                        }
                    }) ;
                }
            }
        });
        PushAgent.getInstance(this).onAppStart();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home button acts as back, and super is still called afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Pause and resume are reported as a pair so that the analytics agent can track this
    	// screen's sessions.
    	MobclickAgent.onPause(this);
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
}
