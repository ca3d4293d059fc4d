/*
 * Signs a user in to Twitter through an OAuth consumer shared by the application, then either
 * hands the verified account id and name back to the caller, starts a social sign-up, or shows a
 * screen that tweets the show's image. onCreate reuses a stored token and secret when both exist
 * and a usable "title" extra is present; otherwise it launches OAuthActivity and continues in
 * onActivityResult. GetCredentialsTask checks the account with a signed GET and picks the next
 * step, and init's post button loads the image into mBitmap before PostTask reads it for a signed
 * multipart upload. onServiceResponse handles the sign-up reply, stores the session and then opens
 * the post screen.
 */
package com.welvivel.xivetv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.welvivel.xivetv.twitter.OAuthActivity;
import com.welvivel.xivetv.utils.Utility;
import com.welvivel.xivetv.model.ResponseCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterActivity extends BaseLoginActivity {
	
	/**
	 * Preference key for the access token that postStory reads; TWITTER_ACCESS_SECRET is its pair.
	 */
	private static final String TWITTER_ACCESS_KEY = "access_key";
	
	private static final String TWITTER_ACCESS_SECRET = "access_secret";
	
	/**
	 * Set in onCreate before any task runs; both tasks sign their requests with it, so its token
	 * must already be set.
	 */
	private OAuthConsumer mConsumer = null;
	
	/**
	 * Filled by the Glide callback in init just before PostTask starts, compressed by PostTask,
	 * and cleared after a successful post.
	 */
	private Bitmap mBitmap;

	
	public Long user;
	public static final String TWITTER_LOGIN = "twitter_login";
	/**
	 * Written by the Glide download callback in postStory and read on the same worker right after
	 * the download is started.
	 */
	private File file;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the request code onCreate uses for OAuthActivity; any other request or result
		// code is ignored here.
		if(requestCode == 1001 && resultCode == RESULT_OK) {
			// The branches match GetCredentialsTask.onPostExecute: with a title and no app token
			// the credentials are fetched for sign-up, with a token the post screen opens
			// directly, and without a title the credentials are fetched to return to the caller.
			if(getIntent()!= null && getIntent().hasExtra("title")) {
				if (Utility.TOKEN.equals("")) {
					new GetCredentialsTask().execute();
				} else {
					init();
				}
			} else {
				new GetCredentialsTask().execute();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConsumer = ((MainControllerApplication)getApplication()).getOAuthConsumer();
		SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// Both keys must exist and hold non-null values before the stored pair is reused; any
		// other case goes through OAuthActivity.
		if (mSettings.contains(MainControllerApplication.USER_TOKEN) && mSettings.contains(MainControllerApplication.USER_SECRET)) {
			String mToken = mSettings.getString(MainControllerApplication.USER_TOKEN, null);
			String mSecret = mSettings.getString(MainControllerApplication.USER_SECRET, null);
			if(mToken != null && mSecret != null) {
				
				mConsumer.setTokenWithSecret(mToken, mSecret);
				// An absent title, an empty one and the literal text "null" all count as missing.
				if (getIntent().getStringExtra("title") != null && !getIntent().getStringExtra("title").equals("") && !getIntent().getStringExtra("title").equals("null")) {
					init();
				} else {
					// Even with a stored token, a call without a title goes through OAuthActivity
					// so GetCredentialsTask can return the id and name.
					startActivityForResult(new Intent(this, OAuthActivity.class), 1001);
				}
			} else {

				startActivityForResult(new Intent(this, OAuthActivity.class), 1001);
			
			}
			
		} else {
			
			startActivityForResult(new Intent(this, OAuthActivity.class), 1001);
			
		}

	}

    public HttpParams getHttpParams() {
        // Turning off Expect: 100-continue makes the client send the body at once instead of
        // waiting for an interim reply.
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setUseExpectContinue(params, false);
        return params;
    }

    /**
     * Takes the status text as params[0] and yields the parsed JSON reply, or null when building,
     * signing, sending or parsing fails.
     */
    class PostTask extends AsyncTask<String, Void, JSONObject> {

		ProgressDialog mDialog;
		final DefaultHttpClient mClient = new DefaultHttpClient();
		private Bitmap bm = null;
		
		@Override
		protected void onPreExecute() {
			mDialog = ProgressDialog.show(
					TwitterActivity.this,
					TwitterActivity.this.getResources().getString(R.string.tweet_progress_title),
					TwitterActivity.this.getResources().getString(R.string.tweet_progress_text)
			);
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			
			JSONObject jso = null;
			try {

			HttpPost post = new HttpPost(MainControllerApplication.STATUSES_WITH_MEDIA_URL_STRING);

            ByteArrayInputStream bais = null;
			
			try {
				 bm = mBitmap;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				// PNG is lossless, so the quality value 100 has no effect.
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
	            byte[] myTwitterByteArray = baos.toByteArray();     

                bais = new ByteArrayInputStream(myTwitterByteArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
				try {
					
					MultipartEntity entity = new MultipartEntity();
					// The request carries two parts: the text as "status" and the image stream as
					// "media[]".
					entity.addPart("status", new StringBody(params[0]));
                    entity.addPart("media[]", new InputStreamBody(bais, "Xptv.png"));
					post.setEntity(entity);
					
					post.setHeader("Accept", "application/json");
					// Signing comes after the entity and headers are set, so the Authorization
					// header is added to the finished request.
					mConsumer.sign(post);
					
					// BasicResponseHandler throws for status codes of 300 and above, so an error
					// reply leaves jso null.
					String response = mClient.execute(post, new BasicResponseHandler());
					jso = new JSONObject(response);
					
				} catch (IOException e) {
				} catch (OAuthExpectationFailedException e) {
				} catch (OAuthMessageSignerException e) {
				} catch (OAuthCommunicationException e) {
				}
			} catch (Exception e) {
			}
				
			return jso;
		}

		@Override
		protected void onPostExecute(JSONObject jso) {
			
			MainControllerApplication app = (MainControllerApplication) getApplication();
			mDialog.dismiss();
			// A failed upload leaves the screen open, so the user can try again or go back.
			if (jso == null) {
				app.showError("The post could not be shared.", R.color.error);
				return;
			}
			app.showError("The post was shared successfully!", R.color.success);
            // Dropping both references after success lets the bitmap be released before the screen
            // closes.
            bm = null;
            mBitmap = null;

			finish();
		}
		
	}

	/**
	 * Verifies the signed-in account and keeps the parsed reply in jso for onPostExecute.
	 */
	class GetCredentialsTask extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog mDialog;
		final DefaultHttpClient mClient = new DefaultHttpClient();
		JSONObject jso = null;
		
		@Override
		protected void onPreExecute() {
			mDialog = ProgressDialog.show(
					TwitterActivity.this,
					TwitterActivity.this.getResources().getString(R.string.auth_progress_title),
					TwitterActivity.this.getResources().getString(R.string.auth_progress_text)
			);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {

			HttpGet get = new HttpGet(MainControllerApplication.VERIFY_URL_STRING);
			
			try {
				mConsumer.sign(get);
				String response = mClient.execute(get, new BasicResponseHandler());
				jso = new JSONObject(response);
				// True only when the reply parses as JSON; any exception returns false.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
			
		}

		@Override
		protected void onPostExecute(Boolean loggedIn) {
			mDialog.dismiss();
			// A failed request closes the screen without a result, so the caller sees a cancel.
			if (!loggedIn) {
				((MainControllerApplication) getApplication()).showError("Unable to connect to Twitter.", R.color.error);
				finish();
				return;
			}
			try {
				if(getIntent()!= null && getIntent().hasExtra("title")) {
					if (Utility.TOKEN.equals("")) {
						// The numeric id is passed as a decimal string, so 12345 becomes "12345".
						showEmailInputDialog(String.valueOf(jso.getLong("id")), jso.getString("name"));
					} else {
						init();
					}
				} else {
					// The result carries the id as a long and the name for the activity that
					// started this one.
					Intent returnIntent = new Intent();
					// Twitter ids are 64-bit.
					returnIntent.putExtra("id", jso.getLong("id"));
					returnIntent.putExtra("name", jso.getString("name"));
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the post screen: the preview is loaded from the "image" extra and the caption is
	 * "Watching " plus the title, so a title of Oceans reads "Watching Oceans".
	 */
	private void init() {
		setContentView(R.layout.twitter_post);
	    	Glide.with(this).load(getIntent().getStringExtra("image")).into((ImageView)findViewById(R.id.iv_fbpost));;
	    ((TextView)findViewById(R.id.tv_fbpost_title)).setText("Watching " + getIntent().getStringExtra("title"));
		findViewById(R.id.tv_fbpost_post_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click loads the image again and starts a new PostTask; mBitmap is assigned
				// before execute because PostTask reads it on its worker thread.
				Glide.with(TwitterActivity.this).load(getIntent().getStringExtra("image")).asBitmap().into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						mBitmap = resource;
						new PostTask().execute("I am watching XiveTV Documentaries on my android.");
					}
				});
			}
		});
	}

	/**
	 * Any view routed here ends the screen with RESULT_CANCELED.
	 */
	public void onClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Runs on a plain thread with twitter4j, building the access token from the two stored
	 * preferences rather than from mConsumer.
	 */
	private void postStory(final String msg) {
		final ProgressDialog pd = ProgressDialog.show(this, "", "Sending tweet...", true);
		new Thread(
	            new Runnable() {
	                @Override
					public void run() {
	                    try {
	                    	Twitter twitter = null;
	                        try {

	                            twitter = new TwitterFactory().getInstance();
	                            // Create an Access Token object.
	                            AccessToken accessToken = new AccessToken(
	                                    com.welvivel.xivetv.utils.PreferenceManager.getStringPreference(getApplicationContext(), TWITTER_ACCESS_KEY),
	                                    com.welvivel.xivetv.utils.PreferenceManager.getStringPreference(getApplicationContext(), TWITTER_ACCESS_SECRET));
	                            twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
	                            twitter.setOAuthAccessToken(accessToken);
	                            System.out.println("TwitterActivity.postStory" + "(...).new Runnable() {...}.run()" + accessToken.getUserId());
	                        } catch (Exception e) {
	                            // This return sits inside the outer try, so the finally block
	                            // still dismisses the dialog.
	                            return;
	                        }
	                        try {

	                            // Update status
	                            StatusUpdate status = new StatusUpdate("I was watching XpTv on Android App.");
	                            Glide.with(TwitterActivity.this)
	                                    .load(getIntent().getStringExtra("image"))
	                                    .downloadOnly(new BaseTarget<File>() {
	                                        @Override
	                                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
	                                            file = resource;
	                                        }

	                                        @Override
	                                        public void getSize(SizeReadyCallback cb) {

	                                        }
	                                    });
	                                // The image is attached only when the file field holds an
	                                // existing file at this point; otherwise the status goes out
	                                // as text alone.
	                                if (file != null && file.exists()) {
	                                    status.setMedia(file);
	                                }

	                            twitter.updateStatus(status);
								// The screen closes only after updateStatus returns without
								// throwing.
								finish();
	                           
	        			}catch(Exception e){}
	                    } finally {
	                        pd.dismiss();
	                    }
	                }
	            }).start();
    }

	@Override
	public void onServiceResponse(StringBuilder result, int responseCode) {
		try {
			JSONObject response = new JSONObject(result.toString());

			if (response.getInt("responseCode") == 200) {

				// Only the SOCIAL_SIGNUP response is acted on. A server code of 200
				// with any other request code does nothing.
				if (responseCode == ResponseCode.SOCIAL_SIGNUP) {

                    JSONObject responseData = response.getJSONObject("responseData");
					// The session lives in Utility's static fields for the running process; the
					// password is left empty because the sign-in is social.
					Utility.TOKEN = responseData.getString("token");
					Utility.USERID = responseData.getInt("userId");
					Utility.USER_EMAIL = mUserEmail;
					Utility.USERPASSWORD = "";
                    saveWatchLater(responseData);

					// The same values go to preferences so the session survives a restart.
					com.welvivel.xivetv.utils.PreferenceManager.setStringPreference(getApplicationContext(), "username", mUserEmail);
					com.welvivel.xivetv.utils.PreferenceManager.setStringPreference(getApplicationContext(), "password", "");
					com.welvivel.xivetv.utils.PreferenceManager.setStringPreference(getApplicationContext(), "token", Utility.TOKEN);
					com.welvivel.xivetv.utils.PreferenceManager.setIntegerPreference(getApplicationContext(), "userId", Utility.USERID);

                    //save profile information to shared preferences
                    com.welvivel.xivetv.utils.PreferenceManager.setStringPreference(getApplicationContext(), "profile_email", responseData.getString("email"));
                    com.welvivel.xivetv.utils.PreferenceManager.setStringPreference(getApplicationContext(), "profile_name", responseData.getString("name"));
                    com.welvivel.xivetv.utils.PreferenceManager.setStringPreference(getApplicationContext(), "profile_age", responseData.getString("age"));
                    com.welvivel.xivetv.utils.PreferenceManager.setStringPreference(getApplicationContext(), "profile_gender", responseData.getString("gender"));
                    com.welvivel.xivetv.utils.PreferenceManager.setStringPreference(getApplicationContext(), "profile_city", responseData.getString("city"));

					// Once signed up, the user lands on the post screen.
					init();
				}

            } else {
				MainControllerApplication app = (MainControllerApplication) getApplication();
				// Any server code other than 200 shows the server's responseMessage, whatever the
				// request was.
				app.showError(response.getString("responseMessage"), R.color.error);
			}

		} catch (Exception e) {

		}
	}
}
