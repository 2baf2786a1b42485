/*
 * Abstract chat message row: subclasses give the layout id and the two steps that find its
 * controls and fill them from message; by default a row is not centred.
 */
package com.zaltevel.cloudtree.session.viewholder;

import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 聊天消息条目的基类：view 是 getContentResId 的布局，message 是要显示的消息
 */
public abstract class MsgViewHolderBase {

    protected View view;

    protected IMMessage message;

    protected abstract int getContentResId();

    /** 找到布局中的控件 */
    protected abstract void inflateContentView();

    /** 把 message 填进控件 */
    protected abstract void bindContentView();

    /** 居中显示（不带头像的提示类消息） */
    protected boolean isMiddleItem() {
        return false;
    }
}
