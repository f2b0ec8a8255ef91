/* Stand-in for Google Play billing's inventory (part of the IabHelper stand-in): what the user
 * owns. */
package com.cynotro.rf.code.Shop.Billing_v3.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    Inventory(List<String> ownedSkus) {
        for (String sku : ownedSkus) {
            purchases.add(new Purchase(sku));
        }
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases);
    }
}
