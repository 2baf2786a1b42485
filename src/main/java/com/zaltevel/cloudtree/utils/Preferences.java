/*
 * Keeps the IM login account and token as strings in the private shared-preferences store "Kit",
 * opened through the context DemoCache holds. Each save commits synchronously, and each read
 * returns null until something has been saved. UserPreferences reuses the same store through the
 * package-private accessor.
 */
package com.zaltevel.cloudtree.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * IM 登录帐号与令牌。
 */
public class Preferences {
	private static final String KEY_USER_ACCOUNT = "account";
	private static final String KEY_USER_TOKEN = "token";

	public static void saveUserAccount(String account) {
		getSharedPreferences().edit().putString(KEY_USER_ACCOUNT, account).commit();
	}

	public static String getUserAccount() {
		return getSharedPreferences().getString(KEY_USER_ACCOUNT, null);
	}

	public static void saveUserToken(String token) {
		getSharedPreferences().edit().putString(KEY_USER_TOKEN, token).commit();
	}

	public static String getUserToken() {
		return getSharedPreferences().getString(KEY_USER_TOKEN, null);
	}

	static SharedPreferences getSharedPreferences() {
		return DemoCache.getContext().getSharedPreferences("Kit", Context.MODE_PRIVATE);
	}
}
