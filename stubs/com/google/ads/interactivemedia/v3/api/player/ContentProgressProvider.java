/* Stand-in for the Google IMA SDK 3.x (an ad service, not rebuilt here): reports the content's progress to IMA. */
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
