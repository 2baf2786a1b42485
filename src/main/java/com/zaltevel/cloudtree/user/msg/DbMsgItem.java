package com.zaltevel.cloudtree.user.msg;

public class DbMsgItem {
	public String avatars;
	public String ucode;
	public String real_nam;
	public String nickname;
	public String add_time;
	public String msg_id;
	public int type;
	public int obj_id;
	public String content;
	public int src_type;
	public int obj_type;
	public int read_status;// 标志是否已读
}
