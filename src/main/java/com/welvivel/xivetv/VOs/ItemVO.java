/*
 * Flattens a collection, series or video JSON object into one display row with an id, title, image
 * URL and two short text labels, so list code can show all three kinds the same way. The type
 * argument (1, 2 or 3) picks which id key and label texts are read, and is stored as itemType.
 */
package com.welvivel.xivetv.VOs;

import org.json.JSONObject;

public class ItemVO {


    /**
     * Holds the collection, series or video id depending on itemType.
     */
    private int ItemId;
    private String title;
    private String leftText;
    private String rightText;
    private String imageUrl;

    private int order;
    private int itemType;

    /**
     * Starts empty rather than null, and only type 3 replaces it from JSON.
     */
    private String shortDescription = "";

    public ItemVO() {
    }

    /**
     * A type other than 1, 2 or 3 leaves every field at its default and itemType at 0. Exceptions
     * are printed and swallowed, so a missing required key stops parsing there and leaves later
     * fields unset.
     */
    public ItemVO(JSONObject itemObject, int type) {


        try {

            if (type == 1) {

                this.ItemId = itemObject.getInt("collectionId");
                this.title = itemObject.getString("title");
                this.imageUrl = itemObject.getString("imageUrl");
                // Labels are built from counts, e.g. seriesCount 4 and episodesCount 12 give "4
                // Series" and "12 Episodes".
                this.leftText = itemObject.getInt("seriesCount") + " Series";
                this.rightText = itemObject.getInt("episodesCount") + " Episodes";
                // relatedOrder is optional in every type, and when it is absent order stays 0.
                if (itemObject.has("relatedOrder"))
                    this.order = itemObject.getInt("relatedOrder");
                itemType = 1;

            } else if (type == 2) {
                this.ItemId = itemObject.getInt("seriesId");
                this.title = itemObject.getString("title");
                this.imageUrl = itemObject.getString("imageUrl");
                this.leftText = itemObject.getInt("episodesCount") + " Episodes";
                // rightText prefers uniqueDescription, then shortDescription, then an empty
                // string.
                if (itemObject.has("uniqueDescription"))
                    this.rightText = itemObject.getString("uniqueDescription");
                else if (itemObject.has("shortDescription"))
                    this.rightText = itemObject.getString("shortDescription");
                else
                    this.rightText = "";

                if (itemObject.has("relatedOrder"))
                    this.order = itemObject.getInt("relatedOrder");
                itemType = 2;
            } else if (type == 3) {

                this.ItemId = itemObject.getInt("videoId");
                this.title = itemObject.getString("title");
                this.imageUrl = itemObject.getString("imageUrl");
                // For videos the left label is the duration string as given, and the right label
                // is empty.
                this.leftText = itemObject.getString("duration");
                this.rightText = "";

                if (itemObject.has("relatedOrder"))
                    this.order = itemObject.getInt("relatedOrder");

                if (itemObject.has("shortDescription"))
                    this.shortDescription = itemObject.getString("shortDescription");

                itemType = 3;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getItemId() {
        return ItemId;
    }

    public String getTitle() {
        return title;
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getOrder() {
        return order;
    }

    public int getItemType() {
        return itemType;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    /**
     * @param imageUrl the imageUrl to set
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * @param itemId the itemId to set
     */
    public void setItemId(int itemId) {
        ItemId = itemId;
    }

    /**
     * @param itemType the itemType to set
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * @param leftText the leftText to set
     */
    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    /**
     * @param order the order to set
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * @param rightText the rightText to set
     */
    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
