/*
 * Shows the about screen: it locks orientation by device type (landscape on tablets, portrait
 * otherwise), renders an HTML credit line, and fires a GET request for "aboutus" whose JSON reply
 * later fills the about text. The activity is handed to AsyncTaskService and gets the result back
 * through onServiceResponse, which sets the text on responseCode 200 and otherwise shows the
 * server's responseMessage as an error. Taps are dispatched in onClick by view id: back, e-mail,
 * phone, website, and the logo, which returns to the tablet or phone main screen.
 */
package com.welvivel.xivetv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welvivel.xivetv.interfaces.OnServiceResponseListener;
import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.utils.Utility;

import org.json.JSONObject;

public class AboutActivity extends Activity implements OnServiceResponseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Utility.isTablet(getApplicationContext()))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        setContentView(R.layout.activity_about);
        // Html.fromHtml turns the font and U tags into colour and underline spans, and SPANNABLE
        // keeps them on the TextView.
        String text =
                "<font color='white'>Designed & developed by </font><font color='#8CC63F'><U>Example Studio</U></font>";

        ((TextView) findViewById(R.id.about_welvivel)).setText(Html.fromHtml(text),
                TextView.BufferType.SPANNABLE);

        // The empty JSONObject is the request body; the reply arrives asynchronously, after
        // onCreate has returned.
        new AsyncTaskService(this, "aboutus", 1, AsyncTaskService.MODE.GET).execute(new JSONObject());
        ((MainControllerApplication) getApplication()).sendScreenNameGA("About Screen");
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                // Called right after finish so the closing screen slides out to the right instead
                // of using the default transition.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.about_mail:

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Xive TV");
                // EXTRA_EMAIL takes a String array; the single recipient is the tapped view's own
                // text, so the view with this id must be a TextView.
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[] {
                            ((TextView) v).getText().toString()
                        });
                startActivity(emailIntent);
                break;
            case R.id.about_phone:
                // ACTION_CALL dials at once rather than opening the dialer, and the platform
                // requires the CALL_PHONE permission for it.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"
                        + ((TextView) findViewById(R.id.about_phone)).getText().toString()));
                startActivity(callIntent);
                break;
            case R.id.about_welvivel:
                Intent websiteIntent =
                        new Intent(Intent.ACTION_VIEW, Uri
                                .parse("http://www.studio.example/"));
                startActivity(websiteIntent);
                break;
            case R.id.login_logo:
                // CLEAR_TOP brings back an existing main activity by removing whatever sits above
                // it, and finish also closes this screen.
                if (Utility.isTablet(getApplicationContext())) {
                    Intent i = new Intent(this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(this, MainActivityPhone.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onServiceResponse(StringBuilder mStringBuilder, int what) {

        try {
            JSONObject jresponseObject = new JSONObject(mStringBuilder.toString());
            // A missing key or a body that is not JSON throws and is only logged below, which
            // leaves the about text unchanged.
            if (jresponseObject.getInt("responseCode") == 200) {
                ((TextView) findViewById(R.id.about_text)).setText(Html.fromHtml(jresponseObject
                        .getString("responseData")));

            } else {

                ((MainControllerApplication) getApplication()).showError(
                        jresponseObject.getString("responseMessage"),R.color.error);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Does nothing, so on a failed request the about text keeps whatever the layout gives it.
     */
    @Override
    public void onServiceError() {


    }
}
