/*
 * Shows one community post, chosen by an id from the launching intent, with its paged comments,
 * nested replies, likers and a collect-or-delete button, and lets the user comment, reply, like,
 * report and share. The screen first fills from a local FinalDb cache keyed by the post id. When
 * online it then requests page 1 from the server, rebuilds the list and rewrites the cache on a
 * background thread. In the comment list the post itself sits at index 0 and comments follow it.
 * The adapter sends row clicks back through one shared listener that reads view tags, and a reply
 * click stores its target in fields that are read later when the reply is sent.
 */
package com.zaltevel.cloudtree.user.seekhelp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.SeekHelpDetailsAdapter;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.bean.CommentBean;
import com.zaltevel.cloudtree.bean.CommunityListBean;
import com.zaltevel.cloudtree.bean.SeekHelpDetailsBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.dialogeffects.BaseEffects;
import com.zaltevel.cloudtree.dialogeffects.Effectstype;
import com.zaltevel.cloudtree.photo.zoom.ViewManyPicturesActivity;
import com.zaltevel.cloudtree.photo.zoom.ViewPictureActivity;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.share.ShareDialog;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 个人动态详情页
 */
public class SeekHelpDetailsActivity extends Activity implements XListView.IXListViewListener {
    /**
     * Pull-to-refresh is switched off in setView, so new data arrives only through load-more,
     * which calls onLoadMore.
     */
    private XListView xlistview;
    private boolean openDialog = true;
    /**
     * Post id from the intent extra CST.HOLLOWID, or 0 when the extra is absent; it keys every
     * server request and every cache query.
     */
    private int hollowId;// hollow_id
    private FrameLayout frameButtom;
    private EditText et_comment, et_input;
    private LinearLayout ltInput, ltShare, ltCallConsult, lt_like, lt_top_bar;//lt_like:收藏按钮；ltCallConsult:咨询按钮；ltInput:输入框区域；ltShare:分享按钮；
    private RelativeLayout ltComment;
    private TextView mImg_comment;
    private ImageView img_like, menu_top_right;
    private View viewLine;
    /**
     * Server page number: page 1 replaces the whole list and the cache, and larger pages append.
     * onLoadMore increments it and onRefresh resets it to 1.
     */
    private int page = 1;
    /**
     * Set from the Position tag for a direct reply and from the Parent_Position tag for a reply to
     * a reply, so it always names a top-level comment index in listComment; StartReply adds the
     * new reply to that comment's nested list.
     */
    private int Position;// 被评论内容的所在位置(更新评论列表时使用到)
    /**
     * Sent as CST.JSON_PARENT_ID by StartReply; it comes from the Parent_Id tag of the tapped row.
     */
    private int parent_id;// 回复父类id
    /**
     * Index 0 holds a Comment built from the post itself, comments follow it, and comments posted
     * from this screen are inserted at index 1. The adapter is built on this same list, so
     * in-place changes appear after notifyDataSetChanged.
     */
    private List<SeekHelpDetailsBean.Comment> listComment = new LinkedList<SeekHelpDetailsBean.Comment>();
    private String title, content;// 分享内容所需参数
    /**
     * Passed as the fourth argument of getJsonFormNet in startGetInfo. It stays true only for a
     * first request made with nothing cached, and is set to false after cached data is shown and
     * before each refresh or load-more.
     */
    private boolean isOpen = true;// 默认打开
    private SharePreferencesUser sharepreferenceUser;
    private String SessionId;
    private boolean isOpenKey = true;
    private boolean isMore = false;
    /**
     * Latest parsed server response. SaveData reads this field from its background thread.
     */
    private SeekHelpDetailsBean seekhelpdetailsbean;
    /**
     * Created in setView; the delete, refresh and load-more handlers post delayed work to it, so
     * it must exist before any of them run.
     */
    private Handler mHandler;
    private LinearLayout mLt_input_reply;// reply input
    private EditText mEt_input_reply;// reply edit
    private String reply_nickName;// reply nick name
    /**
     * Sent as the reply code. It is "0" for a direct reply to a top-level comment and the tagged
     * Reply_Id of the answered reply otherwise.
     */
    private String reply_id;// reply id
    /**
     * First picture of the post, taken from the server or rebuilt from cached Pics rows. When it
     * is empty, the share dialog uses a fixed logo image.
     */
    private String picUrl;// share icon pic
    private RelativeLayout mLt_comment_reply;
    private TextView mImg_comment_reply;
    /**
     * Both are 0 or 1 and come from the server or the cached post row. judgeCollect and judgeisZan
     * draw from them, so they must be assigned before those calls.
     */
    private int is_Collect, is_Zan;// 是否收藏，是否点赞
    /**
     * Like count shown beside the heart; the like handler raises it at once and lowers it again if
     * the request fails.
     */
    private int Zans;// 点赞数
    /**
     * Copied from the Reply_type tag of the tapped row into the locally built reply.
     */
    private int reply_type; // 回复类型
    private SeekHelpDetailsAdapter seekhelpdetailsAdapter;
    /**
     * Opened on "Detail.db". It holds Comment, ReplyComment and Pics rows, each tagged with
     * hollow_id so that all rows of one post can be found and deleted together.
     */
    private FinalDb seekhelpDetailsDb;// 存储列表数据
    private boolean isMyHelp;
    private TextView tv_close, tv_close_reply;
    /**
     * Shared with the adapter. The like handler edits it in place and startGetInfo replaces its
     * contents.
     */
    private List<CommunityListBean.Avatars_list> ListAva = new ArrayList<CommunityListBean.Avatars_list>();// 点赞人列表
    /**
     * Replaced each time ShowSortDialog inflates a new popup.
     */
    private LinearLayout lt_report;// 举报布局
    private TextView tv_thumb_up_num;//点赞的人数
    private ImageView img_thump_up;//点赞图片按钮
    private View view_popup;
    /**
     * Author code of the post, from the server or the cached post row; fillDate shows the report
     * menu only when it differs from the current client id.
     */
    private String Ucode;

    /**
     * Created in ShowSortDialog and dismissed when fadeOut's animation ends, so fadeOut needs a
     * popup that has already been created.
     */
    private PopupWindow ReportPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_details);
        initActivity();
    }

    @Override
    protected void onPause() {
        // Statistics hooks from UserApi wrap the pause and resume of this screen.
        UserApi.setUmengStaticOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        UserApi.setUmengStaticOnResume(this);
        // Re-read on every resume so that a login made on another screen is used by later
        // requests.
        SessionId = sharepreferenceUser.GetSessionId();
        super.onResume();
    }

    private void initActivity() {
        sharepreferenceUser = new SharePreferencesUser(SeekHelpDetailsActivity.this);
        seekhelpDetailsDb = FinalDb.create(SeekHelpDetailsActivity.this, "Detail.db");
        SessionId = sharepreferenceUser.GetSessionId();
        // Must run before judgeDisplayData, because the cache query and the first request both use
        // hollowId.
        getHollowId();
        TopBar.back(this);

        // 设置标题栏
        TopBar.setTitle(this, "动态详情");
        lt_top_bar = (LinearLayout) this.findViewById(R.id.lt_top_bar);

        // Must run before judgeDisplayData: the cached-data path sets images on views found here
        // and uses xlistview and mHandler, which setView creates.
        findView();
        judgeDisplayData();
        // The comment input starts hidden and the bottom action bar stays visible.
        ltInput.setVisibility(View.GONE);
        // Sets the shared static flag CST.ISPLAY; nothing in this class reads it.
        CST.ISPLAY = true;
    }

    // --------------------------------Get HollowId---------------------------------//
    private int type;

    private void getHollowId() {
        Intent intent = getIntent();
        hollowId = intent.getIntExtra(CST.HOLLOWID, 0);
        // A type of 1 makes fillDate scroll the list to position 2; any other value, including the
        // default 0, leaves the list at the top.
        type = intent.getIntExtra(CST.JSON_TYPE, 0);
    }

    private void findView() {
        menu_top_right = (ImageView) findViewById(R.id.img_menu_top_right);
        // Only the icon is set here; the button stays without a click listener until fillDate
        // finds the post belongs to someone else.
        menu_top_right.setImageDrawable(getResources().getDrawable(R.drawable.icon_detail_more));
        tv_thumb_up_num = (TextView) findViewById(R.id.tv_thumb_up_num);
        img_thump_up = (ImageView) findViewById(R.id.img_thump_up);


        et_comment = (EditText) findViewById(R.id.et_comment);
        lt_like = (LinearLayout) findViewById(R.id.lt_like);
        img_like = (ImageView) findViewById(R.id.img_like);
        ltShare = (LinearLayout) findViewById(R.id.lt_share);
        ltShare.setVisibility(View.VISIBLE);
        ltCallConsult = (LinearLayout) findViewById(R.id.lt_call_consult);
        // The share button is shown and the consult button is hidden on this screen.
        ltCallConsult.setVisibility(View.GONE);

        viewLine = findViewById(R.id.view_line_vertical);
        viewLine.setVisibility(View.VISIBLE);
        // ----------------------------Comment--------------------------//
        ltInput = (LinearLayout) findViewById(R.id.lt_input);
        et_input = (EditText) findViewById(R.id.et_input);
        frameButtom = (FrameLayout) findViewById(R.id.frame_buttom);
        // et_comment works as a button that opens the real input panel; it is not where the text
        // is typed.
        et_comment.setOnClickListener(mOnclickListener);

        ltComment = (RelativeLayout) findViewById(R.id.lt_comment);
        mImg_comment = (TextView) findViewById(R.id.img_comment);
        tv_close_reply = (TextView) findViewById(R.id.tv_close_reply);
        tv_close = (TextView) findViewById(R.id.tv_close);
        mImg_comment.setOnClickListener(mOnclickListener);
        ltShare.setOnClickListener(mOnclickListener);
        // ----------------------------Reply-----------------------------//
        mLt_input_reply = (LinearLayout) findViewById(R.id.lt_input_reply);
        mEt_input_reply = (EditText) findViewById(R.id.et_input_reply);
        mLt_comment_reply = (RelativeLayout) findViewById(R.id.lt_comment_reply);
        mImg_comment_reply = (TextView) findViewById(R.id.img_comment_reply);
        mImg_comment_reply.setOnClickListener(mOnclickListener);
        tv_close_reply.setOnClickListener(mOnclickListener);
        tv_close.setOnClickListener(mOnclickListener);
        // --------------------------ListView--------------------------//
        setView();
    }

    /******************************
     * 页面与列表项的点击处理
     ******************************/
    View.OnClickListener mOnclickListener = new View.OnClickListener() {

        // One listener serves the page's buttons and the adapter's rows. Row views carry their
        // data in tags keyed by resource ids, and each case casts them back.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_comment:// 打开评论区域
                    // NotGetData is true once cached or network data is present; until then a
                    // toast is shown and the comment panel does not open.
                    if (NotGetData) {
                        openComment();
                    } else {
                        Validate.Toast(SeekHelpDetailsActivity.this, "网络异常，请连接后重试");
                    }
                    break;
                case R.id.lt_share:
                    if (NotGetData) {
                        UMImage umImage;
                        // Uses the post's first picture as the share image when one is known, and
                        // a fixed logo otherwise.
                        if (!Validate.IsEmpty(picUrl)) {
                            umImage = new UMImage(SeekHelpDetailsActivity.this, picUrl);
                        } else {
                            umImage = new UMImage(SeekHelpDetailsActivity.this, "http://dev2.img-host.example/img/logo64-64.png");
                        }
                        // The share link is a fixed base URL followed by hollowId, with the title
                        // and content from the latest cached or server data.
                        ShareDialog shareDialog = new ShareDialog(SeekHelpDetailsActivity.this, title, content,
                                "http://www.app-service.example/api/index/hollow_content/id/" + hollowId, umImage);
                        // A separate fixed image is set on the dialog's picSina field before it
                        // opens.
                        shareDialog.picSina = new UMImage(SeekHelpDetailsActivity.this, "http://dev2.img-host.example/img/weibo-share.jpg");
                        shareDialog.openDialog();
                    } else {
                        Validate.Toast(SeekHelpDetailsActivity.this, "网络异常，请连接后重试");
                    }
                    break;

                // 评论布局取消
                case R.id.tv_close:
                    // 评论框布局显示状态下,点击取消键
                    if (ltInput.getVisibility() == View.VISIBLE) {
                        frameButtom.setVisibility(View.VISIBLE);
                        ltInput.setVisibility(View.GONE);
                        mLt_input_reply.setVisibility(View.GONE);
                    }
                    et_input.setText("");
                    et_input.clearFocus();

                    InputMethodManager im = (InputMethodManager) et_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    im.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
                    break;

                case R.id.img_comment:
                    startComment();
                    break;
                case R.id.img_comment_reply:
                    StartReply();
                    break;
                case R.id.tv_close_reply:
                    // 回复布局显示状态下,点击取消键
                    if (mLt_input_reply.getVisibility() == View.VISIBLE) {
                        frameButtom.setVisibility(View.VISIBLE);
                        ltInput.setVisibility(View.GONE);
                        mLt_input_reply.setVisibility(View.GONE);
                    }
                    mEt_input_reply.setText("");
                    mEt_input_reply.clearFocus();

                    InputMethodManager inputManager = (InputMethodManager) mEt_input_reply.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(mEt_input_reply.getWindowToken(), 0);
                    break;
                case R.id.img_menu_top_right:
                    ShowSortDialog(SeekHelpDetailsActivity.this);

                    break;
                // Call consult btn
                case R.id.img_consult_way:
                    // These tags are set by the adapter. Unboxing a missing Integer or Float tag
                    // throws, so every tag read here must be present on the view.
                    int State = (Integer) v.getTag(R.id.consultState);
                    ConsultId = (String) v.getTag(R.id.ConsultantId);
                    float price = (Float) v.getTag(R.id.PRICE);
                    int cert_status = (Integer) v.getTag(R.id.CERT_STATUS);
                    String price2 = (String) v.getTag(R.id.PRICE2);
                    String avatars = (String) v.getTag(R.id.AVATARS);
                    String Certificate = (String) v.getTag(R.id.Certificate);
                    String NickName = (String) v.getTag(R.id.NickName);
                    UserApi.ConsultWaySelect(SeekHelpDetailsActivity.this, State, ConsultId, price, price2, cert_status, avatars, Certificate, NickName);
                    break;
                case R.id.img_head:
                    // 用户头像点击放大事件
                    String headpathUrl = (String) v.getTag(R.id.Picture_url);
                    Intent intentViewPicture = new Intent(SeekHelpDetailsActivity.this, ViewPictureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(CST.PIC_PATH, headpathUrl);
                    intentViewPicture.putExtras(bundle);
                    startActivity(intentViewPicture);
                    break;
                case R.id.img_head_pic:
                    ConsultType = (Integer) v.getTag(R.id.ConsultantType);
                    ConsultId = (String) v.getTag(R.id.ConsultantId);
                    // Compares the poster's code with the current client id and passes the result
                    // on, so the next screen knows whether it shows the user's own posts.
                    boolean is_my = ConsultId.equals(sharepreferenceUser.getClientID());

                    Intent consultIntent = null;

                    // Consultant type 1 opens the member's post list and type 2 opens the
                    // counselor profile.
                    if (ConsultType == 1) {
                        consultIntent = new Intent(SeekHelpDetailsActivity.this, MyHelpListActivity.class);
                        consultIntent.putExtra(CST.MEMBER_ID, ConsultId);
                        consultIntent.putExtra(CST.IS_MY_HELP, is_my);
                    } else if (ConsultType == 2) {
                        consultIntent = new Intent(SeekHelpDetailsActivity.this, CounselorPersonActivity.class);
                        consultIntent.putExtra(CST.CONSULTANT_ID, ConsultId);
                    }

                    startActivity(consultIntent);
                    break;
                case R.id.tv_reply:
                    // A direct reply to a top-level comment: the nickname is used only for the
                    // input hint.
                    reply_nickName = (String) v.getTag(R.id.Reply_name);
                    parent_id = (Integer) v.getTag(R.id.Parent_Id);
                    // "0" marks a reply that targets no particular person.
                    reply_id = "0";
                    Position = (Integer) v.getTag(R.id.Position);
                    reply_type = (Integer) v.getTag(R.id.Reply_type);
                    if (UserApi.isLogin(SeekHelpDetailsActivity.this, "请先登录再回复")) {
                        ClickReply();
                    }
                    // Cleared after ClickReply has already used it for the hint, so a locally
                    // added direct reply gets an empty reply_nickname.
                    reply_nickName = "";
                    break;
                case R.id.ava_img_head:
                    // 点赞人 头像
                    Intent intent = null;
                    int AvatarsType = (Integer) v.getTag(R.id.avatars_type);
                    String AvatarsId = (String) v.getTag(R.id.avatars_Id);
                    boolean is_mine = AvatarsId.equals(sharepreferenceUser.getClientID());
                    // Types 1 and 3 both open the member list; 3 is also the type the like handler
                    // gives the user's own avatar.
                    if (AvatarsType == 1 || AvatarsType == 3) {
                        intent = new Intent(getApplication(), MyHelpListActivity.class);
                        intent.putExtra(CST.MEMBER_ID, AvatarsId);
                        intent.putExtra(CST.IS_MY_HELP, is_mine);

                    } else if (AvatarsType == 2) {
                        intent = new Intent(getApplication(), CounselorPersonActivity.class);
                        intent.putExtra(CST.CONSULTANT_ID, AvatarsId);
                    }
                    startActivity(intent);
                    break;
                // View Pictures action
                case R.id.iv_image: {
                    // Copies the tagged list into an ArrayList, because putStringArrayListExtra
                    // takes only an ArrayList.
                    List<String> mList = (List<String>) v.getTag(R.id.Picture_url);
                    int Position = (Integer) v.getTag(R.id.Position);
                    ArrayList<String> arrayList = new ArrayList<String>();
                    arrayList.addAll(mList);
                    Intent picsintent = new Intent(SeekHelpDetailsActivity.this, ViewManyPicturesActivity.class);
                    picsintent.putStringArrayListExtra(CST.PicturesZoom, arrayList);
                    picsintent.putExtra(CST.Position, Position);
                    startActivity(picsintent);
                    break;
                }
                case R.id.lt_reply_item:
                    reply_nickName = "";
                    parent_id = (Integer) v.getTag(R.id.Parent_Id);
                    // Code of the author of the reply being answered; it is sent as the reply code
                    // and is compared with the user's own id below.
                    reply_id = (String) v.getTag(R.id.Reply_Id);
                    LogUtil.LogE("reply_id", reply_id);
                    int AS = (Integer) v.getTag(R.id.Position);
                    reply_nickName = (String) v.getTag(R.id.Reply_name);
                    // Takes the parent comment's index, not the row's own position, so the new
                    // reply joins the parent's nested list.
                    Position = (Integer) v.getTag(R.id.Parent_Position);
                    reply_type = (Integer) v.getTag(R.id.Reply_type);
                    // Tapping one's own reply does nothing, because reply_id equals the current
                    // client id.
                    if (UserApi.isLogin(SeekHelpDetailsActivity.this, "请先登录再回复")
                            && !sharepreferenceUser.getClientID().equals(reply_id)) {
                        ClickReply();
                    }

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 收藏监听
     */
    View.OnClickListener mOnClickCollect = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The heart icon flips at once, but only while online. is_Collect changes only when
            // the callback reports success. Example: is_Collect is 0 and the user taps while
            // online; the icon shows collected and COLLECT_ADD is sent. On success is_Collect
            // becomes 1 and the next tap sends COLLECT_DELETE; on failure it stays 0 and the next
            // tap sends add again.
            if (UserApi.isLogin(SeekHelpDetailsActivity.this, "您尚未登录,请登录后重试")) {
                if (is_Collect == 0) {
                    if (NetWorkManager.isOnLine(SeekHelpDetailsActivity.this)) {
                        img_like.setImageResource(R.drawable.ic_collect);
                    }
                    HelpCenterApi.collectHandler(SeekHelpDetailsActivity.this, SessionId, hollowId, HelpCenterApi.COLLECT_TYPE_DYNAMIC, HelpCenterApi.COLLECT_ADD, false, new HelpCenterApi.CollectResult() {
                        @Override
                        public void callback(boolean ret) {
                            if (ret) {
                                is_Collect = 1;
                            }
                        }
                    });
                } else {
                    if (NetWorkManager.isOnLine(SeekHelpDetailsActivity.this)) {

                        img_like.setImageResource(R.drawable.ic_collect_no);
                    }
                    HelpCenterApi.collectHandler(SeekHelpDetailsActivity.this, SessionId, hollowId, HelpCenterApi.COLLECT_TYPE_DYNAMIC, HelpCenterApi.COLLECT_DELETE, false, new HelpCenterApi.CollectResult() {
                        @Override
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
     * 删除监听
     */
    View.OnClickListener mOnClickDelete = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Asks for confirmation with the given message. On status 0 it shows the server
            // message and closes the screen 1.5 seconds later through mHandler.
            UserApi.DeleteNotes(SeekHelpDetailsActivity.this, hollowId, "你确定要删除该条日志吗？", new UserApi.DeleteNoteListener() {

                @Override
                public void DeleteNoteResult(BaseBean result) {
                    if (result.status == 0) {
                        ToActivity.showWarnToast(SeekHelpDetailsActivity.this, result.msg);

                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                SeekHelpDetailsActivity.this.finish();
                            }
                        }, 1500);
                    }
                }
            });
        }
    };

    /******************************
     * 点赞与举报点击
     ******************************/
    View.OnClickListener BtOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_thump_up:
                    if (UserApi.isLogin(SeekHelpDetailsActivity.this, "未登录")) {

                        // The like is applied before the request. Example: Zans is 4, so tapping
                        // shows 5, sets the filled heart and puts the user's avatar first in the
                        // liker row; if the request fails the count returns to 4, the heart
                        // empties and the avatar is removed.
                        if (is_Zan == 0) {
                            is_Zan = 1;
                            Zans += 1;
                            judgeisZan();
                            // Kept final so the failure branch removes the same object it added.
                            final CommunityListBean.Avatars_list avatars = new CommunityListBean.Avatars_list();
                            avatars.avatars = CST.HeadUrl + CST.UserHeadName + ".JPEG";
                            avatars.ucode = sharepreferenceUser.getClientID();
                            avatars.nickname = sharepreferenceUser.getUserNickName();
                            avatars.type = 3;
                            ListAva.add(0, avatars);
                            seekhelpdetailsAdapter.notifyDataSetChanged();
                            // Sends type 3 and the post id as a string.
                            HelpCenterApi.ZanHandler(SeekHelpDetailsActivity.this, SessionId, 3, hollowId + "", false, new HelpCenterApi.ZanClickResult() {
                                @Override
                                public void callZanback(boolean ret, String result) {
                                    if (ret) {
                                        seekhelpdetailsAdapter.notifyDataSetChanged();
                                        Validate.Toast(getApplication(), "加心成功");
                                    } else {
                                        is_Zan = 0;
                                        Zans -= 1;
                                        ListAva.remove(avatars);
                                        judgeisZan();
                                        seekhelpdetailsAdapter.notifyDataSetChanged();
                                        Validate.Toast(getApplication(), result);
                                    }
                                }
                            });
                        } else {
                            // Once liked, a tap only shows this toast; no path here removes a
                            // like.
                            Validate.Toast(SeekHelpDetailsActivity.this, "您已加心");
                        }

                    }

                    break;

                case R.id.lt_report:// 举报消息
                    if (UserApi.isLogin(SeekHelpDetailsActivity.this, "未登录")) {

                        // Report request for this post with type "2"; the session is sent as
                        // stored.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put(CST.JSON_SESSIONID, SessionId);
                        map.put(CST.JSON_REPORT_ID, hollowId + "");
                        map.put(CST.JSON_TYPE, "2");
                        WebServiceUtil wbs = new WebServiceUtil();
                        wbs.getJsonFormNet(SeekHelpDetailsActivity.this, map, "https://www.app-service.example/api/main/report", true, new WebServiceUtil.HttpCallBack() {

                            @Override
                            public void callback(String json) {
                                BaseBean basebean = new JSONUtil<BaseBean>().JsonStrToObject(json, BaseBean.class);
                                if (basebean != null) {
                                    if (basebean.status == 0) {
                                        Validate.Toast(SeekHelpDetailsActivity.this, "举报成功");
                                    } else {

                                        Validate.Toast(SeekHelpDetailsActivity.this, basebean.msg);
                                    }

                                } else {
                                    Validate.Toast(SeekHelpDetailsActivity.this, "举报失败");
                                }
                                // The popup is animated away and dismissed whatever the report
                                // result, including when the response cannot be parsed.
                                fadeOut(lt_report);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set by the consult-button and head-picture clicks from the tapped row's tags.
     */
    private String ConsultId;// 根据ConsultId咨询类型而定 type2的时候传顾问id
    private int ConsultType;// 咨询类型（1：同学：2:顾问）

    /**
     * Creates mHandler; the refresh, load-more and delete paths post to it.
     */
    private void setView() {
        mHandler = new Handler();
        xlistview = (XListView) this.findViewById(R.id.pull_xlistview);
        xlistview.setPullRefreshEnable(false);
        // Load-more starts enabled, and startGetInfo and useCacheData then switch it off whenever
        // a page is shorter than CST.PAGE_COUNT.
        xlistview.setPullLoadEnable(true);
        xlistview.setAutoLoadEnable(true);
        xlistview.setXListViewListener(this);
    }

    /******************************
     * 填充数据
     ******************************/
    private void fillDate() {
        // A new adapter is built on each page-1 load. It receives listComment, ListAva and the
        // shared click listener, so later in-place list edits show after a notify.
        seekhelpdetailsAdapter = new SeekHelpDetailsAdapter(SeekHelpDetailsActivity.this, listComment, ListAva, mOnclickListener);
        seekhelpdetailsAdapter.notifyDataSetChanged();
        xlistview.setAdapter(seekhelpdetailsAdapter);
        if (type == 1) {
            xlistview.setSelection(2);
        }

        // The report menu is shown, with its listener, only when the author is known and is not
        // the current user; otherwise the button does nothing.
        if (!TextUtils.isEmpty(Ucode)) {
            boolean is_My = Ucode.equals(new SharePreferencesUser(SeekHelpDetailsActivity.this).getClientID());
            if (!is_My) {
                // 举报
                menu_top_right.setVisibility(View.VISIBLE);
                menu_top_right.setOnClickListener(mOnclickListener);
            }
        }

    }

    /******************************
     * 获取网络数据
     ******************************/
    private void startGetInfo() {
        // ----------------------------Main&Comment---------------------//
        Map<String, String> map = new HashMap<String, String>();
        // The session is added only when it is non-empty, so a logged-out user's request carries
        // no session key.
        if (!TextUtils.isEmpty(SessionId)) {
            map.put(CST.JSON_SESSIONID, SessionId);
        }
        map.put(CST.JSON_DISCUSS_ID, hollowId + "");
        WebServiceUtil wbs = new WebServiceUtil();
        // The page number is appended to the URL path.
        wbs.getJsonFormNet(SeekHelpDetailsActivity.this, map, "https://www.app-service.example/api/community/detail/p/" + page, isOpen, new WebServiceUtil.HttpCallBack() {

            @Override
            public void callback(String json) {
                // An unparsable response leaves the list unchanged and sets NotGetData to false,
                // which blocks commenting and sharing until a later success.
                seekhelpdetailsbean = new JSONUtil<SeekHelpDetailsBean>().JsonStrToObject(json, SeekHelpDetailsBean.class);
                if (seekhelpdetailsbean != null) {

                    is_Collect = seekhelpdetailsbean.is_collect;
                    is_Zan = seekhelpdetailsbean.is_zan;
                    Zans = seekhelpdetailsbean.zans;
                    // The likers are replaced only when the response contains a list; otherwise
                    // the current ones are kept.
                    if (seekhelpdetailsbean.avatars_list != null) {
                        ListAva.clear();
                        ListAva.addAll(seekhelpdetailsbean.avatars_list);
                    }
                    NotGetData = true;
                    Ucode = seekhelpdetailsbean.ucode;
                    // Called after is_Collect is updated, because judgeCollect draws the icon from
                    // it.
                    judgeCollect(seekhelpdetailsbean.is_my);// 判断收藏是否是自己的
                    judgeisZan();// 判断是否点赞
                    // Default page to get comment&Main info
                    if (page == 1) {
                        listComment.clear();
                        SeekHelpDetailsBean.Comment comment = new SeekHelpDetailsBean.Comment();
                        comment.avatars = seekhelpdetailsbean.avatars;
                        comment.add_time = seekhelpdetailsbean.add_time;
                        comment.title = seekhelpdetailsbean.title;
                        comment.topic_id = seekhelpdetailsbean.topic_id;
                        comment.topic_title = seekhelpdetailsbean.topic_title;
                        comment.pic = seekhelpdetailsbean.pic;
                        comment.voice = seekhelpdetailsbean.voice;
                        comment.content = seekhelpdetailsbean.content;
                        comment.nickname = seekhelpdetailsbean.nickname;
                        // Without pictures in the response, picUrl keeps any value it had from the
                        // cache.
                        if (seekhelpdetailsbean.pic != null && seekhelpdetailsbean.pic.length > 0) {
                            picUrl = seekhelpdetailsbean.pic[0];// first pic as share pic
                        }
                        title = seekhelpdetailsbean.title;
                        content = seekhelpdetailsbean.content;
                        comment.ucode = seekhelpdetailsbean.ucode;
                        listComment.add(comment);
                    }
                    if (seekhelpdetailsbean.comment != null) {
                        // page sit
                        if (seekhelpdetailsbean.comment.size() < CST.PAGE_COUNT) {
                            xlistview.setPullLoadEnable(false);
                        } else {
                            xlistview.setPullLoadEnable(true);
                        }
                        listComment.addAll(seekhelpdetailsbean.comment);
                    } else {
                        xlistview.setPullLoadEnable(false);
                    }

                    // Page 1 installs a new adapter and rewrites the cache; later pages give the
                    // adapter a copy of the whole list, including the post row.
                    if (page == 1) {
                        fillDate();
                        SaveData();
                    } else {
                        List<SeekHelpDetailsBean.Comment> mList = new LinkedList<SeekHelpDetailsBean.Comment>();
                        mList.addAll(listComment);
                        seekhelpdetailsAdapter.addData(mList);
                    }

                } else {
                    NotGetData = false;
                }
                // Stops the refresh and load-more indicators whatever the outcome.
                onLoad();
            }
        });
    }

    // ------------------------------Database------------------------------//
    private void SaveData() {
        // Runs on a worker thread. It first deletes every row tagged with this post, then saves
        // the post, its pictures, the comments and their replies. It is called only for page 1, so
        // the cache holds the post and its first page only.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // -----------Delete existing data-----------------//
                List<SeekHelpDetailsBean.ReplyComment> replyList = seekhelpDetailsDb.findAllByWhere(SeekHelpDetailsBean.ReplyComment.class, "hollow_id = " + hollowId);
                if (replyList.size() > 0) {
                    seekhelpDetailsDb.deleteByWhere(SeekHelpDetailsBean.ReplyComment.class, "hollow_id = " + hollowId);
                }

                List<SeekHelpDetailsBean.Comment> commentList = seekhelpDetailsDb.findAllByWhere(SeekHelpDetailsBean.Comment.class, "hollow_id = " + hollowId);
                if (commentList.size() > 0) {
                    seekhelpDetailsDb.deleteByWhere(SeekHelpDetailsBean.Comment.class, "hollow_id = " + hollowId);
                }

                List<SeekHelpDetailsBean.Pics> picsList = seekhelpDetailsDb.findAllByWhere(SeekHelpDetailsBean.Pics.class, "hollow_id = " + hollowId);
                if (picsList.size() > 0) {
                    seekhelpDetailsDb.deleteByWhere(SeekHelpDetailsBean.Pics.class, "hollow_id = " + hollowId);
                }

                // ------------Insert database---------------------//
                synchronized (SeekHelpDetailsActivity.this) {
                    // The post row carries the collect, like and ownership flags and the like
                    // count, which judgeDisplayData later reads from the first cached row.
                    SeekHelpDetailsBean.Comment comment = new SeekHelpDetailsBean.Comment();
                    comment.avatars = seekhelpdetailsbean.avatars;
                    comment.add_time = seekhelpdetailsbean.add_time;
                    comment.title = seekhelpdetailsbean.title;
                    comment.topic_id = seekhelpdetailsbean.topic_id;
                    comment.topic_title = seekhelpdetailsbean.topic_title;
                    comment.pic = seekhelpdetailsbean.pic;
                    comment.voice = seekhelpdetailsbean.voice;
                    comment.content = seekhelpdetailsbean.content;
                    comment.nickname = seekhelpdetailsbean.nickname;
                    comment.hollow_id = hollowId;
                    comment.is_collect = seekhelpdetailsbean.is_collect;
                    comment.is_my = seekhelpdetailsbean.is_my;
                    comment.ucode = seekhelpdetailsbean.ucode;
                    comment.is_zan = seekhelpdetailsbean.is_zan;
                    comment.zans = seekhelpdetailsbean.zans;
                    seekhelpDetailsDb.save(comment);
                }
                // save picture
                if (seekhelpdetailsbean.pic != null) {
                    for (int s = 0; s < seekhelpdetailsbean.pic.length; s++) {
                        SeekHelpDetailsBean.Pics Pic = new SeekHelpDetailsBean.Pics();
                        Pic.hollow_id = hollowId;
                        Pic.pic = seekhelpdetailsbean.pic[s];
                        seekhelpDetailsDb.save(Pic);
                    }

                }

                if (seekhelpdetailsbean.comment != null) {
                    int Size = seekhelpdetailsbean.comment.size();
                    for (int i = 0; i < Size; i++) {
                        // Tags each comment, and each nested reply, with the post id so that the
                        // next SaveData deletes them. These are the same objects shown in the
                        // list.
                        seekhelpdetailsbean.comment.get(i).hollow_id = hollowId;
                        seekhelpDetailsDb.save(seekhelpdetailsbean.comment.get(i));
                        if (seekhelpdetailsbean.comment.get(i).comment != null && seekhelpdetailsbean.comment.get(i).comment.size() > 0) {
                            int replySize = seekhelpdetailsbean.comment.get(i).comment.size();
                            for (int j = 0; j < replySize; j++) {
                                seekhelpdetailsbean.comment.get(i).comment.get(j).hollow_id = hollowId;
                                seekhelpDetailsDb.save(seekhelpdetailsbean.comment.get(i).comment.get(j));
                            }
                        }
                    }
                }
            }

        }).start();
    }

    /**
     * True once cached or network data is available, and false after a failed parse or when
     * nothing is cached offline; the comment and share clicks check it.
     */
    private boolean NotGetData = false;

    /**
     * 使用缓存模式吧获取数据填充进去
     */
    private void useCacheData(List<SeekHelpDetailsBean.Comment> mlist) {

        // page sit
        if (mlist.size() < CST.PAGE_COUNT) {
            // Load-more is enabled only when the cache holds at least CST.PAGE_COUNT rows.
            xlistview.setPullLoadEnable(false);
        } else {
            xlistview.setPullLoadEnable(true);
        }
        List<SeekHelpDetailsBean.ReplyComment> rlist;
        int size = mlist.size();
        for (int i = 0; i < size; i++) {
            // Replies are found by parent_id equal to each cached comment's id and appended to
            // that comment's nested list.
            rlist = seekhelpDetailsDb.findAllByWhere(SeekHelpDetailsBean.ReplyComment.class, "parent_id = " + mlist.get(i).id);
            if (rlist.size() > 0) {
                mlist.get(i).comment.addAll(rlist);
            }
        }
        // Pictures are loaded by post id and set on the first row, which this code treats as the
        // post.
        List<SeekHelpDetailsBean.Pics> pList = seekhelpDetailsDb.findAllByWhere(SeekHelpDetailsBean.Pics.class, "hollow_id = " + hollowId);
        if (pList.size() > 0) {
            int picSize = pList.size();
            String[] picArray = new String[picSize];
            for (int i = 0; i < picSize; i++) {
                picArray[i] = pList.get(i).pic;
            }
            mlist.get(0).pic = picArray;
            // The first cached picture becomes the share image.
            picUrl = picArray[0];// db share pic
        }
        listComment.addAll(mlist);
        // set default data for pramter
        Ucode = listComment.get(0).ucode;
        fillDate();
    }

    /**
     * 判断网络状态实现数据的显示与保存
     */
    private void judgeDisplayData() {
        // Cached rows for this post decide the start path: with a cache the screen shows it at
        // once and then refreshes when online; without one it needs the network.
        List<SeekHelpDetailsBean.Comment> CommentList = seekhelpDetailsDb.findAllByWhere(SeekHelpDetailsBean.Comment.class, "hollow_id = " + hollowId);
        // Judge data whether is exist
        if (CommentList.size() != 0) {
            useCacheData(CommentList);
            // Flags and texts are restored from the first cached row before judgeCollect and
            // judgeisZan draw them.
            is_Zan = CommentList.get(0).is_zan;
            Zans = CommentList.get(0).zans;
            title = CommentList.get(0).title;
            content = CommentList.get(0).content;
            is_Collect = CommentList.get(0).is_collect;
            judgeCollect(CommentList.get(0).is_my);// 判断收藏是否是自己的
            judgeisZan();
            NotGetData = true;
            // Cached content is already on screen, so the following request runs with isOpen set
            // to false.
            isOpen = false;
            // Judge is online whether to request data
            if (NetWorkManager.isOnLine(SeekHelpDetailsActivity.this)) {
                startGetInfo();// request data
            }
        } else {
            // Online
            if (NetWorkManager.isOnLine(SeekHelpDetailsActivity.this)) {
                startGetInfo();
            } else {
                // Offline with nothing cached: the list stays empty and comment and share clicks
                // only show a network toast.
                NotGetData = false;
            }
        }
    }

    /******************************
     * on Pull to refresh action
     ******************************/
    @Override
    public void onRefresh() {
        // Waits 500 ms, then reloads page 1, which replaces the list and rewrites the cache.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                isOpen = false;
                startGetInfo();
            }
        }, 500);
    }

    /******************************
     * on Pull to load action
     ******************************/
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Waits 500 ms, then asks for the next page; the response is appended by the page
                // branch of startGetInfo.
                page++;
                isOpen = false;
                startGetInfo();
            }
        }, 500);
    }

    /******************************
     * 获取完数据加载
     ******************************/
    private void onLoad() {
        // Stops both indicators, because a response may finish either a refresh or a load-more.
        xlistview.stopRefresh();
        xlistview.stopLoadMore();
    }

    // 对话框
    private void ShowSortDialog(Activity context) {
        // A new popup view is inflated on every tap, and lt_report is repointed to it.
        view_popup = context.getLayoutInflater().inflate(R.layout.report_dialog, null);
        lt_report = (LinearLayout) view_popup.findViewById(R.id.lt_report);
        // Full width and wrap-content height; the focusable flag lets the popup take touches and
        // the back key.
        ReportPop = new PopupWindow(view_popup, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // The report row slides in from the top over 400 ms.
        start(Effectstype.SlideFromTop, lt_report, 400);
        ReportPop.setOutsideTouchable(true);
        ReportPop.setFocusable(true);
        ReportPop.showAsDropDown(lt_top_bar);
        lt_report.setOnClickListener(BtOnclickListener);
        // A finger lift on the popup's root, in an area the report row does not handle, fades the
        // row out and dismisses the popup. Returning true consumes every touch that reaches the
        // root.
        view_popup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    fadeOut(lt_report);
                }
                return true;
            }
        });
    }

    /******************************
     * open comment area
     ******************************/
    private void openComment() {
        // After a successful login check, hides the bottom bar, shows the comment panel, focuses
        // the input and raises the keyboard.
        if (UserApi.isLogin(SeekHelpDetailsActivity.this, "请先登录再评论")) {
            frameButtom.setVisibility(View.GONE);
            ltInput.setVisibility(View.VISIBLE);
            et_input.setFocusable(true);
            et_input.setFocusableInTouchMode(true);
            et_input.requestFocus();

            InputMethodManager inputManager = (InputMethodManager) et_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_input, 0);
        }
    }

    /******************************
     * start comment action
     ******************************/
    private void startComment() {
        if (UserApi.isLogin(SeekHelpDetailsActivity.this, "请先登录再评论")) {
            // The session is read again just before sending, so a login made moments earlier is
            // used.
            SessionId = sharepreferenceUser.GetSessionId();
            final String Content = et_input.getText().toString().trim();
            if (!TextUtils.isEmpty(Content)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(CST.JSON_SESSIONID, SessionId);
                map.put(CST.JSON_HOLLOW_ID, hollowId + "");
                map.put(CST.JSON_CONTENT, Content);
                // 评论回复UId
                map.put(CST.JSON_REPLY_UCODE, "0");
                // 评论parentId
                map.put(CST.JSON_PARENT_ID, "0");

                WebServiceUtil wbs = new WebServiceUtil();
                wbs.getJsonFormNet(SeekHelpDetailsActivity.this, map, "https://www.app-service.example/api/hollow/comment_v2", true, new WebServiceUtil.HttpCallBack() {

                    @Override
                    public void callback(String json) {
                        CommentBean commentbean = new JSONUtil<CommentBean>().JsonStrToObject(json, CommentBean.class);
                        if (commentbean != null) {
                            if (commentbean.status == 0) {
                                Validate.Toast(SeekHelpDetailsActivity.this, "评论成功!");
                                et_input.setText("");
                                frameButtom.setVisibility(View.VISIBLE);
                                ltInput.setVisibility(View.GONE);
                                // 获得当前时间
                                String add_time = Validate.getTodayExactToMin();
                                String avatars = CST.HeadUrl + CST.UserHeadName + ".JPEG";
                                String nickname = new SharePreferencesUser(SeekHelpDetailsActivity.this).getUserNickName();
                                SeekHelpDetailsBean.Comment comment = new SeekHelpDetailsBean.Comment();
                                comment.avatars = avatars;
                                comment.add_time = add_time;
                                comment.type = 3;
                                comment.nickname = nickname;
                                comment.content = Content;
                                comment.id = commentbean.id;
                                comment.ucode = sharepreferenceUser.getClientID();
                                // Inserted at index 1 so the new comment appears directly under
                                // the post at index 0.
                                listComment.add(1, comment);
                                seekhelpdetailsAdapter.notifyDataSetChanged();

                            } else {
                                // A non-zero status shows the server message; a response that
                                // cannot be parsed shows nothing.
                                Validate.Toast(SeekHelpDetailsActivity.this, commentbean.msg);
                            }
                        }
                    }
                });
            } else {
                Validate.Toast(SeekHelpDetailsActivity.this, "评价内容不能为空!");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open comment or reply panel and consumes the key; only with both
        // closed does the default back action run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ltInput.getVisibility() == View.VISIBLE) {
                frameButtom.setVisibility(View.VISIBLE);
                ltInput.setVisibility(View.GONE);
                mLt_input_reply.setVisibility(View.GONE);
                return true;
            }
            if (mLt_input_reply.getVisibility() == View.VISIBLE) {
                frameButtom.setVisibility(View.VISIBLE);
                ltInput.setVisibility(View.GONE);
                mLt_input_reply.setVisibility(View.GONE);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * For the user's own post the button becomes delete; otherwise it shows the collect state and
     * toggles collecting. The listener is replaced on each call, so a later response can switch
     * modes.
     */
    private void judgeCollect(int is_my) {
        // 该条日志属于本人
        if (is_my == 1) {
            // 删除
            img_like.setImageResource(R.drawable.ic_delete);
            lt_like.setOnClickListener(mOnClickDelete);

        } else {
            // 非本人日志，显示收藏状态
            if (is_Collect == 1) {
                img_like.setImageResource(R.drawable.ic_collect);

            } else {
                img_like.setImageResource(R.drawable.ic_collect_no);

            }
            lt_like.setOnClickListener(mOnClickCollect);
        }
    }

    // 点赞加心判断
    private void judgeisZan() {

        // Draws a filled or empty heart from is_Zan, attaches the like listener again and shows
        // Zans as text.
        if (is_Zan == 1) {
            img_thump_up.setImageResource(R.drawable.icon_added_love);

        } else {
            img_thump_up.setImageResource(R.drawable.icon_add_love);
        }
        img_thump_up.setOnClickListener(BtOnclickListener);
        tv_thumb_up_num.setText(Zans + "");
    }

    // 点击回复
    private void ClickReply() {
        // Swaps the bottom bar for the reply panel and makes sure the comment panel is hidden.
        frameButtom.setVisibility(View.GONE);
        mLt_input_reply.setVisibility(View.VISIBLE);
        ltInput.setVisibility(View.GONE);

        // Example: replying to a user whose nickname is given shows the hint "回复 " plus that name
        // and a colon; an empty name leaves the hint blank.
        if (!TextUtils.isEmpty(reply_nickName)) {
            mEt_input_reply.setHint("回复 " + reply_nickName + ":");
        } else {
            mEt_input_reply.setHint("");
        }

        mEt_input_reply.setFocusable(true);
        mEt_input_reply.setFocusableInTouchMode(true);
        mEt_input_reply.requestFocus();

        InputMethodManager inputManager = (InputMethodManager) mEt_input_reply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEt_input_reply, 0);

    }

    // 评论回复
    private void StartReply() {
        // Uses the reply fields stored by the last reply click: parent_id, reply_id,
        // reply_nickName, reply_type and Position.
        if (UserApi.isLogin(SeekHelpDetailsActivity.this, "请先登录再回复")) {
            SessionId = sharepreferenceUser.GetSessionId();
            final String ReplyContent = mEt_input_reply.getText().toString().trim();
            if (!TextUtils.isEmpty(ReplyContent)) {

                Map<String, String> map = new HashMap<String, String>();
                map.put(CST.JSON_SESSIONID, SessionId);
                map.put(CST.JSON_HOLLOW_ID, hollowId + "");
                map.put(CST.JSON_PARENT_ID, parent_id + "");
                map.put(CST.JSON_CONTENT, ReplyContent);
                // "0" for a direct reply, or the answered reply's author code.
                map.put(CST.JSON_REPLY_UCODE, reply_id);
                WebServiceUtil wbs = new WebServiceUtil();
                wbs.loadingHint = "正在发表回复";// 自定义加载提示
                wbs.getJsonFormNet(SeekHelpDetailsActivity.this, map, "https://www.app-service.example/api/hollow/comment_v2", true, new WebServiceUtil.HttpCallBack() {

                    @Override
                    public void callback(String json) {
                        CommentBean commentBean = new JSONUtil<CommentBean>().JsonStrToObject(json, CommentBean.class);
                        if (commentBean != null) {
                            if (commentBean.status == 0) {
                                mEt_input_reply.setText("");
                                frameButtom.setVisibility(View.VISIBLE);
                                ltInput.setVisibility(View.GONE);
                                mLt_input_reply.setVisibility(View.GONE);
                                SeekHelpDetailsBean.ReplyComment replycomment = new SeekHelpDetailsBean.ReplyComment();
                                replycomment.content = ReplyContent;
                                // The local reply's time uses a month-day hour:minute pattern.
                                replycomment.add_time = Validate.getNowTimeCustomFormat("MM-dd HH:mm");
                                replycomment.nickname = sharepreferenceUser.getUserNickName();
                                replycomment.reply_nickname = reply_nickName;
                                replycomment.ucode = sharepreferenceUser.getClientID();
                                // The local reply's parent_id is set to the id returned by the
                                // server.
                                replycomment.parent_id = commentBean.id;
                                replycomment.type = 1;
                                replycomment.reply_ucode = reply_id;
                                replycomment.reply_type = reply_type;
                                // The reply goes into the nested list of the comment at Position,
                                // and only after the server reports status 0.
                                listComment.get(Position).comment.add(replycomment);
                                seekhelpdetailsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            } else {
                Validate.Toast(SeekHelpDetailsActivity.this, "评价内容不能为空!");
            }
        }
    }

    /**
     * Runs one of the shared dialog effects on a view. A duration of -1 keeps the effect's own
     * duration, and any other value is used as its absolute value, so -400 and 400 both mean 400
     * ms.
     */
    private void start(Effectstype type, View view, int duration) {
        BaseEffects animator = type.getAnimator();
        if (duration != -1) {
            animator.setDuration(Math.abs(duration));

        }

        animator.start(view);
    }

    private void fadeOut(View view) {
        // Eleven evenly spaced keyframes over 400 ms give ten 40 ms steps. The first nine move 100
        // px each and the last jumps from -900 to -2000. Example: halfway, at 200 ms, the view
        // sits at -500 with alpha 0.5.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", 0, -100, -200, -300, -400, -500, -600, -700, -800, -900, -2000)
                .setDuration(400);

        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(400);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new LinearInterpolator());
        animSet.playTogether(anim, animAlpha);
        animSet.start();
        // The listener is attached to the translation animator, which has the same 400 ms length
        // as the fade, so the popup is dismissed when both finish.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ReportPop.dismiss();
            }
        });
    }
}
