/*
 * Paged list of the user's help requests. StartGetData asks for the current page with the stored
 * session id and merges the reply into mList: page 1 replaces the list, later pages are appended.
 * canLoadData keeps one request running at a time, so onRefresh and onLoadMore only stop the
 * header or footer animation while a request is in flight. Load more stays enabled only while the
 * last page came back full.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.os.Bundle;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.HelpRecordAdapter;
import com.zaltevel.cloudtree.bean.QuickHelpBean;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.untils.cst.CST_url;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.ErrorHint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的求助记录
 * Lists the quick-help requests the user published (fast_hollow), 10 a page, with pull to refresh
 * and load more.
 */
public class HelpRecordActivity extends Activity implements XListView.IXListViewListener {

	private XListView xlistview;
	private HelpRecordAdapter helpRecordAdapter;
	private List<QuickHelpBean.HelpInfo> mList = new ArrayList<QuickHelpBean.HelpInfo>();
	private String SessionId;
	/**
	 * Page to request next; a failed load more sets it back by one.
	 */
	private int page = 1;
	/**
	 * Passed as the getJsonFormNet flag, true only until the first response arrives.
	 */
	private boolean isFirst = true;
	/**
	 * Cleared when a request starts and set again only at the end of its callback.
	 */
	private boolean canLoadData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_record);
		TopBar.back(this);
		TopBar.setTitle(this, "我的求助");
		SessionId = new SharePreferencesUser(this).GetSessionId();
		xlistview = (XListView) findViewById(R.id.lv_help_record);
		xlistview.setPullRefreshEnable(true);
		// Load more starts off and is turned on once a response brings a full page.
		xlistview.setPullLoadEnable(false);
		xlistview.setAutoLoadEnable(false);
		xlistview.setXListViewListener(this);
		helpRecordAdapter = new HelpRecordAdapter(this, mList);
		xlistview.setAdapter(helpRecordAdapter);
		StartGetData();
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

	private void StartGetData() {
		canLoadData = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		// The page number is appended directly to the URL, e.g. page 2 requests FAST_HOLLOW_INDEX
		// followed by "2".
		new WebServiceUtil().getJsonFormNet(this, map, CST_url.FAST_HOLLOW_INDEX + page, isFirst,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						isFirst = false;
						QuickHelpBean bean = new JSONUtil<QuickHelpBean>().JsonStrToObject(json,
								QuickHelpBean.class);
						if (bean != null && bean.status == 0 && bean.list != null) {
							// A fresh first page replaces everything; a later page that comes back
							// empty only shows the no-more toast.
							if (page == 1) {
								mList.clear();
							} else if (bean.list.size() == 0) {
								Validate.Toast(HelpRecordActivity.this, "没有更多了!");
							}
							mList.addAll(bean.list);
							helpRecordAdapter.notifyDataSetChanged();
							// 不足一页说明已全部加载
							xlistview.setPullLoadEnable(bean.list.size() >= CST.PAGE_COUNT);
						} else {
							// Undoing the increment lets the next load more ask for the same page
							// again; page 1 stays 1.
							if (page > 1) {
								page--;
							}
							if (bean != null) {
								Validate.Toast(HelpRecordActivity.this, bean.msg);
							}
						}
						// With an empty list the hint gets 1 when the reply could not be parsed
						// and 0 otherwise.
						if (mList.size() == 0) {
							ErrorHint.showErrorHint(HelpRecordActivity.this, bean == null ? 1 : 0,
									"暂无求助记录");
						} else {
							ErrorHint.dismissErrorHint(HelpRecordActivity.this);
						}
						// Both animations are stopped because the same callback serves refresh and
						// load more.
						xlistview.stopRefresh();
						xlistview.stopLoadMore();
						canLoadData = true;
					}
				});
	}

	@Override
	public void onRefresh() {
		if (canLoadData) {
			page = 1;
			StartGetData();
		} else {
			xlistview.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (canLoadData) {
			// The page is advanced before the request, and the callback's failure branch rolls it
			// back.
			page++;
			StartGetData();
		} else {
			xlistview.stopLoadMore();
		}
	}
}
