/* Stand-in for the Google IMA SDK 3.x (an ad service, not rebuilt here): an ads manager that plays no ads and holds the cue
 * points (in seconds, -1 for a postroll) that its tag gave. init() reports LOADED;
 * start() reports that content may resume and, for a tag without cue points, that all ads are completed.
 */
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;
import java.util.List;

public final class AdsManager {
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final List<Float> cuePoints;
    private boolean destroyed;

    AdsManager(List<Float> cuePoints) {
        this.cuePoints = cuePoints;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        fire(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        // a schedule with cue points keeps its manager for the breaks still to come
        if (cuePoints.isEmpty()) {
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }
    }

    public void destroy() {
        destroyed = true;
    }

    public List<Float> getAdCuePoints() {
        return new ArrayList<>(cuePoints);
    }

    private void fire(AdEvent.AdEventType type) {
        if (destroyed) {
            return;
        }
        AdEvent event = new AdEvent(type, null);
        for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
            listener.onAdEvent(event);
        }
    }
}
