/*
 * Asks for a value plus a unit chosen from a string-array resource, and returns the raw text and
 * the unit's position to OnContentSetListener. build() fills the labels, the value and the spinner
 * from the arguments, each with a default for a time entry. Confirm reports and dismisses; cancel
 * only dismisses. onResume() then moves focus to the value field and opens the keyboard once the
 * dialog is showing.
 */
package com.bradalor.android.customview.dialogfrag;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.utils.ActivityUtils;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class DialogNodeValueUnit extends SimpleDialogFragment {

	public static String TAG = "DialogNodeComment";
	OnContentSetListener mOnContentSetListener;

	TextView mValueText;
	TextView mUnitText;
	EditText mValue;
	Spinner mUnit;

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.dialog_node_comment_value_unit, null);

		Bundle args = getArguments();
		String title = args.getString("title", getString(R.string.attraction_comment_time));
		String valueText = args.getString("value_text", getString(R.string.attraction_comment_time));
		String unitText = args.getString("unit_text", getString(R.string.attraction_comment_time_unit));
		String oldValue = args.getString("value", null);
		// The spinner index is restored from "unit_position", so it must be a valid index into the
		// array named by "unit_array", which defaults to the time unit list.
		int oldUnit = args.getInt("unit_position", 0);
		int unitArray = args.getInt("unit_array", R.array.time_unit_text);
		int valueMaxLength = args.getInt("value_max_length", 8);

		mValueText = (TextView) v.findViewById(R.id.node_comment_item_value_text);
		mUnitText = (TextView) v.findViewById(R.id.node_comment_item_unit_text);
		mValue = (EditText) v.findViewById(R.id.node_comment_item_value);
		mUnit = (Spinner) v.findViewById(R.id.node_comment_item_unit);

		// Caps the value at valueMaxLength characters (8 by default) as the user types; nothing
		// else checks the value on confirm.
		mValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(valueMaxLength)});
		// Tapping anywhere on the unit row first closes the keyboard so it does not cover the
		// dropdown, then opens the spinner as if it had been tapped.
		v.findViewById(R.id.node_comment_item_unit_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityUtils.hideInputMethod(getActivity(), mValue);
				mUnit.performClick();
			}
		});

		mValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mValueText.setText(valueText);
		mUnitText.setText(unitText);
		// The value starts empty when no "value" argument was given, and the cursor is then left
		// alone.
		mValue.setText(oldValue);

		if (oldValue != null) {
			mValue.setSelection(oldValue.length());
		}
		// Focus goes to the label here; onResume() later moves it to the value field and shows the
		// keyboard.
		mValueText.requestFocus();
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		builder.setTitle(title);


		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(unitArray));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mUnit.setAdapter(adapter);
		mUnit.setSelection(oldUnit);

		builder.setView(v);
		builder.setPositiveButton(R.string.confirm, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnContentSetListener != null) {
					// The value is passed as typed, possibly empty, and the unit is reported by
					// its position in the array, not by its label.
					mOnContentSetListener.onContentSet(mValue.getText().toString(), mUnit.getSelectedItemPosition());
				}
				dismiss();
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

	public void setOnContentSetListener(OnContentSetListener onContentSetListener) {
		mOnContentSetListener = onContentSetListener;
	}

	public static interface OnContentSetListener {
		void onContentSet(String value, int unitPosition);
	}

	public void show(FragmentManager fragmentManager) {
		super.show(fragmentManager, TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		mValue.requestFocus();
		ActivityUtils.showInputMethod(getActivity(), mValue);
	}
}
