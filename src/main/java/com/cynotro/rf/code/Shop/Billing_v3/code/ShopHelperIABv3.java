/*
 * Runs in-app billing through one IabHelper held in mHelper. init creates the helper and starts
 * setup. Once setup succeeds, it queries the inventory and passes each owned purchase's SKU to
 * ShopHelper.buyByItemId. buy launches a purchase flow on that same helper and, on success, passes
 * the bought SKU to the same call. buy works only between init and destroy: otherwise the null
 * helper throws inside buy's try and the failure toast is shown.
 */
package com.cynotro.rf.code.Shop.Billing_v3.code;

import java.util.List;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.cynotro.rf.code.Shop.Billing_v3.util.IabHelper;
import com.cynotro.rf.code.Shop.Billing_v3.util.IabResult;
import com.cynotro.rf.code.Shop.Billing_v3.util.Inventory;
import com.cynotro.rf.code.Shop.Billing_v3.util.Purchase;
import com.cynotro.rf.code.Shop.ShopHelper;
import com.cynotro.rf.version.normal.R;
import com.cynotro.rf.version.normal.ShopActivity;

public class ShopHelperIABv3 {
	IabHelper		mHelper;

	public final String public_key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	public static final String DB_INITIALIZED = "db_initialized";
	private static final String TAG = "helgames_rotten_friends.inappbilling";

	public IabHelper getIabHelper() {
		return mHelper;
	}

	public void destroy() {
		try {
			if (mHelper != null)
				mHelper.dispose();
			// Cleared outside the null check, so a second destroy call skips dispose.
			mHelper = null;
		} catch (Exception e) {

		}
	}

	public void init(final Activity context) {
		mHelper = new IabHelper(context, public_key);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// Failure is shown to the user only when the caller is a ShopActivity; from any
				// other activity a failed setup matches neither branch and nothing happens.
				if (!result.isSuccess() && context instanceof ShopActivity) {
					Log.d(TAG, "In-app Billing setup failed: " + result);
					Toast.makeText(context, context.getString(R.string.system_billing_failed) + " " + result, Toast.LENGTH_LONG).show();
				} else if (result.isSuccess()) {
					Log.d(TAG, "In-app Billing is set up OK");

					try {
						mHelper.queryInventoryAsync(false, null, new IabHelper.QueryInventoryFinishedListener() {

									@Override
									public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
										if (result.isSuccess()) {
											// Owned purchases are replayed here; the third
											// argument to buyByItemId is true only when the caller
											// is a ShopActivity, while buy below always passes
											// true.
											List<Purchase> list = inventory.getAllPurchases();
											for (Purchase p : list) {
												if (p != null)
													ShopHelper.buyByItemId(context, p.getSku(), context != null && context instanceof ShopActivity);
											}
										} else {
											Toast.makeText(context, result + "", Toast.LENGTH_LONG).show();
										}

									}

								});
					} catch (Exception ex) {
						Toast.makeText(context, context.getString(R.string.system_billing_failed), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	public void buy(final Activity activity, String itemId, int requestCode) {
		try {
			mHelper.launchPurchaseFlow(activity, itemId, requestCode, new IabHelper.OnIabPurchaseFinishedListener() {

						@Override
						public void onIabPurchaseFinished(IabResult result, Purchase info) {
							if (result.isFailure()) {
								// Any failure other than response -1005 is shown as the result
								// text; -1005 ends the flow without a message.
								if (result.getResponse() != -1005) {
									Toast.makeText(activity,
											result + "", Toast.LENGTH_LONG).show();
								}
							} else if (result.isSuccess()) {
								ShopHelper.buyByItemId(activity, info.getSku(), true);
							}

						}
					}
					
					);
		} catch (Exception ex) {
			Toast.makeText(activity, activity.getString(R.string.system_billing_failed), Toast.LENGTH_LONG).show();
		}
	}
}
