/*
 * Builds file paths for app media: a video folder on external storage, created on demand, and
 * fixed PNG names inside the app-private "imageDir" directory. addToGallery asks the media scanner
 * to index a file. All members but getInstance are static, so callers need no instance.
 */
package com.letv.yiboxuetang.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class PathUtil {

	private static PathUtil pathUtil;

	public static PathUtil getInstance() {
		if (pathUtil == null) {
			pathUtil = new PathUtil();
		}
		return pathUtil;
	}

	public static String getImagePath() {
		return null;
	}

	/**
	 * mkdir creates only the last path element and its result is ignored, so the path is returned
	 * whether or not the folder now exists.
	 */
	public static String getVideoPath() {
		String videoPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xiaoxiaoban/video";
		File file = new File(videoPath);
		if (!file.exists()) {
			file.mkdir();
		}
		return videoPath;
	}

	/**
	 * getDir creates "imageDir" in private app storage when absent; only the path is built, not
	 * the file, and each call yields the same name, so a new avatar overwrites the old one.
	 */
	public static String getBabyAvatarPath(Context con) {
		ContextWrapper cw = new ContextWrapper(con);
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		File mypath = new File(directory, "baby_avatar.png");
		return mypath.getAbsolutePath();
	}
	
	public static String getElderAvatarPath(Context con) {
		ContextWrapper cw = new ContextWrapper(con);
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		File mypath = new File(directory, "elder_avatar.png");
		return mypath.getAbsolutePath();
	}
	
	public static String getSpeakForYouWallpaperPath(Context con) {
		ContextWrapper cw = new ContextWrapper(con);
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		File mypath = new File(directory, "speak_for_you_wallpaper.png");
		return mypath.getAbsolutePath();
	}
	
	public static String getWallPicPath(Context con) {
		ContextWrapper cw = new ContextWrapper(con);
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		File mypath = new File(directory, "wall_pic.png");
		return mypath.getAbsolutePath();
	}

	/**
	 * Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI lets the gallery index the
	 * file.
	 */
	public static void addToGallery(Context con, File file) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		con.sendBroadcast(mediaScanIntent);
	}

}
