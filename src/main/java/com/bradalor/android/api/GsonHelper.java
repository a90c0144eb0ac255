package com.bradalor.android.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The one Gson the app parses server JSON and writes caches and sync requests with.
 *
 * Only fields marked @Expose take part, so local-only fields of the models (sync state, DAO
 * keys) never reach the server or a cache. Dates are calendar days, "yyyy-MM-dd", as the server
 * sends trip and day dates.
 */
public class GsonHelper {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	private static final Gson GSON = new GsonBuilder()
			.excludeFieldsWithoutExposeAnnotation()
			.registerTypeAdapter(Date.class, new DayDateAdapter().nullSafe())
			.create();

	public static Gson getGsonInstance() {
		return GSON;
	}

	/**
	 * Reads and writes a Date as "yyyy-MM-dd" in the device's time zone, with ASCII digits
	 * whatever the device locale. Reading ignores anything after the day, so "2014-05-01" and
	 * "2014-05-01T08:00:00+08:00" both give May 1. An empty string reads as null.
	 */
	private static class DayDateAdapter extends TypeAdapter<Date> {

		@Override
		public void write(JsonWriter out, Date value) throws IOException {
			out.value(new SimpleDateFormat(DATE_PATTERN, Locale.US).format(value));
		}

		@Override
		public Date read(JsonReader in) throws IOException {
			String text = in.nextString();
			if (text.length() == 0) {
				return null;
			}
			try {
				return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(text);
			} catch (ParseException e) {
				throw new JsonSyntaxException("Not a yyyy-MM-dd date: " + text, e);
			}
		}
	}
}
