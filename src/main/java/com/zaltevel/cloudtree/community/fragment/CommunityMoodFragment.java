/*
 * Shows a paged list of community mood posts in an XListView. When the activity is created,
 * judgeDisplayData shows the cached page-1 JSON if there is any and then fetches page 1 when
 * online. StartGetData is the one network path for that load, pull-to-refresh and load-more.
 * canLoadData blocks overlapping gesture requests, and a failed later page steps page back.
 * Tapping an avatar opens that member's help list.
 */
package com.zaltevel.cloudtree.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.MoodAdapter;
import com.zaltevel.cloudtree.bean.CommunityMoodBean;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社区心情列表
 * 
 */
public class CommunityMoodFragment extends Fragment implements
		XListView.IXListViewListener, View.OnClickListener {

	private View mView;
	private XListView moodListView;
	private MoodAdapter moodAdapter;
	/**
	 * Handed to the adapter and only ever cleared and refilled in place.
	 */
	private List<CommunityMoodBean.MoodList> mList = new ArrayList<CommunityMoodBean.MoodList>();
	private boolean canLoadData = true;
	private int page = 1;
	private CacheDataManage moodCacheData;
	private TextView tv_error_hint_mood;
	private String SessionId;
	/**
	 * Forwarded unchanged to getJsonFormNet; it is only ever set to false.
	 */
	private boolean isOpen = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be bound before judgeDisplayData, because it sets the hint and may create the
		// adapter on moodListView.
		initView();
		judgeDisplayData();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moodCacheData = new CacheDataManage(getActivity());
		// Read once; it is sent only when non-empty.
		SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_community_mood, null);
		return mView;
	}

	private void initView() {
		LinearLayout lt_error_hint_mood = (LinearLayout) mView
				.findViewById(R.id.lt_error_hint_mood);
		tv_error_hint_mood = (TextView) mView
				.findViewById(R.id.tv_error_hint_mood);
		moodListView = (XListView) mView
				.findViewById(R.id.xlistView_community_mood);
		moodListView.setPullRefreshEnable(true);
		// Load-more stays on after every page, since nothing in this class turns it off again.
		moodListView.setPullLoadEnable(true);
		moodListView.setAutoLoadEnable(false);
		moodListView.setXListViewListener(this);
		moodListView.setEmptyView(lt_error_hint_mood);
		tv_error_hint_mood.setText("正在加载");
	}


	/**
	 * On status 0, page 1 caches the raw JSON and replaces mList, and later pages append. On a
	 * non-zero status or unparsable JSON, a page above 1 is stepped back, e.g. 3 back to 2, so the
	 * next load-more retries it.
	 */
	private void StartGetData() {
		// Set before the request, so pull gestures made meanwhile are ignored.
		canLoadData = false;
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(SessionId)) {
			map.put(CST.JSON_SESSIONID, SessionId);
		}
		new WebServiceUtil().getJsonFormNet(getActivity(), map,
				"https://www.treeapp.example/api/community/mood/p/" + page, isOpen,
				new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json) {
						CommunityMoodBean communityMoodBean = new JSONUtil<CommunityMoodBean>()
								.JsonStrToObject(json, CommunityMoodBean.class);
						if (communityMoodBean != null) {
							if (communityMoodBean.status == 0) {
								// Only page 1 is kept in the cache.
								if (page == 1)
									moodCacheData.CacheData(json,
											CST.CACHE_MOOD_COMMUNITY);
								if (page == 1 && mList != null) {
									mList.clear();
								}

								if (communityMoodBean.list != null) {
									mList.addAll(communityMoodBean.list);
								}
								// The adapter is made lazily on the first successful data.
								if (moodAdapter != null) {
									moodAdapter.notifyDataSetChanged();
								} else {
									SetView();
								}
							} else if (page > 1) {
								page = page - 1;
							}
						} else {
							// Only unparsable JSON shows the failure text; a non-zero status
							// changes no text.
							tv_error_hint_mood.setText("加载失败");
							if (page > 1) {
								page = page - 1;
							}
						}
						// Both indicators stop in every branch, and the guard is reopened.
						moodListView.stopRefresh();
						moodListView.stopLoadMore();
						canLoadData = true;// 加载结束
					}
				});

	}

	private void SetView() {
		moodAdapter = new MoodAdapter(getActivity(), mList, this);
		moodAdapter.notifyDataSetChanged();
		moodListView.setAdapter(moodAdapter);
	}

	/**
	 * 判断显示缓存数据和是否还需要进行网络请求数据
	 */
	private void judgeDisplayData() {
		String cacheData = moodCacheData
				.getCacheData(CST.CACHE_MOOD_COMMUNITY);
		if (!TextUtils.isEmpty(cacheData)) {
			isOpen = false;
			// Page 1 makes userCacheData replace the list instead of appending.
			page = 1;
			userCacheData(cacheData);
			if (NetWorkManager.isOnLine(getActivity()))
				StartGetData();
		} else {
			if (NetWorkManager.isOnLine(getActivity()))
				StartGetData();
			else
				tv_error_hint_mood.setText("网络连接失败,请连接后重试");
		}
	}

	/**
	 * 缓存数据
	 * 
	 * @param cacheData
	 */
	private void userCacheData(String cacheData) {
		// Same merge as the callback but with no caching, and a parse failure shows nothing.
		CommunityMoodBean communityMoodBean = new JSONUtil<CommunityMoodBean>()
				.JsonStrToObject(cacheData, CommunityMoodBean.class);
		if (communityMoodBean != null) {
			if (communityMoodBean.status == 0) {
				if (page == 1 && mList != null) {
					mList.clear();
				}

				if (communityMoodBean.list != null) {
					mList.addAll(communityMoodBean.list);
				}
				if (moodAdapter != null) {
					moodAdapter.notifyDataSetChanged();
				} else {
					SetView();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.riv_head:// 点击头像
			String ucode = (String) v.getTag(R.id.UCODE);
			// True when the avatar belongs to the logged-in user.
			boolean is_My = ucode.equals(new SharePreferencesUser(getActivity())
					.getClientID());
			intent = new Intent(getActivity(),
					MyHelpListActivity.class);
			intent.putExtra(CST.MEMBER_ID, ucode);
			intent.putExtra(CST.IS_MY_HELP,
					is_My);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Ignored while a request is in flight; otherwise page 1 is fetched again and replaces the
		// list.
		if (canLoadData) {
			page = 1;
			isOpen = false;
			StartGetData();
		}
	}

	@Override
	public void onLoadMore() {
		if (canLoadData) {
			// Advanced before the request; the callback appends the result, or steps it
			// back if the load fails.
			page = page + 1;
			isOpen = false;
			StartGetData();
		}

	}

}
