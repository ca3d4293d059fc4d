/*
 * Runs one HTTP request for an Activity on an AsyncTask, optionally behind a progress dialog, and
 * returns the body through OnServiceResponseListener. onPreExecute may show the dialog.
 * doInBackground checks connectivity and calls executeAsync, which builds a GET, POST or PUT under
 * UrlService.BASE_URL with auth and device headers and joins the response lines. onPostExecute
 * then dismisses the dialog and calls onServiceResponse or onServiceError on the UI thread. The
 * context must be an Activity that implements OnServiceResponseListener, because it is cast to
 * both.
 */
package com.welvivel.xivetv.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;

import com.welvivel.xivetv.MainControllerApplication;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.interfaces.OnServiceResponseListener;
import com.welvivel.xivetv.utils.PreferenceManager;
import com.welvivel.xivetv.utils.Utility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * This API service class is used for hitting API to server
 */
public class AsyncTaskService extends AsyncTask<JSONObject, Void, Void> {

    private final String url;
    /**
     * ResponseCode value passed back to the listener; GET_COLLECTTIONS also selects the longer
     * dialog message.
     */
    private final int what;
    private final MODE mMode;
    private Context context;
    private StringBuilder resultObj;
    private ProgressDialog progressDialog;
    /**
     * Set only by the five-argument constructor; when false, no dialog is created or dismissed.
     */
    private boolean isProressBarShow = false;

    /**
     * Same as the five-argument constructor, with the dialog turned off.
     */
    public AsyncTaskService(Context context, String url, int responseCode, MODE postOrGet) {
        this.context = context;
        this.url = url;
        this.what = responseCode;
        this.mMode = postOrGet;
        isProressBarShow = false;
    }

    public AsyncTaskService(Context context, String url, int responseCode, MODE postOrGet, boolean isProressBarShow) {
        this.context = context;
        this.url = url;
        this.what = responseCode;
        this.mMode = postOrGet;
        this.isProressBarShow = isProressBarShow;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Any exception from showing the dialog is caught and printed, so the request still runs,
        // just without a dialog.
        try {
            if (isProressBarShow) {
                // Only the collections request gets the longer message.
                if (what == ResponseCode.GET_COLLECTTIONS) {
                    progressDialog = ProgressDialog.show(context, "", "Please wait, loading your content", true);
                } else
                    progressDialog = ProgressDialog.show(context, "", "Loading...", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Dismissed on every outcome, whether a response, an empty body or an error, because this
        // runs before the result is examined.
        if (isProressBarShow && progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        try {
            // A null resultObj (no connection, or a failed request) throws here and leads to
            // onServiceError. An empty body produces no callback.
            if (!resultObj.toString().equals("")) {
                if (context != null)
                    ((OnServiceResponseListener) context).onServiceResponse(resultObj, what);
                // Cleared after a response, so the callback happens at most once and the Activity
                // is no longer held.
                context = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null)
                ((OnServiceResponseListener) context).onServiceError();
        }
    }

    @Override
    protected Void doInBackground(JSONObject... params) {
        try {

            // The cast requires an Activity; any other Context throws here. The empty catch
            // swallows it and leaves resultObj null, so onPostExecute reports onServiceError.
            final MainControllerApplication app = (MainControllerApplication) ((Activity) context).getApplication();
            if (!app.hasConnection()) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        app.showError("No internet connection available!", R.color.error);
                    }
                });

                return null;
            }
            if (Looper.getMainLooper() == null)
                Looper.prepare();
            resultObj = executeAsync(params[0], url, mMode);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the response body joined without line breaks, or null when building, sending or
     * reading the request throws.
     */
    private StringBuilder executeAsync(JSONObject jsonObj, String url, MODE mode) {
        StringBuilder sb = new StringBuilder();
        // A fresh client for each call, shut down in finally on both success and failure.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpUriRequest request;
            if (mode == MODE.POST)
                request = new HttpPost(UrlService.BASE_URL + url);
            else if (mode == MODE.PUT)
                request = new HttpPut(UrlService.BASE_URL + url);
            else
                request = new HttpGet(UrlService.BASE_URL + url);

            request.setHeader("Content-type", "application/json");
            // Authorization carries this JSON, including Utility.USERID and Utility.TOKEN, as
            // Base64 text with NO_WRAP so the header holds no line breaks.
            JSONObject auth = new JSONObject();
            auth.put("authkey", 123456789);
            auth.put("userId", Utility.USERID);
            auth.put("password", "");
            auth.put("authToken", Utility.TOKEN);
            request.setHeader("Authorization", Base64.encodeToString(auth.toString().getBytes("UTF-8"), Base64.NO_WRAP));
            request.setHeader("deviceId", Utility.getDeviceId());
            request.setHeader("pushToken", PreferenceManager.getStringPreference(context, "push_token"));
            request.setHeader("deviceName", Utility.getDeviceName());
            request.setHeader("deviceModel", Utility.getDeviceModelName());
            // The header text is "8" when Utility.isTabletRes is true, otherwise "4".
            request.setHeader("deviceType", "" + (Utility.isTabletRes(context) ? 8 : 4));
            // getPackageInfo can throw NameNotFoundException; like any failure in this block, it
            // ends in the outer catch and a null result.
            request.setHeader("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            request.setHeader("apiVersion", UrlService.VERSION);
            System.out.println("AsyncTaskService.executeAsync()" + UrlService.BASE_URL + url);
            boolean mParamInHeader = false;
            if (mParamInHeader) {
                Iterator<?> iter = jsonObj.keys();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    try {
                        String value = jsonObj.get(key).toString();
                        request.setHeader(key, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The JSON is serialized for every mode, so jsonObj must be non-null even for GET.
                // Only POST and PUT attach it, so a GET sends headers only.
                StringEntity entity = new StringEntity(jsonObj.toString(), "UTF-8");
                entity.setContentType("application/json");
                if (mode == MODE.POST)
                    ((HttpPost) request).setEntity(entity);
                else if (mode == MODE.PUT)
                    ((HttpPut) request).setEntity(entity);
            }
            HttpResponse response = httpClient.execute(request);
            InputStream is = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            String line = null;
            // Lines are appended without separators, so a body with the lines "a" and "b" arrives
            // as "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            response.getEntity().consumeContent();
            return sb;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        // On failure the caller gets null, which onPostExecute reports as onServiceError.
        return null;
    }

    private void longMsg(String msg) {
        if (msg.length() > 4000) {
            System.out.println(msg);
            longMsg(msg.substring(4000));
        } else {
            System.out.println(msg);
        }

    }

    /**
     * Chooses the request class and whether the JSON body is attached; this is a separate type
     * from AsyncTaskFragmentService.MODE.
     */
    public enum MODE {POST, GET, PUT}
}
