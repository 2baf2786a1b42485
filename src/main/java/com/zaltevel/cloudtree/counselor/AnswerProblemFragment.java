/*
 * Shows the answers a counselor has given as a paged list, backed by a local database cache. When
 * the activity is created, the fragment reads the counselor id and sets up the sticky list. It
 * then shows any cached rows for that counselor at once and refreshes from the network when
 * online. Each network page is parsed into a CommunityListBean: page 1 replaces the list and is
 * written back to the cache on a background thread, while later pages are appended. Taps on a row
 * open a member's help list or a question's details, or send a like; the host fragment syncs
 * scrolling through getStickyHeight and setStickyH.
 */
package com.zaltevel.cloudtree.counselor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.AnswerProblemAdapter;
import com.zaltevel.cloudtree.adapter.CommunityTopicAdapter;
import com.zaltevel.cloudtree.bean.CommunityListBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorDetailFragment;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.counselorpersonal.StickyListView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity;
import com.zaltevel.cloudtree.user.seekhelp.SeekHelpDetailsActivity;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class AnswerProblemFragment extends Fragment implements StickyListView.IXListViewListener {
	private View view;
	/**
	 * Cleared when a request starts and set again in its callback, so onLoadMore ignores pull-ups
	 * while a request is in flight.
	 */
	private boolean canLoadData = true;
	/**
	 * One-based page number appended to the request path; only onLoadMore raises it.
	 */
	private int page = 1;
	/**
	 * Becomes true after the first load-more; from then on an empty or unparsable response no
	 * longer swaps the list for the error hint.
	 */
	private boolean isMore = false;
	private String SessionId;
	private String CounselorId;
	/**
	 * Static, so its value is shared through the class rather than one instance; it is true
	 * whenever the error hint has replaced the list.
	 */
	public static boolean problemNoData;
	private boolean openDialog = false;
	private List<CommunityListBean.Discuss_List> mList = new ArrayList<CommunityListBean.Discuss_List>();
	private CommunityListBean communityListBean;
	private CommunityTopicAdapter communityTopicAdapter;
    private CounselorDetailFragment.StickyScrollCallBack scrollListener;

	private AnswerProblemAdapter answerProblemAdapter;
	private StickyListView xlistview;
	private List<CommunityListBean.Discuss_List> answerList = new ArrayList<CommunityListBean.Discuss_List>();// 数据库缓存的回答数据
	private FinalDb answerDb;
	private String sessionId;
	private LinearLayout error_hint;
	private TextView tv_error_hint_answer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_answerproblem, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initActivity binds the list and reads the counselor id, and findView opens the database
		// and error views; judgeDisplayData uses all of these, so both calls must come first.
		initActivity();
		findView();
		// 判断是否有数据，有则加载缓存数据
		judgeDisplayData();
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("ResourceAsColor") 
	private void findView() {
		// Opens the database file that the cache reads in judgeDisplayData and useCacheData and
		// the writes in SaveData all share.
		answerDb = FinalDb.create(getActivity(), "counselor.db");
		sessionId = new SharePreferencesUser(getActivity()).GetSessionId();
		error_hint = (LinearLayout) view.findViewById(R.id.error_hint_answer);
		tv_error_hint_answer = (TextView) view.findViewById(R.id.tv_error_hint_answer);
	}

	private void initActivity() {
		// Read from a static field of the person activity, so that field must be set before this
		// fragment's activity is created.
		CounselorId = CounselorPersonActivity.CounselorId;
		SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
		initListView();

	}
	
    public void setScrollCallBack(CounselorDetailFragment.StickyScrollCallBack scrollCallBack){  
        this.scrollListener = scrollCallBack;  
    }  
      
    /**
     * Returns how far the first row has scrolled up, capped at STICKY_HEIGHT1; for example, 300
     * with a cap of 200 gives 200.
     */
    public int getStickyHeight(){  
        int h = xlistview.getFirstViewScrollTop();  
        if(h > CounselorDetailFragment.STICKY_HEIGHT1){  
            h = CounselorDetailFragment.STICKY_HEIGHT1;  
        }
        return h;  
    }  
      
    public void invalidScroll() {
    }  
  
    public void setStickyH(int h) {
        // Repositions only when the requested offset differs from the current one by 5 or more;
        // the negative top offset scrolls the first row up by h.
        if(Math.abs(h - getStickyHeight()) >= 5){
            xlistview.setSelectionFromTop(0, -h);
        }
    }  
      

	/**
	 * 初始化布局
	 */
	private void initListView() {
		xlistview = (StickyListView) view.findViewById(R.id.stickyListView);
		xlistview.setPullLoadEnable(true);
		xlistview.setAutoLoadEnable(false);
		xlistview.setXListViewListener(this);
		// Reads scrollListener now, so setScrollCallBack has an effect only if it is called before
		// onActivityCreated.
		xlistview.setScrollCallBack(scrollListener);
	}

	@Override
	public void onLoadMore() {
		if (canLoadData) {
			isMore = true;
			// Load-more requests never show a progress dialog.
			openDialog = false;
			page++;
			StartGetData();
		}
	}

	private void StartGetData() {
		canLoadData = false;
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(SessionId)) {
			map.put(CST.JSON_SESSIONID, sessionId);
		}
		new WebServiceUtil().getJsonFormNet(getActivity(), map,
				"https://www.counsel-site.example/api/consult/reply_problem/ucode/"+ CounselorId + "/p/" + page, openDialog,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						communityListBean = new JSONUtil<CommunityListBean>()
								.JsonStrToObject(json,
										CommunityListBean.class);
						if (communityListBean != null) {
							// A status of 0 is handled as a page of results; any other status is
							// handled as no more data.
							if (communityListBean.status == 0) {
								xlistview.setPullLoadEnable(true);
								if (page == 1) {
									if (mList != null) {
										mList.clear();
									}
									problemNoData = false;
									error_hint.setVisibility(View.GONE);
									xlistview.setVisibility(View.VISIBLE);
									if (communityListBean.list
											.size() < CST.PAGE_COUNT) {
										// 如果这次第一页的对话
										// 不够10条，不需要显示upload more
										xlistview.setPullLoadEnable(false);
									} else {
										xlistview.setPullLoadEnable(true);
									}
									// Only the first page is cached; SaveData copies the
									// communityListBean field, so it must run after that field is
									// set by this response.
									SaveData();
								}
								if (communityListBean.list != null) {
									mList.addAll(communityListBean.list);
								}
								// The adapter is built once, on the first result; after that it is
								// only notified, because it holds mList itself.
								if (communityTopicAdapter != null) {
									communityTopicAdapter.notifyDataSetChanged();
								}else{
									fillData();
								}
								onLoad();
							} else {
								// Before any load-more, a non-zero status shows "no answers" in
								// place of the list; after a load-more it only turns off pull-up,
								// keeping the rows already shown.
								if (!isMore) {
									xlistview.setVisibility(View.GONE);
									error_hint.setVisibility(View.VISIBLE);// 显示错误提示
									tv_error_hint_answer.setText("暂无回答");
									error_hint.setPadding(
											0,
											CounselorDetailFragment.STICKY_HEIGHT2,
											0, 0);// 改变错误提示边距
									problemNoData = true;
								}
								xlistview.setPullLoadEnable(false);
								onLoad();
							}
						} else {
							// A null bean means the response could not be turned into a
							// CommunityListBean.
							if (!isMore) {
								error_hint.setVisibility(View.VISIBLE);// 显示错误提示
								tv_error_hint_answer.setText("暂无回答");
								xlistview.setVisibility(View.GONE);
								error_hint.setPadding(0,
										CounselorDetailFragment.STICKY_HEIGHT2, 0, 0);// 改变错误提示边距
								problemNoData = true;
							}
							onLoad();
						}
						// Reset at the end of every branch, so a later onLoadMore can start
						// another request.
						canLoadData = true;
					}
				});
	}
	protected void onLoad() {
		xlistview.stopLoadMore();

	}

	private void fillData() {

		// Passing mList itself means later changes to mList appear after notifyDataSetChanged.
		communityTopicAdapter = new CommunityTopicAdapter(getActivity(),
				mList, mOnClickListener, CST.DYNAMIC_TYPE_ANSWER, false);
		communityTopicAdapter.notifyDataSetChanged();
		xlistview.setAdapter(communityTopicAdapter);

	}

	/**
	 * 点击监听
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_headpic:// 用户头像
				// The adapter puts the member code, item id, position and article id on views as
				// tags; isMy compares the tapped member with the stored client id.
				String  uid = (String) v.getTag(R.id.UCODE);
				boolean isMy = uid.equals(new SharePreferencesUser(
						getActivity()).getClientID());

				Intent it = new Intent(getActivity(), MyHelpListActivity.class);
				it.putExtra(CST.MEMBER_ID, uid);
				it.putExtra(CST.IS_MY_HELP, isMy);
				startActivity(it);
				break;
			case R.id.lt_item:// 跳入详情
				int DynamicId = (Integer) v.getTag(R.id.DynamicId);
				Intent HDintent = new Intent(getActivity(),
						SeekHelpDetailsActivity.class);
				HDintent.putExtra(CST.HOLLOWID, DynamicId);
				startActivity(HDintent);
				break;
			case R.id.img_love_num:// 点赞
				// Final so the like callback can update the same row.
				final int position = (Integer) v.getTag(R.id.Position);
				int Hlid = (Integer) v.getTag(R.id.ArticleId);
				// A like request is sent only when the row is not yet liked; on success the row is
				// marked liked and its count goes up by one locally, with no reload.
				if (mList.get(position).is_zan == 0) {
					HelpCenterApi.ZanHandler(getActivity(), SessionId,
							3, Hlid + "", true,
							new HelpCenterApi.ZanClickResult() {
								@Override
								public void callZanback(boolean s,
										String getmsg) {
									if (s) {
										mList.get(position).is_zan = 1;
										mList.get(position).zans += 1;
										communityTopicAdapter
												.notifyDataSetChanged();
										Validate.Toast(
												getActivity(), getmsg);
									} else {
										Validate.Toast(
												getActivity(), getmsg);
									}

								}
							});
				} else {
					Validate.Toast(getActivity(), "您已赞过");
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * 保存回答数据
	 */
	private void SaveData() {
		// Copied into a final local so the background thread keeps the bean it was started with.
		final CommunityListBean communityListBean = this.communityListBean;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This counselor's old rows are deleted before the new page is saved, so the cache
				// holds the latest first page.
				answerList = answerDb
						.findAllByWhere(
								CommunityListBean.Discuss_List.class,
								"consult_id = \""
										+ CounselorId
										+ "\"");
				if(answerList.size() > 0){
					answerDb.deleteByWhere(
							CommunityListBean.Discuss_List.class,
							"consult_id = \""
									+ CounselorId
									+ "\"");
				}
				if(communityListBean.list.size() != 0){
					int Size = communityListBean.list.size();
					for (int i = 0; i < Size; i++) {
						// The counselor id is stamped on each row so the cache queries by
						// consult_id can find it.
						communityListBean.list.get(i).consult_id = CounselorId;
						answerDb.save(communityListBean.list.get(i));// 缓存主要数据
					}
				}
				
				/** 存照片缓存 **/
				int size = communityListBean.list.size();
					for(int i = 0; i< size;i++){
						// Picture URLs are stored as separate rows keyed by dynamic_id, and are
						// written only when no picture rows exist yet for that item.
						if(communityListBean.list.get(i).pic.length > 0){
							List<CommunityListBean.Pics> pics = answerDb
									.findAllByWhere(
											CommunityListBean.Pics.class,
											"dynamic_id = "+ communityListBean.list.get(i).id);
							if(pics.size() == 0){
								int Length =  communityListBean.list.get(i).pic.length;
								for(int k = 0;k<Length; k++){
									CommunityListBean.Pics pic=new CommunityListBean.Pics();
									pic.dynamic_id =  communityListBean.list.get(i).id;
									pic.pic = communityListBean.list.get(i).pic[k];
									answerDb.save(pic);
								}		
							}
						}
					}
			}
		}).start();
	}

	/**
	 * 缓存数据转换使用
	 * 
	 * @param HList
	 *            需要转换的数组
	 */
	private void useCacheData(List<CommunityListBean.Discuss_List> HList) {
		// An empty cache leaves the list and adapter untouched.
		if (HList.size() != 0) {
			if (HList.size() < CST.PAGE_COUNT) {
				// 如果第一页的对话不够10条，不需要显示upload more
				xlistview.setPullLoadEnable(false);
			}
			if (mList.size() > 0) {
				mList.clear();
			}
			int Size = HList.size();
			// Each row's pic array is rebuilt from its stored picture rows, because pictures are
			// cached apart from the row itself.
			for (int i = 0; i < Size; i++) {
				/** 存照片缓存 使用 **/
				List<CommunityListBean.Pics> pics = answerDb.findAllByWhere(
						CommunityListBean.Pics.class, "dynamic_id = "
								+ HList.get(i).id);
				if (pics.size() > 0) {
					int picSize = pics.size();
					String[] picUrls = new String[picSize];
					for (int k = 0; k < picSize; k++) {
						picUrls[k] = pics.get(k).pic;
					}
					HList.get(i).pic = picUrls;
				}
			}
			mList.addAll(HList);
			fillData();
		}
	}

	/**
	 * 判断是否有数据，有则加载缓存数据，没有则从网络获取
	 */
	private void judgeDisplayData() {
		answerList = answerDb.findAllByWhere(
				CommunityListBean.Discuss_List.class, "consult_id = \""
						+ CounselorId + "\"");
		if (answerList.size() != 0) {// 缓存不为空，且有网络获取一遍最新就行了
			useCacheData(answerList);
			// The cached rows are already on screen, so the refresh runs without a progress
			// dialog.
			openDialog = false;
			if (NetWorkManager.isOnLine(getActivity())) {
				StartGetData();
			}
		} else {// 为空，判断是否联网，联网就获取
			if (NetWorkManager.isOnLine(getActivity())) {
				StartGetData();
			} else {
				// 无网络文字提示
				error_hint.setVisibility(View.VISIBLE);// 显示错误提示
				tv_error_hint_answer.setText("网络异常，请连接后重试");
				xlistview.setVisibility(View.GONE);
				error_hint.setPadding(0,
						CounselorDetailFragment.STICKY_HEIGHT2 , 0, 0);// 改变错误提示边距
				// With no cache and no network, the offline hint stays up, and the flag marks that
				// the list has no data.
				problemNoData = true;
			}
		}
	}

}
