/*
 * Builds a renderer pair for a progressive file without decoding it. The file kind comes from the
 * URL's last extension. For MP4-family endings the duration comes from reading the file's boxes in
 * sequence until the movie header. extract calls readMp4DurationMs, which opens its own HTTP
 * connection and stops reading once it has the duration. Any other file gets an unknown duration.
 */
package com.longtailvideo.jwplayer.exoplayer;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TrackRenderer;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads what a progressive file says of itself without decoding it: its container type from the
 * name, and for MP4 files the duration from the movie header ('mvhd'). Unknown otherwise.
 */
public final class SampleExtractor {

    /** A video and an audio renderer of one track each. */
    public TrackRenderer[] extract(String url, String userAgent) throws IOException {
        String path = url.toLowerCase(Locale.US);
        String extension = path.contains(".") ? path.substring(path.lastIndexOf('.') + 1) : "mp4";
        boolean audioOnly = extension.equals("mp3") || extension.equals("aac") || extension.equals("m4a")
                || extension.equals("wav") || extension.equals("ogg");
        // Only these four endings cause a network read, checked on the lowercased URL.
        long durationMs = path.endsWith(".mp4") || path.endsWith(".m4v") || path.endsWith(".m4a") || path.endsWith(".mov")
                ? readMp4DurationMs(url, userAgent) : ExoPlayer.UNKNOWN_TIME;
        MediaFormat audio = new MediaFormat("0", "audio/" + extension, -1, -1, -1, null, false);
        MediaFormat video = new MediaFormat("0", "video/" + extension, -1, -1, -1, null, false);
        // Slot 0 is video, left null for the audio-only extensions, and slot 1 is always audio;
        // both formats use id "0" and a MIME type built from the extension.
        return new TrackRenderer[] {
                audioOnly ? null : new TrackRenderer(new MediaFormat[] {video}, durationMs),
                new TrackRenderer(new MediaFormat[] {audio}, durationMs)};
    }

    private static long readMp4DurationMs(String url, String userAgent) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestProperty("User-Agent", userAgent);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Media " + url + " answered " + connection.getResponseCode());
            }
            DataInputStream in = new DataInputStream(connection.getInputStream());
            try {
                while (true) {
                    // Box sizes are unsigned 32-bit, so the mask keeps sizes of 2 GB and above
                    // positive.
                    long size = in.readInt() & 0xffffffffL;
                    String type = new String(new byte[] {in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "US-ASCII");
                    long header = 8;
                    // A size of 1 means a 64-bit size follows the type, making the header 16
                    // bytes.
                    if (size == 1) {
                        size = in.readLong();
                        header = 16;
                    }
                    // Not skipping moov makes the next read its first child box, which is how the
                    // loop descends to mvhd.
                    if (type.equals("moov")) {
                        continue;
                    }
                    if (type.equals("mvhd")) {
                        // The first byte of the full-box header is the version; the shift drops
                        // the 24 flag bits.
                        int version = in.readInt() >>> 24;
                        // Skips the creation and modification times: 4 bytes each in version 0, 8
                        // bytes each in version 1.
                        in.skipBytes(version == 1 ? 16 : 8);
                        long timescale = in.readInt() & 0xffffffffL;
                        long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                        // The duration is in timescale units, e.g. 72000 at 600 per second gives
                        // 120000 ms; a zero timescale yields unknown instead of dividing by zero.
                        return timescale > 0 ? duration * 1000 / timescale : ExoPlayer.UNKNOWN_TIME;
                    }
                    // A size smaller than its own header, such as 0, can't be skipped, so the
                    // duration is reported unknown.
                    if (size < header) {
                        return ExoPlayer.UNKNOWN_TIME;
                    }
                    in.skipBytes((int) (size - header));
                }
            } catch (java.io.EOFException e) {
                // Reaching the end of the stream before an mvhd box also yields unknown.
                return ExoPlayer.UNKNOWN_TIME;
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
