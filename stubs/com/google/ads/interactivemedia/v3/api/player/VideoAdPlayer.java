/* Stand-in for the Google IMA SDK 3.x (an ad service, not rebuilt here): the player that the app hands IMA to play ads on. */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    interface VideoAdPlayerCallback {
        void onPlay();

        void onEnded();

        void onError();
    }

    VideoProgressUpdate getAdProgress();

    void playAd();

    void loadAd(String url);

    void stopAd();

    void pauseAd();

    void resumeAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);
}
