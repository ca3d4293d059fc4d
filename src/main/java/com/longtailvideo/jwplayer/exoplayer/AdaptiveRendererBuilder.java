/*
 * Fetches an HLS playlist and parses it line by line into quality levels and formats. It then
 * fetches the one variant to play and returns a video and an audio renderer that share its
 * duration. A master playlist yields one level and one video format per #EXT-X-STREAM-INF line, in
 * order, plus one audio format per AUDIO #EXT-X-MEDIA line. A playlist without variants gets one
 * placeholder video format. On a first build selectedTrackIndexes is null and then() reports the
 * levels; on a rebuild it holds the chosen level and then() selects that track instead.
 */
package com.longtailvideo.jwplayer.exoplayer;

import android.content.Context;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TrackRenderer;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the renderers of an HLS playlist. A master playlist's variants (#EXT-X-STREAM-INF, with
 * their bandwidth and resolution) become the quality levels, reported to the QualityListener
 * after a build that plays no chosen level; the duration is the sum of a media playlist's segments (unknown while live).
 */
public final class AdaptiveRendererBuilder extends BackgroundRendererBuilder {
    private final String userAgent;
    private final String url;
    private final QualityListener listener;
    /**
     * Null on the item's first build. Otherwise element 0 is the chosen level, used both to pick
     * the variant URL and to select the video track.
     */
    private final int[] selectedTrackIndexes;
    /**
     * Filled by build() and read by then(), which runs after it on the player's thread. Each
     * level's list index is also its playlist position and track index.
     */
    private final List<QualityLevel> levels = new ArrayList<>();

    public AdaptiveRendererBuilder(Context context, String userAgent, String url, QualityListener listener, int[] selectedTrackIndexes) {
        this.userAgent = userAgent;
        this.url = url;
        this.listener = listener;
        this.selectedTrackIndexes = selectedTrackIndexes;
    }

    @Override
    TrackRenderer[] build() throws Exception {
        String playlist = new ManifestParser(url).fetch(userAgent);
        List<String> variantUrls = new ArrayList<>();
        List<MediaFormat> video = new ArrayList<>();
        List<MediaFormat> audio = new ArrayList<>();
        String[] lines = playlist.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                // A missing or non-numeric value becomes -1 through number(). RESOLUTION=1280x720
                // gives width 1280 and height 720; a value that does not split into two parts
                // gives -1 for both.
                int bandwidth = number(attribute(line, "BANDWIDTH"));
                String[] resolution = attribute(line, "RESOLUTION").split("x");
                int width = resolution.length == 2 ? number(resolution[0]) : -1;
                int height = resolution.length == 2 ? number(resolution[1]) : -1;
                QualityLevel level = new QualityLevel(bandwidth, height, width);
                level.setPlaylistPosition(levels.size());
                level.setTrackIndex(levels.size());
                levels.add(level);
                // The format id is its position among the video formats, which equals the level's
                // track index.
                video.add(new MediaFormat(String.valueOf(video.size()), "video/mp2t", bandwidth, width, height, null, false));
                // Skips blank and # lines after the tag, leaving i on the variant URI for the
                // outer loop's i++ to pass. If the playlist ends first, no URL is added for that
                // level.
                while (++i < lines.length && (lines[i].trim().isEmpty() || lines[i].trim().startsWith("#"))) {
                    // the variant's URI is the next line that is not a tag
                }
                if (i < lines.length) {
                    // A relative URI such as hi/index.m3u8 resolves against the directory of the
                    // playlist URL.
                    variantUrls.add(URI.create(url).resolve(lines[i].trim()).toString());
                }
            } else if (line.startsWith("#EXT-X-MEDIA:") && "AUDIO".equals(attribute(line, "TYPE"))) {
                String language = attribute(line, "LANGUAGE");
                // An empty LANGUAGE, including a missing one since attribute() then returns an
                // empty string, becomes a null language.
                audio.add(new MediaFormat(attribute(line, "NAME"), "audio/mp4a-latm", -1, -1, -1,
                        language.isEmpty() ? null : language, false));
            }
        }
        String mediaPlaylist = playlist;
        if (!variantUrls.isEmpty()) {
            // The position is clamped to the variants fetched, so 5 with three variants plays
            // variant 2 and -1 plays variant 0.
            int position = selectedTrackIndexes == null ? 0 : selectedTrackIndexes[0];
            String variant = variantUrls.get(Math.min(Math.max(position, 0), variantUrls.size() - 1));
            mediaPlaylist = new ManifestParser(variant).fetch(userAgent);
        } else {
            // Without variants the fetched playlist is itself the media playlist, so it gets one
            // video format with unknown bitrate and size.
            video.add(new MediaFormat("0", "video/mp2t", -1, -1, -1, null, false));
        }
        // With no AUDIO entry, the audio renderer still gets one default format.
        if (audio.isEmpty()) {
            audio.add(new MediaFormat("0", "audio/mp4a-latm", -1, -1, -1, null, false));
        }
        long durationMs = durationMs(mediaPlaylist);
        return new TrackRenderer[] {
                new TrackRenderer(video.toArray(new MediaFormat[0]), durationMs),
                new TrackRenderer(audio.toArray(new MediaFormat[0]), durationMs)};
    }

    @Override
    Runnable then(final ExoPlayerWrapper player) {
        return new Runnable() {
            @Override
            public void run() {
                // The levels are reported with the item's first build; a rebuild for a chosen
                // level keeps the choice the page was told of.
                if (selectedTrackIndexes != null) {
                    player.setSelectedTrack(ExoPlayerWrapper.TYPE_VIDEO, selectedTrackIndexes[0]);
                } else {
                    listener.onQualityLevelsLoaded(levels, null);
                }
            }
        };
    }

    /**
     * Returns UNKNOWN_TIME when there is no #EXT-X-ENDLIST, as in a live playlist. Otherwise it
     * sums each #EXTINF, so 9.5 and 10 give 19500 ms. A malformed duration throws, which fails the
     * build.
     */
    private static long durationMs(String mediaPlaylist) {
        if (!mediaPlaylist.contains("#EXT-X-ENDLIST")) {
            return ExoPlayer.UNKNOWN_TIME;
        }
        double seconds = 0;
        for (String line : mediaPlaylist.split("\r?\n")) {
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            }
        }
        return (long) (seconds * 1000);
    }

    /**
     * Matches NAME= only after a colon or comma, so BANDWIDTH is not found inside
     * AVERAGE-BANDWIDTH. A quoted value may hold commas and loses its quotes. An absent attribute
     * gives an empty string.
     */
    private static String attribute(String line, String name) {
        java.util.regex.Matcher matcher =
                java.util.regex.Pattern.compile("[:,]" + name + "=(\"[^\"]*\"|[^,]*)").matcher(line);
        return matcher.find() ? matcher.group(1).replace("\"", "") : "";
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
