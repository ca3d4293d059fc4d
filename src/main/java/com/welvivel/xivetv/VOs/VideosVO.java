/*
 * Carries one episode between screens. It is read from the server's JSON or filled through
 * setters, and it is written to and rebuilt from a Parcel so it can travel in an Intent or a
 * Bundle. The Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them: one int, five strings, then two ints.
 */
package com.welvivel.xivetv.VOs;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Video (episode) value object, built from JSON, by hand or from a Parcel.
 */
public class VideosVO implements Parcelable {

    private int videoId;
    private String title;
    private String imageUrl;
    private String duration;
    private String videoName;
    private String shortDescription;
    private int order;
    private int viewCount;

    public VideosVO() {
    }

    /**
     * Reads the video keys; a missing key keeps its default.
     */
    public VideosVO(JSONObject json) {
        // optString yields an empty string rather than null for a missing key, so the String
        // fields are never null here.
        videoId = json.optInt("videoId");
        title = json.optString("title");
        imageUrl = json.optString("imageUrl");
        duration = json.optString("duration");
        videoName = json.optString("videoName");
        shortDescription = json.optString("shortDescription");
        order = json.optInt("order");
        viewCount = json.optInt("viewCount");
    }

    /**
     * Private, so rebuilding from a Parcel goes through CREATOR. Adding, removing or moving a read
     * on one side only would shift every later field and mix up the values.
     */
    private VideosVO(Parcel source) {
        videoId = source.readInt();
        title = source.readString();
        imageUrl = source.readString();
        duration = source.readString();
        videoName = source.readString();
        shortDescription = source.readString();
        order = source.readInt();
        viewCount = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout: videoId, title, imageUrl, duration, videoName,
        // shortDescription, order, viewCount. writeString accepts null, and readString returns it
        // as null, so setter-built objects with unset strings survive the round trip.
        dest.writeInt(videoId);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(duration);
        dest.writeString(videoName);
        dest.writeString(shortDescription);
        dest.writeInt(order);
        dest.writeInt(viewCount);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Android finds this field by name when it unparcels a VideosVO, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<VideosVO> CREATOR = new Creator<VideosVO>() {
        @Override
        public VideosVO createFromParcel(Parcel source) {
            return new VideosVO(source);
        }

        @Override
        public VideosVO[] newArray(int size) {
            // Only allocates the array; the framework fills it through createFromParcel.
            return new VideosVO[size];
        }
    };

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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }
}
