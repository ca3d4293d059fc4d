package com.longtailvideo.jwplayer.media.ads;

/**
 * The advertising of a player config: a schedule of breaks (Advertising) or one VMAP tag
 * (VMAPAdvertising).
 */
public abstract class AdvertisingBase {
    private final String client;

    protected AdvertisingBase(String client) {
        this.client = client;
    }

    public String getClient() {
        return client;
    }
}
