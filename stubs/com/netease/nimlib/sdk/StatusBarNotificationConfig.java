/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): how new-message notifications look. */
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
    public int notificationSmallIconId;
    public String notificationSound;
    public boolean vibrate;
    public boolean ring;
}
