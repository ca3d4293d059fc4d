/*
 * Callback from CustomScrollView with the new and old x and y scroll coordinates.
 */
package com.welvivel.xivetv.interfaces;

import com.welvivel.xivetv.customview.CustomScrollView;

public interface OnScrollViewListener {
    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy);
}
