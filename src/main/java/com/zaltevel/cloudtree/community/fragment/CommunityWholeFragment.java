/*
 * Shows the community feed for one category: a header banner, a list of pinned topics and a paged
 * list of discussion posts, with pull-down refresh and pull-up paging. onResume binds the views
 * and, the first time, shows cached JSON and then fetches from the network; setType switches
 * category and starts again from page 1. startGetData requests page p of CateType, and its
 * callback merges the result into the shared lists mTopList and mList, which both adapters read.
 * It also updates the banner's view tags and the paging footer. The fragment is the single click
 * listener for the banner and for rows from both adapters, and onClick reads each clicked view's
 * tags to decide what to open.
 */
package com.zaltevel.cloudtree.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltevel.cloudtree.MainFragmentActivity;
import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.CommunityTopicAdapter;
import com.zaltevel.cloudtree.bean.CommunityListBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.photo.zoom.ViewManyPicturesActivity;
import com.zaltevel.cloudtree.pullrefresh.PullToRefreshView;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity;
import com.zaltevel.cloudtree.user.seekhelp.SeekHelpDetailsActivity;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.StringUtils;
import com.zaltevel.cloudtree.utils.Utility;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.CustomLinearLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityWholeFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		android.view.View.OnClickListener {

	private View mView;
	private String SessionId;
	private SharePreferencesUser sharePreferencesUser;
	private CacheDataManage wholeCacheDataManage;
	private PullToRefreshView mPullToRefreshView;
	private CommunityTopAdapter communityTopAdapter;
	private CommunityTopicAdapter communityTopicAdapter;
	/**
	 * Pinned rows, read directly by CommunityTopAdapter; each response replaces its contents.
	 */
	private List<CommunityListBean.Top_List> mTopList = new ArrayList<CommunityListBean.Top_List>();
	/**
	 * Discussion rows shared with CommunityTopicAdapter; page 1 replaces them and later pages
	 * append, so positions stored in row tags index into this list.
	 */
	private List<CommunityListBean.Discuss_List> mList = new ArrayList<CommunityListBean.Discuss_List>();
	private List<CommunityListBean.Toppics> mToppics = new ArrayList<CommunityListBean.Toppics>();
	private DisplayImageOptions options;

	/**
	 * Passed as the fourth argument of getJsonFormNet; true only at start and after setType, false
	 * for refreshes and for the fetch that follows cached data.
	 */
	private boolean isOpen = true;
	/**
	 * 1-based page number that is sent in the request URL and also tells the callback whether to
	 * clear or append.
	 */
	private int p = 1;
	private String CateType = "0";
	private MainFragmentActivity mainFragmentActivity;
	/**
	 * When true, onResume reloads and the next successful or failed callback scrolls to the top
	 * and then clears the flag.
	 */
	public boolean isTypeSelect = true;

	private ScrollView mScrollView;
	private CustomLinearLayout mLv_community;
	private TextView mTv_community_topic;
	private ListView mLv_community_top;
	private FrameLayout lt_top;
	private ImageView img_top_bg;
	private TextView tv_participation_num;
	/**
	 * Makes sure only the first onResume takes the cache-then-network path.
	 */
	private boolean isFirst = true;
	private int Screenwidth;
	private boolean isPhotoView = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.communitywhole_fragment, null);
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharePreferencesUser = new SharePreferencesUser(getActivity());
		wholeCacheDataManage = new CacheDataManage(getActivity());
		options = PickerlImageLoadTool
				.getDisplayImageOptions(R.drawable.ic_default_bg);
		Screenwidth = MeasureUtil.getScreenWidth(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		// initView runs on every onResume, so the session id is read again and picks up a login or
		// logout that happened while the fragment was paused.
		SessionId = sharePreferencesUser.GetSessionId();
		mScrollView = (ScrollView) mView.findViewById(R.id.community_scrollView);
		mPullToRefreshView = (PullToRefreshView) mView
				.findViewById(R.id.pull_refresh_view_communitywhole);
		// The footer stays hidden until a response holds more than 9 discussion rows.
		mPullToRefreshView.showFoot(false);
		lt_top = (FrameLayout) mView.findViewById(R.id.lt_top);
		img_top_bg = (ImageView) mView.findViewById(R.id.img_top_bg);

		mTv_community_topic = (TextView) mView
				.findViewById(R.id.tv_community_topic);
		mLv_community_top = (ListView) mView
				.findViewById(R.id.lv_community_top);
		mLv_community = (CustomLinearLayout) mView
				.findViewById(R.id.lv_community);
		tv_participation_num = (TextView) mView
				.findViewById(R.id.tv_participation_num);

		mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		tv_participation_num.setVisibility(View.GONE);

		lt_top.setOnClickListener(this);
		mainFragmentActivity = (MainFragmentActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		initView();
		// A resume after a category switch reloads the data; otherwise the current lists are kept
		// as they are.
		if (isTypeSelect) {
			if (isFirst) {
				// Cleared before the first load so that its callback does not scroll to the top.
				isTypeSelect = false;
				judgeDisplayData();
				isFirst = false;
			} else {
				startGetData(CateType);
			}
		}
		// Assigned on each resume, after the views have been bound.
		mPullToRefreshView.PULL_UP_DISTANCE = 0;
	}

	public void setType(String type) {

		// Example: switching to category "3" resets the page to 1, so the callback clears mList
		// and requests page 1 of category 3, then scrolls to the top.
		p = 1;
		CateType = type;
		isOpen = true;
		isTypeSelect = true;
		startGetData(type);
	}

	private void startGetData(String cateType) {
		// The session id is added only when there is one, so a logged-out user's request has no
		// session parameter.
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(SessionId)) {
			map.put(CST.JSON_SESSIONID, SessionId);
		}

		new WebServiceUtil().getJsonFormNet(getActivity(), map,
				"https://www.community-app.example/api/community/index_v2/cate_id/" + cateType + "/p/" + p, isOpen,
				new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json) {
						// A null bean or a non-zero status counts as failure; on failure the lists
						// and views stay unchanged.
						CommunityListBean communityListBean = new JSONUtil<CommunityListBean>()
								.JsonStrToObject(json, CommunityListBean.class);
						if (communityListBean != null
								&& communityListBean.status == 0) {
							// Only page 1 of the default category is cached, because the cache
							// is replayed as page 1 of that list.
							if (p == 1 && "0".equals(CateType)) {
								wholeCacheDataManage.CacheData(json,
										CST.CACHE_WHOLE_COMMUNITY);
							}
							// Pinned topics are not paged: every response, page 1 or later,
							// replaces them in full.
							mTopList.clear();
							if (communityListBean.top_list != null) {
								mTopList.addAll(communityListBean.top_list);
							}
							if (p==1) {
								mList.clear();
							}
							if (communityListBean.discuss_list != null) {
								mList.addAll(communityListBean.discuss_list);
							}
							tv_participation_num.setVisibility(View.VISIBLE);
							// Only the first banner entry is used; its fields are stored as tags
							// on lt_top for the lt_top case in onClick.
							if (communityListBean.toppics.size()!=0) {
								PickerlImageLoadTool.disPlayImageView(
										communityListBean.toppics.get(0).pic,
										img_top_bg, options);
								lt_top.setTag(R.id.ModePa,
										communityListBean.toppics.get(0).pa);
								lt_top.setTag(R.id.ModeType,
										communityListBean.toppics.get(0).type);
								lt_top.setTag(R.id.Mode,
										communityListBean.toppics.get(0).mod);
								tv_participation_num.setText("已有"+ communityListBean.toppics.get(0).comments+ "人参与");
							}
							// The check uses the size of the whole accumulated list, not of this
							// page. Example: page 1 with 8 rows hides the footer and stops paging;
							// page 1 with 10 rows shows it.
							if (mList.size()>9) {
								mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
								mPullToRefreshView.showFoot(true);
							}else {
								mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
								mPullToRefreshView.showFoot(false);
							}
							// Both adapters are created together in setView, so a non-null topic
							// adapter means the top adapter exists too. The first response builds
							// them, and later responses only refresh.
							if (communityTopicAdapter != null) {
								communityTopAdapter.notifyDataSetChanged();
								mLv_community.refresh();
								// The pinned ListView sits inside a ScrollView, so its height is
								// set from its children after each data change.
								new Utility().setListViewHeightBasedOnChildren(mLv_community_top);
							} else {
								setView();
							}
						} else if (p > 1) {
							// A failed load-more gives its page back so the next one requests it again.
							p = p - 1;
						}
						// Both refresh indicators are closed whatever the outcome, so a failed
						// request does not leave a spinner running.
						mPullToRefreshView.onHeaderRefreshComplete();
						mPullToRefreshView.onFooterRefreshComplete();
						if (isTypeSelect) {
							mScrollView.smoothScrollTo(0, 0);
							isTypeSelect = false;
						}
					}

				});

	}

	private void setView() {
		// The fragment is passed as the click listener to both adapters, so row clicks end up in
		// onClick.
		communityTopAdapter = new CommunityTopAdapter(CommunityWholeFragment.this);
		communityTopAdapter.notifyDataSetChanged();
		mLv_community_top.setAdapter(communityTopAdapter);
		communityTopicAdapter = new CommunityTopicAdapter(getActivity(),
				mList, this, CST.DYNAMIC_TYPE_NORMAL, true);
		mLv_community.setCustomAdapter(communityTopicAdapter);
		new Utility().setListViewHeightBasedOnChildren(mLv_community_top);
	}

	// Shows cached data first, then refreshes from the network when online.
	private void judgeDisplayData() {
		String cacheData = wholeCacheDataManage.getCacheData(CST.CACHE_WHOLE_COMMUNITY);
		if (!TextUtils.isEmpty(cacheData)) {
			// Page 1 makes userCacheData replace mList, and the network fetch that follows also
			// runs as a non-initial request.
			isOpen = false;
			p = 1;
			userCacheData(cacheData);
			if (NetWorkManager.isOnLine(getActivity())) {
				startGetData(CateType);
			}
		} else {
			// When offline with no cache, nothing is loaded and the views stay empty until a
			// refresh or a category switch.
			if (NetWorkManager.isOnLine(getActivity())) {
				startGetData(CateType);
			}
		}
	}

	/**
	 * Applies a cached response in the same way a successful page-1 network response is applied,
	 * but never writes the cache.
	 */
	private void userCacheData(String json) {
		CommunityListBean communityListBean = new JSONUtil<CommunityListBean>()
				.JsonStrToObject(json, CommunityListBean.class);
		if (communityListBean != null && communityListBean.status == 0) {
			mTopList.clear();
			if (communityListBean.top_list != null) {
				mTopList.addAll(communityListBean.top_list);
			}
			if (p==1) {
				mList.clear();
			}
			if (communityListBean.discuss_list != null) {
				mList.addAll(communityListBean.discuss_list);
			}
			tv_participation_num.setVisibility(View.VISIBLE);
			if (communityListBean.toppics.size()!=0) {
				PickerlImageLoadTool.disPlayImageView(communityListBean.toppics.get(0).pic,  img_top_bg, options);
				lt_top.setTag(R.id.ModePa, communityListBean.toppics.get(0).pa);
				lt_top.setTag(R.id.ModeType, communityListBean.toppics.get(0).type);
				lt_top.setTag(R.id.Mode,communityListBean.toppics.get(0).mod);
				tv_participation_num.setText("已有"+ communityListBean.toppics.get(0).comments+ "人参与");
			}
			
			if (mList.size()>9) {
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
				mPullToRefreshView.showFoot(true);
			}else {
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
				mPullToRefreshView.showFoot(false);
			}
			if (communityTopicAdapter != null) {
				communityTopAdapter.notifyDataSetChanged();
				mLv_community.refresh();
			} else {
				setView();
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page is advanced before the request; the callback takes it back if the request
		// fails.
		isOpen = false;
		p = p + 1;
		// Load-more must not scroll the list back to the top.
		isTypeSelect = false;
		startGetData(CateType);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isOpen = false;
		// Going back to page 1 makes the callback replace mList instead of appending to it.
		p = 1;
		startGetData(CateType);
	}

	/**
	 * Holds a pinned row's views so recycled rows can skip findViewById.
	 */
	private class ViewHolder {
		private ImageView vTv_top;
		private TextView vTv_top_content;
		private LinearLayout vLt_topic;
	}

	private class CommunityTopAdapter extends BaseAdapter {
		
		private View.OnClickListener mOnClickListener;

		private CommunityTopAdapter(View.OnClickListener onClickListener
				) {
			this.mOnClickListener = onClickListener;
		}
		
		@Override
		public int getCount() {
			// Reads the outer list on each call, so notifyDataSetChanged is enough after the list
			// is changed.
			return mTopList == null ? 0 : mTopList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the row data; callers read mTopList directly.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_community_top, null);
				ImageView mTv_top = (ImageView) convertView.findViewById(R.id.tv_top);
				TextView mTv_top_content = (TextView) convertView.findViewById(R.id.tv_top_content);
				viewHolder.vLt_topic = (LinearLayout) convertView.findViewById(R.id.lt_topic);
				viewHolder.vTv_top = mTv_top;
				viewHolder.vTv_top_content = mTv_top_content;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.vTv_top_content.setText(StringUtils.getWeiboContent(getActivity(), viewHolder.vTv_top_content, mTopList.get(position).title,-1));
			// These tags are what the lt_topic case in onClick reads to pick the screen to open.
			viewHolder.vLt_topic.setTag(R.id.TopicId,mTopList.get(position).id);
			viewHolder.vLt_topic.setTag(R.id.IsTopic,mTopList.get(position).is_topic);
			viewHolder.vLt_topic.setOnClickListener(mOnClickListener);
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tags such as UCODE, Position or DynamicId are set on the clicked view by whichever
		// adapter built the row; each case casts them to the type the adapter stored.
		case R.id.img_headpic:
			if (NetWorkManager.isOnLine(getActivity())) {
				String ucode = (String) v.getTag(R.id.UCODE);
				// The id is compared with the stored client id so the profile screen knows it is
				// showing the user's own posts.
				boolean is_My = ucode.equals(sharePreferencesUser.getClientID());
				Intent intent = new Intent(getActivity(),MyHelpListActivity.class);
				intent.putExtra(CST.MEMBER_ID, ucode);
				intent.putExtra(CST.IS_MY_HELP, is_My);
				startActivity(intent);
			} else {
				Validate.Toast(getActivity(), "网络断开,请连接后重试!");
			}
			break;
		case R.id.lt_topic:
			int TopicId = (Integer) v.getTag(R.id.TopicId);
			int isTopic = (Integer) v.getTag(R.id.IsTopic);
			// An is_topic value of 0 opens the seek-help detail screen, and any other value opens
			// the topic screen.
			if (isTopic == 0) {
				Intent detailIntent = new Intent(getActivity(), SeekHelpDetailsActivity.class);
				detailIntent.putExtra(CST.HOLLOWID, TopicId);
				startActivity(detailIntent);
			} else {
				Intent intent = new Intent(getActivity(), TopicContentActivity.class);
				intent.putExtra(CST.TOPIC_ID, TopicId);
				startActivity(intent);
			}
			break;
		case R.id.lt_item:
			int DynamicId = (Integer) v.getTag(R.id.DynamicId);
			Intent detailIntent = new Intent(getActivity(),SeekHelpDetailsActivity.class);
			detailIntent.putExtra(CST.HOLLOWID, DynamicId);
			startActivity(detailIntent);
			break;
		case R.id.img_love_num:
			if (UserApi.isLogin(getActivity(), "未登录")) {
				SessionId = sharePreferencesUser.GetSessionId();
				// Position indexes mList, and ArticleId is the id sent to the server.
				final int position = (Integer) v.getTag(R.id.Position);
				final int topicId = (Integer) v.getTag(R.id.ArticleId);
				// The like is shown right away: the flag is set, the count goes up by one, and the
				// user's avatar goes to the front of the list before the server answers.
				if (mList.get(position).is_zan == 0) {
					mList.get(position).is_zan = 1;
					mList.get(position).zans = mList.get(position).zans + 1;
					final CommunityListBean.Discuss_List item = mList.get(position);
					final CommunityListBean.Avatars_list avatars = new CommunityListBean.Avatars_list();
					avatars.avatars = new StringBuilder(String.valueOf(CST.HeadUrl)).append(CST.UserHeadName).append(".JPEG").toString();
					avatars.ucode = sharePreferencesUser.getClientID();
					avatars.nickname = sharePreferencesUser.getUserNickName();
					// Type 3 is one of the types the ava_img_head case opens as a member profile.
					avatars.type = 3;
					mList.get(position).avatars_list.add(0, avatars);
					mLv_community.refresh();
					// The callback undoes the change through the captured item and avatar objects,
					// not through the position, which can point at another row once the list has
					// been refreshed.
					HelpCenterApi.ZanHandler(getActivity(), SessionId, 3,new StringBuilder().append(topicId).toString(), false,
							new HelpCenterApi.ZanClickResult() {
						@Override
						public void callZanback(boolean ret, String result) {
							if (ret) {
								mLv_community.refresh();
							} else {
								item.is_zan = 0;
								item.zans = item.zans - 1;
								item.avatars_list.remove(avatars);
								mLv_community.refresh();
								Validate.Toast(getActivity(), result);
							}
						}
					});
				} else {
					Validate.Toast(getActivity(), "您已加心");
				}
			}
			break;
		case R.id.tv_more_comment:
			int DynamicId1 = (Integer) v.getTag(R.id.DynamicId);
			Intent DetailIntent = new Intent(getActivity(),SeekHelpDetailsActivity.class);
			DetailIntent.putExtra(CST.HOLLOWID, DynamicId1);
			startActivity(DetailIntent);
			break;
		case R.id.lt_top:
			String mod = (String) v.getTag(R.id.Mode);
			String pa = (String) v.getTag(R.id.ModePa);
			// Before any data with a banner has loaded, lt_top has no type tag, so the click does
			// nothing.
			if (v.getTag(R.id.ModeType) == null) {
				break;
			}
			int type = (Integer) v.getTag(R.id.ModeType);
			mainFragmentActivity.SetMod(mod, type, pa);
			break;
		case R.id.ava_img_head:
			Intent iIntent = null;
			int AvatarsType = (Integer) v.getTag(R.id.avatars_type);
			String AvatarsId = (String) v.getTag(R.id.avatars_Id);
			boolean is_mine = AvatarsId.equals(sharePreferencesUser.getClientID());
			// Avatar types 1 and 3 open a member's post list, and type 2 opens a counselor's page.
			if (AvatarsType == 1 || AvatarsType == 3) {
				iIntent = new Intent(getActivity(), MyHelpListActivity.class);
				iIntent.putExtra(CST.MEMBER_ID, AvatarsId);
				iIntent.putExtra(CST.IS_MY_HELP, is_mine);
			} else if (AvatarsType == 2) {
				iIntent = new Intent(getActivity(), CounselorPersonActivity.class);
				iIntent.putExtra(CST.CONSULTANT_ID, AvatarsId);
			}
			startActivity(iIntent);
			break;
		case R.id.iv_image:
			// The tag list is copied into an ArrayList because putStringArrayListExtra needs one.
			// The local mList hides the field of the same name inside this case.
			List<String> list = (List<String>) v.getTag(R.id.Picture_url);
			int Position = (Integer) v.getTag(R.id.Position);
			ArrayList<String> mList = new ArrayList<String>();
			mList.addAll(list);
			Intent intent = new Intent(getActivity(),ViewManyPicturesActivity.class);
			intent.putStringArrayListExtra(CST.PicturesZoom, mList);
			intent.putExtra(CST.Position, Position);
			// Request code 5 is the one that onActivityResult checks.
			startActivityForResult(intent, 5);
			break;
		case R.id.tv_comment_name:
			Intent nIntent = null;
			String Member_Id = (String) v.getTag(R.id.comment_Id);
			int CommentType = (Integer) v.getTag(R.id.comment_type);
			boolean is_Mine = Member_Id.equals(sharePreferencesUser.getClientID());
			// Comment type 1 opens a member's post list, and type 2 opens a counselor's page.
			if (CommentType == 1) {
				nIntent = new Intent(getActivity(),MyHelpListActivity.class);
				nIntent.putExtra(CST.MEMBER_ID, Member_Id);
				nIntent.putExtra(CST.IS_MY_HELP, is_Mine);
			} else if (CommentType == 2) {
				nIntent = new Intent(getActivity(),CounselorPersonActivity.class);
				nIntent.putExtra(CST.CONSULTANT_ID, Member_Id);
			}
			startActivity(nIntent);
			break;
		case R.id.tv_comment_content:
			int comment_Id = (Integer) v.getTag(R.id.Parent_comment_Id);
			Intent cIntent = new Intent(getActivity(),SeekHelpDetailsActivity.class);
			cIntent.putExtra(CST.HOLLOWID, comment_Id);
			startActivity(cIntent);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 6 from the picture viewer sets the flag.
		if (requestCode == 5 && resultCode == 6) {
			LogUtil.LogE("isPhotoView", "isPhotoView");
			isPhotoView = true;
		}
	}

	@Override
	public void onStop() {
		if (communityTopicAdapter !=null) {
			// Audio started by the topic list is stopped when the fragment is no longer visible,
			// and the adapter is null if no data has loaded yet.
			communityTopicAdapter.stopAudioplayer();
		}
		super.onStop();
	}

}
