/* Stand-in for ExoPlayer 1.x's MediaFormat (outside code that can't be had here): a track's format. */
package com.google.android.exoplayer;

public final class MediaFormat {
    public final String id;
    public final String mimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final String language;
    public final boolean adaptive;

    public MediaFormat(String id, String mimeType, int bitrate, int width, int height, String language, boolean adaptive) {
        this.id = id;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
        this.adaptive = adaptive;
    }
}
