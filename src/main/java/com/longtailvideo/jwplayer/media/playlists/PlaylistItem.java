/*
 * Models one playlist entry and converts it to and from JSON, nesting its caption tracks and ad
 * breaks through Caption.listFromJson, AdBreak.parseJson and JsonListUtils.toJsonArray. parseJson
 * reads a single item, and listFromJson reads a whole playlist string, catching errors so the
 * caller still gets a list.
 */
package com.longtailvideo.jwplayer.media.playlists;

import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.utils.JsonListUtils;
import com.longtailvideo.jwplayer.utils.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of a playlist: {file, image, title, description, mediaid, tracks, adschedule}.
 */
public final class PlaylistItem implements JsonSerializable {
    private String file;
    private String image;
    private String title;
    private String description;
    private String mediaId;
    private List<Caption> tracks;
    private List<AdBreak> adSchedule;

    /**
     * Only file is set at construction; every other field starts null until a setter or parseJson
     * fills it.
     */
    public PlaylistItem(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public List<Caption> getTracks() {
        return tracks;
    }

    public void setTracks(List<Caption> tracks) {
        this.tracks = tracks;
    }

    public List<AdBreak> getAdSchedule() {
        return adSchedule;
    }

    public void setAdSchedule(List<AdBreak> adSchedule) {
        this.adSchedule = adSchedule;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A JSONException from put is only logged, leaving just the keys written before it.
        try {
            json.put("file", file);
            json.put("image", image);
            json.put("title", title);
            json.put("description", description);
            json.put("mediaid", mediaId);
            json.put("tracks", JsonListUtils.toJsonArray(tracks));
            json.put("adschedule", JsonListUtils.toJsonArray(adSchedule));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static PlaylistItem parseJson(JSONObject json) throws JSONException {
        PlaylistItem item = new PlaylistItem(json.optString("file", null));
        item.setImage(json.optString("image", null));
        item.setTitle(json.optString("title", null));
        item.setDescription(json.optString("description", null));
        item.setMediaId(json.optString("mediaid", null));
        // tracks stays null when the key is missing or is not an array. When the array holds a
        // non-object, Caption.listFromJson returns null, so tracks becomes null too.
        JSONArray tracks = json.optJSONArray("tracks");
        if (tracks != null) {
            item.setTracks(Caption.listFromJson(tracks));
        }
        JSONArray schedule = json.optJSONArray("adschedule");
        if (schedule != null) {
            // Unlike tracks, a non-object ad break is not turned into null: getJSONObject throws,
            // and parseJson fails for the whole item.
            List<AdBreak> breaks = new ArrayList<>();
            for (int i = 0; i < schedule.length(); i++) {
                breaks.add(AdBreak.parseJson(schedule.getJSONObject(i)));
            }
            item.setAdSchedule(breaks);
        }
        return item;
    }

    /** The items of a JSON array; an empty list when the text is not one. */
    public static List<PlaylistItem> listFromJson(String json) {
        List<PlaylistItem> items = new ArrayList<>();
        try {
            // Items are added one at a time, so when element i fails, the list keeps items 0 to
            // i-1. For three elements with the second malformed, one item is returned.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                items.add(parseJson(array.getJSONObject(i)));
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return items;
    }
}
