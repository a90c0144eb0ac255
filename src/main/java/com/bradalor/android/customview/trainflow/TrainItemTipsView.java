/*
 * Shows a titled block of scrollable text in a train item, with an overflow icon and the inherited
 * mask overlay. The title, overflow icon, scroll view and text view are cached when the base
 * constructor inflates the layout. onMeasure stretches short text to fill the scroll area, and the
 * frame and the text view share one click listener.
 */
package com.bradalor.android.customview.trainflow;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.EnableScrollView;

public class TrainItemTipsView extends TrainItemMaskedView {

	EnableScrollView mScrollView;
	TextView mTextView;
	TextView mTitle;
	ImageView mOverflow;

	public TrainItemTipsView(Context context) {
		this(context, null);
	}

	public TrainItemTipsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrainItemTipsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EnableScrollView getScrollView() {
		return mScrollView;
	}

	public TextView getTitleView() {
		return mTitle;
	}

	@Override
	protected View onCreateContentView() {
		LinearLayout contentView = (LinearLayout) mInflater.inflate(
				R.layout.train_item_tips, null);
		mTitle = (TextView) contentView.findViewById(R.id.train_item_tips_title);
		mOverflow = (ImageView) contentView.findViewById(R.id.train_item_tips_overflow);
		mScrollView = (EnableScrollView) contentView
				.findViewById(R.id.train_item_tips_scrollview);
		
		mTextView = (TextView) contentView
				.findViewById(R.id.train_item_tips_content);
		return contentView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int textHeight = mTextView.getMeasuredHeight();
		int scrollHeight = mScrollView.getMeasuredHeight();
		// When the text fits, it is re-measured to the scroll view's full height; for example, 120
		// px of text in a 300 px scroll view becomes 300 px tall. Longer text keeps its measured
		// height.
		if(textHeight <= scrollHeight) {
			int widthSpec = MeasureSpec.makeMeasureSpec(mTextView.getMeasuredWidth(), MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(scrollHeight, MeasureSpec.EXACTLY);
			mTextView.measure(widthSpec, heightSpec);
		}
	}

	public void setContent(Spanned spanned) {
		mTextView.setText(spanned);
	}
	
	public void setContent(String text) {
		mTextView.setText(text);
		// Only this String overload sets the overflow icon; the Spanned overload leaves it
		// unchanged.
		mOverflow.setImageResource(R.drawable.icon_train_text_big_more);
	}

	public void setDetailTextAppearance(int resId) {
		mTextView.setTextAppearance(getContext(), resId);
	}

	@Override
	public void setOnClickListener(android.view.View.OnClickListener l) {
		super.setOnClickListener(l);
		// The text view gets the same listener as the frame, so either one triggers it.
		mTextView.setOnClickListener(l);
	}
	
	public void setScrollable(boolean flag) {
		mScrollView.setScrollable(flag);
	}

	public void setTitle(String text) {
		mTitle.setText(text);
	}

	public void setTitleTextAppearance(int resId) {
		mTitle.setTextAppearance(getContext(), resId);
	}

}
