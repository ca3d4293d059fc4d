/* Stand-in for ExoPlayer 1.x's AudioCapabilities (outside code that can't be had here): only used as a type. */
package com.google.android.exoplayer.audio;

public final class AudioCapabilities {
}
