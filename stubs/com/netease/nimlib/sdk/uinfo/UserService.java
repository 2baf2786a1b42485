/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.uinfo.UserService): the user infos of the
 * in-memory IM. Fetching an account's info makes its profile (see NimUserInfo); the SDK's local store
 * is every profile fetched so far.
 */
package com.netease.nimlib.sdk.uinfo;

import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserService {
    private final Map<String, NimUserInfo> users = new LinkedHashMap<String, NimUserInfo>();

    public synchronized InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> result = new ArrayList<NimUserInfo>();
        for (String account : accounts) {
            if (TextUtils.isEmpty(account)) {
                continue;
            }
            NimUserInfo user = users.get(account);
            if (user == null) {
                user = new NimUserInfo(account);
                users.put(account, user);
            }
            result.add(user);
        }
        return new InvocationFuture<List<NimUserInfo>>(InvocationFuture.CODE_SUCCESS, result);
    }

    /** From the local store only: null until the account's info has been fetched. */
    public synchronized NimUserInfo getUserInfo(String account) {
        return users.get(account);
    }

    public synchronized List<NimUserInfo> getAllUserInfo() {
        return new ArrayList<NimUserInfo>(users.values());
    }
}
