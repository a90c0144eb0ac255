/*
 * Shows the comments on an article whose id comes from the "id" argument, and lets the user post a
 * comment or reply, or delete a comment after confirming in a dialog. onCreateView finds the input
 * views and the nested pull-to-refresh list fragment. onViewCreated wires the listeners, attaches
 * the adapter and loads the first page. getCommentList fetches one page at a time and advances
 * mCurrentCommentPage; the last-item listener asks for the next page only while the footer shows
 * and no load is running. commentsCount starts from the "commentsCount" argument, follows
 * successful posts and deletions, and is read through getCommentsCount.
 */
package com.bradalor.android.destination.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.UserActivity;
import com.bradalor.android.adapter.CommentAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.utils.ActivityUtils;
import com.bradalor.android.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.TextHttpResponseHandler;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DestinationArticleCommentFragment extends Fragment implements View.OnClickListener, ISimpleDialogListener, ISimpleDialogCancelListener {

	View sendBtn;
	View sendContainer;
	EditText editText;
	TextView replySummary;

	CommentAdapter mAdapter;
	/**
	 * Next page to fetch. Page 1 replaces the adapter contents and later pages are appended.
	 */
	int mCurrentCommentPage = 1;
	/**
	 * True while a page request is running, so the last-item listener does not start a second
	 * fetch.
	 */
	boolean mRefreshingComment = false;
	/**
	 * Comment waiting for delete confirmation. It is set when delete is tapped and cleared when
	 * the delete request ends.
	 */
	Comment mCurrentComment;
	/**
	 * Comment being replied to, or null for a top-level comment; its remote id is sent with the
	 * next submission.
	 */
	Comment mReplyComment;
	/**
	 * Goes up by one after a successful post and down by one after a successful delete.
	 */
	int commentsCount;
	/**
	 * Limit used both by the length counter and by the check that blocks submission.
	 */
	private static final int MAX_LENGTH = 150;
	/**
	 * Passed to the confirmation dialog so onPositiveButtonClicked can recognise the delete
	 * result.
	 */
	private static final int REQUEST_CODE_DELETE = 0x41;

	PullToRefreshListFragment listFragment;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the count stays 0.
		if(getArguments() != null) {
			commentsCount = getArguments().getInt("commentsCount",0);
		}

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.act_comment, null);
		sendBtn = layoutView.findViewById(R.id.comment_submit);
		sendContainer = layoutView.findViewById(R.id.comment_submit_container);
		editText = (EditText) layoutView.findViewById(R.id.comment_content);
		replySummary = (TextView) layoutView.findViewById(R.id.comment_summary);
		// onViewCreated uses this fragment without a null check, so it must be found here.
		listFragment = (PullToRefreshListFragment) getFragmentManager().findFragmentById(R.id.comment_list_fragment);
		return layoutView;
	}

	private void deleteComment(final Comment comment) {
		// When authorization fails, no request is sent.
		if (!BradaLorApplication.checkAuthorization(getActivity(), -1, -1)) {
			return;
		}
		BradaLorClient.deleteComment(comment.getRemoteId()+"", new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// On failure the pending comment is dropped, so the user has to tap delete again.
				mCurrentComment = null;
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				// Responses can arrive after the view is gone; this check skips the UI updates and
				// the count change in that case.
				if (listFragment != null && listFragment.getView() != null) {
					Toast.makeText(getActivity().getApplicationContext(), R.string.comment_delete_success, Toast.LENGTH_SHORT).show();
					mAdapter.removeItem(comment);
					mAdapter.notifyDataSetChanged();
					mCurrentComment = null;
					commentsCount--;
				}
			}
		});

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == REQUEST_CODE_DELETE) {
			// Authorization is checked here and checked again inside deleteComment.
			if (mCurrentComment != null && BradaLorApplication.checkAuthorization(getActivity(), -1, -1)) {
				deleteComment(mCurrentComment);
			}
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onCancelled(int requestCode) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.comment_submit_container:
				submitComment();
				break;

		}
	}

	private void getCommentList() {
		if (!BradaLorApplication.checkAuthorization(getActivity(), -1, -1)) {
			return;
		}
        // Set before the request so scrolling to the end cannot start an overlapping fetch.
        mRefreshingComment = true;
        long id = getArguments().getLong("id");
		BradaLorClient.getComments(""+id, Commentable.CommentableType.Article, mCurrentCommentPage, new ResponseCallback<Comment>() {

			@Override
			public void onFailure(int arg0, Throwable arg1) {
				super.onFailure(arg0, arg1);
				if (listFragment != null && listFragment.getView() != null) {
					listFragment.setListShown(true);
					mRefreshingComment = false;
				}
			}

			@Override
			public void onSuccess(JSONArray response, List<Comment> data) {
				super.onSuccess(response, data);
				if (listFragment != null && listFragment.getView() != null) {
					loadComment(data, mCurrentCommentPage != 1);
					// A page with fewer than 10 items counts as the last page, and so does an
					// empty adapter. For example, 7 results on page 2 hide the footer, and no
					// further loads follow.
					if (data.size() < 10 || mAdapter.getCount() == 0) {
						listFragment.showRefreshFooter(false);
					} else {
						listFragment.showRefreshFooter(true);
					}
					// The page only advances on success, so a failed page is requested again next
					// time.
					mCurrentCommentPage ++;
					mRefreshingComment = false;
				}
			}
		});
	}

	/**
	 * more is true for any page after the first; it chooses between appending and replacing.
	 */
	private void loadComment(List<Comment> data, boolean more) {
		if (more) {
			mAdapter.addAll(data);
		} else {
			mAdapter.setContents(data);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Counter of current length over the limit, initially "0/150".
		String replyTextLength = editText.getText().length() + "/" + MAX_LENGTH;
		replySummary.setText(replyTextLength);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Send is enabled only for non-empty text. The counter turns red once the
				// remaining length is 0 or less. For example, 150 characters shows "150/150" in
				// red, yet submitComment still accepts that text; only 151 or more is rejected.
				sendBtn.setEnabled(s.length() > 0);
				int remainLength = MAX_LENGTH - s.length();
				String replyText = s.length() + "/" + MAX_LENGTH;
				replySummary.setText(replyText);
				if (remainLength <= 0) {
					replySummary.setTextColor(getResources().getColor(R.color.font_red_1));
				} else {
					replySummary.setTextColor(getResources().getColor(R.color.font_gray_1));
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
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// event is null for soft-keyboard actions. For key events only the key-up
				// triggers, so one press does not submit twice. Returning true consumes every
				// action.
				if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND
							|| actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL) {
						submitComment();
					}
				}
				return true;
			}
		});

		// Taps are handled on the container, not the button; submitComment disables the container
		// while a post is in flight.
		sendBtn.setEnabled(false);
		sendContainer.setOnClickListener(this);
		mAdapter = new CommentAdapter(getActivity(), null, null);
		mAdapter.setOnDeleteCommentListener(new CommentAdapter.OnDeleteCommentListener() {

			@Override
			public void onDeleteComment(Comment comment) {
				// The target is stored before the dialog opens. The result comes back through
				// onPositiveButtonClicked because this fragment is the dialog's target, with
				// REQUEST_CODE_DELETE.
				mCurrentComment = comment;
				SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
						.setTitle(R.string.app_name)
						.setMessage(R.string.comment_delete_confirm)
						.setPositiveButtonText(R.string.delete)
						.setNegativeButtonText(R.string.cancel)
						.setTargetFragment(DestinationArticleCommentFragment.this, REQUEST_CODE_DELETE)
						.setTag("save-tag")
						.show();
			}
		});
		mAdapter.setOnAvatarClickListener(new CommentAdapter.OnAvatarClickListener() {

			@Override
			public void onAvatarClick(Comment comment) {
				Intent intent = new Intent(getActivity(), UserActivity.class);
				intent.putExtra("user", comment.getCurrentUser());
				startActivity(intent);
			}
		});

		ListView listView = listFragment.getListView();
        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
        listView.setPadding(padding, 0, padding, 0);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setDivider(getResources().getDrawable(R.drawable.divider));
        listView.setSelector(R.drawable.selector_bg_list_item_common);
		listFragment.setListShownNoAnimation(true);
        listFragment.showRefreshFooter(true);
		// Pulling is off; more pages come only from the last-item listener.
		listFragment.getPullToRefreshListView().setPullToRefreshEnabled(false);
		listFragment.getPullToRefreshListView().setAdapter(mAdapter);
		listFragment.getPullToRefreshListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (listFragment.isRefreshFooterShowing() && !mRefreshingComment) {
					getCommentList();
				}
			}
		});
		listFragment.getPullToRefreshListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include header rows, so the header count is subtracted to get the
				// adapter index. With 1 header, position 3 maps to item 2. Taps on headers are
				// ignored.
				if (position >= listFragment.getListView().getHeaderViewsCount()) {
					Comment comment = mAdapter.getItem(position - listFragment.getListView().getHeaderViewsCount());
					mReplyComment = comment;
					String replyTo = String.format(getString(R.string.read_trip_reply_to), comment.getCurrentUser().getName());
					editText.setHint(replyTo);
					editText.requestFocus();
					ActivityUtils.showInputMethod(getActivity(), editText);
				}
			}
		});

		// Loads page 1, which replaces any contents.
		getCommentList();
	}

	private void submitComment() {
		// Concatenation turns the Editable into a String.
		String message = editText.getText() + "";
		if (StringUtils.isEmpty(message)) {
			return;
		}
		// Text over the limit shows a toast with the limit and sends no request.
		if (editText.getText().toString().length() > MAX_LENGTH) {
			Toast.makeText(getActivity(), String.format(getString(R.string.input_exceed_max_length), MAX_LENGTH), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!BradaLorApplication.checkAuthorization(getActivity(), 1024, -1)) {
			return;
		}
		ActivityUtils.hideInputMethod(getActivity(), editText);
		// Disabled to block duplicate submissions until a callback enables it again.
		sendContainer.setEnabled(false);
		// The reply id is null unless a list item was tapped to pick a reply target.
		BradaLorClient.comment(Long.toString(getArguments().getLong("id")), Commentable.CommentableType.Article,
								message,  mReplyComment == null ? null : (mReplyComment.getRemoteId() + ""),
								new ResponseCallback<Comment>(getActivity().getApplicationContext()) {

			@Override
			public void onFailure(int arg0, Throwable arg1) {
				super.onFailure(arg0, arg1);
				if (listFragment != null && listFragment.getView() != null) {
					Toast.makeText(getActivity().getApplicationContext().getApplicationContext(), R.string.comment_reply_failed,Toast.LENGTH_SHORT).show();
					sendContainer.setEnabled(true);
				}
			}

			@Override
			public void onSuccess(JSONObject response, Comment data) {
				super.onSuccess(response, data);
				if (listFragment != null && listFragment.getView() != null) {
					editText.setText("");
					// The new comment goes to the top of the adapter, and the selection below
					// scrolls to the first row after the headers.
					mAdapter.addItem(0, data);
					mAdapter.notifyDataSetChanged();
					editText.setText(null);
					sendContainer.setEnabled(true);
					// Reply state and hint are reset, so the next comment is top-level.
					mReplyComment = null;
					editText.setHint(R.string.comment_content_hint);
					commentsCount++;
					listFragment.getListView().setSelection(listFragment.getListView().getHeaderViewsCount());
				}
			}
		});
	}

	public int getCommentsCount() {
		return commentsCount;
	}
}
