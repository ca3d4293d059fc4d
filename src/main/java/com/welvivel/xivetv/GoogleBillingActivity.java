/*
 * Shows the store's subscription plans and runs an in-app billing purchase for the plan the user
 * picks. onCreate asks the server for the plan list, and onServiceResponse fills productsList from
 * the reply and builds the SKU array. It then calls loadInAppPurchase, which creates mHelper and
 * queries inventory once setup succeeds. onBuyPackageButtonClicked starts the purchase flow with a
 * fresh random payload, and mPurchaseFinishedListener checks that payload, records the
 * subscription, posts it to the server and consumes the purchase. mHelper exists only after the
 * plan list arrives, so onActivityResult and purchase launches depend on that reply having come
 * first.
 */
package com.welvivel.xivetv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.welvivel.xivetv.VOs.SubscriptionProducts;
import com.welvivel.xivetv.adapters.SubscriptionListAdapter;
import com.welvivel.xivetv.billing.utils.IabHelper;
import com.welvivel.xivetv.billing.utils.IabResult;
import com.welvivel.xivetv.billing.utils.Inventory;
import com.welvivel.xivetv.billing.utils.Purchase;
import com.welvivel.xivetv.interfaces.OnServiceResponseListener;
import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.utils.Utility;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both server replies come back through onServiceResponse, told apart by the request codes 35
 * (plan list) and 36 (subscription post).
 */
public class GoogleBillingActivity extends Activity implements OnServiceResponseListener{

	private IabHelper mHelper;
	private ProgressDialog mDialog;
	/**
	 * SKU of the purchase most recently launched; a finished purchase is consumed only when its
	 * SKU matches this one.
	 */
	private String SKU_PURCHASED;
	private ListView subscriptionList;
	private final String TAG = "GoogleBillingActivity";
	/**
	 * Random string sent with the purchase and compared in verifyDeveloperPayload; it is replaced
	 * on each buy click.
	 */
	private String mPayload;
	private final ArrayList<SubscriptionProducts> productsList = new ArrayList<SubscriptionProducts>();
	private static final String APP_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Static, so one value is shared by every instance; it is sent as subscriptionId when a
	 * purchase is reported and is 0 unless assigned.
	 */
	public static int subscriptionId=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subscription);
		subscriptionList = (ListView) findViewById(R.id.subscription_list_view);
		// Request code 35 makes onServiceResponse parse this reply as the plan list; the empty
		// JSONObject is the GET body.
		new AsyncTaskService(GoogleBillingActivity.this, "subscriptionlist", 35, AsyncTaskService.MODE.GET).execute(new JSONObject());
		((MainControllerApplication) getApplication()).sendScreenNameGA("Subscription Screen");
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mHelper is assigned only in loadInAppPurchase, so this needs the plan list to have
		// loaded first; results the helper recognises stop here and all others get the default
		// handling.
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.i(TAG, "onActivityResult handled by IABUtil.");
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	private void loadInAppPurchase(String[] moreSkus) {
		String base64EncodedPublicKey = APP_KEY;
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				// The null check covers the activity being destroyed before setup finishes, since
				// onDestroy sets mHelper to null.
				if (!result.isSuccess() || mHelper == null) {
		            return;
		        }
		        Log.d(TAG, "Setup successful. Querying inventory. : "+mHelper.subscriptionsSupported());
		        mDialog = ProgressDialog.show(GoogleBillingActivity.this, "", "Getting subscription details");
		        // true asks for item details as well as purchases for the SKUs in moreSkus; the
		        // progress dialog stays up until mGotInventoryListener runs.
		        mHelper.queryInventoryAsync(true, Arrays.asList(moreSkus), mGotInventoryListener);
		    }   
		});
	}

	private final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// The dialog is dismissed and nulled first, so it closes whether or not the query
			// succeeded.
			if(mDialog != null)
			{
				mDialog.dismiss();
				mDialog = null;
			}
			if (!result.isFailure()) {
	        	// An owned monthly subscription found in inventory is consumed with a null
	        	// listener, so the result of that consumption is not observed.
	        	if(inventory.hasPurchase(Utility.SKU_SUB_MONTHLY)) mHelper.consumeAsync(inventory.getPurchase(Utility.SKU_SUB_MONTHLY), null);
	        }
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subsciption_close:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	public void onBuyPackageButtonClicked(String sku) {
		// Builds a 36-character payload from the symbols alphabet, so it contains only digits and
		// lowercase letters.
		RandomString randomString = new RandomString(36);		
		mPayload = randomString.nextString(); 
		SKU_PURCHASED = sku;
		// 10001 is the request code this flow returns with, which reaches
		// mHelper.handleActivityResult through onActivityResult.
		mHelper.launchSubscriptionPurchaseFlow(this, sku, 10001, mPurchaseFinishedListener, mPayload);
	}

	private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			
			// A purchase counts only if billing reported success and its payload equals the one
			// generated in onBuyPackageButtonClicked.
			if (!result.isFailure() && verifyDeveloperPayload(purchase)) {
				Log.d(TAG, "Purchase successful.");
				if(purchase != null ) {
					try
					{
						JSONObject jsonObj=new JSONObject();
						jsonObj.put("userId", Utility.USERID);
						jsonObj.put("subscriptionId", subscriptionId);
						jsonObj.put("paymentId", purchase.getOrderId());
						SimpleDateFormat formate=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
						jsonObj.put("startDate", formate.format(new Date()));
						// The subscribed flag is set in preferences and in Utility before the
						// server post, so it stays set even if the post fails.
						Utility.setBooleanPreference(GoogleBillingActivity.this, "isSubscribed", true);
						Utility.isSubscribed = true;
						// Posts with code 36; the 200 reply is handled in onServiceResponse, which
						// moves to the main screen.
						setSubscription(jsonObj);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				
				// Only the SKU this activity launched is consumed.
				if (purchase.getSku().equals(SKU_PURCHASED)) {
					Log.d(TAG, "Purchase is "+SKU_PURCHASED+". Starting consumption.");
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			}
		}
	};
	
	private final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			
			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
			}
		}
	};

	/**
	 * Compares the payload carried back by the purchase with mPayload using equals.
	 */
	private boolean verifyDeveloperPayload(Purchase p) {
	    String payload = p.getDeveloperPayload();
	    return payload.equals(mPayload);
	}

	public final class SessionIdentifierGenerator {
		private final SecureRandom random = new SecureRandom();

		public String nextSessionId() {
			return new BigInteger(130, random).toString(32);
		}
	}

	private void setSubscription(JSONObject obj) {
		new AsyncTaskService(GoogleBillingActivity.this, "subscription", 36, AsyncTaskService.MODE.POST).execute(obj);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			Log.d(TAG, "Destroying helper.");
			if (mHelper != null) {
				mHelper.dispose();
			}
			mHelper = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Alphabet for RandomString: indexes 0–9 hold '0'–'9' and 10–35 hold 'a'–'z'; for example,
	 * index 10 gives 'a'+0 = 'a' and index 35 gives 'z'.
	 */
	private static final char[] symbols = new char[36];

	static {
	  for (int idx = 0; idx < 10; ++idx)
	    symbols[idx] = (char) ('0' + idx);
	  for (int idx = 10; idx < 36; ++idx)
	    symbols[idx] = (char) ('a' + idx - 10);
	}

	public class RandomString {
	  private final Random random = new SecureRandom();

	  /**
	   * buf is reused, so each nextString call overwrites it before copying it into a new String.
	   */
	  private final char[] buf;

	  public RandomString(int length) {
	    // Lengths below 1 are rejected.
	    if (length < 1)
	      throw new IllegalArgumentException("length < 1: " + length);
	    buf = new char[length];
	  }

	  public String nextString() {
	    for (int idx = 0; idx < buf.length; ++idx) 
	      buf[idx] = symbols[random.nextInt(symbols.length)];
	    return new String(buf);
	  }
	}
	@Override
	public void onServiceResponse(StringBuilder result, int responseCode) {
		try {
			JSONObject obj=new JSONObject(result.toString());
			// Only replies whose JSON has responseCode 200 are acted on; any other code, and any
			// parse error, is dropped by the empty catch.
			if (obj.getInt("responseCode")==200) {
				if (responseCode==35) {
					JSONArray array=obj.getJSONArray("responseData");
					SubscriptionProducts products;
					for (int i = 0; i < array.length(); i++) {
						products=new SubscriptionProducts();
						// Each entry must have all six keys; a missing key throws and ends
						// processing, leaving the earlier entries in productsList.
						products.setAndriodStoreId(array.getJSONObject(i).getString("andriodStoreId"));
						products.setIphoneStoreId(array.getJSONObject(i).getString("iphoneStoreId"));
						products.setPeriod(array.getJSONObject(i).getString("subscriptionDuration"));
						products.setPrice(array.getJSONObject(i).getString("amount"));
						products.setSubscriptionDescription(array.getJSONObject(i).getString("subscriptionDescription"));
						products.setSubscription(array.getJSONObject(i).getInt("subscriptionId"));
						productsList.add(products);
					}
					// The SKU array keeps productsList order; for example, three plans give a
					// three-element array for the inventory query.
					String[] moreSkus=new String[productsList.size()];
					for (int i = 0; i < productsList.size(); i++) {
						moreSkus[i]=productsList.get(i).getAndriodStoreId();
					}
					// Starting billing setup here is what creates mHelper.
					loadInAppPurchase(moreSkus);
					subscriptionList.setAdapter(new SubscriptionListAdapter(GoogleBillingActivity.this, productsList));
				}
				else if(responseCode==36){
					if (Utility.isTablet(getApplicationContext())) {
						Intent i=new Intent(GoogleBillingActivity.this,MainActivity.class);
						// Tablets and phones have different main activities; CLEAR_TOP removes the
						// activities above an existing instance of the target in the task.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					} else {
						Intent i=new Intent(GoogleBillingActivity.this,MainActivityPhone.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}
				}
			}
		} catch (Exception e) {
		}
	
	}
	@Override
	public void onServiceError() {
		
	}


}
