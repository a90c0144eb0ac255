package com.bradalor.android.exif;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A small set of EXIF tags kept as name and value pairs, read from and written to JPEG files through
 * android.media.ExifInterface. Tag ids are the EXIF tag names.
 */
public class ExifInterface {

	public static final String TAG_COLOR_SPACE = android.media.ExifInterface.TAG_COLOR_SPACE;
	public static final String TAG_DATE_TIME = android.media.ExifInterface.TAG_DATETIME;
	public static final String TAG_IMAGE_LENGTH = android.media.ExifInterface.TAG_IMAGE_LENGTH;
	public static final String TAG_IMAGE_WIDTH = android.media.ExifInterface.TAG_IMAGE_WIDTH;
	public static final String TAG_ORIENTATION = android.media.ExifInterface.TAG_ORIENTATION;
	public static final String TAG_SOFTWARE = android.media.ExifInterface.TAG_SOFTWARE;

	/**
	 * The tags readExif looks for.
	 */
	private static final String[] KNOWN_TAGS = {
			android.media.ExifInterface.TAG_MAKE,
			android.media.ExifInterface.TAG_MODEL,
			android.media.ExifInterface.TAG_SOFTWARE,
			android.media.ExifInterface.TAG_DATETIME,
			android.media.ExifInterface.TAG_DATETIME_ORIGINAL,
			android.media.ExifInterface.TAG_DATETIME_DIGITIZED,
			android.media.ExifInterface.TAG_ORIENTATION,
			android.media.ExifInterface.TAG_IMAGE_WIDTH,
			android.media.ExifInterface.TAG_IMAGE_LENGTH,
			android.media.ExifInterface.TAG_COLOR_SPACE,
			android.media.ExifInterface.TAG_FLASH,
			android.media.ExifInterface.TAG_FOCAL_LENGTH,
			android.media.ExifInterface.TAG_EXPOSURE_TIME,
			android.media.ExifInterface.TAG_F_NUMBER,
			android.media.ExifInterface.TAG_ISO_SPEED_RATINGS,
			android.media.ExifInterface.TAG_WHITE_BALANCE,
			android.media.ExifInterface.TAG_GPS_LATITUDE,
			android.media.ExifInterface.TAG_GPS_LATITUDE_REF,
			android.media.ExifInterface.TAG_GPS_LONGITUDE,
			android.media.ExifInterface.TAG_GPS_LONGITUDE_REF,
			android.media.ExifInterface.TAG_GPS_ALTITUDE,
			android.media.ExifInterface.TAG_GPS_ALTITUDE_REF,
			android.media.ExifInterface.TAG_GPS_TIMESTAMP,
			android.media.ExifInterface.TAG_GPS_DATESTAMP,
			android.media.ExifInterface.TAG_GPS_PROCESSING_METHOD,
	};

	public static class ExifTag {
		final String mTagId;
		final String mValue;

		ExifTag(String tagId, String value) {
			mTagId = tagId;
			mValue = value;
		}

		public String getTagId() {
			return mTagId;
		}

		public String getValue() {
			return mValue;
		}
	}

	private List<ExifTag> mTags = new ArrayList<ExifTag>();

	/**
	 * Stores the time in EXIF form, "yyyy:MM:dd HH:mm:ss", in the given time zone.
	 */
	public boolean addDateTimeStampTag(String tagId, long timestamp, TimeZone timezone) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
		format.setTimeZone(timezone);
		setTag(buildTag(tagId, format.format(new Date(timestamp))));
		return true;
	}

	/**
	 * The value is stored as its string form.
	 */
	public ExifTag buildTag(String tagId, Object value) {
		return new ExifTag(tagId, String.valueOf(value));
	}

	public void deleteTag(String tagId) {
		Iterator<ExifTag> it = mTags.iterator();
		while (it.hasNext()) {
			if (it.next().mTagId.equals(tagId)) {
				it.remove();
			}
		}
	}

	/**
	 * A copy of the kept tags; empty after reading a file without EXIF.
	 */
	public List<ExifTag> getAllTags() {
		return new ArrayList<ExifTag>(mTags);
	}

	/**
	 * Replaces the kept tags with the known tags present in the file.
	 */
	public void readExif(String inFileName) throws FileNotFoundException, IOException {
		if (!new File(inFileName).exists()) {
			throw new FileNotFoundException(inFileName);
		}
		android.media.ExifInterface exif = new android.media.ExifInterface(inFileName);
		mTags.clear();
		for (String tagId : KNOWN_TAGS) {
			String value = exif.getAttribute(tagId);
			if (value != null) {
				mTags.add(new ExifTag(tagId, value));
			}
		}
	}

	/**
	 * Replaces a kept tag with the same id, and returns the replaced one or null.
	 */
	public ExifTag setTag(ExifTag tag) {
		ExifTag old = null;
		for (int i = 0; i < mTags.size(); i++) {
			if (mTags.get(i).mTagId.equals(tag.mTagId)) {
				old = mTags.remove(i);
				break;
			}
		}
		mTags.add(tag);
		return old;
	}

	public void setTags(Collection<ExifTag> tags) {
		for (ExifTag tag : tags) {
			setTag(tag);
		}
	}

	/**
	 * Copies the JPEG at jpegFileName to exifOutFileName and writes the kept tags into the copy.
	 * Tags of the source that are not kept stay as they were.
	 */
	public void writeExif(String jpegFileName, String exifOutFileName) throws FileNotFoundException,
			IOException {
		InputStream in = new FileInputStream(jpegFileName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(exifOutFileName);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
		android.media.ExifInterface exif = new android.media.ExifInterface(exifOutFileName);
		for (ExifTag tag : mTags) {
			exif.setAttribute(tag.mTagId, tag.mValue);
		}
		exif.saveAttributes();
	}

}
