/*
 * Drives the free version's main menu through Robolectric. Each test opens the menu through
 * AppHost, clicks views by id and lets app time pass with AppHost.run or AppHost.runUntil. It then
 * checks view visibility, the intents the menu started, dialogs and the default shared
 * preferences. The setup forces the free version before every test. Preferences written in one
 * step stay readable later in the same test, so several tests store a preference first and reopen
 * the menu to see its effect. The small helpers tap a view, cut the network and read the newest
 * alert's message.
 */
package com.cynotro.rf.version.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynotro.rf.code.Util.ViewHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * Default shared preferences of the test application. The tests read them to check what the
	 * menu stored, and write them to make a tutorial step due, keep rating state or move the
	 * offer's start time.
	 */
	private SharedPreferences prefs;

	@Before
	public void freeVersion() {
		// Every test starts as the free version, so ad, shop and offer views are expected to show
		// unless the test changes this.
		StaticHelper.setVersion(StaticHelper.VersionLight);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Clicks the view with the given id, then lets 400 ms of app time pass so that work posted by
	 * the click runs before the caller asserts anything.
	 */
	private static void tap(MainMenuActivity menu, int id) {
		menu.findViewById(id).performClick();
		AppHost.run(400);
	}

	/**
	 * Makes the connectivity manager report no active network. The menu's like and get-free
	 * buttons answer this with a check-your-connection alert instead of starting an activity.
	 */
	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * Returns the message of the newest alert dialog, or null when none has been shown, so a test
	 * can compare it with a string resource.
	 */
	private static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	@Test
	public void splashHandsOverToTheMainMenu() throws Exception {
		// The first launch is abandoned: Back is pressed during the splash and the activity is
		// destroyed, so after 2.5 s no activity may have been started.
		AppHost.setUpDevice();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<SplashSceenActivity> left = Robolectric.buildActivity(SplashSceenActivity.class, launch).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		AppHost.run(2500);
		assertNull("Back during the splash leaves the app", AppHost.nextStarted());

		// A second, untouched splash starts nothing at once, then hands over to the main menu
		// within the 10000 ms given to startNext.
		SplashSceenActivity splash = Robolectric.buildActivity(SplashSceenActivity.class, launch).setup().get();
		assertNull(AppHost.nextStarted());
		MainMenuActivity menu = AppHost.startNext(10000);
		assertTrue(splash.isFinishing());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.main_menu_begin).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.workspace_btn_version).getVisibility());
		// With nothing bought the version stays the free one, ads are on and the shop button
		// shows.
		assertEquals("nothing bought: the free version", StaticHelper.VersionLight, StaticHelper.getVersion());
		assertTrue(StaticHelper.isAdEnabled());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.main_menu_shop).getVisibility());
	}

	@Test
	public void beginOpensTheEditorAndEndsTheFreeSession() throws Exception {
		MainMenuActivity menu = AppHost.openMainMenu();
		// Clicked directly rather than through tap, so the return value of run can be asserted.
		// The test treats true as the free version ending its process after starting the editor.
		menu.findViewById(R.id.main_menu_begin).performClick();
		assertTrue("the free version ends its process after starting the editor", AppHost.run(400));
		assertEquals(EditActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void galleryAndShopOpenTheirScreens() throws Exception {
		MainMenuActivity menu = AppHost.openMainMenu();
		tap(menu, R.id.main_menu_shop);
		Intent shop = AppHost.nextStarted();
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
		// The shop opens with no pack preselected, unlike the get-free list, which passes a pack
		// id in this extra.
		assertNull(shop.getStringExtra(StaticHelper.BUNDLE_GetJarId));
		tap(menu, R.id.main_menu_gallery);
		assertEquals(GalleryActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void likeOpensThePageOrSaysThereIsNoConnection() throws Exception {
		MainMenuActivity menu = AppHost.openMainMenu();
		tap(menu, R.id.main_menu_likefb);
		Intent page = AppHost.nextStarted();
		// While online, the button starts a view intent for an https page.
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("https://"));

		// Offline, the same tap starts nothing and shows the connection alert instead.
		offline();
		tap(menu, R.id.main_menu_likefb);
		assertNull(AppHost.nextStarted());
		assertEquals(menu.getString(R.string.system_message_check_internet_connection), alertMessage());
	}

	@Test
	public void aboutShowsAndHidesItsWindow() throws Exception {
		MainMenuActivity menu = AppHost.openMainMenu();
		View window = menu.findViewById(R.id.main_menu_about_wnd);
		// The about button toggles the window: the first tap shows it and the second hides it with
		// GONE. After it is reopened, its own escape button hides it as well.
		tap(menu, R.id.main_menu_about);
		assertEquals(View.VISIBLE, window.getVisibility());
		tap(menu, R.id.main_menu_about);
		assertEquals(View.GONE, window.getVisibility());
		tap(menu, R.id.main_menu_about);
		tap(menu, R.id.main_menu_about_wnd_btn_esc);
		assertEquals(View.GONE, window.getVisibility());
	}

	@Test
	public void exitAsksForARatingWhoseButtonsActAsTheCodeSays() throws Exception {
		MainMenuActivity menu = AppHost.openMainMenu();
		tap(menu, R.id.main_menu_exit);
		// Exit shows a rating dialog the first time. Each block below reopens the menu while the
		// preferences left by the previous block remain.
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		// Later ends the session (click returns true) and leaves the don't-show flag unset, so the
		// dialog can come again.
		assertTrue("Later ends the session", AppHost.click(rate.findViewById(R.id.rateBtnLater)));
		assertTrue(menu.isFinishing());
		assertFalse(prefs.getBoolean(StaticHelper.PREF_APPRATER_DONT_SHOW, false));

		menu = AppHost.openMainMenu();
		tap(menu, R.id.main_menu_exit);
		// Rate opens the store page by its market URL and sets the don't-show flag.
		AppHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.rateBtn));
		assertTrue(AppHost.nextStarted().getDataString().startsWith("market://details?id="));
		assertTrue(prefs.getBoolean(StaticHelper.PREF_APPRATER_DONT_SHOW, false));

		menu = AppHost.openMainMenu();
		// With the flag now set, no dialog is due. Exit is therefore clicked directly, and run is
		// expected to report the process ending within 400 ms.
		menu.findViewById(R.id.main_menu_exit).performClick();
		assertTrue("with no rating due, Exit ends at once", AppHost.run(400));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void neverStopsTheRatingDialog() throws Exception {
		MainMenuActivity menu = AppHost.openMainMenu();
		tap(menu, R.id.main_menu_exit);
		// The cancel button sets the don't-show flag just as Rate does, but it starts no activity.
		assertTrue(AppHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.rateBtnCancel)));
		assertTrue(prefs.getBoolean(StaticHelper.PREF_APPRATER_DONT_SHOW, false));
		assertNull("Never opens no store page", AppHost.nextStarted());
	}

	@Test
	public void soundButtonPlaysAndPausesTheMusicAndKeepsTheChoice() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Registers a 2000 ms duration and no preparation delay for the main theme's resource URI,
		// so the shadow media player knows this source and can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ViewHelper.UriFromRes(app.getResources(), R.raw.main_audio_theme)),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		MainMenuActivity menu = AppHost.openMainMenu();
		// The theme starts by itself after the menu opens, so the test waits up to 5 s for it to
		// be playing.
		AppHost.runUntil(() -> menu.mediaPlayerManager.isPlaying(MainMenuActivity.MP_MAINTHEME), 5000);

		tap(menu, R.id.workspace_btn_sound);
		assertFalse(menu.findViewById(R.id.workspace_btn_sound).isSelected());
		assertFalse(menu.mediaPlayerManager.isPlaying(MainMenuActivity.MP_MAINTHEME));
		// The preference write is awaited rather than checked at once. The default of true makes a
		// missing key fail, so only a stored false passes.
		AppHost.runUntil(() -> !prefs.getBoolean(StaticHelper.SETTINGS_SOUND_ENABLED, true), 5000);

		tap(menu, R.id.workspace_btn_sound);
		AppHost.runUntil(() -> menu.mediaPlayerManager.isPlaying(MainMenuActivity.MP_MAINTHEME), 5000);
		// Here the default is false, so only a stored true passes once the second tap has resumed
		// the music.
		AppHost.runUntil(() -> prefs.getBoolean(StaticHelper.SETTINGS_SOUND_ENABLED, false), 5000);
	}

	@Test
	public void helpShowsItsTextAndTheTutorialSwitch() throws Exception {
		MainMenuActivity menu = AppHost.openMainMenu();
		tap(menu, R.id.workspace_btn_help);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.main_help_window).getVisibility());
		// The first help text must begin with "Main menu", the page for this screen.
		String text = ((TextView) menu.findViewById(R.id.main_menu_help1_txt)).getText().toString();
		assertTrue(text, text.startsWith("Main menu"));
		CheckBox tutorial = (CheckBox) menu.findViewById(R.id.chkTutorialEnable);
		assertTrue(tutorial.isChecked());
		// Unchecking the tutorial box writes false under TutorialManager; the default of true
		// makes a missing write fail.
		tutorial.performClick();
		assertFalse(prefs.getBoolean("TutorialManager", true));
		tap(menu, R.id.help_wnd_btn_esc);
		// The help window closes with INVISIBLE, not with GONE as the about window does.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.main_help_window).getVisibility());
	}

	@Test
	public void getFreeListOpensTheShopOnItsPack() throws Exception {
		MainMenuActivity menu = AppHost.openMainMenu();
		View list = menu.findViewById(R.id.main_menu_upgrade_free_list);
		// The get-free banner button shows the list. Its two entries open the shop preselecting
		// the full upgrade and the get-all pack, and its cancel entry hides the list again.
		tap(menu, R.id.banner_btn_getfree);
		assertEquals(View.VISIBLE, list.getVisibility());
		tap(menu, R.id.menu_getfree_view_upfull);
		assertEquals("pack_upgrade_full", AppHost.nextStarted().getStringExtra(StaticHelper.BUNDLE_GetJarId));
		tap(menu, R.id.menu_getfree_disable_demo);
		assertEquals("pack_get_all", AppHost.nextStarted().getStringExtra(StaticHelper.BUNDLE_GetJarId));
		tap(menu, R.id.menu_getfree_view_cancel);
		assertEquals(View.GONE, list.getVisibility());

		// Offline, the list's entries start nothing and show the connection alert.
		offline();
		tap(menu, R.id.banner_btn_getfree);
		tap(menu, R.id.menu_getfree_view_upfull);
		assertNull(AppHost.nextStarted());
		assertEquals(menu.getString(R.string.system_message_check_internet_connection), alertMessage());
	}

	@Test
	public void offerBannerCountsDownOpensTheShopAndHidesWhenOver() throws Exception {
		MainMenuActivity menu = AppHost.openMainMenu();
		View offer = menu.findViewById(R.id.banner_offer);
		TextView timer = (TextView) menu.findViewById(R.id.offer_timer);
		assertEquals(View.VISIBLE, offer.getVisibility());
		// The timer shows the running offer's minutes and seconds. A fresh first launch leaves 29
		// or 30 minutes, depending on whether a second has already passed.
		AppHost.runUntil(() -> timer.getText().toString().matches("(29|30):\\d\\d"), 5000);
		offer.performClick();
		assertEquals(ShopActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

		// Moving the first-launch time 31 minutes (1,860,000 ms) into the past ends the offer, so
		// a newly opened menu hides the banner.
		prefs.edit().putLong(StaticHelper.PREF_COUNTDOWN_TIME_FIRST_LAUNCH, System.currentTimeMillis() - 31 * 60 * 1000L).commit();
		MainMenuActivity later = AppHost.openMainMenu();
		assertEquals(View.GONE, later.findViewById(R.id.banner_offer).getVisibility());
	}

	@Test
	public void galleryTutorialShowsWhenDueAndClosesOnTouch() throws Exception {
		View overlay = AppHost.openMainMenu().findViewById(R.id.tutorial_main_menu_gallery);
		// The gallery tutorial waits for the editor's first tutorial step. Storing false for
		// tutorial_edit_layout1 marks that step as done, and the overlay then shows on the next
		// menu.
		assertEquals("not before the editor's first step", View.GONE, overlay.getVisibility());

		prefs.edit().putBoolean("tutorial_edit_layout1", false).commit();
		MainMenuActivity menu = AppHost.openMainMenu();
		overlay = menu.findViewById(R.id.tutorial_main_menu_gallery);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (10, 10) closes the overlay. Because this is the last step,
		// closing it also stores false under TutorialManager.
		overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse("closing the last step turns the tutorial off", prefs.getBoolean("TutorialManager", true));
	}

	@Test
	public void backClosesWhatIsOpenInOrderThenLeaves() throws Exception {
		// Opens three layers at once: the gallery tutorial through the preference, then the about
		// window and the get-free list.
		prefs.edit().putBoolean("tutorial_edit_layout1", false).commit();
		MainMenuActivity menu = AppHost.openMainMenu();
		tap(menu, R.id.main_menu_about);
		tap(menu, R.id.banner_btn_getfree);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back closes only the tutorial overlay and leaves the about window open.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.GONE, menu.findViewById(R.id.tutorial_main_menu_gallery).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.main_menu_about_wnd).getVisibility());

		// The second Back closes the about window and the get-free list together, and the menu
		// stays open.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.GONE, menu.findViewById(R.id.main_menu_about_wnd).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.main_menu_upgrade_free_list).getVisibility());
		assertFalse(menu.isFinishing());

		// The third Back shows the rating dialog. Its Later button finishes the menu, but click
		// returning false shows that the process is not ended as it is after Exit.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AppHost.run(100);
		assertFalse("Back leaves without ending the process", AppHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.rateBtnLater)));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void freeVersionRunsTheAdManagerAfterSixSeconds() throws Exception {
		// The tutorial is switched off first. The ad manager is expected only after the six-second
		// delay, so it is checked at 6.5 s.
		prefs.edit().putBoolean("TutorialManager", false).commit();
		MainMenuActivity menu = AppHost.openMainMenu();
		assertNull(menu.adManager);
		AppHost.run(6500);
		assertNotNull(menu.adManager);
		// The first ad shown is the app's fullscreen Pro banner, and afterwards
		// SHOW_RF_BANNERS_FIRST is stored as false.
		assertEquals("the first ad is the app's own Pro banner", View.VISIBLE, menu.findViewById(R.id.banner_fullscreen_rfpro).getVisibility());
		assertFalse(prefs.getBoolean(StaticHelper.SHOW_RF_BANNERS_FIRST, true));
	}
}
