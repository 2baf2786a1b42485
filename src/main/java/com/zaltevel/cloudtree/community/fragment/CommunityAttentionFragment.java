/*
 * Shows the posts from followed members in a pull-to-refresh XListView that can also load more
 * pages. The first resume shows the cached JSON of page 1, if there is any, and then fetches again
 * when online. Each later resume refetches page 1. startGetData requests the current page: a
 * page-1 response is cached and replaces mList, and later pages are appended. A failed load-more
 * steps page back by one. canLoadData lets only one refresh or load-more request run at a time.
 * Taps inside the adapter come to mOnClickListener, which reads view tags to open detail, profile
 * or picture screens and applies likes optimistically.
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
import java.util.List;
import java.util.Map;

/**
 * 关注界面
 * 
 */
public class CommunityAttentionFragment extends Fragment implements
		XListView.IXListViewListener {
	/**
	 * Inflated in onCreateView; initView looks up all child views from it.
	 */
	private View mView;
	// 缓存数据
	private CacheDataManage attenCacheData;
	private XListView mListView;
	private LinearLayout lt_error_hint_attention;
	private TextView tv_error_hint_attention;
	private CommunityTopicAdapter communityTopicAdapter;
	/**
	 * The adapter is built over this same list object, so the callbacks change it in place and
	 * then call notifyDataSetChanged.
	 */
	private List<CommunityListBean.Discuss_List> mList = new ArrayList<CommunityListBean.Discuss_List>();
	// 用户会话Id
	private String SessionId;
	// 当前是第几页
	private int page = 1;
	// 记录是否可以刷新
	private boolean canLoadData = true;
	// 是否第一次加载，刷新列表
	private boolean isFirst = true;
	/**
	 * Passed unchanged to getJsonFormNet; this class only ever assigns false to it.
	 */
	private boolean isOpen;
	// sharedPrefernces设置
	private SharePreferencesUser sharePreferencesUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_community_attention, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The session id is read once here; the like action reads it again before each request.
		attenCacheData = new CacheDataManage(getActivity());
		sharePreferencesUser = new SharePreferencesUser(getActivity());
		SessionId = sharePreferencesUser.GetSessionId();
	}
	@Override
	public void onResume() {
		super.onResume();
		// initView runs on every resume. It looks the views up again, registers the listeners
		// again and resets the hint to the loading text.
		initView();
		// The first resume shows cached data, then fetches. Later resumes refetch from the first
		// page, so the response replaces the list.
		if (isFirst) {
			// 判断数据是否存在
			judgeDisplayData();
			isFirst = false;
		} else {
			page = 1;
			startGetData();
		}
	}
	private void initView() {
		mListView = (XListView) mView
				.findViewById(R.id.xlistView_community_attention);
		lt_error_hint_attention = (LinearLayout) mView
				.findViewById(R.id.lt_error_hint_attention);
		tv_error_hint_attention = (TextView) mView
				.findViewById(R.id.tv_error_hint_attention);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(false);
		mListView.setXListViewListener(this);
		// The hint layout is shown while the list is empty; its text is changed to report the
		// loading, server or network state.
		mListView.setEmptyView(lt_error_hint_attention);
		// Universal Image Loader pauses image loading while the list scrolls and while it flings,
		// because both flags are true.
		mListView.setOnScrollListener(new PauseOnScrollListener(PickerlImageLoadTool.getImageLoader(), true, true));
		tv_error_hint_attention.setText("正在加载");

	}
	/**
	 * 给Listview 赋值
	 */
	private void SetView() {
		// Only called while communityTopicAdapter is null, so the adapter is created once, the
		// first time data arrives.
		communityTopicAdapter = new CommunityTopicAdapter(getActivity(), mList, mOnClickListener, CST.DYNAMIC_TYPE_NORMAL, true);
		communityTopicAdapter.notifyDataSetChanged();
		mListView.setAdapter(communityTopicAdapter);
	}
	/**
	 * 拉取网络数据
	 */
	private void startGetData() {
		// 拼装参数
		Map<String, String> map = new HashMap<String, String>();
		// The session id is left out of the parameters when it is empty.
		if (!TextUtils.isEmpty(SessionId)) {
			map.put(CST.JSON_SESSIONID, SessionId);
		}
		// The page number is appended to the path, for example a load-more from page 1 requests
		// ".../p/2".
		new WebServiceUtil().getJsonFormNet(getActivity(), map,
				"https://www.appserver.example/api/community/follow_v2/p/" + page, isOpen, new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						CommunityListBean communityListBean = new JSONUtil<CommunityListBean>()
								.JsonStrToObject(json, CommunityListBean.class);
						if (communityListBean != null) {
							if (communityListBean.status == 0) {
								// Only page 1 is cached and replaces the list; later pages are
								// appended to what is already shown.
								if (page == 1) {
									// 缓存数据 (只缓存第一页)
									attenCacheData.CacheData(json,
											CST.CACHE_ATTEN_COMMUNITY);
									if (mList != null) {
										mList.clear();
									}
								}
								if (communityListBean.list != null) {
									mList.addAll(communityListBean.list);
								}
								// Ten or more items leave load-more on; nine or fewer turn it off,
								// so the list stops offering more pages.
								if (communityListBean.list != null && communityListBean.list.size() > 9) {
									mListView.setPullLoadEnable(true);
								} else {
									mListView.setPullLoadEnable(false);
								}
								if (communityTopicAdapter != null) {
									communityTopicAdapter.notifyDataSetChanged();
								} else {
									SetView();
								}
							} else {
								tv_error_hint_attention
										.setText(communityListBean.msg);
								// Undoes the increment from onLoadMore, for example a failed
								// request for page 3 sets page back to 2, so the next pull asks
								// for page 3 again.
								if (page > 1) {
									page--;
								}
							}
						} else {
							tv_error_hint_attention
									.setText("网络连接失败,请稍后重试");
							if (page > 1) {
								page--;
							}
						}
						// Both indicators stop and canLoadData reopens on every outcome, so a
						// failed request never blocks further pulls.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						canLoadData = true;


					}
				});

	}
	
	
	
	/**
	 * 缓存数据
	 */
	private void judgeDisplayData() {
		// 读取缓存数据
		String cacheData = attenCacheData.getCacheData(CST.CACHE_ATTEN_COMMUNITY);
		if (!TextUtils.isEmpty(cacheData)) {
			// Cached page 1 is shown at once. The network response then replaces it, because page
			// is 1 and that branch clears mList.
			isOpen = false;
			page = 1;
			userCacheData(cacheData);
			if (NetWorkManager.isOnLine(getActivity())) {
				startGetData();
			}
		} else {
			if (NetWorkManager.isOnLine(getActivity())) {
				startGetData();
			} else {
				// With no cache and no network, no request is made and only this hint is shown.
				tv_error_hint_attention.setText("网络连接失败,请连接后重试");
			}
		}
	}

	private void userCacheData(String cacheData) {
		// Follows the same steps as the network callback, except that it does not write the cache
		// or step page back.
		CommunityListBean communityListBean = new JSONUtil<CommunityListBean>()
				.JsonStrToObject(cacheData, CommunityListBean.class);
		if (communityListBean != null) {
			if (communityListBean.status == 0) {
				if (page == 1) {
					if (mList != null) {
						mList.clear();
					}
				}
				if (communityListBean.list != null) {
					mList.addAll(communityListBean.list);
				}
				if (communityListBean.list != null && communityListBean.list.size() > 9) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
				if (communityTopicAdapter != null) {
					communityTopicAdapter.notifyDataSetChanged();
				} else {
					SetView();
				}
			} else {
				tv_error_hint_attention.setText(communityListBean.msg);
			}
		} else {
			tv_error_hint_attention.setText("网络连接失败,请稍后重试");
		}
	}
	
	@Override
	public void onRefresh() {
		// canLoadData is false while a request is pending, so repeated pulls are ignored until the
		// callback runs.
		if (canLoadData) {
			page = 1;
			isOpen = false;
			canLoadData = false;
			startGetData();
		}
	}

	@Override
	public void onLoadMore() {
		if (canLoadData) {
			// page is raised before the request is sent; the callback lowers it again if the
			// request fails.
			page++;
			isOpen = false;
			canLoadData = false;
			startGetData();
		}
	}
	
	//Adapter 里面的点击事件
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			//发布者头像
			case R.id.img_headpic: {
				String ucode = (String) v.getTag(R.id.UCODE);
				// The tag set by the adapter is compared with the client id, which tells the help
				// list whether it is the user's own.
				boolean is_My = ucode.equals(sharePreferencesUser.getClientID());
				Intent hIntent = new Intent(getActivity(), MyHelpListActivity.class);
				hIntent.putExtra(CST.MEMBER_ID, ucode);
				hIntent.putExtra(CST.IS_MY_HELP, is_My);
				startActivity(hIntent);
				break;
			}

			//列表item
			case R.id.lt_item:
				int DynamicId = (Integer) v.getTag(R.id.DynamicId);
				Intent DetailIntent = new Intent(getActivity(), SeekHelpDetailsActivity.class);
				DetailIntent.putExtra(CST.HOLLOWID, DynamicId);
				startActivity(DetailIntent);
				break;

				//赞
			case R.id.img_love_num:
				// 判断用户是否登录
				if (UserApi.isLogin(getActivity(), "未登录")) {
					SessionId = sharePreferencesUser.GetSessionId();
					// Position indexes mList; ArticleId is the id sent to the like request.
					int Position = (Integer) v.getTag(R.id.Position);
					int ArticleId = (Integer) v.getTag(R.id.ArticleId);
					// 判断本条动态是否已加心 is_zan = 1 加心， is_zan = 0 表示没有加心
					if (mList.get(Position).is_zan == 0) {
						// The callback rolls back through this captured reference, not through
						// Position, so it changes the same object even if mList has been refilled
						// in the meantime.
						final CommunityListBean.Discuss_List item = mList.get(Position);
						// 本地执行加心
						mList.get(Position).is_zan = 1;
						// The like is applied locally before the request. On failure it is
						// taken back and msg is toasted.
						mList.get(Position).zans++;
						// 初始化Avatars_list 数据
						final CommunityListBean.Avatars_list avatars = new CommunityListBean.Avatars_list();
						avatars.avatars = CST.HeadUrl + CST.UserHeadName+".JPEG";
						avatars.ucode = sharePreferencesUser.getClientID();
						avatars.nickname = sharePreferencesUser.getUserNickName();
						// Type 3 is sent to MyHelpListActivity when the avatar is tapped, the same
						// as a member avatar.
						avatars.type = 3; // 说明本条状态是用户赞过添加的。
						// 把Avatars_list 添加到Avatars_list中显示
						mList.get(Position).avatars_list.add(0, avatars);
						communityTopicAdapter.notifyDataSetChanged();
						//请求网络
						HelpCenterApi.ZanHandler(getActivity(), SessionId,
								3, ArticleId + "", false, new HelpCenterApi.ZanClickResult() {

									@Override
									public void callZanback(boolean Result, String msg) {
										if (Result) {
											//加心回调成功
											communityTopicAdapter.notifyDataSetChanged();
										} else {
											// Undoes every local change made before the request:
											// the flag, the count and the inserted avatar.
											item.is_zan = 0;
											item.zans--;
											item.avatars_list.remove(avatars);
											communityTopicAdapter.notifyDataSetChanged();
											Validate.Toast(getActivity(), msg);
										}
									}
								});
					} else {
						// 表示用户已加心
						Validate.Toast(getActivity(), "您已加心");
					}
				}
				break;
			//跟贴更多
			case R.id.tv_more_comment:
				int DId = (Integer) v.getTag(R.id.DynamicId);
				Intent SIntent = new Intent(getActivity(), SeekHelpDetailsActivity.class);
				SIntent.putExtra(CST.HOLLOWID, DId);
				startActivity(SIntent);
				break;
			//话题头像
			case R.id.ava_img_head:
				Intent iIntent = null;
				// Avatar types 1 and 3 open the member's help list, and type 2 opens the
				// counselor's page.
				int AvatarsType = (Integer) v.getTag(R.id.avatars_type);
				String AvatarsId = (String) v.getTag(R.id.avatars_Id);
				boolean is_mine = AvatarsId.equals(sharePreferencesUser.getClientID());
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
				// Here mList is a local list of picture URLs taken from the tag; it hides the
				// post-list field inside this case.
				List<String> mList = (List<String>) v.getTag(R.id.Picture_url);
				int Position = (Integer) v.getTag(R.id.Position);
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.addAll(mList);
				Intent picsintent = new Intent(getActivity(),
						ViewManyPicturesActivity.class);
				picsintent.putStringArrayListExtra(CST.PicturesZoom,
						arrayList);
				// The whole URL list is copied into an ArrayList for the extra, and the tapped
				// picture's position is passed along with it.
				picsintent.putExtra(CST.Position, Position);
				startActivity(picsintent);
				break;
			case R.id.tv_comment_name:
				Intent nIntent = null;
				String Member_Id = (String) v.getTag(R.id.comment_Id);
				// Comment type 1 opens the member's help list; type 2 opens the counselor's page.
				int type = (Integer) v.getTag(R.id.comment_type);
				boolean is_Mine = Member_Id.equals(sharePreferencesUser.getClientID());
				if(type == 1){
					nIntent = new Intent(getActivity(), MyHelpListActivity.class);
					nIntent.putExtra(CST.MEMBER_ID, Member_Id);
					nIntent.putExtra(CST.IS_MY_HELP, is_Mine);
				}else if(type == 2){
					nIntent = new Intent(getActivity(), CounselorPersonActivity.class);
					nIntent.putExtra(CST.CONSULTANT_ID, Member_Id);
				}
				startActivity(nIntent);
				break;
			case R.id.tv_comment_content:
				// The parent comment id from the tag is sent under HOLLOWID, the same extra the
				// item and more-comment taps use to open a post's detail.
				int comment_Id = (Integer) v.getTag(R.id.Parent_comment_Id);
				Intent cIntent = new Intent(getActivity(), SeekHelpDetailsActivity.class);
				cIntent.putExtra(CST.HOLLOWID, comment_Id);
				startActivity(cIntent);
				break;
			default:
				break;
			}
		}
	};

}
