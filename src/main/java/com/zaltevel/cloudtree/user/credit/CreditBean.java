/*
 * Holds the parsed credit summary for the current user, together with the rule list that the
 * credit screen shows in its ListView.
 */
package com.zaltevel.cloudtree.user.credit;

import com.zaltevel.cloudtree.bean.BaseBean;

import java.util.List;

public class CreditBean extends BaseBean {
	public int score; // 总积分
	public int need_score; // 差多少积分下一级
	public int next_score;
	public String nickname;
	public String avatars;// 头像
	public int day_score;
	public String lv;// 当前等级
	public String next_lv;
	public String url; // 积分规则web页面
	public List<Rule> list;

	public static class Rule {
		public String score;
		public String name;
		public int is_get;
	}
}
