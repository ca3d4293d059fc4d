/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the SDK's entry point. A login
 * completes only with the account that a test's own call sets here; otherwise it is cancelled.
 */
package com.facebook;

import android.content.Context;

import org.json.JSONObject;

public final class FacebookSdk {
    private static JSONObject account;

    public static void sdkInitialize(Context context) {
    }

    /** Stand-in only: the account a login completes with (id, name, email …), or null to cancel logins. */
    public static void setStandInAccount(JSONObject standInAccount) {
        account = standInAccount;
    }

    static JSONObject getStandInAccount() {
        return account;
    }
}
