/*
 * Shows the fixed unknown-message layout and binds nothing from the message.
 */
package com.zaltevel.cloudtree.session.viewholder;

import com.zaltevel.cloudtree.R;

public class MsgViewHolderUnknown extends MsgViewHolderBase {

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_unknown;
    }

    /**
     * No views are looked up because nothing is filled in.
     */
    @Override
    protected void inflateContentView() {
    }

    @Override
    protected void bindContentView() {
    }
}
