/*
 * One bean serves several responses: home-page fields (message and order counts, a phrase,
 * consultants, schedule) and article details with rewards and comments, all as public fields.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;

public class IndexBean implements Serializable {

	public int status;
	public String msg;
	public int new_msgs;
	public int new_orders;
	public String phrase;
	public List<Consultant> consultant;
	public List<Schedule> schedule;

	// 心语、文章详情
	public String url;
	public String title;
	public String pic;
	public String brief;
	public String content;
	public String html_content;
	public String add_time;
	public String nickname;
	public String real_name;
	public String avatars;
	public String certificate;
	public String ucode;
	/**
	 * price is a float here, with price2 as a separate string.
	 */
	public float price;
	public String price2;
	public int cur_status;
	public int identity_status;
	public int hits;
	public int comments;
	public int reward_count;
	public int is_collect;
	public int is_zan;
	public int zans;
	public List<RewardList> list;
	public List<Comment> comment;

	public static class Consultant {
		public String ucode;
		public String avatars;
		public String real_name;
		public String certificate;
		public String good_cat;
		public String org;
		public String city;
		public int identity_status;
		public int cur_status;
		public float price;
		public String price2;
		public int problem_num;
		public float score;
	}

	public static class Schedule {
		public int hour;
	}

	public static class Comment {
		/**
		 * cid is the afinal key column for a stored comment, apart from the id field.
		 */
		@Id(column = "cid")
		public int cid;

		public int id;
		public int diary_id;
		public String add_time;
		public String avatars;
		public String nickname;
		public String title;
		public String pic;
		public String content;
		public String html_content;
		public int type;
		public String ucode;
		/**
		 * Url is capitalised, unlike url on the outer class, so the two are distinct fields.
		 */
		public String Url;
		/**
		 * Starts as an empty LinkedList, so a newly created comment has a reply list to add to
		 * before any reply exists.
		 */
		public List<ReplyComment> comment = new LinkedList<ReplyComment>();// 回复的评论
	}

	public static class ReplyComment {
		@Id(column = "rid")
		public int rid;

		public int diary_id;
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

	public static class RewardList {
		public String ucode;
		public String avatars;
		public String nickname;
		public int type;
		/**
		 * Each reward keeps its money as a string.
		 */
		public String money;
	}

	public static class NoteDetail {
		/**
		 * NoteDetail is keyed by nid when stored, with diary_id kept as a plain field.
		 */
		@Id(column = "nid")
		public int nid;

		public int diary_id;
		public int cert_status;
		public float price;
		public String price2;
		public int hits;
		public int comments;
		public int cur_status;
		public int is_collect;
		public String pic;
		public String title;
		public String content;
		public String real_name;
		public String avatars;
		public String certificate;
		public int is_zan;
		public int zans;
		public String ucode;
	}
}
