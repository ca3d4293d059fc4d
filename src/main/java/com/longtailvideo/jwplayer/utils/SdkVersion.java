/*
 * Builds the SDK version string from two string resources, the base version and the build number,
 * joined by one dot.
 */
package com.longtailvideo.jwplayer.utils;

import android.content.Context;
import android.content.res.Resources;

import com.longtailvideo.jwplayer.R;

public final class SdkVersion {
    public static String getSdkVersion(Context context) {
        Resources resources = context.getResources();

        return resources.getString(R.string.sdk_base_version) + "." + resources.getString(R.string.sdk_build_number);
    }
}
