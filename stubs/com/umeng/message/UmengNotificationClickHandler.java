// Stand-in for the Umeng push SDK's com.umeng.message.UmengNotificationClickHandler: handleMessage
// takes a click on a push notification: after_open "go_custom" goes to dealWithCustomAction, any
// other opens the app.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void handleMessage(Context context, UMessage msg) {
		if ("go_custom".equals(msg.after_open)) {
			dealWithCustomAction(context, msg);
		} else {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (launch != null) {
				context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	}

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
