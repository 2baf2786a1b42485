package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zaltevel.cloudtree.counselor.FamousCounselorActivity;
import com.zaltevel.cloudtree.counselor.SearchCounselorActivity;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.untils.cst.CST;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The consult tab, categories and their filters, search, famous counsellors, the counsellor page. */
@RunWith(RobolectricTestRunner.class)
public class CounselTest {
	@Before
	public void server() {
		startServer();
	}

	@Test
	public void consultTabListsCounsellorsAndRefreshEndsEvenWhenRefused() throws Exception {
		final Activity main = launch(to(MainFragmentActivity.class));
		click(main, R.id.lt_consult);
		waitFor(() -> main.findViewById(R.id.main_pull_refresh_view_consultpage) != null);
		final View tab = main.findViewById(R.id.main_pull_refresh_view_consultpage);
		waitFor(() -> visibleText(tab).contains("林静") && visibleText(tab).contains("王宁"));
		String root = System.getProperty("cloudtree.server");
		System.setProperty("cloudtree.server", root + "/api/refuse"); // the server answers this path with a refusal
		try {
			pull(tab);
			assertTrue(visibleText(tab).contains("正在刷新..."));
			waitFor(() -> !visibleText(tab).contains("正在刷新..."));
		} finally {
			System.setProperty("cloudtree.server", root);
		}
		assertTrue("the list stays as it was", visibleText(tab).contains("林静"));
		pull(tab);
		waitFor(() -> !visibleText(tab).contains("正在刷新..."));
		// the search icon and the famous counsellors open their screens
		click(main, R.id.img_menu_top_right_consultpage);
		started(SearchCounselorActivity.class);
		click(main, R.id.rlt_famous_counselor);
		started(FamousCounselorActivity.class);
		// a category cell opens the category list with its position
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		Intent cat = started(ConsultantActivity.class);
		assertEquals(3, cat.getIntExtra(CST.CONSULT_SORT, -1));
		final Activity list = launch(cat);
		waitFor(() -> names(list).equals("周明"));
	}

	@Test
	public void categoryListFiltersByPriceAndRegionFromPageOne() throws Exception {
		com.zaltevel.cloudtree.utils.FileUtils.imporDatabase(RuntimeEnvironment.getApplication()); // as the splash screen does at start
		final Activity list = launch(to(ConsultantActivity.class)
				.putExtra(CST.CONSULT_SORT, 0));
		waitFor(() -> names(list).split(",").length == 5);
		// load more: the server has no second page, the list keeps its five and says so
		com.zaltevel.cloudtree.pullrefresh.XListView xl = (com.zaltevel.cloudtree.pullrefresh.XListView) list.findViewById(R.id.consultant_xlistview);
		xl.mFooterView.performClick();
		waitFor(() -> visibleText(xl.mFooterView).contains("没有更多了"));
		assertEquals(5, names(list).split(",").length);
		// price, high to low
		click(list, R.id.lt_consult_price);
		clickRow(popupList(R.id.lv_select), 1);
		waitFor(() -> names(list).startsWith("王宁,周明,林静"));
		assertEquals(5, names(list).split(",").length);
		// region: 广东省, then 深圳市 (from the app's area database); the list starts again at page 1
		click(list, R.id.lt_consult_region);
		AdapterView<?> provinces = popupList(R.id.lv_select_province);
		clickRow(provinces, rowWithText(provinces, "广东省"));
		AdapterView<?> cities = popupList(R.id.lv_select_region);
		clickRow(cities, rowWithText(cities, "深圳市"));
		waitFor(() -> names(list).equals("王宁"));
		assertEquals("广东省深圳市", text(list, R.id.tv_consult_region));
		// the whole province, all of its cities
		click(list, R.id.lt_consult_region);
		provinces = popupList(R.id.lv_select_province);
		clickRow(provinces, rowWithText(provinces, "广东省"));
		clickRow(popupList(R.id.lv_select_region), 0);
		waitFor(() -> names(list).equals("王宁,陈晓"));
		// what the next open shows first is page 1 of the whole category, not the filtered list
		assertTrue(new com.zaltevel.cloudtree.utils.CacheDataManage(list).getCacheData(CST.CACHE_CONSULTANT + 0).contains("林静"));
		// a row opens the counsellor's page with the String ucode
		View row = rowView((AdapterView<?>) list.findViewById(R.id.consultant_xlistview), 0);
		click(row, R.id.lt_counselor);
		Intent page = started(CounselorPersonActivity.class);
		assertEquals("20004", page.getStringExtra(CST.CONSULTANT_ID));
	}

	@Test
	public void searchFindsByNameOrOrganisationAndRefusesEmptyKeyword() throws Exception {
		Activity s = launch(to(SearchCounselorActivity.class));
		final AdapterView<?> lv = (AdapterView<?>) s.findViewById(R.id.lv_counselor);
		final TextView hint = (TextView) s.findViewById(R.id.tv_error_hint);
		click(s, R.id.lt_search);
		assertEquals("请输入关键字", toast());
		type(s, R.id.et_input, "  ");
		click(s, R.id.lt_search);
		waitFor(() -> "请输入关键字".equals(hint.getText().toString()) && hint.isShown());
		type(s, R.id.et_input, "广州 心语");
		click(s, R.id.lt_search);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertTrue(visibleText(rowView(lv, 0)).contains("陈晓"));
		type(s, R.id.et_input, "没有这个人");
		click(s, R.id.lt_search);
		waitFor(() -> lv.getAdapter().getCount() == 0 && hint.isShown());
	}

	@Test
	public void famousCounsellorsPageOpensTheCounsellor() throws Exception {
		final Activity f = launch(to(FamousCounselorActivity.class));
		waitFor(() -> f.findViewById(R.id.lt_counselor_brief) != null);
		String seen = visibleText(f.findViewById(R.id.viewpager_counselor));
		assertTrue(seen, seen.contains("周明") || seen.contains("林静") || seen.contains("王宁"));
		click(f, R.id.lt_counselor_brief);
		Intent page = started(CounselorPersonActivity.class);
		assertTrue(page.getStringExtra(CST.CONSULTANT_ID).startsWith("2000"));
	}

	@Test
	public void counsellorPageShowsDetailTabsFollowAndShare() throws Exception {
		ActivityController<CounselorPersonActivity> page = Robolectric.buildActivity(CounselorPersonActivity.class,
				to(CounselorPersonActivity.class).putExtra(CST.CONSULTANT_ID, "20001")).setup().visible();
		final Activity p = page.get();
		final View root = p.getWindow().getDecorView();
		waitFor(() -> visibleText(root).contains("林静") && visibleText(root).contains("国家二级心理咨询师"));
		// logged out, follow asks for a login: the login made there is what the page sends once it comes back
		click(p, R.id.lt_attention);
		started(com.zaltevel.cloudtree.user.LoginActivity.class);
		page.pause();
		logIn(HomeTabTest.register("13700090003"), "123456");
		page.resume();
		final TextView follow = (TextView) p.findViewById(R.id.tv_attention);
		click(p, R.id.lt_attention);
		waitFor(() -> follow.getText().toString().equals("已关注"));
		String sid = CounselOrderTest.sid("13700090003");
		assertTrue(CounselOrderTest.api("consultant/home/ucode/20001", "sid", sid).contains("\"is_follow\":1"));
		click(p, R.id.lt_attention);
		waitFor(() -> follow.getText().toString().equals("关注"));
		assertTrue(CounselOrderTest.api("consultant/home/ucode/20001", "sid", sid).contains("\"is_follow\":0"));
		// share opens the platform sheet
		click(p, R.id.img_menu_top_right);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_qq).performClick();
		waitFor(() -> String.valueOf(toast()).startsWith("分享"));
		// the tabs: info, answers, notes, evaluations, rewards
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) p.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		final String[] expect = { "北京师范大学 心理学硕士", "孩子上初二", "孩子沉迷手机怎么办", "老师很耐心", "打赏" };
		for (int i = 0; i < 5; i++) {
			pager.setCurrentItem(i);
			final int tab = i;
			waitFor(() -> allText(root).contains(expect[tab]));
		}
	}

	// ---------------------------------------------------------------- helpers

	/** An intent for this screen. */
	static Intent to(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/** The next screen started, which must be this one. */
	static Intent started(Class<?> c) {
		Intent i = nextStarted();
		assertEquals(c.getName(), i == null ? null : i.getComponent().getClassName());
		return i;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void click(View v, int id) {
		v.findViewById(id).performClick();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast drawn with its own view (the app's error toasts). */
	static String toastView() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		return t == null || t.getView() == null ? "" : visibleText(t.getView());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String screen(Activity a) {
		return visibleText(a.getWindow().getDecorView());
	}

	/** A finger pulling the view down from its top and letting go. */
	private static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 700; y += 40) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	/** The counsellors' names the category list shows, in order. */
	private static String names(Activity list) {
		AdapterView<?> lv = (AdapterView<?>) list.findViewById(R.id.consultant_xlistview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; adapter(lv) != null && i < adapter(lv).getCount(); i++)
			sb.append(sb.length() > 0 ? "," : "").append(((TextView) rowView(lv, i).findViewById(R.id.tv_counselor_name)).getText());
		return sb.toString();
	}

	/** The list's own adapter (without the pull-to-refresh header and footer). */
	static ListAdapter adapter(AdapterView<?> lv) {
		ListAdapter a = (ListAdapter) lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Row i as the list draws it. */
	static View rowView(AdapterView<?> lv, int i) {
		return adapter(lv).getView(i, null, (ViewGroup) lv);
	}

	private static AdapterView<?> popupList(int id) {
		return (AdapterView<?>) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static int rowWithText(AdapterView<?> lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) if (visibleText(rowView(lv, i)).contains(text)) return i;
		throw new AssertionError("no row " + text);
	}

	private static void clickRow(AdapterView<?> lv, int i) throws Exception {
		View row = rowView(lv, i);
		click(row, R.id.rlt_seekhelp_select);
		settle();
	}

	/** The text of the screen, the rows of its lists included whether laid out or not. */
	static String allText(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> av = (AdapterView<?>) v;
			for (int i = 0; i < av.getAdapter().getCount(); i++) sb.append(allText(av.getAdapter().getView(i, null, (ViewGroup) av)));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(allText(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
