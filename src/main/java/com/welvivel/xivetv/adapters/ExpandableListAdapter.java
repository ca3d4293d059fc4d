/*
 * Drives the navigation drawer's expandable list. Group rows come from the activity's MenuItem
 * list, and three groups have children, each from a different source. Group 0 shows collection
 * titles from the JSONArray stored under group 0's label. Group 1 reads the watch-later rows from
 * the local database again each time its child count is asked. Group 2 shows the fixed SETTINGS
 * entries. A watch-later row opens its item in whichever main activity hosts the drawer, and its
 * remove button posts to the server and keeps the item in mRemoving until watchLaterRemoved
 * deletes the local row. Settings rows open profile or password dialogs that post to the server,
 * or they start the billing activity.
 */
package com.welvivel.xivetv.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivel.xivetv.BaseLoginActivity;
import com.welvivel.xivetv.GoogleBillingActivity;
import com.welvivel.xivetv.MainActivity;
import com.welvivel.xivetv.MainActivityPhone;
import com.welvivel.xivetv.MainControllerApplication;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.VOs.MenuItem;
import com.welvivel.xivetv.VOs.SearchObjectVO;
import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.model.ResponseCode;
import com.welvivel.xivetv.model.UrlService;
import com.welvivel.xivetv.utils.PreferenceManager;
import com.welvivel.xivetv.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The drawer menu. Groups are the MenuItems the activity keeps (0 All Collections, 1 My
 * Watchlist, 2 Settings, 3 About Us, 4 Login/Logout); group 0's children are the collections,
 * group 1's the watch-later items of the local table (each opens or is removed), group 2's the
 * account settings (profile, password, subscription).
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Labels of group 2's children. openSetting switches on their index, so reordering them
     * changes which action each row starts.
     */
    private static final String[] SETTINGS = {"Edit Profile", "Change Password", "Subscribe"};
    private final Context mContext;
    private final ArrayList<MenuItem> mGroups;
    /**
     * Keyed by a group's label; only the entry under group 0's label is ever read.
     */
    private final LinkedHashMap<String, JSONArray> mChildren;
    /**
     * A snapshot of the watch-later table taken in getChildrenCount; getChild and getChildView
     * index into this snapshot, not into the table.
     */
    private ArrayList<SearchObjectVO> mWatchLaters = new ArrayList<>();
    /**
     * The item whose removal is waiting for the server's answer; null when no removal is pending.
     */
    private SearchObjectVO mRemoving;

    public ExpandableListAdapter(Context ctx, ArrayList<MenuItem> groups, LinkedHashMap<String, JSONArray> children) {
        mContext = ctx;
        mGroups = groups;
        mChildren = children;
    }

    /** The activity refills its group list (the list this adapter holds) before calling this. */
    public void updateGroupList(ArrayList<MenuItem> groups) {
        notifyDataSetChanged();
    }

    /** The watch-later table changed or is about to: the rows are read again when next drawn. */
    public void updateWatchLaters() {
        notifyDataSetChanged();
    }

    /** The server removed the item this adapter asked to remove (REMOVE_WATCHLATER_MENU). */
    public void watchLaterRemoved() {
        // A reply that arrives with nothing pending is ignored, so a repeated reply for the same
        // item does nothing.
        if (mRemoving == null) {
            return;
        }
        int type = typeCode(mRemoving.getType());
        // The local row is deleted only once the server has confirmed, so until then the item
        // stays in the menu.
        app().getDbManager().removeWatchLater(mRemoving.getId(), type);
        // Collections (code 0) are not passed on. Series and videos go on to MainActivity's
        // fragments, and a MainActivityPhone host gets no such call.
        if (type != 0 && mContext instanceof MainActivity) {
            ((MainActivity) mContext).updateFragmentsOnWatchLaterRemove(mRemoving.getId(), type);
        }
        mRemoving = null;
        notifyDataSetChanged();
    }

    private MainControllerApplication app() {
        // The context must be an Activity; this and several other places cast it.
        return (MainControllerApplication) ((Activity) mContext).getApplication();
    }

    /** The table's item types: 0 collection, 1 series, 2 video. */
    private static int typeCode(SearchObjectVO.TYPE type) {
        // COLLECTION gives 0, SERIES gives 1, and VIDEO or a null type gives 2.
        return type == SearchObjectVO.TYPE.COLLECTION ? 0 : type == SearchObjectVO.TYPE.SERIES ? 1 : 2;
    }

    private static String itemType(SearchObjectVO.TYPE type) {
        // COLLECTION gives "c", SERIES gives "s", anything else gives "v". SearchObjectVO reads
        // these codes back to the same TYPE.
        return type == SearchObjectVO.TYPE.COLLECTION ? "c" : type == SearchObjectVO.TYPE.SERIES ? "s" : "v";
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        switch (groupPosition) {
            case 0:
                // The collections are looked up by group 0's own label, so a MenuItem label that
                // differs from the map key leaves the group empty. A missing entry counts as no
                // children.
                JSONArray collections = mChildren.get(mGroups.get(0).getLabel());
                return collections == null ? 0 : collections.length();
            case 1:
                // Reads the whole table on each call and replaces the snapshot, which is why
                // updateWatchLaters only needs notifyDataSetChanged.
                mWatchLaters = app().getDbManager().getAllWatchLaters();
                return mWatchLaters.size();
            case 2:
                return SETTINGS.length;
            default:
                // Any group past 2 has no children and never shows child rows.
                return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        switch (groupPosition) {
            case 0:
                // No null check here, unlike getChildrenCount; a child position is only asked for
                // after that method has counted at least one collection.
                return mChildren.get(mGroups.get(0).getLabel()).optJSONObject(childPosition);
            case 1:
                return mWatchLaters.get(childPosition);
            default:
                // Every group other than 0 and 1 lands here, but only group 2 has children to ask
                // for.
                return SETTINGS[childPosition];
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, which is why hasStableIds reports false: a watch-later removal
        // shifts every later row.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_menu_group, parent, false);
        }
        MenuItem item = mGroups.get(groupPosition);
        ((ImageView) view.findViewById(R.id.menu_icon)).setImageResource(item.getImageId());
        ((TextView) view.findViewById(R.id.menu_label)).setText(item.getLabel());
        View arrow = view.findViewById(R.id.arrow);
        // INVISIBLE rather than GONE, so the arrow's space stays reserved on every group row.
        arrow.setVisibility(item.isExpandable() ? View.VISIBLE : View.INVISIBLE);
        // The arrow is turned 180 degrees while its group is open.
        arrow.setRotation(isExpanded ? 180 : 0);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_menu_child, parent, false);
        }
        ImageView image = (ImageView) view.findViewById(R.id.child_image);
        TextView title = (TextView) view.findViewById(R.id.child_title);
        TextView detail = (TextView) view.findViewById(R.id.child_detail);
        View remove = view.findViewById(R.id.child_remove);
        // Only watch-later rows show the image, the duration and the remove button; the other
        // groups show only the title.
        boolean watchLater = groupPosition == 1;
        image.setVisibility(watchLater ? View.VISIBLE : View.GONE);
        detail.setVisibility(watchLater ? View.VISIBLE : View.GONE);
        remove.setVisibility(watchLater ? View.VISIBLE : View.GONE);
        // A recycled view may still carry a listener from another group's row. Clearing it and
        // making the view non-clickable means a tap on a collection row runs no stale listener and
        // is left to the list itself.
        view.setOnClickListener(null);
        view.setClickable(false);
        if (groupPosition == 0) {
            // Only the title key is shown; a collection without one shows an empty string.
            title.setText(((JSONObject) getChild(0, childPosition)).optString("title"));
        } else if (watchLater) {
            // Final so that both click listeners capture this row's item, not whatever a recycled
            // view shows later.
            final SearchObjectVO item = mWatchLaters.get(childPosition);
            title.setText(item.getTitle());
            detail.setText(item.getDuration());
            // Loading into the recycled ImageView makes Glide replace any load still pending for
            // that view.
            Glide.with(mContext).load(item.getImageUrl()).into(image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(item);
                }
            });
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(item);
                }
            });
        } else {
            title.setText(SETTINGS[childPosition]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSetting(childPosition);
                }
            });
        }
        return view;
    }

    private void open(SearchObjectVO item) {
        // Any host that is not a MainActivity must be a MainActivityPhone, because the else branch
        // casts to it.
        if (mContext instanceof MainActivity) {
            ((MainActivity) mContext).showFragmentFromSearch(item.getId(), itemType(item.getType()), item);
        } else {
            ((MainActivityPhone) mContext).openPageOnSelectionFromMenu(item);
        }
    }

    private void remove(SearchObjectVO item) {
        try {
            // Set before the request is sent so that watchLaterRemoved knows which item the answer
            // is for; only one pending item is kept.
            mRemoving = item;
            JSONObject params = new JSONObject();
            // The item type goes out as its short code, for example "s" for a series, with the
            // user's id and the item's id.
            params.put("itemType", itemType(item.getType()));
            params.put("userId", Utility.USERID);
            params.put("itemId", item.getId());
            new AsyncTaskService(mContext, UrlService.REMOVE_WATCH_LATER, ResponseCode.REMOVE_WATCHLATER_MENU,
                    AsyncTaskService.MODE.POST).execute(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 0 opens the profile dialog and index 1 the password dialog. Any other index, which is
     * 2 ("Subscribe") in SETTINGS, starts GoogleBillingActivity, and its result comes back to the
     * host activity under MainActivity.REQUESTCODE_PURCHASE.
     */
    private void openSetting(int index) {
        if (index == 0) {
            showProfileDialog();
        } else if (index == 1) {
            showPasswordDialog();
        } else {
            ((Activity) mContext).startActivityForResult(new Intent(mContext, GoogleBillingActivity.class),
                    MainActivity.REQUESTCODE_PURCHASE);
        }
    }

    private void showProfileDialog() {
        // Inflated without a parent because the dialog supplies its own container.
        final View form = LayoutInflater.from(mContext).inflate(R.layout.dialog_profile, null);
        // keys and ids are parallel arrays: keys[i] names both the stored preference "profile_"
        // plus keys[i] and the server field for the EditText ids[i], so the two arrays must change
        // together.
        final String[] keys = {"name", "age", "gender", "city"};
        final int[] ids = {R.id.profile_name, R.id.profile_age, R.id.profile_gender, R.id.profile_city};
        for (int i = 0; i < keys.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(PreferenceManager.getStringPreference(mContext, "profile_" + keys[i]));
        }
        new AlertDialog.Builder(mContext).setTitle("Edit Profile").setView(form)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            JSONObject params = new JSONObject();
                            for (int i = 0; i < keys.length; i++) {
                                String value = ((EditText) form.findViewById(ids[i])).getText().toString().trim();
                                params.put(keys[i], value);
                                // Each trimmed value is stored locally as it is read, before the
                                // server answers, so the form reopens with the new values whatever
                                // the server replies.
                                PreferenceManager.setStringPreference(mContext, "profile_" + keys[i], value);
                            }
                            // The greeting view belongs to the host activity's layout, not to the
                            // dialog; when that layout has no such view, the greeting is skipped.
                            TextView greeting = (TextView) ((Activity) mContext).findViewById(R.id.username);
                            if (greeting != null) {
                                // The name key was always put by the loop above, so getString
                                // finds it.
                                greeting.setText("Hi, " + params.getString("name"));
                            }
                            new AsyncTaskService(mContext, UrlService.UPDATE_PROFILE, ResponseCode.UPDATE_PROFILE,
                                    AsyncTaskService.MODE.POST).execute(params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    private void showPasswordDialog() {
        final View form = LayoutInflater.from(mContext).inflate(R.layout.dialog_password, null);
        new AlertDialog.Builder(mContext).setTitle("Change Password").setView(form)
                .setPositiveButton("Change", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String oldPassword = ((EditText) form.findViewById(R.id.old_password)).getText().toString();
                        String newPassword = ((EditText) form.findViewById(R.id.new_password)).getText().toString();
                        String confirm = ((EditText) form.findViewById(R.id.confirm_password)).getText().toString();
                        // An empty old or new password stops here. The confirmation is checked
                        // next, so a filled new password with an empty confirmation reports a
                        // mismatch.
                        if (oldPassword.isEmpty() || newPassword.isEmpty()) {
                            app().showError("Please enter password", R.color.error);
                        } else if (!newPassword.equals(confirm)) {
                            app().showError("Passwords do not match", R.color.error);
                        } else {
                            try {
                                JSONObject params = new JSONObject();
                                params.put("userId", Utility.USERID);
                                // Both passwords are sent as the strings from
                                // BaseLoginActivity.getMD5String, not as the typed text; the
                                // confirmation is only checked locally and is never sent.
                                params.put("oldPassword", BaseLoginActivity.getMD5String(oldPassword));
                                params.put("newPassword", BaseLoginActivity.getMD5String(newPassword));
                                new AsyncTaskService(mContext, UrlService.CHANGE_PASSWORD, ResponseCode.CHANGE_PASSWORD,
                                        AsyncTaskService.MODE.POST).execute(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).setNegativeButton("Cancel", null).show();
    }
}
