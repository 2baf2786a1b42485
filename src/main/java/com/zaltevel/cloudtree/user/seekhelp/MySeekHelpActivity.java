/*
 * Shows a member's help-request posts in a pull-to-zoom list under a profile header. The member is
 * either the signed-in user, keyed by session id, or another member whose id arrives in the
 * intent. Startup reads the intent, finds the views and builds the header, then judgeDisplayData
 * paints cached JSON if any and fetches page 1 when online. StartGetData fills the header and
 * mList, rebuilding the adapter through fillData on the first page and appending on later ones.
 * The fields page, isMore, isOpen and canLoadData are shared by onLoadMore and the network
 * callback to drive paging.
 */
package com.zaltevel.cloudtree.user.seekhelp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.MySeekHelpAdapter;
import com.zaltevel.cloudtree.bean.MyTreeHoleBean;
import com.zaltevel.cloudtree.bean.MyTreeHoleBean.Hollow;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.utils.WebServiceUtil.HttpCallBack;
import com.zaltevel.cloudtree.view.ErrorHint;
import com.zaltevel.cloudtree.view.PullToZoomListView;
import com.zaltevel.cloudtree.view.PullToZoomListView.IXListViewListener;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MySeekHelpActivity extends Activity implements IXListViewListener {
	private PullToZoomListView mListView;
	private LinearLayout menu_top;
	/**
	 * Holds the rows handed to the adapter; a parsed first page replaces this reference with the
	 * bean's own list.
	 */
	private List<Hollow> mList = new LinkedList<Hollow>();
	private MySeekHelpAdapter mySeekHelpAdapter;
	private Handler mHandler;

	// topbar
	private RoundedImageView CounselorHeadpic;
	private TextView CounselorName;
	private TextView CounselorLocal;

	/**
	 * One-based page number appended to the request URL; it is raised before a load-more request
	 * and lowered again when that page turns out empty.
	 */
	private int page = 1;

	private String myUrl;
	/**
	 * Set by onLoadMore and never reset, so it marks every later response as an append.
	 */
	private boolean isMore = false;
	private MyTreeHoleBean treeholebean;
	private SharePreferencesUser mSharepreferencesUser;
	private String SessionId;
	private CacheDataManage mCacheDataManage;

	/**
	 * Passed to getJsonFormNet; it is true only for the first fetch when no cache exists.
	 */
	private boolean isOpen = true;
	private String memberId="";
	/**
	 * Stays false while a request is in flight, so onLoadMore ignores pulls until the callback
	 * finishes.
	 */
	private boolean canLoadData=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conselor_personal);
		initActivity();
	}
	/**
	 * Order matters: findView reads memberId from getIntentData, setView passes menu_top from
	 * findView, and judgeDisplayData writes into header views created by setView.
	 */
	private void initActivity(){
		mCacheDataManage=new CacheDataManage(this);
		getIntentData();
		findView();
		setView();
		judgeDisplayData();
	}
	
	@SuppressLint("ResourceAsColor")
	private void findView() {
		
		mSharepreferencesUser=new SharePreferencesUser(this);
		SessionId=mSharepreferencesUser.GetSessionId();
		TopBar.back(this);

		TopBar.setTitle(this,"");

		TextView menu_right = (TextView) findViewById(R.id.menu_top_right);
		// The publish button shows only on the user's own page, when no member id was passed.
		if(!TextUtils.isEmpty(memberId)){
			menu_right.setVisibility(View.GONE);
		}else{
			menu_right.setVisibility(View.VISIBLE);
			menu_right.setOnClickListener(ClickListener);
			menu_right.setText("发表");
		}
		menu_top = (LinearLayout) findViewById(R.id.lt_topbar);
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

	private void getIntentData() {
		memberId=getIntent().getStringExtra(CST.MEMBER_ID);
	}

	/**
	 * 网络获取数据
	 */
	private void StartGetData() {
		canLoadData=false;
		Map<String, String> vars = new HashMap<String, String>();
		// A member id selects the member endpoint and sends that id; otherwise the user's own
		// endpoint is called with the session id.
		if(!TextUtils.isEmpty(memberId)){
			myUrl="https://www.app-server.example/api/member/index/p/";
			vars.put(CST.JSON_UCODE, memberId+"");
		}else{
			myUrl="https://www.app-server.example/api/my/discuss/p/";
			vars.put(CST.JSON_SESSIONID, SessionId);
		}
		WebServiceUtil wsUtil = new WebServiceUtil();
		// For example, page 2 on the user's own page requests the own-discussions URL ending in
		// "/p/2".
		wsUtil.getJsonFormNet(this, vars, myUrl + page, isOpen, new HttpCallBack() {
			@Override
			public void callback(String json) {
				treeholebean = new JSONUtil<MyTreeHoleBean>().JsonStrToObject(json, MyTreeHoleBean.class);
				if (treeholebean != null) {
					if (treeholebean.status==0) {
						
						// Only a response with status 0 for the user's own page is cached; it is
						// shown first on the next start.
						if(TextUtils.isEmpty(memberId)){
							mCacheDataManage.CacheData(json, CST.CACHE_MYSEEKHELP);
						}
						
						CounselorName.setText(treeholebean.nickname);
						if(!TextUtils.isEmpty(treeholebean.avatars)){
							ImageLoader.getInstance().displayImage(treeholebean.avatars, CounselorHeadpic);
						}
						CounselorLocal.setText(treeholebean.signature);
						// On the first page the list and adapter are rebuilt; on later pages rows
						// are appended.
						if (!isMore) {
							if(treeholebean.hollow!=null){
								ErrorHint.dismissErrorHint(MySeekHelpActivity.this);
								if(mList!=null){
									mList.clear();
								}
								mList=treeholebean.hollow;
								// A page shorter than CST.PAGE_COUNT means no further pages, so
								// pull-to-load is turned off.
								if(mList.size()<CST.PAGE_COUNT){
									mListView.setPullLoadEnable(false);
								}else{
									mListView.setPullLoadEnable(true);
								}
							}else{
								// With no posts, a single type-1 entry with an empty nickname is
								// shown instead of an empty list.
								mList.clear();
								Hollow hollow=new Hollow();
								hollow.nickname="";
								hollow.type=1;
								mList.add(hollow);
							}
							fillData();
						} else {
							if(treeholebean.hollow==null){
								Validate.Toast(MySeekHelpActivity.this, "全部加载完成");
								// The page counter rolls back, so with page raised to 3 and
								// nothing returned, it returns to 2 and the next pull asks for 3
								// again.
								page=page-1;
							}else{
								mList.addAll(treeholebean.hollow);
								// The adapter receives a fresh copy of the whole accumulated list,
								// not only the new page.
								List<Hollow> counselorList = new LinkedList<Hollow>();
								counselorList.addAll(mList);
								mySeekHelpAdapter.addData(counselorList);
							}
						}
						
						
					} else {
						mListView.stopLoadMore();
						// A non-zero status on the first page shows the placeholder and disables
						// paging; on a later page it only rolls the page back.
						if (!isMore) {
							mList.clear();
							Hollow hollow=new Hollow();
							hollow.nickname="";
							hollow.type=1;
							mList.add(hollow);
							fillData();
							mListView.setPullLoadEnable(false);
						} else {
							page=page-1;
							Validate.Toast(MySeekHelpActivity.this, "全部加载完成");
						}
						
					}

				}
				// Runs for every callback, including unparseable JSON, so loading stops and
				// further pulls are allowed again.
				mListView.stopLoadMore();
				canLoadData=true;
				
			}
		});
	}
	/**
	 * Paints a cached response like a first page, but without re-caching and without touching
	 * paging counters.
	 */
	private void userCacheData(String json){
		treeholebean = new JSONUtil<MyTreeHoleBean>().JsonStrToObject(json, MyTreeHoleBean.class);
		if (treeholebean != null) {
			if (treeholebean.status==0) {
				
				CounselorName.setText(treeholebean.nickname);
				// The avatar comes from UserApi.judgeHeadDisplay rather than the cached avatars
				// field.
				UserApi.judgeHeadDisplay(this, CounselorHeadpic);
				CounselorLocal.setText(treeholebean.signature);
				if(treeholebean.hollow!=null){
					mList=treeholebean.hollow;
					if(mList.size()<CST.PAGE_COUNT){
						mListView.setPullLoadEnable(false);
					}else{
						mListView.setPullLoadEnable(true);
					}
				}else{
					Hollow hollow=new Hollow();
					hollow.nickname="";
					hollow.type=1;
					mList.add(hollow);
				}
				fillData();
				
			} else {
				if(mList.size()>0){
					mList.clear();
				}
				Hollow hollow=new Hollow();
				hollow.nickname="";
				hollow.type=1;
				mList.add(hollow);
				fillData();
				mListView.stopLoadMore();
				mListView.setPullLoadEnable(false);
			}
		}
	}
	/**
	 * 基本组件初试化
	 */
	private void setView() {

		mHandler = new Handler();
		
		mListView = (PullToZoomListView) findViewById(R.id.conselor_pulltozoom);
		mListView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		mListView.getHeaderView().setImageDrawable(TopBar.getTopBanner(this, 1));
		// 260 dp is converted to pixels for the zoomable header height.
		mListView.setmHeaderHeight(MeasureUtil.dip2px(this, 260.0F));

		// Inflated without a parent, then attached to the list's header container.
		View mHeaderView = getLayoutInflater().inflate(R.layout.layout_top_userinfo, null);
		View lineView=mHeaderView.findViewById(R.id.view_line);
		CounselorName = (TextView) mHeaderView.findViewById(R.id.tv_counselor_name);
		CounselorLocal= (TextView) mHeaderView.findViewById(R.id.tv_signature);
		CounselorHeadpic = (RoundedImageView) mHeaderView.findViewById(R.id.img_counselor_headpic);
		CounselorLocal.setVisibility(View.VISIBLE);
		lineView.setVisibility(View.GONE);
		
		mListView.getHeaderContainer().addView(mHeaderView);
		mListView.setHeaderView();
		mListView.setmenuTop(menu_top);
		

	}

	/**
	 * Builds a new adapter around the current mList each time and reattaches the listener, which
	 * is how a first page replaces old rows.
	 */
	private void fillData() {
		mySeekHelpAdapter = new MySeekHelpAdapter(this, mList, ClickListener);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(mList.size()>=CST.PAGE_COUNT);
		mListView.setAdapter(mySeekHelpAdapter);
	}

	View.OnClickListener ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.menu_top_right:
				Intent publishIntent = new Intent(MySeekHelpActivity.this, PublishSeekHelpActivity.class);
				startActivity(publishIntent);
				
				break;
			case R.id.lt_item_click:
				// Expects the clicked view to carry an Integer tag under R.id.Hollowid; the cast
				// throws if it is absent.
				int hollowId = (Integer) v.getTag(R.id.Hollowid);
				Intent detailIntent = new Intent(MySeekHelpActivity.this, SeekHelpDetailsActivity.class);
				detailIntent.putExtra(CST.HOLLOWID, hollowId);
				startActivity(detailIntent);
				break;
			case R.id.lt_phone_talk:
				int Hollow_Id = (Integer) v.getTag(R.id.Hollowid);
				Intent commentIntent = new Intent(MySeekHelpActivity.this, SeekHelpDetailsActivity.class);
				commentIntent.putExtra(CST.HOLLOWID, Hollow_Id);
				// Same detail screen as an item click, with CST.JSON_TYPE set to 1.
				commentIntent.putExtra(CST.JSON_TYPE, 1);
				startActivity(commentIntent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onLoadMore() {
		if(canLoadData){
			isOpen = false;
			isMore = true;
			page = page + 1;
			StartGetData();
		}
	}
	@Override
	protected void onStop() {
		// The adapter is null when fillData has not run yet, for example while the first request
		// without cache is still pending.
		if(mySeekHelpAdapter!=null){
			mySeekHelpAdapter.stopAudioplayer();
		}
		super.onStop();
	}

	
	/**
	 * Cached text is shown at once and then refreshed quietly with isOpen false when online;
	 * without cache, online fetches with isOpen true.
	 */
	private void judgeDisplayData(){
		String cacheData=mCacheDataManage.getCacheData(CST.CACHE_MYSEEKHELP);
		if(!TextUtils.isEmpty(cacheData)){
			userCacheData(cacheData);
			isOpen=false;
			if(NetWorkManager.isOnLine(MySeekHelpActivity.this)){
				StartGetData();
			}
			
		}else{
			if(NetWorkManager.isOnLine(MySeekHelpActivity.this)){
				isOpen=true;
				StartGetData();
			}else{
				// Offline with no cache, the placeholder row is shown and the header is filled
				// from stored user preferences.
				Hollow hollow=new Hollow();
				hollow.nickname="";
				hollow.type=1;
				mList.add(hollow);
				fillData();
				CounselorName.setText(mSharepreferencesUser.getUserNickName());
				CounselorLocal.setText(mSharepreferencesUser.getUserSignature());
				UserApi.judgeHeadDisplay(MySeekHelpActivity.this, CounselorHeadpic);
				mListView.stopLoadMore();
				mListView.setPullLoadEnable(false);
			}
			
		}
	}
}
