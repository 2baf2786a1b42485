/*
 * Serializable holder of status, msg and a list of MoodList entries.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

public class CommunityMoodBean implements Serializable {
	
	public int status;
	public String msg;
	public List<MoodList> list;
	
	/**
	 * Inner, not static, so each instance needs an enclosing CommunityMoodBean.
	 */
	public class MoodList {
		public int mood_id;
		public String add_time;
		public String avatars;
		public String nickname;
		public String bg_pic;
		public String pic;
		public String title;
		public String content;
		public String ucode;
	}

}
