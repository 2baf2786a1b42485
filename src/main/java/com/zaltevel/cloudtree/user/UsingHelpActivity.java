/*
 * Help list screen. helpId is read from the intent, then judgeDisplayData shows cached JSON first
 * if there is any and fetches fresh data when online. Both paths fill mList and rebuild the
 * adapter through fillData. The entry whose id equals helpId is expanded and scrolled to. The
 * loading dialog is shown only when there was no cache to display.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.UsingHelpAdapter;
import com.zaltevel.cloudtree.bean.UsingHelpBean;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UsingHelpActivity extends Activity{
	
	private XListView xlistview;
	
	private UsingHelpAdapter usinghelpadapter;
	
	/**
	 * Shared by the cache and network paths; the network path clears it first, so entries are not
	 * listed twice.
	 */
	private List<UsingHelpBean.Help> mList = new LinkedList<UsingHelpBean.Help>();
	
	private int colorValue;
	
	private CacheDataManage mCacheDataManage;
	
	private String sessionId;
	
	/**
	 * Starts true and becomes false once cached data is on screen, so a background refresh shows
	 * no loading dialog.
	 */
	private boolean isOpenDialog = true;
	
	private Handler mHandler;
	
	/**
	 * -1 means no entry matched. Otherwise it is the index of the last entry whose id equals
	 * helpId, because the loop does not stop at the first match. Example: helpId 7 with ids [3, 7,
	 * 9] gives 1.
	 */
	private int position = -1;
	
	/**
	 * -1 when the intent has no CST.JSON_ID extra; then only an entry with id -1 could match.
	 */
	private int helpId;

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usinghelp);
		// initData must run first so helpId is set before judgeDisplayData matches entries.
		initData();
		initActivity();
	}

	private void initData() {
		helpId = getIntent().getIntExtra(CST.JSON_ID, -1);
	}

	private void initActivity() {
		mCacheDataManage = new CacheDataManage(this);
		TopBar.back(this);
		TopBar.setTitle(this, "使用帮助");
		sessionId = new SharePreferencesUser(this).GetSessionId();
		colorValue = R.color.background_green;
		setView();
		judgeDisplayData();
	}
	
	@Override
	protected void onPause() {
		UserApi.setUmengStaticOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		UserApi.setUmengStaticOnResume(this);
		super.onResume();
	}
	
	private void setView(){
		mHandler = new Handler();
		xlistview = (XListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
		// Pull-to-refresh, load-more and auto-load are all off, so the list changes only through
		// fillData.
		xlistview.setPullRefreshEnable(false);
		xlistview.setPullLoadEnable(false);
		xlistview.setAutoLoadEnable(false);
	}
	
	
	private void fillData(){
		// A new adapter is built on every fill from the current mList and the color resource id.
		usinghelpadapter = new UsingHelpAdapter(this, mList,colorValue);
		usinghelpadapter.notifyDataSetChanged();
		xlistview.setAdapter(usinghelpadapter);
		if(position > -1){
			usinghelpadapter.visibleItem(position);
			// The list selection index is one past the data index; for example, position 1 scrolls
			// to selection 2.
			xlistview.setSelection(position + 1);
		}
		
	}
	
	private void getHelpInfo() {
		Map<String, String> map = new HashMap<String, String>();
		WebServiceUtil wbs = new WebServiceUtil();
		String str = "https://www.app-host.example/api/passport/help_list";
		wbs.getJsonFormNet(this, map, str, isOpenDialog,new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						UsingHelpBean helpBean = new JSONUtil<>().JsonStrToObject(json, UsingHelpBean.class);
						if (helpBean != null && helpBean.status == 0) {
							// Only a reply with status 0 is cached, under CST.CACHE_USEHELP, and
							// it becomes the cache data shown on the next launch.
							mCacheDataManage.CacheData(json,CST.CACHE_USEHELP);
							// fresh data replaces the entries shown from the cache
							mList.clear();
							// Reset so an index matched from cached data cannot survive if the
							// fresh list has no match.
							position = -1;
							mList.addAll(helpBean.help);
							int len = mList.size();
							for (int i = 0; i < len; i++) {
								if(mList.get(i).id == helpId){
									position = i;
								}
							}
							fillData();
						}
					}
				});
	}
	
	private void useCacheData(String json) {
		UsingHelpBean helpBean = new JSONUtil<>().JsonStrToObject(json, UsingHelpBean.class);
		if (helpBean != null && helpBean.status == 0) {
			// Appends without clearing; this runs once at startup, while mList is still empty.
			mList.addAll(helpBean.help);
			int len = mList.size();
			for (int i = 0; i < len; i++) {
				if(mList.get(i).id == helpId){
					position = i;
				}
			}
			fillData();
		}
	}

	private void judgeDisplayData() {
		String cacheData = mCacheDataManage.getCacheData(CST.CACHE_USEHELP);
		// Cache hit: show the cache, turn off the dialog, then refresh if online. Cache miss:
		// fetch with the dialog if online. Offline with no cache leaves the list empty.
		if (!TextUtils.isEmpty(cacheData)) {
			useCacheData(cacheData);
			isOpenDialog = false;
			if (NetWorkManager.isOnLine(this)) {
				getHelpInfo();
			}
		} else {
			if (NetWorkManager.isOnLine(this)) {
				getHelpInfo();
			}
		}
	}
}
