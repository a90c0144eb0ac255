/*
 * Shows a text input dialog and returns the entered text through OnContentSetListener. build reads
 * its settings from the arguments bundle, creates the EditText, and wires the confirm button and
 * keyboard actions to sendResult. sendResult checks the length against mMaxLength and only then
 * passes the text on and dismisses. Cancelling by button or by cancelling the dialog reports
 * onCancel.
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
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.utils.StringUtils;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class DialogInput extends SimpleDialogFragment {

	public static String TAG = "DialogInput";

	OnContentSetListener mOnContentSetListener;
	
	EditText mEditText;
	
	public static interface OnContentSetListener {
		void onContentSet(String text);
		
		void onCancel();
	}
	
	int mMaxLength;
	boolean mShowAsPwd;

	boolean useUnicodeLength;

	/**
	 * Length is counted either by StringUtils.unicodeLength or as plain characters, depending on
	 * the unicode_length argument. With the default max of 8, a nine-character entry shows a toast
	 * naming the limit and leaves the dialog open without calling the listener.
	 */
	private void sendResult() {
		int length;
		if (useUnicodeLength) {
			length = StringUtils.unicodeLength(mEditText.getText().toString());
		} else
			length = mEditText.getText().length();
		if (length > mMaxLength) {
			Toast.makeText(getActivity(),
					String.format(getString(R.string.input_exceed_max_length), mMaxLength), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (mOnContentSetListener != null) {
			mOnContentSetListener.onContentSet(mEditText.getText().toString());
		}
		dismiss();
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		mEditText = new EditText(new ContextThemeWrapper(getActivity(),
				R.style.EditTextStyle));

		mEditText.setBackgroundResource(R.drawable.selector_input_bg);
		int padding = getActivity().getResources().getDimensionPixelSize(
				R.dimen.default_input_padding);

		int margin = getActivity().getResources().getDimensionPixelSize(
				R.dimen.default_padding_small);
		mEditText.setPadding(padding, padding, padding, padding);

		// The bundle is read without a null check, so arguments must be set before showing; each
		// key falls back to its default when missing.
		Bundle bundle = getArguments();

		String title = bundle.getString("title",
				getString(R.string.sync_privacy_title));
		String hint = bundle.getString("hint",
				getString(R.string.sync_privacy_hint));

		int inputType = bundle.getInt("input_type",
				InputType.TYPE_CLASS_TEXT);
		String text = bundle.getString("text");
		boolean limitInput = bundle.getBoolean("limit_input", false);
		mMaxLength = bundle.getInt("max_length", 8);
		useUnicodeLength =  bundle.getBoolean("unicode_length", false);
		
		mEditText.setInputType(inputType);
		
		mEditText.setHint(hint);
		mEditText.setText(text);
		// a plain length filter only when length is not counted in unicode units
		if (limitInput && !useUnicodeLength) {
			mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					mMaxLength) });
		}

		mEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A null event means the action did not come from an Enter key; with a key event
				// only key-up submits, so one press sends once.
				if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
					switch (actionId) {
					// IME_NULL is the action code for the Enter key, so Enter, Go and Done all
					// submit.
					case EditorInfo.IME_NULL:
					case EditorInfo.IME_ACTION_GO:
					case EditorInfo.IME_ACTION_DONE:
						sendResult();
					}
				}

				// Returning true consumes every editor action, including ones that did not submit.
				return true;
			}
		});

		mEditText.requestFocus();

		// Requests that the soft keyboard be shown when the dialog window appears.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		
		builder.setTitle(title);
		builder.setView(mEditText, margin, margin, margin, margin);
		builder.setPositiveButton(R.string.confirm,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendResult();
					}
				});
		builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel button dismisses rather than cancels, so onCancel(DialogInterface) is
				// not reached and the listener is told here instead.
				if (mOnContentSetListener != null) {
					mOnContentSetListener.onCancel();

				}
				dismiss();
			}
		});
		return builder;
	}

	public void setOnContentSetListener(OnContentSetListener listener) {
		mOnContentSetListener = listener;
	}

	public void show(FragmentManager fm) {
		show(fm, TAG);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mOnContentSetListener != null) {
			mOnContentSetListener.onCancel();
		}
	}

}
