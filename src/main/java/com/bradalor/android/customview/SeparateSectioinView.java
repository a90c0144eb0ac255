/*
 * Shows a section header: the constructor inflates a fixed layout into this LinearLayout and puts
 * the title read from XML attributes into its text view. The setText overloads later replace that
 * text directly.
 */
package com.bradalor.android.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;

public class SeparateSectioinView extends LinearLayout {

	protected Context mContext;
	
	
	TextView textview;
	public SeparateSectioinView(Context context) {
		this(context, null);
	}
	public SeparateSectioinView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public SeparateSectioinView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SeparateSectionView, defStyle, 0);

		// Index 0 of the styleable array holds the title; it is null when the attribute is absent,
		// which leaves the text view empty.
		String title = a.getString(0);

		a.recycle();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the layout to this view (third argument true) is what lets the findViewById
		// call below find the title view.
		inflater.inflate(R.layout.separate_section_view, this, true);
		
		textview = (TextView) findViewById(R.id.separate_section_title);	
		textview.setText(title);
	}
	public void setText(int resId){
		this.textview.setText(resId);
	}
	public void setText(CharSequence charSequence){
		this.textview.setText(charSequence);
	}

}
