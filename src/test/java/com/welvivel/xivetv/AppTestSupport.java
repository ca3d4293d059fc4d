package com.welvivel.xivetv;

import backend.StandInBackend;

/**
 * The base of the app's tests: the stand-in backend, started once per sandbox on a free port before
 * the first test's application is created (the app reads its addresses then), reset to its
 * catalogue before each test; and helpers.
 */
public abstract class AppTestSupport {
  private static StandInBackend backend;

  /** The text of the last message the app showed (ErrorView's toast), once the main looper has run. */
  public static String lastMessage() {
    org.robolectric.shadows.ShadowLooper.idleMainLooper();
    android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
    return toast == null ? null : ((android.widget.TextView) toast.getView()).getText().toString();
  }

  /** Runs the main looper until the app shows this message. */
  public static void waitForMessage(String message) {
    com.longtailvideo.jwplayer.TestServer.idleUntil(() -> message.equals(lastMessage()));
  }

  @org.junit.BeforeClass
  public static void startBackendBeforeTheApp() throws Exception {
    startBackend();
  }

  @org.junit.Before
  public void resetBackend() throws Exception {
    startBackend();
  }

  public static StandInBackend backend() {
    return backend;
  }

  /** The player that a screen's container holds, once its video has been handed to it. */
  public static com.longtailvideo.jwplayer.JWPlayerView playerIn(android.view.View container) {
    android.view.ViewGroup group = (android.view.ViewGroup) container;
    com.longtailvideo.jwplayer.TestServer.idleUntil(() -> group.getChildAt(0) instanceof com.longtailvideo.jwplayer.JWPlayerView);
    return (com.longtailvideo.jwplayer.JWPlayerView) group.getChildAt(0);
  }

  /** The item a player was handed and its ad breaks' offsets, as its ad schedule holds them. */
  public static String playing(com.longtailvideo.jwplayer.JWPlayerView player) {
    com.longtailvideo.jwplayer.media.playlists.PlaylistItem item = player.adController.scheduler.playlistItems.get(0);
    StringBuilder offsets = new StringBuilder();
    for (com.longtailvideo.jwplayer.media.ads.AdBreak adBreak : item.getAdSchedule()) {
      offsets.append(adBreak.getOffset()).append(' ');
    }
    return (item.getFile() + " " + offsets).trim();
  }

  /**
   * The first result as the search drawer shows it: its date, description and link lie within the
   * row, with a size a user can see and tap. Returns the row.
   */
  public static android.view.View firstResultShown(android.app.Activity main) {
    ((android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.END);
    android.widget.ListView results = (android.widget.ListView) main.findViewById(R.id.main_searchlist);
    org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    com.longtailvideo.jwplayer.TestServer.idleUntil(() -> results.getChildCount() > 0);
    android.view.ViewGroup row = (android.view.ViewGroup) results.getChildAt(0);
    for (int id : new int[] {R.id.search_date, R.id.seach_desc, R.id.search_link}) {
      android.view.View part = row.findViewById(id);
      android.graphics.Rect bounds = new android.graphics.Rect();
      part.getDrawingRect(bounds);
      row.offsetDescendantRectToMyCoords(part, bounds);
      org.junit.Assert.assertTrue(part.getWidth() > 0 && part.getHeight() > 0 && bounds.bottom <= row.getHeight() && bounds.right <= row.getWidth());
    }
    return row;
  }

  /** Types into the prompt of the dialog showing and presses OK. */
  public static void answerPrompt(String text) {
    android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    ((android.widget.EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(text);
    dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
  }

  /** Logs in through the login screen, as a user does; returns the finished screen. */
  public static LoginActivity logIn(android.content.Intent intent, String email, String password) {
    LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    ((android.widget.EditText) login.findViewById(R.id.login_userid)).setText(email);
    ((android.widget.EditText) login.findViewById(R.id.login_password)).setText(password);
    login.findViewById(R.id.login_btn_login).performClick();
    com.longtailvideo.jwplayer.TestServer.idleUntil(login::isFinishing);
    return login;
  }

  /** The backend, with its data as shipped (each test starts from it). */
  public static synchronized String startBackend() throws Exception {
    if (backend != null) {
      backend.reset();
    } else {
      // one for each Robolectric sandbox, whose classes read these addresses afresh
      backend = StandInBackend.start(0);
      System.setProperty("xivetv.api.base", backend.baseUrl);
      System.setProperty("xivetv.feeds.base", backend.baseUrl);
      System.setProperty("jwplayer.cdn.base", backend.baseUrl);
      System.setProperty("xivetv.twitter.base", backend.baseUrl);
    }
    return System.getProperty("xivetv.api.base");
  }
}
