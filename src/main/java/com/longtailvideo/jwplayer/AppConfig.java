package com.longtailvideo.jwplayer;

/**
 * Build-time switches of the SDK.
 */
public final class AppConfig {
    /** Copy the bundled core from res/raw on every start, even when jw_core exists. */
    public static final boolean forceCoreCopy = false;
    /** Let the WebView's content be debugged. */
    public static final boolean debug = false;
}
