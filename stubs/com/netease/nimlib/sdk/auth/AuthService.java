/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.auth.AuthService): logs an account in and
 * out of the in-memory IM (see NIMClient). Any login info with an account and a token logs in.
 */
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.uinfo.UserService;

import java.util.Collections;

public class AuthService {
    private StatusCode status = StatusCode.UNLOGIN;
    private String account;

    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return new InvocationFuture<LoginInfo>(InvocationFuture.CODE_BAD_LOGIN, null);
        }
        synchronized (this) {
            account = info.getAccount();
            status = StatusCode.LOGINED;
        }
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account));
        NIMClient.getService(AuthServiceObserver.class).onStatus(StatusCode.LOGINED);
        return new InvocationFuture<LoginInfo>(InvocationFuture.CODE_SUCCESS, info);
    }

    public void logout() {
        synchronized (this) {
            account = null;
            status = StatusCode.UNLOGIN;
        }
        NIMClient.getService(AuthServiceObserver.class).onStatus(StatusCode.UNLOGIN);
    }

    public synchronized StatusCode getStatus() {
        return status;
    }

    /** The logged-in account, null when logged out. */
    public synchronized String getAccount() {
        return account;
    }
}
