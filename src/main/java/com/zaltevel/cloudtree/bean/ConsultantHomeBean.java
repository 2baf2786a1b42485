/*
 * Holds a consultant's home-page data in public fields. hid, marked with afinal's Id annotation,
 * is the key column when the bean is stored.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

public class ConsultantHomeBean implements Serializable {

	@Id(column = "hid")
	public int hid;

	public int status;
	public String nickname;
	public String real_name;
	public String avatars;
	public int sex;
	public String city;
	public String lv;
	public String certificate;
	public int identity_status;
	public int cur_status;
	/**
	 * price is a whole number, while price2 is a separate string; neither is derived from the
	 * other here.
	 */
	public int price;
	public String price2;
	public int zans;
	public int is_zan;
	public int is_follow;
	public String brief;
	public String learning;
	public String specialty;
	public String good_cat;
	public String language;
	public String org;
	public int evaluates;
	public int diary_id;
	public String diary_title;
	public String consult_id;// 缓存所属咨询师
}
