/*
 * Keeps the message notification switch in the same store as Preferences, and holds the status-bar
 * notification config it is given in a static field.
 */
package com.zaltevel.cloudtree.utils;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 消息提醒开关与通知栏设置。
 */
public class UserPreferences {
	private static final String KEY_NOTIFICATION_TOGGLE = "sb_notify_toggle";
	private static StatusBarNotificationConfig statusConfig;

	public static boolean getNotificationToggle() {
		// Defaults to on when the switch has never been saved.
		return Preferences.getSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
	}

	public static void setNotificationToggle(boolean on) {
		Preferences.getSharedPreferences().edit().putBoolean(KEY_NOTIFICATION_TOGGLE, on).commit();
	}

	public static void setStatusConfig(StatusBarNotificationConfig config) {
		statusConfig = config;
	}
}
