/*
 * Shows the current user's messages in a pull-to-refresh list, fetched page by page through
 * BradaLorClient. onViewCreated wires the list's listeners and posts the first load, and every
 * load goes through refreshMyMessages, which builds the adapter on its first answer and then
 * replaces or appends rows. Tapping a row opens a conversation for a result that updates that
 * row's text and time. The delete button asks for confirmation in a dialog, whose positive answer
 * calls the server and removes the row. mCurrentMsg is the state shared between a tap or delete
 * choice and the callback that later acts on it.
 */
package com.bradalor.android.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.ConversationActivity;
import com.bradalor.android.R;
import com.bradalor.android.UserActivity;
import com.bradalor.android.adapter.MessageAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.Message;
import com.bradalor.android.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

public class MessageFragment extends PullToRefreshListFragment implements
        ISimpleDialogListener, ISimpleDialogCancelListener {

    /**
     * Sent with startActivityForResult so onActivityResult can tell a returning conversation apart
     * from other results.
     */
    private static final int REQUEST_CODE_CONVERSATION = 88;
    /**
     * Target request code of the delete dialog; onPositiveButtonClicked acts only when it sees
     * this value.
     */
    private static final int REQUEST_CODE_DELETE = 99;
    BradaLorApplication mApplication;
    /**
     * Next page to ask for; page 1 replaces the list contents, any higher page is appended to it.
     */
    int mFavoritePage = 1;
    MessageAdapter mMsgAdapter;
    /**
     * In-flight guard: set when a request is sent and cleared in both callbacks, so further calls
     * return at once while a request is pending.
     */
    boolean mIsRefreshMyFavorites = false;
    Handler mHandler = new Handler();
    /**
     * Message last tapped or picked for deletion, read later by onActivityResult and
     * onPositiveButtonClicked.
     */
    Message mCurrentMsg;

    private void refreshMyMessages(final boolean reset, boolean needContext) {
        if (mIsRefreshMyFavorites)
            return;
        // Returning before the guard is set means a call made without a view never leaves the
        // fragment locked.
        if(getView()==null){
            return;
        }
        mIsRefreshMyFavorites = true;
        // The send time doubles as the key under which the request handle is kept in requests
        // until its answer arrives.
        final Long reqkey = System.currentTimeMillis();
        // The page this request asks for; a refresh may reset mFavoritePage before it answers.
        final int page = mFavoritePage;
        RequestHandle handler = BradaLorClient.getMyMessage(page,
                new ResponseCallback<Message>(
                        needContext ? getActivity().getApplicationContext()
                                : null) {
                    @Override
                    public void onFailure(int statusCode, Throwable throwable) {
                        super.onFailure(statusCode, throwable);
                        // The key is dropped and the guard cleared before the view check, so a
                        // later refresh can still run even if the view is gone.
                        requests.remove(reqkey);
                        mIsRefreshMyFavorites = false;
                        if (getView() != null) {
                            // A failed first load still gets an empty adapter so the list can be
                            // shown instead of staying on its loading state.
                            if (mMsgAdapter == null) {
                                mMsgAdapter = new MessageAdapter(getActivity(),
                                        null);

                                setListAdapter(mMsgAdapter);
                            }

                            // Stops the pull-to-refresh spinner whether the load came from a pull,
                            // a scroll or the first post.
                            getPullToRefreshListView().onRefreshComplete();
                            setListShown(true);

                        }
                    }

                    @Override
                    public void onSuccess(JSONArray response,
                            List<Message> contents) {
                        super.onSuccess(response, contents);
                        requests.remove(reqkey);
                        mIsRefreshMyFavorites = false;
                        if (getView() == null) {
                            return;
                        }
                        // The adapter is built on the first successful answer, and its avatar and
                        // delete listeners are attached only here, at that time.
                        if (mMsgAdapter == null) {
                            mMsgAdapter = new MessageAdapter(getActivity(),
                                    null);

                            mMsgAdapter
                                    .setOnAvatarClickListener(new MessageAdapter.OnAvatarClickListener() {

                                        @Override
                                        public void onAvatarClick(User user) {
                                            if (user != null) {
                                                Intent intent = new Intent(
                                                        getActivity(),
                                                        UserActivity.class);
                                                intent.putExtra("user", user);
                                                startActivity(intent);
                                            }
                                        }
                                    });

                            mMsgAdapter
                                    .setOnDeleteMessageListener(new MessageAdapter.OnDeleteMessageListener() {

                                        @Override
                                        public void onDeleteMessage(Message msg) {
                                            // Remembered so the dialog's positive button knows
                                            // which message to delete; the dialog targets this
                                            // fragment with REQUEST_CODE_DELETE, so its buttons
                                            // call back into this class.
                                            mCurrentMsg = msg;
                                            SimpleDialogFragment
                                                    .createBuilder(
                                                            MessageFragment.this
                                                                    .getActivity(),
                                                            MessageFragment.this
                                                                    .getFragmentManager())
                                                    .setTitle(R.string.app_name)
                                                    .setMessage(
                                                            R.string.msg_center_delete_msg_confirm)
                                                    .setPositiveButtonText(
                                                            R.string.delete)
                                                    .setNegativeButtonText(
                                                            R.string.cancel)
                                                    .setTargetFragment(
                                                            MessageFragment.this,
                                                            REQUEST_CODE_DELETE)
                                                    .setTag("delete-tag")
                                                    .show();

                                        }
                                    });
                            setListAdapter(mMsgAdapter);

                        }
                        // Page 1 replaces the rows; later pages append. Example: a pull sets page
                        // 1 and the rows are replaced; reaching the end asks for page 2, whose
                        // rows are appended and the field becomes 3.
                        if (page > 1) {
                            mMsgAdapter.addAll(contents);
                        } else {
                            mMsgAdapter.setContents(contents);
                        }

                        // A page of 10 or more rows is taken to mean more may follow, so the
                        // footer is shown; a short page, such as 7 rows, hides it, and with it
                        // onLastItemVisible stops asking for more.
                        if (contents.size() >= 10
                                && mMsgAdapter.getCount() != 0) {
                            showRefreshFooter(true);
                        } else {
                            showRefreshFooter(false);
                        }

                        mMsgAdapter.notifyDataSetChanged();
                        getPullToRefreshListView().onRefreshComplete();
                        setListShown(true);
                        // The next page is derived from the page this request asked for, not from
                        // the field's value at answer time.
                        mFavoritePage = page + 1;

                    }

                });
        requests.put(reqkey, handler);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONVERSATION) {
            if (resultCode == Activity.RESULT_OK) {
                if (mCurrentMsg != null) {
                    if (mMsgAdapter != null) {
                        // Both extras must be present; if last_time cannot be read as a long, the
                        // message keeps its current creation time.
                        if (data.hasExtra("last_text")
                                && data.hasExtra("last_time")) {
                            mCurrentMsg.setText(data
                                    .getStringExtra("last_text"));
                            mCurrentMsg.setCreatedAt(data.getLongExtra(
                                    "last_time", mCurrentMsg.getCreatedAt()));

                            // The message object is changed in place, so a redraw is enough to
                            // show the new last text and time.
                            mMsgAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onCancelled(int requestCode) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application is kept as the Toast context for the delete callbacks, which answer
        // asynchronously.
        mApplication = (BradaLorApplication) getActivity().getApplication();

    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        if (requestCode == REQUEST_CODE_DELETE) {
            if (mCurrentMsg != null) {
                // The whole thread is deleted by its id, sent as a string.
                BradaLorClient.deleteMessage(
                        String.valueOf(mCurrentMsg.getThreadId()),
                        new TextHttpResponseHandler() {

                            @Override
                            public void onFailure(int statusCode,
                                    Header[] headers, String responseString,
                                    Throwable throwable) {
                                // Codes of 400 and above are formatted into the server-error text;
                                // any lower code is reported as a network error.
                                if (statusCode >= 400) {
                                    Toast.makeText(
                                            mApplication,
                                            String.format(
                                                    mApplication.getString(R.string.internal_server_error),
                                                    statusCode),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(
                                            mApplication,
                                            R.string.network_error,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                    Header[] headers, String responseString) {
                                // The row is removed only after the server confirms, and
                                // mCurrentMsg is cleared afterwards so a later dialog cannot reuse
                                // it.
                                mMsgAdapter.removeItem(mCurrentMsg);
                                mMsgAdapter.notifyDataSetChanged();
                                mCurrentMsg = null;
                            }
                        });

            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        listView.setDivider(getResources().getDrawable(R.drawable.divider));
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

        int padding = getResources().getDimensionPixelSize(
                R.dimen.default_padding_small);
        // Only horizontal padding is added, so the list still runs to the top and bottom edges.
        listView.setPadding(padding, 0, padding, 0);
        listView.setSelector(R.drawable.selector_bg_list_item_common);
        registerForContextMenu(listView);

        getPullToRefreshListView()
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> paramPullToRefreshBase) {
                        // A pull always restarts at page 1, so its answer replaces the list
                        // instead of appending.
                        mFavoritePage = 1;
                        refreshMyMessages(true, true);

                    }
                });
        getPullToRefreshListView().getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The list position counts header rows, so they are subtracted first; with
                        // one header, tapping position 1 gives adapter index 0. The range check
                        // then skips header and footer rows.
                        int pos = position
                                - getPullToRefreshListView()
                                        .getRefreshableView()
                                        .getHeaderViewsCount();
                        if (pos >= 0 && pos < mMsgAdapter.getCount()) {
                            Message msg = mMsgAdapter.getItem(pos);
                            mCurrentMsg = msg;
                            Intent intent = new Intent(getActivity(),
                                    ConversationActivity.class);
                            intent.putExtra("thread_id", msg.getThreadId());
                            // Show the other party of the conversation, not the current user
                            User impUser = msg.getSender();
                            // The sender is replaced by the receiver when there is no sender or
                            // when the sender's remote id equals the signed-in user's id.
                            if (impUser == null
                                    || BradaLorApplication
                                            .getCurrentUser().getId() == impUser
                                            .getRemoteId().longValue()) {
                                impUser = msg.getReceiver();
                            }
                            // If both parties are missing, the conversation opens with only the
                            // thread id.
                            if (impUser != null) {
                                intent.putExtra("username", impUser.getName());
                                intent.putExtra("uid", impUser.getRemoteId());
                            }
                            // Started for a result so the last text and time of the conversation
                            // can be copied back into mCurrentMsg.
                            startActivityForResult(intent,
                                    REQUEST_CODE_CONVERSATION);
                        }

                    }
                });
        getPullToRefreshListView().setOnLastItemVisibleListener(
                new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        // The footer shows only after a full page, so loading past the end stops
                        // once a short page has arrived.
                        if (isRefreshFooterShowing()) {
                            // At least 2 keeps this on the append path; if the field were still 1,
                            // it would ask for page 2 instead of reloading page 1.
                            mFavoritePage = Math.max(2, mFavoritePage);
                            refreshMyMessages(false, true);
                        }

                    }
                });

        // Posted so the first load runs after onViewCreated returns, once the list and its adapter
        // slot are set up; it passes no context to the callback.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mFavoritePage = 1;
                refreshMyMessages(true, false);
            }
        });
    }

}
