package com.longtailvideo.jwplayer.exoplayer;

import android.content.Context;

import com.google.android.exoplayer.TrackRenderer;

/**
 * Builds the renderers of a DASH or Smooth Streaming manifest, fetched off the player's thread.
 */
public final class ManifestRendererBuilder extends BackgroundRendererBuilder {
    private final String userAgent;
    private final ManifestParser parser;

    public ManifestRendererBuilder(Context context, String userAgent, String url, ManifestParser parser) {
        this.userAgent = userAgent;
        this.parser = parser;
    }

    @Override
    TrackRenderer[] build() throws Exception {
        return parser.parse(parser.fetch(userAgent));
    }
}
