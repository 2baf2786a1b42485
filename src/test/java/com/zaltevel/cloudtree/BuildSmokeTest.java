package com.zaltevel.cloudtree;

import static org.junit.Assert.assertEquals;

import com.zaltevel.cloudtree.utils.PixValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
	@Test
	@Config(qualifiers = "xhdpi", application = android.app.Application.class)
	public void dipRoundsAtTheScreenDensity() {
		PixValue.m = android.content.res.Resources.getSystem().getDisplayMetrics();
		assertEquals(3, PixValue.dip.valueOf(1.5f));
	}
}
