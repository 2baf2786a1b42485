package com.zaltevel.cloudtree;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	@Test
	public void explore() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
		AppTestSupport.settle();
		Intent next = AppTestSupport.nextStarted();
		System.out.println("next " + next);
		Activity intro = AppTestSupport.launch(next);
		((android.support.v4.view.ViewPager) intro.findViewById(R.id.vp_intro_page)).setCurrentItem(3);
		System.out.println("enter vis " + intro.findViewById(R.id.btn_enter).getVisibility());
		intro.findViewById(R.id.btn_enter).performClick();
		next = AppTestSupport.nextStarted();
		System.out.println("next " + next);
		final MainFragmentActivity main = (MainFragmentActivity) AppTestSupport.launch(next);
		AppTestSupport.settle();
		int[] tabs = {R.id.lt_consult, R.id.lt_community, R.id.lt_find, R.id.lt_my};
		for (int t : tabs) {
			main.findViewById(t).performClick();
			AppTestSupport.settle();
			System.out.println("==== TAB");
			System.out.println(AppTestSupport.visibleText(main.findViewById(R.id.flt_contain)));
		}
	}
}
