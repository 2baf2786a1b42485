/*
 * Shows a message as a centered notification row whose label reads a reward sentence, built from
 * the session peer's cached user info and an amount in the message's remote extension.
 */
package com.zaltevel.cloudtree.session.viewholder;

import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.session.cache.NimUserInfoCache;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class MsgViewHolderTip extends MsgViewHolderBase {
    private TextView TipContent;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_notification;
    }

    @Override
    protected void inflateContentView() {
        TipContent = (TextView) view.findViewById(R.id.message_item_notification_label);
    }

    @Override
    protected void bindContentView() {
        TipContent.setText(getDisplayText());
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    protected String getDisplayText() {
        // The session id serves as the account key into the user info cache.
        NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(message.getSessionId());
        StringBuffer sb = new StringBuffer("您向");
        // Only gender value 2 adds the counselor title before the name; for example gender 1, name
        // Li and amount 5 give 您向Li打赏了5元.
        if (user.getGenderEnum().getValue()==2){
            sb.append("咨询师");
        }
        sb.append(user.getName());
        sb.append("打赏了");
        // The amount is read under the reward key and printed through toString, so it appears
        // exactly as stored.
        sb.append(message.getRemoteExtension().get(CST.REWARD_MONEY).toString());
        sb.append("元");
        return sb.toString();
    }
}
