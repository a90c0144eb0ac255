/*
 * Login form with username and password fields plus two third-party login buttons. All actions go
 * to the host activity when it implements OnLoginQuestListener and are silently dropped otherwise.
 * Every edit in either field invalidates the options menu. The menu is then rebuilt, and the
 * submit item is shown only while both fields are non-empty. Submitting through the menu item or
 * the keyboard action both call login with the current field texts.
 */
package com.bradalor.android.frag;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.utils.ActivityUtils;

public class LoginFragment extends Fragment implements View.OnClickListener {
	ViewHolder mHolder;
	/**
	 * Shared by both fields; rebuilding the menu on each change re-runs the emptiness check in
	 * onCreateOptionsMenu.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			getActivity().invalidateOptionsMenu();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Moves focus to the username field but hides the soft keyboard rather than showing it.
	 */
	public void focusEmail() {
		mHolder.username.requestFocus();
		ActivityUtils.hideInputMethod(getActivity(), mHolder.username);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnLoginQuestListener) {
			mListener = (OnLoginQuestListener) activity;
		}
	}

	public interface OnLoginQuestListener {
		void login(String email, String pass);

		void loginQQ();

		void loginWeibo();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.login, menu);
		MenuItem item = menu.findItem(R.id.menu_login_submit);
		// Relies on mHolder from onCreateView, so the menu must not be built before the view
		// exists.
		if (TextUtils.isEmpty(mHolder.username.getText())
				|| TextUtils.isEmpty(mHolder.password.getText())) {
			item.setVisible(false);
		} else {
			item.setVisible(true);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_login_submit) {
			if (mListener != null) {
				mListener.login(mHolder.username.getText().toString(),
						mHolder.password.getText().toString());
			}
		}
		// The submit click is handled above but still reported to super, so the event is not
		// marked as consumed here.
		return super.onOptionsItemSelected(item);
	}

	OnLoginQuestListener mListener;

	static class ViewHolder {
		LinearLayout weiboLayout;
		LinearLayout qqLayout;
		EditText username;
		EditText password;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_login, null);
		mHolder = new ViewHolder();
		mHolder.weiboLayout = (LinearLayout) root.findViewById(R.id.login_weibo);
		mHolder.qqLayout = (LinearLayout) root.findViewById(R.id.login_qq);
		mHolder.username = (EditText) root.findViewById(R.id.login_username);
		mHolder.password = (EditText) root.findViewById(R.id.login_password);
		mHolder.weiboLayout.setOnClickListener(this);
		mHolder.qqLayout.setOnClickListener(this);
		mHolder.password
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// A null event means the keyboard's action button fired. Otherwise only
						// key-up counts, so a hardware Enter does not log in twice. Unlike the
						// menu item, empty fields are not checked here.
						if ((event == null || event.getAction() == KeyEvent.ACTION_UP)
								&& (actionId == EditorInfo.IME_ACTION_DONE
										|| actionId == EditorInfo.IME_ACTION_SEND
										|| actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
							if (mListener != null) {
								mListener.login(
										mHolder.username.getText().toString(),
										mHolder.password.getText().toString());
							}
						}
						// Always consumes the action, even when no login was triggered.
						return true;
					}
				});
		mHolder.username.addTextChangedListener(mTextWatcher);
		mHolder.password.addTextChangedListener(mTextWatcher);
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Dispatch is by view id, so only the two layouts registered in onCreateView reach a
		// listener call.
		case R.id.login_weibo:
			if (mListener != null) {
				mListener.loginWeibo();
			}
			break;
		case R.id.login_qq:
			if (mListener != null) {
				mListener.loginQQ();
			}
			break;
		default:
			break;
		}
	}
}
