package com.welvivel.xivetv;

import backend.StandInBackend;

/**
 * The stand-in backend for the app's tests, started once per JVM on a free port, with the app's
 * server, media feeds and player CDN pointed at it before any of them is read.
 */
public final class AppTestSupport {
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

  public static StandInBackend backend() {
    return backend;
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
    }
    if (System.getProperty("xivetv.api.base") == null) {
      backend = StandInBackend.start(0);
      System.setProperty("xivetv.api.base", backend.baseUrl);
      System.setProperty("xivetv.feeds.base", backend.baseUrl);
      System.setProperty("jwplayer.cdn.base", backend.baseUrl);
    }
    return System.getProperty("xivetv.api.base");
  }
}
