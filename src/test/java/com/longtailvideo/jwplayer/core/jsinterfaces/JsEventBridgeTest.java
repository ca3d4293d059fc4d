/*
 * Tests that JsEventBridge turns the JSON strings the page sends into typed values and passes them
 * to its listeners. The bridge posts each dispatch to a Handler on the main looper, so an on* call
 * only queues work. next() idles the looper and takes the oldest recorded call, so each assertion
 * sees only what the preceding call produced. A payload that cannot be used yields no call at all,
 * and next() then returns null. The one exception is the captions list, which reaches its listener
 * as null.
 */
package com.longtailvideo.jwplayer.core.jsinterfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.longtailvideo.jwplayer.core.PlayerState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsEventBridgeTest {
  /**
   * Because the handler is on the main looper, nothing reaches a listener until ShadowLooper idles
   * it in next().
   */
  private final JsEventBridge bridge = new JsEventBridge(new Handler(Looper.getMainLooper()));
  private final List<String> calls = new ArrayList<>();

  private String next() {
    ShadowLooper.idleMainLooper();
    // Returns null when the last event dispatched nothing; the asserts on dropped payloads depend
    // on this.
    return calls.isEmpty() ? null : calls.remove(0);
  }

  @Test
  public void eachPageEventReachesItsListenersWithParsedValues() {
    bridge.addPlayListener(old -> calls.add("play " + old));
    bridge.addPauseListener(old -> calls.add("pause " + old));
    bridge.addBufferListener(old -> calls.add("buffer " + old));
    bridge.addIdleListener(old -> calls.add("idle " + old));
    bridge.addTimeListener((position, duration) -> calls.add("time " + position + "/" + duration));
    // Seek, captions-list, meta, error and setup-error listeners are added straight to the
    // bridge's public lists, not through add methods.
    bridge.seekListeners.add((position, offset) -> calls.add("seek " + position + "->" + offset));
    bridge.addPlaylistListener(items -> calls.add("playlist " + items.size() + " " + items.get(1).getFile() + " " + items.get(0).getImage()));
    bridge.addPlaylistItemListener((index, item) -> calls.add("item " + index + " " + item.getAdSchedule().get(0).getOffset()
        + " " + item.getAdSchedule().get(0).getAd().getTag().get(0)));
    bridge.captionsListListeners.add(captions -> calls.add("captions " + (captions == null ? null : captions.get(0).getFile())));
    bridge.addCaptionsChangeListener((track, tracks) -> calls.add("captionsChange " + track + " " + tracks.get(0).toJson().optString("label")));
    bridge.addQualityLevelsListener(levels -> calls.add("levels " + levels.size() + " " + levels.get(1).toJson().optString("label") + " " + levels.get(1).toJson().optInt("bitrate")));
    bridge.addAudioTracksListener(tracks -> calls.add("audio " + tracks.get(0).toJson().optString("language") + " " + tracks.get(0).toJson().optBoolean("defaulttrack")));
    bridge.metaListeners.add(meta -> calls.add("meta " + meta));
    bridge.errorListeners.add(message -> calls.add("error " + message));
    bridge.setupErrorListeners.add(message -> calls.add("setupError " + message));

    // The lowercase oldstate string maps to the PlayerState constant with the same name: "paused"
    // becomes PAUSED.
    bridge.onPlay("{\"oldstate\":\"paused\"}");
    assertEquals("play PAUSED", next());
    bridge.onPause("{\"oldstate\":\"playing\"}");
    assertEquals("pause PLAYING", next());
    bridge.onBuffer("{\"oldstate\":\"idle\"}");
    assertEquals("buffer IDLE", next());
    bridge.onIdle("{\"oldstate\":\"complete\"}");
    assertEquals("idle COMPLETE", next());
    // Without an oldstate field the event is dropped rather than passed on with a default state.
    bridge.onPlay("{}");
    assertNull("a malformed payload is dropped", next());

    // Both values are read as seconds, whether given as a string or a number, and passed on in
    // milliseconds: 3.25 becomes 3250 and 120 becomes 120000.
    bridge.onTime("{\"position\":\"3.25\",\"duration\":120}");
    assertEquals("time 3250/120000", next());
    // A position that does not parse as a number drops the whole time event.
    bridge.onTime("{\"position\":\"soon\",\"duration\":120}");
    assertNull(next());
    // Unlike time, seek values are passed on as given, with no conversion to milliseconds.
    bridge.onSeek("{\"position\":10,\"offset\":42}");
    assertEquals("seek 10->42", next());

    bridge.onPlaylist("[{\"file\":\"a.mp4\",\"image\":\"http://intercept.jw//sdcard/poster.png\"},{\"file\":\"b.m3u8\"}]");
    assertEquals("playlist 2 b.m3u8 /sdcard/poster.png", next());
    // Each adschedule entry's tag string becomes the first element of its ad's tag list, and its
    // offset is kept as the text "50%".
    bridge.onPlaylistItem("{\"index\":1,\"item\":{\"file\":\"b.m3u8\",\"adschedule\":[{\"offset\":\"50%\",\"tag\":\"http://ads.test/vast\"}]}}");
    assertEquals("item 1 50% http://ads.test/vast", next());

    bridge.onCaptionsList("[{\"file\":\"http://intercept.jw//sdcard/en.vtt\",\"label\":\"English\"}]");
    assertEquals("captions /sdcard/en.vtt", next());
    // Unlike other malformed payloads, an unparseable captions list still reaches the listener, as
    // null.
    bridge.onCaptionsList("not json");
    assertEquals("captions null", next());
    bridge.onCaptionsChange("{\"track\":1,\"tracks\":[{\"file\":\"en.vtt\",\"label\":\"English\"}]}");
    assertEquals("captionsChange 1 English", next());

    // Levels keep the page's order, so index 1 is the 720p entry with its bitrate.
    bridge.onQualityLevels("{\"levels\":[{\"label\":\"Auto\"},{\"label\":\"720p\",\"bitrate\":2000000,\"height\":720,\"width\":1280}]}");
    assertEquals("levels 2 720p 2000000", next());
    bridge.onAudioTracks("{\"tracks\":[{\"name\":\"English\",\"language\":\"en\",\"defaulttrack\":true}]}");
    assertEquals("audio en true", next());
    // The bridge adds droppedFrames with -1 when the page's meta does not carry it.
    bridge.onMeta("{\"meta\":{\"height\":720}}");
    String meta = next();
    assertTrue(meta, meta.contains("\"height\":720") && meta.contains("\"droppedFrames\":-1"));

    bridge.onError("{\"message\":\"Cannot load media\"}");
    assertEquals("error Cannot load media", next());
    // Errors raised natively go to the same errorListeners as errors from the page, with the raw
    // message.
    bridge.dispatchError("native failure");
    assertEquals("error native failure", next());
    // Setup errors go only to setupErrorListeners; the final assert shows errorListeners received
    // nothing more.
    bridge.onSetupError("{\"message\":\"Invalid license key\"}");
    assertEquals("setupError Invalid license key", next());
    // Every event produced at most one call, and each was consumed by next().
    assertTrue(calls.isEmpty());
  }
}
