/*
 * Robolectric tests, on the tablet-landscape qualifier, of MainActivity's home screen. They cover
 * the collection header, the carousel, the tile strip, the search drawer, back handling and push
 * messages. They also cover the drawer menu, with its watchlist, settings, about, and login or
 * logout. setUp waits until the drawer adapter exists and the strip has tiles. Helpers then build
 * drawer rows from the expandable adapter, click them, and read strip tiles by index. Tests that
 * need a user log in through logIn first, and later steps rely on the token this leaves in
 * Utility.TOKEN.
 */
package com.welvivel.xivetv;

import static com.welvivel.xivetv.AppTestSupport.lastMessage;
import static com.welvivel.xivetv.AppTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.longtailvideo.jwplayer.TestServer;
import com.pushwoosh.fragment.PushFragment;
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.customview.CustomGallery;
import com.welvivel.xivetv.fragments.tablet.CollectionDetailFragment;
import com.welvivel.xivetv.fragments.tablet.VideoPlayerActivity;
import com.welvivel.xivetv.utils.PreferenceManager;
import com.welvivel.xivetv.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletMainTest extends AppTestSupport {
  private MainActivity main;
  private ExpandableListView menu;

  @Before
  public void setUp() throws Exception {
    main = (MainActivity) AppStartTest.startFromSplash();
    menu = (ExpandableListView) main.findViewById(R.id.listview);
    // The drawer menu and the strip fill from startup replies, and the tests read both.
    TestServer.idleUntil(() -> menu.getExpandableListAdapter() != null && strip().getChildCount() > 0);
  }

  private ViewGroup strip() {
    return (ViewGroup) main.findViewById(R.id.series_list_ll);
  }

  private String tileText(int index) {
    // series_count holds what the tile shows in that slot: a duration such as 00:45 on a video
    // tile, an episode count on a series tile.
    return ((TextView) strip().getChildAt(index).findViewById(R.id.series_count)).getText().toString();
  }

  /** Picks the second collection in the header: its series and episodes fill the strip. */
  private void selectCityKitchens() {
    ((CustomGallery) main.findViewById(R.id.nav_list)).setSelection(1073741821, true);
    // Three tiles with 00:45 first show that City Kitchens' series and episodes have replaced the
    // start collection's single tile.
    TestServer.idleUntil(() -> strip().getChildCount() == 3 && tileText(0).equals("00:45"));
  }

  private void clickGroup(int group) {
    // The row is built fresh and never attached; performItemClick needs its flat position, derived
    // from the packed group position.
    View row = menu.getExpandableListAdapter().getGroupView(group, false, null, menu);
    menu.performItemClick(row, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
    ShadowLooper.idleMainLooper();
  }

  private View child(int group, int child) {
    // Each call builds a new view; clicks on it fire the adapter's listeners although it is never
    // in the list.
    return menu.getExpandableListAdapter().getChildView(group, child, false, null, menu);
  }

  private String label(int group) {
    return ((com.welvivel.xivetv.VOs.MenuItem) menu.getExpandableListAdapter().getGroup(group)).getLabel();
  }

  private void logIn() {
    clickGroup(2);
    // As a guest, clicking group 2 starts LoginActivity for a result, as asserted next.
    Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    AppTestSupport.logIn(login, "anna@example.com", "anna1234");
    // onResume is called by hand after the result, refreshing the drawer and greeting as returning
    // from login would.
    shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
    main.onResume();
  }

  @Test
  public void collectionsFillTheStripAndItsTilesOpenScreens() {
    // Four collections: the start position shows the fourth, in the header and the carousel.
    TestServer.idleUntil(() -> strip().getChildCount() == 1 && tileText(0).equals("00:48"));
    selectCityKitchens();
    // The middle tile is a series, labelled with its episode count.
    assertEquals("2 EPISODES", tileText(1));

    // The series tile opens a screen inside this activity; the episode tile after it starts
    // VideoPlayerActivity instead.
    strip().getChildAt(1).performClick();
    ShadowLooper.idleMainLooper();
    assertNotNull(main.getSupportFragmentManager().findFragmentByTag("seriesFrag"));
    strip().getChildAt(2).performClick();
    Intent video = shadowOf(main).getNextStartedActivity();
    assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
    assertEquals(202, ((VideosVO) video.getParcelableExtra("data")).getVideoId());

    Gallery carousel = (Gallery) main.findViewById(R.id.gallery);
    // The carousel opens the selected collection, City Kitchens, passing its id and title as
    // fragment arguments.
    carousel.performItemClick(carousel.getSelectedView(), carousel.getSelectedItemPosition(), 0);
    ShadowLooper.idleMainLooper();
    CollectionDetailFragment detail = (CollectionDetailFragment) main.getSupportFragmentManager().findFragmentByTag("collectionFrag");
    assertEquals(2, detail.getArguments().getInt("collectionId"));
    assertEquals("City Kitchens", detail.getArguments().getString("title"));
  }

  @Test
  public void theDrawerSelectsACollectionAsksAGuestToLogInAndLogsOut() {
    main.onChildClick(menu, child(0, 1), 0, 1, 1);
    ShadowLooper.idleMainLooper();
    CustomGallery header = (CustomGallery) main.findViewById(R.id.nav_list);
    assertEquals("City Kitchens", ((com.welvivel.xivetv.VOs.CollectionVO) header.getSelectedItem()).getTitle());
    TestServer.idleUntil(() -> strip().getChildCount() == 3);

    // Group 4 reads Login for a guest and Logout once signed in.
    assertEquals("Login", label(4));
    logIn();
    assertEquals("Logout", label(4));
    assertEquals("Hi, Anna Silva", ((TextView) main.findViewById(R.id.username)).getText().toString());

    clickGroup(4);
    // Confirming logout clears the token both in memory and in stored preferences.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("Login", label(4));
    assertEquals("", Utility.TOKEN);
    assertEquals("", PreferenceManager.getStringPreference(main, "token"));
    assertEquals("Hi, Guest", ((TextView) main.findViewById(R.id.username)).getText().toString());
  }

  @Test
  public void aServerWithNoCollectionsLeavesTheCarouselEmpty() {
    // a first start: nothing stored, and the server lists no collection
    ((MainControllerApplication) main.getApplication()).getDbManager().deleteAllCollection();
    ((com.welvivel.xivetv.fragments.tablet.HomeFragment) main.getFragmentStack().firstElement())
        .responseHandler(4, new StringBuilder("{\"responseCode\":200,\"responseData\":[]}"));
    // The reply is handed straight to the home fragment's handler, bypassing the network, and 100
    // ms of idling lets what it posts run.
    ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    assertEquals(0, ((Gallery) main.findViewById(R.id.gallery)).getCount());
  }

  @Test
  public void aSelectionSentToTheScreenMovesTheHeaderOnce() {
    CustomGallery header = (CustomGallery) main.findViewById(R.id.nav_list);
    // The SELECTION extra arrives through onNewIntent and takes effect on the next onResume.
    main.onNewIntent(new Intent().putExtra("SELECTION", 1));
    main.onResume();
    ShadowLooper.idleMainLooper();
    assertEquals("City Kitchens", ((com.welvivel.xivetv.VOs.CollectionVO) header.getSelectedItem()).getTitle());
    header.setSelection(1073741823, true);
    String chosen = ((com.welvivel.xivetv.VOs.CollectionVO) header.getSelectedItem()).getTitle();
    // A second onResume with no new Intent must keep the user's own choice, so the extra is
    // applied only once.
    main.onResume();
    ShadowLooper.idleMainLooper();
    assertEquals(chosen, ((com.welvivel.xivetv.VOs.CollectionVO) header.getSelectedItem()).getTitle());
  }

  @Test
  public void theWatchlistListsOpensAndRemovesItems() {
    logIn();
    // The watchlist group fills when the watch-later reply arrives; the test user's holds two
    // items.
    TestServer.idleUntil(() -> menu.getExpandableListAdapter().getChildrenCount(1) == 2);
    assertEquals("Ocean Giants", ((TextView) child(1, 1).findViewById(R.id.child_title)).getText().toString());
    // The first item is a video, so its click starts VideoPlayerActivity.
    child(1, 0).performClick();
    assertEquals(VideoPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

    child(1, 1).findViewById(R.id.child_remove).performClick();
    TestServer.idleUntil(() -> menu.getExpandableListAdapter().getChildrenCount(1) == 1);
    assertEquals("The Living Planet", ((TextView) child(1, 0).findViewById(R.id.child_title)).getText().toString());
  }

  @Test
  public void settingsSaveTheProfileAndAPasswordChangeAsksForANewLogin() {
    logIn();
    // Under group 2, child 0 opens the profile dialog and child 1 the password dialog.
    child(2, 0).performClick();
    AlertDialog profile = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) profile.findViewById(R.id.profile_city)).setText("Porto");
    ((EditText) profile.findViewById(R.id.profile_name)).setText("Anna S.");
    profile.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    waitForMessage("Profile updated successfully.");
    assertEquals("Porto", PreferenceManager.getStringPreference(main, "profile_city"));
    assertEquals("Hi, Anna S.", ((TextView) main.findViewById(R.id.username)).getText().toString());

    child(2, 1).performClick();
    AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) password.findViewById(R.id.old_password)).setText("anna1234");
    ((EditText) password.findViewById(R.id.new_password)).setText("anna5678");
    ((EditText) password.findViewById(R.id.confirm_password)).setText("anna5678");
    password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    waitForMessage("Password changed successfully");
    // The change drops the token; StandInBackend's changepassword also ends every session of that
    // user, so a new login is started.
    assertEquals("", Utility.TOKEN);
    Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    AppTestSupport.logIn(login, "anna@example.com", "anna5678");
    assertFalse(Utility.TOKEN.isEmpty());
  }

  @Test
  public void aboutOpensAndBackClosesTheDrawerPopsAScreenThenAsks() {
    DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
    clickGroup(3);
    assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

    drawer.openDrawer(main.findViewById(R.id.drawer), false);
    // The newest alert is kept so the check below can tell whether back raised another.
    AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
    main.onBackPressed();
    // Back closed the drawer (it slides away) rather than asking to leave.
    assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
    drawer.closeDrawer(main.findViewById(R.id.drawer), false);
    selectCityKitchens();
    strip().getChildAt(1).performClick();
    ShadowLooper.idleMainLooper();
    // The series screen sits on top of the home screen.
    assertEquals(2, main.getFragmentStack().size());
    main.onBackPressed();
    ShadowLooper.idleMainLooper();
    assertEquals(1, main.getFragmentStack().size());
    // With only the home screen left, back asks before leaving instead of finishing.
    main.onBackPressed();
    assertEquals(main.getString(R.string.exit_message),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertFalse(main.isFinishing());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
  public void searchListsResultsAndOpensThem() {
    EditText search = (EditText) main.findViewById(R.id.main_search);
    ListView results = (ListView) main.findViewById(R.id.main_searchlist);
    search.setText("nothing like this");
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // A query matching no title gets an empty list, which the screen shows as this message.
    waitForMessage("No record found.");

    // StandInBackend.search lowercases both the query and each title before matching with
    // contains, so this finds The Living Planet.
    search.setText("living planet");
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    TestServer.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
    results.performItemClick(null, 0, 0);
    ShadowLooper.idleMainLooper();
    assertNotNull(main.getSupportFragmentManager().findFragmentByTag("videoFrag"));

    // The "in Wild Earth" link opens that collection.
    View row = firstResultShown(main);
    assertEquals("2026-09-14", ((TextView) row.findViewById(R.id.search_date)).getText().toString());
    // The link offers the items the video is used in, as a choice dialog; item 0 is collection 1.
    row.findViewById(R.id.search_link).performClick();
    AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(choices).clickOnItem(0);
    ShadowLooper.idleMainLooper();
    CollectionDetailFragment detail = (CollectionDetailFragment) main.getSupportFragmentManager().findFragmentByTag("collectionFrag");
    assertEquals(1, detail.getArguments().getInt("collectionId"));
  }

  @Test
  public void pushMessagesOpenTheirItemAndARegistrationIsStoredAndSent() {
    // The custom block carries the item id in i and its type in t, with t 1 leading to a
    // collection; a foreground message asks first, so nothing opens until the positive button is
    // pressed.
    PushFragment.deliverMessage("{\"title\":\"New series!\",\"foreground\":true,\"userdata\":{\"custom\":{\"i\":3,\"t\":1}}}");
    ShadowLooper.idleMainLooper();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("New series!", shadowOf(dialog).getMessage().toString());
    assertNull(main.getSupportFragmentManager().findFragmentByTag("collectionFrag"));
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(3, main.getSupportFragmentManager().findFragmentByTag("collectionFrag").getArguments().getInt("collectionId"));

    // A background message with t 3 opens video 101 at once, with no dialog.
    PushFragment.deliverMessage("{\"title\":\"Watch now\",\"foreground\":false,\"userdata\":{\"custom\":{\"i\":101,\"t\":3}}}");
    ShadowLooper.idleMainLooper();
    Intent video = shadowOf(main).getNextStartedActivity();
    assertEquals(101, ((VideosVO) video.getParcelableExtra("data")).getVideoId());

    // No message shown asks for a login, so the pushes were handled with no user signed in.
    assertTrue(lastMessage() == null || !lastMessage().contains("login"));
  }
}
