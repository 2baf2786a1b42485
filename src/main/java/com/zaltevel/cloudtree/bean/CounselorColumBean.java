/*
 * Holds status, msg and two lists, consultant and article, whose element types are inner classes
 * tied to an enclosing instance.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

public class CounselorColumBean implements Serializable {
	
	public int status;
	public String msg;
	public List<Consultant> consultant;
	public List<Article> article;
	
	public class Consultant {
		public String ucode;
		public String real_name;
		public String certificate;
		public String avatars;
	}
	
	public class Article {
		public int id;
		public String pic;
		public String title;
		/**
		 * A String here, while zans and is_zan are ints.
		 */
		public String comments;
		public int zans;
		public String author;
		public int is_zan;
		public String avatars;
		public String ucode;
	}

}
