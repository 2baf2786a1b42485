/*
 * Lists the user's collected articles in a pull-to-refresh list, first from a cached page-1
 * response and then from the server one page at a time. onCreate loads the cache manager and
 * session id, and onCreateView inflates mView; then onActivityCreated binds the views and
 * judgeDisplayData loads the cache, then the network when online. A header pull resets page to 1
 * and replaces mArticleList; a footer pull raises page and appends, and failGetData undoes the
 * raise on error. SetView builds the adapter once and later replies only notify it; views the
 * adapter wires to this fragment report clicks to onClick.
 */
package com.zaltevel.cloudtree.user.collection;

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

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.MentalityHotAdapter;
import com.zaltevel.cloudtree.bean.ArticleListBean;
import com.zaltevel.cloudtree.pullrefresh.PullToRefreshView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.mentalityessay.ArticleDetailsActivity;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleCollectionFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
    private PullToRefreshView pullToRefreshView_mentality_info;
    private List mList = new ArrayList();
    /**
     * Page that startGetData requests next: 1 after construction or a header pull, raised by one
     * for each footer pull.
     */
    private int page;
    private ListView xlistView_mentality_info;
    private LinearLayout lt_error_hint_article, lt_topbar_consultpage;
    private TextView tv_error_hint_article;
    private boolean openDialog = false;
    private MentalityHotAdapter mentalityHotAdapter;
    /**
     * Backing list shared with the adapter; it is changed in place (cleared, appended, liked), so
     * notifyDataSetChanged shows the change without a new adapter.
     */
    private List<ArticleListBean.ArticleList> mArticleList = new ArrayList<ArticleListBean.ArticleList>();
    private boolean isFirst = true;
    private CacheDataManage mCacheDataManage;
    /**
     * True when the next reply replaces the list (first load or header pull), false when it is
     * appended (footer pull); it also decides whether failGetData rolls page back.
     */
    private boolean isRefresh;
    private View mView;
    private String SessionId;

    /**
     * Starting on page 1 in replace mode means the first network reply clears whatever the cache
     * put in the list.
     */
    public ArticleCollectionFragment() {
        this.page = 1;
        this.isRefresh = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.mentality_info_fragment, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs mView from onCreateView and must run before judgeDisplayData, whose
        // results are written into these views.
        initView();
        judgeDisplayData();
    }

    private void initView() {
        lt_error_hint_article = (LinearLayout) mView.findViewById(
                R.id.lt_error_hint_article);
        tv_error_hint_article = (TextView) mView.findViewById(
                R.id.tv_error_hint_article);
        pullToRefreshView_mentality_info = (PullToRefreshView) mView.findViewById(
                R.id.pull_refresh_view_mentality_info);
        xlistView_mentality_info = (ListView) mView.findViewById(
                R.id.xlistView_mentality_info);
        // The error hint layout replaces the list while there is no adapter or it is empty, so
        // text set on tv_error_hint_article is seen only then.
        xlistView_mentality_info.setEmptyView(lt_error_hint_article);
        pullToRefreshView_mentality_info.setOnHeaderRefreshListener(this);
        pullToRefreshView_mentality_info.setOnFooterRefreshListener(this);
        // Load-more stays off until a reply brings a full page.
        pullToRefreshView_mentality_info.setEnablePullLoadMoreDataStatus(false);
        pullToRefreshView_mentality_info.showFoot(false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCacheDataManage = new CacheDataManage(getActivity());
        // Read once here; an empty id just leaves the session key out of every request.
        SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
    }

    private void startGetData() {
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(SessionId)) {
            map.put(CST.JSON_SESSIONID, SessionId);  // 唯一标识
        }

        // The page number is appended to the path, so a footer pull from page 1 requests a path
        // ending in /p/2.
        new WebServiceUtil().getJsonFormNet(getActivity(), map,
                "https://www.app-host.example/api/my/collect_article/p/" + page, openDialog,
                new WebServiceUtil.HttpCallBack() {

                    @Override
                    public void callback(String json) {
                        ArticleListBean listBean = new JSONUtil<ArticleListBean>().JsonStrToObject(json, ArticleListBean.class);
                        // A null bean is treated as a connection failure and a nonzero status as a
                        // server error whose msg is shown; both go through failGetData.
                        if (listBean != null) {
                            if (listBean.status == 0) {
                                // Only responses with status 0 for page 1 are cached, so the
                                // cache holds the start of the list.
                                if (page == 1) {
                                    mCacheDataManage.CacheData(json, CST.CACHE_COLLECT_ARTICLE);
                                }
                                // Clearing only here, after a status-0 reply, keeps the current
                                // items on screen when a refresh fails.
                                if (isRefresh) {
                                    mArticleList.clear();
                                }
                                if (listBean.list != null && listBean.list.size() > 0) {
                                    mArticleList.addAll(listBean.list);
                                }
                                // The footer follows this page's size: a full page of 10 shows
                                // it, a shorter one hides it.
                                if (listBean.list != null && listBean.list.size() >= CST.PAGE_COUNT) {
                                    pullToRefreshView_mentality_info
                                            .setEnablePullLoadMoreDataStatus(true);
                                    pullToRefreshView_mentality_info.showFoot(true);
                                } else {
                                    pullToRefreshView_mentality_info
                                            .setEnablePullLoadMoreDataStatus(false);
                                    pullToRefreshView_mentality_info.showFoot(false);
                                }
                                // Both spinners are closed, whichever pull started the request.
                                pullToRefreshView_mentality_info.onHeaderRefreshComplete();
                                pullToRefreshView_mentality_info.onFooterRefreshComplete();
                                // The first good reply builds the adapter; later ones reuse it
                                // because mArticleList stays the same list object.
                                if (mentalityHotAdapter == null) {
                                    SetView();
                                } else {
                                    mentalityHotAdapter.notifyDataSetChanged();
                                }
                            } else {
                                tv_error_hint_article.setText(listBean.msg);
                                failGetData();
                            }
                        } else {
                            tv_error_hint_article.setText("网络连接失败,请稍后重试");
                            failGetData();
                        }
                    }
                });
    }

    /**
     * On a failed append page is stepped back, so the next pull asks for the same page again: page
     * 2 becomes 3, the request fails, page returns to 2, and the next pull requests 3. A failed
     * refresh leaves page at 1, and the list is not touched.
     */
    private void failGetData() {
        if (!isRefresh) {
            page--;
        }
        pullToRefreshView_mentality_info.onHeaderRefreshComplete();
        pullToRefreshView_mentality_info.onFooterRefreshComplete();
    }

    /**
     * Rebuilds the list from a cached page-1 reply: the reply's top-level article fields become a
     * new first item, followed by the items in its list. Nothing is cleared first;
     * judgeDisplayData calls it before any network reply arrives.
     */
    private void userCacheData(String json) {
        ArticleListBean listBean = new JSONUtil<ArticleListBean>().JsonStrToObject(json, ArticleListBean.class);
        if (listBean != null) {
            if (listBean.status == 0) {
                //我的收藏 文章收藏的Bean类与首页相同，重新实例化只为满足UI
                ArticleListBean.ArticleList articleList = new ArticleListBean.ArticleList();
                articleList.id = listBean.id;
                articleList.author = listBean.author;
                articleList.title = listBean.title;
                articleList.brief = listBean.brief;
                articleList.comments = listBean.comments;
                articleList.pic = listBean.pic;
                mArticleList.add(articleList);
                if (listBean.list != null && listBean.list.size() > 0) {
                    mArticleList.addAll(listBean.list);
                }
                // Counting the extra first item, and starting from an empty list, this holds when
                // the cached list has at least PAGE_COUNT items, the same test the network path
                // uses: PAGE_COUNT items give PAGE_COUNT + 1, which is greater than PAGE_COUNT.
                if (mArticleList.size() > CST.PAGE_COUNT) {
                    pullToRefreshView_mentality_info.setEnablePullLoadMoreDataStatus(true);
                    pullToRefreshView_mentality_info.showFoot(true);
                } else {
                    pullToRefreshView_mentality_info.setEnablePullLoadMoreDataStatus(false);
                    pullToRefreshView_mentality_info.showFoot(false);
                }
                SetView();
                // Keeps replace mode so the network reply that follows swaps the cached items for
                // fresh ones instead of adding them after.
                isRefresh = true;
            }
        }
    }

    /**
     * Shows cached data first when there is any, then fetches from the network only when online;
     * offline with no cache, nothing is requested and the empty hint stays.
     */
    private void judgeDisplayData() {
        String cacheData = mCacheDataManage
                .getCacheData(CST.CACHE_COLLECT_ARTICLE);
        if (!TextUtils.isEmpty(cacheData)) {
            openDialog = false;
            userCacheData(cacheData);
            if (NetWorkManager.isOnLine(getActivity())) {
                startGetData();
            }
        } else {
            if (NetWorkManager.isOnLine(getActivity())) {
                startGetData();
            }
        }
    }

    private void SetView() {
        // The adapter takes this fragment as its click listener and works on mArticleList itself.
        mentalityHotAdapter = new MentalityHotAdapter(getActivity(), mArticleList, this);
        //  查看收藏列表时不再显示‘赞’‘评论’两个选项
        mentalityHotAdapter.isCollection = true;
        xlistView_mentality_info.setAdapter(mentalityHotAdapter);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Appends the next page. page is increased before the request and is rolled back if
        // the response reports an error or cannot be parsed.
        openDialog = false;
        // Append mode: the callback keeps the current items and failGetData knows to roll page
        // back.
        isRefresh = false;
        page++;
        startGetData();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        openDialog = false;
        // Replace mode from page 1; the old items stay until a status-0 reply clears them.
        isRefresh = true;
        page = 1;
        startGetData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The braces keep this ArticleId inside the case, since the like case declares another
            // variable with the same name in the switch block.
            case R.id.rlt_bottom: {//进入文章详情页
                int ArticleId = (Integer) v.getTag(R.id.ArticleId);
                Intent intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                intent.putExtra(CST.ARTICLE_ID, ArticleId);
                startActivity(intent);
                break;
            }
            case R.id.img_thumb_up_num: //赞
                // Position, like flag and article id are read as Integer from tags on the clicked
                // view.
                int Position = (Integer) v.getTag(R.id.Position);
                int iszan = (Integer) v.getTag(R.id.iszan);
                int ArticleId = (Integer) v.getTag(R.id.ArticleId);
                // An item already liked only gets a toast; no request is sent.
                if (iszan == 1) {
                    Validate.Toast(getActivity(), "您已赞过");
                } else {
                    // The count is raised in the list and shown before the server call, and the
                    // callback is empty, so it stays raised whatever the reply.
                    mArticleList.get(Position).is_zan = 1;
                    mArticleList.get(Position).zans = mArticleList.get(Position).zans + 1;
                    mentalityHotAdapter.notifyDataSetChanged();
                    Validate.Toast(getActivity(), "赞 + 1");
                    /* 点赞接口 zan_type=2 点文章,*/
                    HelpCenterApi.ZanHandler(getActivity(), SessionId, 2, ArticleId + "",
                            true, new HelpCenterApi.ZanClickResult() {
                                @Override
                                public void callZanback(boolean state, String str) {
                                }
                            });
                }
                break;
        }
    }
}
