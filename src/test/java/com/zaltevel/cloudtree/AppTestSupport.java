package com.zaltevel.cloudtree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.StubServer;

/** The host's part for tests and the start driver: the server stand-in, the main looper, started screens. */
public class AppTestSupport {
	private static StubServer server;

	/** Starts the server stand-in once per class loader and points the app at it. */
	public static void startServer() {
		if (server == null) {
			server = StubServer.start(0);
		}
		System.setProperty("cloudtree.server", "http://127.0.0.1:" + server.getPort());
	}

	/** Runs the main looper (and its delayed tasks) until the condition holds, or fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
			Thread.sleep(20);
		}
	}

	/** Lets the main looper run its posted and delayed work, network answers included, for a moment. */
	public static void settle() throws Exception {
		for (int i = 0; i < 15; i++) {
			ShadowLooper.idleMainLooper();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			Thread.sleep(20);
		}
	}

	/** Logs in as a person would, through the app's own login screen, and waits for the saved session. */
	public static void logIn(String phone, String password) throws Exception {
		final com.zaltevel.cloudtree.user.LoginActivity login = Robolectric
				.buildActivity(com.zaltevel.cloudtree.user.LoginActivity.class).setup().visible().get();
		((android.widget.EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((android.widget.EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		nextStarted();
	}

	/** The next screen the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Creates, starts and shows the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().visible().get();
	}

	/** The text a person sees on the screen, one piece a line. */
	public static String visibleText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) sb.append(t.toString().trim()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}
}
