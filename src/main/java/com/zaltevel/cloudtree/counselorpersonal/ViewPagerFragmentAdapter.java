/*
 * Supplies the counselor pages to a ViewPager in the order addFragment receives them, and titles
 * page n with the nth entry of TITLES.
 */
package com.zaltevel.cloudtree.counselorpersonal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 顾问主页各页(按加入顺序: 基本信息, 回答问题, 笔记, 评价, 打赏)的ViewPager适配器
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

	private static final String[] TITLES = { "基本信息", "回答问题", "笔记", "评价", "打赏" };

	private List<Fragment> mFragments = new ArrayList<Fragment>();

	public ViewPagerFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addFragment(Fragment fragment) {
		mFragments.add(fragment);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Pages past the fifth get an empty title instead of an index error.
		return position < TITLES.length ? TITLES[position] : "";
	}
}
