package com.longtailvideo.jwplayer.utils.listeners;

public interface SkinListener {
    /** skinName is "" when the CSS names no skin; css is "" when it could not be loaded. */
    void onSkinLoaded(String skinName, String css);
}
