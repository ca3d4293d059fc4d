package com.longtailvideo.jwplayer.media.ads;

/**
 * An advertising configuration that can't be played.
 */
public class AdvertisingException extends RuntimeException {
    public AdvertisingException(String message) {
        super(message);
    }
}
