/*
 * Holds status, msg and two coupon lists, use_list and past_list, whose element types are inner
 * classes.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

public class MyCoupon implements Serializable{

	public int status;
	public String msg;
	public List<UseCoupon> use_list;
	public List<PastCoupon> past_list;

	public class UseCoupon {
		public int id;
		public String add_time;
		public String name;
		public String money;
		public String pic;
		public String use_time;
	}

	/**
	 * Same fields as UseCoupon plus its own status.
	 */
	public class PastCoupon {
		public int id;
		public String add_time;
		public String name;
		public String money;
		public String pic;
		public String use_time;
		public int status;
	}
	
	/**
	 * Carries only status and msg, and no field of the outer class refers to it.
	 */
	public class ExchangeCoupon implements Serializable {
		public int status;
		public String msg;
	}
}
