/*
 * Shows a list of consultants loaded from a server index call, plus a grid of consultation
 * categories. onCreate prepares the message handler, session id, cache manager and grid entries.
 * onActivityCreated binds views, shows any cached list, refreshes it from the network when online,
 * and binds the grid. Both the cached and network paths parse the same IndexBean JSON and rebuild
 * the list adapter through setView. One click listener, shared with the list adapter, routes the
 * search icon, the two entry rows and per-consultant taps to other activities.
 */
package com.zaltevel.cloudtree.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zaltevel.cloudtree.ConsultantActivity;
import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.PsychiatristAdapter;
import com.zaltevel.cloudtree.bean.IndexBean;
import com.zaltevel.cloudtree.counselor.FamousCounselorActivity;
import com.zaltevel.cloudtree.counselor.SearchCounselorActivity;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.fasthelp.FastHelpActivity;
import com.zaltevel.cloudtree.pullrefresh.PullToRefreshView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.CustomLinearLayout;
import com.zaltevel.cloudtree.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConsultPageFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Replaced by reference with the parsed consultant list, so the adapter is rebuilt in setView
	 * rather than notified.
	 */
	private List<IndexBean.Consultant> mList = new LinkedList<IndexBean.Consultant>();
	private View mView;
	private LinearLayout lt_topbar_consultpage;
	private Handler mHandler;
	/**
	 * Passed to every adapter setView builds; only an ItemSelect message changes it.
	 */
	private int SortId = 0;
	private ImageView mImg_famous_counselor;
	private TextView menu_top_title_consultpage;
	private CustomLinearLayout mLv_counselor;
	private int page = 1;
	private String ConsultId;
	private PullToRefreshView mPullToRefreshView;
	private PsychiatristAdapter psychiatristadapter;
	private RelativeLayout rlt_famous_counselor;
	private RelativeLayout rlt_free_help;
	private IndexBean indexbean;
	private CacheDataManage mCacheDataManage;
	private String SessionId;
	private MyGridView gview;
	/**
	 * Filled by getData during onCreate, before setGridView binds it in onActivityCreated.
	 */
	private List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
	private SimpleAdapter sim_adapter;
	// 图片封装为一个数组
	private int[] icon = { R.drawable.icon_sort_all,
			R.drawable.icon_sort_famiy, R.drawable.icon_sort_home,
			R.drawable.icon_sort_love, R.drawable.icon_sort_work,
			R.drawable.icon_sort_interpersonal,
			R.drawable.icon_sort_lifepuzzled,R.drawable.icon_sort_sexes };
	/**
	 * Parallel to icon by index, and getData loops over icon.length, so this array needs at least
	 * as many entries; both hold eight.
	 */
	private String[] iconName = { "全部", "亲子咨询","婚姻家庭","恋爱情感", "职场发展", "人际关系","人生困惑","两性关系" };
	/**
	 * Passed to getJsonFormNet as its dialog flag; it is cleared before a cached list is shown and
	 * before a pull refresh, so those requests pass false.
	 */
	private boolean openDialog = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.consultpage_fragment, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first because judgeDisplayData can call setView, which uses
		// mLv_counselor.
		initView();
		judgeDisplayData();
		setGridView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These must precede onActivityCreated, which reads mCacheDataManage and SessionId when
		// loading data.
		datahandler();
		SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
		mCacheDataManage = new CacheDataManage(getActivity());
		// getData appends without clearing, so a second call would add eight more grid entries.
		getData();

	}

	private void initView() {
		mPullToRefreshView = (PullToRefreshView) mView
				.findViewById(R.id.main_pull_refresh_view_consultpage);
		lt_topbar_consultpage = (LinearLayout) mView
				.findViewById(R.id.lt_topbar_consultpage);
		gview = (MyGridView)mView.findViewById(R.id.gridview);
		rlt_famous_counselor = (RelativeLayout) mView
				.findViewById(R.id.rlt_famous_counselor);
		rlt_famous_counselor.setOnClickListener(mOnClickListener);
		rlt_free_help = (RelativeLayout) mView.findViewById(R.id.rlt_free_help);
		rlt_free_help.setOnClickListener(mOnClickListener);
		menu_top_title_consultpage = (TextView) mView
				.findViewById(R.id.menu_top_title_consultpage);
		mImg_famous_counselor = (ImageView) mView
				.findViewById(R.id.img_famous_counselor);
		mLv_counselor = (CustomLinearLayout) mView
				.findViewById(R.id.lv_counselor);

		menu_top_title_consultpage.setText("咨询");
		ImageView menu_right = (ImageView) mView
				.findViewById(R.id.img_menu_top_right_consultpage);
		menu_right.setImageResource(R.drawable.icon_search);
		menu_right.setVisibility(View.VISIBLE);
		menu_right.setOnClickListener(mOnClickListener);
		// Only pull-down refresh is used; onHeaderRefresh reloads the whole index.
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		lt_topbar_consultpage.setBackgroundColor(this.getActivity()
				.getResources().getColor(R.color.background_green));
		mPullToRefreshView.showFoot(false);
		// Set again on every resume, together with hiding the footer.
		mPullToRefreshView.PULL_UP_DISTANCE = 1000;
	}

	private void startGetData() {
		Map<String, String> map = new HashMap<String, String>();
		// The session id is sent only when one is stored; otherwise the map is empty.
		if (!TextUtils.isEmpty(SessionId))
			map.put(CST.JSON_SESSIONID, SessionId);

		new WebServiceUtil().getJsonFormNet(getActivity(), map,
				"https://www.counsel-app.example/api/consult/index", openDialog,
				new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json) {
						indexbean = new JSONUtil<IndexBean>()
								.JsonStrToObject(json, IndexBean.class);
						// A null parse or nonzero status only ends the refresh, leaving the shown
						// list and the cache as they were.
						if (indexbean == null || indexbean.status != 0) {
							mPullToRefreshView.onHeaderRefreshComplete();
							return;
						}
						// Only a successful response is cached, so judgeDisplayData later replays
						// a payload with status 0.
						mCacheDataManage.CacheData(json, CST.CACHE_COUNSELOR);
						// When the new consultant list is empty, mList stays cleared and setView
						// shows an empty list.
						if (mList.size() > 0) {
							mList.clear();
						}
						if (indexbean.consultant.size() > 0) {
							mList = indexbean.consultant;
						}
						setView();
						mPullToRefreshView.onHeaderRefreshComplete();
					}
				});
	}

	/**
	 * Unlike the network path this does not clear mList, so an empty cached consultant list leaves
	 * the current list in place.
	 */
	private void userCacheData(String json) {
		indexbean = new JSONUtil<IndexBean>().JsonStrToObject(json,
				IndexBean.class);
		if (indexbean == null || indexbean.status != 0) {
			return;
		}
		if (indexbean.consultant.size() > 0) {
			mList = indexbean.consultant;
		}
		setView();
	}

	/**
	 * With a cache, the cached list appears at once and, if online, a quiet network refresh
	 * follows; without a cache it fetches only when online, so offline with no cache shows
	 * nothing.
	 */
	private void judgeDisplayData() {
		String catchData = mCacheDataManage.getCacheData(CST.CACHE_COUNSELOR);
		if (!TextUtils.isEmpty(catchData)) {
			openDialog = false;
			userCacheData(catchData);
			if (NetWorkManager.isOnLine(getActivity())) {
				startGetData();
			}
		} else if (NetWorkManager.isOnLine(getActivity())) {
			startGetData();
		}
	}

	/**
	 * Each call creates a new adapter over the current mList and SortId, so a reassigned mList or
	 * changed SortId takes effect.
	 */
	private void setView() {
		psychiatristadapter = new PsychiatristAdapter(getActivity(), mList,
				mOnClickListener, 1, SortId);
		psychiatristadapter.notifyDataSetChanged();
		mLv_counselor.setCustomAdapter(psychiatristadapter);
	}

	private void setGridView() {
		String[] from = { "image", "text" };
		sim_adapter = new SimpleAdapter(getActivity(), data_list,
				R.layout.gridview_item, from, new int[] {
						R.id.gridview_image, R.id.gridview_text });
		gview.setAdapter(sim_adapter);
		gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
					final int arg2, long arg3) {
				Intent intent = new Intent(getActivity(), ConsultantActivity.class);
				// The tapped grid position goes out as the sort value, so position 0 is the first
				// category in iconName.
				intent.putExtra(CST.CONSULT_SORT, arg2);
				startActivity(intent);
			}

		});
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.img_menu_top_right_consultpage:
				intent = new Intent(getActivity(),
						SearchCounselorActivity.class);
				startActivity(intent);
				break;
			case R.id.rlt_famous_counselor:
				intent = new Intent(getActivity(),
						FamousCounselorActivity.class);
				startActivity(intent);
				break;
			case R.id.rlt_free_help:
				// If UserApi.isLogin returns false, no activity is started.
				if (!UserApi.isLogin(getActivity(), "未登录"))
					return;
				intent = new Intent(getActivity(), FastHelpActivity.class);
				intent.putExtra("isCounselor", false);
				startActivity(intent);
				break;
			case R.id.img_consult_way:
				// These tags are set on the view elsewhere; a missing Integer or Float tag throws
				// when unboxed, and a tag of another type throws on the cast.
				int consultState = (Integer) v.getTag(R.id.consultState);
				ConsultId = (String) v.getTag(R.id.ConsultantId);
				float PRICE = (Float) v.getTag(R.id.PRICE);
				String PRICE2 = (String) v.getTag(R.id.PRICE2);
				int CERT_STATUS = (Integer) v.getTag(R.id.CERT_STATUS);
				String AVATARS = (String) v.getTag(R.id.AVATARS);
				String Certificate = (String) v.getTag(R.id.Certificate);
				String NickName = (String) v.getTag(R.id.NickName);
				UserApi.ConsultWaySelect(getActivity(), consultState,
						ConsultId, PRICE, PRICE2, CERT_STATUS, AVATARS,
						Certificate, NickName);
				break;
			case R.id.lt_counselor:
				String ConsultantId = (String) v.getTag(R.id.ConsultantId);
				intent = new Intent(getActivity(),
						CounselorPersonActivity.class);
				intent.putExtra(CST.CONSULTANT_ID, ConsultantId);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	private void datahandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// An ItemSelect message carries the new sort id as an Integer in msg.obj and
				// rebuilds the list with it.
				case R.id.ItemSelect:
					page = 1;
					SortId = (Integer) msg.obj;
					setView();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull refresh passes false as the dialog flag and ends the pull indicator in the
		// callback.
		openDialog = false;
		startGetData();
	}

	/**
	 * Builds one map per category with keys image and text, matching the from array in
	 * setGridView, and returns the shared data_list.
	 */
	public List<Map<String, Object>> getData() {
		for (int i = 0; i < icon.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", icon[i]);
			map.put("text", iconName[i]);
			data_list.add(map);
		}
		return data_list;

	}
}
