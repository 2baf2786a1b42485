package com.zaltevel.cloudtree;

import static org.junit.Assert.*;
import static com.zaltevel.cloudtree.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.*;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.zaltevel.cloudtree.community.fragment.PublishDynamicActivity;
import com.zaltevel.cloudtree.community.fragment.TopicContentActivity;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.LoginActivity;
import com.zaltevel.cloudtree.user.seekhelp.SeekHelpDetailsActivity;
import com.zaltevel.cloudtree.utils.PublishTopicString;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.*;

/** The community tab, publishing, topics and what a person does on a post, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	/** A second account of this class's own, with more than a page of posts, made once per server. */
	private static String poster, posterSid, posterUcode, posterNick;

	@Before
	public void setUp() throws Exception {
		startServer();
		if (poster == null) {
			poster = register();
			JSONObject in = call("passport/login", "mobile", poster, "pwd", "123456");
			posterSid = in.getString("session");
			posterUcode = in.getString("ucode");
			posterNick = in.getString("nickname");
			for (int i = 0; i < 11; i++) publish(posterSid, "cmty 第" + i + "条");
		}
	}

	@Test
	public void loggedOutCommunityPagesRefreshLoadMoreCategoryAndPublishAsksLogin() throws Exception {
		call("mood/post_check", "sid", posterSid, "mood_id", "1", "content", "cmty 心情一", "open_type", "0");
		MainFragmentActivity main = community();
		assertEquals(View.GONE, main.findViewById(R.id.lt_attention).getVisibility());
		// whole: page 1 holds 10 posts; pulling up appends page 2; pulling down shows a post made meanwhile
		final ViewGroup whole = (ViewGroup) main.findViewById(R.id.lv_community);
		assertEquals(10, whole.getChildCount());
		View refresh = main.findViewById(R.id.pull_refresh_view_communitywhole);
		main.findViewById(R.id.community_scrollView).scrollTo(0, 100000);
		pull(refresh, -300);
		waitFor(() -> whole.getChildCount() > 10);
		publish(posterSid, "cmty 刷新后可见");
		main.findViewById(R.id.community_scrollView).scrollTo(0, 0);
		pull(refresh, 300);
		waitText(whole, "cmty 刷新后可见");
		// the category popup of the whole tab
		click(main, R.id.lt_whole);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView sorts = (ListView) popup.getContentView().findViewById(R.id.lv_select);
		click(sorts.getAdapter().getView(1, null, sorts), R.id.rlt_seekhelp_select);
		waitText(whole, "孩子上初二");
		assertEquals("亲子咨询", shown(main, R.id.tv_whole));
		assertFalse(text(whole).contains("cmty"));
		// hot: load more by the footer, refresh by pulling
		click(main, R.id.lt_hot);
		final XListView hot = (XListView) main.findViewById(R.id.xlistView_community_hot);
		waitCount(hot, 12);
		hot.mFooterView.performClick();
		waitFor(() -> hot.getAdapter().getCount() > 12);
		pull(hot, 300);
		waitCount(hot, 12);
		// topics: two, no footer; a row opens the topic
		click(main, R.id.lt_topic);
		final XListView topics = (XListView) main.findViewById(R.id.xlistView_community_topic);
		waitText(topics, "#说说你最近的烦恼#");
		assertEquals(View.GONE, ((ViewGroup) topics.mFooterView).getChildAt(0).getVisibility());
		pull(topics, 300);
		waitCount(topics, 4);
		// mood: a check-in made meanwhile shows after pulling down; the footer asks for the next page (none)
		click(main, R.id.lt_mood);
		final XListView moods = (XListView) main.findViewById(R.id.xlistView_community_mood);
		waitText(moods, "cmty 心情一");
		String other = call("passport/login", "mobile", register(), "pwd", "123456").getString("session");
		call("mood/post_check", "sid", other, "mood_id", "2", "content", "cmty 心情二", "open_type", "0");
		pull(moods, 300);
		waitText(moods, "cmty 心情二");
		int n = moods.getAdapter().getCount();
		moods.mFooterView.performClick();
		settle();
		assertEquals(n, moods.getAdapter().getCount());
		click(topics.getChildAt(1), R.id.rlt_topic_item);
		Intent topic = nextStarted();
		assertEquals(TopicContentActivity.class.getName(), topic.getComponent().getClassName());
		assertTrue(topic.getIntExtra(CST.TOPIC_ID, -1) > 0);
		// publishing asks for a login first
		click(main, R.id.img_menu_top_right_communitypage);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void publishPostWithCategoryFaceAndAlbumPictureAppearsInWholeList() throws Exception {
		logIn(register(), "123456");
		ActivityController<MainFragmentActivity> mc = Robolectric.buildActivity(MainFragmentActivity.class).setup().visible();
		MainFragmentActivity main = community(mc);
		click(main, R.id.img_menu_top_right_communitypage);
		Intent publishIntent = nextStarted();
		ActivityController<PublishDynamicActivity> pc = Robolectric.buildActivity(PublishDynamicActivity.class, publishIntent).setup().visible();
		PublishDynamicActivity publish = pc.get();
		EditText text = (EditText) publish.findViewById(R.id.et_publish_dynamic);
		text.setText("cmty 我的新动态");
		text.setSelection(text.length());
		// a face from the picker, a category from its dialog
		click(publish, R.id.lt_select_face);
		shadowOf(Looper.getMainLooper()).idle();
		tapFace(publish, 0);
		assertEquals("cmty 我的新动态[微笑]", text.getText().toString());
		click(publish, R.id.lt_select_sort);
		ListView sorts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_sort);
		click(sorts.getAdapter().getView(2, null, sorts), R.id.rlt_seekhelp_select);
		assertEquals("恋爱情感", shown(publish, R.id.tv_label));
		// a picture from the album: a real image in the device's storage, as the media store lists it
		final File img = new File(Environment.getExternalStorageDirectory(), "DCIM/cmty.png");
		img.getParentFile().mkdirs();
		try (InputStream in = app().getAssets().open("face/png/f_static_001.png")) {
			java.nio.file.Files.copy(in, img.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
				c.addRow(new Object[] {img.getAbsolutePath()});
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		click(publish, R.id.lt_select_pic);
		click(ShadowDialog.getLatestDialog(), R.id.lt_photo_album);
		Activity album = launch(nextStarted());
		GridView grid = (GridView) album.findViewById(R.id.gv_album);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		click(album, R.id.menu_top_right);
		assertTrue(album.isFinishing());
		pc.pause().resume();
		assertEquals(1, ((GridView) publish.findViewById(R.id.gv_imgs)).getAdapter().getCount());
		// publish, then the community list shows the post with its picture and category
		click(publish, R.id.menu_top_right);
		waitFor(publish::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(CST.PublishSuccess, shadowOf(publish).getResultCode());
		mc.pause();
		shadowOf(main).receiveResult(publishIntent, CST.PublishSuccess, null);
		mc.resume();
		ViewGroup whole = (ViewGroup) main.findViewById(R.id.lv_community);
		waitText(whole, "cmty 我的新动态[微笑]");
		View row = rowWith(whole, "cmty 我的新动态");
		assertTrue(text(row).contains("恋爱情感"));
		GridView pics = (GridView) row.findViewById(R.id.gv_images);
		assertEquals(View.VISIBLE, pics.getVisibility());
		assertTrue(((String) pics.getAdapter().getItem(0)).contains("/public/upload/"));
	}

	@Test
	public void loggedInFivePagesFollowAuthorFromHisListAndAttentionShowsHisPosts() throws Exception {
		logIn(register(), "123456");
		publish(posterSid, "cmty 关注我");
		MainFragmentActivity main = community();
		assertEquals(View.VISIBLE, main.findViewById(R.id.lt_attention).getVisibility());
		assertEquals(5, ((ViewPager) main.findViewById(R.id.community_viewpager)).getAdapter().getCount());
		// the author's avatar on his post opens his list, where he is followed
		ViewGroup whole = (ViewGroup) main.findViewById(R.id.lv_community);
		waitText(whole, "cmty 关注我");
		click(rowWith(whole, "cmty 关注我"), R.id.img_headpic);
		Intent author = nextStarted();
		assertEquals(posterUcode, author.getStringExtra(CST.MEMBER_ID));
		assertFalse(author.getBooleanExtra(CST.IS_MY_HELP, true));
		final Activity list = launch(author);
		final ListView posts = (ListView) list.findViewById(R.id.conselor_pulltozoom);
		waitText(posts, "cmty 关注我");
		assertTrue(text(list.getWindow().getDecorView()).contains("用户中心"));
		assertEquals("关注", shown(list, R.id.tv_attention));
		click(list, R.id.lt_attention);
		assertEquals("已关注", shown(list, R.id.tv_attention));
		settle();
		// the attention page lists his posts, with more on the next page and a pull to refresh
		click(main, R.id.lt_attention);
		final XListView attention = (XListView) main.findViewById(R.id.xlistView_community_attention);
		waitText(attention, "cmty 关注我");
		waitCount(attention, 12);
		attention.mFooterView.performClick();
		waitFor(() -> attention.getAdapter().getCount() > 12);
		pull(attention, 300);
		waitCount(attention, 12);
	}

	/** Native graphics: the "#topic#" images of this screen need real text measures (legacy ones are 0 high). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void topicContentReadJoinWithPostLikeAndReply() throws Exception {
		logIn(register(), "123456");
		MainFragmentActivity main = community();
		click(main, R.id.lt_topic);
		XListView topics = (XListView) main.findViewById(R.id.xlistView_community_topic);
		waitText(topics, "#说说你最近的烦恼#");
		click(rowWith(topics, "#说说你最近的烦恼#"), R.id.rlt_topic_item);
		ActivityController<TopicContentActivity> tc = Robolectric.buildActivity(TopicContentActivity.class, nextStarted()).setup().visible();
		TopicContentActivity topic = tc.get();
		final ListView posts = (ListView) topic.findViewById(R.id.conselor_pulltozoom);
		waitText(posts, "最近工作压力好大");
		assertTrue(text(posts).contains("#说说你最近的烦恼#\n"));
		// join the topic with a post: the publish screen is in topic mode, the topic reloads on success
		click(topic, R.id.img_menu_top_right);
		Intent join = nextStarted();
		assertEquals(1, join.getIntExtra(CST.TOPIC_ID, -1));
		PublishDynamicActivity publish = (PublishDynamicActivity) launch(join);
		assertEquals("评论话题", shown(publish, R.id.menu_top_title));
		assertEquals(View.GONE, publish.findViewById(R.id.rlt_sort_label).getVisibility());
		type(publish, R.id.et_publish_dynamic, "cmty 加入话题");
		click(publish, R.id.menu_top_right);
		waitFor(publish::isFinishing);
		shadowOf(topic).receiveResult(join, CST.PublishSuccess, null);
		waitText(posts, "#说说你最近的烦恼#cmty 加入话题");
		// like a post: the count goes up at once; a second tap says it is done
		String seed = "最近工作压力好大";
		int zans = Integer.parseInt(shown(rowWith(posts, seed), R.id.tv_love_num));
		click(rowWith(posts, seed), R.id.img_love_num);
		assertEquals(String.valueOf(zans + 1), shown(rowWith(posts, seed), R.id.tv_love_num));
		click(rowWith(posts, seed), R.id.img_love_num);
		assertEquals("您已加心", ShadowToast.getTextOfLatestToast());
		// reply to the post
		click(rowWith(posts, seed), R.id.lt_right_menu);
		EditText reply = (EditText) topic.findViewById(R.id.et_input_reply);
		assertEquals(View.VISIBLE, topic.findViewById(R.id.lt_input_reply).getVisibility());
		assertEquals("回复 晴天:", reply.getHint().toString());
		reply.setText("cmty 一起加油");
		click(topic, R.id.lt_comment_reply);
		waitText(posts, "cmty 一起加油");
		// the server holds both
		tc.pause().stop().destroy();
		JSONObject again = call("community/topic_content_v2/p/1", "topic_id", "1");
		assertTrue(again.toString().contains("cmty 加入话题") && again.toString().contains("cmty 一起加油"));
	}

	@Test
	public void onAPostLikeCommentReplyAndDeleteOwn() throws Exception {
		String me = register();
		String mySid = call("passport/login", "mobile", me, "pwd", "123456").getString("session");
		logIn(me, "123456");
		int post = publish(posterSid, "cmty 求评论");
		call("hollow/comment_v2", "sid", posterSid, "hollow_id", "" + post, "parent_id", "0", "content", "cmty 作者先说", "reply_ucode", "0");
		int mine = publish(mySid, "cmty 我要删掉");
		publish(mySid, "cmty 这条也删");
		MainFragmentActivity main = community();
		ViewGroup whole = (ViewGroup) main.findViewById(R.id.lv_community);
		waitText(whole, "cmty 求评论");
		// like from the list
		click(rowWith(whole, "cmty 求评论"), R.id.img_love_num);
		assertEquals("1", shown(rowWith(whole, "cmty 求评论"), R.id.tv_love_num));
		// the detail screen: comment, then reply to the author's comment
		click(rowWith(whole, "cmty 求评论"), R.id.lt_item);
		Intent detailIntent = nextStarted();
		assertEquals(post, detailIntent.getIntExtra(CST.HOLLOWID, 0));
		Activity detail = launch(detailIntent);
		ListView comments = (ListView) detail.findViewById(R.id.pull_xlistview);
		waitText(comments, "cmty 作者先说");
		click(detail, R.id.et_comment);
		type(detail, R.id.et_input, "cmty 评论一下");
		click(detail, R.id.img_comment);
		waitToast("评论成功!");
		click(rowWith(comments, "cmty 作者先说"), R.id.tv_reply);
		EditText reply = (EditText) detail.findViewById(R.id.et_input_reply);
		assertEquals("回复 " + posterNick + ":", reply.getHint().toString());
		reply.setText("cmty 回复作者");
		click(detail, R.id.img_comment_reply);
		waitText(comments, "cmty 回复作者");
		String held = call("community/detail/p/1", "discuss_id", "" + post).toString();
		assertTrue(held, held.contains("\"zans\":1") && held.contains("cmty 评论一下") && held.contains("cmty 回复作者"));
		// delete one's own post on its detail screen
		click(rowWith(whole, "cmty 我要删掉"), R.id.lt_item);
		Activity own = launch(nextStarted());
		waitText((ListView) own.findViewById(R.id.pull_xlistview), "cmty 我要删掉");
		click(own, R.id.lt_like);
		click(ShadowDialog.getLatestDialog(), R.id.btn_begin);
		settle();
		assertTrue(own.isFinishing());
		assertEquals(1, call("community/detail/p/1", "discuss_id", "" + mine).getInt("status"));
		// and from one's own list, through its delete icon
		click(rowWith(whole, "cmty 这条也删"), R.id.img_headpic);
		Intent mineIntent = nextStarted();
		assertTrue(mineIntent.getBooleanExtra(CST.IS_MY_HELP, false));
		Activity list = launch(mineIntent);
		ListView mineList = (ListView) list.findViewById(R.id.conselor_pulltozoom);
		waitText(mineList, "cmty 这条也删");
		click(rowWith(mineList, "cmty 这条也删"), R.id.img_delete);
		click(ShadowDialog.getLatestDialog(), R.id.btn_begin);
		waitFor(() -> !text(mineList).contains("cmty 这条也删"));
		assertFalse(call("community/index_v2/cate_id/61/p/1").toString().contains("cmty 这条也删"));
	}

	@Test
	public void publishRefusesEmptyTextAndOfflineAndTopicModeForcesNoCategory() throws Exception {
		String me = register();
		logIn(me, "123456");
		PublishDynamicActivity publish = (PublishDynamicActivity) launch(
				new Intent(app(), PublishDynamicActivity.class));
		assertEquals("发布动态", shown(publish, R.id.menu_top_title));
		click(publish, R.id.menu_top_right);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(publish, R.id.et_publish_dynamic, "cmty 断网时");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		click(publish, R.id.menu_top_right);
		assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(was);
		settle();
		assertFalse(publish.isFinishing());
		// text of blanks passes the screen's check, but the server refuses it and the screen stays
		type(publish, R.id.et_publish_dynamic, "   ");
		click(publish, R.id.menu_top_right);
		settle();
		assertFalse(publish.isFinishing());
		assertFalse(call("my/discuss/p/1", "sid", new SharePreferencesUser(publish).GetSessionId()).toString().contains("cmty 断网时"));
		// in topic mode the category chosen before is not sent: the post carries the topic and no category
		Intent topicMode = new Intent(app(), PublishDynamicActivity.class).putExtra(CST.TOPIC_ID, 2);
		publish = (PublishDynamicActivity) launch(topicMode);
		type(publish, R.id.et_publish_dynamic, "cmty 话题里");
		click(publish, R.id.menu_top_right);
		waitFor(publish::isFinishing);
		JSONObject post = call("my/discuss/p/1", "sid", new SharePreferencesUser(publish).GetSessionId()).getJSONArray("list").getJSONObject(0);
		assertEquals("cmty 话题里", post.getString("brief"));
		assertEquals(2, post.getInt("topic_id"));
		assertEquals(0, post.getInt("cat_id"));
	}

	@Test
	public void likesNeedLoginBlankCommentsAreRefusedAndServerRefusalsShown() throws Exception {
		int post = publish(posterSid, "cmty 规则");
		// logged out: a heart in the list asks for a login
		MainFragmentActivity main = community();
		ViewGroup whole = (ViewGroup) main.findViewById(R.id.lv_community);
		waitText(whole, "cmty 规则");
		click(rowWith(whole, "cmty 规则"), R.id.img_love_num);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("0", shown(rowWith(whole, "cmty 规则"), R.id.tv_love_num));
		// logged in, on the post's detail screen: a blank comment is refused by the screen
		String me = register();
		logIn(me, "123456");
		Activity detail = launch(new Intent(app(), SeekHelpDetailsActivity.class).putExtra(CST.HOLLOWID, post));
		waitText((ListView) detail.findViewById(R.id.pull_xlistview), "cmty 规则");
		click(detail, R.id.et_comment);
		type(detail, R.id.et_input, "   ");
		click(detail, R.id.img_comment);
		assertEquals("评价内容不能为空!", ShadowToast.getTextOfLatestToast());
		// the post is deleted meanwhile: the server's refusal is shown
		call("my/delete_discuss", "sid", posterSid, "discuss_id", "" + post);
		type(detail, R.id.et_input, "cmty 晚了");
		click(detail, R.id.img_comment);
		waitToast("内容不存在或已删除");
	}

	@Test
	public void faceTokensShowAsFacesAndTheDeleteKeyTakesAWholeFace() throws Exception {
		TextView tv = new TextView(app());
		SpannableString shown = PublishTopicString.getTopicString(app(), tv, "好[微笑]啊[不存在]", -1);
		ImageSpan[] faces = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, faces.length);
		assertEquals(1, shown.getSpanStart(faces[0]));
		assertEquals(5, shown.getSpanEnd(faces[0]));
		// the face picker of the publish screen: a face goes in at the cursor, the delete cell takes it out whole
		logIn(register(), "123456");
		PublishDynamicActivity publish = (PublishDynamicActivity) launch(
				new Intent(app(), PublishDynamicActivity.class));
		EditText text = (EditText) publish.findViewById(R.id.et_publish_dynamic);
		text.setText("好");
		text.setSelection(1);
		click(publish, R.id.lt_select_face);
		shadowOf(Looper.getMainLooper()).idle();
		for (int face : new int[] {0, 2}) {
			tapFace(publish, face);
			assertEquals(1, text.getText().getSpans(1, text.length(), ImageSpan.class).length);
			tapFace(publish, 23);
			assertEquals("好", text.getText().toString());
		}
		tapFace(publish, 23);
		assertEquals("", text.getText().toString());
	}

	// ------------------------------------------------------------------ helpers

	/** A view on a screen, a dialog or inside a view. */
	private static View find(Object in, int id) {
		return in instanceof Activity ? ((Activity) in).findViewById(id) : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
	}

	private static void click(Object in, int id) {
		find(in, id).performClick();
	}

	private static void type(Object in, int id, String text) {
		((EditText) find(in, id)).setText(text);
	}

	private static String shown(Object in, int id) {
		return ((TextView) find(in, id)).getText().toString();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The text a person sees in a view, the rows of lists inside it included, laid out or not. */
	private static String text(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) b.append(((TextView) v).getText().toString().trim()).append('\n');
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> a = (AdapterView<?>) v;
			for (int i = 0; i < a.getAdapter().getCount(); i++) collect(a.getAdapter().getView(i, null, a), b);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
		}
	}

	/** The app from its tab host, on the community tab. */
	private static MainFragmentActivity community() throws Exception {
		return community(Robolectric.buildActivity(MainFragmentActivity.class).setup().visible());
	}

	private static MainFragmentActivity community(ActivityController<MainFragmentActivity> c) throws Exception {
		MainFragmentActivity main = c.get();
		click(main, R.id.lt_community);
		settle();
		return main;
	}

	private static void waitToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The row of a list whose text holds the given text; a list's rows bound as the list binds them. */
	private static View rowWith(ViewGroup list, String text) {
		boolean bind = list instanceof AdapterView;
		for (int i = 0; i < (bind ? ((AdapterView<?>) list).getAdapter().getCount() : list.getChildCount()); i++) {
			View r = bind ? ((AdapterView<?>) list).getAdapter().getView(i, null, list) : list.getChildAt(i);
			if (text(r).contains(text)) return r;
		}
		throw new AssertionError("no row with " + text);
	}

	/** Taps the face at the given place of the face picker's first page. */
	private static void tapFace(Activity publish, int i) {
		ViewPager pager = (ViewPager) publish.findViewById(R.id.face_viewpager);
		GridView faces = (GridView) pager.getChildAt(0);
		faces.performItemClick(faces.getAdapter().getView(i, null, faces), i, i);
	}

	private static void waitText(final View v, final String text) throws Exception {
		waitFor(() -> text(v).contains(text));
	}

	private static void waitCount(final ListView list, final int n) throws Exception {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	/** A finger pulls the view down (dy > 0) or up (dy < 0) and lets go. */
	private static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 6; i++) {
			MotionEvent m = MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE, 10, 100 + dy * Math.min(i, 5) / 5, 0);
			v.dispatchTouchEvent(m);
			m.recycle();
		}
	}

	/** Registers a new account with this helper's phone prefix; answers the phone number (password 123456). */
	private static String register() throws Exception {
		Object server = field(AppTestSupport.class, "server", null);
		Map<?, ?> codes = (Map<?, ?>) field(Class.forName("server.Api"), "smsCodes", field(server.getClass(), "api", server));
		while (true) {
			String phone = "1370012" + (1000 + new Random().nextInt(9000));
			if (call("passport/get_code", "mobile", phone, "type", "1").getInt("status") != 0) continue;
			call("passport/register", "mobile", phone, "code", (String) codes.get(phone), "pwd", "123456");
			return phone;
		}
	}

	/** The SMS codes the server stand-in keeps (it also prints them) are read here as the phone would receive them. */
	private static Object field(Class<?> c, String name, Object of) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}

	/** Publishes a post (category 人际关系) as the given session through the app's own multipart upload. */
	private static int publish(String sid, String content) throws Exception {
		Map<String, String> m = new HashMap<String, String>(Map.of("sid", sid, "content", content, "cat_id", "61", "open_type", "0"));
		return new JSONObject(WebServiceUtil.upload(m, null, "", "http://x/api/community/add_discuss")).getInt("id");
	}

	/** One form POST to the server stand-in, answered as JSON. */
	private static JSONObject call(String path, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("cloudtree.server") + "/api/" + path).openConnection();
		c.setDoOutput(true);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}
}
