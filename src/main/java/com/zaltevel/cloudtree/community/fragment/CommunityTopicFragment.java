/*
 * Shows a paged list of community topics in a pull-to-refresh list, filled from a cached JSON
 * response and from the network. onResume rebuilds the view references each time; while isFirst is
 * set (the constructor sets it) it checks the cache, and otherwise it fetches the current page
 * directly. startGetData sends the session id, when there is one, to a page-numbered endpoint. On
 * status 0 it replaces the list for page 1 or appends to it for later pages, and it caches only
 * page 1. The fetch, refresh and load-more paths share the page counter, the mList that backs the
 * adapter, and the canLoadData flag.
 */
package com.zaltevel.cloudtree.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.TopicAdapter;
import com.zaltevel.cloudtree.bean.CommunityTopicBean;
import com.zaltevel.cloudtree.bean.CommunityTopicBean.Topic;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.pullrefresh.XListView.IXListViewListener;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.utils.WebServiceUtil.HttpCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityTopicFragment extends Fragment implements IXListViewListener, OnClickListener {
	private View mView;
	private String SessionId;
	/**
	 * isOpen is passed to getJsonFormNet as a flag, and every assignment shown sets it to false.
	 */
	private boolean isOpen, isFirst;
	private List<Topic> mList = new ArrayList<Topic>();
	/**
	 * Holds the 1-based page number that is appended to the endpoint path. A failed load-more
	 * rolls it back, so it stays at the last page that loaded.
	 */
	private int page = 1;
	private XListView topicListView;
	private TopicAdapter topicAdapter;
	/**
	 * Cleared when a request starts and set again in its callback, so onRefresh and onLoadMore do
	 * nothing while a response is pending.
	 */
	private boolean canLoadData = true;
	private CacheDataManage topicCacheDataManage;
	private TextView tv_error_hint_topic;

	public CommunityTopicFragment() {
		isFirst = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_community_topic, null);
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The session id is read once at creation; when it is empty, the request goes out without
		// the session parameter.
		SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
		topicCacheDataManage = new CacheDataManage(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// initView runs on every resume, finding the views again and setting the hint text back to
		// the loading message before any data arrives.
		initView();
		if (isFirst) {
			judgeDisplayData();
		} else {
			startGetData();
		}
	}

	private void startGetData() {
		canLoadData = false;
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(SessionId)) {
			map.put(CST.JSON_SESSIONID, SessionId);
		}
		new WebServiceUtil()
				.getJsonFormNet(getActivity(), map, "https://www.community-app.example/api/community/topic/p/"
						+ page, isOpen, new HttpCallBack() {
					@Override
					public void callback(String result) {
						CommunityTopicBean communitytopicBean = new JSONUtil<CommunityTopicBean>()
								.JsonStrToObject(result,
										CommunityTopicBean.class);
						if (communitytopicBean != null) {
							switch (communitytopicBean.status) {
							case 0:
								// Only a page-1 response is cached, so the cache holds the first
								// page, which judgeDisplayData shows before it goes online.
								if (page == 1) {
									topicCacheDataManage.CacheData(result,
											CST.CACHE_TOPIC_COMMUNITY);
								}
								if (page == 1) {
									if (mList != null) {
										mList.clear();
									}
								}
								if (communitytopicBean.topic != null) {
									mList.addAll(communitytopicBean.topic);
								}
								// Pull-to-load is enabled only when more than nine topics are
								// held; for example, a first page of 10 enables it, while 7
								// disables it.
								if (mList.size() > 9) {
									topicListView.setPullLoadEnable(true);
								} else {
									topicListView.setPullLoadEnable(false);
								}
								// The adapter is created on the first successful result and wraps
								// mList itself, so later changes need only a notify.
								if (topicAdapter != null) {
									topicAdapter.notifyDataSetChanged();
								} else {
									SetView();
								}
								break;
							default:
								// On a non-zero status a load-more page is handed back; for
								// example, if page 3 fails, page returns to 2 and the next
								// load-more asks for 3 again.
								if (page > 1) {
									page--;
								}
								break;
							}
						} else {
							if (page > 1) {
								page--;
							}
							// A null bean also shows the load-failure text in the empty view.
							tv_error_hint_topic.setText("加载失败");
						}
						// These calls run for every response, so both spinners stop and loading is
						// allowed again.
						topicListView.stopRefresh();
						topicListView.stopLoadMore();
						canLoadData = true;
					}
				});
	}

	// 判断展示那种数据
	private void judgeDisplayData() {
		String cacheData = topicCacheDataManage
				.getCacheData(CST.CACHE_TOPIC_COMMUNITY);
		if (!TextUtils.isEmpty(cacheData)) {
			// Cached page one is shown at once, and a page-1 fetch then replaces it if the device
			// is online.
			isOpen = false;
			page = 1;
			userCacheData(cacheData);
			if (NetWorkManager.isOnLine(getActivity())) {
				startGetData();
			}
		} else {
			if (NetWorkManager.isOnLine(getActivity())) {
				startGetData();
			} else {
				tv_error_hint_topic.setText("网络连接失败,请连接后重试");
			}
		}
	}

	// 使用缓存数据
	private void userCacheData(String cacheData) {
		CommunityTopicBean communitytopicBean = new JSONUtil<CommunityTopicBean>()
				.JsonStrToObject(cacheData, CommunityTopicBean.class);
		if (communitytopicBean != null) {
			// Only status 0 changes the list; any other status leaves it as it was.
			switch (communitytopicBean.status) {
			case 0:
				if (page == 1) {
					if (mList != null) {
						mList.clear();
					}
				}
				if (communitytopicBean.topic != null) {
					mList.addAll(communitytopicBean.topic);
				}
				if (mList.size() > 9) {
					topicListView.setPullLoadEnable(true);
				} else {
					topicListView.setPullLoadEnable(false);
				}
				if (topicAdapter != null) {
					topicAdapter.notifyDataSetChanged();
				} else {
					SetView();
				}
				break;
			}
		}
	}

	private void initView() {
		LinearLayout lt_error_hint_topic = (LinearLayout) mView
				.findViewById(R.id.lt_error_hint_topic);
		tv_error_hint_topic = (TextView) mView
				.findViewById(R.id.tv_error_hint_topic);
		topicListView = (XListView) mView
				.findViewById(R.id.xlistView_community_topic);
		// The error hint layout is shown while the list has no items or no adapter.
		topicListView.setEmptyView(lt_error_hint_topic);
		topicListView.setPullRefreshEnable(true);
		topicListView.setPullLoadEnable(true);
		topicListView.setAutoLoadEnable(false);
		topicListView.setXListViewListener(this);
		tv_error_hint_topic.setText("正在加载");
	}

	private void SetView() {
		// The fragment is handed to the adapter as its click listener, which onClick below relies
		// on.
		topicAdapter = new TopicAdapter(getActivity(), mList, this);
		topicAdapter.notifyDataSetChanged();
		topicListView.setAdapter(topicAdapter);
	}

	@Override
	public void onRefresh() {
		if (canLoadData) {
			// A refresh resets to page 1, so the callback clears the list and caches the result
			// again.
			page = 1;
			isOpen = false;
			startGetData();
		}
	}

	@Override
	public void onLoadMore() {
		if (canLoadData) {
			page++;
			isOpen = false;
			startGetData();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rlt_topic_item:
			// The R.id.TopicId tag is unboxed as an Integer and passed to TopicContentActivity
			// under CST.TOPIC_ID.
			int topicId = (Integer) view.getTag(R.id.TopicId);
			Intent topic = new Intent(getActivity(), TopicContentActivity.class);
			topic.putExtra(CST.TOPIC_ID, topicId);
			startActivity(topic);
			break;
		}
	}
}
