/*
 * Holds one player's quality levels, audio tracks and the selected track per renderer type, and
 * reports them to the page by running triggerEvent scripts through the PlayerBridge with the
 * provider id. selectTrack is the path for a selection: it updates selectedTracks, tells the
 * ExoPlayerWrapper, then fires the matching event. selectTrack checks its index against
 * qualityLevels or audioTracks, so those lists must hold the choices before a selection is made.
 * The static helpers read the available MediaFormats straight from the wrapper's ExoPlayer.
 */
package com.longtailvideo.jwplayer.exoplayer;

import com.google.android.exoplayer.MediaFormat;
import com.longtailvideo.jwplayer.core.PlayerBridge;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.utils.JsonListUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The quality levels and audio tracks of one player, and the tracks selected in it; reports them
 * to the page as the provider's 'levels', 'levelsChanged' and 'audioTrackChanged' events.
 */
public final class QualityManager {
    public static final int TYPE_VIDEO = ExoPlayerWrapper.TYPE_VIDEO;
    public static final int TYPE_AUDIO = ExoPlayerWrapper.TYPE_AUDIO;

    public ExoPlayerWrapper player;
    public PlayerBridge eventBus;
    public String providerId;
    public boolean tracksReported;
    /**
     * Indexed by TYPE_VIDEO and TYPE_AUDIO, which must therefore be 0 or 1; both types start at
     * track 0.
     */
    public int[] selectedTracks = new int[] {0, 0};
    public List<QualityLevel> qualityLevels = new ArrayList<>();
    public LinkedList<AudioTrack> audioTracks = new LinkedList<>();

    public QualityManager(ExoPlayerWrapper player, PlayerBridge eventBus, String providerId) {
        this.player = player;
        this.eventBus = eventBus;
        this.providerId = providerId;
    }

    public static MediaFormat[] getVideoFormats(ExoPlayerWrapper player) {
        return getFormats(player, TYPE_VIDEO);
    }

    public static MediaFormat[] getAudioFormats(ExoPlayerWrapper player) {
        return getFormats(player, TYPE_AUDIO);
    }

    private static MediaFormat[] getFormats(ExoPlayerWrapper player, int rendererType) {
        // The array is sized by the renderer's track count, so a renderer with no tracks gives an
        // empty array.
        MediaFormat[] formats = new MediaFormat[player.exoPlayer.getTrackCount(rendererType)];
        for (int i = 0; i < formats.length; i++) {
            formats[i] = player.exoPlayer.getTrackFormat(rendererType, i);
        }
        return formats;
    }

    public static JSONArray audioTracksToJson(LinkedList<AudioTrack> tracks) {
        return JsonListUtils.toJsonArray(tracks);
    }

    public void reportQualityLevels(List<QualityLevel> levels, int currentIndex) {
        // JSONObject.quote wraps the provider id in escaped double quotes so it forms a valid
        // string literal in the script, e.g. triggerEvent('levels', "p1", [...], 2);.
        eventBus.executeJavascript("triggerEvent('levels', " + JSONObject.quote(providerId) + ", "
                + JsonListUtils.toJsonArray(levels) + ", " + currentIndex + ");");
    }

    public void reportQualityChange(List<QualityLevel> levels, int index) {
        eventBus.executeJavascript("triggerEvent('levelsChanged', " + JSONObject.quote(providerId) + ", " + index + ");");
    }

    /**
     * Video: index is a position in qualityLevels, whose track is selected. Audio: index is the
     * track index.
     */
    public void selectTrack(int type, int index) {
        if (type == TYPE_VIDEO) {
            // An out-of-range position is ignored without selecting or reporting anything.
            if (index < 0 || index >= qualityLevels.size()) {
                return;
            }
            // The player receives the level's track index, while the page is told the list
            // position.
            selectedTracks[TYPE_VIDEO] = qualityLevels.get(index).getTrackIndex();
            player.setSelectedTrack(TYPE_VIDEO, selectedTracks[TYPE_VIDEO]);
            reportQualityChange(qualityLevels, index);
        } else {
            if (index < 0 || index >= audioTracks.size()) {
                return;
            }
            // For audio the index is used as the track index unchanged, checked only against the
            // size of audioTracks.
            selectedTracks[TYPE_AUDIO] = index;
            player.setSelectedTrack(TYPE_AUDIO, index);
            eventBus.executeJavascript("triggerEvent('audioTrackChanged', " + JSONObject.quote(providerId) + ", " + index + ");");
        }
    }
}
