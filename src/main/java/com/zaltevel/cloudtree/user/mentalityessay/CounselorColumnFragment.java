/*
 * Shows a counselor grid and a paged article list, both loaded by one web request per page.
 * Lifecycle setup reads the session, finds the views and fetches page 1. Pull-down resets to page
 * 1 and pull-up advances the page, both through startGetData. Its callback replaces the counselor
 * list, clears or appends articles, rebuilds both adapters and stops the refresh indicators. The
 * adapters get this fragment as their click listener, so onClick opens counselor or article
 * screens and handles likes by updating the shared ArticleList in place.
 */
package com.zaltevel.cloudtree.user.mentalityessay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.ColumArticleAdapter;
import com.zaltevel.cloudtree.adapter.ColumGridAdapter;
import com.zaltevel.cloudtree.bean.CounselorColumBean;
import com.zaltevel.cloudtree.counselor.MentalityNoteDetailsActivity;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.pullrefresh.PullToRefreshView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.CustomLinearLayout;
import com.zaltevel.cloudtree.view.MyGridView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 资讯-咨询师专栏fragment
 */

public class CounselorColumnFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	private PullToRefreshView mPullToRefreshView;
	private View mView;
	/**
	 * Passed through to every request; the shown code only ever sets it to false.
	 */
	private boolean openDialog = false;
	private String SessionId;
	private CustomLinearLayout mLv_article;
	private ColumArticleAdapter columArticleAdapter;
	private ColumGridAdapter columGridAdapter;
	private MyGridView mColum_gridview;
	/**
	 * Replaced by the response list on each successful load, so it holds only the latest page's
	 * counselors.
	 */
	private List<CounselorColumBean.Consultant> CounselorList = new LinkedList<CounselorColumBean.Consultant>();
	/**
	 * Gathers articles across pages and is cleared only when a successful response for page 1
	 * arrives.
	 */
	private List<CounselorColumBean.Article> ArticleList = new LinkedList<CounselorColumBean.Article>();
	/**
	 * 1-based page number added to the request path; it is advanced before a request and stepped
	 * back if that request fails.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here; the like handler reads it again so that a login made later is used.
		SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_counselorcolum, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be looked up before the request, because the callback writes to
		// mPullToRefreshView.
		initView();
		startGetData();
	}

	private void startGetData() {
		Map<String, String> map = new HashMap<String, String>();
		// Without a stored session the request is sent with an empty map.
		if (!TextUtils.isEmpty(SessionId)) {
			map.put(CST.JSON_SESSIONID, SessionId);
		}
		new WebServiceUtil().getJsonFormNet(getActivity(), map,
				"https://www.host.example/api/article/consultant/p/" + page,
				openDialog, new WebServiceUtil.HttpCallBack() {
					
					@Override
					public void callback(String json) {
						CounselorColumBean counselorColum = new JSONUtil<CounselorColumBean>().JsonStrToObject(json, CounselorColumBean.class);
						// Everything below runs only for a parsed response with status 0.
						// Otherwise lists and views are left as they were.
						if (counselorColum != null && counselorColum.status == 0) {
							// The old list is emptied first, so a response with no counselors
							// leaves the grid empty instead of showing stale entries.
							CounselorList.clear();
							if (counselorColum.consultant != null && counselorColum.consultant.size() > 0) {
								CounselorList = counselorColum.consultant;
							}
							// Page 1 means a fresh load, so earlier pages are dropped while later
							// pages append; for example, a pull-up to page 2 adds its articles
							// after page 1's.
							if (page == 1 && ArticleList != null) {
								ArticleList.clear();
							}
							if (counselorColum.article != null && counselorColum.article.size() > 0) {
								ArticleList.addAll(counselorColum.article);
							}
							// Load-more depends on this page's size, not on the accumulated total.
							// For example, 10 articles on a page enables it, and 9 turns it off.
							if (counselorColum.article != null && counselorColum.article.size() > 9) {
								mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
								mPullToRefreshView.showFoot(true);
							}else {
								mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
								mPullToRefreshView.showFoot(false);
							}
							// Both completions are called whichever pull started the request, so
							// neither indicator is left spinning.
							mPullToRefreshView.onHeaderRefreshComplete();
							mPullToRefreshView.onFooterRefreshComplete();
							// Adapters are recreated from the current lists rather than notified
							// of changes.
							setArticleView();
							setGridView();
						} else {
							// Undoes the increment from onFooterRefresh so the next pull-up asks
							// for the same page again; a failed page 3 leaves page at 2.
							if (page > 1) {
								page -= 1;
							}
							mPullToRefreshView.onHeaderRefreshComplete();
							mPullToRefreshView.onFooterRefreshComplete();
						}
					}
				});
	}

	protected void setArticleView() {
		// This fragment is passed as the click listener, which is how row clicks reach onClick.
		columArticleAdapter = new ColumArticleAdapter(getActivity(),ArticleList,this);
		mLv_article.setCustomAdapter(columArticleAdapter);
	}

	// 设置grid显示
	private void setGridView() {
		columGridAdapter = new ColumGridAdapter(getActivity(),CounselorList,this);
		mColum_gridview.setAdapter(columGridAdapter);

	}

	private void initView() {
		mPullToRefreshView = (PullToRefreshView) mView.findViewById(R.id.pull_refresh_view_communitycolumn);
		mColum_gridview = (MyGridView) mView.findViewById(R.id.colum_gridview);
		mLv_article = (CustomLinearLayout) mView.findViewById(R.id.lv_article);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		// Load-more stays off until a response page with at least 10 articles turns it on.
		mPullToRefreshView.showFoot(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_counsleor:
			// Ids come from view tags on the clicked view, keyed by resource ids.
			String consultId = (String) v.getTag(R.id.ConsultantId);
			Intent personCenterIntent = new Intent(getActivity(),
					CounselorPersonActivity.class);
			personCenterIntent.putExtra(CST.IS_Notes, true);
			personCenterIntent.putExtra(CST.CONSULTANT_ID, consultId);
			startActivity(personCenterIntent);
			break;
		case R.id.lt_hot_article:
			int articleId = (Integer) v.getTag(R.id.ArticleId);
			String uCode = (String) v.getTag(R.id.UCODE);
			Intent itemIntent = new Intent(getActivity(),MentalityNoteDetailsActivity.class);
			itemIntent.putExtra(CST.CONSULTANT_ID, uCode);
			itemIntent.putExtra(CST.DIARY_ID, articleId);
			startActivity(itemIntent);
			break;
		case R.id.img_thumb_up:
			// Read again so that a session obtained after onCreate is sent with the like.
			SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
			if (UserApi.isLogin(getActivity(), "未登录")) {
				int position = (Integer) v.getTag(R.id.Position);
				int isZan = (Integer) v.getTag(R.id.iszan);
				int ArticleId = (Integer) v.getTag(R.id.ArticleId);
				// A row already marked as liked only shows a toast, and no request is sent.
				if (isZan == 1) {
					Validate.Toast(getActivity(), "您已赞过");
					return;
				}
				// The local item is marked liked and its count raised before the request is sent,
				// and the empty callback leaves that change in place whatever the server answers.
				ArticleList.get(position).is_zan = 1;
				ArticleList.get(position).zans += 1;
				mLv_article.refresh();
				HelpCenterApi.ZanHandler(getActivity(), SessionId,
						4, ArticleId + "", false,
						new HelpCenterApi.ZanClickResult() {

							@Override
							public void callZanback(boolean ret, String result) {
								
							}
						});

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Advance first; a failed load steps it back in the callback.
		page += 1;
		openDialog = false;
		startGetData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting to 1 makes the success path clear the gathered articles.
		page = 1;
		openDialog = false;
		startGetData();
	}
}
