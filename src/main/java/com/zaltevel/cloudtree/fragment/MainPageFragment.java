/*
 * Drives the home screen: a rotating banner of adverts with page dots, a hot-topic card, a list of
 * consultants and shortcut tiles that open other screens. On start it shows any cached home-page
 * JSON first, then asks the server for fresh data when online. Each successful reply is cached and
 * passed to SetView and setAdapter, which rebuild the banner, dots, topic card and consultant
 * list. A Handler loop steps the banner forward, and it shares the page index num with the
 * page-change listener and pauses while the user touches the pager. Pull-down refresh reloads the
 * whole page, and the refresh tile swaps in a new consultant list.
 */
package com.zaltevel.cloudtree.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.MainFragmentActivity;
import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.MainPageAdapter;
import com.zaltevel.cloudtree.adapter.MainPageIndicatePagerAdapter;
import com.zaltevel.cloudtree.bean.MainIndexBean;
import com.zaltevel.cloudtree.community.fragment.TopicContentActivity;
import com.zaltevel.cloudtree.counselor.FamousCounselorActivity;
import com.zaltevel.cloudtree.pullrefresh.PullToRefreshView;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.checkin.CheckInActivity;
import com.zaltevel.cloudtree.user.mentalityessay.MentalityEssayActivity;
import com.zaltevel.cloudtree.user.msg.MsgIndexActivity;
import com.zaltevel.cloudtree.user.seekhelp.SeekHelpDetailsActivity;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.CustomLinearLayout;
import com.zaltevel.cloudtree.view.FixedSpeedScroller;
import com.zaltevel.cloudtree.webView.WebActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MainPageFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private View mView;
	/**
	 * rlt_hot_topic carries the topic's type and pa as view tags set in SetView, and the click
	 * listener reads them back.
	 */
	private RelativeLayout rltLayout,rlt_hot_topic;// 名师专栏
	private ImageView img_refresh, mImg_topic, img_menu_top_right,mImg_community,mImg_find_consult;// 刷新请求数据图片,主题页面按钮
	private ViewPager mViewpager;// 图片Pager
	private PullToRefreshView mPullToRefreshView;// 下来刷新布局
	private LinearLayout lt_refresh,mLt_psychology_article,mLt_psychological_test,mLt_below_the_line,mLt_find_consult,mLt_community;
	private LinearLayout lt_topbar_consultpage_main;
	private TextView mTv_topic, mTv_discussion_num; // 话题，参与人数
	private LinearLayout lt_contain, mLt_sign_in;// 含有每一个图片的集合
	private ProgressBar progressbar;
	private int ScreenWidth, ScreenHeight; // 屏幕的宽度和高度
	private DisplayImageOptions options;
	MainFragmentActivity mainfragmentActivity;
	private String SessionId;
	/**
	 * Pages shown by the banner ViewPager, rebuilt on every SetView call and kept in step with
	 * mDotsList and the adverts in advList.
	 */
	private List<ImageView> mImageList = new LinkedList<ImageView>();// 图片A容器
	private List<ImageView> mDotsList = new LinkedList<ImageView>();
	/**
	 * Placeholder banner images used when the server returns an empty advert list; they get no
	 * click listener.
	 */
	private int[] ImagesId = { R.drawable.ic_default_bg, R.drawable.ic_default_bg,
			R.drawable.ic_default_bg };// 默认图片id
	/**
	 * Banner page index shared by mRunnable, which increments it, and onPageSelected, which resets
	 * it, so auto-play continues from the page the user swiped to.
	 */
	private int num = 0;
	private List<MainIndexBean.Consultant> dataList = new ArrayList<MainIndexBean.Consultant>();// 咨询师适配器填充对象容器
	private CustomLinearLayout customList;// 自定义动画Listview
	private FixedSpeedScroller mScroller;
	private boolean isOpen = true;
	private CacheDataManage mCacheDataManage;
	/**
	 * Flag handed to getJsonFormNet by startGetData; it starts true and becomes false once cached
	 * data is shown or the user pulls to refresh.
	 */
	private boolean openDialog = true;
	/**
	 * Adverts behind the banner pages; mViewPagePicClickListener looks up the tapped page by index
	 * here.
	 */
	private List<MainIndexBean.Adv> advList = new LinkedList<MainIndexBean.Adv>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.mianpage_fragment, null);
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainfragmentActivity = (MainFragmentActivity) getActivity();
		ScreenWidth = MeasureUtil.getScreenWidth(getActivity());
		ScreenHeight = MeasureUtil.getScreenHeight(getActivity());
		options = PickerlImageLoadTool
				.getDisplayImageOptions(R.drawable.ic_default_bg);
		SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
		// The banner loop is started here, before any view exists; its first tick comes 2 s later
		// and then every 3 s.
		mHandler.postDelayed(mRunnable, 2000);
		mCacheDataManage = new CacheDataManage(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Needs mView from onCreateView, so it cannot run in onCreate.
		judgeDisplayData();
	}

	private void initView() {
		lt_topbar_consultpage_main = (LinearLayout) mView.findViewById(R.id.lt_topbar_consultpage_main);
		mPullToRefreshView = (PullToRefreshView) mView.findViewById(R.id.main_pull_refresh_view);
		img_refresh = (ImageView) mView.findViewById(R.id.img_refresh);
		progressbar = (ProgressBar) mView.findViewById(R.id.progressBar);
		customList = (CustomLinearLayout) mView.findViewById(R.id.custom_list);
		rlt_hot_topic = (RelativeLayout) mView.findViewById(R.id.rlt_hot_topic);// 热门话题布局
		rltLayout = (RelativeLayout) mView.findViewById(R.id.rlt_counselor_more);// 更多名师
		lt_refresh = (LinearLayout) mView.findViewById(R.id.lt_refresh);// 刷新咨询师
		mImg_topic = (ImageView) mView.findViewById(R.id.img_topic);// 热门话题图片
		mTv_topic = (TextView) mView.findViewById(R.id.tv_topic);// 热门话题题目
		mTv_discussion_num = (TextView) mView.findViewById(R.id.tv_discussion_num);// 参与人数
		mLt_psychology_article = (LinearLayout) mView.findViewById(R.id.lt_psychology_article);// 本月心理美文
		mLt_psychological_test = (LinearLayout) mView.findViewById(R.id.lt_psychological_test);// 心理自测
		mLt_below_the_line = (LinearLayout) mView.findViewById(R.id.lt_below_the_line);// 下面活动线
		mLt_sign_in = (LinearLayout) mView.findViewById(R.id.lt_sign_in);// 签到
		rltLayout.setOnClickListener(mOnClickListener);
		lt_refresh.setOnClickListener(mOnClickListener);
		mLt_psychology_article.setOnClickListener(mOnClickListener);
		mLt_psychological_test.setOnClickListener(mOnClickListener);
		mLt_below_the_line.setOnClickListener(mOnClickListener);
		mLt_sign_in.setOnClickListener(mOnClickListener);
		mViewpager = (ViewPager) mView.findViewById(R.id.viewPager);// 借用Viewpager自动轮播实现
		mPullToRefreshView.showFoot(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		rlt_hot_topic.setOnClickListener(mOnClickListener);
		img_menu_top_right = (ImageView) mView.findViewById(R.id.img_menu_top_right_consultmian);
		img_menu_top_right.setOnClickListener(mOnClickListener);

		// 利用反射，实现动画Page的切换速度
		try {
			// Replaces ViewPager's private mScroller field with a FixedSpeedScroller so page
			// changes animate at that scroller's pace; if reflection fails, the error is printed
			// and the default scroller stays.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(mViewpager.getContext(),
					new DecelerateInterpolator());
			mField.set(mViewpager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The session id is read again because the user may have logged in or out while this
		// screen was hidden.
		SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
		lt_topbar_consultpage_main.setBackgroundColor(getActivity().getResources().getColor(R.color.background_green));
		mPullToRefreshView.PULL_UP_DISTANCE = 1000;
		int unreadNum = NIMClient.getService(MsgService.class).getTotalUnreadCount();
		// The message icon shows as active when the app's own count plus the NIM total unread
		// count is above zero, e.g. 0 + 2 gives the active icon.
		if (CST.MESSAGE_NUM + unreadNum > 0) {
			img_menu_top_right.setImageResource(R.drawable.icon_message);
		} else {
			img_menu_top_right.setImageResource(R.drawable.icon_message_none);
		}
	}

	// 加载主页适配器
	private void setAdapter() {
		// A new adapter is built from dataList each time, so the list always shows the current
		// contents of dataList.
		MainPageAdapter mainpageAdapter = new MainPageAdapter(getActivity(), dataList);
		mainpageAdapter.notifyDataSetChanged();
		customList.setCustomAdapter(mainpageAdapter);
	}

	// 初始化小点
	private void initDots(int Size) {
		// lt_contain is first assigned here, so initImageView can clear it only after this has run
		// once.
		lt_contain = (LinearLayout) mView.findViewById(R.id.lt_contain_img);
		for (int i = 0; i < Size; i++) {
			ImageView dot = new ImageView(getActivity());
			// Dots start without an image; onPageSelected sets the selected or unselected drawable
			// on each of them.
			dot.setPadding(8, 0, 8, 0);
			mDotsList.add(dot);
			lt_contain.addView(dot);
		}
	}

	// 初始化图片Viewpage
	private void initImageView(List<MainIndexBean.Adv> mList) {
		if (mList != null) {
			// A non-empty mImageList means initDots has already run, so lt_contain is set and the
			// old pages and dots can be dropped before the new ones are added.
			if (mImageList.size() > 0) {
				mImageList.clear();
				mDotsList.clear();
				lt_contain.removeAllViews();
			}
			if (mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++) {
					ImageView imageView = new ImageView(getActivity());
					// Each page keeps its position i so a tap can look up the matching entry in
					// advList.
					imageView.setOnClickListener(new mViewPagePicClickListener(i));
					PickerlImageLoadTool.disPlayImageView(mList.get(i).pic,
							imageView, options);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					mImageList.add(imageView);
				}

				initDots(mList.size());
			} else {
				for (int i = 0; i < ImagesId.length; i++) {
					ImageView imageView = new ImageView(getActivity());
					imageView.setImageResource(ImagesId[i]);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					mImageList.add(imageView);
				}
				initDots(ImagesId.length);
			}
		}
	}

	// 刷新数据界面
	private void startGetData() {
		Map<String, String> map = new HashMap<String, String>();
		// The session id is sent only when one is stored, so logged-out users still get the home
		// page.
		if (!TextUtils.isEmpty(SessionId)) {
			map.put(CST.JSON_SESSIONID, SessionId);
		}
		new WebServiceUtil().getJsonFormNet(getActivity(), map, "https://www.counsel-app.example/api/main/index", openDialog,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						MainIndexBean mainindexBean = new JSONUtil<MainIndexBean>().JsonStrToObject(json, MainIndexBean.class);
						// Only a reply with status 0 is cached and shown, so a failed reply never
						// overwrites good cached data.
						if (mainindexBean != null && mainindexBean.status == 0) {
							mCacheDataManage.CacheData(json, CST.CACHE_MAINPAGE);
							advList = mainindexBean.adv;
							SetView(mainindexBean);
							if (dataList.size() > 0) {
								dataList.clear();
							}
							if (mainindexBean.consultant != null) {
								for (int i = 0; i < mainindexBean.consultant.size(); i++) {
									dataList.add(mainindexBean.consultant.get(i));
								}
							}
							setAdapter();
						}
						// Called whether or not the reply parsed, so the pull-to-refresh header
						// always closes.
						mPullToRefreshView.onHeaderRefreshComplete();
					}
				});
	}

	// 填写缓存数据至界面
	private void userCacheData(String json) {
		// Same rendering path as a fresh reply, but without writing the cache again.
		MainIndexBean mainindexBean = new JSONUtil<MainIndexBean>().JsonStrToObject(json, MainIndexBean.class);
		if (mainindexBean != null && mainindexBean.status == 0) {
			SetView(mainindexBean);
			if (dataList.size() > 0) {
				dataList.clear();
			}
			if (mainindexBean.consultant != null) {
				for (int i = 0; i < mainindexBean.consultant.size(); i++) {
					dataList.add(mainindexBean.consultant.get(i));
				}
			}
			setAdapter();
		}
	}

	// 刷新取新的咨询师
	private void startChange() {
		// The refresh icon is swapped for a spinner until the callback restores it.
		progressbar.setVisibility(View.VISIBLE);
		img_refresh.setVisibility(View.GONE);
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(SessionId)) {
			map.put(CST.JSON_SESSIONID, SessionId);
		}
		new WebServiceUtil().getJsonFormNet(getActivity(), map, "https://www.counsel-app.example/api/main/change", false,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						MainIndexBean mainindexBean = new JSONUtil<MainIndexBean>().JsonStrToObject(json, MainIndexBean.class);
						// Unlike startGetData, status is not checked here, and only the consultant
						// list is replaced; the banner and topic stay as they are.
						if (mainindexBean != null) {
							if (dataList.size() > 0) {
								dataList.clear();
							}
							if (mainindexBean.consultant != null) {
								for (int i = 0; i < mainindexBean.consultant.size(); i++) {
									dataList.add(mainindexBean.consultant.get(i));
								}
							}
							setAdapter();
						}
						progressbar.setVisibility(View.GONE);
						img_refresh.setVisibility(View.VISIBLE);
						mPullToRefreshView.onHeaderRefreshComplete();
					}
				});
	}

	// 初始化界面
	private void SetView(MainIndexBean mainIndex) {
		// 本月热门话题
		if (!mainIndex.toppics.isEmpty() && mainIndex.toppics.get(0) != null) {
			// Only the first topic is shown; its brief is parsed as HTML and wrapped in # marks.
			mTv_topic.setText("#" + Html.fromHtml(mainIndex.toppics.get(0).brief) + "#");
			PickerlImageLoadTool.disPlayImageView(mainIndex.toppics.get(0).pic, mImg_topic, options);
			mTv_discussion_num.setText("已有" + mainIndex.toppics.get(0).comments + "人参与话题");
			// These tags are what the hot-topic click reads, so before any data arrives the card
			// has no ModeType tag and a tap does nothing.
			rlt_hot_topic.setTag(R.id.ModeType, mainIndex.toppics.get(0).type);
			rlt_hot_topic.setTag(R.id.ModePa, mainIndex.toppics.get(0).pa);
		}
		
		// 轮转广告图
		advList = mainIndex.adv;
		initImageView(mainIndex.adv);
		mViewpager.setAdapter(new MainPageIndicatePagerAdapter(mImageList));
		// A new listener is set after each rebuild so dot updates use the current mImageList and
		// mDotsList.
		MyOnPageChangeListener PageChangeListener = new MyOnPageChangeListener();
		mViewpager.setOnPageChangeListener(PageChangeListener);
		// Called directly so the first dot is highlighted at once and num is reset to 0 together
		// with the pager.
		PageChangeListener.onPageSelected(0);
		mViewpager.setCurrentItem(0);
		mViewpager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 当手指按下的时候  
					// Pressing the banner cancels the pending auto-advance so it does not move
					// under the finger.
					mHandler.removeCallbacks(mRunnable);
					break;
				case MotionEvent.ACTION_MOVE:
					// isMove lets a drag cancel the timer only once per gesture; ACTION_UP resets
					// it.
					if (isMove) {
						mHandler.removeCallbacks(mRunnable);
						isMove = false;
					}
					break;
				case MotionEvent.ACTION_UP:// 当手指离开的时候  
				case MotionEvent.ACTION_CANCEL:
					// Lifting or cancelling restarts auto-play after 2 s.
					mHandler.postDelayed(mRunnable, 2000);// 开始轮播效果
					isMove = true;
					break;
				}
				// Returning false leaves the event to the ViewPager, so swiping still works.
				return false;
			}
		});
	}
	
	// 下拉刷新view监听器
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull refresh is run with openDialog set to false; this setting stays for later
		// startGetData calls.
		openDialog = false;
		startGetData();
	}

	// 上拉刷新view监听器
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.rlt_counselor_more:
			// 更多名师
				Intent intent1 = new Intent(getActivity(),FamousCounselorActivity.class);
				startActivity(intent1);
				break;
			case R.id.rlt_hot_topic:
				Object typeTag = view.getTag(R.id.ModeType);
				if (typeTag == null) {
					break;
				}
				int type = (Integer) typeTag;
				// pa is parsed as an integer id: type 1 opens a topic and type 2 opens a help
				// post, and any other type does nothing.
				String pa = (String) view.getTag(R.id.ModePa);
				if (type == 1) {
					Intent intent = new Intent(getActivity(), TopicContentActivity.class);
					intent.putExtra(CST.TOPIC_ID, Integer.valueOf(pa));
					startActivity(intent);
				} else if (type == 2) {
					Intent intent = new Intent(getActivity(), SeekHelpDetailsActivity.class);
					intent.putExtra(CST.HOLLOWID, Integer.valueOf(pa));
					startActivity(intent);
				}
				break;
			case R.id.lt_refresh:
			// 刷新咨询师
				startChange();
				break;
			case R.id.img_menu_top_right_consultmian:
			// 消息
				if (UserApi.isLogin(getActivity(),"未登录")) {
					Intent intentc2c = new Intent(getActivity(), MsgIndexActivity.class);
					intentc2c.putExtra(CST.IS_BACK, true);
					startActivity(intentc2c);
				}
				break;
			case R.id.lt_psychology_article:
			// 本月心理美文	MentalityEssayActivity
				Intent intentenssay = new Intent(getActivity(), MentalityEssayActivity.class);
				startActivity(intentenssay);
				break;
			case R.id.lt_psychological_test:
			// 心理自测
				Intent intentTest = new Intent(getActivity(), WebActivity.class);
				intentTest.putExtra(CST.URL_TYPE, WebActivity.TYPE_PSYCHOLOGY);
				intentTest.putExtra(CST.CTCOUNSELOR_URL, "http://www.counsel-app.example/psychtest");
				intentTest.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentTest);
				break;
			case R.id.lt_below_the_line:
			// 下面活动线
				Intent intentbelow = new Intent(getActivity(), WebActivity.class);
				intentbelow.putExtra(CST.URL_TYPE, WebActivity.TYPE_EVENT);
				SharePreferencesUser mShare = new SharePreferencesUser(getActivity());
				// The event page URL carries the client id from SharePreferencesUser as its ucode
				// parameter.
				intentbelow.putExtra(CST.CTCOUNSELOR_URL, "http://www.counsel-app.example/event/index.html?ucode=" + mShare.getClientID());
				intentbelow.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentbelow);
				break;
			case R.id.lt_sign_in:
			// 签到
				if (UserApi.isLogin(getActivity(), "未登录")) {
					Intent intent = new Intent(getActivity(), CheckInActivity.class);
					startActivity(intent);
				}
				break;
			}
		}
	};

	// 图片的点击事件处理
	public class mViewPagePicClickListener implements View.OnClickListener {
		/**
		 * Position of this page in the advert list it was built from.
		 */
		private int index;
		public mViewPagePicClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View view) {
			// 按MOD值跳转至系统分发模块
			String mod = advList.get(index).mod;
			String pa = advList.get(index).pa;
			int type = advList.get(index).type;
			mainfragmentActivity.SetMod(mod, type, pa);
		}
	}
	
	// 控件切换的监听事件
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Storing the selected position in num lets the timer carry on from here rather than
			// jump back.
			num = arg0;
			// 获取当前页
			int index = arg0 % mImageList.size();
			int size = mImageList.size();
			for (int i = 0; i < size; i++) {
				if (i == index) {
					mDotsList.get(i).setImageDrawable(
							getResources()
									.getDrawable(
											R.drawable.icon_selected_point8x8));
				} else {
					mDotsList.get(i).setImageDrawable(
							getResources()
									.getDrawable(
											R.drawable.icon_unselect_point8x8));
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops the auto-play loop so it does not keep rescheduling itself after the fragment is
		// destroyed.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	//利用Hander来实现runnable的轮转广告图片
	private Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// The runnable schedules its next run before doing its work, so the banner advances
			// every 3 s until the callback is removed.
			mHandler.postDelayed(mRunnable, 3000);
			num++;
			// The new index travels as the message's what field, and viewHandler moves the pager
			// to it.
			viewHandler.sendEmptyMessage(num);
		}
	};

	/**
	 * True when the next drag should cancel auto-play; it is cleared after that cancel and set
	 * again on finger up.
	 */
	private boolean isMove = true;
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Moving the pager fires onPageSelected, which updates the dots and num.
			mViewpager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	//判断该显示什么数据（有无网络/缓存）
	private void judgeDisplayData() {
		// When a cache exists it is shown at once and a network refresh follows if online; without
		// a cache, data loads only when online, so an offline first start shows nothing.
		String cacheData = mCacheDataManage.getCacheData(CST.CACHE_MAINPAGE);
		if (!TextUtils.isEmpty(cacheData)) {
			openDialog= false;
			userCacheData(cacheData);
			if (NetWorkManager.isOnLine(getActivity())) {
				startGetData();
			}
		} else {
			if (NetWorkManager.isOnLine(getActivity())) {
				startGetData();
			}
		}
	}
	
}
