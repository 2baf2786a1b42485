/*
 * Holds one topic's fields and a list whose elements are CommunityListBean.Discuss_List rather
 * than TopicList.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;

public class TopicContentBean implements Serializable {

	public int status;
	public String msg;
	public int id;
	public String pic;
	public int hits;
	public String title;
	public String brief;
	public int comments;
	public List <CommunityListBean.Discuss_List> list;
	
	public static class TopicList{
		@Id(column="tid")
		public int id;
		public String add_time;
		public String avatars;
		public String nickname;
		/**
		 * An array of picture strings, unlike the single pic on the outer class.
		 */
		public String pic[];
		public String brief;
		public String voice;
		public int comments;
		public int zans;
		public int topic_id;
		public String topic_title;
		public int is_zan;
		public String category;
		public int is_hot;
		public String ucode;
		
	}
}
