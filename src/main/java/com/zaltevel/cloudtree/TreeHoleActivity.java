/*
 * Lists help-square posts page by page in an XListView, showing cached JSON first and refreshing
 * from the server when online. Pull-to-refresh and load-more both go through StartGetData, which
 * reads the page, isMore and isOpen values set by the caller and uses canLoadData to allow one
 * request at a time. A first-page response replaces mList, is written to the cache and rebuilds
 * the adapter, while later pages are appended to mList and passed to the adapter as a copy. A
 * failed load-more steps page back so the same page is requested next time.
 */
package com.zaltevel.cloudtree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.zaltevel.cloudtree.adapter.TreeHoleAdapter;
import com.zaltevel.cloudtree.bean.MyTreeHoleBean;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.seekhelp.MySeekHelpActivity;
import com.zaltevel.cloudtree.user.seekhelp.SeekHelpDetailsActivity;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.CustomLinearLayout;
import com.zaltevel.cloudtree.view.ErrorHint;
import com.zaltevel.cloudtree.view.PullToZoomListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 名称： 对树洞的抒发界面
 */
public class TreeHoleActivity extends Activity implements XListView.IXListViewListener {
	private XListView xlistview;
	private TreeHoleAdapter treeholeAdapter;
	private List<MyTreeHoleBean.Hollow> mList = new LinkedList<MyTreeHoleBean.Hollow>();
	private Handler mHandler;
	private View view;
	/**
	 * One-based page number appended to the request path.
	 */
	private int page = 1;
	/**
	 * Last parsed response, from either the cache or the network.
	 */
	private MyTreeHoleBean treeholebean;
	/** 是否处于加载是更多状态 */
	private boolean isMore = false;
	/** 缓存的控制 */
	private CacheDataManage mCacheDataManage;
	
	private PullToZoomListView mListView;
	private CustomLinearLayout mlistview;
    /** 用于标记正在加载时候的 控制UI */
    private boolean isOpen = true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treehole);
		initActivity();
	}


	/**初始化部分 **/
	private void initActivity() {

		TopBar.back(this);
		TopBar.setTitle(this, "求助广场");
		// A color resource id is passed, not a resolved color value.
		int colorValue = R.color.background_green;
		TopBar.setbackgroundColor(this, colorValue);

		SetView();
		mCacheDataManage = new CacheDataManage(TreeHoleActivity.this);
		// SetView must run first, because useCacheData (reached from judgeDisplayData) uses
		// xlistview, and the cache manager must exist before the cache is read.
		judgeDisplayData();
	}

	@Override
	protected void onPause() {
		UserApi.setUmengStaticOnPause(TreeHoleActivity.this);
		super.onPause();

	}

	private void SetView() {
		mHandler = new Handler();
		xlistview = (XListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		xlistview.setAutoLoadEnable(true);

		xlistview.setXListViewListener(TreeHoleActivity.this);

	}

	private void fillData() {
		// A new adapter is built each time, bound to whatever list mList refers to at this moment.
		treeholeAdapter = new TreeHoleAdapter(TreeHoleActivity.this, mList, mOnclickListener);
		treeholeAdapter.notifyDataSetChanged();
		xlistview.setAdapter(treeholeAdapter);
	}



	@Override
	protected void onResume() {
		super.onResume();
		UserApi.setUmengStaticOnResume(TreeHoleActivity.this);

	}

	/**
	 * 上啦刷新
	 */
	@Override
	public void onLoadMore() {
		// Ignored while a request is in flight.
		if (canLoadData) {
			isOpen = false;
			// Page 2 becomes 3 here; if the request fails, the callback returns it to 2.
			page = page + 1;
			isMore = true;
			StartGetData();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		if (canLoadData) {
			isOpen = false;
			// Page 1 with isMore false makes the callback replace the list rather than append to
			// it.
			page = 1;
			isMore = false;
			StartGetData();
		}
	}

	/**
	 * Cleared when a request starts and set back at the end of its callback, so refresh and
	 * load-more share one guard.
	 */
	private boolean canLoadData = true;

	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
	}

	/**
	 * 监听点击事件 用于点击item和item中的部分控件
	 */
	View.OnClickListener mOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lt_item_click:
			case R.id.rlt_user_info:
				// The item body and the user-info row both open the details screen for the post id
				// stored in the view's R.id.Hollowid tag.
				int hollowId = (Integer) v.getTag(R.id.Hollowid);
				Intent detailIntent = new Intent(TreeHoleActivity.this, SeekHelpDetailsActivity.class);
				detailIntent.putExtra(CST.HOLLOWID, hollowId);
				startActivity(detailIntent);
				break;
			case R.id.img_user_headpic:
				String member_Id = (String) v.getTag(R.id.tag_member_id);
				Intent intent = new Intent(TreeHoleActivity.this, MySeekHelpActivity.class);
				intent.putExtra(CST.MEMBER_ID, member_Id);
				startActivity(intent);

				break;
			case R.id.lt_phone_talk_top:
				 int hollow_Id = (Integer) v.getTag(R.id.Hollowid);
				 Intent intent1 = new Intent(TreeHoleActivity.this, SeekHelpDetailsActivity.class);
				 intent1.putExtra(CST.HOLLOWID, hollow_Id);
				 // Extra type value 1 marks entry through the phone-talk area, unlike the two
				 // cases above.
				 intent1.putExtra(CST.JSON_TYPE, 1);
				 startActivity(intent1);

				break;

			default:
				break;
			}

		}
	};

	/**
	 * 开始网络获取信息
	 */
	private void StartGetData() {
		canLoadData = false;
		Map<String, String> map = new HashMap<String, String>();
		// isOpen, true only for the first load when nothing is cached, is passed on as the
		// loading-UI flag.
		new WebServiceUtil().getJsonFormNet(TreeHoleActivity.this, map, "https://www.sample-host.example/api/hollow/index/p/"+ page, isOpen, new WebServiceUtil.HttpCallBack() {
			@Override
			public void callback(String json) {
				JSONUtil<MyTreeHoleBean> jsonutil = new JSONUtil<MyTreeHoleBean>();
				treeholebean = jsonutil.JsonStrToObject(json, MyTreeHoleBean.class);
				if (treeholebean != null) {
					if (treeholebean.status == 0) {
						if (!isMore) { // 第一次加载或者刷新时候走这个分支
							if (treeholebean.hollow != null) {
								// Only first-page responses are cached, so the cache always holds
								// page one.
								mCacheDataManage.CacheData(json, CST.CACHE_TREEHOLE); // 缓存当前数据
								ErrorHint.dismissErrorHint(TreeHoleActivity.this);
								xlistview.setVisibility(View.VISIBLE);
								// The old list is emptied before mList is pointed at the new one.
								if(mList != null){ mList.clear(); }
								
								mList = treeholebean.hollow;
								
								// A page shorter than CST.PAGE_COUNT means there is nothing
								// further, so load-more is turned off.
								if(mList.size() < CST.PAGE_COUNT){
									xlistview.setPullLoadEnable(false);
								}else{
									xlistview.setPullLoadEnable(true);
								}
								
								fillData();//填充数据
							}
						} else { // 加载完成之后，更新mList
							// An empty result during load-more means no more pages; the page that
							// was just advanced is rolled back.
							if (treeholebean.hollow == null) {
								Validate.Toast(TreeHoleActivity.this, "全部加载完成");
								page = page - 1;
							} else {
								mList.addAll(treeholebean.hollow);
								// The adapter receives a separate copy of the combined list, not
								// mList itself.
								List<MyTreeHoleBean.Hollow> newmList = new LinkedList<MyTreeHoleBean.Hollow>();
								newmList.addAll(mList);
								treeholeAdapter.addData(newmList);
							}
						}
					} else {
						// The error hint appears only when nothing is shown; items already loaded
						// stay visible after a failure.
						if(mList.size() == 0){
							ErrorHint.showErrorHint(TreeHoleActivity.this, 0, "网络异常，请连接后重试");
						}
					}
				}
				// An unparseable or non-zero-status load-more also rolls back the page, so a
				// failed request for page 3 leaves page at 2.
				if (isMore && (treeholebean == null || treeholebean.status != 0)) {
					page = page - 1;
				}
				// The refresh and load-more indicators are stopped and requests allowed again,
				// whatever the outcome.
				onLoad();//停止刷新
				canLoadData = true;
			}
		});
	}

	/**
	 * 用缓存数据填充界面
	 */
	private void useCacheData(String json){
		treeholebean = new JSONUtil<MyTreeHoleBean>().JsonStrToObject(json, MyTreeHoleBean.class);
		if(treeholebean != null){
			if(treeholebean.hollow != null){
				mList = treeholebean.hollow;//数据解析更新为缓存数据
				if(mList.size() < CST.PAGE_COUNT){
					xlistview.setPullLoadEnable(false);
				}else{
					xlistview.setPullLoadEnable(true);
				}
				
				fillData();//填充数据
			}
		}
	}
	
	@Override
	protected void onStop() {
		// The adapter exists only after the first fillData, so it can still be null here.
		if(treeholeAdapter != null){
			treeholeAdapter.stopAudioplayer();
		}
	
		super.onStop();
	}
	/**
	 * 判断显示何种数据
	 */
	private void judgeDisplayData(){
		String json = mCacheDataManage.getCacheData(CST.CACHE_TREEHOLE);
		if(!TextUtils.isEmpty(json)){
			useCacheData(json);//使用缓存数据
			// Cached posts are already on screen, so the background refresh runs without the
			// loading indicator.
			isOpen = false; //关闭加载等待提示
			if(NetWorkManager.isOnLine(TreeHoleActivity.this)){//联网了才去刷新
				StartGetData(); 
			}
		}else{
			if(NetWorkManager.isOnLine(TreeHoleActivity.this)){//联网了才去刷新
				StartGetData(); 
			}else if(mList.size() == 0){
				ErrorHint.showErrorHint(TreeHoleActivity.this, 0, "网络异常，请连接后重试");
			}
		}
	}
}
