/*
 * Shows related videos as fixed-size 16:9 cells, each with a thumbnail loaded by Glide, a title
 * and a duration. The caller supplies the list and the cell width in pixels. Rows are inflated
 * once, and after that they are reused through a view holder.
 */
package com.welvivel.xivetv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.VOs.VideosVO;

import java.util.ArrayList;

public class RelatedVideoAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Cell width in pixels, chosen by the caller; the height is derived from it.
     */
    private final int mWidth;
    private ArrayList<VideosVO> mlist;

    public RelatedVideoAdapter(Context context, ArrayList<VideosVO> list, int width) {
        super();
        mContext = context;
        mlist = list;
        mWidth = width;
    }

    public int getCount() {
        return mlist.size();
    }

    public Object getItem(int position) {
        // Always returns null, so callers must look the video up in their own list by position.
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int index, View view, ViewGroup parent) {

        final ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_gallery_series, parent, false);

            holder = new ViewHolder();
            holder.image = (ImageView)view.findViewById(R.id.image);
            holder.title = (TextView)view.findViewById(R.id.title);
            holder.seriesCount = (TextView)view.findViewById(R.id.series_count);
            holder.episodeCount = (TextView)view.findViewById(R.id.episodes_count);
            view.setTag(holder);
            
            // Height is the width scaled to 16:9; a width of 320 px gives 320 / 16 * 9 = 180 px.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(mWidth, (int) (mWidth / 16f * 9f));
            view.setLayoutParams(params);
            
        } else {

            holder = (ViewHolder) view.getTag();
        }

        // The list holds VideosVO objects only, so each cast below assumes that.
        Object object = mlist.get(index);
        Glide.with(mContext).load(((VideosVO)object).getImageUrl()).into(holder.image);
        holder.title.setText(((VideosVO)object).getTitle());
        // The duration is shown in the view held as seriesCount.
        holder.seriesCount.setText(((VideosVO)object).getDuration());
        
      
        return view;
    }

    private class ViewHolder {
        public TextView title;
        public TextView seriesCount;
        public TextView episodeCount;
        public ImageView image;
    }

}
