/*
 * Holds one consultant's profile summary with a list of diary entries. When stored through afinal,
 * the bean is keyed by mid and each Diary by did.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;

public class MentalityNoteBean implements Serializable {

	@Id(column = "mid")
	public int mid;

	public int status;
	public String nickname;
	public String avatars;
	public String certificate;
	public String good_cat;
	public int identity_status;
	public int cur_status;
	public float price;
	public String price2;
	public String consult_id;// 缓存所属咨询师
	public List<Diary> diary;

	public static class Diary {
		@Id(column = "did")
		public int did;

		public int id;
		/**
		 * consultant_id is an int field of its own, distinct from the string consult_id.
		 */
		public int consultant_id;
		public String nickname;
		public String avatars;
		public String certificate;
		public String good_cat;
		public String title;
		public String pic;
		public String brief;
		public String add_time;
		public int comments;
		public int is_collect;
		public String consult_id;// 缓存所属咨询师
	}
}
