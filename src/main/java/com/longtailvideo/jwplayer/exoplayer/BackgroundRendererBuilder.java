package com.longtailvideo.jwplayer.exoplayer;

import com.google.android.exoplayer.TrackRenderer;

import java.util.concurrent.Callable;

/**
 * What the renderer builders share: the renderers are built off the player's thread, and the
 * wrapper drops a build that ends after a release or a rebuild, so there is nothing to cancel.
 */
abstract class BackgroundRendererBuilder implements ExoPlayerWrapper.RendererBuilder {
    /** Builds the renderers, on a background thread. */
    abstract TrackRenderer[] build() throws Exception;

    /** What runs on the player's thread once the renderers are in place; null for nothing. */
    Runnable then(ExoPlayerWrapper player) {
        return null;
    }

    @Override
    public final void buildRenderers(ExoPlayerWrapper player) {
        player.buildInBackground(new Callable<TrackRenderer[]>() {
            @Override
            public TrackRenderer[] call() throws Exception {
                return build();
            }
        }, then(player));
    }

    @Override
    public final void cancel() {
    }
}
