/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.model.IMMessage): a text message as one
 * account holds it. The session id is the other party, seen from that account.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;

public class IMMessage {
    private final String fromAccount;
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final String content;
    private final long time;
    private final MsgDirectionEnum direct;

    public IMMessage(String fromAccount, String sessionId, SessionTypeEnum sessionType, String content,
                     long time, MsgDirectionEnum direct) {
        this.fromAccount = fromAccount;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.content = content;
        this.time = time;
        this.direct = direct;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getContent() {
        return content;
    }

    /** Milliseconds since the epoch. */
    public long getTime() {
        return time;
    }

    public MsgDirectionEnum getDirect() {
        return direct;
    }

    /** The extension fields the sender attached: text messages sent through this stand-in carry none. */
    public Map<String, Object> getRemoteExtension() {
        return null;
    }
}
