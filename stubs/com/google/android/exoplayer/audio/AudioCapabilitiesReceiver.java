/*
 * Stand-in for ExoPlayer 1.x's AudioCapabilitiesReceiver (outside code that can't be had here). The
 * device here has no audio outputs that change, so a registered receiver reports nothing.
 */
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilitiesReceiver {
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
    }

    public void register() {
    }
}
