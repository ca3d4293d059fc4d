/*
 * Extracts a push notification's title, foreground flag, target type and target id from a JSON
 * payload, or takes them directly from the constructor. The type uses the constants in Type: 1
 * collection, 2 series, 3 video.
 */
package com.welvivel.xivetv.VOs;

import org.json.JSONObject;

public class PushWooshNotifVO {

    private String title;
    private int type;
    private int id;
    private boolean foreground;

    public static class Type{
        public static int COLLECTION = 1;
        public static int SERIES = 2;
        public static int VIDEO = 3;
    }

    public PushWooshNotifVO(){

    }

    public PushWooshNotifVO(String title ,int type , int id , boolean foreground){
        this.title = title;
        this.id = id;
        this.type = type;
        this.foreground = foreground;
    }

    /**
     * Exceptions are printed and swallowed, leaving unset fields at 0, null or false.
     */
    public PushWooshNotifVO (JSONObject jsonObject){

        try{

            this.title = jsonObject.getString("title");
            this.foreground = jsonObject.getBoolean("foreground");

            // Handles two payload shapes: a userdata object holding custom, or a string u holding
            // JSON whose custom member is itself a JSON string.
            if (jsonObject.has("userdata")){
                this.id = jsonObject.getJSONObject("userdata").getJSONObject("custom").getInt("i");
                this.type  = jsonObject.getJSONObject("userdata").getJSONObject("custom").getInt("t");
            }else{
                String payload =  jsonObject.getString("u");
                // Every backslash is stripped from the u string before it is parsed, so escaped
                // quotes become plain JSON quotes.
                payload = payload.replace("\\","");
                JSONObject json = new JSONObject(payload);
                json = new JSONObject(json.getString("custom"));
                this.id = json.getInt("i");
                this.type = json.getInt("t");
            }


        }catch (Exception e){
            e.printStackTrace();
        }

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
