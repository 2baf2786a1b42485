/*
 * Shows featured counselors as a row of avatar tabs above a ViewPager with one page per counselor.
 * On create it fetches the counselor list when online, or uses the cached JSON when offline, then
 * fills famousList and the index-aligned avatar list mList, after which InitTabViews and
 * InitViewPager build the tabs and pages. Touching the tabs calls Touched to float the
 * neighbouring tabs, and releasing calls Selected, which moves the pager and scrolls the tab strip
 * through a handler-driven runnable. Page swipes call Selected too and blend the background
 * colour. mLove_num and mImg_love follow the current page so that a like updates the visible
 * counts.
 */
package com.zaltevel.cloudtree.counselor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.MyViewPagerAdapter;
import com.zaltevel.cloudtree.bean.FamousCounselorBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.ColorShades;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.SlowScrollView;
import com.zaltevel.cloudtree.view.TabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamousCounselorActivity extends Activity implements View.OnClickListener {

	/**
	 * Saves the raw JSON under CST.JSON_CONSULT_FAMOUS after a successful fetch and supplies it to
	 * judgeDisplayData when offline.
	 */
	private CacheDataManage mCacheDataManage;
	/**
	 * Avatar URLs in the same order as famousList; each entry yields one tab and one pager page,
	 * so the indexes of both lists match.
	 */
	private List<String> mList = new ArrayList<String>();//第一步 数据源
	private List<FamousCounselorBean.Consult> famousList = new ArrayList<FamousCounselorBean.Consult>();//第一步 数据源

	private LinearLayout mCounselor_tabs, mLt_view;
	private RelativeLayout mRlt_counselor;
	private SlowScrollView mSl_bottom;
	private ViewPager mViewpager_counselor;
	private ImageView img_back, mImg_love;
	private TextView mLove_num;

	private MyViewPagerAdapter myViewpageAdapter;
	private LayoutInflater mInflater;
	private ArrayList<View> views;
	private List<TabView> mTabViews;
	/**
	 * mOldHeights holds each tab's current vertical offset, used as the start of its next
	 * animation; mHeights is rebuilt on every Touched or Selected pass.
	 */
	private List<Integer> mOldHeights, mHeights;

	/**
	 * Tab width is screenW / 7, so about seven tabs fit across the screen and every cell
	 * calculation here divides by that width.
	 */
	private int screenW;
	public int currIndex;

	private String SessionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_famous_counselor);
		mCacheDataManage = new CacheDataManage(this);
		initView();// ----------初始化控件-------------
		mRlt_counselor.setBackgroundColor(getResources().getColor(R.color.cloud_pink));
		// Must run after initView, because the data callbacks add tabs and pages to the views
		// found there.
		judgeDisplayData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mInflater = LayoutInflater.from(FamousCounselorActivity.this);
		SessionId = new SharePreferencesUser(this).GetSessionId();
		mRlt_counselor = (RelativeLayout) findViewById(R.id.rlt_counselor);
		mSl_bottom = (SlowScrollView) findViewById(R.id.sl_bottom);
		mCounselor_tabs = (LinearLayout) findViewById(R.id.counselor_tabs);
		
		mViewpager_counselor = (ViewPager) findViewById(R.id.viewpager_counselor);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
	}
	
	// 翻页时背景渐变所用的颜色
	private int[] colorBg = { 0xf2898e, 0x4e86c3, 0x64d6e1, 0x7b87ed };
	private int[] drawable_Bg = {R.drawable.pink_bg, R.drawable.dark_blue_bg, R.drawable.sky_blue_bg, R.drawable.purple_bg};
	private ColorShades shades = new ColorShades();
	private boolean openDialog = true;
	
	/**
	 * Appends one tab per avatar to mCounselor_tabs, starts every tab at offset 65 and gives it a
	 * touch listener that knows its own index.
	 */
	public void InitTabViews() {
		mTabViews = new ArrayList<TabView>();
		mOldHeights = new ArrayList<Integer>();
		mHeights = new ArrayList<Integer>();
		for (int i = 0; i < mList.size(); i++) {
			mTabViews.add(setTabView(mList.get(i)));
			mCounselor_tabs.addView(mTabViews.get(i));
			mOldHeights.add(65);
			mHeights.add(65);
			mTabViews.get(i).setOnTouchListener(new MyTouchListener(i));
		}
	}

	private TabView setTabView(String img_url) {
		TabView mTabView = new TabView(this, null);
		// With screenW 1080 each tab is 154 px wide and 277 px tall (154 * 1.8 = 277.2,
		// truncated), and its image is 142 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenW / 7, (int) (screenW / 7 * 1.8));
		lp.setMargins(1, 0, 1, 0);
		mTabView.setLayoutParams(lp);
		mTabView.setImage(img_url, screenW / 7 - 12);
		return mTabView;
	}

	/**
	 * The touched tab slides from its old offset up to 0. Tabs up to six slots away move to
	 * distance * 20 + 15 (35 for a neighbour, 55 for two away), and farther tabs are only recorded
	 * at 65 without animating.
	 */
	public void Touched(int index) {
		currIndex = index;

		mHeights = new ArrayList<Integer>();
		for (int i = 0; i < mTabViews.size(); i++) {
			if (i == index) {
				Animation translateAnimation = new TranslateAnimation(0, 0, mOldHeights.get(i), 0);
				translateAnimation.setFillAfter(true);
				translateAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
				translateAnimation.setDuration(400);

				mTabViews.get(i).startAnimation(translateAnimation);

				mHeights.add(0);// 计算新的高度
			} else if (Math.abs(i - currIndex) < 7) {

				// 浮动效果
				mHeights.add(Math.abs(i - currIndex) * 20 + 15);
				Animation translateAnimation = new TranslateAnimation(0, 0, mOldHeights.get(i), mHeights.get(i));
				translateAnimation.setFillAfter(true);
				translateAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.overshoot_interpolator));
				translateAnimation.setDuration(400);

				mTabViews.get(i).startAnimation(translateAnimation);
			} else {
				mHeights.add(65);// 计算新的高度
			}
		}
		// fillAfter keeps each tab drawn at its end offset, so storing these values lets the next
		// pass animate from where each tab visually stopped.
		mOldHeights = mHeights;
	}

	/**
	 * Commits the choice: the pager moves to index, the chosen tab bounces from screenW / 6 up to
	 * 0 over 800 ms, and tabs within six slots drop to screenW / 6 (180 px at width 1080) and stay
	 * there.
	 */
	public void Selected(int index) {
		currIndex = index;
		mViewpager_counselor.setCurrentItem(index, true);
		// 回到原点
		mHeights = new ArrayList<Integer>();
		for (int i = 0; i < mTabViews.size(); i++) {
			if (i == index) {
				Animation translateAnimation = new TranslateAnimation(0, 0, screenW / 6, 0);
				translateAnimation.setFillAfter(true);
				translateAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));
				translateAnimation.setDuration(800);

				mTabViews.get(i).startAnimation(translateAnimation);
				mHeights.add(0);// 计算新的高度
			} else if (Math.abs(i - currIndex) < 7) {

				// 浮动效果
				Animation translateAnimation = new TranslateAnimation(0, 0, screenW / 6, screenW / 6);
				translateAnimation.setFillAfter(true);
				translateAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.overshoot_interpolator));
				translateAnimation.setDuration(800);

				mTabViews.get(i).startAnimation(translateAnimation);
				mHeights.add(screenW / 6);// 计算新的高度
			} else {
				mHeights.add(65);// 计算新的高度
			}
		}
		mOldHeights = mHeights;
		scrollTo();
	}

	int width = 0;
	int oldposition = 0;
	int oldwidth = 0;
	boolean isRight = true;
	int speed = 1;

	/**
	 * Sets the target scroll x so the selected tab sits about in the fourth slot, and sets speed
	 * to the distance in tabs plus one. Example: tab width 154, from 0 to index 6 gives width 462
	 * and speed 462 / 154 + 1 = 4 px per tick.
	 */
	private void scrollTo() {
		width = screenW / 7 * (currIndex - 3);
		if (width > oldposition) {
			speed = (width - oldposition) / (screenW / 7) + 1;
			isRight = true;
			oldposition = width;
		} else if (width < oldposition) {
			speed = (oldposition - width) / (screenW / 7) + 1;
			isRight = false;
			oldposition = width;
		}
		// If the target equals the last one, the runnable makes one step past width and then
		// stops, because oldwidth snaps back to width.
		handler.post(runnable);
	}

	private Handler handler = new Handler();
	/**
	 * Moves oldwidth by speed every 10 ms toward width. Once it passes width, it snaps to width
	 * without scrolling that last partial step, so the next scrollTo starts from the target.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (isRight) {
				oldwidth += speed;

				if (oldwidth <= width) {
					mSl_bottom.smoothScrollTo(oldwidth, 0);
					handler.postDelayed(this, 10);
				} else {
					oldwidth = width;
				}
			} else {
				oldwidth -= speed;
				if (oldwidth >= width) {
					mSl_bottom.smoothScrollTo(oldwidth, 0);
					handler.postDelayed(this, 10);
				} else {
					oldwidth = width;
				}
			}
		}
	};


	/**
	 * X position of the last ACTION_DOWN, moved to the centre of a tab cell, which ACTION_MOVE
	 * uses as the drag origin.
	 */
	float oldx = 0;

	public class MyTouchListener implements View.OnTouchListener {
		private int index = 0;

		public MyTouchListener(int i) {
			index = i;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				flag = true;
				oldx = event.getX();
				// getX is relative to the touched tab. With a 154 px cell, x = 30 becomes 30 - 30
				// + 77 = 77, the cell's centre.
				if (oldx % (screenW / 7) != (screenW / 7) / 2) {
					oldx = oldx - oldx % (screenW / 7) + (screenW / 7) / 2;
				}
				currIndex = index;
				Touched(currIndex);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				flag = true;
				// Release or cancel selects whatever index the drag reached, then vibrates once
				// with a 10 ms delay and a 10 ms pulse; -1 means the pattern does not repeat.
				Selected(currIndex);

				Vibrator mVibrator01 = (Vibrator) FamousCounselorActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
				mVibrator01.vibrate(new long[] { 10, 10 }, -1);
				break;
			case MotionEvent.ACTION_MOVE:
				flag = true;
				float newx = event.getX();
				// Integer division truncates toward zero. From oldx 77 and a 154 px cell, newx 237
				// gives 160 / 154 = 1 and selects the next tab, while a shorter drag keeps the
				// touched tab.
				int relative = (int) (newx - oldx) / (screenW / 7);
				currIndex = index + relative;
				Touched(currIndex);
				break;
			}
			return flag;
		}

	}

	/**
	 * 初始化VIewPager控件
	 */
	public void InitViewPager() {
		// Inflates one page per avatar. The adapter gets famousList and this activity, and onClick
		// reads the R.id.Position and R.id.ConsultantId tags from the clicked page views.
		views = new ArrayList<View>();
		for (int i = 0; i < mList.size(); i++) {
			views.add(setView());
		}
		myViewpageAdapter = new MyViewPagerAdapter(FamousCounselorActivity.this ,views,famousList,FamousCounselorActivity.this);
		mViewpager_counselor.setAdapter(myViewpageAdapter);
		// Called before the listener is attached, so the initial tab layout and strip scroll
		// happen here directly.
		Selected(0);
		mViewpager_counselor.setOnPageChangeListener(new MyOnPageChangeListener());
		// Moving to page 1 and back after the listener is attached makes onPageSelected(0) fire
		// when there are at least two pages, which binds the like widgets of page 0.
		mViewpager_counselor.setCurrentItem(1);
		mViewpager_counselor.setCurrentItem(0);
		// With a single page the selection never changes, so page 0 is bound here as well.
		if (!views.isEmpty()) {
			mLove_num = (TextView) views.get(0).findViewById(R.id.love_num);
			mImg_love = (ImageView) views.get(0).findViewById(R.id.img_love);
		}
		mViewpager_counselor.setOffscreenPageLimit(2);// 预加载左右两页，不是不回收
	}

	private View setView() {
		View view = mInflater.inflate(R.layout.viewpager_item, null);
		return view;
	}

	private void startGetData() {
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(SessionId)) {
			map.put(CST.JSON_SESSIONID, SessionId);
		}
		// The session id goes into the request only when one is stored, so logged-out users still
		// get the list.
		new WebServiceUtil().getJsonFormNet(this, map, "https://www.cloudtree.example/api/consult/famous", openDialog, new WebServiceUtil.HttpCallBack() {

			@Override
			public void callback(String json) {
				FamousCounselorBean famouscounselor = new JSONUtil<FamousCounselorBean>().JsonStrToObject(json, FamousCounselorBean.class);
				if (famouscounselor != null && famouscounselor.status == 0) {
					// Only a parsed response with status 0 is cached, and its consultants are
					// appended to both lists before the tabs and pages are built.
					mCacheDataManage.CacheData(json, CST.JSON_CONSULT_FAMOUS);
					int size = famouscounselor.consultant.size();
					famousList.addAll(famouscounselor.consultant);
					for (int i = 0; i < size; i++) {
						mList.add(famouscounselor.consultant.get(i).avatars);
					}

					InitTabViews();
					InitViewPager();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_love:
			// Liking needs a login. The position tag selects the counselor in famousList and the
			// matching page.
			if (!UserApi.isLogin(this, "未登录")) {
				return;
			}
			int position = (Integer) v.getTag(R.id.Position);
			// is_zan == 1 marks an earlier like, so no request is sent.
			if (famousList.get(position).is_zan == 1) {
				Validate.Toast(this, "您已赞过");
				return;
			}
			HelpCenterApi.ZanHandler(this, SessionId, 1, famousList.get(position).ucode,true, new HelpCenterApi.ZanClickResult() {

				@Override
				public void callZanback(boolean ret, String result) {
					if (ret) {
						famousList.get(position).is_zan = 1;
						Validate.Toast(FamousCounselorActivity.this, result);
						// Updates the local count and shows it through mLove_num and mImg_love,
						// which hold the widgets of the currently selected page.
						famousList.get(position).zans = famousList.get(position).zans + 1;
						mLove_num.setText(famousList.get(position).zans + "");
						mImg_love.setImageResource(R.drawable.icon_thumb_up_click);
					} else {
						Validate.Toast(FamousCounselorActivity.this, result);
					}
				}

			});

			break;
		case R.id.lt_counselor_brief:
			// The counselor id comes from the view's ConsultantId tag and is passed to the profile
			// screen under CST.CONSULTANT_ID.
			String ucode = (String) v.getTag(R.id.ConsultantId);
			Intent personCenterIntent = new Intent(this,CounselorPersonActivity.class); 
			personCenterIntent.putExtra(CST.CONSULTANT_ID, ucode);
			startActivity(personCenterIntent);
			break;
		default:
			break;
		}
	}

	// //-----------------------------VIewPager页面切换监听----------------
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {

			// Blends the current page's colour with the next one's by the swipe fraction. Example:
			// position 1 at offset 0.5 gives the midpoint of 0x4e86c3 and 0x64d6e1, and the modulo
			// wraps the colours after four pages.
			shades.setFromColor(colorBg[(position) % colorBg.length]);
			shades.setToColor(colorBg[(position + 1) % colorBg.length]);
			shades.setShade(positionOffset);
			mRlt_counselor.setBackgroundColor(shades.generate());
		}

		@Override
		public void onPageSelected(int arg0) {
			Selected(arg0);
			// Rebinding here makes later like callbacks update the page now on screen.
			View v = views.get(arg0);
			mLove_num = (TextView) v.findViewById(R.id.love_num);
			mImg_love = (ImageView) v.findViewById(R.id.img_love);
		}

	}

	private void userCacheData(String json) {
		// Same parsing and building as the network callback, but the data is not cached again.
		FamousCounselorBean famouscounselor = new JSONUtil<FamousCounselorBean>().JsonStrToObject(json, FamousCounselorBean.class);
		if (famouscounselor != null && famouscounselor.status == 0) {
			int size = famouscounselor.consultant.size();
			famousList.addAll(famouscounselor.consultant);
			for (int i = 0; i < size; i++) {
				mList.add(famouscounselor.consultant.get(i).avatars);
			}
			InitTabViews();
			InitViewPager();
		}
	}
	/**
	 * 判断是否有缓存数据
	 */
	private void judgeDisplayData() {
		String cacheData = mCacheDataManage.getCacheData(CST.JSON_CONSULT_FAMOUS);
		// When online the network is used even if a cache exists. When offline with an empty
		// cache, nothing is built and no toast appears.
		if (NetWorkManager.isOnLine(this)) {
			startGetData();
		} else if (!TextUtils.isEmpty(cacheData)) {
			openDialog = false;
			userCacheData(cacheData);
			Validate.Toast(this, "网络连接错误，请连接网络");
		}
	}
}
