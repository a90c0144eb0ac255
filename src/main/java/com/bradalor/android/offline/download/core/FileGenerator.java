package com.bradalor.android.offline.download.core;

import com.bradalor.android.manager.CacheManager;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Names of downloaded files and keys of downloaded responses. It is CacheManager's generator, so a
 * downloaded image has the name UIL's disc cache looks for, and a downloaded response the key
 * BradaLorClient reads back.
 */
public class FileGenerator {

	public static FileNameGenerator getDefaultFileNameGenerator() {
		return CacheManager.getDefaultFileNameGenerator();
	}
}
