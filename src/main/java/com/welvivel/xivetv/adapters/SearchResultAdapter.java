/*
 * Lists search results, each with a thumbnail, title, duration, name, date, description and an
 * underlined link naming the first series or collection it appears in. Rows are sized once when
 * inflated: a fixed width on tablets, and about half the screen on phones. The adapter is its own
 * click listener for every link. Each link's tag holds its row index, so onClick can find the
 * result and show a dialog of all places it is used. Choosing an entry opens a collection or
 * series, through MainActivity on tablets or MainActivityPhone on phones.
 */
package com.welvivel.xivetv.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivel.xivetv.MainActivity;
import com.welvivel.xivetv.MainActivityPhone;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.VOs.SearchObjectVO;
import com.welvivel.xivetv.utils.Utility;

import java.util.ArrayList;

/**
 * One listener instance serves all rows; the row is identified by the tag set in getView.
 */
public class SearchResultAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context mContext;
    private ArrayList<SearchObjectVO> mList;

    public SearchResultAdapter(Context context, ArrayList<SearchObjectVO> list) {
        super();
        mContext = context;
        mList = list;
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int index) {
        return mList.get(index);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int index, View view, ViewGroup group) {

        final ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_search, group, false);

            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.title = (TextView) view.findViewById(R.id.search_title);
            holder.seriesCount = (TextView) view.findViewById(R.id.series_count);
            holder.episodeCount = (TextView) view.findViewById(R.id.episodes_count);
            holder.date = (TextView) view.findViewById(R.id.search_date);
            holder.description = (TextView) view.findViewById(R.id.seach_desc);
            holder.link = (TextView) view.findViewById(R.id.search_link);
            holder.link.setOnClickListener(this);

            view.setTag(holder);

            RelativeLayout.LayoutParams params;
            int width;
            // Tablets use a fixed image width of 250 dp.
            if( Utility.isTablet(mContext.getApplicationContext()) ) {
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
                        mContext.getResources().getDisplayMetrics());
            } else {
                // Phones use half the screen width minus 30 dp. For example, at 1080 px wide and
                // density 3.0: 1080 / 2 - 90 = 450 px wide and 253 px tall.
                int pxPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mContext.getResources().getDisplayMetrics());
                int phoneWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                width = phoneWidth / 2 - pxPadding;
            }
            params = new RelativeLayout.LayoutParams(width, (int) (width / 16f * 9f));
            view.findViewById(R.id.search_image).setLayoutParams(params);
            // The row is as tall as the 16:9 image, so image and row height match.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (width / 16f * 9f)));

        } else {
            holder = (ViewHolder) view.getTag();
        }

        SearchObjectVO object = (SearchObjectVO) mList.get(index);
        Glide.with(mContext).load(object.getImageUrl()).into(holder.image);
        holder.title.setText(object.getTitle());
        holder.seriesCount.setText(object.getDuration());
        holder.episodeCount.setText(object.getName());
        holder.date.setText(object.getAddDay());
        holder.description.setText(object.getLongDescription());
        // Only the first usedIn entry is shown in the row, as "in <title>"; the full list appears
        // in the dialog.
        if (object.getUsedIn() != null && object.getUsedIn().length() > 0) {
            try {
                String text = "in " + object.getUsedIn().getJSONObject(0).getString("title");
                SpannableString content = new SpannableString(text);
                content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                // On a JSON error the text is not set, so a recycled row may still show its
                // previous link.
                holder.link.setText(content, TextView.BufferType.SPANNABLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Cleared so a recycled row does not show another result's link.
            holder.link.setText("");
        }
        // Index stored for onClick, which parses it back with Integer.valueOf.
        holder.link.setTag(index);
        return view;
    }

    /**
     * Keeps a reference to the caller's list rather than copying it.
     */
    public void updateData(ArrayList<SearchObjectVO> list) {
        mList = list;
        notifyDataSetChanged();
    }

    private class ViewHolder {

        public TextView title;
        public TextView seriesCount;
        public TextView date;
        public TextView episodeCount;
        public ImageView image;
        public TextView description;
        public TextView link;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Related Series and Collection");
        final SearchObjectVO searchObj = mList.get(Integer.valueOf(view.getTag().toString()));
        try {
            // Collects every usedIn title as a dialog choice. Results whose link text was empty,
            // having no usedIn, cause an exception caught below, so no dialog opens.
            String[] list = new String[searchObj.getUsedIn().length()];
            for (int i = 0; i < searchObj.getUsedIn().length(); i++) {
                list[i] = searchObj.getUsedIn().getJSONObject(i).getString("title");
            }
            CharSequence[] choiceList = list;
            // -1 leaves no choice preselected.
            int selected = -1;
            builder.setSingleChoiceItems(choiceList, selected,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            try {
                                // Entries of type "c" open a collection; any other type opens a
                                // series.
                                if (searchObj.getUsedIn().getJSONObject(which).getString("itemType")
                                        .equals("c")) {
                                    // On tablets the id and type go to
                                    // MainActivity.showFragmentFromSearch; phones build a
                                    // SearchObjectVO for MainActivityPhone.
                                    if( Utility.isTablet(mContext.getApplicationContext()) ) {
                                        ((MainActivity) mContext).showFragmentFromSearch(
                                                searchObj.getUsedIn().getJSONObject(which).getInt(
                                                        "itemId"), "c", null);
                                    } else {
                                        SearchObjectVO obj = new SearchObjectVO();
                                        obj.setId(searchObj.getUsedIn().getJSONObject(which).getInt(
                                                "itemId"));
                                        obj.setType(SearchObjectVO.TYPE.COLLECTION);
                                        ((MainActivityPhone) mContext).openPageOnSelectionFromMenu(obj);
                                    }
                                } else {
                                    if( Utility.isTablet(mContext.getApplicationContext()) ) {
                                        ((MainActivity) mContext).showFragmentFromSearch(
                                                searchObj.getUsedIn().getJSONObject(which).getInt(
                                                        "itemId"), "s", null);
                                    } else {
                                        SearchObjectVO obj = new SearchObjectVO();
                                        obj.setId(searchObj.getUsedIn().getJSONObject(which).getInt(
                                                "itemId"));
                                        obj.setType(SearchObjectVO.TYPE.SERIES);
                                        ((MainActivityPhone) mContext).openPageOnSelectionFromMenu(obj);
                                    }
                                }
                                // Dismissed only when navigation did not throw; on an error the
                                // dialog stays open.
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            // Errors while building the dialog are printed and no dialog is shown.
            e.printStackTrace();
        }
    }

}
