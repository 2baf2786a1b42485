/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.uinfo.UserInfoProvider): where the app supplies user names and avatars for display. */
package com.netease.nimlib.sdk.uinfo;

import android.graphics.Bitmap;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface UserInfoProvider {

    interface UserInfo {
        String getAccount();

        String getName();

        String getAvatar();
    }

    UserInfo getUserInfo(String account);

    int getDefaultIconResId();

    Bitmap getTeamIcon(String tid);

    Bitmap getAvatarForMessageNotifier(String account);

    String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType);
}
