/*
 * Lets WebView page script open a URL through system intent resolution. openWindow parses the URL
 * into an Intent, drops any explicit target, requires a browsable handler and starts it. It logs
 * instead of throwing when the URI is invalid or no app handles it.
 */
package com.longtailvideo.jwplayer.core.jsinterfaces;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.net.URISyntaxException;

/**
 * {@link JavascriptInterface} allowing js to start the default system
 * {@link android.content.Intent} for a url.
 */
public final class IntentLauncher {

    private Context context;

    public IntentLauncher(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public final void openWindow(String url) {
        try {
            Intent intent = Intent.parseUri(url, 0);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing component and selector after adding the browsable category leaves only
            // implicit matching against activities that accept browsable links.
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);
        } catch (URISyntaxException e) {
            Log.e("JWPlayerSDK", "Invalid URI: " + e.getMessage());
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            Log.e("JWPlayerSDK", "No app opens " + url);
        }
    }
}
