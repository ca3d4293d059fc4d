/*
 * Holds the player's setup as plain fields set by the app and turns them into the JSON object
 * passed to the page's setup call. toJson writes file, image, autostart and the playlist on every
 * call. It adds a logo only when a logo file is set and advertising only when it is set. The skin
 * name comes from the caller, not from the skin field. A VMAPAdvertising is written as a tag; any
 * other AdvertisingBase is cast to Advertising and written as a schedule list.
 */
package com.longtailvideo.jwplayer.configuration;

import com.longtailvideo.jwplayer.media.ads.Advertising;
import com.longtailvideo.jwplayer.media.ads.AdvertisingBase;
import com.longtailvideo.jwplayer.media.ads.VMAPAdvertising;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.utils.JsonListUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's setup: one file or a playlist, the poster image, the logo, the skin and the
 * advertising. toJson() is the config the page is set up with.
 */
public final class PlayerConfig {
    private String file;
    private String image;
    private String logoFile;
    private String logoLink;
    /**
     * Only the source the SkinLoader reads; toJson writes the skin name it is given, not this
     * value.
     */
    private String skin;
    private boolean autostart;
    private List<PlaylistItem> playlist;
    private AdvertisingBase advertising;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLogoFile() {
        return logoFile;
    }

    public void setLogoFile(String logoFile) {
        this.logoFile = logoFile;
    }

    public String getLogoLink() {
        return logoLink;
    }

    public void setLogoLink(String logoLink) {
        this.logoLink = logoLink;
    }

    /** A skin CSS: an asset path or an http(s) URL. */
    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public void setAutostart(boolean autostart) {
        this.autostart = autostart;
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(List<PlaylistItem> playlist) {
        this.playlist = playlist;
    }

    public AdvertisingBase getAdvertising() {
        return advertising;
    }

    public void setAdvertising(AdvertisingBase advertising) {
        this.advertising = advertising;
    }

    /** The setup config; skinName is the name the loaded skin CSS gives, or null. */
    public JSONObject toJson(String skinName) {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value leaves the key out, so an unset file, image or skin
            // name is absent from the config rather than null.
            json.put("file", file);
            json.put("image", image);
            json.put("autostart", autostart);
            json.put("playlist", JsonListUtils.toJsonArray(playlist));
            if (logoFile != null) {
                // The link goes inside the logo object, and is left out when logoLink is null.
                json.put("logo", new JSONObject().put("file", logoFile).put("link", logoLink));
            }
            json.put("skin", skinName);
            if (advertising != null) {
                JSONObject ads = new JSONObject().put("client", advertising.getClient());
                if (advertising instanceof VMAPAdvertising) {
                    ads.put("tag", ((VMAPAdvertising) advertising).getTag());
                } else {
                    ads.put("schedule", JsonListUtils.toJsonArray(((Advertising) advertising).getSchedule()));
                }
                json.put("advertising", ads);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
