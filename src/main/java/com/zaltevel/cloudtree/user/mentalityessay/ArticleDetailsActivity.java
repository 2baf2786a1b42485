/*
 * Shows one article and its comment thread, and lets the user like, collect, share, comment and
 * reply. The article id from the launching intent and the stored session id feed the paged request
 * to the article details API. Item 0 of the comment list is a placeholder that carries only the
 * article URL, and real comments follow it. Load-more requests fetch later pages, toggle the like
 * and collect icons and repopulate the list. New comments and replies are inserted into the same
 * list as soon as the server accepts them. The bottom bar and the two input panels swap visibility
 * as the user opens, sends or closes an input.
 */
package com.zaltevel.cloudtree.user.mentalityessay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.ArticleDetailsAdapter;
import com.zaltevel.cloudtree.bean.CommentBean;
import com.zaltevel.cloudtree.bean.IndexBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.photo.zoom.ViewPictureActivity;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.share.ShareDialog;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 文章详情页
 */
@SuppressLint("NewApi")
public class ArticleDetailsActivity extends Activity implements XListView.IXListViewListener {
	private WebView mWeb_content;
	private String errorHtml;// 出错时显示的页面
	private WebSettings settings;
	private XListView mPull_listview;// 评论容器

	// 底部栏
	private FrameLayout mFrame_buttom;
	private EditText mEt_comment;
	private LinearLayout mLt_thumb_up;// 点赞容器
	private ImageView mImg_thump_up;// 点赞图片按钮
	private LinearLayout mLt_like;// 收藏容器
	private ImageView mImg_like;// 收藏图片按钮
	private LinearLayout mLt_phone_talk;// 电话咨询容器
	private View mView_line_vertical;
	private LinearLayout mLt_share;// 分享容器
	private LinearLayout mLt_call_consult;// 联系咨询师容器
	private ImageView mImg_consult;
	private TextView mTv_thumb_up_num;// 点赞数量

	// 顶部
	private LinearLayout mLt_input;
	private RelativeLayout mLt_comment;// 发表评论容器区域
	private TextView mImg_comment;// 发表评论
	private TextView mTv_close;// 关闭评论
	private EditText mEt_input;

	// 顶部区域2:回复相关
	private LinearLayout mLt_input_reply;
	private RelativeLayout mLt_comment_reply;// 发表回复容器区域
	private TextView mImg_comment_reply;// 发表回复
	private TextView mTv_close_reply;// 关闭回复
	private EditText mEt_input_reply;

	private ArticleDetailsAdapter articleDetailsAdapter;

	/**
	 * Read from the launching intent with a default of 0, then placed in the details, comment,
	 * collect, like and share URLs or parameters.
	 */
	private int Article_id;// 文章Id
	/**
	 * 1 means the article is collected and any other value means not. It is set from the server
	 * response and afterwards changed only when a collect or uncollect request reports success.
	 */
	private int is_Collect;
	/**
	 * 1 means already liked. Unlike is_Collect, it is set to 1 before the request and reset to 0
	 * only if the server rejects the like.
	 */
	private int is_Zan;
	/**
	 * Like count shown next to the thumb icon. It is incremented and decremented together with
	 * is_Zan so that the number and the icon stay consistent.
	 */
	private int Zans;
	private String id;// 成功文章评论后返回的数据

	/**
	 * Read again in onResume so that a login made in another screen takes effect when the user
	 * comes back. When it is empty, it is left out of the details request.
	 */
	private String SessionId;
	/**
	 * Guards the single reload that onPageFinished performs: it is false before the first finish,
	 * and set to true just before reloading so that the reload's own finish does not reload again.
	 */
	private boolean isWebReflesh = false;// 是否刷新过WebView

	private SharePreferencesUser sharepreferenceUser;

	/**
	 * Cleared while a details request is in flight and restored in its callback, so onLoadMore
	 * ignores scroll triggers until the current page has arrived.
	 */
	private boolean canLoadData = true;// 是否允许加载数据
	/**
	 * 1-based page index sent in the details URL. Only onLoadMore advances it.
	 */
	private int page = 1;// 默认分页
	/**
	 * False on the first load, which rebuilds the list and the adapter. It becomes true on the
	 * first load-more, after which responses are handed to the existing adapter instead.
	 */
	private boolean isMore = false;// 是否加载更多
	/**
	 * Shows the loading dialog for the first request only. onLoadMore turns it off so that later
	 * pages load without a blocking dialog.
	 */
	private boolean openDialog = true;
	/**
	 * Position 0 holds a Comment whose only field is the article URL. Top-level comments follow
	 * from index 1, and each one holds its own list of replies in its comment field.
	 */
	private List<IndexBean.Comment> mList = new LinkedList<IndexBean.Comment>();
	private IndexBean indexbean;// 文章详情
	private Handler mHandler;

	// 回复时用到的参数
	private String reply_nickName;// 接口参数 回复人昵称
	/**
	 * Id of the top-level comment being replied to. It is read from the tapped view's tags and
	 * sent as the reply's parent id.
	 */
	private int parent_id;// 接口参数父Id
	/**
	 * Client id of the person being replied to. It is "0" when replying to a top-level comment
	 * directly, and otherwise the author of the tapped reply.
	 */
	private String reply_id;// 接口参数回复人id
	private int reply_type;// 接口参数回复人类型
	/**
	 * Index into mList of the top-level comment that receives the new reply. StartReply appends to
	 * that entry's reply list after the server accepts the reply.
	 */
	private int Position;

	/**
	 * Passed to UserApi.backActivity on every exit path. It defaults to true when the intent omits
	 * the flag.
	 */
	private boolean is_back = true;// 返回列表是否刷新

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_details);
		initActivity();
	}

	/**
	 * The order matters. The handler must exist before onLoadMore posts to it, the article id and
	 * views are needed by the request and its callback, and init loads SessionId before
	 * startGetData reads it.
	 */
	private void initActivity() {
		dataHandler();
		getGetId();
		findView();
		init();
		startGetData();
	}

	// 初始化
	private void init() {
		sharepreferenceUser = new SharePreferencesUser(this);
		SessionId = sharepreferenceUser.GetSessionId();

	}

	// 获取前一个activity传递过来的id
	private void getGetId() {
		Intent intent = getIntent();
		// With no extra, the id is 0, and that 0 is still put into every URL.
		Article_id = intent.getIntExtra(CST.ARTICLE_ID, 0);
		LogUtil.LogE("articleId--->", new StringBuilder().append(Article_id).toString());
		is_back = intent.getBooleanExtra(CST.IS_BACK, true);
	}

	protected void onResume() {
		super.onResume();
		// sharepreferenceUser is created in init during onCreate, so it is available here.
		SessionId = sharepreferenceUser.GetSessionId();
	}

	// 找出控件
	private void findView() {
		mPull_listview = (XListView) findViewById(R.id.pull_listview);

		// 底部栏
		mFrame_buttom = (FrameLayout) findViewById(R.id.frame_buttom);
		mEt_comment = (EditText) findViewById(R.id.et_comment);
		mLt_thumb_up = (LinearLayout) findViewById(R.id.lt_thumb_up);
		mImg_thump_up = (ImageView) findViewById(R.id.img_thump_up);
		mTv_thumb_up_num = (TextView) findViewById(R.id.tv_thumb_up_num);
		mLt_like = (LinearLayout) findViewById(R.id.lt_like);
		mImg_like = (ImageView) findViewById(R.id.img_like);
		mLt_phone_talk = (LinearLayout) findViewById(R.id.lt_phone_talk);
		mView_line_vertical = findViewById(R.id.view_line_vertical);
		mLt_share = (LinearLayout) findViewById(R.id.lt_share);
		mLt_call_consult = (LinearLayout) findViewById(R.id.lt_call_consult);
		mImg_consult = (ImageView) findViewById(R.id.img_consult);

		// 顶部
		mLt_input = (LinearLayout) findViewById(R.id.lt_input);
		mLt_comment = (RelativeLayout) findViewById(R.id.lt_comment);
		mImg_comment = (TextView) findViewById(R.id.img_comment);
		mTv_close = (TextView) findViewById(R.id.tv_close);
		mEt_input = (EditText) findViewById(R.id.et_input);

		// 顶部区域2：回复相关
		mLt_input_reply = (LinearLayout) findViewById(R.id.lt_input_reply);
		mLt_comment_reply = (RelativeLayout) findViewById(R.id.lt_comment_reply);
		mImg_comment_reply = (TextView) findViewById(R.id.img_comment_reply);
		mTv_close_reply = (TextView) findViewById(R.id.tv_close_reply);
		mEt_input_reply = (EditText) findViewById(R.id.et_input_reply);

		// 设置监听
		mImg_comment.setOnClickListener(mOnclickListener);
		mEt_comment.setOnClickListener(mOnclickListener);
		mLt_comment_reply.setOnClickListener(mOnclickListener);
		mTv_close_reply.setOnClickListener(mOnclickListener);
		mTv_close.setOnClickListener(mOnclickListener);
		mLt_share.setOnClickListener(mOnclickListener);

		// 设置上拉下拉刷新回调
		mPull_listview.setPullRefreshEnable(false);
		mPull_listview.setPullLoadEnable(true);
		mPull_listview.setAutoLoadEnable(true);
		mPull_listview.setXListViewListener(this);
		ImageView back = (ImageView) findViewById(R.id.menu_top_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(mOnclickListener);
		TopBar.setTitle(this, "详情");
	}

	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		initWeb(mWeb_content);
		mWeb_content.clearHistory();
		// Registers this activity under the name "MyApp". onPageFinished calls MyApp.resize
		// through this name with the page body height.
		mWeb_content.addJavascriptInterface(this, "MyApp");
		mWeb_content.setWebChromeClient(new WebChromeClient() {
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
				view.draw(new Canvas());
			}

			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		// Reset so that the next page load performs its one reload again.
		isWebReflesh = false;
	}

	// 获取文章详情及评论
	public void startGetData() {
		// Blocks overlapping load-more calls until the callback below sets this back to true.
		canLoadData = false;
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(SessionId))
			map.put(CST.JSON_SESSIONID, SessionId);

		// The path ends with the article id and then the page number, so article 15 on page 2
		// requests .../id/15/p/2.
		new WebServiceUtil().getJsonFormNet(this, map, "https://www.site.example/api/article/content/id/" + Article_id + "/p/" + page, openDialog, new WebServiceUtil.HttpCallBack() {
			@Override
			public void callback(String json) {
				indexbean = new JSONUtil<IndexBean>().JsonStrToObject(json, IndexBean.class);
				// A status of 0 is treated as success. On a parse failure or any other status, the
				// list stays as it was, but the load-more footer is still stopped and loading is
				// re-enabled below.
				if (indexbean != null && indexbean.status == 0) {
					is_Collect = indexbean.is_collect;
					is_Zan = indexbean.is_zan;
					Zans = indexbean.zans;
					// The like and collect icons and the like count are refreshed from each page's
					// response, including later pages.
					judgeCollect();// 判断是否收藏，是否点赞
					JudgeIsZan();
					// On the first load, the list is emptied and the URL placeholder is put back
					// at index 0 before any comments are added.
					if (!isMore) {
						mList.clear();
						IndexBean.Comment comment = new IndexBean.Comment();
						comment.Url = indexbean.url;
						mList.add(comment);
					}
					
					if (indexbean.comment != null) {
						// A page with fewer than 9 comments is treated as the last one, so a page
						// of 5 turns load-more off, while a page of 9 or more keeps it on.
						if (indexbean.comment.size() < 9) {
							mPull_listview.setPullLoadEnable(false);
						} else {
							mPull_listview.setPullLoadEnable(true);
						}
						mList.addAll(indexbean.comment);
					} else {
						mPull_listview.setPullLoadEnable(false);
					}

					// The adapter is created only on the first load. Later pages give the existing
					// adapter a fresh copy of the whole accumulated mList, placeholder included.
					if (!isMore) {
						fillDate();
					} else {
						List<IndexBean.Comment> counselorList = new LinkedList<IndexBean.Comment>();
						counselorList.addAll(mList);
						articleDetailsAdapter.addData(counselorList);
					}

				}
				// Runs whatever the outcome, so the footer spinner never stays active after a
				// response.
				mPull_listview.stopLoadMore();
				canLoadData = true;
			}
		});
	}

	/**
	 * 判断是否收藏
	 */
	private void judgeCollect() {
		// Picks the icon from is_Collect, then attaches the collect listener. The listener is
		// attached here and not in findView, so collecting becomes possible once the first
		// response has arrived.
		if (is_Collect == 1) {
			mImg_like.setImageResource(R.drawable.ic_collect);
		} else {
			mImg_like.setImageResource(R.drawable.ic_collect_no);
		}
		mImg_like.setOnClickListener(mOnClickCollect);
	}

	/**
	 * 收藏监听
	 */
	View.OnClickListener mOnClickCollect = new View.OnClickListener() {
		public void onClick(View v) {
			if (UserApi.isLogin(ArticleDetailsActivity.this, "您尚未登录,请登录后重试")) {
				if (is_Collect == 0) {
					// The icon is flipped ahead of the server answer only when the device is
					// online. The flag itself waits for the callback.
					if (NetWorkManager.isOnLine(ArticleDetailsActivity.this)) {
						mImg_like.setImageResource(R.drawable.ic_collect);
					}
					HelpCenterApi.collectHandler(ArticleDetailsActivity.this, SessionId, Article_id, HelpCenterApi.COLLECT_TYPE_ARTICLE, HelpCenterApi.COLLECT_ADD, false, new HelpCenterApi.CollectResult() {
						public void callback(boolean ret) {
							// is_Collect changes only on success. After a failed request the next
							// tap sends the same add again, even though the icon may already show
							// the collected state.
							if (ret) {
								is_Collect = 1;
							}
						}
					});
				} else {
					if (NetWorkManager.isOnLine(ArticleDetailsActivity.this)) {
						mImg_like.setImageResource(R.drawable.ic_collect_no);
					}
					HelpCenterApi.collectHandler(ArticleDetailsActivity.this, SessionId, Article_id, HelpCenterApi.COLLECT_TYPE_ARTICLE, HelpCenterApi.COLLECT_DELETE, false, new HelpCenterApi.CollectResult() {
						public void callback(boolean ret) {
							if (ret) {
								is_Collect = 0;
							}
						}
					});
				}
			}
		}
	};

	/**
	 * 点赞监听
	 */
	View.OnClickListener BtOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_thump_up:
				if (UserApi.isLogin(ArticleDetailsActivity.this, "未登录")) {
					// A like cannot be undone here. When is_Zan is already 1, the tap only shows a
					// toast.
					if (is_Zan == 0) {
						// Icon and count update before the request, so the tap gives immediate
						// feedback.
						is_Zan = 1;
						Zans++;
						JudgeIsZan();
						HelpCenterApi.ZanHandler(ArticleDetailsActivity.this, SessionId, 2, new StringBuilder().append(Article_id).toString(), false, new HelpCenterApi.ZanClickResult() {
							public void callZanback(boolean ret, String result) {
								// When the server rejects the like, the state is rolled back and
								// the server's message is shown. For example, a count of 10 goes
								// to 11 on the tap and back to 10 on failure.
								if (!ret) {
									is_Zan = 0;
									Zans--;
									JudgeIsZan();
									Validate.Toast(ArticleDetailsActivity.this, result);
								}
							}
						});
					} else {
						Validate.Toast(ArticleDetailsActivity.this, "您已赞过");
					}
				}
				break;
			}
		}
	};

	/**
	 * 判断是否点过赞
	 */
	private void JudgeIsZan() {
		if (is_Zan == 1) {
			mImg_thump_up.setImageResource(R.drawable.icon_thumb_up_click);
		} else {
			mImg_thump_up.setImageResource(R.drawable.icon_thumb_up);
		}
		// The like listener is reattached on every refresh, so liking works only after the first
		// details response.
		mImg_thump_up.setOnClickListener(BtOnclickListener);
		// The count is shown as plain decimal text, for example 12 becomes "12".
		mTv_thumb_up_num.setText(new StringBuilder().append(Zans).toString());
	}

	// 填充数据
	private void fillDate() {
		// mOnclickListener is handed to the adapter, so taps on the row views it builds are also
		// handled by the switch below.
		articleDetailsAdapter = new ArticleDetailsAdapter(this, mList, mOnclickListener, String.valueOf(Article_id));
		articleDetailsAdapter.notifyDataSetChanged();
		mPull_listview.setAdapter(articleDetailsAdapter);
	}

    /**
     * 监听点击事件
     */
    View.OnClickListener mOnclickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_comment:// 点击评论文本框
                    ClickComment();
                    break;

                case R.id.lt_share:// 分享
                    // Sharing is ignored until the details response has been parsed.
                    if (indexbean == null) {
                        break;
                    }
                    UMImage umImage;
                    // The article's own picture is used when it has one, and otherwise a fixed
                    // logo image.
                    if (!Validate.IsEmpty(indexbean.pic)) {
                        umImage = new UMImage(ArticleDetailsActivity.this, indexbean.pic);
                    } else {
                        umImage = new UMImage(ArticleDetailsActivity.this, "http://static.site.example/img/logo64-64.png");
                    }
                    ShareDialog shareDialog = new ShareDialog(ArticleDetailsActivity.this, indexbean.title,
                            indexbean.brief, "http://www.site.example/api/index/share_article/id/" + Article_id, umImage);
                    // The Sina share always uses its own fixed picture, whatever the article
                    // picture is.
                    shareDialog.picSina = new UMImage(ArticleDetailsActivity.this,
                            "http://static.site.example/img/weibo-share.jpg");
                    shareDialog.openDialog();
                    break;

                case R.id.img_comment:// 发表评论
                    startCommnet();
                    break;

                case R.id.tv_close:// 关闭键盘
                    // When the comment panel is open, the bottom bar is restored and both input
                    // panels are hidden.
                    if (mLt_input.getVisibility() == View.VISIBLE) {
                        mFrame_buttom.setVisibility(View.VISIBLE);
                        mLt_input.setVisibility(View.GONE);
                        mLt_input_reply.setVisibility(View.GONE);
                    }

                    // 关闭键盘
                    mEt_input.setText("");
                    // Clearing the text and focus before hiding the keyboard discards any unsent
                    // comment.
                    mEt_input.clearFocus();
                    InputMethodManager im = (InputMethodManager) mEt_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(mEt_input.getWindowToken(), 0);
                    break;

                case R.id.lt_comment_reply:// 点击回复发表
                    StartReply();
                    break;

                case R.id.tv_close_reply:// 关闭回复
                    if (mLt_input_reply.getVisibility() == View.VISIBLE) {
                        mFrame_buttom.setVisibility(View.VISIBLE);
                        mLt_input.setVisibility(View.GONE);
                        mLt_input_reply.setVisibility(View.GONE);
                    }

                    // 关闭键盘
                    mEt_input_reply.setText("");
                    mEt_input_reply.clearFocus();
                    InputMethodManager inputManager = (InputMethodManager) mEt_input_reply.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(mEt_input_reply.getWindowToken(), 0);
                    break;

                // 返回键
                case R.id.menu_top_left:
                    // The top-left arrow exits the same way as the system back key.
                    UserApi.backActivity(ArticleDetailsActivity.this, is_back);
                    break;
                case R.id.img_bg:
                    // The image URL is stored as a tag on the view by the adapter that created it.
                    String headpathUrl = (String) v.getTag(R.id.Picture_url);

                    Intent intentViewPicture = new Intent(ArticleDetailsActivity.this, ViewPictureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(CST.PIC_PATH, headpathUrl);
                    intentViewPicture.putExtras(bundle);
                    startActivity(intentViewPicture);
                    break;
                // 点击头像跳转
                case R.id.img_head_pic:
                    Intent iIntent = null;
                    // Each avatar view carries its author's type and id as tags. These tags must
                    // be present, because the cast and the equals call below would throw on null.
                    int AvatarsType = (Integer) v.getTag(R.id.avatars_type);
                    String AvatarsId = (String) v.getTag(R.id.avatars_Id);
                    // Set when the avatar belongs to the logged-in user, so the help list screen
                    // can tell it is showing the user's own entries.
                    boolean is_mine = AvatarsId.equals(sharepreferenceUser.getClientID());
                    // Types 1 and 3 open the member's help list, and type 2 opens the counselor's
                    // personal page.
                    if (AvatarsType == 1 || AvatarsType == 3) {
                        iIntent = new Intent(ArticleDetailsActivity.this, MyHelpListActivity.class);
                        iIntent.putExtra(CST.MEMBER_ID, AvatarsId);
                        iIntent.putExtra(CST.IS_MY_HELP, is_mine);
                    } else if (AvatarsType == 2) {
                        iIntent = new Intent(ArticleDetailsActivity.this, CounselorPersonActivity.class);
                        iIntent.putExtra(CST.CONSULTANT_ID, AvatarsId);
                    }
                    startActivity(iIntent);
                    break;
                case R.id.tv_reply:// 点击回复
                    reply_nickName = (String) v.getTag(R.id.Reply_name);// 要回复人的昵称
                    parent_id = (Integer) v.getTag(R.id.Parent_Id);// 评论Id
                    // A direct reply to a top-level comment sends "0" as the replied-to user.
                    reply_id = "0";// 要回复人ClientID 新发表的评论没有回复人，填0值
                    Position = (Integer) v.getTag(R.id.Position);// 位置
                    reply_type = (Integer) v.getTag(R.id.Reply_type);// 回复人的类型
                    // When the user is not logged in, the reply panel does not open, but the
                    // fields above have still been overwritten.
                    if (UserApi.isLogin(ArticleDetailsActivity.this, "请先登录再回复")) {// 验证是否登录
                        ClickReply();
                    }
                    // ClickReply has already put the nickname into the hint. Clearing it here
                    // means a reply sent from this button is stored locally with an empty
                    // reply_nickname.
                    reply_nickName = "";// 清空回复人昵称
                    break;

                // A tap on an existing reply targets that reply's author within the same top-level
                // comment, at the parent row index from Parent_Position.
                case R.id.lt_reply_item:// 点击回复和自己人判断
                    reply_nickName = "";
                    parent_id = (Integer) v.getTag(R.id.Parent_Id);// 评论Id
                    reply_id = (String) v.getTag(R.id.Reply_Id);// 要回复人ClientID
                    int PositionSub = (Integer) v.getTag(R.id.Position);// child位置
                    reply_nickName = (String) v.getTag(R.id.Reply_name);
                    Position = (Integer) v.getTag(R.id.Parent_Position);
                    reply_type = (Integer) v.getTag(R.id.Reply_type);// 回复人的类型
                    if (UserApi.isLogin(ArticleDetailsActivity.this, "请先登录再回复")) {// 验证是否登录
                        // Tapping one of your own replies does nothing, so users cannot reply to
                        // themselves this way.
                        if (!reply_id.equals(sharepreferenceUser.getClientID())) {
                            ClickReply();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

	/**
	 * 点击评论
	 */
	private void ClickComment() {
		// Opens the top comment panel only for logged-in users, and hides the reply panel so that
		// just one input is visible.
		if (UserApi.isLogin(ArticleDetailsActivity.this, "请先登录再评论")) {
			mFrame_buttom.setVisibility(View.GONE);
			mLt_input_reply.setVisibility(View.GONE);// 隐藏回复容器
			mLt_input.setVisibility(View.VISIBLE);
			// Focus must be allowed and requested before showSoftInput, otherwise the keyboard has
			// no target.
			mEt_input.setFocusable(true);
			mEt_input.setFocusableInTouchMode(true);
			mEt_input.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) mEt_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(mEt_input, 0);
		}
	}

	/**
	 * 点击回复
	 */
	private void ClickReply() {
		mFrame_buttom.setVisibility(View.GONE);// 隐藏底部按钮区域
		mLt_input_reply.setVisibility(View.VISIBLE);// 显示回复容器
		mLt_input.setVisibility(View.GONE);// 隐藏评论容器

		// 显示回复人的昵称
		if (!TextUtils.isEmpty(reply_nickName)) {
			// For example, replying to a user named Lin shows the hint "回复 Lin:". With no name,
			// the hint is blank.
			mEt_input_reply.setHint("回复 " + reply_nickName + ":");
		} else {
			mEt_input_reply.setHint("");
		}

		// 显示软件盘
		mEt_input_reply.setFocusable(true);
		mEt_input_reply.setFocusableInTouchMode(true);
		mEt_input_reply.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) mEt_input_reply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mEt_input_reply, 0);
	}

    /**
     * 监听返回键，关闭输入框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 物理返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // 关闭评论框
            if (mLt_input.getVisibility() == View.VISIBLE) {
                // The first back press closes an open input panel and is consumed. Only a press
                // with both panels closed reaches the default handling and onBackPressed.
                mFrame_buttom.setVisibility(View.VISIBLE);
                mLt_input.setVisibility(View.GONE);
                mLt_input_reply.setVisibility(View.GONE);
                return true;
            }
            // 关闭回复框
            if (mLt_input_reply.getVisibility() == View.VISIBLE) {
                mFrame_buttom.setVisibility(View.VISIBLE);
                mLt_input.setVisibility(View.GONE);
                mLt_input_reply.setVisibility(View.GONE);
                return true;
            }
        }
        // Other keys, and the back key when no panel is open, fall through to the default Activity
        // handling.
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * 发表评论
	 * 接口参数：s_id,article_id,content,reply_ucode,parent_id
	 */
	private void startCommnet() {
		if (UserApi.isLogin(ArticleDetailsActivity.this, "请先登录再评论")) {
			// The text is trimmed, so input made only of whitespace counts as empty and triggers
			// the toast below.
			final String Content = mEt_input.getText().toString().trim();// 获取评论内容
            if (!TextUtils.isEmpty(Content)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(CST.JSON_SESSIONID, SessionId);
                map.put(CST.JSON_ARTICLE_ID, new StringBuilder().append(Article_id).toString());
                map.put(CST.JSON_CONTENT, Content);
                // A top-level comment sends an empty reply target and parent id. StartReply uses
                // the same endpoint with both filled in.
                map.put(CST.JSON_REPLY_UCODE, "");
                map.put(CST.JSON_PARENT_ID, "");
                WebServiceUtil wbs = new WebServiceUtil();
                wbs.loadingHint = "正在发表评论";
                wbs.getJsonFormNet(this, map, "https://www.site.example/api/article/comment", true, new WebServiceUtil.HttpCallBack() {
                    @Override
                    public void callback(String json) {
                        CommentBean commentbean = new JSONUtil<CommentBean>().JsonStrToObject(json, CommentBean.class);
                        if (commentbean != null) {
                            if (commentbean.status == 0) {
                                Validate.Toast(ArticleDetailsActivity.this, "评论成功!");
                                mEt_input.setText("");// 清空内容
                                mFrame_buttom.setVisibility(View.VISIBLE);
                                mLt_input.setVisibility(View.GONE);
                                mLt_input_reply.setVisibility(View.GONE);
                                String add_time = Validate.getTodayExactToMin();// 获取当前时间
                                // The avatar path is built from the locally stored head image
                                // name, not taken from the server response.
                                String avatars = CST.HeadUrl + CST.UserHeadName + ".JPEG";// 头像路径
                                String nickname = new SharePreferencesUser(ArticleDetailsActivity.this).getUserNickName();
                                IndexBean.Comment comment = new IndexBean.Comment();
                                comment.avatars = avatars;
                                comment.add_time = add_time;
                                comment.nickname = nickname;
                                comment.content = Content;
                                comment.ucode = sharepreferenceUser.getClientID();
                                // Type 3 is the same value that the avatar handler maps to the
                                // member help list.
                                comment.type = 3;
                                comment.id = commentbean.id;
                                // Inserted at index 1, just after the URL placeholder, so the
                                // newest comment appears first without reloading the page.
                                mList.add(1, comment);
                                articleDetailsAdapter.notifyDataSetChanged();
                                // Scrolls toward the list position where the new comment was
                                // inserted.
                                mPull_listview.smoothScrollToPosition(2);
                            } else {
                                // On a non-zero status the server's message is shown and the panel
                                // stays open with its text. A null parse result shows nothing.
                                Validate.Toast(ArticleDetailsActivity.this, commentbean.msg);
                            }
                        }
                    }
                });
            } else {
                Validate.Toast(ArticleDetailsActivity.this, "评价内容不能为空!");
            }
		}
	}

	// 回复
	// 接口参数 article_id,parent_id,content,reply_ucode(被回复人ClientID),s_id
	private void StartReply() {
		if (UserApi.isLogin(ArticleDetailsActivity.this, "请先登录再回复")) {
			final String ReplyContent = mEt_input_reply.getText().toString().trim();// 获取评论内容

            if (!TextUtils.isEmpty(ReplyContent)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(CST.JSON_SESSIONID, SessionId);
                map.put(CST.JSON_ARTICLE_ID, new StringBuilder().append(Article_id).toString());
                // parent_id and reply_id are the values captured when the reply panel was opened.
                map.put(CST.JSON_PARENT_ID, new StringBuilder().append(parent_id).toString());
                map.put(CST.JSON_CONTENT, ReplyContent);
                map.put(CST.JSON_REPLY_UCODE, reply_id);
                WebServiceUtil wbs = new WebServiceUtil();
                wbs.loadingHint = "正在发表回复";
                wbs.getJsonFormNet(this, map, "https://www.site.example/api/article/comment", true, new WebServiceUtil.HttpCallBack() {
                    @Override
                    public void callback(String json) {
                        CommentBean commentBean = new JSONUtil<CommentBean>().JsonStrToObject(json, CommentBean.class);
                        if (commentBean != null && commentBean.status == 0) {
                            mEt_input_reply.setText("");// 清空内容
                            mFrame_buttom.setVisibility(View.VISIBLE);
                            mLt_input.setVisibility(View.GONE);
                            mLt_input_reply.setVisibility(View.GONE);
                            IndexBean.ReplyComment replycomment = new IndexBean.ReplyComment();
                            replycomment.content = ReplyContent;
                            // The local time is formatted as "MM-dd HH:mm", so March 5 at 14:07
                            // becomes "03-05 14:07".
                            replycomment.add_time = Validate.getNowTimeCustomFormat("MM-dd HH:mm");
                            replycomment.nickname = sharepreferenceUser.getUserNickName();
                            replycomment.reply_nickname = reply_nickName;
                            replycomment.ucode = sharepreferenceUser.getClientID();
                            // The id returned by the server for this reply is stored in parent_id.
                            replycomment.parent_id = commentBean.id;
                            replycomment.type = 1;
                            replycomment.reply_ucode = reply_id;
                            replycomment.reply_type = reply_type;
                            // Appends to the reply list of the comment at Position, the index
                            // captured when the panel was opened. A failed request leaves the
                            // panel open and changes nothing.
                            mList.get(Position).comment.add(replycomment);
                            articleDetailsAdapter.notifyDataSetChanged();
                        }

                    }
                });
            } else {
                Validate.Toast(ArticleDetailsActivity.this, "评价内容不能为空!");
            }
		}
	}

	@SuppressWarnings("deprecation")
	private void initWeb(WebView wv) {
		// Stored for error display, while onReceivedError below loads an empty document instead.
		errorHtml = "<html><body><h1></h1></body></html>";
		settings = wv.getSettings();
		// JavaScript is required for the resize call made in onPageFinished.
		settings.setJavaScriptEnabled(true);// 支持js
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		settings.setSupportZoom(false);// 不用缩放
		settings.setDomStorageEnabled(true);
		// 8 * 1024 * 1024 = 8388608 bytes.
		settings.setAppCacheMaxSize(8 * 1024 * 1024);// 缓存最大可以为8M

		// 设置缓存路径
		String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(appCacheDir);
		// Pages are always fetched from the network, so each reload shows current content.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存不启动

		settings.setBuiltInZoomControls(true);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 优先使用单列排版

		wv.requestFocus();
		// A transparent colour plus a background whose alpha is set to 0 lets the activity
		// background show through the page.
		wv.setBackgroundColor(0);// 设置背景色
		wv.setBackgroundResource(R.drawable.alphewhiterounded_half_bg);
		wv.getBackground().setAlpha(0);

		// 使用自定义的WebViewClient
		wv.setWebViewClient(new webViewClient());
		
		// 开启硬件加速
		wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// initWebView installs its own chrome client right after calling this method, and that
		// later client is the one kept.
		wv.setWebChromeClient(new WebChromeClient() {
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
				view.draw(new Canvas());
			}

			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	// 继承webViewClient监听webView
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("shouldOverrideUrlLoading：   " + url);
			// The "tel:" prefix is stripped and added back, and the number opens in the dialer so
			// the user confirms the call. Returning true stops the WebView from loading the URL.
			if (url.startsWith("tel:")) {// 点击打电话
				String Num = url.substring(4,url.length());
				
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Num));
				// NEW_TASK lets the dialer start in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);                                                              
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			System.out.println("onPageFinished:   " + url);
			// The first finished load triggers exactly one reload. Because the flag is set before
			// reloading, the reload's own finish skips this branch.
			if (!isWebReflesh) {
				isWebReflesh = true;
				view.reload();
			}

			Validate.closeLoadingDialog();// 关闭加载框
			// Sends the body height back to native code through the "MyApp" interface on every
			// finished load, reloads included.
			view.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书无效时不继续加载
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the failed page with an empty document so the WebView's default error page
			// is not shown.
			view.loadData("", "text/html", "UTF-8");
		}
	}

	// 刷新
	public void onRefresh() {
	}

	// 加载更多
	public void onLoadMore() {
		// Ignored while a request is running. Otherwise it schedules the next page after 500 ms on
		// mHandler, which dataHandler created in onCreate.
		if (canLoadData) {
			isMore = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Later pages load without the blocking dialog, and the page number goes up by
					// 1, from 1 to 2 on the first load-more.
					openDialog = false;
					page++;
					startGetData();
				}
			}, 500);
		}
	}

	// 处理数据
	private void dataHandler() {
		// The handler is created on the main thread during onCreate, so runnables posted by
		// onLoadMore run on the UI thread. It handles no message types.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				default:
					break;
				}
			}
		};
	}

	// 用户返回键
	public void onBackPressed() {
		// backActivity runs with the is_back flag before the default back handling finishes the
		// activity.
		UserApi.backActivity(this, is_back);
		super.onBackPressed();
	}
}
