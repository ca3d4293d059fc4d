/*
 * Runs the sign-in through the consumer and provider objects that the application holds, so the
 * token this activity gets stays with them. The default shared preferences carry the request token
 * from the first background task to the second. They are a different store from the app's named
 * one in utils.PreferenceManager. The request-token step has to finish and load the authorisation
 * page before a callback can arrive. Every failure path ends the activity as cancelled.
 */
package com.welvivel.xivetv.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvivel.xivetv.MainControllerApplication;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

/**
 * Signs in to Twitter (OAuth 1.0a) with the application's consumer and provider: gets a request
 * token, lets the user authorise it in a WebView, takes the verifier from the callback
 * (alliant-app://twitt, also accepted as a new intent) and gets the access token, which the
 * consumer then holds and which is saved for TwitterActivity. RESULT_OK on success, else
 * RESULT_CANCELED.
 */
public class OAuthActivity extends Activity {
    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        // The authorisation page is loaded in this WebView, with JavaScript turned on for it.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the callback address itself,
                // because only its query parameters are needed.
                if (url.startsWith(MainControllerApplication.CALLBACK_URL)) {
                    handleCallback(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        setContentView(mWebView);
        new RequestTokenTask().execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        // Handles the case where the callback reaches the activity as an intent instead of through
        // the WebView.
        if (uri != null && uri.toString().startsWith(MainControllerApplication.CALLBACK_URL)) {
            handleCallback(uri);
        }
    }

    private MainControllerApplication app() {
        return (MainControllerApplication) getApplication();
    }

    private SharedPreferences settings() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void finishWith(int result) {
        setResult(result);
        finish();
    }

    private void handleCallback(Uri uri) {
        String verifier = uri.getQueryParameter("oauth_verifier");
        // With no verifier, as when the user declines, the flow ends as cancelled and no
        // access-token call is made.
        if (verifier == null) {
            finishWith(RESULT_CANCELED);
        } else {
            new AccessTokenTask().execute(verifier);
        }
    }

    /** Gets a request token and opens the authorisation page. */
    private final class RequestTokenTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                OAuthConsumer consumer = app().getOAuthConsumer();
                String authorizeUrl = app().getOAuthProvider().retrieveRequestToken(consumer,
                        MainControllerApplication.CALLBACK_URL);
                // Saved so that the access-token step can restore the request token even if the
                // shared consumer no longer holds it.
                MainControllerApplication.saveRequestInformation(settings(), consumer.getToken(), consumer.getTokenSecret());
                return authorizeUrl;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String authorizeUrl) {
            if (authorizeUrl == null) {
                finishWith(RESULT_CANCELED);
            } else {
                // onPostExecute runs on the main thread, where the WebView has to be used.
                mWebView.loadUrl(authorizeUrl);
            }
        }
    }

    /** Trades the verifier for the access token and saves it. */
    private final class AccessTokenTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... verifier) {
            try {
                OAuthConsumer consumer = app().getOAuthConsumer();
                OAuthProvider provider = app().getOAuthProvider();
                SharedPreferences settings = settings();
                String token = settings.getString(MainControllerApplication.REQUEST_TOKEN, null);
                String secret = settings.getString(MainControllerApplication.REQUEST_SECRET, null);
                // If nothing was saved, the consumer's current token is used as it stands.
                if (token != null && secret != null) {
                    consumer.setTokenWithSecret(token, secret);
                }
                provider.retrieveAccessToken(consumer, verifier[0]);
                MainControllerApplication.saveAuthInformation(settings, consumer.getToken(), consumer.getTokenSecret());
                // Clearing the request token after success leaves only the access token stored.
                MainControllerApplication.saveRequestInformation(settings, null, null);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Any network or OAuth exception turns into a cancelled result.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            finishWith(success ? RESULT_OK : RESULT_CANCELED);
        }
    }
}
