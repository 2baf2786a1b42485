/*
 * Holds the application Context and the current account in static fields.
 */
package com.zaltevel.cloudtree.utils;

import android.content.Context;

/**
 * 应用 Context 与当前 IM 帐号。
 */
public class DemoCache {
	private static Context context;
	private static String account;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		// Keeps the application context rather than the one passed in, so an Activity is not
		// retained; getContext returns null until this is called.
		DemoCache.context = context.getApplicationContext();
	}

	public static void setAccount(String account) {
		DemoCache.account = account;
	}
}
