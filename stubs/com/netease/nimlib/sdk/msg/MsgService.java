/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.MsgService): the messages of the
 * in-memory IM. Each account has its own chat histories and recent contacts; a P2P message sent
 * through sendMessage lands in the sender's history and, as an unread message, in the receiver's.
 * Every call acts for the account logged in through AuthService.
 */
package com.netease.nimlib.sdk.msg;

import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgService {
    /** Chatting with nobody: every new message counts as unread. */
    public static final String MSG_CHATTING_ACCOUNT_NONE = null;

    /** account -> contact -> messages, oldest first. */
    private final Map<String, Map<String, List<IMMessage>>> histories = new HashMap<String, Map<String, List<IMMessage>>>();
    /** account -> contact -> last message, for the recent contacts. */
    private final Map<String, Map<String, IMMessage>> recents = new HashMap<String, Map<String, IMMessage>>();
    /** account -> contact -> unread count. */
    private final Map<String, Map<String, Integer>> unreads = new HashMap<String, Map<String, Integer>>();
    private String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;

    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        String from = msg.getFromAccount();
        String to = msg.getSessionId();
        if (from == null || !from.equals(account()) || TextUtils.isEmpty(to)) {
            return new InvocationFuture<Void>(InvocationFuture.CODE_NOT_LOGGED_IN, null);
        }
        NIMClient.getService(UserService.class).fetchUserInfo(Arrays.asList(from, to));
        synchronized (this) {
            store(from, to, msg, false);
            if (msg.getSessionType() == SessionTypeEnum.P2P && !to.equals(from)) {
                store(to, from, new IMMessage(from, from, msg.getSessionType(), msg.getContent(), msg.getTime(),
                        MsgDirectionEnum.In), true);
            }
        }
        return new InvocationFuture<Void>(InvocationFuture.CODE_SUCCESS, null);
    }

    private void store(String owner, String contact, IMMessage msg, boolean incoming) {
        List<IMMessage> history = map(histories, owner).get(contact);
        if (history == null) {
            history = new ArrayList<IMMessage>();
            map(histories, owner).put(contact, history);
        }
        history.add(msg);
        map(recents, owner).put(contact, msg);
        if (incoming && !isChattingWith(owner, contact)) {
            map(unreads, owner).put(contact, unread(owner, contact) + 1);
        }
    }

    private int unread(String owner, String contact) {
        Integer count = map(unreads, owner).get(contact);
        return count == null ? 0 : count;
    }

    private boolean isChattingWith(String owner, String contact) {
        return owner.equals(account()) && contact.equals(chattingAccount);
    }

    /** The recent contacts of the logged-in account, newest first. */
    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> list = new ArrayList<RecentContact>();
        for (Map.Entry<String, IMMessage> e : map(recents, account()).entrySet()) {
            list.add(new RecentContact(e.getKey(), e.getValue().getSessionType(), e.getValue(),
                    unread(account(), e.getKey())));
        }
        Collections.sort(list, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return a.getTime() < b.getTime() ? 1 : (a.getTime() == b.getTime() ? 0 : -1);
            }
        });
        return new InvocationFuture<List<RecentContact>>(InvocationFuture.CODE_SUCCESS, list);
    }

    /** Up to limit messages with the account, skipping the offset newest ones, oldest first. */
    public synchronized InvocationFuture<List<IMMessage>> queryMessageList(String account, SessionTypeEnum sessionType,
                                                                           long offset, int limit) {
        List<IMMessage> history = map(histories, account()).get(account);
        List<IMMessage> result = new ArrayList<IMMessage>();
        if (history != null) {
            int end = (int) Math.max(0, history.size() - offset);
            result.addAll(history.subList(Math.max(0, end - limit), end));
        }
        return new InvocationFuture<List<IMMessage>>(InvocationFuture.CODE_SUCCESS, result);
    }

    public synchronized int getTotalUnreadCount() {
        int count = 0;
        for (int unread : map(unreads, account()).values()) {
            count += unread;
        }
        return count;
    }

    /**
     * The chat the user is looking at: its messages count as read, and so do the unread ones it
     * already has. MSG_CHATTING_ACCOUNT_NONE for no chat; "all" (no notifications) names no chat either.
     */
    public synchronized void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = account;
        map(unreads, account()).remove(account);
    }

    public synchronized void deleteRecentContact(RecentContact recent) {
        map(recents, account()).remove(recent.getContactId());
        map(unreads, account()).remove(recent.getContactId());
    }

    public synchronized void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        map(histories, account()).remove(account);
    }

    private String account() {
        return NIMClient.getService(AuthService.class).getAccount();
    }

    private static <V> Map<String, V> map(Map<String, Map<String, V>> all, String owner) {
        Map<String, V> mine = all.get(owner);
        if (mine == null) {
            mine = new HashMap<String, V>();
            if (owner != null) {
                all.put(owner, mine);
            }
        }
        return mine;
    }
}
