/*
 * Shows a paged, pull-to-refresh list of counselors loaded from a web service and filtered by
 * category, price order and region. At startup it reads a category index from the intent, shows
 * any cached first page for that category, and then fetches page 1 when online. The refresh and
 * load-more callbacks change the page counter and reuse startGetData, whose callback either
 * replaces mList or appends to it. The three header buttons open full-screen popups, and their
 * click listeners update the filter fields, rebuild Url from them and restart at page 1. Shared
 * state such as page, isMore, openDialog and canLoadData has to be set before each startGetData
 * call, because its callback reads them.
 */
package com.zaltevel.cloudtree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltevel.cloudtree.adapter.PsychiatristAdapter;
import com.zaltevel.cloudtree.adapter.PublishSeekHelpAdapter;
import com.zaltevel.cloudtree.adapter.RegionSelectAdapter;
import com.zaltevel.cloudtree.bean.Area;
import com.zaltevel.cloudtree.bean.IndexBean;
import com.zaltevel.cloudtree.bean.SoftRegisterBean;
import com.zaltevel.cloudtree.counselor.SearchCounselorActivity;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.dialogeffects.Effectstype;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.Methods;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Utility;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.CustomLinearLayout;
import com.zaltevel.cloudtree.view.ErrorHint;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 认证心理咨询师列表
 */
public class ConsultantActivity extends Activity implements
		XListView.IXListViewListener {

	private CacheDataManage mCacheDataManage;
	/**
	 * Read once at startup and sent with each list request only when it is non-empty.
	 */
	private String SessionId;

	private CustomLinearLayout mlistview;
	private LinearLayout viewTop, ltOptions;
	private XListView xlistview;
	private LinearLayout mLt_consult_sort;
	private TextView mTv_consult_sort;
	private LinearLayout mLt_consult_price;
	private TextView mTv_consult_price;
	private LinearLayout mLt_consult_region;
	private TextView mTv_consult_region;
	private LinearLayout lt_error;
	private ImageView img_sort_more;
	private ImageView img_region;
	private ImageView img_price;
	private TextView tv_error_hint;
	private int mQuickReturnHeight;
	private View view;

	/**
	 * Request base built from the current filters; startGetData appends "/p/" and the page number
	 * to it.
	 */
	private String Url;
	/**
	 * Category id sent to the server, taken from SortIds; it is also part of the cache key, so
	 * each category has its own cached first page.
	 */
	private int SortId = 0;
	/**
	 * 1-based page number; onLoadMore increments it before the request, and the callback
	 * decrements it when the extra page fails or comes back empty, so the next pull asks for the
	 * same page again.
	 */
	private int page = 1;
	private List<IndexBean.Consultant> mList = new LinkedList<IndexBean.Consultant>();
	private PsychiatristAdapter psychiatristadapter;
	private Dialog dialog;
	/**
	 * Passed to WebServiceUtil with each request; it is set false for cache-backed loads, refresh
	 * and load-more, and true by the handler's category switch.
	 */
	private boolean openDialog = true;
	/**
	 * Tells the response callback whether to replace the list (false) or append to it (true).
	 */
	private boolean isMore = false;
	/**
	 * Cleared when a request starts and set again at the end of its callback, so refresh and
	 * load-more are ignored while a request is in flight.
	 */
	private boolean canLoadData = true; // 可以加载数据

	private IndexBean indexbean;
	private int Province_id;
	/**
	 * -1 means no region filter; together with page and priceType it decides whether a response is
	 * cached.
	 */
	private int City_id = -1;
	private String Province_name;
	private String City_name;

	/**
	 * Labels for the category popup; index i pairs with SortIds[i], so both arrays must keep the
	 * same length and order.
	 */
	private String[] Consult_Sort = new String[] { "全部", "亲子咨询", "婚姻家庭", "恋爱情感",
			"职场发展", "人际关系", "人生困惑", "两性关系" };
	private int[] SortIds = new int[] { 0, 57, 58, 59, 60, 61, 62, 63 };
	/**
	 * priceTypes[i] pairs with Price_Sort[i]; 0 adds no price segment to Url, and other values are
	 * sent as the price segment.
	 */
	private int[] priceTypes = new int[] { 0, 1, 2 };
	private String[] Price_Sort = new String[] { "不限", "由高到低", "由低到高" };

	/**
	 * Popup positions that are highlighted when a popup reopens; price_pos starts at -1, before
	 * any price choice is made.
	 */
	private int sort_pos = 0;
	private int price_pos = -1;
	private List<Area.AreaItem> listProvice = new LinkedList<Area.AreaItem>();
	private List<Area.AreaItem> listCity = new LinkedList<Area.AreaItem>();
	private LinearLayout lt_select_region;
	private ListView lv_select_region;

	private PublishSeekHelpAdapter publishSeekHelpAdapter;
	private PopupWindow SelectPop;
	private PopupWindow SelectPopRegion;
	private View view_popup;
	private View view_popup_region;
	private LinearLayout lt_select;
	private LinearLayout lt_layer;
	private LinearLayout lt_layer_region;
	private Handler mHandler;

	/**
	 * Records which header opened the shared list popup (SELECT_CONSULT or SELECT_PRICE);
	 * initdialog and onClickListener branch on it.
	 */
	private int type;

	public static final int SELECT_CONSULT = 1;
	public static final int SELECT_PRICE = 2;
	/**
	 * mOnClickRegionListener compares a row's R.id.Click tag with SELECT_PROVINCE to tell province
	 * rows from city rows; both constants are also handed to RegionSelectAdapter.
	 */
	public static final int SELECT_PROVINCE = 3;
	public static final int SELECT_CITY = 4;

	/**
	 * Holds 0, 1 or 2 from priceTypes; it also picks the price arrow icon in reSetIndication and
	 * in the price header click.
	 */
	private int priceType = 0;

	private SoftRegisterBean registerbean;
	private String ConsultId;
	private int select_pos_price;
	private int select_pos_type;
	private int colorValue;

	private Drawable drawable;
	private FinalDb region_db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		// The intent's category must be read before initActivity, which builds Url and the cache
		// key from SortId.
		getIntentData();
		initActivity();
	}

	@Override
	protected void onResume() {
		UserApi.setUmengStaticOnResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UserApi.setUmengStaticOnPause(this);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void initActivity() {
		datahandler();

		// Local region table that the province and city popups query.
		region_db = FinalDb.create(this, "area.db");
		mCacheDataManage = new CacheDataManage(this);
		SessionId = new SharePreferencesUser(this).GetSessionId();
		findView();

		ImageView back = (ImageView) findViewById(R.id.menu_top_left);
		ImageView serch = (ImageView) findViewById(R.id.img_menu_top_right);
		serch.setImageResource(R.drawable.icon_search);
		serch.setVisibility(View.VISIBLE);
		serch.setOnClickListener(mOnClickListener);

		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(mOnClickListener);

		TopBar.setTitle(this, "认证心理咨询师");
		// The initial request base carries only the category; the popup listeners add price and
		// region segments later.
		Url = "https://www.counsel-platform.example/api/consult/plist/cat/" + SortId;

		// Shows cached data or fetches page 1; this needs findView to have run first, because it
		// touches xlistview.
		judgeDisplayData();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// A missing extra gives index 0, the first category; the index must lie within SortIds.
		int click = intent.getIntExtra(CST.CONSULT_SORT, 0);
		SortId = SortIds[click];
		sort_pos = click;
	}

	/** 找到布局中的内容 */
	private void findView() {
		mLt_consult_sort = (LinearLayout) findViewById(R.id.lt_consult_sort);
		mTv_consult_sort = (TextView) findViewById(R.id.tv_consult_sort);

		mLt_consult_price = (LinearLayout) findViewById(R.id.lt_consult_price);
		mTv_consult_price = (TextView) findViewById(R.id.tv_consult_price);

		mLt_consult_region = (LinearLayout) findViewById(R.id.lt_consult_region);
		mTv_consult_region = (TextView) findViewById(R.id.tv_consult_region);

		tv_error_hint = (TextView) findViewById(R.id.tv_error_hint);
		lt_error = (LinearLayout) findViewById(R.id.lt_error);

		img_sort_more = (ImageView) findViewById(R.id.img_sort_more);
		img_region = (ImageView) findViewById(R.id.img_region);
		img_price = (ImageView) findViewById(R.id.img_price);

		ltOptions = (LinearLayout) findViewById(R.id.lt_options);
		ltOptions.setVisibility(View.GONE);

		xlistview = (XListView) findViewById(R.id.consultant_xlistview);
		mLt_consult_sort.setOnClickListener(mOnClickListener);
		mLt_consult_region.setOnClickListener(mOnClickListener);
		mLt_consult_price.setOnClickListener(mOnClickListener);

		// 启用下拉刷新和上拉加载
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		// Load-more runs only on a user pull, not automatically at the end of the list.
		xlistview.setAutoLoadEnable(false);
		xlistview.setXListViewListener(this);
		// The header label follows the category chosen through the intent.
		mTv_consult_sort.setText(Consult_Sort[sort_pos]);
	}

	// 复位指示
	private void reSetIndication() {
		// Returns all three headers to grey text and unselected arrows before one is highlighted;
		// the price arrow instead keeps showing the current order.
		mTv_consult_sort.setTextColor(getResources().getColor(
				R.color.cloudTree_grey_text));
		mTv_consult_price.setTextColor(getResources().getColor(
				R.color.cloudTree_grey_text));
		mTv_consult_region.setTextColor(getResources().getColor(
				R.color.cloudTree_grey_text));

		img_sort_more.setImageResource(R.drawable.icon_pulldown_more);
		img_region.setImageResource(R.drawable.icon_pulldown_more);

		// priceType 0 shows the plain drop-down arrow, while 1 and 2 show the two direction
		// arrows.
		if (priceType == 0) {
			img_price.setVisibility(View.VISIBLE);
			img_price.setImageResource(R.drawable.icon_pulldown_more);
		} else if (priceType == 1) {
			img_price.setVisibility(View.VISIBLE);
			img_price.setImageResource(R.drawable.icon_down_to_top);
		} else {
			img_price.setVisibility(View.VISIBLE);
			img_price.setImageResource(R.drawable.icon_top_to_down);
		}
	}

	private void SetView() {
		// A new adapter is built over mList each time the first page is replaced, so it also picks
		// up the current SortId.
		psychiatristadapter = new PsychiatristAdapter(this, mList,
				mOnClickListener, 0, SortId);
		psychiatristadapter.notifyDataSetChanged();
		xlistview.setAdapter(psychiatristadapter);
	}

	/** 获取网络数据 */
	private void startGetData() {
		// Blocks onRefresh and onLoadMore until the callback below resets this flag.
		canLoadData = false;
		Map<String, String> params = new HashMap<String, String>();
		// The session id is added only when present, so requests without a session are still sent.
		if (!TextUtils.isEmpty(SessionId)) {
			params.put(CST.JSON_SESSIONID, SessionId);
		}

		// For example, a Url ending in cat/58 with page 2 requests cat/58/p/2.
		new WebServiceUtil().getJsonFormNet(ConsultantActivity.this, params,
				Url + "/p/" + page, openDialog, new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json) {
						indexbean = new JSONUtil<IndexBean>().JsonStrToObject(
								json, IndexBean.class);
						if (indexbean != null) {
							if (indexbean.status == 0) {
								// Only the unfiltered first page is cached, under the same key
								// that judgeDisplayData reads; price-filtered, region-filtered and
								// load-more pages are never written to the cache.
								if (page == 1 && priceType == 0 && City_id == -1) {
									mCacheDataManage.CacheData(json,
											CST.CACHE_CONSULTANT + SortId);
								}
								xlistview.setVisibility(View.VISIBLE);
								ErrorHint
										.dismissErrorHint(ConsultantActivity.this);
								// First-page response: replace the list and rebuild the adapter.
								if (!isMore) {
									if (indexbean.consultant != null) {
										if (mList != null) {
											mList.clear();
										}
										mList = indexbean.consultant;
										// Fewer rows than CST.PAGE_COUNT sets footer state 3,
										// while a full page re-enables pull-to-load.
										if (mList.size() < CST.PAGE_COUNT) {
											xlistview.setFootState(3);
										} else {
											xlistview.setPullLoadEnable(true);
										}
										SetView();
										xlistview.completeLoadMore(0);
									}
								} else {
									// An empty extra page rolls page back, so the next pull
									// requests it again.
									if (indexbean.consultant == null || indexbean.consultant.size() == 0) {
										xlistview.completeLoadMore(1);
										page--;
									} else {
										// The adapter receives a copy of the grown list rather
										// than mList itself.
										mList.addAll(indexbean.consultant);
										List<IndexBean.Consultant> mList2 = new LinkedList<IndexBean.Consultant>();
										mList2.addAll(mList);
										psychiatristadapter.addData(mList2);
										xlistview.completeLoadMore(0);
									}
								}
							} else {
								// A failed first page hides the list behind an error hint, using
								// the server message when present; a failed extra page only rolls
								// page back.
								if (!isMore) {
									if (!TextUtils.isEmpty(indexbean.msg)) {
										xlistview.setVisibility(View.GONE);
										ErrorHint.showErrorHint(
												ConsultantActivity.this, 0,
												indexbean.msg);
									} else {
										xlistview.setVisibility(View.GONE);
										ErrorHint.showErrorHint(
												ConsultantActivity.this, 0,
												"网络异常,请连接后重试");
									}
								} else {
									xlistview.completeLoadMore(1);
									page--;
								}
							}
						} else {
							// A response that parses to null is handled like a failed status: an
							// error hint for the first page, a page rollback for an extra one.
							if (!isMore) {
								xlistview.setVisibility(View.GONE);
								ErrorHint.showErrorHint(
										ConsultantActivity.this, 0,
										"网络异常,请连接后重试");
							} else {
								page--;
							}
						}
						// Runs on every outcome, so the pull indicators stop and later requests
						// are allowed again.
						onLoad();
						canLoadData = true;
					}
				});
	}

	/**
	 * Shows cached JSON the way startGetData shows a first page, but without writing the cache or
	 * touching page, isMore or canLoadData; an empty cached list still shows the network error
	 * hint.
	 */
	private void userCacheData(String json) {
		indexbean = new JSONUtil<IndexBean>().JsonStrToObject(json,
				IndexBean.class);
		if (indexbean != null) {
			if (indexbean.status == 0) {
				xlistview.setVisibility(View.VISIBLE);
				if (indexbean.consultant != null) {
					mList = indexbean.consultant;
					if (mList.size() == 0) {
						ErrorHint.showErrorHint(ConsultantActivity.this, 0,
								"网络异常,请连接后重试");
					} else {
						ErrorHint.dismissErrorHint(ConsultantActivity.this);
					}
					if (mList.size() < CST.PAGE_COUNT) {
						xlistview.setFootState(3);
					} else {
						xlistview.setPullLoadEnable(true);
					}
					SetView();
					xlistview.completeLoadMore(0);
				}
			} else {
				xlistview.setVisibility(View.GONE);
				ErrorHint.showErrorHint(ConsultantActivity.this, 0, "网络异常,请连接后重试");
			}
		}
	}

	/** 处理加载完成和分类选择的消息 */
	private void datahandler() {
		// doSuccess only stops the pull indicators; ItemSelect resets paging, takes msg.obj as an
		// Integer category id and reloads through the cache-first path.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.doSuccess:
					onLoad();
					break;
				case R.id.ItemSelect:
					isMore = false;
					page = 1;
					ErrorHint.dismissErrorHint(ConsultantActivity.this);
					openDialog = true;
					SortId = (Integer) msg.obj;
					judgeDisplayData();
					break;
				}
			}
		};
	}

	@Override
	public void onRefresh() {
		// Ignored while a request is running; otherwise reloads page 1 without the progress
		// dialog.
		if (canLoadData) {
			isMore = false;
			openDialog = false;
			page = 1;
			startGetData();
		}
	}

	@Override
	public void onLoadMore() {
		if (canLoadData) {
			isMore = true;
			openDialog = false;
			// The page is advanced before the request, and the callback undoes this on failure.
			page++;
			startGetData();
		}
	}

	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same exit animation that the top-left back button uses.
		overridePendingTransition(R.anim.out_to_buttom, R.anim.out_from_right);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.menu_top_left:
				finish();
				overridePendingTransition(R.anim.out_to_buttom,
						R.anim.out_from_right);
				break;
			case R.id.img_menu_top_right:
				Intent serch = new Intent(ConsultantActivity.this,
						SearchCounselorActivity.class);
				startActivity(serch);
				break;

			case R.id.img_consult_way:
				// 选择咨询方式
				int State = (Integer) v.getTag(R.id.consultState);
				ConsultId = (String) v.getTag(R.id.ConsultantId);
				float price = (Float) v.getTag(R.id.PRICE);
				String price2 = (String) v.getTag(R.id.PRICE2);
				int cert_status = (Integer) v.getTag(R.id.CERT_STATUS);
				String avatars = (String) v.getTag(R.id.AVATARS);
				String Certificate = (String) v.getTag(R.id.Certificate);
				String NickName = (String) v.getTag(R.id.NickName);
				UserApi.ConsultWaySelect(ConsultantActivity.this, State,
						ConsultId, price, price2, cert_status, avatars,
						Certificate, NickName);
				break;

			case R.id.lt_consult_sort:
				// type tells initdialog and onClickListener which option list the shared popup is
				// showing.
				type = SELECT_CONSULT;
				reSetIndication();

				img_sort_more.setImageResource(R.drawable.icon_pulldown_mored);
				mTv_consult_sort.setTextColor(getResources().getColor(
						R.color.green_text));
				ShowSortDialog(ConsultantActivity.this, Consult_Sort);
				break;

			case R.id.lt_consult_price:
				type = SELECT_PRICE;
				// The price arrow is highlighted in the variant that matches the current order.
				reSetIndication();

				if (priceType == 0) {
					img_price.setVisibility(View.VISIBLE);
					img_price.setImageResource(R.drawable.icon_pulldown_mored);
				} else if (priceType == 1) {
					img_price.setVisibility(View.VISIBLE);
					img_price.setImageResource(R.drawable.icon_down_to_top_click);
				} else {
					img_price.setVisibility(View.VISIBLE);
					img_price.setImageResource(R.drawable.icon_top_to_down_click);
				}
				mTv_consult_price.setTextColor(getResources().getColor(
						R.color.green_text));
				ShowSortDialog(ConsultantActivity.this, Price_Sort);

				break;

			case R.id.lt_consult_region:
				reSetIndication();
				mTv_consult_region.setTextColor(getResources().getColor(
						R.color.green_text));
				img_region.setImageResource(R.drawable.icon_pulldown_mored);
				ShowRegionDialog();

				break;

			case R.id.lt_counselor:
				// Opens the counselor's detail page using the id stored on the tapped row.
				String CounselorId = (String) v.getTag(R.id.ConsultantId);
				Intent intent = new Intent(ConsultantActivity.this,
						CounselorPersonActivity.class);
				intent.putExtra(CST.CONSULTANT_ID, CounselorId);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	private void judgeDisplayData() {
		// The key is CST.CACHE_CONSULTANT plus SortId, which matches what startGetData writes for
		// an unfiltered page 1.
		String cacheData = mCacheDataManage.getCacheData(CST.CACHE_CONSULTANT
				+ SortId);
		if (!TextUtils.isEmpty(cacheData)) {
			// Cached rows appear immediately with no progress dialog, and a fresh request then
			// replaces them when online.
			openDialog = false;
			userCacheData(cacheData);
			if (NetWorkManager.isOnLine(this)) {
				startGetData();
			}
		} else {
			if (NetWorkManager.isOnLine(this)) {
				startGetData();

			} else {
				// Offline with no cache: a toast plus the error hint in place of the list.
				Validate.Toast(this, "网络异常,请连接后重试");
				xlistview.setVisibility(View.GONE);
				ErrorHint.showErrorHint(this, 0, "网络异常,请连接后重试");
			}
		}
	}

	/** 价格、类型选项 */
	private void ShowSortDialog(Activity context, String[] option) {
		// A fresh popup view is inflated on each call, so lt_select and lt_layer refer to the
		// popup that is now showing.
		view_popup = context.getLayoutInflater().inflate(
				R.layout.popupwindow_list, null);
		lt_select = (LinearLayout) view_popup.findViewById(R.id.lt_select);
		lt_layer = (LinearLayout) view_popup.findViewById(R.id.lt_layer);
		SelectPop = new PopupWindow(view_popup, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// 600 ms entry animations: the option panel slides down while the dim layer appears.
		Methods.start(Effectstype.SlideFromTop, lt_select, 600);
		Methods.start(Effectstype.Emerge, lt_layer, 600);
		SelectPop.setOutsideTouchable(true);
		SelectPop.setFocusable(true);

		initdialog(view_popup, option);
		// Anchored below the category header even when opened from the price header.
		SelectPop.showAsDropDown(mLt_consult_sort);

		// A touch that reaches the popup background closes it with the fade-out on finger up;
		// returning true consumes every touch there.
		view_popup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				int height = (int) arg1.getY();
				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					fadeOut(lt_select, lt_layer);
				}
				return true;
			}
		});
	}

	/** 区域选择 */
	private void ShowRegionDialog() {
		view_popup_region = getLayoutInflater().inflate(
				R.layout.popupwindow_list_region, null);
		lt_select_region = (LinearLayout) view_popup_region
				.findViewById(R.id.lt_select);
		lt_layer_region = (LinearLayout) view_popup_region
				.findViewById(R.id.lt_layer_region);
		lv_select_region = (ListView) view_popup_region
				.findViewById(R.id.lv_select_region);
		// The city list stays hidden until a province other than the first entry is picked.
		lv_select_region.setVisibility(View.GONE);
		Methods.start(Effectstype.SlideFromTop, lt_select_region, 600);
		Methods.start(Effectstype.Emerge, lt_layer_region, 600);
		SelectPopRegion = new PopupWindow(view_popup_region,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		SelectPopRegion.setOutsideTouchable(true);
		SelectPopRegion.setFocusable(true);
		SelectPopRegion.setTouchable(true);

		initRegiondialog(view_popup_region);
		SelectPopRegion.showAsDropDown(mLt_consult_sort);

		view_popup_region.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				int height = (int) arg1.getY();
				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					fadeOut(lt_select_region, lt_layer_region);
				}
				return true;
			}
		});
	}

	private void initRegiondialog(View view_popup_region) {
		// Provinces are the area rows with parent_id 0; a placeholder with only a name is put at
		// position 0, which the region listener treats as no region filter.
		List<Area.AreaItem> ltArea = region_db.findAllByWhere(Area.AreaItem.class,
				"parent_id = " + 0);

		Area.AreaItem firstProvince = new Area.AreaItem();
		firstProvince.name = "不限";
		ltArea.add(0, firstProvince);

		ListView lv_select_province = (ListView) view_popup_region
				.findViewById(R.id.lv_select_province);

		RegionSelectAdapter regionSelectAdapter = new RegionSelectAdapter(this,
				ltArea, mOnClickRegionListener, SELECT_PROVINCE);
		lv_select_province.setAdapter(regionSelectAdapter);

	}

	private void initdialog(View view, String[] option) {

		int select_pos;

		// Only the category and price popups call this, so any type other than SELECT_CONSULT
		// means price.
		if (type == SELECT_CONSULT) {
			select_pos = sort_pos;
		} else {
			select_pos = price_pos;
		}

		ListView mlistView = (ListView) view.findViewById(R.id.lv_select);
		List<String> list = Arrays.asList(option);
		publishSeekHelpAdapter = new PublishSeekHelpAdapter(this, list,
				select_pos, onClickListener);

		publishSeekHelpAdapter.notifyDataSetChanged();

		mlistView.setAdapter(publishSeekHelpAdapter);

		Utility mutility = new Utility();
		mutility.setListViewHeightBasedOnChildren(mlistView);
	}

	private void fadeOut(final View v, View layer) {
		// The panel moves up to -2000 px while fading to transparent over 400 ms with linear
		// timing; the dim layer fades out over the same time.
		ObjectAnimator anim = ObjectAnimator
				.ofFloat(v, "translationY", 0.0F, -100F, -200F, -300F, -400F,
						-500F, -600F, -700F, -800F, -900F, -2000F)
				.setDuration(400);
		ObjectAnimator anim_alpha = ObjectAnimator.ofFloat(v, "alpha", 1, 0)
				.setDuration(400);
		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new LinearInterpolator());
		set.playTogether(anim, anim_alpha);

		set.start();

		ObjectAnimator layer_alpha = ObjectAnimator
				.ofFloat(layer, "alpha", 1, 0).setDuration(400);
		layer_alpha.start();

		// The end callback dismisses each popup field that is non-null, so the same fade-out
		// closes either the option popup or the region popup.
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (SelectPop != null) {
					SelectPop.dismiss();
				}
				if (SelectPopRegion != null) {
					SelectPopRegion.dismiss();
				}
			}
		});
	}

	/** 价格、类型排序等选项弹出框点击监听 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlt_seekhelp_select:
				// Position -1 changes nothing and only closes the popup.
				int click = (Integer) v.getTag(R.id.Position);
				if (click != -1) {
					if (type == SELECT_CONSULT) {
						SortId = SortIds[click];
						mTv_consult_sort.setText(Consult_Sort[click]);
						sort_pos = click;
					} else if (type == SELECT_PRICE) {
						mTv_consult_price.setText(Price_Sort[click]);
						price_pos = click;
						// priceType comes from priceTypes at the chosen position; for example,
						// position 2 gives 2.
						priceType = priceTypes[price_pos];
						if (priceType == 0) {
							img_price.setVisibility(View.VISIBLE);
							img_price
									.setImageResource(R.drawable.icon_pulldown_mored);
						} else if (priceType == 1) {
							img_price.setVisibility(View.VISIBLE);
							img_price
									.setImageResource(R.drawable.icon_down_to_top_click);
						} else {
							img_price.setVisibility(View.VISIBLE);
							img_price
									.setImageResource(R.drawable.icon_top_to_down_click);
						}

					}
					// Url is rebuilt from all filters: cat/SortId, then city/City_id when a region
					// is set, then price/priceType when it is non-zero. For example, SortId 58,
					// City_id 12 and priceType 1 give cat/58/city/12/price/1.
					if (City_id != -1) {
						if (priceType == 0) {
							Url = "https://www.counsel-platform.example/api/consult/plist/cat/"
									+ SortId + "/city/" + City_id;
						} else {
							Url = "https://www.counsel-platform.example/api/consult/plist/cat/"
									+ SortId + "/city/" + City_id + "/price/"
									+ priceType;
						}
					} else {
						if (priceType == 0) {
							Url = "https://www.counsel-platform.example/api/consult/plist/cat/"
									+ SortId;
						} else {
							Url = "https://www.counsel-platform.example/api/consult/plist/cat/"
									+ SortId + "/price/" + priceType;
						}
					}
					// New filters restart at page 1 and replace the list; the cache is not
					// consulted.
					isMore = false; page = 1;
					startGetData();
				} else if (type != SELECT_CONSULT) {

				}

				fadeOut(lt_select, lt_layer);
				break;

			default:
				break;
			}
		}
	};

	/** 区域分类点击监听 */
	View.OnClickListener mOnClickRegionListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.rlt_seekhelp_select:
				int click = (Integer) arg0.getTag(R.id.Position);
				// The R.id.Click tag says which list the row belongs to; anything other than
				// SELECT_PROVINCE is handled as a city row.
				if ((Integer) arg0.getTag(R.id.Click) == SELECT_PROVINCE) {
					// Position 0 is the placeholder entry prepended in initRegiondialog.
					if (click != 0) {
						lv_select_region.setVisibility(View.VISIBLE);
						Area.AreaItem areaItem = (Area.AreaItem) arg0
								.getTag(R.id.Areaitem);
						Province_id = areaItem.id;
						Province_name = areaItem.name;
						// Cities are the rows whose parent_id is the chosen province, again with a
						// placeholder put first.
						List<Area.AreaItem> ltCity = region_db
								.findAllByWhere(Area.AreaItem.class, "parent_id = "
										+ Province_id);

						Area.AreaItem cityFirst = new Area.AreaItem();
						cityFirst.name = "不限";
						ltCity.add(0, cityFirst);

						RegionSelectAdapter regionSelectAdapter = new RegionSelectAdapter(
								ConsultantActivity.this, ltCity,
								mOnClickRegionListener, SELECT_CITY);
						lv_select_region.setAdapter(regionSelectAdapter);

					} else {
						// The placeholder province clears the region filter but keeps the category
						// and price segments.
						City_id = -1;
						if (priceType == 0) {
							Url = "https://www.counsel-platform.example/api/consult/plist/cat/"
									+ SortId;
						} else {
							Url = "https://www.counsel-platform.example/api/consult/plist/cat/"
									+ SortId + "/price/" + priceType;
						}
						fadeOut(lt_select_region, lt_layer_region);
						mTv_consult_region.setText("不限");
						isMore = false; page = 1;
						startGetData();
					}

				} else {
					// The city placeholder filters by the province id itself through the city
					// segment, and the header shows only the province name.
					if (click == 0) {
						City_id = Province_id;
						if (priceType == 0) {
							Url = "https://www.counsel-platform.example/api/consult/plist/cat/"
									+ SortId + "/city/" + Province_id;
						} else {
							Url = "https://www.counsel-platform.example/api/consult/plist/cat/"
									+ SortId + "/city/" + Province_id
									+ "/price/" + priceType;

						}
						mTv_consult_region.setText(Province_name);
					} else {
						Area.AreaItem areaItem = (Area.AreaItem) arg0
								.getTag(R.id.Areaitem);
						// A real city filters by its own id, and the header shows the province and
						// city names together.
						City_id = areaItem.id;
						City_name = areaItem.name;
						mTv_consult_region.setText(Province_name + City_name);

						if (priceType == 0) {
							Url = "https://www.counsel-platform.example/api/consult/plist/cat/"
									+ SortId + "/city/" + City_id;
						} else {
							Url = "https://www.counsel-platform.example/api/consult/plist/cat/"
									+ SortId + "/city/" + City_id + "/price/"
									+ priceType;
						}
					}
					// Both city paths close the popup and reload from page 1, while picking a real
					// province keeps the popup open for the city list.
					fadeOut(lt_select_region, lt_layer_region);
					isMore = false; page = 1;
					startGetData();
				}
				break;

			default:
				break;
			}
		}
	};

}
