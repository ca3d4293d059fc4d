/*
 * Keeps playback metadata as a JSONObject and edits it through MetadataBuilder. The builder copies
 * the twelve known fields out of a Metadata, callers may change its public fields, and build
 * writes them into a fresh JSONObject. parseJson runs that round trip at once, so the result holds
 * at most those twelve keys, gets defaults for missing ones and drops any extra keys of the input.
 */
package com.longtailvideo.jwplayer.media.meta;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The formats playing now and the frames dropped. toString() is the JSON object.
 */
public final class Metadata {
    private final JSONObject json;

    private Metadata(JSONObject json) {
        this.json = json;
    }

    public static Metadata parseJson(JSONObject meta) {
        return new MetadataBuilder(new Metadata(meta)).build();
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public static class MetadataBuilder {
        public int videoBitrate;
        public float frameRate;
        public int height;
        public int width;
        public String videoFormatId;
        public String videoMimeType;
        public int audioChannels;
        public int audioSamplingRate;
        public int audioBitrate;
        public String audioLanguage;
        public String audioMimeType;
        /** -1 until frames are counted. */
        public int droppedFrames = -1;

        public MetadataBuilder() {
        }

        public MetadataBuilder(Metadata metadata) {
            JSONObject json = metadata.json;
            videoBitrate = json.optInt("videoBitrate");
            // optDouble defaults to 0 here, and the double is narrowed to float.
            frameRate = (float) json.optDouble("frameRate", 0);
            height = json.optInt("height");
            width = json.optInt("width");
            videoFormatId = json.optString("videoFormatId", null);
            videoMimeType = json.optString("videoMimeType", null);
            audioChannels = json.optInt("audioChannels");
            audioSamplingRate = json.optInt("audioSamplingRate");
            audioBitrate = json.optInt("audioBitrate");
            audioLanguage = json.optString("audioLanguage", null);
            audioMimeType = json.optString("audioMimeType", null);
            // A missing droppedFrames keeps the -1 sentinel instead of optInt's usual 0.
            droppedFrames = json.optInt("droppedFrames", -1);
        }

        public Metadata build() {
            JSONObject json = new JSONObject();
            try {
                json.put("videoBitrate", videoBitrate);
                // JSONObject.put rejects NaN with a JSONException, which would skip every field
                // after this one, so NaN is stored as 0.
                json.put("frameRate", Float.isNaN(frameRate) ? 0 : frameRate);
                json.put("height", height);
                json.put("width", width);
                json.put("videoFormatId", videoFormatId);
                json.put("videoMimeType", videoMimeType);
                json.put("audioChannels", audioChannels);
                json.put("audioSamplingRate", audioSamplingRate);
                json.put("audioBitrate", audioBitrate);
                json.put("audioLanguage", audioLanguage);
                json.put("audioMimeType", audioMimeType);
                json.put("droppedFrames", droppedFrames);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new Metadata(json);
        }
    }
}
