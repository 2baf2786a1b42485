/*
 * Sends WeChat's replies to the app's entry screens as Intents carrying wx_type, wx_err_code and
 * wx_code, and builds each activity directly with Robolectric. The first test checks toasts,
 * finishing and delivery of a sign-in code to a static listener. The second walks a WeChat
 * recharge on ExpensesActivity, then feeds a pay answer to WXPayEntryActivity. It checks that no
 * result screen starts and that the balance stays zero. toast and started come from MessageTest.
 */
package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AppTestSupport.*;
import static com.zaltevel.cloudtree.MessageTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltevel.cloudtree.user.ExpensesActivity;
import com.zaltevel.cloudtree.user.ExpensesResultActivity;
import com.zaltevel.cloudtree.wxapi.WXEntryActivity;
import com.zaltevel.cloudtree.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat entries: what WeChat sends back to wxapi.WXEntryActivity and wxapi.WXPayEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

	/** An answer from WeChat to one of the app's entry screens (the SDK's extras). */
	private static Activity answer(Class<? extends Activity> entry, int command, int errCode, String code) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), entry).putExtra("wx_type", command)
				.putExtra("wx_err_code", errCode).putExtra("wx_code", code);
		// setup runs the activity up to resumed, so the answer has been handled when the activity
		// is returned.
		return Robolectric.buildActivity(entry, i).setup().get();
	}

	@Test
	public void shareResultAndLoginCodeReachTheCodeWaitingForThem() throws Exception {
		startServer();
		Activity shared = answer(WXEntryActivity.class, 2, 0, null);
		assertEquals("分享成功", toast());
		assertTrue(shared.isFinishing());
		// The toasts are cleared so the null check below sees only what the cancelled share
		// produced.
		ShadowToast.reset();
		assertTrue(answer(WXEntryActivity.class, 2, -2, null).isFinishing()); // share cancelled
		assertNull(toast());

		// A one-element array lets the anonymous listener record the code it receives.
		final String[] got = new String[1];
		WXEntryActivity.getCodeListener = new WXEntryActivity.WeixinCodeListener() {
			public void getcode(String code) {
				got[0] = code;
			}
		};
		assertTrue(answer(WXEntryActivity.class, 1, -4, "denied").isFinishing()); // sign-in refused
		// A refused sign-in must not reach the listener.
		assertNull(got[0]);
		assertTrue(answer(WXEntryActivity.class, 1, 0, "wx-code-1").isFinishing());
		assertEquals("wx-code-1", got[0]);
		// The listener is static, so it is cleared to keep it out of later tests.
		WXEntryActivity.getCodeListener = null;
	}

	@Test
	public void weChatRechargeStaysUnpaid() throws Exception {
		startServer();
		JsonObject me = registerAndLogIn();
		// The static field is cleared, so the wait below only passes once this run sets "30".
		ExpensesActivity.wxPayMoney = "";
		Activity pay = launch(new Intent(RuntimeEnvironment.getApplication(), ExpensesActivity.class));
		((EditText) pay.findViewById(R.id.et_pay)).setText("30");
		pay.findViewById(R.id.rlt_weixin_pay).performClick();
		// Choosing WeChat must leave the Alipay box unchecked.
		assertFalse(((CheckBox) pay.findViewById(R.id.cb_alipy)).isChecked());
		((CheckBox) pay.findViewById(R.id.check_whether_agree)).setChecked(true);
		pay.findViewById(R.id.bt_sure).performClick();
		waitFor(() -> "30".equals(ExpensesActivity.wxPayMoney));
		settle();
		assertEquals("未安装微信或微信版本过低", toast());

		// whatever WeChat reports, the pay answer is unpaid: no result screen, no money
		Activity result = answer(WXPayEntryActivity.class, 5, 0, null);
		assertEquals("支付未完成，订单未支付", ((TextView) result.findViewById(R.id.tv_pay_result)).getText().toString());
		assertNull(started(ExpensesResultActivity.class));
		// A freshly registered account has no money, and the delta 0 demands exactly zero after
		// the WeChat answer.
		assertEquals(0, api("member/get_money", "sid", sid(me)).get("money").getAsDouble(), 0);
	}
}
