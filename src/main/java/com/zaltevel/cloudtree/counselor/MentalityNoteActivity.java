/*
 * Shows a counselor's diary notes in a sticky, pull-to-load list, backed by a local FinalDb cache
 * keyed by the consultant id. On start, judgeDisplayData reads the cache. If the cache has data,
 * it shows the cached diaries and then refreshes from the network when online. Otherwise it
 * fetches from the network, or shows an offline hint. StartGetData requests one page: page 1
 * replaces mList, rebuilds the adapter and rewrites the cache on a background thread, while
 * load-more pages are appended through the adapter. The fields canLoadData, isMore and page are
 * shared between onLoadMore and the request callback, so they govern whether and how each response
 * is applied.
 */
package com.zaltevel.cloudtree.counselor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.MentalityNotesAdapter;
import com.zaltevel.cloudtree.bean.MentalityNoteBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorDetailFragment;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.counselorpersonal.StickyListView;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.share.ShareDialog;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class MentalityNoteActivity extends Fragment implements StickyListView.IXListViewListener {
	private View view;
	private StickyListView xlistview;
	private Boolean flag = true;
	/**
	 * One-based page number appended to the request path; onLoadMore raises it, and a failed or
	 * empty load-more lowers it back so the next pull retries the same page.
	 */
	private int page = 1;
	private MentalityNotesAdapter mentalityNotesAdapter;
	private List<MentalityNoteBean.Diary> mList = new ArrayList<MentalityNoteBean.Diary>();
	private List<MentalityNoteBean> mentalityNoteList = new ArrayList<MentalityNoteBean>();
	private Handler mHandler;
	private MentalityNoteBean mentalitynotebean;
	private Drawable drawable;
	private String SessionId;
	private String ConsultantId;
	private LinearLayout error_hint;
	private TextView tv_error_hint_note;
	/**
	 * Set true by onLoadMore; the request callback uses it to choose between replacing the list
	 * (false) and appending to it (true).
	 */
	private boolean isMore = false;
	/**
	 * Passed as the flag argument of getJsonFormNet on every request.
	 */
	private boolean openDialog = false;
	/**
	 * Cleared when a request starts and set again at the end of its callback, so onLoadMore
	 * ignores pulls while a request is running.
	 */
	private boolean canLoadData = true;
	private DisplayImageOptions options;
	private Dialog dialog;
	private int colorValue;
	/**
	 * Public static flag, true whenever the empty or offline hint is shown in place of the list.
	 */
	public static boolean noteNoData = false;
	private FinalDb counselorDb;
	/**
	 * Must be set through setScrollCallBack before onActivityCreated, because SetView hands the
	 * value held at that moment to the list.
	 */
	private CounselorDetailFragment.StickyScrollCallBack scrollListener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_mentalitynote, null);
		return view;
	}

	/**
	 * Repositions the list only when the requested top differs from the current sticky height by 5
	 * or more. For example, with a sticky height of 97, a CurrentTop of 100 (difference 3) does
	 * nothing, while 90 (difference 7) calls setSelectionFromTop(0, -90).
	 */
	public void setStickyH(int CurrentTop) {
		if (Math.abs(CurrentTop - getStickyHeight()) >= 5) {
			xlistview.setSelectionFromTop(0, -CurrentTop);
		}
	}

	/**
	 * Order matters: SessionId and ConsultantId must exist before judgeDisplayData queries the
	 * cache and the network. findView must create mHandler and the error views before any data is
	 * displayed.
	 */
	private void initActivity() {
		counselorDb = FinalDb.create(getActivity(), "counselor.db");
		SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
		GetIntentData();
		SetView();
		findView();
		judgeDisplayData();

	}

	private void GetIntentData() {
		getActivity().getIntent();
		// The consultant id comes from a static field on CounselorPersonActivity, not from the
		// intent.
		ConsultantId = CounselorPersonActivity.CounselorId;
		LogUtil.LogE("CounselorId---->", "" + ConsultantId);
	}

	@SuppressLint("ResourceAsColor")
	private void findView() {
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
		dataHandler();
		error_hint = (LinearLayout) view.findViewById(R.id.error_hint_note);
		tv_error_hint_note = (TextView) view.findViewById(R.id.tv_error_hint_note);
		// Holds the color resource id itself, not a resolved color; the adapter receives it as is.
		colorValue = R.color.background_green;
	}

	private void SetView() {
		xlistview = (StickyListView) view.findViewById(R.id.stickyListView);
		xlistview.setPullLoadEnable(true);
		xlistview.setAutoLoadEnable(false);
		xlistview.setXListViewListener(this);
		xlistview.setScrollCallBack(scrollListener);

	}

	// 填充内容
	private void fillData() {
		// A new adapter over the shared mList is built each time the first page or the cached data
		// is shown.
		mentalityNotesAdapter = new MentalityNotesAdapter(getActivity(), mList, ClickListener, colorValue);
		mentalityNotesAdapter.notifyDataSetChanged();
		xlistview.setAdapter(mentalityNotesAdapter);
	}

	public void setScrollCallBack(CounselorDetailFragment.StickyScrollCallBack call) {
		scrollListener = call;
	}

	/**
	 * 获取粘住的高度
	 * 
	 * @return
	 */
	public int getStickyHeight() {
		// 当子列表滑动时，获取子列表滑动到头部，不含头部时的距离
		int firstViewScrollTop = xlistview.getFirstViewScrollTop();
		if (firstViewScrollTop > CounselorDetailFragment.STICKY_HEIGHT1) {
			return CounselorDetailFragment.STICKY_HEIGHT1;
		} else {
			return firstViewScrollTop;
		}
	}

	public void invalidScroll() {

	}

	private void dataHandler() {
		// Created on the thread that runs initActivity; onLoadMore also uses it to post the
		// delayed page request.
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

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		// The 500 ms delay comes before the page increment and the request, so a pull made while a
		// request is running is dropped, not queued.
		if (canLoadData) {
			isMore = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					openDialog = false;
					page += 1;
					StartGetData();
				}
			}, 500);
		}
	}

	private void StartGetData() {
		canLoadData = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		new WebServiceUtil().getJsonFormNet(getActivity(), map, "https://www.app-server.example/api/diary/index/ucode/"
				+ ConsultantId + "/p/" + page, openDialog, new WebServiceUtil.HttpCallBack() {
			@Override
			public void callback(String json) {
				mentalitynotebean = new JSONUtil<MentalityNoteBean>().JsonStrToObject(json,
						MentalityNoteBean.class);
				// A null bean means the JSON could not be parsed; that case is handled in the
				// final else branch.
				if (mentalitynotebean != null) {
					if (mentalitynotebean.status == 0) {
						if (!isMore) {// 不是更多
							xlistview.setPullLoadEnable(true);
							if (mentalitynotebean.diary == null) {
								mentalitynotebean.diary = new ArrayList<MentalityNoteBean.Diary>();
							}
							// Only page 1 clears mList and rewrites the cache. If PAGE_COUNT were
							// 10, a first page of 7 diaries would disable pull-to-load, since no
							// further page is expected.
							if (page == 1) {
								mList.clear();
								noteNoData = false;
								error_hint.setVisibility(View.GONE);
								xlistview.setVisibility(View.VISIBLE);
								if (mentalitynotebean.diary.size() < CST.PAGE_COUNT) {
									xlistview.setPullLoadEnable(false);
								} else {
									xlistview.setPullLoadEnable(true);
								}
								SaveData();
							}
							mList.addAll(mentalitynotebean.diary);
							fillData();
						} else {
							// 是更多的请求
							if (mentalitynotebean.diary == null) {
								// A load-more response without diaries undoes the page increment
								// made in onLoadMore.
								page -= 1;
							} else {
								mentalityNotesAdapter.addData(mentalitynotebean.diary);
							}
						}
						onLoad();
					} else {
						// A non-zero status on the first load replaces the list with the no-notes
						// hint; on load-more it only rolls the page back. Both cases disable
						// further loading.
						if (!isMore) {
							xlistview.setVisibility(View.GONE);
							error_hint.setVisibility(View.VISIBLE);
							tv_error_hint_note.setText("暂无笔记");
							error_hint.setPadding(0, CounselorDetailFragment.STICKY_HEIGHT2, 0, 0);
							noteNoData = true;
						} else {
							page -= 1;
						}
						xlistview.setPullLoadEnable(false);
						onLoad();
					}
				} else {
					if (!isMore) {
						error_hint.setVisibility(View.VISIBLE);
						tv_error_hint_note.setText("暂无笔记");
						xlistview.setVisibility(View.GONE);
						error_hint.setPadding(0, CounselorDetailFragment.STICKY_HEIGHT2, 0, 0);
						noteNoData = true;
					} else {
						page -= 1;
					}
					onLoad();
				}
				// Reached on every parsed or unparsed response, which allows the next load-more.
				canLoadData = true;
			}
		});
	}

	// 加载更多完成后进行的操作
	private void onLoad() {
		xlistview.stopLoadMore();
	}

	private void SaveData() {
		// Copied into a final local so the background thread saves this response's bean, even if a
		// later response replaces the field.
		final MentalityNoteBean mentalitynotebean = this.mentalitynotebean;
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<MentalityNoteBean> mentalityNoteList = counselorDb.findAllByWhere(MentalityNoteBean.class,
						"consult_id = " + "\"" + ConsultantId + "\"");
				List<MentalityNoteBean.Diary> DiaryList = counselorDb.findAllByWhere(MentalityNoteBean.Diary.class,
						"consult_id = " + "\"" + ConsultantId + "\"");
				// Updates the header row for this consultant if one exists, otherwise inserts it.
				// Then it deletes that consultant's old diary rows and saves each new diary tagged
				// with the id, so the cache holds only the latest first page.
				if (mentalityNoteList.size() != 0) {
					mentalitynotebean.consult_id = ConsultantId;
					counselorDb.update(mentalitynotebean, "consult_id = " + "\"" + ConsultantId + "\"");
				} else {
					mentalitynotebean.consult_id = ConsultantId;
					counselorDb.save(mentalitynotebean);
				}
				if (DiaryList.size() > 0) {
					counselorDb.deleteByWhere(MentalityNoteBean.Diary.class,
							"consult_id = " + "\"" + ConsultantId + "\"");
				}
				if (mentalitynotebean.diary.size() != 0) {
					int Size = mentalitynotebean.diary.size();
					for (int i = 0; i < Size; i++) {
						mentalitynotebean.diary.get(i).consult_id = ConsultantId;
						counselorDb.save(mentalitynotebean.diary.get(i));
					}
				}
			}
		}).start();
	}

	private void SaveTopData() {
		// Upserts only the header bean and leaves diary rows untouched; it reads the
		// mentalitynotebean field when the thread runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mentalityNoteList = counselorDb.findAllByWhere(MentalityNoteBean.class,
						"consult_id = " + "\"" + ConsultantId + "\"");
				if (mentalityNoteList.size() != 0) {
					mentalitynotebean.consult_id = ConsultantId;
					counselorDb.update(mentalitynotebean, "consult_id = " + "\"" + ConsultantId + "\"");
				} else {
					mentalitynotebean.consult_id = ConsultantId;
					counselorDb.save(mentalitynotebean);
				}
			}
		}).start();
	}

	// 直接使用缓存数据
	private void useCacheData(MentalityNoteBean mentalityNoteBean, List<MentalityNoteBean.Diary> DList) {
		// With cached diaries it disables pull-to-load when there are fewer than PAGE_COUNT and
		// appends them to mList. With none, it shows the no-notes hint.
		if (DList.size() != 0) {
			if (DList.size() < CST.PAGE_COUNT) {
				xlistview.setPullLoadEnable(false);
			}
			noteNoData = false;
			xlistview.setVisibility(View.VISIBLE);
			mList.addAll(DList);
			fillData();
		} else {
			xlistview.setVisibility(View.GONE);
			error_hint.setVisibility(View.VISIBLE);
			tv_error_hint_note.setText("暂无笔记");
			error_hint.setPadding(0, CounselorDetailFragment.STICKY_HEIGHT2, 0, 0);
			noteNoData = true;
		}
	}

	private void judgeDisplayData() {
		// Both cache queries run on the calling thread; the cache counts as present when either
		// table has rows for this consultant.
		mentalityNoteList = counselorDb.findAllByWhere(MentalityNoteBean.class,
				"consult_id = " + "\"" + ConsultantId + "\"");
		List<MentalityNoteBean.Diary> DiaryList = counselorDb.findAllByWhere(MentalityNoteBean.Diary.class,
				"consult_id = " + "\"" + ConsultantId + "\"");
		if (mentalityNoteList.size() == 0 && DiaryList.size() == 0) {
			// 没有缓存时先从网络获取数据，然后保存到本地数据库
			if (NetWorkManager.isOnLine(getActivity())) {
				StartGetData();
			} else {
				xlistview.setVisibility(View.GONE);
				error_hint.setVisibility(View.VISIBLE);
				tv_error_hint_note.setText("网络异常，请连接后重试");
				error_hint.setPadding(0, CounselorDetailFragment.STICKY_HEIGHT2, 0, 0);
				noteNoData = true;
			}
		} else {
			// 有缓存时先使用缓存数据
			useCacheData(mentalityNoteList.get(0), DiaryList);
			openDialog = false;
			// 在线时再从网络刷新数据
			if (NetWorkManager.isOnLine(getActivity())) {
				StartGetData();
			}
		}

	}

	/**
	 * Tags R.id.Diaryid and R.id.Position are read from the clicked view. The item click and the
	 * comment click both open the detail screen, and the comment click adds JSON_TYPE 1.
	 */
	View.OnClickListener ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lt_item_click:
				int diary = (Integer) v.getTag(R.id.Diaryid);
				Intent itemIntent = new Intent(getActivity(), MentalityNoteDetailsActivity.class);
				itemIntent.putExtra(CST.CONSULTANT_ID, ConsultantId);
				itemIntent.putExtra(CST.DIARY_ID, diary);
				startActivity(itemIntent);
				break;
			case R.id.lt_share:
				int position = (Integer) v.getTag(R.id.Position);
				UMImage umImage;
				// Shares the note's own picture when it has one, otherwise a fixed logo image.
				if (!Validate.IsEmpty(mList.get(position).pic)) {
					umImage = new UMImage(getActivity(), mList.get(position).pic);
				} else {
					umImage = new UMImage(getActivity(), "http://dev2.img-server.example/img/logo64-64.png");
				}
				ShareDialog MyShare_Dialog = new ShareDialog(getActivity(), mList.get(position).title.toString(),
						mList.get(position).brief.toString(), "http://www.app-server.example/api/index/diary_content/id/"
								+ mList.get(position).id, umImage);

				MyShare_Dialog.picSina = new UMImage(getActivity(), "http://dev2.img-server.example/img/weibo-share.jpg");
				MyShare_Dialog.openDialog();
				break;
			case R.id.lt_phone_talk:
				int diaryid = (Integer) v.getTag(R.id.Diaryid);
				Intent commentIntent = new Intent(getActivity(), MentalityNoteDetailsActivity.class);
				commentIntent.putExtra(CST.CONSULTANT_ID, ConsultantId);
				commentIntent.putExtra(CST.DIARY_ID, diaryid);
				commentIntent.putExtra(CST.JSON_TYPE, 1);
				startActivity(commentIntent);
				break;
			}
		}
	};
}
