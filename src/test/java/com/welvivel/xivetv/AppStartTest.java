/*
 * Starts the app the way a launch does, through the splash screen, and checks which main screen
 * follows for the device size. A large landscape configuration gets MainActivity with a gallery of
 * collections; the default configuration gets MainActivityPhone with a four-page pager. Both paths
 * also wait until the backend records a push token and then check that the app stored the same
 * one.
 */
package com.welvivel.xivetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.longtailvideo.jwplayer.TestServer;
import com.welvivel.xivetv.VOs.CollectionVO;
import com.welvivel.xivetv.customview.CustomGallery;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

  /** Runs the splash until it starts the next screen, and starts that one. */
  static Activity startFromSplash() {
    Activity splash = Robolectric.buildActivity(MobileSpalshActivity.class).setup().get();
    // Advances the looper clock by 3.3 seconds so that the splash's delayed start has run; by then
    // the splash has finished itself.
    ShadowLooper.idleMainLooper(3300, TimeUnit.MILLISECONDS);
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertTrue(splash.isFinishing());
    try {
      // Builds the activity that the intent names, using that same intent, so the next screen sees
      // the extras the splash gave it.
      return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    } catch (ClassNotFoundException e) {
      // The exception is wrapped so that callers need no checked exception; an unknown class fails
      // the test.
      throw new AssertionError(e);
    }
  }

  @Test
  @Config(qualifiers = "xlarge-land")
  public void tabletStartsOnTheMainScreenWithTheCollections() {
    Activity main = startFromSplash();
    assertEquals(MainActivity.class, main.getClass());
    CustomGallery header = (CustomGallery) main.findViewById(R.id.nav_list);
    // The wait requires both the adapter and a loaded title on the first item before any titles
    // are read.
    TestServer.idleUntil(() -> header.getAdapter() != null && ((CollectionVO) header.getAdapter().getItem(0)).getTitle() != null);
    android.widget.SpinnerAdapter strip = header.getAdapter();
    assertEquals("Wild Earth", ((CollectionVO) strip.getItem(0)).getTitle());
    assertEquals("Night Sky", ((CollectionVO) strip.getItem(2)).getTitle());
    assertEquals("Hi, Guest", ((TextView) main.findViewById(R.id.username)).getText().toString());
    assertPushRegistered(main);
  }

  /** The push service registered the device: the app keeps its token and sent it to the server. */
  private static void assertPushRegistered(Activity main) {
    // Registration happens in the background, so the backend's last token is polled until it is
    // set.
    TestServer.idleUntil(() -> backend().lastPushToken != null);
    assertEquals(backend().lastPushToken, com.welvivel.xivetv.utils.PreferenceManager.getStringPreference(main, "push_token"));
  }

  @Test
  public void phoneStartsOnTheCollectionPages() {
    Activity main = startFromSplash();
    assertEquals(MainActivityPhone.class, main.getClass());
    android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.pager);
    TestServer.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
    TestServer.idleUntil(() -> main.findViewById(R.id.collection_title) != null);
    assertEquals("Wild Earth", ((TextView) main.findViewById(R.id.collection_title)).getText().toString());
    assertPushRegistered(main);
  }
}
