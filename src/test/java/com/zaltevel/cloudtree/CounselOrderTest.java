/*
 * Exercises booking and paying for consultations in Robolectric: choosing how to consult, paying
 * from the balance or through third parties, listing and cancelling orders, the counsellor
 * accepting or rejecting, rebooking, evaluating, and the older booking screens. Each test drives
 * screens by clicks and launches the intents they start. It then checks the effect with direct
 * HTTP calls through api, which also seeds orders and changes their states. Server reads are made
 * per phone number: sid logs that account in over the API, and money, orders and order pass the
 * returned session on. Rows are found through the wrapped adapter, so pull-to-refresh headers
 * don't shift positions.
 */
package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AppTestSupport.*;
import static com.zaltevel.cloudtree.CounselTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltevel.cloudtree.counselor.*;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.ExpensesActivity;
import com.zaltevel.cloudtree.user.LoginActivity;
import com.zaltevel.cloudtree.user.advisory.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Consult way and payment, my consultations, order detail, accept/reject/rebook, evaluation. */
@RunWith(RobolectricTestRunner.class)
public class CounselOrderTest {
	@Before
	public void server() {
		// Every test logs in and then reads balances and orders from this server, so it must run
		// before any screen is launched.
		startServer();
	}

	@Test
	public void consultWayPaidFromBalanceStartsTheCallAndMyConsultationsCancelsIt() throws Exception {
		logIn("13800000001", "123456");
		final Activity page = launch(to(CounselorPersonActivity.class).putExtra(CST.CONSULTANT_ID, "20003"));
		waitFor(() -> screen(page).contains("陈晓"));
		click(page, R.id.lt_cosult);
		// The button must start the consult-way screen, which is launched at once.
		final Activity way = launch(started(ConsultWayActivity.class));
		assertEquals("the float price the starter puts is read", "60元/小时", text(way, R.id.tv_phone_price_value));
		click(way, R.id.lt_immediately_phone);
		// Choosing the immediate call fills the caller line with the logged-in account's number.
		assertEquals("13800000001", text(way, R.id.tv_one_value));
		click(way, R.id.bt_launch);
		// The duration is refused twice: first when empty, then when under the minimum.
		assertEquals("请选择购买时间", toast());
		type(way, R.id.et_time, "3");
		click(way, R.id.bt_launch);
		assertEquals("每次咨询至少5分钟", toast());
		type(way, R.id.et_time, "10");
		// The cost updates as the text changes: 60 per hour ÷ 60 × 10 minutes = 10.
		assertEquals("10元", text(way, R.id.tv_two_value));
		click(way, R.id.bt_launch);
		Intent payIntent = started(ConsultExpensesPayActivity.class);
		// The balance is read before paying, so both the deduction and the later refund can be
		// checked exactly.
		double before = money("13800000001");
		final Activity pay = launch(payIntent);
		waitFor(() -> text(pay, R.id.tv_account_money).startsWith("余额 :"));
		// With enough balance, only the balance is preselected.
		assertTrue(checked(pay, R.id.cb_my_account_pay) && !checked(pay, R.id.cb_alipy));
		click(pay, R.id.bt_sure);
		waitFor(() -> pay.isFinishing());
		// Paying finishes the pay screen and starts the calling screen, and by then the server has
		// already taken the 10.
		Activity calling = launch(started(CommunicateInterfaceActivity.class));
		assertEquals(before - 10, money("13800000001"), 0.001);
		click(calling, R.id.img_close); // closing the calling screen leads to my consultations
		final Activity list = launch(started(AdvisoryWholeFragment.class));
		final AdapterView<?> lv = (AdapterView<?>) list.findViewById(R.id.advisoryinfo_xlistview);
		// Rows load asynchronously, and the test relies on this new order being row 0.
		waitFor(() -> count(lv) > 0);
		View row = row(lv, 0);
		assertTrue(visibleText(row), visibleText(row).contains("陈晓") && visibleText(row).contains("已发起"));
		assertEquals("取消", text(row, R.id.btn_opt_right));
		click(row, R.id.btn_opt_right);
		final View cancelled = row;
		// The wait watches the very row view that was clicked, so the cancel must update that view
		// in place.
		waitFor(() -> "已取消".equals(text(cancelled, R.id.tv_consult_state)));
		assertEquals("the balance paid comes back", before, money("13800000001"), 0.001);
	}

	@Test
	public void shortBalanceAndThirdPartyPaymentsPlaceNoOrder() throws Exception {
		// logged out, the consult way asks for a login first
		final Activity page = launch(to(CounselorPersonActivity.class).putExtra(CST.CONSULTANT_ID, "20003"));
		waitFor(() -> screen(page).contains("陈晓"));
		click(page, R.id.lt_cosult);
		started(LoginActivity.class);
		logIn("13800000002", "123456");
		// Counted before any payment attempt, so the end of the test can prove that no order was
		// placed.
		int orders = orders("13800000002");
		ConsultExpensesPayActivity.start(page, "20003", "", 10, 1, 10, null, null); // as the consult way starts it
		final Activity pay = launch(nextStarted());
		// This account's balance reads zero.
		waitFor(() -> text(pay, R.id.tv_account_money).equals("余额 :0.0元"));
		assertTrue("too little balance: Alipay is added", checked(pay, R.id.cb_my_account_pay) && checked(pay, R.id.cb_alipy));
		// The rows toggle their boxes: this click unticks Alipay, leaving only the balance, which
		// is too small.
		click(pay, R.id.rlt_alipay);
		click(pay, R.id.bt_sure);
		assertEquals("余额不足，请选择其他支付方式", toast());
		// Unticking the balance as well leaves no method selected.
		click(pay, R.id.rlt_account_pay);
		click(pay, R.id.bt_sure);
		assertEquals("至少选择一种支付方式", toast());
		// Alipay answers unpaid: the screen says so and places no order
		click(pay, R.id.rlt_alipay);
		click(pay, R.id.bt_sure);
		// This failure message is drawn in a custom toast view, so it is read with toastView and
		// not toast.
		waitFor(() -> toastView().contains("支付失败！"));
		// WeChat: the stand-in is not installed
		click(pay, R.id.rlt_weixin_pay);
		// Choosing WeChat replaces Alipay rather than adding to it.
		assertTrue(checked(pay, R.id.cb_weixin_pay) && !checked(pay, R.id.cb_alipy));
		click(pay, R.id.bt_sure);
		waitFor(() -> "未安装微信或微信版本过低".equals(toast()));
		// After pending work settles, the pay screen is still open and the server's first page of
		// orders has the same count.
		settle();
		assertFalse(pay.isFinishing());
		assertEquals(orders, orders("13800000002"));
		// the older flow's balance-lack screen sends to recharge
		Activity lack = launch(to(BalanceLackActivity.class).putExtra(CST.JSON_TYPE, 2).putExtra(CST.RESERVE_MONEY, 100));
		assertTrue(screen(lack).contains("100"));
		click(lack, R.id.bt_sure);
		started(ExpensesActivity.class);
	}

	@Test
	public void counsellorAcceptsAndRejectsUserRebooksAndEvaluates() throws Exception {
		String sid = sid("13800000001");
		// Seeds two immediate orders from the user to the same counsellor. Their ids locate the
		// rows later, so the list's ordering is never relied on.
		int a = order(sid, "20003"), b = order(sid, "20003");
		// Logged in as the counsellor's account, the same list screen shows the orders this
		// account received.
		logIn("13900000003", "123456");
		// the counsellor's list: an order sent to me offers accept and reject
		final Activity list = launch(to(AdvisoryWholeFragment.class));
		final AdapterView<?> lv = (AdapterView<?>) list.findViewById(R.id.advisoryinfo_xlistview);
		waitFor(() -> count(lv) >= 2);
		// rowOf matches the order id tagged on each row, so b's row is found wherever it sits.
		View row = row(lv, rowOf(lv, b));
		assertEquals("接受", text(row, R.id.btn_opt_left));
		assertEquals("拒绝", text(row, R.id.btn_opt_right));
		row = row(lv, rowOf(lv, a));
		// Accepts order a; as with cancelling, the wait watches that same row view.
		click(row, R.id.btn_opt_left);
		final View accepted = row;
		waitFor(() -> "已接受".equals(text(accepted, R.id.tv_consult_state)));
		// the order detail: its reject button rejects (it does not cancel)
		click(row(lv, rowOf(lv, b)), R.id.lt_consult_information);
		final Activity detail = launch(started(ListDetailsActivity.class));
		waitFor(() -> "拒绝".equals(text(detail, R.id.bt_cancel)));
		assertTrue(screen(detail).contains("小树苗"));
		assertEquals("the viewer's own phone", "13900000003", text(detail, R.id.tv_my_phonenmber));
		// The hint begins with this account's balance line, which is zero here.
		assertTrue(text(detail, R.id.tv_hint), text(detail, R.id.tv_hint).startsWith("您的云树话费余额：0.00 元"));
		// Rejecting through the detail uses bt_cancel. Once it succeeds the confirm area hides,
		// and the server records status 3 for b.
		click(detail, R.id.bt_cancel);
		waitFor(() -> !detail.findViewById(R.id.lt_affrim).isShown());
		assertTrue(api("order/detail", "sid", sid, "id", "" + b).contains("\"order_status\":3"));
		// the user: the rejected order offers to book again
		logIn("13800000001", "123456");
		final Activity mine = launch(to(AdvisoryWholeFragment.class));
		final AdapterView<?> ml = (AdapterView<?>) mine.findViewById(R.id.advisoryinfo_xlistview);
		waitFor(() -> count(ml) >= 2);
		row = row(ml, rowOf(ml, b));
		assertTrue(visibleText(row).contains("被拒绝"));
		click(row, R.id.btn_opt_right);
		// The rebook starts the consult way with the counsellor id as a String under CONSULTANTID,
		// a key distinct from CONSULTANT_ID.
		assertEquals("20003", started(ConsultWayActivity.class).getStringExtra(CST.CONSULTANTID));
		// the rejected order's detail offers the same
		click(row, R.id.lt_consult_information);
		final Activity d2 = launch(nextStarted());
		waitFor(() -> "重新约".equals(text(d2, R.id.bt_affrim)));
		click(d2, R.id.bt_affrim);
		assertEquals("20003", started(ConsultWayActivity.class).getStringExtra(CST.CONSULTANTID));
		// the state tabs: waiting, success, failed
		Activity tabs = launch(to(AdvisoryInfoActivity.class));
		settle();
		// allText is used so that tab labels which are not laid out still count.
		String states = allText(tabs.getWindow().getDecorView());
		assertTrue(states, states.contains("待响应") && states.contains("被接受") && states.contains("被拒绝"));
		// the completed seed order offers 去评价 in my consultations
		row = row(ml, rowOf((AdvisoryWholeFragment) mine, ml, 1));
		assertEquals("去评价", text(row, R.id.btn_opt_right));
		click(row, R.id.btn_opt_right);
		final Activity ev = launch(started(PublishEvaluateActivity.class));
		click(ev, R.id.menu_top_right);
		// An empty text is refused even before a rating is set.
		assertEquals("评价内容不能为空!", toast());
		((android.widget.RatingBar) ev.findViewById(R.id.rb_score)).setRating(5);
		type(ev, R.id.et_evaluate_content, "陈老师很专业，谢谢。");
		click(ev, R.id.menu_top_right);
		waitFor(() -> ev.isFinishing());
		// Publishing finishes the screen and opens the counsellor's page by id, and the server
		// then marks order 1 as evaluated.
		assertEquals("20003", started(CounselorPersonActivity.class).getStringExtra(CST.CONSULTANT_ID));
		assertTrue(api("order/detail", "sid", sid, "id", "1").contains("\"is_evaluate\":1"));
		// the older evaluations list shows it (its starter, the older counsellor page, passes the member id as text)
		final Activity all = launch(to(CounselorEvaluateActivity.class).putExtra(CST.COUNSELOR_ID, "5"));
		waitFor(() -> allText(all.getWindow().getDecorView()).contains("陈老师很专业"));
	}

	@Test
	public void olderBookingScreensWorkWithTheExtrasTheirDialogPuts() throws Exception {
		logIn("13800000001", "123456");
		double before = money("13800000001");
		// an immediate call: the agreement must be accepted
		final Activity now = launch(to(ImmediatelyConsultActivity.class)
				.putExtra(CST.USERNICKNAME, "陈晓").putExtra(CST.CONSULTANT_ID, 20003).putExtra(CST.PRICE, 1).putExtra(CST.BALANCE, (float) before));
		// These older screens take CONSULTANT_ID as an int and the balance as a float, unlike the
		// String id of the newer screens. Ticking and then unticking the agreement leaves it
		// unchecked, so the first confirm is refused and performClick then ticks it.
		CheckBox agree = (CheckBox) now.findViewById(R.id.check_whether_agree);
		agree.setChecked(true);
		agree.setChecked(false);
		click(now, R.id.bt_sure);
		assertEquals("未同意云树心理咨询协议", toast());
		agree.performClick();
		click(now, R.id.bt_sure);
		waitFor(() -> now.isFinishing());
		// Confirming finishes the screen and opens my consultations.
		started(AdvisoryWholeFragment.class);
		// a booked call: description, day and free half hour, then the confirmation screen
		final Activity res = launch(to(ReservationActivity.class)
				.putExtra(CST.USERNICKNAME, "陈晓").putExtra(CST.CONSULTANT_ID, 20003).putExtra(CST.PRICE, 1).putExtra(CST.BALANCE, (float) before));
		// The checks come in order: the description first, then the day.
		click(res, R.id.bt_launch);
		assertEquals("请描述自己的情况和心理状态!", toast());
		type(res, R.id.et_description, "想聊聊工作压力");
		click(res, R.id.bt_launch);
		assertEquals("no day chosen yet", "请选择预约时间", toast());
		pickDayAndTime(res);
		click(res, R.id.bt_launch);
		// The confirmation screen receives the id back as a String.
		Intent confirm = started(ReservationListActivity.class);
		assertEquals("20003", confirm.getStringExtra(CST.CONSULTANT_ID));
		final Activity list = launch(confirm);
		assertTrue(screen(list).contains("想聊聊工作压力"));
		click(list, R.id.bt_sure);
		waitFor(() -> list.isFinishing());
		started(AdvisoryWholeFragment.class);
		assertEquals("two five-minute calls at 1 a minute", before - 10, money("13800000001"), 0.001);
		String sid = sid("13800000001");
		// Sets each order id found on the first page of this account's type-1 orders to status 6
		// through the API.
		for (Matcher m = Pattern.compile("\\{\"id\":(\\d+)").matcher(api("passport/my_order/type/1/p/1", "sid", sid)); m.find();)
			api("order/change", "sid", sid, "id", m.group(1), "order_status", "6");
		// a meeting: user 2's balance does not cover the deposit, and the screen shows the server's answer
		logIn("13800000002", "123456");
		// The deposit arrives as RESERVE_MONEY, 100 here, which the second account cannot cover.
		final Activity meet = launch(to(MeetConsultActivity.class).putExtra(CST.USERNICKNAME, "陈晓")
				.putExtra(CST.ADDRESS, "广州市天河区体育西路8号").putExtra(CST.CONSULTANT_ID, 20003).putExtra(CST.RESERVE_MONEY, 100));
		type(meet, R.id.et_description, "想当面聊聊");
		pickDayAndTime(meet);
		click(meet, R.id.bt_launch);
		Intent meetConfirm = started(MeetReservationListActivity.class);
		assertEquals("20003", meetConfirm.getStringExtra(CST.CONSULTANT_ID));
		Activity meetList = launch(meetConfirm);
		click(meetList, R.id.bt_sure);
		// The refusal comes from the server after confirming, so the toast is awaited rather than
		// read at once.
		waitFor(() -> "余额不足，请选择其他支付方式".equals(toast()));
	}

	// ---------------------------------------------------------------- helpers

	/** The day list, then the counsellor's free half hours of the second day: the first one. */
	private static void pickDayAndTime(Activity a) throws Exception {
		// The date click shows the picker dialog. Row 1 is the second day, and its free times then
		// load into that dialog's time list, so the test waits before picking row 0.
		click(a, R.id.tv_reservation_date);
		pickRow(1);
		waitFor(() -> timeList().getAdapter() != null && timeList().getAdapter().getCount() > 0);
		pickRow(0);
	}

	private static AdapterView<?> timeList() {
		// Reads from the latest dialog, so it works only after the picker dialog has been shown.
		return (AdapterView<?>) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.list_time);
	}

	private static void pickRow(int i) throws Exception {
		// Clicks the select button inside a freshly built row view. settle lets the resulting work
		// run before the next step.
		row(timeList(), i).findViewById(R.id.bt_time_select).performClick();
		settle();
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private static int count(AdapterView<?> lv) {
		// Returns zero while the list has no adapter yet, so waits can poll before any data
		// arrives.
		return adapter(lv) == null ? 0 : adapter(lv).getCount();
	}

	private static View row(AdapterView<?> lv, int i) {
		return rowView(lv, i);
	}

	/** The row of the order with this id (its detail area is tagged with it). */
	private static int rowOf(AdapterView<?> lv, int id) {
		for (int i = 0; i < count(lv); i++)
			if (Integer.valueOf(id).equals(row(lv, i).findViewById(R.id.lt_consult_information).getTag(R.id.Listid))) return i;
		throw new AssertionError("no order " + id);
	}

	/** The same, loading further pages as a person scrolling down would. */
	private static int rowOf(AdvisoryWholeFragment list, AdapterView<?> lv, int id) throws Exception {
		// Each miss calls onLoadMore and waits until the list has grown before searching again.
		while (true) {
			try {
				return rowOf(lv, id);
			} catch (AssertionError notLoaded) {
				final int had = count(lv);
				list.onLoadMore();
				waitFor(() -> count(lv) > had);
			}
		}
	}

	/** A request straight to the server stand-in, to set up or read what it holds. */
	static String api(String path, String... kv) throws Exception {
		// The base URL comes from the cloudtree.server system property, read on every call, so
		// changing the property redirects these calls too.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("cloudtree.server") + "/api/" + path).openConnection();
		// Enabling output and writing a body makes HttpURLConnection send a POST carrying the
		// form.
		c.setDoOutput(true);
		StringBuilder b = new StringBuilder();
		// kv alternates names and values, and only the values are URL-encoded; ("sid", "a b")
		// gives sid=a+b. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// Reads byte by byte until -1 and decodes the whole body at once as UTF-8, so multibyte
		// characters are never split.
		for (int n; (n = in.read()) >= 0;) o.write(n);
		return o.toString("UTF-8");
	}

	private static String field(String json, String key) {
		// Takes the first occurrence of the key anywhere in the text, quoted or not, up to the
		// next quote, comma or brace: "money":"12.50" gives 12.50, and "id":7, gives 7. A missing
		// key fails the test with the whole body as the message.
		Matcher m = Pattern.compile("\"" + key + "\":\"?([^\",}]*)").matcher(json);
		assertTrue(json, m.find());
		return m.group(1);
	}

	static String sid(String phone) throws Exception {
		// Logs in over the API on every call with the tests' shared password and returns the
		// session field.
		return field(api("passport/login", "mobile", phone, "pwd", "123456"), "session");
	}

	private static double money(String phone) throws Exception {
		return Double.parseDouble(field(api("member/get_money", "sid", sid(phone)), "money"));
	}

	private static int orders(String phone) throws Exception {
		// Counts order_no keys on the first page of type-0 orders: n keys split the body into n+1
		// parts. Orders beyond page 1 are not counted.
		return api("passport/my_order/type/0/p/1", "sid", sid(phone)).split("\"order_no\"").length - 1;
	}

	/** An immediate five-minute order, as the pay screen places it. */
	private static int order(String sid, String ucode) throws Exception {
		// Places a five-minute order with charge 15 and an empty coupon, and returns the new
		// order's id.
		return Integer.parseInt(field(api("order/immediate_buy", "sid", sid, "ucode", ucode, "charge", "15", "buy_length", "5", "coupon_id", ""), "id"));
	}
}
