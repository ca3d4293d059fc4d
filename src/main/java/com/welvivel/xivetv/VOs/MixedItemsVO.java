/*
 * Holds one row of a collection page, which may be a series or a single episode; the isSeries flag
 * set by whoever builds it decides which fields matter. The JSON constructor reads every key for
 * both kinds, so an episode row keeps seriesId and episodesCount at 0, and a series row keeps the
 * video fields as empty strings. MobileCollectionAdapter counts rows by isSeries, and shows
 * episodesCount for series rows and the duration for episode rows.
 */
package com.welvivel.xivetv.VOs;

import org.json.JSONObject;

/**
 * One row of a collection page: a series or an episode.
 */
public class MixedItemsVO {

    /**
     * Not read from the JSON: the constructor takes it as a parameter, because both kinds of row
     * arrive with the same keys.
     */
    private boolean isSeries;
    private int seriesId;
    private int videoId;
    private String title;
    private String imageUrl;
    private int episodesCount;
    /**
     * Sent by the server with the row; nothing in these adapters sorts by it, so rows appear in
     * list order.
     */
    private int order;
    private String duration;
    private String videoName;
    private String shortDescription;
    /**
     * uniqueDescription and viewCount have no setters, so only the JSON constructor fills them.
     */
    private String uniqueDescription;
    private int viewCount;

    /**
     * Leaves every String null and every number 0 until the setters run.
     */
    public MixedItemsVO() {
    }

    /**
     * Reads a series row (series keys) or an episode row (video keys); missing keys keep their
     * defaults.
     */
    public MixedItemsVO(JSONObject json, boolean isSeries) {
        this.isSeries = isSeries;
        // optInt gives 0 and optString gives an empty string for a missing key, so after this
        // constructor no String field is null.
        seriesId = json.optInt("seriesId");
        videoId = json.optInt("videoId");
        title = json.optString("title");
        imageUrl = json.optString("imageUrl");
        episodesCount = json.optInt("episodesCount");
        order = json.optInt("order");
        duration = json.optString("duration");
        videoName = json.optString("videoName");
        shortDescription = json.optString("shortDescription");
        uniqueDescription = json.optString("uniqueDescription");
        viewCount = json.optInt("viewCount");
    }

    public boolean isSeries() {
        return isSeries;
    }

    public void setIsSeries(boolean isSeries) {
        this.isSeries = isSeries;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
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

    public int getEpisodesCount() {
        return episodesCount;
    }

    public void setEpisodesCount(int episodesCount) {
        this.episodesCount = episodesCount;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getUniqueDescription() {
        return uniqueDescription;
    }

    public int getViewCount() {
        return viewCount;
    }
}
