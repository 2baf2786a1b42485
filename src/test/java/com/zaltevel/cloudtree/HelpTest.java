/*
 * Tests the help-request screens against the local test server. They cover the help center, the
 * older help square, publishing with a picture and voice or as private, the detail page and its
 * actions, deleting one's own request, a member's help list and the quick-help record. setUp
 * registers two members, A and B, once per JVM and posts eleven requests as A, keeping their ids
 * by content in a static map, so every test can find those rows by text. The helpers post raw form
 * requests, read the SMS code from what the server prints, and find rows by building adapter views
 * directly rather than scrolling. Tests switch between A and B with logIn.
 */
package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AppTestSupport.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.app.FragmentActivity;

import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.session.main.ChatActivity;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.HelpRecordActivity;
import com.zaltevel.cloudtree.user.LoginActivity;
import com.zaltevel.cloudtree.user.collection.HelpCollectionFragment;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterActivity;
import com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity;
import com.zaltevel.cloudtree.user.seekhelp.MySeekHelpActivity;
import com.zaltevel.cloudtree.user.seekhelp.PublishSeekHelpActivity;
import com.zaltevel.cloudtree.user.seekhelp.SeekHelpDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Help requests: help center, help square, publishing, detail, someone's help list, help record. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	static final String A = "13700130001", B = "13700130002", PWD = "123456";
	/**
	 * Sessions and A's ucode; they are static and filled once, with a null sidA marking setUp's
	 * first run.
	 */
	static String sidA, sidB, ucodeA;
	/**
	 * Request id by content for the eleven posts; idOf unboxes from it, so an unknown content
	 * throws NullPointerException.
	 */
	static final Map<String, Integer> ids = new HashMap<String, Integer>();

	/** Two new members; A has 11 help requests (one page and one more) in the help square. */
	@Before
	public void setUp() throws Exception {
		startServer();
		com.zaltevel.cloudtree.photo.Bimp.tempSelectBitmap.clear(); // a new process: no picture chosen yet
		// Registering and posting happen only on the first setUp in the JVM; later tests reuse the
		// same members and requests.
		if (sidA == null) {
			String a = register(A);
			sidA = field(a, "session");
			ucodeA = field(a, "ucode");
			sidB = field(register(B), "session");
			// Posts contents numbered 1 to 11 with an empty title, category 62 and open type 0,
			// and keeps each answer's id.
			for (int i = 1; i <= 11; i++)
				ids.put("HLP求助" + i, Integer.valueOf(field(post("hollow/post", "sid", sidA, "content", "HLP求助" + i, "title", "",
						"cat_id", "62", "open_type", "0"), "id")));
		}
	}

	/** Help center: the list, load more from the footer, pull refresh; a row opens the detail, an avatar the author's list. */
	@Test
	public void helpCenterListsLoadsMoreAndRefreshes() throws Exception {
		HelpCenterActivity a = Robolectric.buildActivity(HelpCenterActivity.class).setup().visible().get();
		final XListView list = (XListView) a.findViewById(R.id.id_stickynavlayout_innerscrollview);
		// Ten rows make a page. Request 11 is on it and request 1 only appears after loading more,
		// so the list runs newest first.
		waitFor(() -> rows(list) == 10);
		View mine = row(list, "HLP求助11");
		assertNotNull(mine);
		list.mFooterView.performClick();
		waitFor(() -> rows(list) > 10);
		// The trailing newline stops "HLP求助1" from matching requests 10 or 11 in the visible text.
		assertNotNull(row(list, "HLP求助1\n"));
		// Taps the footer at most ten more times, stopping when the all-loaded toast appears.
		for (int i = 0; i < 10 && !"全部加载完成".equals(ShadowToast.getTextOfLatestToast()); i++) {
			list.mFooterView.performClick();
			settle();
		}
		assertEquals("全部加载完成", ShadowToast.getTextOfLatestToast());
		((XListView.IXListViewListener) a).onRefresh();
		// After the refresh callback is called directly, only the first page of ten rows remains.
		waitFor(() -> rows(list) == 10);

		// mine is a row view the adapter built earlier; its listeners still open request 11's
		// detail with that id.
		mine.findViewById(R.id.lt_adapter_help_center).performClick();
		Intent detail = nextStarted();
		assertEquals(SeekHelpDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(idOf("HLP求助11"), detail.getIntExtra(CST.HOLLOWID, 0));
		mine.findViewById(R.id.img_user_headpic).performClick();
		// The avatar opens the author's list with A's ucode in CST.MEMBER_ID.
		assertEquals(ucodeA, nextStarted().getStringExtra(CST.MEMBER_ID));

		a.findViewById(R.id.menu_top_right).performClick(); // "发表" when logged out: the login screen
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Collect from the help center row; the help collection lists it and its avatar opens the author's list; un-collect. */
	@Test
	public void helpCenterCollectAndHelpCollection() throws Exception {
		logIn(B, PWD);
		HelpCenterActivity a = Robolectric.buildActivity(HelpCenterActivity.class).setup().visible().get();
		final XListView list = (XListView) a.findViewById(R.id.id_stickynavlayout_innerscrollview);
		// B collects request 9 from its row's like icon.
		waitFor(() -> row(list, "HLP求助9") != null);
		row(list, "HLP求助9").findViewById(R.id.img_like).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		// The collection fragment is hosted in a plain FragmentActivity and added to the content
		// frame. Pending transactions run at once, so its views exist before the lookup.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HelpCollectionFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		final ListView saved = (ListView) host.findViewById(R.id.id_stickynavlayout_innerscrollview);
		waitFor(() -> row(saved, "HLP求助9") != null);
		row(saved, "HLP求助9").findViewById(R.id.img_user_headpic).performClick();
		Intent member = nextStarted();
		assertEquals(MyHelpListActivity.class.getName(), member.getComponent().getClassName());
		assertEquals(ucodeA, member.getStringExtra(CST.MEMBER_ID));

		// The same icon toggles: tapping it again on the collected request un-collects it.
		row(list, "HLP求助9").findViewById(R.id.img_like).performClick();
		waitFor(() -> "已经取消收藏".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The older help square (nothing starts it): list and load more; an avatar opens that member's help page. */
	@Test
	public void treeHoleSquareAndMemberHelpPage() throws Exception {
		TreeHoleActivity a = Robolectric.buildActivity(TreeHoleActivity.class).setup().visible().get();
		final XListView list = (XListView) a.findViewById(R.id.id_stickynavlayout_innerscrollview);
		waitFor(() -> rows(list) == 10);
		list.mFooterView.performClick();
		waitFor(() -> rows(list) > 10);
		// In the square, the avatar opens MySeekHelpActivity, where the help center's avatar opens
		// MyHelpListActivity.
		row(list, "HLP求助11").findViewById(R.id.img_user_headpic).performClick();
		Intent member = nextStarted();
		assertEquals(MySeekHelpActivity.class.getName(), member.getComponent().getClassName());
		final Activity page = launch(member);
		// The member page header shows the nickname made from the fixed prefix and A's ucode.
		waitFor(() -> visibleText(page.getWindow().getDecorView()).contains("云树" + ucodeA));
		final ListView posts = (ListView) page.findViewById(R.id.conselor_pulltozoom);
		waitFor(() -> row(posts, "HLP求助11") != null);
		row(posts, "HLP求助11").findViewById(R.id.lt_item_click).performClick();
		assertEquals(idOf("HLP求助11"), nextStarted().getIntExtra(CST.HOLLOWID, 0));
	}

	/** Publish with a camera picture and a recorded voice note; it then shows in the help center. */
	@Test
	public void publishWithPictureAndVoiceShowsInHelpCenter() throws Exception {
		logIn(A, PWD);
		HelpCenterActivity center = Robolectric.buildActivity(HelpCenterActivity.class).setup().visible().get();
		center.findViewById(R.id.menu_top_right).performClick();
		// Builds the publish screen from the intent that the top-right button started, keeping the
		// controller so it can pause and resume later.
		ActivityController<PublishSeekHelpActivity> c = Robolectric.buildActivity(PublishSeekHelpActivity.class, nextStarted())
				.setup().visible();
		PublishSeekHelpActivity p = c.get();
		// Publishing with no content is refused with a toast.
		p.findViewById(R.id.lt_publish).performClick();
		assertEquals("求助内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) p.findViewById(R.id.et_content)).setText("HLP带图和语音的求助");
		p.findViewById(R.id.rlt_sort).performClick(); // category: the third entry
		ListView sorts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_sort);
		// Builds the third adapter row of the category dialog and clicks its selectable area.
		sorts.getAdapter().getView(2, null, sorts).findViewById(R.id.rlt_seekhelp_select).performClick();
		assertEquals("恋爱情感", ((TextView) p.findViewById(R.id.tv_type_sort)).getText().toString());

		// Registers DeviceMedia under the media store authority, so calls the app makes on that
		// authority during the photo request reach it.
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
		p.findViewById(R.id.img_accessory_photo).performClick(); // take a photo
		ShadowDialog.getLatestDialog().findViewById(R.id.lt_photograph).performClick();
		// The camera intent's output extra names the file the picture must be written to.
		Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen is paused, a PNG is written at the output path, the result is delivered as
		// RESULT_OK with no data, and then the screen resumes, the same order as a real return
		// from the camera.
		c.pause();
		writePng(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		c.resume();

		p.findViewById(R.id.img_accessory_voice).performClick(); // record: start, then stop
		AlertDialog rec = ShadowAlertDialog.getLatestAlertDialog();
		// The record dialog's button changes its text, so the same button is tapped once to start
		// and once to stop.
		Button record = button(rec.getWindow().getDecorView(), "开始录音");
		record.performClick();
		assertEquals("停止录音", record.getText().toString());
		record.performClick();
		String voice = (String) privateField(p, "audioPath"); // where the recorder was told to write
		assertTrue(voice.endsWith(".amr"));
		java.nio.file.Files.write(new File(voice).toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n'}); // what the microphone gave

		p.findViewById(R.id.lt_publish).performClick();
		// A successful publish starts MyHelpListActivity; peeking leaves that intent in the queue.
		waitFor(() -> MyHelpListActivity.class.getName().equals(componentOf(nextStartedPeek())));
		// toastText also reads toasts built on a custom view.
		assertEquals("发布成功", toastText());

		HelpCenterActivity again = Robolectric.buildActivity(HelpCenterActivity.class).setup().visible().get();
		final XListView list = (XListView) again.findViewById(R.id.id_stickynavlayout_innerscrollview);
		waitFor(() -> row(list, "HLP带图和语音的求助") != null);
		View r = row(list, "HLP带图和语音的求助");
		assertEquals(View.VISIBLE, r.findViewById(R.id.lt_play_audio_down).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.img_picture).getVisibility());
		// Every media source reports 3000 ms, so the time label reads 3 seconds once playback is
		// prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		r.findViewById(R.id.bt_play_audio).performClick(); // the voice plays back
		final TextView time = (TextView) r.findViewById(R.id.tv_audio_time);
		waitFor(() -> "3\"".equals(time.getText().toString()));
		android.graphics.drawable.AnimationDrawable trumpet = (android.graphics.drawable.AnimationDrawable) ((android.widget.ImageView) r.findViewById(R.id.img_trumpet)).getDrawable();
		assertTrue(trumpet.isRunning());
		r.findViewById(R.id.bt_play_audio).performClick(); // a second tap pauses: the trumpet stands still
		settle();
		assertFalse(trumpet.isRunning());
		r.findViewById(R.id.bt_play_audio).performClick(); // a third goes on
		assertTrue(trumpet.isRunning());
	}

	/** Text only, seen by the author alone: others do not get it, the author's own list has it; offline: refused, hint. */
	@Test
	public void publishOnlyForMeAndOfflineRefused() throws Exception {
		logIn(A, PWD);
		PublishSeekHelpActivity p = Robolectric.buildActivity(PublishSeekHelpActivity.class).setup().visible().get();
		((EditText) p.findViewById(R.id.et_content)).setText("HLP仅自己可见的求助");
		// The privacy setting uses the same kind of dialog; the third entry is chosen.
		p.findViewById(R.id.rlt_pivacy_set).performClick();
		ListView opts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_sort);
		opts.getAdapter().getView(2, null, opts).findViewById(R.id.rlt_seekhelp_select).performClick();

		// Saves the active network, clears it to look offline, and restores it afterwards so the
		// later steps run online.
		ConnectivityManager cm = (ConnectivityManager) p.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		p.findViewById(R.id.lt_publish).performClick();
		// Offline, publishing is refused with the app's checkNetwork string.
		assertEquals(p.getString(R.string.checkNetwork), ShadowToast.getTextOfLatestToast());
		Activity off = Robolectric.buildActivity(HelpCenterActivity.class).setup().visible().get(); // nothing cached yet
		assertTrue(visibleText(off.getWindow().getDecorView()).contains("网络异常，请连接后重试"));
		shadowOf(cm).setActiveNetworkInfo(net);

		p.findViewById(R.id.lt_publish).performClick();
		waitFor(() -> MyHelpListActivity.class.getName().equals(componentOf(nextStartedPeek())));
		assertEquals("发布成功", toastText());
		Activity mine = launch(nextStarted()); // "我的动态", as the publish screen opens it
		final ListView posts = (ListView) mine.findViewById(R.id.conselor_pulltozoom);
		waitFor(() -> row(posts, "HLP仅自己可见的求助") != null);
		assertTrue(visibleText(mine.getWindow().getDecorView()).contains("我的动态"));
		assertEquals(View.GONE, row(posts, "HLP仅自己可见的求助").findViewById(R.id.gv_images).getVisibility()); // no picture sent

		logIn(B, PWD);
		HelpCenterActivity other = Robolectric.buildActivity(HelpCenterActivity.class).setup().visible().get();
		final XListView list = (XListView) other.findViewById(R.id.id_stickynavlayout_innerscrollview);
		waitFor(() -> rows(list) == 10);
		// Only the ten loaded rows are searched; the private request must not be among them for B.
		assertNull(row(list, "HLP仅自己可见的求助"));
	}

	/** Detail: read, comment (not empty), reply, like once, collect and un-collect, share. */
	@Test
	public void detailCommentReplyLikeCollectShare() throws Exception {
		int id = idOf("HLP求助10");
		// A adds a top-level comment (parent 0) to request 10 before the screen opens, giving B
		// something to reply to.
		post("hollow/comment_v2", "sid", sidA, "hollow_id", id + "", "content", "HLP作者补充", "parent_id", "0", "reply_ucode", "0");
		ActivityController<SeekHelpDetailsActivity> c = Robolectric.buildActivity(SeekHelpDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SeekHelpDetailsActivity.class).putExtra(CST.HOLLOWID, id)).setup().visible();
		final SeekHelpDetailsActivity d = c.get();
		final ListView list = (ListView) d.findViewById(R.id.pull_xlistview);
		waitFor(() -> row(list, "HLP求助10") != null); // read while logged out
		assertTrue(visibleText(row(list, "HLP求助10")).contains("云树" + ucodeA));
		d.findViewById(R.id.et_comment).performClick(); // commenting asks to log in first
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Stops the screen and restarts it after B logs in, the same lifecycle as coming back from
		// the login screen.
		c.pause().stop();
		logIn(B, PWD);
		c.restart().start().resume();

		d.findViewById(R.id.et_comment).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.lt_input).getVisibility());
		d.findViewById(R.id.img_comment).performClick();
		assertEquals("评价内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.et_input)).setText("HLP评论");
		d.findViewById(R.id.img_comment).performClick();
		waitFor(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));

		row(list, "HLP作者补充").findViewById(R.id.tv_reply).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.lt_input_reply).getVisibility());
		((EditText) d.findViewById(R.id.et_input_reply)).setText("HLP回复");
		d.findViewById(R.id.img_comment_reply).performClick();
		// The reply box closes once the reply is accepted, and the server's detail for the request
		// then contains it.
		waitFor(() -> d.findViewById(R.id.lt_input_reply).getVisibility() == View.GONE);
		assertTrue(post("community/detail", "discuss_id", id + "").contains("HLP回复"));
		// A new detail screen built from the same intent loads the reply list again from the
		// server.
		Activity again = Robolectric.buildActivity(SeekHelpDetailsActivity.class, c.getIntent()).setup().visible().get();
		final ListView read = (ListView) again.findViewById(R.id.pull_xlistview);
		waitFor(() -> row(read, "HLP作者补充") != null && ((ListView) row(read, "HLP作者补充").findViewById(R.id.lv_reply)).getCount() > 0);
		ListView replies = (ListView) row(read, "HLP作者补充").findViewById(R.id.lv_reply); // "B 回复 A : HLP回复": the badge goes to A, the request's author
		// Builds the last reply row of the author's comment straight from the reply adapter.
		View reply = replies.getAdapter().getView(replies.getAdapter().getCount() - 1, null, replies);
		android.text.Spanned line = (android.text.Spanned) ((TextView) reply.findViewById(R.id.tv_content)).getText();
		assertTrue(line.toString(), line.toString().trim().endsWith(" : HLP回复"));
		android.text.style.ImageSpan[] badges = line.getSpans(0, line.length(), android.text.style.ImageSpan.class);
		assertEquals(1, badges.length);
		// There is exactly one image span, and it starts after the reply separator, so it sits on
		// the second name.
		assertTrue(line.getSpanStart(badges[0]) > line.toString().indexOf(" 回复 "));

		d.findViewById(R.id.img_thump_up).performClick();
		waitFor(() -> "加心成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", ((TextView) d.findViewById(R.id.tv_thumb_up_num)).getText().toString());
		d.findViewById(R.id.img_thump_up).performClick();
		// A second like is refused on the client at once.
		assertEquals("您已加心", ShadowToast.getTextOfLatestToast());

		d.findViewById(R.id.lt_like).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		d.findViewById(R.id.lt_like).performClick();
		waitFor(() -> "已经取消收藏".equals(ShadowToast.getTextOfLatestToast()));

		d.findViewById(R.id.lt_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.btn_share_qq).performClick();
		// The share dialog closes as soon as a target is picked, even though the share itself
		// fails.
		assertFalse(share.isShowing());
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast()); // no QQ client on this device
	}

	/** One's own request offers delete instead of collect; confirming removes it from the server. */
	@Test
	public void deleteOwnHelpRequest() throws Exception {
		// A new request in category 58 is posted as A; its id comes back as a string.
		String id = field(post("hollow/post", "sid", sidA, "content", "HLP要删的求助", "cat_id", "58", "open_type", "0"), "id");
		logIn(A, PWD);
		final SeekHelpDetailsActivity d = Robolectric.buildActivity(SeekHelpDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SeekHelpDetailsActivity.class).putExtra(CST.HOLLOWID, Integer.parseInt(id)))
				.setup().visible().get();
		final ListView list = (ListView) d.findViewById(R.id.pull_xlistview);
		waitFor(() -> row(list, "HLP要删的求助") != null);
		// On one's own request the like area offers delete, and btn_begin in the dialog confirms
		// it.
		d.findViewById(R.id.lt_like).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_begin).performClick();
		// The server's detail answer reports the request missing once the delete is stored.
		waitFor(() -> post("community/detail", "discuss_id", id).contains("动态不存在或已删除"));
		settle();
		assertTrue(d.isFinishing());
		// The success toast is built on a view, so it is read through CounselTest.toastView.
		assertTrue(CounselTest.toastView().contains("删除成功"));
	}

	/** Someone's help list from an avatar: header, posts, follow, and chat when logged in. */
	@Test
	public void memberHelpListFollowAndChat() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyHelpListActivity.class).putExtra(CST.MEMBER_ID, ucodeA);
		MyHelpListActivity out = Robolectric.buildActivity(MyHelpListActivity.class, open).setup().visible().get();
		waitFor(() -> visibleText(out.getWindow().getDecorView()).contains("云树" + ucodeA));
		// Logged out, tapping chat opens the login screen.
		out.findViewById(R.id.lt_talk).performClick(); // logged out: the login screen
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		logIn(B, PWD);
		final MyHelpListActivity a = Robolectric.buildActivity(MyHelpListActivity.class, open).setup().visible().get();
		final ListView posts = (ListView) a.findViewById(R.id.conselor_pulltozoom);
		waitFor(() -> row(posts, "HLP求助11") != null);
		settle(); // every answer of the opening loads is in before the taps
		assertTrue(visibleText(a.getWindow().getDecorView()).contains("用户中心"));
		a.findViewById(R.id.lt_attention).performClick();
		// The label switches as soon as it is tapped; the server's is_follow flag is awaited
		// afterwards.
		assertEquals("已关注", ((TextView) a.findViewById(R.id.tv_attention)).getText().toString());
		waitFor(() -> post("member/index", "ucode", ucodeA, "sid", sidB).contains("\"is_follow\":1"));
		a.findViewById(R.id.lt_attention).performClick(); // and unfollow
		assertEquals("关注", ((TextView) a.findViewById(R.id.tv_attention)).getText().toString());
		waitFor(() -> post("member/index", "ucode", ucodeA, "sid", sidB).contains("\"is_follow\":0"));

		// The love icon likes a post once; the second tap is refused on the client.
		row(posts, "HLP求助8").findViewById(R.id.img_love_num).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		row(posts, "HLP求助8").findViewById(R.id.img_love_num).performClick();
		assertEquals("您已赞过", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.lt_talk).performClick();
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// Chat opens with an account made of the yx prefix and A's ucode.
		assertEquals("yx" + ucodeA, chat.getStringExtra("account"));
		launch(chat);
	}

	/** After loading more of someone's list, coming back to the screen shows the first page again, once. */
	@Test
	public void memberHelpListLoadMoreThenReturn() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyHelpListActivity.class).putExtra(CST.MEMBER_ID, ucodeA);
		ActivityController<MyHelpListActivity> c = Robolectric.buildActivity(MyHelpListActivity.class, open).setup().visible();
		final ListView posts = (ListView) c.get().findViewById(R.id.conselor_pulltozoom);
		waitFor(() -> rows(posts) == 10);
		// onLoadMore is called directly to fetch the second page, which holds request 1.
		c.get().onLoadMore();
		waitFor(() -> row(posts, "HLP求助1\n") != null);
		c.pause().stop().restart().start().resume(); // back from a post's detail
		settle();
		// After the return, the list is back to exactly one page of ten, including the newest
		// request.
		waitFor(() -> rows(posts) == 10 && row(posts, "HLP求助11") != null);
	}

	/** Help record (my quick-help requests): listed for their author, an empty hint for others. */
	@Test
	public void helpRecordListsMyQuickHelp() throws Exception {
		// The posted brief is this text twice over; the row only has to contain one copy of it.
		String brief = "HLP快速求助：最近总是失眠，白天没有精神，工作也提不起兴趣，和家人沟通也越来越少，想找人聊聊。";
		post("fast_hollow/post", "sid", sidA, "brief", brief + brief, "time_long", "半年", "sex", "1", "age", "30", "profession", "职员", "mary", "1");
		logIn(A, PWD);
		Activity r = Robolectric.buildActivity(HelpRecordActivity.class).setup().visible().get();
		final ListView list = (ListView) r.findViewById(R.id.lv_help_record);
		waitFor(() -> row(list, brief) != null);
		logIn(B, PWD);
		Activity none = Robolectric.buildActivity(HelpRecordActivity.class).setup().visible().get();
		// B has no quick-help requests, so the screen shows the empty-record hint.
		waitFor(() -> visibleText(none.getWindow().getDecorView()).contains("暂无求助记录"));
	}

	// ---------------------------------------------------------------- helpers

	/** The device's media store as far as a camera request needs it: a file to write to is scanned as itself. */
	public static class DeviceMedia extends android.content.ContentProvider {
		/**
		 * Answers any call with a bundle whose EXTRA_STREAM is a file Uri for the path given as
		 * arg.
		 */
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle b = new android.os.Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		/**
		 * The remaining provider methods answer with true, null or 0.
		 */
		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** A form POST to the server stand-in; the JSON answer. */
	static String post(String path, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("cloudtree.server") + "/api/" + path).openConnection();
		c.setDoOutput(true);
		// Unlike EssayTest.api, this sets the form content type with UTF-8 and reads the body as
		// raw bytes.
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream o = c.getOutputStream();
		o.write(b.toString().getBytes("UTF-8"));
		o.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read returns 0 or -1, then decodes the bytes as UTF-8.
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toString("UTF-8");
	}

	static String field(String json, String key) {
		// Finds the key's first occurrence at any depth. The value runs until a quote, comma or
		// closing brace, so quoted and bare values both work. Returns null when the key is absent.
		Matcher m = Pattern.compile("\"" + key + "\":\"?([^\",}]*)").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	/** Registers a phone number; the SMS code is read from the line the server prints. Gives the answer. */
	static String register(String phone) throws Exception {
		// System.out is swapped out during the code request so the server's printed "phone: code"
		// line can be captured, and it is restored in finally even if the post throws.
		PrintStream old = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true, "UTF-8"));
		try {
			post("passport/get_code", "mobile", phone, "type", "1");
		} finally {
			System.setOut(old);
		}
		Matcher m = Pattern.compile(phone + ": (\\d+)").matcher(seen.toString("UTF-8"));
		assertTrue(m.find());
		return post("passport/register", "mobile", phone, "code", m.group(1), "pwd", PWD);
	}

	static int idOf(String content) {
		return ids.get(content);
	}

	/** Data rows of a list (headers and footers left out). */
	static int rows(ListView lv) {
		// Adapter count minus header and footer views; 0 while no adapter is set, so waits can
		// begin before the first load.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The row of a list, as its adapter builds it, whose visible text contains the text; null if none. */
	static View row(ListView lv, String text) {
		for (int i = 0; i < rows(lv); i++) {
			// Each row is built fresh through getView with no recycled view, so rows off screen
			// are found without scrolling; the position skips the header views.
			View v = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
			if (visibleText(v).contains(text)) return v;
		}
		return null;
	}

	static Button button(View v, String text) {
		// Matches the whole button text exactly, searching depth first.
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) return b;
			}
		return null;
	}

	/** The text of the latest toast, plain or built on a view. */
	static String toastText() {
		Toast t = ShadowToast.getLatestToast();
		String plain = ShadowToast.getTextOfLatestToast();
		// Falls back to the visible text of the toast's custom view when it has no plain text.
		return plain != null ? plain : visibleText(t.getView()).trim();
	}

	static Intent nextStartedPeek() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	static String componentOf(Intent i) {
		return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
	}

	/**
	 * getDeclaredField looks only at the object's own class, so inherited fields are not found.
	 */
	static Object privateField(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Writes a 40x30 ARGB PNG at the path, creating the parent folders first.
	 */
	static void writePng(String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
