/*
 * Holds one row of the message home list: icon resource, title, unread count and latest send time.
 */
package com.zaltevel.cloudtree.user.msg;

/**
 * 消息首页内容bean
 */
public class MsgIndexBean {
    public int msgPicRes;
    public String msgTitle;
    public int msgCount;
    //消息发送最后时间
    public long date = 0;
}
