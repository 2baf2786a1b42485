/*
 * Drives the app's fast-help form and the counsellor reward flow in Robolectric against the test
 * server that startServer brings up before each test. Each test reaches a screen by clicking,
 * fetches the intent that the click started with nextStarted or started, and then launches it, so
 * the order of clicks and launches matters. Each form's validation toasts are checked in the order
 * the form raises them. The result is then confirmed by querying the server directly through
 * CounselOrderTest.api, using a session for the same phone number the test logged in with.
 */
package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AppTestSupport.*;
import static com.zaltevel.cloudtree.CounselTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.fasthelp.FastHelpActivity;
import com.zaltevel.cloudtree.reward.RewardActivity;
import com.zaltevel.cloudtree.reward.RewardPayActivity;
import com.zaltevel.cloudtree.session.main.ChatActivity;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Fast help (to everyone or to one counsellor) and rewarding a counsellor. */
@RunWith(RobolectricTestRunner.class)
public class CounselHelpTest {
	/**
	 * Long enough to pass the minimum-length check that the short first description fails, and
	 * distinctive enough to search for later in the server's fast-help listing.
	 */
	private static final String LONG = "最近半年工作压力很大，晚上经常失眠，白天注意力不集中，和家人的沟通也越来越少，总觉得心里堵得慌，不知道该怎么调整自己的状态。";

	@Before
	public void server() {
		// Every test logs in and then reads from this server, so it must be running before any
		// screen is launched.
		startServer();
	}

	@Test
	public void fastHelpChecksEveryFieldThenPosts() throws Exception {
		final Activity main = launch(to(MainFragmentActivity.class));
		click(main, R.id.lt_consult);
		// The free-help cell exists only after the consult tab has built its content, so the test
		// waits for it before clicking.
		waitFor(() -> main.findViewById(R.id.rlt_free_help) != null);
		click(main, R.id.rlt_free_help);
		started(LoginActivity.class); // logged out, free help asks for a login
		logIn("13800000002", "123456");
		// Clicked again once logged in, because the first click only started the login screen.
		click(main, R.id.rlt_free_help);
		final Activity help = launch(nextStarted());
		assertEquals(FastHelpActivity.class, help.getClass());
		assertEquals("发  布", text(help, R.id.btn_publish));
		// Each entry holds the toast expected while a field is empty, that field's id and the text
		// to type into it. Because the loop clicks publish before it types, it proves the fields
		// are demanded in this order.
		Object[][] steps = { { "请输入状态描述", R.id.et_state_des, "压力大" }, { "请输入持续时间", R.id.et_how_long, "半年" },
				{ "请输入年龄", R.id.et_input_age, "28" }, { "请输入职业", R.id.et_input_profession, "程序员" } };
		for (Object[] s : steps) {
			click(help, R.id.btn_publish);
			assertEquals(s[0], toast());
			type(help, (Integer) s[1], (String) s[2]);
		}
		// All four fields are filled now, but the description is still the three-character text,
		// so only the length check fails.
		click(help, R.id.btn_publish);
		assertEquals("状态描述不少于50个字", toast());
		type(help, R.id.et_state_des, LONG);
		click(help, R.id.rb_yes2); // consulted elsewhere: then say how
		click(help, R.id.btn_publish);
		assertEquals("请注明咨询情况", toast());
		type(help, R.id.et_des, "看过一次医生");
		// The final server check expects "sex":2 after this choice.
		click(help, R.id.rb_woman);
		click(help, R.id.btn_publish);
		// Publishing is asynchronous, so the success toast is read only after the form has
		// finished.
		waitFor(() -> help.isFinishing());
		assertEquals("发布成功", toast());
		// Reads this account's fast-help posts straight from the server, to show that the long
		// description, the consult note and the sex were all sent.
		String mine = CounselOrderTest.api("fast_hollow/index", "sid", CounselOrderTest.sid("13800000002"));
		assertTrue(mine, mine.contains(LONG) && mine.contains("看过一次医生") && mine.contains("\"sex\":2"));
	}

	@Test
	public void fastHelpToACounsellorOpensTheChat() throws Exception {
		logIn("13800000001", "123456");
		final Activity page = launch(to(CounselorPersonActivity.class).putExtra(CST.CONSULTANT_ID, "20002"));
		waitFor(() -> screen(page).contains("周明"));
		click(page, R.id.lt_letter);
		final Activity help = launch(nextStarted());
		// Opened from a counsellor's page, the same form shows a submit caption and succeeds
		// without the consult-elsewhere answer or a sex choice.
		assertEquals("提  交", text(help, R.id.btn_publish));
		type(help, R.id.et_state_des, LONG);
		type(help, R.id.et_how_long, "三个月");
		type(help, R.id.et_input_age, "30");
		type(help, R.id.et_input_profession, "教师");
		click(help, R.id.btn_publish);
		waitFor(() -> help.isFinishing());
		assertEquals("提交成功", toast());
		// Submitting starts a chat whose extras carry the counsellor's id.
		Intent chat = started(ChatActivity.class);
		assertTrue(chat.getExtras().toString().contains("20002"));
	}

	@Test
	public void rewardWithAmountAndMessageFromBalanceThirdPartyUnpaid() throws Exception {
		logIn("13800000001", "123456");
		final Activity page = launch(to(CounselorPersonActivity.class).putExtra(CST.CONSULTANT_ID, "20001"));
		waitFor(() -> screen(page).contains("林静"));
		((android.support.v4.view.ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(4);
		waitFor(() -> page.findViewById(R.id.lt_reward) != null);
		click(page, R.id.lt_reward);
		final Activity reward = launch(nextStarted());
		assertEquals(RewardActivity.class, reward.getClass());
		assertTrue(screen(reward).contains("林静"));
		click(reward, R.id.bt_sure);
		// Confirming with no amount chosen is refused before the pay screen starts.
		assertEquals("请选择打赏金额", toast());
		AdapterView<?> grid = (AdapterView<?>) reward.findViewById(R.id.grid_select_money);
		// Fires the grid's item click for position 0 with a freshly built cell view. The pay
		// intent must then carry a positive amount.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		type(reward, R.id.et_whisper_content, "谢谢林老师的开导");
		click(reward, R.id.bt_sure);
		Intent payIntent = started(RewardPayActivity.class);
		assertEquals("谢谢林老师的开导", payIntent.getStringExtra(CST.WISHED_CONTENT));
		assertTrue(payIntent.getIntExtra(CST.REWARD_MONEY, 0) > 0);
		final Activity pay = launch(payIntent);
		// The balance line is filled only once the balance arrives from the server.
		waitFor(() -> text(pay, R.id.tv_account_money).contains("余额"));
		// Alipay, then WeChat: neither pays, nothing is rewarded
		click(pay, R.id.rlt_alipay);
		click(pay, R.id.bt_sure);
		waitFor(() -> toastView().contains("支付失败！"));
		click(pay, R.id.rlt_weixin_pay);
		click(pay, R.id.bt_sure);
		waitFor(() -> "未安装微信或微信版本过低".equals(toast()));
		// Neither failed third-party attempt may have rewarded anyone, so the counsellor's reward
		// list must not yet hold the message.
		assertFalse(CounselOrderTest.api("consultant/reward/p/1", "sid", CounselOrderTest.sid("13800000001"), "ucode", "20001").contains("谢谢林老师的开导"));
		// from the balance: rewarded, and the counsellor's reward records show it
		click(pay, R.id.rlt_account_pay);
		click(pay, R.id.bt_sure);
		waitFor(() -> pay.isFinishing());
		assertEquals("打赏成功", toast());
		// The counsellor page behind the pay screen must now list the reward. allText is used
		// because list rows may not be laid out.
		waitFor(() -> allText(page.getWindow().getDecorView()).contains("谢谢林老师的开导"));
		// its bill, the newest, names the counsellor
		java.util.regex.Matcher sn = java.util.regex.Pattern.compile("\"sn\":\"([^\"]+)").matcher(
				CounselOrderTest.api("passport/my_bill/p/1", "sid", CounselOrderTest.sid("13800000001")));
		assertTrue(sn.find());
		// Bill type 7 with that sn opens the bill detail, whose second value line must show the
		// counsellor's name.
		final Activity bill = launch(to(com.zaltevel.cloudtree.user.AccountDetailActivity.class).putExtra(CST.ORDERS_TYPE, 7).putExtra(CST.ORDERS_SN, sn.group(1)));
		waitFor(() -> "林静".equals(text(bill, R.id.tv_two_value)));
	}
}
