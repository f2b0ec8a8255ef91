/*
 * Sells the packs through ShopHelper: each banner click sends a buy request for its sku, and the
 * store's replies come back in onActivityResult, which offers them to ShopHelper first. An
 * incoming sku extra selects its banner and starts that purchase at once. While CountDownManager
 * reports the limited offer as running, a timer on the Pro banner counts down; onDestroy stops it
 * and releases the helper.
 */
package com.cynotro.rf.version.normal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynotro.rf.code.Shop.ShopHelper;
import com.cynotro.rf.code.Util.CountDownManager;
import com.cynotro.rf.code.Util.ViewHelper;

/**
 * The packs for sale. Each buy goes through ShopHelper to the store, and the store's answers come
 * back through onActivityResult. Opening the shop also restores what the store says is owned.
 */
public class ShopActivity extends BaseRewardsActivity {
	private ShopHelper shopHelper;
	private SharedPreferences prefs;
	private CountDownManager countDownManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.shop_activity);
		ViewHelper.applyCustomFont((android.view.ViewGroup) findViewById(R.id.mainRLayout), ViewHelper.CreateMainFont(getAssets()));

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		shopHelper = new ShopHelper(this);
		// onStart runs before any click listener is set, so the helper is started before a buy
		// request can be sent.
		shopHelper.onStart(this);

		findViewById(R.id.shop_banner_pro_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shopHelper.upgradePro(prefs);
			}
		});
		buyOnClick(R.id.shop_banner_adfree, ShopHelper.pack_upgrade_full);
		buyOnClick(R.id.shop_banner_nodemo, ShopHelper.pack_get_all);

		showCountDown();

		String sku = getIntent().getStringExtra(StaticHelper.BUNDLE_GetJarId);
		// equals is called on the constant, so a missing extra (null) matches neither pack and the
		// screen only shows the shop.
		if (ShopHelper.pack_upgrade_full.equals(sku)) {
			findViewById(R.id.shop_banner_adfree).setSelected(true);
			shopHelper.sendBuyRequest(sku);
		} else if (ShopHelper.pack_get_all.equals(sku)) {
			findViewById(R.id.shop_banner_nodemo).setSelected(true);
			shopHelper.sendBuyRequest(sku);
		}
	}

	private void buyOnClick(int viewId, final String sku) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shopHelper.sendBuyRequest(sku);
			}
		});
	}

	/**
	 * While the limited offer runs, the Pro pack shows the time left.
	 */
	private void showCountDown() {
		final View countdown = findViewById(R.id.shop_timer_aligner);
		final TextView timer = (TextView) findViewById(R.id.countdown_text_2);
		// With the offer off, the timer is hidden and countDownManager stays null, which onDestroy
		// checks for.
		if (!CountDownManager.countDownEnabled(this, prefs)) {
			countdown.setVisibility(View.GONE);
			return;
		}
		countDownManager = new CountDownManager();
		countDownManager.start(this, new CountDownManager.ICountDown() {
			@Override
			public void onFinish() {
				runOnUiThread(new Runnable() {
					public void run() {
						countdown.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onTick(final String strM, final String strC) {
				// runOnUiThread runs at once on the main thread and otherwise posts the work
				// there, so the view is only changed on that thread; for example "04" and "59"
				// show as 04:59.
				runOnUiThread(new Runnable() {
					public void run() {
						timer.setText(strM + ":" + strC);
					}
				});
			}
		}, prefs);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ShopHelper returns false for results it does not handle, and only those go on to the
		// Activity.
		if (!shopHelper.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		if (countDownManager != null) {
			countDownManager.stop();
		}
		shopHelper.destroy();
		super.onDestroy();
	}
}
