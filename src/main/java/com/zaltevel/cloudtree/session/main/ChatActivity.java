/*
 * One conversation screen. start packs the account, session type and counsellor flag into an
 * intent; onCreate reads them back, loads the stored history into messages and shows it through
 * the inner adapter, one TextView a message. Sending is text only, and a message joins the list
 * only after the SDK reports success, so failed sends never appear. onResume and onPause work as a
 * pair, telling the SDK which conversation is open and then that none is.
 */
package com.zaltevel.cloudtree.session.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.session.common.UserInfoHelper;
import com.zaltevel.cloudtree.utils.TopBar;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面：与一个账号的消息记录，以及发送文字消息的输入框
 */
public class ChatActivity extends Activity implements View.OnClickListener {
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_SESSION_TYPE = "session_type";
    private static final String EXTRA_IS_COUNSELOR = "is_Counselor";

    private String account;
    private SessionTypeEnum sessionType;
    /**
     * Backing list for the adapter: filled once by the history query and grown by each successful
     * send.
     */
    private final List<IMMessage> messages = new ArrayList<IMMessage>();
    private ListView lv_messages;
    private EditText et_input;
    private BaseAdapter adapter;

    /**
     * isCounselor 2 marks the other party as a counsellor in the title.
     */
    public static void start(Context context, String account, SessionTypeEnum sessionType, int isCounselor) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_SESSION_TYPE, sessionType);
        intent.putExtra(EXTRA_IS_COUNSELOR, isCounselor);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_chat_activity);
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        // The enum travels as a Serializable extra, so it is read back with getSerializableExtra
        // and a cast.
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_SESSION_TYPE);
        String name = UserInfoHelper.getUserName(account);
        // Only the value 2 adds the counsellor prefix; a missing extra reads as 0 and the plain
        // name is shown.
        TopBar.setTitle(this, getIntent().getIntExtra(EXTRA_IS_COUNSELOR, 0) == 2 ? "咨询师" + name : name);

        lv_messages = (ListView) findViewById(R.id.lv_chat_messages);
        et_input = (EditText) findViewById(R.id.et_chat_input);
        findViewById(R.id.btn_chat_send).setOnClickListener(this);
        adapter = new MessageAdapter();
        lv_messages.setAdapter(adapter);

        // 消息记录
        NIMClient.getService(MsgService.class).queryMessageList(account, sessionType, 0, Integer.MAX_VALUE)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        // A failed query or an empty history leaves the list as it is; offset 0
                        // with Integer.MAX_VALUE asked for the whole history in one call.
                        if (result != null && !result.isEmpty()) {
                            messages.addAll(result);
                            adapter.notifyDataSetChanged();
                            // Scrolls so that the last entry in the list is visible.
                            lv_messages.setSelection(messages.size() - 1);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 正在聊天的会话不计未读
        NIMClient.getService(MsgService.class).setChattingAccount(account, sessionType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting to the none account on pause undoes what onResume set, so this conversation is
        // no longer marked as the one open while the screen is hidden.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
    }

    @Override
    public void onClick(View v) {
        // Whitespace is trimmed first, so input made only of spaces sends nothing.
        String text = et_input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final IMMessage message = MessageBuilder.createTextMessage(account, sessionType, text);
        NIMClient.getService(MsgService.class).sendMessage(message, false)
                .setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        // On success the message is appended and the box cleared; on failure the
                        // text stays in the box so the user can try again.
                        if (code == InvocationFuture.CODE_SUCCESS) {
                            messages.add(message);
                            adapter.notifyDataSetChanged();
                            lv_messages.setSelection(messages.size() - 1);
                            et_input.setText("");
                        } else {
                            Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * One text row a message: mine on the right, the other party's on the left.
     */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is a bare TextView, so a recycled convertView is cast and reused; padding
            // and colour are set only when a new view is made, while gravity and text are set on
            // every call because a recycled row may have shown a message from the other side.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(ChatActivity.this);
                // 10dp in pixels; e.g. a density of 3 gives 30px of padding on every side.
                int padding = (int) (10 * getResources().getDisplayMetrics().density);
                tv.setPadding(padding, padding, padding, padding);
                tv.setTextColor(getResources().getColor(R.color.text_drak));
            }
            IMMessage message = messages.get(position);
            // Direction Out marks messages this user sent, which are right-aligned.
            tv.setGravity(message.getDirect() == MsgDirectionEnum.Out ? Gravity.RIGHT : Gravity.LEFT);
            tv.setText(message.getContent());
            return tv;
        }
    }
}
