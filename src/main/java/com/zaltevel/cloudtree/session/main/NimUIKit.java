/*
 * Static holder for the chat kit's shared state. init stores the application context and the two
 * providers, and other code reads them back through the getters, so init has to run before any
 * getter is used or they return null. startChatting is the entry into ChatActivity and turns the
 * help record into the counsellor flag.
 */
package com.zaltevel.cloudtree.session.main;

import android.content.Context;

import com.zaltevel.cloudtree.bean.QuickHelpBean;
import com.zaltevel.cloudtree.session.contact.ContactProvider;
import com.zaltevel.cloudtree.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

/**
 * 云信UI组件入口
 */
public class NimUIKit {

    private static Context context;

    private static UserInfoProvider userInfoProvider;

    private static ContactProvider contactProvider;

    private static Class<? extends MsgViewHolderBase> tipMsgViewHolder;

    /**
     * 初始化：记下用户资料与联系人的提供者
     */
    public static void init(Context context, UserInfoProvider userInfoProvider, ContactProvider contactProvider) {
        // The application context is kept rather than the one passed in, so a static field never
        // holds on to an Activity.
        NimUIKit.context = context.getApplicationContext();
        NimUIKit.userInfoProvider = userInfoProvider;
        NimUIKit.contactProvider = contactProvider;
    }

    /**
     * 注册提示消息的显示方式
     */
    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        tipMsgViewHolder = viewHolder;
    }

    /**
     * 打开与 account 的聊天界面。customization: this kit has none, callers pass null. helpInfo tells
     * whether the other party is a counsellor (is_Counselor 2).
     */
    public static void startChatting(Context context, String account, SessionTypeEnum sessionType,
                                     Object customization, QuickHelpBean.HelpInfo helpInfo) {
        // A null helpInfo is sent as 0, so the chat title shows no counsellor prefix.
        ChatActivity.start(context, account, sessionType, helpInfo == null ? 0 : helpInfo.is_Counselor);
    }

    public static Context getContext() {
        return context;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static ContactProvider getContactProvider() {
        return contactProvider;
    }
}
