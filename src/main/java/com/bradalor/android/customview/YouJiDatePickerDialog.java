/*
 * Extends the platform date picker dialog and also builds a second DatePickerDialog from the same
 * arguments, which getPicker returns. That second dialog's DatePicker is initialised with this
 * object as its date-change listener. initializePicker replaces this dialog's buttons with Cancel
 * and an OK that reports the picker's date to the given callback.
 */
package com.bradalor.android.customview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;

import java.lang.reflect.Field;

public class YouJiDatePickerDialog extends DatePickerDialog implements
		OnDateChangedListener {

	private DatePickerDialog mDatePicker;

	public YouJiDatePickerDialog(Context context, int theme,
			OnDateSetListener listener, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, theme, listener, year, monthOfYear, dayOfMonth);
		mDatePicker = new DatePickerDialog(context, theme, listener, year,
				monthOfYear, dayOfMonth);
		mDatePicker.getDatePicker().init(year, monthOfYear, dayOfMonth, this);
	}

	public YouJiDatePickerDialog(Context context, OnDateSetListener listener,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
		mDatePicker = new DatePickerDialog(context, listener, year, monthOfYear,
				dayOfMonth);
		mDatePicker.getDatePicker().init(year, monthOfYear, dayOfMonth, this);
	}

	private void initializePicker(final OnDateSetListener mCallBack) {

		try {

			// Reads the private mDatePicker field of DatePickerDialog by reflection; if the lookup
			// fails, the catch below swallows the exception before any button is replaced.
			Field pickerField = DatePickerDialog.class
					.getDeclaredField("mDatePicker");
			pickerField.setAccessible(true);
			final DatePicker picker = (DatePicker) pickerField.get(this);

			setCancelable(true);

			setButton(DatePickerDialog.BUTTON_NEGATIVE, getContext().getText(
					android.R.string.cancel), (DialogInterface.OnClickListener) null);

			setButton(DatePickerDialog.BUTTON_POSITIVE, getContext().getText(
					android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Clear focus so the focused view get a chance
					// to fire onTextChanged().
					picker.clearFocus();

					// The month comes straight from DatePicker, so it is zero-based, as in
					// Calendar.
					mCallBack.onDateSet(picker, picker.getYear(),
							picker.getMonth(), picker.getDayOfMonth());
				}
			});
		} catch (Exception e) {
		}

	}

	public DatePickerDialog getPicker() {
		return mDatePicker;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

	}

}
