/*
 * Holds status, msg and the consultant list of Consult entries.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

public class FamousCounselorBean implements Serializable {
	
	public int status;
	public String msg;
	public List<Consult> consultant;
	
	/**
	 * Inner class; zans and is_zan are ints and the other fields are strings.
	 */
	public class Consult {
		public int is_zan;
		public String avatars;
		public String ucode;
		public String real_name;
		public String certificate;
		public String brief;
		public String good_cat;
		public int zans;
		public String color;
		public String reclang;
	}

}
