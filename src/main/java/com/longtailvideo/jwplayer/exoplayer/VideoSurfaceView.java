/*
 * Shrinks a SurfaceView's measured size to the video's width/height ratio, letterboxing it within
 * the size the parent allows.
 */
package com.longtailvideo.jwplayer.exoplayer;

import android.content.Context;
import android.view.SurfaceView;

/**
 * A SurfaceView that keeps the video's aspect ratio within the space it is given.
 */
public final class VideoSurfaceView extends SurfaceView {
    private float videoAspectRatio;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public void setVideoWidthHeightRatio(float widthHeightRatio) {
        // A relayout is requested only when the ratio actually changes.
        if (videoAspectRatio != widthHeightRatio) {
            videoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (videoAspectRatio > 0 && width > 0 && height > 0) {
            // A measure too wide for the ratio loses width, otherwise height: at 1000×500 with
            // ratio 16/9 (about 1.778), 1000 > 888.9, so width becomes 888. A ratio of 0 or an
            // empty measure keeps the size as measured.
            if (width > height * videoAspectRatio) {
                width = (int) (height * videoAspectRatio);
            } else {
                height = (int) (width / videoAspectRatio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
