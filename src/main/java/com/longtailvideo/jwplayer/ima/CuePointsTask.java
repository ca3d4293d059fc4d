/*
 * Waits until the ad manager has loaded, then sends its ad cue points, in seconds, to the player.
 */
package com.longtailvideo.jwplayer.ima;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class CuePointsTask implements Runnable {
    final AdController controller;
    final CountDownLatch latch;

    public CuePointsTask(AdController controller, CountDownLatch latch) {
        this.controller = controller;
        this.latch = latch;
    }

    @Override
    public final void run() {
        try {
            // Blocks on the latch given at construction, not on the controller's current one.
            latch.await();

            List<Float> cues = controller.adsManager.getAdCuePoints();
            for (int i = 0; i < cues.size(); i++) {
                // IMA marks a postroll as -1, which is replaced with the media length in seconds,
                // so a buffer position of 120000 gives 120.
                if (cues.get(i) == -1) { // Put in the postroll cue point as the end of the video in seconds
                    cues.set(i, controller.provider.getBufferPosition() / 1000f);
                }
            }
            controller.bridge.sendCues(cues);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
