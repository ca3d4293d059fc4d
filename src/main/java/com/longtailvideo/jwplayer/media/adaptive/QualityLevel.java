/*
 * Describes one selectable video quality, or the adaptive "Auto" choice, with the label, bitrate
 * and size sent to the page. parseJson builds levels from the page's JSON. Setters attach a player
 * track index and a playlist position, both -1 until set. compareTo sorts real levels by bitrate,
 * then height, and puts Auto last; toJson sends only label, bitrate, height and width.
 */
package com.longtailvideo.jwplayer.media.adaptive;

import com.longtailvideo.jwplayer.utils.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video quality. The no-argument level is "Auto" (adaptive): it has no playlist position and
 * orders above every real level; real levels order by bitrate, then height.
 */
public final class QualityLevel implements Comparable<QualityLevel>, JsonSerializable {
    private final boolean auto;
    private String label;
    private int bitrate;
    private int height;
    private int width;
    private int trackIndex = -1;
    private int playlistPosition = -1;

    public QualityLevel() {
        auto = true;
        label = "Auto";
    }

    public QualityLevel(String id, int bitrate, int height, int width) {
        this(bitrate, height, width);
        // The given id replaces the label computed from height or bitrate.
        label = id;
    }

    public QualityLevel(int bitrate, int height, int width) {
        auto = false;
        this.bitrate = bitrate;
        this.height = height;
        this.width = width;
        // Height 720 gives "720p"; with no height, a bitrate of 1500000 gives "1500 kbps".
        label = height > 0 ? height + "p" : (bitrate / 1000) + " kbps";
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public int getPlaylistPosition() {
        return playlistPosition;
    }

    public void setPlaylistPosition(int playlistPosition) {
        this.playlistPosition = playlistPosition;
    }

    @Override
    public int compareTo(QualityLevel other) {
        // Auto sorts after every real level; two Auto levels compare equal because their bitrate
        // and height are both 0.
        if (auto != other.auto) {
            return auto ? 1 : -1;
        }
        if (bitrate != other.bitrate) {
            return bitrate < other.bitrate ? -1 : 1;
        }
        return height < other.height ? -1 : (height == other.height ? 0 : 1);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("label", label);
            json.put("bitrate", bitrate);
            json.put("height", height);
            json.put("width", width);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** Reads the page's quality levels payload: {"levels": [{label, bitrate, height, width}]}. */
    public static List<QualityLevel> parseJson(JSONObject payload) throws JSONException {
        // A payload without a "levels" array throws JSONException.
        JSONArray levels = payload.getJSONArray("levels");
        List<QualityLevel> result = new ArrayList<>();
        for (int i = 0; i < levels.length(); i++) {
            JSONObject level = levels.getJSONObject(i);
            // A label of exactly "Auto" yields the adaptive level and ignores the other fields;
            // otherwise missing numbers read as 0 and a missing label as "", which then replaces
            // the computed label.
            QualityLevel qualityLevel = "Auto".equals(level.optString("label")) ? new QualityLevel()
                    : new QualityLevel(level.optString("label"), level.optInt("bitrate"),
                            level.optInt("height"), level.optInt("width"));
            result.add(qualityLevel);
        }
        return result;
    }
}
