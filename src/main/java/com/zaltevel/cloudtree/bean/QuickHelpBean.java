/*
 * Carries a status, a message and a list of help entries.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

public class QuickHelpBean implements Serializable {

	public int status;
	public String msg;
	public List<HelpInfo> list;

	/**
	 * HelpInfo is itself Serializable, so a single entry can be serialized apart from its list.
	 */
	public static class HelpInfo implements Serializable {
		public int is_Counselor;// 1 普通用户 2 导师
		public boolean is_First;
		public String brief;
		public String time_long;
		public int sex;
		public String age;
		public String profession;
		public int mary;
		public int is_accident;
		public int is_accect;
		public String accect_brief;
		public String add_time;
	}
}
