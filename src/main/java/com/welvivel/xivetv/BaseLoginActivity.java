/*
 * Base activity for login screens that holds shared helpers for signing in. saveWatchLater
 * replaces the local watch-later store with the server's videos, series and collections. Two
 * e-mail prompt dialogs collect an address for Twitter or Facebook sign-up and POST it to
 * "signup". getMD5String and isInvalidEmail are standalone utilities. Both dialogs write the typed
 * address into the shared field mUserEmail, and the sign-up request reports back through this
 * activity's listener methods. onServiceResponse is empty here, while onServiceError shows a fixed
 * connection message.
 */
package com.welvivel.xivetv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.welvivel.xivetv.VOs.SearchObjectVO;
import com.welvivel.xivetv.interfaces.OnServiceResponseListener;
import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.model.ResponseCode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public class BaseLoginActivity extends Activity implements OnServiceResponseListener {

    final int    REQUEST_CODE_FACEBOOK = 10;
    final int    REQUEST_CODE_TWITTER  = 20;
    /**
     * Holds the address last confirmed in either e-mail dialog and stays null until OK is pressed.
     */
    String mUserEmail;

    /**
     * Deletes every local watch-later row first, then inserts one row per entry of the three
     * arrays under "watchLater". A missing key throws JSONException out of the method after the
     * delete, so only the rows inserted before the failure remain.
     */
    void saveWatchLater(JSONObject jdata) throws JSONException {
        ((MainControllerApplication) getApplication()).getDbManager().deleteAllWatchLater();
        JSONArray jvideoArray = jdata.getJSONObject("watchLater").getJSONArray("videos");
        for (int i = 0; i < jvideoArray.length(); i++) {
            SearchObjectVO vo = new SearchObjectVO();
            JSONObject obj = jvideoArray.getJSONObject(i);
            vo.setId(obj.getInt("videoId"));
            vo.setImageUrl(obj.getString("imageUrl"));
            vo.setTitle(obj.getString("title"));
            vo.setDuration(obj.getString("duration"));
            vo.setName(obj.getString("videoName"));
            // Videos keep their duration string exactly as the server sends it.
            vo.setType(SearchObjectVO.TYPE.VIDEO);
            ((MainControllerApplication) getApplication()).getDbManager().createWatchLater(vo);

        }

        JSONArray jseriesArray = jdata.getJSONObject("watchLater").getJSONArray("series");
        for (int i = 0; i < jseriesArray.length(); i++) {
            SearchObjectVO vo = new SearchObjectVO();
            JSONObject obj = jseriesArray.getJSONObject(i);
            vo.setId(obj.getInt("seriesId"));
            vo.setImageUrl(obj.getString("imageUrl"));
            vo.setTitle(obj.getString("title"));
            // For series the duration slot carries a count label, e.g. episodesCount 12 gives "12
            // Episodes".
            vo.setDuration(obj.getInt("episodesCount") + " Episodes");
            vo.setShortDescription((obj.getString("shortDescription")));
            vo.setType(SearchObjectVO.TYPE.SERIES);
            ((MainControllerApplication) getApplication()).getDbManager().createWatchLater(vo);

        }

        JSONArray jcollectionArray = jdata.getJSONObject("watchLater").getJSONArray("collection");

        for (int i = 0; i < jcollectionArray.length(); i++) {
            SearchObjectVO vo = new SearchObjectVO();
            JSONObject obj = jcollectionArray.getJSONObject(i);
            vo.setId(obj.getInt("collectionId"));
            vo.setImageUrl(obj.getString("imageUrl"));
            vo.setTitle(obj.getString("title"));
            vo.setShortDescription((obj.getString("shortDescription")));
            // For collections two text slots carry counts: seriesCount 3 gives duration "3
            // Series", and episodesCount 40 gives name "40 Episodes".
            vo.setDuration(obj.getInt("seriesCount") + " Series");
            vo.setName(obj.getInt("episodesCount") + " Episodes");
            vo.setType(SearchObjectVO.TYPE.COLLECTION);
            ((MainControllerApplication) getApplication()).getDbManager().createWatchLater(vo);

        }

    }

    /**
     * Returns the digest as lowercase hex, 32 characters for the 16-byte MD5 result. getBytes uses
     * the platform default charset, a null text throws NullPointerException, and an empty string
     * is returned if MD5 is unavailable.
     */
    public static String getMD5String(String text) {
        String md5String = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The mask stops sign extension: byte -1 alone would print "ffffffff", but masked
                // to 255 it prints "ff"; byte 10 prints "a", which the loop pads to "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            md5String = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5String;
    }


    /**
     * Empty in this class, so a sign-up reply handled here has no effect.
     */
    @Override
    public void onServiceResponse(StringBuilder mStringBuilder, int what) {

    }

    /**
     * Shown for any failed request from this activity, with the same text and error colour.
     */
    @Override
    public void onServiceError() {
        ((MainControllerApplication) getApplication()).showError("Unable to connect to service.",R.color.error);

    }


    /**
     * Asks a Twitter user for an e-mail address and sends a social sign-up with loginWith "tw", an
     * empty password and the Twitter id as socialId. The address is sent as typed, without being
     * checked by isInvalidEmail.
     */
    void showEmailInputDialog(final String twitterId, final String name) {
        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        // Inflated with a null root, so the dialog supplies the layout parameters once the view is
        // attached.
        View promptsView = li.inflate(R.layout.input_prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseLoginActivity.this);


        alertDialogBuilder.setView(promptsView);


        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        final EditText userInputName = (EditText) promptsView.findViewById(R.id.editTextDialogUserInputName);
        // The shared prompt layout also has a name field, which is hidden because the name comes
        // from the social account.
        userInputName.setVisibility(View.GONE);

        // Not cancelable: back and outside taps do not close the dialog, so only OK or Cancel
        // dismisses it.
        alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mUserEmail = userInput.getText().toString();
                try {
                    JSONObject innerobj = new JSONObject();
                    innerobj.put("email", mUserEmail);
                    innerobj.put("name", name);
                    innerobj.put("loginWith", "tw");
                    innerobj.put("password", "");
                    innerobj.put("socialId", twitterId);
                    // The request tag ResponseCode.SOCIAL_SIGNUP lets onServiceResponse tell this
                    // reply apart from other requests.
                    new AsyncTaskService(BaseLoginActivity.this, "signup", ResponseCode.SOCIAL_SIGNUP, AsyncTaskService.MODE.POST).execute(innerobj);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();


    }

    /**
     * Same flow as the Twitter dialog, except loginWith is "fb" and socialId is the Facebook id.
     */
    void showEmailInputDialogForFB(final String fbId, final String name) {

        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        View promptsView = li.inflate(R.layout.input_prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseLoginActivity.this);


        alertDialogBuilder.setView(promptsView);


        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        final EditText userInputName = (EditText) promptsView.findViewById(R.id.editTextDialogUserInputName);
        userInputName.setVisibility(View.GONE);
        alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mUserEmail = userInput.getText().toString();
                try {
                    JSONObject innerobj = new JSONObject();
                    innerobj.put("email", mUserEmail);
                    innerobj.put("name", name);
                    innerobj.put("loginWith", "fb");
                    innerobj.put("password", "");
                    innerobj.put("socialId", fbId);
                    new AsyncTaskService(BaseLoginActivity.this, "signup", ResponseCode.SOCIAL_SIGNUP, AsyncTaskService.MODE.POST).execute(innerobj);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    // Returns true when the address is missing or does not match the e-mail pattern.
    boolean isInvalidEmail(CharSequence target) {
        return target == null || !Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
