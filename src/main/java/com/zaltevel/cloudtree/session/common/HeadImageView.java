package com.zaltevel.cloudtree.session.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.session.main.NimUIKit;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

/**
 * 云信用户头像
 */
public class HeadImageView extends ImageView {

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the avatar the user info provider gives the account; its default icon while loading and
     * when there is no avatar.
     */
    public void loadBuddyAvatar(String account) {
        UserInfoProvider provider = NimUIKit.getUserInfoProvider();
        UserInfoProvider.UserInfo user = provider == null ? null : provider.getUserInfo(account);
        int defaultResId = provider == null ? R.drawable.ic_default_head : provider.getDefaultIconResId();
        PickerlImageLoadTool.disPlayImageView(user == null ? null : user.getAvatar(), this,
                PickerlImageLoadTool.getDisplayImageOptions(defaultResId));
    }
}
