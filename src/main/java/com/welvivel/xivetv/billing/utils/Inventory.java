/*
 * Keeps owned purchases in a map keyed by SKU, which callers query by SKU; only code in this
 * package can add to it.
 */
package com.welvivel.xivetv.billing.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /**
     * A second purchase with the same SKU replaces the first.
     */
    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
