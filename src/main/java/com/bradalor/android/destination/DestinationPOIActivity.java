/*
 * Shows a list of recommended points of interest in one of two modes chosen by an Intent extra.
 * Album mode fetches one guide and fills the list from the part matching its guide type. Nearby
 * mode pages through results with pull-to-refresh and load-more. onCreate installs the list
 * fragment and calls loadData, which routes to the matching fetch. Each fetch stores its request
 * handle in the inherited requests map under a timestamp key, and the adapter is created lazily by
 * whichever callback runs first. The isloading flag stops refresh and load-more from starting a
 * second nearby request while one is in flight.
 */
package com.bradalor.android.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.adapter.DestinationPOIAdapter;
import com.bradalor.android.destination.fragment.DestinationPullRefreshListFragmage;
import com.bradalor.android.model.DestinationPOI;
import com.bradalor.android.model.DestinationPOIItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestHandle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对于某个Destination或者POI的推荐POI列表
 */
public class DestinationPOIActivity extends BaseBackActivity {

	private DestinationPullRefreshListFragmage listFragment; // 列表
	public static final int TYPE_OF_ALBUM = 1; // 从POI专辑打开列表
	public static final int TYPE_OF_NEARBY = 2; // 从周围的POI打开列表
	public static final String KEY_POI_LITS_TYPE = "POI_LIST_TYPE"; // 列表类型的Extra Key
	private DestinationPOIAdapter adapter;
	int listType;  // 分类
	boolean isloading= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(0xfff3f3f3);
		// This id is also the container passed to the fragment replace call below, so the two must
		// stay equal.
		layout.setId(20481);
		setContentView(layout);

		// A missing extra defaults to 1, which is album mode; any value other than TYPE_OF_ALBUM
		// takes the nearby branch.
		listType = getIntent().getIntExtra(KEY_POI_LITS_TYPE, 1); // 初始化Extra
		if (listType == TYPE_OF_ALBUM) { // POI专辑
			String poiName = getIntent().getStringExtra("name");
			getActionBar().setTitle(poiName);
			listFragment = new DestinationPullRefreshListFragmage(false, null, null, true,
					itemClickListener, null); // 初始化listFragment
		} else { // 附近POI
			getActionBar().setTitle(R.string.nearby_pois);
			// Only the nearby list gets a refresh listener and a load-more listener; the album
			// list is loaded once in onCreate and not paged.
			listFragment = new DestinationPullRefreshListFragmage(true, null, null, true,
					itemClickListener, refreshListener); // 初始化listFragment
			listFragment.setOnLoadMoreListener(loadMoreListener);
		}
		getSupportFragmentManager().beginTransaction().replace(20481, listFragment).commit();
		loadData(false); // 加载数据
	}

	private void getPOIListOfAlbum() {
		// A missing id extra becomes 0 and is still put into the URL.
		long id = getIntent().getLongExtra("id", 0L); // 从Intent中提取ID
		String url = "guides/" + id + ".json"; // 构造URL
		final Long reqkey = System.currentTimeMillis(); // 初始化请求的KEY
		RequestHandle handle = BradaLorClient.getDestinationPOIList(new ResponseCallback<DestinationPOI>(
				getApplicationContext()) {

			@Override
			public void onFailure(int arg0, Throwable arg1) {
				// The failure path still creates the adapter, with distance hidden, so the
				// fragment has an adapter to show after the error toast.
				if (adapter == null) {
					adapter = new DestinationPOIAdapter(getApplicationContext(), null); // 初始化adapter
					adapter.setShowDisatcne(false); // 专辑POI不显示距离
				}

				listFragment.RefreshComplete(); // 加载完毕后的初始化
				listFragment.setListAdapter(adapter); // 初始化列表
				Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG)
						.show(); // 提示
			}

			@Override
			public void onSuccess(JSONObject rawJSON, DestinationPOI object) {
				super.onSuccess(rawJSON, object);
				requests.remove(reqkey); // 从请求列表中移除当前请求
				// A null fragment view means there is no list to update, so the response is
				// dropped.
				if (listFragment != null && listFragment.getView() != null) {
					if (adapter == null) { // 第一次加载数据
						adapter = new DestinationPOIAdapter(getApplicationContext(), null); // 初始化adapter
						adapter.setShowDisatcne(false); // 专辑POI不显示距离
						listFragment.setListAdapter(adapter); // 将adapter和listFragment结合起来
					}
					if (object != null) {
						DestinationPOIItem.DestinationPOIType type = object.getGuideType(); // 从专辑中获取Type
						// Only one of the three lists in the guide is shown, chosen by its guide
						// type; any other type leaves the adapter contents as they were but still
						// marks the list shown.
						switch (type) { // 给Adapter赋值
						case Attraction:
							adapter.setContents(object.getAttractions());
							break;
						case Restaurant:
							adapter.setContents(object.getRestaurants());
							break;
						case Activity:
							adapter.setContents(object.getActivities());
							break;
						default:
							break;
						}
						adapter.notifyDataSetChanged(); // 通知listFragment更新
						listFragment.setListShown(true); // 通知listFragment更新
						listFragment.RefreshComplete(); // 通知listFragment加载完成
					}
				}
			}
		}, url); // 调用API方法，获取专辑POI列表
		requests.put(reqkey, handle); // 将当前加载的请求加入请求列表
	}

	private void getPOIListOfNearby(boolean clean) {
		isloading = true;
		int pageIndex = 1; // 页码
		// A pull refresh (clean) resets the fragment to page 1 and requests page 1; load-more
		// requests whatever page the fragment currently holds.
		if (clean) {
			listFragment.setPageIndex(1); // 将页码归一
		} else {
			pageIndex = listFragment.getPageIndex(); // 提取页码
		}
		final int page = pageIndex; // 初始化页码
		long id = getIntent().getLongExtra("id", 0L); // 从Intent中提取ID
		final String type = getIntent().getStringExtra("type");
		String srcType = getIntent().getStringExtra("srcType");
		// Both type extras are turned into URL path segments; for example, id 42 on page 3 gives
		// "<srcSegment>/<typeSegment>/42.json?page=3".
		String requestType = DestinationPOIItem.DestinationPOIType.getUrlTypeString(DestinationPOIItem.DestinationPOIType.getEnumFromString(type)); // 生成请求URL的参数
		String srcRequestType = DestinationPOIItem.DestinationPOIType.getUrlTypeString(DestinationPOIItem.DestinationPOIType.getEnumFromString(srcType)); // 生成请求URL的参数
		String url = srcRequestType + "/" + requestType + "/" + id + ".json?page=" + pageIndex; // 构造URL
		final Long reqkey = System.currentTimeMillis(); // 初始化请求的KEY
		RequestHandle handle = BradaLorClient.getDestinationAbumPOILocation(
				new ResponseCallback<DestinationPOIItem>(getApplicationContext()) {

					@Override
					public void onFailure(int arg0, Throwable arg1) {
						super.onFailure(arg0, arg1);
						requests.remove(reqkey); // 从请求列表中移除当前请求
						if (listFragment != null && listFragment.getView() != null) {
							if (adapter == null) { // 第一次加载数据
								adapter = new DestinationPOIAdapter(getApplicationContext(), null); // 初始化adapter
								adapter.setShowDisatcne(true);
							}
							listFragment.setListAdapter(adapter); // 将adapter和listFragment结合起来
							try{
							// A failed request sets the fragment's page index one below the
							// requested page, for example 2 after a failed page 3.
							listFragment.setPageIndex(page - 1); // 异常情况，将页码回退
							listFragment.RefreshComplete(); // 异常情况，加载完成
							Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show(); // 提示
							}catch (Exception e){
								
							}
							isloading = false;
						}
					}

					@Override
					public void onSuccess(JSONArray rawJSON, List<DestinationPOIItem> object) {

						super.onSuccess(rawJSON, object);
						requests.remove(reqkey); // 从请求列表中移除当前请求
						if (listFragment != null && listFragment.getView() != null) {
							// A null list only ends the refresh animation and leaves the adapter
							// untouched.
							if (object == null) {
								listFragment.RefreshComplete(); // 加载完成
								isloading = false;
								return;
							}
							try {
								if (adapter == null) { // 第一次加载数据
									adapter = new DestinationPOIAdapter(getApplicationContext(), null); // 初始化adapter
									adapter.setShowDisatcne(true);
									listFragment.setListAdapter(adapter); // 将adapter和listFragment结合起来
								}
								// An empty page after the first marks the end of data, so the
								// fragment stops offering more; an empty page 1 falls through and
								// clears the list.
								if(page>1 && object.size() == 0){
									listFragment.setHasMore(false);
									listFragment.RefreshComplete(); // 加载完成
									isloading = false;
									return;
								}
	 
								// Page 1 replaces the contents so a pull refresh drops old items;
								// later pages are appended in order.
								if (page == 1) {
									adapter.setContents(object); // 第一页替换列表内容
								} else {
									adapter.addAll(object); // 后续页追加到列表
								}
								adapter.notifyDataSetChanged(); // 通知listFragment更新
								if (page > 1 && object.size() == 0) {
									listFragment.setHasMore(false);
									isloading = false;
									return;
								}
							
								listFragment.setListShown(true);
								listFragment.RefreshComplete(); // 加载完成
								isloading = false;
							} catch (Exception e) {
							}
							isloading = false;
						}
					}

				}, url); // 调用API方法加载数据
		requests.put(reqkey, handle); // 将当前加载的请求加入请求列表

	}

	private void loadData(boolean clean) {
		if (listType == TYPE_OF_ALBUM) { // POI专辑
			getPOIListOfAlbum();
		} else { // 附近的POI
			getPOIListOfNearby(clean);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
			// The click position counts header views, so they are subtracted; with one header,
			// position 1 maps to adapter item 0, and the range check drops taps on headers or
			// footers.
			i = i - listFragment.getListView().getHeaderViewsCount(); // 提取实际位置
			if (i < 0 || i >= adapter.getCount()) { // 过滤无效区域
				return;
			}
			DestinationPOIItem item = adapter.getItem(i); // 提取选择的对象
			Intent intent = new Intent(getApplicationContext(), POIDetailActivity.class); // 启动详情页
			intent.putExtra("id", item.getId()); // Intent中加入ID
			intent.putExtra("name", item.getName()); // Intent中加入Name
			// The list's own type extra is passed on unchanged, so the detail screen loads the
			// same kind of POI.
			intent.putExtra("type", getIntent().getStringExtra("type")); // 将Type透传过去供加载详细信息中
			startActivity(intent);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The map menu is only inflated in album mode, so map_menu_item can only be selected
		// there.
		if (listType == TYPE_OF_ALBUM) { // 这个ActionBar只适用于POI专辑列表
			getMenuInflater().inflate(R.menu.destination_poi_locate, menu);
		}
		return super.onCreateOptionsMenu(menu);
	};

	private DestinationPullRefreshListFragmage.OnLoadMoreListener loadMoreListener = new DestinationPullRefreshListFragmage.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Ignored while a request is running, so one page is not requested twice.
			if(!isloading)
			loadData(false);
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> view) {
			if(!isloading)
			loadData(true);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.getItemId() == R.id.map_menu_item) {
			// 点击地图按钮
			Intent intent = new Intent(this, DestinationMapActivity.class);
			// The map screen gets the same id and name extras this screen received.
			long destId = getIntent().getLongExtra("id", 0);
			String destName = getIntent().getStringExtra("name");
			intent.putExtra("id", destId);
			intent.putExtra("name", destName);
			intent.putExtra("MAP_TYPE", 2);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
}
