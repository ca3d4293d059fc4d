/*
 * Acts as the process-wide Application: on creation it sets the shared image size, opens the
 * DatabaseManager and builds the Twitter OAuth consumer and provider, then publishes itself
 * through a static reference read by getInstance and the analytics helpers. Screens use it to
 * check connectivity, show error banners through one reused ErrorView, and keep request and user
 * OAuth tokens in SharedPreferences. Every screen-view and event hit goes through one lazily
 * created Tracker, so those calls work only after onCreate has set the static instance.
 */
package com.welvivel.xivetv;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvivel.xivetv.customview.ErrorView;
import com.welvivel.xivetv.model.DatabaseManager;
import com.welvivel.xivetv.twitter.DefaultKeysProvider;
import com.welvivel.xivetv.twitter.KeysProvider;
import com.welvivel.xivetv.utils.Utility;

import junit.framework.Assert;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

public class MainControllerApplication extends Application {

	private OAuthConsumer mConsumer = null;
	private OAuthProvider mProvider = null;
	private KeysProvider mKeysProvider = new DefaultKeysProvider();
	public static final Uri CALLBACK_URI = Uri.parse("alliant-app://twitt");
	public static final String CALLBACK_URL = "alliant-app://twitt";
	public static final String REQUEST_TOKEN = "request_token";
	public static final String REQUEST_SECRET = "request_secret";
	public static final String USER_TOKEN = "user_token";
	public static final String USER_SECRET = "user_secret";
	/** Where Twitter's OAuth and REST addresses are: the JVM system property xivetv.twitter.base. */
	private static final String TWITTER_BASE = System.getProperty("xivetv.twitter.base", "https://api.twitter.com");
	/**
	 * Every endpoint here is built from TWITTER_BASE, so changing the property moves the OAuth and
	 * REST calls together; it is read once, when the class is loaded.
	 */
	private static final String TWITTER_ACCESS_TOKEN_URL = TWITTER_BASE + "/oauth/access_token";
	private static final String TWITTER_AUTHORIZE_URL = TWITTER_BASE + "/oauth/authorize";
	private static final String TWITTER_REQUEST_TOKEN_URL = TWITTER_BASE + "/oauth/request_token";
	public static final String VERIFY_URL_STRING = TWITTER_BASE + "/1.1/account/verify_credentials.json";
	public static final String HOME_TIMELINE_URL_STRING = TWITTER_BASE + "/1.1/statuses/home_timeline.json";
	public static final String FRIENDS_TIMELINE_URL_STRING = TWITTER_BASE + "/1.1/statuses/friends_timeline.json";
	public static final String PUBLIC_TIMELINE_URL_STRING = TWITTER_BASE + "/1.1/statuses/public_timeline.json";
	public static final String USER_TIMELINE_URL_STRING = TWITTER_BASE + "/1.1/statuses/user_timeline.json";
	public static final String STATUSES_URL_STRING = TWITTER_BASE + "/1.1/statuses/update.json";
	public static final String STATUSES_WITH_MEDIA_URL_STRING = TWITTER_BASE + "/1.1/statuses/update_with_media.json";
	/**
	 * Static handle to the running Application, null until onCreate reaches its last step;
	 * getInstance and getDefaultTracker both read it.
	 */
	private static MainControllerApplication mainControllerApplication = null;
	private String ifa;
	public static final int BLOA_LOADER_ID = 1;
	public static final int LIST_LOADER_ID = 2;
	private static final boolean GA_IS_DRY_RUN = false;
	private static final int GA_DISPATCH_PERIOD = 30;
	private static final String GA_PROPERTY_ID= "UA-00000000-0";
	private static final String TRACKING_PREF_KEY = "trackingPreference";
	private static Tracker tracker ; 
	private static GoogleAnalytics mGa;
	private static final String TAG="MAINAPPLICATIPNALLIANT";
	private static final String CAMPAIGN_URL = "https://play.google.com/store/apps/details?id=com.welvivel.xivetv&referrer=utm_source%3Dgoogle%26utm_medium%3Dcpc%26anid%3Dadmob";
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Image size comes from the screen, and a tablet held in portrait uses its longer side so
		// the value matches landscape: 800x1280 gives 1280*0.55 = 704 wide and 704*9/16 = 396
		// high, while a phone 1080 pixels wide gets 594 by 334, since integer division drops the
		// remainder.
		double width=getResources().getDisplayMetrics().widthPixels;
		double height=getResources().getDisplayMetrics().heightPixels;
		if(width < height && Utility.isTablet(getApplicationContext()))
		{
			width=height;
		}
		Utility.IMAGE_WIDTH=(int)((width * 0.55));
		Utility.IMAGE_HEIGHT = (Utility.IMAGE_WIDTH *9 )/16;
		
		dbManager = new DatabaseManager(getApplicationContext());

		// The consumer is built from the two keys of the provider set here, which replaces the
		// instance assigned when the field was initialised.
		setKeysProvider(new DefaultKeysProvider());

		mConsumer = new CommonsHttpOAuthConsumer(getKeysProvider().getKey1(),
				getKeysProvider().getKey2());

		mProvider = new CommonsHttpOAuthProvider(TWITTER_REQUEST_TOKEN_URL,
				TWITTER_ACCESS_TOKEN_URL, TWITTER_AUTHORIZE_URL);

		Assert.assertNotNull(mConsumer);
		Assert.assertNotNull(mProvider);
		// Turns on signpost's OAuth 1.0a flow, in which getting the access token needs the
		// verifier from the authorisation step.
		mProvider.setOAuth10a(true);

		// Set last, so getInstance exposes the application only once the database and OAuth
		// objects exist.
		mainControllerApplication = this;
	}

	private DatabaseManager dbManager;

	/**
	 * Checks Wi-Fi, then mobile, then whatever network is active, returning true at the first one
	 * that is connected; a null lookup counts as not connected, so false comes only when all three
	 * fail.
	 */
	public boolean hasConnection() {
		ConnectivityManager cm = (ConnectivityManager) getBaseContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnected()) {
			return true;
		}

		NetworkInfo mobileNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnected()) {
			return true;
		}

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		}

		return false;
	}

	public static MainControllerApplication getInstance() {
		return mainControllerApplication;
	}

	private ErrorView mErrorView;

	/**
	 * Creates one ErrorView on the application context at first use and reuses it for every later
	 * message; callers here pass a color resource id as colorCode.
	 */
	public void showError(String alertString, int colorCode) {
		if (mErrorView == null) {
			mErrorView = new ErrorView(getApplicationContext());
		}
		mErrorView.show(alertString, colorCode);
	}

	public DatabaseManager getDbManager() {
		return dbManager;
	}

	/**
	 * Token and secret are handled separately, so a token with a null secret stores one key and
	 * removes the other; apply updates the preferences in memory and writes them to disk in the
	 * background.
	 */
	public static void saveRequestInformation(SharedPreferences settings,
			String token, String secret) {
		// null means to clear the old values
		SharedPreferences.Editor editor = settings.edit();
		if (token == null) {
			editor.remove(REQUEST_TOKEN);
			Log.d(TAG, "Clearing Request Token");
		} else {
			editor.putString(REQUEST_TOKEN, token);
			Log.d(TAG, "Saving Request Token");
		}
		if (secret == null) {
			editor.remove(REQUEST_SECRET);
			Log.d(TAG, "Clearing Request Secret");
		} else {
			editor.putString(REQUEST_SECRET, secret);
			Log.d(TAG, "Saving Request Secret");
		}
		editor.apply();
	}

	/**
	 * Same pattern as saveRequestInformation, but for the user token pair under USER_TOKEN and
	 * USER_SECRET, kept apart from the request pair.
	 */
	public static void saveAuthInformation(SharedPreferences settings,
			String token, String secret) {
		// null means to clear the old values
		SharedPreferences.Editor editor = settings.edit();
		if (token == null) {
			editor.remove(USER_TOKEN);
			Log.d(TAG, "Clearing OAuth Token");
		} else {
			editor.putString(USER_TOKEN, token);
			Log.d(TAG, "Saving OAuth Token");
		}
		if (secret == null) {
			editor.remove(USER_SECRET);
			Log.d(TAG, "Clearing OAuth Secret");
		} else {
			editor.putString(USER_SECRET, secret);
			Log.d(TAG, "Saving OAuth Secret");
		}
		editor.apply();
	}

	private KeysProvider getKeysProvider() {
		return mKeysProvider;
	}

	private void setKeysProvider(KeysProvider kp) {
		mKeysProvider = kp;
	}

	public OAuthConsumer getOAuthConsumer() {
		return mConsumer;
	}

	public OAuthProvider getOAuthProvider() {
		return mProvider;
	}

	/**
	 * Synchronized, so concurrent first calls create only one Tracker; it reads the static
	 * application instance and so must not run before onCreate, and advertising-id collection is
	 * switched on once, when the tracker is created.
	 */
	public synchronized static Tracker getDefaultTracker() {
		if(tracker == null)
		{
			tracker = GoogleAnalytics.getInstance(mainControllerApplication).newTracker(R.xml.global_tracker);
			tracker.enableAdvertisingIdCollection(true);
		}
		return tracker; 
	}

	/**
	 * Both branches end the same way: getDefaultTracker fills the static tracker when it is
	 * missing, then the screen name is set and a screen view carrying the CAMPAIGN_URL campaign
	 * parameters is sent; the name stays on the shared tracker for later hits.
	 */
	public synchronized void sendScreenNameGA(String screenName){
		if(tracker == null){
			
			 getDefaultTracker();
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(CAMPAIGN_URL).build());
		}else{
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(CAMPAIGN_URL).build());
		}
	}

	/**
	 * Goes through getDefaultTracker, so an event can be sent before any screen view.
	 */
	public static void sendEvent(String category,String action,String label, long value){
		Tracker tracker =getDefaultTracker();
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.setValue(value)
				.setCampaignParamsFromUrl(CAMPAIGN_URL).build());
	}

	public static void sendEvent(String category,String action,String label){
		Tracker tracker =getDefaultTracker();
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.setCampaignParamsFromUrl(CAMPAIGN_URL).build());
	}

	/**
	 * Unlike getDefaultTracker this never creates the tracker, so it returns null until
	 * getDefaultTracker or sendScreenNameGA has run.
	 */
	public static Tracker getGaTracker() {
		return tracker ;
	}

	public static GoogleAnalytics getGaInstance() {
		return mGa ;
	}

	public String getIfa() {
		return ifa;
	}

	public void setIfa(String ifa) {
		this.ifa = ifa;
	}
}
