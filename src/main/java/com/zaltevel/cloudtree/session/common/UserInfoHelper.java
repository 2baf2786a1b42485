package com.zaltevel.cloudtree.session.common;

import com.zaltevel.cloudtree.session.cache.NimUserInfoCache;
import com.zaltevel.cloudtree.session.main.NimUIKit;

public class UserInfoHelper {

    /**
     * The name the app's contact provider gives the account, or the cached IM name.
     */
    public static String getUserName(String account) {
        if (NimUIKit.getContactProvider() != null) {
            return NimUIKit.getContactProvider().getUserDisplayName(account);
        }
        return NimUserInfoCache.getInstance().getUserDisplayName(account);
    }
}
