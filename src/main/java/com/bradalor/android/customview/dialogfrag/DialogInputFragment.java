/*
 * Shows one text field in a dialog, prefilled from the "content" argument, and passes the typed
 * text to an OnContentSetListener once it passes a length check. build() reads the arguments and
 * sets up the field and buttons. Both the confirm button and the keyboard's done action go through
 * sendResult(), which either shows a toast or notifies the listener and dismisses. If no listener
 * is set, confirming only closes the dialog.
 */
package com.bradalor.android.customview.dialogfrag;

import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.customview.EditTextWithMaxLengthInfoView;
import com.bradalor.android.utils.StringUtils;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class DialogInputFragment extends SimpleDialogFragment {

	public static String TAG = "DialogInputFragment";
	EditTextWithMaxLengthInfoView mContentView;
	OnContentSetListener mOnContentSetListener;
	int mMaxLength;

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		mContentView = new EditTextWithMaxLengthInfoView(getActivity());
		mContentView.getContent().setImeOptions(EditorInfo.IME_ACTION_DONE);

		// The limit defaults to 150 when the caller gives no "max_length"; the same value sets the
		// view's limit and drives the check in sendResult().
		mMaxLength = getArguments().getInt("max_length", 150);
		String oldContent = getArguments().getString("content");
		String title = getArguments().getString("title", getString(R.string.trip_photo_edit_description_title));

		mContentView.setMaxLength(mMaxLength);
		mContentView.setText(oldContent);
		// Moves the cursor to the end of the prefilled text; skipped when no content was passed.
		if (oldContent != null) {
			mContentView.setSelection(oldContent.length());
		}
		mContentView.requestFocus();
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		mContentView.getContent().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event means the action came from the soft keyboard. A hardware Enter
				// arrives as a down and an up event, so only the up event counts, which keeps
				// sendResult() from running twice.
				if ((event == null || event.getAction() == KeyEvent.ACTION_UP) && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL)) {
					sendResult();
				}
				// Returns true for every action, so the field never falls back to its default
				// handling.
				return true;
			}
		});
		builder.setTitle(title);
		builder.setView(mContentView);
		builder.setPositiveButton(R.string.confirm, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendResult();
			}
		});
		builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return builder;
	}

	private void sendResult() {

		// Over-long text keeps the dialog open and shows a toast whose format placeholder gets the
		// limit, e.g. 150.
		if (StringUtils.unicodeLength(mContentView.getText().toString()) > mMaxLength) {
			Toast.makeText(getActivity(), String.format(getString(R.string.input_exceed_max_length), mMaxLength), Toast.LENGTH_SHORT).show();
		} else {
			if (mOnContentSetListener != null) {
				mOnContentSetListener.onContentSet(mContentView.getText().toString());
			}
			dismiss();
		}
	}

	public void setOnContentSetListener(OnContentSetListener onContentSetListener) {
		mOnContentSetListener = onContentSetListener;
	}

	public static interface OnContentSetListener {
		void onContentSet(String content);
	}

	public void show(FragmentManager fragmentManager) {
		super.show(fragmentManager, TAG);
	}
}
