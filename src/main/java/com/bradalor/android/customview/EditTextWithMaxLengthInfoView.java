/*
 * Frame layout that inflates a lined edit text together with an info text view showing how many
 * characters remain out of a maximum (150 by default), counted with StringUtils.unicodeLength. The
 * count turns red at zero or below. This class only reports the count and sets no input limit
 * itself.
 */
package com.bradalor.android.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.utils.StringUtils;

public class EditTextWithMaxLengthInfoView extends FrameLayout {

	LinedEditText mContentView;
	TextView mInfoView;
	int mMaxLength = 150;

	public EditTextWithMaxLengthInfoView(Context context) {
		this(context, null);
	}

	public EditTextWithMaxLengthInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EditTextWithMaxLengthInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	/**
	 * Field initializers run after super() and before the rest of the constructor, so the watcher
	 * already exists when init attaches it.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Example: with the default 150 and a text whose unicodeLength is 160, len is -10,
			// which is formatted into float_input_info and shown in red.
			int len = mMaxLength - StringUtils.unicodeLength(s.toString());
			String info = getResources().getString(R.string.float_input_info);
			info = String.format(info, len);
			mInfoView.setText(info);
			if (len <= 0) {
				mInfoView.setTextColor(getResources().getColor(R.color.font_red_1));
			} else {
				mInfoView.setTextColor(getResources().getColor(R.color.font_gray_1));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	public EditText getContent() {
		return mContentView;
	}

	public Editable getText() {
		return mContentView.getText();
	}

	void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.edittext_with_max_length_info_layout, this, true);
		// The layout must give these two IDs a LinedEditText and a TextView; any other type fails
		// the cast.
		mContentView = (LinedEditText) view.findViewById(R.id.edittext_length_info_input_content);
		mInfoView = (TextView) view.findViewById(R.id.edittext_length_info_input_info);
		mContentView.addTextChangedListener(mTextWatcher);
	}

	public void setMaxLength(int maxLength) {
		// The info line is refreshed only on the next text change, so set the limit before setting
		// the text.
		mMaxLength = maxLength;
	}

	public void setSelection(int index) {
		mContentView.setSelection(index);
	}

	public void setText(CharSequence text) {
		mContentView.setText(text);
	}
}
