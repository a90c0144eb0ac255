/*
 * Shows a date picker dialog built on SimpleDialogFragment. The constructor seeds today's date,
 * and update can change it before or after the view exists. build reads an optional title and
 * day-spinner flag from the arguments and wires the buttons; confirm reports the picked date to
 * the listener, then dismisses.
 */
package com.bradalor.android.customview.dialogfrag;

import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.bradalor.android.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;

public class DialogDatePickerFragment extends SimpleDialogFragment {

	public static String TAG = "DialogDatePickerFragment";
	DatePicker mDatePicker;
	int mYear, mMonth, mDay;
	OnDateSetListener mOnDateSetListener;
	boolean isDaySpinnerShown = true;

	public DialogDatePickerFragment() {
		// Calendar.MONTH is zero-based, so the stored month uses the same convention as the month
		// passed to updateDate and read back from the picker.
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		String title = getResources().getString(R.string.date_picker_title);
		// Arguments are optional here; without them the default title and a visible day spinner
		// are used.
		if(getArguments()!=null) {
			isDaySpinnerShown = getArguments().getBoolean("show_day", true);
			title = getArguments().getString("title", title);
		}
		builder.setTitle(title);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_date_content_view, null);
		mDatePicker = (DatePicker) view.findViewById(R.id.dialog_date_picker);
		// Pushes whatever date the fields hold at build time, so an update call made before
		// showing still takes effect.
		mDatePicker.updateDate(mYear, mMonth, mDay);
		mDatePicker.setDaySpinnerShown(isDaySpinnerShown);
		builder.setView(view);

		builder.setPositiveButton(R.string.confirm,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnDateSetListener != null) {
							mOnDateSetListener.onDateSet(mDatePicker,
									mDatePicker.getYear(), mDatePicker.getMonth(),
									mDatePicker.getDayOfMonth());
						}
						dismiss();
					}
				}
				);
		builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return builder;
	}

	public void setOnDateSetListener(OnDateSetListener listener) {
		mOnDateSetListener = listener;
	}

	public void show(FragmentManager fm) {
		show(fm, TAG);
	}

	public void update(int year,int monthOfYear,int dayOfMonth){
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		// Before build runs the picker is null, so the date is only stored and gets applied when
		// the view is built.
		if(mDatePicker!=null){
			mDatePicker.updateDate(mYear, mMonth, mDay);
		}
	}

}
