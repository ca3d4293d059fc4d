/*
 * Holds one item that can be opened from search or from the watch-later menu: a video, a series or
 * a collection, with its display fields. The JSON constructor maps the server's type string to
 * TYPE. ExpandableListAdapter turns TYPE back into the short codes it sends and into the numeric
 * codes of its local table.
 */
package com.welvivel.xivetv.VOs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A search result or a watch-later entry: a video, a series or a collection.
 */
public class SearchObjectVO {

    /**
     * The TYPE decides which page opens for the item and which code is sent when it is removed.
     */
    public enum TYPE {VIDEO, SERIES, COLLECTION}

    private int id;
    private String title;
    private String imageUrl;
    private String duration;
    private String name;
    /**
     * Not read by the JSON constructor, so it stays null unless setShortDescription is called.
     */
    private String shortDescription;
    private String addDay;
    private String longDescription;
    private TYPE type;
    private JSONArray usedIn;

    public SearchObjectVO() {
    }

    /**
     * Reads a search item; missing keys keep their defaults.
     */
    public SearchObjectVO(JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title");
        imageUrl = json.optString("imageUrl");
        duration = json.optString("duration");
        name = json.optString("name");
        addDay = json.optString("addDay");
        longDescription = json.optString("longDescription");
        // Stays null when the key is absent or its value is not an array.
        usedIn = json.optJSONArray("usedIn");
        String itemType = json.optString("type");
        // Case is ignored and both short and long forms match: "S" or "Series" gives SERIES, and
        // "c" or "COLLECTION" gives COLLECTION. Anything else, including a missing type, gives
        // VIDEO, so TYPE is never null after this constructor.
        type = itemType.equalsIgnoreCase("s") || itemType.equalsIgnoreCase("series") ? TYPE.SERIES
                : itemType.equalsIgnoreCase("c") || itemType.equalsIgnoreCase("collection") ? TYPE.COLLECTION : TYPE.VIDEO;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public String getAddDay() {
        return addDay;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public JSONArray getUsedIn() {
        return usedIn;
    }
}
