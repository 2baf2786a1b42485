/*
 * Shared status and msg fields plus a few payment values; CheckVersionBean and OrderBean extend
 * it.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;

public class BaseBean implements Serializable{

	public int status;
	public String msg;
	public String out_trade_no;
	public float money;
	public String mobile;
	public String coupon_num;
}
