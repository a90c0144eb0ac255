/*
 * Lists downloaded destinations read from the download agent's file download manager, in a list
 * whose pull to refresh is turned off. onViewCreated builds the adapter, registers this fragment
 * as a download listener and does the first load. After that, only a deletion event reloads the
 * list; the other download events are ignored. The empty and footer views live from onCreateView
 * to onDestroyView.
 */
package com.bradalor.android.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.OfflineDestinationListAdapter;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.offline.model.IDownLoadEventListener;

import java.util.ArrayList;

public class MyOfflineDestinationsFragment extends com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment implements IDownLoadEventListener {
	OfflineDestinationListAdapter adapter;
	View footerView;
	View emptyView;
	
	private void getOfflineDestinationsDataFromDB(){
		// Does nothing when the download service is not connected, so the list keeps its previous
		// contents until the next deletion event.
		if(CYJDownloadAgent.getInstance().checkServiceConnectedState()){
			ArrayList list = CYJDownloadAgent.getInstance().getFileDownloadManager().getDestinationDownloadList();
			// Clearing and then adding replaces the whole list with the fresh one.
			adapter.clear();
			adapter.addAll(list);
			adapter.notifyDataSetChanged();
			getPullToRefreshListView().onRefreshComplete();
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated here so they exist when onViewCreated attaches them; onDestroyView drops them.
		emptyView = inflater.inflate(R.layout.empty_layout, null);
		footerView = inflater.inflate(R.layout.footer_padding_view_style_2, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		emptyView = null;
		footerView = null;
		super.onDestroyView();
	}
	
	@Override
	public void onDownloadDeleted(long catalogId) {
		getOfflineDestinationsDataFromDB();
		
	}
	@Override
	public void onDownloadFailed(long catalogId) {
		
	}
	
	@Override
	public void onDownloadPaused(long catalogId) {
		
	}
	@Override
	public void onDownloadPending(long catalogId) {
		
	}
	@Override
	public void onDownloadProcessing(long catalogId, int v) {
		
	}
	@Override
	public void onDownloadStart(long catalogId) {
		
	}
	@Override
	public void onDownloadSuccess(long catalogId) {
		
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView lView = getListView();
		lView.setDivider(null);
		lView.setDividerHeight(0);
		
		lView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		getPullToRefreshListView().setPullToRefreshEnabled(false);
		getPullToRefreshListView().setEmptyView(emptyView);
		// Added before setAdapter below, the order older ListView versions require for footers.
		getPullToRefreshListView().getRefreshableView().addFooterView(footerView);
		registerForContextMenu(lView);
		adapter = new OfflineDestinationListAdapter(getActivity(), getPullToRefreshListView().getRefreshableView());
		adapter.setFragment(this);
		lView.setAdapter(adapter);
		// Resets the refresh state and shows the list at once, since the load below returns its
		// list directly.
		getPullToRefreshListView().onRefreshComplete();
		setListShown(true);
		// Registered after the adapter exists, because the deletion callback reloads into it.
		CYJDownloadAgent.getInstance().addListener(this);
		
		getOfflineDestinationsDataFromDB();
	   }
}
