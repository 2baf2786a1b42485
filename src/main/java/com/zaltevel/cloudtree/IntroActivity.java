/*
 * Runs the first-launch guide: four inflated layouts are paged through a ViewPager, four dot
 * images mark the current page, and an enter button fades in only on the last page. onCreate tries
 * to add a phone contact, binds the dots, builds the pager and clears the reminder preferences.
 * The dots must be bound first, because building the pager at once selects page 0, which sets dot
 * images. A background thread clears the cache. The enter button resets the color preferences,
 * updates the first-launch flag and opens the main screen.
 */
package com.zaltevel.cloudtree;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltevel.cloudtree.adapter.MyPagerAdapter;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.AddPhoneNumber;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.ToActivity;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends Activity {
	private FrameLayout flt_intro_page;
	private ViewPager mPager;
	private MyPagerAdapter myPagerAdapter;
	private List<View> listViews;
	/**
	 * Index of the page most recently reported as selected, from 0 to 3.
	 */
	private int currIndex = 0; // 当前页卡编号
	private MyOnPageChangeListener pageChangeListener;
	private ImageView mImg_point01;
	private ImageView mImg_point02;
	private ImageView mImg_point03;
	private ImageView mImg_point04;
	/**
	 * Must match the length of layoutIds and the number of dot images, since both are indexed up
	 * to pageNum - 1.
	 */
	private int pageNum = 4;
	/**
	 * Tracks whether the enter button is showing, so the fade-out runs only when leaving the last
	 * page and not on every page change.
	 */
	private boolean isButtonShow = false;
	private ImageView enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_page);
		addPhoneNumber();
		initDots();
		InitViewPager();
		// 每次进来都清除提醒标志
		SharePreferenceUtil util = new SharePreferenceUtil(this);
		util.getPreferences(CST.TipTag).edit().clear().commit();
	}

	private void addPhoneNumber() {
		try {
			// A failure while adding the contact is only printed, so the guide still opens.
			AddPhoneNumber.testAddContact(getApplication());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {// 统计时长
		UserApi.setUmengStaticOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {// 统计时长
		UserApi.setUmengStaticOnResume(this);
		super.onResume();
	}

	/**
	 * 改变颜色
	 */
	private void changeColor(int color) {
		flt_intro_page.setBackgroundColor(getResources().getColor(color));
	}

	/**
	 * 初始化viewpager的背景颜色
	 */

	private void setPage(int position) {
		switch (position) {
		case 0:
			changeColor(R.color.page1);
			break;
		case 1:
			changeColor(R.color.page2);
			break;
		case 2:
			changeColor(R.color.page3);
			break;
		}

	}

	private void InitViewPager() {
		flt_intro_page = (FrameLayout) findViewById(R.id.flt_intro_page);
		enter = (ImageView) findViewById(R.id.btn_enter);
		mPager = (ViewPager) findViewById(R.id.vp_intro_page);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		int[] layoutIds = new int[] { R.layout.page_intro_1,
				R.layout.page_intro_2, R.layout.page_intro_3,
				R.layout.page_intro_4 };
		for (int i = 0; i < pageNum; i++) {
			listViews.add(mInflater.inflate(layoutIds[i], null));
		}
		myPagerAdapter = new MyPagerAdapter(listViews);
		mPager.setAdapter(myPagerAdapter);

		pageChangeListener = new MyOnPageChangeListener();
		// Called by hand so that page 0's dot starts highlighted; the listener is attached
		// afterwards and only reports later page changes.
		pageChangeListener.onPageSelected(0);
		mPager.setOnPageChangeListener(pageChangeListener);

		cleanCache();
	}

	// 清除缓存
	private void cleanCache() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread so clearing the cache does not hold up the first page.
				UserApi.CleanCache(IntroActivity.this);
			}
		}).start();
	}

	/**
	 * 
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 * 
	 */

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int position) {
			currIndex = position;
			// initPage is given this view but only uses the position.
			View v = listViews.get(currIndex);
			initPage(position, v);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}

	private void initPage(int position, View v) {// 初始化各页面

		// Every dot goes back to normal first, so at most one highlighted dot remains after each
		// selection.
		resetPoint();
		for (int i = 0; i < pageNum; i++) {
			// Only the entry matching the position acts, so a position outside 0 to 3 leaves every
			// dot in its normal state.
			if (i == position) {
				switch (position) {
				case 0:
					mImg_point01.setImageResource(R.drawable.icon_point01_click);
					break;
				case 1:
					mImg_point02.setImageResource(R.drawable.icon_point02_click);
					break;
				case 2:
					mImg_point03.setImageResource(R.drawable.icon_point03_click);
					break;
				case 3:
					mImg_point04.setImageResource(R.drawable.icon_point04_click);
					break;
				}
			}
		}
		// Index 3 is the last of the four pages, the only one that offers the enter button.
		if(position==3){
			showButton();
		}else if(isButtonShow){
			dismissButton();
		}
	}

	private void initDots() {// 绑定image
		mImg_point01 = (ImageView) findViewById(R.id.img_point01);
		mImg_point02 = (ImageView) findViewById(R.id.img_point02);
		mImg_point03 = (ImageView) findViewById(R.id.img_point03);
		mImg_point04 = (ImageView) findViewById(R.id.img_point04);
	}

	private void resetPoint() {// 重置所有图标
		mImg_point01.setImageResource(R.drawable.icon_point01);
		mImg_point02.setImageResource(R.drawable.icon_point02);
		mImg_point03.setImageResource(R.drawable.icon_point03);
		mImg_point04.setImageResource(R.drawable.icon_point04);
	}

	public void btnEnter(View v) {
		// 清除之前文件数据
		new SharePreferenceUtil(this).getPreferences(CST.COLOR).edit().clear().commit();
		ToActivity.updateFirstSingal(this);
		ToActivity.startActivity(this, MainFragmentActivity.class, true);
	}

	private void showButton() {
		isButtonShow = true;
		enter.setVisibility(View.VISIBLE);
		AnimationSet animationset = new AnimationSet(true);
		// Opacity goes from fully transparent to opaque over 1000 ms.
		AlphaAnimation alphavanish = new AlphaAnimation(0f, 1.0f);
		alphavanish.setDuration(1000);
		animationset.addAnimation(alphavanish);
		enter.startAnimation(animationset);
	}
	private void dismissButton(){
		isButtonShow = false;
		AnimationSet animationset = new AnimationSet(true);
		AlphaAnimation alphavanish = new AlphaAnimation(1f, 0.0f);
		// The fade-out lasts half as long as the 1000 ms fade-in.
		alphavanish.setDuration(500);
		animationset.addAnimation(alphavanish);
		enter.startAnimation(animationset);
		enter.setVisibility(View.INVISIBLE);
	}
}
