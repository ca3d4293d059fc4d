package com.longtailvideo.jwplayer.media.ads;

import java.util.List;

/**
 * VAST advertising: the breaks of a schedule, each with its own tag. The breaks may also come with
 * each playlist item.
 */
public final class Advertising extends AdvertisingBase {
    private final List<AdBreak> schedule;

    public Advertising(String client, List<AdBreak> schedule) {
        super(client);
        this.schedule = schedule;
    }

    public List<AdBreak> getSchedule() {
        return schedule;
    }
}
