/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), outside code that can't be had here.
 * A player that moves through its states as it is driven, without decoding: prepare() goes to
 * PREPARING, then (on the Looper it was made on) BUFFERING and READY; while READY and playing, the
 * position follows the clock, and it reaches ENDED at the duration of its renderers. Only the
 * members the SDK calls are here.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This player only imitates ExoPlayer 1.x's timing. It never reads or decodes media, takes its
 * duration as the longest durationMs among its renderers, and counts its position from the clock.
 * It never calls onPlayWhenReadyCommitted or onPlayerError, both of which the library does call.
 */
public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    void stop();

    void release();

    long getCurrentPosition();

    long getDuration();

    int getTrackCount(int rendererIndex);

    MediaFormat getTrackFormat(int rendererIndex, int trackIndex);

    int getSelectedTrack(int rendererIndex);

    void setSelectedTrack(int rendererIndex, int trackIndex);

    void sendMessage(TrackRenderer target, int messageType, Object message);

    void blockingSendMessage(TrackRenderer target, int messageType, Object message);

    final class Factory {
        public static ExoPlayer newInstance(int rendererCount) {
            return new StandInPlayer(rendererCount);
        }
    }

    final class StandInPlayer implements ExoPlayer {
        private final Handler handler =
                new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
        private TrackRenderer[] renderers;
        private final int[] selectedTracks;
        private int state = STATE_IDLE;
        private boolean playWhenReady;
        private long positionMs;
        private long clockBaseMs;
        private final Runnable ender = new Runnable() {
            @Override
            public void run() {
                if (state == STATE_READY && playWhenReady && getCurrentPosition() >= getDuration()) {
                    positionMs = getDuration();
                    setState(STATE_ENDED);
                }
            }
        };

        StandInPlayer(int rendererCount) {
            selectedTracks = new int[rendererCount];
        }

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        @Override
        public synchronized void prepare(TrackRenderer... renderers) {
            this.renderers = renderers;
            setState(STATE_PREPARING);
            // READY is reached after one pass of this Looper, with no media buffered, whereas
            // ExoPlayer waits for its renderers to prepare.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == STATE_PREPARING) {
                        setState(STATE_BUFFERING);
                        setState(STATE_READY);
                    }
                }
            });
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            synchronized (this) {
                if (this.playWhenReady == playWhenReady) {
                    return;
                }
                positionMs = getCurrentPosition();
                clockBaseMs = SystemClock.elapsedRealtime();
                this.playWhenReady = playWhenReady;
            }
            notifyListeners();
            scheduleEnd();
        }

        @Override
        public synchronized boolean getPlayWhenReady() {
            return playWhenReady;
        }

        @Override
        public synchronized int getPlaybackState() {
            return state;
        }

        @Override
        public void seekTo(long positionMs) {
            synchronized (this) {
                long duration = getDuration();
                this.positionMs = duration == UNKNOWN_TIME ? positionMs : Math.min(positionMs, duration);
                clockBaseMs = SystemClock.elapsedRealtime();
                if (state != STATE_READY && state != STATE_ENDED) {
                    return;
                }
            }
            setState(STATE_BUFFERING);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == STATE_BUFFERING) {
                        setState(STATE_READY);
                    }
                }
            });
        }

        @Override
        public void stop() {
            setState(STATE_IDLE);
        }

        @Override
        public void release() {
            synchronized (this) {
                state = STATE_IDLE;
                renderers = null;
            }
            handler.removeCallbacksAndMessages(null);
            listeners.clear();
        }

        @Override
        public synchronized long getCurrentPosition() {
            long position = positionMs;
            if (state == STATE_READY && playWhenReady) {
                position += SystemClock.elapsedRealtime() - clockBaseMs;
            }
            long duration = getDuration();
            return duration == UNKNOWN_TIME ? position : Math.min(position, duration);
        }

        @Override
        public synchronized long getDuration() {
            if (renderers == null || state == STATE_PREPARING || state == STATE_IDLE) {
                return UNKNOWN_TIME;
            }
            long duration = UNKNOWN_TIME;
            for (TrackRenderer renderer : renderers) {
                if (renderer != null && renderer.durationMs > duration) {
                    duration = renderer.durationMs;
                }
            }
            return duration;
        }

        @Override
        public synchronized int getTrackCount(int rendererIndex) {
            TrackRenderer renderer = renderer(rendererIndex);
            return renderer == null ? 0 : renderer.formats.length;
        }

        @Override
        public synchronized MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
            return renderer(rendererIndex).formats[trackIndex];
        }

        @Override
        public synchronized int getSelectedTrack(int rendererIndex) {
            return selectedTracks[rendererIndex];
        }

        @Override
        public synchronized void setSelectedTrack(int rendererIndex, int trackIndex) {
            selectedTracks[rendererIndex] = trackIndex;
        }

        /**
         * The renderer is called at once on the caller's thread; ExoPlayer 1.x delivers the
         * message on its playback thread without waiting.
         */
        @Override
        public void sendMessage(TrackRenderer target, int messageType, Object message) {
            target.handleMessage(messageType, message);
        }

        /**
         * This call is also direct; in ExoPlayer 1.x it blocks until the playback thread has
         * handled the message.
         */
        @Override
        public void blockingSendMessage(TrackRenderer target, int messageType, Object message) {
            target.handleMessage(messageType, message);
        }

        private TrackRenderer renderer(int index) {
            return renderers == null || index >= renderers.length ? null : renderers[index];
        }

        private void setState(int newState) {
            synchronized (this) {
                if (state == newState) {
                    return;
                }
                positionMs = getCurrentPosition();
                clockBaseMs = SystemClock.elapsedRealtime();
                state = newState;
            }
            notifyListeners();
            scheduleEnd();
        }

        private void notifyListeners() {
            boolean play;
            int current;
            synchronized (this) {
                play = playWhenReady;
                current = state;
            }
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(play, current);
            }
        }

        private void scheduleEnd() {
            handler.removeCallbacks(ender);
            long duration = getDuration();
            if (state == STATE_READY && playWhenReady && duration != UNKNOWN_TIME) {
                handler.postDelayed(ender, Math.max(0, duration - getCurrentPosition()));
            }
        }
    }
}
