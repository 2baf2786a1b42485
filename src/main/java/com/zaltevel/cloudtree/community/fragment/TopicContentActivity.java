/*
 * Shows one community topic: a zooming header with the topic's cover, title, brief and counts, and
 * below it a paged list of discussion posts with likes, avatars and nested replies. On start it
 * shows any cached first page, then fetches from the server when online. The fields page, isOpen
 * and canLoadData are shared by refresh, load-more and the network callback, and they keep one
 * content request running at a time. The adapter reads topList directly, so each change to it is
 * followed by notifyDataSetChanged. Row clicks come back to onClick, which reads view tags to pick
 * a profile, picture, like or reply action; ClickReply prepares a reply and StartReply sends it,
 * adding the comment locally on success.
 */
package com.zaltevel.cloudtree.community.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.TopicDetailsAdapter;
import com.zaltevel.cloudtree.bean.CommentBean;
import com.zaltevel.cloudtree.bean.CommunityListBean.Avatars_list;
import com.zaltevel.cloudtree.bean.CommunityListBean.Comments_list;
import com.zaltevel.cloudtree.bean.CommunityListBean.Discuss_List;
import com.zaltevel.cloudtree.bean.TopicContentBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.photo.zoom.ViewManyPicturesActivity;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi.ZanClickResult;
import com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.utils.WebServiceUtil.HttpCallBack;
import com.zaltevel.cloudtree.view.PullToZoomListView;
import com.zaltevel.cloudtree.view.PullToZoomListView.IXListViewListener;
import com.zaltevel.cloudtree.view.PullToZoomListView.RefreshListener;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the list's load-more and pull-refresh listener, and as the click listener for both its
 * own views and the adapter's rows.
 */
public class TopicContentActivity extends Activity implements
		IXListViewListener, OnClickListener,RefreshListener {
	private PullToZoomListView mListView;
	private TopicDetailsAdapter TopicDetailsAdapter;
	/**
	 * False while a content request is in flight: onLoadMore and OnRefresh skip their request
	 * while it is false, and only the startGetData callback sets it back to true.
	 */
	private boolean canLoadData = true;
	private TopicContentBean topicContentBean;
	/**
	 * Passed through as getJsonFormNet's flag. It stays true only for a first fetch with no cache,
	 * and is set false when cache is shown, on load-more and on refresh.
	 */
	private boolean isOpen = true;
	/**
	 * 1-based page appended to the request URL. Page 1 replaces topList, and higher pages append
	 * to it.
	 */
	private int page = 1;
	private CacheDataManage cacheDataManage;
	private ProgressBar progressBar;
	/**
	 * The adapter gets this same instance in fillData, so the list is changed in place (clear,
	 * addAll, add) and never reassigned.
	 */
	private List<Discuss_List> topList = new ArrayList<Discuss_List>();
	/**
	 * Set from the intent, or -1 when the extra is missing. It is used in both the cache key and
	 * the request.
	 */
	private int topicId;
	private ImageView img_menu_top_right;
	private String Topictitle;// 话题标题
	//话题头
	private RoundedImageView mTopic_pic;//话题封面
	private TextView mTv_topic_title;//话题标题
	private TextView mTv_topic_brief;//话题描述
	private ImageView mImg_comment;// 评论图标
	private TextView mTv_comment;// 评论的人数
	private ImageView mImg_eyes;//浏览图标
	private TextView mTv_eyes;//浏览人数
	
	//回复区域
	private LinearLayout mLt_input_reply;//回复容器
	private EditText mEt_input_reply;//输入框
	// 底部评论
	private RelativeLayout mLt_comment_reply;//回复容器
	private TextView mImg_comment_reply;//发言图标
	private TextView tv_close_reply;//关闭回复
	private String reply_nickName;//回复对象的昵称
	private String reply_id;//回复对象ucode
	private int reply_type;//回复对象类型
	private String SessionId;
	private SharePreferencesUser mSharePreferenceUser;
	private DisplayImageOptions options;
	/**
	 * 0 when replying to a post itself, otherwise the tagged id of the comment being answered;
	 * sent as the reply's parent id.
	 */
	private int parent_id;//回复上级ID
	private int hollow_id; // 回复对象ID
	/**
	 * Index in topList of the post whose comments_list receives a locally added reply.
	 */
	private int ReplyPosition;//哪一项开始的回复
	//空数据提示
	private TextView tv_error_hint;
	private LinearLayout lt_error_hint;
	private LinearLayout lt_error;
	private LinearLayout menu_top;
	//是否回退
	private boolean is_back = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conselor_personal);
		cacheDataManage = new CacheDataManage(this);
		// initActivity must run first, because judgeDisplayData needs topicId, the bound views and
		// SessionId.
		initActivity();
		judgeDisplayData();
	}

	/**
	 * With cache: shows it immediately and then refreshes it if online. Without cache: fetches
	 * only when online, so an offline first visit leaves the list empty.
	 */
	private void judgeDisplayData() {
		// The key is the constant followed by the id; for topic 42 it is CACHE_TOPIC_CONTENT then
		// "42".
		String cache_key = CST.CACHE_TOPIC_CONTENT + topicId+"";
		String cache = cacheDataManage.getCacheData(cache_key);
		
		if (!TextUtils.isEmpty(cache)) {
			isOpen = false;
			// Page 1 makes useCacheData clear topList, and makes the later network result replace
			// the cached view instead of appending to it.
			page = 1;
			useCacheData(cache);
			if (NetWorkManager.isOnLine(this))
				startGetData();
			
		}
		else
			if (NetWorkManager.isOnLine(this)){
			startGetData();
			
		}
	}

	/**
	 * Renders the header and list from a cached JSON string, like the success branch of
	 * startGetData's callback, but without touching canLoadData, the load-more footer or the
	 * refresh state.
	 */
	private void useCacheData(String cache) {
		topicContentBean = new JSONUtil<TopicContentBean>()
				.JsonStrToObject(cache, TopicContentBean.class);

		if (topicContentBean != null && topicContentBean.status==0) {

			// Writes the same string back under the same key it was read from.
			cacheDataManage.CacheData(cache, CST.CACHE_TOPIC_CONTENT + topicId+"");
			Topictitle=topicContentBean.title;
			PickerlImageLoadTool.disPlayImageView(topicContentBean.pic, mTopic_pic,
					options);
			// A 5x5 target size makes the loader decode a heavily downscaled copy of the cover for
			// the large zooming header image.
			ImageSize imagesize=new ImageSize(5, 5);
			PickerlImageLoadTool.getImageLoader().loadImage(topicContentBean.pic, imagesize, options, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					
					if(loadedImage!=null){
						mListView.getHeaderView().setImageBitmap(loadedImage);
					}else{
						// When no bitmap arrives, the header falls back to a fixed drawable URI.
						String Url="drawable://2130837913";
						PickerlImageLoadTool.getImageLoader().displayImage(Url, mListView.getHeaderView());
					}
					
				}
			});
			mTv_topic_title.setText("#"+topicContentBean.title+"#");
			mTv_topic_brief.setText(topicContentBean.brief);
			mTv_comment.setText(topicContentBean.comments+"人参与讨论");
			mTv_eyes.setText(topicContentBean.hits+"人浏览");
			
			// Clearing only on page 1 is what lets later pages append.
			if (page == 1) {
				topList.clear();
			}
			// A null list on a later page leaves the existing posts and a hidden hint. The empty
			// hint shows only when topList is still empty.
			if(topicContentBean.list!=null){
				lt_error_hint.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				topList.addAll(topicContentBean.list);
			}else if (topList.size() < 1) {
				lt_error_hint.setVisibility(View.VISIBLE);
				tv_error_hint.setText("暂无评论");
				
			} 
			// 如果列表中的数据至少10条则启用加载更多
			if (topList.size() > 9) {
				// The count is the total across all pages, not this page's. For example, 7 posts
				// on page 1 disable load-more, while 10 posts stay enabled even if page 2 adds
				// none.
				mListView.setPullLoadEnable(true);
			} else {
				mListView.setPullLoadEnable(false);
			}
			// The adapter is created lazily on the first successful render, and after that it is
			// only notified.
			if (TopicDetailsAdapter != null) {
				TopicDetailsAdapter.notifyDataSetChanged();
			} else {
				fillData();
			}
		}
		

	}

	/**
	 * findView must run before setView, because setView hands menu_top, bound in findView, to the
	 * list. SessionId is read last and read again in onResume.
	 */
	private void initActivity() {
		getIntentId();
		findView();
		setView();
		mSharePreferenceUser=new SharePreferencesUser(this);
		SessionId = mSharePreferenceUser.GetSessionId();
	}
	
	private void getIntentId() {
		Intent intent = getIntent();
		topicId = intent.getIntExtra(CST.TOPIC_ID, -1);
		// Passed to UserApi.backActivity on both the top-left button and the system back paths;
		// defaults to true.
		is_back=intent.getBooleanExtra(CST.IS_BACK, true);
	}

	private void findView() {
		menu_top=(LinearLayout) findViewById(R.id.lt_topbar);
		options = PickerlImageLoadTool
				.getDisplayImageOptions(R.drawable.ic_default_head);
		// 加载进度条
		progressBar=(ProgressBar) findViewById(R.id.progressBar);
		// 发布按钮
		img_menu_top_right = (ImageView) findViewById(R.id.img_menu_top_right);
		img_menu_top_right.setImageResource(R.drawable.icon_publish);
		img_menu_top_right.setVisibility(View.VISIBLE);
		img_menu_top_right.setOnClickListener(this);
		
		// 回复
		mLt_input_reply = (LinearLayout) findViewById(R.id.lt_input_reply);
		mEt_input_reply = (EditText) findViewById(R.id.et_input_reply);
		mLt_comment_reply = (RelativeLayout) findViewById(R.id.lt_comment_reply);
		mImg_comment_reply = (TextView) findViewById(R.id.img_comment_reply);
		tv_close_reply = (TextView) findViewById(R.id.tv_close_reply);
		tv_close_reply.setOnClickListener(this);
		mLt_comment_reply.setOnClickListener(this);
		//数据提示
		tv_error_hint = (TextView) findViewById(R.id.tv_error_hint);
		lt_error_hint = (LinearLayout) findViewById(R.id.lt_error_hint);
		lt_error = (LinearLayout) findViewById(R.id.lt_error);
		// Pushes the empty hint down by a third of the screen height; on a 1920px-tall screen that
		// is 640px.
		lt_error.setPadding(0,MeasureUtil.getScreenHeight(this)/3, 0, 0);
		ImageView menu_top_left = (ImageView) findViewById(R.id.menu_top_left);
		menu_top_left.setVisibility(View.VISIBLE);
		menu_top_left.setOnClickListener(this);
		TopBar.setTitle(this, "话题");
	}

	private void setView() {
		
		// 列表
		mListView = (PullToZoomListView) findViewById(R.id.conselor_pulltozoom);
		// The list is prepared before the header is inflated, so the header height and scale type
		// apply to the zooming image.
		mListView.SetSurface();
		mListView.setRefreshListener(this);
		// 加载更多监听
		mListView.setXListViewListener(this);
		// 设置拉伸类型
		mListView.getHeaderView().setScaleType(ScaleType.CENTER_CROP);
		// 240dp converted to pixels; at density 3 this is 720px.
		mListView.setmHeaderHeight(MeasureUtil.dip2px(this, 240));
		// The topic header layout is inflated separately and then placed into the list's header
		// container, so its views are found on mHeaderView and not on the activity.
		View mHeaderView = this.getLayoutInflater().inflate(R.layout.activity_topic_content, null);
		//找到头布局
		
		mTopic_pic = (RoundedImageView) mHeaderView.findViewById(R.id.topic_pic);
		
		mTv_topic_title = (TextView) mHeaderView.findViewById(R.id.tv_topic_title);// 话题标题
				
		mTv_topic_brief = (TextView) mHeaderView.findViewById(R.id.tv_topic_brief);// 话题描述
		
		mImg_comment  = (ImageView) mHeaderView.findViewById(R.id.img_comment);// 评论图标
		
		mTv_comment = (TextView) mHeaderView.findViewById(R.id.tv_comment);// 评论的人数
			
		mImg_eyes = (ImageView) mHeaderView.findViewById(R.id.img_eyes);// 浏览图标
		
		mTv_eyes = (TextView) mHeaderView.findViewById(R.id.tv_eyes);// 浏览人数
		
		mListView.getHeaderContainer().addView(mHeaderView);
		// Called after addView, so the list registers the header with its content already inside.
		mListView.setHeaderView();
		mListView.setmenuTop(menu_top);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the stored session again so a login made on another screen applies to the next
		// request.
		SessionId = new SharePreferencesUser(this).GetSessionId();
	}

	private void startGetData() {
		// Cleared before sending and restored only in the callback, for both success and failure,
		// which blocks overlapping refresh and load-more calls.
		canLoadData = false;
		Map<String, String> map = new HashMap<String, String>();
		// The session id is sent only when present, so a user who is not logged in still gets the
		// topic content.
		if (!TextUtils.isEmpty(SessionId))
			map.put(CST.JSON_SESSIONID, SessionId);
		map.put(CST.JOSN_TOPIC_ID,(topicId+""));
		WebServiceUtil wbs = new WebServiceUtil();
		// The page goes into the URL path; page 3 requests ".../p/3".
		String urlString = "https://www.topicsite.example/api/community/topic_content_v2/p/"+page;
		wbs.getJsonFormNet(TopicContentActivity.this, map, urlString, isOpen,
				new HttpCallBack() {
			
			@Override
					public void callback(String json) {
						topicContentBean = new JSONUtil<TopicContentBean>()
								.JsonStrToObject(json, TopicContentBean.class);
						
						if (topicContentBean != null && topicContentBean.status==0) {
							// Only page 1 is written to the cache, so the cache always holds the
							// first page.
							if (page == 1)
								cacheDataManage.CacheData(json, CST.CACHE_TOPIC_CONTENT + topicId+"");
							Topictitle=topicContentBean.title;
							PickerlImageLoadTool.disPlayImageView(topicContentBean.pic, mTopic_pic,
									options);
							ImageSize imagesize=new ImageSize(5, 5);
							PickerlImageLoadTool.getImageLoader().loadImage(topicContentBean.pic, imagesize, options, new SimpleImageLoadingListener(){
								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									
									if(loadedImage!=null){
										mListView.getHeaderView().setImageBitmap(loadedImage);	
									}else{
										String Url="drawable://2130837913";
										PickerlImageLoadTool.getImageLoader().displayImage(Url, mListView.getHeaderView());
									}
									
								}
							});
							mTv_topic_title.setText("#"+topicContentBean.title+"#");
							mTv_topic_brief.setText(topicContentBean.brief);
							mTv_comment.setText(topicContentBean.comments+"人参与讨论");
							mTv_eyes.setText(topicContentBean.hits+"人浏览");
							
							if (page == 1) {
								topList.clear();
							}
							if(topicContentBean.list!=null){
								lt_error_hint.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								topList.addAll(topicContentBean.list);
							}else if (topList.size() < 1) {
								lt_error_hint.setVisibility(View.VISIBLE);
								tv_error_hint.setText("暂无评论");
								
							} 
							// 如果列表中的数据至少10条则启用加载更多
							if (topList.size() > 9) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
							if (TopicDetailsAdapter != null) {
								TopicDetailsAdapter.notifyDataSetChanged();
							} else {
								fillData();
							}
						} else if (page > 1) {
							// A failed later page is undone so the next load-more asks for it
							// again: if page 2 fails, page goes back to 1 and the next onLoadMore
							// requests 2. A failed page 1 leaves the current list as it is.
							page--;
						}
						// These steps run on success and failure alike. They stop the load-more
						// footer, allow new requests, and restore the publish button that
						// OnRefresh hid.
						mListView.stopLoadMore();
						// 允许加载数据
						canLoadData = true;
						reSetRefresh();
					}
				});
	}
	
	// 填充社区的帖子列表
	private void fillData() {
		// The activity is passed as the row click listener, so taps inside list rows arrive in
		// onClick with their data stored as view tags.
		TopicDetailsAdapter = new TopicDetailsAdapter(this, topList,this);
		TopicDetailsAdapter.notifyDataSetChanged();
		mListView.setAdapter(TopicDetailsAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the bottom reply bar sends the typed text; the input is opened by the row cases
		// below.
		case R.id.lt_comment_reply:
			StartReply();
			break;
		// Closing hides the input, empties it and hides the keyboard. The reply target fields keep
		// their values until the next row tap sets them.
		case R.id.tv_close_reply: 
			if(mLt_input_reply.getVisibility() == View.VISIBLE){
				mLt_input_reply.setVisibility(View.GONE);
			}
			mEt_input_reply.setText("");
			mEt_input_reply.clearFocus();
			EditText EdRSele = mEt_input_reply; 
			InputMethodManager inputManager =(InputMethodManager) EdRSele.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
	        inputManager.hideSoftInputFromWindow(EdRSele.getWindowToken(), 0);   
			break;
		case R.id.menu_top_left:
			UserApi.backActivity(this,is_back);
			break;
		// 发布动态
		case R.id.img_menu_top_right:
			// UserApi.isLogin returns whether the user is logged in and takes a message string.
			if (UserApi.isLogin(this, "未登录")) {
				Intent dynamicIntent = new Intent(this,PublishDynamicActivity.class);
				dynamicIntent.putExtra(CST.TOPIC_ID, topicId);
				dynamicIntent.putExtra(CST.TOPIC_TITLE, Topictitle);
				// Request code 0 is what onActivityResult matches in order to reload after
				// publishing.
				startActivityForResult(dynamicIntent,0);
			}
			break;
		case R.id.img_headpic:
			String head_ucode = (String) v.getTag(R.id.UCODE);
			// The tagged ucode is compared with the user's own client ID so the help list knows
			// whether it shows the user's own entries.
			boolean is_My = head_ucode.equals(new SharePreferencesUser(TopicContentActivity.this).getClientID());
			Intent intent = new Intent(TopicContentActivity.this,MyHelpListActivity.class);
			intent.putExtra(CST.MEMBER_ID, head_ucode);
			intent.putExtra(CST.IS_MY_HELP, is_My);
			startActivity(intent);
			break;
		case R.id.lt_right_menu: 
			reply_nickName = "";
			// A reply to the post itself: the target index comes from the row position, parent_id
			// is 0, reply_id is empty and reply_type is 1.
			ReplyPosition = (Integer) v.getTag(R.id.Position);
			parent_id=0;
			reply_nickName=(String) v.getTag(R.id.Reply_name);
			hollow_id=(Integer) v.getTag(R.id.Hollowid);
			//回复的是话题
			reply_id=""; 
			reply_type=1;
			if (UserApi.isLogin(this, "请先登录再回复")) {
				if(!reply_id.equals(mSharePreferenceUser.getClientID())){
					ClickReply();
				}
			}
			// The nickname is cleared after ClickReply has used it for the hint, so a reply later
			// added locally by StartReply carries an empty reply nickname.
			reply_nickName="";
			break;
		// 赞
		case R.id.img_love_num:
			if (UserApi.isLogin(this, "未登录")) {
				int position = (Integer) v.getTag(R.id.Position);
				// The local topicId shadows the field and holds the post's id from the ArticleId
				// tag; this is what ZanHandler receives.
				int topicId=(Integer) v.getTag(R.id.ArticleId);
				// This is an optimistic like. The user's avatar goes to the front of avatars_list,
				// is_zan becomes 1 and zans goes up by 1 before the server answers. If callZanback
				// reports failure, the like is taken back and the server message is toasted.
				if(topList.get(position).is_zan==0){
					// Kept as final references so the failure callback undoes the change on the
					// same post and removes the same avatar object, even if topList changed in the
					// meantime.
					final Discuss_List item = topList.get(position);
					final Avatars_list avatars = new Avatars_list();
					avatars.avatars = CST.HeadUrl + CST.UserHeadName + ".JPEG";
					avatars.ucode =mSharePreferenceUser.getClientID();
					avatars.nickname = mSharePreferenceUser.getUserNickName();
					avatars.type = 3;
					//点赞列表头像 头部位置
					topList.get(position).avatars_list.add(0, avatars);
					//是否已点赞
					topList.get(position).is_zan=1;
					topList.get(position).zans=topList.get(position).zans+1;
					TopicDetailsAdapter.notifyDataSetChanged();
					HelpCenterApi.ZanHandler(this, SessionId, 3,topicId+"", false,
							new ZanClickResult(){

								@Override
								public void callZanback(boolean ret, String result) {
									if(!ret){
										item.is_zan=0;
										item.zans=item.zans-1;
										item.avatars_list.remove(avatars);
										TopicDetailsAdapter.notifyDataSetChanged();
										Validate.Toast(TopicContentActivity.this, result);
									}
								}});
				}else{
					Validate.Toast(TopicContentActivity.this, "您已加心");				
				}
			}
			break;
		case R.id.ava_img_head:
			Intent iIntent = null;
			int AvatarsType = (Integer) v.getTag(R.id.avatars_type);
			String AvatarsId = (String) v.getTag(R.id.avatars_Id);
			boolean is_mine= AvatarsId.equals(mSharePreferenceUser.getClientID());
		
			// Types 1 and 3 open MyHelpListActivity, and type 2 opens CounselorPersonActivity. The
			// avatar added by a local like has type 3, so tapping it opens the user's own help
			// list with is_mine true.
			if (AvatarsType == 1 || AvatarsType == 3) {
				iIntent = new Intent(TopicContentActivity.this,MyHelpListActivity.class);
				iIntent.putExtra(CST.MEMBER_ID, AvatarsId);
				iIntent.putExtra(CST.IS_MY_HELP,is_mine);
			} else if (AvatarsType == 2) {
				iIntent = new Intent(this, CounselorPersonActivity.class);
				iIntent.putExtra(CST.CONSULTANT_ID, AvatarsId);
			}
			
			startActivity(iIntent);
			break;
		case R.id.iv_image:
			@SuppressWarnings("unchecked")
			List<String> mList = (List<String>) v
					.getTag(R.id.Picture_url);
			int Position = (Integer) v.getTag(R.id.Position);
		
			ArrayList<String> arrayList = new ArrayList<String>();
			// The tagged list is copied into an ArrayList because putStringArrayListExtra accepts
			// only that type.
			arrayList.addAll(mList);
			Intent picsintent = new Intent(this,
					ViewManyPicturesActivity.class);
			picsintent.putStringArrayListExtra(CST.PicturesZoom,
					arrayList);
			picsintent.putExtra(CST.Position, Position);
			startActivity(picsintent);
			break;
		case R.id.img_head_reply:
			Intent aIntent = null;
			// Routes by reply type the same way as the avatar case above.
			int replyType = (Integer) v.getTag(R.id.Reply_type);
			String replyId = (String) v.getTag(R.id.Reply_Id);
			boolean is_Mine= replyId.equals(mSharePreferenceUser.getClientID());
			if (replyType == 1 || replyType == 3) {
				aIntent = new Intent(TopicContentActivity.this,MyHelpListActivity.class);
				aIntent.putExtra(CST.MEMBER_ID, replyId);
				aIntent.putExtra(CST.IS_MY_HELP,is_Mine);
			} else if (replyType == 2) {
				aIntent = new Intent(this, CounselorPersonActivity.class);
				aIntent.putExtra(CST.CONSULTANT_ID, replyId);
			}
			
			startActivity(aIntent);
			break;
		// 回复对象
		case R.id.rlt_reply_item:
			reply_nickName = "";
			// A reply to a comment: parent_id and reply_id come from the tapped comment.
			// ReplyPosition comes from Parent_Position, the index of the post that holds the
			// comment, not from the comment's own position.
			parent_id = (Integer) v.getTag(R.id.Parent_Id);
			reply_id = (String) v.getTag(R.id.Reply_Id);
			int itemPostion = (Integer) v.getTag(R.id.Position);
			reply_nickName=(String) v.getTag(R.id.Reply_name);
			ReplyPosition = (Integer) v.getTag(R.id.Parent_Position);
			reply_type=(Integer) v.getTag(R.id.Reply_type);
			hollow_id = (Integer) v.getTag(R.id.Hollowid);
			if (UserApi.isLogin(this, "请先登录再回复")) {
				// The input does not open when the target ucode equals the user's own client ID.
				if(!reply_id.equals(mSharePreferenceUser.getClientID())){
					ClickReply();
				}
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// After a successful publish, page 1 is fetched again so the new post shows up at once.
		if(resultCode == CST.PublishSuccess && requestCode == 0){
			page = 1;
			startGetData();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	//点击回复
	private void ClickReply() {
		// The hint becomes "回复 name:" when a target nickname is set, and is empty otherwise.
		mLt_input_reply.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(reply_nickName)) {
			mEt_input_reply.setHint("");
		}else{
			mEt_input_reply.setHint("回复 "+reply_nickName+":");
		}
		
		// The field is made focusable and focused before showSoftInput, because the keyboard is
		// shown only for a focused view.
		mEt_input_reply.setFocusable(true);  
		mEt_input_reply.setFocusableInTouchMode(true);  
		mEt_input_reply.requestFocus();   
		InputMethodManager inputManager =(InputMethodManager) mEt_input_reply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
        inputManager.showSoftInput(mEt_input_reply, 0);
	}
	
	// 开始回复
	private void StartReply() {
		// Sends the trimmed text to the target chosen by the last row tap (hollow_id, parent_id,
		// reply_id). Text that is empty after trimming only shows a toast.
		if (UserApi.isLogin(this, "请先登录再回复")) {
		final String ReplyContent = mEt_input_reply.getText().toString().trim();
			if (!TextUtils.isEmpty(ReplyContent)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(CST.JSON_SESSIONID, SessionId);
				map.put(CST.JSON_HOLLOW_ID, hollow_id + "");
				map.put(CST.JSON_PARENT_ID, parent_id + "");
				map.put(CST.JSON_CONTENT, ReplyContent);
				map.put(CST.JSON_REPLY_UCODE, reply_id);
				WebServiceUtil wbs = new WebServiceUtil();
				wbs.loadingHint="正在发表回复";
				wbs.getJsonFormNet(TopicContentActivity.this, map, "https://www.topicsite.example/api/hollow/comment_v2",
						true, new HttpCallBack() {
							@Override
							public void callback(String json) {
								CommentBean commentBean = new JSONUtil<CommentBean>().JsonStrToObject(json, CommentBean.class); 
								// On a failed or unparsable response nothing changes locally, and
								// the typed text stays in the input.
								if (commentBean != null && commentBean.status==0) {
									mEt_input_reply.setText("");
									mLt_input_reply.setVisibility(View.GONE);
									Comments_list replycomment=new Comments_list();
									replycomment.content= ReplyContent;
									// The time is a local placeholder in "MM-dd HH:mm" form, for
									// example "03-07 14:05", until the list is reloaded from the
									// server.
									replycomment.add_time=Validate.getNowTimeCustomFormat("MM-dd HH:mm");
									replycomment.nickname=mSharePreferenceUser.getUserNickName();
									replycomment.reply_nickname=reply_nickName;
									replycomment.ucode=mSharePreferenceUser.getClientID();
									replycomment.avatars = CST.HeadUrl + CST.UserHeadName + ".JPEG";
									replycomment.type=3;
									//回复对象ucode
									replycomment.reply_ucode=reply_id;
									//回复对象类型
									replycomment.reply_type=reply_type;
									// The reply goes in at index 0, so the newest reply shows
									// first in that post.
									topList.get(ReplyPosition).comments_list.add(0, replycomment);									
									int topListSize=topList.get(ReplyPosition).comments_list.size();
									// 最多保留20条回复
									if(topList.get(ReplyPosition).comments_list.size()>20){
										// Removes from the end back to index 20. With 20 replies
										// plus the new one, topListSize is 21, so only index 20 is
										// removed and 20 remain.
										for(int i=topListSize-1;i>19;i--){
											topList.get(ReplyPosition).comments_list.remove(i);
										}										
									}
									TopicDetailsAdapter.notifyDataSetChanged();
								}
							}

						});

			} else {
				Validate.Toast(this, "评价内容不能为空!");
			}

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling, using the is_back flag from the intent.
		UserApi.backActivity(this,is_back);
	}
	// 加载更多
	@Override
	public void onLoadMore() {
		// page is raised before the request; the callback lowers it again if that page fails.
		if (canLoadData) {
			isOpen = false;
			page++;
				startGetData();
			}
		
	}
	@Override
	public void OnRefresh() {
		//隐藏按钮
		img_menu_top_right.setVisibility(View.GONE);
		// The progress bar shows even if a request is already running, and that request's callback
		// hides it through reSetRefresh.
		progressBar.setVisibility(View.VISIBLE);
		// 刷新
		if (canLoadData) {
			isOpen = false;
			page = 1;
			startGetData();
		}
		
	}
	//重置刷新
	private	void reSetRefresh(){
		//显示按钮
		img_menu_top_right.setVisibility(View.VISIBLE);
		// Called from every startGetData callback, so the publish button comes back after both
		// refresh and load-more.
		progressBar.setVisibility(View.GONE);
	}
	

}
