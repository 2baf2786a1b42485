/*
 * Robolectric tests of the account screens: balance, bill list, bill detail, recharge and coupons.
 * They reuse the api, register, started and launchNext helpers of MessageTest, plus
 * AppTestSupport. Orders and accounts are created through api posts first. The app then opens the
 * account screen through the my tab's menu, via openAccount. The test compares what the screen
 * shows with what the server answers for the same session.
 */
package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AppTestSupport.*;
import static com.zaltevel.cloudtree.MessageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltevel.cloudtree.counselor.MyCouponActivity;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.AccountDetailActivity;
import com.zaltevel.cloudtree.user.ConsultantAgreementActivity;
import com.zaltevel.cloudtree.user.ExchangeCouponActivity;
import com.zaltevel.cloudtree.user.ExpensesActivity;
import com.zaltevel.cloudtree.user.ExpensesResultActivity;
import com.zaltevel.cloudtree.user.MyAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My account: balance, bills, bill detail, recharge, coupons. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	@Before
	public void setUp() {
		// Starts the server before each test, as MessageTest does.
		startServer();
	}

	/** 我的账户 from the my tab's menu. */
	private static Activity openAccount() throws Exception {
		// Builds and shows the main screen, then switches to the my tab so its menu list is
		// populated.
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().visible().get();
		main.findViewById(R.id.lt_my).performClick();
		settle();
		ViewGroup menu = main.findViewById(R.id.listview_content);
		for (int i = 0; i < menu.getChildCount(); i++) {
			View row = menu.getChildAt(i).findViewById(R.id.lt_select);
			// Menu rows are matched by the label stored under the slidemenu tag key. Every
			// matching row is clicked, and if none matches, launchNext's assertion fails.
			if ("我的账户".equals(row.getTag(R.id.slidemenu))) row.performClick();
		}
		Activity account = launchNext(MyAccountActivity.class);
		settle();
		return account;
	}

	private static String text(Activity a, int id) {
		// Throws if id is missing or is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View withText(View v, String text) {
		// A depth-first search that returns the first TextView whose text equals text exactly, or
		// null.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	@Test
	public void accountShowsBalanceSpendingBillsWithLoadMoreAndBillDetail() throws Exception {
		String sid = sid(api("passport/login", "mobile", "13800000001", "pwd", "123456"));
		for (int i = 0; i < 6; i++) { // six consults of 5 minutes with 陈晓, each cancelled and refunded
			String order = api("order/immediate_buy", "sid", sid, "ucode", "20003", "buy_length", "5").get("id").getAsString();
			api("order/change", "sid", sid, "id", order, "order_status", "6");
		}
		logIn("13800000001", "123456");
		Activity account = openAccount();
		JsonObject bills = api("passport/my_bill/p/1", "sid", sid);
		// The pattern gives two to three decimals: 12.5 becomes "12.50", 0 becomes "0.00" and
		// 1.2345 becomes "1.234".
		assertEquals(new java.text.DecimalFormat("####0.00#").format(bills.get("price").getAsFloat()), text(account, R.id.tvBalance));
		assertEquals(bills.get("all_price").getAsString(), text(account, R.id.tvTotalCost));
		ListView list = account.findViewById(R.id.account_content_list);
		// The first page holds 10 bills.
		assertEquals(10, list.getCount());
		assertTrue(visibleText(list.getChildAt(0)).contains("退款") && visibleText(list.getChildAt(0)).contains("5.00"));

		View more = withText(account.findViewById(R.id.tree_hole_xscrollview), "查看更多");
		((View) more.getParent()).performClick(); // the footer
		settle();
		// After loading more, the list must exceed the first page's 10 rows.
		assertTrue(list.getCount() >= 12);

		list.getChildAt(1).findViewById(R.id.rlt_orders_details).performClick(); // the consult bill
		Intent toDetail = started(AccountDetailActivity.class);
		// The consult bill opens its detail with ORDERS_TYPE 1.
		assertEquals(1, toDetail.getIntExtra(CST.ORDERS_TYPE, 0));
		Activity detail = launch(toDetail);
		settle();
		String shown = visibleText(detail.getWindow().getDecorView());
		// The whole screen text serves as the failure message, so a failed check shows what was
		// displayed.
		assertTrue(shown, shown.contains("向陈晓咨询") && shown.contains("陈晓") && shown.contains("60.0元/小时")
				&& shown.contains("-5.00 元") && shown.contains("5分钟") && shown.contains(toDetail.getStringExtra(CST.ORDERS_SN)));
	}

	@Test
	public void rechargeChecksAmountAndAgreementAndAlipayStaysUnpaid() throws Exception {
		JsonObject me = registerAndLogIn();
		Activity account = openAccount();
		// A new account has a zero balance and no bills.
		assertEquals("0.00", text(account, R.id.tvBalance));
		assertTrue(visibleText(account.getWindow().getDecorView()).contains("暂无清单"));
		account.findViewById(R.id.menu_top_right).performClick(); // 充值
		Activity pay = launchNext(ExpensesActivity.class);
		View sure = pay.findViewById(R.id.bt_sure);
		EditText amount = pay.findViewById(R.id.et_pay);
		CheckBox agree = pay.findViewById(R.id.check_whether_agree);

		amount.setText("20");
		assertEquals(View.VISIBLE, sure.getVisibility());
		agree.setChecked(false);
		// The pay button shows only while the agreement box is ticked.
		assertEquals(View.GONE, sure.getVisibility()); // agreement not ticked: no pay button
		agree.setChecked(true);
		pay.findViewById(R.id.tv_agreement).performClick();
		// The agreement link opens the agreement screen with JSON_TYPE 1.
		assertEquals(1, started(ConsultantAgreementActivity.class).getIntExtra(CST.JSON_TYPE, 0));
		for (String wrong : new String[] {".5", "0", "abc"}) {
			amount.setText(wrong);
			sure.performClick();
			// Each bad amount, whether a bare decimal, zero or not a number, gets the same toast.
			// The amount itself is the assertion message.
			assertEquals(wrong, "请输入正确的金额", toast());
		}

		amount.setText("20");
		sure.performClick();
		// The cleared amount field marks the end of the payment attempt.
		waitFor(() -> amount.getText().length() == 0);
		assertEquals("支付失败！", toast());
		assertNull(started(ExpensesResultActivity.class));
		// The failed payment opened no result screen and left the server balance at exactly 0.
		assertEquals(0, api("member/get_money", "sid", sid(me)).get("money").getAsDouble(), 0);

		// the result screen, as a paid answer would open it (UserApi.paySuccess): amount, method, pay screens closed
		Activity done = launch(new Intent(RuntimeEnvironment.getApplication(), ExpensesResultActivity.class)
				.putExtra(CST.TOTAL_FEE, "20").putExtra(CST.TOTAL_FEE_TYPE, "支付宝"));
		assertEquals("20 元", text(done, R.id.tv_total_fee));
		assertEquals("支付宝", text(done, R.id.tv_fee_type));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void couponsExchangeACodeAndListPastCoupons() throws Exception {
		JsonObject me = registerAndLogIn();
		Activity account = openAccount();
		account.findViewById(R.id.ll_btn_coupon).performClick();
		Activity coupons = launchNext(MyCouponActivity.class);
		settle();
		// The hint shows while the account has no coupons.
		assertEquals(View.VISIBLE, coupons.findViewById(R.id.ll_hint).getVisibility());

		coupons.findViewById(R.id.img_menu_top_right).performClick();
		Intent toExchange = started(ExchangeCouponActivity.class);
		Activity exchange = launch(toExchange);
		EditText code = exchange.findViewById(R.id.et_input);
		code.setText("NOSUCHCODE");
		exchange.findViewById(R.id.btn_exchange).performClick();
		settle();
		assertEquals("兑换码无效", toast());
		// A rejected code leaves the exchange screen open.
		assertFalse(exchange.isFinishing());
		code.setText("YUNSHU2016");
		exchange.findViewById(R.id.btn_exchange).performClick();
		waitFor(() -> exchange.isFinishing());
		assertEquals("兑换成功", toast());
		// Hands the exchange screen's result code back to the coupons screen, since Robolectric
		// does not deliver activity results by itself.
		shadowOf(coupons).receiveResult(toExchange, shadowOf(exchange).getResultCode(), null);
		settle();
		assertEquals(View.GONE, coupons.findViewById(R.id.ll_hint).getVisibility());
		ListView usable = coupons.findViewById(R.id.lv_use_coupon);
		assertEquals(1, usable.getCount());
		assertTrue(visibleText(usable).contains("新用户咨询优惠券"));
		// The server refuses a second exchange of the same code.
		assertEquals("您已兑换过该优惠券", api("main/exchange", "sid", sid(me), "sn", "YUNSHU2016").get("msg").getAsString());

		// once used on a consult it is listed among the past coupons
		String id = api("my/coupon", "sid", sid(me)).getAsJsonArray("use_list").get(0).getAsJsonObject().get("id").getAsString();
		api("order/immediate_buy", "sid", sid(me), "ucode", "20003", "buy_length", "5", "coupon_id", id);
		Activity again = launch(new Intent(account, MyCouponActivity.class));
		settle();
		// Once spent, the coupon leaves the usable list and appears under past coupons.
		assertEquals(0, ((ListView) again.findViewById(R.id.lv_use_coupon)).getCount());
		assertTrue(visibleText(again.findViewById(R.id.lv_past_coupon)).contains("新用户咨询优惠券"));
	}
}
