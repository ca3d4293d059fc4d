/* Stand-in for ExoPlayer 1.x's chunk.Format (outside code that can't be had here): an enabled stream's format. */
package com.google.android.exoplayer.chunk;

/**
 * Holds nine values, each stored unchanged by the constructor in a final public field.
 */
public class Format {
    public final String id;
    public final String mimeType;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int audioChannels;
    public final int audioSamplingRate;
    public final int bitrate;
    public final String language;

    public Format(String id, String mimeType, int width, int height, float frameRate, int audioChannels,
            int audioSamplingRate, int bitrate, String language) {
        this.id = id;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.audioChannels = audioChannels;
        this.audioSamplingRate = audioSamplingRate;
        this.bitrate = bitrate;
        this.language = language;
    }
}
