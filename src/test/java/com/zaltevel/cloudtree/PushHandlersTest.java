/*
 * Feeds notification clicks and custom messages to the handlers the app registered on PushAgent.
 * It checks which screen each extra key opens, with which extras, and that the screen then shows
 * content from the test server. click builds a go_custom message with one extra and hands it to
 * the click handler. It takes the Intent that was started and requires the NEW_TASK flag. shows
 * launches an Intent and polls until the given text is visible.
 */
package com.zaltevel.cloudtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.zaltevel.cloudtree.counselor.ListDetailsActivity;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.mentalityessay.ArticleDetailsActivity;
import com.zaltevel.cloudtree.webView.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** MyApplication's push handlers, fed through the push stand-in the app registered them with. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushHandlersTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * getInstance on the same application reaches the agent whose click and message handlers the
	 * app set.
	 */
	private final PushAgent push = PushAgent.getInstance(app);

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	private Intent click(String key, String value) {
		UMessage m = new UMessage();
		// Every case here uses go_custom with a single extra key.
		m.after_open = "go_custom";
		m.extra.put(key, value);
		push.getNotificationClickHandler().handleMessage(app, m);
		Intent i = AppTestSupport.nextStarted();
		// An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; the key is
		// the assertion message, so a failure names the case.
		assertTrue(key, (i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return i;
	}

	/** Opens the screen the intent names and waits until it shows the text. */
	private static void shows(Intent i, final String text) throws Exception {
		final Activity a = AppTestSupport.launch(i);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppTestSupport.visibleText(a.getWindow().getDecorView()).contains(text);
			}
		});
	}

	@Test
	public void notificationClickOpensTheScreenOfEachKey() throws Exception {
		AppTestSupport.logIn("13800000001", "123456");
		Intent order = click("order_id", "7");
		assertEquals(ListDetailsActivity.class.getName(), order.getComponent().getClassName());
		// The extra arrives as the string "7" and must reach the screen as the int 7 under
		// CST.LISTID.
		assertEquals(7, order.getIntExtra(CST.LISTID, 0));
		assertTrue(order.getBooleanExtra(CST.IS_PUSH, false));
		shows(order, "订单详情");
		// Both article keys must open the same ArticleDetailsActivity, with "2" parsed to the int
		// ARTICLE_ID.
		for (String key : new String[] {"heart_article", "infor_article"}) {
			Intent article = click(key, "2");
			assertEquals(ArticleDetailsActivity.class.getName(), article.getComponent().getClassName());
			assertEquals(2, article.getIntExtra(CST.ARTICLE_ID, 0));
		}
		final Activity article = AppTestSupport.launch(click("heart_article", "1"));
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The article body is a web page, so the check is the WebView's last loaded URL.
				// The view may not exist yet and the URL may be null, which is why both are
				// guarded.
				WebView page = (WebView) article.findViewById(R.id.webView_content);
				return page != null && String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/share_article/id/1");
			}
		});
		shows(click("consul_article", "1"), "孩子沉迷手机怎么办");
		shows(click("topic", "2"), "#那些治愈你的小事#");
		Intent counsellor = click("consultant", "20001");
		assertEquals(CounselorPersonActivity.class.getName(), counsellor.getComponent().getClassName());
		shows(counsellor, "从业十年，擅长亲子关系与家庭沟通。");
		// webs and types are parallel: index k pairs a key, the text its screen must show and the
		// URL_TYPE it must carry.
		String[][] webs = {{"activity", "活动"}, {"psy_test", "心理测试"}, {"weekly", "云树周刊"}};
		int[] types = {WebActivity.TYPE_EVENT, WebActivity.TYPE_PSYCHOLOGY, WebActivity.TYPE_WEEKLY};
		for (int k = 0; k < webs.length; k++) {
			// The URL value must pass through unchanged as CTCOUNSELOR_URL.
			Intent web = click(webs[k][0], "http://www.counsel-app.example/" + webs[k][0]);
			assertEquals(types[k], web.getIntExtra(CST.URL_TYPE, -1));
			assertEquals("http://www.counsel-app.example/" + webs[k][0], web.getStringExtra(CST.CTCOUNSELOR_URL));
			shows(web, webs[k][1]);
		}
	}

	@Test
	public void customMessageShowsAsToast() throws Exception {
		UMessage m = new UMessage();
		m.display_type = "custom";
		m.custom = "今晚八点直播：如何面对焦虑";
		// A custom display type goes to the message handler, not the click handler.
		push.getMessageHandler().handleMessage(app, m);
		// settle runs the posted work, so the toast exists before it is read.
		AppTestSupport.settle();
		assertEquals("今晚八点直播：如何面对焦虑", ShadowToast.getTextOfLatestToast());

	}
}
