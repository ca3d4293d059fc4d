/*
 * Runs the tablet main screen: a menu drawer built on an ExpandableListView, a search drawer, an
 * endlessly scrolling header of collections, and a stack of fragments kept in mFragmentStack next
 * to the FragmentManager. onCreate loads the stored session into Utility's static fields, fills
 * the header from collections cached in the database, and asks the server for fresh collections
 * and the watch-later list through AsyncTaskService. Every reply comes back through
 * onServiceResponse, which branches on the request code, updates the database and menu, forwards
 * some replies to tagged fragments, and otherwise hands the reply to the top fragment. Screens
 * change only through pushFragments and popFragments, which keep the stack and the fragment
 * manager in step. Push messages arrive through the PushEventListener callbacks and open a
 * collection, series or video. The static helpers take an Activity or Context argument and use no
 * instance fields.
 */
package com.welvivel.xivetv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.welvivel.xivetv.VOs.CollectionVO;
import com.welvivel.xivetv.VOs.MenuItem;
import com.welvivel.xivetv.VOs.PushWooshNotifVO;
import com.welvivel.xivetv.VOs.SearchObjectVO;
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.adapters.ExpandableListAdapter;
import com.welvivel.xivetv.adapters.NavigationHeaderAdapter;
import com.welvivel.xivetv.adapters.SearchResultAdapter;
import com.welvivel.xivetv.customview.CustomGallery;
import com.welvivel.xivetv.customview.CustomTextView;
import com.welvivel.xivetv.fragments.tablet.BaseFragment;
import com.welvivel.xivetv.fragments.tablet.CollectionDetailFragment;
import com.welvivel.xivetv.fragments.tablet.HomeFragment;
import com.welvivel.xivetv.fragments.tablet.SeriesFragment;
import com.welvivel.xivetv.fragments.tablet.VideoPlayerActivity;
import com.welvivel.xivetv.fragments.tablet.VideoPlayerFragment;
import com.welvivel.xivetv.interfaces.OnServiceResponseListener;
import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.model.ResponseCode;
import com.welvivel.xivetv.model.UrlService;
import com.welvivel.xivetv.utils.PreferenceManager;
import com.welvivel.xivetv.utils.Utility;
import com.pushwoosh.fragment.PushEventListener;
import com.pushwoosh.fragment.PushFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener, OnServiceResponseListener, AdapterView.OnItemSelectedListener, ExpandableListView.OnChildClickListener,
        AdapterView.OnItemClickListener, PushEventListener {

    /**
     * Scale bounds for header items; DIFF_SCALE works out to 1f - 0.7f, about 0.3f.
     */
    private static final float SMALL_SCALE = 0.7f;
    public static final float BIG_SCALE = 1f;
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

    /**
     * Passed to startActivityForResult when LoginActivity is opened; onActivityResult checks it to
     * refresh the menu after a successful login.
     */
    public static final int REQUESTCODE_LOGIN = 101;
    public static final int REQUESTCODE_PURCHASE = 102;
    /**
     * The header tab whose text is coloured header_blue; it is set back to WHITE before another
     * tab takes its place, and may be null when the chosen tab had no laid-out view.
     */
    private View mCurrentTabView;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mDrawerList;
    private LinearLayout mSearchDrawer;
    /**
     * Gallery of collections whose selection events arrive in onItemSelected; it is addressed at
     * very large positions so that it scrolls without end.
     */
    private CustomGallery mNavigationHeader;
    /**
     * Collections shown in the header, sorted by ascending getOrder; replaced entirely when the
     * collections reply arrives.
     */
    private ArrayList<CollectionVO> mCollectionList;
    /**
     * Fragments added through pushFragments with shouldAdd true. Element 0 is the HomeFragment
     * pushed in onCreate, which returnHome and onBackPressed keep; the last element receives
     * service replies.
     */
    private Stack<Fragment> mFragmentStack;
    /**
     * Holds an intent that arrived with extras until onResume applies its SELECTION and clears it.
     */
    private Intent newIntent;
    private ListView mSearchResultList;
    private AlertDialog alertDialog;
    private ExpandableListView mExpendableList;
    /**
     * Drawer groups in the fixed order set by addMenuGroups; the group click listener and
     * onChildClick depend on those positions.
     */
    private ArrayList<MenuItem> mGroupList;
    private ExpandableListAdapter mExpandableAdapter;
    private TextView mLeftButton;
    /**
     * The search EditText wired by searchField; onClick shows the keyboard for it.
     */
    private EditText mSearchView;
    /**
     * Client for the App Indexing API.
     */
    private GoogleApiClient client;

    /**
     * Handles back in three steps: an open menu drawer is closed first; with more than the home
     * fragment on the stack, the top fragment is told and then popped; only at home does it ask
     * before exiting.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);

        } else if (mFragmentStack.size() > 1) {
            ((BaseFragment) mFragmentStack.lastElement()).onBackPressed();
            // The top fragment is notified before it is removed, so it can still act on its own
            // state.
            popFragments();

        } else {
            confirmExit(this);
        }
    }

    /** Asks before leaving the app, on the tablet and the phone. */
    static void confirmExit(final Activity activity) {
        // The Yes button dismisses the dialog, finishes the given activity and applies the
        // slide-right exit animation; No only dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(R.string.exit_title).setMessage(R.string.exit_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                        // Called right after finish so that this animation replaces the default
                        // exit transition.
                        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }

                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Runs on every return to the screen, because a login or logout in another activity may have
     * changed Utility.TOKEN since the last visit.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Any exception here, including a missing view, is printed and the rest of the resume is
        // skipped.
        try {
            if (!Utility.TOKEN.equals("")) {
                ((TextView) findViewById(R.id.username)).setText("Hi, " + PreferenceManager.getStringPreference(getApplicationContext(), "profile_name"));
                // With exactly the four guest groups, a Logout group is appended before the whole
                // list is rebuilt.
                if (mGroupList != null && mGroupList.size() == 4) {
                    mGroupList.add(new MenuItem("Logout", R.drawable.logout, false, MenuItem.TYPE.LINK));
                }
                // Rebuilds the groups from scratch, so the fifth group is Login or Logout
                // according to Utility.TOKEN at this moment.
                createGroupList();
                // onServiceResponse routes this code to saveWatchLater.
                new AsyncTaskService(this, "watchlater/" + Utility.USERID, ResponseCode.GET_WATCH_LATER, AsyncTaskService.MODE.GET).execute(new JSONObject());
            } else {
                ((TextView) findViewById(R.id.username)).setText("Hi, Guest");
            }

            // newIntent is only set when extras exist. Its SELECTION is applied once, so a later
            // resume leaves the header where the user has moved it.
            if (newIntent != null && newIntent.getExtras() != null) {
                // A missing SELECTION extra falls back to 0, the first collection.
                int childSelection = newIntent.getIntExtra("SELECTION", 0);
                newIntent = null;
                redirectSelection(childSelection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

	@Override
    protected void onPause() {
        super.onPause();
      
    }

    /**
     * Sets up the layout, drawers, header and home screen. loadSession must run before
     * setUpHeader, because createGroupList reads Utility.TOKEN, and both lists must exist before
     * setUpHeader and pushFragments use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.e(getClass().getName(), "devstudio");
        // The activity implements PushEventListener; the push library reports through the doOn
        // methods near the end of this class.
        PushFragment.init(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Window features have to be requested before setContentView, so this order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        mLeftButton = (TextView) findViewById(R.id.header_text);
        // Session values are loaded into Utility before any TOKEN check below.
        loadSession(getApplicationContext());
        // setUpHeader adds to this list, and pushFragments pushes onto the stack, so both are
        // created before those calls.
        mCollectionList = new ArrayList<>();
        mFragmentStack = new Stack<>();
        mExpendableList = (ExpandableListView) findViewById(R.id.listview);
        mExpendableList.setOnChildClickListener(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (RelativeLayout) findViewById(R.id.drawer);
        mSearchDrawer = (LinearLayout) findViewById(R.id.search_drawer);
        mNavigationHeader = (CustomGallery) findViewById(R.id.nav_list);
        // Selections in the header, made by the user or by setSelection, arrive in onItemSelected.
        mNavigationHeader.setOnItemSelectedListener(this);
        findViewById(R.id.menu_btn).setOnClickListener(this);
        // Fills the header from the database and starts the collections request.
        setUpHeader();
        // Guests skip the watch-later request. onResume sends the same request again when it runs
        // after onCreate, and both replies are stored by saveWatchLater.
        if (!Utility.TOKEN.equals("")) {
            ((TextView) findViewById(R.id.username)).setText("Hi, " + PreferenceManager.getStringPreference(getApplicationContext(), "profile_name"));
            new AsyncTaskService(this, "watchlater/" + Utility.USERID, ResponseCode.GET_WATCH_LATER, AsyncTaskService.MODE.GET).execute(new JSONObject());
        }


        // If the package info lookup fails, the exception is printed and the version label keeps
        // its layout text.
        try {

            ((TextView) findViewById(R.id.version)).setText("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Group positions come from addMenuGroups: 0 collections, 1 watchlist, 2 settings, 3
        // about, 4 login or logout. Returning true consumes the click; returning false lets the
        // list expand or collapse the group.
        mExpendableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // The watchlist group only warns a signed-in user whose list is empty; it still
                // falls through and returns false, so the group toggles as usual.
                if (groupPosition == 1) {

                    if (!Utility.TOKEN.equals("")) {
                        // The check reads the database table that saveWatchLater fills, not the
                        // server.
                        if (((MainControllerApplication) getApplication()).getDbManager().getAllWatchLaters().size() <= 0) {
                            new AlertDialog.Builder(MainActivity.this).setMessage("No item has been added in the watch later list")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }

                } else if (groupPosition == 3) {
                    // About Us always opens, signed in or not.
                    if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                        mDrawerLayout.closeDrawer(mDrawerList);
                    }
                    Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                    startActivity(intent);
                    MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    // The click is consumed, so the group does not expand and its arrow keeps its
                    // rotation.
                    return true;
                } else {
                    // For a guest, groups 0, 2 and 4 all lead to login; group 1 was handled above
                    // and group 3 returned earlier.
                    if (Utility.TOKEN.equals("")) {
                        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                            mDrawerLayout.closeDrawer(mDrawerList);
                        }
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // Started for a result so that onActivityResult rebuilds the menu with
                        // Logout after the user signs in.
                        startActivityForResult(intent, REQUESTCODE_LOGIN);
                        MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        return true;
                    } else if (groupPosition == 4) {
                        // The dialog does not block; this click still falls through, flips the
                        // arrow and returns false.
                        new AlertDialog.Builder(MainActivity.this).setMessage("Are you sure you want to logout?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // onLogout runs while the token is still set, clearSession then
                                // empties it, so the rebuilt fifth group reads Login.
                                dialog.dismiss();
                                onLogout();
                                mDrawerLayout.closeDrawer(mDrawerList);
                                clearSession(getApplicationContext());
                                createGroupList();
                                // The rebuilt list is pushed to the adapter so the drawer shows
                                // the new groups at once.
                                mExpandableAdapter.updateGroupList(mGroupList);
                                ((TextView) mDrawerList.findViewById(R.id.username)).setText("Hi, Guest");
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
                // The arrow flips between 0 and 180 degrees on every click that reaches here,
                // matching each expand and collapse.
                View arrow = v.findViewById(R.id.arrow);
                if (arrow.getRotation() == 0) {
                    arrow.setRotation(180);
                } else {
                    arrow.setRotation(0);
                }

                return false;
            }
        });
        // Taps on a search result go to onItemClick.
        mSearchResultList = (ListView) findViewById(R.id.main_searchlist);
        mSearchResultList.setOnItemClickListener(this);
        // Search replies return to onServiceResponse under ResponseCode.SEARCH.
        mSearchView = searchField(this);

        // No animation and shouldAdd true: the home fragment becomes stack element 0, the root
        // that is never popped.
        pushFragments(new HomeFragment(), false, true);
        ((MainControllerApplication) getApplication()).sendScreenNameGA("Home Screen");
        // Built here, connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onStart() {
        super.onStart();

        client.connect();
        // onStop ends the same action with the same values.
        Action viewAction = Action.newAction(Action.TYPE_VIEW, "Main Page", Uri.parse("http://host/path"), Uri.parse("android-app://com.welvivel.xivetv/http/host/path"));
        AppIndex.AppIndexApi.start(client, viewAction);
    }


    /**
     * Refreshes the menu after a login, or whenever a token is present, and then passes the result
     * on to the stacked fragments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login still refreshes the menu when a token was already set.
        if ((requestCode == REQUESTCODE_LOGIN && resultCode == RESULT_OK) || !Utility.TOKEN.equals("")) {
            // Every group is collapsed before the group list is rebuilt and handed to the adapter.
            int count = mExpandableAdapter.getGroupCount();

            for (int i = 0; i < count; i++) {
                mExpendableList.collapseGroup(i);
            }
            createGroupList();
            mExpandableAdapter.updateGroupList(mGroupList);
            ((TextView) mDrawerList.findViewById(R.id.username)).setText("Hi, " + PreferenceManager.getStringPreference(getApplicationContext(), "profile_name"));
        }

        // Every fragment on the stack gets the result, in order from bottom to top, whatever the
        // request code.
        for (int i = 0; i < mFragmentStack.size(); i++) {
            mFragmentStack.get(i).onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Reuses the existing list object when there is one, clearing it instead of replacing it.
     */
    private void createGroupList() {
        if (mGroupList == null) {
            mGroupList = new ArrayList<>();
        } else {
            mGroupList.clear();
        }
        addMenuGroups(mGroupList);
    }

    /** The menu's groups, for the tablet and the phone. */
    static void addMenuGroups(List<MenuItem> groups) {
        groups.add(new MenuItem("All Collections", R.drawable.categories_icon, true, MenuItem.TYPE.LIST));
        groups.add(new MenuItem("My Watchlist", R.drawable.watch_later_icon, true, MenuItem.TYPE.GRID));
        groups.add(new MenuItem("Settings", R.drawable.setting_icon, true, MenuItem.TYPE.LAYOUT));
        groups.add(new MenuItem("About Us", R.drawable.aboutus_icon, false, MenuItem.TYPE.LINK));
        if (!Utility.TOKEN.equals("")) {
            groups.add(new MenuItem("Logout", R.drawable.logout, false, MenuItem.TYPE.LINK));
        } else {
            groups.add(new MenuItem("Login", R.drawable.logout, false, MenuItem.TYPE.LINK));
        }
    }

    /**
     * header_text first shrinks a full-size player; only when there is no player or it is already
     * small does it act as back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_text:
            {
                VideoPlayerFragment fragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentByTag("videoFrag");
                if (fragment != null && !fragment.isPlayerMinimized()) {
                    fragment.minimizePlayer();
                } else {
                    onBackPressed();
                }
                break;
            }
            // menu_logo clears every fragment above home.
            case R.id.menu_logo:
                returnHome();
                break;
            case R.id.header_search:
                mDrawerLayout.openDrawer(mSearchDrawer);
                // The search drawer opens, the keyboard is requested for the field, and then the
                // field takes focus.
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchView, 0);
                mSearchView.requestFocus();
                break;
            case R.id.menu_btn:
                mDrawerLayout.openDrawer(mDrawerList);
                break;
        }

    }

    /**
     * Intents without extras are ignored. onResume runs after this callback and applies the kept
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getExtras() != null) {
            newIntent = intent;
        }

    }

    /**
     * Opens the screen a push message names: COLLECTION pushes a collection detail, SERIES pushes
     * a series screen, VIDEO starts VideoPlayerActivity. In the foreground the user confirms
     * first; otherwise it opens at once. Any other type does nothing.
     */
    private void handlePushWushData(final PushWooshNotifVO pushWooshNotifVO) {
        if (pushWooshNotifVO != null) {
            if (pushWooshNotifVO.isForeground()) {
                // A dialog still showing from an earlier message is closed, so only the latest
                // message asks the user.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new AlertDialog.Builder(this).setTitle("Notification").setMessage(pushWooshNotifVO.getTitle()).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // OK routes the three types in the same way as the background
                                // branch below.
                                if (pushWooshNotifVO.getType() == PushWooshNotifVO.Type.COLLECTION) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("collectionId", pushWooshNotifVO.getId());
                                    CollectionDetailFragment detailFrag = new CollectionDetailFragment();
                                    detailFrag.setArguments(bundle);
                                    pushFragments(detailFrag, true, true);
                                } else if (pushWooshNotifVO.getType() == PushWooshNotifVO.Type.SERIES) {
                                    Fragment frag = new SeriesFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("seriesId", pushWooshNotifVO.getId());
                                    frag.setArguments(bundle);
                                    pushFragments(frag, true, true);
                                } else if (pushWooshNotifVO.getType() == PushWooshNotifVO.Type.VIDEO) {
                                    // The video passed to the player carries only its id.
                                    VideosVO video = new VideosVO();
                                    video.setVideoId(pushWooshNotifVO.getId());
                                    Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
                                    intent.putExtra("data", video);
                                    MainActivity.this.startActivity(intent);
                                }
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.show();
            } else {

                if (pushWooshNotifVO.getType() == PushWooshNotifVO.Type.COLLECTION) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("collectionId", pushWooshNotifVO.getId());
                    CollectionDetailFragment detailFrag = new CollectionDetailFragment();
                    detailFrag.setArguments(bundle);
                    pushFragments(detailFrag, true, true);
                } else if (pushWooshNotifVO.getType() == PushWooshNotifVO.Type.SERIES) {
                    Fragment frag = new SeriesFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("seriesId", pushWooshNotifVO.getId());
                    frag.setArguments(bundle);
                    pushFragments(frag, true, true);
                } else if (pushWooshNotifVO.getType() == PushWooshNotifVO.Type.VIDEO) {
                    VideosVO video = new VideosVO();
                    video.setVideoId(pushWooshNotifVO.getId());
                    Intent i = new Intent(this, VideoPlayerActivity.class);
                    i.putExtra("data", video);
                    startActivity(i);
                }
            }

        } else {

            // A null message is only logged.
            Log.e("handlePushWushData", "NULL");
        }

    }

    /**
     * Selects the header tab for a collection list index and recolours the tabs.
     */
    private void redirectSelection(final int childPosition) {
        // The header adapter is addressed at very large positions so it can scroll endlessly.
        // 1073741823 is Integer.MAX_VALUE / 2, the same start position used when the adapter is
        // set. The header shows item p % count at position p, so the position is the start
        // rounded down to a multiple of count, plus childPosition. For count 5 and childPosition
        // 2 that is 1073741820 + 2 = 1073741822.
        try {
            // With no collections count is 0; the modulo below throws ArithmeticException, the
            // catch prints it and nothing is selected.
            int count = mCollectionList.size();
            int pos = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2 % count) + childPosition;
            mNavigationHeader.setSelection(pos, true);
            // The old tab goes back to white before the new one is looked up.
            if (mCurrentTabView != null) {
                ((CustomTextView) mCurrentTabView.findViewById(R.id.tabsText)).setTextColor(getResources().getColor(R.color.WHITE));
            }
            // getChildAt only covers views that are laid out. An off-screen pos returns null, and
            // then no tab is coloured.
            mCurrentTabView = mNavigationHeader.getChildAt(pos - mNavigationHeader.getFirstVisiblePosition());
            if (mCurrentTabView != null) {
                ((CustomTextView) mCurrentTabView.findViewById(R.id.tabsText)).setTextColor(getResources().getColor(R.color.header_blue));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shrinks a full-size player, then removes everything above the stack root.
     */
    private void returnHome() {
        VideoPlayerFragment fragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentByTag("videoFrag");
        if (fragment != null && !fragment.isPlayerMinimized()) {
            fragment.minimizePlayer();
        }

        // The size is read before popping, so the loop runs s - 1 times; with a stack of 4 it pops
        // three fragments and leaves element 0.
        int s = mFragmentStack.size();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // remove everything above the home fragment
        for (int i = 1; i < s; i++) {
            Fragment frag = mFragmentStack.pop();
            ft.remove(frag);
        }
        // All removals are committed in one transaction.
        ft.commit();
        // mLeftButton is header_text, the back control, which has nothing to go back to at home.
        mLeftButton.setVisibility(View.GONE);
    }


    /**
     * Shows cached collections at once when there are any, and asks the server for the current
     * list either way.
     */
    private void setUpHeader() {
        mCollectionList.addAll(((MainControllerApplication) getApplication()).getDbManager().getAllCollections());
        if (mCollectionList.size() > 0) {
            // Ascending by order: orders 3 and 5 give 3 - 5 = -2, so the collection with order 3
            // comes first.
            Collections.sort(mCollectionList, new Comparator<CollectionVO>() {
                @Override
                public int compare(CollectionVO collectionVO, CollectionVO collectionVO2) {
                    return collectionVO.getOrder() - collectionVO2.getOrder();
                }
            });
            mNavigationHeader.setAdapter(new NavigationHeaderAdapter(getApplicationContext(), mCollectionList));
            // Same spacing as when the reply rebuilds the header.
            mNavigationHeader.setSpacing(100);
            // start in the middle of the endlessly scrolling header
            mNavigationHeader.setSelection(Integer.MAX_VALUE / 2, true);

            // mGroupList stays null until either this branch or the collections response calls
            // createGroupList.
            createGroupList();


            // Cached collections are already on screen, so this refresh passes FALSE. The
            // empty-cache path below passes TRUE. Both paths end up in the GET_COLLECTTIONS branch
            // of onServiceResponse.
            new AsyncTaskService(this, "collection", ResponseCode.GET_COLLECTTIONS, AsyncTaskService.MODE.GET, Boolean.FALSE).execute(new JSONObject());
        } else {
            // With an empty cache the header stays without an adapter until the reply arrives.
            new AsyncTaskService(this, "collection", ResponseCode.GET_COLLECTTIONS, AsyncTaskService.MODE.GET, Boolean.TRUE).execute(new JSONObject());
        }
    }

    /**
     * Parses the reply and acts on the request code. A status other than 200 shows responseMessage
     * as an error. After a handled branch the reply normally goes on to the top fragment's
     * responseHandler; video and series replies return early when their tagged fragment exists.
     * Any exception, from parsing or a missing key, is printed and stops the handling.
     */
    @Override
    public void onServiceResponse(StringBuilder result, final int responseCode) {

        try {
            JSONObject response = new JSONObject(result.toString());
            // The JSON field is the server status. The responseCode parameter is matched against
            // the codes this class passes to AsyncTaskService: collections, watch later and
            // search.
            if (response.getInt("responseCode") == 200) {
                if (responseCode == ResponseCode.GET_COLLECTTIONS) {
                    JSONArray responseData = response.getJSONArray("responseData");
                    // storeCollections replaces the cached rows, so the next start shows this list
                    // before the network answers.
                    mCollectionList = storeCollections(responseData);
                    Collections.sort(mCollectionList, new Comparator<CollectionVO>() {
                        @Override
                        public int compare(CollectionVO collectionVO, CollectionVO collectionVO2) {
                            return collectionVO.getOrder() - collectionVO2.getOrder();
                        }
                    });
                    mNavigationHeader.setAdapter(new NavigationHeaderAdapter(getApplicationContext(), mCollectionList));
                    mNavigationHeader.setSpacing(100);
                    // A new adapter starts back at the middle position, and any earlier header
                    // selection is lost.
                    mNavigationHeader.setSelection(Integer.MAX_VALUE / 2, true);
                    createGroupList();
                    // Only the first group, All Collections, gets children from this reply: the
                    // raw JSON array.
                    LinkedHashMap<String, JSONArray> mChildList = new LinkedHashMap<>();
                    mChildList.put(mGroupList.get(0).getLabel(), responseData);

                    // The adapter is created on the first reply; later replies only pass the
                    // rebuilt group list, not the child map.
                    if (mExpandableAdapter == null) {
                        mExpandableAdapter = new ExpandableListAdapter(this, mGroupList, mChildList);
                        mExpendableList.setAdapter(mExpandableAdapter);
                    } else {
                        mExpandableAdapter.updateGroupList(mGroupList);
                    }

                } else if (responseCode == ResponseCode.GET_WATCH_LATER) {
                    saveWatchLater(response);
                } else if (responseCode == ResponseCode.GET_VIDEOS || responseCode == ResponseCode.POST_COMMENT_VIDEO || responseCode == ResponseCode.SET_VIDEO_RATING || responseCode == ResponseCode.SAVE_WATCH_LATER_VIDEO || responseCode == ResponseCode.REMOVE_WATCH_LATER_VIDEO) {
                    mExpandableAdapter.updateWatchLaters();
                    VideoPlayerFragment fragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentByTag("videoFrag");
                    if (fragment != null) {
                        fragment.responseHandler(responseCode, result);
                        return;
                    }
                } else if (responseCode == ResponseCode.GET_SERIES || responseCode == ResponseCode.POST_COMMENT_SERIES || responseCode == ResponseCode.SET_RATING_SERIES || responseCode == ResponseCode.SAVE_WATCH_LATER_SERIES) {
                    mExpandableAdapter.updateWatchLaters();
                    SeriesFragment fragment = (SeriesFragment) getSupportFragmentManager().findFragmentByTag("seriesFrag");
                    if (fragment != null) {
                        fragment.responseHandler(responseCode, result);
                        return;
                    }
                } else if (responseCode == ResponseCode.SEARCH) {
                    // Search results fill the search drawer's list.
                    showSearchResults(this, mSearchResultList, response.getJSONArray("responseData"));

                } else if (responseCode == ResponseCode.CHANGE_PASSWORD) {
                    // Signs the user out after a password change. Unlike clearSession, this leaves
                    // isSubscribed as it is.
                    Utility.TOKEN = "";
                    Utility.USERID = 0;
                    Utility.USER_EMAIL = "";
                    Utility.USERPASSWORD = "";
                    PreferenceManager.setStringPreference(getApplicationContext(), "token", "");
                    PreferenceManager.setIntegerPreference(getApplicationContext(), "userId", 0);
                    PreferenceManager.setStringPreference(getApplicationContext(), "password", "");
                    createGroupList();
                    mExpandableAdapter.updateGroupList(mGroupList);
                    ((MainControllerApplication) getApplication()).showError("Password changed successfully", R.color.success);
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    // Started for a result, so onActivityResult rebuilds the menu once the user
                    // signs in again.
                    startActivityForResult(intent, REQUESTCODE_LOGIN);
                } else if (responseCode == ResponseCode.UPDATE_PROFILE) {
                    ((MainControllerApplication) getApplication()).showError("Profile updated successfully.", R.color.success);
                } else if (responseCode == ResponseCode.REMOVE_WATCH_LATER || responseCode == ResponseCode.SAVE_WATCH_LATER_COLLECTION || responseCode == ResponseCode.SAVE_WATCH_LATER_SERIES || responseCode == ResponseCode.SAVE_WATCH_LATER_VIDEO) {
                    mExpandableAdapter.updateWatchLaters();
                } else if (responseCode == ResponseCode.REMOVE_WATCHLATER_MENU) {
                    // Removing an item from the menu's watchlist is handled by the adapter itself.
                    mExpandableAdapter.watchLaterRemoved();
                }

                ((BaseFragment) mFragmentStack.lastElement()).responseHandler(responseCode, result);
            } else {
                ((MainControllerApplication) getApplication()).showError(response.getString("responseMessage"), R.color.error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live stack, not a copy, so pushes or pops by a caller change what this activity
     * sees.
     */
    public Stack<Fragment> getFragmentStack() {
        return mFragmentStack;
    }

    @Override
    public void onServiceError() {

    }


    /**
     * Handles a header selection. With a view, the top fragment gets the collection id and info
     * and the home fragment at element 0 gets the index. A call with a null view only moves the
     * header to the index.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
        if (adapterView != null) {
            // The index is a gallery position, which may be in the endless range; the adapter
            // resolves it to a collection.
            CollectionVO item = (CollectionVO) mNavigationHeader.getAdapter().getItem(index);
            ((BaseFragment) mFragmentStack.lastElement()).setSelectedCollectionId(item.getUniqueId());
            ((BaseFragment) mFragmentStack.lastElement()).setSelectedCollectionInfo(item.getUniqueId(),item.getTitle(),item.getImageUrl());
            ((BaseFragment) mFragmentStack.firstElement()).setSelectedCollectionIndex(index);
        } else {
            mNavigationHeader.setSelection(index, true);

        }
        // Same recolouring as in redirectSelection.
        if (mCurrentTabView != null) {
            ((CustomTextView) mCurrentTabView.findViewById(R.id.tabsText)).setTextColor(getResources().getColor(R.color.WHITE));
        }
        // This is the same lookup as in redirectSelection, with its null check, because the
        // selected position may have no laid-out view yet.
        mCurrentTabView = mNavigationHeader.getChildAt(index - mNavigationHeader.getFirstVisiblePosition());
        if (mCurrentTabView != null) {
            ((CustomTextView) mCurrentTabView.findViewById(R.id.tabsText)).setTextColor(getResources().getColor(R.color.header_blue));
        }
    }

    /**
     * Selects the first adapter position from 0 to size - 1 whose item has this id. No match
     * leaves the selection unchanged, and so does an empty list.
     */
    public void setSelectedItem(int collectionId) {
        if (mCollectionList != null && mCollectionList.size() > 0) {
            for (int i = 0; i <mCollectionList.size(); i++) {
                CollectionVO item = (CollectionVO) mNavigationHeader.getAdapter().getItem(i);
                if(item.getUniqueId() == collectionId) {
                    mNavigationHeader.setSelection(i, true);
                    return;
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Shows a fragment and, with shouldAdd true, pushes it first. Videos replace container_video
     * under videoFrag. A series removes any older series fragment. A collection detail removes any
     * series fragment and any older detail. Other fragments are added to container without a tag.
     * Example: stack [Home, Detail, Series] plus a new detail becomes [Home, newDetail].
     */
    public void pushFragments(Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {
        if (shouldAdd) {
            mFragmentStack.push(fragment);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (shouldAnimate) {
                ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
        }
        if (fragment instanceof VideoPlayerFragment) {
            // replace swaps out whatever fragment container_video holds, so at most one player
            // sits there.
            ft.replace(R.id.container_video, fragment, "videoFrag");
        } else if (fragment instanceof SeriesFragment) {
            // only one series fragment is kept at a time
            SeriesFragment seriesFrag = (SeriesFragment) getSupportFragmentManager().findFragmentByTag("seriesFrag");
            if (seriesFrag != null) {
                // indexOf is checked first because remove with index -1 would throw, and a
                // fragment may be on screen without being on the stack.
                if (mFragmentStack.indexOf(seriesFrag) != -1)
                    mFragmentStack.remove(mFragmentStack.indexOf(seriesFrag));
                ft.remove(seriesFrag);
            }
            // Series fragments go into their own container, above the collection content.
            ft.add(R.id.container_series, fragment, "seriesFrag");

        } else if (fragment instanceof CollectionDetailFragment) {
            SeriesFragment seriesFrag = (SeriesFragment) getSupportFragmentManager().findFragmentByTag("seriesFrag");
            if (seriesFrag != null) {
                if (mFragmentStack.indexOf(seriesFrag) != -1)
                    mFragmentStack.remove(mFragmentStack.indexOf(seriesFrag));
                ft.remove(seriesFrag);
            }
            CollectionDetailFragment collectionFrag = (CollectionDetailFragment) getSupportFragmentManager().findFragmentByTag("collectionFrag");
            if (collectionFrag != null) {
                if (mFragmentStack.indexOf(collectionFrag) != -1)
                    mFragmentStack.remove(mFragmentStack.indexOf(collectionFrag));
                ft.remove(collectionFrag);
            }
            ft.add(R.id.container, fragment, "collectionFrag");
        } else {
            ft.add(R.id.container, fragment);
        }
        ft.commit();

    }

    /**
     * Removes the top fragment with a slide-right animation. lastElement throws on an empty stack,
     * so callers check the size first, as onBackPressed does with size() > 1.
     */
    public void popFragments() {
        Fragment fragment = mFragmentStack.lastElement();
        mFragmentStack.pop();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);

        ft.remove(fragment);
        ft.commit();

    }

    /** The search field, wired for the tablet and the phone. */
    static EditText searchField(final Activity activity) {
        final EditText searchView = (EditText) activity.findViewById(R.id.main_search);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is consumed. The keyboard is hidden once the request has
                // started; the query is trimmed, and the result returns under SEARCH.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    new AsyncTaskService(activity, "search/" + Utility.convertURL(searchView.getText().toString().trim()), ResponseCode.SEARCH, AsyncTaskService.MODE.GET).execute(new JSONObject());
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        return searchView;
    }

    /** A search result as the video the player opens. */
    static VideosVO videoOf(SearchObjectVO searchObj) {
        // Only duration, id, title, image and name are copied; any other field of the video keeps
        // its default.
        VideosVO video = new VideosVO();
        video.setDuration(searchObj.getDuration());
        video.setVideoId(searchObj.getId());
        video.setTitle(searchObj.getTitle());
        video.setImageUrl(searchObj.getImageUrl());
        video.setVideoName(searchObj.getName());
        return video;
    }

    /** Stores the collections reply in the database; they come back in the server's order. */
    static ArrayList<CollectionVO> storeCollections(JSONArray responseData) throws JSONException {
        ArrayList<CollectionVO> collections = new ArrayList<>();
        MainControllerApplication.getInstance().getDbManager().deleteAllCollection();
        for (int i = 0; i < responseData.length(); i++) {
            CollectionVO item = new CollectionVO(responseData.getJSONObject(i));
            collections.add(item);
            MainControllerApplication.getInstance().getDbManager().createCollection(item);
        }
        return collections;
    }

    /** Shows a search reply in the list, reusing its adapter; an empty one shows a message. */
    static void showSearchResults(Activity activity, ListView list, JSONArray responseData) throws JSONException {
        ArrayList<SearchObjectVO> videoList = new ArrayList<>();
        for (int i = 0; i < responseData.length(); i++) {
            videoList.add(new SearchObjectVO(responseData.getJSONObject(i)));
        }
        if (list.getAdapter() == null) {
            list.setAdapter(new SearchResultAdapter(activity, videoList));
        } else {
            ((SearchResultAdapter) list.getAdapter()).updateData(videoList);
        }
        if (videoList.size() == 0) {
            MainControllerApplication.getInstance().showError("No record found.", R.color.success);
        }
    }

    /** Loads the stored session into Utility; an empty token means a guest. */
    static void loadSession(Context context) {
        // Called from onCreate before any code that reads the token.
        Utility.TOKEN = PreferenceManager.getStringPreference(context, "token");
        Utility.USERID = PreferenceManager.getIntegerPreference(context, "userId");
        Utility.USER_EMAIL = PreferenceManager.getStringPreference(context, "username");
        Utility.USERPASSWORD = PreferenceManager.getStringPreference(context, "password");
        Utility.isSubscribed = PreferenceManager.getBooleanPreference(context, "isSubscribed");
    }


    /**
     * Closes the open drawer, then opens the result by type: "c" a collection detail, "s" a
     * series, "v" the video player. Any other type does nothing after the drawer closes.
     */
    public void showFragmentFromSearch(int id, String type, SearchObjectVO searchObj) {
        if (mDrawerLayout.isDrawerOpen(mSearchDrawer)) {
            mDrawerLayout.closeDrawer(mSearchDrawer);
        } else {
            mDrawerLayout.closeDrawer(mDrawerList);
        }

        switch (type) {
            // Pushes the detail, then selects the collection with the same id in the header, if it
            // is in mCollectionList.
            case "c":
                CollectionDetailFragment detailFrag = new CollectionDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("collectionId", id);
                // Without a search item (a link in a search result) the screen reads both from
                // the collection's details.
                bundle.putString("imgURL", searchObj == null ? null : Utility.getImageUrl(searchObj.getImageUrl(), 3));
                bundle.putString("title", searchObj == null ? null : searchObj.getTitle());
                detailFrag.setArguments(bundle);
                pushFragments(detailFrag, true, true);

                // select the matching collection in the header
                for (int i = 0; i < mCollectionList.size(); i++) {
                    if (mCollectionList.get(i).getUniqueId() == id) {
                        // A null view tells onChildClick that the call comes from search. Group 0
                        // is the collections group, and i is the list index of the matching
                        // collection.
                        onChildClick(null, null, 0, i, 0);
                        break;
                    }
                }

                break;
            case "s":
                Fragment frag = new SeriesFragment();
                bundle = new Bundle();
                bundle.putInt("seriesId", id);
                frag.setArguments(bundle);
                pushFragments(frag, true, true);
                break;
            case "v":

                VideosVO video = new VideosVO();
                // The video takes its id from searchObj, not from the id parameter, so searchObj
                // must not be null for type "v".
                video.setVideoId(searchObj.getId());
                video.setTitle(searchObj.getTitle());
                video.setImageUrl(searchObj.getImageUrl());

                Intent i = new Intent(this, VideoPlayerActivity.class);
                i.putExtra("data", video);
                startActivity(i);
                break;
        }

    }


    /**
     * Type 1 means a series: each SeriesFragment on the stack rechecks its bookmark. Any other
     * type goes to the video fragment, when one is showing.
     */
    public void updateFragmentsOnWatchLaterRemove(int id, int type) {
        if (type == 1) {
            for (int i = 0; i < mFragmentStack.size(); i++) {
                if (mFragmentStack.get(i) instanceof SeriesFragment) {
                    ((SeriesFragment) mFragmentStack.get(i)).checkForBookmark(id);
                }
            }
        } else {
            VideoPlayerFragment fragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentByTag("videoFrag");
            if (fragment != null) {
                fragment.checkForBookmark(id);
            }
        }

    }

    /**
     * Replaces the watch-later table with the reply's videos, series and collections. A missing
     * key throws JSONException after the delete, leaving only the items stored so far.
     */
    public static void saveWatchLater(JSONObject responseData) throws JSONException {
        MainControllerApplication.getInstance().getDbManager().deleteAllWatchLater();
        JSONArray videoArray = responseData.getJSONObject("responseData").getJSONArray("videos");

        for (int i = 0; i < videoArray.length(); i++) {
            SearchObjectVO item = new SearchObjectVO();
            JSONObject obj = videoArray.getJSONObject(i);
            item.setId(obj.getInt("videoId"));
            item.setImageUrl(obj.getString("imageUrl"));
            item.setTitle(obj.getString("title"));
            item.setDuration(obj.getString("duration"));
            item.setName(obj.getString("videoName"));
            // Each item is stored with its type so the three kinds can be told apart when read
            // back.
            item.setType(SearchObjectVO.TYPE.VIDEO);
            MainControllerApplication.getInstance().getDbManager().createWatchLater(item);
        }
        JSONArray seriesArray = responseData.getJSONObject("responseData").getJSONArray("series");

        for (int i = 0; i < seriesArray.length(); i++) {
            SearchObjectVO item = new SearchObjectVO();
            JSONObject obj = seriesArray.getJSONObject(i);
            item.setId(obj.getInt("seriesId"));
            item.setImageUrl(obj.getString("imageUrl"));
            item.setTitle(obj.getString("title"));
            item.setShortDescription(obj.getString("shortDescription"));
            // The duration field holds a display count here; an episodesCount of 12 is stored as
            // "12 Episodes".
            item.setDuration(obj.getInt("episodesCount") + " Episodes");
            item.setType(SearchObjectVO.TYPE.SERIES);
            MainControllerApplication.getInstance().getDbManager().createWatchLater(item);
        }
        JSONArray collectionArray = responseData.getJSONObject("responseData").getJSONArray("collection");

        for (int i = 0; i < collectionArray.length(); i++) {
            SearchObjectVO item = new SearchObjectVO();
            JSONObject obj = collectionArray.getJSONObject(i);
            item.setId(obj.getInt("collectionId"));
            item.setImageUrl(obj.getString("imageUrl"));
            item.setTitle(obj.getString("title"));
            item.setShortDescription(obj.getString("shortDescription"));
            // For collections, duration holds the series count and name the episode count, such as
            // "4 Series" and "12 Episodes".
            item.setDuration(obj.getInt("seriesCount") + " Series");
            item.setName(obj.getInt("episodesCount") + " Episodes");
            item.setType(SearchObjectVO.TYPE.COLLECTION);
            MainControllerApplication.getInstance().getDbManager().createWatchLater(item);
        }

    }

    /** Forgets the signed-in user, here and in the stored preferences. */
    public static void clearSession(Context context) {
        // The username preference is not cleared, so loadSession brings back USER_EMAIL on the
        // next start.
        Utility.TOKEN = "";
        Utility.USERID = 0;
        Utility.USER_EMAIL = "";
        Utility.USERPASSWORD = "";
        Utility.isSubscribed = false;
        PreferenceManager.setBooleanPreference(context, "isSubscribed", false);
        PreferenceManager.setStringPreference(context, "token", "");
        PreferenceManager.setIntegerPreference(context, "userId", 0);
        PreferenceManager.setStringPreference(context, "password", "");
    }

    /**
     * Collapses every menu group, lets each tagged fragment that exists react to the logout, signs
     * out of Facebook and removes the stored user token and secret.
     */
    private void onLogout() {

        int count = mExpandableAdapter.getGroupCount();

        for (int i = 0; i < count; i++) {
            mExpendableList.collapseGroup(i);
        }

        SeriesFragment seriesFrag = (SeriesFragment) getSupportFragmentManager().findFragmentByTag("seriesFrag");
        if (seriesFrag != null) {
            seriesFrag.onLogout();
        }
        VideoPlayerFragment fragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentByTag("videoFrag");
        if (fragment != null) {
            fragment.onLogout();
        }
        CollectionDetailFragment collectionFrag = (CollectionDetailFragment) getSupportFragmentManager().findFragmentByTag("collectionFrag");
        if (collectionFrag != null) {
            collectionFrag.onLogout();
        }
        LoginManager.getInstance().logOut();
        // These keys live in the default SharedPreferences, read through the android.preference
        // class, not through the app's PreferenceManager helper; apply writes them in the
        // background.
        SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(MainControllerApplication.USER_TOKEN);
        editor.remove(MainControllerApplication.USER_SECRET);
        editor.apply();

    }

    /**
     * Acts only on children of group 0, the collections, and always returns false.
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int parentPosition, int childPosition, long childId) {
        if (parentPosition == 0) {
            // a null view means the call came from the search drawer
            if (view == null) {
                mDrawerLayout.closeDrawer(mSearchDrawer);
            } else {
                mDrawerLayout.closeDrawer(mDrawerList);
            }
            // Series fragments leave the stack and the screen, wherever they stand in the stack,
            // and the home fragment receives the chosen list index.
            for (int i = 0; i < mFragmentStack.size(); i++) {
                if (mFragmentStack.get(i) instanceof SeriesFragment) {
                    // Stack.remove(int) returns the removed fragment, and i-- stops the loop from
                    // skipping the next one. With [Home, Series, Detail], i = 1 removes Series,
                    // and the next pass checks Detail at index 1.
                    getSupportFragmentManager().beginTransaction().remove(mFragmentStack.remove(i--)).commit();
                } else if (mFragmentStack.get(i) instanceof HomeFragment) {
                    ((BaseFragment) mFragmentStack.get(i)).setSelectedCollectionIndex(childPosition);
                }
            }
            // With an empty collection list count is 0, and the modulo below throws.
            int count = mCollectionList.size();
            // This uses the same arithmetic as redirectSelection. With 8 collections and
            // childPosition 3, pos is 1073741816 + 3 = 1073741819.
            int pos = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2 % count) + childPosition;
            mNavigationHeader.setSelection(pos, true);
            if (mCurrentTabView != null) {
                ((CustomTextView) mCurrentTabView.findViewById(R.id.tabsText)).setTextColor(getResources().getColor(R.color.WHITE));
            }
            mCurrentTabView = mNavigationHeader.getChildAt(pos - mNavigationHeader.getFirstVisiblePosition());
            // null when the chosen tab is not laid out yet, as in onItemSelected
            if (mCurrentTabView != null) {
                ((CustomTextView) mCurrentTabView.findViewById(R.id.tabsText)).setTextColor(getResources().getColor(R.color.header_blue));
            }
        }
        return false;
    }

    /**
     * Converts the tapped result to a video. A showing player switches to it; otherwise a new
     * player is pushed without animation and added to the stack.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        VideosVO video = videoOf((SearchObjectVO) mSearchResultList.getAdapter().getItem(index));
        // Both drawers are closed before the player appears.
        mDrawerLayout.closeDrawers();

        VideoPlayerFragment fragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentByTag("videoFrag");
        if (fragment != null) {
            fragment.updateVideo(video);
        } else {
            Fragment frag = new VideoPlayerFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", video);
            frag.setArguments(bundle);
            pushFragments(frag, false, true);
        }
    }

    @Override
    public void doOnUnregisteredError(String s) {

    }

    @Override
    public void doOnRegisteredError(String s) {

    }

    /**
     * The push library reports the device's token here.
     */
    @Override
    public void doOnRegistered(String s) {
        registerPushToken(this, s);
    }

    /** The token goes with every request (the pushToken header) and to the server. */
    public static void registerPushToken(Activity activity, String token) {
        PreferenceManager.setStringPreference(activity.getApplicationContext(), "push_token", token);
        try {
            // A JSONException from building the body is printed and no request is sent; the token
            // is stored before that either way.
            new AsyncTaskService(activity, UrlService.REGISTER_PUSH_TOKEN, ResponseCode.REGISTER_PUSH_TOKEN,
                    AsyncTaskService.MODE.POST).execute(new JSONObject().put("pushToken", token));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is expected to be a JSON object. A parse or build failure is printed and the
     * message is dropped.
     */
    @Override
    public void doOnMessageReceive(final String s) {
        Log.e("doOnMessageReceive", s);
        try {
            JSONObject jsonObject = new JSONObject(s);

            PushWooshNotifVO pushWooshNotifVO = new PushWooshNotifVO(jsonObject);
            handlePushWushData(pushWooshNotifVO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doOnUnregistered(String s) {

    }

    /**
     * Ends the indexing action started in onStart with the same values before the client
     * disconnects, since end uses the connected client.
     */
    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(Action.TYPE_VIEW, "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.welvivel.xivetv/http/host/path"));
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

}
