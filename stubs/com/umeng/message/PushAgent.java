// Stand-in for the Umeng push SDK's com.umeng.message.PushAgent: no push service is reachable here.
// It keeps its state in the app's preferences "umeng_push": whether push is enabled, the registration
// id that enable() makes, and one alias per alias type (given only once registered). It holds the
// message and click handlers the app registers; a message is handed to them through
// getMessageHandler().handleMessage(...) and getNotificationClickHandler().handleMessage(...).
package com.umeng.message;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {
	static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String KEY_ENABLED = "enabled";
	private static PushAgent instance;
	private Context context;
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	SharedPreferences preferences() {
		return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	public void setDebugMode(boolean debugMode) {
	}

	public void enable() {
		SharedPreferences.Editor editor = preferences().edit().putBoolean(KEY_ENABLED, true);
		if (!preferences().contains(KEY_REGISTRATION_ID)) {
			editor.putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString());
		}
		editor.commit();
	}

	public boolean isEnabled() {
		return preferences().getBoolean(KEY_ENABLED, false);
	}

	public void onAppStart() {
	}

	public boolean addAlias(String alias, String aliasType) {
		if (!preferences().contains(KEY_REGISTRATION_ID)) {
			return false;
		}
		return preferences().edit().putString("alias_" + aliasType, alias).commit();
	}

	public boolean removeAlias(String alias, String aliasType) {
		if (alias == null || !alias.equals(preferences().getString("alias_" + aliasType, null))) {
			return false;
		}
		return preferences().edit().remove("alias_" + aliasType).commit();
	}

	public void setMessageHandler(UmengMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
		this.notificationClickHandler = notificationClickHandler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}
}
