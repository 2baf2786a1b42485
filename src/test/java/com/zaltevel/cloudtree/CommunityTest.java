package com.zaltevel.cloudtree;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltevel.cloudtree.fragment.CommunityPageUnLogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	@Test
	public void explore() throws Exception {
		final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().visible().get();
		main.findViewById(R.id.lt_community).performClick();
		AppTestSupport.settle();
		System.out.println("=====\n" + AppTestSupport.visibleText(main.getWindow().getDecorView()));
	}
}
