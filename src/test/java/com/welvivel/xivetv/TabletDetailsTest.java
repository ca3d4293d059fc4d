/*
 * Robolectric tests, run under the tablet-landscape qualifier, that start MainActivity from the
 * splash screen and drive the collection, series and video detail screens against the backend
 * reached through AppTestSupport. Each test opens a screen, either through showFragmentFromSearch
 * or through the search drawer. It then waits with TestServer.idleUntil until a reply has filled
 * the view. After that it clicks views and reads back fragments found by tag, Intents queued by
 * Robolectric, dialogs and the JW player header. checkActions is shared by the three action tests
 * and must start as a guest, because it logs in partway through and its later steps depend on
 * that.
 */
package com.welvivel.xivetv;

import static com.welvivel.xivetv.AppTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.longtailvideo.jwplayer.TestServer;
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.fragments.tablet.CollectionDetailFragment;
import com.welvivel.xivetv.fragments.tablet.SeriesFragment;
import com.welvivel.xivetv.fragments.tablet.VideoPlayerActivity;
import com.welvivel.xivetv.fragments.tablet.VideoPlayerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletDetailsTest extends AppTestSupport {
  private MainActivity main;
  private String base;

  @Before
  public void setUp() throws Exception {
    // Expected media, image and share URLs are built from this root, so the assertions hold
    // whatever port the backend got.
    base = backend().baseUrl;
    main = (MainActivity) AppStartTest.startFromSplash();
    // The home strip gains children only after the startup replies are handled, so every test
    // starts from a loaded home screen instead of racing those requests.
    TestServer.idleUntil(() -> ((ViewGroup) main.findViewById(R.id.series_list_ll)).getChildCount() > 0);
  }

  /**
   * Fragment transactions run later on the main looper, so it is drained first; without that, a
   * lookup right after a click could return null or the fragment just replaced.
   */
  private Fragment byTag(String tag) {
    ShadowLooper.idleMainLooper();
    return main.getSupportFragmentManager().findFragmentByTag(tag);
  }

  /**
   * Throws a ClassCastException if the id names a view that is not a TextView, and a
   * NullPointerException if the root lacks it.
   */
  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** How many of the five stars are filled. */
  private static int stars(View root, String prefix) {
    int filled = 0;
    for (int i = 1; i <= 5; i++) {
      // Stars are resolved by name, the prefix plus 1 to 5, so "video_rating" finds video_rating1
      // through video_rating5.
      ImageView star = (ImageView) root.findViewById(root.getResources().getIdentifier(prefix + i, "id", "com.welvivel.xivetv"));
      // Robolectric's shadow records the resource a drawable came from, so a star counts only when
      // its image is exactly star_fill.
      filled += shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.star_fill ? 1 : 0;
    }
    return filled;
  }

  /**
   * Robolectric hands out each started Intent once, oldest first, and null when none is queued, so
   * successive calls see successive launches.
   */
  private Intent nextStarted() {
    return shadowOf(main).getNextStartedActivity();
  }

  private CollectionDetailFragment openCollection(int id) {
    main.showFragmentFromSearch(id, "c", null);
    CollectionDetailFragment detail = (CollectionDetailFragment) byTag("collectionFrag");
    // A non-empty title is taken as the sign that the detail reply has been applied; a null detail
    // fails here with a NullPointerException.
    TestServer.idleUntil(() -> !text(detail.getView(), R.id.collection_title).isEmpty());
    return detail;
  }

  private SeriesFragment openSeries(int id) {
    main.showFragmentFromSearch(id, "s", null);
    SeriesFragment series = (SeriesFragment) byTag("seriesFrag");
    TestServer.idleUntil(() -> !text(series.getView(), R.id.series_title).isEmpty());
    return series;
  }

  /** Searches for the title and opens the first result, as the search drawer does. */
  private VideoPlayerFragment openVideoFromSearch(String title) {
    EditText search = (EditText) main.findViewById(R.id.main_search);
    ListView results = (ListView) main.findViewById(R.id.main_searchlist);
    search.setText(title);
    search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    // The first result's title is compared, not just the count, so a list left from an earlier
    // search is never clicked.
    TestServer.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0
        && ((com.welvivel.xivetv.VOs.SearchObjectVO) results.getAdapter().getItem(0)).getTitle().equals(title));
    results.performItemClick(null, 0, 0);
    VideoPlayerFragment player = (VideoPlayerFragment) byTag("videoFrag");
    TestServer.idleUntil(() -> player.getView() != null && !text(player.getView(), R.id.video_desc).isEmpty());
    return player;
  }

  @Test
  public void collectionDetailShowsItsSeriesAndEpisodes() {
    // Collection 2 is expected to be City Kitchens, rated 3, holding one series with two episodes.
    CollectionDetailFragment detail = openCollection(2);
    View view = detail.getView();
    assertEquals("City Kitchens", text(view, R.id.collection_title));
    assertEquals(3, stars(view, "collection_rating"));
    GridView grid = (GridView) view.findViewById(R.id.series_list);
    // The grid's adapter arrives with the reply, so its count is awaited rather than read at once.
    TestServer.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
    View series = grid.getAdapter().getView(0, null, grid);
    assertEquals("Street Food Lisbon", text(series, R.id.title));
    ViewGroup episodes = (ViewGroup) series.findViewById(R.id.series_list_ll);
    assertEquals(2, episodes.getChildCount());
    // Index 1 is the second episode row; its click launches the player with the VideosVO parcelled
    // under "data".
    episodes.getChildAt(1).performClick();
    assertEquals(212, ((VideosVO) nextStarted().getParcelableExtra("data")).getVideoId());
    series.findViewById(R.id.episode_count).performClick();
    assertNotNull(byTag("seriesFrag"));

    // The tab reuses the same grid, so the grid reference stays valid and only the adapter read in
    // the wait changes.
    view.findViewById(R.id.episodes_tab).performClick();
    // every episode of the collection, its series' too, most viewed first
    TestServer.idleUntil(() -> grid.getAdapter().getCount() == 4);
    View episode = grid.getAdapter().getView(2, null, grid);
    assertEquals("Market Morning", text(episode, R.id.title));
    long now = SystemClock.uptimeMillis();
    // A down then an up at (1,1) with one timestamp is dispatched instead of performClick, so the
    // tap goes through the row's own touch handling; the last argument is the meta state.
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      episode.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }
    assertEquals(201, ((VideosVO) nextStarted().getParcelableExtra("data")).getVideoId());
  }

  @Test
  public void seriesDetailShowsItsEpisodesAndTilesThatOpenTheirItem() {
    // Series 11 is expected to be Ocean Giants, rated 4, with two episodes and three related
    // tiles.
    SeriesFragment series = openSeries(11);
    View view = series.getView();
    assertEquals("Ocean Giants", text(view, R.id.series_title));
    assertEquals("A season following the largest animals in the sea.", text(view, R.id.series_description));
    assertEquals(4, stars(view, "video_rating"));
    // Episode and related tiles sit one level down, in the first child of each container.
    ViewGroup episodes = (ViewGroup) ((ViewGroup) view.findViewById(R.id.series_video_ll)).getChildAt(0);
    assertEquals(2, episodes.getChildCount());
    ViewGroup alsoLike = (ViewGroup) ((ViewGroup) view.findViewById(R.id.also_like_video_ll)).getChildAt(0);
    assertEquals(3, alsoLike.getChildCount());

    // The related tiles are, in order, a collection, a series and a video; index 2 starts the
    // player for video 201 and leaves this screen in place.
    alsoLike.getChildAt(2).findViewById(R.id.image).performClick();
    assertEquals(201, ((VideosVO) nextStarted().getParcelableExtra("data")).getVideoId());
    alsoLike.getChildAt(0).findViewById(R.id.image).performClick();
    assertEquals(3, byTag("collectionFrag").getArguments().getInt("collectionId"));
    // Opening collection 3 replaced the series, so it is opened again to reach its tiles.
    series = openSeries(11);
    alsoLike = (ViewGroup) ((ViewGroup) series.getView().findViewById(R.id.also_like_video_ll)).getChildAt(0);
    alsoLike.getChildAt(1).findViewById(R.id.image).performClick();
    SeriesFragment forest = (SeriesFragment) byTag("seriesFrag");
    // A related series gets a new SeriesFragment instance, with series id 12 in its arguments,
    // rather than reloading the current one.
    assertNotSame(series, forest);
    assertEquals(12, forest.getArguments().getInt("seriesId"));
  }

  @Test
  public void videoDetailShowsRelatedVideosThatReloadTheScreen() {
    VideoPlayerFragment player = openVideoFromSearch("The Living Planet");
    View view = player.getView();
    assertEquals("The Living Planet", text(view, R.id.video_title));
    assertEquals("From ice to desert, the planet's habitats in one film.", text(view, R.id.video_desc));
    assertEquals(4, stars(view, "video_rating"));
    com.longtailvideo.jwplayer.JWPlayerView header = playerIn(view.findViewById(R.id.header));
    // The expected text joins video 101's media URL with pre and 50%; the Blue Whale check below
    // expects only pre.
    assertEquals(base + "/media/101.mp4 pre 50%", playing(header));
    ListView related = (ListView) view.findViewById(R.id.next_series_list);
    // StandInBackend.videoDetail caps the related list at four other videos, in catalogue order.
    assertEquals(4, related.getAdapter().getCount());
    // Picking a related video reloads this fragment in place, so view and header still point at
    // live objects.
    related.performItemClick(null, 0, 0);
    TestServer.idleUntil(() -> text(view, R.id.video_desc).equals("Following a blue whale along the coast."));
    assertEquals("Blue Whale", text(view, R.id.video_title));
    assertEquals(5, stars(view, "video_rating"));
    // The player reloads after the text, so its URL is awaited on its own.
    TestServer.idleUntil(() -> playing(header).equals(base + "/media/111.mp4 pre"));
    assertEquals(header, playerIn(view.findViewById(R.id.header)));
  }

  /**
   * The actions every detail screen has: a guest is asked to log in (and the watch-later label is
   * rechecked on return), then rating, comments, watch-later, e-mail, Facebook and Twitter.
   */
  private void checkActions(Fragment screen, String starPrefix, int bookmarkId, String itemType, boolean inWatchlist) {
    View view = screen.getView();
    // As a guest, the bookmark button answers with a login prompt, read back as the newest alert.
    view.findViewById(bookmarkId).performClick();
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Please login to continue.", shadowOf(prompt).getMessage().toString());
    prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    // The positive button starts login for a result; the screen expects request code 101.
    org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(101, login.requestCode);
    AppTestSupport.logIn(login.intent, "anna@example.com", "anna1234");
    // Once RESULT_OK is delivered, the label must already match the user's watchlist, with no
    // wait.
    shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
    assertEquals(inWatchlist ? "REMOVE FROM MY WATCHLIST" : "ADD TO MY WATCHLIST", text(view, bookmarkId));

    // Two clicks flip the item and flip it back, leaving the watchlist as it started; each flip is
    // awaited because the label changes only after a request.
    view.findViewById(bookmarkId).performClick();
    TestServer.idleUntil(() -> text(view, bookmarkId).equals(inWatchlist ? "ADD TO MY WATCHLIST" : "REMOVE FROM MY WATCHLIST"));
    view.findViewById(bookmarkId).performClick();
    TestServer.idleUntil(() -> text(view, bookmarkId).equals(inWatchlist ? "REMOVE FROM MY WATCHLIST" : "ADD TO MY WATCHLIST"));

    view.findViewById(main.getResources().getIdentifier(starPrefix + "2", "id", main.getPackageName())).performClick();
    Dialog rating = ShadowDialog.getLatestDialog();
    // The dialog's content is posted, so the looper is drained before its buttons are clicked.
    ShadowLooper.idleMainLooper();
    rating.findViewById(R.id.rating_1).performClick();
    rating.findViewById(R.id.rating_5).performClick();
    rating.findViewById(R.id.rating_submit).performClick();
    waitForMessage("Rating set successfully.");
    // Only a lower bound holds, since StandInBackend.rating counts the stored rating as one vote:
    // a stored 3 plus a 5 gives round(8/2)=4, and a stored 4 plus a 5 gives round(4.5)=5.
    assertTrue(stars(view, starPrefix) >= 4);

    view.findViewById(R.id.btn_comment).performClick();
    Dialog comments = ShadowDialog.getLatestDialog();
    // Counting first lets the check below work whatever comments the item already has.
    int before = ((ListView) comments.findViewById(R.id.comment_list)).getAdapter().getCount();
    ((EditText) comments.findViewById(R.id.comment_message)).setText("Lovely " + itemType);
    comments.findViewById(R.id.btn_comment).performClick();
    waitForMessage("Comment posted successfully.");
    // The dialog is opened again so its list is rebuilt, with the posted comment expected at
    // position 0.
    view.findViewById(R.id.btn_comment).performClick();
    ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.comment_list);
    assertEquals(before + 1, list.getAdapter().getCount());
    assertEquals("Lovely " + itemType, ((com.welvivel.xivetv.VOs.CommentVO) list.getAdapter().getItem(0)).getComment());
    ShadowDialog.getLatestDialog().dismiss();

    for (int id : new int[] {R.id.btn_facebook, R.id.btn_twitter, R.id.btn_mail}) {
      View share = view.findViewById(id);
      // Each share button must be laid out, with a width under half the screen's.
      assertTrue(share.getWidth() > 0 && share.getWidth() < view.getWidth() / 2 && share.getHeight() > 0);
    }
    view.findViewById(R.id.btn_mail).performClick();
    // E-mail goes out through startActivity, while the Facebook and Twitter screens below are
    // started for a result.
    Intent mail = nextStarted();
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals("XiveTV", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi, I am watching videos using XiveTV Android app."));
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(base + "/images/"));
    view.findViewById(R.id.btn_facebook).performClick();
    Intent facebook = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
    assertTrue(facebook.getStringExtra("title").length() > 0 && facebook.getStringExtra("image").startsWith(base));
    view.findViewById(R.id.btn_twitter).performClick();
    Intent twitter = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(TwitterActivity.class.getName(), twitter.getComponent().getClassName());
    assertEquals(facebook.getStringExtra("title"), twitter.getStringExtra("title"));
  }

  @Test
  public void collectionDetailActions() {
    CollectionDetailFragment detail = openCollection(4);
    // Collection 4 starts outside the test user's watchlist, so the labels begin at ADD.
    checkActions(detail, "collection_rating", R.id.btn_add_remove_bookmark, "c", false);
    // added, left and opened again from the carousel, the screen shows what the watchlist holds
    detail.getView().findViewById(R.id.btn_add_remove_bookmark).performClick();
    TestServer.idleUntil(() -> text(detail.getView(), R.id.btn_add_remove_bookmark).equals("REMOVE FROM MY WATCHLIST"));
    // The logo returns home, where the carousel's selected item is collection 4, the start
    // position.
    main.findViewById(R.id.menu_logo).performClick();
    ShadowLooper.idleMainLooper();
    android.widget.Gallery carousel = (android.widget.Gallery) main.findViewById(R.id.gallery);
    carousel.performItemClick(carousel.getSelectedView(), carousel.getSelectedItemPosition(), 0);
    CollectionDetailFragment again = (CollectionDetailFragment) byTag("collectionFrag");
    assertEquals(4, again.getArguments().getInt("collectionId"));
    // the label follows the detail reply
    TestServer.idleUntil(() -> text(again.getView(), R.id.btn_add_remove_bookmark).equals("REMOVE FROM MY WATCHLIST"));
  }

  @Test
  public void seriesDetailActions() {
    // Series 11 starts in the watchlist, so the label begins at REMOVE.
    checkActions(openSeries(11), "video_rating", R.id.btn_add_remove_bookmark, "s", true);
  }

  @Test
  public void videoDetailActions() {
    // The video screen uses btn_bookmark for the same action.
    checkActions(openVideoFromSearch("The Living Planet"), "video_rating", R.id.btn_bookmark, "v", true);
  }

  @Test
  public void sharingBeforeTheDetailsArriveSendsWhatIsKnownOrWaits() {
    // Earlier launches are dropped so the Intent read below belongs to this test.
    shadowOf(main).clearNextStartedActivities();
    // StandInBackend.handle is synchronized on the backend object, so holding that lock here
    // stalls every request until the block ends.
    synchronized (backend()) { // the server holds its replies back
      main.showFragmentFromSearch(2, "c", null);
      byTag("collectionFrag").getView().findViewById(R.id.btn_facebook).performClick();
      Intent facebook = shadowOf(main).getNextStartedActivityForResult().intent;
      // The title is known without the reply, and the missing description goes out as an empty
      // string.
      assertEquals("City Kitchens", facebook.getStringExtra("title"));
      assertEquals("", facebook.getStringExtra("desc"));
      main.showFragmentFromSearch(11, "s", null);
      byTag("seriesFrag").getView().findViewById(R.id.btn_facebook).performClick();
      // For a series with nothing known yet, sharing starts no activity.
      assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
    }
    // Once the lock is released the stalled replies are handled; waiting on the series title lets
    // the test end with no request in flight.
    SeriesFragment series = (SeriesFragment) byTag("seriesFrag");
    TestServer.idleUntil(() -> !text(series.getView(), R.id.series_title).isEmpty());
  }

  @Test
  public void aCollectionChosenInTheDrawerClosesTheSeriesUnderThePlayer() {
    openSeries(11);
    VideoPlayerFragment player = openVideoFromSearch("Great White");
    android.widget.ExpandableListView menu = (android.widget.ExpandableListView) main.findViewById(R.id.listview);
    // onChildClick is called directly with a freshly built row for group 0, child 1, the second
    // collection.
    main.onChildClick(menu, menu.getExpandableListAdapter().getChildView(0, 1, false, null, menu), 0, 1, 1);
    assertEquals(null, byTag("seriesFrag"));
    assertTrue(main.getFragmentStack().contains(player));
    assertTrue(main.getFragmentStack().stream().noneMatch(f -> f instanceof SeriesFragment));
  }

  @Test
  public void theHeaderButtonAndTheLogoWorkWithAPlayerPresent() {
    VideoPlayerFragment player = openVideoFromSearch("Great White");
    com.longtailvideo.jwplayer.JWPlayerView header = playerIn(player.getView().findViewById(R.id.header));
    // Loading a file directly gives the provider a player whose presence is checked below.
    header.provider.load("p1", base + "/media/112.mp4");
    assertTrue(!player.isPlayerMinimized());
    main.findViewById(R.id.header_text).performClick();
    // the layout settles a frame at a time
    TestServer.idleUntil(() -> {
      // Each pass advances the looper 16 ms, about one frame at 60 per second, and computeScroll
      // then steps any running scroll.
      ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
      player.getView().computeScroll();
      return player.isPlayerMinimized();
    });
    assertTrue("minimised, it keeps its player", header.provider.player != null);
    main.findViewById(R.id.menu_logo).performClick();
    ShadowLooper.idleMainLooper();
    // The logo leaves only the home fragment on the stack.
    assertEquals(1, main.getFragmentStack().size());
    assertTrue("leaving the screen stops it", header.provider.player == null);
  }
}
