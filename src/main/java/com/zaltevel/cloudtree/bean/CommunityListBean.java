/*
 * Carries a community list response: status and message, two post lists, top entries and pictures,
 * plus the owner's profile for a personal list. Each Discuss_List post holds its avatar and
 * comment lists in place.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;

public class CommunityListBean implements Serializable {

	public int status;
	public String msg;
	/**
	 * list and discuss_list share the Discuss_List item type.
	 */
	public List<Discuss_List> list;
	public List<Discuss_List> discuss_list;
	public List<Top_List> top_list;
	public List<Toppics> toppics;

	// 个人帖子列表的用户信息
	public String nickname;
	public int sex;
	public String avatars;
	public String signature;
	public int is_follow;
	public String yx_accid;

	public static class Discuss_List {
		/**
		 * The afinal Id annotation makes did the key column when a post is stored, leaving id as
		 * plain data.
		 */
		@Id(column = "did")
		public int did;

		public int id;
		public String ucode;
		public String avatars;
		public String nickname;
		public String add_time;
		public int is_hot;
		public String category;
		public int topic_id;
		public String topic_title;
		public String brief;
		/**
		 * Picture addresses come as an array, not a list.
		 */
		public String pic[];
		public String voice;
		public int comments;
		public int zans;
		public int is_zan;
		public String consult_id;// 缓存所属咨询师
		public List<Avatars_list> avatars_list;
		public List<Comments_list> comments_list;
	}

	public static class Avatars_list {
		public String ucode;
		public String nickname;
		public String avatars;
		public int type;
	}

	public static class Comments_list {
		public int id;
		public int hollow_id;
		/* 回复第几条评论 */
		public int parent_id;
		/* 所属某一个对话的列表位置 */
		public int parent_position;
		public String add_time;
		public String ucode;
		public String avatars;
		public String nickname;
		public String content;
		public int type;
		public int reply_type;
		/* 被回复人的名称 */
		public String reply_nickname;
		/* 被回复人的ucode */
		public String reply_ucode;
	}

	public static class Pics {
		/**
		 * Stored pictures are keyed by pid, with dynamic_id kept as a plain field.
		 */
		@Id(column = "pid")
		public int pid;

		public int dynamic_id;
		public String pic;
	}

	public static class Top_List {
		public int id;
		public String title;
		public int is_topic;
	}

	public static class Toppics {
		public String pic;
		public String pa;
		public String mod;
		public int type;
		public int comments;
	}
}
