/*
 * A list adapter whose positions run HEADER_ROWS ahead of mList: getCount, getItem,
 * getItemViewType, isEnabled and getView all apply the same offset. Header rows are computed from
 * the whole list on each bind, and item rows bind one MixedItemsVO each. updateData swaps the list
 * and asks the view to redraw.
 */
package com.welvivel.xivetv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.VOs.MixedItemsVO;

import java.util.ArrayList;

/**
 * A phone collection page's list: two header rows (the counts, then the list's heading), then its
 * series and episodes in order. Every row is as tall as R.dimen.mobile_collection_image_height.
 */
public class MobileCollectionAdapter extends BaseAdapter {
    private static final int HEADER_ROWS = 2;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private final Context mContext;
    private ArrayList<MixedItemsVO> mList;

    public MobileCollectionAdapter(Context context, ArrayList<MixedItemsVO> list) {
        mContext = context;
        mList = list;
    }

    /** The list may be the one the adapter already shows, refilled by the caller. */
    public void updateData(ArrayList<MixedItemsVO> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With 3 items the list has 5 rows, and position 4 reads mList.get(2).
        return mList.size() + HEADER_ROWS;
    }

    @Override
    public Object getItem(int position) {
        // Header rows have no item, so positions 0 and 1 give null.
        return position < HEADER_ROWS ? null : mList.get(position - HEADER_ROWS);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Two types let the ListView hand a recycled header only to a header row, so the casts in
        // getView get the layout they expect.
        return position < HEADER_ROWS ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers can't be clicked or selected.
        return position >= HEADER_ROWS;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (position < HEADER_ROWS) {
            TextView header = (TextView) (view != null ? view
                    : inflater.inflate(R.layout.item_mobile_collection_header, parent, false));
            if (position == 0) {
                int series = 0;
                for (MixedItemsVO item : mList) {
                    // Everything that is not a series counts as an episode: 3 series among 10
                    // items shows "3 SERIES · 7 EPISODES".
                    series += item.isSeries() ? 1 : 0;
                }
                header.setText(series + " SERIES  ·  " + (mList.size() - series) + " EPISODES");
            } else {
                header.setText("SERIES AND EPISODES");
            }
            return header;
        }
        if (view == null) {
            view = inflater.inflate(R.layout.item_mobile_collection, parent, false);
        }
        MixedItemsVO item = mList.get(position - HEADER_ROWS);
        // Glide shows the placeholder until the row's image loads.
        Glide.with(mContext).load(item.getImageUrl()).placeholder(R.drawable.collection_thumb)
                .into((ImageView) view.findViewById(R.id.row_image));
        ((TextView) view.findViewById(R.id.row_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.row_detail)).setText(
                item.isSeries() ? item.getEpisodesCount() + " Episodes" : item.getDuration());
        return view;
    }
}
