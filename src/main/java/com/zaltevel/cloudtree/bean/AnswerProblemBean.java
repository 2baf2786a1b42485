/*
 * Holds the fields of one Hollow entry as plain public fields; the outer class has no fields of
 * its own.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;

public class AnswerProblemBean implements Serializable {

	public static class Hollow {
		public int id;
		public String nickname;
		public String avatars;
		public String add_time;
		public String brief;
		public String pic;
		public String voice;
		public int comments;
		public int is_collect;
	}
}
