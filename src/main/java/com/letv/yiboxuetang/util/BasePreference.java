/*
 * Wraps the default SharedPreferences in a process-wide singleton with typed getters and savers.
 * The static prefs is filled by setContext, or lazily by checkPrefs once a context exists. Until
 * then every getter returns its fallback and every save or delete does nothing. Each write commits
 * synchronously on the calling thread.
 */
package com.letv.yiboxuetang.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * 
 * 功能描述：参数配置管理
 * 
 */
public class BasePreference {

	/**
	 * Created eagerly. setContext writes the context into this shared instance, not into whichever
	 * object it is called on.
	 */
	protected static BasePreference instance = new BasePreference();
	protected Context context = null;
	/**
	 * Static, so it is shared by every instance; a later setContext with another context replaces
	 * it.
	 */
	protected static SharedPreferences prefs;

	public static BasePreference getInstance() {
		return instance;
	}

	protected void checkPrefs() {
		if (prefs == null && context != null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}

	public void delete(String key) {
		checkPrefs();
		if (prefs != null) {
			Editor editor = prefs.edit();
			editor.remove(key);
			editor.commit();
		}
	}

	public boolean getBoolean(String key) {
		checkPrefs();
		if (prefs != null)
			return prefs.getBoolean(key, false);
		return false;
	}

	public boolean getBoolean(String key, boolean defaultBool) {
		checkPrefs();
		if (prefs != null)
			return prefs.getBoolean(key, defaultBool);
		return defaultBool;
	}

	public float getFloat(String key) {
		checkPrefs();
		if (prefs != null)
			return prefs.getFloat(key, -1);
		// Missing float and long keys fall back to -1, ints to 0, booleans to false and strings to
		// the empty string.
		return -1;
	}

	public int getInt(String key) {
		checkPrefs();
		if (prefs != null)
			return prefs.getInt(key, 0);
		return 0;
	}

	public int getInt(String key, int defaultCount) {
		checkPrefs();
		if (prefs != null)
			return prefs.getInt(key, defaultCount);
		return defaultCount;
	}

	public long getLong(String key) {
		checkPrefs();
		if (prefs != null)
			return prefs.getLong(key, -1);
		return -1;
	}
	/**
	 * The fallback is taken as an int and widened to long, so it cannot lie outside the int range.
	 */
	public long getLong(String key,int defaultValue) {
		checkPrefs();
		if (prefs != null)
			return prefs.getLong(key, defaultValue);
		return defaultValue;
	}

	public String getString(String key) {
		checkPrefs();
		if (prefs != null)
			return prefs.getString(key, "");
		return "";
	}

	public boolean isContextLive() {
		return context != null;
	}

	public void save(String key, float count) {
		checkPrefs();
		if (prefs != null) {
			Editor editor = prefs.edit();
			editor.putFloat(key, count);
			editor.commit();
		}
	}

	public void save(String key, int count) {
		checkPrefs();
		if (prefs != null) {
			Editor editor = prefs.edit();
			editor.putInt(key, count);
			editor.commit();
		}
	}

	public void save(String key, long count) {
		checkPrefs();
		if (prefs != null) {
			Editor editor = prefs.edit();
			editor.putLong(key, count);
			editor.commit();
		}
	}

	public void save(String key, String text) {
		checkPrefs();
		if (prefs != null) {
			Editor editor = prefs.edit();
			editor.putString(key, text);
			editor.commit();
		}
	}

	public void save(String key, boolean bool) {
		checkPrefs();
		if (prefs != null) {
			Editor editor = prefs.edit();
			editor.putBoolean(key, bool);
			editor.commit();
		}
	}

	public void setContext(Context context) {
		BasePreference.instance.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
}
