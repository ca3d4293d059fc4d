/* Stand-in for ExoPlayer 1.x's TimeRange (outside code that can't be had here): only used as a type. */
package com.google.android.exoplayer;

public interface TimeRange {
}
