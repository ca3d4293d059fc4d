package com.longtailvideo.jwplayer.exoplayer;

import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;

import java.util.List;

public interface QualityListener {
    /** The levels of an adaptive stream (a mutable list) and the playlist positions it plays now (null: all). */
    void onQualityLevelsLoaded(List<QualityLevel> qualityLevels, int[] selectedTrackIndexes);
}
