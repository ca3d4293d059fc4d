/*
 * Binds a series' videos to phone list rows and lets the signed-in user bookmark each video for
 * watching later. Rows are inflated once with a bookmark click listener, and each bind resets the
 * bookmark image and its "<state>_<position>" tag from the local watch-later database. The
 * listener uses that tag to pick the video, then posts a save or remove request through
 * AsyncTaskService. It keeps the video in mWatchLaterItem for whatever handles the response codes.
 * Signed-out users get a login prompt, and updateData refills the shared list and redraws.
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
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.model.ResponseCode;
import com.welvivel.xivetv.utils.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

public class MobileSeriesVideoListAdapter extends BaseAdapter {

    private Context mContext;
    private ViewFlipper mCurrentActiveView;
    private ArrayList<VideosVO> mlist;
    /**
     * Video whose bookmark was clicked most recently, read back through getWatchLaterItem by the
     * code that handles the response.
     */
    private VideosVO mWatchLaterItem;

    @SuppressWarnings("deprecation")
    public MobileSeriesVideoListAdapter(Context context, ArrayList<VideosVO> list) {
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
        // All rows report id 0.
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
            // Attached once per inflated row; the position is read from the tag at click time
            // because the same view is rebound to other positions.
            holder.bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Signed out, shown by an empty token: prompt for login rather than
                        // sending anything.
                        if (Utility.TOKEN.equals("")) {
                            showLoginAlert();
                        } else {
                            // The bookmark tag has the form "<selected|unselected>_<position>"
                            VideosVO item = (VideosVO) mlist.get(Integer
                                    .valueOf(v.getTag().toString().split("_")[1]));
                            mWatchLaterItem = item;
                            JSONObject data = new JSONObject();
                            // Items here are always videos, so the type is fixed to "v".
                            data.put("itemType", "v");
                            data.put("userId", Utility.USERID);
                            // "selected_2" lacks "unselected" and leads to removal under key
                            // "itemId"; "unselected_2" leads to saving under key "id".
                            if (!v.getTag().toString().contains("unselected")) {
                                data.put("itemId", item.getVideoId());
                                new AsyncTaskService(mContext, "removewatchlater", ResponseCode.REMOVE_WATCH_LATER_SERIES_VIDEO, AsyncTaskService.MODE.POST)
                                        .execute(data);
                            } else {
                                data.put("id", item.getVideoId());
                                new AsyncTaskService(mContext, "savewatchlater", ResponseCode.ADD_WATCH_LATER_SERIES_VIDEO, AsyncTaskService.MODE.POST)
                                        .execute(data);
                            }
                        }
                    } catch (Exception e) {
                        // Parse or JSON errors are printed and the click is dropped.
                        e.printStackTrace();
                    }
                }
            });
            // 10 dp in pixels; the row is nine of these, 90 dp, so at density 3.0 it is 270 px
            // tall.
            int pixelPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    mContext.getResources().getDisplayMetrics());

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pixelPadding * 9);
            convertView.setLayoutParams(params);
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideosVO item = mlist.get(position);
        Glide.with(mContext).load(item.getImageUrl()).into(holder.image);

        holder.title.setText(item.getTitle());
        holder.duration.setText(item.getDuration());
        holder.desc.setText(item.getShortDescription());
        // Reset to the unsaved look before the check, so a recycled row drops the previous video's
        // state.
        holder.bookmark.setImageResource(R.drawable.bookmark_outline);
        holder.bookmark.setTag("unselected_" + position);
        // Videos are always checked with type 2, matching what the related-list adapter passes for
        // type 3 items. The context must be an Activity.
        if (!Utility.TOKEN.equals("") && ((MainControllerApplication) ((Activity) mContext).getApplication())
                .getDbManager().isInWatchLaterList(item.getVideoId(), 2)) {
            holder.bookmark.setImageResource(R.drawable.bookmark);
            holder.bookmark.setTag("selected_" + position);
        }

        return convertView;
    }

    /**
     * Replaces the contents of the list given to the constructor in place, so the caller's list
     * changes as well. Given that same list, it only redraws.
     */
    public void updateData(ArrayList<VideosVO> list) {
        // Comparing references guards the same-list case, where clear would empty the source
        // before addAll and leave nothing to show.
        if (list != mlist) {
            mlist.clear();
            mlist.addAll(list);
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        public TextView title;
        public TextView duration;
        public TextView desc;
        public ImageView image;
        public ImageView bookmark;
    }

    /**
     * The OK button starts LoginActivity for a result through a MainActivityPhone cast, so the
     * context must be that activity.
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

    public VideosVO getWatchLaterItem() {
        // Null until a signed-in bookmark click has happened.
        return mWatchLaterItem;
    }
}
