/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the answer to a Graph request. */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    /** The request's error, or null when it succeeded. */
    public FacebookRequestError getError() {
        return json.has("error") ? new FacebookRequestError(json.optString("error")) : null;
    }

    @Override
    public String toString() {
        return "{Response: " + json + "}";
    }
}
