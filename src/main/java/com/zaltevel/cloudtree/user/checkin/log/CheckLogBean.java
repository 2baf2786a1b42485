/*
 * Holds one check-in log entry as public fields added to BaseBean: an open type, a title, content,
 * mood and background icons, and a picture.
 */
package com.zaltevel.cloudtree.user.checkin.log;

import com.zaltevel.cloudtree.bean.BaseBean;

public class CheckLogBean extends BaseBean {

    public int open_type;
    public String title;
    public String content;

    /**
     * 签到log 心情图标
     */
    public String mood_id;

    /**
     * 签到log 背景图标
     */
    public String bg_pic;

    /**
     * 用户上传的图片
     */
    public String pic;
}
