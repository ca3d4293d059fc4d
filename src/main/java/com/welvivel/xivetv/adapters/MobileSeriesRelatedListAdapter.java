/*
 * Binds a list of series-related items to phone list rows, and lets the signed-in user add or
 * remove each item from their watch-later list. getView inflates a row once, gives its bookmark
 * icon a click listener, and on every bind resets the bookmark's image and its
 * "<state>_<position>" tag from the local database. The click listener reads that tag to find the
 * item and choose save or remove. It then posts the request through AsyncTaskService and keeps the
 * item in mWatchLaterItem, so the screen handling the response can fetch it with
 * getWatchLaterItem. With no token, a click asks the user to log in instead.
 */
package com.welvivel.xivetv.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.welvivel.xivetv.LoginActivity;
import com.welvivel.xivetv.MainActivity;
import com.welvivel.xivetv.MainActivityPhone;
import com.welvivel.xivetv.MainControllerApplication;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.VOs.ItemVO;
import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.model.ResponseCode;
import com.welvivel.xivetv.utils.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

public class MobileSeriesRelatedListAdapter extends BaseAdapter {

    private Context mContext;
    private ViewFlipper mCurrentActiveView;
    private ArrayList<ItemVO> mlist;
    /**
     * Last item whose bookmark was clicked; it is set before the request is sent and is
     * overwritten by each later click.
     */
    private ItemVO mWatchLaterItem;

    @SuppressWarnings("deprecation")
    public MobileSeriesRelatedListAdapter(Context context, ArrayList<ItemVO> list) {
        super();
        mContext = context;
        mlist = list;
    }

    public int getCount() {
        return mlist.size();
    }

    public Object getItem(int position) {
        return mlist.get(position);
    }

    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_mobile_video, parent, false);

            holder = new ViewHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.video_image);
            holder.title = (TextView)convertView.findViewById(R.id.video_title);
            holder.bookmark = (ImageView)convertView.findViewById(R.id.video_bookmark);
            holder.duration = (TextView)convertView.findViewById(R.id.video_duration);
            holder.desc = (TextView)convertView.findViewById(R.id.video_desc);
            
            convertView.setTag(holder);
            // The listener is attached only once, when the row is inflated, and recycled rows keep
            // it. It therefore never captures a position, and reads the current one from the tag
            // that getView rewrites on each bind.
            holder.bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // An empty token means no one is signed in, so no request is sent.
                        if (Utility.TOKEN.equals("")) {
                            showLoginAlert();
                        } else {
                            // The bookmark tag has the form "<selected|unselected>_<position>"
                            ItemVO item = (ItemVO) mlist.get(Integer
                                    .valueOf(v.getTag().toString().split("_")[1]));
                            // Kept before the request runs, so the response handler can learn
                            // which item changed.
                            mWatchLaterItem = item;
                            JSONObject data = new JSONObject();
                            // Item type 3 is sent as "v", 2 as "s", and any other value, including
                            // 1 or 0, as "c".
                            data.put("itemType", item.getItemType() == 3 ? "v" : item.getItemType() == 2 ? "s" : "c");
                            data.put("userId", Utility.USERID);
                            // A tag like "selected_4" does not contain "unselected", so the item
                            // is removed. Note that removal sends the id under "itemId" while
                            // saving sends it under "id".
                            if (!v.getTag().toString().contains("unselected")) {
                                data.put("itemId", item.getItemId());
                                new AsyncTaskService(mContext, "removewatchlater", ResponseCode.REMOVE_WATCH_LATER_LIST_SERIES, AsyncTaskService.MODE.POST)
                                        .execute(data);
                            } else {
                                data.put("id", item.getItemId());
                                new AsyncTaskService(mContext, "savewatchlater", ResponseCode.ADD_WATCH_LATER_LIST_SERIES, AsyncTaskService.MODE.POST)
                                        .execute(data);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, such as a tag that does not parse or a JSON error, is
                        // printed and the click does nothing more.
                        e.printStackTrace();
                    }
                }
            });
            // 10 dp converted to pixels; on a screen of density 2.0 this is 20 px.
            int pixelPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    mContext.getResources().getDisplayMetrics());

            // The row height is nine times that value, 90 dp; at density 2.0 that is 180 px.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pixelPadding * 9);
            convertView.setLayoutParams(params);
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemVO item = mlist.get(position);
        Glide.with(mContext).load(item.getImageUrl()).into(holder.image);

        holder.title.setText(item.getTitle());
        holder.duration.setText(item.getLeftText());
        holder.desc.setText(item.getRightText());
        // The outline image and "unselected" tag are reset on every bind, so a recycled row never
        // keeps the saved state of the item it showed before.
        holder.bookmark.setImageResource(R.drawable.bookmark_outline);
        holder.bookmark.setTag("unselected_" + position);
        // The database check runs only when signed in, and receives the item type minus one, so a
        // type 3 item is checked as 2. The context must be an Activity for this cast to work.
        if (!Utility.TOKEN.equals("") && ((MainControllerApplication) ((Activity) mContext).getApplication())
                .getDbManager().isInWatchLaterList(item.getItemId(), item.getItemType() - 1)) {
            holder.bookmark.setImageResource(R.drawable.bookmark);
            holder.bookmark.setTag("selected_" + position);
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView title;
        public TextView duration;
        public TextView desc;
        public ImageView image;
        public ImageView bookmark;
    }

    /**
     * Offers to open LoginActivity. The context is cast to MainActivityPhone, which receives the
     * result under MainActivity.REQUESTCODE_LOGIN, so this adapter only works inside that
     * activity.
     */
    private void showLoginAlert() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setMessage("Please login to continue.");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent loginActivityClass = new Intent(mContext.getApplicationContext(),
                        LoginActivity.class);
                ((MainActivityPhone) mContext).startActivityForResult(loginActivityClass, MainActivity.REQUESTCODE_LOGIN);
                ((MainActivityPhone) mContext).overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Returns null until a bookmark has been clicked while signed in.
     */
    public ItemVO getWatchLaterItem() {
        return mWatchLaterItem;
    }
}
