/*
 * End-to-end Robolectric tests of the profile screens. Each test first registers a fresh phone
 * number through AccountTest's register flow, opens a screen, drives its widgets and waits for
 * toasts or visibility changes that come back from the server. Many tests end by logging in again
 * with the changed credentials, which proves the server stored them. The Pictures provider feeds
 * one image file into the album screen so the head-picture path can run to the crop intent.
 */
package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AccountTest.*;
import static com.zaltevel.cloudtree.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.zaltevel.cloudtree.photo.AlbumActivity;
import com.zaltevel.cloudtree.timepick.WheelView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.BindPhoneActivity;
import com.zaltevel.cloudtree.user.ModificationInfoActivity;
import com.zaltevel.cloudtree.user.ModificationPasswordActivity;
import com.zaltevel.cloudtree.user.ModificationPhoneActiivty;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

/** Account jobs from the profile screen: change password, change phone, bind phone, edit profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {
	@Before
	public void setUp() {
		// This reuses AccountTest's setup, which starts the server and routes standard output
		// through its console so sendCode can read SMS codes.
		new AccountTest().setUp();
	}

	/** The profile screen of a user with a phone, once the server's profile has arrived. */
	static Activity profile() throws Exception {
		// The phone row becomes visible only after the server's profile has been applied, so
		// returning earlier could let a test act on placeholder fields.
		Activity info = screen(ModificationInfoActivity.class);
		waitFor(shown(info, R.id.rlt_mod_phone));
		return info;
	}

	/**
	 * This builds a condition polled by waitFor. It throws if the id is absent from the activity.
	 */
	static Callable<Boolean> shown(final Activity a, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

	/**
	 * Logging out first forces a full login, and the non-empty session id shows that the server
	 * accepted this phone and password.
	 */
	static void relogIn(String phone, String pwd) throws Exception {
		UserApi.OnLogOut(RuntimeEnvironment.getApplication());
		logIn(phone, pwd);
		assertFalse(prefs().GetSessionId().isEmpty());
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void changePasswordChecksOldOneOnServer() throws Exception {
		register("13700100011", "abc123");
		Activity mod = open(profile(), R.id.rlt_mod_password, ModificationPasswordActivity.class);
		// The phone is shown masked, keeping its first three and last four digits.
		assertEquals("137****0011", text(mod, R.id.tv_phone));
		type(mod, R.id.et_old_password, "abc999");
		// Moving focus to the new-password field is what triggers the server check of the old
		// password, so each attempt is followed by a focus change.
		mod.findViewById(R.id.et_new_password).requestFocus();
		waitFor(toastIs("旧密码错误"));
		type(mod, R.id.et_old_password, "abc123");
		mod.findViewById(R.id.et_new_password).requestFocus();
		waitFor(toastIs("旧密码正确"));
		type(mod, R.id.et_new_password, "xyz789");
		click(mod, R.id.bt_modification);
		waitFor(toastIs("修改成功"));
		// Settling lets the finish posted after the success toast run before isFinishing is
		// checked.
		settle();
		assertTrue(mod.isFinishing());
		relogIn("13700100011", "xyz789");
	}

	@Test
	public void changePhoneInThreeSteps() throws Exception {
		register("13700100012", "abc123");
		Activity mod = open(profile(), R.id.rlt_mod_phone, ModificationPhoneActiivty.class);
		type(mod, R.id.et_code, sendCode(mod, R.id.tv_verification, "13700100012"));
		click(mod, R.id.bt_next);
		// The second step appears only after the server accepts the first code.
		waitFor(shown(mod, R.id.lt_twostep));
		type(mod, R.id.et_new_phoneNumber, "13700100013");
		type(mod, R.id.et_code_twostep, sendCode(mod, R.id.tv_verification_twostep, "13700100013"));
		click(mod, R.id.bt_next_twostep);
		waitFor(shown(mod, R.id.lt_threestep));
		assertEquals("13700100013", text(mod, R.id.tv_newphone));
		relogIn("13700100013", "abc123");
	}

	@Test
	public void bindPhoneWithCodeAndPassword() throws Exception {
		register("13700100014", "abc123");
		Activity bind = screen(BindPhoneActivity.class);
		type(bind, R.id.et_new_phone, "13700100015");
		type(bind, R.id.et_code, sendCode(bind, R.id.tv_verification, "13700100015"));
		type(bind, R.id.et_password, "bind12");
		click(bind, R.id.bt_bind);
		waitFor(finished(bind));
		assertEquals("13700100015", prefs().getUserPhone());
		relogIn("13700100015", "bind12");
	}

	@Test
	public void passwordPhoneAndBindChecks() throws Exception {
		register("13700100023", "abc123");
		// The phone extra lets these screens open without first loading the profile.
		Intent phone = new Intent(app(), ModificationPasswordActivity.class).putExtra(CST.PHONE_VALUE, "13700100023");
		Activity pwd = launch(phone);
		pwd.findViewById(R.id.et_new_password).requestFocus();
		// With the old field empty, focusing the new field shows a toast straight away, without
		// waiting for the server.
		assertEquals("请输入旧密码", toast());
		int[] pwForm = {R.id.et_old_password, R.id.et_new_password};
		assertEquals("旧密码不能为空!", submit(pwd, R.id.bt_modification, pwForm, "", "xyz789"));
		assertEquals("新密码不能为空!", submit(pwd, R.id.bt_modification, pwForm, "abc123", ""));

		Activity mod = launch(phone.setClass(app(), ModificationPhoneActiivty.class));
		assertEquals("请输入验证码!", submit(mod, R.id.bt_next, new int[] {R.id.et_code}, ""));
		// wrong guarantees a code that differs from the one the server just sent.
		submit(mod, R.id.bt_next, new int[] {R.id.et_code}, wrong(sendCode(mod, R.id.tv_verification, "13700100023")));
		waitFor(toastIs("验证码错误"));
		assertEquals(View.GONE, mod.findViewById(R.id.lt_twostep).getVisibility());

		Activity bind = screen(BindPhoneActivity.class);
		int[] form = {R.id.et_new_phone, R.id.et_code, R.id.et_password};
		assertEquals("请输入正确的手机号码", submit(bind, R.id.tv_verification, form, "1370010002"));
		assertEquals("请输入手机号", submit(bind, R.id.bt_bind, form, "", "123456", "bind12"));
		assertEquals("请输入验证码", submit(bind, R.id.bt_bind, form, "13700100024", ""));
		// A null keeps the phone typed in the previous submit, so only the code is cleared here.
		assertEquals("请输入密码", submit(bind, R.id.bt_bind, form, null, "123456", ""));
		// A five-character password is one short of the six-character minimum.
		assertEquals("请设置6位或以上密码", submit(bind, R.id.bt_bind, form, null, null, "bind1"));
		submit(bind, R.id.bt_bind, form, null, wrong(sendCode(bind, R.id.tv_verification, "13700100024")), "bind12");
		waitFor(toastIs("验证码错误"));
		assertEquals(View.VISIBLE, bind.findViewById(R.id.img_verifycode_judge).getVisibility());
		assertFalse(bind.isFinishing());
	}

	/** The device's pictures, as the media store lists them to the album. */
	public static class Pictures extends android.content.ContentProvider {
		/**
		 * The test sets this before registering the provider. Every query returns one row holding
		 * it, whatever the arguments.
		 */
		static String path;

		public boolean onCreate() { return true; }
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"_data"});
			c.addRow(new Object[] {path});
			return c;
		}
		public String getType(android.net.Uri u) { return null; }
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void editProfileFromMyTabAndSeeItThere() throws Exception {
		register("13700100016", "abc123");
		FileUtils.imporDatabase(app()); // as SplashActivity does at the app's start
		File pic = new File(app().getCacheDir(), "me.png");
		// A 150 by 150 PNG is written to the cache directory so the album has a real file to list
		// and to crop.
		Bitmap bmp = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(pic));
		Pictures.path = pic.getPath();
		// Registering under the authority "media" sends the album's media queries to Pictures.
		Robolectric.setupContentProvider(Pictures.class, "media");

		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup().visible();
		// From the My tab, the login area opens the profile screen for a logged-in user, and
		// nextStarted supplies that intent.
		click(main.get(), R.id.lt_my);
		settle();
		click(main.get(), R.id.lt_login);
		ActivityController<ModificationInfoActivity> ctl = Robolectric.buildActivity(ModificationInfoActivity.class, nextStarted()).setup().visible();
		final Activity info = ctl.get();
		waitFor(shown(info, R.id.rlt_mod_phone));
		type(info, R.id.et_nickname, "小树苗");
		type(info, R.id.et_individuality_sign, "天天向上");
		click(info, R.id.tv_sex);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(info, R.id.tv_sex).equals("男");
			}
		});
		click(info, R.id.tv_birthday);
		// Confirming the date popup without turning any wheel keeps its default of 1990-01-01.
		clickText(shadowOf(app()).getLatestPopupWindow().getContentView(), "确定");
		assertEquals("1990-01-01", text(info, R.id.tv_birthday));
		click(info, R.id.tv_city);
		// Whatever the city picker shows first is accepted. Only its non-emptiness is checked, and
		// its value is compared after the reload.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSubmit).performClick();
		String city = text(info, R.id.tv_city);
		assertFalse(city.isEmpty());

		click(info, R.id.lt_modification_headpic);
		ShadowDialog.getLatestDialog().findViewById(R.id.lt_photo_album).performClick();
		Intent album = nextStarted();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		// Pausing and stopping the profile while the album runs, then restarting it, follows the
		// lifecycle of a real switch between screens.
		ctl.pause().stop();
		Activity albumScreen = launch(album);
		((android.widget.GridView) albumScreen.findViewById(R.id.gv_album)).performItemClick(null, 0, 0);
		click(albumScreen, R.id.menu_top_right);
		ctl.restart().resume();
		// The album's choice comes back to the profile, which then asks for a crop of the chosen
		// file.
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(pic.getPath(), crop.getData().getPath());
		// The result is delivered while the activity is paused, as the platform does before
		// resuming it.
		ctl.pause();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
		ctl.resume();

		click(info, R.id.menu_top_right);
		waitFor(toastIs("修改成功"));
		assertTrue(info.isFinishing());
		// Pausing and resuming the tab host makes it read the saved profile again.
		main.pause().resume();
		settle();
		assertEquals("小树苗", text(main.get(), R.id.tv_my_name));
		assertEquals("天天向上", text(main.get(), R.id.tv_my_signature));
		assertTrue(new File(CST.HeadUrl + CST.UserHeadName + ".JPEG").exists());

		final Activity again = profile();
		// Polling on the nickname waits out the cached copy until the server's copy arrives.
		waitFor(new Callable<Boolean>() { // the cached profile shows first, then the server's
			public Boolean call() {
				return "小树苗".equals(text(again, R.id.et_nickname));
			}
		});
		assertEquals("男", text(again, R.id.tv_sex));
		assertEquals("1990-01-01", text(again, R.id.tv_birthday));
		assertEquals(city, text(again, R.id.tv_city));
		// The picture URL is the failure message, so a wrong URL shows up in the report.
		assertTrue(prefs().getUserPic(), prefs().getUserPic().contains("/public/upload/"));
	}

	@Test
	public void birthdayAfterTodayIsRefused() throws Exception {
		Calendar now = Calendar.getInstance();
		// On December 31 the latest selectable date is today, so the refusal could not occur and
		// the test is skipped.
		org.junit.Assume.assumeFalse(now.get(Calendar.MONTH) == 11 && now.get(Calendar.DAY_OF_MONTH) == 31);
		register("13700100025", "abc123");
		Activity info = profile();
		click(info, R.id.tv_birthday);
		ViewGroup root = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
		// The popup's second child holds the three wheels in year, month, day order.
		ViewGroup wheels = (ViewGroup) root.getChildAt(1);
		// 999 lies past every wheel's last item, and the next assertion shows that the date lands
		// on the current year's December 31.
		for (int i = 0; i < 3; i++) ((WheelView) wheels.getChildAt(i)).setCurrentItem(999); // the last year, month, day
		clickText(root, "确定");
		assertEquals(now.get(Calendar.YEAR) + "-12-31", text(info, R.id.tv_birthday));
		// An empty field array makes submit only tap the save button and return its toast.
		assertEquals("请选择正确的生日", submit(info, R.id.menu_top_right, new int[0]));
		assertFalse(info.isFinishing());
	}

	/**
	 * The search walks the whole tree and clicks every TextView with matching text, not just the
	 * first.
	 */
	static void clickText(View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickText(((ViewGroup) v).getChildAt(i), text);
		}
	}
}
