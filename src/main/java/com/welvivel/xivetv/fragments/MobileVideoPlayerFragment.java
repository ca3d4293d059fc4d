package com.welvivel.xivetv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivel.xivetv.R;
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.model.ResponseCode;
import com.welvivel.xivetv.model.UrlService;

import org.json.JSONObject;

/**
 * The phone's player screen (tag "videoFrag"): plays the video of its "data" argument, and the
 * next one given to updateVideo, in the same player. MainActivityPhone routes the video/{id}
 * reply here.
 */
public class MobileVideoPlayerFragment extends BaseFragmentMobile {
    private TextView mTitle;
    private PlayerLoader mLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_player, container, false);
        mTitle = (TextView) view.findViewById(R.id.player_title);
        mLoader = new PlayerLoader(getActivity(), (ViewGroup) view.findViewById(R.id.player_container), mTitle);
        updateVideo((VideosVO) getArguments().get("data"), false);
        return view;
    }

    public void updateVideo(VideosVO video, boolean flag) {
        mTitle.setText(video.getTitle());
        new AsyncTaskService(getActivity(), UrlService.GET_VIDEO + "/" + video.getVideoId(), ResponseCode.GET_VIDEOS,
                AsyncTaskService.MODE.GET).execute(new JSONObject());
    }

    public PlayerLoader getLoader() {
        return mLoader;
    }

    @Override
    public void responseHandler(int responseCode, StringBuilder result) {
        if (responseCode == ResponseCode.GET_VIDEOS) {
            mLoader.onVideoDetails(result);
        }
    }

    @Override
    public void onDestroyView() {
        mLoader.stop();
        super.onDestroyView();
    }
}
