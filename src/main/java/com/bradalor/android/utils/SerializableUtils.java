package com.bradalor.android.utils;

import java.io.Serializable;
import java.util.Date;

/**
 * Turns what Parcel.readSerializable returns back into the boxed type that was written; null
 * stays null.
 */
public class SerializableUtils {

	public static Long toLong(Serializable value) {
		return value == null ? null : ((Number) value).longValue();
	}

	public static Integer toInteger(Serializable value) {
		return value == null ? null : ((Number) value).intValue();
	}

	public static Double toDouble(Serializable value) {
		return value == null ? null : ((Number) value).doubleValue();
	}

	public static Boolean toBoolean(Serializable value) {
		return (Boolean) value;
	}

	public static Date toDate(Serializable value) {
		return (Date) value;
	}
}
