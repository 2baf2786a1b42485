/*
 * Shows a paged list of hot community topics in an XListView and keeps it in step with the server.
 * On the first resume that finds isScrollTop set, judgeDisplayData shows the cached page-1 JSON
 * and then, when online, fetches page 1. Later such resumes refetch page 1 directly. startGetData
 * is the one network path shared by that first load, pull-to-refresh and load-more. canLoadData
 * blocks a new gesture-driven request until the callback ends, and page is stepped back when a
 * later page fails. mList is shared with the adapter, so each change to it is followed by
 * notifyDataSetChanged. The click listener reads ids from view tags to open profile, detail or
 * picture screens, and applies likes before the server answers.
 */
package com.zaltevel.cloudtree.community.fragment;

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
import com.zaltevel.cloudtree.adapter.CommunityTopicAdapter;
import com.zaltevel.cloudtree.bean.CommunityListBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.photo.zoom.ViewManyPicturesActivity;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity;
import com.zaltevel.cloudtree.user.seekhelp.SeekHelpDetailsActivity;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 社区最热
 * 
 */
public class CommunityHotFragment extends Fragment implements XListView.IXListViewListener {

	private View mView;
	private XListView xlistView;
	private CommunityTopicAdapter communityTopicAdapter;
	/**
	 * Handed to the adapter in SetView and only ever cleared and refilled in place, so the adapter
	 * always draws this same list.
	 */
	private List<CommunityListBean.Discuss_List> mList = new LinkedList<CommunityListBean.Discuss_List>();// 查询集合
	/**
	 * 1-based page appended to the request path; the callback reads it again to choose between
	 * replacing and appending.
	 */
	private int page = 1;
	/**
	 * False from the start of startGetData until its callback finishes; onRefresh and onLoadMore
	 * do nothing while it is false.
	 */
	private boolean canLoadData = true;
	/**
	 * True until the first resume that finds isScrollTop set; that resume loads through the cache,
	 * later ones go straight to the network.
	 */
	private boolean isFirst = true;
	/**
	 * Public, so other code can set it; when true, the next onResume reloads page 1 and a
	 * successful load then jumps to position 0 and clears it.
	 */
	public boolean isScrollTop = true;// 是否滚动到顶部
	private TextView tv_error_hint;
	private CacheDataManage hotCacheDataManage;
	private String SessionId;
	/**
	 * Forwarded unchanged to getJsonFormNet; every assignment in this class sets it to false.
	 */
	private boolean isOpen;
	private SharePreferencesUser sharePreferencesUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_community_hot, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the views are looked up again and the hint text goes back to
		// the loading message each time.
		initView();
		if (isScrollTop) {
			if (isFirst) {
				// Cleared before judgeDisplayData, so the first load does not jump the list to the
				// top in the callback.
				isScrollTop = false;
				judgeDisplayData();
				isFirst = false;
			} else {
				// Reset so the callback replaces the list instead of appending to it.
				page = 1;
				startGetData();
			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hotCacheDataManage = new CacheDataManage(getActivity());
		sharePreferencesUser = new SharePreferencesUser(getActivity());
		// Read once here; the like handler reads it again before sending.
		SessionId = sharePreferencesUser.GetSessionId();

	}

	private void startGetData() {
		// Set before the request, so a pull gesture made while it is in flight is ignored.
		canLoadData = false;
		Map<String, String> map = new HashMap<String, String>();
		// With no session, the request goes out with an empty parameter map.
		if (!TextUtils.isEmpty(SessionId)) {
			map.put(CST.JSON_SESSIONID, SessionId);
		}
		new WebServiceUtil().getJsonFormNet(getActivity(), map,
				"https://www.treeapp.example/api/community/hot_v2/cate_id/0/p/" + page, isOpen,
				new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json) {
						CommunityListBean communityListBean = new JSONUtil<CommunityListBean>()
								.JsonStrToObject(json, CommunityListBean.class);
						if (communityListBean != null) {
							// Status 0 is the only success case; any other status leaves the list
							// and cache as they were.
							if (communityListBean.status == 0) {
								// Only page 1 is written under the cache key, since the cache
								// is shown as page 1.
								if (page == 1) {
									hotCacheDataManage.CacheData(json,
											CST.CACHE_HOT_COMMUNITY);
								}
								// Page 1 (first load or refresh) replaces the list; any later page
								// is appended, e.g. page 3 adds its items after pages 1 and 2.
								if (page == 1 && mList != null) {
									mList.clear();
								}

								// A null list after a page-1 clear leaves mList empty.
								if (communityListBean.list != null) {
									mList.addAll(communityListBean.list);
								}

								// Load-more stays on only for pages of at least 10 items: 10 keeps
								// it on, 9 turns it off.
								if (communityListBean.list != null && communityListBean.list.size() > 9) {
									xlistView.setPullLoadEnable(true);
								} else {
									xlistView.setPullLoadEnable(false);
								}
								// The adapter is made lazily on the first successful data, whether
								// from cache or from the network.
								if (communityTopicAdapter != null) {
									communityTopicAdapter.notifyDataSetChanged();
								} else {
									SetView();
								}
								if (isScrollTop) {
									xlistView.setSelection(0);
									isScrollTop = false;
								}
							} else if (page > 1) {
								page = page - 1;
							}
						} else {
							// Unparsable JSON shows the failure text and undoes the page step the
							// same way.
							tv_error_hint.setText("加载失败");
							if (page > 1) {
								page = page - 1;
							}
						}
						// Both indicators are stopped in every branch, whichever gesture started
						// the request, and canLoadData is reopened.
						xlistView.stopRefresh();
						xlistView.stopLoadMore();
						canLoadData = true;// 加载结束

					}
				});
	}

	/**
	 * 判断显示缓存数据和是否还需要进行网络请求数据
	 */
	private void judgeDisplayData() {
		// Cached page-1 JSON is shown first so the list is filled even offline; when online a
		// fresh page 1 is fetched right after. With no cache and no network, only the hint is set
		// and nothing is sent.
		String cacheData = hotCacheDataManage
				.getCacheData(CST.CACHE_HOT_COMMUNITY);
		if (!TextUtils.isEmpty(cacheData)) {
			isOpen = false;
			// Page 1 makes userCacheData clear the list before adding the cached items.
			page = 1;
			userCacheData(cacheData);
			if (NetWorkManager.isOnLine(getActivity()))
				startGetData();
		} else {
			if (NetWorkManager.isOnLine(getActivity()))
				startGetData();
			else
				tv_error_hint.setText("网络连接失败,请连接后重试");
		}
	}

	/**
	 * 缓存数据
	 * 
	 * @param cacheData
	 */
	private void userCacheData(String cacheData) {
		// Same parsing as the network callback, but it writes no cache, never changes page and
		// never scrolls; a non-zero status changes nothing.
		CommunityListBean communityListBean = new JSONUtil<CommunityListBean>()
				.JsonStrToObject(cacheData, CommunityListBean.class);
		if (communityListBean != null) {
			if (communityListBean.status == 0) {
				if (page == 1 && mList != null) {
					mList.clear();
				}

				if (communityListBean.list != null) {
					mList.addAll(communityListBean.list);
				}

				if (communityListBean.list != null && communityListBean.list.size() > 9) {
					xlistView.setPullLoadEnable(true);
				} else {
					xlistView.setPullLoadEnable(false);
				}
				if (communityTopicAdapter != null) {
					communityTopicAdapter.notifyDataSetChanged();
				} else {
					SetView();
				}
			}
		} else {
			tv_error_hint.setText("加载失败");
		}

	}

	private void initView() {
		LinearLayout lt_error_hint_hot = (LinearLayout) mView
				.findViewById(R.id.lt_error_hint_hot);
		tv_error_hint = (TextView) mView.findViewById(R.id.tv_error_hint_hot);
		xlistView = (XListView) mView.findViewById(R.id.xlistView_community_hot);
		xlistView.setEmptyView(lt_error_hint_hot);
		xlistView.setPullRefreshEnable(true);
		// Turned on here and then narrowed after each load by the page size check.
		xlistView.setPullLoadEnable(true);
		xlistView.setAutoLoadEnable(false);
		xlistView.setXListViewListener(this);
		// Passes the image loader with pause-on-scroll and pause-on-fling both on, so images wait
		// while the list moves.
		xlistView.setOnScrollListener(new PauseOnScrollListener(PickerlImageLoadTool
				.getImageLoader(), true, true));
		tv_error_hint.setText("正在加载");
	}

	private void SetView() {
		// The adapter wraps mList itself and gets the shared click listener.
		communityTopicAdapter = new CommunityTopicAdapter(getActivity(), mList,
				mOnClickListener, CST.DYNAMIC_TYPE_NORMAL, true);
		communityTopicAdapter.notifyDataSetChanged();
		xlistView.setAdapter(communityTopicAdapter);
	}

	@Override
	public void onRefresh() {
		// Ignored while a request is in flight.
		if (canLoadData) {
			page = 1;
			isOpen = false;
			startGetData();

		}
	}

	@Override
	public void onLoadMore() {
		if (canLoadData) {
			// Advanced before the request; the callback steps it back on failure.
			page = page + 1;
			isOpen = false;
			startGetData();
		}
	}

	/**
	 * One listener for all child views of the list; it dispatches on view id and casts each tag to
	 * the type the adapter stored under that key.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.tv_comment_name:// 点击用户昵称
				intent = null;
				String Member_Id = (String) v.getTag(R.id.comment_Id);// 用户成员Id
				int type = (Integer) v.getTag(R.id.comment_type);// 用户成员类型 1:心情志愿者
																	// 2：顾问
				boolean is_Mine = Member_Id.equals(sharePreferencesUser
						.getClientID());
				if (type == 1) {// 心情志愿者
					intent = new Intent(getActivity(),
							MyHelpListActivity.class);
					intent.putExtra(CST.MEMBER_ID, Member_Id);// 用户
					intent.putExtra(CST.IS_MY_HELP, is_Mine);
				} else if (type == 2) {// 顾问
					intent = new Intent(getActivity(),
							CounselorPersonActivity.class);
					intent.putExtra(CST.CONSULTANT_ID, Member_Id);// 用户
				}
				startActivity(intent);
				break;

			case R.id.tv_comment_content:// 点击评论的回复内容
				int comment_Id = (Integer) v.getTag(R.id.Parent_comment_Id);// 父评论Id
				Intent cIntent = new Intent(getActivity(),
						SeekHelpDetailsActivity.class);
				cIntent.putExtra(CST.HOLLOWID, comment_Id);
				startActivity(cIntent);
				break;
			// Types 1 and 3 both open the help list; 3 is also the type the like handler gives the
			// user's own avatar.
			case R.id.ava_img_head:// 点击头像
				intent = null;
				int AvatarsType = (Integer) v.getTag(R.id.avatars_type);// 头像类型1,3.志愿者
																		// 2.顾问
				String AvatarsId = (String) v.getTag(R.id.avatars_Id);// Id
				boolean is_mine = AvatarsId.equals(sharePreferencesUser
						.getClientID());
				if (AvatarsType == 1 || AvatarsType == 3) {// 志愿者
					intent = new Intent(getActivity(),
							MyHelpListActivity.class);
					intent.putExtra(CST.MEMBER_ID, AvatarsId);
					intent.putExtra(CST.IS_MY_HELP, is_mine);
				} else if (AvatarsType == 2) {// 顾问
					intent = new Intent(getActivity(),
							CounselorPersonActivity.class);
					intent.putExtra(CST.CONSULTANT_ID, AvatarsId);
				}
				startActivity(intent);
				break;
			// Tapping the item and tapping "more comments" both open the same detail screen for
			// that post id.
			case R.id.lt_item:// 点击条目
				int DynamicId = (Integer) v.getTag(R.id.DynamicId);
				Intent DetailIntent = new Intent(getActivity(),
						SeekHelpDetailsActivity.class);
				DetailIntent.putExtra(CST.HOLLOWID, DynamicId);
				startActivity(DetailIntent);
				break;
			case R.id.tv_more_comment:// 查看更多评论
				int DynamicId1 = (Integer) v.getTag(R.id.DynamicId);
				Intent DetailIntent1 = new Intent(getActivity(),
						SeekHelpDetailsActivity.class);
				DetailIntent1.putExtra(CST.HOLLOWID, DynamicId1);
				startActivity(DetailIntent1);
				break;
			case R.id.iv_image: // 点击种树图片
				List<String> pictureList = (List<String>) v
						.getTag(R.id.Picture_url);
				int Position = (Integer) v.getTag(R.id.Position);
				ArrayList<String> arrayList = new ArrayList<String>();
				// Copied into an ArrayList because putStringArrayListExtra takes only that type.
				arrayList.addAll(pictureList);
				Intent picsintent = new Intent(getActivity(),
						ViewManyPicturesActivity.class);
				picsintent.putStringArrayListExtra(CST.PicturesZoom,
						arrayList);
				picsintent.putExtra(CST.Position, Position);
				startActivity(picsintent);
				break;
			case R.id.img_love_num: // 点击种下爱心
				if (UserApi.isLogin(getActivity(), "未登录")) {
					// Read again so a login made after onCreate is used for the like request.
					SessionId = sharePreferencesUser.GetSessionId();
					int Position2 = (Integer) v.getTag(R.id.Position);
					int ArticleId = (Integer) v.getTag(R.id.ArticleId);
					// The heart is shown at once: is_zan is set, zans goes up by one and the
					// user's avatar goes first, all before the server answers. On failure the
					// heart is taken back and the server message is shown as a toast.
					if (mList.get(Position2).is_zan == 0) {
						// Kept final, so the callback rolls back this same object even if mList
						// has been refilled in the meantime.
						final CommunityListBean.Discuss_List item = mList.get(Position2);
						mList.get(Position2).is_zan = 1;
						mList.get(Position2).zans = mList.get(Position2).zans + 1;
						final CommunityListBean.Avatars_list avatars = new CommunityListBean.Avatars_list();
						avatars.avatars = CST.HeadUrl + CST.UserHeadName
								+ ".JPEG";
						avatars.ucode = sharePreferencesUser.getClientID();
						avatars.nickname = sharePreferencesUser
								.getUserNickName();
						avatars.type = 3;
						mList.get(Position2).avatars_list.add(0, avatars);
						communityTopicAdapter.notifyDataSetChanged();
						HelpCenterApi.ZanHandler(getActivity(), SessionId, 3,
								ArticleId + "", false, new HelpCenterApi.ZanClickResult() {

									@Override
									public void callZanback(boolean ret,
											String result) {
										// On success the list is only redrawn, since the change is
										// already shown.
										if (ret) {
											communityTopicAdapter
													.notifyDataSetChanged();
										} else {
											item.is_zan = 0;
											item.zans = item.zans - 1;
											item.avatars_list.remove(avatars);
											communityTopicAdapter
													.notifyDataSetChanged();
											Validate.Toast(getActivity(),
													result);
										}

									}
								});
					} else {
						// Already liked; the tap only shows a toast.
						Validate.Toast(getActivity(), "您已加心");
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
