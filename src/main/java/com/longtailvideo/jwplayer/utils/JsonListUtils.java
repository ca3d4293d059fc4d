/*
 * Turns a list of JsonSerializable items into a JSONArray of their toJson results; null yields
 * null, and any other element type throws ClassCastException.
 */
package com.longtailvideo.jwplayer.utils;

import java.util.List;

import org.json.JSONArray;

public final class JsonListUtils {
    public static JSONArray toJsonArray(List list) {
        if (list == null) {
            return null;
        }

        JSONArray array = new JSONArray();

        for (JsonSerializable item : (List<JsonSerializable>) list) {
            array.put(item.toJson());
        }

        return array;
    }
}
