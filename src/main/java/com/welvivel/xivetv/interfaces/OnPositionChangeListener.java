/*
 * Callback receiving an integer position and a float offset.
 */
package com.welvivel.xivetv.interfaces;

public interface OnPositionChangeListener {
	public void onPositionChanged(int pos,float positionOffset);
}
