/*
 * Carries one page of follow or fans entries parsed from the server's JSON, each a Friend that the
 * adapter draws.
 */
package com.zaltevel.cloudtree.user.friendgroup;

import com.zaltevel.cloudtree.bean.BaseBean;

import java.util.List;

public class FriendBean extends BaseBean {
	public List<Friend> list;

	public static class Friend {
		public String avatars;
		public String nickname;
		public int sex;
		public String certificate;
		public String real_name;
		public int is_follow; // 1：已关注，2：未关注
		public int type; // 1 普通咨询者 2辅导员 3咨询师 4咨询机构
		public String ucode; // 用户编码
	}
}
