/*
 * Plays one media item through an ExoPlayerWrapper for a JavaScript page. The page calls the
 * @JavascriptInterface methods, and player, ad and track events go back to it as triggerEvent
 * scripts through the PlayerBridge. loadItem, changeSource, setCurrentQuality and
 * onAudioCapabilitiesChanged each call releasePlayer and then initPlayer. Flags such as
 * seekPending, itemLoaded, seekRequested and startPosition carry intent across that rebuild.
 * initPlayer picks a renderer builder from sourceType and wires the listeners, while the
 * SurfaceView is added and removed on the main thread through mainHandler. onPlayerStateChanged
 * turns ExoPlayer states into page events and ad callbacks, and onTracksAvailable or
 * qualityListener publishes quality levels and audio tracks.
 */
package com.longtailvideo.jwplayer.core.providers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.util.PlayerControl;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlaybackTracker;
import com.longtailvideo.jwplayer.core.PlayerBridge;
import com.longtailvideo.jwplayer.exoplayer.AdaptiveRendererBuilder;
import com.longtailvideo.jwplayer.exoplayer.EventLogger;
import com.longtailvideo.jwplayer.exoplayer.ExoPlayerWrapper;
import com.longtailvideo.jwplayer.exoplayer.ExtractorRendererBuilder;
import com.longtailvideo.jwplayer.exoplayer.ManifestParser;
import com.longtailvideo.jwplayer.exoplayer.ManifestRendererBuilder;
import com.longtailvideo.jwplayer.exoplayer.QualityListener;
import com.longtailvideo.jwplayer.exoplayer.QualityManager;
import com.longtailvideo.jwplayer.exoplayer.SampleExtractor;
import com.longtailvideo.jwplayer.exoplayer.UriRendererBuilder;
import com.longtailvideo.jwplayer.exoplayer.UserAgentUtil;
import com.longtailvideo.jwplayer.exoplayer.VideoSurfaceView;
import com.longtailvideo.jwplayer.fullscreen.FullscreenController;
import com.longtailvideo.jwplayer.ima.AdController;
import com.longtailvideo.jwplayer.ima.AdScheduler;
import com.longtailvideo.jwplayer.ima.CuePointsTask;
import com.longtailvideo.jwplayer.ima.ImaAdController;
import com.longtailvideo.jwplayer.ima.ScheduledAd;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.source.SourceTypeResolver;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Each wrapper built by initPlayer has this object as both its listener and an info listener. From
 * construction on, it is also the audio capability listener.
 */
@SuppressWarnings("unused")
public final class ExoPlayerProvider implements AudioCapabilitiesReceiver.Listener, ExoPlayerWrapper.InfoListener, ExoPlayerWrapper.Listener {
    /**
     * Channel to the page. Every page event is a script string passed to executeJavascript, and
     * errors go through reportError.
     */
    public PlayerBridge eventBus;
    JWPlayerView playerView;
    Context context;
    private FullscreenController fullscreenController;
    private Handler mainHandler;
    /**
     * Null after releasePlayer until the next initPlayer. getPosition, getBufferPosition and pause
     * check for that.
     */
    public ExoPlayerWrapper player;

    /**
     * Escaped and sent as the second argument of every triggerEvent script. loadItem sets it, and
     * it is handed to the tracker, quality manager and metadata reporter when they are built.
     */
    public String providerId;

    /**
     * Position in milliseconds captured by releasePlayer. initPlayer seeks to it only while
     * seekPending is set.
     */
    private long savedPosition;
    /**
     * Start offset in milliseconds for the current item, with -1 meaning none. load(playerId,
     * path, 2.5f) stores 2500. The offset is reported in itemLoaded as seconds and applied by a
     * seek on the first READY with playWhenReady, after which it is reset to -1.
     */
    private int startPosition = -1;
    /**
     * One of the SourceTypeResolver types, resolved from mediaUrl. It picks the renderer builder
     * in initPlayer and the quality path in setCurrentQuality and onTracksAvailable.
     */
    public int sourceType;
    public String mediaUrl;
    public ImaAdController adsHandler;
    /**
     * Set before a rebuild that should resume at savedPosition. releasePlayer or the next
     * BUFFERING state clears it, and while it is set that BUFFERING is not reported to the page.
     */
    public boolean seekPending;
    /**
     * While set, the next BUFFERING state is swallowed instead of reported, and that state clears
     * it.
     */
    public boolean resumePending;
    public PlaybackTracker playbackTracker;
    /**
     * Gates every page event except errors raised by surfaceCreated, and gates creation of the
     * playback tracker.
     */
    public boolean eventsEnabled = true;
    private boolean listenersEnabled = true;
    public AdController adPlayer;
    /**
     * Count of one, made fresh by each initPlayer and counted down once the new wrapper is in
     * player. surfaceCreated waits on it before reading player.
     */
    private CountDownLatch surfaceReady;
    public PlayerControl playerControl;
    VideoSurfaceView surfaceView;
    public QualityManager qualityManager;
    private MetadataReporter metadataReporter;
    public AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * Adaptive levels as last loaded, in descending order. Null until qualityListener runs, and
     * set to null again by loadItem.
     */
    private List<QualityLevel> qualityLevels;
    /**
     * Playlist positions passed to the next AdaptiveRendererBuilder. Null means no explicit
     * choice; setCurrentQuality also sets it to null for a level with a negative playlist
     * position.
     */
    private int[] selectedTrackIndexes;
    public int[] trackIndexes;
    /**
     * Whether itemLoaded has been sent for the current source. Each new source or adaptive quality
     * change resets it, so the event fires again on the next READY.
     */
    private boolean itemLoaded;
    /**
     * Set by seek, so that the next READY reports seeked once.
     */
    private boolean seekRequested;
    /**
     * Hands the surface to the current player once the SurfaceView created in initPlayer is ready.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public final void surfaceCreated(SurfaceHolder holder) {
            try {
                // Waits for the current initPlayer to count the latch down, so player refers to
                // the new wrapper. An interrupted wait is reported as a page error instead.
                surfaceReady.await();
                // Fills in the surface only when the wrapper has none, as initPlayer may already
                // have set one.
                if (player.surface == null) {
                    player.setSurface(holder.getSurface());
                }
            } catch (InterruptedException e) {
                eventBus.reportError(providerId, "Failed to create video surface");
                e.printStackTrace();
            }
        }

        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
        
        @Override
        public final void surfaceDestroyed(SurfaceHolder holder) {
        }
    };
    /**
     * Receives the HLS levels loaded by AdaptiveRendererBuilder, along with the playlist positions
     * it was built with.
     */
    private QualityListener qualityListener = new QualityListener() {
        @Override
        public final void onQualityLevelsLoaded(List<QualityLevel> qualityLevels, int[] selectedTrackIndexes) {
            ExoPlayerProvider.this.selectedTrackIndexes = selectedTrackIndexes;
            ExoPlayerProvider.this.qualityLevels = qualityLevels;
            // With more than one level, an extra default-constructed QualityLevel is appended, so
            // the page gets one more entry than there are levels. A single level gets no extra
            // entry.
            if (ExoPlayerProvider.this.qualityLevels.size() > 1) {
                ExoPlayerProvider.this.qualityLevels.add(new QualityLevel());
            }

            // Sorting by QualityLevel's natural order and then reversing gives descending order.
            // The reported selection is always index 0, the first entry after that reordering.
            Collections.sort(ExoPlayerProvider.this.qualityLevels);
            Collections.reverse(ExoPlayerProvider.this.qualityLevels);
            ExoPlayerProvider.this.qualityManager.reportQualityLevels(ExoPlayerProvider.this.qualityLevels, 0);
        }
    };

    /**
     * Registers for audio capability changes at once, so onAudioCapabilitiesChanged can fire
     * before any item is loaded. That method returns early while player is null.
     */
    public ExoPlayerProvider(Context context, Handler handler, PlayerBridge events, JWPlayerView view, FullscreenController fullscreenController) {
        this.context = context;
        this.eventBus = events;
        this.mainHandler = handler;
        this.playerView = view;
        this.fullscreenController = fullscreenController;
        this.audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this.context, this);
        this.audioCapabilitiesReceiver.register();
    }

    /**
     * Builds a new wrapper for mediaUrl and sourceType and starts building its renderers; the
     * callers shown release the previous player first. With playWhenReady false the item loads
     * paused, and no tracker is made until play.
     */
    public final void initPlayer(boolean playWhenReady) {
        surfaceReady = new CountDownLatch(1);
        // The view is created once and reused across rebuilds, and only releasePlayer(true) drops
        // it. Because it is added on the main thread, it may not exist yet when this method
        // reaches setSurface below; surfaceCreated then sets the surface.
        if (surfaceView == null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    surfaceView = new VideoSurfaceView(context);
                    surfaceView.setLayoutParams(params);
                    playerView.addView(surfaceView, 0);
                    surfaceView.getHolder().addCallback(surfaceCallback);
                }
            });
        }
        ExoPlayerWrapper.RendererBuilder rendererBuilder = null;
        String userAgent = UserAgentUtil.getUserAgent(context);
        // Any sourceType other than the four handled here throws before a player is made.
        switch (sourceType) {
            case SourceTypeResolver.TYPE_ADAPTIVE:
                // Only an HLS source receives qualityListener and the playlist positions chosen in
                // setCurrentQuality. A null selectedTrackIndexes means no explicit choice.
                rendererBuilder = new AdaptiveRendererBuilder(context, userAgent, mediaUrl, qualityListener, selectedTrackIndexes);
                break;
            case SourceTypeResolver.TYPE_URI:
                rendererBuilder = new UriRendererBuilder(this.context, userAgent, Uri.parse(mediaUrl));
                break;
            case SourceTypeResolver.TYPE_EXTRACTOR:
                rendererBuilder = new ExtractorRendererBuilder(context, userAgent, mediaUrl, new SampleExtractor());
                break;
            case SourceTypeResolver.TYPE_MANIFEST:
                rendererBuilder = new ManifestRendererBuilder(context, userAgent, mediaUrl, new ManifestParser(mediaUrl));
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + sourceType);
        }
        player = new ExoPlayerWrapper(rendererBuilder);
        metadataReporter = new MetadataReporter(eventBus, providerId);
        // Releases surfaceCreated now that player holds the new wrapper.
        surfaceReady.countDown();
        if (listenersEnabled) {
            EventLogger playerLogger = new EventLogger();
            // The session start time comes from elapsedRealtime, the monotonic clock since boot,
            // so wall-clock changes do not affect it.
            playerLogger.sessionStartTimeMs = SystemClock.elapsedRealtime();
            player.addListener(playerLogger);
            player.addInfoListener(playerLogger);
            player.eventLogger = playerLogger;
        }
        // Cached from the wrapper; play, pause, seek and the start-position seek all go through
        // it.
        playerControl = player.playerControl;
        player.setPlayWhenReady(playWhenReady);
        player.addListener(this);
        player.addInfoListener(this);
        // The reporter is attached both as an info listener and as the internal listener, which is
        // where its format and dropped-frame callbacks come from.
        player.addInfoListener(metadataReporter);
        player.internalListener = metadataReporter;
        // Restores the position saved by releasePlayer; onAudioCapabilitiesChanged sets
        // seekPending for this.
        if (seekPending) {
            player.exoPlayer.seekTo(savedPosition);
        }
        // Applies here only when the view already exists from an earlier build.
        if (surfaceView != null)
            player.setSurface(surfaceView.getHolder().getSurface());
        // prepare: stop a built player, cancel any pending build and start building renderers again
        if (player.rendererBuildingState == ExoPlayerWrapper.RENDERER_BUILDING_STATE_BUILT) {
            player.exoPlayer.stop();
        }
        player.rendererBuilder.cancel();
        // Clears the format and renderer left from a previous build before building starts again.
        player.videoFormat = null;
        player.videoRenderer = null;
        // The state goes to building before it is reported and before renderers are built. Built is
        // the state that gets stopped above, and releasePlayer sets idle.
        player.rendererBuildingState = ExoPlayerWrapper.RENDERER_BUILDING_STATE_BUILDING;
        player.reportPlayerState();
        player.rendererBuilder.buildRenderers(player);
        // The tracker is made here only when playback starts at once; otherwise play() makes it.
        if (eventsEnabled && playWhenReady) {
            playbackTracker = new PlaybackTracker(eventBus, player, providerId);
        }
        // A new QualityManager is made for each player; onTracksAvailable also points its player
        // field at the current wrapper.
        qualityManager = new QualityManager(player, eventBus, providerId);
    }

    /**
     * Stops tracking and tears down the player, keeping its position in savedPosition. With
     * destroy true the SurfaceView is also removed from playerView on the main thread. With no
     * player, only the tracker and view steps run.
     */
    public final void releasePlayer(boolean destroy) {
        if (playbackTracker != null) {
            playbackTracker.stop();
            playbackTracker = null;
        }
        if (player != null) {
            // Read before release, since the wrapper is dropped right after.
            savedPosition = player.getCurrentPosition();
            player.rendererBuilder.cancel();
            player.rendererBuildingState = ExoPlayerWrapper.RENDERER_BUILDING_STATE_IDLE;
            player.surface = null;
            player.exoPlayer.release();
            player = null;
            // Cleared so that a rebuild seeks only if the caller sets it again after this call, as
            // onAudioCapabilitiesChanged does.
            seekPending = false;
        }
        if (destroy) {
            // The field is cleared at once but the view is kept in a local. A following initPlayer
            // therefore creates a new view while the old one is still waiting for removal on the
            // main thread.
            final SurfaceView surface = surfaceView;
            surfaceView = null;
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (surface != null)
                        playerView.removeView(surface);
                }
            });
        }
    }

    /**
     * Switches to a new URL and starts playing at once. It keeps the SurfaceView, providerId,
     * startPosition and any adaptive selection, which loadItem would reset.
     */
    public final void changeSource(String contentUrl) {
        itemLoaded = false;
        seekRequested = false;
        mediaUrl = contentUrl;
        sourceType = SourceTypeResolver.getSourceType(Uri.parse(mediaUrl));
        releasePlayer(false);
        initPlayer(true);
    }

    /**
     * Maps an ExoPlayer state to ad callbacks and page events. READY and ENDED reach the ad
     * callbacks while an ad plays, and the page events follow the eventsEnabled and pending flags.
     */
    @Override
    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        String state = null;
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE: state = "IDLE";
                break;
            case ExoPlayer.STATE_PREPARING: state = "PREPARING";
                break;
            case ExoPlayer.STATE_BUFFERING: state = "BUFFERING";
                break;
            case ExoPlayer.STATE_READY:
                state = "READY";
                // While an ad plays, READY is passed to every registered ad callback as onPlay. If
                // the content was paused for the ad, the flag is cleared and the page element
                // matched by '#container > .jw-display-icon-container' is removed.
                if (adsHandler != null) {
                    if (adsHandler.adPlaying) {
                        for (VideoAdPlayer.VideoAdPlayerCallback callback : adsHandler.callbacks) {
                            callback.onPlay();
                        }
                        AdController adController = adsHandler.adController;
                        if (adController.contentPaused) {
                            adController.contentPaused = false;
                            eventBus.executeJavascript("var copy = document.querySelector('#container > .jw-display-icon-container');copy.parentNode.removeChild(copy);");
                        }
                    }
                }
                break;
            case ExoPlayer.STATE_ENDED:
                state = "ENDED";
                // While an ad plays, ENDED is passed to every ad callback as onEnded; the content
                // events below are still sent.
                if (adsHandler != null) {
                    if (adsHandler.adPlaying) {
                        for (VideoAdPlayer.VideoAdPlayerCallback callback : adsHandler.callbacks) {
                            callback.onEnded();
                        }
                    }
                }
                break;
        }
        StringBuilder sb = new StringBuilder("onStateChanged(");
        sb.append(playWhenReady).append(", ").append(state).append("), mItemLoadedCalled == ").append(itemLoaded);
        // READY handles, in order, a pending seeked event, the one-time itemLoaded event, the
        // start seek, and then the PLAYING state with tracker start.
        if (playbackState == ExoPlayer.STATE_READY) {
            if (seekRequested) {
                seekRequested = false;
                if (eventsEnabled)
                    eventBus.executeJavascript("triggerEvent('seeked', '" + escapeJs(providerId) + "');");
            }
            if (!itemLoaded) {
                // itemLoaded carries the start position and the duration in seconds. A
                // startPosition of 2500 with a duration of 60000 ms sends 2.5 and 60.0, and a
                // start of -1 sends 0.
                if (eventsEnabled)
                    eventBus.executeJavascript("triggerEvent('itemLoaded', '" + escapeJs(providerId) +
                            "', " + (startPosition > 0 ? ((float) startPosition / 1000) : 0) + ", " + ((float)player.getDuration() / 1000) + ");");
                itemLoaded = true;
            }
            // The start seek waits for a READY with playWhenReady, so an item loaded paused keeps
            // startPosition until play brings it to READY again.
            if (playWhenReady && startPosition > 0) {
                playerControl.seekTo(startPosition);
                startPosition = -1;
            }
            if (playWhenReady && eventsEnabled) {
                eventBus.executeJavascript("triggerEvent('stateChange', '" + escapeJs(providerId) + "', 'states.PLAYING');");
                if (playbackTracker != null) {
                    playbackTracker.start();
                }
            }
        } else if (playbackState == ExoPlayer.STATE_BUFFERING && eventsEnabled && !resumePending && !seekPending) {
            // Reported only when neither resumePending nor seekPending is set. When either is set,
            // the next branch swallows this BUFFERING and clears both flags.
            eventBus.executeJavascript("triggerEvent('stateChange', '" + escapeJs(providerId) + "', 'states.BUFFERING');");
        } else if (playbackState == ExoPlayer.STATE_BUFFERING && eventsEnabled) {
            resumePending = false;
            seekPending = false;
        } else if (playbackState == ExoPlayer.STATE_ENDED && eventsEnabled) {
            playbackTracker.stop();
            eventBus.executeJavascript("triggerEvent('stateChange', '" + escapeJs(providerId) + "', 'states.COMPLETE');");
        }
    }

    /**
     * Errors go to every ad callback while an ad plays, and to the page unless events are off. The
     * player itself is left as it is.
     */
    @Override
    public void onPlayerError(Exception exception) {
        if (adsHandler != null) {
            if (adsHandler.adPlaying) {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : adsHandler.callbacks) {
                    callback.onError();
                }
            }
        }
        if (eventsEnabled)
            eventBus.reportError(providerId, exception.getMessage());
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixWidthHeightRatio) {
        // Only the aspect ratio is kept, and a height of 0 gives 1. For 1280 by 720 the ratio is
        // about 1.778.
        final float ratio = height > 0 ? (float) width / height : 1f;
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // releasePlayer(true) may have dropped the view since the size was reported
                if (surfaceView != null)
                    surfaceView.setVideoWidthHeightRatio(ratio);
            }
        });
    }

    /**
     * Rebuilds the player when audio output capabilities change, keeping its position, play state
     * and background state.
     */
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        if (player == null) {
            return;
        }
        // Both values are read before release, because the old wrapper is discarded.
        boolean backgrounded = player.backgrounded;
        boolean playWhenReady = player.exoPlayer.getPlayWhenReady();
        releasePlayer(false);
        // the rebuilt player goes back to the position the release saved
        seekPending = true;
        initPlayer(playWhenReady);
        // carry the background state over to the rebuilt player
        if (player.backgrounded != backgrounded) {
            player.backgrounded = backgrounded;
            // In the background, the video track is deselected with -1 and the surface is dropped.
            // The track is remembered so it can be selected again on return.
            if (backgrounded) {
                player.videoTrackToRestore = player.getSelectedTrack(ExoPlayerWrapper.TYPE_VIDEO);
                player.setSelectedTrack(ExoPlayerWrapper.TYPE_VIDEO, -1);
                player.surface = null;
                player.pushSurface(true);
            } else {
                player.setSelectedTrack(ExoPlayerWrapper.TYPE_VIDEO, player.videoTrackToRestore);
            }
        }
    }

    /**
     * Starts content, or first starts the ad schedule when an ad controller exists. For VMAP, ads
     * start and cue points load on a new thread once per schedule, and content still starts. For a
     * local schedule, content is held back when the first queued ad is a preroll and no poller
     * exists yet.
     */
    @JavascriptInterface
    public final void play() {
        boolean startContent = true;
        if (eventsEnabled && playbackTracker == null) {
            playbackTracker = new PlaybackTracker(eventBus, player, providerId);
        }
        if (adPlayer != null) {
            final AdScheduler scheduler = adPlayer.scheduler;
            if (scheduler.isVmap) {
                if (!scheduler.scheduled) {
                    scheduler.scheduled = true;
                    adPlayer.startAds();
                    new Thread(new CuePointsTask(adPlayer, adPlayer.loadLatch)).start();
                }
            } else if (!scheduler.adQueue.isEmpty() || !scheduler.percentAds.isEmpty()) {
                // content waits while the first scheduled ad break is a preroll
                startContent = !(scheduler.progressPoller == null && !scheduler.adQueue.isEmpty() && scheduler.adQueue.peek().offsetMs == ScheduledAd.PREROLL);
                // The ad library and the page are driven from the main thread. There the queue is
                // ordered (percentages need the duration; the poller resolves them once it is
                // known) and the schedule published before the poller starts.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scheduler.resolvePercentages();
                        if (!scheduler.scheduled) {
                            scheduler.publishSchedule();
                        }
                        // A finished Java Thread cannot be restarted, so a new ProgressPoller is
                        // made whenever the old one is missing or dead.
                        if (scheduler.progressPoller == null || !scheduler.progressPoller.isAlive()) {
                            scheduler.progressPoller = scheduler.new ProgressPoller();
                            scheduler.progressPoller.start();
                        }
                    }
                });
            }
            if (startContent) {
                playerControl.start();
            }
            // With an ad controller the method ends here, so the start below runs only when there
            // are no ads.
            return;
        }
        playerControl.start();
    }

    /**
     * Stops tracking even when there is no player, and pauses only when the control reports that
     * it can.
     */
    @JavascriptInterface
    public final void pause() {
        if (playbackTracker != null) {
            playbackTracker.stop();
        }
        if (player != null && playerControl != null && playerControl.canPause()) {
            playerControl.pause();
        }
    }

    @JavascriptInterface
    public final void load(String playerId, String path, float timeSeconds) {
        this.loadItem(playerId, path, (int)(timeSeconds * 1000));
    }

    @JavascriptInterface
    public final void attachMedia(String providerId) {
    }

    @JavascriptInterface
    public final void attachMedia() {
    }

    /**
     * Loads without a start offset, passing -1.
     */
    @JavascriptInterface
    public final void load(String playerId, String mediaUrl) {
        this.loadItem(playerId, mediaUrl, -1);
    }

    /**
     * Resets all per-item state, including the adaptive selection and levels. It then drops the
     * view together with the player and rebuilds paused; play() starts playback.
     */
    private void loadItem(String providerId, String mediaUrl, int startPosition) {
        this.providerId = providerId;
        itemLoaded = false;
        seekRequested = false;
        this.mediaUrl = mediaUrl;
        sourceType = SourceTypeResolver.getSourceType(Uri.parse(this.mediaUrl));
        this.startPosition = startPosition;
        selectedTrackIndexes = null;
        qualityLevels = null;
        releasePlayer(true);
        initPlayer(false);
    }

    @JavascriptInterface
    public final void detachMedia() {
    }

    /**
     * Unlike pause, this releases the player and removes the view; the next load rebuilds both.
     */
    @JavascriptInterface
    public final void stop() {
        releasePlayer(true);
    }

    /**
     * Also sets playWhenReady, so a paused item starts playing, and the next READY sends seeked.
     */
    @JavascriptInterface
    public final void seek(float timeSeconds) {
        seekRequested = true;
        player.setPlayWhenReady(true);
        playerControl.seekTo((int) (timeSeconds * 1000));
    }

    public final long getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * Reports the duration as the buffer position, or 0 without a player.
     */
    public final long getBufferPosition() {
        return player != null ? player.getDuration() : 0;
    }

    /**
     * Runs on the main thread, and does nothing when no fullscreen handler is set.
     */
    @JavascriptInterface
    public final void setFullscreen(final boolean state) {
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (fullscreenController.handler != null) {
                    fullscreenController.handler.setFullscreen(state);
                }
            }
        });
    }

    @JavascriptInterface
    public final boolean isAudioFile() {
        return false;
    }

    /**
     * For a non-adaptive source the index goes straight to the QualityManager. For an adaptive
     * source the player is rebuilt with the chosen level's playlist position and resumes through
     * startPosition. A level with playlist position 2, chosen at 30 s, gives selectedTrackIndexes
     * {2} and startPosition 30000.
     */
    @JavascriptInterface
    public final void setCurrentQuality(int index) {
        if (sourceType != SourceTypeResolver.TYPE_ADAPTIVE) {
            qualityManager.selectTrack(QualityManager.TYPE_VIDEO, index);
        } else {
            // Before the levels load there is nothing to choose from.
            if (qualityLevels != null && index < qualityLevels.size()) {
                if (qualityLevels.get(index).getPlaylistPosition() < 0) {
                    selectedTrackIndexes = null;
                } else {
                    selectedTrackIndexes = new int[] { qualityLevels.get(index).getPlaylistPosition() };
                }
                itemLoaded = false;
                seekRequested = false;
                startPosition = (int) player.getCurrentPosition();
                releasePlayer(false);
                initPlayer(true);
                // Reported after the rebuild, against the same sorted list the index was taken
                // from.
                qualityManager.reportQualityChange(qualityLevels, index);
            }
        }
    }

    @JavascriptInterface
    public final String getQualityLevels() {
        // Fixed empty JSON array whatever levels are loaded; the levels go out through
        // QualityManager.reportQualityLevels.
        return "[]";
    }

    @JavascriptInterface
    public final String getAudioTracks() {
        // Fixed empty JSON array; the tracks go to the page in the audioTracks event from
        // onTracksAvailable.
        return "[]";
    }

    @JavascriptInterface
    public final int getCurrentAudioTrack() {
        // Always 0, whatever setCurrentAudioTrack chose.
        return 0;
    }

    @JavascriptInterface
    public final void setCurrentAudioTrack(int index) {
        // Audio selection goes through QualityManager for every source type.
        qualityManager.selectTrack(QualityManager.TYPE_AUDIO, index);
    }

    @Override
    public final void onVideoFormatEnabled(Format format, int trigger) {

    }

    @Override
    public final void onAudioFormatEnabled(Format format, int trigger) {

    }

    @Override
    public final void onDroppedFrames(int count) {

    }

    @Override
    public final void onLoadStarted(int sourceId, long length, long formatChangeStartTimeMs) {

    }

    @Override
    public final void onLoadCompleted(int sourceId, int type, long bytesLoaded, long loadFinishTimestampMs) {

    }

    /**
     * For a non-adaptive source, builds the video quality list and the audio track list once per
     * QualityManager and reports both to the page. An adaptive source gets its levels from
     * qualityListener instead.
     */
    @Override
    public final void onTracksAvailable(int count) {
        if (sourceType == SourceTypeResolver.TYPE_ADAPTIVE) {
            return;
        }
        // Points the manager at the current player before it reads tracks.
        qualityManager.player = player;
        if (!qualityManager.tracksReported) {
            MediaFormat[] rendererMediaFormats = QualityManager.getVideoFormats(player);
            qualityManager.selectedTracks[QualityManager.TYPE_VIDEO] = qualityManager.player.getSelectedTrack(QualityManager.TYPE_VIDEO);
            boolean hasAdaptiveLevel = false;
            // An adaptive format becomes a level with track index 0. Every other format keeps its
            // renderer index as its track index.
            for (int i = 0; i < rendererMediaFormats.length; i++) {
                MediaFormat mediaFormat = rendererMediaFormats[i];
                if (mediaFormat.adaptive) {
                    QualityLevel adaptiveQualityLevel = new QualityLevel();
                    adaptiveQualityLevel.setTrackIndex(0);
                    qualityManager.qualityLevels.add(adaptiveQualityLevel);
                    hasAdaptiveLevel = true;
                } else {
                    int numericId;
                    QualityLevel qualityLevel;
                    try {
                        numericId = Integer.parseInt(mediaFormat.id);
                        // A numeric id that equals the format's index (i, or i - 1 once an
                        // adaptive format has come before it) is left out of the level; any other
                        // id is passed to QualityLevel. For formats [adaptive, "0", "5"], "0" at i
                        // 1 has no id, and "5" at i 2 keeps "5".
                        if ((hasAdaptiveLevel || numericId != i) && (!hasAdaptiveLevel || numericId != i - 1)) {
                            qualityLevel = new QualityLevel(mediaFormat.id, mediaFormat.bitrate, mediaFormat.height, mediaFormat.width);
                        } else {
                            qualityLevel = new QualityLevel(mediaFormat.bitrate, mediaFormat.height, mediaFormat.width);
                        }
                    } catch (NumberFormatException e) {
                        // A non-numeric id starting with video/ is also left out; any other text
                        // id is passed on.
                        if (mediaFormat.id.startsWith("video/")) {
                            qualityLevel = new QualityLevel(mediaFormat.bitrate, mediaFormat.height, mediaFormat.width);
                        } else {
                            qualityLevel = new QualityLevel(mediaFormat.id, mediaFormat.bitrate, mediaFormat.height, mediaFormat.width);
                        }
                    }
                    // Stored so the selected track can still be found after sorting reorders the
                    // list.
                    qualityLevel.setTrackIndex(i);
                    qualityManager.qualityLevels.add(qualityLevel);
                }
            }
            Collections.sort(qualityManager.qualityLevels);
            Collections.reverse(qualityManager.qualityLevels);
            // After sorting into descending order, the position of the entry whose track index
            // equals the selected video track is reported as the current level. If no entry
            // matches, no levels are reported.
            for (int i = 0; i < qualityManager.qualityLevels.size(); i++) {
                if (qualityManager.qualityLevels.get(i).getTrackIndex() == qualityManager.selectedTracks[QualityManager.TYPE_VIDEO]) {
                    qualityManager.reportQualityLevels(qualityManager.qualityLevels, i);
                    break;
                }
            }
            MediaFormat[] audioMediaFormats = QualityManager.getAudioFormats(player);
            qualityManager.selectedTracks[QualityManager.TYPE_AUDIO] = qualityManager.player.getSelectedTrack(QualityManager.TYPE_AUDIO);
            // Each audio format becomes a track, and the one at the selected index is the default.
            // The group is the MIME type without its audio/ prefix, so audio/mp4 gives mp4, and
            // the language also serves as the name.
            for (int i = 0; i < audioMediaFormats.length; i++) {
                MediaFormat mediaFormat = audioMediaFormats[i];
                AudioTrack audioTrack = new AudioTrack();
                if (i == qualityManager.selectedTracks[QualityManager.TYPE_AUDIO]) {
                    audioTrack.setDefaultTrack(true);
                } else {
                    audioTrack.setDefaultTrack(false);
                }
                audioTrack.setLanguage(mediaFormat.language);

                audioTrack.setGroupId(mediaFormat.mimeType.replace("audio/", ""));
                audioTrack.setName(mediaFormat.language);
                audioTrack.setAutoSelect(true);
                qualityManager.audioTracks.add(audioTrack);
            }
            StringBuilder sb = new StringBuilder("triggerEvent('audioTracks', '");
            sb.append(escapeJs(qualityManager.providerId)).append("', ");
            // The audioTracks event carries the JSON list and the selected audio index.
            // tracksReported then stops later calls on the same manager from adding the tracks
            // again.
            qualityManager.eventBus.executeJavascript(sb.append(QualityManager.audioTracksToJson(qualityManager.audioTracks)).append(", ").append(qualityManager.selectedTracks[QualityManager.TYPE_AUDIO]).append(");").toString());
            qualityManager.tracksReported = true;
        }
    }

    @Override
    public final void onCaptionReceived(String caption) {

    }

    @Override
    public final void onSampleRangeAvailable(TimeRange sampleTimeRange) {

    }

    private static String escapeJs(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '\u2028' || c == '\u2029') {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }
}
