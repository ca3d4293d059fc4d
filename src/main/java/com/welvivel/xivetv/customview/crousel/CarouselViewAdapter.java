/*
 * Feeds a carousel gallery from a list of collections, reporting a near-endless item count so
 * scrolling wraps around. Every position is folded back onto the list by modulo in getItem,
 * getItemId and getView alike, so the same collection reappears every list-length positions. Each
 * row shows the collection's image loaded through Glide, its title and its series count, and
 * carries the collection's unique id as its tag.
 */
package com.welvivel.xivetv.customview.crousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.VOs.CollectionVO;
import com.welvivel.xivetv.fragments.tablet.HomeFragment;
import com.welvivel.xivetv.utils.Utility;

import java.util.List;

public class CarouselViewAdapter extends BaseAdapter {

    private final HomeFragment mFragment;
    private final List<CollectionVO> mDocus;
    private final boolean[] isLoaded;
    int mGalleryItemBackground;

    public CarouselViewAdapter(HomeFragment c, List<CollectionVO> mDocus, int coverflowWidth, int coverflowHeight) {
        this.mDocus = mDocus;
        mFragment = c;
        isLoaded = new boolean[mDocus.size()];
    }

    // effectively endless so the carousel wraps around; with no collections there is nothing to show
    public int getCount() {
        return mDocus.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    public Object getItem(int position) {
        if(mDocus.size()==0)
            return null;
        else {
            // Positions past the end wrap by modulo: with 5 collections, position 12 maps to 12 %
            // 5 = 2. Positions inside the list are used as they are.
            int realPosition = position >= mDocus.size() ? position % mDocus.size() : position;
            return mDocus.get(realPosition);
        }
    }

    /**
     * The id is the wrapped index, so ids repeat every mDocus.size() positions. For example,
     * positions 2, 7 and 12 all give 2 with 5 items.
     */
    public long getItemId(int position) {
        if(mDocus.size()==0)
            return 0;
        else return position >= mDocus.size() ? position % mDocus.size() : position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // mDocus is non-empty here: with an empty list getCount is 0 and no view is asked for.
        if (position >= mDocus.size()) position = position % mDocus.size();
        if (convertView == null) {
            convertView = ((LayoutInflater) mFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout
                    .item_gallery, parent, false);
            // Gallery layout params are set only when a row is first inflated; recycled rows keep
            // the size they were given here.
            convertView.setLayoutParams(new Gallery.LayoutParams(Utility.IMAGE_WIDTH, Utility.IMAGE_HEIGHT));
        }
        CollectionVO currentDoc = mDocus.get(position);

        String imageUrl = currentDoc.getImageUrl();



        ImageView imageView=(ImageView)convertView.findViewById(R.id.image);
        // Glide.with(fragment) ties the image request to the fragment's lifecycle, so it stops
        // with the fragment.
        Glide.with(mFragment).load(imageUrl).into(imageView);

        imageView.setLayoutParams(new RelativeLayout.LayoutParams(Utility.IMAGE_WIDTH, Utility.IMAGE_HEIGHT));


        TextView title=(TextView)convertView.findViewById(R.id.title);
        title.setText(currentDoc.getTitle());

        TextView home_icon_count=(TextView)convertView.findViewById(R.id.series_count);
        home_icon_count.setText(""+currentDoc.getSeriesCount()+" SERIES");

        // The tag holds the unique id as a String, not the CollectionVO itself.
        convertView.setTag(""+currentDoc.getUniqueId());
        return convertView;
    }
}
