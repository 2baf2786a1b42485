/*
 * Account tests and the shared helpers the other Account test classes import statically. setUp
 * starts the server and wraps standard output in a Tee that also copies every byte into console.
 * sendCode watches console for the SMS code the server prints after a tap. submit fills a form,
 * taps a button, runs the main looper and returns the newest toast. The remaining helpers build
 * screens, read and type text, and build waitFor conditions.
 */
package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.zaltevel.cloudtree.user.FindPasswordActivity;
import com.zaltevel.cloudtree.user.LoginActivity;
import com.zaltevel.cloudtree.user.RegisterActivity;
import com.zaltevel.cloudtree.user.SettingActivity;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Account jobs: register, log in, log out, find password; and the shared steps of the Account tests. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/** What the server stand-in prints; it tells there the SMS codes it sends. */
	private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
	/**
	 * The field order is phone, code, password. The find-password screen uses the same ids, so its
	 * tests reuse this array.
	 */
	static final int[] REGISTER = {R.id.et_phone, R.id.et_verification_code, R.id.et_password};

	@Before
	public void setUp() {
		startServer();
		// Other test classes call this setUp too, and the check installs the Tee only once so
		// output is not copied twice.
		if (!(System.out instanceof Tee)) System.setOut(new Tee(System.out));
	}

	/**
	 * Each byte goes to the original stream and to console, with autoflush on.
	 */
	static class Tee extends PrintStream {
		Tee(final PrintStream orig) {
			super(new OutputStream() {
				public void write(int b) {
					orig.write(b);
					// The lock guards console because the server may print from other threads
					// while sendCode reads it.
					synchronized (console) { console.write(b); }
				}
			}, true);
		}
	}

	/** Taps the screen's get-code button and returns the code the server then sends to the phone. */
	static String sendCode(Activity a, int button, final String phone) throws Exception {
		final int from;
		// Only output after the tap is searched, so an older code for the same phone can't be
		// returned.
		synchronized (console) { from = console.size(); }
		click(a, button);
		final String[] code = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String s;
				// ISO-8859-1 maps each byte to one character, so the byte offset in from is also
				// the right string index.
				synchronized (console) { s = new String(console.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1); }
				// For example, "code for 13700100011: 483920" yields "483920".
				Matcher m = Pattern.compile("code for " + phone + ": (\\d+)").matcher(s.substring(from));
				if (m.find()) code[0] = m.group(1);
				return code[0] != null;
			}
		});
		return code[0];
	}

	static String wrong(String code) {
		// The result is always a six-digit code different from the one given.
		return code.equals("111111") ? "222222" : "111111";
	}

	/** The text of the latest toast, plain or with the app's own view. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) return null;
		// Toasts with their own view give their visible text, while plain toasts give their
		// message.
		return t.getView() != null ? visibleText(t.getView()).trim() : ShadowToast.getTextOfLatestToast();
	}

	static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		};
	}

	static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Fills the form (null leaves a field as it is), taps the button and returns the toast shown. */
	static String submit(Activity a, int button, int[] fields, String... values) {
		// When there are fewer values than fields, the remaining fields keep their contents.
		for (int i = 0; i < values.length; i++) if (values[i] != null) type(a, fields[i], values[i]);
		// Resetting first makes a button that shows no toast return null rather than an older
		// toast.
		ShadowToast.reset();
		click(a, button);
		// Idling the main looper runs toasts the click posted.
		ShadowLooper.idleMainLooper();
		return toast();
	}

	/** Taps a view and opens the screen it starts, which must be the expected one. */
	static Activity open(Activity from, int id, Class<?> expected) throws Exception {
		click(from, id);
		Intent started = nextStarted();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return launch(started);
	}

	static <T extends Activity> T screen(Class<T> c) {
		// The activity is created, started, resumed and made visible before it is returned.
		return Robolectric.buildActivity(c).setup().visible().get();
	}

	static SharePreferencesUser prefs() {
		return new SharePreferencesUser(RuntimeEnvironment.getApplication());
	}

	static String imAccount() {
		return NIMClient.getService(AuthService.class).getAccount();
	}

	/** Registers through the register screen opened from the login screen. */
	static void register(String phone, String pwd) throws Exception {
		Activity reg = open(screen(LoginActivity.class), R.id.tv_register, RegisterActivity.class);
		type(reg, R.id.et_phone, phone);
		type(reg, R.id.et_verification_code, sendCode(reg, R.id.bt_acquire_code, phone));
		type(reg, R.id.et_password, pwd);
		((CheckBox) reg.findViewById(R.id.check_whether_agree)).setChecked(true);
		click(reg, R.id.bt_register_next);
		waitFor(finished(reg));
	}

	@Test
	public void registerWithSmsCodeLogsInAndOpensTabHost() throws Exception {
		register("13700100001", "abc123");
		assertEquals("注册成功!", toast());
		assertEquals(MainFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(TextUtils.isEmpty(prefs().GetSessionId()));
		assertEquals("13700100001", prefs().getUserPhone());
		// The IM account is "yx" followed by the client id.
		assertEquals("yx" + prefs().getClientID(), imAccount());
	}

	@Test
	public void registerChecksInputAndServerRefusals() throws Exception {
		Activity reg = screen(RegisterActivity.class);
		int next = R.id.bt_register_next, get = R.id.bt_acquire_code;
		// The agreement check comes before any field check, so a fully filled form is still
		// refused here.
		assertEquals("未同意云树心理咨询协议", submit(reg, next, REGISTER, "13700100021", "123456", "abc123"));
		((CheckBox) reg.findViewById(R.id.check_whether_agree)).setChecked(true);
		// From here on the agreement box stays ticked, so later refusals come from field checks.
		assertEquals("请输入手机号", submit(reg, next, REGISTER, "", "", ""));
		assertEquals("请输入正确的手机号", submit(reg, next, REGISTER, "12345678901"));
		assertEquals("请输入验证码", submit(reg, next, REGISTER, "13700100021"));
		assertEquals("请输入密码", submit(reg, next, REGISTER, null, "123456"));
		assertEquals("请输入6位或以上密码", submit(reg, next, REGISTER, null, null, "abc12"));
		assertEquals("请输入手机号", submit(reg, get, REGISTER, ""));
		assertEquals("请输入正确的手机号", submit(reg, get, REGISTER, "1370010002"));

		type(reg, R.id.et_phone, "13700100021");
		String code = sendCode(reg, get, "13700100021");
		// Advancing one second shows a countdown between 50 and 59 seconds, during which the
		// button can't be clicked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(text(reg, get), text(reg, get).matches("5\\d秒后重发"));
		assertFalse(reg.findViewById(get).isClickable());
		submit(reg, next, REGISTER, null, wrong(code), "abc123");
		waitFor(toastIs("验证码错误"));
		assertFalse(reg.isFinishing());
		assertTrue(TextUtils.isEmpty(prefs().GetSessionId()));

		// This phone is already registered on the server.
		type(reg, R.id.et_phone, "13800000001");
		click(reg, get);
		waitFor(toastIs("该手机号已注册"));
		// A refused request resets the button to its retry text and makes it clickable again.
		assertEquals("重新验证", text(reg, get));
		assertTrue(reg.findViewById(get).isClickable());
	}

	@Test
	public void logInRefusesWrongPasswordThenLogsIn() throws Exception {
		Activity login = screen(LoginActivity.class);
		int[] form = {R.id.et_phone, R.id.et_password};
		assertEquals("请输入手机号", submit(login, R.id.bt_login, form, "", "123456"));
		assertEquals("请输入正确的手机号", submit(login, R.id.bt_login, form, "1380000000"));
		assertEquals("请输入密码", submit(login, R.id.bt_login, form, "13800000002", ""));
		// No WeChat client exists in the test environment.
		assertEquals("您还未安装微信客户端", submit(login, R.id.bt_weixin_login, form));
		submit(login, R.id.bt_login, form, null, "654321");
		waitFor(toastIs("密码错误"));
		assertFalse(login.isFinishing());
		assertTrue(TextUtils.isEmpty(prefs().GetSessionId()));
		submit(login, R.id.bt_login, form, null, "123456");
		waitFor(toastIs("登录成功"));
		assertTrue(login.isFinishing());
		assertEquals("yx" + prefs().getClientID(), imAccount());
	}

	@Test
	public void logOutFromSettingsAfterConfirm() throws Exception {
		register("13700100003", "abc123");
		Activity set = screen(SettingActivity.class);
		click(set, R.id.lt_exit);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(visibleText(d.getWindow().getDecorView()).contains("你确定要退出登录吗？"));
		d.findViewById(R.id.btn_cancel).performClick();
		assertFalse(set.isFinishing());
		assertEquals("yx" + prefs().getClientID(), imAccount());
		click(set, R.id.lt_exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_begin).performClick();
		settle();
		assertTrue(set.isFinishing());
		assertTrue(TextUtils.isEmpty(prefs().GetSessionId()));
		assertNull(imAccount());
		// After logout the stored client id returns to "guest".
		assertEquals("guest", prefs().getClientID());
	}

	@Test
	public void findPasswordFromLoginThenLogInWithIt() throws Exception {
		register("13700100004", "abc123");
		// Logging out first lets the login screen open its forgot-password link.
		UserApi.OnLogOut(RuntimeEnvironment.getApplication());
		Activity find = open(screen(LoginActivity.class), R.id.tv_forget_password, FindPasswordActivity.class);
		type(find, R.id.et_phone, "13700100004");
		String code = sendCode(find, R.id.bt_acquire_code, "13700100004");
		submit(find, R.id.bt_register_next, REGISTER, null, code, "newpw1");
		waitFor(finished(find));
		assertEquals("修改成功", toast());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		logIn("13700100004", "newpw1");
		assertFalse(TextUtils.isEmpty(prefs().GetSessionId()));
	}

	@Test
	public void findPasswordChecksInputAndUnknownPhone() throws Exception {
		Activity find = screen(FindPasswordActivity.class);
		int next = R.id.bt_register_next, get = R.id.bt_acquire_code;
		assertEquals("手机号不能为空", submit(find, get, REGISTER, ""));
		// A number starting with 2 is refused before any request is sent.
		assertEquals("请输入正确的手机号!", submit(find, get, REGISTER, "23700100022"));
		assertEquals("请输入手机号", submit(find, next, REGISTER, "", "123456", "abc123"));
		assertEquals("验证码不能为空 !", submit(find, next, REGISTER, "13700100022", ""));
		assertEquals("密码不能为空 !", submit(find, next, REGISTER, null, "123456", ""));
		assertEquals("请设置6位数或以上密码 !", submit(find, next, REGISTER, null, null, "abc"));
		click(find, get);
		waitFor(toastIs("该手机号未注册"));
		assertEquals("重新验证", text(find, get));
	}
}
