/*
 * Exercises the essay screens against the local test server. It covers the three essay lists
 * reached from the find tab, pull-down refresh and pull-up load more, and a top essay whose link
 * sends the main screen to the community page. It also covers the detail actions (like, comment,
 * reply, collect, share) and the refusals when logged out or when input is empty. The first test
 * edits the server's article records in place through reflection and undoes those edits in a
 * finally block. The static helpers at the bottom post form requests, register accounts by reading
 * the code from the server, find views by their text, and simulate finger pulls.
 */
package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.user.LoginActivity;
import com.zaltevel.cloudtree.user.mentalityessay.ArticleDetailsActivity;
import com.zaltevel.cloudtree.user.mentalityessay.MentalityEssayActivity;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Essays: the three lists, refresh, load more, and a link in an essay that names another place. */
@RunWith(RobolectricTestRunner.class)
public class EssayTest {
	/**
	 * Every test here talks to the server, so it is started before each one.
	 */
	@Before
	public void setUp() {
		startServer();
	}

	@Test
	public void essaysListRefreshAndLinkOpensNamedPlace() throws Exception {
		@SuppressWarnings("unchecked")
		Object db = serverField("db");
		// Fetches article 1 through the server db's find method by reflection. The test relies on
		// this map being the stored record, so the put calls below change what the server returns
		// until the finally block removes them.
		Map<String, Object> top = (Map<String, Object>) call(db, "find", "articles", new Object[] { "id", 1 });
		top.put("mod", "forum"); // the recommended essay links to the community
		top.put("type", 1);
		List<Object> added = new ArrayList<Object>(); // eight more essays: more than one page
		// Each added record is kept so that the finally block can take exactly these objects back
		// out of the articles list.
		for (int i = 1; i <= 8; i++)
			added.add(call(db, "add", "articles", new Object[] { "title", "美文" + i, "author", "云树编辑部", "brief", "", "pic", "" }));
		try {
			MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().visible().get();
			main.findViewById(R.id.lt_find).performClick();
			View tabs = main.findViewById(R.id.flt_contain);
			// The find tab fills its tabs after the page loads, so the test waits for the essay
			// tab's text before clicking it.
			waitText(tabs, "心理美文");
			click(tabs, "心理美文");
			// The started intent is kept because the essay screen's result is handed back to main
			// later under this same intent.
			Intent started = nextStarted();
			Activity essays = launch(started);
			// Fragments 0, 1 and 2 of the essay pager hold the hot, info and column lists, in that
			// order.
			View hot = fragmentView(essays, 0), info = fragmentView(essays, 1), column = fragmentView(essays, 2);
			waitText(hot, "焦虑的时候，试试这三个方法");
			waitText(info, "美文8");
			waitText(column, "孩子沉迷手机怎么办");
			assertTrue(visibleText(column).contains("林静\n国家二级心理咨询师"));
			android.widget.ListView more = (android.widget.ListView) info.findViewById(R.id.xlistView_mentality_info);
			// firstPage is the row count before loading more; the wait below needs it to grow.
			int firstPage = more.getCount();
			more.setSelection(firstPage - 1); // to the bottom, then pull up for more
			settle();
			// A negative dy drags upward, which at the bottom of the list asks for the next page.
			pull(info.findViewById(R.id.pull_refresh_view_mentality_info), -600);
			waitFor(() -> more.getCount() > firstPage);

			// someone comments on an essay; pulling the list down shows the new count
			String after = "" + (1 + Integer.parseInt(commentCount(hot, "焦虑的时候，试试这三个方法")));
			// A freshly registered member comments on article 2, the essay with this title, as the
			// detail test also shows.
			api("article/comment", "sid", sid(register()), "article_id", "2", "content", "写得好");
			// A positive dy pulls the hot list down, which refreshes it.
			pull(hot.findViewById(R.id.pull_refresh_view_communityfind), 600);
			waitFor(() -> commentCount(hot, "焦虑的时候，试试这三个方法").equals(after));

			hot.findViewById(R.id.lt_top).performClick(); // the essay's link names the community
			// Tapping the top essay finishes the essay screen. Robolectric does not carry a result
			// between activities on its own, so the result code and intent are passed to main by
			// hand.
			assertTrue(essays.isFinishing());
			shadowOf(main).receiveResult(started, shadowOf(essays).getResultCode(), shadowOf(essays).getResultIntent());
			settle();
			// The community tab label turns green, and the visible fragment must be the logged-out
			// community page, because of the mod and type put on article 1.
			assertEquals(main.getResources().getColor(R.color.background_green),
					((TextView) main.findViewById(R.id.tv_community_page)).getCurrentTextColor());
			// Joins the simple names of all visible fragments, so any second visible fragment
			// makes the equality fail.
			String shown = "";
			for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
				if (f != null && f.isVisible()) shown += f.getClass().getSimpleName();
			assertEquals("CommunityPageUnLogFragment", shown);
		} finally {
			// Removes each added record from the list returned by the server's all method, then
			// drops the two keys, so article 1 and the list are as before for later tests.
			for (Object a : added) ((List<?>) call(db, "all", "articles")).remove(a);
			top.remove("mod");
			top.remove("type");
		}
	}

	@Test
	public void articleReadCommentReplyLikeCollectShare() throws Exception {
		// Another member comments on article 2 first, so the detail screen has a comment that the
		// logged-in member can reply to.
		String other = sid(register());
		api("article/comment", "sid", other, "article_id", "2", "content", "先深呼吸");
		String me = register();
		logIn(me, "123456");
		Activity essays = launch(new Intent(RuntimeEnvironment.getApplication(), MentalityEssayActivity.class));
		View hot = fragmentView(essays, 0);
		waitText(hot, "焦虑的时候，试试这三个方法");
		// before is the top essay's like count now. The wait below needs both the label at before
		// + 1 and the server reporting is_zan for article 1.
		int before = Integer.parseInt(((TextView) hot.findViewById(R.id.tv_thumb_up_num_top)).getText().toString()); // like the top essay
		hot.findViewById(R.id.img_thumb_up_num_top).performClick();
		waitFor(() -> ((TextView) hot.findViewById(R.id.tv_thumb_up_num_top)).getText().toString().equals("" + (before + 1))
				&& api("article/content/id/1/p/1", "sid", sid(me)).contains("\"is_zan\":1"));
		// The bottom area of the hot essay's row opens its detail screen, which is then launched
		// from the started intent.
		rowWith(hot, "焦虑的时候，试试这三个方法").findViewById(R.id.rlt_bottom).performClick();
		Activity a = launch(nextStarted());
		View screen = a.getWindow().getDecorView();
		waitText(screen, "先深呼吸");
		// The first visible web view with this id carries the essay body, loaded from the
		// share_article page for id 2.
		WebView page = (WebView) all(screen, R.id.webView_content).get(0);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/api/index/share_article/id/2"));

		a.findViewById(R.id.et_comment).performClick();
		((EditText) a.findViewById(R.id.et_input)).setText("很有用");
		a.findViewById(R.id.img_comment).performClick();
		waitToast("评论成功!");
		waitText(screen, "很有用");

		// Replies to the other member's comment; the reply input layout must then be shown.
		rowWith(screen, "先深呼吸").findViewById(R.id.tv_reply).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.lt_input_reply).getVisibility());
		((EditText) a.findViewById(R.id.et_input_reply)).setText("谢谢分享");
		a.findViewById(R.id.lt_comment_reply).performClick();
		waitText(screen, "谢谢分享");

		a.findViewById(R.id.img_thump_up).performClick();
		// After this single tap, the detail's like count reads 1.
		assertEquals("1", ((TextView) a.findViewById(R.id.tv_thumb_up_num)).getText().toString());
		a.findViewById(R.id.img_like).performClick();
		waitToast("收藏成功");
		String held = api("article/content/id/2/p/1", "sid", sid(me));
		// One content fetch checks like, collect, the new comment and the reply together. The
		// regex needs the reply's content to be followed, inside the same JSON object, by a
		// reply_nickname made of the fixed prefix and digits.
		assertTrue(held, held.contains("\"is_zan\":1") && held.contains("\"is_collect\":1") && held.contains("很有用")
				&& held.matches(".*\"content\":\"谢谢分享\",[^}]*\"reply_nickname\":\"云树1\\d+\".*"));
		// A second like is refused on the client with a toast, so the test checks it at once
		// without waiting.
		a.findViewById(R.id.img_thump_up).performClick();
		assertEquals("您已赞过", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.lt_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_qq).performClick();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast()); // QQ is not installed here
	}

	@Test
	public void articleRefusalsAndMoreComments() throws Exception {
		String other = sid(register());
		// Eleven comments go on article 3, more than the first page holds, so the footer has
		// something more to load.
		for (int i = 1; i <= 11; i++) api("article/comment", "sid", other, "article_id", "3", "content", "第" + i + "条");
		// Article_id is the extra that the detail screen reads; the same intent is reused to
		// reopen the screen later.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailsActivity.class).putExtra("Article_id", 3);
		Activity a = launch(open);
		waitText(a.getWindow().getDecorView(), "第11条");
		a.findViewById(R.id.img_thump_up).performClick(); // logged out: like and comment ask for a login
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		a.findViewById(R.id.et_comment).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// While logged out, no comment input box opens.
		assertEquals(View.GONE, a.findViewById(R.id.lt_input).getVisibility());

		XListView list = (XListView) a.findViewById(R.id.pull_listview);
		// mHeader and mFooterView are read directly as fields of XListView.
		assertEquals("the pull header takes no room at rest", 0, list.mHeader.getHeight());
		int shown = list.getAdapter().getCount();
		list.mFooterView.performClick(); // more comments
		settle();
		// The footer click loads the next page of comments, so the adapter count must rise.
		assertTrue(list.getAdapter().getCount() > shown);

		String me = register();
		logIn(me, "123456");
		// Looks up the id of the other member's top-level comment with the eleventh text, then
		// posts a reply to it as me, so the reopened screen shows a reply of my own.
		api("article/comment", "sid", sid(me), "article_id", "3", "parent_id", "" + commentId("article/content/id/3/p/1", other, "第11条"), "content", "我的回复");
		a = launch(open);
		View screen = a.getWindow().getDecorView();
		waitText(screen, "我的回复");
		// Walks up from the text view to the reply item layout, so the click lands where a finger
		// would.
		ViewParent item = withText(screen, "我的回复").getParent();
		while (((View) item).getId() != R.id.lt_reply_item) item = item.getParent();
		((View) item).performClick(); // no reply to one's own reply
		assertEquals(View.GONE, a.findViewById(R.id.lt_input_reply).getVisibility());

		a.findViewById(R.id.et_comment).performClick();
		a.findViewById(R.id.img_comment).performClick();
		assertEquals("评价内容不能为空!", ShadowToast.getTextOfLatestToast());
		api("passport/logout", "sid", new SharePreferencesUser(a).GetSessionId()); // the session ends on the server
		((EditText) a.findViewById(R.id.et_input)).setText("还在吗");
		a.findViewById(R.id.img_comment).performClick();
		waitToast("请先登录");
		// Once the session has ended, the post gets the login toast, and the server's content page
		// does not contain the text.
		assertFalse(api("article/content/id/3/p/1").contains("还在吗"));
	}

	/**
	 * Reads the comment count label of the row showing the title; rowWith scrolls the list if the
	 * row is not yet on screen.
	 */
	static String commentCount(View list, String title) {
		return ((TextView) rowWith(list, title).findViewById(R.id.tv_comment_num)).getText().toString();
	}

	/**
	 * Takes the id of a top-level comment (parent_id 0) with the given content from one content
	 * page. The content goes into the regex as is, so it must hold no regex special characters. If
	 * nothing matches, replaceAll returns the whole JSON and parseInt throws.
	 */
	static int commentId(String contentPage, String sid, String content) throws Exception {
		String j = api(contentPage, "sid", sid);
		return Integer.parseInt(j.replaceAll(".*\"id\":(\\d+),\"parent_id\":0,[^}]*\"content\":\"" + content + "\".*", "$1"));
	}

	/**
	 * Waits until the latest toast's text equals the given text; a null toast text never matches,
	 * so the wait goes on.
	 */
	static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	// ------------------------------------------------------------ helpers shared by the Essay/Note/Collection tests

	/** The view of the page'th tab of a screen's pager. */
	static View fragmentView(Activity a, int page) {
		// page indexes getFragments(), so the lookup relies on the pager adding its fragments in
		// tab order.
		return ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(page).getView();
	}

	/** The list row (child of a list) that shows the text. */
	static View rowWith(View root, String text) {
		// If the text is not on screen, each shown list is scrolled one position at a time, with
		// 100 ms of main looper time after each step, until the text appears or the list ends. The
		// loop after the assertion climbs from the found view to the child sitting directly under
		// an AdapterView or CustomLinearLayout, which is the row.
		View v = withText(root, text);
		for (View l : lists(root))
			for (int i = 0; v == null && i < ((android.widget.ListView) l).getCount(); i++) {
				((android.widget.ListView) l).setSelection(i); // scroll down to it
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				v = withText(root, text);
			}
		assertNotNull("no row shows " + text, v);
		while (!(v.getParent() instanceof android.widget.AdapterView) && !(v.getParent() instanceof com.zaltevel.cloudtree.view.CustomLinearLayout)) v = (View) v.getParent();
		return v;
	}

	static List<View> lists(View v) {
		List<View> out = new ArrayList<View>();
		// Only shown ListViews are collected, and the search does not go further down inside a
		// ListView's children.
		if (v instanceof android.widget.ListView && v.isShown()) out.add(v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(lists(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** A finger pulling the view down (dy > 0) or up (dy < 0) and letting go. */
	static void pull(View v, int dy) throws Exception {
		// All events share the down time t, and the move covers dy in ten equal steps. With dy
		// -600, y goes 140, 80 and so on down to -400, and the up event is at -400.
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 200, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i, android.view.MotionEvent.ACTION_MOVE, 100, 200 + dy * i / 10, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 11, android.view.MotionEvent.ACTION_UP, 100, 200 + dy, 0));
		settle();
	}

	/** Calls a method of a server object by name (the server classes are package-private). */
	static Object call(Object target, String name, Object... args) throws Exception {
		// Takes the first declared method with this name and argument count. When its last
		// parameter is an array, the last argument must be an Object[], which is how
		// find("articles", new Object[] {...}) is matched.
		for (java.lang.reflect.Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length && (args.length == 0 || m.getParameterTypes()[args.length - 1].isArray() == args[args.length - 1] instanceof Object[])) {
				m.setAccessible(true);
				// The varargs of call become invoke's argument array, so a trailing Object[]
				// reaches the method as one argument.
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Counter for generated phone numbers; it is static, so the numbers keep rising across tests
	 * in one JVM.
	 */
	static int phones;

	/** Registers a new account through the server's own calls (the SMS code is read from the server). */
	static String register() throws Exception {
		String phone;
		// Builds the fixed prefix plus a four-digit counter and moves to the next number while the
		// code request answers that the number is already registered.
		do phone = String.format("1370014%04d", ++phones);
		while (api("passport/get_code", "mobile", phone, "type", "1").contains("已注册"));
		@SuppressWarnings("unchecked")
		Map<String, String> codes = (Map<String, String>) serverField("smsCodes");
		// The code comes from the server's smsCodes map, read through serverField, rather than
		// from a real message.
		api("passport/register", "mobile", phone, "code", codes.get(phone), "pwd", "123456");
		return phone;
	}

	static Object serverField(String name) throws Exception {
		Object o = null;
		// Follows AppTestSupport's server field, then that object's api field, then the named
		// field, each by reflection; o is null only for the first lookup, which reads a static
		// field.
		for (String n : new String[] { "server", "api", name }) {
			Field f = (o == null ? AppTestSupport.class : o.getClass()).getDeclaredField(n);
			f.setAccessible(true);
			o = f.get(o);
		}
		return o;
	}

	/** One form POST to the server stand-in, as the app sends them; the answer's text. */
	static String api(String path, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		// Builds a form-urlencoded body from key/value pairs; kv must have even length, or kv[i +
		// 1] throws for the last key.
		for (int i = 0; i < kv.length; i += 2) b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// Enabling output makes the HttpURLConnection send a POST, with the body written below.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("cloudtree.server") + "/api/" + path).openConnection();
		c.setDoOutput(true);
		OutputStream o = c.getOutputStream();
		o.write(b.toString().getBytes("UTF-8"));
		o.close();
		// The \A delimiter makes next() return the whole answer as one token.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** The session the server gives this account. */
	static String sid(String phone) throws Exception {
		String j = api("passport/login", "mobile", phone, "pwd", "123456");
		// Logs in with the fixed password and extracts the session string; if the answer has no
		// session field, replaceAll returns it unchanged.
		return j.replaceAll(".*\"session\":\"([^\"]+)\".*", "$1");
	}

	static void waitText(View root, String text) throws Exception {
		waitFor(() -> visibleText(root).contains(text));
	}

	/** Clicks the clickable view that holds the text, as a finger on it would. */
	static void click(View root, String text) {
		View v = withText(root, text);
		assertNotNull("no view shows " + text, v);
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		// The loop above climbs to the nearest clickable ancestor before clicking, as a touch
		// would be handled.
		v.performClick();
	}

	static View withText(View v, String text) {
		// A view that is not VISIBLE hides its whole subtree from the search.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof android.widget.TextView) {
			String t = ((android.widget.TextView) v).getText().toString().trim();
			if (t.equals(text) || t.endsWith(" : " + text)) return v; // a reply line reads "name 回复 name : text"
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** The visible views with this id under root, in layout order. */
	static List<View> all(View v, int id) {
		List<View> out = new ArrayList<View>();
		// As in withText, a view that is not VISIBLE prunes its subtree.
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v.getId() == id) out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), id));
		return out;
	}
}
