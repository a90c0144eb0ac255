/*
 * Shows a progress dialog whose content is a circular progress bar with a text view. The
 * constructor inflates the views once, setProgress mirrors the numeric progress onto the bar as a
 * fraction, and show installs the inflated view.
 */
package com.bradalor.android.customview.dialogfrag;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HoloCircularProgressBar;

public class CustomProgressDialog extends ProgressDialog {

	private HoloCircularProgressBar mHoloCircularProgressBar;
	private TextView mProgressText;

	View contentView;

	public CustomProgressDialog(Context context) {
		this(context, 0);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.progress_view, null);
		mHoloCircularProgressBar = (HoloCircularProgressBar) contentView
				.findViewById(R.id.progress);
		mProgressText = (TextView) contentView.findViewById(R.id.progress_text);
	}


	public HoloCircularProgressBar getHoloCircularProgressBar() {
		return mHoloCircularProgressBar;
	}

	public TextView getProgressText() {
		return mProgressText;
	}

	@Override
	public void setProgress(int progress) {
		super.setProgress(progress);
		int max = getMax();
		// Converts the value to a fraction from 0 to 1; for example, progress 30 with max 120
		// gives 0.25, and a max of 0 or less yields 0 instead of dividing by zero.
		mHoloCircularProgressBar.setProgress(max > 0 ? (progress*1.0f)/max : 0f);
	}



	@Override
	public void show() {
		super.show();
		// This is set after super.show so the inflated view replaces the content the dialog sets
		// up when it is first shown.
		setContentView(contentView);
	}

}
