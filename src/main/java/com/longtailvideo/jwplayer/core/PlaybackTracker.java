package com.longtailvideo.jwplayer.core;

import android.os.Handler;
import android.os.Looper;

import com.longtailvideo.jwplayer.exoplayer.ExoPlayerWrapper;

import org.json.JSONObject;

/**
 * Reports the content's position and duration to the page (the provider's 'time' event, in
 * seconds) every 250 ms while started. start() and stop() may be called any number of times from
 * any thread; release() ends it for good.
 */
public final class PlaybackTracker implements Runnable {
    static final long INTERVAL_MS = 250;

    private final PlayerBridge eventBus;
    private final ExoPlayerWrapper player;
    private final String providerId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean running;
    private volatile boolean released;

    public PlaybackTracker(PlayerBridge eventBus, ExoPlayerWrapper player, String providerId) {
        this.eventBus = eventBus;
        this.player = player;
        this.providerId = providerId;
    }

    public void start() {
        if (!released) {
            running = true;
            handler.removeCallbacks(this);
            handler.post(this);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    public void release() {
        released = true;
        stop();
    }

    @Override
    public void run() {
        if (!running || released) {
            return;
        }
        eventBus.executeJavascript("triggerEvent('time', " + JSONObject.quote(providerId) + ", "
                + player.getCurrentPosition() / 1000f + ", " + player.getDuration() / 1000f + ");");
        handler.postDelayed(this, INTERVAL_MS);
    }
}
