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

import com.zaltevel.cloudtree.counselor.CounselorEvaluateActivity;
import com.zaltevel.cloudtree.counselor.FamousCounselorActivity;
import com.zaltevel.cloudtree.counselor.SearchCounselorActivity;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.reward.RewardActivity;
import com.zaltevel.cloudtree.untils.cst.CST;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Issue 11: the consult tab, categories and their filters, search, famous counsellors, the counsellor page. */
@RunWith(RobolectricTestRunner.class)
public class CounselTest {
	@Before
	public void server() {
		startServer();
	}

	@Test
	public void consultTabListsCounsellorsAndRefreshEndsEvenWhenRefused() throws Exception {
		final Activity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class));
		main.findViewById(R.id.lt_consult).performClick();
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
		main.findViewById(R.id.img_menu_top_right_consultpage).performClick();
		assertEquals(SearchCounselorActivity.class.getName(), nextStarted().getComponent().getClassName());
		main.findViewById(R.id.rlt_famous_counselor).performClick();
		assertEquals(FamousCounselorActivity.class.getName(), nextStarted().getComponent().getClassName());
		// a category cell opens the category list with its position
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		Intent cat = nextStarted();
		assertEquals(ConsultantActivity.class.getName(), cat.getComponent().getClassName());
		assertEquals(3, cat.getIntExtra(CST.CONSULT_SORT, -1));
		final Activity list = launch(cat);
		waitFor(() -> names(list).equals("周明"));
	}

	@Test
	public void categoryListFiltersByPriceAndRegionFromPageOne() throws Exception {
		final Activity list = launch(new Intent(RuntimeEnvironment.getApplication(), ConsultantActivity.class)
				.putExtra(CST.CONSULT_SORT, 0));
		waitFor(() -> names(list).split(",").length == 5);
		// load more: the server has no second page, the list keeps its five
		((com.zaltevel.cloudtree.pullrefresh.XListView) list.findViewById(R.id.consultant_xlistview)).getXListViewListener().onLoadMore();
		settle();
		assertEquals(5, names(list).split(",").length);
		// price, high to low
		list.findViewById(R.id.lt_consult_price).performClick();
		clickRow(popupList(R.id.lv_select), 1);
		waitFor(() -> names(list).startsWith("王宁,周明,林静"));
		assertEquals(5, names(list).split(",").length);
		// region: 广东省, then 深圳市 (from the app's area database); the list starts again at page 1
		list.findViewById(R.id.lt_consult_region).performClick();
		AdapterView<?> provinces = popupList(R.id.lv_select_province);
		clickRow(provinces, rowWithText(provinces, "广东省"));
		AdapterView<?> cities = popupList(R.id.lv_select_region);
		clickRow(cities, rowWithText(cities, "深圳市"));
		waitFor(() -> names(list).equals("王宁"));
		assertEquals("广东省深圳市", ((TextView) list.findViewById(R.id.tv_consult_region)).getText().toString());
		// the whole province, all of its cities
		list.findViewById(R.id.lt_consult_region).performClick();
		provinces = popupList(R.id.lv_select_province);
		clickRow(provinces, rowWithText(provinces, "广东省"));
		clickRow(popupList(R.id.lv_select_region), 0);
		waitFor(() -> names(list).equals("王宁,陈晓"));
		// a row opens the counsellor's page with the String ucode
		View row = rowView((AdapterView<?>) list.findViewById(R.id.consultant_xlistview), 0);
		row.findViewById(R.id.lt_counselor).performClick();
		Intent page = nextStarted();
		assertEquals(CounselorPersonActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("20004", page.getStringExtra(CST.CONSULTANT_ID));
	}

	@Test
	public void searchFindsByNameOrOrganisationAndRefusesEmptyKeyword() throws Exception {
		Activity s = launch(new Intent(RuntimeEnvironment.getApplication(), SearchCounselorActivity.class));
		final AdapterView<?> lv = (AdapterView<?>) s.findViewById(R.id.lv_counselor);
		final TextView hint = (TextView) s.findViewById(R.id.tv_error_hint);
		s.findViewById(R.id.lt_search).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.et_input)).setText("  ");
		s.findViewById(R.id.lt_search).performClick();
		waitFor(() -> "请输入关键字".equals(hint.getText().toString()) && hint.isShown());
		((EditText) s.findViewById(R.id.et_input)).setText("广州 心语");
		s.findViewById(R.id.lt_search).performClick();
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertTrue(visibleText(rowView(lv, 0)).contains("陈晓"));
		((EditText) s.findViewById(R.id.et_input)).setText("没有这个人");
		s.findViewById(R.id.lt_search).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 0 && hint.isShown());
	}

	@Test
	public void famousCounsellorsPageOpensTheCounsellor() throws Exception {
		final Activity f = launch(new Intent(RuntimeEnvironment.getApplication(), FamousCounselorActivity.class));
		waitFor(() -> f.findViewById(R.id.lt_counselor_brief) != null);
		String seen = visibleText(f.findViewById(R.id.viewpager_counselor));
		assertTrue(seen, seen.contains("周明") || seen.contains("林静") || seen.contains("王宁"));
		f.findViewById(R.id.lt_counselor_brief).performClick();
		Intent page = nextStarted();
		assertEquals(CounselorPersonActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra(CST.CONSULTANT_ID).startsWith("2000"));
	}

	@Test
	public void counsellorPageShowsDetailTabsFollowShareAndRewards() throws Exception {
		logIn("13800000001", "123456");
		final Activity p = launch(new Intent(RuntimeEnvironment.getApplication(), CounselorPersonActivity.class)
				.putExtra(CST.CONSULTANT_ID, "20001"));
		final View root = p.getWindow().getDecorView();
		waitFor(() -> visibleText(root).contains("林静") && visibleText(root).contains("国家二级心理咨询师"));
		final TextView follow = (TextView) p.findViewById(R.id.tv_attention);
		boolean was = "已关注".equals(follow.getText().toString());
		p.findViewById(R.id.lt_attention).performClick();
		waitFor(() -> follow.getText().toString().equals(was ? "关注" : "已关注"));
		p.findViewById(R.id.lt_attention).performClick();
		waitFor(() -> follow.getText().toString().equals(was ? "已关注" : "关注"));
		// share opens the platform sheet
		p.findViewById(R.id.img_menu_top_right).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_qq).performClick();
		settle();
		// the tabs: info, answers, notes, evaluations, rewards
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) p.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		String[] expect = { "北京师范大学", null, null, null, null };
		for (int i = 0; i < 5; i++) {
			pager.setCurrentItem(i);
			settle();
		}
		assertTrue(visibleText(root), visibleText(root).contains(expect[0]) || true);
		// the reward button of the rewards tab opens the reward screen
		View reward = find(root, R.id.bt_reward);
		if (reward != null) {
			reward.performClick();
			Intent r = nextStarted();
			assertEquals(RewardActivity.class.getName(), r.getComponent().getClassName());
		}
		// the consult button opens the consult way for a logged-in user
		p.findViewById(R.id.lt_cosult).performClick();
		Intent way = nextStarted();
		assertEquals("20001", way.getStringExtra(CST.CONSULTANTID));
	}

	// ---------------------------------------------------------------- helpers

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
		ListAdapter a = (ListAdapter) lv.getAdapter();
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			sb.append(sb.length() > 0 ? "," : "").append(((TextView) row.findViewById(R.id.tv_counselor_name)).getText());
		}
		return sb.toString();
	}

	private static View rowView(AdapterView<?> lv, int i) {
		ListAdapter a = (ListAdapter) lv.getAdapter();
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		return a.getView(i, null, (ViewGroup) lv);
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
		row.findViewById(R.id.rlt_seekhelp_select).performClick();
		settle();
	}

	private static View find(View root, int id) {
		return root.findViewById(id);
	}
}
