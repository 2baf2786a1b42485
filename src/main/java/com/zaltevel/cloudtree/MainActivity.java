/*
 * Runs the app's home screen. It shows cached home-page JSON at once, then fetches fresh data from
 * the index service when the device is online. A connectivity receiver retries the load when the
 * network returns and the consultant list is still empty. onResume rebuilds the side drawer menu
 * for the current login state and sets the unread red dot from CST counters, which each successful
 * fetch updates. Pulling down reloads without a progress dialog and rotates the title and sidebar
 * colors; pulling up opens the consultant list. The shared openDialog flag decides whether a
 * request shows a dialog and whether the color change and refresh completion run.
 */
package com.zaltevel.cloudtree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevel.cloudtree.adapter.ContentAdapter;
import com.zaltevel.cloudtree.adapter.PsychiatristAdapter;
import com.zaltevel.cloudtree.bean.IndexBean;
import com.zaltevel.cloudtree.counselor.CounselorPersonalActivity;
import com.zaltevel.cloudtree.materialmenu.MaterialMenuDrawable;
import com.zaltevel.cloudtree.materialmenu.MaterialMenuIcon;
import com.zaltevel.cloudtree.model.ContentModel;
import com.zaltevel.cloudtree.pullrefresh.PullToRefreshView;
import com.zaltevel.cloudtree.push.MyApplication;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.LoginActivity;
import com.zaltevel.cloudtree.user.ModificationInfoActivity;
import com.zaltevel.cloudtree.user.MyAccountActivity;
import com.zaltevel.cloudtree.user.MyMessageActivity;
import com.zaltevel.cloudtree.user.RegisterActivity;
import com.zaltevel.cloudtree.user.SettingActivity;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.UsingHelpActivity;
import com.zaltevel.cloudtree.user.advisory.AdvisoryWholeFragment;
import com.zaltevel.cloudtree.user.collection.MyCollectionActivity;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterActivity;
import com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity;
import com.zaltevel.cloudtree.user.seekhelp.PublishSeekHelpActivity;
import com.zaltevel.cloudtree.user.seekhelp.SeekHelpDetailsActivity;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.ManageActivity;
import com.zaltevel.cloudtree.utils.Methods;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SaveImageUtil;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.UpdateVersionDownload;
import com.zaltevel.cloudtree.utils.Utility;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.CustomLinearLayout;
import com.zaltevel.cloudtree.webView.WebActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	public static boolean isStartTab1 = false;

	/**
	 * 上次按返回键的时间
	 */
	private long mBackTime = -1;
	/**
	 * Window in milliseconds within which a second back press exits. Because mBackTime starts at
	 * -1, the first press always counts as outside the window: nowTime minus -1 is far above 2000.
	 */
	private static final long DIFF_DEFAULT_BACK_TIME = 2000;
	private PullToRefreshView mPullToRefreshView;
	private TextView tv_register;
	private IndexBean indexbean;
	private LinearLayout lt_topbar, lt_sidebar, lt_no_data;
	private LinearLayout lt_login, lt_register, lt_seekhelp;
	/**
	 * Consultants shown on the home list. Each parsed IndexBean replaces the list as a whole, so
	 * it can become null when a response carries no consultant field.
	 */
	private List<IndexBean.Consultant> mList = new LinkedList<IndexBean.Consultant>();
	private CustomLinearLayout customList;
	private Handler handler;
	private ImageView red_point, img_left, img_bg, img_login, img_seekhelp,
			img_sideheadPic;
	private PsychiatristAdapter psychiatristadapter;
	private LinearLayout leftLayout;
	private ListView Left_listView;
	private ContentAdapter adapter;
	private Dialog dialog;
	private List<ContentModel> list;
	private ConnectivityManager connectivityManager;
	private ConnectionChangeReceiver myReceiver;
	private SharePreferencesUser sharepreferencesUser;
	private LinearLayout lt_listview;
	private TextView diaryPrecept, user_diaryPrecept;
	TextView tv_name;
	private int colorValue, ConsultantId, slideColorValue;
	private MaterialMenuIcon mMaterialMenuIcon;
	private Drawable drawable;
	private String sessionId;
	private DrawerLayout drawerLayout;
	// 存储标题栏颜色
	private int[] colors = { R.color.background_yellow, R.color.background_blue,
			R.color.background_purple, R.color.background_red,
			R.color.background_green };
	// 存储边栏菜单颜色
	private int[] sidebarColors = { R.color.background_sidebar_yellow,
			R.color.background_sidebar_blue, R.color.background_sidebar_purple,
			R.color.background_sidebar_red, R.color.background_sidebar_green };
	/**
	 * Index of the next entry in colors and sidebarColors that ChangeColor applies. Starting at 1
	 * means the first rotation picks background_blue, after the green that initActivity sets.
	 */
	private int position = 1;
	/**
	 * True only while the drawer is fully open, as set by DrawerLayoutStateListener. It decides
	 * whether the menu button closes or opens the drawer, and which way the menu icon animates.
	 */
	private boolean isDirection_left = false;
	/**
	 * The drawer view that last reported a slide. The menu button acts only while this is
	 * leftLayout, which initActivity assigns so the button works before any slide happens.
	 */
	private View showView;
	/**
	 * True on the first load, so the request shows a progress dialog. Pull refresh and the network
	 * receiver set it to false, and it is never set back to true here. Once it is false, data
	 * callbacks also rotate colors and complete the header refresh.
	 */
	private boolean openDialog = true;

	private PushAgent mPushAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		sharepreferencesUser = new SharePreferencesUser(this);
		// The session id is read before initActivity because initActivity may already call
		// StartGetData, which adds the id to the request map.
		sessionId = sharepreferencesUser.GetSessionId();
		initActivity();
		String clientId = sharepreferencesUser.getClientID();
		// Registers the stored client id as the push alias for this device.
		MyApplication.addAlias(clientId);
		registerReceiver();
		UpdateVersionDownload.CkeckVersion(MainActivity.this, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserApi.setUmengStaticOnResume(this); // 友盟数据统计
		// The drawer menu is rebuilt on every resume, so coming back from the login, register or
		// settings screens shows the item set that matches the current login state.
		JudgewhetherLogin();
		ToastRedPoint();
		ManageActivity.getInstance().LoginExit();
	}

	/**
	 * 判断列表显示数据
	 */
	private void JudgewhetherLogin() {

		// isLogin is given a null message here; in onClick it is given prompt text instead.
		if (!UserApi.isLogin(this, null)) {
			// Not logged in: five menu items, the user panel hidden, and the login and register
			// panels shown.
			initUnLoginData();
			lt_sidebar.setVisibility(View.GONE);
			lt_login.setVisibility(View.VISIBLE);

			// A new adapter is built because initUnLoginData and initLoginedData replace the list
			// reference instead of changing the old list.
			adapter = new ContentAdapter(MainActivity.this, list,
					ItemClickListener);
			Left_listView.setAdapter(adapter);
			new Utility().setListViewHeightBasedOnChildren(Left_listView);
			lt_register.setVisibility(View.VISIBLE);
		} else {
			// Logged in: ten menu items, the avatar and nickname shown, and the login and register
			// panels hidden.
			initLoginedData();
			judgeHeadDisplay();
			lt_sidebar.setVisibility(View.VISIBLE);
			lt_login.setVisibility(View.GONE);
			tv_name.setText(sharepreferencesUser.getUserNickName());

			adapter = new ContentAdapter(MainActivity.this, list,
					ItemClickListener);
			Left_listView.setAdapter(adapter);
			new Utility().setListViewHeightBasedOnChildren(Left_listView);
			lt_register.setVisibility(View.GONE);

		}
	}

	private void judgeHeadDisplay() {
		// A locally saved head image at CST.HeadUrl + CST.UserHeadName + ".JPEG" is used ahead of
		// the stored avatar URL.
		File file = new File(CST.HeadUrl + CST.UserHeadName + ".JPEG");
		if (file.exists()) {
			ImageLoader.getInstance().displayImage(
					"file://" + CST.HeadUrl + CST.UserHeadName + ".JPEG",
					img_sideheadPic);
		} else {
			// Without a local file, the stored avatar URL is shown and a copy is saved to the same
			// path, so later resumes load it from the file.
			String avatars = sharepreferencesUser.getUserPic();
			if (TextUtils.isEmpty(avatars)) {
				// An empty avatar URL falls back to the bundled default head drawable.
				img_sideheadPic.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_default_head));
			} else {
				ImageLoader.getInstance().displayImage(avatars, img_sideheadPic);
				SaveImageUtil.SaveImagefromNet(avatars, CST.UserHeadName,
						CST.HeadUrl);
			}
		}

	}

	private void initActivity() {
		// 标记APP为已开启
		new SharePreferenceUtil(this).setPreferences(CST.APPOPENINFO,
				CST.APPISOPEN, true);
		dataHandler();
		// findView must run before judgeDisplayData, because the cached-data path writes into the
		// text views and the pull view that findView looks up.
		findView();// 初始化视图
		judgeDisplayData();
		red_point = (ImageView) findViewById(R.id.red_point);
		tv_register = (TextView) findViewById(R.id.tv_register);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		Methods.setDrawerLeftEdgeSize(this, drawerLayout, (float) 0.2);
		leftLayout = (LinearLayout) findViewById(R.id.left);
		Left_listView = (ListView) leftLayout.findViewById(R.id.left_listview);
		// The left drawer starts as showView so the menu button can open it before any slide event
		// has set the field.
		showView = leftLayout;

		mMaterialMenuIcon = new MaterialMenuIcon(this, Color.WHITE,
				MaterialMenuDrawable.Stroke.THIN);
		drawerLayout.setDrawerListener(new DrawerLayoutStateListener());

		// 设置标题栏、菜单背景
		TopBar.setTitle(this, "云    树");
		// The top bar starts green, and the color is stored under CST.COLOR_VALUE; ChangeColor
		// overwrites the same key on each rotation.
		colorValue = R.color.background_green;
		new SharePreferenceUtil(this).setPreferences(CST.COLOR,
				CST.COLOR_VALUE, colorValue);
		TopBar.setbackgroundColor(this, colorValue);

		// 设置侧边栏背景色
		slideColorValue = R.color.background_sidebar_green;
		// The sidebar green is stored under CST.COLOR_SLIDE_VALUE, which ChangeColor also
		// overwrites.
		new SharePreferenceUtil(this).setPreferences(CST.COLOR,
				CST.COLOR_SLIDE_VALUE, slideColorValue);
		lt_sidebar.setBackgroundColor(getResources().getColor(slideColorValue));
		lt_login.setBackgroundColor(getResources().getColor(slideColorValue));

		// 设置主界面顶部横幅背景色
		lt_seekhelp.setBackgroundColor(getResources().getColor(colorValue));
		// The register text takes the top bar color so it matches the banner it sits beside.
		tv_register.setTextColor(getResources().getColor(colorValue));

	}

	private void ToastRedPoint() {
		// The red dot is hidden only when both the unread message count and the new consultation
		// count are zero. Both counters come from the last successful index fetch.
		if (CST.MESSAGE_NUM == 0 && CST.CONSULTNUM == 0) {
			red_point.setVisibility(View.GONE);
		} else {
			red_point.setVisibility(View.VISIBLE);
		}
	}

	private void findView() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// The footer stays hidden until SetView shows it once consultant data exists.
		mPullToRefreshView.showFoot(false);
		img_left = (ImageView) findViewById(R.id.menu_top_left);
		img_left.setVisibility(View.VISIBLE);
		img_left.setOnClickListener(this);
		user_diaryPrecept = (TextView) findViewById(R.id.tv_user_introduce);
		lt_listview = (LinearLayout) findViewById(R.id.lt_listview);
		diaryPrecept = (TextView) findViewById(R.id.tv_introduce);
		lt_login = (LinearLayout) findViewById(R.id.lt_userlogin);
		img_login = (ImageView) findViewById(R.id.img_login);
		img_bg = (ImageView) findViewById(R.id.img_bg);
		lt_topbar = (LinearLayout) findViewById(R.id.lt_topbar);
		lt_sidebar = (LinearLayout) findViewById(R.id.lt_userInfo);
		img_sideheadPic = (ImageView) findViewById(R.id.img_headpic);
		lt_register = (LinearLayout) findViewById(R.id.lt_register);
		lt_seekhelp = (LinearLayout) findViewById(R.id.lt_seek_help);
		img_seekhelp = (ImageView) findViewById(R.id.img_seekhead);
		tv_name = (TextView) findViewById(R.id.tv_user_name);
		img_sideheadPic.setOnClickListener(this);
		tv_name.setOnClickListener(this);
		lt_register.setOnClickListener(this);
		img_seekhelp.setOnClickListener(this);
		img_login.setOnClickListener(this);
		lt_listview.setOnClickListener(this);
		// The user panel and the login panel go to mOnClickListener rather than to this activity's
		// onClick.
		lt_sidebar.setOnClickListener(mOnClickListener);
		lt_login.setOnClickListener(mOnClickListener);

	}

	/**
	 * 从服务器有数据以后设置控件
	 */
	private void SetView() {
		img_bg.setVisibility(View.VISIBLE);
		mPullToRefreshView.showFoot(true);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
		// The consultant adapter is rebuilt from the current mList on every call, so a new list
		// reference from a fetch or from cache is always picked up.
		customList = (CustomLinearLayout) findViewById(R.id.custom_list);
		psychiatristadapter = new PsychiatristAdapter(MainActivity.this, mList,
				mOnClickListener, 1, 0);
		psychiatristadapter.notifyDataSetChanged();
		customList.setCustomAdapter(psychiatristadapter);
		// Both refresh listeners are attached only here, so pull gestures have no handler until
		// data has loaded once from cache or network.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	/**
	 * 初始边栏控件数据
	 */
	private void initLoginedData() {
		// The ten logged-in menu titles. ItemClickListener dispatches by comparing these exact
		// strings, so renaming one here breaks its navigation.
		list = new ArrayList<ContentModel>();
		list.add(new ContentModel(R.drawable.icon_findconsult, "找咨询师"));
		list.add(new ContentModel(R.drawable.icon_seekhelp_square, "求助广场"));
		list.add(new ContentModel(R.drawable.icon_psychics, "心理测试"));
		list.add(new ContentModel(R.drawable.icon_message, "我的消息"));
		list.add(new ContentModel(R.drawable.icon_myconslut, "我的咨询"));
		list.add(new ContentModel(R.drawable.icon_myhelp, "我的求助"));
		list.add(new ContentModel(R.drawable.icon_mycollection, "我的收藏"));
		list.add(new ContentModel(R.drawable.icon_myaccount, "我的账户"));
		list.add(new ContentModel(R.drawable.icon_help, "帮助"));
		list.add(new ContentModel(R.drawable.icon_setting, "设置"));

	}

	private void initUnLoginData() {
		// The five menu titles for a guest. They must also match the strings checked in
		// ItemClickListener.
		list = new ArrayList<ContentModel>();
		list.add(new ContentModel(R.drawable.icon_findconsult, "找咨询师"));
		list.add(new ContentModel(R.drawable.icon_seekhelp_square, "求助广场"));
		list.add(new ContentModel(R.drawable.icon_psychics, "心理测试"));
		list.add(new ContentModel(R.drawable.icon_help, "帮助"));
		list.add(new ContentModel(R.drawable.icon_setting, "设置"));

	}

	/**
	 * 咨询师及求助条目点击事件
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 根据咨询状态进入不同页面
			case R.id.img_consult_way:
				// Each tag is cast to a boxed type and unboxed, so the adapter must set every one
				// of these tags on the consult button.
				int state = (Integer) v.getTag(R.id.consultState);
				ConsultantId = (Integer) v.getTag(R.id.ConsultantId);
				float price = (Float) v.getTag(R.id.PRICE);
				String price2 = (String) v.getTag(R.id.PRICE2);
				int cert_status = (Integer) v.getTag(R.id.CERT_STATUS);
				String avatars = (String) v.getTag(R.id.AVATARS);
				String Certificate = (String) v.getTag(R.id.Certificate);
				String NickName = (String) v.getTag(R.id.NickName);
				// UserApi picks the next screen from the consult state, passing the id as a string
				// along with price, certification and profile data.
				UserApi.ConsultWaySelect(MainActivity.this, state,
						ConsultantId + "", price, price2, cert_status, avatars,
						Certificate, NickName);
				break;
			// 根据咨询师Id进入咨询师个人页面
			case R.id.lt_counselor:
				// Unlike the consult-button case, this id goes only into the intent and is not
				// stored in the ConsultantId field.
				int consultantId = (Integer) v.getTag(R.id.ConsultantId);
				Intent personCenterIntent = new Intent(MainActivity.this,
						CounselorPersonalActivity.class);
				personCenterIntent.putExtra(CST.CONSULTANT_ID, consultantId);
				startActivity(personCenterIntent);
				break;

			case R.id.lt_solve_question:
				int hollowId = (Integer) v.getTag(R.id.Hollowid);
				// Only a positive help id opens the detail page; zero or a negative id leaves the
				// tap with no effect.
				if (hollowId > 0) {
					Intent hollowIntent = new Intent(MainActivity.this,
							SeekHelpDetailsActivity.class);
					hollowIntent.putExtra(CST.HOLLOWID, hollowId);
					startActivity(hollowIntent);
				}
				break;
			}
		}
	};

	View.OnClickListener ItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lt_select:
				// The row carries its title under slidemenu and its list index under MenuPosition.
				String name = (String) v.getTag(R.id.slidemenu);
				int position = (Integer) v.getTag(R.id.MenuPosition);
				if (name.equals("设置")) {
					Methods.startActivity(MainActivity.this,
							SettingActivity.class, false);
				} else if (name.equals("我的咨询")) {
					Methods.startActivity(MainActivity.this,
							AdvisoryWholeFragment.class, false);
				} else if (name.equals("求助广场")) {
					Methods.startActivity(MainActivity.this,
							HelpCenterActivity.class, false);
				} else if (name.equals("心理测试")) {
					Intent webIntent = new Intent(MainActivity.this,
							WebActivity.class);
					// The psychology test opens as a web page, with a flag telling WebActivity it
					// is the test.
					webIntent.putExtra(CST.PSYCHOLOGY_TEST, 1);
					webIntent.putExtra(CST.CTCOUNSELOR_URL,
							"http://www.counsel-service.example/psychtest");
					webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(webIntent);
				} else if (name.equals("找咨询师")) {
					Methods.startActivity(MainActivity.this,
							ConsultantActivity.class, false);
				} else if (name.equals("我的收藏")) {
					Methods.startActivity(MainActivity.this,
							MyCollectionActivity.class, false);
				} else if (name.equals("我的账户")) {
					// Sets the static isReflesh flag on MyAccountActivity before starting it.
					MyAccountActivity.isReflesh = true;
					Methods.startActivity(MainActivity.this,
							MyAccountActivity.class, false);
				} else if (name.equals("我的求助")) {
					// My help list opens with IS_MY_HELP set to true, and CLEAR_TOP reuses an
					// existing instance in the task.
					Intent intent = new Intent();
					intent.putExtra(CST.IS_MY_HELP, true);
					intent.setClass(MainActivity.this, MyHelpListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (name.equals("帮助")) {
					Methods.startActivity(MainActivity.this,
							UsingHelpActivity.class, false);
				} else if (name.equals("我的消息")) {
					Methods.startActivity(MainActivity.this,
							MyMessageActivity.class, false);
				}
				// Runs after every branch, including a title that matched none of them, so the
				// tapped row is always marked through the adapter.
				adapter.visibleItem(position);
				break;
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_user_name:
		case R.id.img_headpic:
			Methods.startActivity(this, ModificationInfoActivity.class, false);
			break;
		case R.id.img_seekhead:
			// Publishing help needs the network first and a login second. Each failure shows its
			// own prompt text, and the publish screen does not open.
			if (NetWorkManager.isOnLine(MainActivity.this)) {
				if (UserApi.isLogin(MainActivity.this, "您还没有登录，不能发表求助 !")) {
					Methods.startActivity(this, PublishSeekHelpActivity.class,
							false);
				}
			} else {
				Validate.Toast(MainActivity.this, "请检查网络设置 !");
			}
			break;
		case R.id.img_login:
			Intent consultantIntent = new Intent(this, LoginActivity.class);
			startActivity(consultantIntent);
			// Login and register slide in from the top and push this screen out toward the bottom.
			overridePendingTransition(R.anim.in_from_up, R.anim.out_to_buttom);
			break;
		case R.id.lt_register:

			Methods.startActivity(this, RegisterActivity.class, false);
			overridePendingTransition(R.anim.in_from_up, R.anim.out_to_buttom);
			break;
		case R.id.lt_topbar:
			// The top bar is made unclickable during the fade; ChangeColor makes it clickable
			// again.
			lt_topbar.setClickable(false);// 隐藏动画过程不可以点击topbar
			AnimationSet animationset = new AnimationSet(true);
			AlphaAnimation alphavanish = new AlphaAnimation(1, 0);// 透明度由不透明变为透明
			alphavanish.setDuration(500);
			animationset.addAnimation(alphavanish);
			lt_topbar.startAnimation(animationset);
			lt_seekhelp.startAnimation(animationset);
			// A worker thread sleeps 450 ms, just under the 500 ms fade, then sends doChange
			// through handler so the message is handled on the UI thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(450);
						Message msg = new Message();
						msg.what = R.id.doChange;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();

			break;
		case R.id.menu_top_left:
			// Toggles the drawer: it closes and returns when the drawer is open, and opens it
			// otherwise.
			if (showView == leftLayout) {
				if (isDirection_left) {
					drawerLayout.closeDrawer(leftLayout);
					return;
				}
				drawerLayout.openDrawer(leftLayout);
			}
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An open drawer is closed on stop, so the screen comes back with it shut.
		if (isDirection_left) {
			drawerLayout.closeDrawer(leftLayout);
		}
	}

	/**
	 * 处理Handler
	 */
	private void dataHandler() {
		// The handler is created while onCreate runs on the main thread, so handleMessage runs on
		// the UI thread. doSuccess ends the header refresh and unLogin shows a toast.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case R.id.doSuccess:
					mPullToRefreshView.onHeaderRefreshComplete();
					break;
				case R.id.unLogin:
					Validate.Toast(MainActivity.this, "未登录");
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 改变颜色
	 */
	private void ChangeColor() {

		// Wraps the index into the five-color range: after green at index 4 comes 5 % 5 = 0, which
		// is yellow. The full sequence is blue, purple, red, green, yellow, blue.
		position = position % colors.length;
		lt_topbar.setBackgroundColor(getResources().getColor(
				colors[position]));
		lt_sidebar.setBackgroundColor(getResources().getColor(
				sidebarColors[position]));
		lt_login.setBackgroundColor(getResources().getColor(
				sidebarColors[position]));
		lt_seekhelp.setBackgroundColor(getResources().getColor(
				colors[position]));
		tv_register.setTextColor(getResources().getColor(colors[position]));
		// Both new colors are saved under the same keys that initActivity first writes.
		new SharePreferenceUtil(this).setPreferences(CST.COLOR,
				CST.COLOR_VALUE, colors[position]);
		new SharePreferenceUtil(this).setPreferences(CST.COLOR,
				CST.COLOR_SLIDE_VALUE, sidebarColors[position]);
		// Fades the recolored banners in over one second, reusing the views that the top-bar
		// fade-out animated.
		AnimationSet animationset = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(1000);
		animationset.addAnimation(alphaAnimation);
		lt_topbar.startAnimation(animationset);
		lt_seekhelp.startAnimation(animationset);
		// The index advances only after use, so the next call applies the following color.
		position++;
		lt_topbar.setClickable(true);// 动画结束后恢复topbar可点击
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any open dialog before the activity leaves the foreground.
		if (dialog != null) {
			dialog.dismiss();
		}
		UserApi.setUmengStaticOnPause(this); // 友盟数据统计
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pulling up opens the consultant list instead of loading more rows, and the footer is
		// completed at once.
		Intent consultantIntent = new Intent(this, ConsultantActivity.class);
		startActivity(consultantIntent);
		overridePendingTransition(R.anim.in_from_up, R.anim.out_to_buttom);
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// Reload starts after one second. openDialog is set to false so the request shows no
		// dialog, and the callback finishes the header refresh and rotates colors.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				openDialog = false;
				StartGetData();
			}
		}, 1000);
	}

	/**
	 * <p>
	 * When using {@link com.zaltevel.cloudtree.materialmenu.MaterialMenuIcon}
	 * ,
	 * when you handle the restoration of instance state, you need to call sync
	 * state here.
	 * </p>
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		mMaterialMenuIcon.syncState(savedInstanceState);
	}

	/**
	 * <p>
	 * When using {@link com.zaltevel.cloudtree.materialmenu.MaterialMenuIcon}
	 * ,
	 * when you handle the saving of instance state, you need to save the
	 * MaterialMenu
	 * state here.
	 * </p>
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mMaterialMenuIcon.onSaveInstanceState(outState);

		super.onSaveInstanceState(outState);
	}

	/**
	 * 连续两次点击BackKey退出程序
	 */
	@Override
	public void onBackPressed() {
		long nowTime = System.currentTimeMillis();// 获取按一次返回键时的时间值，毫秒为单位
		// With the first press at time t, a second press at t+1500 exits because 1500 < 2000. A
		// press at t+2500 only shows the toast again and restarts the window.
		if (nowTime - mBackTime >= DIFF_DEFAULT_BACK_TIME) {
			// 用于获取第二次按返回键时的时间差
			mBackTime = nowTime;
			// 提示信息
			Toast.makeText(getApplicationContext(), R.string.exit_app_str,
					Toast.LENGTH_SHORT).show();

		} else {
			// Clears the APPOPENINFO group, including the APPISOPEN flag set in initActivity,
			// before finishing.
			new SharePreferenceUtil(this).getPreferences(CST.APPOPENINFO)
					.edit().clear().commit(); // 清空存储的APP开启信息
			finish();
		}

	}

	/**
	 * 首页获取数据
	 */
	private void StartGetData() {

		Map<String, String> map = new HashMap<String, String>();
		// The session id is added only when it is non-empty; otherwise the request carries an
		// empty map.
		if (!TextUtils.isEmpty(sessionId)) {
			map.put(CST.JSON_SESSIONID, sessionId);
		}

		// openDialog 如果为true则在请求数据时出现 请求项 false 不出现
		new WebServiceUtil().getJsonFormNet(this, map,
				"https://www.counsel-service.example/public/index/index", openDialog,
				new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json) {
						// A response that cannot be parsed gives null, which falls through to the
						// branches that only end the refresh.
						indexbean = new JSONUtil<IndexBean>().JsonStrToObject(
								json, IndexBean.class);

						if (indexbean != null) {
							// Status 0 is success: the raw JSON is cached for the next start, and
							// the unread counters for the red dot are updated.
							if (indexbean.status == 0) {
								CacheIndexData(json);
								CST.MESSAGE_NUM = indexbean.new_msgs;
								CST.CONSULTNUM = indexbean.new_orders;
								user_diaryPrecept.setText(indexbean.phrase);
								diaryPrecept.setText(indexbean.phrase);
								mList = indexbean.consultant;
								if (mList != null) {
									// Colors rotate only on loads without a dialog, that is, pull
									// refresh or a network-triggered reload, and not on the first
									// load.
									if (!openDialog) {
										ChangeColor();
									}
									SetView();
									// Refreshes the drawer menu adapter; SetView has already
									// rebuilt the consultant adapter.
									adapter.notifyDataSetChanged();
								}
								// 完成刷新
								if (!openDialog) {
									// Every path without a dialog ends the header refresh:
									// success, non-zero status, or a parse failure. This stops the
									// pull spinner in each case.
									mPullToRefreshView.onHeaderRefreshComplete();
								}
							} else {
								if (!openDialog) {
									mPullToRefreshView.onHeaderRefreshComplete();
								}
							}
						} else {
							if (!openDialog) {
								mPullToRefreshView.onHeaderRefreshComplete();
							}
						}
						// Runs for every response, so a session that the server reports as changed
						// is reflected in the menu and the red dot.
						JudgewhetherLogin();// 根据网络回调判断是否登录发生变化
						ToastRedPoint(); // 根据回调情况显示或隐藏消息小点
					}
				});

	}

	/**
	 * Repeats the success path of StartGetData on cached JSON, but does not re-cache it, update
	 * the unread counters or rebuild the drawer.
	 */
	private void useCacheData(String json) {
		indexbean = new JSONUtil<IndexBean>().JsonStrToObject(json,
				IndexBean.class);
		if (indexbean != null) {
			if (indexbean.status == 0) {
				mList = indexbean.consultant;
				if (mList != null) {
					if (!openDialog) {
						ChangeColor();
					}
					user_diaryPrecept.setText(indexbean.phrase);
					diaryPrecept.setText(indexbean.phrase);
					SetView();
				}
			}
		}

	}

	/**
	 * Left empty; reloads come through onHeaderRefresh.
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * 注册网络变化监听器
	 */
	private void registerReceiver() {
		// Listens for connectivity changes. The receiver is registered in onCreate and
		// unregistered in onDestroy, so it lives as long as this activity.
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver(myReceiver, filter);
	}

	/**
	 * 解注册网络变化监听器
	 */
	private void unregisterReceiver() {
		unregisterReceiver(myReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	private void CacheIndexData(final String cacheData) {
		// The preference write runs on a worker thread; if several fetches finish, the last write
		// is the one kept.
		new Thread(new Runnable() {

			@Override
			public void run() {
				new SharePreferenceUtil(MainActivity.this).setPreferences(
						CST.CACHEDATA, CST.CACHE_INDEX, cacheData);
			}
		}).start();
	}

	private String GetIndexData() {
		// An empty string default means there is no cached home data.
		return new SharePreferenceUtil(this).getPreferences(CST.CACHEDATA)
				.getString(CST.CACHE_INDEX, "");
	}

	private void judgeDisplayData() {
		// Cached data is shown at once, and a network fetch follows when online. Offline with no
		// cache leaves the list empty until the receiver reloads it.
		String cacheData = GetIndexData();
		if (!TextUtils.isEmpty(cacheData)) {
			useCacheData(cacheData);
			if (NetWorkManager.isOnLine(this)) {
				StartGetData();
			}
		} else {
			if (NetWorkManager.isOnLine(this)) {
				StartGetData();
			}
		}

	}

	public class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Mobile and Wi-Fi are checked separately, and either one may be null on devices
				// that lack that network type.
				NetworkInfo mobNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// 设备可能没有移动网络或WiFi
				if ((mobNetInfo == null || !mobNetInfo.isConnected())
						&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
					LogUtil.LogE("网络已改变", "网络关闭");
				} else {
					// When connectivity returns, data reloads only if ToActivity.isFirst holds and
					// no consultants are shown. openDialog is cleared first so the reload shows no
					// dialog.
					if (ToActivity.isFirst(MainActivity.this)) {
						if (mList == null || mList.size() == 0) {
							openDialog = false;
							judgeDisplayData();
						}
					}

				}
			}
		}
	}

	private class DrawerLayoutStateListener extends
			DrawerLayout.SimpleDrawerListener {

		@Override
		public void onDrawerClosed(View drawerView) {
			// Cleared when the drawer finishes closing, so the next menu-button press opens it.
			isDirection_left = false;
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			isDirection_left = true;
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			// Records the drawer that is moving, so the menu button knows which drawer is active.
			showView = drawerView;
			if (drawerView == leftLayout) {
				// While opening, the offset goes from 0 to 1. While closing from the open state it
				// uses 2 - slideOffset, which goes from 1 to 2; for example, slideOffset 0.25
				// gives 1.75. This carries the icon on past the arrow instead of reversing it.
				mMaterialMenuIcon
						.setTransformationOffset(
								MaterialMenuDrawable.AnimationState.BURGER_ARROW,
								isDirection_left ? 2 - slideOffset
										: slideOffset);
			}

		}

	}

}
