/*
 * Holds one comment's id, text, author name and date, filled either through setters or from a JSON
 * object.
 */
package com.welvivel.xivetv.VOs;

import org.json.JSONObject;

/**
 * A comment on a collection, series or video.
 */
public class CommentVO {

    private int id;
    private String comment;
    private String username;
    private String date;

    public CommentVO() {
    }

    /**
     * Missing keys leave id at 0 and the strings empty, since optString without a fallback returns
     * an empty string.
     */
    public CommentVO(JSONObject json) {
        id = json.optInt("id");
        comment = json.optString("comment");
        username = json.optString("username");
        date = json.optString("date");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
