/*
 * Stores each string as one file in an "ACache" folder under the app cache directory, named by the
 * key's hash code. put writes an expiry time in milliseconds, a newline, then the value as UTF-8.
 * getAsString reads the whole file, splits it at the first newline and checks that time. An entry
 * that has expired is deleted the first time it is read. The JSONArray methods only convert to and
 * from text around the string methods.
 */
package com.letv.yiboxuetang.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A small file cache of strings under the app's cache folder, each with an optional lifetime in
 * seconds.
 */
public class ACache {

    /**
     * Folder that holds every entry file; clear() empties only this folder.
     */
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // The result is ignored, so an existing folder is fine; later writes fail into the caught
        // IOException if the folder could not be made.
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        put(key, value, -1);
    }

    public void put(String key, JSONArray value) {
        put(key, value.toString());
    }

    /**
     * Keeps the value for saveTime seconds; a negative time keeps it until removed.
     */
    public void put(String key, String value, int saveTime) {
        // Example: saveTime 60 gives now + 60000 ms, and the entry expires one minute after the
        // write. Long.MAX_VALUE never compares below the clock, so such an entry never expires.
        long expires = saveTime < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + saveTime * 1000L;
        try {
            FileOutputStream out = new FileOutputStream(file(key));
            // The header is digits only, so the first newline always ends it, and values that
            // contain newlines are stored intact.
            out.write((expires + "\n" + value).getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value, or null when it is absent or expired.
     */
    public String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            // Sizes the buffer from the file length and loops because one read may return fewer
            // bytes than asked.
            byte[] bytes = new byte[(int) f.length()];
            FileInputStream in = new FileInputStream(f);
            int read = 0;
            while (read < bytes.length) {
                read += in.read(bytes, read, bytes.length - read);
            }
            in.close();
            String text = new String(bytes, "UTF-8");
            int nl = text.indexOf('\n');
            // A file without a newline gives indexOf -1, so substring throws and the catch below
            // returns null.
            if (Long.parseLong(text.substring(0, nl)) < System.currentTimeMillis()) {
                remove(key);
                return null;
            }
            return text.substring(nl + 1);
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        String value = getAsString(key);
        try {
            // Null when the entry is missing or expired, or when the stored text is not a JSON
            // array.
            return value == null ? null : new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean remove(String key) {
        return file(key).delete();
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File file(String key) {
        // Keys with equal hash codes map to the same file, so one put replaces the other.
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
