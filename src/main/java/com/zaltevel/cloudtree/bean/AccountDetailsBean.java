/*
 * Flat Serializable holder of status, msg and order, payment and reward fields, all with public
 * access.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;

public class AccountDetailsBean implements Serializable {
	
	public int status;
	public String add_time;
	public String out_trade_no;
	public int use_coupon;
	public String type;
	/**
	 * This is an int, while price, money and reserve_money are strings and need parsing before
	 * arithmetic.
	 */
	public int conpon_money;
	public String msg;
	public String price;
	public String money;
	public String real_name;
	public String brief;
	public String duration;
	public String buy_length;
	public String pay;
	public String remark_title;
	public String address;
	public String remark;
	public String reserve_money;
	public String leave_length;
	public int reward_type;
	public String nickname;
	public String title;
}
