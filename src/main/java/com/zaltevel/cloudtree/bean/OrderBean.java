/*
 * Extends BaseBean, so it also carries status, msg, out_trade_no, money, mobile and coupon_num.
 */
package com.zaltevel.cloudtree.bean;

public class OrderBean extends BaseBean {

	public int id;
	public String nickname;
	public String certificate;
	public String order_no;
	public float price;
	public String price2;
	public String add_time;
	/**
	 * Starts as an empty string rather than null.
	 */
	public String book_date = "";//预约时间
	public String brief;
	public int type;
	public int position;
	public String avatars;
	public int member_type;
	public String charge;
	public int member_id;
	public String address;
	/**
	 * Starts at 0 until something sets it.
	 */
	public int is_evaluate = 0;
	public float reserve_money;
	public int order_status;
	public String buy_length;

}
