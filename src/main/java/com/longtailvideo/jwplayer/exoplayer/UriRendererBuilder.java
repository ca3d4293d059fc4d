package com.longtailvideo.jwplayer.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TrackRenderer;

/**
 * Builds the renderers of a media URI of no known type: one video and one audio track of unknown
 * format and duration.
 */
public final class UriRendererBuilder extends BackgroundRendererBuilder {
    private final Uri uri;

    public UriRendererBuilder(Context context, String userAgent, Uri uri) {
        this.uri = uri;
    }

    @Override
    TrackRenderer[] build() {
        return new TrackRenderer[] {
                new TrackRenderer(new MediaFormat[] {new MediaFormat(uri.toString(), "video/unknown", -1, -1, -1, null, false)}, ExoPlayer.UNKNOWN_TIME),
                new TrackRenderer(new MediaFormat[] {new MediaFormat(uri.toString(), "audio/unknown", -1, -1, -1, null, false)}, ExoPlayer.UNKNOWN_TIME)};
    }
}
