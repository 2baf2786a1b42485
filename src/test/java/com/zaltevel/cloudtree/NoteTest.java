/*
 * Drives the counsellor-note screens against the test server started before each test, acting
 * through the UI and then checking what the server holds with api calls. The first test seeds a
 * comment and a threaded reply on note 4 and collects note 1. It then goes from the essay screen's
 * column to a counsellor's notes and into note 4's detail, where it comments, replies, likes,
 * collects and shares. The second test opens a counsellor's note list directly. The third rewards
 * a note from an account's balance, and sees a reward from an account without money leave the
 * server count unchanged. waitLoaded must come before reward and rewards, because the reward
 * button needs the server's copy of the note.
 */
package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AppTestSupport.*;
import static com.zaltevel.cloudtree.EssayTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltevel.cloudtree.counselor.MentalityNoteDetailsActivity;
import com.zaltevel.cloudtree.counselor.NoteActivity;
import com.zaltevel.cloudtree.reward.RewardActivity;
import com.zaltevel.cloudtree.reward.RewardPayActivity;
import com.zaltevel.cloudtree.user.LoginActivity;
import com.zaltevel.cloudtree.user.mentalityessay.MentalityEssayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Counsellors' notes: the lists, a note's detail with comments, likes, collecting, sharing and rewards. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {
	@Before
	public void setUp() {
		// Every launch and api call below needs the server running, so it starts before each test.
		startServer();
	}

	@Test
	public void noteFromColumnReadCommentReplyLikeCollectShare() throws Exception {
		// A second fresh account writes the comment, so it is not the account that later views and
		// replies in the UI.
		String other = sid(register());
		api("diary/comment", "sid", other, "diary_id", "4", "content", "吵完要和好");
		// commentId finds that comment's id on note 4's first page by its author and text, so this
		// reply is threaded under it through parent_id.
		api("diary/comment", "sid", sid("13900000001"), "diary_id", "4", "parent_id", "" + commentId("diary/content_v2/id/4/p/1", other, "吵完要和好"),
				"content", "作者的回复"); // the note's author, a counsellor, answers: the reply line shows the badges
		String me = register();
		// Collected through the api before the UI runs, so the notes list later shows note 1 as
		// collected and tapping its icon un-collects it.
		api("passport/add_collect", "sid", sid(me), "id", "1", "type", "2");
		logIn(me, "123456");
		Activity essays = launch(new Intent(RuntimeEnvironment.getApplication(), MentalityEssayActivity.class));
		View column = fragmentView(essays, 2);
		waitText(column, "林静");
		View row = rowWith(column, "孩子沉迷手机怎么办"); // like a note in the column
		// The count is read first, so the check holds whatever likes the note already had.
		int before = Integer.parseInt(((TextView) row.findViewById(R.id.tv_thumb_up_num)).getText().toString());
		row.findViewById(R.id.img_thumb_up).performClick();
		// The row is looked up again, and the count must rise at once, before the server confirms;
		// the next line then polls the server until note 1 reports is_zan.
		assertEquals("" + (before + 1), ((TextView) rowWith(column, "孩子沉迷手机怎么办").findViewById(R.id.tv_thumb_up_num)).getText().toString());
		waitFor(() -> api("diary/content_v2/id/1/p/1", "sid", sid(me)).contains("\"is_zan\":1"));
		click(column, "林静");
		Activity counsellor = launch(nextStarted()); // opens on the notes tab
		View notes = counsellor.getWindow().getDecorView();
		waitText(notes, "夫妻吵架的正确姿势");
		// The toast at the next line proves the tap un-collected the note that was collected
		// through the api above.
		rowWith(notes, "孩子沉迷手机怎么办").findViewById(R.id.img_like).performClick(); // the list knows it is collected
		waitToast("已经取消收藏");
		rowWith(notes, "夫妻吵架的正确姿势").findViewById(R.id.lt_item_click).performClick();
		Activity a = launch(nextStarted());
		View screen = a.getWindow().getDecorView();
		waitText(screen, "就事论事，不翻旧账，说出感受而不是指责。");
		assertNotNull(rowWith(screen, "吵完要和好"));
		waitText(screen, "作者的回复");

		// Tapping the comment field comes before typing into et_input.
		a.findViewById(R.id.et_comment).performClick();
		((EditText) a.findViewById(R.id.et_input)).setText("学到了");
		a.findViewById(R.id.img_comment).performClick();
		waitToast("评论成功!");
		// tv_reply on the other account's comment row opens the reply input used next.
		rowWith(screen, "吵完要和好").findViewById(R.id.tv_reply).performClick();
		((EditText) a.findViewById(R.id.et_input_reply)).setText("同意");
		a.findViewById(R.id.lt_comment_reply).performClick();
		waitText(screen, "同意");
		a.findViewById(R.id.img_thump_up).performClick();
		// The like count must be exactly 1 right after the tap, so note 4 has to start with no
		// likes in the server data.
		assertEquals("1", ((TextView) a.findViewById(R.id.tv_thumb_up_num)).getText().toString());
		a.findViewById(R.id.img_like).performClick();
		waitToast("收藏成功");
		// A single fetch of note 4 shows whether the like, the collect, the comment and the reply
		// all reached the server; held is the assertion message, so a failure prints the whole
		// answer.
		String held = api("diary/content_v2/id/4/p/1", "sid", sid(me));
		assertTrue(held, held.contains("\"is_zan\":1") && held.contains("\"is_collect\":1") && held.contains("学到了")
				&& held.contains("\"content\":\"同意\"") && !api("passport/collect_diary/p/1", "sid", sid(me)).contains("孩子沉迷手机怎么办"));

		a.findViewById(R.id.lt_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_wx).performClick();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast()); // WeChat is not installed here
	}

	@Test
	public void counsellorNoteListOpensAndSharesNotes() throws Exception {
		Activity a = launch(new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class)
				.putExtra("id", "20002").putExtra("nickName", "周明")); // as CounselorPersonalActivity starts it
		View screen = a.getWindow().getDecorView();
		waitText(screen, "分手后如何走出来");
		// The title is built from the nickName extra, followed by the counsellor's name, title and
		// fields as separate lines of visible text.
		assertTrue(visibleText(screen).startsWith("周明的心理笔记\n"));
		assertTrue(visibleText(screen).contains("周明\n国家二级心理咨询师\n恋爱情感 两性关系"));
		rowWith(screen, "分手后如何走出来").findViewById(R.id.lt_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_qq).performClick();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		rowWith(screen, "分手后如何走出来").findViewById(R.id.lt_item_click).performClick();
		// The target class is checked before the launch, so a wrong screen fails here rather than
		// at a text wait.
		Intent next = nextStarted();
		assertEquals(MentalityNoteDetailsActivity.class.getName(), next.getComponent().getClassName());
		waitText(launch(next).getWindow().getDecorView(), "允许自己难过，不要急着否认情绪。给自己一段时间，也给自己一些新的安排。");
	}

	@Test
	public void rewardPaidFromBalanceOrRefusedWhenUnpaid() throws Exception {
		// One Intent serves all three launches: id is a String extra, diary_id an int.
		Intent note = new Intent(RuntimeEnvironment.getApplication(), MentalityNoteDetailsActivity.class)
				.putExtra("id", "20003").putExtra("diary_id", 3); // as the counsellors' column starts it
		Activity a = launch(note);
		waitText(a.getWindow().getDecorView(), "职场新人的三个心态");
		all(a.getWindow().getDecorView(), R.id.img_reward).get(0).performClick(); // logged out: asks for a login
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		logIn("13800000001", "123456"); // balance 100
		a = launch(note);
		final View screen = a.getWindow().getDecorView();
		// Without this wait the reward count may still come from the cached note, and the reward
		// button may not respond.
		waitLoaded(a);
		final int before = rewards(screen);
		reward(screen, "2");
		waitToast("打赏成功");
		// The shown count refreshes asynchronously after the toast, so it is polled until it
		// reaches before + 1.
		waitFor(() -> rewards(screen) == before + 1);
		// [^}]* keeps the nickname and the money "2" inside the same JSON object, so they must
		// belong to one reward entry.
		assertTrue(api("diary/content_v2/id/3/p/1").matches(".*\"nickname\":\"小树苗\",[^}]*\"money\":\"2\".*"));

		String poor = register(); // balance 0: Alipay is offered and never completes here
		logIn(poor, "123456");
		a = launch(note);
		waitLoaded(a);
		reward(a.getWindow().getDecorView(), "2");
		// This toast carries a custom view, so its text is read from that view instead of
		// getTextOfLatestToast.
		waitFor(() -> ShadowToast.shownToastCount() > 0 && ShadowToast.getLatestToast().getView() != null
				&& visibleText(ShadowToast.getLatestToast().getView()).contains("支付失败！"));
		// The server's reward_count stays at before + 1, so the refused payment added no reward.
		// The greedy .* picks the last reward_count in the answer: for "...\"reward_count\":5,..."
		// the result is "5".
		assertEquals(before + 1, Integer.parseInt(api("diary/content_v2/id/3/p/1").replaceAll(".*\"reward_count\":(\\d+).*", "$1")));
	}

	/** Taps the reward button, picks the amount and pays as offered. */
	private static void reward(View note, String yuan) throws Exception {
		all(note, R.id.img_reward).get(0).performClick();
		Intent i = nextStarted();
		assertEquals(RewardActivity.class.getName(), i.getComponent().getClassName());
		Activity r = launch(i);
		GridView amounts = (GridView) r.findViewById(R.id.grid_select_money);
		// withText returns the view showing, for example, "2元", which may sit inside the cell; the
		// loop climbs until its parent is the GridView.
		View cell = withText(amounts, yuan + "元");
		while (cell.getParent() != amounts) cell = (View) cell.getParent();
		// performItemClick needs the cell that is a direct child, with its index as the position,
		// to select the amount as a tap would.
		amounts.performItemClick(cell, amounts.indexOfChild(cell), 0);
		r.findViewById(R.id.bt_sure).performClick();
		i = nextStarted();
		assertEquals(RewardPayActivity.class.getName(), i.getComponent().getClassName());
		final Activity pay = launch(i);
		// Paying waits until the balance line starts with "余额", meaning the account's money has
		// loaded.
		waitFor(() -> ((TextView) pay.findViewById(R.id.tv_account_money)).getText().toString().startsWith("余额"));
		pay.findViewById(R.id.bt_sure).performClick();
	}

	/** The number of rewards the note shows ("已有N人打赏"). */
	/** The cached note shows first; its reward button needs the server's answer. */
	private static void waitLoaded(final Activity a) throws Exception {
		// The private field indexbean is read by reflection; it is non-null once the server's
		// answer for the note has arrived.
		final java.lang.reflect.Field f = MentalityNoteDetailsActivity.class.getDeclaredField("indexbean");
		f.setAccessible(true);
		waitFor(() -> f.get(a) != null);
		waitText(a.getWindow().getDecorView(), "职场新人的三个心态");
	}

	private static int rewards(View note) {
		String t = ((TextView) all(note, R.id.tv_reward_num).get(0)).getText().toString();
		// Every non-digit is stripped: "已有3人打赏" gives 3. A text with no digits would throw
		// NumberFormatException.
		return Integer.parseInt(t.replaceAll("\\D", ""));
	}
}
