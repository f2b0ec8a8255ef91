/* Stand-in for Amazon In-App Purchasing. There is no Amazon store here: nothing is owned, every
 * purchase request fails, and the history holds no receipts. Answers come later on the main
 * thread, through the registered observer. */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public class PurchasingManager {
    private static final AtomicInteger requests = new AtomicInteger();
    private static BasePurchasingObserver observer;

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    /**
     * Amazon's SDK answers this request through the observer's onGetUserIdResponse, but this stub
     * posts no answer at all and only returns the new request id.
     */
    public static String initiateGetUserIdRequest() {
        return nextRequestId();
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = nextRequestId();
        post(new Runnable() {
            @Override
            public void run() {
                observer.onPurchaseResponse(new PurchaseResponse(requestId,
                        PurchaseResponse.PurchaseRequestStatus.FAILED, null));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        final String requestId = nextRequestId();
        post(new Runnable() {
            @Override
            public void run() {
                observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                        PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                        Collections.<Receipt>emptySet()));
            }
        });
        return requestId;
    }

    private static String nextRequestId() {
        return "request-" + requests.incrementAndGet();
    }

    private static void post(final Runnable answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (observer != null) {
                    answer.run();
                }
            }
        });
    }
}
