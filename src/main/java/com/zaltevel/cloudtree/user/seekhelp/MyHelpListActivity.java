/*
 * Shows a profile header (name, sex icon, avatar, signature, follow and chat buttons) above a
 * paged list of posts, either the signed-in user's own posts when no member id arrives in the
 * intent or another member's posts. Each time the screen resumes, judgeDisplayData first shows any
 * cached JSON for that member, then requests page 1 from the server, whose callback fills the
 * header, caches the response and rebuilds the adapter. Pulling to load more asks for the next
 * page and appends it. The fields mList, page, isMore, isOpen, canLoadData and treeholebean carry
 * state between these steps and the click listeners.
 */
package com.zaltevel.cloudtree.user.seekhelp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.CommunityTopicAdapter;
import com.zaltevel.cloudtree.bean.CommunityListBean;
import com.zaltevel.cloudtree.bean.QuickHelpBean;
import com.zaltevel.cloudtree.community.fragment.PublishDynamicActivity;
import com.zaltevel.cloudtree.photo.zoom.ViewPictureActivity;
import com.zaltevel.cloudtree.session.main.NimUIKit;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.ErrorHint;
import com.zaltevel.cloudtree.view.PullToZoomListView;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.zaltevel.cloudtree.view.blur.Blur;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的求助页
 */
public class MyHelpListActivity extends Activity implements PullToZoomListView.IXListViewListener {

	private PullToZoomListView mListView;
	private CommunityTopicAdapter helpCenterAdapter;
	/**
	 * Posts shown in the list; a first-page load points this at the parsed bean's own list, and
	 * fillData hands it to a new adapter.
	 */
	private List<CommunityListBean.Discuss_List> mList = new ArrayList<CommunityListBean.Discuss_List>();// 存放帖子列表
	private String SessionId;
	/**
	 * One-based page number appended to the request URL; reset to 1 on every resume, raised by
	 * onLoadMore and lowered again when a load-more finds nothing.
	 */
	private int page = 1;// 刷新的页数
	/**
	 * Chooses between replacing the list (false) and appending to it (true) when a response
	 * arrives.
	 */
	private boolean isMore = false;// 当点击加载更多数据时，该参数设为true
	/**
	 * Passed straight to getJsonFormNet; it is true before a network load that has no cached data
	 * behind it, and false after cached data is shown or for a load-more.
	 */
	private boolean isOpen = true;
	private SharePreferencesUser mSharepreferencesUser;
	private String myUrl; // 我的求助列表URL

	private CommunityListBean treeholebean;// 整体数据Bean

	private RoundedImageView CounselorHeadpic; // 咨询师头像
	private TextView CounselorName;// 咨询师姓名
	private TextView CounselorLocal;
	private String picUrl; // 获取的图像Url

	/**
	 * Stops requests from overlapping: cleared when a request starts and set again at the end of
	 * its callback, and onLoadMore does nothing while it is false.
	 */
	private boolean canLoadData = true;

	/**
	 * True when the intent flag says so or when no member id is given; it picks the title, the
	 * empty-list message and whether the follow and chat menu shows.
	 */
	private boolean isMyHelp = false;
	/**
	 * Used only in the offline, no-cache branch, so the empty adapter is built on the first such
	 * resume and not on later ones.
	 */
	private boolean isFirst = true;
	/**
	 * Empty or null selects the own-posts endpoint and is also the suffix of the cache key; a null
	 * value is joined into that key as the text "null".
	 */
	private String memberId = ""; // 咨询用户Id

	private ImageView iv_sex; // 性别图标
	private LinearLayout lt_user_menu;
	private LinearLayout lt_attention; // 关注操作按钮
	private LinearLayout lt_talk; // 会话操作按钮
	private TextView tv_attention; // 关注状态
	private ImageView img_attention; // 关注图像

	private LinearLayout menu_top; // 置顶栏

	private CacheDataManage mCacheDataManage;
	private Blur blur;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conselor_personal);
		initActivity();
	}

	/**
	 * getIntentData must run before findView and setView because both read memberId and isMyHelp,
	 * and findView must run before setView because setView passes menu_top to the list.
	 */
	private void initActivity() {
		blur = new Blur(this);
		mCacheDataManage = new CacheDataManage(this);
		getIntentData();
		findView();
		setView();
	}

	@SuppressLint("ResourceAsColor")
	private void findView() {
		// The session id is read once here and sent with every list, like and follow request.
		mSharepreferencesUser = new SharePreferencesUser(this);
		SessionId = mSharepreferencesUser.GetSessionId();

		TopBar.back(this);
		TextView menu_right = (TextView) findViewById(R.id.menu_top_right);
		// The publish button appears only when viewing one's own posts, meaning no member id was
		// passed.
		if (!TextUtils.isEmpty(memberId)) {
			menu_right.setVisibility(View.GONE);
		} else {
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
		// Reloads from page 1 on every resume, so returning from publishing or from a detail page
		// shows fresh data.
		judgeDisplayData();
		super.onResume();
	}

	private void getIntentData() {
		memberId = getIntent().getStringExtra(CST.MEMBER_ID);
		isMyHelp = getIntent().getBooleanExtra(CST.IS_MY_HELP, false);
		// With no member id the screen always treats itself as the user's own, whatever the intent
		// flag says.
		if (TextUtils.isEmpty(memberId)) {
			isMyHelp = true;
		}
		if (isMyHelp) {
			TopBar.setTitle(this, "我的动态");
		} else {
			TopBar.setTitle(this, "用户中心");
		}
		LogUtil.LogE("memberId", memberId + "--->");
	}

	// 启动获取数据
	private void StartGetData() {
		// Marks a request as in flight; the callback below clears this flag at its end, whatever
		// the response was.
		canLoadData = false;
		Map<String, String> map = new HashMap<String, String>();
		// Another member's posts use the member endpoint and send that member's id; one's own
		// posts send only the session id.
		if (!TextUtils.isEmpty(memberId)) {
			myUrl = "https://www.app-server.example/api/member/index/p/";
			map.put(CST.JSON_UCODE, memberId);
		} else {
			myUrl = "https://www.app-server.example/api/my/discuss/p/";
		}
		// A missing session id is sent as an empty string instead of null.
		if (TextUtils.isEmpty(SessionId)) {
			SessionId = "";
		}
		map.put(CST.JSON_SESSIONID, SessionId);

		// The page number is appended to the base URL, so page 2 requests the base path ending in
		// "/p/2".
		new WebServiceUtil().getJsonFormNet(this, map,
				myUrl + page, isOpen, new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						treeholebean = new JSONUtil<>()
								.JsonStrToObject(json, CommunityListBean.class);

						// A response that fails to parse skips every view update but still stops
						// the loading footer and clears the in-flight flag below.
						if (treeholebean != null) {
							// On success the raw JSON is cached under the prefix plus memberId, so
							// each member gets a separate cache entry.
							if (treeholebean.status == 0) {
								mCacheDataManage.CacheData(json,
										CST.CACHE_MYSEEKHELP + memberId);// 将数据放到缓存
								CounselorName.setText(treeholebean.nickname);
								// Sex codes map 1 to the man icon, 2 to the woman icon and 0 to
								// the unknown icon; any other value leaves the icon unchanged.
								if (treeholebean.sex == 1) {
									iv_sex.setImageResource(R.drawable.icon_man);
								} else if (treeholebean.sex == 2) {
									iv_sex.setImageResource(R.drawable.icon_woman);
								} else if (treeholebean.sex == 0) {
									iv_sex.setImageResource(R.drawable.icon_unknown);
								}
								if (!TextUtils
										.isEmpty(treeholebean.avatars)) {
									// picUrl is kept for the avatar click and is only replaced
									// when the response carries a non-empty avatar.
									picUrl = treeholebean.avatars;
									ImageLoader.getInstance().displayImage(
											treeholebean.avatars, CounselorHeadpic);
								}
								CounselorLocal.setText(treeholebean.signature);
								if (!isMore) {
									if (treeholebean.list != null
											&& treeholebean.list.size() != 0) {
										ErrorHint.dismissErrorHint(MyHelpListActivity.this);
										// Clearing first also empties the old list object the
										// previous adapter still holds, before mList is pointed at
										// the new one.
										if (mList != null) {
											mList.clear();
										}
										mList = treeholebean.list;

										// Load-more stays on only for a full page; if PAGE_COUNT
										// were 10 and 7 posts came back, it would be switched off.
										if (mList.size() < CST.PAGE_COUNT) {// 如果是小于10，不拉动加载
											mListView.setPullLoadEnable(false);
										} else {
											mListView.setPullLoadEnable(true);
										}
									} else {
										// A missing or empty first page disables load-more and
										// shows the empty message that matches whose posts these
										// are.
										mListView.setPullLoadEnable(false);
										mList.clear();
										if (isMyHelp) {
											ErrorHint
													.showErrorHint(
															MyHelpListActivity.this,
															0,
															"您还没发过求助哦，快去发一下求助吧！");
										} else {
											ErrorHint.showErrorHint(
													MyHelpListActivity.this,
													0, "该用户还没发过动态");
										}

									}
									// Builds a new adapter over the current mList and refreshes
									// the follow button.
									fillData();
								} else {// 当为加载更多时,追加数据
									// A load-more with no list rolls the page back, so after page
									// 3 returns nothing, page returns to 2; an empty but non-null
									// list appends nothing and leaves load-more on.
									if (treeholebean.list == null) {
										Validate.Toast(MyHelpListActivity.this,
												"全部加载完成");
										mListView.setPullLoadEnable(false);
										page = page - 1;
									} else {
										mList.addAll(treeholebean.list);
										// The adapter receives a copy of the whole accumulated
										// list, not just the new page.
										List<CommunityListBean.Discuss_List> counselorList = new ArrayList<CommunityListBean.Discuss_List>();
										counselorList.addAll(mList);
										helpCenterAdapter.addData(counselorList);
									}
								}
							} else {
								// A non-zero status is still cached and still fills the name,
								// avatar and signature, but it does not update the sex icon or
								// picUrl.
								mCacheDataManage.CacheData(json,
										CST.CACHE_MYSEEKHELP + memberId);// 将数据放到缓存
								CounselorName.setText(treeholebean.nickname);
								if (!TextUtils
										.isEmpty(treeholebean.avatars)) {
									ImageLoader.getInstance().displayImage(
											treeholebean.avatars, CounselorHeadpic);
								}
								CounselorLocal.setText(treeholebean.signature);

								mListView.stopLoadMore();
								// On the first page this clears the list and shows the empty
								// message; during load-more it only rolls the page back and says
								// everything has been loaded.
								if (!isMore) {
									if (mList.size() > 0) {
										mList.clear();
									}
									mListView.setPullLoadEnable(false);
									fillData();
									mListView.setPullLoadEnable(false);
									if (isMyHelp) {
										ErrorHint.showErrorHint(MyHelpListActivity.this, 0, "您还没发过求助哦，快去发一下求助吧！");
									} else {
										ErrorHint.showErrorHint(
												MyHelpListActivity.this,
												0, "该用户还没发过动态");
									}

								} else {
									page = page - 1;
									Validate.Toast(MyHelpListActivity.this, "全部加载完成");
								}
							}
						}
						// Runs after every callback, including an unparseable one, so the footer
						// stops and further loads are allowed again.
						mListView.stopLoadMore();
						canLoadData = true;
					}
				});
	}

	/**
	 * Applies cached JSON the way a successful response is applied, but without writing the cache
	 * again or showing error hints; a null list leaves mList as it was before fillData runs.
	 */
	private void userCacheData(String json) {
		treeholebean = new JSONUtil<>().JsonStrToObject(
				json, CommunityListBean.class);
		if (treeholebean != null) {
			if (treeholebean.status == 0) {
				CounselorName.setText(treeholebean.nickname);
				if (treeholebean.sex == 1) {
					iv_sex.setImageResource(R.drawable.icon_man);
				} else if (treeholebean.sex == 2) {
					iv_sex.setImageResource(R.drawable.icon_woman);
				} else if (treeholebean.sex == 0) {
					iv_sex.setImageResource(R.drawable.icon_unknown);
				}
				if (!TextUtils.isEmpty(treeholebean.avatars)) {
					picUrl = treeholebean.avatars;
					ImageLoader.getInstance().displayImage(treeholebean.avatars, CounselorHeadpic);
				}

				CounselorLocal.setText(treeholebean.signature);

				// 设置数据
				if (treeholebean.list != null) {
					mList = treeholebean.list;
					if (mList.size() < CST.PAGE_COUNT) {// 如果是小于10，不拉动加载
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
				} else {
					mListView.setPullLoadEnable(false);
				}

				fillData();
			} else {
				// A cached non-zero status still rebuilds the adapter over whatever mList already
				// holds and turns load-more off.
				fillData();
				mListView.stopLoadMore();
				mListView.setPullLoadEnable(false);
			}
		}
	}

	// 初始化列表和头部视图
	private void setView() {
		mHandler = new Handler();
		mListView = (PullToZoomListView) findViewById(R.id.conselor_pulltozoom);
		mListView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		mListView
				.getHeaderView()
				.setImageDrawable(
						getResources().getDrawable(R.drawable.bg_user_top));
		// The zooming header image is 260 dp tall, converted to pixels for this device.
		mListView.setmHeaderHeight(MeasureUtil.dip2px(this, 260));

		View mHeaderView = getLayoutInflater().inflate(
				R.layout.layout_top_userinfo, null);
		View lineView = mHeaderView.findViewById(R.id.view_line);
		lt_user_menu = (LinearLayout) mHeaderView.findViewById(R.id.lt_user_menu);
		lt_attention = (LinearLayout) mHeaderView.findViewById(R.id.lt_attention);
		lt_talk = (LinearLayout) mHeaderView.findViewById(R.id.lt_talk);
		tv_attention = (TextView) mHeaderView.findViewById(R.id.tv_attention);
		img_attention = (ImageView)mHeaderView.findViewById(R.id.img_attention);
		iv_sex = (ImageView) mHeaderView.findViewById(R.id.iv_counselor_sex);

		lt_attention.setOnClickListener(ClickListener);
		lt_talk.setOnClickListener(ClickListener);

		// The follow and chat menu is hidden when viewing one's own posts and shown only for
		// another member's posts.
		if (TextUtils.isEmpty(memberId)) {
			lt_user_menu.setVisibility(View.INVISIBLE);
		} else {
			if(isMyHelp){
				lt_user_menu.setVisibility(View.INVISIBLE);
			}else{
				lt_user_menu.setVisibility(View.VISIBLE);
			}
		}

		CounselorName = (TextView) mHeaderView.findViewById(R.id.tv_counselor_name);
		CounselorLocal = (TextView) mHeaderView.findViewById(R.id.tv_signature);
		CounselorHeadpic = (RoundedImageView) mHeaderView.findViewById(R.id.img_counselor_headpic);
		CounselorLocal.setVisibility(View.VISIBLE);

		lineView.setVisibility(View.GONE);
		// The profile block is pinned to the bottom of the header container, over the zooming
		// background image.
		FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams.gravity = Gravity.BOTTOM;
		mHeaderView.setLayoutParams(localLayoutParams);
		mListView.getHeaderContainer().addView(mHeaderView);
		mListView.setHeaderView();
		// The list receives the top bar from findView, so findView must already have run.
		mListView.setmenuTop(menu_top);
		mListView.setShadow(R.color.transparent);
		CounselorHeadpic.setOnClickListener(ClickListener);
	}

	// 监听器
	View.OnClickListener onClickAdapter = new View.OnClickListener() {

		// Handles clicks coming from list rows; the adapter stores the row position and ids as
		// view tags, which must be Integer values.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_love_num:// 赞操作
				final int v_Position = (Integer) v.getTag(R.id.Position);
				final int v_ArticleId = (Integer) v.getTag(R.id.ArticleId);
				// A like is sent only when the row is not yet liked; on success the row changes
				// locally, for example from 4 likes to 5 with is_zan set to 1, without fetching
				// the list again.
				if (mList.get(v_Position).is_zan == 0) {
					// 请求接口
					HelpCenterApi.ZanHandler(MyHelpListActivity.this, SessionId, 3, v_ArticleId + "", true,
							new HelpCenterApi.ZanClickResult() {
						@Override
						public void callZanback(boolean ret,
									String result) {
							if (ret) {
								// 刷新数据,赞加1
								mList.get(v_Position).is_zan = 1;
								mList.get(v_Position).zans = mList.get(v_Position).zans + 1;
								helpCenterAdapter.notifyDataSetChanged();
								Validate.Toast(MyHelpListActivity.this,
										result);
							} else {
								Validate.Toast(MyHelpListActivity.this,
										result);
							}
						}
					});
				} else {
					Validate.Toast(MyHelpListActivity.this, "您已赞过");

				}
				break;

			case R.id.lt_item: // 点击话题内容进入话题详情页
				// Opens the detail page for the post id stored in the row's tag.
				int dynamicId = (Integer) v.getTag(R.id.DynamicId);
				Intent intent = new Intent(MyHelpListActivity.this, SeekHelpDetailsActivity.class);
				intent.putExtra(CST.HOLLOWID, dynamicId);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Handles the publish button, the avatar, the follow and chat buttons, and two row-level ids
	 * that open the detail page.
	 */
	View.OnClickListener ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 发表
			case R.id.menu_top_right:
				Intent intentPublish = new Intent(MyHelpListActivity.this, PublishDynamicActivity.class);
				startActivity(intentPublish);
				break;

			// Opens the detail page with type 1 added to the post id.
			case R.id.lt_phone_talk:// 互相评论
				int hollow_Id = (Integer) v.getTag(R.id.Hollowid);
				Intent intenttel = new Intent(MyHelpListActivity.this, SeekHelpDetailsActivity.class);
				intenttel.putExtra(CST.HOLLOWID, hollow_Id);
				intenttel.putExtra(CST.JSON_TYPE, 1);
				startActivity(intenttel);
				break;

			case R.id.img_counselor_headpic:// 查看图像大图
				Intent intentPicture = new Intent(MyHelpListActivity.this, ViewPictureActivity.class);
				intentPicture.putExtra(CST.IS_MY, isMyHelp);
				// picUrl stays null if no non-empty avatar has been loaded yet.
				intentPicture.putExtra(CST.PIC_PATH, picUrl);
				startActivity(intentPicture);
				break;

			case R.id.lt_adapter_help_center: // 点击整体item进入互助详情页
				int hollowId = (Integer) v.getTag(R.id.Hollowid);
				Intent intentAdapter = new Intent(MyHelpListActivity.this, SeekHelpDetailsActivity.class);
				intentAdapter.putExtra(CST.IS_MY_HELP, isMyHelp);
				intentAdapter.putExtra(CST.HOLLOWID, hollowId);

				startActivity(intentAdapter);
				break;

			case R.id.lt_attention:
				if (treeholebean == null) {
					return;
				}
				// The change is applied before the request: if is_follow is 1, type 6 is sent and
				// the button reads "关注" with is_follow set to 0; otherwise type 5 is sent and
				// is_follow set to 1.
				int attenttype = 6;
				if ((1 == treeholebean.is_follow)) {
					attenttype = 6;// 取消关注
					tv_attention.setText("关注");
					img_attention.setImageResource(R.drawable.icon_attention_white);
				} else {
					attenttype = 5;// 关注
					tv_attention.setText("已关注");
					img_attention.setImageResource(R.drawable.icon_attentioned_white);
				}
				// The previous value is kept so a failed request can restore both the flag and the
				// button.
				final int oldFollow = treeholebean.is_follow;
				treeholebean.is_follow = attenttype == 5 ? 1 : 0;
				HelpCenterApi.AttentionHandler(MyHelpListActivity.this, SessionId, attenttype,
						memberId, false, new HelpCenterApi.CollectResult() {
							@Override
							public void callback(boolean ret) {
								if (!ret && treeholebean != null) {
									treeholebean.is_follow = oldFollow;
									if (1 == oldFollow) {
										tv_attention.setText("已关注");
										img_attention.setImageResource(R.drawable.icon_attentioned_white);
									} else {
										tv_attention.setText("关注");
										img_attention.setImageResource(R.drawable.icon_attention_white);
									}
								}
							}
						});
				break;
			// 发起会话信息
			case R.id.lt_talk:
				// Chat opens only when the user is logged in, the loaded profile has a chat
				// account id, and the chat client status is LOGINED; otherwise the tap does
				// nothing.
				if (!UserApi.isLogin(MyHelpListActivity.this, "未登录")) {
					return;
				}

				if (treeholebean == null || TextUtils.isEmpty(treeholebean.yx_accid)) {
					return;
				}

				if (NIMClient.getStatus().name().equals("LOGINED")) {

					QuickHelpBean.HelpInfo helpinfo = new QuickHelpBean.HelpInfo();
					helpinfo.is_Counselor = 1;

					NimUIKit.startChatting(MyHelpListActivity.this, treeholebean.yx_accid,
						SessionTypeEnum.P2P, null, helpinfo);
				}

				break;
			}
		}
	};

	// 将数据放到页面上
	private void fillData() {
		// The follow button follows the loaded bean; with no bean it shows the not-followed state.
		if (treeholebean != null && 1 == treeholebean.is_follow) {
			tv_attention.setText("已关注");
			img_attention.setImageResource(R.drawable.icon_attentioned_white);
		} else {
			tv_attention.setText("关注");
			img_attention.setImageResource(R.drawable.icon_attention_white);
		}

		// A new adapter is created on each call, and this activity is registered again as the
		// load-more listener.
		helpCenterAdapter = new CommunityTopicAdapter(this, mList,
				isMyHelp, onClickAdapter);

		mListView.setXListViewListener(this);

		mListView.setAdapter(helpCenterAdapter);
	}

	@Override
	public void onLoadMore() {
		// Ignored while a request is in flight; otherwise it switches to append mode and asks for
		// the next page.
		if (canLoadData) {
			isOpen = false;
			isMore = true;
			page = page + 1;
			StartGetData();// 获取更多数据
		}
	}

	@Override
	protected void onStop() {
		if (helpCenterAdapter != null) {
			// Stops the adapter's audio playback when the screen is no longer visible.
			helpCenterAdapter.stopAudioplayer();
		}
		super.onStop();
	}

	// 判断是否需要请求网络
	private void judgeDisplayData() {
		// Resetting the page and append flag means the next response replaces the list instead of
		// adding to it.
		page = 1;
		isMore = false;
		String json = mCacheDataManage.getCacheData(CST.CACHE_MYSEEKHELP + memberId);

		// With cached data, the cache is shown first and then refreshed from the network without
		// isOpen; with no cache but a connection, the first network load uses isOpen.
		if (!TextUtils.isEmpty(json)) {// 缓存有数据,显示缓存数据
			userCacheData(json);
			isOpen = false;
			if (NetWorkManager.isOnLine(this)) {
				StartGetData();// 网络获取数据
			}
		} else if (NetWorkManager.isOnLine(this)) {// 缓存无数据,网络可用，第一次网络获取数据
			isOpen = true;
			StartGetData();
		} else {
			if (isFirst) {
				mListView.setPullLoadEnable(false);
				fillData();
				isFirst = false;
			}

			// Offline with nothing cached, the header falls back to the stored nickname and
			// signature.
			CounselorName.setText(mSharepreferencesUser.getUserNickName());
			CounselorLocal.setText(mSharepreferencesUser.getUserSignature());
			// One's own avatar comes from UserApi, while another member gets the default head
			// image.
			if(isMyHelp){
				UserApi.judgeHeadDisplay(this, CounselorHeadpic);
			}else{
				CounselorHeadpic.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_head));
			}
			mListView.stopLoadMore();
			mListView.setPullLoadEnable(false);

			if (isMyHelp) {
				ErrorHint.showErrorHint(MyHelpListActivity.this, 0, "您还没发过求助哦，快去发一下求助吧！");
			} else {
				ErrorHint.showErrorHint(MyHelpListActivity.this, 0, "该用户还没发过动态");
			}
		}

	}
}
