/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.MessageBuilder): makes a message from the logged-in account. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new IMMessage(NIMClient.getService(AuthService.class).getAccount(), sessionId, sessionType, text,
                System.currentTimeMillis(), MsgDirectionEnum.Out);
    }
}
