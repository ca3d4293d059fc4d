/*
 * Wraps the billing service returned by InAppBillingService.getInstance for the app's in-app
 * billing. Setup checks support, inventory queries collect owned purchases, the subscription flow
 * buys one sku, and consumption uses up a purchase. startSetup must run first, because it is the
 * only place that sets the service field; dispose clears it again. Inventory queries and
 * consumption run on new threads, while setup and the purchase flow run on the calling thread. In
 * every case the listener is posted to the main looper and is dropped if dispose has run by then.
 * Purchases count only when their data verifies against the app's public key.
 */
package com.welvivel.xivetv.billing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (version 3) through the Play billing service: set-up, the inventory of purchases,
 * subscription purchases (each checked against the app's key) and consumption. The work runs off the main thread and
 * every listener is called on the main thread.
 */
public class IabHelper {
    /**
     * Codes from 0 up are the billing service's own; the negative codes are the helper's, used
     * when a step fails around the service's answer.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;
    private final String signatureBase64;
    /**
     * Every listener is posted through this handler, so callers may touch views from their
     * callbacks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InAppBillingService service;
    private boolean debugLogging;
    /**
     * Set by startSetup from a second isBillingSupported check for "subs"; false until setup has
     * run.
     */
    private boolean subscriptionsSupported;
    /**
     * Set by dispose; callbacks posted afterwards check it and do nothing.
     */
    private boolean disposed;

    /** The key is the app's public key (base64, X.509), which checks every purchase's signature. */
    public IabHelper(Context context, String base64PublicKey) {
        // Keeps the application context rather than the one passed in, so the helper does not hold
        // an activity alive.
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    /** Whether the purchase data was signed with the app's key (SHA1withRSA); an unreadable key verifies nothing. */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded on every call. Any failure, from an unreadable key to a null
            // signature, lands in the catch and counts as not verified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The bytes checked are the UTF-8 encoding of the purchase data exactly as received;
            // data changed in any way, even reformatted, will not verify.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase signature not verified: " + e);
            return false;
        }
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        service = InAppBillingService.getInstance();
        String packageName = context.getPackageName();
        // Only the "inapp" check decides the result code. The "subs" check feeds
        // subscriptionsSupported alone, so setup can succeed while subscriptions are unavailable.
        int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
        subscriptionsSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
        final IabResult result = new IabResult(response,
                response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 is not available.");
        logDebug(result.toString());
        // Posted even though the work has already finished, so the listener always runs on the
        // main thread, after startSetup has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    listener.onIabSetupFinished(result);
                }
            }
        });
    }

    public boolean subscriptionsSupported() {
        return subscriptionsSupported;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    // Both purchase types go into the same Inventory, and each Purchase keeps its
                    // own type.
                    for (String type : new String[] {ITEM_TYPE_INAPP, ITEM_TYPE_SUBS}) {
                        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), type, null);
                        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // data and signatures are parallel lists: entry i of the signature list
                        // signs entry i of the data list.
                        for (int i = 0; i < data.size(); i++) {
                            // a purchase whose signature doesn't verify is not owned
                            if (verifyPurchase(data.get(i), signatures.get(i))) {
                                inventory.addPurchase(new Purchase(type, data.get(i)));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a list missing from the bundle, ends both loops and
                    // reports IABHELPER_BAD_RESPONSE; the listener still gets the purchases
                    // collected before it.
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory: " + e.getMessage());
                }
                // Copied to a final local because the posted Runnable can only capture effectively
                // final variables.
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed) {
                            listener.onQueryInventoryFinished(finalResult, inventory);
                        }
                    }
                });
            }
        }).start();
    }

    /** Buys a subscription; the listener gets the purchase, or a failure when the flow is cancelled. */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult result;
        Purchase purchase = null;
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_SUBS, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // A response other than OK yields no purchase. The service's cancel code becomes
                // IABHELPER_USER_CANCELLED, and any other code is passed on unchanged.
                result = new IabResult(response == InAppBillingService.RESULT_USER_CANCELED ? IABHELPER_USER_CANCELLED : response,
                        "Purchase flow ended without a purchase.");
            } else if (!verifyPurchase(buy.getString("INAPP_PURCHASE_DATA"), buy.getString("INAPP_DATA_SIGNATURE"))) {
                // Data that does not verify yields no Purchase, so the listener gets null with
                // IABHELPER_VERIFICATION_FAILED.
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + sku);
            } else {
                // Only this branch creates a Purchase; every other outcome hands the listener
                // null.
                purchase = new Purchase(ITEM_TYPE_SUBS, buy.getString("INAPP_PURCHASE_DATA"));
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            }
        } catch (Exception e) {
            // A null service, before setup or after dispose, also ends here as
            // IABHELPER_REMOTE_EXCEPTION.
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to launch the purchase flow: " + e.getMessage());
        }
        logDebug(result.toString());
        final IabResult finalResult = result;
        final Purchase finalPurchase = purchase;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    listener.onIabPurchaseFinished(finalResult, finalPurchase);
                }
            }
        });
    }

    /**
     * The billing service here answers the purchase flow itself, without an activity result, so no
     * result is the helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The purchase's token names what to consume; the service's code is reported as
                // is, with a message naming the sku.
                int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                final IabResult result = new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku()
                                : "Error consuming sku " + purchase.getSku());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener may be null: the consume still happens, and only the
                        // callback is skipped.
                        if (listener != null && !disposed) {
                            listener.onConsumeFinished(purchase, result);
                        }
                    }
                });
            }
        }).start();
    }

    public void dispose() {
        // Callbacks that were posted but have not run yet check this flag and are dropped.
        disposed = true;
        service = null;
    }
}
