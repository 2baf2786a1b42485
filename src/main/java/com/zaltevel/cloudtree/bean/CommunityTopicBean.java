/*
 * Holds status, msg and a topic list; Topic is an inner class, so it needs an enclosing
 * CommunityTopicBean instance.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

public class CommunityTopicBean implements Serializable {
	
	public int status;
	public String msg;
	public List<Topic> topic;
	
	public class Topic {
		public int id;
		public String pic;
		public String title;
		public int hits;
		public String brief;
		public int comments;
	}

}
