/*
 * Shows a pull-to-refresh list of mentality articles, filled first from cached page-1 JSON and
 * then from the server when online. After onCreate prepares the cache helper and session id,
 * onActivityCreated runs initView and judgeDisplayData. Pull gestures set page and isRefresh
 * before startGetData, whose callback returns early on failure, otherwise rebuilds mArticleList
 * with a top slot from the first recommended article or appends a page. Only page-1 successes
 * overwrite the cache. Row clicks, read through view tags, open a mode in the host activity, open
 * article details or like an article.
 */
package com.zaltevel.cloudtree.user.mentalityessay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.MentalityHotAdapter;
import com.zaltevel.cloudtree.bean.ArticleListBean;
import com.zaltevel.cloudtree.pullrefresh.PullToRefreshView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 心理资讯文章
 */
public class MentalityInfoFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	private View mView;
	private List mList = new ArrayList();
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Page used in the next request path; pull-down resets it to 1, pull-up raises it.
	 */
	private int page = 1;// 页数
	private ListView xlistView;// 列表控件
	private LinearLayout lt_topbar_consultpage;//头部控件
	private MentalityEssayActivity mMentalityEssayActivity;
	/**
	 * Starts false and every path that sets it sets false, so every request here passes false.
	 */
	private boolean openDialog = false;
	private String SessionId;
	/**
	 * After a page-1 load, index 0 is the top slot, followed by the articles of each loaded page;
	 * the adapter is built over this list and notified after changes.
	 */
	private List<ArticleListBean.ArticleList> mArticleList = new LinkedList<ArticleListBean.ArticleList>();
	private MentalityHotAdapter mentalityHotAdapter;
	private CacheDataManage mCacheDataManage;//缓存取值
	private boolean isFirst = true;
	/**
	 * Chooses between clear-and-cache for page 1 and append for load-more, and whether a failure
	 * lowers page.
	 */
	private boolean isRefresh = true; //是否是下拉刷新

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.mentality_info_fragment, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView must run first, because both the cache path and the callback use the list and
		// pull views.
		initView();
		judgeDisplayData();

	}


	/**
	 * 
	 * Gets the view of controls
	 * 
	 */
	private void initView() {
		mPullToRefreshView = (PullToRefreshView) mView.findViewById(R.id.pull_refresh_view_mentality_info);
		xlistView = (ListView) mView.findViewById(R.id.xlistView_mentality_info);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Load-more stays off until a load enables it.
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mPullToRefreshView.showFoot(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onActivityCreated, so judgeDisplayData finds the cache helper ready.
		mCacheDataManage = new CacheDataManage(this.getActivity());
		SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The host must be a MentalityEssayActivity; the top-row click calls it through this
		// field.
		mMentalityEssayActivity = (MentalityEssayActivity) getActivity();
	}

	/**
	 * 
	 * Loads a page of articles from the server
	 * 
	 */
	private void startGetData() {

		Map<String, String> map = new HashMap<String, String>();

		// The session id goes into the map only when one is stored.
		if (!TextUtils.isEmpty(SessionId)) {
			map.put(CST.JSON_SESSIONID, SessionId);
		}
		// The page number ends the path, e.g. page 2 ends it with /p/2.
		new WebServiceUtil().getJsonFormNet(this.getActivity(),
				map, "https://www.mindtalk.example/api/article/index/p/" + page, openDialog,
				new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json_result) {
						ArticleListBean articleListBean = new JSONUtil<ArticleListBean>()
								.JsonStrToObject(json_result, ArticleListBean.class);
						// A failed parse or a non-zero status leaves the list and cache
						// untouched, but completes the indicators.
						if (articleListBean == null || articleListBean.status != 0) {
							mPullToRefreshView.onHeaderRefreshComplete();
							mPullToRefreshView.onFooterRefreshComplete();
							// A failed load-more lowers page, e.g. a failed page 3 leaves page at
							// 2 so the next pull asks for 3 again; a failed page 1 keeps page at
							// 1.
							if (!isRefresh) {
								page--;
							}
							return;
						}
						if (articleListBean != null) {
							if (articleListBean.status == 0) {
								// Only a successful page-1 response replaces the stored JSON.
								if (isRefresh) {
									mCacheDataManage.CacheData(json_result, CST.CACHE_MENTALITY_ARTICLE);
								}
								
								if (isRefresh) {
									// A refresh drops every row, including cached and load-more
									// rows, before rebuilding.
									mArticleList.clear();
									
									// The top slot is added even with no recommends, as a
									// default-valued item, keeping index 0 the top slot.
									ArticleListBean.ArticleList item = new ArticleListBean.ArticleList();
									if (articleListBean.recommends != null && articleListBean.recommends.size() > 0) {
										item.id = articleListBean.recommends.get(0).id;
										item.title = articleListBean.recommends.get(0).title;
										item.author = articleListBean.recommends.get(0).author;
										item.mod = articleListBean.recommends.get(0).mod;
										item.pa = articleListBean.recommends.get(0).pa;
										item.comments = articleListBean.recommends.get(0).comments;
										item.pic = articleListBean.recommends.get(0).pic;
										item.is_zan = articleListBean.recommends.get(0).is_zan;
										item.zans = articleListBean.recommends.get(0).zans;
										item.brief = articleListBean.recommends.get(0).brief;
										item.type = articleListBean.recommends.get(0).type;
									}
									mArticleList.add(item);
								}
								
								// Page-1 articles follow the top slot; later pages go to the end.
								if(articleListBean.list != null && articleListBean.list.size() > 0 ){
									mArticleList.addAll(articleListBean.list);
								}
								
								// This counts the whole list, top slot and earlier pages included:
								// a refresh giving top slot plus 8 articles makes 9 and enables
								// load-more, plus 7 makes 8 and disables it; with 19 rows loaded,
								// a page with no articles still leaves it on.
								if (mArticleList.size() > 8) {
									mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
									mPullToRefreshView.showFoot(true);
								} else {
									mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
									mPullToRefreshView.showFoot(false);
								}

								// Both indicators are completed whichever gesture started the
								// request.
								mPullToRefreshView.onHeaderRefreshComplete();
								mPullToRefreshView.onFooterRefreshComplete();
								// The adapter is created on the first successful load when no
								// cache built one, and only notified after that.
								if (mentalityHotAdapter == null) {
									SetView();
								} else {
									mentalityHotAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
	}
	


	/**
	 * Builds rows from cached page-1 JSON like a page-1 response, but appends without clearing and
	 * writes no cache.
	 */
	private void userCacheData(String json_result){
		ArticleListBean articleListBean = new JSONUtil<ArticleListBean>()
				.JsonStrToObject(json_result, ArticleListBean.class);
		if (articleListBean != null) {
			if (articleListBean.status == 0) {
				ArticleListBean.ArticleList item = new ArticleListBean.ArticleList();

				if (articleListBean.recommends != null && articleListBean.recommends.size() > 0) {
					item.id = articleListBean.recommends.get(0).id;
					item.title = articleListBean.recommends.get(0).title;
					item.author = articleListBean.recommends.get(0).author;
					item.mod = articleListBean.recommends.get(0).mod;
					item.pa = articleListBean.recommends.get(0).pa;
					item.comments = articleListBean.recommends.get(0).comments;
					item.pic = articleListBean.recommends.get(0).pic;
					item.is_zan = articleListBean.recommends.get(0).is_zan;
					item.zans = articleListBean.recommends.get(0).zans;
					item.brief = articleListBean.recommends.get(0).brief;
					item.type = articleListBean.recommends.get(0).type;
				}
				mArticleList.add(item);
				
				if(articleListBean.list != null && articleListBean.list.size() > 0 ){
					mArticleList.addAll(articleListBean.list);
				}
				
				// Strictly greater than CST.PAGE_COUNT, counting the top slot with the cached
				// articles.
				if (mArticleList.size() > CST.PAGE_COUNT) {
					mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
					mPullToRefreshView.showFoot(true);
				} else {
					mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
					mPullToRefreshView.showFoot(false);
				}

				// The adapter made here lets the following network response just notify it.
				SetView();
				isRefresh = true;
			}
		}	
	}
	
	//处理缓存数据
	private void judgeDisplayData(){
		// With a cache, its rows show first and an online page-1 request then replaces them;
		// offline with no cache, the list stays empty and no adapter is set.
		String cacheData = mCacheDataManage.getCacheData(CST.CACHE_MENTALITY_ARTICLE);
		if(!TextUtils.isEmpty(cacheData)){
			openDialog = false;
			userCacheData(cacheData);
			if(NetWorkManager.isOnLine(getActivity())){
				startGetData();
			}
		}else{
			if(NetWorkManager.isOnLine(getActivity())){
				startGetData();
			}
		}
	}

	/**
	 * Add the adapter for listview
	 */
	private void SetView() {
		mentalityHotAdapter = new MentalityHotAdapter(getActivity(),mArticleList, this);
		xlistView.setAdapter(mentalityHotAdapter);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		openDialog = false;
		isRefresh = false;
		// Page rises before the request and the callback lowers it again if the load fails.
		page++;
		startGetData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		openDialog = false;
		isRefresh = true;
		// Page 1 with isRefresh true makes the callback clear the rows and overwrite the cache.
		page = 1;
		startGetData();
	}

	@Override
	public void onClick(View v) {
		// Each case reads the data the row stored in view tags keyed by R.id values.
		switch (v.getId()) {
		case R.id.lt_top:
			String mod = (String) v.getTag(R.id.Mode);
			int modType = (Integer) v.getTag(R.id.ModeType);
			String pa = (String) v.getTag(R.id.ModePa);
			mMentalityEssayActivity.MentalityMod(mod, modType, pa);
			break;
		case R.id.rlt_bottom:
			int articleId_bottom = (Integer) v.getTag(R.id.ArticleId);
			Intent intent_bottom = new Intent(getActivity(),ArticleDetailsActivity.class);
			intent_bottom.putExtra(CST.ARTICLE_ID, articleId_bottom);
			startActivity(intent_bottom);
			break;
		case R.id.img_thumb_up_num:
			// Likes run only when UserApi.isLogin returns true; the session id is re-read for a
			// login made after onCreate.
			if (UserApi.isLogin(getActivity(), "未登录")) {
				SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
				int position = (Integer) v.getTag(R.id.Position);
				int isZan = (Integer) v.getTag(R.id.iszan);
				int ArticleId = (Integer) v.getTag(R.id.ArticleId);
				// An already-liked row only shows a toast.
				if (isZan == 1) {
					Validate.Toast(getActivity(), "您已赞过");
				} else {
					// The Position tag indexes mArticleList, where index 0 is the top slot; the
					// like shows locally before the request, and the empty callback keeps it
					// whatever the server answers.
					mArticleList.get(position).is_zan = 1;
					mArticleList.get(position).zans++;
					mentalityHotAdapter.notifyDataSetChanged();
					HelpCenterApi.ZanHandler(getActivity(), SessionId, 2,
							String.valueOf(ArticleId), false,
							new HelpCenterApi.ZanClickResult() {

								@Override
								public void callZanback(boolean result, String text) {
									
								}
							});
				}
			}
			break;
		// Same like flow for the top row's button with its own tags.
		case R.id.img_thumb_up_num_top:
			if (UserApi.isLogin(getActivity(), "未登录")) {
				SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
				int position_top = (Integer) v.getTag(R.id.Position);
				int isZan_top = (Integer) v.getTag(R.id.iszan);
				int ArticleId_top = (Integer) v.getTag(R.id.ArticleId);
				if (isZan_top == 1) {
					Validate.Toast(getActivity(), "您已赞过");
				} else {
					mArticleList.get(position_top).is_zan = 1;
					mArticleList.get(position_top).zans++;
					mentalityHotAdapter.notifyDataSetChanged();
					HelpCenterApi.ZanHandler(getActivity(), SessionId, 2,
							String.valueOf(ArticleId_top), false,
							new HelpCenterApi.ZanClickResult() {

								@Override
								public void callZanback(boolean result, String text) {
									
								}
							});
				}
			}
			break;
			

		default:
			break;
		}

	}

}
