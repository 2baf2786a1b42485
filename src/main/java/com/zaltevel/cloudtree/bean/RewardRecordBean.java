/*
 * Holds status, msg and a list of static nested Reward entries; money is a String and reward_type
 * is an int.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

public class RewardRecordBean implements Serializable {
	
	public int status;
	public String msg;
	public List<Reward> list;
	
	public static class Reward {
		public int id;
		public String add_time;
		public String title;
		public String money;
		public String brief;
		public String avatars;
		public String nickname;
		public int reward_type;
		public String ucode;
	}

}
