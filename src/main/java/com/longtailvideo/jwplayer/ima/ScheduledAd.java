package com.longtailvideo.jwplayer.ima;

import com.longtailvideo.jwplayer.media.ads.AdBreak;

import java.util.Locale;

/**
 * An ad break in the queue, with its offset in ms: -1 for a preroll, -2 for a postroll, otherwise
 * the content position at which it plays.
 */
public final class ScheduledAd {
    public static final long PREROLL = -1;
    public static final long POSTROLL = -2;

    public final AdBreak adBreak;
    public long offsetMs = PREROLL;

    public ScheduledAd(AdBreak adBreak) {
        this.adBreak = adBreak;
    }

    /**
     * Sets offsetMs from the break's offset: "pre" (or none), "post", "N%" of durationMs (left as
     * it is while the duration is unknown), seconds ("30", "12.5") or a clock time ("01:02:03.5").
     */
    public final void resolveOffset(long durationMs) {
        String offset = adBreak.getOffset() == null ? "pre" : adBreak.getOffset().trim().toLowerCase(Locale.US);
        if (offset.equals("pre")) {
            offsetMs = PREROLL;
        } else if (offset.equals("post")) {
            offsetMs = POSTROLL;
        } else if (offset.endsWith("%")) {
            if (durationMs > 0) {
                offsetMs = (long) (durationMs * Double.parseDouble(offset.substring(0, offset.length() - 1)) / 100);
            }
        } else {
            double seconds = 0;
            for (String part : offset.split(":")) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            offsetMs = (long) (seconds * 1000);
        }
    }
}
