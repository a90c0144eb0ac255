/*
 * Shows a rating bar and a text field in one dialog and reports the chosen score and the typed
 * text through OnContentSetListener. build() inflates the layout, restores score and text from the
 * arguments, and wires the buttons. Only the confirm button leads to sendResult(), which checks
 * the text length before notifying and dismissing. The keyboard's done action here only closes the
 * keyboard and never submits.
 */
package com.bradalor.android.customview.dialogfrag;

import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.customview.EditTextWithMaxLengthInfoView;
import com.bradalor.android.utils.ActivityUtils;
import com.bradalor.android.utils.StringUtils;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class DialogNodeComment extends SimpleDialogFragment {

	public static String TAG = "DialogNodeComment";
	EditTextWithMaxLengthInfoView mContentView;
	OnContentSetListener mOnContentSetListener;
	int mMaxLength;
	int mScore;
	RatingBar ratingBar;

	/**
	 * Copies the score read from the "score" argument (0 when absent) onto the rating bar; build()
	 * calls it only after mScore and ratingBar are set.
	 */
	private void validateScore() {
		ratingBar.setRating(mScore);
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.dialog_node_comment_rate, null);

		mScore = getArguments().getInt("score", 0);
		// The limit defaults to 100 when "max_length" is missing; it feeds both the view and the
		// check in sendResult().
		mMaxLength = getArguments().getInt("max_length", 100);
		String oldContent = getArguments().getString("content");
		String title = getArguments().getString("title", getString(R.string.attraction_comment_rate));

		mContentView = (EditTextWithMaxLengthInfoView) v.findViewById(R.id.node_comment_input_content);
		ratingBar = (RatingBar) v.findViewById(R.id.node_comment_input_rating);

		mContentView.setMaxLength(mMaxLength);
		mContentView.setText(oldContent);
		mContentView.getContent().setImeOptions(EditorInfo.IME_ACTION_DONE);

		mContentView.getContent().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event means a soft-keyboard action, and a hardware Enter counts only on
				// key up. Either way the keyboard is hidden and the dialog stays open.
				if ((event == null || event.getAction() == KeyEvent.ACTION_UP) && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL)) {
					ActivityUtils.hideInputMethod(getActivity(), mContentView);
				}
				return true;
			}
		});

		if (oldContent != null) {
			// Puts the cursor after the restored text; skipped when there was none.
			mContentView.setSelection(oldContent.length());
		}
		mContentView.requestFocus();
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		validateScore();
		builder.setTitle(title);
		builder.setView(v);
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

	void sendResult() {
		// Over-long text shows a toast naming the limit and leaves the dialog open, so the user
		// can shorten it.
		if (StringUtils.unicodeLength(mContentView.getText().toString()) > mMaxLength) {
			Toast.makeText(getActivity(), String.format(getString(R.string.input_exceed_max_length), mMaxLength), Toast.LENGTH_SHORT).show();
		} else {
			if (mOnContentSetListener != null) {
				// The rating is cast to int, so a half-star value such as 3.5 is reported as 3.
				mOnContentSetListener.onContentSet((int) ratingBar.getRating(), mContentView.getText().toString());
			}
			dismiss();
		}
	}

	public void setOnContentSetListener(OnContentSetListener onContentSetListener) {
		mOnContentSetListener = onContentSetListener;
	}

	public static interface OnContentSetListener {
		void onContentSet(int score, String content);
	}

	public void show(FragmentManager fragmentManager) {
		super.show(fragmentManager, TAG);
	}
}
