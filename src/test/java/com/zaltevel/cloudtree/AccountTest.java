package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.zaltevel.cloudtree.user.LoginActivity;
import com.zaltevel.cloudtree.user.RegisterActivity;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Account jobs: register, log in, log out, find password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/** What the server stand-in prints, where it tells the SMS codes it sends. */
	private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

	@Before
	public void setUp() {
		startServer();
		if (!(System.out instanceof Tee)) System.setOut(new Tee(System.out));
	}

	static class Tee extends PrintStream {
		Tee(final PrintStream orig) {
			super(new OutputStream() {
				public void write(int b) {
					orig.write(b);
					synchronized (console) { console.write(b); }
				}
			}, true);
		}
	}

	/** The last SMS code the server sent to this phone. */
	static String smsCode(final String phone) throws Exception {
		final String[] code = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String s;
				synchronized (console) { s = new String(console.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1); }
				Matcher m = Pattern.compile("code for " + phone + ": (\\d+)").matcher(s);
				while (m.find()) code[0] = m.group(1);
				return code[0] != null;
			}
		});
		return code[0];
	}

	/** The text of the latest toast, plain or with the app's own view. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) return null;
		return t.getView() != null ? visibleText(t.getView()).trim() : ShadowToast.getTextOfLatestToast();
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

	static SharePreferencesUser prefs() {
		return new SharePreferencesUser(RuntimeEnvironment.getApplication());
	}

	static String imAccount() {
		return NIMClient.getService(AuthService.class).getAccount();
	}

	/** Registers through the register screen opened from the login screen; returns the screen. */
	static Activity register(String phone, String pwd) throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		click(login, R.id.tv_register);
		final Activity reg = launch(nextStarted());
		type(reg, R.id.et_phone, phone);
		click(reg, R.id.bt_acquire_code);
		type(reg, R.id.et_verification_code, smsCode(phone));
		type(reg, R.id.et_password, pwd);
		((android.widget.CheckBox) reg.findViewById(R.id.check_whether_agree)).setChecked(true);
		click(reg, R.id.bt_register_next);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reg.isFinishing();
			}
		});
		return reg;
	}

	@Test
	public void registerWithSmsCodeLogsInAndOpensTabHost() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		click(login, R.id.tv_register);
		Intent started = nextStarted();
		assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
		final Activity reg = launch(started);
		type(reg, R.id.et_phone, "13700100001");
		click(reg, R.id.bt_acquire_code);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(text(reg, R.id.bt_acquire_code), text(reg, R.id.bt_acquire_code).matches("5\\d秒后重发"));
		assertFalse(reg.findViewById(R.id.bt_acquire_code).isClickable());
		type(reg, R.id.et_verification_code, smsCode("13700100001"));
		type(reg, R.id.et_password, "abc123");
		((android.widget.CheckBox) reg.findViewById(R.id.check_whether_agree)).setChecked(true);
		click(reg, R.id.bt_register_next);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reg.isFinishing();
			}
		});
		assertEquals("注册成功!", toast());
		assertEquals(MainFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(prefs().GetUserInfo().isEmpty());
		assertEquals("13700100001", prefs().getUserPhone());
		assertEquals("yx" + prefs().getClientID(), imAccount());
	}
}
