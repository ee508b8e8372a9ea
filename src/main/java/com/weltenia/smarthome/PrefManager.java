/*
 * Keeps the app's settings in one SharedPreferences file, read and written by key; each getter
 * returns the given default when the key is absent. Each put or remove opens its own editor and
 * applies it, so every call stands on its own and no group of changes is applied together.
 */
package com.weltenia.smarthome;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The app's settings (GlobalApplication.PREF_MANAGER). Every put is written at once.
 */
public class PrefManager {

	private final SharedPreferences mPreferences;

	public PrefManager(Context context) {
		mPreferences = context.getSharedPreferences("smarthome", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public Map<String, ?> getAll() {
		return mPreferences.getAll();
	}

	public void putString(String key, String value) {
		// apply() updates the in-memory values at once and saves to disk in the background, so a
		// read straight after already sees the new value.
		mPreferences.edit().putString(key, value).apply();
	}

	public void putInt(String key, int value) {
		mPreferences.edit().putInt(key, value).apply();
	}

	public void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}

	public void remove(String key) {
		mPreferences.edit().remove(key).apply();
	}

	/** The puts are written already; kept for the callers that finish with it. */
	public void apply() {
	}
}
