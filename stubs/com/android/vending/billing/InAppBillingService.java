/*
 * Stand-in for the Google Play billing service (a billing service, not rebuilt here). It answers
 * unpaid: it owns no purchases and every purchase flow ends cancelled (response 1), unless a
 * test's own call arms one purchase with approveNextPurchase; it signs nothing, so the app's
 * signature check refuses that purchase. Only the calls IabHelper makes.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final InAppBillingService INSTANCE = new InAppBillingService();
    /** Purchase data (JSON) by purchase token. */
    private final Map<String, String> owned = new LinkedHashMap<>();
    private String armedOrderId;

    public static InAppBillingService getInstance() {
        return INSTANCE;
    }

    /** Test only: the next purchase flow completes, with this order id. */
    public synchronized void approveNextPurchase(String orderId) {
        armedOrderId = orderId;
    }

    /** Test only: forgets every purchase. */
    public synchronized void reset() {
        owned.clear();
        armedOrderId = null;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws JSONException {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String purchase : owned.values()) {
            if (type.equals(new JSONObject(purchase).optString("itemType"))) {
                skus.add(new JSONObject(purchase).getString("productId"));
                data.add(purchase);
                signatures.add("");
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    /** Runs the purchase flow at once: cancelled, or the armed purchase's data. */
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws JSONException {
        Bundle result = new Bundle();
        if (armedOrderId == null) {
            result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return result;
        }
        String token = "token-" + armedOrderId;
        String purchase = new JSONObject().put("orderId", armedOrderId).put("packageName", packageName)
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", developerPayload).put("purchaseToken", token).put("itemType", type).toString();
        armedOrderId = null;
        owned.put(token, purchase);
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putString("INAPP_PURCHASE_DATA", purchase);
        result.putString("INAPP_DATA_SIGNATURE", "");
        return result;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
