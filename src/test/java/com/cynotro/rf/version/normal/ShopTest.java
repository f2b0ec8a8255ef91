/*
 * Tests the shop in the free version, with the billing helper's store answer switched between
 * unpaid and paid. Each test prepares the device, opens the shop and clicks pack banners. It then
 * reads toasts, alerts, the version and ad flags, and the purchase flags kept in an obscured
 * preference file; nothingGranted checks that no pack has been granted. The last two tests also
 * open the main menu or reopen the shop to see what a purchase changed.
 */
package com.cynotro.rf.version.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.cynotro.rf.code.Data.ObscuredSharedPreferences;
import com.cynotro.rf.code.Shop.Billing_v3.util.IabHelper;
import com.cynotro.rf.code.Shop.ShopHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	private Context app;
	private SharedPreferences prefs;
	/**
	 * Purchase flags by pack id, read through ObscuredSharedPreferences over the shop's own
	 * preference file; this is the view the tests check after buying or restoring.
	 */
	private SharedPreferences purchases;

	@Before
	public void freeVersion() {
		StaticHelper.setVersion(StaticHelper.VersionLight);
		// Content packs and demo projects start enabled, so a test can see buying the get-all pack
		// turn demo projects off.
		StaticHelper.setContentPackagesAvailable(true);
		StaticHelper.setDemoProjectsEnabled(true);
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		purchases = new ObscuredSharedPreferences(app, app.getSharedPreferences(ShopHelper.ShopHelperPres, Context.MODE_PRIVATE));
	}

	@After
	public void storeUnpaidAgain() {
		// The store answer is set through a static call, so it is put back to unpaid after each
		// test rather than carrying into the next one.
		IabHelper.setStoreAnswersPaid(false);
	}

	private ShopActivity openShop(Intent intent) {
		AppHost.setUpDevice();
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
		// The 300 ms lets the shop finish setting up before the test clicks.
		AppHost.run(300);
		return shop;
	}

	private ShopActivity openShop() {
		return openShop(new Intent(app, ShopActivity.class));
	}

	private static String price(View pack) {
		return ((TextView) pack.findViewById(R.id.shop_pack_price)).getText().toString();
	}

	/**
	 * Asserts the free version with ads on and no stored flag for any of the three packs.
	 */
	private void nothingGranted() {
		assertEquals(StaticHelper.VersionLight, StaticHelper.getVersion());
		assertTrue(StaticHelper.isAdEnabled());
		assertFalse(purchases.getBoolean(ShopHelper.pack_upgrade_pro, false));
		assertFalse(purchases.getBoolean(ShopHelper.pack_upgrade_full, false));
		assertFalse(purchases.getBoolean(ShopHelper.pack_get_all, false));
	}

	@Test
	public void packsShowWithTheirPricesAndTheOfferTimer() throws Exception {
		ShopActivity shop = openShop();
		// Each banner shows its own price resource: Pro shows the Pro price, ad-free shows price 2
		// and no-demo shows price 1.
		assertEquals(shop.getString(R.string.shop_pack_price_pro), price(shop.findViewById(R.id.shop_banner_pro)));
		assertEquals(shop.getString(R.string.shop_pack_price2), price(shop.findViewById(R.id.shop_banner_adfree)));
		assertEquals(shop.getString(R.string.shop_pack_price1), price(shop.findViewById(R.id.shop_banner_nodemo)));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_timer_aligner).getVisibility());
		// On a fresh first launch the offer timer shows 29 or 30 minutes.
		AppHost.runUntil(() -> ((TextView) shop.findViewById(R.id.countdown_text_2)).getText().toString().matches("(29|30):\\d\\d"), 5000);
		nothingGranted();
	}

	@Test
	public void aBuyGoesToTheStoreWhichAnswersUnpaid() throws Exception {
		ShopActivity shop = openShop();
		shop.findViewById(R.id.shop_banner_adfree).performClick();
		AppHost.run(200);
		// An unpaid store answer surfaces as a toast containing "not available", and nothing is
		// granted.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("not available"));
		nothingGranted();
	}

	@Test
	public void withNoNetworkABuyOnlyWarns() throws Exception {
		ShopActivity shop = openShop();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a network, the buy shows the connection alert and never reaches the store, so no
		// toast appears.
		shadowOf(cm).setActiveNetworkInfo(null);
		shop.findViewById(R.id.shop_banner_nodemo).performClick();
		AppHost.run(200);
		assertEquals(shop.getString(R.string.system_message_check_internet_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void theGetFreeListLeadsToItsPack() throws Exception {
		// Passing the get-all pack id selects only the no-demo banner and asks for its purchase at
		// once, which the store's "not available" toast shows.
		ShopActivity shop = openShop(new Intent(app, ShopActivity.class).putExtra(StaticHelper.BUNDLE_GetJarId, ShopHelper.pack_get_all));
		assertTrue(shop.findViewById(R.id.shop_banner_nodemo).isSelected());
		assertFalse(shop.findViewById(R.id.shop_banner_adfree).isSelected());
		assertTrue("its purchase was asked for", ShadowToast.getTextOfLatestToast().contains("not available"));
	}

	@Test
	public void upgradeToProBuysInTheAppWhileTheOfferRunsThenOpensTheProApp() throws Exception {
		ShopActivity shop = openShop();
		// While the offer runs, the Pro button buys inside the app, so no activity starts.
		shop.findViewById(R.id.shop_banner_pro_btn).performClick();
		AppHost.run(200);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("not available"));
		assertNull(AppHost.nextStarted());

		// Moving first launch 31 minutes back ends the offer: the timer hides, and the Pro button
		// opens the Pro app's store page with a referrer.
		prefs.edit().putLong(StaticHelper.PREF_COUNTDOWN_TIME_FIRST_LAUNCH, System.currentTimeMillis() - 31 * 60 * 1000L).commit();
		shop = openShop();
		assertEquals(View.GONE, shop.findViewById(R.id.shop_timer_aligner).getVisibility());
		shop.findViewById(R.id.shop_banner_pro_btn).performClick();
		assertEquals("market://details?id=" + StaticHelper.APP_PRO_PATH + "&referrer=utm_source%3Dpro_from_shop", AppHost.nextStarted().getDataString());
	}

	@Test
	public void aPaidStoreGrantsEachPackAndTheMenuShowsIt() throws Exception {
		IabHelper.setStoreAnswersPaid(true);
		ShopActivity shop = openShop();
		// Paid buys add up. Get-all disables demo projects but keeps the free version, ad-free
		// raises it to full with ads off, and Pro raises it to Pro.
		shop.findViewById(R.id.shop_banner_nodemo).performClick();
		AppHost.run(200);
		assertTrue(purchases.getBoolean(ShopHelper.pack_get_all, false));
		assertFalse(StaticHelper.isDemoProjectsEnabled());
		assertEquals(StaticHelper.VersionLight, StaticHelper.getVersion());

		shop.findViewById(R.id.shop_banner_adfree).performClick();
		AppHost.run(200);
		assertEquals(StaticHelper.VersionFull, StaticHelper.getVersion());
		assertFalse(StaticHelper.isAdEnabled());

		shop.findViewById(R.id.shop_banner_pro_btn).performClick();
		AppHost.run(200);
		assertEquals(StaticHelper.VersionPro, StaticHelper.getVersion());
		assertEquals(shop.getString(R.string.shop_message_success_bought_pro), ShadowToast.getTextOfLatestToast());

		// With Pro bought, the main menu hides the shop button (INVISIBLE), the offer banner and
		// the get-free button.
		MainMenuActivity menu = AppHost.openMainMenu();
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.main_menu_shop).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.banner_offer).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.banner_btn_getfree).getVisibility());
	}

	@Test
	public void openingTheShopRestoresWhatTheStoreSaysIsOwnedAndNothingElse() throws Exception {
		// Opening the shop while the store answers unpaid restores nothing.
		openShop();
		nothingGranted();

		IabHelper.setStoreAnswersPaid(true);
		openShop().findViewById(R.id.shop_banner_adfree).performClick();
		AppHost.run(200);
		// After a paid ad-free buy, the local flags are wiped and the version is reset. Only the
		// store's answer on the next opening can bring back the full upgrade, and Pro, which was
		// never bought, stays unset.
		purchases.edit().clear().commit();
		StaticHelper.setVersion(StaticHelper.VersionLight);
		openShop();
		assertTrue("the store's purchase is restored", purchases.getBoolean(ShopHelper.pack_upgrade_full, false));
		assertEquals(StaticHelper.VersionFull, StaticHelper.getVersion());
		assertFalse(purchases.getBoolean(ShopHelper.pack_upgrade_pro, false));
	}
}
