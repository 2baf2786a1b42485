/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.NIMClient). The IM cloud cannot be had, so
 * this stand-in keeps everything in memory for the life of the process: the logged-in account
 * (auth.AuthService), the messages and recent contacts of every account (msg.MsgService) and the
 * user infos (uinfo.UserService). Each service is one instance per process.
 */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
    private static SDKOptions options;
    private static boolean notification;

    /** A non-null login info logs in at once, as the SDK's automatic login does. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NIMClient.options = options;
        if (info != null) {
            getService(AuthService.class).login(info);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no IM service " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return (T) service;
    }

    public static StatusCode getStatus() {
        return getService(AuthService.class).getStatus();
    }

    public static void toggleNotification(boolean on) {
        notification = on;
    }
}
