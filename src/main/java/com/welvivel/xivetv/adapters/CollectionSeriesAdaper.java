/*
 * Binds each series into a list row with a heading, an episode-count label that opens the series
 * screen, and a horizontal strip of video tiles rebuilt on every bind. The constructor computes
 * two tile layout sizes from the screen width once. getView reads the series at a position and the
 * video group at the same index of the parallel list, then inflates one tile per video. Taps
 * either start the player activity or push a series fragment into MainActivity.
 */
package com.welvivel.xivetv.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivel.xivetv.MainActivity;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.VOs.SeriesVO;
import com.welvivel.xivetv.VOs.VideosRelatedToSeries;
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.fragments.tablet.SeriesFragment;
import com.welvivel.xivetv.fragments.tablet.VideoPlayerActivity;

import java.util.ArrayList;

public class CollectionSeriesAdaper extends BaseAdapter {
	private final Context context;
	private final int layoutResourceId;
	private ArrayList<SeriesVO> data = new ArrayList<SeriesVO>();
	/**
	 * Indexed in parallel with data: entry n holds the videos shown under series n, so this list
	 * must be at least as long as data.
	 */
	private ArrayList<VideosRelatedToSeries> VideosRelatedToSeries = new ArrayList<VideosRelatedToSeries>();
	private final LinearLayout.LayoutParams firstParams, spacedParams;

	public CollectionSeriesAdaper(Context context, int layoutResourceId, ArrayList<SeriesVO> data, ArrayList<VideosRelatedToSeries> videos_related_to_series) {
		super();
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
		this.VideosRelatedToSeries = videos_related_to_series;
		int width = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		// 15dp converted to pixels for this screen's density.
		final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
		// Four 16:9 tiles per row, separated by 15dp gaps
		int mWidth = (width - (5 * px)) / 4;
		// Example: width 1280px at density 2 gives px = 30 and mWidth = (1280 - 150) / 4 = 282, so
		// the height is 282 / 16 * 9 = 158.625, truncated to 158.
		firstParams = new LinearLayout.LayoutParams(mWidth, (int) ((mWidth / 16.0f) * 9));
		firstParams.setMargins(0, 0, 0, 0);
		
		spacedParams = new LinearLayout.LayoutParams(mWidth, (int) ((mWidth / 16.0f) * 9));
		// Same size as firstParams plus a 15dp left gap. Used for every tile after the first in a
		// strip, so gaps sit only between tiles.
		spacedParams.setMargins(px, 0, 0, 0);
		
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		ViewHolder holder = null;

		if (row == null) {
			// The context must be an Activity, or this cast throws ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.mHeading = (TextView) row.findViewById(R.id.title);
			holder.mSeriesCount = (TextView) row.findViewById(R.id.episode_count);
			holder.mEpisodeList = (LinearLayout) row.findViewById(R.id.series_list_ll);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		final SeriesVO seriesObj = data.get(position);
		holder.mHeading.setText(seriesObj.getTitle());
		holder.mSeriesCount.setText(seriesObj.getEpisodesCount() + " EPISODES");
		// The listener is reset on every bind so a recycled row opens the series it now shows, not
		// the one it was first built for.
		holder.mSeriesCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSeriesDetail(seriesObj);
			}
		});
		// Clears the tiles from the previous bind; without this, a recycled row would keep
		// stacking old tiles onto the strip.
		holder.mEpisodeList.removeAllViews();

		// Same index as data; a shorter related-videos list throws IndexOutOfBoundsException here.
		ArrayList<VideosVO> videos = VideosRelatedToSeries.get(position).getVideosDataArray();
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		
		if (videos.size() > 0) {
			for (int i = 0; i < videos.size(); i++) {
				final VideosVO item = videos.get(i);
				// Inflated against the list's parent without attaching; its layout params are
				// replaced below once it sits in the strip.
				RelativeLayout galleryItem = (RelativeLayout) inflater.inflate(R.layout.item_gallery_series, parent, false);

				ImageView bServiceIcon = (ImageView) galleryItem.findViewById(R.id.image);
				TextView mTitle = (TextView) galleryItem.findViewById(R.id.title);
				TextView mDuration = (TextView) galleryItem.findViewById(R.id.series_count);
				TextView mCount = (TextView) galleryItem.findViewById(R.id.episodes_count);

				Glide.with(context).load(item.getImageUrl()).into(bServiceIcon);
				mTitle.setText(item.getTitle());
				mDuration.setText(item.getDuration());
				mCount.setText(item.getVideoName());

				holder.mEpisodeList.addView(galleryItem);
				
				// The first tile gets no margin so the strip starts flush, and each later tile
				// takes the 15dp left gap. One params instance is shared by all tiles of each
				// kind.
				if(i > 0)
					galleryItem.setLayoutParams(spacedParams);
				else
					galleryItem.setLayoutParams(firstParams);

				galleryItem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showVideo(item);
					}
				});

			}

		}

		return row;
	}

	private class ViewHolder {
		TextView mHeading;
		TextView mSeriesCount;

		LinearLayout mEpisodeList;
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
	
	/**
	 * Starts the player activity with the video object passed as the "data" extra.
	 */
	private void showVideo(VideosVO videoObj) {
		Bundle args = new Bundle();
		args.putParcelable("data", videoObj);
		Intent i = new Intent(context,VideoPlayerActivity.class);
		i.putExtra("data", videoObj);
		context.startActivity(i);
	}
	
	/**
	 * Opens the series detail screen by handing MainActivity.pushFragments a fragment whose
	 * arguments carry seriesId. The context must be a MainActivity for that cast.
	 */
	private void showSeriesDetail(SeriesVO series) {
		Fragment frag = new SeriesFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("seriesId", series.getSeriesId());
		frag.setArguments(bundle);
		((MainActivity) context).pushFragments(frag, true, true);
	}
}
