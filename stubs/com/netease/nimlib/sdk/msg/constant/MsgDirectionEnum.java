/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum): whether the local account sent or received a message. */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out,
    In
}
