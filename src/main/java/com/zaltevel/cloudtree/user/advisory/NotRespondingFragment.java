/*
 * A support fragment that lists the user's orders of type 1, one page at a time, using the same
 * refresh and load-more logic as the all-orders activity. onCreate starts the first fetch before
 * the view exists. The reply handler uses xlistview, which is assigned only in onActivityCreated,
 * and the root view saved in onCreateView. canLoadData blocks overlapping fetches in the same way
 * as the activity. Unlike the activity, each request passes false as its flag and does not
 * register with ManageActivity.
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

public class NotRespondingFragment extends Fragment implements XListView.IXListViewListener{
	private View view;

	// 本地参数
	private Handler mHandler;
    private XScrollView mScrollView;
    private boolean mHasLoadedOnce;
    private CustomLinearLayout mlistview;
    private ListView mListView;
    
    private List<MyAdvisoryinfoBean.Order> mList = new LinkedList<MyAdvisoryinfoBean.Order>( );
    private MyAdvisoryinfoBean advisoryinfoBean;
    private XListView xlistview;
    private AdvisoryWholeAdapter advisorywholeadapter;
    private String SessionId;
    private Handler handler;
    private boolean isFirst = true;
    private int type=1;//type为1 表示未响应
    /**
     * One-based page number; load-more increases it before the request and an unparsed reply steps
     * it back.
     */
    private int page = 1;
    /**
     * Selects whether the reply is appended to the adapter or replaces the list.
     */
    private boolean isMore = false;
    private boolean openDialog = true;
    private boolean canLoadData = true;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept in a field because onActivityCreated finds the list inside it and
		// ErrorHint draws the empty hint over it.
		view = inflater.inflate(R.layout.activity_advisoryinfo_content, null);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHasLoadedOnce = true;
		// getActivity is usable here because onCreate runs after the fragment is attached.
		SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
		dataHandler();
		StartGetData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mHandler = new Handler();
		// The list is configured here, after onCreateView, because only then does the stored root
		// view exist.
		xlistview = (XListView) view.findViewById(R.id.advisoryinfo_xlistview);
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		xlistview.setAutoLoadEnable(true);
		xlistview.setXListViewListener(this);
	}

	/**
	 * A new adapter is built over mList each time, so a refresh replaces all rows.
	 */
	private void setView() {
		advisorywholeadapter = new AdvisoryWholeAdapter(getActivity(), mList, mOnClickListener);
		advisorywholeadapter.notifyDataSetChanged();
		xlistview.setAdapter(advisorywholeadapter);
	}

	@Override
	public void onRefresh() {
		// Gestures made while a fetch is pending are dropped without changing the page number.
		if (canLoadData) {
			isMore = false;
			openDialog = false;
			page = 1;
			StartGetData();
		}
	}

	@Override
	public void onLoadMore() {
		if (canLoadData) {
			isMore = true;
			openDialog = false;
			page++;
			StartGetData();
		}

	}

	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
	}

	private void StartGetData() {
		canLoadData = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		WebServiceUtil mWebServiceUtil = new WebServiceUtil();
		// With type 1 and page 3, the request goes to ".../my_order/type/1/p/3", and the flag is
		// false even on the first fetch.
		mWebServiceUtil.getJsonFormNet(getActivity(), map, "https://www.consult.example/api/passport/my_order/type/" + type + "/p/" + page, false,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						JSONUtil<MyAdvisoryinfoBean> jsonTool = new JSONUtil<MyAdvisoryinfoBean>();
						advisoryinfoBean = jsonTool.JsonStrToObject(json, MyAdvisoryinfoBean.class);
						if (advisoryinfoBean != null) {
							if (advisoryinfoBean.order != null) {// 判断是否有ORDER返回
								if (!isMore) {
									mList = advisoryinfoBean.order;
									// A page shorter than CST.PAGE_COUNT marks the end, so
									// load-more is turned off until a full page arrives.
									if (mList.size() < CST.PAGE_COUNT) {
										xlistview.setPullLoadEnable(false);
									} else {
										xlistview.setPullLoadEnable(true);
									}
									setView();
								} else {
									if (advisoryinfoBean.order.size() < CST.PAGE_COUNT) {
										xlistview.setPullLoadEnable(false);
									} else {
										xlistview.setPullLoadEnable(true);
									}
									// An adapter exists only once a page has been shown, so the
									// first load-more result builds one if none exists.
									if (advisorywholeadapter == null) {
										mList = advisoryinfoBean.order;
										setView();
									} else {
										advisorywholeadapter.addData(advisoryinfoBean.order);
										advisorywholeadapter.notifyDataSetChanged();
									}
								}
							} else {
								// When there are no orders, a fresh load shows the hint over this
								// fragment's view. During load-more, any hint is dismissed while
								// the page number and the load-more setting stay as they are.
								if (!isMore) {
									ErrorHint.showErrorHint(getActivity(), view, 0, "暂无未处理订单");
								} else {
									ErrorHint.dismissErrorHint(getActivity());
								}
							}
						} else {
							// When the reply does not parse during load-more, nothing is shown or
							// dismissed; the page number goes back and the spinners stop.
							if (!isMore) {
								ErrorHint.showErrorHint(getActivity(), view, 0, "暂无未处理订单");
							} else {
								page--;
							}
						}
						// This runs in every branch, so the spinners always stop and the next
						// fetch is allowed.
						xlistview.stopRefresh();
						xlistview.stopLoadMore();
						canLoadData = true;
					}
				});
	}

	private void dataHandler() {
		// doSuccess stops both spinners, and doSetting hides the list's header and footer.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.doSuccess:
					onLoad();
					break;
				case R.id.doSetting:
					xlistview.mFooterView.setVisibility(View.GONE);
					xlistview.mHeader.setVisibility(View.GONE);
					break;
				}
			}
		};
	}
	View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The same page name must be used in onPageStart and onPageEnd so the analytics library
		// pairs them into one page visit.
		MobclickAgent.onPageStart("notRespond");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("notRespond");
	}
}
