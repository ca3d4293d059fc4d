/* Stand-in for the Google IMA SDK 3.x (an ad service, not rebuilt here): fetches the ad tag and answers with an ads manager
 * that plays no ads but holds the cue points of a VMAP tag's breaks, or with an ad error when the
 * tag can't be fetched. Answers arrive on the main thread.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike IMA, which parses the fetched VAST or VMAP response into playable ads, this loader only
 * reads the text's timeOffset attributes. Its manager therefore plays nothing. Each request
 * fetches on a new thread and posts its answer to the main looper.
 */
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
                final StringBuilder tag = new StringBuilder();
                final String error = fetch(request.adTagUrl, tag);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            AdErrorEvent event = new AdErrorEvent(new AdError(error));
                            for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                                listener.onAdError(event);
                            }
                        } else {
                            AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(cuePoints(tag)));
                            for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
                                listener.onAdsManagerLoaded(event);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * This does nothing here, whereas IMA uses this call to play a postroll.
     */
    public void contentComplete() {
    }

    /** The seconds of each VMAP break's timeOffset: 0 for "start", -1 for "end", else hh:mm:ss(.mmm). */
    private static List<Float> cuePoints(CharSequence tag) {
        // Only hh:mm:ss offsets are read; percent or position offsets, which VMAP allows, are
        // dropped. For example, "00:01:30.5" folds as 0, then 1, then 1*60+30.5 = 90.5.
        List<Float> cues = new ArrayList<>();
        Matcher offset = Pattern.compile("timeOffset=\"([^\"]*)\"").matcher(tag);
        while (offset.find()) {
            String value = offset.group(1);
            if (value.equals("start")) {
                cues.add(0f);
            } else if (value.equals("end")) {
                cues.add(-1f);
            } else if (value.contains(":")) {
                float seconds = 0;
                for (String part : value.split(":")) {
                    seconds = seconds * 60 + Float.parseFloat(part);
                }
                cues.add(seconds);
            }
        }
        return cues;
    }

    /** Returns null when the tag answered 200, with its text in body, otherwise the reason. */
    private static String fetch(String adTagUrl, StringBuilder body) {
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
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                body.append(bytes.toString("UTF-8"));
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
