/*
 * Checks the follows and fans lists opened from the my tab against the local test server. The
 * first test sets up, through the API, one follow of a counsellor and one fan. It then unfollows
 * the counsellor from the follows list, follows the fan back from the fans list and takes that
 * follow back. After each tap it checks both the server's follow list and the row icon. The second
 * test opens both list types for a new member with no relations and expects the empty hint in
 * place of the list.
 */
package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AppTestSupport.*;
import static com.zaltevel.cloudtree.MessageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.friendgroup.FriendsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Follows and fans: FriendsListActivity from the my tab. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

	/**
	 * Gives the resource id the row's status icon was created from, so it can be compared with
	 * R.drawable ids.
	 */
	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.img_friend_status)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void followsAndFansListFollowAndUnfollow() throws Exception {
		startServer();
		JsonObject me = registerAndLogIn();
		JsonObject fan = register();
		// me follows ucode 20002, which the list shows as a counsellor, and the fan account
		// follows me.
		api("main/follow", "sid", sid(me), "ucode", "20002");
		api("main/follow", "sid", sid(fan), "ucode", me.get("ucode").getAsString());

		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().visible().get();
		main.findViewById(R.id.lt_my).performClick();
		settle();
		// follows: the counsellor, shown by real name and certificate; tapping the icon unfollows
		main.findViewById(R.id.lt_attention).performClick();
		Activity follows = launchNext(FriendsListActivity.class);
		settle();
		ListView list = follows.findViewById(R.id.lv_simple_list);
		assertEquals("我的关注", ((android.widget.TextView) follows.findViewById(R.id.menu_top_title)).getText().toString());
		assertEquals(1, list.getCount());
		assertTrue(visibleText(list).contains("周明") && visibleText(list).contains("国家二级心理咨询师"));
		// A followed row carries the attend icon.
		assertEquals(R.drawable.ic_friend_attend, icon(list.getChildAt(0)));
		list.getChildAt(0).findViewById(R.id.lt_friend).performClick();
		// Tapping the row opens the counsellor page with that ucode in the CST.CONSULTANT_ID
		// extra.
		assertEquals("20002", started(CounselorPersonActivity.class).getStringExtra(CST.CONSULTANT_ID));
		list.getChildAt(0).findViewById(R.id.img_friend_status).performClick();
		// Once the unfollow is stored, the server's follow page has no list field; only then do
		// the toast and the add icon get checked.
		waitFor(() -> api("my/follow/p/1", "sid", sid(me)).get("list") == null);
		assertEquals("已取消", toast());
		assertEquals(R.drawable.ic_friend_add, icon(list.getChildAt(0)));

		// fans: the one who follows me, not followed back; tapping the icon follows
		main.findViewById(R.id.lt_fans).performClick();
		Activity fans = launchNext(FriendsListActivity.class);
		settle();
		list = fans.findViewById(R.id.lv_simple_list);
		// The fans list shows the fan's nickname with the add icon, since the fan is not followed
		// back.
		assertTrue(visibleText(list).contains(fan.get("nickname").getAsString()));
		assertEquals(R.drawable.ic_friend_add, icon(list.getChildAt(0)));
		list.getChildAt(0).findViewById(R.id.img_friend_status).performClick();
		// Following back makes the server's list present, and its first entry must carry the fan's
		// ucode.
		waitFor(() -> api("my/follow/p/1", "sid", sid(me)).get("list") != null);
		assertEquals("已关注", toast());
		assertEquals(R.drawable.ic_friend_attend, icon(list.getChildAt(0)));
		assertEquals(fan.get("ucode").getAsString(),
				api("my/follow/p/1", "sid", sid(me)).getAsJsonArray("list").get(0).getAsJsonObject().get("ucode").getAsString());
		// a second tap takes the follow back
		list.getChildAt(0).findViewById(R.id.img_friend_status).performClick();
		waitFor(() -> api("my/follow/p/1", "sid", sid(me)).get("list") == null);
		assertEquals(R.drawable.ic_friend_add, icon(list.getChildAt(0)));
	}

	@Test
	public void noFollowsOrFansShowTheHint() throws Exception {
		startServer();
		registerAndLogIn();
		// GROUP_TYPE 0 opens follows and 1 opens fans; each shows its own empty hint.
		for (int type = 0; type < 2; type++) {
			Activity a = launch(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), FriendsListActivity.class)
					.putExtra("GROUP_TYPE", type));
			settle();
			// With nothing to list, the pull-refresh view is GONE and the error hint holds the
			// text.
			assertEquals(View.GONE, a.findViewById(R.id.main_pullrefresh_view).getVisibility());
			assertTrue(visibleText(a.findViewById(R.id.lt_error_hint)).contains(type == 0 ? "您还没有关注任何人" : "您还没有任何粉丝哦"));
		}
	}
}
