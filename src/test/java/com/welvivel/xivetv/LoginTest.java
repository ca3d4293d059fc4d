/*
 * Walks through sign-in, password reset, registration and social sign-up on their screens, typing
 * into fields and clicking buttons as a user would, with the test backend answering. Validation is
 * checked through the toast each click leaves, read by lastMessage. Server replies are awaited
 * with waitForMessage, or by running the looper until the screen finishes. Success is confirmed
 * through the result code, the stored preferences and the shared token and email fields in
 * Utility.
 */
package com.welvivel.xivetv;

import static com.welvivel.xivetv.AppTestSupport.lastMessage;
import static com.welvivel.xivetv.AppTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.longtailvideo.jwplayer.TestServer;
import com.welvivel.xivetv.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

  /**
   * Replaces the whole text of the field, so a later call overwrites an earlier one.
   */
  private static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  /**
   * Reads back a field's current text; it is used to see what a new screen filled in by itself.
   */
  private static String text(Activity activity, int id) {
    return ((EditText) activity.findViewById(id)).getText().toString();
  }


  @Test
  public void loginValidatesItsFields() {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    // With both fields empty, the email is checked first, and each later click shows the next rule
    // in turn: the address format, then the password.
    login.findViewById(R.id.login_btn_login).performClick();
    assertEquals("Please enter your Email", lastMessage());
    type(login, R.id.login_userid, "anna.example.com");
    login.findViewById(R.id.login_btn_login).performClick();
    assertEquals("Invalid Email Address", lastMessage());
    type(login, R.id.login_userid, "anna@example.com");
    login.findViewById(R.id.login_btn_login).performClick();
    assertEquals("Please enter password", lastMessage());
  }

  @Test
  public void goodCredentialsStoreTheSessionAndAreRememberedWrongOnesShowTheServersMessage() {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    type(login, R.id.login_userid, "anna@example.com");
    type(login, R.id.login_password, "wrong");
    login.findViewById(R.id.login_btn_login).performClick();
    // The server rejects the wrong password, its message appears as a toast, and the screen stays
    // open.
    waitForMessage("Invalid email or password.");
    assertTrue(!login.isFinishing());

    type(login, R.id.login_password, "anna1234");
    login.findViewById(R.id.login_btn_login).performClick();
    TestServer.idleUntil(login::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    // A successful login sets the shared session token and stores the user's id and name, and the
    // two watch-later entries come from the server into the local database.
    assertTrue(!com.welvivel.xivetv.utils.Utility.TOKEN.isEmpty());
    assertEquals(1, PreferenceManager.getIntegerPreference(login, "userId"));
    assertEquals("Anna Silva", PreferenceManager.getStringPreference(login, "profile_name"));
    assertEquals(2, ((MainControllerApplication) login.getApplication()).getDbManager().getAllWatchLaters().size());

    // The switch was left off ("Don't remember me" not chosen): the next login screen is filled in
    // and logs in as it is, though the password is not kept as typed.
    assertTrue(!PreferenceManager.getStringPreference(login, "password").contains("anna1234"));
    // Nothing is typed on this new screen, so both its email and the password it logs in with come
    // from what the last login stored.
    LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
    assertEquals("anna@example.com", text(again, R.id.login_userid));
    again.findViewById(R.id.login_btn_login).performClick();
    TestServer.idleUntil(again::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
  }

  @Test
  public void forgotPasswordSendsTheAddress() {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    // Forgot password opens a prompt dialog; answerPrompt fills it in and presses OK, and each
    // outcome shows the server's message.
    login.findViewById(R.id.btn_forgot_password).performClick();
    answerPrompt("ben@example.com");
    waitForMessage("Password has been sent to email.");
    login.findViewById(R.id.btn_forgot_password).performClick();
    answerPrompt("nobody@example.com");
    waitForMessage("No account is registered with this email.");
  }

  @Test
  public void registrationValidatesItsFields() {
    RegistrationActivity register = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    // Each row gives the name, email, password and confirmation to type (null meaning empty),
    // followed by the message the click should show. Every row sets all four fields, so no row
    // depends on the one before.
    String[][] steps = {
        {null, null, null, null, "Name cannot be blank"},
        {"Cleo", null, null, null, "Email cannot be blank"},
        {"Cleo", "cleo", null, null, "Email invalid"},
        {"Cleo", "cleo@example.com", null, null, "Password cannot be blank"},
        {"Cleo", "cleo@example.com", "pw123456", null, "Confirm Password cannot be blank"},
        {"Cleo", "cleo@example.com", "pw123456", "pw654321", "Password not match"}};
    int[] fields = {R.id.register_name, R.id.email, R.id.password, R.id.password_confirm};
    for (String[] step : steps) {
      for (int i = 0; i < fields.length; i++) {
        type(register, fields[i], step[i] == null ? "" : step[i]);
      }
      register.findViewById(R.id.btn_signup).performClick();
      assertEquals(step[4], lastMessage());
    }
  }

  @Test
  public void registrationSignsUpAndClosesTheLoginScreenTooAnExistingAddressIsRefused() {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    login.findViewById(R.id.btn_signup).performClick();
    // Sign-up is started for a result so that the login screen can close itself when registration
    // succeeds.
    Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
    RegistrationActivity register = Robolectric.buildActivity(RegistrationActivity.class, started).setup().get();
    type(register, R.id.register_name, "Ann");
    type(register, R.id.email, "anna@example.com");
    type(register, R.id.password, "pw123456");
    type(register, R.id.password_confirm, "pw123456");
    register.findViewById(R.id.btn_signup).performClick();
    // An address the backend already knows is refused, and the screen stays open for another try.
    waitForMessage("This email is already registered.");

    type(register, R.id.email, "cleo@example.com");
    register.findViewById(R.id.btn_signup).performClick();
    TestServer.idleUntil(register::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    assertEquals("Ann", PreferenceManager.getStringPreference(register, "profile_name"));
    assertEquals("cleo@example.com", PreferenceManager.getStringPreference(register, "username"));
    // The new account stores the name and email but keeps an empty password.
    assertEquals("", PreferenceManager.getStringPreference(register, "password"));
    // Handing the OK result back to the login screen makes it finish too.
    shadowOf(login).receiveResult(started, Activity.RESULT_OK, null);
    assertTrue(login.isFinishing());
  }

  @Test
  public void socialSignupAsksForTheEmailAndStoresTheSession() {
    RegistrationActivity register = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    register.findViewById(R.id.btn_twitter).performClick();
    Intent twitter = shadowOf(register).getNextStartedActivityForResult().intent;
    // The first social result carries a numeric id and no email, so the screen prompts for an
    // email before registering.
    shadowOf(register).receiveResult(twitter, Activity.RESULT_OK, new Intent().putExtra("id", 4242L).putExtra("name", "Dan Tweet"));
    answerPrompt("dan@example.com");
    TestServer.idleUntil(register::isFinishing);
    assertEquals("dan@example.com", PreferenceManager.getStringPreference(register, "username"));
    assertEquals("dan@example.com", com.welvivel.xivetv.utils.Utility.USER_EMAIL);

    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    login.findViewById(R.id.btn_facebook).performClick();
    Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
    // The second sign-in result holds a text id and an empty email, which also leads to the email
    // prompt.
    shadowOf(login).receiveResult(facebook, Activity.RESULT_OK,
        new Intent().putExtra("id", "fb77").putExtra("name", "Eve Book").putExtra("email", ""));
    answerPrompt("eve@example.com");
    TestServer.idleUntil(login::isFinishing);
    assertEquals("Eve Book", PreferenceManager.getStringPreference(login, "profile_name"));
    assertEquals("eve@example.com", PreferenceManager.getStringPreference(login, "username"));
  }
}
