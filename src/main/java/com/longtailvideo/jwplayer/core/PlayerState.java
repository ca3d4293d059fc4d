package com.longtailvideo.jwplayer.core;

/**
 * The page's player states, named as the page reports them (upper-cased).
 */
public enum PlayerState {
    IDLE, BUFFERING, PLAYING, PAUSED, COMPLETE
}
