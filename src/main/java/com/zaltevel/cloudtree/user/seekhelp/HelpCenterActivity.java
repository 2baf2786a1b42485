/*
 * Shows a paged, pull-to-refresh list of help posts, filling it first from cached JSON and then
 * from the server. onRefresh reloads page 1 and replaces the list, while onLoadMore asks for the
 * next page and appends it. StartGetData serves both paths: the canLoadData flag blocks
 * overlapping requests until the callback returns, and the page number is rolled back when a
 * load-more fails. Each successful page-1 response is cached for the next launch. One click
 * listener, shared by the top bar and the adapter's rows, routes taps to publishing, post details
 * or a member's post list by view id.
 */
package com.zaltevel.cloudtree.user.seekhelp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.HelpCenterAdapter;
import com.zaltevel.cloudtree.bean.MyTreeHoleBean;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.CustomLinearLayout;
import com.zaltevel.cloudtree.view.ErrorHint;
import com.zaltevel.cloudtree.view.PullToZoomListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HelpCenterActivity extends Activity implements XListView.IXListViewListener {
	private XListView xlistview;
	/**
	 * Rows shown by the adapter; replaced whole on page 1 and appended to on later pages.
	 */
	private List<MyTreeHoleBean.Hollow> mList = new LinkedList<MyTreeHoleBean.Hollow>();
	private HelpCenterAdapter helpCenterAdapter;
	/**
	 * 1-based page number put in the request path; it is raised before a load-more request and
	 * lowered again if that request fails.
	 */
	private int page = 1;
	/**
	 * Tells the shared callback whether the response is a next page to append (true) or page 1 to
	 * replace the list (false).
	 */
	private boolean isMore = false;
	private MyTreeHoleBean treeholebean;
	private PullToZoomListView mListView;
	private View view;
	private CustomLinearLayout mlistview;
	private String sid;
	/**
	 * Passed as the open flag of getJsonFormNet; only a first request made without cached data
	 * sends true, and every refresh or load-more sends false.
	 */
	private boolean isOpen=true;
	private Handler mHandler;
	private TextView menu_top_right;
	private CacheDataManage mCacheDataManage;
	/**
	 * Set false while a request is in flight and back to true at the end of its callback, so
	 * refresh and load-more are ignored in the meantime.
	 */
	private boolean canLoadData=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treehole);
		initActivity();
	}

	/**
	 * SetView must run before judgeDisplayData, and the cache manager must be created before it,
	 * because the cache and network paths both use xlistview and mCacheDataManage.
	 */
	private void initActivity() {
		sid = new SharePreferencesUser(this).GetSessionId();
		TopBar.back(this);
		TopBar.setTitle(this, "求助广场");
		menu_top_right = (TextView) findViewById(R.id.menu_top_right);
		menu_top_right.setOnClickListener(mOnclickListener);
		menu_top_right.setVisibility(View.VISIBLE);
		menu_top_right.setText("发表");
		SetView();
		mCacheDataManage=new CacheDataManage(this);
		judgeDisplayData();
		
	}

	@Override
	protected void onPause() {
		UserApi.setUmengStaticOnPause(this);
		super.onPause();
	}
	
	
	private void SetView() {
		mHandler = new Handler();
		xlistview = (XListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		xlistview.setAutoLoadEnable(true);
		xlistview.setXListViewListener(this);
	}

	/**
	 * Builds a fresh adapter over the current mList each time, so a new list reference gets a new
	 * adapter rather than an update of the old one.
	 */
	private void fillData() {
		helpCenterAdapter = new HelpCenterAdapter(this, mList, 1,mOnclickListener,-1);
		helpCenterAdapter.notifyDataSetChanged();
		xlistview.setAdapter(helpCenterAdapter);
	}


	@Override
	protected void onResume() {
		super.onResume();
		UserApi.setUmengStaticOnResume(this);
	}

	@Override
	public void onLoadMore() {
		// Ignored while a request is pending, so page is not raised twice for one request.
		if(canLoadData==false){
			return;
		}
		isOpen = false;
		page++;
		isMore = true;
		StartGetData();
	}

	@Override
	public void onRefresh() {
		// Resets to page 1 so the callback clears and replaces the list instead of appending.
		if(canLoadData==false){
			return;
		}
		isOpen = false;
		page = 1;
		isMore = false;
		StartGetData();
	}

	/**
	 * Ends both list animations whatever the outcome, so the pull header and footer never stay
	 * spinning.
	 */
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
	}

	
	/**
	 * Clears canLoadData first; every response, including an unparsable one, reaches the lines
	 * that set it back to true.
	 */
	private void StartGetData() {
		canLoadData=false;
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, sid);
		WebServiceUtil wbs = new WebServiceUtil();
		wbs.getJsonFormNet(this, map, "https://www.seekhelp.example/api/hollow/index/p/" + page, isOpen,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						treeholebean = new JSONUtil<MyTreeHoleBean>()
								.JsonStrToObject(json, MyTreeHoleBean.class);
						// A failed or unparsable load-more lowers page again, so the next pull
						// asks for the same page, e.g. page 3 fails and page goes back to 2.
						if (isMore && (treeholebean == null || treeholebean.status != 0)) {
							page--;
						}
						if (treeholebean != null) {
							if (treeholebean.status == 0) {
								if (isMore == false) {
									if (treeholebean.hollow != null) {
										// Only a successful page-1 response is cached, so the
										// cache always holds a first page.
										mCacheDataManage.CacheData(json, CST.CACHE_TREEHOLE);
										ErrorHint.dismissErrorHint(HelpCenterActivity.this);
										xlistview.setVisibility(View.VISIBLE);
										if (mList != null) {
											mList.clear();
										}
										mList = treeholebean.hollow;
										// A page shorter than CST.PAGE_COUNT is taken as the last
										// one, so pull-to-load is turned off; a full page turns it
										// back on.
										if (mList.size() < CST.PAGE_COUNT) {
											xlistview.setPullLoadEnable(false);
										} else {
											xlistview.setPullLoadEnable(true);
										}
										fillData();
									}
								} else {
									// An empty next page also rolls page back, so a later pull
									// asks for the same page again.
									if (treeholebean.hollow == null) {
										Validate.Toast(HelpCenterActivity.this, "全部加载完成");
										page--;
									}else{
										mList.addAll(treeholebean.hollow);
										List<MyTreeHoleBean.Hollow> counselorList=new LinkedList<MyTreeHoleBean.Hollow>();
										counselorList.addAll(mList);
										helpCenterAdapter.addData(counselorList);
									}
								}
								
							} else {
								// The error hint replaces the list only when nothing is shown;
								// with rows already there, a failed request leaves them visible.
								if (mList.size() == 0) {
									ErrorHint.showErrorHint(
											HelpCenterActivity.this, 0,
											"网络异常，请连接后重试");
								}							
							}
						}
						onLoad();
						canLoadData=true;
					}
				});
	}
	
	/**
	 * Same page-1 handling as a fresh response, but it neither writes the cache nor clears an
	 * error hint.
	 */
	private void useCacheData(String json){
		treeholebean = new JSONUtil<MyTreeHoleBean>()
		.JsonStrToObject(json, MyTreeHoleBean.class);
		if (treeholebean != null&&treeholebean.hollow!=null) {				
				mList = treeholebean.hollow;
				if (mList.size() < CST.PAGE_COUNT) {
					xlistview.setPullLoadEnable(false);
				} else {
					xlistview.setPullLoadEnable(true);
				}
				fillData();
		}
	}

	
	/**
	 * Stops any audio the adapter is playing when the screen leaves view; the adapter is null
	 * until the first fillData.
	 */
	protected void onStop() {
		if(helpCenterAdapter!=null)
		{
			helpCenterAdapter.stopAudioplayer();
		}
		super.onStop();
	}
	
	/**
	 * Cached data is shown first, then refreshed from the server if online; with no cache and no
	 * network the error hint is shown instead.
	 */
	private void judgeDisplayData() {
		String cacheData = mCacheDataManage.getCacheData(CST.CACHE_TREEHOLE);
		if (!TextUtils.isEmpty(cacheData)) {
			useCacheData(cacheData);
			// After cached rows are shown, the follow-up request passes false as its open flag.
			isOpen=false;
			if (NetWorkManager.isOnLine(this)) {
				StartGetData();
			}
		} else if (NetWorkManager.isOnLine(this)) {
			StartGetData();
		} else{
			if (mList.size() == 0) {
			ErrorHint.showErrorHint(HelpCenterActivity.this, 0,
					"网络异常，请连接后重试");
		}	
		}
	}


	/**
	 * Shared by the top-bar button and by the views the adapter binds, so rows must use these ids
	 * for taps to be handled.
	 */
	View.OnClickListener mOnclickListener = new View.OnClickListener() {

		
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.menu_top_right:
				if (UserApi.isLogin(HelpCenterActivity.this, "您尚未登录,请登录后重试")) {
					ToActivity.startActivity(HelpCenterActivity.this,
							PublishSeekHelpActivity.class, false);
				}
				break;
			case R.id.lt_adapter_help_center:
			case R.id.rlt_user_info:
				// Rows must set R.id.Hollowid to an Integer; a missing tag fails when it is
				// unboxed.
				int hollowId = (Integer) v.getTag(R.id.Hollowid);
				Intent intent=new Intent(HelpCenterActivity.this, SeekHelpDetailsActivity.class);
				intent.putExtra(CST.HOLLOWID, hollowId);
				startActivity(intent);
				break;
			case R.id.img_user_headpic:
				String member_Id = (String) v.getTag(R.id.tag_member_id);
				intent = new Intent(HelpCenterActivity.this,
						MyHelpListActivity.class);
				intent.putExtra(CST.MEMBER_ID, member_Id);
				startActivity(intent);
				break;
			// Opens the same detail screen as a row tap, but adds JSON_TYPE 1 to the intent.
			case R.id.lt_phone_talk_top:
				int hollow_Id = (Integer) v.getTag(R.id.Hollowid);
				intent=new Intent(HelpCenterActivity.this, SeekHelpDetailsActivity.class);
				intent.putExtra(CST.HOLLOWID, hollow_Id);
				intent.putExtra(CST.JSON_TYPE, 1);
				startActivity(intent);
				break;
			default:
				break;
			}

		}
	};

	
}
