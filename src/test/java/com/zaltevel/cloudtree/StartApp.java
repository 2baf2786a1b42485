package com.zaltevel.cloudtree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: the host's part and no more. Starts the server stand-in, creates the
 * manifest's Application and launcher screen, follows each screen the app starts by itself, prints
 * its visible text, and writes a PNG of the last screen to target/start.png. On a first run the app
 * stops at its intro pages; the driver then swipes to the last one and taps its enter button as a
 * person would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppTestSupport.startServer();
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
		for (int step = 0; step < 6; step++) {
			AppTestSupport.settle();
			show(screen);
			Intent next = AppTestSupport.nextStarted();
			if (next == null && screen instanceof IntroActivity) {
				android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) screen
						.findViewById(R.id.vp_intro_page);
				pages.setCurrentItem(pages.getAdapter().getCount() - 1);
				screen.findViewById(R.id.btn_enter).performClick();
				next = AppTestSupport.nextStarted();
			}
			if (next == null) break;
			screen = AppTestSupport.launch(next);
		}
		View root = screen.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("screenshot: target/start.png");
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		System.out.print(AppTestSupport.visibleText(a.getWindow().getDecorView()));
	}
}
