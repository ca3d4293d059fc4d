/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): Graph requests, answered from the stand-in
 * account: "me" gives the account, a POST to "/me/feed" is recorded as a post with a new id. Without a
 * token (or, for "me", without the account) a request fails with an error. Callbacks arrive on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final List<Bundle> posts = new ArrayList<>();
    private final AccessToken token;
    private final String path;
    private Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;
    private GraphJSONObjectCallback meCallback;

    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path;
        this.parameters = parameters;
        this.method = method;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest(token, "me", new Bundle(), HttpMethod.GET, null);
        request.meCallback = callback;
        return request;
    }

    /** Stand-in only: the feed posts made so far. */
    public static List<Bundle> getPosts() {
        return posts;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject account = FacebookSdk.getStandInAccount();
                try {
                    if (meCallback != null) {
                        // without a token, or once the account is gone, the request fails and gives no object
                        JSONObject me = token == null || account == null ? null : new JSONObject(account.toString());
                        meCallback.onCompleted(me, new GraphResponse(me != null ? me : new JSONObject().put("error", "The account could not be read.")));
                    } else if (token == null) {
                        callback.onCompleted(new GraphResponse(new JSONObject().put("error", "An active access token must be used.")));
                    } else if (method == HttpMethod.POST && "/me/feed".equals(path)) {
                        posts.add(parameters);
                        callback.onCompleted(new GraphResponse(new JSONObject().put("id", token.getUserId() + "_" + posts.size())));
                    } else {
                        callback.onCompleted(new GraphResponse(new JSONObject().put("error", "unsupported request " + path)));
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
            }
        });
    }
}
