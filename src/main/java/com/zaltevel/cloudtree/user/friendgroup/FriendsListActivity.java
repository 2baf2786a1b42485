/*
 * Shows the users followed or the fans, one server page at a time, chosen by the GROUP_TYPE extra,
 * with pull-down to reload and pull-up to load more. The page number p is appended to the endpoint
 * URL: a header refresh resets it to 1 and a footer refresh increments it before getDataFromNet
 * runs. For page 1 the callback replaces the list and builds a new adapter. For later pages it
 * appends to that adapter, and it rolls p back when a later page brings nothing.
 */
package com.zaltevel.cloudtree.user.friendgroup;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.pullrefresh.PullToRefreshView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Utility;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.ErrorHint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FriendsListActivity extends FinalActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(id = R.id.lv_simple_list)
	ListView lv_simple_list;
	@ViewInject(id = R.id.main_pullrefresh_view)
	PullToRefreshView main_pullrefresh_view;

	public static final String GROUP_TYPE = "GROUP_TYPE";
	/**
	 * A GROUP_TYPE of 0, or no extra at all, selects the follow list; any other value selects
	 * fans.
	 */
	private int groupType = 0;
	private FriendBean bean;
	private AdapterFollow adapter;
	private String sid;
	private String interfaceUrl = "";
	private String error_hint = "";
	private boolean isAttent;
	private int p = 1;
	// 首次加载时弹出对话框，下拉或上拉刷新时不弹出
	private boolean openDialog = true;
	private List<FriendBean.Friend> mlist = new ArrayList<FriendBean.Friend>();

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		openDialog = false;
		p += 1;
		getDataFromNet();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		openDialog = false;
		p = 1;
		getDataFromNet();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_list);
		initActivity();
	}

	private void initData() {
		SharePreferencesUser shareUser = new SharePreferencesUser(this);
		sid = shareUser.GetSessionId();
		// Must run before getDataFromNet, which builds its request from the sid and interfaceUrl
		// set here.
		groupType = getIntent().getIntExtra(GROUP_TYPE, 0);
		if (groupType == 0) {
			interfaceUrl = "https://www.sample-host.example/api/my/follow/p/";
			TopBar.setTitle(this, "我的关注");
			error_hint = "您还没有关注任何人，快去添加关注吧";
			isAttent = true;
		} else {
			interfaceUrl = "https://www.sample-host.example/api/my/fans/p/";
			TopBar.setTitle(this, "我的粉丝");
			error_hint = "您还没有任何粉丝哦";
			isAttent = false;
		}
	}

	private void initActivity() {
		main_pullrefresh_view.showFoot(false);
		main_pullrefresh_view.setOnHeaderRefreshListener(this);
		main_pullrefresh_view.setOnFooterRefreshListener(this);
		TopBar.back(this);
		initData();
		getDataFromNet();
	}

	private void getDataFromNet() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, sid);
		WebServiceUtil wbs = new WebServiceUtil();
		wbs.getJsonFormNet(this, map, interfaceUrl + p, openDialog,
				new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json) {
						main_pullrefresh_view.onHeaderRefreshComplete();
						main_pullrefresh_view.onFooterRefreshComplete();
						bean = new JSONUtil<FriendBean>().JsonStrToObject(
								json, FriendBean.class);
						if (bean != null) {
							if (bean.list != null) {
								// A page shorter than CST.PAGE_COUNT is taken as the last one, so
								// load-more is turned off and the footer is hidden.
								if (bean.list.size() < CST.PAGE_COUNT) {
									main_pullrefresh_view
											.setEnablePullLoadMoreDataStatus(false);
									main_pullrefresh_view.showFoot(false);
								} else {
									main_pullrefresh_view
											.setEnablePullLoadMoreDataStatus(true);
									main_pullrefresh_view.showFoot(true);
								}
								// Page 1 builds a new adapter over the fresh list, so a header
								// refresh drops any appended pages; later pages need the adapter
								// that page 1 created.
								if (p == 1) {
									mlist = bean.list;
									setView();
								} else {
									adapter.addList(bean.list);
									new Utility()
											.setListViewHeightBasedOnChildren(lv_simple_list);
								}
							} else {
								main_pullrefresh_view.showFoot(false);
								if (p == 1) {
									ErrorHint.showErrorHint(
											FriendsListActivity.this, 0,
											error_hint);
									main_pullrefresh_view
											.setVisibility(View.GONE);
								} else {
									// A later page with no list undoes the increment, so the next
									// pull-up asks for the same page again: p goes from 2 to 3 on
									// the pull and back to 2 here.
									p -= 1;
									main_pullrefresh_view
											.setVisibility(View.VISIBLE);
								}
							}
						} else if (p > 1) {
							// A null parse result on a later page also rolls p back; on page 1
							// nothing changes.
							p -= 1;
						}
					}
				});
	}

	private void setView() {
		adapter = new AdapterFollow(this, mlist, isAttent, null);
		lv_simple_list.setAdapter(adapter);
		new Utility().setListViewHeightBasedOnChildren(lv_simple_list);
	}

}
