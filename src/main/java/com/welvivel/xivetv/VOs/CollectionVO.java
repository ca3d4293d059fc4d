/*
 * Holds one collection's data, filled from a JSON object or from an Android Parcel, and writes
 * itself back to a Parcel so it can pass between components. The JSON constructor reads required
 * keys first and optional ones after, so a parse failure leaves the remaining fields at Java
 * defaults. The Parcel constructor and writeToParcel must handle the same eleven fields in the
 * same order.
 */
package com.welvivel.xivetv.VOs;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CollectionVO implements Parcelable {


    private int uniqueId;
    private String title;
    private String imageUrl;
    private String imageName;
    private String path;
    private int episodesCount;
    private int seriesCount;
    private int rating;
    private String shortDescription;
    private String uniqueDescription;
    private int order;


    /**
     * Leaves every field at 0 or null for callers that fill it through setters.
     */
    public CollectionVO() {
    }

    /**
     * Any exception from a missing or mistyped key is swallowed, so parsing stops at that key:
     * fields set before it keep their values, the rest stay 0 or null, and the caller gets no
     * error.
     */
    public CollectionVO(JSONObject collectionObject) {

        try {
            // These four keys are required, and uniqueId comes from the key collectionId.
            this.uniqueId = collectionObject.getInt("collectionId");
            this.title = collectionObject.getString("title");
            this.imageName = collectionObject.getString("image_name");
            this.path = collectionObject.getString("path");
            // path and imageName are read before this check because the fallback below joins them.
            if (collectionObject.has("imageUrl")) {
                this.imageUrl = collectionObject.getString("imageUrl");
            } else {

                // With no imageUrl key the URL is path followed directly by the image name with no
                // separator added, e.g. path "/img/" and image_name "a.jpg" give "/img/a.jpg".
                this.imageUrl = this.path
                        + this.imageName;
            }

            this.episodesCount = collectionObject.getInt("episodesCount");
            this.seriesCount = collectionObject.getInt("seriesCount");

            // rating is optional and set explicitly to 0 when absent.
            if (collectionObject.has("rating")) {
                this.rating = collectionObject.getInt("rating");
            } else {

                this.rating = 0;
            }

            // The two descriptions have no fallback, so they stay null when their keys are
            // missing.
            if (collectionObject.has("uniqueDescription")) {

                this.uniqueDescription = collectionObject
                        .getString("uniqueDescription");

            }
            if (collectionObject.has("shortDescription")) {

                this.shortDescription = collectionObject
                        .getString("shortDescription");

            }
            // order comes from series_collection_order and stays 0 when absent.
            if (collectionObject.has("series_collection_order")) {

                this.order = collectionObject
                        .getInt("series_collection_order");

            }

        } catch (Exception e) {

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later value into the wrong field.
     */
    private CollectionVO(Parcel source) {
        this.uniqueId = source.readInt();
        this.title = source.readString();
        this.imageUrl = source.readString();
        this.imageName = source.readString();
        this.path = source.readString();
        this.episodesCount = source.readInt();
        this.seriesCount = source.readInt();
        this.rating = source.readInt();
        this.shortDescription = source.readString();
        this.uniqueDescription = source.readString();
        this.order = source.readInt();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null here, since Parcel.writeString records null and readString returns
        // it.
        dest.writeInt(this.uniqueId);
        dest.writeString(this.title);
        dest.writeString(this.imageUrl);
        dest.writeString(this.imageName);
        dest.writeString(this.path);
        dest.writeInt(this.episodesCount);
        dest.writeInt(this.seriesCount);
        dest.writeInt(this.rating);
        dest.writeString(this.shortDescription);
        dest.writeString(this.uniqueDescription);
        dest.writeInt(this.order);
    }


    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public CollectionVO createFromParcel(Parcel source) {
            return new CollectionVO(source);
        }

        @Override
        public CollectionVO[] newArray(int size) {
            return new CollectionVO[size];
        }
    };


    /**
     * @return the uniqueId
     */
    public int getUniqueId() {
        return uniqueId;
    }

    /**
     * @param uniqueId the uniqueId to set
     */
    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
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

    /**
     * The parameter name differs, but it sets episodesCount.
     */
    public void setEpisodesCount(int videosCount) {
        this.episodesCount = videosCount;
    }

    public int getSeriesCount() {
        return seriesCount;
    }

    public void setSeriesCount(int seriesCount) {
        this.seriesCount = seriesCount;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getImageName() {
        return imageName;
    }

    public String getPath() {
        return path;
    }

    public String getUniqueDescription() {
        return uniqueDescription;
    }

    public void setUniqueDescription(String uniqueDescription) {
        this.uniqueDescription = uniqueDescription;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
