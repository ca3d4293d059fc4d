/*
 * Feeds navigation tab labels to a view that appears to scroll without end. It keeps its own copy
 * of the collections and reports Integer.MAX_VALUE rows, and getItem and getView wrap any position
 * back into the list with a modulo. updateView swaps the copy's contents and redraws. Titles are
 * shown in upper case.
 */
package com.welvivel.xivetv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivel.xivetv.R;
import com.welvivel.xivetv.VOs.CollectionVO;

import java.util.ArrayList;
import java.util.Locale;

public class NavigationHeaderAdapter extends BaseAdapter {

    private final Context mContext;
    private ArrayList<CollectionVO> mlist;

    public NavigationHeaderAdapter(Context context, ArrayList<CollectionVO> list) {
        super();
        mContext = context;
        // Copies the caller's list, so later changes to that list do not show here until
        // updateView is called.
        mlist = new ArrayList<CollectionVO>(list);
    }

    // Effectively endless: positions wrap around the list
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    public Object getItem(int position) {
        // Wraps the position; with 4 collections, position 10 maps to 10 % 4 = 2. The list must
        // not be empty, since a size of 0 makes the modulo throw ArithmeticException.
        if ( position >= mlist.size() ) {
            position = position % mlist.size();
        }
        return mlist.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Each tab label uses the tabs_bg layout, with its text in tabsText.
            convertView = inflater.inflate(R.layout.tabs_bg, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tabsText);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if ( position >= mlist.size() ) {
            position = position % mlist.size();
        }

        CollectionVO collection = (CollectionVO) getItem(position);

        // Upper-cased in the device's default locale, so the result can differ by language; in a
        // Turkish locale, "i" becomes a dotted capital İ.
        holder.title.setText(collection.getTitle().toUpperCase(Locale.getDefault()));

        return convertView;
    }

    /**
     * Refills the adapter's own copy, so the caller keeps the list it passed.
     */
    public void updateView(ArrayList<CollectionVO> list) {
        mlist.clear();
        mlist.addAll(list);
        notifyDataSetChanged();
    }

    private class ViewHolder {

        public TextView title;
    }

}
