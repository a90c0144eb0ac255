package com.bradalor.android.utils;

public class FileUtils {

	/**
	 * The last path segment, e.g. "/a/b/3f2c.jpg" gives "3f2c.jpg", or "3f2c" when
	 * withoutExtension is true (a leading dot is not taken as an extension). Null gives null.
	 */
	public static String getFileName(String path, boolean withoutExtension) {
		if (path == null) {
			return null;
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (withoutExtension) {
			int dot = name.lastIndexOf('.');
			if (dot > 0) {
				name = name.substring(0, dot);
			}
		}
		return name;
	}
}
