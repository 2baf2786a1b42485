package com.zaltevel.cloudtree.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * InputPanel 和 会话聊天界面中的其它模块交互的接口，主要用于外部View对InputPanel的控制。
 */

public interface ModuleProxy {
    // 发送消息，不管是文本还是什么，都走这里
    boolean sendMessage(IMMessage msg);

    // 在InutPanel完成一些状态改变时，通知外部一些View的变化，比如在点击表情按钮和加号按钮时需要隐藏messageListView
    void onInputPanelExpand();

    // 为了外部view不至于在InputPanel上面显示，比如点击外部View，需要收起InputPanel
    void shouldCollapseInputPanel();

    // 是否允许长按消息
    boolean isLongClickEnabled();

}
