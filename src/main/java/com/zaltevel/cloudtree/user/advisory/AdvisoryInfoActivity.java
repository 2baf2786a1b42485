/*
 * Lists the user's consultations in three swipeable status tabs. A ViewPager gets one fragment per
 * status from a FragmentPagerAdapter, and a tab strip mirrors the pager. onCreate registers the
 * activity with ManageActivity, then sets the top bar color from the saved preference and builds
 * the pager, adapter and strip. The strip is then styled with that same color. The adapter stores
 * its fragments in the activity's fields, so each position reuses one instance.
 */
package com.zaltevel.cloudtree.user.advisory;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.ManageActivity;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.view.PagerSlidingTabStrip;

/**
 * Hosts the three consult-status tabs over a ViewPager; all orders have their own screen,
 * AdvisoryWholeFragment.
 */
public class AdvisoryInfoActivity extends FragmentActivity{
	
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	
	private NotRespondingFragment notrespondingfragment;
	private RespondedFragment respondedfragment;
	private RespondFailFragment respondfailfragment;
	
	private int colorValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advisoryinfo);
		// Consultexit runs before this instance is added, so whatever it acts on cannot include
		// the new activity.
		ManageActivity.getInstance().Consultexit();
		ManageActivity.getInstance().addConsultActivity(this);
		initActivity();
	}
	/**
	 * 设置Activity
	 */
	private void initActivity() {
		TopBar.back(this);
		TopBar.setTitle(this, "我的咨询");
		
		colorValue = new SharePreferenceUtil(this).getPreferences(
				CST.COLOR).getInt(CST.COLOR_VALUE, R.color.yellow);
		// The preference holds a color resource id (default R.color.yellow), which setTabsValue
		// later resolves through getResources().getColor, so colorValue must be set before
		// findView runs.
		TopBar.setbackgroundColor(this, colorValue);
		
		findView();
	}
	/**
	 * 初始化各种控件
	 */
	private void findView() {
		// dm must be set before setTabsValue, which converts its dp and sp sizes with it.
		dm = getResources().getDisplayMetrics();
		ViewPager pager = (ViewPager) findViewById(R.id.info_pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
		// With three pages, a limit of 3 keeps every other page alive from any position, so tabs
		// are not rebuilt on swipe.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		
		// Sizes scale with display density. At density 2.0 the 1dp underline becomes 2px and the
		// 4dp indicator 8px. The int cast truncates, so 1dp at density 1.5 gives 1px.
		setTabsValue();
	}
	/**
	 * 设置Tab的样式
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, dm));
		// 设置Indicator颜色
		tabs.setIndicatorColor(getResources().getColor(colorValue));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(getResources().getColor(colorValue));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
		// 设置PagerSlidingTabStrip的背景色
		tabs.setBackgroundColor(getResources().getColor(R.color.white));
	}
	@Override
	protected void onPause() {
		// Paired with the call in onResume, so each resume has a matching pause.
		UserApi.setUmengStaticOnPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		UserApi.setUmengStaticOnResume(this);
		super.onResume();
	}
	/**
	 * Inner class, so it reads and fills the enclosing activity's fragment fields.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The array length sets getCount. getItem only handles positions 0 to 2, so an added title
		 * would get a null fragment.
		 */
		private final String[] titles = { "待响应", "成功", "失败" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			
			// Stays null for any position other than 0, 1 or 2.
			Fragment newFragment = null;
			switch(position){
			case 0:
				// Created on first request and kept afterwards, so later getItem calls for this
				// position return the same instance.
				if(notrespondingfragment == null){
					notrespondingfragment = new NotRespondingFragment();
				}
				newFragment = notrespondingfragment;
				break;
			case 1:
				if(respondedfragment == null){
					respondedfragment = new RespondedFragment();
				}
				newFragment = respondedfragment;
				break;
			case 2:
				if(respondfailfragment == null){
					respondfailfragment = new RespondFailFragment();
				}
				newFragment = respondfailfragment;
				break;
			}
			
			return newFragment;
		}
	}
	
}
