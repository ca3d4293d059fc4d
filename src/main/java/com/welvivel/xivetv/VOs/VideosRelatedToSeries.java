package com.welvivel.xivetv.VOs;

import java.util.ArrayList;

/**
 * The list starts empty. The getter returns that same list, so changes to it change this object.
 */
public class VideosRelatedToSeries {

	private ArrayList<VideosVO> videosDataArray = new ArrayList<VideosVO>();

	/**
	 * @return the videosDataArray
	 */
	public ArrayList<VideosVO> getVideosDataArray() {
		return videosDataArray;
	}

	/**
	 * @param videosDataArray the videosDataArray to set
	 */
	public void setVideosDataArray(ArrayList<VideosVO> videosDataArray) {
		this.videosDataArray = videosDataArray;
	}
}
