package com.longtailvideo.jwplayer.ima;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.longtailvideo.jwplayer.core.PlayerBridge;
import com.longtailvideo.jwplayer.core.PlayerSettings;
import com.longtailvideo.jwplayer.core.providers.ExoPlayerProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges IMA and the single ExoPlayerProvider: the same provider plays both ads and content, so
 * adPlaying decides which of the two progress providers reports time.
 */
public class ImaAdController {

    public final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);
    public AdController adController;
    public boolean adPlaying = false;
    /** Position of the current stream */
    public ContentProgressProvider contentProgressProvider;
    PlayerBridge playerBridge;
    ExoPlayerProvider provider;
    PlayerSettings playerSettings;
    /**
     * Used for "resuming" the primary content
     */
    String streamUrl;
    long resumePositionMs;
    /**
     * Set to true by resetResumeState; nothing in this class reads it.
     */
    boolean adsCompleted = true;
    boolean resumable = true;



    /**
     * The ad player handed to IMA.
     */
    VideoAdPlayer adPlayer;

    public ImaAdController(AdController adController, PlayerBridge bridge, ExoPlayerProvider exoPlayerProvider, PlayerSettings playerSettings) {
        this.adController = adController;
        this.playerBridge = bridge;
        this.provider = exoPlayerProvider;
        this.playerSettings = playerSettings;

        // The ad player used by the IMA ad lifecycle.
        adPlaying = false;
        resumePositionMs = 0;
        // Every method here drives the shared provider, so content playback is replaced while an
        // ad is loaded.
        adPlayer = new VideoAdPlayer() {

            @Override
            public VideoProgressUpdate getAdProgress() {
                // IMA receives VIDEO_TIME_NOT_READY until an ad has been loaded or played and the
                // buffered position is above zero.
                if (!adPlaying || provider.getBufferPosition() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                } else {
                    return new VideoProgressUpdate(provider.getPosition(), provider.getBufferPosition());
                }

            }

            /**
             * Hides the preview image and starts the ad video.
             */
            @Override
            public void playAd() {
                adPlaying = true;
                playerBridge.evaluateJavascript("document.querySelector('.jw-preview').style.display = 'none';");
                provider.playerControl.start();
            }

            @Override
            public void loadAd(String url) {
                // Set before changeSource so contentProgressProvider stops reporting content time
                // while the source switches.
                adPlaying = true;

                // Ensure that components that will watch the playerProvider for events, do not (while it is being reset).
                provider.eventsEnabled = false;

                // Release the current playback tracker, if any.
                if(provider.playbackTracker != null) {
                    // Released and nulled so the tracker of the previous source is not reused for
                    // the ad.
                    provider.playbackTracker.release();
                    provider.playbackTracker = null;
                }

                provider.changeSource(url);
            }

            @Override
            public void stopAd() {
                playerBridge.evaluateJavascript("document.querySelector('.jw-preview').style.display = '';");
                provider.stop();
            }

            @Override
            public void pauseAd() {
                provider.pause();
            }

            @Override
            public void resumeAd() {
                provider.play();
                adPlaying = true;
            }

            @Override
            public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                callbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                // Callbacks live in a plain list; adding the same callback twice keeps two
                // entries, and each remove drops one.
                callbacks.remove(videoAdPlayerCallback);
            }
        };

        contentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // This is the inverse of getAdProgress: content time is reported only while no ad
                // is playing.
                if (adPlaying || provider.getBufferPosition() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                } else {
                    return new VideoProgressUpdate(provider.getPosition(), provider.getBufferPosition());
                }
            }
        };

    }

    /**
     * Restores the primary content after the ads.
     */

    public final void resumeContent() {

        // Without a saved URL, or after resetResumeState, playback restarts on whatever source the
        // provider currently holds.
        if (streamUrl != null && resumable) {
            // Restore the content to the original source
            provider.changeSource(streamUrl);
            // Seek back to the saved position.
            provider.seek((int) resumePositionMs / 1000);

            // Keep seeking until the player has reached the saved position.
            new Thread(new Runnable() {
                // Waits one second for the new source, then re-seeks every 250 ms. The loop ends
                // only when the position reaches the saved position minus 1000 ms, or on
                // interrupt.
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);  //1000 milliseconds is one second
                        while (provider.getPosition() < resumePositionMs - 1000) {
                            provider.seek((int) resumePositionMs / 1000);
                            Thread.sleep(250);
                        }

                    } catch(InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();

        } else {
            provider.playerControl.start();
        }
    }

    /**
     * A base JSON for ad event pingbacks
     *
     * @return - A JSONObject representing the ad event.
     */
    final JSONObject buildBaseEvent() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("client", "googima");
        // adController must be non-null here; the tag is sent as adTagUrl.
        data.put("tag", adController.adTagUrl);
        return data;
    }

    /**
     * Triggers an ad event on the JavaScript player instance.
     *
     * @param action  the event to trigger.
     * @param ad      the ad the event describes.
     */
    final protected void sendAdEvent(String action, Ad ad) {
        // Only checked when assertions are enabled; otherwise a null ad fails at isLinear.
        assert ad != null : " currentAd is null!";
        try {
            JSONObject data = buildBaseEvent();
            data.put("creativetype", "video");
            data.put("linear", ad.isLinear() ? "linear" : "non-linear");
            String adPosition;
            // IMA pod index 0 is the preroll and -1 the postroll; any other index is a midroll.
            switch (ad.getAdPodInfo().getPodIndex()) {
                case 0:
                    adPosition = "pre";
                    break;
                case -1:
                    adPosition = "post";
                    break;
                default:
                    adPosition = "mid";
                    break;
            }
            data.put("adposition", adPosition);
            data.put("position", provider.getPosition());
            data.put("duration", provider.getBufferPosition());
            data.put("sequence", ad.getAdPodInfo().getAdPosition());
            data.put("podCount", ad.getAdPodInfo().getTotalAds());
            data.put("adsystem", "");
            // action is spliced in unquoted, so callers must pass a JavaScript expression, such as
            // a quoted event name.
            playerBridge.evaluateJavascript("playerInstance.trigger(" + action + ", " + data.toString() + ");");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the ad cue points on the JavaScript player instance.
     */
    final protected void sendCues(List<Float> adCues) {
        // An empty list sends nothing, so existing cues stay unchanged.
        if (adCues.size() == 0) {
            return;
        }
        try {
            JSONArray data = new JSONArray();
            for (int i = 0; i < adCues.size(); i++) {
                JSONObject time = new JSONObject();
                // Cue times are rounded to whole numbers; 12.6 becomes 13.
                time.put("begin", Math.round(adCues.get(i)));
                time.put("text", "Advertisement");
                data.put(time);
            }
            playerBridge.evaluateJavascript("playerInstance.setCues(" + data.toString() + ");");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables resuming the content and marks the ads as completed.
     */
    public final void resetResumeState() {
        // After this, resumeContent only restarts the current source and never reloads streamUrl.
        resumable = false;
        adsCompleted = true;
    }
}
