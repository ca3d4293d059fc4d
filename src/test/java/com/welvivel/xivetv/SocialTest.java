/*
 * Covers signing in and sharing through Facebook and Twitter: the login screen starts
 * FacebookActivity or TwitterActivity for a result, the returned account intent is fed back, and
 * the tests check Utility's static fields and the PreferenceManager entries. Facebook's outcome is
 * steered through FacebookSdk.setStandInAccount and StandIn.logIn/logOut; Twitter goes through
 * OAuthActivity, which authorise() drives against the backend's authorize page. The session, the
 * account and Utility.TOKEN are static, so signedOut and noAccount reset them around every test,
 * which keeps the tests independent of their order.
 */
package com.welvivel.xivetv;

import static com.welvivel.xivetv.AppTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.StandIn;
import com.longtailvideo.jwplayer.TestServer;
import com.welvivel.xivetv.twitter.OAuthActivity;
import com.welvivel.xivetv.utils.PreferenceManager;
import com.welvivel.xivetv.utils.Utility;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialTest extends AppTestSupport {
  @Before
  public void signedOut() {
    // Ends any session and clears the token so each test starts with no user signed in.
    StandIn.logOut();
    Utility.TOKEN = "";
  }

  @After
  public void noAccount() {
    // Clearing the account after each test matters because the cancel paths below depend on no
    // account being set.
    FacebookSdk.setStandInAccount(null);
  }


  /** Runs the OAuth screen as the user authorises: the stand-in's authorize page redirects to the callback. */
  static OAuthActivity authorise() throws Exception {
    OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class).setup().get();
    // The activity's WebView is the first child of its content view; the test works on it through
    // its shadow.
    WebView web = (WebView) ((android.view.ViewGroup) oauth.findViewById(android.R.id.content)).getChildAt(0);
    TestServer.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
    HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
    // Redirects are turned off so that the Location header, the callback URL, can be read instead
    // of followed.
    page.setInstanceFollowRedirects(false);
    String callback = page.getHeaderField("Location");
    page.disconnect();
    // Handing the callback to the WebViewClient acts as if the WebView had navigated there, and
    // this is what lets the activity complete and finish.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
    TestServer.idleUntil(oauth::isFinishing);
    return oauth;
  }

  @Test
  public void facebookLoginSignsUpWithTheAccountOrIsCancelled() throws Exception {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    login.findViewById(R.id.btn_facebook).performClick();
    // The same request intent is reused for all three FacebookActivity runs; the first has no
    // account set and so ends cancelled.
    Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
    FacebookActivity cancelled = Robolectric.buildActivity(FacebookActivity.class, request).setup().get();
    TestServer.idleUntil(cancelled::isFinishing);
    assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

    FacebookSdk.setStandInAccount(new JSONObject().put("id", "fb1001").put("name", "Fay Book").put("email", "fay@example.com"));
    FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, request).setup().get();
    TestServer.idleUntil(facebook::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(facebook).getResultCode());
    Intent account = shadowOf(facebook).getResultIntent();
    assertEquals("fb1001", account.getStringExtra("id"));
    // Feeding the OK result back makes the login screen sign up with that account, then finish
    // after storing the email as "username" and the name as "profile_name".
    shadowOf(login).receiveResult(request, Activity.RESULT_OK, account);
    TestServer.idleUntil(login::isFinishing);
    assertEquals("fay@example.com", Utility.USER_EMAIL);
    assertEquals("fay@example.com", PreferenceManager.getStringPreference(login, "username"));
    assertEquals("Fay Book", PreferenceManager.getStringPreference(login, "profile_name"));

    // The account can no longer be read: the screen closes without a result.
    FacebookSdk.setStandInAccount(null);
    FacebookActivity failed = Robolectric.buildActivity(FacebookActivity.class, request).setup().get();
    TestServer.idleUntil(failed::isFinishing);
    assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
  }

  @Test
  public void facebookShareShowsThePostAndSendsIt() throws Exception {
    FacebookSdk.setStandInAccount(new JSONObject().put("id", "fb1001").put("name", "Fay Book"));
    String image = backend().baseUrl + "/images/series/11.png";
    FacebookActivity share = Robolectric.buildActivity(FacebookActivity.class, new Intent()
        .putExtra("title", "Ocean Giants").putExtra("image", image).putExtra("desc", "Whales and sharks.")).setup().get();
    // The post preview is not ready as soon as setup returns, so the test waits for its title view
    // to appear.
    TestServer.idleUntil(() -> share.findViewById(R.id.tv_fbpost_title) != null);
    assertEquals("Ocean Giants", ((TextView) share.findViewById(R.id.tv_fbpost_title)).getText().toString());
    assertEquals("Whales and sharks.", ((TextView) share.findViewById(R.id.tv_fbpost_desc)).getText().toString());
    // Taking the count first lets the test find its own post at that index, whatever posts earlier
    // tests left in the list.
    int before = GraphRequest.getPosts().size();
    // A refused post (the session has ended) is told, and the screen stays.
    StandIn.logOut();
    share.findViewById(R.id.tv_fbpost_post_btn).performClick();
    waitForMessage("An active access token must be used.");
    assertTrue(!share.isFinishing());
    StandIn.logIn();
    share.findViewById(R.id.tv_fbpost_post_btn).performClick();
    waitForMessage("The post was shared successfully!");
    assertTrue(share.isFinishing());
    // The post's "name" and "picture" keys carry the title and the image URL from the intent.
    Bundle post = GraphRequest.getPosts().get(before);
    assertEquals("Ocean Giants", post.getString("name"));
    assertEquals(image, post.getString("picture"));
  }

  @Test
  public void oauthStoresTheAccessTokenOrIsCancelledWhenDenied() throws Exception {
    // After authorisation the access token is in the default preferences under USER_TOKEN and on
    // the app's OAuth consumer, and the request-token entry has been removed.
    OAuthActivity oauth = authorise();
    assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
    SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(oauth);
    String token = settings.getString(MainControllerApplication.USER_TOKEN, null);
    assertTrue(token.startsWith("1465836219045617664-at"));
    assertEquals(token, ((MainControllerApplication) oauth.getApplication()).getOAuthConsumer().getToken());
    assertTrue(!settings.contains(MainControllerApplication.REQUEST_TOKEN));

    // newIntent delivers a callback with a denied parameter to a running OAuthActivity, the path a
    // user refusal takes, and it finishes cancelled.
    OAuthActivity denied = Robolectric.buildActivity(OAuthActivity.class).setup()
        .newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("alliant-app://twitt?denied=rt1"))).get();
    assertTrue(denied.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());
  }

  @Test
  public void twitterLoginGivesTheAccountAndTheLoginScreenSignsUp() throws Exception {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    login.findViewById(R.id.btn_twitter).performClick();
    Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
    TwitterActivity twitter = Robolectric.buildActivity(TwitterActivity.class, request).setup().get();
    // TwitterActivity opens OAuthActivity for a result at once; the result fed back below carries
    // no data, so TwitterActivity must rely on what the separate authorise() run stored.
    Intent oauthRequest = shadowOf(twitter).getNextStartedActivityForResult().intent;
    assertEquals(OAuthActivity.class.getName(), oauthRequest.getComponent().getClassName());
    authorise();
    shadowOf(twitter).receiveResult(oauthRequest, Activity.RESULT_OK, null);
    TestServer.idleUntil(twitter::isFinishing);
    Intent account = shadowOf(twitter).getResultIntent();
    assertEquals(1465836219045617664L, account.getLongExtra("id", 0));
    assertEquals("Tess Tweets", account.getStringExtra("name"));

    shadowOf(login).receiveResult(request, Activity.RESULT_OK, account);
    // The login screen asks for an email before it can finish; answerPrompt types one in and
    // confirms.
    answerPrompt("tess@example.com");
    TestServer.idleUntil(login::isFinishing);
    assertEquals("Tess Tweets", PreferenceManager.getStringPreference(login, "profile_name"));
    // A non-empty token shows the sign-up with the backend succeeded.
    assertTrue(!Utility.TOKEN.isEmpty());
  }

  @Test
  public void twitterShareShowsTheTweetAndPostsItWithTheImage() throws Exception {
    // Authorise first so an access token is stored, and set TOKEN so the app treats the user as
    // signed in.
    authorise();
    Utility.TOKEN = "signed-in";
    String image = backend().baseUrl + "/images/video/101.png";
    TwitterActivity share = Robolectric.buildActivity(TwitterActivity.class, new Intent()
        .putExtra("title", "The Living Planet").putExtra("image", image)).setup().get();
    assertEquals("Watching The Living Planet", ((TextView) share.findViewById(R.id.tv_fbpost_title)).getText().toString());
    // A failed upload (the access token is no longer known) is told, and the screen stays.
    backend().reset();
    share.findViewById(R.id.tv_fbpost_post_btn).performClick();
    waitForMessage("The post could not be shared.");
    assertTrue(!share.isFinishing());
    authorise();
    share.findViewById(R.id.tv_fbpost_post_btn).performClick();
    waitForMessage("The post was shared successfully!");
    assertTrue(share.isFinishing());
    // Exactly one tweet means the refused attempt recorded nothing.
    assertEquals(1, backend().tweets.size());
    assertTrue(backend().tweets.get(0).startsWith("I am watching XiveTV Documentaries on my android.|"));
    assertTrue(!backend().tweets.get(0).endsWith("|0"));
  }
}
