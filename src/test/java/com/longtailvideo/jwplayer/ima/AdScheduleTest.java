/*
 * Robolectric tests of the ad scheduling done by JWPlayerView's ad controller. setUp serves the
 * movie header and an empty VAST document for each ad tag path; any other path answers 404.
 * startView builds a view whose bridge WebView records scripts instead of running them, so tests
 * assert on script text such as setCues and itemLoaded. The tests play the page's part by calling
 * jsEventBridge and provider methods directly, move playback on with playTo, and check the
 * scheduler's adQueue and the order of tag requests in server.requests. tearDown stops the
 * scheduler's poller thread.
 */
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
import com.longtailvideo.jwplayer.media.ads.AdvertisingBase;
import com.longtailvideo.jwplayer.media.ads.VMAPAdvertising;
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
  private String cdnBase;

  @Before
  public void setUp() throws Exception {
    server = new TestServer();
    cdnBase = System.setProperty("jwplayer.cdn.base", server.url(""));
    // A 60 s MP4 movie header (timescale 100, duration 6000).
    server.bodies.put("/video.mp4", "\0\0\0\u001cmoov\0\0\0\u0014mvhd\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\u0064\0\0\u0017\u0070");
    // Each of the four tag paths answers with an empty VAST 3.0 document; /ads/missing in a later
    // test answers 404.
    for (String ad : new String[] {"pre", "mid", "pct", "post"}) {
      server.bodies.put("/ads/" + ad, "<VAST version=\"3.0\"/>");
    }
  }

  @After
  public void tearDown() {
    // The poller is a thread of its own, so it is interrupted here; the null checks cover a test
    // that never built a view or never started polling.
    if (view != null && view.adController.scheduler.progressPoller != null) {
      view.adController.scheduler.progressPoller.interrupt();
    }
    TestServer.restoreProperty("jwplayer.cdn.base", cdnBase);
    server.close();
  }

  private PlaylistItem item(AdBreak... breaks) {
    PlaylistItem item = new PlaylistItem(server.url("/video.mp4"));
    // Breaks are stored in the order given; the first test passes them out of order and expects
    // them to be requested by offset.
    item.setAdSchedule(Arrays.asList(breaks));
    return item;
  }

  private void startView(AdvertisingBase advertising, PlaylistItem item) {
    PlayerConfig config = new PlayerConfig();
    config.setPlaylist(Collections.singletonList(item));
    config.setAdvertising(advertising);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    view = new JWPlayerView(activity, config);
    activity.setContentView(view);
    // The bridge's WebView is replaced after construction, so only scripts sent from this point on
    // are recorded.
    view.playerBridge.webView = new WebView(activity) {
      @Override
      public void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
      }
    };
    provider = view.provider;
  }

  /** What the page does with an item: reports it and loads its media, both before the main thread handles the report. */
  private void loadItem(PlaylistItem item) throws Exception {
    // The payload has the same index-and-item shape the page sends, as parsed in
    // JsEventBridgeTest.
    view.jsEventBridge.onPlaylistItem(new JSONObject().put("index", 0).put("item", item.toJson()).toString());
    provider.load("p1", item.getFile());
    ShadowLooper.idleMainLooper();
  }

  /** The page plays the item once it is loaded. */
  private void startPlayer(AdBreak... breaks) throws Exception {
    PlaylistItem item = item(breaks);
    // No tag is given to Advertising, so the breaks come from the item's ad schedule.
    startView(new Advertising("googima", null), item);
    loadItem(item);
    TestServer.idleUntil(() -> scripts.stream().anyMatch(s -> s.contains("itemLoaded")));
  }

  /**
   * Builds the exact setCues script for the given begin times, in order; for example, cues(5, 8)
   * yields two cue objects, begin 5 and begin 8.
   */
  private static String cues(int... seconds) {
    StringBuilder cues = new StringBuilder();
    for (int second : seconds) {
      // A comma is written only before the second and later cues.
      cues.append(cues.length() == 0 ? "" : ",").append("{\"begin\":").append(second).append(",\"text\":\"Advertisement\"}");
    }
    return "playerInstance.setCues([" + cues + "]);";
  }

  private boolean contentPlaying() {
    // Content counts as playing when ExoPlayer's playWhenReady is set; it stays false while an ad
    // holds the content.
    return provider.player.exoPlayer.getPlayWhenReady();
  }

  private void playTo(long seconds) {
    // Advances the looper by the gap between the current position and the target: at 9400 ms,
    // playTo(10) idles 600 ms.
    ShadowLooper.idleMainLooper(seconds * 1000 - provider.getPosition(), TimeUnit.MILLISECONDS);
  }

  @Test
  public void breaksPlayAtTheirOffsetsAndTheContentResumesAfterEach() throws Exception {
    // Offsets resolve to pre 0, "00:00:10" 10 s, "50%" 30 s of the 60 s movie and post 60 s, which
    // matches cues(0, 10, 30, 60).
    startPlayer(new AdBreak("post", server.url("/ads/post")), new AdBreak("pre", server.url("/ads/pre")),
        new AdBreak("50%", server.url("/ads/pct")), new AdBreak("00:00:10", server.url("/ads/mid")));
    TestServer.idleUntil(() -> server.requests.contains("/ads/pre"));

    provider.play();
    // Play does not start the content while the preroll is pending.
    assertFalse("the preroll comes first", contentPlaying());
    // the main thread lags behind the bridge: the cues still hold the preroll
    Thread.sleep(700);
    TestServer.idleUntil(() -> scripts.contains(cues(0, 10, 30, 60)));
    // Once the preroll is over, the content resumes and the next break's tag is fetched ahead of
    // its offset.
    TestServer.idleUntil(() -> contentPlaying() && server.requests.contains("/ads/mid"));
    // The tag of the break after that has not been asked for yet.
    assertFalse(server.requests.contains("/ads/pct"));

    playTo(10);
    TestServer.idleUntil(() -> server.requests.contains("/ads/pct") && contentPlaying());
    // Content resumes within one second after the 10 s offset.
    assertTrue("resumes where it was", provider.getPosition() >= 10000 && provider.getPosition() < 11000);
    assertFalse(server.requests.contains("/ads/post"));

    playTo(30);
    TestServer.idleUntil(() -> server.requests.contains("/ads/post") && contentPlaying());
    assertTrue(provider.getPosition() >= 30000 && provider.getPosition() < 31000);

    playTo(60);
    // The page's before-complete signal starts the postroll; the run ends when the queue is empty
    // and hasAds is false.
    view.jsEventBridge.onBeforeComplete();
    TestServer.idleUntil(() -> view.adController.scheduler.adQueue.isEmpty() && !view.adController.scheduler.hasAds);
    // Each tag is asked for once, in offset order.
    assertEquals(Arrays.asList("/ads/pre", "/ads/mid", "/ads/pct", "/ads/post"),
        server.requests.stream().filter(p -> p.startsWith("/ads/")).collect(java.util.stream.Collectors.toList()));
  }

  @Test
  public void aBreakWhoseTagFailsIsDroppedAndTheNextIsRequested() throws Exception {
    // A plain number offset is in seconds: "10" becomes 10000 ms.
    startPlayer(new AdBreak("pre", server.url("/ads/missing")), new AdBreak("10", server.url("/ads/mid")));
    // A failed tag request reaches the page as an AD_ERROR trigger script.
    TestServer.idleUntil(() -> scripts.stream().anyMatch(s -> s.startsWith("playerInstance.trigger(jwplayer.events.JWPLAYER_AD_ERROR")));
    // The page echoes the ad error.
    view.jsEventBridge.onAdError("{\"tag\":\"" + server.url("/ads/missing") + "\",\"message\":\"404\"}");
    TestServer.idleUntil(() -> server.requests.contains("/ads/mid"));
    assertEquals(10000, view.adController.scheduler.adQueue.peek().offsetMs);
    // The failed preroll has been removed, and only the midroll is left.
    assertEquals(1, view.adController.scheduler.adQueue.size());
    // The controller's current tag has moved to the midroll.
    assertEquals(server.url("/ads/mid"), view.adController.adTagUrl);
  }

  @Test
  public void aBreakThatFailsWhilePlayingLeavesTheNextBreakQueued() throws Exception {
    startPlayer(new AdBreak("pre", server.url("/ads/pre")), new AdBreak("10", server.url("/ads/mid")));
    TestServer.idleUntil(() -> server.requests.contains("/ads/pre"));
    AdScheduler scheduler = view.adController.scheduler;
    provider.play();
    ShadowLooper.idleMainLooper();
    // the poller starts the preroll, and its failure is reported before the main thread runs again
    long end = System.currentTimeMillis() + 5000;
    // The poller runs on its own thread, so the test waits in real time, up to five seconds, until
    // a break is playing.
    while (scheduler.playingAd == null && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    // The failure is reported straight to the scheduler; the midroll must still lead the queue
    // afterwards.
    scheduler.onAdError(server.url("/ads/pre"), "402");
    assertEquals(10000, scheduler.adQueue.peek().offsetMs);
    TestServer.idleUntil(() -> server.requests.contains("/ads/mid"));
  }

  @Test
  public void underAutostartAPercentageBreakPlaysAtItsShareAndTheNextItemGetsItsOwnCues() throws Exception {
    PlaylistItem first = item(new AdBreak("50%", server.url("/ads/pct")));
    startView(new Advertising("googima", null), first);
    loadItem(first);
    // The duration is not yet known, so the 50% break cannot be placed until the media reports it.
    provider.play(); // before the duration is known
    // Once the duration is known, 50% of 60 s gives a cue at 30 s.
    TestServer.idleUntil(() -> scripts.contains(cues(30)));
    AdScheduler scheduler = view.adController.scheduler;
    playTo(29);
    // One second before its offset, the break is still queued.
    assertEquals(1, scheduler.adQueue.size());
    playTo(31);
    TestServer.idleUntil(() -> scheduler.adQueue.isEmpty() && contentPlaying());

    PlaylistItem next = item(new AdBreak("5", server.url("/ads/mid")), new AdBreak("8", server.url("/ads/post")));
    // Loading a new item replaces the cues with the new item's own, 5 and 8 s, taken from its
    // plain-second offsets.
    view.load(next);
    loadItem(next);
    provider.play();
    TestServer.idleUntil(() -> scripts.contains(cues(5, 8)) && server.requests.contains("/ads/mid"));
  }

  @Test
  public void aPercentageBreakMergedAheadOfTheHeadPlaysItsOwnTagAndLeavesTheQueueBeforeItStarts() throws Exception {
    // 40% of 60 s gives 24 s, so the percentage break goes ahead of the postroll once the duration
    // is known.
    startPlayer(new AdBreak("40%", server.url("/ads/pct")), new AdBreak("post", server.url("/ads/post")));
    provider.play();
    TestServer.idleUntil(() -> scripts.contains(cues(24, 60)) && server.requests.contains("/ads/pct"));
    AdScheduler scheduler = view.adController.scheduler;
    // A loaded machine: the poller is slow to take the break off the queue.
    scheduler.adQueue = new java.util.concurrent.ConcurrentLinkedQueue<ScheduledAd>(scheduler.adQueue) {
      @Override
      public ScheduledAd poll() {
        try {
          Thread.sleep(300);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        return super.poll();
      }
    };
    playTo(24);
    // Only the postroll is left, and the content has resumed.
    TestServer.idleUntil(() -> scheduler.adQueue.size() == 1 && contentPlaying());
    assertTrue("resumes where it was", provider.getPosition() >= 24000 && provider.getPosition() < 25000);

    playTo(60);
    view.jsEventBridge.onBeforeComplete();
    TestServer.idleUntil(() -> scheduler.adQueue.isEmpty() && !scheduler.hasAds);
    // The postroll's tag, asked for while it led the queue, is asked for again after the 40% break.
    assertEquals(Arrays.asList("/ads/post", "/ads/pct", "/ads/post"),
        server.requests.stream().filter(p -> p.startsWith("/ads/")).collect(java.util.stream.Collectors.toList()));
  }

  @Test
  public void aVmapTagIsRequestedAndItsCuesReachThePage() throws Exception {
    // The VMAP lists breaks at start, at 00:00:12.600 and at end.
    server.bodies.put("/ads/vmap", "<vmap:VMAP><vmap:AdBreak timeOffset=\"start\"/><vmap:AdBreak timeOffset=\"00:00:12.600\"/>"
        + "<vmap:AdBreak timeOffset=\"end\"/></vmap:VMAP>");
    PlaylistItem item = new PlaylistItem(server.url("/video.mp4"));
    // The item has no schedule of its own; the breaks come only from the VMAP tag.
    startView(new VMAPAdvertising("googima", server.url("/ads/vmap")), item);
    loadItem(item);
    TestServer.idleUntil(() -> server.requests.contains("/ads/vmap") && scripts.stream().anyMatch(s -> s.contains("itemLoaded")));
    provider.play();
    // The 12.6 s break is cued at 13, and "end" at the 60 s duration.
    TestServer.idleUntil(() -> scripts.contains(cues(0, 13, 60)));
  }
}
