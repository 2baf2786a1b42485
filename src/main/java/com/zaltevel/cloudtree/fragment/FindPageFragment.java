/*
 * Shows a discovery list from a server call, with a cached copy shown first when present.
 * judgeDisplayData chooses between the cache and the network, and both paths copy items into the
 * one mList the adapter holds. A tapped row opens either an article screen for a result or a web
 * page, and an article result is forwarded to the host activity. Pull refresh and load-more are
 * both disabled, and their handlers do nothing.
 */
package com.zaltevel.cloudtree.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.cloudtree.MainFragmentActivity;
import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.FindFragmentAdapter;
import com.zaltevel.cloudtree.bean.FindFragmentModel;
import com.zaltevel.cloudtree.pullrefresh.PullToRefreshView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.mentalityessay.MentalityEssayActivity;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.webView.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindPageFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	private View mView;
	private LinearLayout lt_topbar_consultpage_find;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Never reassigned, only cleared and refilled, so the adapter built once in SetView sees every
	 * later update through notifyDataSetChanged.
	 */
	private List<FindFragmentModel.FindModel> mList = new ArrayList<FindFragmentModel.FindModel>();
	private FindFragmentAdapter mFindFragmentAdapter;
	private ListView xlistView;
	private TextView mMenu_top_title_consultfind;
	private String SessionId;
	private CacheDataManage findPageCacheData;
	private MainFragmentActivity mainFragmentActivity;
	/**
	 * Passed to getJsonFormNet as its dialog flag; cleared when a cached list is shown first.
	 */
	private boolean isOpen = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.findpage_fragment, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		judgeDisplayData();
	}

	private void initView() {
		// Created here because judgeDisplayData, called right after initView, reads the cache.
		findPageCacheData = new CacheDataManage(getActivity());
		mPullToRefreshView = (PullToRefreshView) mView
				.findViewById(R.id.pull_refresh_view_communityfind);

		lt_topbar_consultpage_find = (LinearLayout) mView
				.findViewById(R.id.lt_topbar_consultpage_find);
		xlistView = (ListView) mView
				.findViewById(R.id.xlistView_community_find);
		mMenu_top_title_consultfind = (TextView) mView
				.findViewById(R.id.menu_top_title_consultfind);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);

		// With pulling disabled, the list only changes on screen start through judgeDisplayData.
		mPullToRefreshView.setEnablePullTorefresh(false);
		mPullToRefreshView.showFoot(false);
		SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
		LinearLayout lt_error_hint_findpage = (LinearLayout) mView
				.findViewById(R.id.lt_error_hint_findpage);
		// The error hint layout appears whenever the adapter has no items.
		xlistView.setEmptyView(lt_error_hint_findpage);

	}

	@Override
	public void onResume() {
		super.onResume();
		lt_topbar_consultpage_find.setBackgroundColor(this.getActivity()
				.getResources().getColor(R.color.background_green));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void SetView() {
		mFindFragmentAdapter = new FindFragmentAdapter(getActivity(), mList,
				this);
		xlistView.setAdapter(mFindFragmentAdapter);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_find:
			Intent it;
			// The row position comes from a tag set on the row elsewhere; a null flag would throw
			// on equals.
			int position = (Integer) v.getTag(R.id.Position);
			if (mList.get(position).flag.equals("article")) {
				it = new Intent(getActivity(), MentalityEssayActivity.class);
				// Request code 2 is matched in onActivityResult to read the article result.
				startActivityForResult(it, 2);
			} else {
				it = new Intent(getActivity(), WebActivity.class);
				it.putExtra(CST.WEB_TITLE, mList.get(position).name);
				it.putExtra(CST.CTCOUNSELOR_URL, mList.get(position).url);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// Only result code MENTAILTY_MOD is handled; the host activity must be a
			// MainFragmentActivity, and data must be non-null.
			if (resultCode == CST.MENTAILTY_MOD) {
				mainFragmentActivity = (MainFragmentActivity) getActivity();
				String mod = data.getStringExtra(CST.MOD);
				// The type defaults to -1 when the result lacks it.
				int type = data.getIntExtra(CST.MODTYPE, -1);
				String pa = data.getStringExtra(CST.MODPA);
				mainFragmentActivity.SetMod(mod, type, pa);
			}
			break;
		default:
			break;
		}
	}

	private void startGetFindInfo() {
		Map<String, String> map = new HashMap<String, String>();
		// Unlike the consult page, the session key is always sent, with an empty string when no
		// session is stored.
		if (TextUtils.isEmpty(SessionId))
			SessionId = "";
		map.put(CST.JSON_SESSIONID, SessionId);
		new WebServiceUtil().getJsonFormNet(getActivity(), map,
				"https://www.counsel-app.example/api/discovery/index", isOpen,
				new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json) {
						FindFragmentModel findFragmentBean = new JSONUtil<FindFragmentModel>()
								.JsonStrToObject(json,
										FindFragmentModel.class);
						// The list is replaced and the raw JSON cached only for status 0 with a
						// non-empty list; an empty or failed response keeps the current items and
						// cache.
						if (findFragmentBean != null
								&& findFragmentBean.status == 0) {
							if (findFragmentBean.list != null
									&& findFragmentBean.list.size() > 0) {
								mList.clear();
								mList.addAll(findFragmentBean.list);
								findPageCacheData.CacheData(json,
										CST.FindPageCache);
							}
						}
						// The adapter is refreshed even after a failed parse, and is created here
						// if no cached data built it first.
						if (mFindFragmentAdapter != null) {
							mFindFragmentAdapter.notifyDataSetChanged();
						} else {
							SetView();
						}
					}
				});
	}

	/**
	 * With a cache, cached items show first and a refresh runs only when online; with no cache and
	 * no network, nothing is fetched.
	 */
	private void judgeDisplayData() {
		String catchData = findPageCacheData.getCacheData(CST.FindPageCache);
		if (!TextUtils.isEmpty(catchData)) {
			isOpen = false;
			userCacheData(catchData);
			if (NetWorkManager.isOnLine(getActivity())) {
				startGetFindInfo();
			}
		} else if (NetWorkManager.isOnLine(getActivity())) {
			startGetFindInfo();
		}
	}

	private void userCacheData(String catchData) {
		FindFragmentModel findFragmentBean = new JSONUtil<FindFragmentModel>()
				.JsonStrToObject(catchData,
						FindFragmentModel.class);
		if (findFragmentBean != null
				&& findFragmentBean.status == 0) {
			if (findFragmentBean.list != null
					&& findFragmentBean.list.size() > 0) {
				mList.clear();
				mList.addAll(findFragmentBean.list);
			}
		}
		// SetView runs even when the cache fails to parse, so the adapter exists and the empty
		// view can show.
		SetView();
	}
}
