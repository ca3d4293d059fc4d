package com.welvivel.xivetv.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.media.ads.Advertising;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.welvivel.xivetv.MainControllerApplication;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.model.UrlService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Plays a video in the SDK's player, for VideoPlayerActivity and MobileVideoPlayerFragment: the
 * reply to video/{id} gives the cdnId, the media feed at UrlService.GET_MEDIA_BREAK_AD + cdnId
 * gives the playlist item (its media file and its ad breaks), and a JWPlayerView in the container
 * plays it. A later video plays in the same player.
 */
public class PlayerLoader {
    private final Activity activity;
    private final ViewGroup container;
    private final TextView title;
    private JWPlayerView player;

    public PlayerLoader(Activity activity, ViewGroup container, TextView title) {
        this.activity = activity;
        this.container = container;
        this.title = title;
    }

    public JWPlayerView getPlayer() {
        return player;
    }

    /** The reply to video/{id} (code 6); an error reply shows the server's message and plays nothing. */
    public void onVideoDetails(StringBuilder result) {
        try {
            JSONObject response = new JSONObject(result.toString());
            if (response.getInt("responseCode") != 200) {
                app().showError(response.getString("responseMessage"), R.color.error);
                return;
            }
            JSONObject data = response.getJSONObject("responseData");
            Log.d("PlayerLoader", "cdnId " + data.getString("cdnId") + ", playerId " + data.optString("playerId"));
            new FeedTask().execute(UrlService.GET_MEDIA_BREAK_AD + data.getString("cdnId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MainControllerApplication app() {
        return (MainControllerApplication) activity.getApplication();
    }

    /** Fetches a media feed ({"playlist": [item, …]}) and plays its first item. */
    private final class FeedTask extends AsyncTask<String, Void, PlaylistItem> {
        private String error;

        @Override
        protected PlaylistItem doInBackground(String... urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        error = "The video could not be loaded (" + connection.getResponseCode() + ").";
                        return null;
                    }
                    StringBuilder feed = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        feed.append(line);
                    }
                    reader.close();
                    return PlaylistItem.parseJson(new JSONObject(feed.toString()).getJSONArray("playlist").getJSONObject(0));
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                error = "The video could not be loaded.";
                return null;
            }
        }

        @Override
        protected void onPostExecute(PlaylistItem item) {
            if (item == null) {
                app().showError(error, R.color.error);
            } else if (!activity.isFinishing()) {
                play(item);
            }
        }
    }

    private void play(PlaylistItem item) {
        title.setText(item.getTitle());
        if (player == null) {
            PlayerConfig config = new PlayerConfig();
            config.setFile(item.getFile());
            config.setImage(item.getImage());
            config.setAutostart(true);
            config.setPlaylist(Collections.singletonList(item));
            if (item.getAdSchedule() != null && !item.getAdSchedule().isEmpty()) {
                config.setAdvertising(new Advertising("googima", item.getAdSchedule()));
            }
            player = new JWPlayerView(activity, config);
            container.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            player.load(item);
            player.play();
        }
    }

    /** Stops the player, as when its screen is left. */
    public void stop() {
        if (player != null) {
            player.stop();
            player.provider.stop();
        }
    }
}
