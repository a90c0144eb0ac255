package com.bradalor.android.destination.adapter;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.DestinationTripsActivity;
import com.bradalor.android.R;
import com.bradalor.android.customview.DownloadImageView;
import com.bradalor.android.destination.DestinationAlbumsActivity;
import com.bradalor.android.destination.DestinationArticleListActivity;
import com.bradalor.android.destination.DestinationCountryActivity;
import com.bradalor.android.destination.DestinationPlanListActivity;
import com.bradalor.android.destination.DestinationTipsActivity;
import com.bradalor.android.destination.fragment.DestinationListFragment;
import com.bradalor.android.manager.ShareManager;
import com.bradalor.android.model.Destination;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.utils.ImageLoaderUtils;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Set;

/**
 * Backs a list of destination cards in which at most one row, currentPosition, is expanded to show
 * its bottom panel. The host activity must be a DestinationCountryActivity.
 */
public class DestinationListAdapter extends ArrayAdapter<Destination> {
	FragmentActivity activity;
	private DestinationListFragment destinationListFragment;
	Context mContext;
	private final String imageSize = "-600x360";
	int currentPosition;
	int lastPosition;
	long lockedDestId = -1;
	int middle;
	int normalHeight, expandHeight;
	ListView listView;
	int lockedPosition;
	int viewHeight;
	Set<String> sharedIds;

	/**
	 * Every field below stays unset when activity is null, so such an adapter cannot render rows.
	 */
	public DestinationListAdapter(FragmentActivity activity, ListView listView) {
		super(activity, 0);
		if (activity != null) {
			this.activity = activity;
			this.mContext = activity;
			this.listView = listView;
			currentPosition = -1;
			lastPosition = -2;
			sharedIds = ((DestinationCountryActivity) activity)
					.getSharedDestinationIds();

			// Card width is the screen width minus 20dp. The expanded image keeps a 600:360 ratio
			// and the collapsed one is two thirds of that. For a 1080px-wide screen at density 3:
			// width 1020, middle 510, expandHeight 612, normalHeight 408.
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			int widthPixels = (int) (dm.widthPixels - TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, dm));
			middle = widthPixels / 2;

			expandHeight = (int) ((float) widthPixels / 600 * 360);
			normalHeight = (int) ((float) expandHeight * 2 / 3);

			viewHeight = dm.heightPixels;
		}
	}

	/**
	 * Shows only the label when count <= 0. Otherwise it styles the text after the label's length
	 * plus one separator character, so the format string must start with the label. For example,
	 * "Articles 12" styles "12" (characters 9 to 11).
	 */
	private SpannableString getInfoLbel(int labelId, int formatId, int count) {
		SpannableString mSpannableString;
		if (count <= 0) {
			mSpannableString = new SpannableString(
					activity.getString(labelId));
		} else {
			int len = activity.getString(labelId).length();
			String arg = String.format(activity.getString(formatId), count);
			mSpannableString = new SpannableString(arg);
			mSpannableString.setSpan(
					new TextAppearanceSpan(activity.getApplicationContext(),
							R.style.TextStyle6_DestinationNum), len + 1,
					arg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return mSpannableString;
	}

	/**
	 * A shared id unlocks the destination with that id only. A null set unlocks nothing.
	 */
	private boolean isUnlocked(long id) {
		if (sharedIds != null) {
			String idStr = Long.toString(id);
			for (String shareId : sharedIds) {
				if (idStr.equals(shareId)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Collapses the previously expanded row, then grows this row's image to expandHeight while its
	 * bottom panel scales down from the top edge, both over 300 ms.
	 */
	private void playExpandAnimation(final View baseView,
			final View centerView, final View bottomView) {
		// Adapter positions are shifted by one to reach ListView positions, the same shift used by
		// setSelection and unlockView below.
		updateView(lastPosition + 1);
		Destination destination = getItem(currentPosition);
		final View lockLayout = bottomView.findViewById(R.id.lock_layout);
		View infoLayout = bottomView.findViewById(R.id.info_layout);
		if (destination.isLocked() == true && isUnlocked(destination.getId()) == false) {
			lockLayout.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
		} else {
			infoLayout.setVisibility(View.VISIBLE);
			lockLayout.setVisibility(View.GONE);
		}
		ObjectAnimator anim = ObjectAnimator.ofFloat(bottomView, "scaleY",
				new float[] { 0f, 1f });
		bottomView.setPivotX(middle);
		bottomView.setPivotY(0f);
		final LayoutParams params = (LayoutParams) centerView.getLayoutParams();
		centerView.setPivotX(middle);
		centerView.setPivotY(normalHeight);
		ValueAnimator animator = ValueAnimator.ofInt(new int[] { params.height,
				expandHeight });
		animator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				params.height = (Integer) animator.getAnimatedValue();
				centerView.setLayoutParams(params);
			}
		});

		AnimatorSet set = new AnimatorSet();
		set.setDuration(300);
		set.play(animator).with(anim);
		set.addListener(new AnimatorListener() {

			@Override
			public void onAnimationEnd(Animator arg0) {
				if (currentPosition != 0) {
					if (currentPosition == getCount() - 1) {
						listView.setSelection(currentPosition + 1);
					} else {
						int top = baseView.getTop();
						int height = baseView.getBottom() - top;
						// rect is a shared field that is overwritten on each call.
						baseView.getLocalVisibleRect(rect);
						// If the row's top is above the list, scroll up by that amount. Otherwise,
						// if its bottom plus a 20px margin is hidden, scroll down by the hidden
						// part. Duration equals the distance in ms, with a minimum of 200.
						if (top < 0) {
							int pixels = top;
							pixels = Math.abs(pixels);
							listView.smoothScrollBy(top, pixels < 200 ? 200
									: pixels);
						} else if (height + 20 - rect.bottom > 0) {
							int pixels = height + 20 - rect.bottom;
							listView.smoothScrollBy(pixels,
									pixels > 200 ? pixels : 200);
						}
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationStart(Animator arg0) {
				// Sets scaleY to 0 before the first frame so the panel does not flash at full
				// size.
				bottomView.setVisibility(View.VISIBLE);
				bottomView.setScaleY(0f);
			}
		});
		set.start();
	}

	/**
	 * Refreshes the lock and download state of a row that is already on screen. Off-screen rows
	 * pick up the new state in getView.
	 */
	private void unlockView(int position) {
		int index = position - listView.getFirstVisiblePosition();
		if (index >= 0) {
			View view = listView.getChildAt(index);
			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder != null) {
					Destination dest = getItem(position - 1);
					holder.lockLayout.setVisibility(View.GONE);
					holder.infoLayout.setVisibility(View.VISIBLE);
					holder.downloadView.setVisibility(View.VISIBLE);
					holder.downloadView.setLock(false);
					if (CYJDownloadAgent.getInstance()
							.checkServiceConnectedState()) {
						int state = CYJDownloadAgent.getInstance()
								.getTaskState(dest.getId());
						holder.downloadView.setState(state);
					}
					holder.downloadView.updateView();
				}
			}
		}
	}

	/**
	 * Puts the row at this ListView position back into its collapsed state. A negative index or a
	 * missing child means the row is off screen, and getView collapses it when it is rebound.
	 */
	private void updateView(int position) {
		int index = position - listView.getFirstVisiblePosition();
		if (index >= 0) {
			View view = listView.getChildAt(index);
			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder != null) {
					holder.bottomView.setVisibility(View.GONE);
					LayoutParams params = (LayoutParams) holder.centerLayout
							.getLayoutParams();
					params.height = normalHeight;
					holder.centerLayout.setLayoutParams(params);
					holder.mImageView.setScaleType(ScaleType.CENTER_CROP);
				}
			}
		}
	}

	Rect rect = new Rect();

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_btn: {
				int pos = (Integer) v.getTag();
				Destination destination = getItem(pos);
				// Stored so that unlockDestination can refresh this row after the share completes.
				lockedPosition = pos;
				String desc = activity.getString(R.string.destination_sharing);
				String.format(desc,
						activity.getIntent().getStringExtra("destination_name"));
				lockedDestId = destination.getId();
				String url = "http://travel.example/destinations/show_mobile/"
						+ lockedDestId;
				String title = activity.getString(
						R.string.share_title_destination_wechat,
						activity.getIntent().getStringExtra("destination_name"));
				ShareManager.shareToWechat(activity, title, " ", url,
						getItem(0).getImageUrl(), true);
			}
				break;
			case R.id.center_layout: {
				// The center layout's tag is the row view, and the bottom layout's tag is the
				// position. Tapping the row that is already expanded does nothing.
				View baseView = (View) v.getTag();
				View bottomView = baseView.findViewById(R.id.bottom_layout);
				int pos = (Integer) bottomView.getTag();
				if (pos != currentPosition) {
					lastPosition = currentPosition;
					currentPosition = pos;
					playExpandAnimation(baseView, v, bottomView);
				}
			}
				break;
			case R.id.article_layout: {
				Destination dest = (Destination) v.getTag();
				Intent intent = new Intent(activity,
						DestinationArticleListActivity.class);
				intent.putExtra("destination_id", dest.getId());
				intent.putExtra("destination_name", dest.getNameZhCn());
				activity.startActivity(intent);
			}
				break;
			case R.id.route_layout: {
				Destination dest = (Destination) v.getTag();

				Intent intent = new Intent(activity,
						DestinationPlanListActivity.class);
				intent.putExtra("id", dest.getId());
				intent.putExtra("name", dest.getNameZhCn());
				activity.startActivity(intent);
			}
				break;
			case R.id.destination_layout: {
				Destination dest = (Destination) v.getTag();
				Intent intent = new Intent(activity,
						DestinationAlbumsActivity.class);
				intent.putExtra("id", dest.getId());
				intent.putExtra("name", dest.getNameZhCn());
				activity.startActivity(intent);
			}
				break;
			case R.id.travel_tips_layout: {
				Destination dest = (Destination) v.getTag();
				if (dest.isHasChildDestination()) {
					Intent intent = new Intent(activity,
							DestinationTripsActivity.class);
					intent.putExtra("destination", dest);
					intent.putExtra("title",
							dest.getNameZhCn()
									+ activity.getString(R.string.trips));
					activity.startActivity(intent);
				} else {
					ArrayList data = dest
							.getDestinationContents();

					Intent intent = new Intent(activity,
							DestinationTipsActivity.class);
					intent.putExtra("id", dest.getId());
					intent.putExtra("name", dest.getNameZhCn());
					intent.putExtra("data", data);
					activity.startActivity(intent);
				}
			}
				break;
			case R.id.download: {
				Destination destination = (Destination) v.getTag();
				if (destination != null) {
					// A locked destination that no shared id unlocks cannot be downloaded.
					if (destination.isLocked()) {
						boolean unlocked = isUnlocked(destination.getId());
						if (unlocked == false) {
							Toast.makeText(getContext(), "锁上了，怎么办", Toast.LENGTH_LONG).show();
							return;
						}
					}
					DownloadImageView downloadImageView = (DownloadImageView) v;
					// State -1 asks for confirmation through a dialog with request code 102, so
					// destinationListFragment must be set. Any other state is passed to
					// operateDownloadTask.
					if (downloadImageView.getState() == -1) {
						CYJDownloadAgent.getInstance()
								.setDestination(destination);
						// rough size estimate in KB, shown in MB
						double size = destination.getActivitiesCount() * 200
								+ destination.getPlansCount() * 150
								+ destination.getPoiCount() * 250;
						size /= 1024;
						DecimalFormat formater = new DecimalFormat("#0.0");
						SimpleDialogFragment
								.createBuilder(
										activity,
										destinationListFragment
												.getFragmentManager())
								.setTitle(R.string.app_name)
								.setMessage(
										"是否下载"
												+ destination.getNameZhCn()
												+ "口袋书("
												+ formater.format(size) + "M)?")
								.setPositiveButtonText(R.string.download)
								.setNegativeButtonText(R.string.cancel)
								.setRequestCode(102).show();
					} else {
						if(destination != null)
							CYJDownloadAgent.getInstance().operateDownloadTask(
									destination, downloadImageView.getState());
					}
				}

			}
				break;
			}
		}
	};

	public interface OnSpandAnimationStartListener {
		public void OnSpandAnimationStart(int pos);
	}

	OnSpandAnimationStartListener listener;

	public void setOnSpandAnimationStartListener(
			OnSpandAnimationStartListener listener) {
		this.listener = listener;
	}

	/**
	 * Rows are recycled, so every visibility, height, tag and listener is reassigned on every
	 * call. A stale value would otherwise carry over from another destination.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.act_destination_item, null);
			holder = new ViewHolder();
			holder.topPaddingView = view.findViewById(R.id.topPaddingView);
			holder.mTextTitle = (TextView) view.findViewById(R.id.text_title);
			holder.downloadView = (DownloadImageView) view
					.findViewById(R.id.download);
			holder.mImageView = (ImageView) view
					.findViewById(R.id.image_view);
			holder.centerLayout = view.findViewById(R.id.center_layout);
			holder.bottomView = view.findViewById(R.id.bottom_layout);
			holder.infoLayout = view.findViewById(R.id.info_layout);
			holder.lockLayout = view.findViewById(R.id.lock_layout);
			holder.shareBtn = view.findViewById(R.id.share_btn);
			holder.planText = (TextView) view.findViewById(R.id.route);
			holder.articleText = (TextView) view.findViewById(R.id.article);
			holder.poiText = (TextView) view.findViewById(R.id.destination);
			holder.noteText = (TextView) view.findViewById(R.id.travel_tips);
			holder.tripText = (TextView) view.findViewById(R.id.travel_trips);
			holder.articleLayout = view.findViewById(R.id.article_layout);
			holder.routeLayout = view.findViewById(R.id.route_layout);
			holder.destinationLayout = view.findViewById(R.id.destination_layout);
			holder.travelNoteLayout = view.findViewById(R.id.travel_tips_layout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Destination data = getItem(position);
		boolean flag = position == 0;
		holder.topPaddingView.setVisibility(flag ? View.VISIBLE : View.GONE);
		LayoutParams params = (LayoutParams) holder.centerLayout
				.getLayoutParams();
		// Rows with currentPosition were drawn expanded without animation. This lets an expanded
		// row survive scrolling and a setCurrentPosition call.
		if (currentPosition == position) {
			holder.bottomView.setVisibility(View.VISIBLE);
			if(data.isLocked() == true && isUnlocked(data.getId()) == false) {
				holder.lockLayout.setVisibility(View.VISIBLE);
				holder.infoLayout.setVisibility(View.GONE);
			} else {
				holder.lockLayout.setVisibility(View.GONE);
				holder.infoLayout.setVisibility(View.VISIBLE);
			}
			params.height = expandHeight;
			holder.centerLayout.setLayoutParams(params);
			holder.mImageView.setScaleType(ScaleType.FIT_START);
			holder.mImageView.setScaleType(ScaleType.CENTER_CROP);
		} else {
			holder.bottomView.setVisibility(View.GONE);
			params.height = normalHeight;
			holder.centerLayout.setLayoutParams(params);
			holder.mImageView.setScaleType(ScaleType.CENTER_CROP);
		}

		if(data.isLocked() && isUnlocked(data.getId()) == false) {
			holder.downloadView.setLock(true);
		} else {
			holder.downloadView.setLock(false);
		}
		// The task state is refreshed only while the download service is connected. Otherwise the
		// download view keeps the state it already holds.
		if (CYJDownloadAgent.getInstance().checkServiceConnectedState()) {
			int state = CYJDownloadAgent.getInstance().getTaskState(
					data.getId());
			holder.downloadView.setState(state);
		}
		holder.downloadView.setDownloadID(data.getId());

		ImageLoaderUtils
				.displayPic(data.getImageUrl() + imageSize,
						holder.mImageView, true, true, null, true);

		// The share button and bottom panel carry the position, while the other views carry the
		// Destination. clickListener depends on these tag types.
		holder.shareBtn.setTag(position);
		holder.shareBtn.setOnClickListener(clickListener);
		holder.bottomView.setTag(position);

		holder.centerLayout.setTag(view);
		holder.centerLayout.setOnClickListener(clickListener);

		String enName = data.getNameEn().toUpperCase();
		String ciName = data.getNameZhCn();
		// The overview suffix is added only to the first row, and only when the list has more than
		// one row.
		if (position == 0 && getCount() > 1)
			ciName += activity.getString(R.string.destination_overview);

		SpannableString mSpannableString = new SpannableString(ciName + " "
				+ enName);
		// Styles only the trailing upper-case English name, measured from the end of the combined
		// text.
		mSpannableString.setSpan(new TextAppearanceSpan(activity
				.getApplicationContext(), R.style.TextStyle8), mSpannableString
				.length() - enName.length(), mSpannableString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.mTextTitle.setText(mSpannableString);
		holder.articleText.setText(getInfoLbel(R.string.destination_acticle,
				R.string.destination_index_articale_count,
				data.getArticlesCount()));
		holder.planText.setText(getInfoLbel(R.string.destination_plan,
				R.string.destination_index_plan_count, data.getPlansCount()));
		holder.poiText.setText(getInfoLbel(R.string.destination_poi,
				R.string.destination_index_poi_count, data.getPoiCount()));
		if (data.isHasChildDestination()) {
			holder.tripText.setText(getInfoLbel(R.string.destination_trip,
					R.string.destination_index_trip_count,
					data.getDestinationTripsCount()));
			holder.tripText.setVisibility(View.VISIBLE);
			holder.noteText.setVisibility(View.GONE);
		} else {
			holder.tripText.setVisibility(View.GONE);
			holder.noteText.setVisibility(View.VISIBLE);
		}

		holder.articleLayout.setTag(data);
		holder.articleLayout.setOnClickListener(clickListener);

		holder.routeLayout.setTag(data);
		holder.routeLayout.setOnClickListener(clickListener);

		holder.destinationLayout.setTag(data);
		holder.destinationLayout.setOnClickListener(clickListener);

		holder.travelNoteLayout.setTag(data);
		holder.travelNoteLayout.setOnClickListener(clickListener);

		holder.downloadView.setTag(data);
		holder.downloadView.setOnClickListener(clickListener);
		return view;
	}

	static class ViewHolder {
		TextView mTextTitle;
		View topPaddingView;
		ImageView mImageView;
		DownloadImageView downloadView;
		TextView articleText;
		View articleLayout;
		View shareBtn;
		TextView planText;
		View routeLayout;
		TextView poiText;
		View destinationLayout;
		TextView noteText;
		View travelNoteLayout;
		TextView tripText;
		View centerLayout;
		View bottomView;
		View infoLayout;
		View lockLayout;
	}

	/**
	 * This only changes the field. Rows show the change when they are next bound by getView.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public DestinationListFragment getDestinationListFragment() {
		return destinationListFragment;
	}

	public void setDestinationListFragment(
			DestinationListFragment destinationListFragment) {
		this.destinationListFragment = destinationListFragment;
	}

	public long getLockedDestId() {
		return lockedDestId;
	}

	/**
	 * Reloads the shared ids before refreshing, because isUnlocked reads them.
	 */
	public void unlockDestination() {
		sharedIds = ((DestinationCountryActivity) activity)
				.getSharedDestinationIds();
		unlockView(lockedPosition + 1);
	}

}
