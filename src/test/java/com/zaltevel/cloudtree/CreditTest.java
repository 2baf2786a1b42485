/*
 * Drives the check-in screen and the credit screen against a local test server, which is started
 * at the top of each test. checkInOnceADay opens check-in from the my tab and checks that a mood
 * must be chosen. It then checks in and confirms three results: the stored check-in day, the
 * screen opened again from the home tab, and the server refusing a second post for the same day.
 * creditsShowScoreLevelRulesAndTheRulePage posts a check-in through the API before any screen
 * opens, so the credit screen's first load already carries that day's points. It then checks the
 * score, the level texts, the four earning rules and the rule web page.
 */
package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AppTestSupport.*;
import static com.zaltevel.cloudtree.MessageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.checkin.CheckInActivity;
import com.zaltevel.cloudtree.user.credit.UserCreditActivity;
import com.zaltevel.cloudtree.utils.DateUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.webView.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Credits and the daily check-in, from the my tab. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {

	/**
	 * Gives the resource id that a rule row's status image was created from, so rows can be
	 * compared with each other without knowing which drawable is which.
	 */
	private static int icon(View rule) {
		return shadowOf(((ImageView) rule.findViewById(R.id.img_status)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void checkInOnceADay() throws Exception {
		startServer();
		JsonObject me = registerAndLogIn();
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().visible().get();
		main.findViewById(R.id.lt_my).performClick();
		settle();
		main.findViewById(R.id.btn_sign).performClick();
		Activity check = launchNext(CheckInActivity.class);
		settle();
		assertEquals(View.VISIBLE, check.findViewById(R.id.lt_check).getVisibility());
		GridView moods = check.findViewById(R.id.gv_moods);
		// Four moods are offered; position 1 is the one chosen below, and its name comes back
		// later as the mood title.
		assertEquals(4, moods.getCount());
		check.findViewById(R.id.bt_check_in).performClick(); // no mood chosen
		assertEquals("请选择今天的心情", toast());

		// Clicks the second grid cell (position 1, id 1), then types the mood text before tapping
		// check-in again.
		moods.performItemClick(moods.getChildAt(1), 1, 1);
		((EditText) check.findViewById(R.id.et_check_content)).setText("今天很平静");
		check.findViewById(R.id.bt_check_in).performClick();
		// The checked layout only turns visible after the server answers, so the test waits on it
		// rather than asserting at once.
		waitFor(() -> check.findViewById(R.id.lt_checked).getVisibility() == View.VISIBLE);
		assertEquals("签到成功", toast());
		assertEquals("平静", text(check, R.id.tv_mood_title));
		assertEquals("今天很平静", text(check, R.id.tv_mood_content));
		// The day saved in the user preferences must equal today's value from
		// DateUtil.getCheckInDay.
		assertEquals(DateUtil.getCheckInDay(), new SharePreferencesUser(check).getCheckInDay());

		// the home tab's 签到 opens it again: today is done, no second check-in offered
		main.findViewById(R.id.lt_main).performClick();
		// Settles after the tab switch so the home page's check-in entry exists before it is
		// clicked.
		settle();
		main.findViewById(R.id.lt_sign_in).performClick();
		Activity again = launchNext(CheckInActivity.class);
		settle();
		// With today already stored, the input layout is GONE and the earlier mood is shown in its
		// place.
		assertEquals(View.GONE, again.findViewById(R.id.lt_check).getVisibility());
		assertEquals("平静", text(again, R.id.tv_mood_title));
		// Posting straight to the API with today's day and another mood id checks the same rule on
		// the server side: the msg field carries the already-checked-in text.
		JsonObject second = api("mood/post_check", "sid", sid(me), "mood_id", "1", "check_time", DateUtil.getCheckInDay());
		assertEquals("今天已经签到过了", second.get("msg").getAsString());
	}

	@Test
	public void creditsShowScoreLevelRulesAndTheRulePage() throws Exception {
		startServer();
		JsonObject me = registerAndLogIn();
		// Mood id 2 is posted before MainFragmentActivity is built, so no screen has cached the
		// credit data yet.
		api("mood/post_check", "sid", sid(me), "mood_id", "2", "check_time", DateUtil.getCheckInDay());
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().visible().get();
		main.findViewById(R.id.lt_my).performClick();
		settle();
		main.findViewById(R.id.lt_integral).performClick();
		Activity credit = launchNext(UserCreditActivity.class);
		settle();
		// Worked numbers: one check-in is worth 5 points, so the score is 5 at LV1, and the hint's
		// 95 means LV2 starts at 5 + 95 = 100 points.
		assertEquals("5", text(credit, R.id.tv_current_scroe));
		assertEquals("LV1", text(credit, R.id.tv_current_level));
		assertEquals("LV2", text(credit, R.id.tv_next_level));
		assertEquals("距离升级还需 95 分", text(credit, R.id.tv_hint));
		assertEquals("5", text(credit, R.id.tv_today_score));
		ListView rules = credit.findViewById(R.id.lv_score);
		assertEquals(4, rules.getCount());
		// Rows read name then points in this fixed order; startsWith lets any text after the
		// fourth row pass.
		assertTrue(visibleText(rules).startsWith("每日签到\n5\n发布动态\n2\n发表评论\n1\n分享\n1"));
		// Only row 0, the check-in, is earned today. Rows 1 and 3 must share the other icon, so
		// the test never depends on which drawable means done.
		int done = icon(rules.getChildAt(0));
		assertNotEquals(done, icon(rules.getChildAt(1))); // only the check-in is earned today
		assertEquals(icon(rules.getChildAt(1)), icon(rules.getChildAt(3)));
		credit.findViewById(R.id.lt_rule_info).performClick(); // android:onClick="btnRule"
		Intent web = started(WebActivity.class);
		// The rule page is started as WebActivity with TYPE_RULE in the CST.URL_TYPE extra; a
		// missing extra reads as the default 0 and fails the check.
		assertEquals(WebActivity.TYPE_RULE, web.getIntExtra(CST.URL_TYPE, 0));
		Activity page = launch(web);
		assertEquals("积分规则", text(page, R.id.menu_top_title));
		// The web view's last loaded URL must end with the share_article page for id 4.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/api/index/share_article/id/4"));
	}
}
