/*
 * Drives the video player screens against the backend from backend(): the tablet
 * VideoPlayerActivity and the phone MobileVideoPlayerFragment each receive a VideosVO that carries
 * only an id, passed as the "data" extra or argument. The tests then read what the embedded
 * JWPlayerView is playing through playing(), the title shown, and how many children the player
 * container holds. setUp keeps the backend's base URL so that expected media URLs can be built.
 * Each test builds its own activity, so no player is shared between tests.
 */
package com.welvivel.xivetv;

import static com.welvivel.xivetv.AppTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.TestServer;
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.fragments.MobileVideoPlayerFragment;
import com.welvivel.xivetv.fragments.tablet.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest extends AppTestSupport {
  /**
   * Base URL of the backend, taken before each test; expected files are built from it as base +
   * "/media/<id>.mp4".
   */
  private String base;

  @Before
  public void setUp() throws Exception {
    base = backend().baseUrl;
  }

  /**
   * Only the id is set; the title assertions show that the screens fetch the rest (title, file, ad
   * breaks) from the backend by that id.
   */
  private static VideosVO video(int id) {
    VideosVO video = new VideosVO();
    video.setVideoId(id);
    return video;
  }

  /** As the page does once set up: loads the file in the native player and waits until it is loaded. */
  private static String loadAsThePageDoes(JWPlayerView player, String file) {
    player.provider.load("p1", file);
    // The duration stays 0 until the media is loaded, so polling for a positive value waits for
    // the load; the result comes back as one string, e.g. "95000 ms", so a test can compare it in
    // a single assertion.
    TestServer.idleUntil(() -> player.provider.player.getDuration() > 0);
    return player.provider.player.getDuration() + " ms";
  }

  @Test
  @Config(qualifiers = "xlarge-land")
  public void theTabletPlayerPlaysTheFeedsFileWithItsAdsAndBackStopsIt() {
    // setup() runs the activity through create, start and resume, so the player is already built
    // when the next line looks it up.
    VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
        new Intent().putExtra("data", video(101))).setup().get();
    JWPlayerView player = playerIn(activity.findViewById(R.id.player_container));
    // The string is the file URL followed by its ad schedule, here a pre-roll and a break at 50%;
    // video 201 below has no breaks and yields the bare URL.
    assertEquals(base + "/media/101.mp4 pre 50%", playing(player));
    assertEquals("The Living Planet", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
    assertEquals("95000 ms", loadAsThePageDoes(player, base + "/media/101.mp4"));

    // Going back must release the native player; idling the main looper runs the work the back
    // handling posted before provider.player is checked for null.
    activity.onBackPressed();
    ShadowLooper.idleMainLooper();
    assertNull(player.provider.player);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void thePhonePlayerSwitchesVideosInTheSamePlayer() {
    // No qualifiers are set here, so the phone layout and MainActivityPhone are used.
    MainActivityPhone main = Robolectric.buildActivity(MainActivityPhone.class).setup().get();
    MobileVideoPlayerFragment fragment = new MobileVideoPlayerFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("data", video(201));
    fragment.setArguments(bundle);
    // The fragment transaction commits only when the main looper runs, so idle before looking the
    // fragment up by its "videoFrag" tag.
    main.pushFragments(fragment, false, false);
    ShadowLooper.idleMainLooper();
    assertSame(fragment, main.getSupportFragmentManager().findFragmentByTag("videoFrag"));
    ViewGroup container = (ViewGroup) fragment.getView().findViewById(R.id.player_container);
    JWPlayerView player = playerIn(container);
    assertEquals(base + "/media/201.mp4", playing(player));

    // a video with ad breaks after one without: its breaks reach the same player's schedule
    fragment.updateVideo(video(111), false);
    // updateVideo loads asynchronously; wait until the new file URL shows before asserting the
    // full string with its pre-roll.
    TestServer.idleUntil(() -> playing(player).startsWith(base + "/media/111.mp4"));
    assertEquals(base + "/media/111.mp4 pre", playing(player));
    // A single child proves the new video went into the existing player rather than into a second
    // player view.
    assertEquals(1, container.getChildCount());
    assertTrue(shadowOf(player.webView).getLastEvaluatedJavascript().startsWith("playerInstance.play("));
    assertEquals("Blue Whale", ((TextView) fragment.getView().findViewById(R.id.player_title)).getText().toString());
  }

  @Test
  public void anUnknownVideoShowsTheServersMessageAndPlaysNothing() {
    VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
        new Intent().putExtra("data", video(999))).setup().get();
    // waitForMessage waits for the server's error text; zero children then shows that no player
    // view was ever added for id 999.
    waitForMessage("Video not found.");
    assertEquals(0, ((ViewGroup) activity.findViewById(R.id.player_container)).getChildCount());
  }
}
