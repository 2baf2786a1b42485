/*
 * An activity that lists all of the user's orders (type 0 in the request path) one page at a time,
 * with pull-to-refresh and load-more. onCreate sets up the list and fetches page 1. A refresh
 * resets to page 1 and replaces the list, while load-more advances the page and appends to the
 * adapter. canLoadData is cleared when a request starts and set again in its callback, so a
 * refresh or load-more gesture is ignored while a fetch is outstanding. Row clicks open the
 * counselor's profile or the order detail screen.
 */
package com.zaltevel.cloudtree.user.advisory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.AdvisoryWholeAdapter;
import com.zaltevel.cloudtree.bean.MyAdvisoryinfoBean;
import com.zaltevel.cloudtree.counselor.ListDetailsActivity;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.pullrefresh.XScrollView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.ManageActivity;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.CustomLinearLayout;
import com.zaltevel.cloudtree.view.ErrorHint;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdvisoryWholeFragment extends Activity implements XListView.IXListViewListener {
	private Handler mHandler;
	private XScrollView mScrollView;
	private boolean mHasLoadedOnce;
	private CustomLinearLayout mlistview;
	private ListView mListView;
	private List<MyAdvisoryinfoBean.Order> mList = new LinkedList<MyAdvisoryinfoBean.Order>();
	private MyAdvisoryinfoBean advisoryinfoBean;
	private XListView xlistview;
	private AdvisoryWholeAdapter advisorywholeadapter;
	private String SessionId;
	private Handler handler;
	/**
	 * This is passed as the request flag, so only the first fetch gets true; the callback clears
	 * it.
	 */
	private boolean isFirst = true;
	private int type = 0;
	/**
	 * One-based page number, appended to the request path.
	 */
	private int page = 1;
	/**
	 * Tells the callback whether to append the reply to the list (load-more) or replace the list
	 * (refresh).
	 */
	private boolean isMore = false;
	private boolean openDialog = true;
	private boolean canLoadData = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageActivity.getInstance().Consultexit();
		ManageActivity.getInstance().addConsultActivity(this);
		mHasLoadedOnce = true;
		setContentView(R.layout.activity_advisoryinfo_content);
		TopBar.back(this);
		TopBar.setTitle(this, "我的咨询");
		SessionId = new SharePreferencesUser(this).GetSessionId();
		mHandler = new Handler();
		// This must run before the visibility calls below, because it is what assigns xlistview.
		XlistView();
		xlistview.mFooterView.setVisibility(View.VISIBLE);
		xlistview.mHeader.setVisibility(View.VISIBLE);
		// The handler is created before the first fetch starts.
		dataHandler();
		StartGetData();
	}

	@Override
	public void onRefresh() {
		// While a request is in flight the gesture is ignored, and the page number stays
		// unchanged.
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
			// page is advanced before the request. A reply with no orders, or a failed one, steps it back.
			page++;
			StartGetData();
		}
	}

	/**
	 * A new adapter is built over mList each time, so a refresh rebuilds every row instead of
	 * merging.
	 */
	private void setView() {
		advisorywholeadapter = new AdvisoryWholeAdapter(this, mList, mOnClickListener);
		advisorywholeadapter.notifyDataSetChanged();
		xlistview.setAdapter(advisorywholeadapter);
	}

	/**
	 * 配置xlistview
	 */
	private void XlistView() {
		xlistview = (XListView) findViewById(R.id.advisoryinfo_xlistview);
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		xlistview.setAutoLoadEnable(true);
		xlistview.setXListViewListener(this);
	}

	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
	}

	/**
	 * With type 0 and page 2, the request goes to ".../my_order/type/0/p/2", with the session id
	 * in the parameters.
	 */
	private void StartGetData() {
		canLoadData = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		WebServiceUtil mWebServiceUtil = new WebServiceUtil();
		mWebServiceUtil.getJsonFormNet(this, map, "https://www.consult.example/api/passport/my_order/type/" + type + "/p/" + page, isFirst,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						isFirst = false;
						JSONUtil<MyAdvisoryinfoBean> jsonTool = new JSONUtil<MyAdvisoryinfoBean>();
						advisoryinfoBean = jsonTool.JsonStrToObject(json, MyAdvisoryinfoBean.class);
						if (advisoryinfoBean != null) {
							if (advisoryinfoBean.order != null) {// 判断是否有ORDER返回
								// A refresh replaces the list and rebuilds the adapter. Load-more
								// appends to the existing adapter instead, or builds one if there is none yet.
								if (!isMore) {
									mList = advisoryinfoBean.order;
									// A page with fewer rows than CST.PAGE_COUNT is taken as the
									// last one, so load-more is turned off; a full page turns it
									// back on.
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
									if (advisorywholeadapter == null) {
										mList = advisoryinfoBean.order;
										setView();
									} else {
										advisorywholeadapter.addData(advisoryinfoBean.order);
										advisorywholeadapter.notifyDataSetChanged();
									}
								}
							} else {
								// With no orders, a fresh load shows the empty-list hint, while
								// load-more dismisses any hint, steps the page back and turns load-more off.
								if (!isMore) {
									ErrorHint.showErrorHint(AdvisoryWholeFragment.this, 0, "您还未有任何咨询");
								} else {
									ErrorHint.dismissErrorHint(AdvisoryWholeFragment.this);
									page--;
									xlistview.setPullLoadEnable(false);
								}
							}
						} else {
							// When the reply cannot be parsed, a fresh load shows the empty-list
							// hint. During load-more, the hint is dismissed but the load-more
							// setting is left as it was.
							if (!isMore) {
								ErrorHint.showErrorHint(AdvisoryWholeFragment.this, 0, "您还未有任何咨询");
							} else {
								ErrorHint.dismissErrorHint(AdvisoryWholeFragment.this);
								page--;
							}
						}
						// This runs on every branch of the callback, so the spinners stop and
						// fetching is allowed again whatever the reply.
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

	/**
	 * The head picture and the name both open the counselor profile using the avatars_Id tag. The
	 * info block opens order detail using the Integer Listid tag.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_user_headpic:
				String ucode = (String) v.getTag(R.id.avatars_Id);
				Intent consultIntent = new Intent(AdvisoryWholeFragment.this, CounselorPersonActivity.class);
				consultIntent.putExtra(CST.CONSULTANT_ID, ucode);
				startActivity(consultIntent);
				break;
			case R.id.img_user_name:
				String Ucode = (String) v.getTag(R.id.avatars_Id);
				Intent ConsultIntent = new Intent(AdvisoryWholeFragment.this, CounselorPersonActivity.class);
				ConsultIntent.putExtra(CST.CONSULTANT_ID, Ucode);
				startActivity(ConsultIntent);
				break;
			case R.id.lt_consult_information:
				int listId = (Integer) v.getTag(R.id.Listid);// List_ID
				Intent detailIntent = new Intent(AdvisoryWholeFragment.this, ListDetailsActivity.class);
				detailIntent.putExtra(CST.LISTID, listId);
				startActivity(detailIntent);
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// This pairs with the call in onPause, so each visible period is bracketed by the two
		// calls.
		UserApi.setUmengStaticOnResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		UserApi.setUmengStaticOnPause(this);
	}
}
