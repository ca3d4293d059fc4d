package com.longtailvideo.jwplayer.core.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.android.exoplayer.chunk.Format;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.TestServer;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerBridge;
import com.longtailvideo.jwplayer.exoplayer.VideoSurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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
public class ExoPlayerProviderTest {
  /** What the provider sends to the page. */
  static final class PageWebView extends WebView {
    final List<String> scripts = new ArrayList<>();

    PageWebView(Activity activity) {
      super(activity);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
      scripts.add(script);
    }
  }

  private TestServer server;
  private JWPlayerView view;
  private ExoPlayerProvider provider;
  private PageWebView page;
  private String cdnBase;

  /** An MP4 file's header boxes: a 3 s movie (timescale 100, duration 300). */
  private static String mp4() {
    String mvhd = "\0\0\0\u0014mvhd" + "\0\0\0\0" + "\0\0\0\0\0\0\0\0" + "\0\0\0\u0064" + "\0\0\u0001\u002c";
    return "\0\0\0\u0010ftypisom\0\0\0\0" + "\0\0\0\u001cmoov" + mvhd;
  }

  @Before
  public void setUp() throws Exception {
    server = new TestServer();
    server.bodies.put("/video.mp4", mp4());
    cdnBase = System.setProperty("jwplayer.cdn.base", server.url(""));
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    view = new JWPlayerView(activity, new PlayerConfig());
    activity.setContentView(view);
    page = new PageWebView(activity);
    view.playerBridge.webView = page;
    provider = view.provider;
  }

  @After
  public void tearDown() {
    TestServer.restoreProperty("jwplayer.cdn.base", cdnBase);
    server.close();
  }

  private String waitFor(String text) {
    try {
      TestServer.idleUntil(() -> page.scripts.stream().anyMatch(s -> s.contains(text)));
    } catch (AssertionError e) {
      throw new AssertionError(text + " not in " + page.scripts);
    }
    String found = page.scripts.stream().filter(s -> s.contains(text)).findFirst().get();
    page.scripts.remove(found);
    return found;
  }

  private int surfaces() {
    int count = 0;
    for (int i = 0; i < view.getChildCount(); i++) {
      count += view.getChildAt(i) instanceof VideoSurfaceView ? 1 : 0;
    }
    return count;
  }

  @Test
  public void loadPlayPauseSeekEndAndStopReachThePage() {
    provider.load("p1", server.url("/video.mp4"));
    assertEquals("triggerEvent('itemLoaded', 'p1', 0.0, 3.0);", waitFor("itemLoaded"));
    assertTrue(waitFor("metadata").contains("\"videoMimeType\":\"video\\/mp4\""));
    assertEquals(1, surfaces());

    provider.play();
    assertEquals("triggerEvent('stateChange', 'p1', 'states.PLAYING');", waitFor("states.PLAYING"));
    ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
    assertTrue(waitFor("'time'").startsWith("triggerEvent('time', \"p1\", "));
    provider.pause();
    assertEquals(false, provider.player.exoPlayer.getPlayWhenReady());

    provider.seek(2.5f);
    assertEquals("triggerEvent('seeked', 'p1');", waitFor("seeked"));
    ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
    assertEquals("triggerEvent('stateChange', 'p1', 'states.COMPLETE');", waitFor("COMPLETE"));

    provider.stop();
    ShadowLooper.idleMainLooper();
    assertEquals(0, surfaces());
  }

  @Test
  public void aPlayerRebuiltForNewAudioCapabilitiesKeepsItsPosition() {
    provider.load("p1", server.url("/video.mp4"));
    waitFor("itemLoaded");
    provider.play();
    waitFor("states.PLAYING");
    ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
    long position = provider.getPosition();
    provider.onAudioCapabilitiesChanged(null);
    ShadowLooper.idleMainLooper();
    assertTrue(provider.getPosition() + " after " + position, provider.getPosition() >= position);
  }

  @Test
  public void aVideoSizeReportedJustBeforeStopIsDropped() {
    provider.load("p1", server.url("/video.mp4"));
    waitFor("itemLoaded");
    provider.onVideoSizeChanged(1280, 720, 0, 1f);
    provider.stop();
    ShadowLooper.idleMainLooper();
    assertEquals(0, surfaces());
  }

  @Test
  public void aMediaThatCannotBeLoadedIsReportedAsAnError() {
    provider.load("p1", server.url("/missing.mp4"));
    String error = waitFor("'error'");
    assertTrue(error, error.startsWith("triggerEvent('error', \"p1\", \"Media http:"));
    assertTrue(error.contains("answered 404"));
  }

  @Test
  public void hlsLevelsAreReportedAndAQualityIsSelected() throws Exception {
    server.bodies.put("/live/master.m3u8", "#EXTM3U\n"
        + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nlow/index.m3u8\n"
        + "#EXT-X-STREAM-INF:BANDWIDTH=2400000,RESOLUTION=1280x720,CODECS=\"avc1.4d401f,mp4a.40.2\"\nhigh/index.m3u8\n");
    String media = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\na.ts\n#EXTINF:5.5,\nb.ts\n#EXT-X-ENDLIST\n";
    server.bodies.put("/live/low/index.m3u8", media);
    server.bodies.put("/live/high/index.m3u8", media);

    provider.load("p1", server.url("/live/master.m3u8"));
    provider.setCurrentQuality(1);
    assertTrue("a quality chosen before the levels load is ignored", page.scripts.stream().noneMatch(s -> s.contains("levelsChanged")));
    String levels = waitFor("'levels'");
    JSONArray json = new JSONArray(levels.substring(levels.indexOf('['), levels.lastIndexOf(']') + 1));
    assertEquals(3, json.length());
    assertEquals("Auto", json.getJSONObject(0).getString("label"));
    assertEquals(2400000, json.getJSONObject(1).getInt("bitrate"));
    assertEquals(720, json.getJSONObject(1).getInt("height"));
    assertEquals(360, json.getJSONObject(2).getInt("height"));
    assertTrue(levels.endsWith(", 0);"));
    assertEquals("triggerEvent('itemLoaded', 'p1', 0.0, 15.5);", waitFor("itemLoaded"));

    provider.setCurrentQuality(2);
    assertEquals("triggerEvent('levelsChanged', \"p1\", 2);", waitFor("levelsChanged"));
    waitFor("itemLoaded");
    assertEquals(0, provider.player.getSelectedTrack(0));
    provider.setCurrentQuality(1);
    waitFor("itemLoaded");
    assertEquals(1, provider.player.getSelectedTrack(0));
    assertTrue("the page keeps the chosen level", page.scripts.stream().noneMatch(s -> s.contains("'levels'")));

    provider.setCurrentQuality(7);
    assertEquals("an index out of range is ignored", 1, provider.player.getSelectedTrack(0));
  }

  @Test
  public void dashTracksGiveLevelsAndAudioTracksToChooseFrom() {
    server.bodies.put("/vod/stream.mpd", "<MPD mediaPresentationDuration=\"PT1M4.5S\"><Period>"
        + "<AdaptationSet mimeType=\"video/mp4\"><Representation id=\"1\" bandwidth=\"500000\" width=\"640\" height=\"360\"/>"
        + "<Representation id=\"hd\" bandwidth=\"3000000\" width=\"1920\" height=\"1080\"/></AdaptationSet>"
        + "<AdaptationSet mimeType=\"audio/mp4\" lang=\"en\"><Representation id=\"a1\" bandwidth=\"128000\"/></AdaptationSet>"
        + "<AdaptationSet mimeType=\"audio/mp4\" lang=\"fr\"><Representation id=\"a2\" bandwidth=\"128000\"/></AdaptationSet>"
        + "</Period></MPD>");
    provider.load("p1", server.url("/vod/stream.mpd"));
    String tracks = waitFor("'audioTracks'");
    assertTrue(tracks, tracks.contains("\"language\":\"en\"") && tracks.contains("\"language\":\"fr\"") && tracks.endsWith(", 0);"));
    assertEquals("triggerEvent('itemLoaded', 'p1', 0.0, 64.5);", waitFor("itemLoaded"));

    provider.setCurrentAudioTrack(1);
    assertEquals("triggerEvent('audioTrackChanged', \"p1\", 1);", waitFor("audioTrackChanged"));
    assertEquals(1, provider.player.getSelectedTrack(1));
  }

  @Test
  public void metadataCarriesFormatsAndCountsDroppedFrames() throws Exception {
    PlayerBridge bridge = new PlayerBridge(view.getContext(), page);
    MetadataReporter reporter = new MetadataReporter(bridge, "p1");
    reporter.onVideoFormatEnabled(new Format("v1", "video/avc", 1280, 720, 25f, -1, -1, 2000000, null), 0);
    reporter.onAudioFormatEnabled(new Format("a1", "audio/mp4a-latm", -1, -1, -1, 2, 48000, 128000, "en"), 0);
    reporter.onDroppedFrames(3);
    reporter.onDroppedFrames(5);
    ShadowLooper.idleMainLooper();
    String last = page.scripts.get(page.scripts.size() - 1);
    JSONObject meta = new JSONObject(last.substring(last.indexOf('{'), last.lastIndexOf('}') + 1));
    assertEquals(720, meta.getInt("height"));
    assertEquals(2000000, meta.getInt("videoBitrate"));
    assertEquals(48000, meta.getInt("audioSamplingRate"));
    assertEquals("en", meta.getString("audioLanguage"));
    assertEquals(8, meta.getInt("droppedFrames"));
  }

  @Test
  public void fullscreenRequestReachesTheViewsListeners() {
    List<Boolean> changes = new ArrayList<>();
    view.jsEventBridge.addFullscreenListener(changes::add);
    provider.setFullscreen(true);
    provider.setFullscreen(false);
    ShadowLooper.idleMainLooper();
    assertEquals(java.util.Arrays.asList(true, false), changes);
  }
}
