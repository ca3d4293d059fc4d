package com.welvivel.xivetv.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.welvivel.xivetv.MainControllerApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The session of the signed-in user, the image sizes and the device facts the app shares.
 */
public class Utility {
    /** "" for a guest. */
    public static String TOKEN = "";
    /** 0 for a guest. */
    public static int USERID = 0;
    public static String USER_EMAIL = "";
    public static String USERPASSWORD = "";
    public static boolean isSubscribed = false;
    public static int IMAGE_WIDTH;
    public static int IMAGE_HEIGHT;
    public static String SKU_SUB_MONTHLY = "";

    /** A tablet is a large or extra-large screen (600dp and up). */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTabletRes(Context context) {
        return isTablet(context);
    }

    public static String getDeviceId() {
        MainControllerApplication app = MainControllerApplication.getInstance();
        String id = app == null ? null
                : Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static String getDeviceModelName() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static double screenInches(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    /** The text as one URL path segment: percent-encoded, a space as %20. */
    public static String convertURL(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** The server serves one size of each image. */
    public static String getImageUrl(String url, int size) {
        return url;
    }

    public static String getImageUrl(String path, String imageName, int size) {
        return path + imageName;
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        PreferenceManager.setBooleanPreference(context, key, value);
    }
}
