/*
 * Exercises the subscription screen GoogleBillingActivity in a tablet configuration; before each
 * test the InAppBillingService singleton is reset and a user is logged in. openProducts waits
 * until the server's products are listed and the inventory query's progress dialog has closed;
 * product() then has the adapter build a row, so its upgrade button can be clicked. The purchase
 * tests check that an unpaid or unverified purchase changes neither Utility.isSubscribed nor the
 * "isSubscribed" preference and leaves the screen open.
 */
package com.welvivel.xivetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.longtailvideo.jwplayer.TestServer;
import com.welvivel.xivetv.utils.PreferenceManager;
import com.welvivel.xivetv.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SubscribeTest extends AppTestSupport {
  @Before
  public void setUp() throws Exception {
    // The billing service is a singleton, so purchases approved in one test would otherwise still
    // be in the inventory in the next.
    InAppBillingService.getInstance().reset();
    AppTestSupport.logIn(new Intent(), "anna@example.com", "anna1234");
  }

  /** The subscription screen with the server's products listed and the store's inventory queried. */
  private GoogleBillingActivity openProducts() {
    GoogleBillingActivity billing = Robolectric.buildActivity(GoogleBillingActivity.class).setup().get();
    ListView list = (ListView) billing.findViewById(R.id.subscription_list_view);
    // Waits for both conditions: the adapter is set, so products have arrived, and the newest
    // dialog is a ProgressDialog that is no longer showing, so the inventory query is done; the
    // instanceof test also rejects null or another dialog.
    TestServer.idleUntil(() -> list.getAdapter() != null && ShadowDialog.getLatestDialog() instanceof ProgressDialog
        && !ShadowDialog.getLatestDialog().isShowing());
    assertEquals("Getting subscription details", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    return billing;
  }

  private static View product(GoogleBillingActivity billing, int position) {
    ListView list = (ListView) billing.findViewById(R.id.subscription_list_view);
    // A null convertView makes the adapter build a fresh row on every call; its click listeners
    // work without the row being on screen.
    return list.getAdapter().getView(position, null, list);
  }

  @Test
  public void theSettingsMenuOffersSubscribing() {
    MainActivity main = (MainActivity) AppStartTest.startFromSplash();
    ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.listview);
    TestServer.idleUntil(() -> menu.getExpandableListAdapter() != null);
    // The entry at group 2, child 2 of the drawer menu must start the billing screen for a result
    // with REQUESTCODE_PURCHASE.
    menu.getExpandableListAdapter().getChildView(2, 2, false, null, menu).performClick();
    org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(GoogleBillingActivity.class.getName(), started.intent.getComponent().getClassName());
    assertEquals(MainActivity.REQUESTCODE_PURCHASE, started.requestCode);
  }

  @Test
  public void productsAreListedWithPriceAndPeriod() {
    GoogleBillingActivity billing = openProducts();
    View yearly = product(billing, 1);
    assertEquals("$49.99", ((TextView) yearly.findViewById(R.id.subscription_price1)).getText().toString());
    assertEquals("1 Year", ((TextView) yearly.findViewById(R.id.subscription_duration)).getText().toString());
  }

  @Test
  public void anUnpaidPurchaseEndsCancelledAndNothingIsStored() {
    GoogleBillingActivity billing = openProducts();
    // Both flags are cleared first, so any write by the purchase flow would show in the
    // assertions.
    Utility.isSubscribed = false;
    PreferenceManager.setBooleanPreference(billing, "isSubscribed", false);
    product(billing, 0).findViewById(R.id.subscription_btn_upgrade1).performClick();
    // One second of main-looper time lets the purchase flow run; nothing was approved, so it must
    // end with nothing stored.
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    assertFalse(Utility.isSubscribed);
    assertFalse(PreferenceManager.getBooleanPreference(billing, "isSubscribed"));
    assertFalse(billing.isFinishing());
    assertTrue(shadowOf(billing).getNextStartedActivity() == null);
  }

  @Test
  public void aPurchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
    GoogleBillingActivity billing = openProducts();
    // The next purchase is approved with this order id, but its signature fails verification, so
    // the app must refuse it.
    InAppBillingService.getInstance().approveNextPurchase("GPA.1234-5678");
    product(billing, 0).findViewById(R.id.subscription_btn_upgrade1).performClick();
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    assertFalse(Utility.isSubscribed);
    assertFalse(PreferenceManager.getBooleanPreference(billing, "isSubscribed"));
    assertFalse(billing.isFinishing());
    // nor is it taken from the inventory: opening the screen again consumes nothing
    openProducts();
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    // Using API version 3, the "subs" type and no continuation token, the inventory still holds
    // exactly one purchase, so the refused purchase was not consumed.
    assertEquals(1, InAppBillingService.getInstance().getPurchases(3, billing.getPackageName(), "subs", null)
        .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
    // and the server was told nothing
    AppTestSupport.logIn(new Intent(), "anna@example.com", "anna1234");
    assertFalse(Utility.isSubscribed);
  }

  @Test
  public void closeReturnsCancelled() {
    GoogleBillingActivity billing = openProducts();
    billing.findViewById(R.id.subsciption_close).performClick();
    assertTrue(billing.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
  }
}
