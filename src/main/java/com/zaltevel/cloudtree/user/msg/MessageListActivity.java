/*
 * Shows the stored messages of one category for the current client. The category arrives as an int
 * extra, and rows are read from the local message database, filtered by that type and by the
 * client ID from shared preferences. They are sorted newest first and bound to a left-swipe list.
 * Tapping a row marks it read in the database and opens a screen chosen from the category and the
 * row's object or source fields. Swiping a row away deletes it from the database and the adapter.
 */
package com.zaltevel.cloudtree.user.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.community.fragment.TopicContentActivity;
import com.zaltevel.cloudtree.counselor.MentalityNoteDetailsActivity;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.mentalityessay.ArticleDetailsActivity;
import com.zaltevel.cloudtree.user.msg.MessageBean.Msg;
import com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity;
import com.zaltevel.cloudtree.user.seekhelp.SeekHelpDetailsActivity;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.view.ErrorHint;
import com.zaltevel.cloudtree.view.swipeListView.BaseSwipeListViewListener;
import com.zaltevel.cloudtree.view.swipeListView.SwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 消息列表
 */
public class MessageListActivity extends FinalActivity {

    /**
     * Intent extra key for the category number; MsgIndexActivity puts it and initData reads it,
     * with 0 used when the extra is absent.
     */
    public static final String MSG_TYPE = "msg_type";
    /**
     * Static screen width in pixels, set in initData and read by reload to size the swipe offset;
     * being static, the value written last by any instance is shared.
     */
    public static int deviceWidth;
    @ViewInject(id = R.id.example_lv_list)
    SwipeListView lv_simple_list;
    /**
     * Built only when the query returns rows, so it stays null for an empty category; the swipe
     * listener refreshes it after each change.
     */
    private AdapterMsgItem adapter;
    private FinalDb db;
    private int msg_type;// 0系统消息1:回复 2：点赞 3：关注
    /**
     * Rows shown in the list, replaced by the query result in initData; positions passed to the
     * swipe listener index into this list.
     */
    private List<Msg> msgs = new ArrayList<Msg>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);
        // Opens the same message.db that MsgIndexActivity reads; it must come before initActivity
        // because initData queries it.
        db = FinalDb.create(this, "message.db");
        initActivity();
    }

    /*
     * 获取屏幕宽度
     */
    @SuppressWarnings("deprecation")
    private int getDeviceWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    private void initActivity() {
        TopBar.back(this);
        // initData must run before setTitle because it is what reads msg_type from the intent;
        // before that the field is still 0.
        initData();
        TopBar.setTitle(this, getTitle(msg_type));

    }

    /**
     * Maps the category to the screen title; any value outside 0 to 3 keeps the generic default,
     * e.g. 5 yields 消息.
     */
    private String getTitle(int i) {
        String s = "消息";
        switch (i) {
            case 0:
                s = "系统消息";
                break;
            case 1:
                s = "回复";
                break;
            case 2:
                s = "加心";
                break;
            case 3:
                s = "关注";
                break;
        }
        return s;
    }

    private void initData() {
        msg_type = getIntent().getIntExtra(MSG_TYPE, 0);
        deviceWidth = getDeviceWidth();
        // Filters by category and by the client ID wrapped in double quotes, so only this client's
        // rows of this type come back, read and unread alike.
        msgs = db.findAllByWhere(Msg.class, "type = " + msg_type + " AND ucode = "
                + "\"" + new SharePreferencesUser(MessageListActivity.this).getClientID() + "\"");
        // Sorting happens before the adapter is built, so position 0 holds the row whose add_time
        // text compares highest.
        Collections.sort(msgs, new timesortClass());
        // The adapter, listener and swipe settings are set up only in the non-empty branch; with
        // no rows the list is hidden and a hint is shown instead.
        if (msgs.size() != 0) {
            lv_simple_list.setVisibility(View.VISIBLE);
            adapter = new AdapterMsgItem(this, msgs, lv_simple_list);
            lv_simple_list.setAdapter(adapter);
            lv_simple_list.setSwipeListViewListener(new TestBaseSwipeListViewListener());
            reload();
        } else {
            lv_simple_list.setVisibility(View.GONE);
            ErrorHint.showErrorHint(this, 0, "暂时没收到任何消息");
        }
    }

    private void reload() {
        // these are the swipe attributes you can change on runtime.
        lv_simple_list.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        lv_simple_list.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
        // The revealed offset is three fifths of the screen width, e.g. 1080 px gives 648 px.
        lv_simple_list.setOffsetLeft(deviceWidth * 3 / 5);
        lv_simple_list.setAnimationTime(0);
        lv_simple_list.setSwipeOpenOnLongPress(false);
    }

    /**
     * Picks the destination from msg_type first, then from the row's own fields; category 0 starts
     * nothing, and a row whose fields match no branch also opens nothing.
     */
    private void clickAction(Msg msg) {
        Intent intent = new Intent();
        switch (msg_type) {
            case 0:

                break;
            case 1:
                // For replies, obj_type 2 opens article details with obj_id, 3 opens a help detail
                // or a topic, and 4 opens a note detail.
                if (msg.obj_type == 2) {
                    intent.setClass(this, ArticleDetailsActivity.class);
                    intent.putExtra(CST.ARTICLE_ID, msg.obj_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (msg.obj_type == 3) {
                    // When topic_id is 0, obj_id goes to SeekHelpDetailsActivity; otherwise only
                    // topic_id is passed, to TopicContentActivity.
                    if (msg.topic_id == 0) {
                        intent.setClass(this, SeekHelpDetailsActivity.class);
                        intent.putExtra(CST.HOLLOWID, msg.obj_id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        intent.setClass(this, TopicContentActivity.class);
                        intent.putExtra(CST.TOPIC_ID, msg.topic_id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else if (msg.obj_type == 4) {
                    intent.setClass(this, MentalityNoteDetailsActivity.class);
                    intent.putExtra(CST.DIARY_ID, msg.obj_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                break;
            case 2:
                // Likes treat obj_type 3 and 4 the same way as replies; there is no obj_type 2
                // branch here, so such a row opens nothing.
                if (msg.obj_type == 3) {

                    if (msg.topic_id == 0) {
                        intent.setClass(this, SeekHelpDetailsActivity.class);
                        intent.putExtra(CST.HOLLOWID, msg.obj_id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        intent.setClass(this, TopicContentActivity.class);
                        intent.putExtra(CST.TOPIC_ID, msg.topic_id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

            } else if (msg.obj_type == 4) {
                intent.setClass(this, MentalityNoteDetailsActivity.class);
                intent.putExtra(CST.DIARY_ID, msg.obj_id);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            break;
            case 3:
                // For follows, src_type 0 opens the help list and 1 opens the counselor profile;
                // both pass src_ucode, but under different extra keys.
                if (msg.src_type == 0) {
                    intent.setClass(this, MyHelpListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(CST.MEMBER_ID, msg.src_ucode);
                    startActivity(intent);
                }
                if (msg.src_type == 1) {
                    intent.setClass(this, CounselorPersonActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(CST.CONSULTANT_ID, msg.src_ucode);
                    startActivity(intent);
                }
                break;

        }

    }

    /**
     * Handles taps and swipe dismissals on the list, using the given positions to index msgs.
     */
    class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {

        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            // Marks the row read in memory, writes it back matched by msg_id, and refreshes the
            // adapter before navigating; the index screen counts only rows with read_status 0, so
            // this removes the row from those counts.
            msgs.get(position).read_status = 1;
            db.update(msgs.get(position), "msg_id = " + "\"" + msgs.get(position).msg_id + "\"");
            adapter.notifyDataSetChanged();
            clickAction(msgs.get(position));
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
                // Each dismissed row is looked up in msgs and deleted from the database by its
                // msg_id before the adapter drops that position.
                for (int position : reverseSortedPositions) {
                    db.deleteByWhere(Msg.class, "msg_id = " + "\"" + msgs.get(position).msg_id + "\"");
                    adapter.deleteItem(position);
                }

        }
    }
}
