/*
 * Shows the signed-in user's notifications as a paged pull-to-refresh list, with an inline reply
 * box for comment notifications and screen navigation for the other kinds. onCreateView finds the
 * views and the hosting list fragment. onViewCreated wires the listeners and starts the first
 * load. The adapter is built on the first successful response. Fetching is shared through
 * currentPage and isRefreshing, and live requests are kept in the requests map until they answer
 * or onDestroy cancels them. Replies and deletions act on mCurrentNotification, which an item tap
 * or the adapter's delete listener sets and a successful server call clears.
 */
package com.bradalor.android.frag;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.TripCommentActivity;
import com.bradalor.android.TripVerticalTrainFlowActivity;
import com.bradalor.android.UserActivity;
import com.bradalor.android.adapter.NoticationListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.ArticleActivity;
import com.bradalor.android.destination.DestinationTipsActivity;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.Notification;
import com.bradalor.android.model.Notification.AttractionNotification;
import com.bradalor.android.model.Notification.NotificationItem;
import com.bradalor.android.model.Notification.TripNotification;
import com.bradalor.android.model.User;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Commentable.CommentableType;
import com.bradalor.android.utils.ActivityUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment implements
		OnRefreshListener<ListView>, ISimpleDialogListener,
		ISimpleDialogCancelListener {

	/**
	 * Tags the delete confirmation dialog; onPositiveButtonClicked acts only when the dialog
	 * returns this code.
	 */
	private static final int REQUEST_CODE_DELETE = 0x41;
	/**
	 * Reply length limit: sendReply refuses text longer than this, and the counter turns red once
	 * the text reaches it. So 150 characters is red but is still sent.
	 */
	private static final int MAX_LENGTH = 150;
	/**
	 * Null until the first successful load creates it, which is why clear and the menu handlers
	 * check it first.
	 */
	NoticationListAdapter mAdapter;
	PullToRefreshListFragment listFrag;
	PullToRefreshListView listView;
	View replyContainer;
	EditText replyContent;
	TextView replySummay;
	View replySubmit;
	View submitContainer;
	BradaLorApplication mApplication;
	/**
	 * The notification being replied to or deleted. An item tap or the delete listener sets it,
	 * and a successful reply or delete clears it.
	 */
	Notification mCurrentNotification;
	/**
	 * Page number the next fetch will request. Value 1 makes the response replace the list instead
	 * of appending to it.
	 */
	int currentPage = 1;
	/**
	 * Set while a fetch is in flight so reaching the last item does not start a second one.
	 */
	boolean isRefreshing;
	/**
	 * Pending fetches keyed by their start time in milliseconds. Each entry is removed when its
	 * response arrives and cancelled in onDestroy.
	 */
	protected Map<Long, RequestHandle> requests = new HashMap<>();
	/**
	 * Opens the article whose id is the notification's object id; a null section does nothing.
	 */
	private void goToArticle(NotificationItem articleSection) {
		if (articleSection != null) {
			Intent intent = new Intent(getActivity(), ArticleActivity.class);
			intent.putExtra("article_id", articleSection.getNotifyObjectId());
			startActivity(intent);
		}
	}

	/**
	 * Opens the attraction detail with its object id and display name; null does nothing.
	 */
	private void goToAttraction(AttractionNotification attractionContent) {
		if (attractionContent != null) {
			Intent intent = new Intent(getActivity().getApplicationContext(),
					POIDetailActivity.class);
			intent.putExtra("id", attractionContent.getNotifyObjectId());
			intent.putExtra("name", attractionContent.getAttractionName());
			startActivity(intent);
		}
	}

	/**
	 * Routes tip feedback by object type, compared ignoring case: destination tips and attractions
	 * each get their own screen, and any other type is ignored.
	 */
	private void goToTips(NotificationItem tipsFeedback) {
		if (tipsFeedback != null) {
			if ("DestinationTip"
					.equalsIgnoreCase(tipsFeedback.getNotifyObjectType())) {
				Intent intent = new Intent(getActivity(),
						DestinationTipsActivity.class);
				intent.putExtra("id", tipsFeedback.getNotifyObjectId());
				startActivity(intent);
			} else if ("Attraction"
					.equalsIgnoreCase(tipsFeedback.getNotifyObjectType())) {
				Intent intent = new Intent(getActivity(),
						POIDetailActivity.class);
				intent.putExtra("id", tipsFeedback.getNotifyObjectId());
				startActivity(intent);
			}
		}
	}

	/**
	 * Opens the trip from the server and passes the notification's object id and type as the
	 * default selection, so the trip view can start at the item that was notified.
	 */
	private void goToTrip(TripNotification friendTrip) {
		if (friendTrip != null) {
			Intent intent = new Intent(getActivity(),
					TripVerticalTrainFlowActivity.class);
			intent.putExtra("trip_id", friendTrip.getTripId());
			intent.putExtra("from_server", true);
			intent.putExtra("cover_uri", friendTrip.getTripFrontCoverPhotoUrl());
			intent.putExtra("trip_name", friendTrip.getTripName());
			intent.putExtra("default_selection_id",
					friendTrip.getNotifyObjectId());
			intent.putExtra("default_selection_type",
					friendTrip.getNotifyObjectType());
			startActivity(intent);
		}
	}

	private void goToUser(User user) {
		if (user != null) {
			Intent intent = new Intent(getActivity(), UserActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
		}
	}

	/**
	 * Posts the reply text for mCurrentNotification. The target id is the object id, or the trip
	 * id when the object id is 0: object 0 with trip 42 gives "42". A null object type means Trip.
	 * The comment's own id goes out as reply_user_id. Empty text does nothing at all, and text
	 * over MAX_LENGTH only shows a toast.
	 */
	private void sendReply() {
		if (mCurrentNotification != null) {
			String tripId = mCurrentNotification.getTripComment()
					.getNotifyObjectId() == 0 ? (mCurrentNotification
					.getTripComment().getTripId() + "")
					: (mCurrentNotification.getTripComment()
							.getNotifyObjectId() + "");
			String notifyObjectType = mCurrentNotification.getTripComment()
					.getNotifyObjectType() == null ? Commentable.CommentableType.Trip
					.toString() : mCurrentNotification.getTripComment()
					.getNotifyObjectType();
			String content = replyContent.getText().toString();
			String reply_user_id = mCurrentNotification.getTripComment()
					.getId() + "";
			if (!TextUtils.isEmpty(content)) {
				if (content.length() > MAX_LENGTH) {
					Toast.makeText(
							getActivity().getApplicationContext(),
							String.format(
									getString(R.string.input_exceed_max_length),
									MAX_LENGTH), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							R.string.comment_reply_sending, Toast.LENGTH_SHORT)
							.show();
					ActivityUtils.hideInputMethod(getActivity(), replyContent);
					CommentableType commentType = null;

					// Maps the type string to the enum by exact, case-sensitive comparison against
					// the four known names.
					if (CommentableType.Node.toString().equals(
							notifyObjectType)) {
						commentType = CommentableType.Node;
					} else if (CommentableType.Note.toString().equals(
							notifyObjectType)) {
						commentType = CommentableType.Note;
					} else if (CommentableType.Tip.toString().equals(
							notifyObjectType)) {
						commentType = CommentableType.Tip;
					} else if (CommentableType.Trip.toString().equals(
							notifyObjectType)) {
						commentType = CommentableType.Trip;
					}

					// Disabled until a callback runs, so repeated taps or key presses cannot post
					// the same reply twice.
					replySubmit.setEnabled(false);
					BradaLorClient.comment(tripId, commentType, content,
							reply_user_id,
							new ResponseCallback<Comment>(getActivity()
									.getApplicationContext()) {

								@Override
								public void onSuccess(JSONObject jsonObject,
										Comment parsedResponse) {
									super.onSuccess(jsonObject, parsedResponse);
									replySubmit.setEnabled(true);
									// Clears the target so another reply needs a fresh tap on a
									// notification.
									mCurrentNotification = null;
									Toast.makeText(
											mApplication,
											R.string.comment_reply_success,
											Toast.LENGTH_SHORT).show();
									// Once the section is left there is no box to close.
									if (getView() == null) {
										return;
									}
									replyContainer.setVisibility(View.GONE);
									replyContent.setText(null);
								}

								// An array answer only re-enables the button and leaves the box
								// and its text as they are.
								@Override
								public void onSuccess(JSONArray jsonArray,
										List<Comment> parsedResponse) {
									super.onSuccess(jsonArray, parsedResponse);
									replySubmit.setEnabled(true);
								}

								// On failure the box stays open with its text, so the user can
								// resend after the failure toast.
								@Override
								public void onFailure(int statusCode,
										Throwable error) {
									super.onFailure(statusCode, error);
									replySubmit.setEnabled(true);
									Toast.makeText(
											mApplication,
											R.string.comment_reply_failed,
											Toast.LENGTH_SHORT).show();
								}
							});
				}
			}
		}
	}

	public NotificationsFragment() {
	}

	/**
	 * Empties the list in place. Before the first load there is no adapter and nothing happens.
	 */
	public void clear() {

		if (mAdapter != null) {
			mAdapter.setContents(null);
			mAdapter.notifyDataSetChanged();
		}
	}

	// A touch above the open reply box closes it and hides the keyboard.
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only an open reply box reacts; otherwise false lets the touch pass through.
		if (replyContainer.getVisibility() == View.VISIBLE) {
			int actionStatus = event.getAction();
			float y = event.getY();
			TypedValue tv = new TypedValue();
			int actionBarHeight = 0;
			if (getActivity().getTheme().resolveAttribute(
					android.R.attr.actionBarSize, tv, true))
				actionBarHeight = TypedValue.complexToDimensionPixelSize(
						tv.data, getResources().getDisplayMetrics());
			Rect outRect = new Rect();
			getActivity().getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(outRect);
			// The box top is in layout coordinates, so the action bar height and the visible
			// frame's top are added. For example, top 600 plus bar 168 plus frame 72 gives 840: a
			// press at y 500 closes the box and is consumed. Only ACTION_DOWN counts, so moves and
			// releases pass through.
			if (y < (replyContainer.getTop() + actionBarHeight + outRect.top)
					&& actionStatus == MotionEvent.ACTION_DOWN) {
				replyContainer.setVisibility(View.GONE);
				ActivityUtils.hideInputMethod(getActivity(), replyContent);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when the back press was used to close the reply box, so the caller should go no
	 * further.
	 */
	public boolean onBackPressed() {
		if (replyContainer.getVisibility() == View.VISIBLE) {
			replyContainer.setVisibility(View.GONE);
			ActivityUtils.hideInputMethod(getActivity(), replyContent);
			return true;
		}
		return false;
	}

	@Override
	public void onCancelled(int requestCode) {
	}

	/**
	 * The menu position counts list headers, so the header count is subtracted to get the adapter
	 * index. Reply opens the full comment screen with the same id and type fallbacks as sendReply.
	 * Delete here calls the server at once without the confirmation dialog, and the row is removed
	 * only on success. The method returns true in every case.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		if (mAdapter != null) {
			AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item
					.getMenuInfo();
			final Notification n = mAdapter
					.getItem(menuInfo.position
							- listView.getRefreshableView()
									.getHeaderViewsCount());
			if (n != null && n.getTripComment() != null) {

				switch (item.getItemId()) {
				case R.id.context_menu_notification_reply: {
					Intent intent = new Intent(getActivity(),
							TripCommentActivity.class);
					intent.putExtra(
							"notify_object_id",
							n.getTripComment().getNotifyObjectId() == 0 ? n
									.getTripComment().getTripId() : n
									.getTripComment().getNotifyObjectId());
					intent.putExtra("reply_id", n.getTripComment().getId());
					intent.putExtra("reply_name", n.getTripComment()
							.getUser().getName());
					intent.putExtra(
							"comment_type",
							n.getTripComment().getNotifyObjectType() == null ? Commentable.CommentableType.Trip
									.toString() : n.getTripComment()
									.getNotifyObjectType());
					startActivity(intent);
				}
					break;
				case R.id.context_menu_notification_delete:
					BradaLorClient.deleteComment(n.getTripComment().getId()
							+ "", new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Toast.makeText(mApplication,
									R.string.comment_delete_success,
									Toast.LENGTH_SHORT).show();

							// Removes the notification captured from the menu, not
							// mCurrentNotification.
							mAdapter.removeItem(n);
							mAdapter.notifyDataSetChanged();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
						}

					});
					break;

				default:
					break;
				}
			}

		}
		return true;
	}

	/**
	 * Keeps the application so later toasts in network callbacks have a context that does not
	 * depend on the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BradaLorApplication) getActivity().getApplication();
	}

	/**
	 * Cancels every fetch still pending so no response reaches a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		for (RequestHandle handle : requests.values()) {
			if (handle != null) {
				handle.cancel(true);
			}
		}
		requests.clear();
		super.onDestroy();
	}

	/**
	 * Adds Reply only for comment notifications, and Delete only when that comment reports
	 * isManage. Any exception, such as a different menu info type, leaves the menu without these
	 * items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			AdapterContextMenuInfo amenuInfo = (AdapterContextMenuInfo) menuInfo;
			if (mAdapter != null) {
				Notification n = mAdapter
						.getItem(amenuInfo.position
								- listView.getRefreshableView()
										.getHeaderViewsCount());
				if (n.getTripComment() != null) {
					menu.add(2, R.id.context_menu_notification_reply, 1,
							R.string.reply);
					if (n.getTripComment().isManage()) {
						menu.add(2, R.id.context_menu_notification_delete, 2,
								R.string.delete);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Inflates without a parent and looks up the list fragment by id through the fragment manager.
	 * listView is not set here; onViewCreated takes it from listFrag.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.act_notifications, null);
		listFrag = (PullToRefreshListFragment) getFragmentManager()
				.findFragmentById(R.id.notification_list_fragment);
		replyContent = (EditText) rootView
				.findViewById(R.id.notification_reply_content);
		replySubmit = rootView.findViewById(R.id.notification_reply_submit);
		replyContainer = rootView
				.findViewById(R.id.notification_reply_container);
		replySummay = (TextView) rootView
				.findViewById(R.id.notification_reply_summary);
		submitContainer = rootView
				.findViewById(R.id.notification_reply_submit_container);
		return rootView;
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	/**
	 * Confirmation from the delete dialog: deletes the comment of mCurrentNotification, then drops
	 * that row and clears the target on success. Failure is silent.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
		case REQUEST_CODE_DELETE:
			if (mCurrentNotification != null) {
				BradaLorClient.deleteComment(mCurrentNotification
						.getTripComment().getId()
						+ "", new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Toast.makeText(
								mApplication,
								R.string.comment_delete_success,
								Toast.LENGTH_SHORT).show();

						mAdapter.removeItem(mCurrentNotification);
						mAdapter.notifyDataSetChanged();
						mCurrentNotification = null;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}

				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A pull restarts from page 1, so the response replaces the list.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage = 1;
		refreshNotifications();
	}

	/**
	 * With no signed-in user, the list is emptied each time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (BradaLorApplication.getCurrentUser() == null) {
			clear();
		}
	}

	/**
	 * Must run after onCreateView has set listFrag. It styles the list, registers the context
	 * menu, wires the scroll, click, refresh and reply-input listeners, and starts the first load
	 * last.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = listFrag.getPullToRefreshListView();

		listView.getRefreshableView().setHeaderDividersEnabled(false);
		listView.getRefreshableView().setFooterDividersEnabled(false);
		listView.getRefreshableView().setDivider(
				getResources().getDrawable(R.drawable.divider));
		int padding = getResources().getDimensionPixelSize(
				R.dimen.default_padding_small);
		listView.getRefreshableView().setPadding(padding, 0, padding, 0);
		listView.getRefreshableView().setScrollBarStyle(
				View.SCROLLBARS_OUTSIDE_OVERLAY);
		registerForContextMenu(listView.getRefreshableView());

		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			public void onLastItemVisible() {
				// Reaching the end loads currentPage, the next page, unless a fetch is already
				// running.
				if (!isRefreshing) {
					refreshNotifications();
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Header rows shift positions; the bounds check skips taps on headers and footers.
				int index = position
						- listView.getRefreshableView().getHeaderViewsCount();
				if (index >= 0 && index < mAdapter.getCount()) {
					final Notification item = mAdapter
							.getItem(index);
					// Comment notifications open the inline reply box with the author's name as
					// hint and show the keyboard instead of navigating.
					if (item.getTripComment() != null) {
						replyContainer.setVisibility(View.VISIBLE);
						mCurrentNotification = item;
						String hint = String.format(
								getString(R.string.read_trip_reply_to), item
										.getTripComment().getUser().getName());
						replyContent.setHint(hint);
						replyContent.requestFocus();
						ActivityUtils.showInputMethod(getActivity(),
								replyContent);
					} else {
						// Other kinds are routed by notify type, trimmed and compared ignoring
						// case; an unknown type does nothing. A friend notification without a
						// friend passes null, which goToUser ignores.
						if ("FriendTrip"
								.equalsIgnoreCase(
										item.getNotifyType().trim())) {
							goToTrip(item.getFriendTrip());
						} else if ("TripFavorite"
								.equalsIgnoreCase(
										item.getNotifyType().trim())) {
							goToTrip(item.getTripFavorite());
						} else if ("TripLike"
								.equalsIgnoreCase(
										item.getNotifyType().trim())) {
							goToTrip(item.getTripLike());
						} else if ("Friend"
								.equalsIgnoreCase(
										item.getNotifyType().trim())) {
							goToUser(item.getFriend() != null ? item
									.getFriend().getUser() : null);
						} else if ("trip"
								.equalsIgnoreCase(
										item.getNotifyType().trim())) {
							goToTrip(item.getTrip());
						} else if ("UserEntry"
								.equalsIgnoreCase(
										item.getNotifyType().trim())) {
							goToAttraction(item.getUserEntry());
						} else if ("AttractionContent"
								.equalsIgnoreCase(
										item.getNotifyType().trim())) {
							goToAttraction(item.getAttractionContent());
						} else if ("ArticleSection"
								.equalsIgnoreCase(
										item.getNotifyType().trim())) {
							goToArticle(item.getArticleSection());
						} else if ("TipsFeedback"
								.equalsIgnoreCase(
										item.getNotifyType().trim())) {
							goToTips(item.getTipsFeedback());
						}
					}
				}
			}
		});

		listView.setOnRefreshListener(this);
		// Shows the starting counter, for example "0/150" for an empty box.
		String replyContainerSummary = replyContent.getText().length() + "/"
				+ MAX_LENGTH;
		replySummay.setText(replyContainerSummary);
		replyContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Send is enabled only for non-empty text. left is the characters remaining: 140
				// typed leaves 10 and stays gray, 150 leaves 0 and turns red.
				replySubmit.setEnabled(s.length() > 0);
				int left = MAX_LENGTH - s.length();
				String replyContainerSummary = s.length() + "/" + MAX_LENGTH;
				replySummay.setText(replyContainerSummary);
				if (left <= 0) {
					replySummay.setTextColor(getResources().getColor(
							R.color.font_red_1));
				} else {
					replySummay.setTextColor(getResources().getColor(
							R.color.font_gray_1));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		replyContent.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME actions arrive with a null event. Hardware Enter sends both down and up, so
				// only ACTION_UP sends and one press makes one reply. True is returned in every
				// case, so the editor never handles the action itself.
				if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
					if (actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == EditorInfo.IME_ACTION_SEND
							|| actionId == EditorInfo.IME_ACTION_GO
							|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
						sendReply();
					}
				}
				return true;
			}
		});
		// Starts disabled; the text watcher enables it once there is text.
		replySubmit.setEnabled(false);
		// The whole container is the tap target, gated by the button's enabled state.
		submitContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (replySubmit.isEnabled()) {
					sendReply();
				}
			}
		});

		refreshNotifications();
	}

	/**
	 * Fetches the page in currentPage and tracks the request handle. Each response clears
	 * isRefreshing and the pull spinner; success also fills the list and moves currentPage on.
	 */
	void refreshNotifications() {
		isRefreshing = true;
		final Long reqkey = System.currentTimeMillis();
		// The page this request asks for; a pull may reset currentPage before it answers.
		final int page = currentPage;
		RequestHandle requestHandle = BradaLorClient.getNotifications(page, new ResponseCallback<Notification>(
				getActivity().getApplicationContext()) {

			public void onSuccess(JSONArray jsonArray,
					List<Notification> parsedResponse) {
				super.onSuccess(jsonArray, parsedResponse);
				requests.remove(reqkey);
				// A response arriving after the list's view is gone is dropped before any view is
				// touched.
				if (listFrag == null || listFrag.getView() == null) {
					return;
				}
				isRefreshing = false;
				listFrag.setListShown(true);
				// The first success builds the adapter and wires its preview, avatar and delete
				// listeners; later ones reuse it.
				if (mAdapter == null) {
					mAdapter = new NoticationListAdapter(getActivity(),
							parsedResponse,
							new NoticationListAdapter.OnCommentPreviewClickListener() {

								@Override
								public void onCommentPreviewClick(
										Notification notification) {
									// Routes a preview tap by notify type. For comments, an
									// Article object opens the article and any other type opens
									// the trip.
									if (notification != null) {
										if ("TripComment"
												.equalsIgnoreCase(
														notification
																.getNotifyType()
																.trim())) {
											if ("Article"
													.equalsIgnoreCase(
															notification
																	.getTripComment()
																	.getNotifyObjectType())) {
												goToArticle(notification
														.getTripComment());
											} else {
												goToTrip(notification
														.getTripComment());
											}
										} else if ("TripLike"
												.equalsIgnoreCase(
														notification
																.getNotifyType()
																.trim())) {
											goToTrip(notification.getTripLike());
										} else if ("TripFavorite"
												.equalsIgnoreCase(
														notification
																.getNotifyType()
																.trim())) {
											goToTrip(notification
													.getTripFavorite());
										} else if ("Friend"
												.equalsIgnoreCase(
														notification
																.getNotifyType()
																.trim())) {
											// Friend notifications open nothing from the preview.
										} else if ("FriendTrip"
												.equalsIgnoreCase(
														notification
																.getNotifyType()
																.trim())) {
											goToTrip(notification
													.getFriendTrip());
										} else if ("trip"
												.equalsIgnoreCase(
														notification
																.getNotifyType()
																.trim())) {
											goToTrip(notification.getTrip());
										} else if ("UserEntry"
												.equalsIgnoreCase(
														notification
																.getNotifyType()
																.trim())) {
											goToAttraction(notification
													.getUserEntry());
										} else if ("AttractionContent"
												.equalsIgnoreCase(
														notification
																.getNotifyType()
																.trim())) {
											goToAttraction(notification
													.getAttractionContent());
										} else if ("ArticleSection"
												.equalsIgnoreCase(
														notification
																.getNotifyType()
																.trim())) {
											goToArticle(notification
													.getArticleSection());
										} else if ("TipsFeedback"
												.equalsIgnoreCase(
														notification
																.getNotifyType()
																.trim())) {
											goToTips(notification
													.getTipsFeedback());
										}

									}
								}
							});

					mAdapter.setOnAvatarClickListener(new NoticationListAdapter.OnAvatarClickListener() {

						@Override
						public void onAvatarClick(User user) {
							goToUser(user);
						}
					});

					mAdapter.setOnDeleteCommentListener(new NoticationListAdapter.OnDeleteCommentListener() {

						@Override
						public void onDeleteComment(Notification notification) {
							// Stores the target before the dialog opens. The dialog is aimed at
							// this fragment with REQUEST_CODE_DELETE, so its positive button
							// reaches onPositiveButtonClicked.
							mCurrentNotification = notification;
							SimpleDialogFragment
									.createBuilder(
											getActivity(),
											getFragmentManager())
									.setTitle(R.string.app_name)
									.setMessage(
											R.string.comment_delete_confirm)
									.setPositiveButtonText(R.string.delete)
									.setNegativeButtonText(R.string.cancel)
									.setTargetFragment(
											NotificationsFragment.this,
											REQUEST_CODE_DELETE).setTag("save-tag")
									.show();

						}
					});

					listView.getRefreshableView().setAdapter(mAdapter);
				} else {
					// Uses the captured page: page 1 replaces the contents, any later page
					// appends.
					if (page == 1) {
						mAdapter.setContents(parsedResponse);
					} else {
						mAdapter.addAll(parsedResponse);
					}
					mAdapter.notifyDataSetChanged();
				}
				// A full page of at least 10 items shows the load-more footer. For example, 10
				// results show it and 7 hide it, and so does an empty list.
				if (parsedResponse != null && parsedResponse.size() >= 10
						&& (mAdapter.getCount() != 0)) {
					listFrag.showRefreshFooter(true);
				} else {
					listFrag.showRefreshFooter(false);
				}
				// Counts from this request's own page, so the next page follows whatever this
				// response loaded.
				currentPage = page + 1;
				listView.onRefreshComplete();
			}

			// Failure clears the flag and spinner but leaves currentPage, so the next attempt asks
			// for the same page again.
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				requests.remove(reqkey);
				if (listFrag == null || listFrag.getView() == null) {
					return;
				}
				isRefreshing = false;
				listFrag.setListShown(true);
				listView.onRefreshComplete();
			}

		});

		// Stored after the call returns so onDestroy can cancel it; the callbacks remove it by the
		// same key.
		requests.put(reqkey, requestHandle);
	}
}
