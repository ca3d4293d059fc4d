/*
 * Builds the player view and wires the page to native code. The constructor sets up the WebView,
 * registers three Java objects the page calls by name, and creates the ad controller only when the
 * config has advertising. It then starts a SkinLoader and finally the core copy. The skin and the
 * page finish in either order, so skinName and skinCss wait in fields and pageLoaded decides which
 * side applies the skin. Once a file: page has loaded, the page's player is set up with
 * config.toJson(skinName), and load, play and stop then call that playerInstance.
 */
package com.longtailvideo.jwplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerBridge;
import com.longtailvideo.jwplayer.core.PlayerSettings;
import com.longtailvideo.jwplayer.core.jsinterfaces.IntentLauncher;
import com.longtailvideo.jwplayer.core.jsinterfaces.JsEventBridge;
import com.longtailvideo.jwplayer.core.providers.ExoPlayerProvider;
import com.longtailvideo.jwplayer.core.update.CoreCopyTask;
import com.longtailvideo.jwplayer.core.update.CoreUpdateController;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.fullscreen.FullscreenController;
import com.longtailvideo.jwplayer.ima.AdController;
import com.longtailvideo.jwplayer.media.ads.VMAPAdvertising;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.utils.AdWebViewHelper;
import com.longtailvideo.jwplayer.utils.SdkVersion;
import com.longtailvideo.jwplayer.utils.SkinLoader;
import com.longtailvideo.jwplayer.utils.UrlInterceptor;
import com.longtailvideo.jwplayer.utils.listeners.SkinListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.Collections;

import org.json.JSONObject;

/**
 * The player view: a WebView running the player page (the core, copied from the app's raw
 * resources and updated from the CDN), with native playback (ExoPlayerProvider) below it and the
 * Java objects the page calls. Once the page has loaded it is set up with the PlayerConfig.
 */
public class JWPlayerView extends android.widget.FrameLayout {
    public final WebView webView;
    public final PlayerBridge playerBridge;
    public final JsEventBridge jsEventBridge;
    public final ExoPlayerProvider provider;
    public final FullscreenController fullscreenController = new FullscreenController();
    public final CoreUpdateController coreUpdateController;
    public AdController adController;
    private final PlayerConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the skin loader's callback and null until it reports, so the page applies the skin
     * only once skinCss is set.
     */
    private String skinName;
    private String skinCss;
    /**
     * Set by the first file: page to finish loading. It keeps setup from running twice and tells
     * the skin callback whether the page is already there.
     */
    private boolean pageLoaded;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public JWPlayerView(Context context, PlayerConfig config) {
        super(context);
        this.config = config;
        webView = AdWebViewHelper.configureWebView(new WebView(context));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new PlayerWebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        playerBridge = new PlayerBridge(context, webView);
        jsEventBridge = new JsEventBridge(mainHandler);
        // Fullscreen changes from the controller go to the fullscreen listeners that JsEventBridge
        // holds.
        fullscreenController.handler = new FullscreenController.FullscreenHandler() {
            @Override
            public void setFullscreen(boolean fullscreen) {
                setFullscreenState(fullscreen);
            }
        };
        provider = new ExoPlayerProvider(context, mainHandler, playerBridge, this, fullscreenController);
        // These names become the global objects the page's scripts call, so renaming one breaks
        // the calls made under the old name.
        webView.addJavascriptInterface(jsEventBridge, "JsEventBridge");
        webView.addJavascriptInterface(provider, "ExoPlayerProvider");
        webView.addJavascriptInterface(new IntentLauncher(context), "IntentLauncher");
        new AdWebViewHelper(playerBridge, jsEventBridge);

        // Ads are wired only when the config has advertising; otherwise adController stays null
        // and load skips the ad schedule.
        if (config.getAdvertising() != null) {
            adController = new AdController(context, this, provider, playerBridge, jsEventBridge, new PlayerSettings());
            // With no playlist, the schedule gets a one-item list built from the single file.
            adController.scheduler.playlistItems = config.getPlaylist() != null ? config.getPlaylist()
                    : Collections.singletonList(new PlaylistItem(config.getFile()));
            adController.scheduler.advertising = config.getAdvertising();
            // Both flags are true only for VMAP advertising; for any other AdvertisingBase both
            // are false.
            adController.scheduler.hasAds = adController.scheduler.isVmap = config.getAdvertising() instanceof VMAPAdvertising;
            provider.adsHandler = adController.bridge;
            provider.adPlayer = adController;
            jsEventBridge.addBeforeCompleteListener(adController);
        }
        if (config.getSkin() != null) {
            // If the page has already loaded, the skin is applied here; otherwise onPageFinished
            // applies it when the page is ready.
            new SkinLoader(context, new SkinListener() {
                @Override
                public void onSkinLoaded(String name, String css) {
                    skinName = name;
                    skinCss = css;
                    if (pageLoaded) {
                        applySkin();
                    }
                }
            }).execute(new String[] {config.getSkin()});
        }
        UrlInterceptor.interceptConfigUrls(config);

        // The copy task gets the controller's playerDir and the controller itself. It starts last,
        // after every object the page may call has been registered.
        coreUpdateController = new CoreUpdateController(context, playerBridge, jsEventBridge, SdkVersion.getSdkVersion(context));
        coreUpdateController.copyTask = new CoreCopyTask(context, coreUpdateController.playerDir, coreUpdateController);
        coreUpdateController.copyTask.execute();
    }

    /** Serves http://intercept.jw/<path> from the local file at <path>, and sets the player up once the page has loaded. */
    private final class PlayerWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (!url.startsWith("http://intercept.jw/")) {
                return null;
            }
            String path = url.substring("http://intercept.jw/".length());
            try {
                return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), null, new FileInputStream(path));
            } catch (FileNotFoundException e) {
                return new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", null, null);
            }
        }

        /**
         * Only the first finished page with a file: URL sets the player up. The skin CSS goes in
         * before setup if it has already arrived. Setup is passed skinName, which is still null if
         * the skin has not arrived yet.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (pageLoaded || !url.startsWith("file:")) {
                return;
            }
            pageLoaded = true;
            if (skinCss != null) {
                applySkin();
            }
            playerBridge.executeJavascript("playerInstance = jwplayer('container').setup(" + config.toJson(skinName) + ");");
        }
    }

    /**
     * JSONObject.quote turns the CSS into a JS string literal for a new style element. A named
     * skin is also set on the player when the player exists, which covers a skin arriving after
     * setup.
     */
    private void applySkin() {
        playerBridge.executeJavascript("var style = document.createElement('style'); style.textContent = "
                + JSONObject.quote(skinCss) + "; document.head.appendChild(style);"
                + (skinName.isEmpty() ? "" : " if (playerInstance) { playerInstance.setSkin(" + JSONObject.quote(skinName) + "); }"));
    }

    /**
     * Calls each fullscreen listener held by JsEventBridge with the new flag, skipping null
     * entries.
     */
    private void setFullscreenState(boolean fullscreen) {
        for (VideoPlayerEvents.OnFullscreenListener listener : jsEventBridge.fullscreenListeners) {
            if (listener != null) {
                listener.onFullscreen(fullscreen);
            }
        }
    }

    /**
     * Like play and stop, this needs setup to have run, since playerInstance is created in
     * onPageFinished.
     */
    public void load(PlaylistItem item) {
        if (adController != null) {
            // the ad schedule follows the item being played
            adController.scheduler.playlistItems = Collections.singletonList(item);
        }
        playerBridge.executeJavascript("playerInstance.load(" + item.toJson() + ");");
    }

    public void play() {
        playerBridge.executeJavascript("playerInstance.play(true);");
    }

    public void stop() {
        playerBridge.executeJavascript("playerInstance.stop();");
    }
}
