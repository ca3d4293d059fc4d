/*
 * Connects the IMA SDK to the player. requestAds sends a tag through the loader.
 * onAdsManagerLoaded keeps the resulting manager and releases a semaphore and a latch. startAds
 * pauses the content and, on a worker thread, waits for that release before initialising the
 * manager on the main thread. onAdEvent then turns IMA events into player JavaScript events,
 * pauses and resumes content around breaks, and after a break has the AdScheduler request the next
 * one. resetAds clears the per-request state so that the next requestAds and startAds pair starts
 * fresh.
 */
package com.longtailvideo.jwplayer.ima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.longtailvideo.jwplayer.core.PlaybackTracker;
import com.longtailvideo.jwplayer.core.PlayerBridge;
import com.longtailvideo.jwplayer.core.PlayerSettings;
import com.longtailvideo.jwplayer.core.jsinterfaces.JsEventBridge;
import com.longtailvideo.jwplayer.core.providers.ExoPlayerProvider;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.media.ads.AdvertisingException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdController implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener, AdvertisingEvents.OnBeforeCompleteListener {
    /**
     * Written by the wait thread in startAds and cleared when the manager is destroyed; it is
     * volatile because AdScheduler.playNextAd reads it, and the progress poller thread also calls
     * that method.
     */
    public volatile boolean adsReady = false;
    public PlayerBridge playerCore;
    public ImaAdController bridge;
    public AdScheduler scheduler;
    public boolean contentPaused;
    public boolean requestPending = false;
    /**
     * Counted down once when a manager loads. CuePointsTask waits on the latch it is handed, and
     * resetAds replaces this one with a fresh latch for the next request.
     */
    public CountDownLatch loadLatch = new CountDownLatch(1);
    ExoPlayerProvider provider;
    String adTagUrl;
    AdsManager adsManager;
    private Context context;
    private AdsLoader adsLoader;
    private ImaSdkFactory sdkFactory;
    private AdDisplayContainer adDisplayContainer;
    private boolean adsStarted = false;
    private Thread waitThread;
    private ViewGroup adContainer;
    /**
     * Holds no permits until onAdsManagerLoaded releases one; requestAds and resetAds replace it,
     * so each request has its own semaphore.
     */
    private Semaphore loadSemaphore = new Semaphore(0, true); // Fairness to keep things in order

    public AdController(Context context, ViewGroup adContainerView, ExoPlayerProvider provider, PlayerBridge playerBridge, JsEventBridge jsBridge, PlayerSettings playerSettings) {
        this.context = context;
        adContainer = adContainerView;
        bridge = new ImaAdController(this, playerBridge, provider, playerSettings);
        this.provider = provider;
        playerCore = playerBridge;
        // Created after bridge and provider are set, since AdScheduler's constructor copies both
        // from this controller, together with the bridge's content progress provider.
        scheduler = new AdScheduler(this, jsBridge);

        sdkFactory = ImaSdkFactory.getInstance();
        adsLoader = sdkFactory.createAdsLoader(context);
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
    }

    protected final void requestAds(String adTagUrl) {
        this.adTagUrl = adTagUrl;
        // A fresh semaphore with no permits, so a startAds for this request waits until this
        // request's manager has loaded.
        loadSemaphore = new Semaphore(0);

        // Assemble the request
        adDisplayContainer = sdkFactory.createAdDisplayContainer();
        // Ads are drawn by the bridge's ad player inside adContainer, and the content progress
        // provider lets IMA follow the content position.
        adDisplayContainer.setPlayer(bridge.adPlayer);
        adDisplayContainer.setAdContainer(adContainer);

        AdsRequest adsRequest = sdkFactory.createAdsRequest();
        adsRequest.setAdTagUrl(this.adTagUrl);
        adsRequest.setAdDisplayContainer(adDisplayContainer);
        adsRequest.setContentProgressProvider(bridge.contentProgressProvider);

        adsLoader.requestAds(adsRequest);
    }

    @Override
    public final void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        adsManager = adsManagerLoadedEvent.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);

        // These are the only signals that a manager exists. The permit wakes the startAds wait
        // thread, or lets a later acquire pass at once because permits persist; the latch frees
        // CuePointsTask.
        loadSemaphore.release();
        loadLatch.countDown();
    }

    @Override
    public final void onAdEvent(AdEvent event) {
        JSONObject jsonEvent;
        switch (event.getType()) {
            case LOADED:
                // LOADED follows adsManager.init, which startAds posts to the main thread, so the
                // loaded ad starts playing here.
                adsManager.start();
                break;
            case STARTED:
                bridge.sendAdEvent("jwplayer.events.JWPLAYER_AD_IMPRESSION", event.getAd());
                break;
            case FIRST_QUARTILE:
            case MIDPOINT:
            case THIRD_QUARTILE:
                try {
                    jsonEvent = bridge.buildBaseEvent();
                    // "duration" is filled from getBufferPosition, the same value the cue code
                    // treats as the media length.
                    jsonEvent.put("position", bridge.provider.getPosition());
                    jsonEvent.put("duration", bridge.provider.getBufferPosition());
                    bridge.playerBridge.evaluate("playerInstance.trigger(jwplayer.events.JWPLAYER_AD_TIME," + jsonEvent.toString() + ");");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case COMPLETED:
                try {
                    jsonEvent = bridge.buildBaseEvent();
                    bridge.playerBridge.evaluate("playerInstance.trigger(jwplayer.events.JWPLAYER_AD_COMPLETE," + jsonEvent.toString() + ");");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case CLICKED:
                bridge.sendAdEvent("jwplayer.events.JWPLAYER_AD_CLICK", event.getAd());
                break;
            case SKIPPED:
                bridge.sendAdEvent("jwplayer.events.JWPLAYER_AD_SKIPPED", event.getAd());
                break;
            case CONTENT_PAUSE_REQUESTED:
                // playNextAd sets adsCompleted when no break was playing, none is queued, or the
                // queued break's offset differs from the playing one's, so the content position is
                // saved only when a new break begins.
                if (bridge.adsCompleted) {
                    // Remember where the content was, so it can be resumed after the ads
                    bridge.streamUrl = bridge.provider.mediaUrl;
                    bridge.resumePositionMs = bridge.provider.getPosition();
                    // Content counts as resumable only when more than one second of it remains: at
                    // 30000 ms of 60000 it is; at 59500 it is not.
                    bridge.resumable = bridge.resumePositionMs < bridge.provider.getBufferPosition() - 1000L;
                } else {
                    // Within a run of breaks at one offset, the position saved earlier is kept and
                    // marked resumable.
                    bridge.resumable = true;
                }
                // With pauseContentOnAds, the content is deactivated for the break and reactivated
                // in CONTENT_RESUME_REQUESTED.
                if (bridge.playerSettings.pauseContentOnAds) {
                    bridge.playerBridge.setContentActive(false);
                }
                break;
            case RESUMED:
                bridge.adPlayer.resumeAd();
                break;
            case CONTENT_RESUME_REQUESTED:
                // For non-VMAP schedules, content stays paused if a postroll (-2) is playing, a
                // preroll (-1) is queued next, or the next queued break, other than a postroll,
                // has already been reached. With VMAP, content always resumes here.
                boolean play = true;
                if (!scheduler.isVmap) {
                    if (scheduler.playingAd != null && scheduler.playingAd.offsetMs == ScheduledAd.POSTROLL) {
                        play = false;
                    } else {
                        ScheduledAd queuedAd = scheduler.adQueue.peek();
                        if (queuedAd != null) {
                            if (queuedAd.offsetMs == ScheduledAd.PREROLL) {
                                play = false;
                            } else if (queuedAd.offsetMs != ScheduledAd.POSTROLL && queuedAd.offsetMs <= scheduler.playerProvider.getPosition()) {
                                play = false;
                            }
                        }
                    }
                }

                if(play) {
                    bridge.resumeContent();
                }

                // Runs whether or not content resumed above, so provider events and tracking come
                // back in either case.
                bridge.adPlaying = false;
                ExoPlayerProvider contentProvider = bridge.provider;
                contentProvider.eventsEnabled = true;
                // Restart monitoring the content if it is not running
                if (contentProvider.playbackTracker == null && contentProvider.player != null) {
                    contentProvider.playbackTracker = new PlaybackTracker(contentProvider.eventBus, contentProvider.player, contentProvider.providerId);
                    contentProvider.playbackTracker.start();
                }

                // Determine whether another ad break is due right away
                boolean prerollContentPaused = false;
                ScheduledAd nextAd;
                if (!scheduler.isVmap) {
                    nextAd = scheduler.adQueue.peek();
                    // This is the same test as above, but a queued preroll also counts, because
                    // its offset of -1 is below any position. A postroll playing with another
                    // postroll queued, or a midroll at 30000 queued at position 31000, keeps the
                    // content inactive.
                    if ((scheduler.playingAd != null && nextAd != null && scheduler.playingAd.offsetMs == ScheduledAd.POSTROLL && nextAd.offsetMs == ScheduledAd.POSTROLL)
                            || (nextAd != null && (float) scheduler.playerProvider.getPosition() >= nextAd.offsetMs && nextAd.offsetMs != ScheduledAd.POSTROLL)) {
                        prerollContentPaused = true;
                    }
                }

                if (!prerollContentPaused && bridge.playerSettings.pauseContentOnAds) {
                    bridge.playerBridge.setContentActive(true);
                }
                break;
            case ALL_ADS_COMPLETED:
                // The manager is destroyed so that the next request gets a new one, and adsReady
                // goes false so that playNextAd will call startAds again.
                if(adsManager != null) {
                    adsManager.destroy();
                    adsManager = null;
                    adsReady = false;
                }
                scheduler.adPlaying = false;
                if (!scheduler.isVmap) {
                    // The state is reset and the head's tag requested at once. requestNextAd peeks
                    // without removing, so nextAd is still the head that playNextAd will poll.
                    scheduler.controller.resetAds();
                    nextAd = scheduler.adQueue.peek();
                    if (nextAd != null) {
                        try {
                            scheduler.requestNextAd();

                            // A queued preroll plays straight away with the content paused, and a
                            // postroll run continues into the next queued break.
                            if(nextAd.offsetMs == ScheduledAd.PREROLL) { // Preroll
                                if(!scheduler.controller.adsReady)
                                {
                                    scheduler.playerProvider.pause();
                                    scheduler.playNextAd();
                                }

                            } else if(scheduler.playingAd.offsetMs == ScheduledAd.POSTROLL && !scheduler.adQueue.isEmpty()) { // The current ad break is a postroll
                                scheduler.playNextAd();
                            }
                        } catch (AdvertisingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With nothing left in the queue, the scheduler records that this item has
                        // no more ads.
                        scheduler.hasAds = false;
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public final void onAdError(AdErrorEvent adErrorEvent) {
        // Every error, from loading or from playing, is reported to the page as JWPLAYER_AD_ERROR
        // with code 1, and the content is then resumed.
        try {
            JSONObject jsonEvent = bridge.buildBaseEvent();
            jsonEvent.put("code", 1);
            bridge.playerBridge.evaluate("playerInstance.trigger(jwplayer.events.JWPLAYER_AD_ERROR, " + jsonEvent.toString() + ");");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("ImaController", "Ad Error: " + adErrorEvent.getError().getMessage());

        // If the wait thread is still blocked in acquire, the interrupt ends it there, so it
        // neither posts init nor sets adsReady for the failed request.
        if (waitThread != null) {
            waitThread.interrupt();
        }

        bridge.resumeContent();
    }

    @Override
    public final void onBeforeComplete() {
        // Tells the loader that the content has finished, which IMA needs before it plays postroll
        // ads.
        adsLoader.contentComplete();
    }

    public final void startAds() {
        // adsStarted makes repeated calls do nothing until resetAds clears it.
        if (adsStarted) {
            return;
        }

        adsStarted = true;
        provider.pause();
        contentPaused = true;

        // Stop the video from playing state
        playerCore.evaluate("var iconContainer = document.querySelector('.jw-display-icon-container');\n" +
                "var copy = iconContainer.cloneNode(true);\n" +
                "var container = document.getElementById('container');\n" +
                "container.appendChild(copy);\n" +
                "container.className = container.className.replace(/jw-state-\\S*/g, 'jw-state-buffering');\n");

        // The semaphore is captured here, so the thread waits on the one from the latest
        // requestAds; a later requestAds or resetAds swaps in a new one that this thread never
        // sees. If the manager has already loaded, the permit is waiting and acquire returns at
        // once.
        final Semaphore semaphore = loadSemaphore;
        waitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adsManager.init();
                        }
                    });

                    // adsReady is set right after init is posted, before init has run on the main
                    // thread.
                    adsReady = true;
                } catch (InterruptedException ignored) {
                }
            }
        });
        waitThread.start();
    }

    public final void resetAds() {
        adsStarted = false;
        adTagUrl = null;
        // Later loads signal these fresh objects, so a wait thread or CuePointsTask still holding
        // the old ones is not released by them.
        loadSemaphore = new Semaphore(0);
        loadLatch = new CountDownLatch(1);
        requestPending = false;

        // contentComplete and destroy are posted to the main looper, so adsManager may still be
        // set for a moment after resetAds returns.
        Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adsLoader.contentComplete();
                if (adsManager != null) {
                    adsManager.destroy();
                    adsManager = null;
                    adsReady = false;
                }
            }
        });

        bridge.resetResumeState();
    }
}
