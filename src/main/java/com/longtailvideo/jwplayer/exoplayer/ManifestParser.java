/*
 * Turns a DASH MPD or Smooth Streaming manifest into at most one video and one audio
 * TrackRenderer, using regex scanning rather than an XML parser. fetch downloads the text and
 * parse consumes it, so callers run fetch first and pass its result on; neither keeps state beyond
 * the URL. parse walks each AdaptationSet or StreamIndex and turns each Representation or
 * QualityLevel inside it into a MediaFormat, which goes into the video or the audio list. Both
 * renderers get the same duration, read from the manifest's root attributes.
 */
package com.longtailvideo.jwplayer.exoplayer;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TrackRenderer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a manifest and reads a DASH (MPD) or Smooth Streaming one into the tracks of a video and
 * an audio renderer, with the media's duration.
 */
public final class ManifestParser {
    /**
     * Group 1 is the element name, so the backreference closes the set with the same tag. Group 2
     * holds the set's attributes and group 3 its body, which the lazy quantifier ends at the first
     * matching close tag. DOTALL lets the body span lines.
     */
    private static final Pattern SET = Pattern.compile("<(AdaptationSet|StreamIndex)\\b([^>]*)>(.*?)</\\1>", Pattern.DOTALL);
    private static final Pattern REPRESENTATION = Pattern.compile("<(Representation|QualityLevel)\\b([^>]*)>");
    /**
     * Hours, minutes and seconds are each optional and may be fractional; a duration with days or
     * years fails the full match in durationMs.
     */
    private static final Pattern ISO_DURATION = Pattern.compile("PT(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?");

    private final String url;

    public ManifestParser(String url) {
        this.url = url;
    }

    /** The manifest's text. */
    public String fetch(String userAgent) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestProperty("User-Agent", userAgent);
            // Any status other than 200 ends the fetch with an IOException that carries the code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Manifest " + url + " answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** The video and audio renderers of a DASH or Smooth Streaming manifest. */
    public TrackRenderer[] parse(String manifest) {
        List<MediaFormat> video = new ArrayList<>();
        List<MediaFormat> audio = new ArrayList<>();
        Matcher set = SET.matcher(manifest);
        while (set.find()) {
            String setAttributes = set.group(2);
            // Set-level type hints from both formats are concatenated; absent attributes read as
            // "", so only the present ones contribute, and the result is used only for the "audio"
            // test.
            String setType = attribute(setAttributes, "mimeType") + attribute(setAttributes, "contentType")
                    + attribute(setAttributes, "Type");
            Matcher representation = REPRESENTATION.matcher(set.group(3));
            while (representation.find()) {
                String attributes = representation.group(2);
                String mimeType = attribute(attributes, "mimeType");
                // A representation without its own mimeType inherits the set's.
                if (mimeType.isEmpty()) {
                    mimeType = attribute(setAttributes, "mimeType");
                }
                // Case-insensitive, so contentType="audio", a StreamIndex Type="audio" or
                // mimeType="audio/mp4" all route the format to the audio list; anything else is
                // video.
                boolean isAudio = (setType + mimeType).toLowerCase(Locale.US).contains("audio");
                // Each pair names the DASH and the Smooth Streaming attribute; number turns a
                // missing or non-integer value into -1.
                int width = number(attribute(attributes, "width") + attribute(attributes, "MaxWidth"));
                int height = number(attribute(attributes, "height") + attribute(attributes, "MaxHeight"));
                int bitrate = number(attribute(attributes, "bandwidth") + attribute(attributes, "Bitrate"));
                String id = attribute(attributes, "id");
                String language = attribute(setAttributes, "lang") + attribute(setAttributes, "Language");
                // Without an id the format is named by its position in its own list, e.g. the
                // third unnamed video format gets "2"; a missing MIME type defaults to video/mp4
                // or audio/mp4 by kind.
                MediaFormat format = new MediaFormat(id.isEmpty() ? String.valueOf((isAudio ? audio : video).size()) : id,
                        mimeType.isEmpty() ? (isAudio ? "audio/mp4" : "video/mp4") : mimeType,
                        bitrate, width, height, language.isEmpty() ? null : language, false);
                (isAudio ? audio : video).add(format);
            }
        }
        long durationMs = durationMs(manifest);
        // Slot 0 is video and slot 1 audio; a kind with no formats leaves its slot null instead of
        // holding an empty renderer.
        return new TrackRenderer[] {
                video.isEmpty() ? null : new TrackRenderer(video.toArray(new MediaFormat[0]), durationMs),
                audio.isEmpty() ? null : new TrackRenderer(audio.toArray(new MediaFormat[0]), durationMs)};
    }

    private static long durationMs(String manifest) {
        // The DASH ISO 8601 duration is tried first, accumulating hours, then minutes, then
        // seconds: PT1H2M3.5S gives ((1×60)+2)×60+3.5 = 3723.5 s, returned as 3723500 ms.
        String iso = attribute(manifest, "mediaPresentationDuration");
        Matcher matcher = ISO_DURATION.matcher(iso);
        if (!iso.isEmpty() && matcher.matches()) {
            double seconds = 0;
            for (int group = 1; group <= 3; group++) {
                seconds = seconds * 60 + (matcher.group(group) == null ? 0 : Double.parseDouble(matcher.group(group)));
            }
            return (long) (seconds * 1000);
        }
        // Otherwise the Smooth Streaming Duration in TimeScale ticks is used, at a default of
        // 10,000,000 ticks per second, so Duration="1200000000" gives 120000 ms; a non-integer
        // value throws NumberFormatException out of parse.
        String ticks = attribute(manifest, "Duration");
        if (!ticks.isEmpty()) {
            String timeScale = attribute(manifest, "TimeScale");
            return Long.parseLong(ticks) * 1000 / (timeScale.isEmpty() ? 10000000L : Long.parseLong(timeScale));
        }
        return ExoPlayer.UNKNOWN_TIME;
    }

    static String attribute(String text, String name) {
        // The first occurrence anywhere in text wins; the leading word boundary keeps "Type" from
        // matching inside "mimeType" and "Duration" from matching inside
        // "mediaPresentationDuration". The name goes into the pattern unescaped, so it must hold
        // no regex metacharacters.
        Matcher matcher = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * Returns -1 for an empty or non-integer string such as "1.5".
     */
    private static int number(String text) {
        try {
            return text.isEmpty() ? -1 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
