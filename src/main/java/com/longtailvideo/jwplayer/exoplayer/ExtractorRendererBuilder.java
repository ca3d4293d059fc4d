package com.longtailvideo.jwplayer.exoplayer;

import android.content.Context;

import com.google.android.exoplayer.TrackRenderer;

import java.util.concurrent.Callable;

/**
 * Builds the renderers of a progressive file (MP4, WebM, MP3 …) with a SampleExtractor.
 */
public final class ExtractorRendererBuilder implements ExoPlayerWrapper.RendererBuilder {
    private final String userAgent;
    private final String url;
    private final SampleExtractor extractor;

    public ExtractorRendererBuilder(Context context, String userAgent, String url, SampleExtractor extractor) {
        this.userAgent = userAgent;
        this.url = url;
        this.extractor = extractor;
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        player.buildInBackground(new Callable<TrackRenderer[]>() {
            @Override
            public TrackRenderer[] call() throws Exception {
                return extractor.extract(url, userAgent);
            }
        }, null);
    }

    @Override
    public void cancel() {
        // The wrapper drops a build that ends after a release or a rebuild.
    }
}
