/*
 * Wraps a context to open private shared-preferences stores by name and write one string, int or
 * boolean per call. Each write opens the store and commits synchronously, so the call blocks until
 * the value is written.
 */
package com.zaltevel.cloudtree.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
	private Context mContext;

	public SharePreferenceUtil(Context context) {
		this.mContext = context;
	}

	public SharedPreferences getPreferences(String name) {
		return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void setPreferences(String name, String key, String value) {
		getPreferences(name).edit().putString(key, value).commit();
	}

	public void setPreferences(String name, String key, int value) {
		getPreferences(name).edit().putInt(key, value).commit();
	}

	public void setPreferences(String name, String key, boolean value) {
		getPreferences(name).edit().putBoolean(key, value).commit();
	}
}
