/*
 * Holds status, msg, all_price as a String, price as a float and the bill list of Bill entries.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

public class MyAccountBean implements Serializable {
	
	public int status;
	public String msg;
	public String all_price;
	public float price;
	public List<Bill> bill;
	
	public static class Bill {
		public int type;
		public String sn;
		public String money;
		public String remark;
		public String add_time;
		public float size;
	}

}
