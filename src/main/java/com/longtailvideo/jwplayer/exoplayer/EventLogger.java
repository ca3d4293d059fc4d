/*
 * Writes one Android log line, tagged EventLogger, per player and info event as a listener on an
 * ExoPlayerWrapper. Most lines carry the seconds since sessionStartTimeMs, which the owner sets.
 * Video size changes carry no time, and sample ranges are not logged. Loads and captions log at
 * verbose level, errors at error level with the exception, and the rest at debug.
 */
package com.longtailvideo.jwplayer.exoplayer;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.Format;

/**
 * Logs a player's states, formats and loads, with the time since the session started.
 */
public class EventLogger implements ExoPlayerWrapper.Listener, ExoPlayerWrapper.InfoListener {
    private static final String TAG = "EventLogger";
    /**
     * Compared with SystemClock.elapsedRealtime, so it must come from that clock; while it is 0,
     * the logged times are seconds since boot.
     */
    public long sessionStartTimeMs;

    /**
     * Seconds as a float: 1500 ms after the start prints 1.5.
     */
    private String time() {
        return String.valueOf((SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + time() + ", " + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onPlayerError(Exception e) {
        Log.e(TAG, "playerFailed [" + time() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees + ", " + pixWidthHeightRatio + "]");
    }

    @Override
    public void onVideoFormatEnabled(Format format, int trigger) {
        Log.d(TAG, "videoFormat [" + time() + ", " + format.id + ", " + trigger + "]");
    }

    @Override
    public void onAudioFormatEnabled(Format format, int trigger) {
        Log.d(TAG, "audioFormat [" + time() + ", " + format.id + ", " + trigger + "]");
    }

    @Override
    public void onDroppedFrames(int count) {
        Log.d(TAG, "droppedFrames [" + time() + ", " + count + "]");
    }

    @Override
    public void onLoadStarted(int sourceId, long length, long formatChangeStartTimeMs) {
        Log.v(TAG, "loadStart [" + time() + ", " + sourceId + ", " + length + "]");
    }

    @Override
    public void onLoadCompleted(int sourceId, int type, long bytesLoaded, long loadFinishTimestampMs) {
        Log.v(TAG, "loadEnd [" + time() + ", " + sourceId + ", " + bytesLoaded + "]");
    }

    @Override
    public void onTracksAvailable(int count) {
        Log.d(TAG, "tracksAvailable [" + time() + ", " + count + "]");
    }

    @Override
    public void onCaptionReceived(String caption) {
        Log.v(TAG, "caption [" + time() + ", " + caption + "]");
    }

    @Override
    public void onSampleRangeAvailable(TimeRange range) {
    }
}
