/*
 * Supplies cells for a flat list of videos, each showing a Glide-loaded thumbnail, a title and the
 * duration, sized as a 16:9 quarter-screen tile. getView recycles cells through a ViewHolder,
 * rebinds them to the video at the position, and attaches a touch listener that starts the player
 * activity when the finger lifts.
 */
package com.welvivel.xivetv.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.fragments.tablet.VideoPlayerActivity;

import java.util.ArrayList;

public class CollectionVideosAdaper extends BaseAdapter {
	private final Context context;
	private ArrayList<VideosVO> data = new ArrayList<VideosVO>();
	private final AbsListView.LayoutParams params;

	public CollectionVideosAdaper(Context context, int layoutResourceId, ArrayList<VideosVO> data) {
		super();
		this.context = context;
		this.data = data;
		int width = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
		// Four 16:9 tiles per row, separated by 15dp gaps
		int mWidth = (width - (5 * px)) / 4;
		// AbsListView params because the cells are direct children of the adapter view. One
		// instance serves every cell, for example 282×158 px on a 1280px-wide, density-2 screen.
		params = new AbsListView.LayoutParams(mWidth, (int) ((mWidth / 16.0f) * 9));
		
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.item_gallery_series, parent, false);

			holder = new ViewHolder();
			holder.image = (ImageView) row.findViewById(R.id.image);
			holder.title = (TextView) row.findViewById(R.id.title);
			holder.seriesCount = (TextView) row.findViewById(R.id.series_count);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		final VideosVO item = data.get(position);
		Glide.with(context).load(item.getImageUrl()).into(holder.image);
		holder.title.setText(item.getTitle());
		holder.seriesCount.setText(item.getDuration());
		// Applied on every bind, so both new and recycled cells take the computed size whatever
		// the layout file declares.
		row.setLayoutParams(params);
		// A fresh listener per bind ties the recycled cell to the video now at this position.
		row.setOnTouchListener(new VideoOnTouchListener(item));
		return row;
	}

	private class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView seriesCount;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class VideoOnTouchListener implements View.OnTouchListener {

		final VideosVO videoObj;

		public VideoOnTouchListener(VideosVO videoObj) {
			this.videoObj = videoObj;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Returning true on ACTION_DOWN claims the gesture so the matching ACTION_UP reaches
			// this listener. Every other action returns false.
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_UP:
				// touch up code
				showVideo(videoObj);
				return true;
			}

			return false;
		}

	}
	/**
	 * Starts the player activity with the tapped video as the "data" extra.
	 */
	private void showVideo(VideosVO videoObj) {
		Bundle args = new Bundle();
		args.putParcelable("data", videoObj);
		Intent i = new Intent(context,VideoPlayerActivity.class);
		i.putExtra("data", videoObj);
		context.startActivity(i);
	}
}
