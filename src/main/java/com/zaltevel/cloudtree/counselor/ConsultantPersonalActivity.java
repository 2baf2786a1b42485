/*
 * Shows a counselor's profile as three swipeable tabs for basic info, answered questions and
 * notes, linked to a styled tab strip. onCreate reads the counselor id into the public static
 * CounselorId, so every instance shares one value and the latest launch overwrites it. colorValue
 * is set before findView because setTabsValue reads it for the indicator and selected text. The
 * pager adapter is an inner class that caches each page's fragment in the activity's fields.
 */
package com.zaltevel.cloudtree.counselor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.advisory.NotRespondingFragment;
import com.zaltevel.cloudtree.view.PagerSlidingTabStrip;

public class ConsultantPersonalActivity extends FragmentActivity {

	/**
	 * This holds -1 when the intent carries no id. Being static, it outlives this activity and is
	 * replaced on every onCreate.
	 */
	public static int CounselorId;
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private int colorValue;
	private CounselorInfoFragment counselorInfoFragment;
	private MentalityNoteActivity mentalityNoteActivity;
	private NotRespondingFragment notrespondingfragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultant_personal);
		initActivity();
	}

	private void initActivity() {
		getData();
		colorValue = R.color.background_green;
		findView();
	}

	private void getData() {
		Intent intent = getIntent();
		CounselorId = intent.getIntExtra(CST.CONSULTANT_ID, -1);
	}

	private void findView() {
		dm = getResources().getDisplayMetrics();
		ViewPager pager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.id_stickynavlayout_indicator);
		// A limit of 3 with only 3 pages keeps every created page alive while swiping.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		setTabsValue();

		@SuppressWarnings("unused")
		LinearLayout lt_topbar = (LinearLayout) findViewById(R.id.lt_topbar);
	}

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
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(getResources().getColor(colorValue));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(getResources().getColor(colorValue));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
		// 设置背景
		tabs.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * Being non-static, the adapter stores its fragments in the enclosing activity's fields.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The order here must match the case numbers in getItem, and the array length gives the
		 * page count.
		 */
		private final String[] titles = { "基本信息", "回答问题", "笔记" };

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
			// Each position creates its fragment once and then returns the cached one. Positions
			// outside 0–2 return null, which getCount keeps the pager from asking for.
			Fragment fragment_return = null;
			switch (position) {
			case 0:
				if (counselorInfoFragment == null) {
					counselorInfoFragment = new CounselorInfoFragment();
				}
				fragment_return = counselorInfoFragment;
				break;
			case 1:
				if (notrespondingfragment == null) {
					notrespondingfragment = new NotRespondingFragment();
				}
				fragment_return = notrespondingfragment;
				break;
			case 2:
				if (mentalityNoteActivity == null) {
					mentalityNoteActivity = new MentalityNoteActivity();
				}
				fragment_return = mentalityNoteActivity;
				break;
			default:
				break;
			}
			return fragment_return;
		}
	}

}
