package com.welvivel.xivetv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivel.xivetv.R;
import com.welvivel.xivetv.VOs.VideosVO;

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
        mLoader.requestVideo(video.getVideoId());
    }

    @Override
    public void responseHandler(int responseCode, StringBuilder result) {
        mLoader.onVideoResponse(responseCode, result);
    }

    @Override
    public void onDestroyView() {
        mLoader.stop();
        super.onDestroyView();
    }
}
