/* Stand-in for the Google IMA SDK 3.x (an ad service, not rebuilt here): fetches the ad tag and answers with an ads manager
 * that holds no ads, or with an ad error when the tag can't be fetched. Answers arrive on the main
 * thread.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String error = fetch(request.adTagUrl);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            AdErrorEvent event = new AdErrorEvent(new AdError(error));
                            for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                                listener.onAdError(event);
                            }
                        } else {
                            AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(request));
                            for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
                                listener.onAdsManagerLoaded(event);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public void contentComplete() {
    }

    /** Returns null when the tag answered 200, otherwise the reason. */
    private static String fetch(String adTagUrl) {
        if (adTagUrl == null || adTagUrl.isEmpty()) {
            return "No ad tag URL";
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(adTagUrl).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    return "Ad tag answered " + code;
                }
                InputStream in = connection.getInputStream();
                while (in.read(new byte[1024]) != -1) {
                    // the stand-in plays no ads, so the response is only drained
                }
                in.close();
                return null;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return "Ad tag could not be fetched: " + e.getMessage();
        }
    }
}
