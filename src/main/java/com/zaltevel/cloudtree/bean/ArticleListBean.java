/*
 * Serializable holder for a single article's fields plus two lists, list and recommends, whose
 * element types carry the same fields.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleListBean implements Serializable{
	
	public int status; 
	public int id;
	public String pic;
	public String title;
	public String author;
	public String brief;
	public int is_zan;
	public int comments;
	public int zans;
	public String msg;
	public List<ArticleList> list;
	public List<Recommends> recommends;
	
	/**
	 * Static nested, so it can be created without an ArticleListBean instance; its fields match
	 * Recommends one for one.
	 */
	public static class ArticleList{
		public int id;
		public String pic;
		public String title;
		public String author;
		public String brief;
		public int type;
		public String pa;
		public String mod;
		public int comments;
		public int zans;
		public int is_zan;
	}
	
	public static class Recommends{
		public int id;
		public String pic;
		public String title;
		public String author;
		public String brief;
		public int type;
		public String pa;
		public String mod;
		public int comments;
		public int zans;
		public int is_zan;
	}

}
