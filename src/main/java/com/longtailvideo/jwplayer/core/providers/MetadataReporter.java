/*
 * Gathers video format, audio format and dropped-frame details of one player into a Metadata
 * value, and sends the whole value to the page as a metadata event after each change. Each
 * callback copies the last published Metadata into a builder, changes its own fields and
 * publishes, so video details, audio details and frame counts build up in one object. initPlayer
 * makes a new reporter for each player, so the values start over with each rebuild.
 */
package com.longtailvideo.jwplayer.core.providers;

import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.Format;
import com.longtailvideo.jwplayer.core.PlayerBridge;
import com.longtailvideo.jwplayer.exoplayer.ExoPlayerWrapper;
import com.longtailvideo.jwplayer.media.meta.Metadata;

public final class MetadataReporter implements ExoPlayerWrapper.InternalListener, ExoPlayerWrapper.InfoListener {
    private PlayerBridge eventSink;
    private String providerId;
    /**
     * Last published value, null until the first event. Every later builder starts as a copy of
     * it.
     */
    private Metadata metadata;

    public MetadataReporter(PlayerBridge eventBus, String providerId) {
        eventSink = eventBus;
        this.providerId = providerId;
    }

    @Override
    public final void onVideoFormatEnabled(Format format, int trigger) {
        Metadata.MetadataBuilder builder = newMetadataBuilder();
        builder.videoBitrate = format.bitrate;
        builder.frameRate = format.frameRate;
        builder.height = format.height;
        builder.width = format.width;
        builder.videoFormatId = format.id;
        builder.videoMimeType = format.mimeType;
        publishMetadata(builder);
    }

    @Override
    public final void onAudioFormatEnabled(Format format, int trigger) {
        Metadata.MetadataBuilder builder = newMetadataBuilder();
        builder.audioChannels = format.audioChannels;
        builder.audioSamplingRate = format.audioSamplingRate;
        builder.audioBitrate = format.bitrate;
        builder.audioLanguage = format.language;
        builder.audioMimeType = format.mimeType;
        publishMetadata(builder);
    }

    @Override
    public final void onDroppedFrames(int droppedFrames) {
        Metadata.MetadataBuilder builder = newMetadataBuilder();
        // A count of -1 is replaced rather than added to; otherwise counts add up, so drops of 3
        // and then 4 publish 3 and then 7.
        if (builder.droppedFrames == -1) {
            builder.droppedFrames = droppedFrames;
        } else {
            builder.droppedFrames += droppedFrames;
        }
        publishMetadata(builder);
    }

    @Override
    public final void onLoadStarted(int sourceId, long length, long formatChangeStartTimeMs) {

    }

    @Override
    public final void onLoadCompleted(int sourceId, int type, long bytesLoaded, long loadFinishTimestampMs) {

    }

    @Override
    public final void onTracksAvailable(int count) {

    }

    @Override
    public final void onCaptionReceived(String captions) {

    }

    @Override
    public final void onSampleRangeAvailable(TimeRange sampleTimeRange) {

    }
    
    private Metadata.MetadataBuilder newMetadataBuilder() {
        // The first builder starts empty, and every later one starts as a copy of the last
        // published value.
        return metadata == null ? new Metadata.MetadataBuilder() : new Metadata.MetadataBuilder(metadata);
    }

    /**
     * Stores the built value before sending it, so the next callback builds on it. Its toString
     * text is placed directly as the event's third argument.
     */
    private void publishMetadata(Metadata.MetadataBuilder builder) {
        metadata = builder.build();
        eventSink.executeJavascript("triggerEvent('metadata','" + escapeJs(providerId) + "', " + metadata.toString() + ");");
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '\u2028' || c == '\u2029') {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }
}
