/*
 * Robolectric tests that drive the app's message screens against a running server. Before each
 * test the server is started. Data is then seeded through api form posts, made as another client
 * would, and the user logs in through the app. The test clicks through activities and checks list
 * contents, unread marks and the intents that get started. The static helpers here are imported by
 * other test classes. register reads the SMS code by capturing System.out, so the server must
 * print to this JVM's console. started consumes the queue of started intents, so calls to it must
 * follow the order in which screens open.
 */
package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zaltevel.cloudtree.bean.MessageBean;
import com.zaltevel.cloudtree.fasthelp.FastHelpActivity;
import com.zaltevel.cloudtree.session.main.ChatActivity;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.MyMessageActivity;
import com.zaltevel.cloudtree.user.msg.MessageListActivity;
import com.zaltevel.cloudtree.user.msg.MsgIndexActivity;
import com.zaltevel.cloudtree.user.seekhelp.SeekHelpDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Messages and chat: message index, message lists, my messages, chat with a counsellor. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * Counter for register's phone suffixes, shared by every call in the JVM and never reset
	 * between tests. Past 9999 the formatted suffix grows to five digits.
	 */
	private static int nextPhone;

	@Before
	public void setUp() {
		// Runs before each test so that both api and the app under test have a server to reach.
		startServer();
	}

	// helpers shared by the test classes
	/** A form POST to the server stand-in, as another client would send it; the JSON answer. */
	static JsonObject api(String path, String... kv) throws Exception {
		// Joins kv two at a time into key=value pairs. Only values are URL-encoded, so api("x",
		// "a", "1", "b", "é") sends "a=1&b=%C3%A9". An odd-length kv throws
		// ArrayIndexOutOfBoundsException on the last key.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// The base URL comes from the cloudtree.server system property, with path appended after
		// /api/. If the property is unset, the text starts with "null" and URL throws
		// MalformedURLException.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("cloudtree.server") + "/api/" + path).openConnection();
		// With output enabled, writing the body makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// The \A delimiter makes the whole response one token. An empty body makes next() throw,
		// and an HTTP error status makes getInputStream throw IOException.
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new JsonParser().parse(in.next()).getAsJsonObject();
	}

	/** Registers a new account (phone prefix 1370015, password 123456), the SMS code read from the server's console. */
	static JsonObject register() throws Exception {
		// Retries with the next phone whenever get_code answers with a non-zero status.
		while (true) {
			// The first call gives 13700150001, the second 13700150002.
			String phone = String.format("1370015%04d", ++nextPhone);
			// System.out is swapped for an autoflushing buffer only while the code is requested,
			// so the server's console print of the code lands in console.
			PrintStream old = System.out;
			ByteArrayOutputStream console = new ByteArrayOutputStream();
			System.setOut(new PrintStream(console, true, "UTF-8"));
			try {
				if (api("passport/get_code", "mobile", phone, "type", "1", "account_type", "1").get("status").getAsInt() != 0) continue;
			} finally {
				// Restored in finally, so the real console comes back even when api throws or the
				// loop continues.
				System.setOut(old);
			}
			// Finds "<phone>: <digits>" in the captured output; "13700150001: 4821" yields code
			// 4821. The phone is all digits, so it needs no regex escaping.
			Matcher m = Pattern.compile(phone + ": (\\d+)").matcher(console.toString("UTF-8"));
			assertTrue(m.find());
			JsonObject user = api("passport/register", "mobile", phone, "code", m.group(1), "pwd", "123456");
			// The register answer does not carry the phone, so it is added here for
			// registerAndLogIn and the tests to log in with.
			user.addProperty("mobile", phone);
			return user;
		}
	}

	/** A new account, logged in through the login screen. */
	static JsonObject registerAndLogIn() throws Exception {
		JsonObject me = register();
		logIn(me.get("mobile").getAsString(), "123456");
		return me;
	}

	static String sid(JsonObject user) {
		// The session value is what every api call passes as its sid field.
		return user.get("session").getAsString();
	}

	/** The text of the latest toast, plain or the app's own toast view (tv_loading_hint). */
	static String toast() {
		// Returns null when the latest toast was given a custom view instead of text. In that case
		// the text is read from that view's tv_loading_hint. The result is null when no toast was
		// shown at all.
		String t = ShadowToast.getTextOfLatestToast();
		if (t != null) return t;
		android.widget.Toast last = ShadowToast.getLatestToast();
		return last == null ? null : ((TextView) last.getView().findViewById(R.id.tv_loading_hint)).getText().toString();
	}

	/** The next screen started whose class is c (earlier ones are skipped). */
	static Intent started(Class<?> c) {
		// Each nextStarted call takes one intent off the queue, so non-matching intents are
		// dropped for good. When nothing matches, the queue ends up empty.
		for (Intent i = nextStarted(); i != null; i = nextStarted())
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
		return null;
	}

	static Activity launchNext(Class<?> c) throws Exception {
		Intent i = started(c);
		assertNotNull(c.getSimpleName() + " not started", i);
		return launch(i);
	}

	/** A finger on a list row: down and up at its middle, or, with dx, dragged dx to the side first. */
	static void touchRow(ListView list, int position, int dx) {
		// getChildAt indexes only the rows on screen, hence the offset by the first visible
		// position. A row that is off screen gives null and a NullPointerException.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// Touches at 80% of the row's width and half its height.
		float x = row.getLeft() + row.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// With dx, a move arrives 50 ms after the down; the test's dx of -200 drags left. The up
		// always lands at x + dx, 100 ms after the down.
		if (dx != 0) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	@Test
	public void messageIndexCountsCategoriesAndOpensWhatAMessageIsAbout() throws Exception {
		// me is logged in inside the app; other exists only through api calls.
		final JsonObject me = registerAndLogIn();
		JsonObject other = register();
		// Seeding: me posts, other follows me and comments on the post, and the app user sends an
		// IM text to account 20001.
		String post = api("hollow/post", "sid", sid(me), "content", "最近总是失眠", "cat_id", "57").get("id").getAsString();
		api("main/follow", "sid", sid(other), "ucode", me.get("ucode").getAsString());
		api("hollow/comment_v2", "sid", sid(other), "hollow_id", post, "content", "早点休息，别想太多", "reply_ucode", "0", "parent_id", "0");
		NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage("20001", SessionTypeEnum.P2P, "老师您好"), false);

		// The my tab brings the messages of my/index into message.db
		final Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().visible().get();
		main.findViewById(R.id.lt_my).performClick();
		// Blocks until the my tab has loaded my/index and counted three messages.
		waitFor(() -> CST.MESSAGE_NUM == 3);
		main.findViewById(R.id.lt_main).performClick();
		settle();
		main.findViewById(R.id.img_menu_top_right_consultmian).performClick();
		Activity index = launchNext(MsgIndexActivity.class);
		settle();

		ListView categories = index.findViewById(R.id.lv_simple_list);
		String[] titles = {"回复", "加心", "关注", "系统消息"};
		// Expected unread marks, in the same order as titles.
		boolean[] unread = {true, false, true, true};
		for (int i = 0; i < 4; i++) {
			View row = categories.getChildAt(i);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.tv_msg_title)).getText().toString());
			View mark = row.findViewById(R.id.tv_hint);
			// A mark counts as shown only if it is visible and laid out with a non-zero size. A
			// VISIBLE view with no size fails.
			assertEquals(titles[i], unread[i], mark.getVisibility() == View.VISIBLE && mark.getWidth() > 0 && mark.getHeight() > 0);
		}
		// the recent chat from the IM
		ListView chats = index.findViewById(R.id.session_lv_list);
		assertEquals(1, chats.getCount());
		assertTrue(visibleText(chats).contains("老师您好"));

		// 回复 lists the comment; tapping it opens the post and marks it read
		categories.getChildAt(0).findViewById(R.id.lt_msg).performClick();
		// The first category must open the list with MSG_TYPE 1.
		Intent toList = started(MessageListActivity.class);
		assertEquals(1, toList.getIntExtra(MessageListActivity.MSG_TYPE, -1));
		Activity list = launch(toList);
		ListView rows = list.findViewById(R.id.example_lv_list);
		assertEquals(1, rows.getCount());
		assertTrue(visibleText(rows).contains("早点休息，别想太多"));
		// Tapping the comment must open the post's details with the post's id, and must mark the
		// category read.
		touchRow(rows, 0, 0);
		Intent detail = started(SeekHelpDetailsActivity.class);
		assertEquals(Integer.parseInt(post), detail.getIntExtra(CST.HOLLOWID, 0));
		// Relaunching with IS_BACK rebuilds the index, so the first row's mark now reflects the
		// read state.
		Activity again = launch(new Intent(index, MsgIndexActivity.class).putExtra(CST.IS_BACK, true));
		assertEquals(View.GONE, ((ListView) again.findViewById(R.id.lv_simple_list)).getChildAt(0)
				.findViewById(R.id.tv_hint).getVisibility());

		// 加心 has nothing: its list says so
		categories.getChildAt(1).findViewById(R.id.lt_msg).performClick();
		Activity empty = launchNext(MessageListActivity.class);
		// An empty category hides the list and shows the empty-state text instead.
		assertEquals(View.GONE, empty.findViewById(R.id.example_lv_list).getVisibility());
		assertTrue(visibleText(empty.getWindow().getDecorView()).contains("暂时没收到任何消息"));

		// the 关注 list opens the follower's page
		categories.getChildAt(2).findViewById(R.id.lt_msg).performClick();
		Activity follows = launchNext(MessageListActivity.class);
		touchRow((ListView) follows.findViewById(R.id.example_lv_list), 0, 0);
		// The follower row opens the follower's page keyed by their ucode.
		assertEquals(other.get("ucode").getAsString(),
				started(com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity.class).getStringExtra(CST.MEMBER_ID));

		// a chat opens the chat screen; swiping it aside and deleting removes it
		touchRow(chats, 0, 0);
		Intent chat = started(ChatActivity.class);
		// The chat intent carries the IM account of the session.
		assertEquals("20001", chat.getStringExtra("account"));
		// The leftward drag reveals the row's actions, and action_2 deletes the session.
		touchRow(chats, 0, -200);
		chats.getChildAt(0).findViewById(R.id.example_row_b_action_2).performClick();
		assertEquals(0, chats.getAdapter().getCount());
		ListView reopened = launch(new Intent(index, MsgIndexActivity.class).putExtra(CST.IS_BACK, true)).findViewById(R.id.session_lv_list);
		// After deletion, reopening may yield no adapter or an empty one; both are accepted.
		assertTrue(reopened.getAdapter() == null || reopened.getAdapter().getCount() == 0);
	}

	@Test
	public void chatWithACounsellorShowsInTheChatAndInRecentChats() throws Exception {
		JsonObject me = registerAndLogIn();
		// the counsellor page's 私信 asks for the person's situation first, then opens the chat
		Intent letter = new Intent(RuntimeEnvironment.getApplication(), FastHelpActivity.class)
				.putExtra(CST.CONSULTANTID, "20004").putExtra("isCounselor", true);
		// The description is 60 copies of one character, built by replacing the NULs of a char
		// array.
		Activity form = launch(letter);
		((EditText) form.findViewById(R.id.et_state_des)).setText(new String(new char[60]).replace('\0', '闷'));
		((EditText) form.findViewById(R.id.et_how_long)).setText("两个月");
		((EditText) form.findViewById(R.id.et_input_age)).setText("28");
		((EditText) form.findViewById(R.id.et_input_profession)).setText("教师");
		form.findViewById(R.id.btn_publish).performClick();
		// Publishing finishes the form before the chat screen is started.
		waitFor(() -> form.isFinishing());
		Intent toChat = started(ChatActivity.class);
		assertEquals("20004", toChat.getStringExtra("account"));
		Activity chat = launch(toChat);
		assertTrue(visibleText(chat.getWindow().getDecorView()).contains("咨询师"));

		ListView lines = chat.findViewById(R.id.lv_chat_messages);
		chat.findViewById(R.id.btn_chat_send).performClick(); // nothing typed: nothing sent
		// The adapter stays empty because a send with blank input adds nothing.
		assertEquals(0, lines.getAdapter().getCount());
		EditText input = chat.findViewById(R.id.et_chat_input);
		input.setText("老师，我最近睡不好");
		chat.findViewById(R.id.btn_chat_send).performClick();
		settle();
		assertEquals(1, lines.getAdapter().getCount());
		assertTrue(visibleText(lines).contains("老师，我最近睡不好"));
		// A successful send clears the input.
		assertEquals("", input.getText().toString());

		ListView recent = launch(new Intent(chat, MsgIndexActivity.class).putExtra(CST.IS_BACK, true)).findViewById(R.id.session_lv_list);
		settle();
		assertEquals(1, recent.getAdapter().getCount());
		assertTrue(visibleText(recent).contains("20004"));
		assertTrue(visibleText(recent).contains("老师，我最近睡不好"));
		// and it reached the counsellor: her recent chats hold it
		logIn("13900000004", "123456");
		recent = launch(new Intent(chat, MsgIndexActivity.class).putExtra(CST.IS_BACK, true)).findViewById(R.id.session_lv_list);
		settle();
		assertTrue(visibleText(recent).contains(me.get("yx_accid").getAsString()) && visibleText(recent).contains("老师，我最近睡不好"));
	}

	@Test
	public void myMessagesListMarkReadRefreshAndLoadMore() throws Exception {
		JsonObject someone = register();
		for (int i = 0; i < 11; i++) // each situation sent to 赵雅 (20005) is a system message to her
			api("fast_hollow/post", "sid", sid(someone), "ucode", "20005", "brief", new String(new char[50]).replace('\0', '累'),
					"time_long", "一周", "sex", "1", "age", "30", "profession", "工程师", "mary", "1");
		logIn("13900000005", "123456");
		Activity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class));
		settle();
		ListView list = mine.findViewById(R.id.id_stickynavlayout_innerscrollview);
		// Header and footer rows are subtracted to count only messages. Of the 11 sent, the first
		// page shows 10.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(visibleText(list).contains(someone.get("nickname").getAsString() + " 向您提交了个人情况"));
		String sid = sid(api("passport/login", "mobile", "13900000005", "pwd", "123456"));
		// A fresh api login sees no unread msgs, so opening the screen marked everything read.
		assertEquals(0, api("my/index", "sid", sid).getAsJsonArray("msgs").size()); // read up to the newest
		// pull down to refresh, then tap 查看更多 at the foot
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 600; y += 60) list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		settle();
		((com.zaltevel.cloudtree.pullrefresh.XListView) list).mFooterView.performClick();
		settle();
		java.util.Set<Integer> ids = new java.util.HashSet<Integer>();
		int shown = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		// Adapter positions are offset by the header count to reach the message items.
		for (int i = 0; i < shown; i++) ids.add(((MessageBean.Msg) list.getAdapter().getItem(i + list.getHeaderViewsCount())).id);
		assertTrue(shown > 10);
		// Equal counts of rows and distinct ids show that refresh plus load more repeated no
		// message.
		assertEquals("no message twice", shown, ids.size());
	}
}
