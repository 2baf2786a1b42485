/*
 * Shows a pull-to-refresh list of hot articles, filled first from cached page-1 JSON and then from
 * the server when the device is online. onCreate prepares the cache helper and session id, and
 * onActivityCreated then runs initView and judgeDisplayData. Pull-down and pull-up set page and
 * isRefresh before calling startGetData. Its callback either rebuilds mArticleList, with the first
 * recommended article as the top row, or appends to it. Only page-1 successes overwrite the cache.
 * Row clicks read view tags to open a mode in the host activity, open article details, or mark an
 * article liked locally before sending the like.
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
 * 热门文章
 */
public class MentalityHotEssay extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	private View mView;
	private List mList = new ArrayList();
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Page requested by the next startGetData call: pull-down resets it to 1 and pull-up raises
	 * it.
	 */
	private int page = 1;// 页数
	private ListView xlistView;// 列表控件
	private LinearLayout lt_topbar_consultpage;//头部控件
	private MentalityEssayActivity mMentalityEssayActivity;
	/**
	 * Passed as the openDialog argument of each request; it starts true, and the cache path and
	 * both pull handlers set it false, so only a first load with no cache passes true.
	 */
	private boolean openDialog = true;
	private String SessionId;
	/**
	 * After a page-1 load, index 0 is the top slot and the articles of every loaded page follow;
	 * the adapter is built over this list and notified after each change.
	 */
	private List<ArticleListBean.ArticleList> mArticleList = new LinkedList<ArticleListBean.ArticleList>();
	private MentalityHotAdapter mentalityHotAdapter;
	private CacheDataManage mCacheDataManage;//缓存取值
	private boolean isFirst = true;
	/**
	 * True for page-1 loads, which clear the list and write the cache; false for load-more, whose
	 * failure lowers page.
	 */
	private boolean isRefresh = true; //是否是下拉刷新

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.findpage_fragment, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView must run first, because both the cache path and the request callback use
		// mPullToRefreshView and xlistView.
		initView();
		judgeDisplayData();

	}

	/**
	 * 
	 * Gets the view of controls
	 * 
	 */
	private void initView() {
		mPullToRefreshView = (PullToRefreshView) mView.findViewById(R.id.pull_refresh_view_communityfind);
		xlistView = (ListView) mView.findViewById(R.id.xlistView_community_find);
		lt_topbar_consultpage = (LinearLayout)mView.findViewById(R.id.lt_topbar_consultpage_find);
		// The top bar in this layout is hidden for the hot list.
		lt_topbar_consultpage.setVisibility(View.GONE);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mPullToRefreshView.showFoot(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onActivityCreated, so the cache helper and session id are ready for
		// judgeDisplayData; the like handlers re-read the session id.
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
	 * Loads a page of hot articles from the server
	 * 
	 */
	private void startGetData() {

		Map<String, String> map = new HashMap<String, String>();

		// The session id is sent only when one is stored, so without one the map stays empty.
		if (!TextUtils.isEmpty(SessionId)) {
			map.put(CST.JSON_SESSIONID, SessionId);
		}
		// The page number ends the request path, e.g. page 3 ends it with /p/3.
		new WebServiceUtil().getJsonFormNet(this.getActivity(),
				map, "https://www.mindtalk.example/api/article/hot/p/" + page, openDialog,
				new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json_result) {
						ArticleListBean articleListBean = new JSONUtil<ArticleListBean>()
								.JsonStrToObject(json_result, ArticleListBean.class);
						// Only a parsed response with status 0 changes the list, the cache or the
						// load-more state.
						if (articleListBean != null) {
							if (articleListBean.status == 0) {
								if (isRefresh) {
									// Only a successful page-1 response replaces the cached copy.
									mCacheDataManage.CacheData(json_result, CST.CACHE_HOT_ARTICLE);
									// Clearing first means a pull-down replaces every row,
									// including rows added from the cache or by load-more.
									mArticleList.clear();

									// The top slot is added even when recommends is null or empty,
									// as a default-valued item, so index 0 is the top slot after
									// any successful page-1 load.
									ArticleListBean.ArticleList item = new ArticleListBean.ArticleList();

									if (articleListBean.recommends != null && articleListBean.recommends.size() != 0) {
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
								
								if(articleListBean.list != null && articleListBean.list.size() >0 ){
									mArticleList.addAll(articleListBean.list);
								}
								

								// Load-more turns on only when this page returned at least 10
								// articles, as on page 1 where the top slot plus 10 articles gives
								// 11 and enables it; plus 9 keeps it off.
								int pageCount = articleListBean.list == null ? 0 : articleListBean.list.size();
								if (pageCount >= CST.PAGE_COUNT) {
									mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
									mPullToRefreshView.showFoot(true);
								} else {
									mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
									mPullToRefreshView.showFoot(false);
								}

								mPullToRefreshView.onHeaderRefreshComplete();
								mPullToRefreshView.onFooterRefreshComplete();
								// The first successful load with no cached data creates the
								// adapter; after SetView has run, later loads only notify it.
								if (mentalityHotAdapter == null) {
									SetView();
								} else {
									mentalityHotAdapter.notifyDataSetChanged();
								}
							}
						}
						// Kept apart from the success branch, so it catches both a null parse and
						// a non-zero status.
						if (articleListBean == null || articleListBean.status != 0) {
							// A failed load-more gives its page back so the next pull asks for it again.
							if (!isRefresh) {
								page--;
							}
							mPullToRefreshView.onHeaderRefreshComplete();
							mPullToRefreshView.onFooterRefreshComplete();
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

				if (articleListBean.recommends != null && articleListBean.recommends.size() != 0) {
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
				
				// This threshold counts the top slot: top slot plus 9 cached articles gives 10 and
				// enables load-more, plus 8 gives 9 and keeps it off.
				if (mArticleList.size() > 9) {
					mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
					mPullToRefreshView.showFoot(true);
				} else {
					mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
					mPullToRefreshView.showFoot(false);
				}

				// The adapter made here lets the following network response just notify it.
				SetView();
				// Keeps the next request a page-1 refresh, which will clear these cached rows.
				isRefresh = true;
			}
		}	
	}
	
	//处理缓存数据
	private void judgeDisplayData(){
		// With a cache, its rows show at once and, when online, a page-1 request then replaces
		// them; offline with no cache, nothing loads and no adapter is set.
		String cacheData = mCacheDataManage.getCacheData(CST.CACHE_HOT_ARTICLE);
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
		// Page rises before the request, e.g. 1 to 2; if that load fails the callback sets it back
		// to 1.
		page++;
		startGetData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		openDialog = false;
		isRefresh = true;
		// Page 1 with isRefresh true makes the callback clear the list, rebuild the top slot and
		// overwrite the cache.
		page = 1;
		startGetData();
	}

	@Override
	public void onClick(View v) {
		// Rows carry their data in view tags keyed by R.id values, and each case reads those tags.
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
			// Runs only when UserApi.isLogin returns true; the session id is re-read because login
			// may have happened after onCreate.
			if (UserApi.isLogin(getActivity(), "未登录")) {
				SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
				int position = (Integer) v.getTag(R.id.Position);
				int isZan = (Integer) v.getTag(R.id.iszan);
				int ArticleId = (Integer) v.getTag(R.id.ArticleId);
				// An already-liked row only shows a toast and sends nothing.
				if (isZan == 1) {
					Validate.Toast(getActivity(), "您已赞过");
				} else {
					// The Position tag indexes mArticleList, whose index 0 is the top slot; the
					// row is marked liked and its count raised before the request, and the empty
					// callback leaves that change whatever the server answers.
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
		// Same like flow for the top row's button, using its own tags.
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
