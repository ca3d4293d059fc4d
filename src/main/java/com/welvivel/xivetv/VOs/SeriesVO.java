/*
 * Holds one series's data, built from arguments, from a JSON object or from an Android Parcel, and
 * writes itself to a Parcel. writeToParcel and the private Parcel constructor share one field
 * order, which must stay in step. The JSON constructor swallows failures, so a missing required
 * key leaves that field and later ones at their defaults.
 */
package com.welvivel.xivetv.VOs;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SeriesVO implements Parcelable {

    private int seriesId;
    private String title;
    private String imageUrl;
    private int order;
    private int episodesCount;
    /**
     * Starts as an empty string, so it stays non-null when the JSON constructor finds no
     * uniqueDescription key.
     */
    private String uniqueDescription = "";
    private int viewCount;

    public SeriesVO() {
    }

    public SeriesVO(int episodesCount, String imageUrl, int order,
                    int seriesId, String title, String uniqueDescription, int viewCount) {
        super();
        this.episodesCount = episodesCount;
        this.imageUrl = imageUrl;
        this.order = order;
        this.seriesId = seriesId;
        this.title = title;
        this.uniqueDescription = uniqueDescription;
        this.viewCount = viewCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in this order: seriesId, title, imageUrl, uniqueDescription, episodesCount,
        // order. The Parcel constructor reads the same sequence.
        dest.writeInt(seriesId);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(uniqueDescription);
        dest.writeInt(episodesCount);
        dest.writeInt(order);
    }

    /**
     * Reads in the same order writeToParcel writes; a mismatch would put values in the wrong
     * fields or misread their types.
     */
    private SeriesVO(Parcel source) {
        this.seriesId = source.readInt();
        this.title = source.readString();
        this.imageUrl = source.readString();
        this.uniqueDescription = source.readString();
        this.episodesCount = source.readInt();
        this.order = source.readInt();

    }

    public SeriesVO(JSONObject response) {

        try {

            // seriesId, title, imageUrl and episodesCount are required, while order and
            // uniqueDescription are optional and keep 0 and the empty string when absent.
            this.seriesId = response.getInt("seriesId");
            this.title = response.getString("title");
            this.imageUrl = response.getString("imageUrl");
            if (response.has("order"))
                this.order = response.getInt("order");

            this.episodesCount = response.getInt("episodesCount");
            if (response.has("uniqueDescription"))
                this.uniqueDescription = response.getString("uniqueDescription");


        } catch (Exception e) {

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to recreate SeriesVO instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public SeriesVO createFromParcel(Parcel source) {
            return new SeriesVO(source);
        }

        @Override
        public SeriesVO[] newArray(int size) {
            return new SeriesVO[size];
        }
    };

    public int getSeriesId() {
        return seriesId;
    }

    public String getUniqueDescription() {
        return uniqueDescription;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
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


    public void setOrder(int order) {
        this.order = order;
    }


    public int getEpisodesCount() {
        return episodesCount;
    }


    public void setEpisodesCount(int episodesCount) {
        this.episodesCount = episodesCount;
    }


    /**
     * @return the viewCount
     */
    public int getViewCount() {
        return viewCount;
    }


    /**
     * @param viewCount the viewCount to set
     */
    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getOrder() {
        return order;
    }

}
