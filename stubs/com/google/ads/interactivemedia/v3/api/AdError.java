/* Stand-in for the Google IMA SDK 3.x (an ad service, not rebuilt here): an ad error. */
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    AdError(String message) {
        super(message);
    }
}
