package com.longtailvideo.jwplayer.media.ads;

import com.longtailvideo.jwplayer.utils.JsonSerializable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad break of a schedule. The offset is "pre", "post", a time ("30", "00:00:30.5") or a
 * percentage of the duration ("50%").
 */
public final class AdBreak implements JsonSerializable {
    private final String offset;
    private final AdSource ad;

    public AdBreak(String offset, String... tags) {
        this.offset = offset;
        this.ad = new AdSource(new ArrayList<>(Arrays.asList(tags)));
    }

    public String getOffset() {
        return offset;
    }

    public AdSource getAd() {
        return ad;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("offset", offset);
            json.put("tag", new JSONArray(ad.getTag()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** Reads {offset, tag}, where tag is one URL or an array of them; the offset defaults to "pre". */
    public static AdBreak parseJson(JSONObject json) throws JSONException {
        List<String> tags = new ArrayList<>();
        JSONArray array = json.optJSONArray("tag");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                tags.add(array.getString(i));
            }
        } else {
            tags.add(json.getString("tag"));
        }
        return new AdBreak(json.optString("offset", "pre"), tags.toArray(new String[0]));
    }
}
