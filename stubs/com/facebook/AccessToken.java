/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the token of the logged-in account. */
package com.facebook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries only a user id and parcels just that; the SDK's token also holds the token string,
 * permissions and expiry.
 */
public final class AccessToken implements Parcelable {
    private static AccessToken current;
    private final String userId;

    AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
    }

    public static final Creator<AccessToken> CREATOR = new Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel source) {
            return new AccessToken(source.readString());
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };
}
