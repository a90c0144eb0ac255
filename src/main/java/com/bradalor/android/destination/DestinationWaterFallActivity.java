/*
 * Shows a destination's photos in a multi-column list, fetched from the server one page at a time.
 * onCreate builds the views and requests the first page. The scroll listener requests the next
 * page when the last item comes into view, and the isLoading and isLoadFinish flags, which
 * loadPhotos and its callbacks set, stop duplicate or pointless requests. Tapping a photo stores
 * the loaded photos in the application object and opens GeneralMediaActivity at that position, and
 * onDestroy clears that shared list again.
 */
package com.bradalor.android.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.GeneralMediaActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.adapter.WaterFallAdapter;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.model.DestinationPhoto;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DestinationWaterFallActivity extends BaseBackActivity {
    private MultiColumnListView waterFailView;
    WaterFallAdapter adapter;
    View contentView;
    View loadingView;
    /**
     * Page number of the most recent request, starting at 1; it goes up before each follow-up
     * request and back down when that request fails.
     */
    int pageIndex = 1;
    /**
     * Set by loadPhotos and cleared in both callbacks, so scroll events that arrive while a
     * request is in flight do not start another one.
     */
    boolean isLoading = false;
    BradaLorApplication mApplication;
    View footerContent;
    View listFooterView;
    int lastItem = 0;
    /**
     * Set once a page comes back empty; after that, scrolling never requests more pages.
     */
    boolean isLoadFinish = false;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (BradaLorApplication)getApplication();
        // The title comes from the "name" extra; id and type are read later by loadPhotos.
        getActionBar().setTitle(getIntent().getStringExtra("name"));
        listFooterView = getLayoutInflater().inflate(R.layout.pull_to_refresh_footer, null);
        footerContent = listFooterView.findViewById(R.id.pull_to_refresh_more_content);
        contentView = getLayoutInflater().inflate(R.layout.act_destination_waterfall, null);
        loadingView = contentView.findViewById(R.id.loading_view);
        waterFailView = (MultiColumnListView)contentView.findViewById(R.id.list);
        adapter = new WaterFallAdapter(this);
        waterFailView.setAdapter(adapter);
        waterFailView.setOnScrollListener(onScrollLisenter);
        waterFailView.setOnItemClickListener(itemClickLisenter);
        setContentView(contentView);
        
        
        // Only the first page is requested here; later pages are requested only from onScroll.
        loadPhotos();
    }
    
    @Override
    protected void onDestroy() {
      super.onDestroy();
      // Drops the photo list that item clicks place in the application object, so it does not
      // outlive this screen.
      mApplication.setGeneralMediaContent(null);
    }
    
    // Loads the next page once the last item becomes visible
    private PLA_AbsListView.OnScrollListener onScrollLisenter = new PLA_AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
        }
        
        @Override
        public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(view != null){
                if(!isLoading && !isLoadFinish){
                        // Requires at least one item, so no second page is requested while the
                        // first is still loading into an empty list.
                        if(view.getCount() -1 > -1)
                        {
                          if(view.getLastVisiblePosition() == (view.getCount() -1)){
                            // The page number is advanced before the request is sent, so at page 3
                            // reaching the end asks for page 4; if that fails, onFailure moves it
                            // back to 3.
                            pageIndex++;
                            loadPhotos();
                          }
                        }
                }
            }
        }
    };
    
    private PLA_AdapterView.OnItemClickListener itemClickLisenter = new PLA_AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the adapter's items are ignored.
        if(position >= 0 && position < adapter.getCount()){
          // The photos go into a new list that is handed over through the application object,
          // flagged by "use_application_data", rather than through the Intent; later additions to
          // the adapter do not change this list.
          List<DestinationPhoto> datas = new ArrayList<DestinationPhoto>();
          datas.addAll(adapter.getContents());
          mApplication.setGeneralMediaContent(datas);
          Intent i = new Intent(DestinationWaterFallActivity.this, GeneralMediaActivity.class);
          i.putExtra("use_application_data", true);
          i.putExtra("position", position);
          startActivity(i);
          overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        }
      }
    };
    
    private void loadPhotos(){
        isLoading = true;
        // An id of 0, which is the default when the extra is missing, means no request is sent at
        // all.
        long id = getIntent().getLongExtra("id", 0);
        // The "type" extra is turned into the enum and then into its URL segment.
        String type = DestinationPOIItem.DestinationPOIType.getUrlTypeString(DestinationPOIItem.DestinationPOIType.getEnumFromString(getIntent().getStringExtra("type")));
        if(id != 0){
            // For id 42 on page 2 this gives "<type segment>/photos/42.json?page=2".
            String url = type + "/photos/" + id + ".json?page=" + pageIndex;
            BradaLorClient.getDestinationPhotos(new ResponseCallback<DestinationPhoto>(getApplicationContext()) {

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    super.onFailure(statusCode, error);
                    // Undoes the increment made in onScroll, so the next scroll to the end retries
                    // the same page; page 1 stays 1.
                    if(pageIndex != 1){
                        pageIndex --;
                    }else{
                        pageIndex = 1;
                    }
                    isLoading = false;
                    hideLoaddingLayout();
                    Toast.makeText(DestinationWaterFallActivity.this.getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(JSONArray response, List<DestinationPhoto> data) {
                    super.onSuccess(response, data);
                    // A null or empty page is taken as the end of the data.
                    if(data != null && data.size() != 0){
                        adapter.addAll(data);
                        adapter.notifyDataSetChanged();
                        isLoading = false;
                        hideLoaddingLayout();
                    }else{
                        isLoadFinish = true;
                        isLoading = false;
                        hideLoaddingLayout();
                    }
                }
            }, url);
            
        }
        
    }
    
  /**
   * Hides the initial loading view once the first response arrives; later calls find it already
   * GONE and do nothing.
   */
  void hideLoaddingLayout() {
    if (loadingView != null && loadingView.getVisibility() != View.GONE)
      loadingView.setVisibility(View.GONE);
  }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action bar's home button behaves like the back button.
        if(itemId == android.R.id.home){
            onBackPressed();
        }
       
        return super.onOptionsItemSelected(item);
    }
}
