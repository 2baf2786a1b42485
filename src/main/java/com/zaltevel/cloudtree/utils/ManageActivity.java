/*
 * A process-wide registry of three activity groups, so a whole flow can be closed at once. Screens
 * register themselves, and an exit call finishes every screen in one group.
 */
package com.zaltevel.cloudtree.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录几组界面(咨询、支付、登录),以便一次关闭一整组。
 */
public class ManageActivity {
	private static ManageActivity instance;
	private List<Activity> consultList = new LinkedList<Activity>();
	private List<Activity> payList = new LinkedList<Activity>();
	private List<Activity> loginList = new LinkedList<Activity>();

	/**
	 * Created lazily; synchronized so two threads cannot create two instances.
	 */
	public static synchronized ManageActivity getInstance() {
		if (instance == null) {
			instance = new ManageActivity();
		}
		return instance;
	}

	public void addConsultActivity(Activity activity) {
		consultList.add(activity);
	}

	public void Consultexit() {
		finishAll(consultList);
	}

	public void addPayActivity(Activity activity) {
		payList.add(activity);
	}

	public void Payexit() {
		finishAll(payList);
	}

	public void addLoginActivity(Activity activity) {
		loginList.add(activity);
	}

	public void LoginExit() {
		finishAll(loginList);
	}

	private void finishAll(List<Activity> list) {
		for (Activity activity : list) {
			// Activities already finishing are skipped, and the list is cleared so a later exit
			// does not touch them again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		list.clear();
	}
}
