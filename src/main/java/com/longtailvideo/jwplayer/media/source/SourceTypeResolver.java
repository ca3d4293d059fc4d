package com.longtailvideo.jwplayer.media.source;

import android.net.Uri;

import java.util.Locale;

/**
 * Tells which renderer builder plays a URL: 0 a progressive file, 1 a DASH or Smooth Streaming
 * manifest, 2 an HLS playlist, 3 anything else.
 */
public final class SourceTypeResolver {
    public static final int TYPE_EXTRACTOR = 0;
    public static final int TYPE_MANIFEST = 1;
    public static final int TYPE_ADAPTIVE = 2;
    public static final int TYPE_URI = 3;

    private static final String[] PROGRESSIVE = {
            ".mp4", ".m4v", ".m4a", ".mov", ".webm", ".mkv", ".mp3", ".aac", ".ts", ".3gp", ".flv", ".ogg", ".wav"};

    public static int getSourceType(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.US);
        if (path.endsWith(".m3u8")) {
            return TYPE_ADAPTIVE;
        }
        if (path.endsWith(".mpd") || path.contains(".ism")) {
            return TYPE_MANIFEST;
        }
        for (String extension : PROGRESSIVE) {
            if (path.endsWith(extension)) {
                return TYPE_EXTRACTOR;
            }
        }
        return TYPE_URI;
    }
}
