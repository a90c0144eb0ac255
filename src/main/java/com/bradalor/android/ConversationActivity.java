/*
 * Shows a message thread between the current user and one other user, loading older messages page
 * by page and sending replies. onCreate reads the thread id, the other user's name and their uid
 * from the intent, and derives the uid from the thread id when it is missing. A first fetch is
 * posted to the handler, and each pull-to-refresh fetches the next page, which is reversed and
 * placed above the rows already shown. Fetch callbacks share the busy flag and page counter, and
 * both fetch and send store their request handles in the inherited requests map. On finish, the
 * last shown message is handed back to the caller.
 */
package com.bradalor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.adapter.ConversationAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.Message;
import com.bradalor.android.model.User;
import com.bradalor.android.utils.ActivityUtils;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationActivity extends BaseBackActivity {
	
	
	/**
	 * Cap on reply length, used both by the live counter and by the check before sending.
	 */
	private static final int MAX_LENGTH = 500;
	
	ListView listView;
	PullToRefreshListFragment pullToRefreshListFragment;
	ConversationAdapter mMsgAdapter;
	/**
	 * True while a page fetch is in flight, so that a second pull cannot start an overlapping
	 * fetch.
	 */
	boolean mIsRefreshMyFavorites = false;
	/**
	 * Next page to request; it starts at 1 and only advances after a successful fetch.
	 */
	int mFavoritePage = 1;
	Handler mHandler = new Handler();
	BradaLorApplication mApplication;
	String threadId;
	String otherName;
	long otherUid;
	
	EditText replyContent;
	View submitContainer;
	ImageView submitIcon;
	TextView submitSummary;

	/**
	 * The context is passed to the callback only for pull-to-refresh fetches, and null is passed
	 * for the first load.
	 */
	private void fetchConversation(boolean showLoadingForFirst, final boolean pulltoRefresh) {
		if (!mIsRefreshMyFavorites) {
			mIsRefreshMyFavorites = true;
			final Long reqkey = System.currentTimeMillis();
			RequestHandle handle = BradaLorClient.getMessageConversation(threadId, mFavoritePage, new ResponseCallback<Message>(pulltoRefresh ? getApplicationContext() : null) {

				@Override
				public void onFailure(int statusCode, Throwable error) {
					super.onFailure(statusCode, error);
					// The finished request's handle is dropped from the map under the timestamp
					// key it was stored with.
					requests.remove(reqkey);
					// An adapter is set even on failure, so the list still has one to show and
					// later fetches or sends can add to it.
					if (mMsgAdapter == null) {
						mMsgAdapter = initAdapter();
						listView.setAdapter(mMsgAdapter);
					}
					// Clearing the flag here lets the user pull again to retry the same page,
					// because the page number is not advanced on failure.
					mIsRefreshMyFavorites = false;
					pullToRefreshListFragment.getPullToRefreshListView().onRefreshComplete();
					pullToRefreshListFragment.setListShown(true);
				}

				@Override
				public void onSuccess(JSONArray object, List<Message> data) {
					super.onSuccess(object, data);
					requests.remove(reqkey);
					mIsRefreshMyFavorites = false;
					if (mMsgAdapter == null) {
						mMsgAdapter = initAdapter();
						listView.setAdapter(mMsgAdapter);
						
						// Only on the first page, and only when no name came with the intent: each
						// message whose sender's remote id differs from the current user's sets
						// the title, and since the loop does not stop early, the last such sender
						// wins.
						if (TextUtils.isEmpty(otherName) && data != null) {
							for (Message msg : data) {
								User sender = msg.getSender();
								if (sender != null && BradaLorApplication.getCurrentUser().getId() != sender.getRemoteId()) {
									otherName = sender.getName();
									setTitle(otherName);
								}
							}
						}
					}

					// 如果返回列表为空或者count不足10，表明数据加载完毕
					if(data == null || data.size() < 10) {
						pullToRefreshListFragment.getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
					}
					
					if (data != null) {
						// Each page is flipped and inserted at index 0, so if a page arrives as
						// [c, b, a] the list becomes [a, b, c] followed by the rows already shown,
						// and older pages stack on top.
						Collections.reverse(data);
						mMsgAdapter.addAll(0, data);
						mMsgAdapter.notifyDataSetChanged();
						// Only the first page scrolls to the bottom; the list position counts
						// header views, so 10 messages with 1 header select position 10.
						if (mFavoritePage <= 1) {
							listView.setSelection(mMsgAdapter.getCount() - 1 + listView.getHeaderViewsCount());
						}
					}

					pullToRefreshListFragment.getPullToRefreshListView().onRefreshComplete();
					pullToRefreshListFragment.setListShown(true);
					mFavoritePage ++;
				}

			});
			requests.put(reqkey, handle);
		}
	}
	
	private ConversationAdapter initAdapter() {
		ConversationAdapter adapter = new ConversationAdapter(getApplicationContext(), null);
		adapter.setOnAvatarClickListener(new ConversationAdapter.OnAvatarClickListener() {
			@Override
			public void onAvatarClick(User user) {
				Intent i = new Intent(ConversationActivity.this, UserActivity.class);
				i.putExtra("user", user);
				startActivity(i);
			}
		});
		return adapter;
	}
	
	/**
	 * Empty input does nothing; input over 500 characters shows a toast and is not sent.
	 */
	private void sendMessageRequest() {
		String content = replyContent.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			if (content.length() > MAX_LENGTH) {
				Toast.makeText(this, String.format(getString(R.string.input_exceed_max_length), MAX_LENGTH), Toast.LENGTH_SHORT).show();
				return;
			}
			ActivityUtils.hideInputMethod(this, replyContent);
			// The submit area stays disabled until a callback re-enables it, which blocks repeat
			// sends of the same text.
			submitContainer.setEnabled(false);
			final Long requestKey = System.currentTimeMillis();
			// The recipient is the other user's uid as a string, which is 0 if onCreate could not
			// find or derive it.
			RequestHandle handle = BradaLorClient.sendMessage(String.valueOf(otherUid), content, new ResponseCallback<Message>(getApplicationContext()) {

				@Override
				public void onSuccess(JSONObject object, Message message) {
					super.onSuccess(object, message);
					if (message != null) {
						if (mMsgAdapter == null) {
							mMsgAdapter = initAdapter();
							listView.setAdapter(mMsgAdapter);
						}
						// The sent message is appended at the end and scrolled into view; the
						// input is cleared only on success, so a failed send keeps the text.
						mMsgAdapter.addItem(message);
						mMsgAdapter.notifyDataSetChanged();
						listView.setSelection(mMsgAdapter.getCount() - 1 + listView.getHeaderViewsCount());
					}
					replyContent.setText(null);
					submitContainer.setEnabled(true);
				}

				@Override
				public void onFailure(int statusCode, Throwable error) {
					super.onFailure(statusCode, error);
					submitContainer.setEnabled(true);
				}

			});
			requests.put(requestKey, handle);
		}
	}
	
	@Override
	public void finish() {
		// A result is set only when at least one message is shown; it carries the text and time of
		// the last row.
		if (mMsgAdapter != null && mMsgAdapter.getCount() > 0) {
			Message lastMessage = mMsgAdapter.getItem(mMsgAdapter.getCount() - 1);
			Intent i = new Intent();
			i.putExtra("last_text", lastMessage.getText());
			i.putExtra("last_time", lastMessage.getCreatedAt());
			this.setResult(RESULT_OK, i);
		}
		super.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BradaLorApplication) getApplication();
		threadId = getIntent().getStringExtra("thread_id");
		otherName = getIntent().getStringExtra("username");
		// Defaults to 0 when the intent has no uid, which triggers derivation from the thread id
		// below.
		otherUid = getIntent().getLongExtra("uid", 0);
		// A thread id of two ids joined by "-" yields the part that is not the current user's id:
		// with current id 12, "12-34" gives 34. Other shapes leave the uid at 0, and a non-numeric
		// part makes Long.valueOf throw NumberFormatException.
		if (otherUid == 0) {
			long mUid = BradaLorApplication.getCurrentUser().getId();
			String[] strs = threadId.split("-");
			if (strs.length == 2) {
				otherUid = Long.valueOf((strs[0].equalsIgnoreCase(String.valueOf(mUid)) ? strs[1] : strs[0]));
			}
		}
		setTitle(otherName);
		setContentView(R.layout.act_conversation);
		pullToRefreshListFragment = (PullToRefreshListFragment) getSupportFragmentManager().findFragmentById(R.id.msg_center_conversation_list_fragment);
		replyContent = (EditText) findViewById(R.id.msg_center_conversation_input);
		submitContainer = findViewById(R.id.msg_center_conversation_submit_container);
		submitIcon = (ImageView) findViewById(R.id.msg_center_conversation_submit);
		submitSummary = (TextView) findViewById(R.id.msg_center_conversation_summary);
		listView = pullToRefreshListFragment.getListView();
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setSelector(android.R.color.transparent);
		// With no divider drawable but a set divider height, rows are separated by a blank gap of
		// the normal padding.
		listView.setDivider(null);
		final int dividerHeight = getResources().getDimensionPixelSize(R.dimen.default_padding_normal); 
		listView.setDividerHeight(dividerHeight);
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		PullToRefreshListView pullToRefreshListView = pullToRefreshListFragment.getPullToRefreshListView();
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				fetchConversation(true, true);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int headerViewCount = 0 + listView.getHeaderViewsCount();
				int pp = position - headerViewCount;
				if (pp >= 0 && pp < mMsgAdapter.getCount()) {
				}
			}
		});
		
		// Posting defers the first load until onCreate has returned and the views are ready; the
		// page is reset to 1 for it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mFavoritePage = 1;
				fetchConversation(true, false);
			}
		});
		
		replyContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send icon is enabled only while there is text, and the counter shows
				// length/500.
				submitIcon.setEnabled(s.length() > 0);
				
				final int remain = (MAX_LENGTH - s.length());
				String summary = s.length() + "/" + MAX_LENGTH;
				submitSummary.setText(summary);
				// The counter turns red once the length reaches the cap, e.g. at 500 characters,
				// though only text longer than 500 is refused on send.
				if (remain <= 0) {
					submitSummary.setTextColor(getResources().getColor(R.color.font_red_1));
				} else {
					submitSummary.setTextColor(getResources().getColor(R.color.font_gray_1));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The watcher only fires on edits, so the counter is filled once here, e.g. "0/500" for an
		// empty box.
		String summary = replyContent.getText().length() + "/" + MAX_LENGTH; 
		submitSummary.setText(summary);
		submitContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessageRequest();
			}
		});
	}
	
}
