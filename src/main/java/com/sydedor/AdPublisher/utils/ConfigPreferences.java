/*
 * Thin wrapper over a private preferences file for SDK settings. Each getInstance call makes a new
 * wrapper, but all of them read and write the same named file.
 */
package com.sydedor.AdPublisher.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的配置信息，保存在SharedPreferences中<br>
 * put和remove立即生效，commit等待写入完成
 */
public class ConfigPreferences {

	private final SharedPreferences preferences;

	public static ConfigPreferences getInstance(Context context) {
		return new ConfigPreferences(context);
	}

	private ConfigPreferences(Context context) {
		preferences = context.getSharedPreferences("dtn_sdk_config",
				Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// apply changes the in-memory values at once and writes to disk in the background.
		preferences.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}

	public boolean commit() {
		// Commits an empty edit synchronously and returns whether the file was written.
		return preferences.edit().commit();
	}
}
