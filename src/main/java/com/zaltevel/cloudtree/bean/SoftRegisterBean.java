/*
 * Flat Serializable holder of status and msg plus user profile, session, region and count fields
 * in one class.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;

public class SoftRegisterBean implements Serializable {
	
	public int status;
	public String msg;
	public String ucode;
	public String avatars;
	public String nickname;
	public String mobile;
	public String city;
	public String district;
	public String signature;
	public float money;
	public String province;
	public String session;
	public String lv;
	public int identity_status;
	public String agreement;
	public String certificate;
	/**
	 * price and reserve_money are ints here, while money is a float and price2 is a String.
	 */
	public int price;
	public String price2;
	public String address;
	public String content;
	public int reserve_money;
	public String birthday;
	public String yx_accid;
	public String yx_token;
	public String app_id;
	public String key;
	public int result;
	public int cur_status;
	public int new_msgs;
	public int new_orders;
	public int max_msg_id;
	public int read_msg_id;
	public int sex;
	/**
	 * Numeric region ids sit beside the province, city and district names.
	 */
	public int province_id;
	public int city_id;
	public int district_id;

}
