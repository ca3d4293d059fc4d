/*
 * Signs a user in by email and password, or through Facebook, Twitter or registration, and stores
 * the resulting session. onClick validates the form and posts the login. The Facebook and Twitter
 * activities return to onActivityResult, which either posts a social signup or asks for an email.
 * The forgot-password dialog posts a reset request. onServiceResponse handles each reply by
 * request code, copying the token, user id and profile fields into Utility statics and
 * PreferenceManager before finishing with RESULT_OK. mPasswordHash and mUserEmail carry values
 * from each request to its reply handler, so they must be set before the matching post.
 */
package com.welvivel.xivetv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.welvivel.xivetv.customview.MySwitch;
import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.model.ResponseCode;
import com.welvivel.xivetv.utils.PreferenceManager;
import com.welvivel.xivetv.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseLoginActivity implements View.OnClickListener {

	private EditText mUsername, mPassword;
	/**
	 * The password value sent with the last login request; it is stored in preferences when
	 * credentials are kept.
	 */
	private String mPasswordHash;
	/**
	 * Request code for RegistrationActivity; a RESULT_OK from it also closes this screen.
	 */
	private final int REGISTERCODE = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Tablets are held in landscape and phones in portrait, both following the sensor.
		if (Utility.isTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		setContentView(R.layout.activity_login);
		mUsername = (EditText) findViewById(R.id.login_userid);
		mPassword = (EditText) findViewById(R.id.login_password);
		// The fields are prefilled only when the last login chose to remember; the password field
		// then holds the stored value rather than what the user typed.
		if (PreferenceManager.getBooleanPreference(getApplicationContext(), "doRemember")) {
			mUsername.setText(PreferenceManager.getStringPreference(getApplicationContext(), "username"));
			mPassword.setText(PreferenceManager.getStringPreference(getApplicationContext(), "password"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			// The slide animation replaces the default exit transition, so it must be set right
			// after finish().
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.login_logo:
			// Tapping the logo skips login and opens the main screen for the device type, clearing
			// the activities above it.
			if (Utility.isTablet(getApplicationContext())) {
				Intent mainIntent=new Intent(LoginActivity.this,MainActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				finish();
			} else {
				Intent mainIntent=new Intent(LoginActivity.this,MainActivityPhone.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				finish();
			}
			break;
		case R.id.btn_signup:
			Intent intent = new Intent(getApplicationContext(), RegistrationActivity.class);
			startActivityForResult(intent, REGISTERCODE);
			break;
		case R.id.btn_facebook:
			intent = new Intent(getApplicationContext(), FacebookActivity.class);
			startActivityForResult(intent, REQUEST_CODE_FACEBOOK);
			break;
		case R.id.btn_twitter:
			intent = new Intent(getApplicationContext(), TwitterActivity.class);
			startActivityForResult(intent, REQUEST_CODE_TWITTER);
			break;
		case R.id.btn_forgot_password:
			showForgotPasswordDialog();
			break;
		case R.id.login_btn_login:
			MainControllerApplication app = (MainControllerApplication) getApplication();
			// Checks run in order and only the first failure is shown; for example, an email of "
			// " trims to empty and shows "Please enter your Email" without the password being
			// checked.
			if(mUsername.getText().toString().trim().length() == 0){
				app.showError("Please enter your Email", R.color.error);
			}else if(isInvalidEmail(mUsername.getText())){
				app.showError("Invalid Email Address", R.color.error);
			}else if(mPassword.getText().toString().trim().length() == 0){
				app.showError("Please enter password", R.color.error);
			}else{
				JSONObject params=new JSONObject();
				try {
					params.put("userId", mUsername.getText().toString());
					String password = mPassword.getText().toString();
					// A remembered password is stored as the hash the server is sent, and sent as it is.
					mPasswordHash = PreferenceManager.getBooleanPreference(getApplicationContext(), "doRemember")
							&& password.equals(PreferenceManager.getStringPreference(getApplicationContext(), "password"))
							? password : getMD5String(password);
					// mPasswordHash keeps this value so the reply handler stores exactly what was
					// sent.
					params.put("password", mPasswordHash);
					new AsyncTaskService(this, "login", ResponseCode.LOGIN, AsyncTaskService.MODE.POST).execute(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onServiceResponse(StringBuilder result, int responseCode) {
		JSONObject object;
		try {
			object = new JSONObject(result.toString());
			if (object.getInt("responseCode")==200) {
				if(responseCode==ResponseCode.LOGIN){
					object=object.getJSONObject("responseData");
					// The token and userId from responseData are kept in Utility statics.
					Utility.TOKEN=object.getString("token");;
					Utility.USERID=object.getInt("userId");
					Utility.USER_EMAIL = mUsername.getText().toString();
					// USERPASSWORD gets the field text as it stands, which for a prefilled form is
					// the stored value.
					Utility.USERPASSWORD = mPassword.getText().toString();
					// Credentials and the session are stored, and doRemember set, only when the
					// save switch is unchecked; a checked switch sets doRemember false, so the
					// fields are not prefilled next time.
					if (!((MySwitch)findViewById(R.id.login_save_switch)).isChecked()) {
						PreferenceManager.setStringPreference(getApplicationContext(), "username", mUsername.getText().toString());
						PreferenceManager.setStringPreference(getApplicationContext(), "password", mPasswordHash);
						PreferenceManager.setStringPreference(getApplicationContext(), "token", Utility.TOKEN);
						PreferenceManager.setIntegerPreference(getApplicationContext(), "userId", Utility.USERID);
						PreferenceManager.setBooleanPreference(getApplicationContext(), "doRemember", true);
					}else {
						PreferenceManager.setBooleanPreference(getApplicationContext(), "doRemember", false);
					}
					// object now points at subscriptionDetail, so the reply is parsed again below
					// to get back to responseData for the profile fields.
					object = object.getJSONObject("subscriptionDetail");
					Utility.isSubscribed = object.getBoolean("isSubscribed");
					if (!((MySwitch)findViewById(R.id.login_save_switch)).isChecked()) {
						PreferenceManager.setBooleanPreference(getApplicationContext(), "isSubscribed", Utility.isSubscribed);
					}
					object = new JSONObject(result.toString());
					object = object.getJSONObject("responseData");
					saveWatchLater(object);
					PreferenceManager.setStringPreference(getApplicationContext(), "profile_email", object.getString("email"));
					PreferenceManager.setStringPreference(getApplicationContext(), "profile_name", object.getString("name"));
					// Age is stored as "" when it is JSON null or the string "null"; otherwise its
					// text is stored.
					PreferenceManager.setStringPreference(getApplicationContext(),"profile_age", object.isNull("age") ? "" : 
						object.getString("age").equals("null") ? "" : object.getString("age"));
					PreferenceManager.setStringPreference(getApplicationContext(), "profile_gender", object.getString("gender"));
					PreferenceManager.setStringPreference(getApplicationContext(), "profile_city", object.getString("city"));
					setResult(RESULT_OK);
					finish();
				} 
				else if(responseCode==ResponseCode.SOCIAL_SIGNUP) {
					object=object.getJSONObject("responseData");
					Utility.TOKEN=object.getString("token");
					Utility.USERID=object.getInt("userId");
					// mUserEmail was set before the signup post, for example from the Facebook
					// email in onActivityResult; social sign-ins store an empty password and
					// doRemember false.
					Utility.USER_EMAIL = mUserEmail;
					Utility.USERPASSWORD = "";
					saveWatchLater(object);
					PreferenceManager.setStringPreference(getApplicationContext(), "username", mUserEmail);
					PreferenceManager.setStringPreference(getApplicationContext(), "password", "");
					PreferenceManager.setStringPreference(getApplicationContext(), "token", Utility.TOKEN);
					PreferenceManager.setIntegerPreference(getApplicationContext(), "userId", Utility.USERID);
					PreferenceManager.setBooleanPreference(getApplicationContext(), "doRemember", false);
					PreferenceManager.setStringPreference(getApplicationContext(), "profile_email", object.getString("email"));
					PreferenceManager.setStringPreference(getApplicationContext(), "profile_name", object.getString("name"));
					PreferenceManager.setStringPreference(getApplicationContext(), "profile_age", object.getString("age"));
					PreferenceManager.setStringPreference(getApplicationContext(), "profile_gender", object.getString("gender"));
					PreferenceManager.setStringPreference(getApplicationContext(), "profile_city", object.getString("city"));
					setResult(RESULT_OK);
					finish();
				}
				else if(responseCode==ResponseCode.FORGOT_PASSWORD){
					// A successful reset request only shows a confirmation in the success colour.
					if (object.getInt("responseCode")==200) {
						((MainControllerApplication) getApplication()).showError("Password has been sent to email.", R.color.success);
					}else{
						((MainControllerApplication) getApplication()).showError(object.getString("responseMessage"), R.color.error);
					}
				}
			}else{
				((MainControllerApplication) getApplication()).showError(object.getString("responseMessage"), R.color.error);
				// A failed social signup also clears the saved auth information by passing nulls
				// to saveAuthInformation on the default shared preferences.
				if(responseCode == ResponseCode.SOCIAL_SIGNUP){
					MainControllerApplication.saveAuthInformation(
							android.preference.PreferenceManager.getDefaultSharedPreferences(this), null, null);
				}
			}
		} catch (Exception e) {
			// A missing key or a parse error ends handling here with a stack trace, and the
			// activity stays open.
			e.printStackTrace();
		}
	}

	private void showForgotPasswordDialog(){

		LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
		// Reuses the input_prompt layout, hiding its name field and prefilling the email from the
		// login form.
		View promptsView = layoutInflater.inflate(R.layout.input_prompt, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
		alertDialogBuilder.setView(promptsView);
		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
		final EditText userInputName = (EditText) promptsView.findViewById(R.id.editTextDialogUserInputName);
		userInputName.setVisibility(View.GONE);
		userInput.setText(mUsername.getText().toString());
		// Not cancelable, so only OK or Cancel closes it.
		alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The entered email is kept in mUserEmail and posted as typed to forgotpassword;
				// the reply reaches the FORGOT_PASSWORD branch.
				mUserEmail = userInput.getText().toString();
				try {
					JSONObject params=new JSONObject();
					params.put("email", mUserEmail);
					new AsyncTaskService(LoginActivity.this, "forgotpassword", ResponseCode.FORGOT_PASSWORD, AsyncTaskService.MODE.POST).execute(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK from the three child activities are ignored.
		if(requestCode == REQUEST_CODE_FACEBOOK && resultCode==RESULT_OK){
			// A non-empty email lets the Facebook signup post at once; otherwise the user is asked
			// for an email, with the Facebook id and name passed along.
			if(data.getStringExtra("email")!=null && !data.getStringExtra("email").equals("")){
				try {
					JSONObject params=new JSONObject();
					params.put("name", data.getStringExtra("name"));
					mUserEmail = data.getStringExtra("email");
					params.put("email", data.getStringExtra("email"));
					// Social signup sends an empty password and names the provider in loginWith.
					params.put("password", "");
					params.put("loginWith", "fb");
					params.put("socialId", data.getStringExtra("id"));
					new AsyncTaskService(this, "signup", ResponseCode.SOCIAL_SIGNUP, AsyncTaskService.MODE.POST).execute(params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				showEmailInputDialogForFB(data.getStringExtra("id"), data.getStringExtra("name"));
			}
		}else if (requestCode==REGISTERCODE && resultCode==RESULT_OK ) {
			// A successful registration is passed on as this screen's own RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}else if(requestCode == REQUEST_CODE_TWITTER && resultCode == RESULT_OK){
			// Twitter always goes through the email dialog; its id arrives as a long and is turned
			// into text, so a missing id becomes "0".
			showEmailInputDialog(String.valueOf(data.getLongExtra("id", 0)), data.getStringExtra("name"));
		}
	}
}
