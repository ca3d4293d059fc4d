/*
 * Represents one captions track and converts it to and from JSON. The list readers turn a JSON
 * array into Caption objects and report a malformed array as null instead of throwing.
 */
package com.longtailvideo.jwplayer.media.captions;

import com.longtailvideo.jwplayer.utils.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A captions track: {file, label, kind, default}.
 */
public final class Caption implements JsonSerializable {
    private String file;
    private String label;
    private String kind;
    private boolean isDefault;

    public Caption(String file, String label, String kind, boolean isDefault) {
        this.file = file;
        this.label = label;
        this.kind = kind;
        this.isDefault = isDefault;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("file", file);
            json.put("label", label);
            json.put("kind", kind);
            json.put("default", isDefault);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static Caption parseJson(JSONObject json) {
        // An absent file or label becomes null, an absent kind becomes "captions" and an absent
        // default becomes false.
        return new Caption(json.optString("file", null), json.optString("label", null),
                json.optString("kind", "captions"), json.optBoolean("default"));
    }

    /** null when the text is not a JSON array of captions. */
    public static List<Caption> listFromJson(String json) {
        try {
            // Both JSON syntax errors and a NullPointerException raised while parsing become a
            // null result, so callers must check for null rather than catch.
            return listFromJson(new JSONArray(json));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** null when the array holds something other than caption objects. */
    public static List<Caption> listFromJson(JSONArray array) {
        List<Caption> captions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject yields null for an element that is not an object, and one such element
            // discards the captions already read: [{"file":"a.vtt"}, 5] gives null, while an empty
            // array gives an empty list.
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                return null;
            }
            captions.add(parseJson(json));
        }
        return captions;
    }
}
