/*
 * Orders messages newest first by comparing the text forms of their add_time values in reverse,
 * e.g. 1700 sorts before 1600.
 */
package com.zaltevel.cloudtree.user.msg;

import com.zaltevel.cloudtree.user.msg.MessageBean.Msg;

import java.util.Comparator;

/**
 * 消息列表根据时间逆序排列
 */
public class timesortClass implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
        Msg msg0 = (Msg) arg0;
        Msg msg1 = (Msg) arg1;
        //逆序
        int flag = String.valueOf(msg1.add_time).compareTo(String.valueOf(msg0.add_time));

        return flag;
    }

}
