/*
 * Runs the phone layout from the splash onward against the test backend and drives its collection
 * pager, series pages, video screens, search drawer and side menu as a user would. setUp waits
 * until the pager has its four collection pages and the first page's list has five rows. The
 * helper page finds a page by the title it shows, top looks up the fragment currently on top once
 * pending transactions have run, and openOceanGiants opens the series most tests use. Logins go
 * through the login screen, and results are handed back to the main screen as the system would
 * hand them.
 */
package com.welvivel.xivetv;

import static com.welvivel.xivetv.AppTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.longtailvideo.jwplayer.TestServer;
import com.welvivel.xivetv.fragments.MobileCollectionDetailPagerFragment;
import com.welvivel.xivetv.fragments.MobileSeriesDetailFragment;
import com.welvivel.xivetv.fragments.MobileVideoPlayerFragment;
import com.welvivel.xivetv.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest extends AppTestSupport {
  private MainActivityPhone main;
  private ViewPager pager;

  @Before
  public void setUp() throws Exception {
    main = (MainActivityPhone) AppStartTest.startFromSplash();
    pager = (ViewPager) main.findViewById(R.id.pager);
    // The pager creates its pages over time, so the wait also needs the first page's view and its
    // fully loaded list.
    TestServer.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4 && page(0) != null
        && list(page(0)).getAdapter() != null && list(page(0)).getAdapter().getCount() == 5);
  }

  private MobileCollectionDetailPagerFragment page(int index) {
    // The titles are listed in pager order, and the index picks which title to match.
    String title = new String[] {"Wild Earth", "City Kitchens", "Night Sky", "Mountain Trails"}[index];
    for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
      // Pages are matched by the title their view shows rather than by their place in the
      // manager's list; a page with no view yet is skipped.
      if (fragment instanceof MobileCollectionDetailPagerFragment && fragment.getView() != null
          && title.equals(((TextView) fragment.getView().findViewById(R.id.collection_title)).getText().toString())) {
        return (MobileCollectionDetailPagerFragment) fragment;
      }
    }
    // Null means the page is not built yet, and the waits that call this rely on that.
    return null;
  }

  private static ListView list(Fragment page) {
    return (ListView) page.getView().findViewById(R.id.listview);
  }

  private Fragment top(String tag) {
    // Runs the looper first so that fragment transactions just committed have taken effect; a null
    // tag looks in the series container instead.
    ShadowLooper.idleMainLooper();
    return tag != null ? main.getSupportFragmentManager().findFragmentByTag(tag)
        : main.getSupportFragmentManager().findFragmentById(R.id.container_series);
  }

  /** Opens Ocean Giants from the first collection page's list, as a tap does. */
  private MobileSeriesDetailFragment openOceanGiants() {
    // Clicks position 2 of the first collection's list, the row whose series id the tests expect
    // to be 11.
    list(page(0)).performItemClick(null, 2, 2);
    MobileSeriesDetailFragment series = (MobileSeriesDetailFragment) top(null);
    // Waits for the video count and the related list, both of which fill in once the series
    // details arrive.
    TestServer.idleUntil(() -> ((TextView) series.getView().findViewById(R.id.series_videos)).getText().toString().equals("VIDEOS (2)")
        && ((ListView) series.getView().findViewById(R.id.series_related_list)).getAdapter() != null);
    return series;
  }

  /** The About popup's content, while it shows. */
  private View popup() {
    // The popup is searched for among the window manager's views by its root id.
    org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(main.getWindowManager());
    for (View window : windows.getViews()) {
      if (window.findViewById(R.id.popup_parent) != null) {
        return window.findViewById(R.id.popup_parent);
      }
    }
    return null;
  }

  private void logInFromPrompt() {
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    // A guest action brings up this login prompt, and OK starts the login screen for a result.
    assertEquals("Please login to continue.", shadowOf(prompt).getMessage().toString());
    prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
    AppTestSupport.logIn(login, "anna@example.com", "anna1234");
    // Delivers the login screen's OK result to the main screen, as the system would when that
    // screen closes.
    shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
  }

  @Test
  public void oneCollectionPagePerCollectionWithItsRowsAndASharedScroll() {
    MobileCollectionDetailPagerFragment first = page(0);
    // Of the list's five rows, the test expects three to be the collection's series, leaving two
    // others.
    assertEquals(3, list(first).getAdapter().getCount() - 2);
    assertEquals("Wild Earth", first.getArguments().<com.welvivel.xivetv.VOs.CollectionVO>getParcelable("data").getTitle());
    TestServer.idleUntil(() -> page(1) != null && list(page(1)).getAdapter() != null && list(page(1)).getAdapter().getCount() == 5);

    // Setting the scroll of one page to 60 moves the other pages' lists as well, so the second
    // page's first row sits at -60.
    main.setYpos(60, first);
    ShadowLooper.idleMainLooper();
    assertEquals(-60, list(page(1)).getChildAt(0).getTop());

    // sent to the background and back, the pages still share it
    android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
    instrumentation.callActivityOnStop(main);
    instrumentation.callActivityOnStart(main);
    main.setYpos(90, first);
    ShadowLooper.idleMainLooper();
    assertEquals(-90, list(page(1)).getChildAt(0).getTop());
  }

  @Test
  public void aSeriesOpensFromTheListAndItsRowsOpenTheirItems() {
    MobileSeriesDetailFragment series = openOceanGiants();
    assertEquals(11, series.getArguments().getInt("seriesId"));
    assertEquals("Ocean Giants", ((TextView) series.getView().findViewById(R.id.series_title)).getText().toString());
    ListView related = (ListView) series.getView().findViewById(R.id.series_related_list);
    assertEquals(3, related.getAdapter().getCount());

    ((ListView) series.getView().findViewById(R.id.series_video_list)).performItemClick(null, 1, 1);
    // The second video row opens a player fragment tagged videoFrag that holds video 112.
    MobileVideoPlayerFragment player = (MobileVideoPlayerFragment) top("videoFrag");
    assertEquals(112, player.getArguments().<com.welvivel.xivetv.VOs.VideosVO>getParcelable("data").getVideoId());
    main.onBackPressed();
    assertNull(top("videoFrag"));

    // The related list still belongs to the series 11 page, and its second row opens series 12 on
    // top.
    related.performItemClick(null, 1, 1);
    MobileSeriesDetailFragment forest = (MobileSeriesDetailFragment) top(null);
    assertEquals(12, forest.getArguments().getInt("seriesId"));
    main.onBackPressed();
    ShadowLooper.idleMainLooper();
    // After back returns to series 11, the first related row closes the series screen and turns
    // the pager to its third page.
    related.performItemClick(null, 0, 0);
    ShadowLooper.idleMainLooper();
    assertNull(top(null));
    assertEquals(2, pager.getCurrentItem());
  }

  @Test
  public void aSeriesPageWaitingForItsDetailsSharesNothingAndTakesALogin() {
    MobileSeriesDetailFragment series;
    shadowOf(main).clearNextStartedActivities();
    // Everything inside this block runs while the series details are still pending.
    synchronized (backend()) { // the server holds its reply back
      list(page(0)).performItemClick(null, 2, 2);
      series = (MobileSeriesDetailFragment) top(null);
      series.getView().findViewById(R.id.series_facebook).performClick();
      // Sharing before the details arrive has to start nothing.
      assertNull(shadowOf(main).getNextStartedActivityForResult());
      // Delivering a result with request code 101 before the details exist must not throw.
      series.onActivityResult(101, Activity.RESULT_OK, null);
    }
    View view = series.getView();
    // Once the lock is released, the reply goes out and the page fills in as usual.
    TestServer.idleUntil(() -> ((TextView) view.findViewById(R.id.series_videos)).getText().toString().equals("VIDEOS (2)"));
  }

  @Test
  public void theSeriesPageRatesCommentsTellsAboutBookmarksAndShares() {
    MobileSeriesDetailFragment series = openOceanGiants();
    View view = series.getView();
    view.findViewById(R.id.series_bookmark).performClick();
    // As a guest, the bookmark asks for a login; after the login the series is saved and marked
    // selected.
    logInFromPrompt();
    assertEquals("selected", view.findViewById(R.id.series_bookmark).getTag());

    // The local list lost the series: saving it again is refused by the server, and the page takes
    // that error as "already in the list".
    ((MainControllerApplication) main.getApplication()).getDbManager().removeWatchLater(11, 1);
    // Replaying the result makes the page reread the local list, which no longer holds series 11,
    // so the icon turns unselected.
    series.onActivityResult(101, Activity.RESULT_OK, null);
    assertEquals("unselected", view.findViewById(R.id.series_bookmark).getTag());
    view.findViewById(R.id.series_bookmark).performClick();
    waitForMessage("You have already added this item to your watchlist.");
    assertEquals("selected", view.findViewById(R.id.series_bookmark).getTag());
    view.findViewById(R.id.series_bookmark).performClick();
    waitForMessage("Series has been removed from watch later list.");

    ListView videos = (ListView) view.findViewById(R.id.series_video_list);
    // The row view is built straight from the adapter so that its bookmark can be clicked without
    // laying out the list.
    videos.getAdapter().getView(0, null, videos).findViewById(R.id.video_bookmark).performClick();
    waitForMessage("Video has been added to watch later list.");
    // The saved video also lands in the local database.
    assertTrue(((MainControllerApplication) main.getApplication()).getDbManager().isInWatchLaterList(111, 2));

    view.findViewById(R.id.rating3).performClick();
    Dialog rating = ShadowDialog.getLatestDialog();
    // Runs the work posted by opening the dialog before its buttons are clicked.
    ShadowLooper.idleMainLooper();
    rating.findViewById(R.id.rating_2).performClick();
    rating.findViewById(R.id.rating_submit).performClick();
    waitForMessage("Rating set successfully.");

    view.findViewById(R.id.series_comment).performClick();
    Dialog comments = ShadowDialog.getLatestDialog();
    ((EditText) comments.findViewById(R.id.comment_message)).setText("Wonderful whales");
    comments.findViewById(R.id.btn_comment).performClick();
    waitForMessage("Comment posted successfully.");

    view.findViewById(R.id.series_about).performClick();
    // The about button opens a popup with the series description, and closing it removes that
    // window.
    View about = popup();
    assertEquals("A season following the largest animals in the sea.", ((TextView) about.findViewById(R.id.text)).getText().toString());
    about.findViewById(R.id.txtViewclose).performClick();
    assertNull(popup());

    view.findViewById(R.id.series_message).performClick();
    assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());
    view.findViewById(R.id.series_facebook).performClick();
    // The share intent carries the series title as an extra.
    Intent facebook = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals("Ocean Giants", facebook.getStringExtra("title"));
    view.findViewById(R.id.series_twitter).performClick();
    assertEquals(TwitterActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
  }

  /**
   * Native graphics mode gives text real measured sizes, so firstResultShown's checks that each
   * part is visible and inside its row carry meaning.
   */
  @Test
  @Config(qualifiers = "w411dp-h891dp")
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
  public void searchAndTheMenuWorkOnThePhone() {
    EditText search = (EditText) main.findViewById(R.id.main_search);
    ListView results = (ListView) main.findViewById(R.id.main_searchlist);
    search.setText("whale");
    // Pressing the search action on the keyboard runs the search, and one result matches.
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    TestServer.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
    firstResultShown(main).findViewById(R.id.search_link).performClick();
    // The link offers its choices in a dialog, and the first item opens series 11.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    assertEquals(11, top(null).getArguments().getInt("seriesId"));
    results.performItemClick(null, 0, 0);
    assertNotNull(top("videoFrag"));

    ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.drawer).findViewById(R.id.listview);
    // Group 4 of the side menu is the login entry; its view is built from the adapter and passed
    // to the click together with its flat position.
    View group = menu.getExpandableListAdapter().getGroupView(4, false, null, menu);
    menu.performItemClick(group, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(4)), 4);
    Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
    AppTestSupport.logIn(login, "anna@example.com", "anna1234");
    shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
    // After login, the same group reads Logout and the header greets the user by name.
    assertEquals("Logout", ((com.welvivel.xivetv.VOs.MenuItem) menu.getExpandableListAdapter().getGroup(4)).getLabel());
    assertEquals("Hi, Anna Silva", ((TextView) main.findViewById(R.id.username)).getText().toString());

    MobileSeriesDetailFragment series = (MobileSeriesDetailFragment) top(null);
    // The series page opened from search earlier turns selected once the logged-in user's
    // watchlist has loaded.
    TestServer.idleUntil(() -> "selected".equals(series.getView().findViewById(R.id.series_bookmark).getTag()));
    // removed from the menu's watchlist, the open page follows
    assertEquals(2, menu.getExpandableListAdapter().getChildrenCount(1));
    // The second child of group 1 is removed, and the page then waits until its icon turns
    // unselected.
    menu.getExpandableListAdapter().getChildView(1, 1, false, null, menu).findViewById(R.id.child_remove).performClick();
    TestServer.idleUntil(() -> "unselected".equals(series.getView().findViewById(R.id.series_bookmark).getTag()));
    menu.performItemClick(group, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(4)), 4);
    // Logging out asks for confirmation, and OK clears the token and switches the entry back to
    // Login.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("", Utility.TOKEN);
    assertEquals("Login", ((com.welvivel.xivetv.VOs.MenuItem) menu.getExpandableListAdapter().getGroup(4)).getLabel());
    assertEquals("unselected", series.getView().findViewById(R.id.series_bookmark).getTag());
  }

  @Test
  public void aGuestWhoSignsUpWhileSharingSeesTheirSessionInTheMenu() throws Exception {
    openOceanGiants().getView().findViewById(R.id.series_twitter).performClick();
    Intent share = shadowOf(main).getNextStartedActivityForResult().intent;
    TwitterActivity twitter = Robolectric.buildActivity(TwitterActivity.class, share).setup().get();
    // The share screen first starts an authorisation screen for a result, which is answered OK
    // here.
    Intent oauth = shadowOf(twitter).getNextStartedActivityForResult().intent;
    SocialTest.authorise();
    shadowOf(twitter).receiveResult(oauth, Activity.RESULT_OK, null);
    // After authorisation the guest is asked for an email in a prompt dialog, which may take
    // several looper turns to appear.
    TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
        && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDialogUserInput) != null);
    answerPrompt("tess@example.com");
    TestServer.idleUntil(() -> !Utility.TOKEN.isEmpty());
    twitter.finish();
    // Even a cancelled share result brings the main screen's header and menu up to date with the
    // new session.
    shadowOf(main).receiveResult(share, Activity.RESULT_CANCELED, null);
    assertEquals("Hi, Tess Tweets", ((TextView) main.findViewById(R.id.username)).getText().toString());
    ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.drawer).findViewById(R.id.listview);
    assertEquals("Logout", ((com.welvivel.xivetv.VOs.MenuItem) menu.getExpandableListAdapter().getGroup(4)).getLabel());
  }

  @Test
  public void backLeavesScreensThenAsks() {
    openOceanGiants();
    // Row 4 of the first page's list opens a video over the open series page.
    list(page(0)).performItemClick(null, 4, 4);
    assertNotNull(top("videoFrag"));
    // Each back press removes one screen, first the video and then the series, and only after that
    // does the exit question appear.
    main.onBackPressed();
    assertNull(top("videoFrag"));
    main.onBackPressed();
    assertNull(top(null));
    main.onBackPressed();
    assertEquals(main.getString(R.string.exit_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }
}
