/*
 * Shows a country's destination list fragment, with a share menu that shares the list's first
 * destination to the channel picked in a share dialog. The country id comes from the
 * "destination_id" extra or, for a VIEW intent, from the trailing digits of the data URI. A local
 * broadcast announcing a finished share records the fragment's locked destination id in a
 * preference string set and refreshes the fragment's adapter; getSharedDestinationIds reads that
 * same set back. The activity also handles dialog callbacks, acting only on a positive click for
 * request code 102 by starting the offline download.
 */
package com.bradalor.android.destination;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.ShareActivity;
import com.bradalor.android.customview.dialogfrag.DialogShareFragment;
import com.bradalor.android.destination.fragment.DestinationListFragment;
import com.bradalor.android.manager.ShareManager;
import com.bradalor.android.manager.SharedPreferencesManager;
import com.bradalor.android.model.Destination;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DestinationCountryActivity extends BaseBackActivity implements ISimpleDialogListener,
    ISimpleDialogCancelListener{
    DestinationListFragment fragment;

    /**
     * Preference file name; the shared ids are stored in it as strings under the key "ids".
     */
    public static final String KEY_SHARED_DEST_ID = "sharedDestinations";
    /**
     * Action sent through LocalBroadcastManager once a share completes; receiving it unlocks the
     * fragment's locked destination.
     */
    public static final String ACTION_SHARE_FINISHED ="share_finished";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_destination_country);
        // A missing extra gives 0, which the URI parsing below may replace.
        long id = getIntent().getLongExtra("destination_id", 0);
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            try {
                // Parse page id.
                Pattern pattern = Pattern.compile("[0-9]+$");
                Matcher matcher = pattern.matcher(uri.toString());
                if (matcher.find()) {
                    id = Long.parseLong(matcher.group());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // After recreation the manager already holds the fragment, so a second copy is not added.
        fragment = (DestinationListFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment == null) {
            fragment = new DestinationListFragment();
            Bundle args = new Bundle();
            args.putLong("id", id);
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        }
        String prefix = getIntent().getStringExtra("destination_name");
        // A missing name is formatted as an empty prefix instead of the text "null".
        if(prefix==null) prefix="";
        getActionBar().setTitle(String.format(getResources().getString(R.string.nav_destination_country_title), prefix));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SHARE_FINISHED);
        // The receiver is registered here and unregistered in onDestroy, so it only hears
        // broadcasts while the activity exists.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(reciver,intentFilter);
    }

    private BroadcastReceiver reciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(ACTION_SHARE_FINISHED.equals(action)){
                unlockDetination();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_destination_country, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_destination_country_share:
                if(fragment!=null&&fragment.getFirstOneItem()!=null){
                    sendShareRequest(fragment.getFirstOneItem());
                    break;
                }
                // With no first item the share menu reports the event as unhandled and skips the
                // superclass handler.
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendShareRequest(Destination dest){
        String targetUrl = String.format(getString(R.string.destination_url), dest.getId());
        final String imageUrl = dest.getImageUrl();
        // Shares go ahead only for images with an http path; for any other image the menu press
        // does nothing.
        if (ImageLoaderUtils.isHttpPath(imageUrl)) {
            share(targetUrl, imageUrl,dest);
        }
    }

    private void share(final String targetUrl, final String imageUrl,final Destination destination) {
        DialogShareFragment dialog = new DialogShareFragment();
        dialog.setOnContentSetListener(new DialogShareFragment.OnContentSelectedListener() {
            @Override
            public void onItemSelected(DialogShareFragment.Item item) {
                String title = getString(R.string.share_title_destination);
                String content = destination.getNameZhCn() + getString(R.string.share_content_postfix);
                String name = null;
                int type = 0;
                switch (item.type) {
                    // These four types are handed to ShareActivity with the item's name and type,
                    // and are not shared directly here.
                    case 0:
                    case 1:
                    case 6:
                    case 7:
                        name = item.name;
                        type = item.type;
                        break;
                    case 2:
                    case 3:
                        // The last argument is true only for type 3.
                        ShareManager.shareToQQ(DestinationCountryActivity.this, title, content, targetUrl, imageUrl, item.type == 3);
                        break;
                    case 4:
                    case 5:
                        title = getString(R.string.share_title_destination_wechat, destination.getNameZhCn());
                        // The WeChat share carries its text in the title and sends a single space
                        // as content.
                        content = " ";
                        // The last argument is true only for type 5.
                        ShareManager.shareToWechat(DestinationCountryActivity.this, title, content, targetUrl, imageUrl, item.type == 5);
                        break;
                    default:
                }
                // Name is set only in the ShareActivity cases, so QQ and WeChat shares skip the
                // intent.
                if (name != null) {
                    Intent i = new Intent(getApplicationContext(), ShareActivity.class);
                    i.putExtra("content", String.format(getString(R.string.share_content_destination_weibo), destination.getNameZhCn()));
                    i.putExtra("target_url", targetUrl);
                    i.putExtra("image_url", imageUrl);
                    i.putExtra("share_type", type);
                    i.putExtra("share_name", name);
                    i.putExtra("target_type", "Destination");
                    i.putExtra("target_id", destination.getId());
                    i.putExtra("topic_type", "destination");
                    startActivity(i);
                }
            }
        });
        dialog.show(getSupportFragmentManager());
    }

    private void unlockDetination(){
        //保存已分享的destinationid数组
        long id = fragment.getLockedDsetId();
        if(id>0){
            HashSet<String> idsArray = new HashSet<>();
            SharedPreferences preferences = this.getSharedPreferences(KEY_SHARED_DEST_ID,MODE_PRIVATE);
            // Android asks callers not to change the set returned by getStringSet, so its entries
            // are copied into a new set before adding.
            idsArray.addAll(preferences.getStringSet("ids",idsArray));
            idsArray.add(Long.toString(id));
            SharedPreferences.Editor editor=preferences.edit();
            editor.putStringSet("ids",idsArray);
            // The write is synchronous, so the adapter refresh that follows can read the new id
            // from preferences.
            editor.commit();
            fragment.invalidatedAdaper();
            MobclickAgent.onEvent(this.getApplicationContext(), "unlock");
        }
    }

    public HashSet<String> getSharedDestinationIds(){
        HashSet<String> idsArray = new HashSet<>();
        SharedPreferences preferences = this.getSharedPreferences(KEY_SHARED_DEST_ID,MODE_PRIVATE);
        // This returns null until some destination has been unlocked.
        return (HashSet<String>)preferences.getStringSet("ids",null);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(reciver);
        super.onDestroy();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only request code 102 triggers the offline download; other codes are ignored.
        if (requestCode == 102) {
            // The first-offline notice is shown on top, and the download starts whether or not it
            // was shown.
            if (SharedPreferencesManager.getInstance().isFirstOffline()) {
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle(R.string.app_name).setMessage(R.string.first_offline).setPositiveButtonText(R.string.download_sure).show();
            }
            CYJDownloadAgent.getInstance().operateDownloadTask(CYJDownloadAgent.getInstance().getDestination(), -1);
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onCancelled(int requestCode) {

    }
}
