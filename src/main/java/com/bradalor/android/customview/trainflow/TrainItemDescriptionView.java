package com.bradalor.android.customview.trainflow;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.EnableScrollView;

/**
 * Text item: a scrollable text body between an opening and a closing quote mark, with the like,
 * comment and more mask of TrainItemMaskedView.
 */
public class TrainItemDescriptionView extends TrainItemMaskedView {

	EnableScrollView mScrollView;
	TextView mTextView;
	TextView mQuoteOpen;
	TextView mQuoteClose;

	public TrainItemDescriptionView(Context context) {
		this(context, null);
	}

	public TrainItemDescriptionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrainItemDescriptionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateContentView() {
		View contentView = mInflater.inflate(R.layout.train_item_description, null);
		mQuoteOpen = (TextView) contentView.findViewById(R.id.train_item_description_quote_open);
		mQuoteClose = (TextView) contentView.findViewById(R.id.train_item_description_quote_close);
		mScrollView = (EnableScrollView) contentView
				.findViewById(R.id.train_item_description_scrollview);
		mTextView = (TextView) contentView.findViewById(R.id.train_item_description_content);
		return contentView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Short text is stretched to the scroll area's height, so its gravity places it within the
		// whole body; longer text keeps its height and scrolls.
		int scrollHeight = mScrollView.getMeasuredHeight();
		if (mTextView.getMeasuredHeight() <= scrollHeight) {
			mTextView.measure(
					MeasureSpec.makeMeasureSpec(mTextView.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(scrollHeight, MeasureSpec.EXACTLY));
		}
	}

	public void setContent(Spanned spanned) {
		mTextView.setText(spanned);
	}

	public void setContent(String text) {
		mTextView.setText(text);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The scroll view takes the touches on the body, so the text gets the listener too.
		super.setOnClickListener(l);
		mTextView.setOnClickListener(l);
	}

	public void setScrollable(boolean flag) {
		mScrollView.setScrollable(flag);
	}

	public void setTextGravity(int gravity) {
		mTextView.setGravity(gravity);
	}

	public void setTextViewTextAppearance(int resId) {
		mTextView.setTextAppearance(getContext(), resId);
	}

	public void showQuote(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		mQuoteOpen.setVisibility(visibility);
		mQuoteClose.setVisibility(visibility);
	}

}
