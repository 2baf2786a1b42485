/*
 * Shows the signed-in user's collected notes in a pull-to-refresh list. At start it shows any
 * cached JSON first and then, if the device is online, asks the server for page 1. Refresh and
 * load-more each wait 500 ms on mHandler before calling StartGetData, and the canLoadData flag
 * keeps them from firing while a request is pending. A successful page 1 replaces the cache and
 * the list, while later pages are appended through the adapter. The error hint is held in a static
 * field so that the static ToastTip can show it from outside the fragment.
 */
package com.zaltevel.cloudtree.user.collection;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.NoteAdapter;
import com.zaltevel.cloudtree.bean.MentalityNoteBean;
import com.zaltevel.cloudtree.counselor.MentalityNoteDetailsActivity;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.share.ShareDialog;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteCollectionFragment extends Fragment implements XListView.IXListViewListener {

	private View view;
	private Handler mHandler;
	private XListView xlistview;
	private String SessionId;
	private CacheDataManage mCacheDataManage;
	/**
	 * Page number sent in the request path, so page 3 asks for ".../p/3". onRefresh resets it to
	 * 1, onLoadMore raises it, and the callback lowers it again when a load-more comes back with
	 * no diary list.
	 */
	private int page=1;

	private NoteAdapter mentalityNotesAdapter;

	private List<MentalityNoteBean.Diary> mList=new ArrayList<MentalityNoteBean.Diary>();
	private List<MentalityNoteBean> mentalityNoteList=new ArrayList<MentalityNoteBean>();
	private MentalityNoteBean mentalitynotebean;
	/**
	 * Set by onLoadMore and cleared by onRefresh; the callback reads it to choose between
	 * rebuilding the list and appending to the adapter.
	 */
	private boolean isMore = false;
	private int colorValue;
	private boolean openDialog = false;
	/**
	 * StartGetData clears this flag and the end of the callback sets it back; onRefresh and
	 * onLoadMore do nothing while it is false.
	 */
	private boolean canLoadData = true;
	/**
	 * Static so that ToastTip can reach it, which means every instance shares the one reference.
	 */
	private static LinearLayout lt_error_hint;
	LinearLayout lt_topbar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.notecollection_fragment, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initActivity();
    }

	/**
	 * SetView must run before judgeDisplayData, because both the cached data and the network
	 * callback use xlistview.
	 */
	private void initActivity() {
		SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
		mCacheDataManage = new CacheDataManage(getActivity());
		SetView();
		findView();
		judgeDisplayData();
	}

	@SuppressLint("ResourceAsColor")
	private void findView() {

		lt_error_hint = (LinearLayout) view
				.findViewById(R.id.lt_error_hint_notecollect);

		lt_topbar = (LinearLayout) view.findViewById(R.id.lt_topbar);
		lt_topbar.setVisibility(View.GONE);

		// The handler is created here, before any pull can reach onRefresh or onLoadMore, since
		// both post their work onto it.
		dataHandler();
	}

	private void SetView() {

		xlistview = (XListView) view
				.findViewById(R.id.id_stickynavlayout_innerscrollview);
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		xlistview.setAutoLoadEnable(false);
		xlistview.setXListViewListener(this);
	}

	/**
	 * Each call builds a new adapter over mList and attaches it, so the whole list is redrawn from
	 * mList.
	 */
	private void fillData() {
		colorValue = R.color.background_green;
		mentalityNotesAdapter = new NoteAdapter(getActivity(), mList,ClickListener,
				colorValue, false);
		mentalityNotesAdapter.notifyDataSetChanged();
		xlistview.setAdapter(mentalityNotesAdapter);
	}

	private void dataHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A doSuccess message only stops both list indicators through onLoad; every other
				// what value is ignored.
				case R.id.doSuccess:
					onLoad();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onLoadMore() {
		if (canLoadData) {
			isMore = true;
			// The request starts 500 ms after the pull, with openDialog cleared before it is sent
			// as a flag to getJsonFormNet.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					openDialog = false;
					page++;
					StartGetData();
				}
			}, 500);
		}
	}

	private void StartGetData() {
		// 访问网络获取数据
		canLoadData = false;
		// The session id is the only form parameter; the page number goes into the URL path.
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		new WebServiceUtil().getJsonFormNet(getActivity(), map,
				"https://www.treeapp.example/api/passport/collect_diary/p/" + page, openDialog, new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json) {
						mentalitynotebean = new JSONUtil<MentalityNoteBean>()
								.JsonStrToObject(json,
										MentalityNoteBean.class);
						// A null bean, when the reply cannot be parsed, only stops the indicators.
						if (mentalitynotebean != null) {
							if (mentalitynotebean.status == 0) {
								xlistview.setVisibility(View.VISIBLE);
								// A refresh of page 1 caches the raw JSON, clears mList and hides
								// the error hint. It also turns load-more off when fewer than
								// CST.PAGE_COUNT diaries arrive: if PAGE_COUNT is 10 and 7 come
								// back, no further page is offered.
								if (!isMore) {
									xlistview.setPullLoadEnable(true);
									if (page == 1) {
										mCacheDataManage.CacheData(
												json, CST.CACHE_NOTECOLLECT);
										mList.clear();
										if (lt_error_hint != null) {
											lt_error_hint.setVisibility(View.GONE);
										}
										if (mentalitynotebean.diary == null
												|| mentalitynotebean.diary.size() < CST.PAGE_COUNT) {
											xlistview.setPullLoadEnable(false);
										} else {
											xlistview.setPullLoadEnable(true);
										}
									}
									if (mentalitynotebean.diary != null) {
										mList.addAll(mentalitynotebean.diary);
									}
									fillData();
								} else {
									// A load-more that returns no diary list moves page back, so
									// the next pull asks for the same page again.
									if (mentalitynotebean.diary == null) {
										page--;
									} else {
										mentalityNotesAdapter.addData(mentalitynotebean.diary);
									}
								}
								onLoad();
							} else {
								if (!isMore) {
									mCacheDataManage
											.CacheData(json,
													CST.CACHE_NOTECOLLECT);
									if (lt_error_hint != null) {
										lt_error_hint
												.setVisibility(View.VISIBLE);
									}
									xlistview.setVisibility(View.GONE);
								}
								Validate.Toast(getActivity(), "笔记已经全部加载完毕");
								onLoad();
							}
						} else {
							onLoad();
						}
						canLoadData = true;
					}

				});

	}

	@Override
	public void onRefresh() {
		if (canLoadData) {
			isMore = false;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					openDialog = false;
					page = 1;
					StartGetData();
				}
			}, 500);
		}
	}

	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
	}

	/**
	 * Appends the cached diaries to mList without clearing it first; it runs once, during
	 * start-up, before any network data arrives. A non-zero status shows the error hint instead.
	 */
	private void useCacheData(String json) {
		mentalitynotebean = new JSONUtil<MentalityNoteBean>()
				.JsonStrToObject(json, MentalityNoteBean.class);
		if (mentalitynotebean != null) {
			if (mentalitynotebean.status == 0) {
				if (mentalitynotebean.diary.size() != 0) {
					if (mentalitynotebean.diary.size() < CST.PAGE_COUNT) {
						xlistview.setPullLoadEnable(false);
					}
					mList.addAll(mentalitynotebean.diary);
					fillData();
				}
			} else {
				lt_error_hint.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * With a cache, it shows the cached list and then refreshes from the network if online.
	 * Without a cache it only fetches when online; offline, the list stays empty.
	 */
	private void judgeDisplayData() {
		String Cachejson = mCacheDataManage.getCacheData(CST.CACHE_NOTECOLLECT);
		if (!TextUtils.isEmpty(Cachejson)) {
			useCacheData(Cachejson);
			openDialog = false;
			if (NetWorkManager.isOnLine(getActivity())) {
				StartGetData();
			}
		} else {
			if (NetWorkManager.isOnLine(getActivity())) {
				StartGetData();
			}
		}

	}
	/*
	 * 点击事件
	 */
	View.OnClickListener ClickListener = new View.OnClickListener() {
		
		// Handles clicks from the adapter by view id, reading diary, consultant and position
		// values stored as view tags.
		@Override
		public void onClick(View v) {
			Intent  intent;
			int position=0;
			switch (v.getId()) {
			
			
			case R.id.lt_phone_talk:
				// Both this case and lt_item_click open the note details with the diary id and the
				// consultant id as a string; only this one also adds JSON_TYPE 1.
				int diaryid=(Integer) v.getTag(R.id.Diaryid);
				int consultant_Id=(Integer) v.getTag(R.id.ConsultantId);
				intent = new Intent(getActivity(),
						MentalityNoteDetailsActivity.class);	
				intent.putExtra(CST.CONSULTANT_ID,
						consultant_Id + "");
				intent.putExtra(CST.DIARY_ID, diaryid);
				intent.putExtra(CST.JSON_TYPE, 1);
				startActivity(intent);
				break;
			case R.id.lt_share:
				// The position tag indexes mList. The share uses the item's picture, or a fixed
				// fallback image when that is empty, plus a link built from the item id.
				position=(Integer) v.getTag(R.id.Position);
				UMImage umpic;
				if (!Validate.IsEmpty(mList.get(position).pic))
				{
					umpic = new UMImage(getActivity(), mList.get(position).pic);
				} else {
					umpic  = new UMImage(getActivity(),"http://dev2.shareimg.example/img/logo64-64.png");
				}
				ShareDialog shareDialog  = new ShareDialog(getActivity(),mList.get(position).title.toString(),
						mList.get(position).brief.toString(), "http://www.treeapp.example/api/index/diary_content/id/"+mList.get(position).id ,umpic);
				
				shareDialog.picSina=new UMImage(getActivity(), "http://dev2.shareimg.example/img/weibo-share.jpg");
				shareDialog.openDialog();				
				break;
			case R.id.img_consult_way:
				v.getTag(R.id.consultState);
			    v.getTag(R.id.PRICE);
			    v.getTag(R.id.PRICE2);
			    v.getTag(R.id.CERT_STATUS);
				break;
			case R.id.lt_item_click:
				int	diary = (Integer) v.getTag(R.id.Diaryid);
				int	consultantId = (Integer) v.getTag(R.id.ConsultantId);
				intent = new Intent(
						getActivity(),
						MentalityNoteDetailsActivity.class);
				intent.putExtra(
						CST.DIARY_ID, diary);
				intent.putExtra(
						CST.CONSULTANT_ID,
						consultantId + "");
				startActivity(intent);
				break;
			
			}
			
		}
	};
	@Override
	public void onDestroyView() {
		// Clears the static hint only if it still belongs to this fragment's view, so a reference
		// set by another instance is kept.
		if (view != null && lt_error_hint == view.findViewById(R.id.lt_error_hint_notecollect)) {
			lt_error_hint = null;
		}
		super.onDestroyView();
	}

	/**
	 * Shows the error hint of whichever instance last ran findView, and does nothing when no view
	 * is registered.
	 */
	public static void ToastTip()
	{
		if (lt_error_hint != null) {
			lt_error_hint.setVisibility(View.VISIBLE);
		}
	}

}
