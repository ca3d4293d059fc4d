package com.longtailvideo.jwplayer.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Runs statements in the player page. Callable from any thread: each statement is posted to the
 * main thread, in call order.
 */
public final class PlayerBridge {
    public Context context;
    public WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PlayerBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public void executeJavascript(final String script) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    public void evaluate(String script) {
        executeJavascript(script);
    }

    public void evaluateJavascript(String script) {
        executeJavascript(script);
    }

    /** Reports a provider's error to the page, as the provider's 'error' event. */
    public void reportError(String providerId, String message) {
        executeJavascript("triggerEvent('error', " + JSONObject.quote(providerId) + ", "
                + JSONObject.quote(message == null ? "" : message) + ");");
    }

    /** Shows the content layer of the page again (true) or hides it for an ad break (false). */
    public void setContentActive(boolean active) {
        executeJavascript("document.getElementById('container').style.visibility = '"
                + (active ? "visible" : "hidden") + "';");
    }

    /** Old WebViews (API 18 and below) leave the ad's last frame on screen: redraw the page. */
    public void restoreAfterAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.invalidate();
            }
        });
    }
}
