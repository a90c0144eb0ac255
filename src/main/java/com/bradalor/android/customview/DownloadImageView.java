/*
 * Image view that mirrors the state of one download. It registers with the shared download agent
 * when constructed, ignores events for other download IDs, and turns each event into a state code
 * whose selector background it then shows. A lock flag replaces the icon with the locked one while
 * keeping the real state. Callers set the download ID and the flags, then call updateView to
 * redraw from the stored state.
 */
package com.bradalor.android.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bradalor.android.R;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.offline.model.IDownLoadEventListener;

/** 
 * @ClassName: DownloadImageView 
 * @Description: DownloadImageView
 */
public class DownloadImageView extends ImageView implements
		IDownLoadEventListener {

	private int state;
	private boolean lock = false;
	private boolean showfinishedIcon = true;
	/**
	 * Stays 0 until setDownloadID is called, so until then the view reacts to events for download
	 * ID 0.
	 */
	private long downloadID;

	public void addDownloadListener() {
		// Called from every constructor, so each instance registers itself with the agent
		// singleton.
		CYJDownloadAgent.getInstance().addListener(this);
	}

	public DownloadImageView(Context context) {
		super(context);
		addDownloadListener();
	}

	public DownloadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addDownloadListener();
	}

	public DownloadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addDownloadListener();
	}

	/**
	 * 返回圖片狀態
	 * 
	 * @return
	 */
	public int getState() {
		return state;
	}

	/**
	 * 檢查是否有權限，是鎖定狀態
	 * 
	 * @return
	 */
	public boolean isLock() {
		return lock;
	}

	public boolean isShowfinishedIcon() {
		return showfinishedIcon;
	}

	/**
	 * 設定不同情況的圖片
	 * 
	 * @param normalRes
	 *            一般圖片
	 * @param pressRes
	 *            按壓圖片
	 * @return
	 */
	public StateListDrawable newSelector(int normalRes, int pressRes) {

		StateListDrawable bg = new StateListDrawable();
		// -1 means no drawable for that state. Order matters because StateListDrawable picks the
		// first matching entry: the pressed entry has to come before the plain enabled one, and
		// the empty set comes last as the fallback.
		Drawable normal = normalRes == -1 ? null : getContext().getResources()
				.getDrawable(normalRes);
		Drawable pressed = pressRes == -1 ? null : getContext().getResources()
				.getDrawable(pressRes);
		// The focused state reuses the pressed image, and the window-focused entry reuses the
		// normal one.
		Drawable focused = pressRes == -1 ? null : getContext().getResources()
				.getDrawable(pressRes);
		Drawable unable = normalRes == -1 ? null : getContext().getResources()
				.getDrawable(normalRes);
		// View.PRESSED_ENABLED_STATE_SET
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		// View.ENABLED_FOCUSED_STATE_SET
		bg.addState(
				new int[] { android.R.attr.state_enabled,
						android.R.attr.state_focused }, focused);
		// View.ENABLED_STATE_SET
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		// View.FOCUSED_STATE_SET
		bg.addState(new int[] { android.R.attr.state_focused }, focused);
		// View.WINDOW_FOCUSED_STATE_SET
		bg.addState(new int[] { android.R.attr.state_window_focused }, unable);
		// View.EMPTY_STATE_SET
		bg.addState(new int[] {}, normal);
		return bg;
	}

	@Override
	public void onDownloadDeleted(long downloadid) {
		if (downloadid == this.downloadID) {
			setState(-1);
		}
	}

	@Override
	public void onDownloadFailed(long downloadid) {
		if (downloadid == this.downloadID) {
			setState(3);
		}
	}

	/**
	 * 提供外部記錄圖片的downloadID
	 * 
	 * @param id
	 */
	public void setDownloadID(long id) {
		this.downloadID = id;
	}

	@Override
	public void onDownloadPaused(long downloadid) {
		if (downloadid == this.downloadID) {
			setState(2);
		}
	}

	@Override
	public void onDownloadPending(long downloadid) {
		if (downloadid == this.downloadID) {
			setState(0);
		}
	}

	@Override
	public void onDownloadProcessing(long downloadid, int pro) {
		if (downloadid == this.downloadID) {
			// The progress value pro is ignored; only the state changes.
			setState(1);
		}
	}

	@Override
	public void onDownloadStart(long downloadid) {
		if (downloadid == this.downloadID) {
			setState(0);
		}
	}

	@Override
	public void onDownloadSuccess(long downloadid) {
		if (downloadid == this.downloadID) {
			setState(4);
		}
	}

	/**
	 * 鎖定圖片
	 * 
	 * @param lock
	 */
	public void setLock(boolean lock) {
		// Changing the lock does not redraw anything; call updateView afterwards.
		this.lock = lock;
	}

	/**
	 * 設定下載完成後是否顯示圖示，為false時當下載完會隱藏button
	 * 
	 * @param showfinishedIcon
	 */
	public void setShowfinishedIcon(boolean showfinishedIcon) {
		// Like the lock, this only takes effect on the next setState or updateView.
		this.showfinishedIcon = showfinishedIcon;
	}

	/**
	 * 透過不同情況設定圖片
	 * 
	 * @param state
	 */
	public void setState(int state) {
		this.state = state;
		// The stored state keeps the real code even while locked, so unlocking and calling
		// updateView brings back the right icon.
		int cstate = this.state;
		// 鎖定時一律顯示鎖定圖示
		if (isLock())
			cstate = 5;
		StateListDrawable srcS;
		switch (cstate) {
		case -1: // 已刪除 / 未下載
			srcS = newSelector(R.drawable.download_destination_normal,
					R.drawable.download_destination_pressed);
			break;
		case 0: // 等待中
			srcS = newSelector(R.drawable.stopdownload_destination_normal,
					R.drawable.stopdownload_destination_pressed);
			break;
		case 1: // 下載中
			srcS = newSelector(R.drawable.stopdownload_destination_normal,
					R.drawable.stopdownload_destination_pressed);
			break;
		case 2: // 已暫停
			srcS = newSelector(R.drawable.download_destination_normal,
					R.drawable.download_destination_pressed);
			break;
		case 3: // 下載失敗
			srcS = newSelector(R.drawable.download_destination_normal,
					R.drawable.download_destination_pressed);
			break;
		case 4: // 下載完成
			srcS = newSelector(R.drawable.downloadfinish_destination,
					R.drawable.downloadfinish_destination);
			break;
		default:
			srcS = newSelector(R.drawable.icon_locked_n,
					R.drawable.icon_locked_h);
			break;
		}
		// This sets the background rather than the image source, so the state icon sits behind any
		// source image.
		setBackgroundDrawable(srcS);
		// Visibility follows the real state, not the locked icon: a finished download is hidden
		// when showfinishedIcon is false, even if it is locked.
		if (this.state == 4)
			setVisibility(showfinishedIcon ? VISIBLE : GONE);
		else
			setVisibility(VISIBLE);
	}

	/**
	 * 更新圖片狀態
	 */
	public void updateView() {
		setState(this.state);
	}
}
