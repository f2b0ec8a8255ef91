package com.cynotro.rf.version.normal;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does, with Robolectric as its host: the launcher screen, then the
 * screen it hands over to, saving a picture of each under target/screens. Not a test; run it with
 * the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void run() throws Exception {
		AppHost.setUpDevice();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashSceenActivity splash = Robolectric.buildActivity(SplashSceenActivity.class, launch).setup().get();
		// The splash is saved before its next screen is started.
		AppHost.savePng(splash, "1-splash");
		// This waits up to 10 s for the splash to start the menu, then starts it.
		final MainMenuActivity menu = AppHost.startNext(10000);
		AppHost.runUntil(() -> menu.activityCreated && menu.progressDialogDissmised, 10000);
		// Half a second more lets the menu draw its last changes before the picture.
		AppHost.run(500);
		System.out.println("saved " + AppHost.savePng(menu, "2-main-menu"));
	}
}
