/*
 * Reads and writes typed values in one named SharedPreferences file, whose name and mode are fixed
 * at construction. Each call looks the file up again from the stored Context. It then either reads
 * a value with a caller-supplied fallback or writes through an editor that commits synchronously.
 * Every method is synchronized on the instance, so calls through one object run one at a time.
 */
package com.samsung.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsMgr {

    private static final String LOG_TAG = "PrefsMgr";
    private Context mCtx = null;
    private String mXMLfile = null;
    private int mMode = 0;

    /**
     * The context must be non-null before any get or set is called, since every method
     * dereferences it; mode is passed unchanged to getSharedPreferences.
     */
    public PrefsMgr(final Context context, String XMLfile, int mode) {
        mCtx = context;
        mXMLfile = XMLfile;
        mMode = mode;
    }

    public synchronized void setPrefs(final String key, final int value) {
        final SharedPreferences prefs = mCtx.getSharedPreferences(mXMLfile, mMode);
        final SharedPreferences.Editor ed = prefs.edit();
        // commit() blocks until the write is stored and returns a success flag, which every setter
        // here discards, so a failed write goes unreported.
        ed.putInt(key, value).commit();
    }

    public synchronized void setPrefs(final String key, final long value) {
        final SharedPreferences prefs = mCtx.getSharedPreferences(mXMLfile, mMode);
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putLong(key, value).commit();
    }

    public synchronized void setPrefs(final String key, final float value) {
        final SharedPreferences prefs = mCtx.getSharedPreferences(mXMLfile, mMode);
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putFloat(key, value).commit();
    }

    public synchronized void setPrefs(final String key, final boolean value) {
        final SharedPreferences prefs = mCtx.getSharedPreferences(mXMLfile, mMode);
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(key, value).commit();
    }

    public synchronized void setPrefs(final String key, final String value) {
        final SharedPreferences prefs = mCtx.getSharedPreferences(mXMLfile, mMode);
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putString(key, value).commit();
    }

    /**
     * Returns defValue when the key is absent; a key stored under another type makes
     * SharedPreferences throw ClassCastException instead of falling back.
     */
    public synchronized int getPrefs(final String key, final int defValue) {
        final SharedPreferences prefs = mCtx.getSharedPreferences(mXMLfile, mMode);
        return prefs.getInt(key, defValue);
    }

    public synchronized long getPrefs(final String key, final long defValue) {
        final SharedPreferences prefs = mCtx.getSharedPreferences(mXMLfile, mMode);
        return prefs.getLong(key, defValue);
    }

    public synchronized float getPrefs(final String key, final float defValue) {
        final SharedPreferences prefs = mCtx.getSharedPreferences(mXMLfile, mMode);
        return prefs.getFloat(key, defValue);
    }

    public synchronized boolean getPrefs(final String key, final boolean defValue) {
        final SharedPreferences prefs = mCtx.getSharedPreferences(mXMLfile, mMode);
        return prefs.getBoolean(key, defValue);
    }

    public synchronized String getPrefs(final String key, final String defValue) {
        final SharedPreferences prefs = mCtx.getSharedPreferences(mXMLfile, mMode);
        return prefs.getString(key, defValue);
    }

    /**
     * Removes every key in this file, so later getPrefs calls return their defaults.
     */
    public synchronized void clear() {
        final SharedPreferences prefs = mCtx.getSharedPreferences(mXMLfile, mMode);
        final SharedPreferences.Editor ed = prefs.edit();
        ed.clear().commit();
    }
}
