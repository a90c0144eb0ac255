/* Stand-in for SimonVT's backported DatePicker (net.simonvt.datepicker, not served by any registry here): only the members the app calls. */
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Year, month and day spinners side by side (year first). It keeps a date, clamping the day to the
 * length of the chosen month; the month is zero-based as in Calendar. The day spinner can be
 * hidden, and the kept day is then still returned.
 */
public class DatePicker extends LinearLayout {

	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;

	private final NumberPicker mYearSpinner;
	private final NumberPicker mMonthSpinner;
	private final NumberPicker mDaySpinner;

	private int mYear;
	private int mMonth;
	private int mDay;

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setDate(mYearSpinner.getValue(), mMonthSpinner.getValue(), mDaySpinner.getValue());
			}
		};

		mYearSpinner = addSpinner(context, onChange);
		mYearSpinner.setMinValue(MIN_YEAR);
		mYearSpinner.setMaxValue(MAX_YEAR);

		mMonthSpinner = addSpinner(context, onChange);
		String[] months = new DateFormatSymbols().getShortMonths();
		String[] twelve = new String[12];
		System.arraycopy(months, 0, twelve, 0, 12);
		mMonthSpinner.setMinValue(0);
		mMonthSpinner.setMaxValue(11);
		mMonthSpinner.setDisplayedValues(twelve);

		mDaySpinner = addSpinner(context, onChange);
		mDaySpinner.setMinValue(1);

		Calendar today = Calendar.getInstance();
		setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));
	}

	private NumberPicker addSpinner(Context context, NumberPicker.OnValueChangeListener onChange) {
		NumberPicker spinner = new NumberPicker(context);
		spinner.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		spinner.setOnValueChangedListener(onChange);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = (int) (8 * context.getResources().getDisplayMetrics().density);
		lp.setMargins(margin, 0, margin, 0);
		addView(spinner, lp);
		return spinner;
	}

	/** Sets the date; monthOfYear is zero-based. Out-of-range values are clamped. */
	public void updateDate(int year, int monthOfYear, int dayOfMonth) {
		setDate(year, monthOfYear, dayOfMonth);
	}

	public void setDaySpinnerShown(boolean shown) {
		mDaySpinner.setVisibility(shown ? VISIBLE : GONE);
	}

	public int getYear() {
		return mYear;
	}

	/** Zero-based month. */
	public int getMonth() {
		return mMonth;
	}

	public int getDayOfMonth() {
		return mDay;
	}

	private void setDate(int year, int month, int day) {
		mYear = Math.max(MIN_YEAR, Math.min(MAX_YEAR, year));
		mMonth = Math.max(0, Math.min(11, month));
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(mYear, mMonth, 1);
		int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		mDay = Math.max(1, Math.min(daysInMonth, day));

		mYearSpinner.setValue(mYear);
		mMonthSpinner.setValue(mMonth);
		mDaySpinner.setMaxValue(daysInMonth);
		mDaySpinner.setValue(mDay);
	}
}
