/* Stand-in for Amazon In-App Purchasing's receipt of an owned item. */
package com.amazon.inapp.purchasing;

public class Receipt {
    public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

    private final String sku;
    private final ItemType itemType;

    public Receipt(String sku, ItemType itemType) {
        this.sku = sku;
        this.itemType = itemType;
    }

    public String getSku() {
        return sku;
    }

    public ItemType getItemType() {
        return itemType;
    }
}
