/*
 * Stand-in for ExoPlayer 1.x's TrackRenderer (outside code that can't be had here): the tracks one
 * renderer offers and the duration of its media, as the renderer builder found them, and the last
 * message (such as the surface) sent to it.
 */
package com.google.android.exoplayer;

public class TrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public final MediaFormat[] formats;
    public final long durationMs;
    public Object surface;

    public TrackRenderer(MediaFormat[] formats, long durationMs) {
        this.formats = formats;
        this.durationMs = durationMs;
    }

    void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            surface = message;
        }
    }
}
