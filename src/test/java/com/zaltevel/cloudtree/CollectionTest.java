package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AppTestSupport.*;
import static com.zaltevel.cloudtree.EssayTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.zaltevel.cloudtree.user.collection.MyCollectionActivity;
import com.zaltevel.cloudtree.user.mentalityessay.MentalityEssayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My collections (posts, notes, articles): the lists and un-collecting. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
	private final Intent collections = new Intent(RuntimeEnvironment.getApplication(), MyCollectionActivity.class);
	private final Intent essays = new Intent(RuntimeEnvironment.getApplication(), MentalityEssayActivity.class);

	@Before
	public void setUp() {
		startServer();
	}

	@Test
	public void collectionsListedAndUncollected() throws Exception {
		String me = register();
		String sid = sid(me);
		// Collecting happens before login, so the screen's first load of each page already holds
		// these items.
		api("passport/add_collect", "sid", sid, "id", "3", "type", "3");
		api("passport/add_collect", "sid", sid, "id", "1", "type", "2");
		api("passport/add_collect", "sid", sid, "id", "2", "type", "4");
		logIn(me, "123456");
		Activity c = launch(collections);
		View posts = fragmentView(c, 0), notes = fragmentView(c, 1), articles = fragmentView(c, 2);
		waitText(posts, "孩子上初二，最近总说不想去学校");
		waitText(notes, "孩子沉迷手机怎么办");
		waitText(articles, "焦虑的时候，试试这三个方法");

		rowWith(notes, "孩子沉迷手机怎么办").findViewById(R.id.img_like).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_begin).performClick(); // "确定取消收藏该笔记吗？"
		waitToast("已经取消收藏");
		assertFalse(visibleText(notes).contains("孩子沉迷手机怎么办"));
		assertFalse(api("passport/collect_diary/p/1", "sid", sid).contains("孩子沉迷手机怎么办"));

		rowWith(articles, "焦虑的时候，试试这三个方法").findViewById(R.id.rlt_bottom).performClick();
		Activity detail = launch(nextStarted());
		// The detail's like icon is clicked only once it has a listener, since a click before that
		// does nothing.
		waitFor(() -> detail.findViewById(R.id.img_like).hasOnClickListeners());
		detail.findViewById(R.id.img_like).performClick();
		waitToast("已经取消收藏");
		detail.finish();
		// Finishing the detail leaves the articles page as it was, so the test pulls it to reload
		// before checking the article is gone.
		pull(articles.findViewById(R.id.pull_refresh_view_mentality_info), 600);
		waitFor(() -> !visibleText(articles).contains("焦虑的时候，试试这三个方法"));
		assertFalse(api("my/collect_article/p/1", "sid", sid).contains("焦虑的时候，试试这三个方法"));
	}

	@Test
	public void collectedArticlesAndEssaysKeepTheirOwnCache() throws Exception {
		String me = register();
		api("passport/add_collect", "sid", sid(me), "id", "3", "type", "4");
		logIn(me, "123456");
		waitText(fragmentView(launch(collections), 2), "心灵美文：树的年轮");
		// Loading the essay page online gives it content of its own to fall back on offline.
		waitText(fragmentView(launch(essays), 1), "积分规则");
		offline(true);
		View cached = fragmentView(launch(collections), 2);
		settle();
		assertTrue(visibleText(cached).contains("心灵美文：树的年轮"));
		assertFalse(visibleText(cached).contains("积分规则"));

		offline(false);
		// The collections page reloads online here before the essay page is checked offline, to
		// show that this load leaves the essay page's content in place.
		waitText(fragmentView(launch(collections), 2), "心灵美文：树的年轮");
		offline(true);
		cached = fragmentView(launch(essays), 1);
		settle();
		assertTrue(visibleText(cached).contains("积分规则"));
	}

	/**
	 * A null active network reads as no connection, and a connected Wi-Fi network restores it.
	 */
	private static void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(off ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}
}
