/*
 * Shows one counselor's paged list of psychology notes under a header with the counselor's profile
 * and a consult button. onCreate reads the session id and intent extras, wires the list, then
 * judgeDisplayData shows any rows cached in the local database and fetches page 1 from the network
 * when online. StartGetData's callback fills the header and either replaces the list or appends to
 * it. It caches page 1 on a background thread. Pull-to-refresh and load-more post delayed fetches
 * through mHandler, while page, isMore, openDialog and canLoadData are shared state that decide
 * how each response is applied.
 */
package com.zaltevel.cloudtree.counselor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.NoteAdapter;
import com.zaltevel.cloudtree.bean.MentalityNoteBean;
import com.zaltevel.cloudtree.bean.MentalityNoteBean.Diary;
import com.zaltevel.cloudtree.bean.SoftRegisterBean;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.pullrefresh.XListView.IXListViewListener;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.share.ShareDialog;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.utils.WebServiceUtil.HttpCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class NoteActivity extends Activity implements IXListViewListener {
	/**
	 * Holds a color resource id, not a resolved color; code that needs an actual color resolves it
	 * through getResources().getColor.
	 */
	private int colorValue;
	private LinearLayout menuTop;
	private MentalityNoteBean mentalitynotebean;
	/**
	 * One-based page number sent in the request path; load-more raises it before fetching and
	 * lowers it again when that page comes back empty or unparsable.
	 */
	private int page = 1;
	private String SessionId;
	/**
	 * Backing list for the adapter; the share handler indexes it by the row position tag.
	 */
	private List<Diary> mList = new ArrayList<Diary>();
	private XListView xlistview;
	private String ConsultantId;
	private Handler mHandler;

	private TextView tv_counselor_name;
	private TextView tv_certification;
	private TextView tv_good_at_direction;
	private ImageView img_consult_way;
	private ImageView img_headpic;
	private LinearLayout lt_consult;
	/**
	 * True while the current request is a load-more, so the response is appended instead of
	 * replacing the list; it is false initially, so the first fetch replaces.
	 */
	private boolean isMore = false;
	private String Nickname;
	private Dialog dialog;
	/**
	 * Passed to the network call to decide whether a progress dialog is shown; it stays true only
	 * for a first fetch with nothing cached.
	 */
	private boolean openDialog = true;
	private Boolean flag = true;
	/**
	 * Cleared while a request is in flight and set again at the end of the callback, so pull
	 * actions that arrive in between are ignored.
	 */
	private boolean canLoadData = true;
	private RelativeLayout rlt_consultant_info;
	private FinalDb counselorDb;
	private List<MentalityNoteBean> mentalityNoteList = new ArrayList<MentalityNoteBean>();
	private DisplayImageOptions options;
	private SoftRegisterBean registerbean;
	

	private Drawable drawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_list);
		initActivity();
	}

	/**
	 * 初始化布局View
	 */
	private void initActivity() {
		// Local cache of counselor headers and diaries, keyed by consult_id.
		counselorDb = FinalDb.create(this, "counselor.db");
		SharePreferencesUser spUser = new SharePreferencesUser(this);
		SessionId = spUser.GetSessionId();
		// The intent extras must be read first, because the cache lookups and the request URL use
		// ConsultantId.
		GetIntentData();
		SetView();
		// findView also creates mHandler, which onRefresh and onLoadMore post to, and
		// judgeDisplayData needs the views that both calls look up.
		findView();
		judgeDisplayData();
	}

	private void GetIntentData() {
		Intent Intent = getIntent();
		ConsultantId = Intent.getStringExtra(CST.CONSULTANT_ID);
		Nickname = Intent.getStringExtra(CST.USERNICKNAME);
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

	@SuppressLint("ResourceAsColor")
	private void findView() {
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);

		dataHandler();
		TopBar.back(this);
		TopBar.setTitle(this, Nickname + "的心理笔记");

		// The resource id is passed to TopBar and Validate as it is; the text color below resolves
		// it.
		colorValue = R.color.background_green;
		TopBar.setbackgroundColor(this, colorValue);

		lt_consult = (LinearLayout) findViewById(R.id.lt_consult);
		lt_consult.setBackgroundDrawable(Validate.SetDrawable(this,
				colorValue, 5));

		tv_counselor_name = (TextView) findViewById(R.id.tv_counselor_name);
		tv_counselor_name.setTextColor(this.getResources().getColor(colorValue));
		tv_certification = (TextView) findViewById(R.id.tv_certification);
		tv_good_at_direction = (TextView) findViewById(R.id.tv_good_at_direction);
		img_consult_way = (ImageView) findViewById(R.id.img_consult_way);
		img_headpic = (ImageView) findViewById(R.id.img_headpic);
	}

	private void SetView() {

		rlt_consultant_info = (RelativeLayout) findViewById(R.id.rlt_consultant_info);
		xlistview = (XListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		xlistview.setAutoLoadEnable(false);
		xlistview.setXListViewListener(this);

	}

	/**
	 * Dispatches clicks by view id; each case reads the data it needs from tags that were set on
	 * the clicked view.
	 */
	View.OnClickListener ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lt_share:
				// The row position tag indexes mList; the shared picture falls back to a fixed
				// logo when the diary has no picture, and the share link is built from the diary
				// id.
				int ShareItem = (Integer) v.getTag(R.id.Position);
				UMImage image;
				if (!(Validate.IsEmpty(mList.get(ShareItem).pic))) {
					image = new UMImage(NoteActivity.this, mList.get(ShareItem).pic);
				} else {
					image = new UMImage(NoteActivity.this,"http://dev.assets.example/img/logo64-64.png");
				}
				ShareDialog shareDlg = new ShareDialog(NoteActivity.this, mList.get(ShareItem).title.toString(), mList.get(ShareItem).brief
						.toString(), "http://www.notes.example/api/index/diary_content/id/" + mList.get(ShareItem).id ,
						image);
				shareDlg.picSina=new UMImage(NoteActivity.this,"http://dev.assets.example/img/weibo-share.jpg");
				shareDlg.openDialog();
				break;
			case R.id.img_consult_way:
				
				// The unboxing casts require each tag to hold exactly these types; the three
				// header-filling paths set all seven tags from the bean before they attach this
				// listener.
				int State = (Integer) v.getTag(R.id.consultState);
				float price = (Float) v.getTag(R.id.PRICE);
				String price2 = (String) v.getTag(R.id.PRICE2);
				int cert_status = (Integer) v.getTag(R.id.CERT_STATUS);
				String avatars = (String) v.getTag(R.id.AVATARS);
				String Certificate = (String) v.getTag(R.id.Certificate);
				String NickName = (String) v.getTag(R.id.NickName);
				UserApi.ConsultWaySelect(NoteActivity.this, State, ConsultantId, price,price2,cert_status, avatars,Certificate, NickName);
				break;
			case R.id.lt_phone_talk:
				// Opens the same details screen as a plain row click, with an extra JSON_TYPE of
				// 1.
				int ClickPostionTalk = (Integer) v
						.getTag(R.id.Diaryid);
				Intent CommetnDetail = new Intent(NoteActivity.this,
						MentalityNoteDetailsActivity.class);
				CommetnDetail.putExtra(CST.CONSULTANT_ID, ConsultantId);
				CommetnDetail.putExtra(CST.DIARY_ID, ClickPostionTalk);
				CommetnDetail.putExtra(CST.JSON_TYPE, 1);
				startActivity(CommetnDetail);
				//jump correspond diary 
				break;
			case R.id.lt_item_click:
				int ClickPostion = (Integer) v
				.getTag(R.id.Diaryid);
				Intent CommetnDetailIntent = new Intent(NoteActivity.this,
						MentalityNoteDetailsActivity.class);
				CommetnDetailIntent.putExtra(CST.CONSULTANT_ID, ConsultantId);
				CommetnDetailIntent.putExtra(CST.DIARY_ID, ClickPostion);
				startActivity(CommetnDetailIntent);
				break;
			default:
				break;
			}
		}
	};

	private NoteAdapter mentalityNotesAdapter;

	/**
	 * Builds a new adapter over mList on each call, so the list view rebinds to the whole list.
	 */
	private void fillData() {
		mentalityNotesAdapter = new NoteAdapter(this, mList, ClickListener,colorValue,true);
		mentalityNotesAdapter.notifyDataSetChanged();
		xlistview.setAdapter(mentalityNotesAdapter);
		
	}

	private void dataHandler() {
		// Created during onCreate, so it is bound to the main thread's looper, and the delayed
		// fetch runnables posted to it run on the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case R.id.doSuccess:
					onLoad();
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
		canLoadData = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		new WebServiceUtil().getJsonFormNet(this, map,"https://www.notes.example/api/diary/index/ucode/"+ ConsultantId + "/p/"
				+ page, openDialog, new HttpCallBack() {
			@Override
			public void callback(String json) {
				// A null bean here means the JSON could not be turned into a MentalityNoteBean,
				// and the else branch at the end handles that case.
				mentalitynotebean = new JSONUtil()
						.JsonStrToObject(json, MentalityNoteBean.class);
				if (mentalitynotebean != null) {
					// Status 0 is a page with data; any other status is treated as the end of the
					// notes: the header is shown if avatars came back non-empty, load-more is
					// disabled and a toast says all notes have been loaded.
					if (mentalitynotebean.status == 0) {
						if (!isMore) {
							if (mentalitynotebean.diary == null) {
								// A null diary list becomes an empty one, so the size check,
								// addAll and SaveData below can iterate it.
								mentalitynotebean.diary = new ArrayList<Diary>();
							}
							xlistview.setPullLoadEnable(true);
							if (page == 1) {
								// Page 1 replaces everything: the list is cleared and the header,
								// consult button tags and listener are refreshed from this
								// response.
								mList.clear();
								rlt_consultant_info.setVisibility(View.VISIBLE);
								tv_counselor_name
										.setText(mentalitynotebean.nickname);
								tv_certification
										.setText(mentalitynotebean.certificate);
								tv_good_at_direction
										.setText(mentalitynotebean.good_cat);
								PickerlImageLoadTool.disPlayImageView(
										mentalitynotebean.avatars, img_headpic, options);
								if (mentalitynotebean.cur_status == 1) {
									img_consult_way
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.subscribe_select_click));
								} else {
									img_consult_way
											.setBackgroundDrawable(getResources()
													.getDrawable(R.drawable.consult_select_click));
								}
								img_consult_way.setTag(R.id.CERT_STATUS,
										mentalitynotebean.identity_status);
								img_consult_way.setTag(R.id.PRICE,
										mentalitynotebean.price);
								img_consult_way.setTag(R.id.consultState,
										mentalitynotebean.cur_status);
								img_consult_way.setTag(R.id.PRICE2,
										mentalitynotebean.price2);
								img_consult_way.setTag(R.id.NickName,
										mentalitynotebean.nickname);
								img_consult_way.setTag(R.id.AVATARS,
										mentalitynotebean.avatars);
								img_consult_way.setTag(R.id.Certificate,
										mentalitynotebean.certificate);

								img_consult_way.setOnClickListener(ClickListener);

								// A page shorter than CST.PAGE_COUNT is taken to be the last one,
								// so load-more is turned off.
								if (mentalitynotebean.diary.size() < CST.PAGE_COUNT) {
									xlistview.setPullLoadEnable(false);
								} else {
									xlistview.setPullLoadEnable(true);
								}
								// Only page-1 responses are cached, so the local cache holds the
								// header plus the first page of diaries.
								SaveData();
							}
							mList.addAll(mentalitynotebean.diary);
							fillData();
						}else{
							if(mentalitynotebean.diary==null){
								page--;
							}else{
								// Load-more results go straight to the adapter instead of through
								// fillData, so the list is not rebuilt.
								mentalityNotesAdapter.addData(mentalitynotebean.diary);
							}
						}
						onLoad();
					} else {
						if (!TextUtils.isEmpty(mentalitynotebean.avatars)) {
							rlt_consultant_info.setVisibility(View.VISIBLE);
							tv_counselor_name.setText(mentalitynotebean.nickname);
							tv_certification
									.setText(mentalitynotebean.certificate);
							tv_good_at_direction
									.setText(mentalitynotebean.good_cat);
							PickerlImageLoadTool.disPlayImageView(
									mentalitynotebean.avatars, img_headpic, options);

							if (mentalitynotebean.cur_status == 1) {
								img_consult_way
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.subscribe_select_click));
							} else {
								img_consult_way
										.setBackgroundDrawable(getResources()
												.getDrawable(R.drawable.consult_select_click));
							}
							img_consult_way.setTag(R.id.CERT_STATUS,
									mentalitynotebean.identity_status);
							img_consult_way.setTag(R.id.PRICE,
									mentalitynotebean.price);
							img_consult_way.setTag(R.id.consultState,
									mentalitynotebean.cur_status);
							img_consult_way.setTag(R.id.PRICE2,
									mentalitynotebean.price2);
							img_consult_way.setTag(R.id.NickName,
									mentalitynotebean.nickname);
							img_consult_way.setTag(R.id.AVATARS,
									mentalitynotebean.avatars);
							img_consult_way.setTag(R.id.Certificate,
									mentalitynotebean.certificate);
							img_consult_way
									.setOnClickListener(ClickListener);
							SaveTopData();
						}
						xlistview.setPullLoadEnable(false);
						Validate.Toast(NoteActivity.this, "笔记已经全部加载完毕");
						onLoad();
					}
				} else {
					// On an unparsable response only a load-more is rolled back, so a retry
					// requests the same page again.
					if (isMore) {
						page--;
					}
					onLoad();
				}
				// Runs at the end of the callback on every path that reaches it, so the next pull
				// action can start a request.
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
					// Refresh always restarts from page 1, which triggers the replace path in the
					// callback.
					page = 1;
					StartGetData();

				}
			}, 500);
		}

	}

	/**
	 * Ends both list animations whichever action started the request.
	 */
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();

	}

	/**
	 * The id is quoted with sqlEscapeString, so ab'c becomes 'ab''c'. A null id yields a
	 * comparison with SQL NULL, which under standard SQL semantics matches no rows.
	 */
	private String consultIdWhere() {
		if (ConsultantId == null) {
			return "consult_id = null";
		}
		return "consult_id = " + DatabaseUtils.sqlEscapeString(ConsultantId);
	}

	/**
	 * This runs off the UI thread and saves the response that was current when it was called.
	 */
	private void SaveData() {
		// Captures the response in a final local so that a later response assigned to
		// mentalitynotebean does not change what this thread writes.
		final MentalityNoteBean bean = mentalitynotebean;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Updates the header row for this counselor if one exists, or else inserts it,
				// tagging it with ConsultantId first so later lookups by consultIdWhere find it.
				mentalityNoteList = counselorDb.findAllByWhere(
						MentalityNoteBean.class, consultIdWhere());
				List<Diary> DiaryList = counselorDb.findAllByWhere(
						Diary.class, consultIdWhere());
				if (mentalityNoteList.size() != 0) {
					bean.consult_id = ConsultantId;
					counselorDb.update(bean, consultIdWhere());
				} else {
					bean.consult_id = ConsultantId;
					counselorDb.save(bean);
				}
				if (DiaryList.size() > 0) {
					// Every cached diary of this counselor is deleted before the new page is
					// saved, so the cache never mixes rows from older and newer responses.
					counselorDb.deleteByWhere(Diary.class, consultIdWhere());
				}
				
				if(bean.diary.size()!=0){
					int Size=bean.diary.size();
					for(int i=0;i<Size;i++){
						bean.diary.get(i).consult_id=ConsultantId;
						counselorDb.save(bean.diary.get(i));
					}
				}

			}
		}).start();
		
		
	}

	/**
	 * Like SaveData but writes only the header row, for responses with a non-zero status; cached
	 * diaries are left as they are.
	 */
	private void SaveTopData() {
		final MentalityNoteBean bean = mentalitynotebean;
		new Thread(new Runnable() {
			@Override
			public void run() {

				mentalityNoteList = counselorDb.findAllByWhere(
						MentalityNoteBean.class, consultIdWhere());
				if (mentalityNoteList.size() != 0) {
					bean.consult_id = ConsultantId;
					counselorDb.update(bean, consultIdWhere());
				} else {
					bean.consult_id = ConsultantId;
					counselorDb.save(bean);
				}
				
			}
		}).start();
	}

	/**
	 * Fills the header and consult button from a cached bean in the same way as the network path.
	 * The list is filled only when cached diaries exist, and load-more is disabled when there are
	 * fewer than CST.PAGE_COUNT of them.
	 */
	private void useCacheData(MentalityNoteBean mentalityNoteBean,
			List<Diary> DList) {
		rlt_consultant_info.setVisibility(View.VISIBLE);
		tv_counselor_name.setText(mentalityNoteBean.nickname);
		tv_certification.setText(mentalityNoteBean.certificate);
		tv_good_at_direction.setText(mentalityNoteBean.good_cat);
		PickerlImageLoadTool.disPlayImageView(
				mentalityNoteBean.avatars, img_headpic, options);

		if (mentalityNoteBean.cur_status == 1) {
			img_consult_way.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.subscribe_select_click));
		} else {
			img_consult_way.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.consult_select_click));
		}
		img_consult_way.setTag(R.id.CERT_STATUS,
				mentalityNoteBean.identity_status);
		img_consult_way.setTag(R.id.PRICE, mentalityNoteBean.price);
		img_consult_way.setTag(R.id.consultState,
				mentalityNoteBean.cur_status);
		img_consult_way.setTag(R.id.PRICE2,
				mentalityNoteBean.price2);
		img_consult_way.setTag(R.id.NickName,
				mentalityNoteBean.nickname);
		img_consult_way.setTag(R.id.AVATARS,
				mentalityNoteBean.avatars);
		img_consult_way.setTag(R.id.Certificate,
				mentalityNoteBean.certificate);
		img_consult_way.setOnClickListener(ClickListener);
		if (DList.size() != 0) {
			if (DList.size() < CST.PAGE_COUNT) {
				xlistview.setPullLoadEnable(false);
			}

			mList.addAll(DList);
			fillData();
		}

	}

	/**
	 * With nothing cached, the fetch keeps openDialog true, so the user sees a progress dialog.
	 * With cached data, the cache is shown at once, the dialog is suppressed, and a background
	 * refresh runs when online. In both cases nothing is fetched while offline.
	 */
	private void judgeDisplayData() {
		mentalityNoteList = counselorDb.findAllByWhere(MentalityNoteBean.class,
				consultIdWhere());
		List<Diary> DiaryList = counselorDb.findAllByWhere(Diary.class,
				consultIdWhere());
		if (mentalityNoteList.size() == 0 && DiaryList.size() == 0) {
			if (NetWorkManager.isOnLine(this)) {
				StartGetData();
			}
		} else {
			// Only the first cached header row for this counselor is used.
			useCacheData(mentalityNoteList.get(0), DiaryList);
			openDialog = false;
			if (NetWorkManager.isOnLine(this)) {
				StartGetData();
			}
		}

	}

}
