/*
 * Holds status, msg and an order list of static nested Order entries.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

public class MyAdvisoryinfoBean implements Serializable {
	
	public int status;
	public String msg;
	public List<Order> order;

	public static class Order {
		public String order_no;
		public int cur_status ;
		public int order_status;
		/**
		 * Starts at 0, so it stays 0 when nothing sets it.
		 */
		public int is_evaluate = 0;
		public String add_time;
		/**
		 * A String kept beside the float price field.
		 */
		public String price2;
		public String nickname;
		public int type;
		public String certificate;
		public int id;
		public float price;
		public String avatars;
		public int member_type;
		public int identity_status;
		public int position;
		public String ucode;
	}
}
