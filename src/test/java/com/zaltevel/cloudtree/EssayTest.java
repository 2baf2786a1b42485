package com.zaltevel.cloudtree;

import static com.zaltevel.cloudtree.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.zaltevel.cloudtree.user.mentalityessay.MentalityEssayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Essays: the three lists, refresh, load more, and a link in an essay that names another place. */
@RunWith(RobolectricTestRunner.class)
public class EssayTest {
	@Before
	public void setUp() {
		startServer();
	}

	@Test
	public void essaysListedFromDiscoverTab() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().visible().get();
		main.findViewById(R.id.lt_find).performClick();
		settle();
		View root = main.findViewById(R.id.flt_contain);
		waitText(root, "心理美文");
		click(root, "心理美文");
		Intent started = nextStarted();
		assertEquals(MentalityEssayActivity.class.getName(), started.getComponent().getClassName());
		final Activity essays = launch(started);
		waitText(essays.getWindow().getDecorView(), "如何与青春期的孩子沟通");
		System.out.println(visibleText(essays.getWindow().getDecorView()));
	}

	// ------------------------------------------------------------ helpers shared by the Essay/Note/Collection tests

	static int phones;

	/** Registers a new account through the server's own calls (the SMS code is read from the server). */
	static String register() throws Exception {
		String phone = String.format("1370014%04d", ++phones + (int) (System.nanoTime() % 500) * 10);
		api("passport/get_code", "mobile", phone, "type", "1");
		@SuppressWarnings("unchecked")
		Map<String, String> codes = (Map<String, String>) serverField("smsCodes");
		api("passport/register", "mobile", phone, "code", codes.get(phone), "pwd", "123456");
		return phone;
	}

	static Object serverField(String name) throws Exception {
		Field s = AppTestSupport.class.getDeclaredField("server");
		s.setAccessible(true);
		Field a = s.get(null).getClass().getDeclaredField("api");
		a.setAccessible(true);
		Object api = a.get(s.get(null));
		Field f = api.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(api);
	}

	/** One form POST to the server stand-in, as the app sends them; the answer's text. */
	static String api(String path, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("cloudtree.server") + "/api/" + path).openConnection();
		c.setDoOutput(true);
		OutputStream o = c.getOutputStream();
		o.write(b.toString().getBytes("UTF-8"));
		o.close();
		InputStream in = c.getInputStream();
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	/** The session the server gives this account. */
	static String sid(String phone) throws Exception {
		String j = api("passport/login", "mobile", phone, "pwd", "123456");
		return j.replaceAll(".*\"session\":\"([^\"]+)\".*", "$1");
	}

	static void waitText(final View root, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return visibleText(root).contains(text);
			}
		});
	}

	/** Clicks the clickable view that holds the text, as a finger on it would. */
	static void click(View root, String text) {
		View v = withText(root, text);
		assertNotNull("no view shows " + text, v);
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
	}

	static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString().trim())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** The visible views with this id under root, in layout order. */
	static List<View> all(View v, int id) {
		List<View> out = new ArrayList<View>();
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v.getId() == id) out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), id));
		return out;
	}
}
