/*
 * Checks that each activity the package manifest declares can be created through its full setup
 * lifecycle with an empty extras bundle. Failures are collected rather than thrown, so one run
 * reports every broken screen with its root cause and first stack frames.
 */
package com.zaltevel.cloudtree;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Every screen the manifest declares opens with its layout, started with an empty set of extras. */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {
	@Test
	@SuppressWarnings("unchecked")
	public void everyDeclaredScreenOpens() throws Exception {
		AppTestSupport.startServer();
		// The screen list comes from the installed package's declared activities.
		ActivityInfo[] all = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.zaltevel.cloudtree", PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : all) {
			try {
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(info.name);
				// An empty Bundle still sets extras, so screens that read extras without a null
				// check see an empty set.
				Intent intent = new Intent(RuntimeEnvironment.getApplication(), c).putExtras(new Bundle());
				Robolectric.buildActivity(c, intent).setup().get();
			} catch (Throwable t) {
				Throwable r = t;
				while (r.getCause() != null) r = r.getCause();
				failed.add(info.name + ": " + r);
				StackTraceElement[] st = r.getStackTrace();
				// At most the first four frames are kept for each failure.
				for (int i = 0; i < Math.min(4, st.length); i++) failed.add("    at " + st[i]);
			}
		}
		for (String f : failed) System.out.println(f);
		// The message counts output lines, which include stack frames, not failed screens.
		assertTrue(failed.size() + " lines of failures", failed.isEmpty());
	}
}
