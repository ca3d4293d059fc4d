/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the login state behind LoginManager. */
package com.facebook;

import org.json.JSONObject;

public final class StandIn {
    /** Logs in with the stand-in account: its token, or null when none is set. */
    public static AccessToken logIn() {
        JSONObject account = FacebookSdk.getStandInAccount();
        AccessToken.setCurrentAccessToken(account == null ? null : new AccessToken(account.optString("id")));
        return AccessToken.getCurrentAccessToken();
    }

    public static void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
