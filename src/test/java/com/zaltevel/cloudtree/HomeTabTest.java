/*
 * Drives the home tab of MainFragmentActivity under Robolectric against the local server started
 * before each test, then checks what the tab shows and which screen each tap starts. openHome
 * launches the tab host and waits until the counsellor list holds four rows. The helpers rows,
 * text and tap read views and check the next started intent through LaunchTest.next. Tests that
 * change server data through LaunchTest.table or reflection put it back in a finally block,
 * because that data is shared with other tests. register and post reach the server over HTTP
 * directly, as a second client would, and LaunchTest reuses both.
 */
package com.zaltevel.cloudtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltevel.cloudtree.community.fragment.TopicContentActivity;
import com.zaltevel.cloudtree.counselor.FamousCounselorActivity;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.user.LoginActivity;
import com.zaltevel.cloudtree.user.checkin.CheckInActivity;
import com.zaltevel.cloudtree.user.mentalityessay.MentalityEssayActivity;
import com.zaltevel.cloudtree.user.msg.MsgIndexActivity;
import com.zaltevel.cloudtree.webView.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/** The home tab: rotating ads, hot topic, recommended counsellors, and its links. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	/**
	 * Launches the tab host and blocks until the recommended-counsellor list has four rows, so
	 * callers read a loaded home instead of racing the server's answers.
	 */
	private static Activity openHome() throws Exception {
		final Activity main = AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class));
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(main).getChildCount() == 4;
			}
		});
		return main;
	}

	/**
	 * custom_list holds one child view per counsellor row; names and the tests index into it by
	 * position.
	 */
	private static ViewGroup rows(Activity main) {
		return (ViewGroup) main.findViewById(R.id.custom_list);
	}

	/**
	 * Joins the first four counsellor names with trailing commas, for example "A,B,C,D,".
	 * Comparing two such strings tells whether a refresh brought a new batch. With fewer than four
	 * rows, getChildAt returns null and text fails.
	 */
	private static String names(Activity main) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) sb.append(text(rows(main).getChildAt(i), R.id.tv_counselor_name)).append(',');
		return sb.toString();
	}

	/**
	 * Accepts either an Activity or a View as the search root, so one helper reads both
	 * whole-screen and per-row text. The found view must be a TextView or the cast throws.
	 */
	private static String text(Object v, int id) {
		View t = v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id);
		return ((TextView) t).getText().toString();
	}

	/**
	 * Clicks the view with this id under the given root, asserts that the next started intent
	 * targets opens, and returns that intent for further checks on its extras.
	 */
	private static Intent tap(Object a, int id, Class<?> opens) {
		(a instanceof Activity ? ((Activity) a).findViewById(id) : ((View) a).findViewById(id)).performClick();
		return LaunchTest.next(opens);
	}

	@Test
	public void homeShowsServerDataAndItsLinksGoWhereTheySay() throws Exception {
		Activity main = openHome();
		assertEquals("#那些治愈你的小事#", text(main, R.id.tv_topic));
		// The hot-topic row opens the topic screen with the topic id as an int extra; 0 is the
		// fallback when the extra is absent, so a missing id fails the check.
		assertEquals(2, tap(main, R.id.rlt_hot_topic, TopicContentActivity.class).getIntExtra(CST.TOPIC_ID, 0));

		// the ads rotate by themselves
		ViewPager ads = (ViewPager) main.findViewById(R.id.viewPager);
		// Three ad image views are expected. After 5.1 seconds of main-looper time with no touch,
		// the pager must have moved on its own from page 0 to page 2.
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.lt_contain_img)).getChildCount());
		assertEquals(0, ads.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertEquals(2, ads.getCurrentItem());

		tap(main, R.id.rlt_counselor_more, FamousCounselorActivity.class);
		tap(main, R.id.lt_psychology_article, MentalityEssayActivity.class);
		Intent test = tap(main, R.id.lt_psychological_test, WebActivity.class);
		// The psychology test and the offline event both open WebActivity and are told apart only
		// by URL_TYPE. The -1 fallback makes a missing extra fail.
		assertEquals(WebActivity.TYPE_PSYCHOLOGY, test.getIntExtra(CST.URL_TYPE, -1));
		assertTrue(test.getStringExtra(CST.CTCOUNSELOR_URL).endsWith("/psychtest"));
		Intent event = tap(main, R.id.lt_below_the_line, WebActivity.class);
		assertEquals(WebActivity.TYPE_EVENT, event.getIntExtra(CST.URL_TYPE, -1));
		assertTrue(event.getStringExtra(CST.CTCOUNSELOR_URL).contains("/event/index.html?ucode="));
		// The first counsellor row is kept in row for the like checks below. Clicking the row
		// itself opens the counsellor page with a consultant id that starts with 200.
		View row = rows(main).getChildAt(0);
		row.findViewById(R.id.lt_counselor_item).performClick();
		assertTrue(LaunchTest.next(CounselorPersonActivity.class).getStringExtra(CST.CONSULTANT_ID).startsWith("200"));
		// logged out: messages, check-in and like ask to log in first
		tap(main, R.id.img_menu_top_right_consultmian, LoginActivity.class);
		tap(main, R.id.lt_sign_in, LoginActivity.class);
		// Reading the count before and after the tap proves that a like refused for lack of login
		// leaves the shown number unchanged.
		String likes = text(row, R.id.tv_support_num);
		tap(row, R.id.img_support, LoginActivity.class);
		assertEquals(likes, text(row, R.id.tv_support_num));
	}

	@Test
	public void adsGoWhereSetModSendsTheirMod() throws Exception {
		String[][] mods = {{"article", "1", "0"}, {"famous", "1", ""}, {"toppic", "1", "1"}, {"consultant", "1", ""}, {"consultant", "2", "20002"}, {"toppic", "2", "1"}, {"mood", "2", ""},
				{"psychtest", "1", "http://h/t"}, {"event", "1", "http://h/e"}, {"article", "2", "3"}, {"weekly", "1", "http://h/w"}};
		// table returns the list the server answers from, so clearing and refilling it changes
		// what the home receives; saved keeps the original rows.
		List<Object> ads = LaunchTest.table("home_adv");
		List<Object> saved = new ArrayList<Object>(ads);
		ads.clear();
		for (String[] m : mods) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("pic", "/public/img/adv1.png");
			row.put("mod", m[0]);
			row.put("type", Integer.valueOf(m[1]));
			row.put("pa", m[2]);
			ads.add(row);
		}
		Activity main;
		// The finally block restores the original ads even if loading fails, so later tests never
		// see these eleven rows.
		try {
			main = openHome();
		} finally {
			ads.clear();
			ads.addAll(saved);
		}
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		Set<String> opened = new TreeSet<String>();
		// Each page is selected without animation, then every child the pager currently holds is
		// clicked, including neighbouring pages it keeps alive. The TreeSet drops the duplicates
		// this causes and sorts the entries, which keeps the expected string stable.
		for (int p = 0; p < mods.length; p++) {
			pager.setCurrentItem(p, false);
			for (int i = 0; i < pager.getChildCount(); i++) {
				pager.getChildAt(i).performClick();
				Intent in = AppTestSupport.nextStarted();
				opened.add(in.getComponent().getShortClassName() + new TreeMap<String, Object>(extras(in)));
			}
		}
		assertEquals("[.ConsultantActivity{CONSULT_SORT=0}, .community.fragment.TopicContentActivity{topicId=1}, "
				+ ".counselor.FamousCounselorActivity{}, .counselorpersonal.CounselorPersonActivity{id=20002}, "
				+ ".user.checkin.CheckInActivity{}, .user.mentalityessay.ArticleDetailsActivity{Article_id=3}, "
				+ ".user.mentalityessay.MentalityEssayActivity{}, "
				+ ".user.seekhelp.SeekHelpDetailsActivity{HollowId=1}, .webView.WebActivity{ctcounselor_Url=http://h/e?ucode=guest, url_type=2}, "
				+ ".webView.WebActivity{ctcounselor_Url=http://h/t, url_type=1}, .webView.WebActivity{ctcounselor_Url=http://h/w, url_type=3}]",
				opened.toString());
	}

	/**
	 * Copies an intent's extras into a plain map. An intent without extras yields an empty map,
	 * which prints as {} in the expected string.
	 */
	private static Map<String, Object> extras(Intent in) {
		Map<String, Object> m = new HashMap<String, Object>();
		if (in.getExtras() != null) for (String k : in.getExtras().keySet()) m.put(k, in.getExtras().get(k));
		return m;
	}

	@Test
	public void loggedInChangesBatchAndLikesACounsellorOnlyOnce() throws Exception {
		// the like and the batch round are shared server state: put them back for other tests
		List<Object> zans = LaunchTest.table("zans");
		List<Object> savedZans = new ArrayList<Object>(zans);
		// changeRound is a private field of the server API object, so it is read and reset through
		// reflection. In the finally block, retainAll removes any like added during the test, and
		// the round is put back even when an assertion fails.
		java.lang.reflect.Field round = LaunchTest.serverApi().getClass().getDeclaredField("changeRound");
		round.setAccessible(true);
		int savedRound = round.getInt(LaunchTest.serverApi());
		try {
			likeOnce();
		} finally {
			zans.retainAll(savedZans);
			round.setInt(LaunchTest.serverApi(), savedRound);
		}
	}

	private void likeOnce() throws Exception {
		// logged out, a like asks for a login: the login made there is what the home sends once it comes back
		ActivityController<MainFragmentActivity> home = Robolectric.buildActivity(MainFragmentActivity.class).setup().visible();
		final Activity main = home.get();
		AppTestSupport.waitFor(() -> rows(main).getChildCount() == 4);
		tap(rows(main).getChildAt(0), R.id.img_support, LoginActivity.class);
		// The home is paused for the login and resumed afterwards, as if the user had gone to the
		// login screen and come back. The rows read after resume must reflect the logged-in user.
		home.pause();
		AppTestSupport.logIn(register("13700090001"), "123456");
		home.resume();

		final View row = rows(main).getChildAt(0);
		int likes = Integer.parseInt(text(row, R.id.tv_support_num));
		row.findViewById(R.id.img_support).performClick();
		// A like raises the shown count at once, for example "12" becomes "13". The test then
		// waits for the row's iszan tag to turn 1, so the second tap meets the liked state.
		assertEquals(likes + 1 + "", text(row, R.id.tv_support_num));
		AppTestSupport.waitFor(() -> Integer.valueOf(1).equals(rows(main).getChildAt(0).findViewById(R.id.img_support).getTag(R.id.iszan)));
		row.findViewById(R.id.img_support).performClick();
		assertEquals("您已赞过", ShadowToast.getTextOfLatestToast());
		assertEquals(likes + 1 + "", text(row, R.id.tv_support_num));

		// the server holds the like and refuses another
		String sid = new SharePreferencesUser(main).GetSessionId();
		// The button's ConsultantId tag carries the counsellor's code. It is used both for the
		// direct server request and to find the counsellor again after the refresh.
		final String ucode = (String) row.findViewById(R.id.img_support).getTag(R.id.ConsultantId);
		// Posting the same like straight to the server with this session id must be refused as
		// well.
		assertTrue(post("main/zan", "sid", sid, "zan_id", ucode, "type", "1").contains("您已赞过"));

		// the next batch (four of five, shifted by four) asks as this user: the liked one stays liked
		final String before = names(main);
		main.findViewById(R.id.lt_refresh).performClick();
		AppTestSupport.waitFor(() -> rows(main).getChildCount() == 4 && !names(main).equals(before));
		// After the refresh, the liked counsellor is expected at index 1 of the new batch and is
		// still tagged as liked.
		View liked = rows(main).getChildAt(1).findViewById(R.id.img_support);
		assertEquals(ucode, liked.getTag(R.id.ConsultantId));
		assertEquals(1, liked.getTag(R.id.iszan));

		// Once logged in, the message icon opens the message list with IS_BACK true, and the
		// check-in entry opens CheckInActivity instead of the login screen.
		assertTrue(tap(main, R.id.img_menu_top_right_consultmian, MsgIndexActivity.class).getBooleanExtra(CST.IS_BACK, false));
		tap(main, R.id.lt_sign_in, CheckInActivity.class);
	}

	/** Registers a new user (password 123456) on the server stand-in, with the SMS code it keeps. */
	static String register(String phone) throws Exception {
		// Asking for a code makes the server keep it in its private smsCodes map, which is read by
		// reflection and sent back with the registration. A "status":0 in the JSON answer means
		// the registration succeeded.
		post("passport/get_code", "mobile", phone, "type", "1");
		@SuppressWarnings("unchecked")
		Map<String, String> codes = (Map<String, String>) LaunchTest.field(LaunchTest.serverApi(), "smsCodes");
		assertTrue(post("passport/register", "mobile", phone, "code", codes.get(phone), "pwd", "123456").contains("\"status\":0"));
		return phone;
	}

	/** Posts a form to the server stand-in, as another device would, and returns its answer. */
	static String post(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// Builds a form body from alternating key and value arguments. For example,
		// ("a","1","b","x y") gives a=1&b=x+y. Only values are URL-encoded, and an odd argument
		// count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// The base URL comes from the cloudtree.server system property. Enabling output makes
		// HttpURLConnection send the request as a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("cloudtree.server") + "/api/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes("UTF-8"));
		}
		// The \A delimiter makes Scanner return the whole response as one token. An HTTP error
		// status makes getInputStream throw, and an empty body makes next throw.
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}
}
