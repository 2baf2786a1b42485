/*
 * Shows the user's messages in a pull-to-refresh XListView, first from a cached copy of the last
 * first-page response and then from the server when the device is online. Every network fetch goes
 * through StartGetData, whose callback caches first pages, reports a message id to the server as
 * read, and either replaces list with the new page or appends to it. The pull handlers and that
 * callback share page, isMore, isFirst and canLoadData, and canLoadData blocks a new request until
 * the current one returns.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.MyMessageAdapter;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.bean.MessageBean;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.ErrorHint;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 消息列表
 */
public class MyMessageActivity extends Activity implements XListView.IXListViewListener {

    private String SessionId;

    /** 适配器 **/
    private MyMessageAdapter mymessageadapter;

    /** 获取到的网络数据集合 **/
    private List<MessageBean.Msg> list = new LinkedList<MessageBean.Msg>();

    /** 字符串转换数据 **/
    private MessageBean bean;

    /** 存储消息id **/
    private int maxId;

    // 页码数
    private int page = 1;

    // 是否为加载更多
    private boolean isMore = false;

    // 是否首次加载数据
    private boolean isFirst = true;

    /**
     * False while a request is in flight; onRefresh and onLoadMore do nothing until the callback
     * sets it back.
     */
    private boolean canLoadData = true;

    private XListView xlistview;

    private CacheDataManage mCacheDataManage;

    private Handler mHandler;

    // 颜色值
    private int colorValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usinghelp);
        initActivity();
    }

    private void initActivity() {
        mCacheDataManage = new CacheDataManage(this);
        SessionId = new SharePreferencesUser(this).GetSessionId();
        initListView();
        // Needs xlistview from initListView, since showing cached data sets its load-more state
        // and adapter.
        judgeDisplayData();
        TopBar.back(this);
        TopBar.setTitle(this, "我的消息");
        colorValue = R.color.background_green;
        TopBar.setbackgroundColor(this, colorValue);
        // The shared message counter is reset to 0 each time this screen is created.
        CST.MESSAGE_NUM = 0;
    }

    private void initListView() {
        mHandler = new Handler();
        xlistview = (XListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
        xlistview.setPullRefreshEnable(true);
        xlistview.setPullLoadEnable(true);
        xlistview.setAutoLoadEnable(false);
        xlistview.setXListViewListener(this);
    }

    @Override
    protected void onPause() {
        UserApi.setUmengStaticOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        UserApi.setUmengStaticOnResume(this);
        super.onResume();
    }

    /**
     * Builds a new adapter over the current list and maxId; first pages and cached data come
     * through here, while load-more pages go through addData.
     */
    private void setView() {
        // 设置视图信息
        mymessageadapter = new MyMessageAdapter(this, list, colorValue, maxId);
        mymessageadapter.notifyDataSetChanged();
        xlistview.setAdapter(mymessageadapter);
    }

    /**
     * 获取消息
     */
    private void StartGetData() {
        canLoadData = false;

        Map<String, String> map = new HashMap<String, String>();
        map.put(CST.JSON_SESSIONID, SessionId);

        // isFirst is true only for a fetch made before any cached data was shown or any response
        // arrived.
        new WebServiceUtil().getJsonFormNet(this, map, "https://www.app-service.example/api/passport/msg/p/" + page, isFirst,
                new WebServiceUtil.HttpCallBack() {

                    @Override
                    public void callback(String json) {
                        isFirst = false;
                        bean = new JSONUtil<MessageBean>().JsonStrToObject(json, MessageBean.class);

                        if (bean != null) {
                            if (!isMore) {
                                // Only page-1 responses are cached, whatever their status, so the
                                // cache holds the most recent first page fetched.
                                mCacheDataManage.CacheData(json, CST.CACHE_MESSAGE);
                            }
                            // With status 0, maxId is taken from the response, and the id of the
                            // first message on the page is sent to readedMaxId with type 1.
                            if (bean.status == 0) {
                                // 标示消息已读
                                maxId = bean.max_msg_id;
                                if (bean.message != null && bean.message.size() > 0) {
                                    readedMaxId(bean.message.get(0).id, 1);
                                }
                            }
                            if (bean.message != null) {
                                // A page shorter than CST.PAGE_COUNT disables further loading, and
                                // a full page enables it again.
                                if (bean.message.size() < CST.PAGE_COUNT) {
                                    xlistview.setPullLoadEnable(false);
                                } else {
                                    xlistview.setPullLoadEnable(true);
                                }
                                if (!isMore) {
                                    // The old list is cleared, then the field is pointed at the
                                    // response's own list, which setView binds to a new adapter.
                                    if (list.size() > 0) {
                                        list.clear();
                                    }
                                    list = bean.message;
                                    setView();
                                } else {
                                    // 加载更多
                                    if (bean.message.size() == 0) {
                                        page--;
                                        Validate.Toast(MyMessageActivity.this, "没有更多消息了!");
                                    } else {
                                        list.addAll(bean.message);
                                        // The adapter gets a copy of the whole accumulated list,
                                        // not only the new page.
                                        List<MessageBean.Msg> mList = new LinkedList<MessageBean.Msg>();
                                        mList.addAll(list);
                                        mymessageadapter.addData(mList);
                                    }
                                }
                            } else {
                                // Without a message list, a first page turns off loading and a
                                // load-more rolls page back; the empty hint appears only if
                                // nothing is shown yet.
                                if (!isMore) {
                                    xlistview.setPullLoadEnable(false);
                                } else {
                                    page--;
                                }
                                if (list.size() == 0) {
                                    ErrorHint.showErrorHint(MyMessageActivity.this, 0, "暂无消息");
                                }
                            }
                        } else {
                            // An unparsable response also rolls back a load-more page and shows
                            // the empty state only when the list is empty.
                            if (isMore) {
                                page--;
                            }
                            if (list.size() == 0) {
                                xlistview.setPullLoadEnable(false);
                                ErrorHint.showErrorHint(MyMessageActivity.this, 1, "暂无消息");
                            }
                        }
                        // Both stop calls run on every response, whichever gesture started it,
                        // before the gate reopens.
                        onLoad();
                        canLoadData = true;
                    }
                });
    }

    /**
     * 获取缓存消息
     * 
     * @param json
     */
    private void useCacheData(String json) {
        // 有缓存数据
        bean = new JSONUtil<MessageBean>().JsonStrToObject(json, MessageBean.class);
        // Mirrors the first-page branch of the fetch callback, without writing the cache or
        // reporting any message as read.
        if (bean != null) {
            maxId = bean.max_msg_id;

            if (bean.message != null) {
                if (bean.message.size() < CST.PAGE_COUNT) {
                    xlistview.setPullLoadEnable(false);
                } else {
                    xlistview.setPullLoadEnable(true);
                }
                if (list.size() > 0) {
                    list.clear();
                }
                list = bean.message;
                setView();
            }
        }
    }

    /**
     * A null or empty cache string counts as no cache. With a cache, it is shown first and isFirst
     * is cleared before any online refresh; without one, an offline start shows the empty hint.
     */
    private void judgeDisplayData() {
        String cacheMessageData = mCacheDataManage.getCacheData(CST.CACHE_MESSAGE);
        if (!TextUtils.isEmpty(cacheMessageData)) {
            // 有缓存数据
            useCacheData(cacheMessageData);
            isFirst = false;
            // 判断网络状态
            if (NetWorkManager.isOnLine(MyMessageActivity.this)) {
                // 刷新网络数据
                StartGetData();
            }
            // 显示缓存数据(使用缓存)
            return;
        } else {
            // 无缓存数据
            if (NetWorkManager.isOnLine(MyMessageActivity.this)) {
                StartGetData();
            } else {
                if (list.size() == 0) {
                    ErrorHint.showErrorHint(this, 0, "暂无消息");
                }
            }

        }
    }

    @Override
    public void onRefresh() {
        if (canLoadData) {
            isMore = false;
            page = 1;
            StartGetData();
        }

    }

    @Override
    public void onLoadMore() {
        if (canLoadData) {
            isMore = true;
            // The page advances before the request and is stepped back by the callback when that
            // page brings nothing.
            page++;
            StartGetData();
        }

    }

    private void onLoad() {
        xlistview.stopRefresh();
        xlistview.stopLoadMore();
    }

    /**
     * 标示消息已读
     */
    private void readedMaxId(int max_id, int type) {

        // The session id, message id and type are sent as strings; the reply is parsed but changes
        // nothing on screen.
        Map<String, String> map = new HashMap<String, String>();

        map.put(CST.JSON_SESSIONID, SessionId);
        map.put(CST.JSON_MAX_ID, max_id + "");
        map.put(CST.JSON_TYPE, type + "");

        new WebServiceUtil().getJsonFormNet(this, map, "https://www.app-service.example/api/passport/sync_id", false, new WebServiceUtil.HttpCallBack() {

            @Override
            public void callback(String json) {
                BaseBean basebean = new JSONUtil<BaseBean>().JsonStrToObject(json, BaseBean.class);
                if (basebean != null) {
                    int i = basebean.status;
                }

            }
        });
    }

}
