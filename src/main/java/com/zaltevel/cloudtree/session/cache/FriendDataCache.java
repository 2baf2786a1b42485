package com.zaltevel.cloudtree.session.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * 云信好友缓存。The app keeps its follows on its own server and never makes IM friends, so the IM
 * has no friend accounts to cache.
 */
public class FriendDataCache {

    private static final FriendDataCache instance = new FriendDataCache();

    public static FriendDataCache getInstance() {
        return instance;
    }

    public List<String> getMyFriendAccounts() {
        return new ArrayList<String>();
    }

    public int getMyFriendCounts() {
        return getMyFriendAccounts().size();
    }
}
