/*
 * Callback for a back-button press, taking nothing and returning nothing.
 */
package com.welvivel.xivetv.interfaces;

public interface OnBackPressedListener {
	public void onBackPressed();
}
