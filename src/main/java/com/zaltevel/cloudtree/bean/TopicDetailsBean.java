/*
 * Holds one topic post with its counts, picture array, voice and author fields, plus an
 * avatars_list and a comment list. Each Comment holds its own list of ReplyComment entries, so a
 * thread has two levels. The afinal @Id annotations give each level its own key column: did, cid
 * and rid.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;

// 话题详情

public class TopicDetailsBean implements Serializable {

	@Id(column = "did")
	public int did;
	public int id;
	public int zans;
	public int is_zan;
	public int comments;
	public String pic[];
	public String brief;
	public String voice;
	public String ucode;
	public int is_hot;
	public String topic_title;
	public int topic_id;
	public String category;
	public String avatars;
	public String nickname;
	public String add_time;
	public String consult_id;

	/**
	 * Avatars_list is inner, so its instances need an enclosing TopicDetailsBean.
	 */
	public List<Avatars_list> avatars_list;
	public List<Comment> comment;

	public class Avatars_list { 
		public String ucode;
		public String nickname;
		public int type;
		public String avatars;
	}

	public static class Comment {
		@Id(column = "cid")
		public int cid;

		public int id;
		public String add_time;
		public String avatars;
		public String nickname;
		public int diary_id;
		public String content;// 评论内容
		public String title;
		public String pic;
		public int type;
		public String ucode;
		public String html_content;
		public String Url;
		/**
		 * Starts as an empty LinkedList, so it is non-null until something assigns null.
		 */
		public List<ReplyComment> comment = new LinkedList<ReplyComment>();// 回复的评论
	}

	public static class ReplyComment {
		@Id(column = "rid")
		public int rid;

		public String add_time;
		public String ucode;
		public int id;
		public String avatars;
		public String nickname;
		public String content;
		public int reply_type;
		public int type;
		public int diary_id;
		/* 回复第几条评论 */
		public int parent_id;
		/* 所属某一个对话的列表位置 */
		public int parent_position;
		/* 被回复人的名称 */
		public String reply_nickname;
		/* 被回复人的ucode */
		public String reply_ucode;
	}
}
