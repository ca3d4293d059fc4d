/*
 * Groups the callback interfaces for content events as nested types with one method each, so a
 * listener implements only those it needs. Play, pause, buffer and idle receive the PlayerState
 * the player left. The rest carry new data, such as lists of quality levels, audio tracks or
 * captions, or an int for the current quality, track or caption.
 */
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.meta.Metadata;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

/**
 * Listeners of the player's events. Times are in ms.
 */
public final class VideoPlayerEvents {
    public interface OnSetupErrorListener {
        void onSetupError(String message);
    }

    public interface OnPlaylistListener {
        void onPlaylist(List<PlaylistItem> playlist);
    }

    public interface OnPlaylistItemListener {
        void onPlaylistItem(int index, PlaylistItem item);
    }

    public interface OnPlayListener {
        void onPlay(PlayerState oldState);
    }

    public interface OnPauseListener {
        void onPause(PlayerState oldState);
    }

    public interface OnBufferListener {
        void onBuffer(PlayerState oldState);
    }

    public interface OnIdleListener {
        void onIdle(PlayerState oldState);
    }

    public interface OnErrorListener {
        void onError(String message);
    }

    public interface OnSeekListener {
        void onSeek(int position, int offset);
    }

    /**
     * Both values are in ms here, while PlaybackTracker sends the page seconds, dividing by 1000.
     */
    public interface OnTimeListener {
        void onTime(long positionMs, long durationMs);
    }

    /**
     * JWPlayerView calls each registered listener with the new fullscreen flag and skips null
     * entries.
     */
    public interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    public interface OnQualityLevelsListener {
        void onQualityLevels(List<QualityLevel> levels);
    }

    public interface OnQualityChangeListener {
        void onQualityChange(int currentQuality);
    }

    public interface OnAudioTracksListener {
        void onAudioTracks(List<AudioTrack> tracks);
    }

    public interface OnAudioTrackChangeListener {
        void onAudioTrackChange(int currentTrack);
    }

    public interface OnCaptionsListListener {
        void onCaptionsList(List<Caption> captions);
    }

    public interface OnCaptionsChangeListener {
        void onCaptionsChange(int track, List<Caption> tracks);
    }

    public interface OnMetaListener {
        void onMeta(Metadata metadata);
    }

    public interface OnPlaylistCompleteListener {
        void onPlaylistComplete();
    }

    public interface OnCompleteListener {
        void onComplete();
    }
}
