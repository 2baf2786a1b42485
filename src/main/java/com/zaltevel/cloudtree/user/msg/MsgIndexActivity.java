/*
 * Builds the message home screen from two lists. The first is a fixed four-row category list whose
 * unread counts and latest times come from the local message database. The second is a swipeable
 * list of recent chat sessions, fetched from the NIM SDK on every resume. Tapping a category opens
 * MessageListActivity with the matching type number; tapping a session starts a P2P chat, and
 * swiping one away deletes the contact and its chat history. The top-bar back icon and the back
 * key both go through backActivity.
 */
package com.zaltevel.cloudtree.user.msg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.SplashActivity;
import com.zaltevel.cloudtree.bean.QuickHelpBean;
import com.zaltevel.cloudtree.session.cache.NimUserInfoCache;
import com.zaltevel.cloudtree.session.main.NimUIKit;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.msg.MessageBean.Msg;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.view.swipeListView.BaseSwipeListViewListener;
import com.zaltevel.cloudtree.view.swipeListView.SwipeListView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 消息首页
 */
public class MsgIndexActivity extends FinalActivity implements View.OnClickListener {

    @ViewInject(id = R.id.lv_simple_list)
    ListView lv_simple_list;
    /**
     * Unread rows per category, filled by getMsgData; updateAdapter reads each list's size and
     * first element.
     */
    List<MessageBean.Msg> listSystem;
    List<MessageBean.Msg> listSupport;
    List<MessageBean.Msg> listreply;
    List<MessageBean.Msg> listAttention;
    @ViewInject(id = R.id.session_lv_list)
    SwipeListView example_lv_list;
    /**
     * Four category rows in the fixed order reply, like, follow, system; updateAdapter and the
     * click mapping both rely on these indices.
     */
    private List<MsgIndexBean> list;
    private AdapterMsgInex adapter;
    private AdapterSessionListItem adapterSession;
    private FinalDb db;
    /**
     * Read from CST.IS_BACK: true makes back simply finish, and false routes to SplashActivity
     * first.
     */
    private boolean isback;
    private SharePreferencesUser sp = new SharePreferencesUser(this);
    /**
     * Sessions shown in the swipe list, replaced wholesale by each non-empty query result;
     * listener positions index into it.
     */
    private List<RecentContact> recentList = new LinkedList<RecentContact>();
    /**
     * 设备屏幕宽度
     */
    private int ScreenWidth;
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row index from the tag_position tag is translated to MessageListActivity's type
            // numbers, which differ from the row order, e.g. row 0 (reply) becomes type 1 and row
            // 3 (system) becomes type 0.
            int position = (Integer) v.getTag(R.id.tag_position);
            int type = 0;
            switch (position) {
                case 0:
                    type = 1;
                    break;
                case 1:
                    type = 2;
                    break;
                case 2:
                    type = 3;
                    break;
                case 3:
                    type = 0;

                    break;
            }
            Intent intent = new Intent();
            intent.setClass(MsgIndexActivity.this, MessageListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(MessageListActivity.MSG_TYPE, type);
            startActivity(intent);
        }
    };

    /*
     * (non­Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msg);
        // Opens the same message.db that MessageListActivity reads and updates.
        db = FinalDb.create(this, "message.db");
        initActivity();
    }

    private void initActivity() {
        // The launching intent must carry an extras bundle, since getIntentData reads IS_BACK from
        // getExtras().
        getIntentData();
        ImageView back = (ImageView) findViewById(R.id.menu_top_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TopBar.setTitle(this, "我的消息");
        ScreenWidth = MeasureUtil.getScreenWidth(this);
        // Order matters: the rows must exist before setView builds the adapter, and getMsgData
        // must fill the unread lists before updateAdapter copies counts into the rows.
        setListData();
        setView();
        getMsgData();
        updateAdapter();

    }

    private void getIntentData() {
        isback = getIntent().getExtras().getBoolean(CST.IS_BACK, false);

    }

    private void setListData() {
        list = new ArrayList<MsgIndexBean>();
        MsgIndexBean reply = new MsgIndexBean();
        reply.msgPicRes = R.drawable.ic_msg_reply;
        reply.msgTitle = "回复";
        MsgIndexBean support = new MsgIndexBean();
        support.msgPicRes = R.drawable.ic_msg_support;
        support.msgTitle = "加心";
        MsgIndexBean attrntion = new MsgIndexBean();
        attrntion.msgPicRes = R.drawable.ic_msg_attention;
        attrntion.msgTitle = "关注";
        MsgIndexBean system = new MsgIndexBean();
        system.msgPicRes = R.drawable.sys_info;
        system.msgTitle = "系统消息";
        list.add(reply);
        list.add(support);
        list.add(attrntion);
        list.add(system);
    }

    private void findView() {
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents,
                                         Throwable exception) {
                        // A null or empty result leaves the previous session list and adapter as
                        // they were, so no session adapter exists until at least one session is
                        // returned.
                        if (recents == null || recents.size() == 0)
                            return;
                        recentList = recents;
                        setSessionListAdapter();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sessions are queried on every resume, so chats changed while away show up; each
        // non-empty result rebuilds the adapter and listener.
        findView();
    }

    private void setSessionListAdapter() {
        adapterSession = new AdapterSessionListItem(this, recentList, example_lv_list);
        example_lv_list.setAdapter(adapterSession);
        example_lv_list.setSwipeListViewListener(new TestBaseSwipeListViewListener());
        reload();
    }

    private void reload() {
        // these are the swipe attributes you can change on runtime.
        example_lv_list.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        example_lv_list.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
        // The revealed offset is four fifths of the screen width, e.g. 1080 px gives 864 px.
        example_lv_list.setOffsetLeft(ScreenWidth * 4 / 5);
        example_lv_list.setAnimationTime(0);
        example_lv_list.setSwipeOpenOnLongPress(false);
    }

    private void setView() {
        adapter = new AdapterMsgInex(this, list, onClick);
        lv_simple_list.setAdapter(adapter);

    }

    private void getMsgData() {


        // Each query returns one type's unread rows (read_status 0) for the current client ID;
        // MessageListActivity sets read_status to 1 on tap, which lowers these counts the next
        // time this runs.
        listreply = db.findAllByWhere(Msg.class, "type = " + " 1" + " AND read_status = 0" + " AND ucode = "
                + "\"" + sp.getClientID() + "\"");
        listAttention = db.findAllByWhere(Msg.class, "type = " + " 3" + " AND read_status = 0" + " AND ucode = "
                + "\"" + sp.getClientID() + "\"");
        listSupport = db.findAllByWhere(Msg.class, "type = " + " 2" + " AND read_status = 0" + " AND ucode = "
                + "\"" + sp.getClientID() + "\"");
        listSystem = db.findAllByWhere(Msg.class, "type = " + " 0" + " AND read_status = 0" + " AND ucode = "
                + "\"" + sp.getClientID() + "\"");

    }

    private void updateAdapter() {
        // Only non-empty categories are updated; the count is the list size and the date is the
        // first row's add_time in query order, e.g. three unread replies set row 0's msgCount to
        // 3.
        if (listreply != null && listreply.size() > 0) {
            list.get(0).msgCount = listreply.size();
            list.get(0).date = listreply.get(0).add_time;

        }
        if (listSupport != null && listSupport.size() > 0) {
            list.get(1).msgCount = listSupport.size();
            list.get(1).date = listSupport.get(0).add_time;
        }
        if (listAttention != null && listAttention.size() > 0) {
            list.get(2).msgCount = listAttention.size();
            list.get(2).date = listAttention.get(0).add_time;
        }
        if (listSystem != null && listSystem.size() > 0) {
            list.get(3).msgCount = listSystem.size();
            list.get(3).date = listSystem.get(0).add_time;
        }
        adapter.notifyDataSetChanged();
    }

    /*
     * (non­Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_top_left:
                backActivity();
                break;
        }
    }

    /*
     * (non­Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The back key shares backActivity with the top-bar icon, so both follow the IS_BACK
        // choice.
        backActivity();
        super.onBackPressed();
    }

    private void backActivity() {
        if (isback) {
            finish();

        } else {
            // Returns to SplashActivity with CLEAR_TOP, then finishes this screen and plays the
            // slide transition.
            Intent mIntent = new Intent(this, SplashActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
            finish();
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {

        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            // Builds the extension passed to the chat screen; only is_Counselor is filled.
            QuickHelpBean.HelpInfo helpinfo = new QuickHelpBean.HelpInfo();
            RecentContact recent = recentList.get(position);
            String yx_accid = recent.getContactId();

            NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(recent.getContactId());
            int is_Counselor = user.getGenderEnum().getValue(); // 普通用户与导师使用性别区分;
            helpinfo.is_Counselor = is_Counselor;

            // A chat starts only when the SDK status name equals LOGINED and the contact ID is
            // non-empty; otherwise the tap only refreshes the list.
            if (NIMClient.getStatus().name().equals("LOGINED") && !TextUtils.isEmpty(yx_accid)) {
                NimUIKit.startChatting(MsgIndexActivity.this, yx_accid, SessionTypeEnum.P2P, null, helpinfo);// 想help_info作为extension进行传递
            }
            adapterSession.notifyDataSetChanged();
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // recentList is read before the adapter drops each position; the SDK then deletes the
            // recent contact and clears its history for that session type.
            for (int position : reverseSortedPositions) {
                RecentContact recent = recentList.get(position);
                NIMClient.getService(MsgService.class).deleteRecentContact(recent);
                NIMClient.getService(MsgService.class).clearChattingHistory(recent.getContactId(), recent.getSessionType());
                adapterSession.deleteItem(position);
            }

        }
    }

}
