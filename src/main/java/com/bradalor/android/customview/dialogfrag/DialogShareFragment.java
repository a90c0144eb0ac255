/*
 * Shows a three-column grid of share targets and passes the tapped Item to
 * OnContentSelectedListener before dismissing. build() creates only the empty grid and a cancel
 * button. onViewCreated() fills the grid, adding the WeChat and QQ entries only when ShareManager
 * reports support. ShareAdapter draws each entry as an icon above its label. The listener may be
 * set before or after the grid exists, because the click handler reads the field at click time.
 */
package com.bradalor.android.customview.dialogfrag;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.manager.ShareManager;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class DialogShareFragment extends SimpleDialogFragment {

	/**
	 * Type codes stored in Item.type so the listener can tell targets apart; they are not
	 * positions in the grid.
	 */
	public static int SHARE_WEIBO = 0;
	public static final int SHARE_TENCENT_WEIBO = 1;
	public static final int SHARE_QQ_ZONE = 2;
	public static final int SHARE_QQ = 3;
	public static final int SHARE_WECHAT = 4;
	public static final int SHARE_WECHAT_TIMELINE = 5;
	public static final int SHARE_RENREN = 6;
	public static final int SHARE_DOUBAN = 7;

	public static String TAG = "DialogShareFragment";
	OnContentSelectedListener mOnContentSelectedListener;

	GridView gridView;
	ShareAdapter mAdapter;

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		gridView = (GridView) getActivity().getLayoutInflater().inflate(R.layout.general_grid_view, null);
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);

		builder.setTitle(R.string.share_to);
		builder.setView(gridView);
		// The positive slot carries the cancel label and only dismisses.
		builder.setPositiveButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return builder;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list is built only when no adapter exists yet; a later view creation keeps the
		// existing one. The order is WeChat, WeChat timeline, Weibo, QQ, QQ zone, so with neither
		// client supported only Weibo shows.
		if (mAdapter == null) {
			List<Item> mDatas = new ArrayList<Item>();
			if (ShareManager.isWechatSupport(getActivity())) {
				mDatas.add(new Item(SHARE_WECHAT, getString(R.string.wechat), getResources().getDrawable(R.drawable.wechat_share)));
				mDatas.add(new Item(SHARE_WECHAT_TIMELINE, getString(R.string.wechat_circle), getResources().getDrawable(R.drawable.wechatfriend_share)));
			}
			mDatas.add(new Item(SHARE_WEIBO, getString(R.string.weibo), getResources().getDrawable(R.drawable.sinaweibo_share)));
			if (ShareManager.isQQSupport(getActivity())) {
				mDatas.add(new Item(SHARE_QQ, getString(R.string.qq), getResources().getDrawable(R.drawable.tencentqq_share)));
				mDatas.add(new Item(SHARE_QQ_ZONE, getString(R.string.qq_zone), getResources().getDrawable(R.drawable.qqzone_share)));
			}

			mAdapter = new ShareAdapter(getActivity(), mDatas);
			gridView.setAdapter(mAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					// The position follows the adapter's list order; for example, Weibo is at
					// position 2 when WeChat is supported and at 0 when it is not.
					Item item = mAdapter.getItem(position);
					if (mOnContentSelectedListener != null) {
						mOnContentSelectedListener.onItemSelected(item);
					}
					dismiss();
				}
			});
		}
	}

	public void setOnContentSetListener(OnContentSelectedListener onContentSetListener) {
		mOnContentSelectedListener = onContentSetListener;
		// Re-registers the click handler when the grid already exists; before that,
		// onViewCreated() installs it.
		if (gridView != null) {
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					Item item = mAdapter.getItem(position);
					if (mOnContentSelectedListener != null) {
						mOnContentSelectedListener.onItemSelected(item);
					}
					dismiss();
				}
			});
		}
	}

	public static interface OnContentSelectedListener {
		void onItemSelected(Item item);
	}

	public void show(FragmentManager fragmentManager) {
		super.show(fragmentManager, TAG);
	}

	/**
	 * Holds one share target: its type code, its display name and its icon.
	 */
	public static class Item {
		public int type;
		public String name;
		public Drawable icon;

		public Item(int type, String name, Drawable icon) {
			this.type = type;
			this.name = name;
			this.icon = icon;
		}
	}

	class ShareAdapter extends AbstractListAdapter<Item> {
		public ShareAdapter(Context context, List<Item> dataList) {
			super(context, dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// A new cell is styled only when no recycled view is supplied; recycled cells keep
			// their style and just get a new icon and text.
			if (convertView == null) {
				convertView = new TextView(getActivity());
				((TextView) convertView).setGravity(Gravity.CENTER);
				((TextView) convertView).setCompoundDrawablePadding(5);
				int pd_s = mContext.getResources().getDimensionPixelSize(R.dimen.default_padding_small);
				convertView.setPadding(pd_s, pd_s, pd_s, pd_s);
			}
			TextView text = ((TextView) convertView);
			Item item = getItem(position);
			// Places the icon above the label at the icon's own size.
			text.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
			text.setText(item.name);
			return convertView;
		}
	}
}
