/*
 * Holds status, msg, one user's ucode, nickname, signature and avatars, and a hollow list of
 * static nested Hollow entries.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

public class MyTreeHoleBean implements Serializable {
	
	public int status;
	public String msg;
	public String ucode;
	public String nickname;
	public String signature;
	public String avatars;
	public List<Hollow> hollow;
	
	public static class Hollow {
		public int id;
		public String pic;
		public String add_time;
		public String avatars;
		public String nickname;
		public String title;
		public String brief;
		public int type;
		public String ucode;
		/**
		 * Starts at 0, so it reads 0 when nothing sets it.
		 */
		public int is_collect = 0;
		public int hits;
		public String voice;
		public int comments;
	}

}
