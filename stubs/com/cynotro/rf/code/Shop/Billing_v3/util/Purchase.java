/* Stand-in for Google Play billing's purchase (part of the IabHelper stand-in): an owned SKU. */
package com.cynotro.rf.code.Shop.Billing_v3.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
