/*
 * Carries a consultant's name, avatar and score together with the list of evaluations. Each
 * evaluation is keyed by eid when stored through afinal.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;

public class EvaluateBean implements Serializable {

	public String nickname;
	public String avatars;
	public float score;
	public String certificate;
	public List<Evaluate> evaluate;

	public static class Evaluate {
		@Id(column = "eid")
		public int eid;

		public String ucode;
		public String nickname;
		public String avatars;
		/**
		 * The score is a float, so fractional ratings are kept.
		 */
		public float score;
		public String content;
		public String add_time;
		public int type;
		public String consult_id;// 缓存所属咨询师
	}
}
