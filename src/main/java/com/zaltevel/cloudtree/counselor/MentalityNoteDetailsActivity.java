/*
 * Shows one note's detail screen: the note body, its comments and nested replies, its rewards, and
 * bottom controls for likes, collecting, sharing and reporting. judgeDisplayData first fills the
 * list from the FinalDb cache kept for diary_id, then startGetData fetches the page from the
 * server. The first page rebuilds the shared mList, builds the adapter and rewrites the cache
 * through saveData. Later pages come from onLoadMore, which the canLoadData flag gates. Posting a
 * comment or reply, liking and collecting each call the service, then patch mList or the flags in
 * place rather than reloading.
 */
package com.zaltevel.cloudtree.counselor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.NoteDetailsAdapter;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.bean.CommentBean;
import com.zaltevel.cloudtree.bean.IndexBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.dialogeffects.BaseEffects;
import com.zaltevel.cloudtree.dialogeffects.Effectstype;
import com.zaltevel.cloudtree.photo.zoom.ViewPictureActivity;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.reward.RewardActivity;
import com.zaltevel.cloudtree.share.ShareDialog;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.ErrorHint;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 心语详情界面
 */

public class MentalityNoteDetailsActivity extends Activity implements XListView.IXListViewListener {

    /**
     * Most recent parsed server response; null until the first callback parses one, which is why
     * the reward click falls back to NickName.
     */
    private IndexBean indexbean;

    private XListView xlistview;
    private ListView mListView;
    private NoteDetailsAdapter noteDetailsAdapter;

    /**
     * Rows handed to the adapter: index 0 is the note itself wrapped as a Comment, and later
     * entries are top-level comments that carry their replies in their own comment list.
     */
    private List<IndexBean.Comment> mList = new LinkedList<IndexBean.Comment>();

    /**
     * Shared by reference with the adapter, so clearing, refilling or prepending here changes what
     * the adapter shows.
     */
    private List<IndexBean.RewardList> rewardList = new ArrayList<IndexBean.RewardList>();

    /**
     * Created in dataHandler on the UI thread; onLoadMore uses it to delay its request.
     */
    private Handler mHandler;

    /**
     * False means the next response rebuilds mList and the adapter; onLoadMore sets it to true,
     * and nothing shown sets it back.
     */
    private boolean isMore = false;
    /**
     * Passed to the adapter when it is built, and set to true by the "view more comments" row.
     */
    private boolean loadMore=false;
    /**
     * Page number placed in the request path; it starts at 1 and onLoadMore raises it before each
     * extra request.
     */
    private int page = 1;
    /**
     * Passed to getJsonFormNet as its loading-dialog flag; cleared when cached data is already on
     * screen and for load-more requests.
     */
    private boolean openDialog = true;


    private LinearLayout ltConsultantInfo;// 综合信息区
    private TextView tv_thumb_up_num;// 赞 label
    private ImageView img_thump_up;// 赞 按钮

    private EditText et_comment;// 点击评论框

    private LinearLayout lt_share;// 分享
    private ImageView img_like;// 收藏 按钮

    /**
     * Note id taken from the intent, 0 when the extra is absent; it keys every cache query and
     * every request.
     */
    private int diary_id;
    private TextView tvTitle;//标题
    private TextView tvNickname;//用户名
    private TextView tvNoteTime;//笔记时间
    private ImageView imgBg;//背景

    private TextView tvBrief;//摘要
    private String uCode;

    private LinearLayout ltInput;//评论输入框(外层)
    private EditText et_input;//评论输入框

    private int is_My;
    /**
     * 1 when the current user has liked the note; Zans holds the like count that JudgeIsZan shows.
     */
    private int is_Zan;
    private int Zans;
    private float price;
    private String SessionId;
    /**
     * Taken from the JSON_TYPE extra; 1 makes fillDate jump the list to position 2.
     */
    private int type = 0;

    private TextView tv_close;
    /**
     * Reward count from the server, raised locally after each successful reward so the adapter can
     * show it without a reload.
     */
    private int rewardNum = 0;


    private LinearLayout mLt_input_reply;
    private EditText mEt_input_reply;
    private RelativeLayout mLt_comment_reply;
    private TextView mImg_comment_reply;
    private TextView tv_close_reply;

    /**
     * reply_id to reply_type describe the target of the next reply; the row click handlers fill
     * them from view tags, and StartReply sends them.
     */
    private String reply_id;
    private String reply_nickName;
    private int parent_id;
    private int reply_type;

    private SharePreferencesUser sharepreferenceUser;

    /** Activity 是否可返回 (true 可返回) */
    private boolean is_back = true;

    /**
     * The fields from here to content mirror the latest note details, from either the cache or the
     * server, for the like, collect, reward and share actions.
     */
    private int commentNum;
    private FinalDb noteDb;
    private String price2;
    private int cur_status;
    private int cert_status;
    private int is_Collect;
    private String certificate;
    private String avatars;
    private String NickName;
    private ImageView menu_top_right;

    private int Position;
    private Drawable drawable;
    private int colorValue;
    private String picUrl;
    private String title;
    private String content;


    private PopupWindow ReportPop;
    private View view_popup;
    private LinearLayout lt_report;
    private LinearLayout lt_top_bar;
    private TextView mImg_comment;
    private RelativeLayout ltComment;
    private FrameLayout frameButtom;
    /**
     * False while a startGetData request is in flight, so auto-load cannot stack duplicate page
     * requests.
     */
    private boolean canLoadData = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_details);
        initActivity();
    }

    /**
     * Order matters: getGetId must run first because diary_id keys the cache; the handler must
     * exist before any load-more; findView must run before judgeDisplayData, because cached data
     * writes straight into those views.
     */
    private void initActivity() {
        getGetId();
        // FinalDb works from the bean classes, so Comment, ReplyComment and NoteDetail rows all
        // live in this one database file.
        noteDb = FinalDb.create(this, "Detail_2.0.db");
        dataHandler();
        ImageView back = (ImageView) findViewById(R.id.menu_top_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(mOnclickListener);
        TopBar.setTitle(this, "详情");
        sharepreferenceUser = new SharePreferencesUser(this);
        // Read here and again in onResume, so a login done on another screen reaches later
        // requests.
        SessionId = sharepreferenceUser.GetSessionId();
        colorValue = R.color.background_green;
        lt_top_bar = (LinearLayout) findViewById(R.id.lt_top_bar);
        menu_top_right = (ImageView) findViewById(R.id.img_menu_top_right);
        menu_top_right.setVisibility(View.VISIBLE);
        menu_top_right.setImageDrawable(getResources().getDrawable(R.drawable.icon_detail_more));
        menu_top_right.setOnClickListener(mOnclickListener);
        findView();
        judgeDisplayData();
    }

    private void getGetId() {
        Intent intent = getIntent();
        uCode = intent.getStringExtra(CST.CONSULTANT_ID);
        // A missing extra gives 0 for the id and the type, and true for is_back.
        diary_id = intent.getIntExtra(CST.DIARY_ID, 0);
        type = intent.getIntExtra(CST.JSON_TYPE, 0);
        is_back = intent.getBooleanExtra(CST.IS_BACK, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        UserApi.setUmengStaticOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        UserApi.setUmengStaticOnResume(this);
        // Refreshes the session after returning from another screen, such as a login page opened
        // by UserApi.isLogin.
        SessionId = sharepreferenceUser.GetSessionId();
        super.onResume();
    }

    /** 初始化控件 */
    private void findView() {
        ltConsultantInfo = (LinearLayout) findViewById(R.id.lt_consultant_info);
        tv_thumb_up_num = (TextView) findViewById(R.id.tv_thumb_up_num);
        img_thump_up = (ImageView) findViewById(R.id.img_thump_up);
        et_comment = (EditText) findViewById(R.id.et_comment);
        lt_share = (LinearLayout) findViewById(R.id.lt_share);
        img_like = (ImageView) findViewById(R.id.img_like);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvNoteTime = (TextView) findViewById(R.id.tv_note_time);
        imgBg = (ImageView) findViewById(R.id.img_bg);
        tvBrief = (TextView) findViewById(R.id.tv_brief);

        ltInput = (LinearLayout) findViewById(R.id.lt_input);
        et_input = (EditText) findViewById(R.id.et_input);

        frameButtom = (FrameLayout) findViewById(R.id.frame_buttom);

        mLt_input_reply = (LinearLayout) findViewById(R.id.lt_input_reply);
        mEt_input_reply = (EditText) findViewById(R.id.et_input_reply);
        mLt_comment_reply = (RelativeLayout) findViewById(R.id.lt_comment_reply);
        mImg_comment_reply = (TextView) findViewById(R.id.img_comment_reply);
        tv_close_reply = (TextView) findViewById(R.id.tv_close_reply);
        tv_close = (TextView) findViewById(R.id.tv_close);

        et_comment.setOnClickListener(mOnclickListener);
        ltComment = (RelativeLayout) findViewById(R.id.lt_comment);
        mImg_comment = (TextView) findViewById(R.id.img_comment);
        mImg_comment.setOnClickListener(mOnclickListener);


        // Built from colorValue, which initActivity sets before calling findView.
        drawable=Validate.SetDrawable(this,colorValue,6);

        mLt_comment_reply.setOnClickListener(mOnclickListener);
        tv_close_reply.setOnClickListener(mOnclickListener);
        tv_close.setOnClickListener(mOnclickListener);

        lt_share.setOnClickListener(mOnclickListener); // 分享点击

        setView();

    }

    private void setView() {
        // Pull-to-refresh is off and only the bottom footer loads more; auto-load makes reaching
        // the end call onLoadMore.
        xlistview = (XListView) findViewById(R.id.pull_xlistview);
        xlistview.setPullRefreshEnable(false);
        xlistview.setPullLoadEnable(true);
        xlistview.setAutoLoadEnable(true);
        xlistview.setXListViewListener(this);
    }

    /**
     * Builds a new adapter over the shared mList and rewardList, so later changes to those lists
     * show up after notifyDataSetChanged. rewardNum and loadMore are passed as their values at
     * this moment.
     */
    private void fillDate() {
        noteDetailsAdapter = new NoteDetailsAdapter(this, mList, mOnclickListener, uCode, rewardList, rewardNum, loadMore);
        noteDetailsAdapter.notifyDataSetChanged();
        xlistview.setAdapter(noteDetailsAdapter);
        // Arriving with type 1 selects list position 2 instead of the top.
        if (type == 1) xlistview.setSelection(2);
    }


    /** 心语UI数据 处理 */
    private void dataHandler() {
        // Created with no Looper argument, so it binds to the thread running onCreate, the UI
        // thread; its callbacks may touch views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case R.id.doSuccess:

                        // A doSuccess message only stops the load-more footer; every other message
                        // is ignored.
                        xlistview.stopLoadMore();// 加载更多停止
                        break;
                    default:
                        break;
                }
            }
        };
    }

    // ==========================
    // 下拉刷新、加载更多分割线
    // =========================

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Ignored while a request is in flight. Otherwise, for example, with page 1 loaded,
        // reaching the bottom waits 500 ms, sets page to 2 and requests that page without a
        // dialog.
        if (canLoadData) {
            isMore = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    openDialog = false; // 加载更多不开dialog
                    page++; // 加一页
                    startGetData();
                }
            }, 500);
        }
    }

    /** 保存心语详情数据 */
    private void saveData() {
        // Copied to a final local so the thread writes the response that started it, even if a
        // newer callback replaces the field meanwhile.
        final IndexBean indexbean = this.indexbean;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread. It deletes every reply, comment and detail row for this
                // note before saving new ones, so repeat visits replace the cache instead of
                // adding duplicate rows.
                List<IndexBean.ReplyComment> rList = noteDb.findAllByWhere(IndexBean.ReplyComment.class, "diary_id = " + diary_id);
                if (rList.size() > 0) noteDb.deleteByWhere(IndexBean.ReplyComment.class, "diary_id = " + diary_id);
                List<IndexBean.Comment> cList = noteDb.findAllByWhere(IndexBean.Comment.class, "diary_id = " + diary_id);
                if (cList.size() > 0) noteDb.deleteByWhere(IndexBean.Comment.class, "diary_id = " + diary_id);

                // The note body is saved as its own Comment row, tagged with diary_id, so a later
                // cache read returns it along with the real comments.
                IndexBean.Comment comment = new IndexBean.Comment();
                comment.nickname = indexbean.nickname;
                comment.title = indexbean.title;
                comment.pic = indexbean.pic;
                comment.add_time = indexbean.add_time;
                comment.diary_id = diary_id;
                comment.html_content = indexbean.html_content;
                noteDb.save(comment);

                if (indexbean.comment != null && indexbean.comment.size() > 0) {
                    int Size = indexbean.comment.size();
                    for (int i = 0; i < Size; i++) {
                        // Each comment and nested reply is stamped with diary_id before saving, so
                        // the next cache deletion finds it.
                        indexbean.comment.get(i).diary_id = diary_id;
                        noteDb.save(indexbean.comment.get(i));
                        if (indexbean.comment.get(i).comment != null && indexbean.comment.get(i).comment.size() > 0) {
                            int replySize = indexbean.comment.get(i).comment.size();
                            for (int j = 0; j < replySize; j++) {
                                indexbean.comment.get(i).comment.get(j).diary_id = diary_id;
                                noteDb.save(indexbean.comment.get(i).comment.get(j));
                            }
                        }
                    }
                }

                List<IndexBean.NoteDetail> nList = noteDb.findAllByWhere(IndexBean.NoteDetail.class, "diary_id = " + diary_id);
                if (nList.size() > 0) noteDb.deleteByWhere(IndexBean.NoteDetail.class, "diary_id = " + diary_id);
                IndexBean.NoteDetail noteDetail = new IndexBean.NoteDetail();
                noteDetail.diary_id = diary_id;
                // identity_status is stored as cert_status, the same mapping startGetData uses for
                // the live field.
                noteDetail.cert_status = indexbean.identity_status;
                noteDetail.price = indexbean.price;
                noteDetail.price2 = indexbean.price2;
                noteDetail.hits = indexbean.hits;
                noteDetail.comments = indexbean.comments;
                noteDetail.cur_status = indexbean.cur_status;
                noteDetail.is_collect = indexbean.is_collect;
                noteDetail.pic = indexbean.pic;
                noteDetail.title = indexbean.title;
                noteDetail.content = indexbean.content;
                noteDetail.real_name = indexbean.real_name;
                noteDetail.avatars = indexbean.avatars;
                noteDetail.certificate = indexbean.certificate;
                noteDetail.is_zan = indexbean.is_zan;
                noteDetail.zans = indexbean.zans;
                noteDetail.ucode = indexbean.ucode;
                noteDb.save(noteDetail);
            }
        }).start();
    }

    /**
     * Restores screen state from cached rows. Fields come only from the first detail row, and an
     * empty nList leaves them as they were. Each comment is then joined to its saved replies
     * before the list and adapter are built.
     */
    private void useCacheData(List<IndexBean.Comment> cList, List<IndexBean.NoteDetail> nList) {
        if (nList.size() > 0) {
            price = nList.get(0).price;
            price2 = nList.get(0).price2;
            cur_status = nList.get(0).cur_status;
            cert_status = nList.get(0).cert_status;
            commentNum = nList.get(0).comments;
            is_Collect = nList.get(0).is_collect;
            picUrl = nList.get(0).pic;
            title = nList.get(0).title;
            content = nList.get(0).content;
            avatars = nList.get(0).avatars;
            certificate = nList.get(0).certificate;
            NickName = nList.get(0).real_name;
            is_Zan = nList.get(0).is_zan;
            Zans = nList.get(0).zans;
            uCode = nList.get(0).ucode;
            judgeCollect();
            JudgeIsZan();
        }

        // The footer stays enabled only when the cache holds at least CST.PAGE_COUNT comment rows;
        // fewer means there is nothing more to load.
        if (cList.size() < CST.PAGE_COUNT) {
            xlistview.setPullLoadEnable(false);
        } else {
            xlistview.setPullLoadEnable(true);
        }

        int size = cList.size();
        for (int i = 0; i < size; i++) {
            // Replies are joined to their comment by matching the reply's parent_id column against
            // the comment's id.
            List<IndexBean.ReplyComment> rlist = noteDb.findAllByWhere(
                    IndexBean.ReplyComment.class, "parent_id = " + cList.get(i).id);
            if (rlist.size() > 0) {
                cList.get(i).comment.addAll(rlist);
            }
        }
        // Appended, not replaced; this runs once, during initActivity, before any network response
        // arrives.
        mList.addAll(cList);

        fillDate();
    }

    private void judgeDisplayData() {
        // Cache-first: any cached comment row for this note counts as usable data.
        List<IndexBean.Comment> CommentList = noteDb.findAllByWhere(IndexBean.Comment.class, "diary_id = " + diary_id);
        List<IndexBean.NoteDetail> noteDetailList = noteDb.findAllByWhere(IndexBean.NoteDetail.class, "diary_id = " + diary_id);
        if (CommentList.size() != 0) {
            useCacheData(CommentList, noteDetailList);
            // Cleared after showing the cache, so the follow-up network refresh runs without a
            // blocking loading dialog.
            openDialog = false;
            if (NetWorkManager.isOnLine(this)) {
                startGetData();
            }
        }else{
            // With no cache, an online device fetches normally; offline, an error hint is shown
            // and the list stays empty.
            if (NetWorkManager.isOnLine(this)) {
                startGetData();
            }else{
                ErrorHint.showErrorHint(this, 1, "网络异常，请连接后重试");
            }
        }

    }

    /** 请求心语数据 */
    public void startGetData() {
        // Reset only at the end of the callback, so onLoadMore stays blocked until this response
        // is handled.
        this.canLoadData = false;

        Map<String, String> map = new HashMap<String, String>();
        map.put(CST.JSON_SESSIONID, SessionId);

        WebServiceUtil wbs = new WebServiceUtil();
        // The note id and page go in the path: diary 57, page 2 requests a path ending in
        // /id/57/p/2.
        wbs.getJsonFormNet(this, map, "https://www.diary-service.example/api/diary/content_v2/id/" + diary_id + "/p/" + page, openDialog, new WebServiceUtil.HttpCallBack() {

            @Override
            public void callback(String json) {
                indexbean = new JSONUtil<IndexBean>().JsonStrToObject(json, IndexBean.class);
                if (indexbean != null) {
                    // Status 0 marks success, the same convention the report callback uses; any
                    // other status leaves the screen as it was.
                    if (indexbean.status == 0) {
                        price = indexbean.price;
                        price2 = indexbean.price2;
                        cur_status = indexbean.cur_status;
                        cert_status = indexbean.identity_status;
                        commentNum = indexbean.comments;
                        rewardNum = indexbean.reward_count;
                        is_Collect = indexbean.is_collect;
                        picUrl = indexbean.pic;
                        title = indexbean.title;
                        content = indexbean.content;
                        NickName = indexbean.real_name;
                        certificate = indexbean.certificate;
                        avatars = indexbean.avatars;
                        uCode = indexbean.ucode;
                        is_Zan = indexbean.is_zan;
                        Zans = indexbean.zans;
                        // The reward list is replaced only when the response has one, so a
                        // response without rewards keeps the old entries.
                        if(indexbean.list!=null){
                            rewardList.clear();
                            rewardList.addAll(indexbean.list);
                        }
                        // 配置收藏事件
                        judgeCollect();

                        // 配置赞事件
                        JudgeIsZan();
                        // First page only: the list is cleared and rebuilt with the note as row 0,
                        // ahead of the comments.
                        if (!isMore) {
                            mList.clear();
                            IndexBean.Comment comment = new IndexBean.Comment();
                            comment.nickname = indexbean.nickname;
                            comment.title = indexbean.title;
                            comment.pic = indexbean.pic;
                            comment.add_time = indexbean.add_time;
                            comment.avatars = indexbean.avatars;
                            comment.html_content = indexbean.html_content;
                            mList.add(comment);
                        }
                        if (indexbean.comment != null) {
                            // A short page marks the end. For example, with PAGE_COUNT rows the
                            // footer stays on; if the next page returns fewer, it turns off.
                            if (indexbean.comment.size() < CST.PAGE_COUNT) {
                                xlistview.setPullLoadEnable(false);
                            } else {
                                xlistview.setPullLoadEnable(true);
                            }
                            mList.addAll(indexbean.comment);
                        } else {
                            // A response with no comment list also ends paging.
                            xlistview.setPullLoadEnable(false);
                        }
                        // The first page builds a new adapter and rewrites the cache; later pages
                        // pass the adapter a copy of the whole mList instead.
                        if (!isMore) {
                            // 配置相关信息 （详情）

                            fillDate();
                            saveData();
                        } else {
                            List<IndexBean.Comment> counselorList = new LinkedList<IndexBean.Comment>();
                            counselorList.addAll(mList);
                            noteDetailsAdapter.addData(counselorList);
                        }
                    }
                }
                // Runs after every response, even one that failed to parse, so the footer always
                // stops and loading is allowed again.
                xlistview.stopLoadMore();
                canLoadData = true;
            }
        });
    }

    /** 配置收藏事件 */
    private void judgeCollect() {

        // Collected state 1 shows the filled icon. The same click listener is rebound on every
        // call, from both the cache and the server paths.
        if (is_Collect == 1) {
            img_like.setImageResource(R.drawable.ic_collect);
        } else {
            img_like.setImageResource(R.drawable.ic_collect_no);
        }
        img_like.setOnClickListener(mOnClickCollect);
    }

    /** 配置通用赞图片样式 */
    private void JudgeIsZan() {
        // Sets the icon from is_Zan and rebinds the like listener; BtOnclickListener calls it both
        // for the early update and for the rollback.
        if (is_Zan == 1) {
            img_thump_up.setImageResource(R.drawable.icon_thumb_up_click);
        } else {
            img_thump_up.setImageResource(R.drawable.icon_thumb_up);
        }
        img_thump_up.setOnClickListener(BtOnclickListener);
        tv_thumb_up_num.setText(Zans + "");
    }

    /** 填充详情头部信息 */
    private void fillUserInfo() {
        // Reads indexbean directly, so it needs a parsed response; the background image is hidden
        // when the response has no picture URL.
        ltConsultantInfo.setVisibility(View.VISIBLE);
        tvTitle.setText(indexbean.title);
        tvNickname.setText(indexbean.nickname);
        tvNoteTime.setText(indexbean.add_time);
        tvBrief.setText(indexbean.content);
        if (!TextUtils.isEmpty(indexbean.pic)) {
            imgBg.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(indexbean.pic, imgBg);
        } else {
            imgBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Passes is_back to UserApi.backActivity before the default handling finishes the
        // activity.
        UserApi.backActivity(this, is_back);
        super.onBackPressed();
    }


    // 点击收藏
    View.OnClickListener mOnClickCollect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Online devices switch the icon at once, but is_Collect flips only when the callback
            // reports success; the next click acts on that flag, not on the icon.
            if (UserApi.isLogin(MentalityNoteDetailsActivity.this, "您尚未登录,请登录后重试")) {
                if (is_Collect == 0) {
                    if (NetWorkManager.isOnLine(MentalityNoteDetailsActivity.this)) {
                        img_like.setImageResource(R.drawable.ic_collect);
                    }
                    HelpCenterApi.collectHandler(MentalityNoteDetailsActivity.this, SessionId, diary_id, HelpCenterApi.COLLECT_TYPE_NOTE, HelpCenterApi.COLLECT_ADD, false, new HelpCenterApi.CollectResult() {

                        @Override
                        public void callback(boolean ret) {
                            if (ret) {
                                is_Collect = 1;
                            }

                        }
                    });
                } else {
                    if (NetWorkManager.isOnLine(MentalityNoteDetailsActivity.this)) {
                        img_like.setImageResource(R.drawable.ic_collect_no);
                    }
                    HelpCenterApi.collectHandler(MentalityNoteDetailsActivity.this, SessionId, diary_id, HelpCenterApi.COLLECT_TYPE_NOTE, HelpCenterApi.COLLECT_DELETE, false, new HelpCenterApi.CollectResult() {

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

    // 页面通用点击事件
    View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves the top bar, the input panels and the adapter rows (fillDate
            // passes it in); the row cases read their data from view tags.
            switch (v.getId()) {
                case R.id.et_comment:
                    ClickComment();
                    break;
                case R.id.img_comment:
                    startCommnet();
                    break;
                case R.id.lt_comment_reply:
                    StartReply();
                    break;
                case R.id.tv_close_reply:
                    // Closes the reply panel, restores the bottom bar, clears the draft and hides
                    // the keyboard.
                    if (mLt_input_reply.getVisibility() == View.VISIBLE) {
                        frameButtom.setVisibility(View.VISIBLE);
                        ltInput.setVisibility(View.GONE);
                        mLt_input_reply.setVisibility(View.GONE);
                    }
                    mEt_input_reply.setText("");
                    mEt_input_reply.clearFocus();
                    // 隐藏软键盘
                    InputMethodManager inputManager = (InputMethodManager)
                            mEt_input_reply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(mEt_input_reply.getWindowToken(), 0);
                    break;
                case R.id.tv_close:
                    // Same steps for the comment panel.
                    if (ltInput.getVisibility() == View.VISIBLE) {
                        frameButtom.setVisibility(View.VISIBLE);
                        ltInput.setVisibility(View.GONE);
                        mLt_input_reply.setVisibility(View.GONE);
                    }
                    et_input.setText("");
                    et_input.clearFocus();
                    // 隐藏软键盘
                    InputMethodManager im = (InputMethodManager)
                            et_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(et_input.getWindowToken(), 0);

                    break;
                case R.id.menu_top_left: // 返回
                    UserApi.backActivity(MentalityNoteDetailsActivity.this, is_back);
                    break;
                case R.id.img_menu_top_right: // 打开举报菜单
                    ShowSortDialog(MentalityNoteDetailsActivity.this);
                    break;
                case R.id.tv_reply: // 点击评论文字
                    // Reply to a top-level comment: reply_id "0" marks no target user, and
                    // Position is the comment's row in mList, where StartReply will add the reply.
                    reply_nickName = (String) v.getTag(R.id.Reply_name);
                    parent_id = (Integer) (v.getTag(R.id.Parent_Id));
                    reply_id = "0";
                    Position = (Integer) v.getTag(R.id.Position);
                    reply_type = (Integer) (v.getTag(R.id.Reply_type));
                    if (UserApi.isLogin(MentalityNoteDetailsActivity.this, "请先登录再回复")) {
                        ClickReply();
                    }
                    // Cleared only after ClickReply has put the name into the hint, so the name
                    // does not carry over to the next reply.
                    reply_nickName = "";
                    break;
                case R.id.lt_reply_item: // 点击回复条目
                    reply_nickName = "";
                    parent_id = (Integer) (v.getTag(R.id.Parent_Id));
                    // Reply to a reply: the tagged reply id is the target's user code, sent to the
                    // server as the reply ucode.
                    reply_id = (String) (v.getTag(R.id.Reply_Id));
                    int Position = (Integer) v.getTag(R.id.Position);
                    reply_nickName = (String) v.getTag(R.id.Reply_name);
                    // The field gets the parent comment's row, so the new reply joins that
                    // comment's nested list.
                    MentalityNoteDetailsActivity.this.Position = (Integer) v.getTag(R.id.Parent_Position);
                    reply_type = (Integer) (v.getTag(R.id.Reply_type));
                    if (UserApi.isLogin(MentalityNoteDetailsActivity.this, "请先登录再回复")) {
                        // Replying to one's own reply is skipped by comparing the target code with
                        // the current client id.
                        if (!reply_id.equals(sharepreferenceUser.getClientID())) {
                            ClickReply();
                        }
                    }
                    break;
                case R.id.tv_load_more: // 点击“查看更多评论”
                    // The adapter is switched to show all comments; nothing here fetches more
                    // data.
                    loadMore = true;
                    noteDetailsAdapter.isMore(loadMore);
                    break;
                case R.id.img_reward:
                    if (UserApi.isLogin(MentalityNoteDetailsActivity.this, "请先登录再打赏")) {
                        // On a successful reward, a new entry for the current user goes first in
                        // rewardList, and the raised count goes to the adapter.
                        RewardActivity.start(MentalityNoteDetailsActivity.this, uCode,avatars,certificate,indexbean != null ? indexbean.nickname : NickName,3,new StringBuilder(String.valueOf(diary_id)).toString(), new RewardActivity.RewardCallBack() {
                            @Override
                            public void rewardResult(boolean reward_status, String reward_money) {
                                IndexBean.RewardList reward = new IndexBean.RewardList();
                                reward.avatars = CST.HeadUrl+ CST.UserHeadName+".JPEG";
                                reward.type = 3;
                                reward.ucode = sharepreferenceUser.getClientID();
                                reward.nickname = sharepreferenceUser.getUserNickName();
                                reward.money = reward_money;
                                rewardList.add(0,reward);

                                rewardNum++;
                                noteDetailsAdapter.addRewardNum(rewardNum);
                            }
                        });
                    }
                    break;
                case R.id.img_head_pic:
                    Intent iIntent = null;
                    // Avatar types 1 and 3 open a member's help list, flagged as the user's own
                    // when the id matches the client id; type 2 opens the counselor page.
                    int AvatarsType = (Integer) (v.getTag(R.id.avatars_type));
                    String AvatarsId = (String) (v.getTag(R.id.avatars_Id));
                    boolean is_mine = AvatarsId.equals(sharepreferenceUser.getClientID());
                    if (AvatarsType == 1 || AvatarsType == 3)
                    {
                        iIntent = new Intent(MentalityNoteDetailsActivity.this, MyHelpListActivity.class);
                        iIntent.putExtra(CST.MEMBER_ID, AvatarsId);
                        iIntent.putExtra(CST.IS_MY_HELP, is_mine);
                    } else if (AvatarsType == 2)
                    {
                        iIntent = new Intent(MentalityNoteDetailsActivity.this, CounselorPersonActivity.class);
                        iIntent.putExtra(CST.CONSULTANT_ID, AvatarsId);
                    }
                    startActivity(iIntent);
                    break;
                // 查看大图
                case R.id.img_bg:
                    // The picture URL comes from the tapped view's tag and is handed to the
                    // full-screen viewer as PIC_PATH.
                    String headpathUrl = (String) v.getTag(R.id.Picture_url);
                    Intent intentViewPicture = new Intent(MentalityNoteDetailsActivity.this, ViewPictureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(CST.PIC_PATH, headpathUrl);
                    intentViewPicture.putExtras(bundle);
                    startActivity(intentViewPicture);
                    break;
                case R.id.lt_share:
                    UMImage umImage = null;
                    // Shares the note's picture when it has one, otherwise a fixed logo image;
                    // title, content and a note link built from diary_id fill the dialog.
                    if (!Validate.IsEmpty(picUrl))
                        umImage = new UMImage(MentalityNoteDetailsActivity.this, picUrl);
                    else
                        umImage = new UMImage(MentalityNoteDetailsActivity.this, "http://static.share-assets.example/img/logo64-64.png");
                    ShareDialog shareDialog = new ShareDialog(MentalityNoteDetailsActivity.this, title, content, "http://www.diary-service.example/api/index/diary_content/id/" + diary_id, umImage);
                    shareDialog.picSina = new UMImage(MentalityNoteDetailsActivity.this, "http://static.share-assets.example/img/weibo-share.jpg");
                    shareDialog.openDialog();
                    break;
            }
        }
    };


    /**
     * Hides the bottom bar and the reply panel, shows the comment panel, then focuses the input
     * before asking for the keyboard, since showSoftInput needs a focused view.
     */
    private void ClickComment() {
        if (UserApi.isLogin(MentalityNoteDetailsActivity.this, "请先登录再评论")) {
            frameButtom.setVisibility(View.GONE);
            mLt_input_reply.setVisibility(View.GONE);
            ltInput.setVisibility(View.VISIBLE);
            et_input.setFocusable(true);
            et_input.setFocusableInTouchMode(true);
            et_input.requestFocus();
            // 获取焦点时软键盘将显示
            InputMethodManager inputManager = (InputMethodManager)
                    et_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_input, 0);
        }
    }

    /** 点击回复 */
    private void ClickReply() {
        frameButtom.setVisibility(View.GONE);
        mLt_input_reply.setVisibility(View.VISIBLE);
        ltInput.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(reply_nickName)) {
            mEt_input_reply.setHint("回复 " + reply_nickName + ":");
        } else {
            mEt_input_reply.setHint("");
        }
        mEt_input_reply.setFocusable(true);
        mEt_input_reply.setFocusableInTouchMode(true);
        mEt_input_reply.requestFocus();
        // 获取焦点时软键盘将显示
        InputMethodManager inputManager = (InputMethodManager)
                mEt_input_reply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEt_input_reply, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open comment or reply panel and consumes the event; only when neither is
        // open does the default back handling run.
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

    private void startCommnet() {
        if (UserApi.isLogin(MentalityNoteDetailsActivity.this, "请先登录再评论")) {
            // Trimmed first, so input of only spaces counts as empty and gets the toast instead of
            // a request.
            final String Content = et_input.getText().toString().trim();
            if (!TextUtils.isEmpty(Content)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(CST.JSON_SESSIONID, SessionId);
                map.put(CST.DIARY_ID, diary_id + "");
                map.put(CST.JSON_CONTENT, Content);

                WebServiceUtil wbs = new WebServiceUtil();
                wbs.loadingHint = "正在发表评论";
                wbs.getJsonFormNet(this, map, "https://www.diary-service.example/api/diary/comment", true, new WebServiceUtil.HttpCallBack() {

                    @Override
                    public void callback(String json) {
                        CommentBean commentbean = new JSONUtil<CommentBean>().JsonStrToObject(json, CommentBean.class);

                        if (commentbean != null) {
                            if (commentbean.status == 0) {
                                Validate.Toast(MentalityNoteDetailsActivity.this, "评论成功!");
                                et_input.setText("");
                                frameButtom.setVisibility(View.VISIBLE);
                                ltInput.setVisibility(View.GONE);
                                mLt_input_reply.setVisibility(View.GONE);
                                // On success, a local row for the current user is built from the
                                // posted text and the id the server returned, so no reload is
                                // needed.
                                String add_time = Validate.getTodayExactToMin();
                                String avatars = CST.HeadUrl + CST.UserHeadName + ".JPEG";
                                String nickname = new SharePreferencesUser(MentalityNoteDetailsActivity.this).getUserNickName();

                                IndexBean.Comment comment = new IndexBean.Comment();
                                comment.avatars = avatars;
                                comment.add_time = add_time;
                                comment.nickname = nickname;
                                comment.content = Content;
                                comment.ucode = sharepreferenceUser.getClientID();
                                comment.type = 3;
                                comment.id = commentbean.id;
                                // Inserted at index 1, just below the note row, then the list
                                // scrolls to show it. mList must already hold the note row,
                                // otherwise add(1, …) throws.
                                mList.add(1, comment);
                                noteDetailsAdapter.notifyDataSetChanged();
                                xlistview.smoothScrollToPosition(2);
                            } else {
                                Validate.Toast(MentalityNoteDetailsActivity.this, commentbean.msg);
                            }
                        }
                    }
                });
            } else {
                Validate.Toast(this, "评价内容不能为空!");
            }
        }
    }

    /**
     * 开始 给评论评论。 需要一个id区分。
     */
    private void StartReply() {
        if (UserApi.isLogin(MentalityNoteDetailsActivity.this, "请先登录再回复")) {
            // Uses the target values (parent_id, reply_id, reply_type, Position) that the last row
            // click stored.
            final String ReplyContent = mEt_input_reply.getText().toString().trim();
            if (!TextUtils.isEmpty(ReplyContent)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(CST.JSON_SESSIONID, SessionId);
                map.put(CST.DIARY_ID, diary_id + "");
                map.put(CST.JSON_PARENT_ID, parent_id + "");
                map.put(CST.JSON_CONTENT, ReplyContent);
                map.put(CST.JSON_REPLY_UCODE, reply_id);

                WebServiceUtil wbs = new WebServiceUtil();
                wbs.loadingHint = "正在发表回复";
                wbs.getJsonFormNet(this, map, "https://www.diary-service.example/api/diary/comment_v2", true, new WebServiceUtil.HttpCallBack() {

                    @Override
                    public void callback(String json) {
                        CommentBean commentBean = new JSONUtil<CommentBean>().JsonStrToObject(json, CommentBean.class);
                        if (commentBean != null && commentBean.status == 0) {
                            mEt_input_reply.setText("");
                            frameButtom.setVisibility(View.VISIBLE);
                            ltInput.setVisibility(View.GONE);
                            mLt_input_reply.setVisibility(View.GONE);

                            IndexBean.ReplyComment replycomment = new IndexBean.ReplyComment();
                            replycomment.content = ReplyContent;
                            // The local time is formatted as month-day hour:minute for the new
                            // reply row.
                            replycomment.add_time = Validate.getNowTimeCustomFormat("MM-dd HH:mm");
                            replycomment.nickname = sharepreferenceUser.getUserNickName();
                            replycomment.reply_nickname = reply_nickName;
                            replycomment.ucode = sharepreferenceUser.getClientID();
                            // The reply's parent_id is taken from the id in the response.
                            replycomment.parent_id = commentBean.id;
                            replycomment.type = 1;
                            replycomment.reply_ucode = reply_id;
                            replycomment.reply_type = reply_type;

                            // Added to the nested list of the row at Position, which the click
                            // handlers set to the parent comment's index in mList.
                            mList.get(Position).comment.add(replycomment);
                            noteDetailsAdapter.notifyDataSetChanged();
                        }
                    }
                });

            } else {
                Validate.Toast(this, "评价内容不能为空!");
            }
        }
    }


    private void ShowSortDialog(Activity context) {
        // 加载布局文件
        view_popup = context.getLayoutInflater().inflate(R.layout.report_dialog, null);

        // 布局中控件
        lt_report = (LinearLayout) view_popup.findViewById(R.id.lt_report);

        // Full width and content height; the trailing true makes the popup focusable, and together
        // with outside-touchable, touches outside dismiss it.
        ReportPop = new PopupWindow(view_popup, LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT, true);

        // The report row slides in from the top over 400 ms.
        start(Effectstype.SlideFromTop, lt_report, 400);


        ReportPop.setOutsideTouchable(true);
        ReportPop.setFocusable(true);
        // 最后的设置
        ReportPop.showAsDropDown(lt_top_bar);

        lt_report.setOnClickListener(BtOnclickListener);

        // Lifting a finger anywhere on the popup's own view starts fadeOut; returning true
        // consumes every touch there.
        view_popup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                int i = (int) arg1.getY();
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    fadeOut(lt_report);
                }
                return true;
            }
        });

    }

    View.OnClickListener BtOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.img_thump_up:// 赞事件
                    if (UserApi.isLogin(MentalityNoteDetailsActivity.this, "未登录")) {
                        // The like is shown before the request. For example, Zans 12 becomes 13 at
                        // once and drops back to 12, with the server message, if the call fails. A
                        // second like only shows a toast.
                        if (is_Zan == 0) {
                            is_Zan = 1;
                            Zans = Zans + 1;

                            // 配置赞事件
                            JudgeIsZan();

                            // Sends 4 and the note id as a string, without a loading dialog.
                            HelpCenterApi.ZanHandler(MentalityNoteDetailsActivity.this, SessionId, 4, diary_id + "", false, new HelpCenterApi.ZanClickResult() {

                                @Override
                                public void callZanback(boolean ret, String result) {
                                    if (!ret) {
                                        is_Zan = 0;
                                        Zans = Zans - 1;
                                        JudgeIsZan();
                                        Validate.Toast(MentalityNoteDetailsActivity.this, result);
                                    }
                                }
                            });
                        } else {
                            Validate.Toast(MentalityNoteDetailsActivity.this, "您已赞过");
                        }
                    }
                    break;
                case R.id.lt_report:
                    // Reports the note with type "1". Every outcome (success, server message or
                    // parse failure) toasts and then animates the popup away.
                    if (UserApi.isLogin(MentalityNoteDetailsActivity.this, "未登录")) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put(CST.JSON_SESSIONID, SessionId);
                        map.put(CST.JSON_REPORT_ID, diary_id + "");
                        map.put(CST.JSON_TYPE, "1");
                        new WebServiceUtil().getJsonFormNet(MentalityNoteDetailsActivity.this, map,
                                "https://www.diary-service.example/api/main/report", true, new WebServiceUtil.HttpCallBack() {
                                    @Override
                                    public void callback(String json) {
                                        BaseBean basebean =
                                                new JSONUtil<BaseBean>().JsonStrToObject(json, BaseBean.class);
                                        if (basebean != null) {
                                            if (basebean.status == 0) {//成功
                                                Validate.Toast(MentalityNoteDetailsActivity.this, "举报成功");
                                            } else {
                                                Validate.Toast(MentalityNoteDetailsActivity.this, basebean.msg);
                                            }
                                        } else {
                                            Validate.Toast(MentalityNoteDetailsActivity.this, "举报失败");
                                        }
                                        fadeOut(lt_report);
                                    }
                                });
                    }
                    break;
            }
        }
    };

    private void start(Effectstype type, View view, int duration) {
        int mDuration = duration;
        BaseEffects animator = type.getAnimator();
        // -1 keeps the effect's default duration; any other value is used as its absolute value,
        // so 400 and -400 both give 400 ms.
        if (mDuration != -1) {
            animator.setDuration(Math.abs(mDuration));
        }
        animator.start(view);
    }

    private void fadeOut(final View view) {
        // Eleven keyframes spread evenly over 400 ms give ten 40 ms steps of 100 px each, until
        // the last step jumps from -900 to -2000, while the alpha fades from 1 to 0 over the same
        // time.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", 0, -100, -200, -300, -400, -500, -600, -700, -800, -900, -2000).setDuration(400);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(400);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new LinearInterpolator());
        animSet.playTogether(anim, animAlpha);
        animSet.start();

        // The listener is attached to the translation animator only, so the popup is dismissed
        // when the slide ends; the alpha fade has the same duration.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ReportPop.dismiss();
            }
        });
    }
}
