/*
 * Wraps an ExoPlayer with two renderers and turns its callbacks, and the building of its
 * renderers, into calls on its own listeners. A RendererBuilder gets this wrapper and uses
 * buildInBackground to build the renderers off-thread. The result returns on playerHandler's
 * thread, where onRenderers prepares the player, gives the video renderer the surface and reports
 * the starting formats. rendererBuildingState is the shared gate: results are used only while it
 * is BUILDING. It becomes BUILT once the player is prepared and IDLE after a failure. The listener
 * lists are copy-on-write, so they can change while events are being delivered.
 */
package com.longtailvideo.jwplayer.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ExoPlayer with its renderers built by a RendererBuilder, and listeners for its state and for
 * the formats it plays. Renderer 0 is video, 1 audio. Build it on a thread with a Looper (or the
 * main thread's is used); the player's events arrive there.
 */
public class ExoPlayerWrapper implements ExoPlayer.Listener {
    /**
     * Passed as ExoPlayer's renderer count; the renderer arrays hold video at TYPE_VIDEO and audio
     * at TYPE_AUDIO.
     */
    public static final int RENDERER_COUNT = 2;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int RENDERER_BUILDING_STATE_IDLE = 1;
    public static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    public static final int RENDERER_BUILDING_STATE_BUILT = 3;

    public interface RendererBuilder {
        void buildRenderers(ExoPlayerWrapper player);

        void cancel();
    }

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixWidthHeightRatio);
    }

    public interface InfoListener {
        void onVideoFormatEnabled(Format format, int trigger);

        void onAudioFormatEnabled(Format format, int trigger);

        void onDroppedFrames(int count);

        void onLoadStarted(int sourceId, long length, long formatChangeStartTimeMs);

        void onLoadCompleted(int sourceId, int type, long bytesLoaded, long loadFinishTimestampMs);

        void onTracksAvailable(int count);

        void onCaptionReceived(String caption);

        void onSampleRangeAvailable(TimeRange range);
    }

    /** Internal listeners may take any of the InfoListener calls. */
    public interface InternalListener {
    }

    public final ExoPlayer exoPlayer;
    public final PlayerControl playerControl;
    /**
     * Kept so it can be sent once a video renderer exists; a surface set before the build waits
     * here until onRenderers.
     */
    public Surface surface;
    public RendererBuilder rendererBuilder;
    public int rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    public Format videoFormat;
    public TrackRenderer videoRenderer;
    public EventLogger eventLogger;
    public InternalListener internalListener;
    public boolean backgrounded;
    public int videoTrackToRestore;
    /**
     * Bound to the constructing thread's Looper if it has one, else the main Looper; every build
     * result is posted here.
     */
    private final Handler playerHandler =
            new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<InfoListener> infoListeners = new CopyOnWriteArrayList<>();

    public ExoPlayerWrapper(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        exoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        exoPlayer.addListener(this);
        playerControl = new PlayerControl(exoPlayer);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void addInfoListener(InfoListener listener) {
        infoListeners.add(listener);
    }

    /**
     * Runs a builder's work off the player's thread, then hands its renderers (or its failure) to
     * onRenderers (or onRenderersError) on the player's thread, and runs then after them. A build
     * that ends after the player was released or rebuilt is dropped there.
     */
    public void buildInBackground(final Callable<TrackRenderer[]> build, final Runnable then) {
        // A new thread per build, which nothing stops; its result is judged only when it reaches
        // the player's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TrackRenderer[] built = null;
                Exception error = null;
                try {
                    built = build.call();
                } catch (Exception e) {
                    error = e;
                }
                final TrackRenderer[] renderers = built;
                final Exception failure = error;
                playerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure is passed on in any state, and onRenderersError itself ignores
                        // it unless a build is under way. A success, and then the then step, run
                        // only while the state is BUILDING.
                        if (failure != null) {
                            onRenderersError(failure);
                        } else if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
                            onRenderers(renderers);
                            if (then != null) {
                                then.run();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The builder's result, on the player's thread: prepares the player with the renderers (a null
     * one stands for a missing stream) and reports the formats it starts with. Ignored unless a
     * build is under way.
     */
    public void onRenderers(TrackRenderer[] renderers) {
        // Repeats the check, so a direct call outside buildInBackground is also ignored when no
        // build is under way.
        if (rendererBuildingState != RENDERER_BUILDING_STATE_BUILDING) {
            return;
        }
        // Stored before pushSurface, which does nothing while the video renderer is null; the
        // surface is sent without blocking before prepare.
        videoRenderer = renderers[TYPE_VIDEO];
        pushSurface(false);
        exoPlayer.prepare(renderers);
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
        // Formats come from the tracks the player has selected; a renderer whose selected track is
        // invalid reports nothing.
        MediaFormat video = selectedFormat(TYPE_VIDEO);
        if (video != null) {
            // Fields MediaFormat does not give are -1 and the trigger is 0; the size is reported
            // with no rotation and a pixel ratio of 1.
            videoFormat = new Format(video.id, video.mimeType, video.width, video.height, -1, -1, -1, video.bitrate, null);
            for (InfoListener listener : infoListeners) {
                listener.onVideoFormatEnabled(videoFormat, 0);
            }
            for (Listener listener : listeners) {
                listener.onVideoSizeChanged(video.width, video.height, 0, 1f);
            }
        }
        MediaFormat audio = selectedFormat(TYPE_AUDIO);
        if (audio != null) {
            Format audioFormat = new Format(audio.id, audio.mimeType, -1, -1, -1, -1, -1, audio.bitrate, audio.language);
            for (InfoListener listener : infoListeners) {
                listener.onAudioFormatEnabled(audioFormat, 0);
            }
        }
        for (InfoListener listener : infoListeners) {
            listener.onTracksAvailable(exoPlayer.getTrackCount(TYPE_VIDEO));
        }
    }

    /** The builder failed, on the player's thread. */
    public void onRenderersError(Exception e) {
        if (rendererBuildingState != RENDERER_BUILDING_STATE_BUILDING) {
            return;
        }
        // Back to IDLE, so this build's result is not used if it arrives later.
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        for (Listener listener : listeners) {
            listener.onPlayerError(e);
        }
    }

    /**
     * Returns null for a negative selected track or one at or past the track count.
     */
    private MediaFormat selectedFormat(int rendererType) {
        int track = exoPlayer.getSelectedTrack(rendererType);
        return track >= 0 && track < exoPlayer.getTrackCount(rendererType)
                ? exoPlayer.getTrackFormat(rendererType, track) : null;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface(false);
    }

    /**
     * Does nothing until a video renderer exists. With blockForSurfacePush, the call waits until
     * the player's thread has handled the message.
     */
    public void pushSurface(boolean blockForSurfacePush) {
        if (videoRenderer == null) {
            return;
        }
        if (blockForSurfacePush) {
            exoPlayer.blockingSendMessage(videoRenderer, TrackRenderer.MSG_SET_SURFACE, surface);
        } else {
            exoPlayer.sendMessage(videoRenderer, TrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    /** Tells the listeners the current state, on the calling thread. */
    public void reportPlayerState() {
        // Reports PREPARING while a build is under way, because the ExoPlayer has not been
        // prepared yet and its own state would not show the build.
        int state = rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING
                ? ExoPlayer.STATE_PREPARING : exoPlayer.getPlaybackState();
        boolean playWhenReady = exoPlayer.getPlayWhenReady();
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /**
     * In ms; PlaybackTracker divides it by 1000 before passing it to the page.
     */
    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return exoPlayer.getDuration();
    }

    public int getSelectedTrack(int rendererType) {
        return exoPlayer.getSelectedTrack(rendererType);
    }

    public void setSelectedTrack(int rendererType, int trackIndex) {
        exoPlayer.setSelectedTrack(rendererType, trackIndex);
    }

    /**
     * ExoPlayer's own values are dropped and recomputed by reportPlayerState, so a build in
     * progress still reads as PREPARING.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        reportPlayerState();
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    /**
     * A playback error drops the build state to IDLE, so a build result that arrives afterwards is
     * not used.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
    }
}
