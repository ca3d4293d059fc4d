/* Stand-in for the Google IMA SDK 3.x (an ad service, not rebuilt here): an ad's place in its pod. */
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
    int getPodIndex();

    int getAdPosition();

    int getTotalAds();
}
