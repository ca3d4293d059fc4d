/* Stand-in for ExoPlayer 1.x's ExoPlaybackException (outside code that can't be had here). */
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
