/*
 * Keeps IM user profiles in a memory map keyed by account. buildCache fills it in bulk from the
 * SDK's local store, getUserInfo fills it lazily on a miss, and getUserInfoFromRemote fills it
 * from the server. Name lookups and the friend list go through getUserInfo, so each of them can
 * add entries. The single shared instance is reached through getInstance.
 */
package com.zaltevel.cloudtree.session.cache;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 云信用户资料缓存：先查内存，没有时查SDK本地的资料
 */
public class NimUserInfoCache {

    private static final NimUserInfoCache instance = new NimUserInfoCache();

    /**
     * A concurrent map, because buildCache can run on the background thread DataCacheManager
     * starts while other threads read.
     */
    private final Map<String, NimUserInfo> account2UserMap = new ConcurrentHashMap<String, NimUserInfo>();

    public static NimUserInfoCache getInstance() {
        return instance;
    }

    /**
     * 重建缓存：SDK本地已有的全部用户资料
     */
    public void buildCache() {
        // Cleared first so the map holds only what the local store has; lookups during the refill
        // miss and fall back to the SDK.
        account2UserMap.clear();
        for (NimUserInfo user : NIMClient.getService(UserService.class).getAllUserInfo()) {
            account2UserMap.put(user.getAccount(), user);
        }
    }

    /**
     * null when neither the cache nor the SDK's local store knows the account.
     */
    public NimUserInfo getUserInfo(String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        NimUserInfo user = account2UserMap.get(account);
        // Misses are not cached, so an unknown account asks the SDK again on every call.
        if (user == null) {
            user = NIMClient.getService(UserService.class).getUserInfo(account);
            if (user != null) {
                account2UserMap.put(account, user);
            }
        }
        return user;
    }

    /**
     * 从云信服务器获取用户资料，放入缓存；callback may be null.
     */
    public void getUserInfoFromRemote(final String account, final RequestCallback<NimUserInfo> callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account))
                .setCallback(new RequestCallback<List<NimUserInfo>>() {
                    @Override
                    public void onSuccess(List<NimUserInfo> users) {
                        // An empty result reaches the callback as onSuccess(null).
                        NimUserInfo user = users.isEmpty() ? null : users.get(0);
                        if (user != null) {
                            // Keyed by the account the server returned rather than the one
                            // requested.
                            account2UserMap.put(user.getAccount(), user);
                        }
                        if (callback != null) {
                            callback.onSuccess(user);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        if (callback != null) {
                            callback.onFailed(code);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        if (callback != null) {
                            callback.onException(exception);
                        }
                    }
                });
    }

    public List<NimUserInfo> getAllUsersOfMyFriend() {
        List<NimUserInfo> users = new ArrayList<NimUserInfo>();
        // Accounts with no profile are skipped; FriendDataCache returns an empty list, so the
        // result is empty.
        for (String account : FriendDataCache.getInstance().getMyFriendAccounts()) {
            NimUserInfo user = getUserInfo(account);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * The user's name, or the account itself when the name is unknown.
     */
    public String getUserDisplayName(String account) {
        NimUserInfo user = getUserInfo(account);
        // An empty name counts as unknown, so the account string is returned instead.
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            return user.getName();
        }
        return account;
    }
}
