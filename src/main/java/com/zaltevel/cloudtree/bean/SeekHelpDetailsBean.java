/*
 * Holds one help post's details: its pictures as an array, the avatars list reused from
 * CommunityListBean, and its comments, each with a nested reply list.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;

public class SeekHelpDetailsBean implements Serializable {

	public String ucode;
	public String avatars;
	public String nickname;
	public String add_time;
	public String title;
	public int topic_id;
	public String topic_title;
	public String pic[];
	public String voice;
	public String content;
	public int is_my;
	public int is_collect;
	public int is_zan;
	public int zans;
	public List<CommunityListBean.Avatars_list> avatars_list;
	public List<Comment> comment;

	public static class Comment {
		/**
		 * cid is the stored key for a comment, separate from the id field.
		 */
		@Id(column = "cid")
		public int cid;

		public int id;
		public int hollow_id;
		public String ucode;
		public int type;
		public String avatars;
		public String nickname;
		public String add_time;
		public String title;
		public int topic_id;
		public String topic_title;
		/**
		 * Comments carry the same picture array and voice fields as the post.
		 */
		public String pic[];
		public String voice;
		public String content;
		public int is_my;
		public int is_collect;
		public int is_zan;
		public int zans;
		public String certificate;
		public int identity_status;
		public int cur_status;
		public float price;
		public String price2;
		/**
		 * Starts as an empty LinkedList, so a newly built comment has a reply list to add to.
		 */
		public List<ReplyComment> comment = new LinkedList<ReplyComment>();// 回复的评论
	}

	public static class ReplyComment {
		/**
		 * rid is the stored key for a reply.
		 */
		@Id(column = "rid")
		public int rid;

		public int hollow_id;
		/* 回复第几条评论 */
		public int parent_id;
		/* 所属某一个对话的列表位置 */
		public int parent_position;
		public String add_time;
		public String ucode;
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
		 * Pictures are keyed by pid, with hollow_id kept as a plain field.
		 */
		@Id(column = "pid")
		public int pid;

		public int hollow_id;
		public String pic;
	}
}
