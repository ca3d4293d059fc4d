package com.longtailvideo.jwplayer.fullscreen;

/**
 * Hands the page's fullscreen requests to whoever handles them (the player view).
 */
public final class FullscreenController {
    public interface FullscreenHandler {
        void setFullscreen(boolean fullscreen);
    }

    /** May be null: requests are then ignored. Called on the main thread. */
    public FullscreenHandler handler;
}
