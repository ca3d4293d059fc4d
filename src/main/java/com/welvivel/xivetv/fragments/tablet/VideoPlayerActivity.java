/*
 * Full-screen activity that shows the video's title at once and leaves loading and playback to a
 * PlayerLoader over its player container. The loader's request reports back through this
 * activity's OnServiceResponseListener methods, and onServiceResponse passes each reply on to the
 * loader.
 */
package com.welvivel.xivetv.fragments.tablet;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.welvivel.xivetv.R;
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.fragments.PlayerLoader;
import com.welvivel.xivetv.interfaces.OnServiceResponseListener;
import com.welvivel.xivetv.utils.Utility;

/**
 * Plays the VideosVO of the extra "data" (its id is enough) full screen; back stops the player and
 * leaves.
 */
public class VideoPlayerActivity extends FragmentActivity implements OnServiceResponseListener {
    private PlayerLoader mLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tablets lock to sensor landscape and phones to sensor portrait.
        setRequestedOrientation(Utility.isTablet(getApplicationContext())
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setContentView(R.layout.video_player);
        // Only the title and the video id are read from the extra.
        VideosVO video = getIntent().getParcelableExtra("data");
        TextView title = (TextView) findViewById(R.id.player_title);
        title.setText(video.getTitle());
        mLoader = new PlayerLoader(this, (ViewGroup) findViewById(R.id.player_container), title);
        mLoader.requestVideo(video.getVideoId());
    }

    @Override
    public void onServiceResponse(StringBuilder response, int responseCode) {
        mLoader.onVideoResponse(responseCode, response);
    }

    @Override
    public void onServiceError() {
    }

    @Override
    public void onBackPressed() {
        // The player is stopped before super.onBackPressed finishes the activity, so playback ends
        // with the screen.
        mLoader.stop();
        super.onBackPressed();
    }
}
