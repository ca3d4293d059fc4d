/*
 * Applies per-API-level WebView settings and, on API 18 and below, asks the player bridge to
 * restore itself after each ad. The constructor registers the instance with the JS event bridge,
 * and both its completed and skipped ad callbacks route to one shared workaround.
 */
package com.longtailvideo.jwplayer.utils;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.AppConfig;
import com.longtailvideo.jwplayer.core.PlayerBridge;
import com.longtailvideo.jwplayer.core.jsinterfaces.JsEventBridge;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

public final class AdWebViewHelper implements AdvertisingEvents.OnAdCompleteListener, AdvertisingEvents.OnAdSkippedListener {
    private PlayerBridge player;

    @Override
    public final void onAdComplete(String tag) {
        applyLegacyWorkaround();
    }

    @Override
    public final void onAdSkipped(String tag) {
        applyLegacyWorkaround();
    }

    public AdWebViewHelper(PlayerBridge player, JsEventBridge jsEventBridge) {
        this.player = player;

        jsEventBridge.addAdCompleteListener(this);
        jsEventBridge.addAdSkippedListener(this);
    }

    /**
     * Runs for both ad-complete and ad-skipped events; on API 19 and above it does nothing.
     */
    private void applyLegacyWorkaround() {
        if (Build.VERSION.SDK_INT <= 18) {
            this.player.restoreAfterAd();
        }
    }

    /**
     * Returns the same WebView it was given, so the call can be chained.
     */
    public static WebView configureWebView(WebView webView) {
        if (Build.VERSION.SDK_INT >= 19 && AppConfig.debug) {
            webView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT <= 18) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // Only API 16 exactly gets software layer rendering; 17 and 18 keep the default layer
        // type.
        if (Build.VERSION.SDK_INT == 16) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        return webView;
    }
}
