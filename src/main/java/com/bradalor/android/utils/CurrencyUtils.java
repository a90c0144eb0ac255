package com.bradalor.android.utils;

import android.content.Context;

import com.bradalor.android.R;

public class CurrencyUtils {

	/**
	 * The short name shown after a price, e.g. "CNY" gives "yuan". currency_value (the codes) and
	 * currency_text (the names) are parallel arrays, like time_unit_value and time_unit_text; the
	 * code is matched ignoring case. An unknown code is returned as it is, null gives "".
	 */
	public static String getCurrencyShortname(Context context, String code) {
		if (code == null) {
			return "";
		}
		String[] values = context.getResources().getStringArray(R.array.currency_value);
		String[] texts = context.getResources().getStringArray(R.array.currency_text);
		for (int i = 0; i < values.length && i < texts.length; i++) {
			if (values[i].equalsIgnoreCase(code)) {
				return texts[i];
			}
		}
		return code;
	}
}
