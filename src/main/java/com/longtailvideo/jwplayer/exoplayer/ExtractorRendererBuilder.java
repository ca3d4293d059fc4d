/*
 * Supplies renderers for one progressive media URL by handing the URL and user agent to a
 * SampleExtractor. build() does no work of its own, so any network I/O and IOException come from
 * the extractor.
 */
package com.longtailvideo.jwplayer.exoplayer;

import android.content.Context;

import com.google.android.exoplayer.TrackRenderer;

/**
 * Builds the renderers of a progressive file (MP4, WebM, MP3 …) with a SampleExtractor.
 */
public final class ExtractorRendererBuilder extends BackgroundRendererBuilder {
    private final String userAgent;
    private final String url;
    private final SampleExtractor extractor;

    public ExtractorRendererBuilder(Context context, String userAgent, String url, SampleExtractor extractor) {
        this.userAgent = userAgent;
        this.url = url;
        this.extractor = extractor;
    }

    @Override
    TrackRenderer[] build() throws Exception {
        return extractor.extract(url, userAgent);
    }
}
