package com.longtailvideo.jwplayer.exoplayer;

import android.content.Context;

import com.google.android.exoplayer.TrackRenderer;

import java.util.concurrent.Callable;

/**
 * Builds the renderers of a DASH or Smooth Streaming manifest, fetched off the player's thread.
 */
public final class ManifestRendererBuilder implements ExoPlayerWrapper.RendererBuilder {
    private final String userAgent;
    private final ManifestParser parser;

    public ManifestRendererBuilder(Context context, String userAgent, String url, ManifestParser parser) {
        this.userAgent = userAgent;
        this.parser = parser;
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        player.buildInBackground(new Callable<TrackRenderer[]>() {
            @Override
            public TrackRenderer[] call() throws Exception {
                return parser.parse(parser.fetch(userAgent));
            }
        }, null);
    }

    @Override
    public void cancel() {
        // The wrapper drops a build that ends after a release or a rebuild.
    }
}
