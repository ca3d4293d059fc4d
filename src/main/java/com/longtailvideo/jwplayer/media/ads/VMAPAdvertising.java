package com.longtailvideo.jwplayer.media.ads;

/**
 * VMAP advertising: one tag that describes the whole schedule.
 */
public final class VMAPAdvertising extends AdvertisingBase {
    private final String tag;

    public VMAPAdvertising(String client, String tag) {
        super(client);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
