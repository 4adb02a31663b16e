/*
 * Base for a URL-keyed file cache. Subclasses supply the directory and each URL's file path, the
 * constructor creates that directory, getFile returns an unopened File, and clear deletes the
 * directory.
 */
package com.letv.yiboxuetang.util;

import android.content.Context;
import android.util.Log;

import java.io.File;

public abstract class AbstractFileCache {
	
	private String dirString;
	
	public AbstractFileCache(Context context) {
		// getCacheDir runs from the base constructor, before subclass fields are initialized, so
		// an override must not depend on them.
		dirString = getCacheDir();
		Log.i("", "FileHelper.createDirectory:" + dirString + ", ret = "
				+ FileHelper.createDirectory(dirString));
	}
	
	public abstract String getSavePath(String url);

	public abstract String getCacheDir();

	public File getFile(String url) {
		String filename = getSavePath(url);
		File f = new File(filename);
		return f;
	}

	public void clear() {
		FileHelper.deleteDirectory(dirString);
	}
}
