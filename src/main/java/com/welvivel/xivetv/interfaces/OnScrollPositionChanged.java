/*
 * Callback receiving a new integer scroll position to apply.
 */
package com.welvivel.xivetv.interfaces;

public interface OnScrollPositionChanged {
	public void updateScrollPosition(int scrollPosition);
}
