/* Stand-in for the Google IMA SDK 3.x (an ad service, not rebuilt here): an ad; the stand-in's managers hold none. */
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    boolean isLinear();

    AdPodInfo getAdPodInfo();
}
