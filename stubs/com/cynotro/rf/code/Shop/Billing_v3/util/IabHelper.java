/* Stand-in for Google Play in-app billing behind IabHelper. There is no Play store here: setup
 * succeeds, the user owns nothing, and every purchase fails with "billing unavailable" (not as a
 * cancel). Only a test's own call to setStoreAnswersPaid(true) makes a purchase go through and
 * stay owned. Answers come on the main thread. */
package com.cynotro.rf.code.Shop.Billing_v3.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final List<String> ownedSkus = new ArrayList<String>();
    private static boolean storeAnswersPaid;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: makes the store stand-in answer purchases as paid. */
    public static synchronized void setStoreAnswersPaid(boolean paid) {
        storeAnswersPaid = paid;
        if (!paid) {
            ownedSkus.clear();
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (IabHelper.class) {
            inventory = new Inventory(ownedSkus);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * No setup check in this stub; IabHelper throws IllegalStateException before setup has
     * finished.
     */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener) {
        final boolean paid;
        synchronized (IabHelper.class) {
            paid = storeAnswersPaid;
            if (paid && !ownedSkus.contains(sku)) {
                ownedSkus.add(sku);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing is not available here"), null);
                }
            }
        });
    }

    /** No purchase flow runs through an activity here, so no result is billing's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false in this stub; IabHelper returns true for its own purchase request code.
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void post(final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    answer.run();
                }
            }
        });
    }
}
