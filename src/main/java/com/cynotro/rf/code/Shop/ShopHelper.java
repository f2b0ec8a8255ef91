/*
 * Routes in-app purchases to one of two billing back ends and turns a completed purchase into
 * unlocked features. In Google mode the constructor sets up ShopHelperIABv3, and sendBuyRequest
 * and onActivityResult go through it. Otherwise onStart registers an Amazon PurchasingManager
 * observer, whose AsyncTasks post buyByItemId to the UI thread for entitled receipts. The unlock
 * methods store the SKU as a true flag in obscured preferences and adjust StaticHelper state.
 */
package com.cynotro.rf.code.Shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.cynotro.rf.code.Data.Help.DataHelper;
import com.cynotro.rf.code.Data.ObscuredSharedPreferences;
import com.cynotro.rf.code.Shop.Billing_v3.code.ShopHelperIABv3;
import com.cynotro.rf.code.Shop.Billing_v3.util.IabHelper;
import com.cynotro.rf.code.Social.facebook.SDK.Util;
import com.cynotro.rf.code.Util.CountDownManager;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.version.normal.R;
import com.cynotro.rf.version.normal.StaticHelper;

public class ShopHelper{
	//FOR AMAZON	
	AmazonPurchasingObserver amazonPurchasingObserver;
	public ShopPurchaseObserver purchaseObserver;
	/**
	 * Request code passed to the v3 helper's buy; the reply comes back through onActivityResult.
	 */
	public static final int StandartBuyRequest = 1010101;
	public static final String pack_weapon = "pack_weapon1";
	public static final String pack_horror = "pack_horror1";
	public static final String pack_evil = "pack_evil1";
	public static final String pack_halloween = "pack_halloween1";
	public static final String pack_get_all = "pack_get_all";
	public static final String pack_upgrade_pro = "pack_upgrade_pro";
	public static final String pack_upgrade_full = "pack_upgrade_full";
	
	/**
	 * Name of the preferences file that the static unlock methods wrap in
	 * ObscuredSharedPreferences.
	 */
	public static final String ShopHelperPres = "ShopHelperPres";

	Activity activity;
	public void initDBUI(Activity activity){
		StaticHelper.InitAppData();
	}

	ShopHelperIABv3 shopHelperIABv3;
	public ShopHelper(Activity activity){
		this.activity = activity;
		initDBUI(this.activity);
		if (purchaseObserver!=null)
			destroy();
		// Once upgradeToPro has set version 4, no v3 helper is created, and a later Google-mode
		// sendBuyRequest shows the billing-not-supported alert instead of buying.
		if (StaticHelper.isGoogleMode()&&StaticHelper.getVersion()!=4){
			shopHelperIABv3 = new ShopHelperIABv3();
			shopHelperIABv3.init(activity);
		}
	}
	public void onStart(Activity activity){
		// The observer must be registered before any Amazon request, or responses never reach the
		// handlers below.
		if (!StaticHelper.isGoogleMode()){
			amazonPurchasingObserver = new AmazonPurchasingObserver(activity);
	        PurchasingManager.registerObserver(amazonPurchasingObserver);  
	        
		    // Read from the activity's own preferences, not the ShopHelperPres file. Until a
		    // purchase-updates response succeeds and sets it, every onStart asks for updates from
		    // Offset.BEGINNING.
		    boolean db_initialized = activity.getPreferences(Context.MODE_PRIVATE).getBoolean(ShopPurchaseObserver.DB_INITIALIZED, false);
	        if(!db_initialized){ 
	        	PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);      
	        }   
		}
	}
	/**
	 * With the countdown enabled, the pro SKU is bought in-app. Otherwise the pro app's store page
	 * opens, chosen by the GoogleMode resource rather than isGoogleMode. Any failure to start the
	 * activity is swallowed.
	 */
	public void upgradePro(SharedPreferences pres){
		if (CountDownManager.countDownEnabled(activity,pres)){
			sendBuyRequest(pack_upgrade_pro);
		} else try {
			if (activity.getResources().getBoolean(R.bool.GoogleMode))
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+StaticHelper.APP_PRO_PATH+"&referrer=utm_source%3Dpro_from_shop")));
			else
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+StaticHelper.APP_PRO_PATH)));
		} catch (Throwable t){}
	}
	/**
	 * Without a connection it only shows an alert. The Amazon request returns its result
	 * asynchronously to onPurchaseResponse.
	 */
	public void sendBuyRequest(String sku){
		DataHelper.getExtStorageState();
		if (!ViewHelper.CheckInternetConnection(activity)) {
			Util.showAlert(activity, activity.getString(R.string.system_warning), activity.getString(R.string.system_message_check_internet_connection));
		} else {
			if (StaticHelper.isGoogleMode()){
				if (shopHelperIABv3!=null)
					shopHelperIABv3.buy(activity,sku, StandartBuyRequest);
				else ViewHelper.showAlertBillingNotSupported(this.activity);
			}
			else PurchasingManager.initiatePurchaseRequest(sku);
		}
	}

	/**
	 * As an inner class it acts on ShopHelper's activity field, not on the activity passed to its
	 * own constructor.
	 */
	public class AmazonPurchasingObserver extends BasePurchasingObserver {
		private static final String TAG = "Amazon-IAP";

	    public AmazonPurchasingObserver(Activity activity) {
	        super(activity);
	    }
	    @Override
	    public void onSdkAvailable(boolean isSandboxMode) {
	        Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
	        PurchasingManager.initiateGetUserIdRequest();
	    }
	    @Override
	    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
	        Log.v(TAG, "onPurchaseResponse recieved");
	        Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
	        // The response is handled on a background AsyncTask; UI work from there is posted back
	        // with runOnUiThread.
	        new PurchaseAsyncTask().execute(purchaseResponse);
	    }
	    @Override
	    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
	        Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
	        Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
	        Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());
	
	        new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
	    }
	    
	    
	    /**
	     * Returns true for SUCCESSFUL and ALREADY_ENTITLED and false for FAILED and INVALID_SKU.
	     * Only an ENTITLED receipt unlocks anything, and onPostExecute does nothing with the
	     * result.
	     */
	    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
	    	@Override
	        protected Boolean doInBackground(final PurchaseResponse... params) {
	            Boolean status = false;
	            final PurchaseResponse purchaseResponse = params[0];
	            switch (purchaseResponse.getPurchaseRequestStatus()) {
	
	            case SUCCESSFUL:
	            	final Receipt receipt = purchaseResponse.getReceipt();
	
	                switch (receipt.getItemType()) {
	                    
	                    case ENTITLED:
	                    	// buyByItemId disables ads and may toast, so it is posted from the
	                    	// background thread to the UI thread.
	                    	activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									buyByItemId(activity,receipt.getSku(),true);
								}
							});
	                        break;
	                    
	                }
	                status = true;
	                break;
	            
	            // An already-entitled reply unlocks nothing here and just reports true.
	            case ALREADY_ENTITLED:
	            	purchaseResponse.getRequestId();
	                status = true;
	                break;
	            case FAILED:
	            	activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
					        Toast.makeText(activity,activity.getString(R.string.system_amazon_billing_failed),Toast.LENGTH_LONG).show();
						}
					});
	                status = false;
	                break;
	            case INVALID_SKU:
	                status = false;
	                break;
	            }
	            return status;
	        }
	        @Override
	        protected void onPostExecute(Boolean status) {
	            super.onPostExecute(status);
	        }
	    }
	    
	    /**
	     * Unlocks every ENTITLED receipt in a successful response, then sets DB_INITIALIZED so
	     * onStart stops requesting a full history. A status other than SUCCESSFUL or FAILED
	     * returns false and leaves the flag unset.
	     */
	    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
	        @Override
	        protected Boolean doInBackground(final PurchaseUpdatesResponse... params) {
	            Boolean success = false;
	            final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
	            switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
	            case SUCCESSFUL:
	                for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
	                    switch (receipt.getItemType()) {
	                        case ENTITLED:
	                        	
	                        	activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										buyByItemId(activity, receipt.getSku(),true);
									}
								});
	                            break;
	
	                        default:  ;
	                            break;    
	                    }
	                }
	                // Set this value to true on Shared Preferences.
	                SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
	                final SharedPreferences.Editor edit = prefs.edit();
	                edit.putBoolean(ShopPurchaseObserver.DB_INITIALIZED, true);
	                // commit writes synchronously, which is acceptable because this runs off the
	                // UI thread.
	                edit.commit();
	                success = true;
	                break;
	            case FAILED:
	            	activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
					        Toast.makeText(activity,activity.getString(R.string.system_amazon_billing_failed),Toast.LENGTH_LONG).show();
						}
					});
	                success = false;
	                break;    
	            }
	            return success;
	        }
	        
	        @Override
	        protected void onPostExecute(Boolean success) {
	            super.onPostExecute(success);
	            if(success){
	            	
	            }
	        }
	    }
	}
	/**
	 * Holds only constants; DB_INITIALIZED is the preference key used by onStart and
	 * PurchaseUpdatesAsyncTask.
	 */
	public class ShopPurchaseObserver{
		public final static String TAG = "PurchaseObserver";

		public final static String DB_INITIALIZED = "db_initialized";

	}

	public static void buyAllPackages(final Context context){
		SharedPreferences pres = new ObscuredSharedPreferences(context, context.getSharedPreferences(ShopHelperPres, Context.MODE_PRIVATE));
		// The flag is committed before InitAppData runs, then content packages are enabled and
		// demo projects disabled.
		pres.edit().putBoolean(pack_get_all, true).commit();
		StaticHelper.InitAppData();
		StaticHelper.setContentPackagesAvailable(true);
		StaticHelper.setDemoProjectsEnabled(false);
	}
	public static void upgradeToFull(final Context context){
		SharedPreferences pres = new ObscuredSharedPreferences(context, context.getSharedPreferences(ShopHelperPres, Context.MODE_PRIVATE));
		pres.edit().putBoolean(pack_upgrade_full, true).commit();
		StaticHelper.InitAppData();
		StaticHelper.setVersion(2);
	}
	public static void upgradeToPro(final Context context){
		SharedPreferences pres = new ObscuredSharedPreferences(context, context.getSharedPreferences(ShopHelperPres, Context.MODE_PRIVATE));
		pres.edit().putBoolean(pack_upgrade_pro, true).commit();
		StaticHelper.InitAppData();
		StaticHelper.setVersion(4);
	}
	public void destroy(){
		if (shopHelperIABv3!=null)
			shopHelperIABv3.destroy();
	}
	/**
	 * Returns false only when a v3 helper and its IabHelper exist and handleActivityResult reports
	 * the result unhandled. It returns true in every other case, including Amazon mode with no
	 * helper.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (shopHelperIABv3!=null){
			IabHelper ih = shopHelperIABv3.getIabHelper();
			if (ih!=null) 
				if (!ih.handleActivityResult(requestCode, resultCode, data))
					return false;
		}
		return true;
	}
	/**
	 * Compares itemId against exactly three SKUs; any other string, such as pack_weapon, changes
	 * nothing. Pro and full also disable the ad in mainRLayout, while pack_get_all does not.
	 * Toasts are shown only when needToastMsg is true and are posted to the UI thread.
	 */
	public static void buyByItemId(final Activity activity,String itemId,boolean needToastMsg){
		if (itemId.equals(pack_upgrade_pro)){
			upgradeToPro(activity);
			StaticHelper.disableAd(activity, R.id.mainRLayout);
			if (needToastMsg)
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity,activity.getString(R.string.shop_message_success_bought_pro),Toast.LENGTH_LONG).show();
					}
				});
		}else
		if (itemId.equals(pack_upgrade_full)){
			upgradeToFull(activity);
			StaticHelper.disableAd(activity, R.id.mainRLayout);
			if (needToastMsg)
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity,activity.getString(R.string.shop_message_success_bought_full),Toast.LENGTH_LONG).show();
					}
				});
		}else
		if (itemId.equals(pack_get_all)){
			buyAllPackages(activity);
			if (needToastMsg)
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {			
						Toast.makeText(activity,activity.getString(R.string.shop_message_success_bought),Toast.LENGTH_LONG).show();
					}
				});
		}
	}
}
