/*
 * Checks a typed password against an expected MD5 digest given in the arguments and reports the
 * outcome to OnContentSetListener. sendResult() is reached from the confirm button and from the
 * keyboard's done action. It hashes the trip id joined to the input and compares the result. A
 * match notifies the listener and dismisses; a mismatch shows a toast and keeps the dialog open.
 * The cancel button and a back-key or outside-touch cancel both call the listener's onCancel().
 */
package com.bradalor.android.customview.dialogfrag;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.utils.StringUtils;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class DialogPasswordCheck extends SimpleDialogFragment {

	public static String TAG = "DialogInput";
	EditText mEditText;
	OnContentSetListener mOnContentSetListener;
	int mMaxLength;
	boolean mShowAsPwd;
	boolean useUnicodeLength;
	String mPasswordExpect;
	String mTripId;

	private void sendResult() {
		// Hashes the trip id, "-" and the input; for example, trip "42" and input "abc" give the
		// digest of "42-abc". A missing "expect_text_md5" never matches, and a missing trip id is
		// joined as "null".
		if(StringUtils.md5(mTripId + "-" + mEditText.getText().toString()).equals(mPasswordExpect)){
			if (mOnContentSetListener != null) {
				mOnContentSetListener.onContentSet(mEditText.getText().toString());
			}
			dismiss();
		}else{
			Toast.makeText(getActivity().getApplicationContext(), R.string.read_trip_pwd_invalid_warning, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		mEditText = new EditText(new ContextThemeWrapper(getActivity(), R.style.EditTextStyle));
		mEditText.setBackgroundResource(R.drawable.selector_input_bg);
		// padding goes inside the field around its text, while padding_sm becomes the margin
		// around the field in the dialog.
		int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.default_input_padding);
		int padding_sm = getActivity().getResources().getDimensionPixelSize(R.dimen.default_padding_small);
		mEditText.setPadding(padding, padding, padding, padding);

		Bundle args = getArguments();
		String title = args.getString("title", getString(R.string.sync_privacy_title));
		String hint = args.getString("hint", getString(R.string.sync_privacy_hint));
		// The input type defaults to plain text, so whether the input is masked depends on the
		// caller's "input_type".
		int inputType = args.getInt("input_type", InputType.TYPE_CLASS_TEXT);
		String oldContent = args.getString("text");
		boolean limitInput = args.getBoolean("limit_input", false);
		mMaxLength = args.getInt("max_length", 8);
		useUnicodeLength = args.getBoolean("unicode_length", false);
		mPasswordExpect = args.getString("expect_text_md5");
		mTripId = args.getString("trip_id");

		mEditText.setInputType(inputType);
		mEditText.setHint(hint);
		mEditText.setText(oldContent);

		// A hard length filter is installed only when "limit_input" is set and "unicode_length" is
		// not; in every other case the field accepts any length.
		if (limitInput) {
			if (!useUnicodeLength) {
				mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
			}
		}

		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event means a soft-keyboard action, and a hardware Enter counts only on
				// key up, so one press checks the password once.
				if ((event == null || event.getAction() == KeyEvent.ACTION_UP) && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL)) {
					sendResult();
				}
				return true;
			}
		});

		mEditText.requestFocus();

		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		builder.setTitle(title);
		builder.setView(mEditText, padding_sm, padding_sm, padding_sm, padding_sm);
		builder.setPositiveButton(R.string.confirm, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendResult();
			}
		});
		builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// dismiss() does not pass through onCancel(DialogInterface), so this button
				// reports the cancellation itself.
				if (mOnContentSetListener != null) {
					mOnContentSetListener.onCancel();
				}
				dismiss();
			}
		});

		return builder;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mOnContentSetListener != null) {
			mOnContentSetListener.onCancel();
		}
	}

	public void setOnContentSetListener(OnContentSetListener onContentSetListener) {
		mOnContentSetListener = onContentSetListener;
	}

	public static interface OnContentSetListener {
		void onContentSet(String content);
		void onCancel();
	}

	public void show(FragmentManager fragmentManager) {
		super.show(fragmentManager, TAG);
	}
}
