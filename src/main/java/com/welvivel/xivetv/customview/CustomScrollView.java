/*
 * Passes each scroll-position change of this ScrollView to one optional listener, after the
 * superclass has handled it.
 */
package com.welvivel.xivetv.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.welvivel.xivetv.interfaces.OnScrollViewListener;

/**
 * A ScrollView that tells its listener of every scroll.
 */
public class CustomScrollView extends ScrollView {
    private OnScrollViewListener listener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setOnScrollViewListener(OnScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The super call runs first, so the view's scroll state is already updated when the
        // listener gets the new offsets.
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener != null) {
            listener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
