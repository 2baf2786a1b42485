/*
 * Holds status, msg, single topic fields and three lists, adv, consultant and toppics, whose
 * static nested types can be built without a MainIndexBean instance.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

public class MainIndexBean implements Serializable{
	
	public int status;
	public String msg;
	public int id;
	public int topic_id;
	public int topic_discuss;
	public String topic_pic;
	public String topic_title;
	public List<Adv> adv;
	public List<Consultant> consultant;
	public List<Toppics> toppics;
	
	/**
	 * pa, mod and type appear together both here and in Toppics.
	 */
	public static class Adv{
		public String pic;
		public String pa;
		public String mod;
		public int type;
	}
	
	public static class Consultant{
		public String ucode;
		public String avatars;
		public String real_name;
		public String certificate;
		public String brief;
		public int is_zan;
		public int zans;
	}
	
	public static class Toppics{
		public String pa;
		public String mod;
		public String pic;
		public String title;
		public String brief;
		public int type;
		/**
		 * comments is a String in this type, while type is an int.
		 */
		public String comments;
	}

}
