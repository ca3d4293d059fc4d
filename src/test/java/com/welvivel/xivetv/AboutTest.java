/*
 * Drives the About screen under Robolectric against the test backend. Its text arrives from the
 * server, and its three contact rows start mail, call and view intents. With no network, the
 * screen shows a toast, keeps its text empty and stays open.
 */
package com.welvivel.xivetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.longtailvideo.jwplayer.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTestSupport {

  @Test
  public void aboutTextArrivesAndTheContactsOpenTheirIntents() {
    AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    TextView text = (TextView) about.findViewById(R.id.about_text);
    // The text is fetched asynchronously, so the main looper runs until the expected sentence
    // shows up.
    TestServer.idleUntil(() -> text.getText().toString().contains("XiveTV brings you collections"));

    about.findViewById(R.id.about_mail).performClick();
    Intent mail = shadowOf(about).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals("info@xivetv.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    about.findViewById(R.id.about_phone).performClick();
    Intent call = shadowOf(about).getNextStartedActivity();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel:+15550100", call.getDataString());
    about.findViewById(R.id.about_welvivel).performClick();
    assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
  }

  @Test
  public void withoutAConnectionARequestReportsAnErrorAndDoesNotCrash() {
    ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // Clearing both the active network info and the list of networks makes the screen see no
    // connection at all.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    shadowOf(connectivity).clearAllNetworks();
    ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
    TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
    // A further idle runs any work still posted after the toast, so the checks below see the
    // settled screen.
    ShadowLooper.idleMainLooper();
    assertEquals("No internet connection available!", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    assertEquals("", ((TextView) controller.get().findViewById(R.id.about_text)).getText().toString());
    // The failed request must not finish the activity.
    assertTrue(!controller.get().isFinishing());
  }
}
