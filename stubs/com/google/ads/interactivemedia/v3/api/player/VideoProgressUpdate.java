/* Stand-in for the Google IMA SDK 3.x (an ad service, not rebuilt here): a content position, given in ms and read in seconds. */
package com.google.ads.interactivemedia.v3.api.player;

public final class VideoProgressUpdate {
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);
    private final long currentTimeMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
    }

    public float getCurrentTime() {
        return currentTimeMs / 1000f;
    }
}
