/*
 * Runs one HTTP request for a Fragment on an AsyncTask and hands the body back to that Fragment
 * through OnServiceResponseListener. The constructor fixes the relative path and a request code,
 * and execute is given one JSONObject. doInBackground checks connectivity and calls executeAsync,
 * which prefixes UrlService.BASE_URL, adds auth and device headers, and joins the response lines
 * into resultObj. onPostExecute then runs on the UI thread and calls onServiceResponse or
 * onServiceError. The Fragment must implement OnServiceResponseListener and still have its
 * activity when the request is built.
 */
package com.welvivel.xivetv.model;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;

import com.welvivel.xivetv.MainControllerApplication;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.interfaces.OnServiceResponseListener;
import com.welvivel.xivetv.utils.PreferenceManager;
import com.welvivel.xivetv.utils.Utility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AsyncTaskFragmentService extends AsyncTask<JSONObject, Void, Void> {
    private final String url;
    /**
     * Request code from ResponseCode, passed back unchanged to onServiceResponse so the listener
     * can tell which request answered.
     */
    private final int what;
    private final MODE mMode;
    /**
     * Captured when the task is constructed, so the logged time also includes any wait before
     * doInBackground starts.
     */
    private long currentTime = System.currentTimeMillis();
    private Fragment context;
    private StringBuilder resultObj;

    public AsyncTaskFragmentService(Fragment context, String url, int responseCode, MODE postOrGet) {
        this.context = context;
        this.url = url;
        this.what = responseCode;
        // requests from fragments are always sent as GET
        this.mMode = MODE.GET;
        resultObj = new StringBuilder();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            // resultObj starts as an empty builder. No connection leaves it empty, and then no
            // callback is made at all. A failed request leaves it null, which throws here and
            // leads to onServiceError.
            if (!resultObj.toString().equals("")) {
                if (context != null)
                    ((OnServiceResponseListener) context).onServiceResponse(resultObj, what);
                // Clearing the reference means the response callback fires at most once and the
                // Fragment is no longer held.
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

            // getActivity() is read on the worker thread; if it returns null this throws, the
            // catch below absorbs it, and resultObj stays empty, so no callback follows.
            MainControllerApplication app = (MainControllerApplication) context.getActivity().getApplication();
            if (!app.hasConnection()) {
                app.showError("No internet connection available!", R.color.error);

                return null;
            }
            if (Looper.getMainLooper() == null)
                Looper.prepare();
            resultObj = executeAsync(params[0], url, mMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Elapsed milliseconds divided by 100, so the figure is in tenths of a second: a task
        // created 2500 ms earlier logs 25.
        Log.e("Total Time", url + " " + ((System.currentTimeMillis() - currentTime) / 100));
        return null;
    }

    /**
     * Returns the body, or null when the request or the reading failed.
     */
    private StringBuilder executeAsync(JSONObject jsonObj, String url, MODE mode) {
        StringBuilder sb = new StringBuilder();
        // A new client is made for each call, and the finally block shuts its connection manager
        // down whether the request succeeds or fails.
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
            // The Authorization header is the Base64 of this JSON object's text, encoded with
            // NO_WRAP so no line breaks end up inside the header value.
            JSONObject auth = new JSONObject();
            auth.put("authkey", 123456789);
            auth.put("userId", "");
            auth.put("password", "");
            auth.put("authToken", Utility.TOKEN);
            request.setHeader("Authorization", Base64.encodeToString(auth.toString().getBytes("UTF-8"), Base64.NO_WRAP));
            request.setHeader("deviceId", Utility.getDeviceId());
            request.setHeader("pushToken", PreferenceManager.getStringPreference(context.getActivity(), "push_token"));
            request.setHeader("deviceName", Utility.getDeviceName());
            request.setHeader("deviceModel", Utility.getDeviceModelName());
            // Sent as the text "8" when Utility.isTabletRes is true, otherwise as "4".
            request.setHeader("deviceType", "" + (Utility.isTabletRes(context.getActivity()) ? 8 : 4));
            request.setHeader("appVersion", context.getActivity().getPackageManager().getPackageInfo(context.getActivity().getPackageName(), 0).versionName);
            request.setHeader("apiVersion", UrlService.VERSION);
            System.out.println("AsyncTaskService.executeAsync()" + UrlService.BASE_URL + url);
            // jsonObj must be non-null even though the mode is GET, because its text is built
            // before the mode check. If it is null, the method returns null and onPostExecute
            // reports onServiceError.
            StringEntity entity = new StringEntity(jsonObj.toString(), "UTF-8");
            entity.setContentType("application/json");
            // Only POST carries the body, so with this class's fixed GET mode the entity is built
            // but not attached.
            if (mode == MODE.POST)
                ((HttpPost) request).setEntity(entity);
            HttpResponse response = httpClient.execute(request);
            InputStream is = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            String line = null;
            // readLine drops line breaks, so a body with the lines "a" and "b" becomes "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            response.getEntity().consumeContent();
            return sb;
        } catch (Exception ignored) {

        } finally {
            httpClient.getConnectionManager().shutdown();
        }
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
     * Request methods for this class only; it is a separate type from AsyncTaskService.MODE.
     */
    public enum MODE {POST, GET, PUT}
}
