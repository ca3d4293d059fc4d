/* Stand-in for Google Analytics (outside code that can't be had here): makes trackers. */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker configured by the XML resource (not read by the stand-in). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
