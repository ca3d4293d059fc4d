/*
 * Adds a fixed intercept prefix to relative URLs before the configuration reaches the web player,
 * and strips it again from playlist items and captions. Absolute http and https URLs and nulls
 * pass through unchanged both ways.
 */
package com.longtailvideo.jwplayer.utils;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

public final class UrlInterceptor {
    /**
     * Prefixes the file, image, logo file, logo link, each playlist item image and each caption
     * file; the reverse methods restore only item images and caption files.
     */
    public static void interceptConfigUrls(PlayerConfig config) {
        config.setFile(toInterceptUrl(config.getFile()));
        config.setImage(toInterceptUrl(config.getImage()));
        config.setLogoFile(toInterceptUrl(config.getLogoFile()));
        config.setLogoLink(toInterceptUrl(config.getLogoLink()));

        List<PlaylistItem> playlist = config.getPlaylist();

        if (playlist != null) {
            for (PlaylistItem playlistItem : playlist) {
                playlistItem.setImage(toInterceptUrl(playlistItem.getImage()));

                List<Caption> captions = playlistItem.getTracks();

                if (captions != null) {
                    for (Caption captionItem : captions) {
                        captionItem.setFile(toInterceptUrl(captionItem.getFile()));
                    }
                }
            }
        }
    }

    /**
     * Removes the prefix from each caption's file; the list itself must be non-null.
     */
    public static void interceptCaptionUrls(List<Caption> captions) {
        for (Caption captionItem : captions) {
            captionItem.setFile(fromInterceptUrl(captionItem.getFile()));
        }
    }

    public static void interceptItemUrls(PlaylistItem playlistItem) {
        playlistItem.setImage(fromInterceptUrl(playlistItem.getImage()));

        List<Caption> captions = playlistItem.getTracks();

        if (captions != null) {
            UrlInterceptor.interceptCaptionUrls(captions);
        }
    }

    private static String toInterceptUrl(String url) {
        return (url == null || url.startsWith("http://") || url.startsWith("https://")) ? url : ("http://intercept.jw/" + url);
    }

    /**
     * The prefix is exactly 20 characters, so "a.vtt" prefixed by toInterceptUrl comes back as
     * "a.vtt"; any URL lacking the prefix is returned as is.
     */
    private static String fromInterceptUrl(String url) {
        return (url == null || !url.startsWith("http://intercept.jw/")) ? url : url.substring(20);
    }
}
