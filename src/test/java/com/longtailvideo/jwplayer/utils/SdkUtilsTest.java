/*
 * Checks three helpers under Robolectric. The first opens a link as a browsable view intent. The
 * second loads a skin's CSS over HTTP and takes the skin's name from the .jw-skin- class it
 * declares. The third rewrites local media paths in a player config into intercepted URLs and back
 * again. The skin checks go through the local test server and run the main looper until the
 * loader's callback fires.
 */
package com.longtailvideo.jwplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.longtailvideo.jwplayer.TestServer;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.jsinterfaces.IntentLauncher;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkUtilsTest {

  @Test
  public void intentLauncherOpensALinkInTheBrowser() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    new IntentLauncher(activity).openWindow("https://www.example.com/more");
    // Robolectric records started activities instead of launching them, and this takes the next
    // one off that queue.
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("https://www.example.com/more", started.getDataString());
    assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));

    // An intent: URI that cannot be parsed has to start nothing rather than throw.
    new IntentLauncher(activity).openWindow("intent:#Intent;bad");
    assertNull("an invalid URI opens nothing", shadowOf(activity).getNextStartedActivity());

    // From here Robolectric starts only activities that some installed component resolves, so an
    // address with an unhandled scheme is dropped.
    shadowOf(activity.getApplication()).checkActivities(true);
    new IntentLauncher(activity).openWindow("nothing-opens-this:page");
    assertNull("an address no app handles opens nothing", shadowOf(activity).getNextStartedActivity());
  }

  /** The name and the text that a SkinLoader reports for the address. */
  private static String[] loadSkin(String url) {
    // A two-slot array lets the callback lambda hand back both values, since captured locals must
    // be effectively final.
    String[] loaded = new String[2];
    new SkinLoader(Robolectric.buildActivity(Activity.class).get(), (name, css) -> {
      loaded[0] = name;
      loaded[1] = css;
    }).execute(new String[] {url});
    // The loader works off the main thread. The wait ends once the text slot is set, which also
    // happens for a failed load, because that reports empty strings rather than null.
    TestServer.idleUntil(() -> loaded[1] != null);
    return loaded;
  }

  @Test
  public void skinLoaderReadsASkinFromAUrlAndNamesIt() throws Exception {
    try (TestServer server = new TestServer()) {
      server.bodies.put("/skin.css", "/* skin */\n.jw-skin-glow { color: red; }\n");
      String[] loaded = loadSkin(server.url("/skin.css"));
      assertEquals("glow", loaded[0]);
      assertEquals(server.bodies.get("/skin.css"), loaded[1]);

      // the name ends at a brace that arrives in the next chunk of 1024 bytes
      server.bodies.put("/long.css", "/*" + new String(new char[1010]).replace('\0', ' ') + "*/\n.jw-skin-dusk\n{ color: blue; }\n");
      // In the body above, the comment plus its newline take 1015 characters. The first
      // 1024-character chunk therefore ends right after ".jw-skin-", and both the name and its
      // brace arrive in the next chunk.
      loaded = loadSkin(server.url("/long.css"));
      assertEquals("dusk", loaded[0]);
      assertEquals(server.bodies.get("/long.css"), loaded[1]);

      // A path the server does not serve reports an empty name and empty text.
      loaded = loadSkin(server.url("/missing.css"));
      assertEquals("", loaded[0]);
      assertEquals("", loaded[1]);
    }
  }

  @Test
  public void urlInterceptorRewritesLocalUrlsAndRestoresThemOnAnItem() {
    PlaylistItem item = new PlaylistItem("/sdcard/movie.mp4");
    item.setImage("/sdcard/poster.jpg");
    item.setTracks(new ArrayList<>(Collections.singletonList(new Caption("/sdcard/en.vtt", "English", "captions", true))));
    PlayerConfig config = new PlayerConfig();
    config.setFile("/sdcard/movie.mp4");
    config.setImage("https://cdn.test/poster.jpg");
    config.setPlaylist(Arrays.asList(item));

    // Only local paths get the intercept prefix: the config's file, the item's image and its
    // caption track all change, while the remote poster URL stays as it is and the absent logo
    // stays null.
    UrlInterceptor.interceptConfigUrls(config);
    assertEquals("http://intercept.jw//sdcard/movie.mp4", config.getFile());
    assertEquals("https://cdn.test/poster.jpg", config.getImage());
    assertNull(config.getLogoFile());
    assertEquals("http://intercept.jw//sdcard/poster.jpg", item.getImage());
    assertEquals("http://intercept.jw//sdcard/en.vtt", item.getTracks().get(0).getFile());

    // On an item whose URLs already carry the prefix, interceptItemUrls strips it and gives back
    // the original paths.
    UrlInterceptor.interceptItemUrls(item);
    assertEquals("/sdcard/poster.jpg", item.getImage());
    assertEquals("/sdcard/en.vtt", item.getTracks().get(0).getFile());
  }
}
