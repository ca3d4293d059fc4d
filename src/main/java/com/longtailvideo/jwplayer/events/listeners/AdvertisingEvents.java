/*
 * Groups the callback interfaces for ad events as nested types, so a listener implements only
 * those it needs. Each ad callback carries the ad's tag. Play and pause also give the PlayerState
 * before the change, and onAdTime adds a sequence number. JWPlayerView registers its AdController
 * as a before-complete listener.
 */
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.core.PlayerState;

/**
 * Listeners of the player's ad events. Times are in ms.
 */
public final class AdvertisingEvents {
    public interface OnAdClickListener {
        void onAdClick(String tag);
    }

    public interface OnAdCompleteListener {
        void onAdComplete(String tag);
    }

    public interface OnAdSkippedListener {
        void onAdSkipped(String tag);
    }

    public interface OnAdErrorListener {
        void onAdError(String tag, String message);
    }

    public interface OnAdImpressionListener {
        void onAdImpression(String tag, String creativeType, String adPosition);
    }

    public interface OnAdTimeListener {
        void onAdTime(String tag, long positionMs, long durationMs, int sequence);
    }

    public interface OnAdPauseListener {
        void onAdPause(String tag, PlayerState oldState);
    }

    public interface OnAdPlayListener {
        void onAdPlay(String tag, PlayerState oldState);
    }

    public interface OnBeforePlayListener {
        void onBeforePlay();
    }

    public interface OnBeforeCompleteListener {
        void onBeforeComplete();
    }
}
