/*
 * Parses one purchase's JSON once, in the constructor, into final fields, and keeps the raw text
 * and item type only for toString. Malformed JSON makes the constructor throw JSONException, so no
 * half-built Purchase exists.
 */
package com.welvivel.xivetv.billing.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, from the purchase data the billing service returns.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        // optString gives an empty string, not null, for a missing key, so each getter returns ""
        // when its field is absent.
        orderId = json.optString("orderId");
        sku = json.optString("productId");
        developerPayload = json.optString("developerPayload");
        // Reads "token" and falls back to "purchaseToken" when "token" is absent; with neither key
        // the token is empty.
        token = json.optString("token", json.optString("purchaseToken"));
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
