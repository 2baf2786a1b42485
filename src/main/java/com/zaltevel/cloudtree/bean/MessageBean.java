/*
 * Holds status, msg, max_msg_id and the message list of static nested Msg entries.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

public class MessageBean implements Serializable {
	
	public int status;
	public String msg;
	public int max_msg_id;
	public List<Msg> message;
	
	public static class Msg {
		public int id;
		public String title;
		public String content;
		public String add_time;
	}

}
