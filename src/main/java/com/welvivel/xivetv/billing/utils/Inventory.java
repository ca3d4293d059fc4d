package com.welvivel.xivetv.billing.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned and the product details, by SKU.
 */
public class Inventory {
    private final Map<String, String> skuDetails = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public String getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(String sku, String details) {
        skuDetails.put(sku, details);
    }
}
