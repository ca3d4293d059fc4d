/*
 * Runs a Facebook login, then either returns the user's profile to the caller or shows a share
 * screen that posts to the user's feed. onCreate registers a login callback with a CallbackManager
 * and starts the login, and onActivityResult hands the login screen's result to that manager so
 * the callback can fetch the profile through getUserInfo. getUserInfo fills the name, email and id
 * fields from a Graph "me" request, then branches on whether the launching intent carries a
 * "title" extra. In the share path, the post button loads the "image" extra as a bitmap through
 * Glide and sends a /me/feed request. onServiceResponse stores a signup reply's token, profile and
 * watch-later lists in statics, preferences and the local database.
 */
package com.welvivel.xivetv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welvivel.xivetv.VOs.SearchObjectVO;
import com.welvivel.xivetv.customview.CustomTextView;
import com.welvivel.xivetv.interfaces.OnServiceResponseListener;
import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.model.ResponseCode;
import com.welvivel.xivetv.utils.PreferenceManager;
import com.welvivel.xivetv.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivity extends Activity implements OnServiceResponseListener, View.OnClickListener {

    /**
     * getUserInfo fills these from the Graph reply; a field the reply lacks keeps its empty-string
     * default.
     */
    private String mUserEmail = "";
    private String name = "";
    private String userID= "";
    /**
     * Created in onCreate before login starts; onActivityResult needs it to be non-null to hand
     * back the login result.
     */
    private CallbackManager callbackManager;
    /**
     * Set only in shareOnFacebook, and postOnFacebook reads its text, so the share screen must be
     * built before a post can be sent.
     */
    private CustomTextView feedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is set up before any LoginManager or AccessToken use below, and
        // requestWindowFeature comes before setContentView, which only shareOnFacebook calls
        // later.
        FacebookSdk.sdkInitialize(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        callbackManager = CallbackManager.Factory.create();
        // On success the profile is fetched; on cancel or error the activity closes without
        // setting a result, so the caller gets RESULT_CANCELED.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getUserInfo();
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                finish();
            }
        });
        // Login starts at once, and the activity shows no layout of its own until the profile has
        // arrived.
        loginWithFacebook();
    }

    // Logs the key hash of the app's signing certificate
    public void getHashKey() {
        try {
            // Each signing certificate is hashed with SHA and written to the log in Base64, one
            // line per signature; any failure is only printed.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginWithFacebook() {
        // An existing token skips the login screen and goes straight to the profile request.
        if (AccessToken.getCurrentAccessToken() != null) {
            getUserInfo();
        } else {
            // Publish permission is asked for because the share path posts to the user's feed.
            List<String> permission = new ArrayList<String>();
            permission.add("publish_actions");
            LoginManager.getInstance().logInWithPublishPermissions(this, permission);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons get this listener only in shareOnFacebook.
        switch (v.getId()) {
            case R.id.tv_fbpost_post_btn:
                getImageBitmapAndPost();
                break;

            case R.id.btn_close:
                finish();
                break;

            default:
                break;
        }
    }

    private void shareOnFacebook() {
        // The layout is set only here, after the profile reply, so the share screen never appears
        // before login has finished.
        setContentView(R.layout.facebook_post);
        TextView postBtn = (TextView) findViewById(R.id.tv_fbpost_post_btn);
        ImageView cancelBtn = (ImageView) findViewById(R.id.btn_close);
        CustomTextView feedTitle = (CustomTextView) findViewById(R.id.tv_fbpost_title);
        feedTitle.setText(getIntent().getStringExtra("title"));

        feedText = (CustomTextView) findViewById(R.id.tv_fbpost_desc);
        // The same image URL is loaded again as a bitmap when the post button is pressed.
        Glide.with(this).load(getIntent().getStringExtra("image")).into((ImageView) findViewById(R.id.iv_fbpost));
        feedText.setText(getIntent().getStringExtra("desc"));

        postBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    private void getImageBitmapAndPost() {
        try {
            // The load runs asynchronously, and postOnFacebook is called only from
            // onResourceReady, once the bitmap is ready.
            Glide.with(this).load(getIntent().getStringExtra("image"))
                    .asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    postOnFacebook(resource);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postOnFacebook(Bitmap image) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            // The post carries the title extra, the description as currently shown in feedText,
            // the image URL and a fixed link.
            Bundle params = new Bundle();
            params.putString("name", getIntent().getStringExtra("title"));
            params.putString("description", feedText.getText().toString());
            params.putString("picture", getIntent().getStringExtra("image"));
            params.putString("link", "https://www.streamapp.example/");

            // The request uses the current token, and the callback runs once the server has
            // answered.
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/feed",
                    params,
                    HttpMethod.POST,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            Log.d("Share", "SUCCESS" + response);
                            // A refused post leaves the screen open, so the user can try again or close it.
                            if (response.getError() != null) {
                                ((MainControllerApplication) getApplication()).showError(response.getError().getErrorMessage(), R.color.error);
                                return;
                            }
                            ((MainControllerApplication) getApplication()).showError("The post was shared successfully!",R.color.success);
                            // Only a successful post closes the screen, after the success message
                            // is shown.
                            finish();
                        }
                    }
            ).executeAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void signUp() {
        try {
            // Registers the Facebook user with the app's own service, using the name, email and id
            // that getUserInfo stored, an empty password and loginWith set to "fb".
            JSONObject params = new JSONObject();
            params.put("name", name);
            params.put("email", mUserEmail);
            params.put("password", "");
            params.put("loginWith", "fb");
            params.put("socialId", userID);
            // SOCIAL_SIGNUP is how onServiceResponse recognises this signup reply.
            new AsyncTaskService(this, "signup", ResponseCode.SOCIAL_SIGNUP, AsyncTaskService.MODE.POST).execute(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getUserInfo() {
        // Called both from the login callback and from loginWithFacebook, and both paths have a
        // current access token by then.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            if (object.has("id")) {
                                userID = object.getString("id");
                            }

                            if (object.has("name")) {
                                name = object.getString("name");
                            }

                            // Later fields override earlier ones: first_name replaces name and
                            // last_name is appended after a space, so first_name "Ann" and
                            // last_name "Lee" give "Ann Lee".
                            if (object.has("first_name")) {
                                name = object.getString("first_name");
                            }
                            if (object.has("last_name")) {
                                name += " " + object.getString("last_name");
                            }
                            if (object.has("email")) {
                                mUserEmail = object.getString("email");
                            }

                            // A "title" extra means the caller wants a share; without it, the
                            // profile and token go back to the caller.
                            if (getIntent() != null && getIntent().hasExtra("title")) {
                                shareOnFacebook();
                            } else {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("name", name);
                                returnIntent.putExtra("email", mUserEmail);
                                returnIntent.putExtra("id", userID);
                                returnIntent.putExtra("username", name);
                                // The AccessToken object itself is passed back as a parcelable
                                // extra.
                                returnIntent.putExtra("token", AccessToken.getCurrentAccessToken());
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            }
                        } catch (Exception e) {
                            // A failed request gives no object: the screen closes without a
                            // result, as a failed login does.
                            e.printStackTrace();
                            finish();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // The fields parameter chooses which profile fields the reply contains.
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onServiceResponse(StringBuilder responseString, int responseCode) {
        try {
            // The success check uses the server's own responseCode inside the JSON; the
            // responseCode argument only says which request the reply belongs to.
            JSONObject responseJson = new JSONObject(responseString.toString());
            if (responseJson.getInt("responseCode") == 200) {
                // Only the signup reply, tagged SOCIAL_SIGNUP, carries the token and profile data
                // parsed below.
                if (responseCode == ResponseCode.SOCIAL_SIGNUP) {
                    JSONObject responseData = responseJson.getJSONObject("responseData");
                    // Token and user id go into Utility's static fields for use elsewhere, and are
                    // also saved to preferences below.
                    Utility.TOKEN = responseData.getString("token");
                    Utility.USERID = responseData.getInt("userId");
                    Utility.USER_EMAIL = mUserEmail;
                    Utility.USERPASSWORD = "";

                    // The watch-later lists are replaced before any preference is written, so a
                    // missing key there throws, and the remaining saves are skipped.
                    saveWatchLater(responseData);
                    PreferenceManager.setStringPreference(getApplicationContext(), "username", mUserEmail);
                    PreferenceManager.setStringPreference(getApplicationContext(), "password", "");
                    PreferenceManager.setStringPreference(getApplicationContext(), "token", Utility.TOKEN);
                    PreferenceManager.setIntegerPreference(getApplicationContext(), "userId", Utility.USERID);
                    PreferenceManager.setBooleanPreference(getApplicationContext(), "doRemember", false);
                    PreferenceManager.setStringPreference(getApplicationContext(), "profile_email", responseData.getString("email"));
                    PreferenceManager.setStringPreference(getApplicationContext(), "profile_name", responseData.getString("name"));
                    PreferenceManager.setStringPreference(getApplicationContext(), "profile_age", responseData.getString("age"));
                    PreferenceManager.setStringPreference(getApplicationContext(), "profile_gender", responseData.getString("gender"));
                    PreferenceManager.setStringPreference(getApplicationContext(), "profile_city", responseData.getString("city"));
                }
            } else {
                ((MainControllerApplication) getApplication()).showError(responseJson.getString("responseMessage"),R.color.error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceError() {
    }

    private void saveWatchLater(JSONObject responseData) throws JSONException {
        ((MainControllerApplication) getApplication()).getDbManager().deleteAllWatchLater();
        JSONArray videoArray = responseData.getJSONObject("watchLater").getJSONArray("videos");
        for (int i = 0; i < videoArray.length(); i++) {
            SearchObjectVO item = new SearchObjectVO();
            JSONObject obj = videoArray.getJSONObject(i);
            item.setId(obj.getInt("videoId"));
            item.setImageUrl(obj.getString("imageUrl"));
            item.setTitle(obj.getString("title"));
            item.setDuration(obj.getString("duration"));
            item.setName(obj.getString("videoName"));
            item.setType(SearchObjectVO.TYPE.VIDEO);
            ((MainControllerApplication) getApplication()).getDbManager().createWatchLater(item);

        }

        JSONArray seriesArray = responseData.getJSONObject("watchLater").getJSONArray("series");
        for (int i = 0; i < seriesArray.length(); i++) {
            SearchObjectVO item = new SearchObjectVO();
            JSONObject obj = seriesArray.getJSONObject(i);
            item.setId(obj.getInt("seriesId"));
            item.setImageUrl(obj.getString("imageUrl"));
            item.setTitle(obj.getString("title"));
            item.setShortDescription(obj.getString("shortDescription"));
            // The count text is built from the number, so episodesCount 12 gives "12 Episodes".
            item.setDuration(obj.getInt("episodesCount") + " Episodes");
            item.setType(SearchObjectVO.TYPE.SERIES);
            ((MainControllerApplication) getApplication()).getDbManager().createWatchLater(item);

        }

        JSONArray collectionArray = responseData.getJSONObject("watchLater").getJSONArray("collection");
        for (int i = 0; i < collectionArray.length(); i++) {
            SearchObjectVO item = new SearchObjectVO();
            JSONObject obj = collectionArray.getJSONObject(i);
            item.setId(obj.getInt("collectionId"));
            item.setImageUrl(obj.getString("imageUrl"));
            item.setTitle(obj.getString("title"));
            item.setShortDescription(obj.getString("shortDescription"));
            // Collections store seriesCount in duration and episodesCount in name, so 3 and 20
            // give "3 Series" and "20 Episodes".
            item.setDuration(obj.getInt("seriesCount") + " Series");
            item.setName(obj.getInt("episodesCount") + " Episodes");
            item.setType(SearchObjectVO.TYPE.COLLECTION);
            ((MainControllerApplication) getApplication()).getDbManager().createWatchLater(item);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this hand-off, the login callback registered in onCreate never runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
