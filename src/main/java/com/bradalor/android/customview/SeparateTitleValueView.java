/*
 * Shows a row with a title, a value column on the right holding text or an image plus an optional
 * indicator, and an optional summary line below. The superclass builds the child views through the
 * onCreateColumn1, onCreateColumn2 and onCreateRow2 hooks, which store them in fields. The
 * constructor then reads the XML attributes into fields, and init pushes them into those views.
 * Each public setter updates its field and re-applies it through the matching apply method, so the
 * field and the shown view stay in step.
 */
package com.bradalor.android.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bradalor.android.R;

public class SeparateTitleValueView extends SeparateColumnsView {

	/**
	 * init dereferences these view fields right after super returns, so the hooks must assign them
	 * during the superclass constructor; giving any of them an initializer would reset it after
	 * super returns and lose the view.
	 */
	TextView mTitleView;
	TextView mValueView;

	ImageView mIndicatorView;
	ImageView mValueImg;
	TextView mSummaryView;
	String mTitle;
	String mValue;
	String mSummary;
	boolean mShowIndicator;
	boolean mShowValueImg;
	Drawable mIndicator;
	Drawable mValueDrawable;

	boolean mShowBottomDivider;

	public SeparateTitleValueView(Context context) {
		this(context, null);
	}

	public SeparateTitleValueView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeparateTitleValueView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SeparateTitleValueView, defStyle, 0);
		// Attributes are read by position in the styleable array: 0 title, 1 value, 2 indicator
		// drawable, 3 show indicator, 4 show value image, 5 bottom divider, 6 summary. The boolean
		// defaults apply when an attribute is absent.
		mTitle = a.getString(0);
		mValue = a.getString(1);
		mIndicator = a.getDrawable(2);

		mShowIndicator = a.getBoolean(3, false);
		mShowValueImg = a.getBoolean(4, false);
		mSummary = a.getString(6);
		mShowBottomDivider = a.getBoolean(5, true);
		a.recycle();

		init();
	}

	private void applySummary() {

		mSummaryView.setText(mSummary);
		// A summary that is null, empty or only whitespace is hidden with GONE, so it takes no
		// space; for example "  " trims to empty and is hidden.
		if (mSummary == null || TextUtils.isEmpty(mSummary.trim())) {
			mSummaryView.setVisibility(GONE);

		} else {
			mSummaryView.setVisibility(VISIBLE);

		}
	}

	private void applyTitle() {
		mTitleView.setText(mTitle);
	}

	private void applyValue() {
		mValueView.setText(mValue);
	}

	private void applyValueIndicator() {
		mIndicatorView.setImageDrawable(mIndicator);
	}

	public Drawable getIndicator() {
		return mIndicator;
	}

	public String getSummary() {
		return mSummary;
	}

	public String getTitle() {
		return mTitle;
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	public String getValue() {
		return mValue;
	}

	public Drawable getValueDrawable() {
		return mValueDrawable;
	}

	public TextView getValueView() {
		return mValueView;
	}

	void init() {

		applyTitle();
		applyValue();
		applyValueIndicator();
		applySummary();

		if (mShowIndicator == false) {
			mIndicatorView.setVisibility(GONE);
		} else {
			mIndicatorView.setVisibility(VISIBLE);
		}

		// The value column shows either the image or the text: a true show value image flag hides
		// the text view, and false hides the image.
		if (mShowValueImg == false) {
			mValueImg.setVisibility(GONE);
			mValueView.setVisibility(VISIBLE);
		} else {
			mValueImg.setVisibility(VISIBLE);
			mValueView.setVisibility(GONE);
		}

	}

	@Override
	protected View onCreateColumn1() {
		mTitleView = (TextView) mInflater.inflate(
				R.layout.separate_title_value_title, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		mTitleView.setGravity(Gravity.CENTER_VERTICAL);
		mTitleView.setLayoutParams(params);
		return mTitleView;
	}

	@Override
	protected View onCreateColumn2() {
		LinearLayout tempView = (LinearLayout) mInflater.inflate(
				R.layout.separate_title_value_value, null);
		mValueView = (TextView) tempView
				.findViewById(R.id.separate_title_value_value_text);
		mValueImg = (ImageView) tempView
				.findViewById(R.id.seperate_title_value_value_img);
		mIndicatorView = (ImageView) tempView
				.findViewById(R.id.seperate_title_value_value_indicator);
		// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so it carries gravity here
		// along with a weight of 1.
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT, 1);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		tempView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tempView.setLayoutParams(params);
		return tempView;
	}

	@Override
	View onCreateRow2() {
		// The ContextThemeWrapper applies the summary text style to a view built in code, where no
		// XML style attribute can be set.
		mSummaryView = new TextView(new ContextThemeWrapper(mContext,
				R.style.GroupItemSummmaryTextStyle));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mSummaryView.setLayoutParams(params);
		return mSummaryView;
	}

	public void setIndicator(int resId) {
		mIndicator = mContext.getResources().getDrawable(resId);
		applyValueIndicator();
	}

	public void setIndicator(Drawable drawable) {
		mIndicator = drawable;
		applyValueIndicator();
	}

	public void setSummary(int resId) {
		mSummary = mContext.getString(resId);
		applySummary();
	}

	public void setSummary(String summary) {
		mSummary = summary;
		applySummary();
	}

	public void setTitle(int resId) {
		mTitle = mContext.getString(resId);
		applyTitle();
	}

	public void setTitle(String title) {
		mTitle = title;
		applyTitle();
	}

	public void setValue(int resId) {
		mValue = mContext.getString(resId);
		applyValue();
	}

	public void setValue(String value) {
		mValue = value;
		applyValue();
	}

	/**
	 * Only the image is updated; whether it is visible still depends on the show value image flag
	 * applied in init.
	 */
	public void setValueDrawable(Drawable mValueDrawable) {
		this.mValueDrawable = mValueDrawable;
		mValueImg.setImageDrawable(this.mValueDrawable);
	}

}
