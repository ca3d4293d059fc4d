package com.longtailvideo.jwplayer.core;

/**
 * Player behaviour settings shared by the ad classes.
 */
public final class PlayerSettings {
    /** Makes the content layer inactive while an ad break plays. */
    public boolean pauseContentOnAds;
}
