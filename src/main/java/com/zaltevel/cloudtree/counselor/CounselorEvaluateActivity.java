/*
 * Shows one consultant's evaluations in a load-more list, drawing first on a local FinalDb cache
 * and then on the network. initActivity reads the consultant id and the theme and sets up the
 * list. judgeDisplayData then fills the list from cached rows and, when online, calls
 * startGetData. A first-page reply rebuilds the list, led by an entry made from the consultant's
 * own fields, and caches it on a background thread; later pages are appended. The fields p, isOpen
 * and canLoadData are shared between the scroll callbacks and the reply callback.
 */
package com.zaltevel.cloudtree.counselor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.CounselorEvaluateAdapter;
import com.zaltevel.cloudtree.bean.EvaluateBean;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.ErrorHint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 咨询师 评价列表
 * 
 */
public class CounselorEvaluateActivity extends Activity implements XListView.IXListViewListener {

	private XListView xlistview; // 评价列表

	private String consultantId;// 咨询师id
	private TextView menu_top_right;// 右上角成为写评价按钮
	private List list = new LinkedList();
	/**
	 * Page number sent in the request path. It starts at 1, is raised by onLoadMore and is lowered
	 * again when a later page comes back empty or unparsed.
	 */
	private int p = 1;

	/**
	 * Set to false before cache-backed or scroll-triggered requests, and back to true after each
	 * reply.
	 */
	private boolean isOpen = true;// 控制请求时是否弹出对话框

	private int colorValue;// 主题色
	private CounselorEvaluateAdapter counselorEvaluateAdapter;
	private Handler mHandler;
	private List<EvaluateBean.Evaluate> listEvaluate = new ArrayList<EvaluateBean.Evaluate>();// 数据集合
	private EvaluateBean bean;
	private String SessionId;
	/**
	 * Cleared in startGetData and set again only at the end of the reply callback.
	 */
	private boolean canLoadData = true;// 判断是否可以加载数据，防止刷新数据和加载数据同时发生回调，导致bug

	/**
	 * Opens the same counselor.db file that CounselorPersonalActivity uses; rows are looked up by
	 * consult_id.
	 */
	private FinalDb counselorDb;// 数据库
	private ListView mListView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usinghelp);
		initActivity();
	}
	@Override
	public void onPause() {
		UserApi.setUmengStaticOnPause(this);
		super.onPause();
	}
	@Override
	public void onResume() {
		UserApi.setUmengStaticOnResume(this);
		super.onResume();
	}
	/**
	 * 获取上个activity传过来的参数
	 */
	private void GetIntentData() {
		Intent intent = getIntent();
		consultantId = intent.getStringExtra(CST.COUNSELOR_ID);
	}

	/**
	 * 初始化 activity
	 */
	private void initActivity() {
		counselorDb = FinalDb.create(CounselorEvaluateActivity.this,
				"counselor.db");
		// 获取用户信息
		SessionId = new SharePreferencesUser(this).GetSessionId();
		// The intent extra must be read before judgeDisplayData, whose cache query and request URL
		// use consultantId.
		GetIntentData();
		TopBar.back(this);
		TopBar.setTitle(this, "评价");
		SharePreferenceUtil util = new SharePreferenceUtil(this);
		colorValue = util.getPreferences(CST.COLOR).getInt(CST.COLOR_VALUE,
				R.color.yellow);
		// The list view must exist before judgeDisplayData runs, because useCacheData and setView
		// use it.
		initListView();
		judgeDisplayData();

	}

	/**
	 * 初始化 刷新组件
	 */
	private void initListView() {
		mHandler = new Handler();
		xlistview = (XListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
		// 禁止刷新
		xlistview.setPullRefreshEnable(false);
		// 启用载入更多
		xlistview.setPullLoadEnable(true);
		xlistview.setAutoLoadEnable(true);
		xlistview.setXListViewListener(this);
	}

	/**
	 * 设置listview 的数据适配器
	 */
	private void setView() {
		// Each first-page load builds a new adapter over listEvaluate that replaces the previous
		// one; later pages go through addDate instead.
		counselorEvaluateAdapter = new CounselorEvaluateAdapter(this, listEvaluate,mOnClickListener);
		counselorEvaluateAdapter.notifyDataSetChanged();
		xlistview.setAdapter(counselorEvaluateAdapter);
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		//防止刷新数据和加载数据同时发生回调，导致bug
		if (canLoadData) {
			// A refresh restarts at page 1, which makes the reply callback clear and rebuild the
			// whole list.
			p = 1;
			isOpen = false;
			startGetData();
		}
		 
	}

	/**
	 * 加载数据
	 */
	@Override
	public void onLoadMore() {
		//防止刷新数据和加载数据同时发生回调，导致bug
		if (canLoadData) {
			// The page is advanced before the request, and the callback undoes this if the page
			// brings nothing. For example, p goes from 2 to 3 and back to 2, so the next scroll
			// asks for page 3 again.
			p++;
			isOpen = false;
			startGetData();
		}
		 
	}

	/**
	 * 从服务器获取评价列表
	 */
	private void startGetData() {
		// Blocks onRefresh and onLoadMore until this request's callback has run.
		canLoadData = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		new WebServiceUtil().getJsonFormNet(CounselorEvaluateActivity.this,
				map, "https://www.counsel-app.example/public/consultant/evaluate_list/"
						+ CST.COUNSELOR_ID + "/" + consultantId + "/p/" + p, isOpen,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						bean = new JSONUtil<EvaluateBean>()
								.JsonStrToObject(json, EvaluateBean.class);
						if (null != bean) {
							// Page 1 replaces the whole list. Its first row is a synthetic entry
							// built from the reply's consultant fields, with the certificate text
							// used as its content.
							if (p == 1) {
								listEvaluate.clear();
								EvaluateBean.Evaluate ev = new EvaluateBean.Evaluate();
								ev.nickname = bean.nickname;
								ev.avatars = bean.avatars;
								ev.score = bean.score;
								ev.content = bean.certificate;
								ev.consult_id= consultantId;
								listEvaluate.add(ev);
								if (bean.evaluate != null) {
									listEvaluate.addAll(bean.evaluate);
								} else {
									// With no evaluations, load-more is turned off and an
									// empty-state hint is shown, but the consultant row is still
									// displayed and cached.
									xlistview.setPullLoadEnable(false);
									if (p==1) {
										ErrorHint.showErrorHint(
												CounselorEvaluateActivity.this,
												0, "还没有评价");
									
									}
								}
								setView();// 显示数据
								SaveData();// 存储数据
							} else {
								// Pages after the first are appended through the adapter; an empty
								// page leaves the list unchanged.
								if (bean.evaluate != null) {
									counselorEvaluateAdapter.addDate(bean.evaluate);
								} else {
									p = p - 1;
								}

							}
						} else if (p > 1) {
							p = p - 1;
						}
						// Restores the dialog for the next request, ends the list's loading
						// indicators, then allows new scroll requests.
						isOpen = true;
						onLoad();
						canLoadData = true;
					}

				});
	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
	}

	/**
	 * 缓存列表
	 */
	private void SaveData() {
		// Copies the field into a final local, so the thread writes the reply it was started for
		// even if a later callback replaces bean.
		final EvaluateBean bean = this.bean;
		new Thread(new Runnable() {

			public void run() {
				List<EvaluateBean.Evaluate> evaluateList = counselorDb
						.findAllByWhere(EvaluateBean.Evaluate.class,
								"consult_id = " + consultantId);
				// Deletes this consultant's old cached rows first, so the cache holds only the
				// latest first page and not a mix of pages.
				if (evaluateList.size() > 0) {
					counselorDb.deleteByWhere(
							EvaluateBean.Evaluate.class,"consult_id = " + consultantId);
				}
				// Saves the same leading consultant entry that the callback put first in the list,
				// so loading from the cache restores the same layout.
				EvaluateBean.Evaluate ev = new EvaluateBean.Evaluate();
				ev.nickname = bean.nickname;
				ev.avatars = bean.avatars;
				ev.score = bean.score;
				ev.content = bean.certificate;
				ev.consult_id= consultantId;
				counselorDb.save(ev);
				if (bean.evaluate != null) {
					int size= bean.evaluate.size();
					for(int i=0;i<size;i++ ){
						// Tags each evaluation with consultantId so judgeDisplayData can find it
						// by consult_id.
						bean.evaluate.get(i).consult_id= consultantId;
						counselorDb.save(bean.evaluate.get(i));	
					}
				}

			}
		}).start();
	}

	/**
	 * 刷新数据
	 * 
	 * @param mlist
	 */
	private void useCacheData(List<EvaluateBean.Evaluate> mlist) {
		// Fewer cached rows than CST.PAGE_COUNT means the cached page was not full, so load-more
		// is turned off. The count includes the leading consultant entry.
		if (mlist.size() < CST.PAGE_COUNT) {
			xlistview.setPullLoadEnable(false);
		} else {
			xlistview.setPullLoadEnable(true);
		}
		// listEvaluate is empty at this point, because this runs only from judgeDisplayData before
		// any reply.
		listEvaluate.addAll(mlist);
		setView();

	}

	/**
	 * 判断是显示数据库数据，还是网络数据
	 */
	private void judgeDisplayData() {

		List<EvaluateBean.Evaluate> EvaluateList = counselorDb
				.findAllByWhere(EvaluateBean.Evaluate.class,
						"consult_id = " + consultantId);
		// If cached rows exist, they are shown at once and the network refresh runs without a
		// dialog. If not, nothing shows until a reply arrives. When offline, no request is made.
		if (EvaluateList.size() != 0) {
			useCacheData(EvaluateList);
			isOpen = false;
			if (NetWorkManager.isOnLine(CounselorEvaluateActivity.this)) {
				startGetData();
			}
		} else {
			if (NetWorkManager
					.isOnLine(CounselorEvaluateActivity.this)) {
				startGetData();
			}
		}

	}

	/**
	 * Passed to the adapter in setView; its only case opens PublishEvaluateActivity for this
	 * consultant.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent evaluateIntent;
			switch (v.getId()) {
			case R.id.menu_top_right:// 写评价
				evaluateIntent = new Intent(
						CounselorEvaluateActivity.this,
						PublishEvaluateActivity.class);
				evaluateIntent.putExtra(CST.COUNSELOR_ID, consultantId + "");
				startActivity(evaluateIntent);
				break;
			}

		}
	};
}
