/*
 * Contract for objects that render themselves as a JSONObject, as JsonListUtils requires.
 */
package com.longtailvideo.jwplayer.utils;

import org.json.JSONObject;

public interface JsonSerializable {

    JSONObject toJson();
}
