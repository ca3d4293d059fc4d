package com.longtailvideo.jwplayer.ima;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.longtailvideo.jwplayer.core.providers.ExoPlayerProvider;
import com.longtailvideo.jwplayer.core.jsinterfaces.JsEventBridge;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.Advertising;
import com.longtailvideo.jwplayer.media.ads.AdvertisingBase;
import com.longtailvideo.jwplayer.media.ads.AdvertisingException;
import com.longtailvideo.jwplayer.media.ads.VMAPAdvertising;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Class controlling the ad schedule
 */

public final class AdScheduler implements AdvertisingEvents.OnAdCompleteListener, AdvertisingEvents.OnAdErrorListener, AdvertisingEvents.OnBeforeCompleteListener, VideoPlayerEvents.OnPlaylistItemListener {
    public AdController controller;
    public boolean scheduled = false;
    public boolean adRequested = false;
    public boolean hasAds = false;
    public int playlistIndex = -1;
    public ImaAdController bridge;
    public List<PlaylistItem> playlistItems;
    public AdvertisingBase advertising;
    /**
     * Pending breaks in play order. offsetMs is -1 for a preroll, -2 for a postroll, and otherwise
     * the content position in ms. The head is the next break to request and play.
     */
    public ConcurrentLinkedQueue<ScheduledAd> adQueue = new ConcurrentLinkedQueue<>();
    public boolean isVmap = false;
    /**
     * Percentage breaks wait here until the duration is known; reorderAds resolves them and merges
     * them into adQueue.
     */
    public ArrayList<ScheduledAd> percentAds = new ArrayList<>();
    public ContentProgressProvider progressProvider;
    public ProgressPoller progressPoller;
    ScheduledAd playingAd;
    ExoPlayerProvider playerProvider;
    /**
     * Volatile because ProgressPoller and the listener callbacks run on different threads.
     */
    volatile boolean adPlaying = false;
    private boolean errored = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdScheduler(AdController controller, JsEventBridge eventBridge) {
        this.controller = controller;
        this.bridge = this.controller.bridge;
        this.playerProvider = this.controller.provider;
        this.progressProvider = this.bridge.contentProgressProvider;

        eventBridge.addBeforeCompleteListener(this);
        eventBridge.addPlaylistItemListener(this);
        eventBridge.addAdCompleteListener(this);
        eventBridge.addAdErrorListener(this);
    }

    /**
     * Resets the controller and requests the queue head's tag; the head stays queued until
     * playNextAd polls it. VMAP uses one tag for the whole schedule, and a VAST Advertising object
     * in VMAP mode throws.
     */
    final void requestNextAd() {
        errored = false;
        controller.resetAds();
        if (!isVmap) {
            ScheduledAd ad = adQueue.peek();
            if (ad != null) {
                // Only the first tag of the break is requested.
                String adTag = ad.adBreak.getAd().getTag().get(0);
                controller.requestAds(adTag);
                adRequested = true;
            }
        } else {
            if (advertising instanceof Advertising) {
                throw new AdvertisingException("You are not supposed to mix VAST & VMAP advertisements!");
            } else if (advertising != null && advertising instanceof VMAPAdvertising) {
                controller.requestAds(((VMAPAdvertising) advertising).getTag());
                adRequested = true;
            }
        }
    }

    /** Publishes the cue points of the ad schedule */
    public final void publishSchedule() {
        // Cues are in seconds: a preroll is 0, a postroll is the buffer position (120 000 ms gives
        // 120.0), and other breaks are offset/1000.
        List<Float> adCues = new ArrayList<>();
        for (ScheduledAd ad : adQueue) {
            if(ad.offsetMs == ScheduledAd.PREROLL) {
                adCues.add(0f); // Preroll
            } else if(ad.offsetMs == ScheduledAd.POSTROLL) {
                float duration = playerProvider.getBufferPosition() / 1000f;
                adCues.add(duration); // Postroll
            } else {
                adCues.add(ad.offsetMs / 1000f); // Midroll, etc.
            }
        }
        bridge.sendCues(adCues);
        scheduled = true;
    }

    /** Once the duration is known, resolves the waiting percentage breaks into the queue; says whether it did. */
    public final boolean resolvePercentages() {
        if (percentAds.isEmpty() || playerProvider.getBufferPosition() <= 0) {
            return false;
        }
        reorderAds();
        return true;
    }

    /** Reorders the ads by offset */
    public final void reorderAds() {
        // Resolve ad percentages
        for (int i = 0; i < percentAds.size(); i++) {
            percentAds.get(i).resolveOffset(playerProvider.getBufferPosition());
        }

        ScheduledAd head = adQueue.peek();
        // Put the preroll and postrolls in their own place in order
        ArrayList<ScheduledAd> adbreaks = sortByOffset(new ArrayList<>(adQueue));

        // Put percentage ads in the mix, in order
        percentAds = sortByOffset(percentAds);
        adQueue = mergeAds(adbreaks, percentAds);

        percentAds.clear();

        // A break merged in front of the requested head needs its own tag, unless a break is playing
        if (!adRequested || (!adPlaying && adQueue.peek() != head)) {
            try {
                requestNextAd();
            } catch (AdvertisingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Insertion sort. An ad goes before the first entry with an equal or larger offset, or before a
     * postroll. A -2 entry is appended where it arrives, without comparison.
     */
    private static ArrayList<ScheduledAd> sortByOffset(List<ScheduledAd> list) {
        ArrayList<ScheduledAd> result = new ArrayList<>();
        for (ScheduledAd ad : list) {
            if (result.isEmpty() || ad.offsetMs == ScheduledAd.POSTROLL) {
                result.add(ad);
            } else {
                boolean inserted = false;
                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i).offsetMs == ScheduledAd.POSTROLL || ad.offsetMs <= result.get(i).offsetMs) {
                        result.add(i, ad);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    result.add(ad);
                }
            }
        }
        return result;
    }

    /**
     * Merges two sorted lists, and each pass adds exactly one ad. On equal offsets, or when the
     * break is a preroll, the entry from adBreaks goes first. For example, [-1, 30000] and [15000]
     * give [-1, 15000, 30000].
     */
    private static ConcurrentLinkedQueue<ScheduledAd> mergeAds(List<ScheduledAd> adBreaks, List<ScheduledAd> percentageAds) {
        ConcurrentLinkedQueue<ScheduledAd> result = new ConcurrentLinkedQueue<>();
        int breakIndex = 0;
        int percentIndex = 0;
        for (int i = 0; i < adBreaks.size() + percentageAds.size(); i++) {
            // Merge percentage ads back into the original array
            if (breakIndex < adBreaks.size() && percentIndex < percentageAds.size()) {
                ScheduledAd tryAd = adBreaks.get(breakIndex);
                ScheduledAd percentage = percentageAds.get(percentIndex);

                // If the current adbreak is a preroll or the ad is not after the percentage ad (a
                // postroll is after every percentage ad)
                if (tryAd.offsetMs == ScheduledAd.PREROLL || (tryAd.offsetMs != ScheduledAd.POSTROLL && (tryAd.offsetMs < percentage.offsetMs || tryAd.offsetMs == percentage.offsetMs))) {
                    result.add(tryAd);
                    breakIndex++;
                }
                // If the percentage ad is before the next adbreak
                else if (percentage.offsetMs == ScheduledAd.PREROLL || tryAd.offsetMs == ScheduledAd.POSTROLL || tryAd.offsetMs > percentage.offsetMs) {
                    result.add(percentage);
                    percentIndex++;
                }
            } else if (breakIndex < adBreaks.size()) {
                result.add(adBreaks.get(breakIndex));
                breakIndex++;
            } else if (percentIndex < percentageAds.size()) {
                result.add(percentageAds.get(percentIndex));
                percentIndex++;
            }
        }
        return result;
    }

    /** Starts ad playback **/
    final synchronized void playNextAd() {
        if (adPlaying || errored) {
            return;
        }

        ScheduledAd next = adQueue.peek();
        if (playingAd == null || next == null || playingAd.offsetMs != next.offsetMs) {
            bridge.adsCompleted = true;
        } else {
            bridge.adsCompleted = false;
        }

        adPlaying = true;

        if (!controller.adsReady) {
            // The head leaves the queue only when startAds is triggered here, and before it, so
            // the break's events see the next break.
            playingAd = adQueue.poll();
            controller.startAds();
        }
    }

    @Override
    public final void onPlaylistItem(int index, PlaylistItem item) {
        playlistIndex = index;
        // Each playlist item rebuilds the queue from its own schedule and publishes its own cues.
        adQueue.clear();
        scheduled = false;
        if (playlistItems != null) {
            if (playlistItems.get(playlistIndex).getAdSchedule() != null && playlistItems.get(playlistIndex).getAdSchedule().size() > 0) {
                hasAds = true;
                playingAd = null;
                bridge.resetResumeState();
            } else if (!isVmap) {
                hasAds = false;
            }
        }

        try {
            if (!hasAds || !adQueue.isEmpty()) {
                return;
            } else if (isVmap) {
                requestNextAd();
                return;
            }

            ArrayList<ScheduledAd> adbreaks = new ArrayList<>();
            if (playlistItems != null) {
                for (AdBreak adBreak : playlistItems.get(playlistIndex).getAdSchedule()) {
                    ScheduledAd scheduledAd = new ScheduledAd(adBreak);
                    // A percentage offset cannot resolve before the duration is known.
                    if (scheduledAd.adBreak.getOffset().contains("%")) {
                        // Resolve percentage ads after the media duration is retrieved
                        percentAds.add(scheduledAd);
                    } else {
                        scheduledAd.resolveOffset(playerProvider.getBufferPosition());

                        // Keeps adbreaks sorted. A postroll goes to the end, and any other break
                        // goes before the first postroll or the first with an equal or larger
                        // offset. For example, adding 30000 to [-1, 60000, -2] gives
                        // [-1, 30000, 60000, -2].
                        if (adbreaks.isEmpty()) {
                            adbreaks.add(scheduledAd);
                        } else {
                            boolean placed = false;
                            for (int i = 0; i < adbreaks.size(); i++) {
                                if (scheduledAd.offsetMs == ScheduledAd.POSTROLL) {
                                    adbreaks.add(adbreaks.size(), scheduledAd);
                                    placed = true;
                                    break;
                                }

                                if (adbreaks.get(i).offsetMs == ScheduledAd.POSTROLL || adbreaks.get(i).offsetMs >= scheduledAd.offsetMs) {
                                    // Place preroll and midroll ads
                                    adbreaks.add(i, scheduledAd);
                                    placed = true;
                                    break;
                                }
                            }
                            if (!placed) {
                                adbreaks.add(scheduledAd);
                            }
                        }
                    }
                }
            }

            adQueue = new ConcurrentLinkedQueue<>(adbreaks);
            // Request the next ad if there is one in the queue
            requestNextAd();
            return;
        } catch (AdvertisingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onBeforeComplete() {
        // Starts a queued postroll before content completes.
        if (hasAds && !adQueue.isEmpty()) {
            ScheduledAd ad = adQueue.peek();
            if (ad != null && ad.offsetMs == ScheduledAd.POSTROLL) {
                playNextAd();
            }
        }
    }

    @Override
    public final void onAdComplete(String tag) {
        adPlaying = false;
        // Clearing adRequested lets reorderAds issue a new request.
        adRequested = false;
    }

    @Override
    public final void onAdError(String tag, String message) {
        // The failed break is dropped and the next one is requested. A break that was playing
        // has already left the queue in playNextAd.
        if (!adPlaying) {
            adQueue.poll();
        }
        adPlaying = false;
        adRequested = false;
        errored = true;
        requestNextAd();
    }

    /**
     * Every 500 ms while breaks remain, plays the head once its offset is reached, and once the
     * duration is known has percentage breaks resolved and the cues published again on the main
     * thread. Postrolls are left to onBeforeComplete.
     */
    public final class ProgressPoller extends Thread {
        @Override
        public void run() {
            try {
                while (!adQueue.isEmpty() || !percentAds.isEmpty()) {
                    if (!percentAds.isEmpty()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (resolvePercentages()) {
                                    publishSchedule();
                                }
                            }
                        });
                    }
                    VideoProgressUpdate progress = progressProvider.getContentProgress();
                    if (progress != VideoProgressUpdate.VIDEO_TIME_NOT_READY) {
                        ScheduledAd nextAd = adQueue.peek();
                        // currentTime is truncated to whole seconds before scaling, so 14.9 s
                        // counts as 14 000 ms.
                        if (nextAd != null && (float) ((long) progress.getCurrentTime() * 1000L) >= nextAd.offsetMs && nextAd.offsetMs != ScheduledAd.POSTROLL) {
                            playNextAd();
                        }
                    }
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                Log.e("ImaScheduler", "AdScheduler interrupted!");
            }
        }
    }
}
