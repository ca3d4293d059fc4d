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
import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.model.ResponseCode;
import com.welvivel.xivetv.model.UrlService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Plays a video in the SDK's player, for VideoPlayerActivity, MobileVideoPlayerFragment and the
 * tablet's VideoPlayerFragment: the reply to video/{id} gives the cdnId, the media feed at
 * UrlService.GET_MEDIA_BREAK_AD + cdnId gives the playlist item (its media file and its ad
 * breaks), and a JWPlayerView in the container plays it. A later video plays in the same player.
 */
public class PlayerLoader {
    private final Activity mActivity;
    private final ViewGroup mContainer;
    private final TextView mTitle;
    private JWPlayerView mPlayer;
    /** The last video/{id} request: a newer one cancels it, so an older reply never lands. */
    private AsyncTaskService mVideoRequest;

    public PlayerLoader(Activity activity, ViewGroup container, TextView title) {
        mActivity = activity;
        mContainer = container;
        mTitle = title;
    }

    /** Asks for video/{id}; the activity's listener hands the reply to onVideoResponse. */
    public void requestVideo(int videoId) {
        // Runs on the thread pool so this request does not queue behind the serial executor that
        // plain execute() uses for the other requests.
        if (mVideoRequest != null) {
            mVideoRequest.cancel(false);
        }
        mVideoRequest = new AsyncTaskService(mActivity, UrlService.GET_VIDEO + "/" + videoId, ResponseCode.GET_VIDEOS,
                AsyncTaskService.MODE.GET);
        mVideoRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject());
    }

    /** A reply for the screen: the one to video/{id} plays its video; an error reply shows the server's message and plays nothing. */
    public void onVideoResponse(int responseCode, StringBuilder result) {
        if (responseCode != ResponseCode.GET_VIDEOS) {
            return;
        }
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
        return (MainControllerApplication) mActivity.getApplication();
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
            } else if (!mActivity.isFinishing()) {
                play(item);
            }
        }
    }

    private void play(PlaylistItem item) {
        mTitle.setText(item.getTitle());
        if (mPlayer == null) {
            PlayerConfig config = new PlayerConfig();
            config.setFile(item.getFile());
            config.setImage(item.getImage());
            config.setAutostart(true);
            config.setPlaylist(Collections.singletonList(item));
            // An ad controller for every player, so that a later video's breaks reach its schedule.
            config.setAdvertising(new Advertising("googima", item.getAdSchedule()));
            mPlayer = new JWPlayerView(mActivity, config);
            // below what the container shows over the video, such as the tablet's title
            mContainer.addView(mPlayer, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mPlayer.load(item);
            mPlayer.play();
        }
    }

    /** Stops the player, as when its screen is left. */
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.provider.stop();
        }
    }
}
