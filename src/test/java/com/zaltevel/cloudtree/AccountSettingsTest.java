/*
 * Robolectric tests of the settings screen and the screens it opens. Each test uses AccountTest's
 * setup and helpers, waiting on toasts or view states that change once server replies or
 * background work finish. help flattens the help list into one line per entry, with a "+" marking
 * open entries, so tests can compare its state as plain text.
 */
package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AccountTest.*;
import static com.zaltevel.cloudtree.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zaltevel.cloudtree.push.MyApplication;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.ConsultantAgreementActivity;
import com.zaltevel.cloudtree.user.RegisterActivity;
import com.zaltevel.cloudtree.user.SettingActivity;
import com.zaltevel.cloudtree.user.ShitsActivity;
import com.zaltevel.cloudtree.user.UsingHelpActivity;
import com.zaltevel.cloudtree.utils.UserPreferences;
import com.zaltevel.cloudtree.webView.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Account jobs on the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
	@Before
	public void setUp() {
		new AccountTest().setUp();
	}

	static Activity settings() {
		return screen(SettingActivity.class);
	}

	@Test
	public void notificationCacheVersionAndShare() throws Exception {
		// A 2048-byte file under the app's SD directory ensures the cache size is at least 2 KB
		// before clearing.
		new File(MyApplication.SD_DIR).mkdirs();
		new FileOutputStream(new File(MyApplication.SD_DIR, "old.json")).write(new byte[2048]);
		final Activity set = settings();
		CheckBox tip = (CheckBox) set.findViewById(R.id.cb_tip);
		assertTrue(tip.isChecked());
		tip.performClick();
		assertFalse(UserPreferences.getNotificationToggle());
		// A newly built settings screen reads the saved toggle, so this checks persistence and not
		// just the widget.
		assertFalse(((CheckBox) settings().findViewById(R.id.cb_tip)).isChecked());

		// For example, "2.0KB" and "15KB" match while "1.5KB" fails, and any MB or GB size passes.
		assertTrue(text(set, R.id.tv_size), text(set, R.id.tv_size).matches("([2-9]|\\d\\d+)(\\.\\d+)?KB|.*[MG]B")); // at least the 2 KB
		click(set, R.id.lt_clearCache);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(set, R.id.tv_size).equals("0KB");
			}
		});
		assertEquals("清除成功!", toast());
		assertFalse(new File(MyApplication.SD_DIR, "old.json").exists());

		click(set, R.id.lt_update);
		waitFor(toastIs("已经是最新版本"));

		click(set, R.id.lt_sharesoft);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_wx).performClick();
		// Sharing to WeChat reports failure in the test environment.
		assertEquals("分享失败", toast());
	}

	@Test
	public void feedbackRefusesEmptyTextThenSends() throws Exception {
		// This account already exists on the server, and the same phone and password are used by
		// AccountTest's login test.
		logIn("13800000002", "123456");
		Activity shits = open(settings(), R.id.lt_feedback, ShitsActivity.class);
		click(shits, R.id.bt_sure);
		assertEquals("至少得吐槽几句吧！", toast());
		type(shits, R.id.et_evaluate_content, "希望增加夜间模式");
		click(shits, R.id.bt_sure);
		waitFor(finished(shits));
		assertEquals("反馈成功 !", toast());
		// After sending feedback, the screen starts SettingActivity as it finishes.
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Help titles, and which entries are open ("+" before an open one). */
	static String help(Activity a) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.id_stickynavlayout_innerscrollview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows without a detail view are skipped.
			if (row.findViewById(R.id.tv_help_detail) == null) continue; // the list's header and footer
			boolean open = row.findViewById(R.id.tv_help_detail).getVisibility() == View.VISIBLE;
			// An open payment entry would be added as "+如何支付咨询费用？" followed by a newline.
			sb.append(open ? "+" : "").append(rowText(row, R.id.tv_using_title)).append('\n');
		}
		return sb.toString();
	}

	static String rowText(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void helpListOpensAtTheGivenEntry() throws Exception {
		final Activity all = open(settings(), R.id.lt_use_help, UsingHelpActivity.class);
		// The adapter is set only after the help data has loaded, so help can't run earlier.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((ListView) all.findViewById(R.id.id_stickynavlayout_innerscrollview)).getAdapter() != null;
			}
		});
		assertTrue(help(all), help(all).startsWith("如何预约咨询师？\n"));
		assertFalse(help(all).contains("+"));
		// the counsellor screens open it at the payment entry
		final Activity pay = launch(new Intent(all, UsingHelpActivity.class).putExtra(CST.JSON_ID, CST.HELP_PAY_ID));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return help(pay).contains("+如何支付咨询费用？");
			}
		});
		// Splitting on "+" gives one more piece than there are plus signs. For example, "a\n+b\n"
		// gives two pieces, meaning exactly one open entry.
		assertEquals(1, help(pay).split("\\+").length - 1);
	}

	@Test
	public void agreementAndDownloadPage() throws Exception {
		final Activity agree = open(screen(RegisterActivity.class), R.id.tv_agreement, ConsultantAgreementActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(agree, R.id.tv_consult_agreement).contains("云树用户注册协议");
			}
		});
		Activity web = open(settings(), R.id.lt_psychiatrist, WebActivity.class);
		// The download page is checked by the URL the WebView last loaded.
		assertEquals(CST.CTCOUNSELOR_DOWNLOAD_URL,
				shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
