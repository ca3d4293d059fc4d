package com.longtailvideo.jwplayer.media.ads;

import java.util.List;

/**
 * The ad of a break: its tag URLs, tried in order.
 */
public final class AdSource {
    private final List<String> tag;

    public AdSource(List<String> tag) {
        this.tag = tag;
    }

    public List<String> getTag() {
        return tag;
    }
}
