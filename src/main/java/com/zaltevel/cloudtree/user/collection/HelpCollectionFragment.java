/*
 * Shows the user's collected help posts in a pull-to-refresh list, first from cached JSON and then
 * from the server. initActivity sets up the list and calls judgeDisplayData, which picks cache,
 * network or an empty hint. StartGetData posts the session id for the current page. Its callback
 * either replaces mList and caches the JSON (refresh, page 1) or appends to the list (load more).
 * The canLoadData flag blocks overlapping requests, and page is rolled back when a load-more
 * fails. Row clicks open the detail screen or the poster's help list.
 */
package com.zaltevel.cloudtree.user.collection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.HelpCenterAdapter;
import com.zaltevel.cloudtree.bean.MyTreeHoleBean;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity;
import com.zaltevel.cloudtree.user.seekhelp.SeekHelpDetailsActivity;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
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

/**
 * 求助收藏列表
 */
public class HelpCollectionFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Pull-to-refresh list; its listener is this fragment, so pulls call onRefresh and onLoadMore.
	 */
	private XListView xlistview;
	private HelpCenterAdapter helpCenterAdapter;
	private MyTreeHoleBean treeholebean;
	private View view;
	private String sid;
	private List<MyTreeHoleBean.Hollow> mList = new LinkedList<MyTreeHoleBean.Hollow>();
	/**
	 * 1-based page number appended to the request URL.
	 */
	private int page = 1;
	private Handler mHandler;
	/**
	 * True while the current request is a load-more, so the callback appends instead of replacing.
	 */
	private boolean isMore = false;
	/**
	 * Passed as the fourth argument of getJsonFormNet; it stays true only until the first refresh,
	 * load-more or cache hit.
	 */
	private boolean isOpen = true;
	/**
	 * Cleared when a request starts and set again at the end of its callback, so pulls made
	 * meanwhile are ignored.
	 */
	private boolean canLoadData = true;
	private PullToZoomListView mListView;
    private CustomLinearLayout mlistview;
    LinearLayout lt_topbar;
    private CacheDataManage mCacheDataManage;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because initActivity looks up views from it later.
		view = inflater.inflate(R.layout.activity_treehole, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so view is already inflated when initActivity searches it.
		initActivity();
	}

	private void initActivity() {
		lt_topbar = (LinearLayout) view.findViewById(R.id.lt_topbar);
		lt_topbar.setVisibility(View.GONE);
		sid = new SharePreferencesUser(getActivity()).GetSessionId();
		SharePreferenceUtil share = new SharePreferenceUtil(getActivity());
		SharedPreferences prefs = share.getPreferences(CST.COLOR);
		// Falls back to the R.color.yellow resource id when no color has been stored.
		int color = prefs.getInt(CST.COLOR_VALUE, R.color.yellow);
		TopBar.setbackgroundColor(getActivity(), color);
		SetView();
		
		mCacheDataManage = new CacheDataManage(getActivity());
		// The cache manager and list must exist before this call, because useCacheData reads the
		// cache and configures xlistview.
		judgeDisplayData();
	}

	/**
	 * 设置界面
	 */
	private void SetView() {
		mHandler = new Handler();
		xlistview = (XListView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		xlistview.setAutoLoadEnable(true);
		xlistview.setXListViewListener(this);
	}

	private void fillData() {
		// A new adapter is built on every fill, over whatever list mList holds at that moment.
		helpCenterAdapter = new HelpCenterAdapter(getActivity(), mList, 2, mOnclickListener, -1);
		helpCenterAdapter.notifyDataSetChanged();
		xlistview.setAdapter(helpCenterAdapter);
	}

	// 监听事件
	View.OnClickListener mOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
				case R.id.lt_adapter_help_center:
				case R.id.rlt_user_info:
					// The cast expects the clicked view to carry an Integer under R.id.Hollowid.
					int hollowId = (Integer) v.getTag(R.id.Hollowid);
					intent = new Intent(getActivity(), SeekHelpDetailsActivity.class);
					intent.putExtra(CST.HOLLOWID, hollowId);
					startActivity(intent);
					break;
				case R.id.img_user_headpic:
					String member_Id = (String) v.getTag(R.id.tag_member_id);
					intent = new Intent(getActivity(), MyHelpListActivity.class);
					intent.putExtra(CST.MEMBER_ID, member_Id);
					startActivity(intent);
					break;
				case R.id.lt_phone_talk_top:
					int hollow_Id = (Integer) v.getTag(R.id.Hollowid);
					intent = new Intent(getActivity(), SeekHelpDetailsActivity.class);
					intent.putExtra(CST.HOLLOWID, hollow_Id);
					// Same detail screen as the row click, but with JSON_TYPE set to 1.
					intent.putExtra(CST.JSON_TYPE,  1);
					startActivity(intent);
					break;
			}
		}
	};

	@Override
	public void onLoadMore() {
		if (canLoadData) {
			isOpen = false;
			// Page is advanced before the request; the callback steps it back if nothing usable
			// arrives.
			page++;
			isMore = true;
			StartGetData();
		}
	}

	@Override
	public void onRefresh() {
		if (canLoadData) {
			isOpen = false;
			page = 1;
			isMore = false;
			StartGetData();
		}

	}

	/**
	 * Stops both indicators, because either a refresh or a load-more may be running.
	 */
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
	}

	/**
	 * 开始请求数据
	 */
	private void StartGetData() {
		canLoadData = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, sid);
		String url = "https://api.example/public/passport/collect_hollow/p/" + page;
		WebServiceUtil mWebServiceUtil = new WebServiceUtil();
		mWebServiceUtil.getJsonFormNet(getActivity(), map, url, isOpen,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						JSONUtil<MyTreeHoleBean> j = new JSONUtil<MyTreeHoleBean>();
						treeholebean = j.JsonStrToObject(json, MyTreeHoleBean.class);
						if (treeholebean != null) {
							// Status 0 is the only branch that shows or appends rows.
							if (treeholebean.status == 0) {
								if (!isMore) {
									if (treeholebean.hollow != null) {
										// Only first-page responses are cached, so the cache
										// always mirrors page 1.
										mCacheDataManage.CacheData(json, CST.CACHE_HELPCOLLECT);
										ErrorHint.dismissErrorHint(getActivity());
										xlistview.setVisibility(View.VISIBLE);
										if (mList.size() > 0) {
											mList.clear();
										}
										// 有数据
										mList = treeholebean.hollow;
										// A first page shorter than CST.PAGE_COUNT means there are
										// no further pages, so pull-to-load is turned off.
										if (mList.size() < CST.PAGE_COUNT) {
											xlistview.setPullLoadEnable(false);
										} else {
											xlistview.setPullLoadEnable(true);
										}
										fillData();
									}
								} else {
									// 加载更多
									if (treeholebean.hollow == null) {
										Validate.Toast(getActivity(), "全部加载完成");
										// Rolls page back so the next pull asks for the same page
										// again.
										page--;
									} else {
										// Appends the new rows, then passes the adapter a separate
										// list holding every row so far.
										mList.addAll(treeholebean.hollow);
										List<MyTreeHoleBean.Hollow> counselorList = new LinkedList<MyTreeHoleBean.Hollow>();
										counselorList.addAll(mList);
										helpCenterAdapter.addData(counselorList);
									}
								}
							} else {
								if (!isMore) {
									// 无数据
									mCacheDataManage.CacheData(json, CST.CACHE_HELPCOLLECT);
									xlistview.setVisibility(View.GONE);
									ErrorHint.showErrorHint(getActivity(), 0, "暂无收藏");
								}
								onLoad();
							}
						}
						// A load-more that failed to parse or returned a non-zero status also
						// undoes the earlier page++.
						if (isMore && (treeholebean == null || treeholebean.status != 0)) {
							page--;
						}
						onLoad();
						// Re-enables pulls only after the whole response has been handled.
						canLoadData = true;
					}
				});
	}
	
	/**
	 * 判断从网络中获取还是从本地中获取 
	 */
	private void judgeDisplayData() {
		// Cached data is shown first and then refreshed from the network when online; with no
		// cache and no connection, only the empty hint is shown.
		String data = mCacheDataManage.getCacheData(CST.CACHE_HELPCOLLECT);
		if (!TextUtils.isEmpty(data)) {
			useCacheData(data);
			// The network request that follows a cache hit is made with isOpen false.
			isOpen = false;
			if(NetWorkManager.isOnLine(getActivity())) {
				StartGetData();
			}
		} else {
			if (NetWorkManager.isOnLine(getActivity())) {
				StartGetData();
			} else {
				if (mList.size() == 0) {
					ErrorHint.showErrorHint(getActivity(), 0, "暂无收藏");
				}
			}
		}
	}

	/**
	 * 使用缓存中的数据
	 */
	private void useCacheData(String json) {
		// Parses the cached page-1 JSON with the same rules as a fresh refresh, but writes nothing
		// back to the cache.
		JSONUtil<MyTreeHoleBean> util = new JSONUtil<MyTreeHoleBean>();
		treeholebean = util.JsonStrToObject(json, MyTreeHoleBean.class);
		if (treeholebean != null) {
			if (treeholebean.hollow != null) {
				mList = treeholebean.hollow;
				if (mList.size() < CST.PAGE_COUNT) {
					xlistview.setPullLoadEnable(false);
				} else {
					xlistview.setPullLoadEnable(true);
				}
				fillData();
			} else {
				ErrorHint.showErrorHint(getActivity(), 0, "暂无数据");
			}
		}
	}

}
