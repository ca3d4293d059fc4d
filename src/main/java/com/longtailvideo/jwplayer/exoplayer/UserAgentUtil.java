package com.longtailvideo.jwplayer.exoplayer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.longtailvideo.jwplayer.utils.SdkVersion;

/**
 * The User-Agent the player's requests send: the app and its version, the device, and the SDK.
 */
public final class UserAgentUtil {
    public static String getUserAgent(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return context.getPackageName() + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") JWPlayerSDK/" + SdkVersion.getSdkVersion(context);
    }
}
