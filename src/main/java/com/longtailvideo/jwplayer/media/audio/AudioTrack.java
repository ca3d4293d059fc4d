/*
 * Holds one audio track's five properties and converts them to and from JSON under the same
 * lowercase keys, so a list read by parseJson can be written back by calling toJson on each track.
 * Tracks are filled through setters only; the class has no getters.
 */
package com.longtailvideo.jwplayer.media.audio;

import com.longtailvideo.jwplayer.utils.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An audio track of the media.
 */
public final class AudioTrack implements JsonSerializable {
    private String name;
    private String language;
    private String groupId;
    private boolean defaultTrack;
    private boolean autoSelect;

    public void setName(String name) {
        this.name = name;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setDefaultTrack(boolean defaultTrack) {
        this.defaultTrack = defaultTrack;
    }

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // JSONObject.put throws a checked JSONException; here it is only logged, so a failure
        // returns the object with just the keys put before it.
        try {
            json.put("name", name);
            json.put("language", language);
            json.put("groupid", groupId);
            json.put("defaulttrack", defaultTrack);
            json.put("autoselect", autoSelect);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** Reads the page's audio tracks payload: {"tracks": [{name, language, groupid, defaulttrack, autoselect}]}. */
    public static List<AudioTrack> parseJson(JSONObject payload) throws JSONException {
        // Throws JSONException when tracks is absent or not an array, and getJSONObject below
        // throws when an element is not an object, so a single bad entry fails the whole list.
        JSONArray tracks = payload.getJSONArray("tracks");
        List<AudioTrack> result = new ArrayList<>();
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject json = tracks.getJSONObject(i);
            AudioTrack track = new AudioTrack();
            // Missing string keys become null and missing booleans false; for example
            // {"name":"English"} gives a track that is neither default nor auto-select and has no
            // language or group.
            track.setName(json.optString("name", null));
            track.setLanguage(json.optString("language", null));
            track.setGroupId(json.optString("groupid", null));
            track.setDefaultTrack(json.optBoolean("defaulttrack"));
            track.setAutoSelect(json.optBoolean("autoselect"));
            result.add(track);
        }
        return result;
    }
}
