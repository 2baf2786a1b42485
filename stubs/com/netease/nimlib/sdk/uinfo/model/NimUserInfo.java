/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.uinfo.model.NimUserInfo): an IM user's profile.
 * The in-memory IM has no profile editing, so a profile is named after its account, with no avatar,
 * signature or gender.
 */
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

public class NimUserInfo implements UserInfoProvider.UserInfo {
    private final String account;

    public NimUserInfo(String account) {
        this.account = account;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return account;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    public String getSignature() {
        return null;
    }

    public GenderEnum getGenderEnum() {
        return GenderEnum.UNKNOWN;
    }
}
