/*
 * Shows a consultant's home page: a zooming header with avatar, name, gender and city above a list
 * built from one ConsultantHomeBean. initActivity reads the consultant id and prepares the header
 * and top bar. judgeDisplayData then shows a bean cached in counselor.db, if there is one, and
 * fetches a fresh one with StartGetData when online. A successful reply replaces mList's entry,
 * redraws through setView and saves the bean on a background thread. onClick sends taps to the
 * consultant's info, notes, evaluations, help and payment screens, passing the id along.
 */
package com.zaltevel.cloudtree.counselor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.UserCommentAdapter;
import com.zaltevel.cloudtree.bean.ConsultantHomeBean;
import com.zaltevel.cloudtree.bean.SoftRegisterBean;
import com.zaltevel.cloudtree.pullrefresh.XScrollView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.UsingHelpActivity;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.utils.image.ImageLoader;
import com.zaltevel.cloudtree.view.PullToZoomListView;
import com.zaltevel.cloudtree.view.RoundedImageView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 咨询师个人主页 界面
 * 
 */
public class CounselorPersonalActivity extends Activity implements
		PullToZoomListView.IXListViewListener, View.OnClickListener {

	/**
	 * Read from the intent with a default of 0. It selects the cache rows and the request URL, and
	 * is passed on to the next screens.
	 */
	private int ConsultantId;// 咨询师id
	private PullToZoomListView mListView;// listview
	private LinearLayout menu_top; // 上头部
	private Handler mHandler;
	private RoundedImageView head_img;// 头像
	private TextView tvCounselorName;// 咨询师名称
	private TextView tvCounselorGender;// 性别
	private TextView tvCounselorLocal;// 位置
	/**
	 * Set by each reply and read later by the SaveData thread when it runs.
	 */
	private ConsultantHomeBean consultantHomebean;// 服务端home接口数据实体类主要存储预览信息，如有咨询信息，笔记，评价等数据
	private XScrollView mXScrollView;
	private LinearLayout lt_Notes;// 笔记管理
	private LinearLayout lt_Evaluate;// 评价区域
	private String SessionId;// 用户id
	private Dialog dialog;

	private int colorValue;// 主题色
	/**
	 * SetTopInfo and onClick read only element 0, so this list must not be empty when they run.
	 */
	private List<ConsultantHomeBean> mList = new LinkedList<ConsultantHomeBean>();
	private UserCommentAdapter usercommentAdapter;// 筛选的adapter
	private FinalDb counselorDb;// 缓存化的数据库
	/**
	 * Turned off once a cached bean is shown, so the refresh request runs without a dialog.
	 */
	private boolean openDialog = true;// 控制网络是否可以请求弹出对话框
	private SoftRegisterBean registerbean;// 接口验证
	private Drawable drawable;
	private ListView mlistView;
	/**
	 * Passed to NoteActivity; it is set from the cache or from each reply.
	 */
	private String nickname;// 昵称
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conselor_personal);
		initActivity();

	}

	/**
	 * 初始化
	 */
	@SuppressLint("ResourceAsColor")
	private void initActivity() {
		counselorDb = FinalDb.create(CounselorPersonalActivity.this,
				"counselor.db");
		// Must run before judgeDisplayData, whose cache query and URL use ConsultantId.
		GetIntentData();
		SessionId = new SharePreferencesUser(this).GetSessionId();
		TopBar.back(this);
		TopBar.setTitle(this, "");
		SharePreferenceUtil util = new SharePreferenceUtil(this);
		colorValue = util.getPreferences(CST.COLOR).getInt(CST.COLOR_VALUE,
				R.color.yellow);
		TopBar.setbackgroundColor(CounselorPersonalActivity.this, colorValue);
		// The header views and menu_top must exist before judgeDisplayData, because setView fills
		// the header and hands menu_top to the list.
		addHeadView();
		menu_top = (LinearLayout) findViewById(R.id.lt_topbar);// 上头部
		judgeDisplayData();

	}

	/**
	 * 获取上个activity 传过来的数据
	 */
	private void GetIntentData() {
		Intent intent = getIntent();
		ConsultantId = intent.getIntExtra(CST.CONSULTANT_ID, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	/**
	 * 设置list数据
	 */
	private void setView() {
		// Rebuilt on each call so the list shows the current mList. Load-more is turned off
		// because the page holds a single bean.
		usercommentAdapter = new UserCommentAdapter(this,
				mList, this, colorValue);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);// 设置是否可以滚动
		mListView.setmenuTop(menu_top);
		mListView.setAdapter(usercommentAdapter);
		SetTopInfo();
	}

	/**
	 * 加载头布局
	 */
	private void addHeadView() {
		mHandler = new Handler();
		mListView = (PullToZoomListView) findViewById(R.id.conselor_pulltozoom);
		mListView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		mListView.getHeaderView().setImageDrawable(
				TopBar.getTopBanner(CounselorPersonalActivity.this, 0));
		// The zooming header is 260 dp tall, converted to pixels for this screen.
		mListView.setmHeaderHeight(MeasureUtil.dip2px(
				CounselorPersonalActivity.this, 260));
		View mHeaderView = getLayoutInflater().inflate(
				R.layout.layout_top_userinfo, null);
		tvCounselorName = (TextView) mHeaderView
				.findViewById(R.id.tv_counselor_name);
		tvCounselorGender = (TextView) mHeaderView
				.findViewById(R.id.tv_counselor_gender);
		tvCounselorLocal = (TextView) mHeaderView
				.findViewById(R.id.tv_counselor_local);
		head_img = (RoundedImageView) mHeaderView
				.findViewById(R.id.img_counselor_headpic);
		head_img.setOnClickListener(this);

		// The info view is placed over the banner inside the header container before setHeaderView
		// is called.
		mListView.getHeaderContainer().addView(mHeaderView);
		mListView.setHeaderView();
	}

	/**
	 * 设置头布局信息
	 */
	private void SetTopInfo() {
		// Relies on mList having at least one entry; setView is reached only after the cache or a
		// reply has put one there. An empty avatar leaves the default image in place.
		if (!TextUtils.isEmpty(mList.get(0).avatars)) {
			new ImageLoader(CounselorPersonalActivity.this).displayImage(
					mList.get(0).avatars, head_img);
		}
		tvCounselorName.setText(mList.get(0).nickname);
		int sex = mList.get(0).sex;
		// Gender code 1 shows male, 2 shows female and any other value shows unknown. A null city
		// shows a default country.
		if (sex == 1) {
			tvCounselorGender.setText("男");
		} else if (sex == 2) {
			tvCounselorGender.setText("女");
		} else {
			tvCounselorGender.setText("未知");
		}
		if (mList.get(0).city != null) {
			tvCounselorLocal.setText(mList.get(0).city);// 位置
		} else {
			tvCounselorLocal.setText("中国");// 位置
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more is turned off in setView, so this only stops the indicator after 1.5 seconds
		// without loading anything.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				mListView.stopLoadMore();
			}
		}, 1500);

	}

	/**
	 * 页面事件 扩展点击 电话咨询、聊天咨询、评价、个人简介等
	 */
	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.img_counselor_headpic: // 咨询师头像

			/**
			 * 跳到咨询师个人信息界面
			 */
			Intent InfoIntent = new Intent(
					CounselorPersonalActivity.this,
					CounselorPersonalInfoActivity.class);
			InfoIntent.putExtra(CST.CONSULTANT_ID, ConsultantId);
			startActivity(InfoIntent);

			break;

		case R.id.img_consult_way: // 前往付款

			// Reads the state, prices, certificate status and certificate from tags on the tapped
			// view. Each tag must hold the cast type, since a missing Integer or Float tag fails
			// on unboxing. These values go with the name and avatar from mList to
			// UserApi.ConsultWaySelect.
			int state = (Integer) v.getTag(R.id.consultState);
			float price = (Float) v.getTag(R.id.PRICE);
			int cert_status = (Integer) v.getTag(R.id.CERT_STATUS);
			String price2 = (String) v.getTag(R.id.PRICE2);
			String Nickname = mList.get(0).nickname;
			String avatars = mList.get(0).avatars;
			String certificate = (String) v.getTag(R.id.Certificate);
			UserApi.ConsultWaySelect(CounselorPersonalActivity.this, state,
					ConsultantId + "", price, price2, cert_status, avatars,
					certificate, Nickname);

			break;

		case R.id.tv_pay_help: // 支付方法
			intent.setClass(CounselorPersonalActivity.this,
					UsingHelpActivity.class);
			// 当跳转到新的页面时打开新的activity 并关闭之前的实例所在的栈
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(CST.JSON_ID, CST.HELP_PAY_ID);
			startActivity(intent);

			break;

		case R.id.lt_counselor_info: // 跳转到咨询师详细信息页面
			Intent infointent = new Intent(
					CounselorPersonalActivity.this,
					CounselorPersonalInfoActivity.class);
			infointent.putExtra(CST.CONSULTANT_ID, ConsultantId);
			startActivity(infointent);

			break;
		case R.id.lt_notes: // 跳转到咨询师小本子页面
			Intent NotesIntent = new Intent(
					CounselorPersonalActivity.this,
					NoteActivity.class);
			// The id is sent as a string here, unlike the int passed to
			// CounselorPersonalInfoActivity.
			NotesIntent.putExtra(CST.CONSULTANT_ID, ConsultantId + "");
			NotesIntent.putExtra(CST.USERNICKNAME, nickname);
			startActivity(NotesIntent);

			break;
		case R.id.lt_note_latest: // 笔记条目点击后进入
			// The diary id comes from a tag set on the tapped note row.
			int diary = (Integer) v.getTag(R.id.Diaryid);
			Intent itemIntent = new Intent(
					CounselorPersonalActivity.this,
					MentalityNoteDetailsActivity.class);
			itemIntent.putExtra(CST.CONSULTANT_ID, ConsultantId + "");
			itemIntent.putExtra(CST.DIARY_ID, diary);
			startActivity(itemIntent);

			break;

		case R.id.rlt_serve_evaluates: // 跳转到咨询师评论页面

			Intent evaluateIntent = new Intent(
					CounselorPersonalActivity.this,
					CounselorEvaluateActivity.class);
			// Sent as a string because CounselorEvaluateActivity reads this extra with
			// getStringExtra.
			evaluateIntent.putExtra(CST.COUNSELOR_ID, ConsultantId + "");
			startActivity(evaluateIntent);
			break;
		}
	}

	/**
	 * 从网络请求数据
	 */
	private void StartGetData() {

		// No parameters are sent; the URL's id selects the consultant.
		Map<String, String> map = new HashMap<String, String>();

		new WebServiceUtil().getJsonFormNet(
				CounselorPersonalActivity.this, map 
				,"https://www.counsel-app.example/public/consultant/home/id/" + ConsultantId,
				openDialog, new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						consultantHomebean = new JSONUtil<ConsultantHomeBean>()
								.JsonStrToObject(json, ConsultantHomeBean.class);
						if (null != consultantHomebean) {
							// Only status 0 updates the page. A failed parse or any other status
							// leaves the cached view, if any, as it was.
							if (consultantHomebean.status == 0) {
								// Emptied so the page holds just the new bean.
								if (mList.size() > 0) {
									mList.clear();
								}
								mList.add(consultantHomebean);
								nickname = consultantHomebean.nickname;
								setView();// 显示数据
								
								// Runs after display; the thread reads consultantHomebean when it
								// starts, not when it is created.
								SaveData();// 存储数据
							}
						}
					}

				});

	}

	/**
	 * 缓存化数据
	 * 
	 */
	private void SaveData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<ConsultantHomeBean> counselorList = counselorDb
						.findAllByWhere(ConsultantHomeBean.class,
								"consult_id = " + ConsultantId);
				// Updates the cached row for this consultant if one exists, otherwise inserts a
				// new one.
				if (counselorList.size() != 0) {
					// 加锁防止多线程操作
					synchronized (CounselorPersonalActivity.this) {
						// consult_id is set to the string form of ConsultantId before writing,
						// which matches the query judgeDisplayData uses.
						consultantHomebean.consult_id = ConsultantId + "";
						counselorDb.update(consultantHomebean,"consult_id = "+ ConsultantId);

					}
				} else {
					// 加锁防止多线程操作
					synchronized (CounselorPersonalActivity.this) {

						consultantHomebean.consult_id = ConsultantId + "";

						counselorDb.save(consultantHomebean);
					}
				}
			}
		}).start();
	}

	/**
	 * 判断是显示数据库数据，还是网络数据
	 */
	private void judgeDisplayData() {
	         List<ConsultantHomeBean> cacheList=counselorDb.findAllByWhere(ConsultantHomeBean.class, "consult_id = "+ ConsultantId);
				if (cacheList.size() != 0) {
					// mList now points at the list returned by the database; a later reply clears
					// and refills that same list.
					mList = cacheList;
					nickname = mList.get(0).nickname;
					setView();
					// 不需要弹出对话框
					openDialog = false;
					// Cached data is shown first, and the network refresh follows only when
					// online. With no cache and no network, the page stays empty.
					if (NetWorkManager
							.isOnLine(CounselorPersonalActivity.this)) {
						StartGetData();
					}
				} else {
					if (NetWorkManager
							.isOnLine(CounselorPersonalActivity.this)) {
						StartGetData();
					}
				}
	}
}
