/*
 * Registration screen: onClick checks the name, email, password and confirmation, then posts a
 * signup request through AsyncTaskService, and onServiceResponse stores the returned token, user
 * id and profile in Utility statics and preferences before finishing with RESULT_OK. The Facebook
 * and Twitter buttons start their own activities for a result, and onActivityResult turns that
 * result into a social signup request or an email prompt. onServiceResponse also handles the
 * SOCIAL_SIGNUP reply, and Back finishes with RESULT_CANCELED.
 */
package com.welvivel.xivetv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.model.ResponseCode;
import com.welvivel.xivetv.utils.PreferenceManager;
import com.welvivel.xivetv.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends BaseLoginActivity implements  View.OnClickListener{

	private EditText mEmail;
	private EditText mPassword;
	private EditText mConfirmPassword;
	private EditText mName;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The window feature must be requested before setContentView; tablets are locked to
    	// landscape and phones to portrait, as on the splash screen.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(Utility.isTablet(getApplicationContext())){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); 
        }
    	setContentView(R.layout.activity_registeration);
    	
    	mName = (EditText)findViewById(R.id.register_name);
        mEmail = (EditText)findViewById(R.id.email);
		mPassword = (EditText)findViewById(R.id.password);
		mConfirmPassword = (EditText)findViewById(R.id.password_confirm);
	}
	
	
	/**
	 * Checks run in a fixed order and stop at the first failure, showing a single error: name,
	 * blank email, email format, password, confirmation, then equality. Blank checks trim, so "  "
	 * is rejected, but equality compares the untrimmed text, so "abc" and "abc " do not match.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_signup:
			MainControllerApplication app=(MainControllerApplication)getApplication();
			if(mName.getText().toString().trim().length()==0){
                app.showError("Name cannot be blank",R.color.error);
                return;
            }
    		if(mEmail.getText().toString().trim().length()==0){
    			app.showError("Email cannot be blank",R.color.error);
				return;
			}
    		if(isInvalidEmail(mEmail.getText().toString())){
    			app.showError("Email invalid",R.color.error);
    			return;
            }
    		if(mPassword.getText().toString().trim().length()==0){
    			app.showError("Password cannot be blank",R.color.error);
				return;
			}
    		if(mConfirmPassword.getText().toString().trim().length()==0){
    			app.showError("Confirm Password cannot be blank",R.color.error);
				return;
			}
    		
    		if(!mPassword.getText().toString().equals(mConfirmPassword.getText().toString())){
    			app.showError("Password not match",R.color.error);
				return;
			}
    		// Only the MD5 string of the password is sent, and an empty loginWith marks a plain
    		// email signup, unlike "fb" in onActivityResult; a failure while building the request
    		// is only printed, and the screen stays as it was.
    		try {
				JSONObject params=new JSONObject();
				params.put("name", mName.getText().toString());
				params.put("email", mEmail.getText().toString());
				params.put("password", getMD5String(mPassword.getText().toString()));
				params.put("loginWith", "");
				new AsyncTaskService(RegistrationActivity.this,"signup",ResponseCode.SIGNUP,AsyncTaskService.MODE.POST).execute(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// Facebook and Twitter results come back through onActivityResult under these request
		// codes.
		case R.id.btn_facebook:
            Intent intentFB = new Intent(getApplicationContext(), FacebookActivity.class);
            startActivityForResult(intentFB, REQUEST_CODE_FACEBOOK);
			break;

		case R.id.btn_twitter:
            Intent intentTW = new Intent(getApplicationContext(), TwitterActivity.class);
            startActivityForResult(intentTW, REQUEST_CODE_TWITTER);
			break;

		case R.id.btnBack:
            setResult(RESULT_CANCELED);
            finish();
            break;
		}
	}

	/**
	 * Success is decided by the responseCode inside the JSON body; a 200 whose call code is
	 * neither SIGNUP nor SOCIAL_SIGNUP does nothing. A parse error or missing key is caught and
	 * printed, and any preferences written before the failing key stay written.
	 */
	@Override
    public void onServiceResponse(StringBuilder result, int responseCode) {
		try {
            JSONObject object = new JSONObject(result.toString());
            if(object.getInt("responseCode") == 200) {
                if (responseCode == ResponseCode.SIGNUP){
                    JSONObject data = object.getJSONObject("responseData");
                    Utility.TOKEN = data.getString("token");
                    Utility.USERID = data.getInt("userId");
                    // Email and password are read from the fields when the reply arrives; the
                    // stored "password" preference is always empty, and doRemember is false.
                    Utility.USER_EMAIL = mEmail.getText().toString();
                    Utility.USERPASSWORD = mPassword.getText().toString();
                    PreferenceManager.setStringPreference(getApplicationContext(), "username", mEmail.getText().toString());
                    PreferenceManager.setStringPreference(getApplicationContext(), "password", "");
                    PreferenceManager.setStringPreference(getApplicationContext(), "token", Utility.TOKEN);
                    PreferenceManager.setIntegerPreference(getApplicationContext(), "userId", Utility.USERID);
                    PreferenceManager.setStringPreference(getApplicationContext(), "profile_email", data.getString("email"));
                    PreferenceManager.setStringPreference(getApplicationContext(), "profile_name", data.getString("name"));
                    PreferenceManager.setStringPreference(getApplicationContext(), "profile_age", data.getString("age"));
                    PreferenceManager.setStringPreference(getApplicationContext(), "profile_gender", data.getString("gender"));
                    PreferenceManager.setStringPreference(getApplicationContext(), "profile_city", data.getString("city"));
                    PreferenceManager.setBooleanPreference(getApplicationContext(), "doRemember", false);

                    saveWatchLater(data);

                    setResult(RESULT_OK);
                    finish();
                }else if (responseCode == ResponseCode.SOCIAL_SIGNUP){
                    JSONObject data = object.getJSONObject("responseData");
                    Utility.TOKEN = data.getString("token");
                    Utility.USERID = data.getInt("userId");

                    // A social signup has no password field, so the email comes from mUserEmail,
                    // which onActivityResult sets before sending the request.
                    Utility.USER_EMAIL = mUserEmail;
                    Utility.USERPASSWORD = "";
                    PreferenceManager.setStringPreference(getApplicationContext(), "username", mUserEmail);
                    PreferenceManager.setStringPreference(getApplicationContext(), "password", "");
                    PreferenceManager.setStringPreference(getApplicationContext(), "token", Utility.TOKEN);
                    PreferenceManager.setIntegerPreference(getApplicationContext(), "userId", Utility.USERID);
                    PreferenceManager.setBooleanPreference(getApplicationContext(), "doRemember", false);
                    PreferenceManager.setStringPreference(getApplicationContext(), "profile_email", data.getString("email"));
                    PreferenceManager.setStringPreference(getApplicationContext(), "profile_name", data.getString("name"));
                    PreferenceManager.setStringPreference(getApplicationContext(), "profile_age", data.getString("age"));
                    PreferenceManager.setStringPreference(getApplicationContext(), "profile_gender", data.getString("gender"));
                    PreferenceManager.setStringPreference(getApplicationContext(), "profile_city", data.getString("city"));

                    saveWatchLater(data);

                    setResult(RESULT_OK);
                    finish();
                }
            }else {
                ((MainControllerApplication)getApplication()).showError(object.getString("responseMessage"),R.color.error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A Facebook result with a non-empty email goes straight to a social signup, with
        // loginWith "fb" and the Facebook id as socialId; with an empty email the id and name go
        // to showEmailInputDialogForFB instead.
        if (requestCode == REQUEST_CODE_FACEBOOK && resultCode == RESULT_OK){
            if(!data.getStringExtra("email").equals("")){
                try {
                    JSONObject params=new JSONObject();
                    params.put("name", data.getStringExtra("name"));
                    // Stored before the request is sent so that onServiceResponse can save it when
                    // the SOCIAL_SIGNUP reply arrives.
                    mUserEmail = data.getStringExtra("email");
                    params.put("email", data.getStringExtra("email"));
                    params.put("password", "");
                    params.put("loginWith", "fb");
                    params.put("socialId", data.getStringExtra("id"));
                    new AsyncTaskService(RegistrationActivity.this,"signup",ResponseCode.SOCIAL_SIGNUP,AsyncTaskService.MODE.POST).execute(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                showEmailInputDialogForFB(data.getStringExtra("id"), data.getStringExtra("name"));
            }

        } else if (requestCode == REQUEST_CODE_TWITTER && resultCode == RESULT_OK){
            // Twitter results always go through showEmailInputDialog; the id is read as a long, 0
            // when absent, and passed on as its decimal string.
            showEmailInputDialog(String.valueOf(data.getLongExtra("id", 0)), data.getStringExtra("name"));
        }
    }

}
