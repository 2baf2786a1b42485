/*
 * Runs the app's start-up paths under Robolectric with native graphics against the local server,
 * started before each test. Each test builds activities, advances the main looper, and checks the
 * next started screen with next, which HomeTabTest also uses. The static helpers serverApi, table,
 * serverConf and field reach the server's private state by reflection. This lets tests edit the
 * live data it answers from, which they restore in finally blocks.
 */
package com.zaltevel.cloudtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.UmengNotificationClickHandler;
import com.zaltevel.cloudtree.push.MyApplication;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.DateUtil;
import com.zaltevel.cloudtree.utils.Preferences;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.webView.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The app starts: launcher, intro, second-page ad, tab host and its tabs, and the Application itself. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
	/**
	 * The runtime application is cast to MyApplication, so every test fails at construction unless
	 * the manifest declares that class.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	/** Asserts that the next started screen is c and returns its intent. */
	static Intent next(Class<?> c) {
		// nextStarted yields null when no screen was started; the comparison then reports null as
		// the actual class name instead of throwing.
		Intent i = AppTestSupport.nextStarted();
		assertEquals(c.getName(), i == null ? null : i.getComponent().getClassName());
		return i;
	}

	/**
	 * Advances the main looper's clock by ms and runs the tasks that fall due, which drives timers
	 * such as the ad countdown.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Returns 0 while the home list is not yet in the layout, so wait conditions can poll it
	 * before the home tab exists.
	 */
	private static int homeRows(Activity main) {
		View list = main.findViewById(R.id.custom_list);
		return list == null ? 0 : ((android.view.ViewGroup) list).getChildCount();
	}

	@Test
	public void firstRunGoesThroughIntroLaterRunsStraightToTheTabHost() throws Exception {
		// By the end of setup, the first launch must have placed area.db in the app's database
		// folder.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
		assertTrue(app.getDatabasePath("area.db").exists());
		AppTestSupport.settle();
		assertTrue(splash.isFinishing());
		Activity intro = AppTestSupport.launch(next(IntroActivity.class));
		View enter = intro.findViewById(R.id.btn_enter);
		ViewPager pages = (ViewPager) intro.findViewById(R.id.vp_intro_page);
		// The intro has four pages, and its enter button becomes visible only on the last one,
		// index 3.
		assertEquals(4, pages.getAdapter().getCount());
		assertEquals(View.INVISIBLE, enter.getVisibility());
		pages.setCurrentItem(3);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		final Activity main = AppTestSupport.launch(next(MainFragmentActivity.class));
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return homeRows(main) == 4;
			}
		});
		assertTrue(AppTestSupport.visibleText(main.findViewById(R.id.flt_contain)).contains("#那些治愈你的小事#"));
		// logged in, and checked in today on another phone: the next launch learns of it
		String phone = HomeTabTest.register("13700090002");
		AppTestSupport.logIn(phone, "123456");
		// The check-in is posted straight to the server, so only a fresh launch can learn of it.
		// The splash is rebuilt and settled to play that launch.
		HomeTabTest.post("mood/post_check", "sid", new SharePreferencesUser(app).GetSessionId(), "mood_id", "1");
		Robolectric.buildActivity(SplashActivity.class).setup().visible();
		AppTestSupport.settle();
		assertEquals(DateUtil.getCheckInDay(), new SharePreferencesUser(app).getCheckInDay());
		final Activity again = AppTestSupport.launch(next(MainFragmentActivity.class));
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return homeRows(again) == 4;
			}
		});
	}

	@Test
	public void secondPageAdFromTheServerCountsDownAndCanBeSkippedOrOpened() throws Exception {
		// The added row becomes the server's second-page ad. The finally block removes it so other
		// tests see the original list.
		List<Object> ads = table("splash_adv");
		Map<String, Object> second = new HashMap<String, Object>();
		second.put("pic", "/public/img/adv2.png");
		second.put("url", "/api/index/share_article/id/1");
		ads.add(second);
		final File image = new File(CST.AdvPath, CST.twoPageAdv + ".JPEG");
		final File splashImage = new File(CST.AdvPath, CST.splashAdv + ".JPEG");
		Intent toAd;
		try {
			// Both cached images are deleted so the first launch has to fetch them and goes to the
			// intro. The second launch, with the images present, shows the splash ad and then
			// starts AdvActivity.
			image.delete();
			splashImage.delete();
			Robolectric.buildActivity(SplashActivity.class).setup().visible();
			AppTestSupport.settle();
			next(IntroActivity.class);
			AppTestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return image.exists() && splashImage.exists();
				}
			});
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
			assertEquals(View.VISIBLE, splash.findViewById(R.id.img_splash_adv).getVisibility());
			AppTestSupport.settle();
			toAd = next(AdvActivity.class);

			ActivityController<AdvActivity> c = Robolectric.buildActivity(AdvActivity.class, toAd).setup().visible();
			TextView count = (TextView) c.get().findViewById(R.id.tv_count_down_time);
			// The countdown starts at "2" and reads "1" after one second. After three seconds in
			// total, the ad screen starts the tab host by itself.
			assertEquals("2", count.getText().toString());
			idle(1000);
			assertEquals("1", count.getText().toString());
			idle(2000);
			next(MainFragmentActivity.class);
			// Each controller is torn down before the next is built with the same intent. This
			// covers, in turn, the timeout, the skip button and a tap on the image.
			c.pause().stop().destroy();
			c = Robolectric.buildActivity(AdvActivity.class, toAd).setup().visible();
			c.get().findViewById(R.id.tv_count_down).performClick();
			next(MainFragmentActivity.class);
			c.pause().stop().destroy();
			c = Robolectric.buildActivity(AdvActivity.class, toAd).setup().visible();
			c.get().findViewById(R.id.img_adv).performClick();
			// A tap on the image opens the ad's url in WebActivity and finishes the ad screen, and
			// the downloaded image stays on disk.
			assertTrue(next(WebActivity.class).getStringExtra(CST.CTCOUNSELOR_URL).endsWith("/api/index/share_article/id/1"));
			assertTrue(c.get().isFinishing());
			c.pause().stop().destroy();
			assertTrue(image.exists());
		} finally {
			ads.remove(second);
		}
		// the server withdrew the ad: the next launch shows it once more, then the app forgets it and its image
		Robolectric.buildActivity(SplashActivity.class).setup().visible();
		AppTestSupport.settle();
		// The ad screen still starts from the stored entry. The wait polls the ADV preferences
		// until TWO_PAGE_ADV is empty, and only then is the image file checked.
		ActivityController<AdvActivity> c = Robolectric.buildActivity(AdvActivity.class, next(AdvActivity.class)).setup();
		final SharePreferenceUtil prefs = new SharePreferenceUtil(app);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.getPreferences(CST.ADV).getString(CST.TWO_PAGE_ADV, "").isEmpty();
			}
		});
		c.pause().stop().destroy();
		assertFalse(image.exists());
	}

	@Test
	public void startsWhenTheServerHasNoAdsNorTopics() throws Exception {
		List<List<Object>> emptied = new ArrayList<List<Object>>();
		// The three tables are emptied in place and refilled in the same order from copies in the
		// finally block, whether or not the launch succeeds.
		for (String t : new String[] {"splash_adv", "home_adv", "topics"}) emptied.add(table(t));
		List<List<Object>> saved = new ArrayList<List<Object>>();
		for (List<Object> t : emptied) {
			saved.add(new ArrayList<Object>(t));
			t.clear();
		}
		final Activity main;
		try {
			Robolectric.buildActivity(SplashActivity.class).setup().visible();
			AppTestSupport.settle();
			next(IntroActivity.class);
			main = AppTestSupport.launch(new Intent(app, MainFragmentActivity.class));
			AppTestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return homeRows(main) == 4;
				}
			});
		} finally {
			for (int i = 0; i < emptied.size(); i++) emptied.get(i).addAll(saved.get(i));
		}
		// With no topics, the topic line stays empty, and the ad strip still holds three image
		// views even though the server sent no ads.
		assertEquals("", ((TextView) main.findViewById(R.id.tv_topic)).getText().toString());
		assertEquals(3, ((android.view.ViewGroup) main.findViewById(R.id.lt_contain_img)).getChildCount());
	}

	@Test
	public void tabHostLoadsEachTabChecksVersionAndExitsOnSecondBack() throws Exception {
		// The server's release version is raised to V9.9.9 so the tab host offers an update. The
		// wait looks for that text in the latest dialog, and the old value is put back in the
		// finally block.
		@SuppressWarnings("unchecked")
		Map<String, Object> release = (Map<String, Object>) serverConf().get("release");
		Object version = release.get("version");
		release.put("version", "V9.9.9");
		final MainFragmentActivity main;
		try {
			main = (MainFragmentActivity) AppTestSupport.launch(new Intent(app, MainFragmentActivity.class));
			AppTestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					Dialog d = ShadowDialog.getLatestDialog();
					return d != null && AppTestSupport.visibleText(d.getWindow().getDecorView()).contains("V9.9.9");
				}
			});
		} finally {
			release.put("version", version);
		}
		ShadowDialog.getLatestDialog().dismiss();

		// Each tab must show two given texts once loaded. The follow section of the community tab
		// must be absent while logged out and present after login.
		assertTab(main, R.id.lt_consult, "名师推荐", "林静");
		assertTab(main, R.id.lt_community, "热门", "孩子上初二");
		assertFalse(AppTestSupport.visibleText(main.findViewById(R.id.flt_contain)).contains("关注"));
		assertTab(main, R.id.lt_find, "心理测试", "积分规则");
		assertTab(main, R.id.lt_my, "登录/注册", "我的账户");
		AppTestSupport.logIn("13800000001", "123456");
		assertTab(main, R.id.lt_community, "关注", "孩子上初二");
		assertTab(main, R.id.lt_main, "更多名师", "热门话题");

		// The first back press only shows a warning toast and keeps the activity; the second one
		// finishes it.
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/**
	 * Clicks a tab button, then waits until the fragment container's visible text holds both a and
	 * b.
	 */
	private static void assertTab(final Activity main, int tab, final String a, final String b) throws Exception {
		main.findViewById(tab).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String t = AppTestSupport.visibleText(main.findViewById(R.id.flt_contain));
				return t.contains(a) && t.contains(b);
			}
		});
	}

	@Test
	public void applicationStartsWholeAndSignsInToImWithTheStoredLogin() throws Exception {
		// Checks the state MyApplication sets up: an initialised image loader, a voice directory,
		// a non-null api, and a push click handler whose class differs from the base
		// UmengNotificationClickHandler.
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(new File(MyApplication.SD_DIR_VOICE).isDirectory());
		assertTrue(MyApplication.api != null);
		assertNotSame(UmengNotificationClickHandler.class, MyApplication.mpushAgent.getNotificationClickHandler().getClass());
		// the lifecycle counter: leaving the app forgets that it was open
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		SharePreferenceUtil prefs = new SharePreferenceUtil(app);
		assertTrue(prefs.getPreferences(CST.APPOPENINFO).getBoolean(CST.APPISOPEN, false));
		c.pause().stop();
		assertTrue(prefs.getPreferences(CST.APPOPENINFO).getAll().isEmpty());

		// Logging in stores the IM account. After an explicit IM logout, calling onCreate again
		// must sign in with that stored account.
		AppTestSupport.logIn("13800000002", "123456");
		String account = Preferences.getUserAccount();
		assertFalse(account == null || account.isEmpty());
		NIMClient.getService(AuthService.class).logout();
		app.onCreate(); // the next start of the process
		assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
		assertEquals(account, NIMClient.getService(AuthService.class).getAccount());
	}

	/** The server stand-in's plain settings (release, texts), reached from the test. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> serverConf() throws Exception {
		// Follows serverApi's db field to its conf map.
		return (Map<String, Object>) field(field(serverApi(), "db"), "conf");
	}

	/** A table of the server stand-in, as the live list it answers from. */
	@SuppressWarnings("unchecked")
	static List<Object> table(String name) throws Exception {
		// Calls the db object's private all method by reflection with the table name; edits to the
		// returned list change the server's answers.
		Object db = field(serverApi(), "db");
		java.lang.reflect.Method all = db.getClass().getDeclaredMethod("all", String.class);
		all.setAccessible(true);
		return (List<Object>) all.invoke(db, name);
	}

	/** The server stand-in's API state. */
	static Object serverApi() throws Exception {
		// Reads AppTestSupport's static server field, using a null receiver, and then that
		// object's api field.
		return field(field(AppTestSupport.class, null, "server"), "api");
	}

	static Object field(Object o, String name) throws Exception {
		// Looks the field up on the object's runtime class only. getDeclaredField does not search
		// superclasses, so an inherited field throws NoSuchFieldException.
		return field(o.getClass(), o, name);
	}

	private static Object field(Class<?> c, Object o, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		// setAccessible allows private fields to be read; with a null o, only a static field can
		// be read.
		f.setAccessible(true);
		return f.get(o);
	}
}
