/*
 * Shows the user's type 2 orders in a pull-to-refresh list, fetched page by page from the order
 * endpoint with the stored session id. onCreate reads the session id, starts the first fetch and
 * then builds the message Handler, while onActivityCreated finds the list and makes this fragment
 * its refresh and load-more listener. onRefresh and onLoadMore set page and isMore and call
 * StartGetData. Its callback parses the JSON into a bean and either replaces the list, clearing
 * any error hint, or appends a page, shows a hint when the response is empty, and reopens
 * requests.
 */
package com.zaltevel.cloudtree.user.advisory;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.AdvisoryWholeAdapter;
import com.zaltevel.cloudtree.bean.MyAdvisoryinfoBean;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.pullrefresh.XScrollView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.CustomLinearLayout;
import com.zaltevel.cloudtree.view.ErrorHint;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 应答成功Fragment
 */
public class RespondedFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * View
     */
    private View view;

    /**
     * XListView
     */
    private XListView xlistview;

    /**
     * 主Handler处理信息
     */
    private Handler handler;

    /**
     * 是否已加载过
     */
    private boolean mHasLoadedOnce;

    /**
     * 请求参数
     */
    private String SessionId;

    /**
     * 返回数据
     */
    private MyAdvisoryinfoBean advisoryinfoBean;

    /**
     * XScrollView
     */
    private XScrollView mScrollView;

    /**
     * ListView
     */
    private ListView mListView;

    /**
     * 列表适配器
     */
    private AdvisoryWholeAdapter advisorywholeadapter;

    /**
     * list
     */
    private List<MyAdvisoryinfoBean.Order> mList = new LinkedList<MyAdvisoryinfoBean.Order>();

    /**
     * 是否第一次进入
     */
    private boolean isFirst = true;

    /**
     * 类型 2 成功 3 失败
     */
    private int type = 2;

    /**
     * 分页
     */
    private int page = 1;

    /**
     * 是否还是更多数据
     */
    private boolean isMore = false;

    /**
     * 是否打开dialog
     */
    private boolean openDialog = true;

    /**
     * 是否可以加载数据
     */
    private boolean canLoadData = true;

    /**
     * 为了item中的按钮点击时间
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    // CustomLinearLayout
    private CustomLinearLayout mlistview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so root layout attributes that depend on one are not applied.
        view = inflater.inflate(R.layout.activity_advisoryinfo_content, null);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the fetch, since StartGetData places it in the request parameters.
        mHasLoadedOnce = true;
        SessionId = new SharePreferencesUser(getActivity()).GetSessionId();

        // 初始化并获取数据
        StartGetData();
        // 初始化Handler
        dataHandler();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new Handler();

        xlistview = (XListView) view.findViewById(R.id.advisoryinfo_xlistview);
        xlistview.setPullRefreshEnable(true);
        xlistview.setPullLoadEnable(true);
        xlistview.setAutoLoadEnable(true);
        // Pull gestures now call onRefresh and onLoadMore on this fragment.
        xlistview.setXListViewListener(this); // 接口回调

    }

    /**
     * 数据加载成功后，显示view
     */
    private void setView() {
        // 实例适配器
        advisorywholeadapter = new AdvisoryWholeAdapter(getActivity(), mList,
                mOnClickListener);
        // Each call replaces the adapter, so the list shows exactly the current mList.
        advisorywholeadapter.notifyDataSetChanged();
        xlistview.setAdapter(advisorywholeadapter);
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // 可以刷新
        if (canLoadData) {
            // Resets to the first page and marks the result as a replacement, not an addition.
            isMore = false;
            openDialog = false;
            page = 1;
            StartGetData();

        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // 可以加载
        if (canLoadData) {
            isMore = true;
            openDialog = false;
            // Incremented first, so from page 1 this request asks for page 2.
            page++;
            StartGetData();

        }
    }

    /**
     * Stops both indicators, since either gesture may have started the request.
     */
    private void onLoad() {
        xlistview.stopRefresh();
        xlistview.stopLoadMore();
    }

    private void StartGetData() {
        // Cleared here and set again only at the end of the callback, so gestures during a request
        // are ignored.
        canLoadData = false;
        Map<String, String> maps = new HashMap<String, String>();
        maps.put(CST.JSON_SESSIONID, SessionId);
        WebServiceUtil task = new WebServiceUtil();
        // With type 2 and page 3 the address ends in "/type/2/p/3"; the session id travels in the
        // parameter map.
        task.getJsonFormNet(getActivity(),
                maps,
                "https://www.orders.example/api/passport/my_order/type/" + type + "/p/" + page,
                false,
                new WebServiceUtil.HttpCallBack() {
                    @Override
                    public void callback(String json) {
                        // Parsed into a new bean each time, replacing the previous response.
                        advisoryinfoBean = new JSONUtil<MyAdvisoryinfoBean>()
                                .JsonStrToObject(json, MyAdvisoryinfoBean.class);

                        if (advisoryinfoBean != null) {

                            if (advisoryinfoBean.order != null) {
                                // 不是更多
                                if (!isMore) {
                                    // The response list becomes the backing list, dropping all
                                    // earlier pages.
                                    mList = advisoryinfoBean.order;
                                    // 小于10去除设置
                                    if (mList.size() < CST.PAGE_COUNT) {
                                        // Fewer items than CST.PAGE_COUNT means no further page,
                                        // so load-more is switched off.
                                        xlistview.setPullLoadEnable(false);
                                    } else {
                                        xlistview.setPullLoadEnable(true);
                                    }
                                    // 消除提示
                                    ErrorHint
                                            .dismissErrorHint(getActivity());
                                    // The error hint is cleared first so a hint from an earlier
                                    // empty result does not cover the new list.
                                    setView();
                                } else {
                                    // 小于10去除设置
                                    if (advisoryinfoBean.order.size() < CST.PAGE_COUNT) {
                                        xlistview.setPullLoadEnable(false);
                                    } else {
                                        xlistview.setPullLoadEnable(true);
                                    }
                                    // 否则是更多
                                    if (advisorywholeadapter == null) {
                                        // Without an adapter there is nothing to append to, so
                                        // this page is shown as the whole list.
                                        mList = advisoryinfoBean.order;
                                        setView();
                                    } else {
                                        // Adds the new page behind the items already shown, then
                                        // redraws.
                                        advisorywholeadapter.addData(advisoryinfoBean.order);
                                        advisorywholeadapter.notifyDataSetChanged();
                                    }

                                }

                            } else {
                                // 显示错误提示
                                if (!isMore) {
                                    // 提示无页面数据
                                    ErrorHint.showErrorHint(getActivity(), view,
                                            0, "暂无成功的订单");
                                } else {
                                    // 取消提示
                                    ErrorHint
                                            .dismissErrorHint(getActivity());
                                }
                            }

                        } else {
                            // 显示错误提示
                            if (!isMore) {
                                ErrorHint.showErrorHint(getActivity(), view,
                                        0, "暂无成功的订单");
                            } else {
                                // Undoes the increment from onLoadMore, so a failed request for
                                // page 3 is retried as page 3.
                                page--;
                            }
                        }

                        // Called on every path so the pull indicator always ends, then requests
                        // are allowed again.
                        xlistview.stopRefresh();
                        xlistview.stopLoadMore();
                        canLoadData = true;
                    }
                });
    }

    /**
     * 数据处理
     */
    private void dataHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Cases are matched against resource ids used as plain integer codes.
                switch (msg.what) {

                    case R.id.doSuccess:

                        onLoad();
                        break;
                    case R.id.doSetting:
                        // Hides the footer and header views directly, removing both pull
                        // indicators from sight.
                        xlistview.mFooterView.setVisibility(View.GONE);
                        xlistview.mHeader.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    private Handler mHandler;

    @Override
    public void onResume() {
        super.onResume();
        // Matched by onPageEnd in onPause so the analytics library measures time on this page.
        MobclickAgent.onPageStart("Responded");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Responded");
    }
}
