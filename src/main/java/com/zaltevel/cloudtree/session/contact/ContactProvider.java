/*
 * Read-only queries over the user's friends: their profiles as UserInfo, how many there are, and
 * one display name per account.
 */
package com.zaltevel.cloudtree.session.contact;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.List;

/**
 * 联系人相关操作接口，由应用在NimUIKit.init时提供
 */
public interface ContactProvider {

    List<UserInfoProvider.UserInfo> getUserInfoOfMyFriends();

    int getMyFriendsCount();

    String getUserDisplayName(String account);
}
