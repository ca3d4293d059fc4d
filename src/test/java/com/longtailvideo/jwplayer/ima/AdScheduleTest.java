package com.longtailvideo.jwplayer.ima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.TestServer;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.providers.ExoPlayerProvider;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.Advertising;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdScheduleTest {
  private TestServer server;
  private JWPlayerView view;
  private ExoPlayerProvider provider;
  private final List<String> scripts = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    server = new TestServer();
    System.setProperty("jwplayer.cdn.base", server.url(""));
    // A 60 s MP4 movie header (timescale 100, duration 6000).
    server.bodies.put("/video.mp4", "\0\0\0\u001cmoov\0\0\0\u0014mvhd\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\u0064\0\0\u0017\u0070");
    for (String ad : new String[] {"pre", "mid", "pct", "post"}) {
      server.bodies.put("/ads/" + ad, "<VAST version=\"3.0\"/>");
    }
  }

  @After
  public void tearDown() {
    if (view != null && view.adController.scheduler.progressPoller != null) {
      view.adController.scheduler.progressPoller.interrupt();
    }
    System.clearProperty("jwplayer.cdn.base");
    server.close();
  }

  private void startPlayer(AdBreak... breaks) throws Exception {
    PlaylistItem item = new PlaylistItem(server.url("/video.mp4"));
    item.setAdSchedule(Arrays.asList(breaks));
    PlayerConfig config = new PlayerConfig();
    config.setPlaylist(Collections.singletonList(item));
    config.setAdvertising(new Advertising("googima", null));
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    view = new JWPlayerView(activity, config);
    activity.setContentView(view);
    view.playerBridge.webView = new WebView(activity) {
      @Override
      public void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
      }
    };
    provider = view.provider;
    // The page reports the item, loads the media and, once it is loaded, plays.
    view.jsEventBridge.onPlaylistItem(new JSONObject().put("index", 0).put("item", item.toJson()).toString());
    provider.load("p1", item.getFile());
    TestServer.idleUntil(() -> scripts.stream().anyMatch(s -> s.contains("itemLoaded")));
  }

  private boolean contentPlaying() {
    return provider.player.exoPlayer.getPlayWhenReady();
  }

  private void playTo(long seconds) {
    ShadowLooper.idleMainLooper(seconds * 1000 - provider.getPosition(), TimeUnit.MILLISECONDS);
  }

  @Test
  public void breaksPlayAtTheirOffsetsAndTheContentResumesAfterEach() throws Exception {
    startPlayer(new AdBreak("post", server.url("/ads/post")), new AdBreak("pre", server.url("/ads/pre")),
        new AdBreak("50%", server.url("/ads/pct")), new AdBreak("00:00:10", server.url("/ads/mid")));
    TestServer.idleUntil(() -> server.requests.contains("/ads/pre"));

    provider.play();
    assertFalse("the preroll comes first", contentPlaying());
    TestServer.idleUntil(() -> scripts.contains("playerInstance.setCues([{\"begin\":0,\"text\":\"Advertisement\"},"
        + "{\"begin\":10,\"text\":\"Advertisement\"},{\"begin\":30,\"text\":\"Advertisement\"},{\"begin\":60,\"text\":\"Advertisement\"}]);"));
    TestServer.idleUntil(() -> contentPlaying() && server.requests.contains("/ads/mid"));
    assertFalse(server.requests.contains("/ads/pct"));

    playTo(10);
    TestServer.idleUntil(() -> server.requests.contains("/ads/pct") && contentPlaying());
    assertTrue("resumes where it was", provider.getPosition() >= 10000 && provider.getPosition() < 11000);
    assertFalse(server.requests.contains("/ads/post"));

    playTo(30);
    TestServer.idleUntil(() -> server.requests.contains("/ads/post") && contentPlaying());
    assertTrue(provider.getPosition() >= 30000 && provider.getPosition() < 31000);

    playTo(60);
    view.jsEventBridge.onBeforeComplete();
    TestServer.idleUntil(() -> view.adController.scheduler.adQueue.isEmpty() && !view.adController.scheduler.hasAds);
    assertEquals(Arrays.asList("/ads/pre", "/ads/mid", "/ads/pct", "/ads/post"),
        server.requests.stream().filter(p -> p.startsWith("/ads/")).collect(java.util.stream.Collectors.toList()));
  }

  @Test
  public void aBreakWhoseTagFailsIsDroppedAndTheNextIsRequested() throws Exception {
    startPlayer(new AdBreak("pre", server.url("/ads/missing")), new AdBreak("10", server.url("/ads/mid")));
    TestServer.idleUntil(() -> scripts.stream().anyMatch(s -> s.startsWith("playerInstance.trigger(jwplayer.events.JWPLAYER_AD_ERROR")));
    // The page echoes the ad error.
    view.jsEventBridge.onAdError("{\"tag\":\"" + server.url("/ads/missing") + "\",\"message\":\"404\"}");
    TestServer.idleUntil(() -> server.requests.contains("/ads/mid"));
    assertEquals(10000, view.adController.scheduler.adQueue.peek().offsetMs);
    assertEquals(1, view.adController.scheduler.adQueue.size());
    assertEquals(server.url("/ads/mid"), view.adController.adTagUrl);
  }

  @Test
  public void offsetsResolveFromTheirForms() {
    long[][] expected = {{-1}, {-1}, {-2}, {30000}, {12500}, {3723500}, {45000}};
    String[] offsets = {null, "pre", "POST", "30", "12.5", "01:02:03.5", "75%"};
    for (int i = 0; i < offsets.length; i++) {
      ScheduledAd ad = new ScheduledAd(new AdBreak(offsets[i], "http://ads.test/tag"));
      ad.resolveOffset(60000);
      assertEquals(offsets[i], expected[i][0], ad.offsetMs);
    }
    ScheduledAd unknown = new ScheduledAd(new AdBreak("50%", "http://ads.test/tag"));
    unknown.resolveOffset(-1);
    assertEquals("a percentage waits for the duration", -1, unknown.offsetMs);
  }
}
