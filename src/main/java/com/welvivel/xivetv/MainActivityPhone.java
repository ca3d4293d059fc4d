/*
 * Runs the phone home screen. It builds the drawer menu, shows one pager page per collection from
 * the local database at once, then asks the server for collections and rebuilds the pages when the
 * reply arrives. Series and player screens are placed over the pager with pushFragments and
 * tracked in mFragmentStack, which popFragment, openCollection and the back key unwind. Every
 * server reply comes back through onServiceResponse, which forwards series and player replies to
 * those screens and handles the rest itself once the reply's responseCode is 200. Pages register
 * through attachFragment, so scrolling one page scrolls the others.
 */
package com.welvivel.xivetv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.pushwoosh.fragment.PushEventListener;
import com.pushwoosh.fragment.PushFragment;
import com.welvivel.xivetv.VOs.CollectionVO;
import com.welvivel.xivetv.VOs.MenuItem;
import com.welvivel.xivetv.VOs.SearchObjectVO;
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.adapters.ExpandableListAdapter;
import com.welvivel.xivetv.adapters.ViewPagerAdapter;
import com.welvivel.xivetv.fragments.BaseFragmentMobile;
import com.welvivel.xivetv.fragments.MobileCollectionDetailPagerFragment;
import com.welvivel.xivetv.fragments.MobileSeriesDetailFragment;
import com.welvivel.xivetv.fragments.MobileVideoPlayerFragment;
import com.welvivel.xivetv.interfaces.OnServiceResponseListener;
import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.model.ResponseCode;
import com.welvivel.xivetv.utils.PreferenceManager;
import com.welvivel.xivetv.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The phone's main screen: one page per collection (MobileCollectionDetailPagerFragment) in a
 * pager, series and player screens stacked above it, the menu and search drawers. It routes the
 * replies of the requests its screens send through it.
 */
public class MainActivityPhone extends FragmentActivity implements OnServiceResponseListener, View.OnClickListener,
        AdapterView.OnItemClickListener, PushEventListener {

    /** Replies for the series screen on top, error replies included (it handles them itself). */
    private static final List<Integer> SERIES_CODES = Arrays.asList(ResponseCode.GET_SERIES, ResponseCode.REMOVE_WATCH_LATER,
            ResponseCode.SAVE_WATCH_LATER_SERIES, ResponseCode.SET_RATING_SERIES, ResponseCode.POST_COMMENT_SERIES,
            ResponseCode.REMOVE_WATCH_LATER_LIST, ResponseCode.ADD_WATCH_LATER_LIST, ResponseCode.REMOVE_WATCH_LATER_LIST_SERIES,
            ResponseCode.ADD_WATCH_LATER_LIST_SERIES, ResponseCode.REMOVE_WATCH_LATER_SERIES_VIDEO,
            ResponseCode.ADD_WATCH_LATER_SERIES_VIDEO);
    /** Replies for the player screen. */
    private static final List<Integer> VIDEO_CODES = Arrays.asList(ResponseCode.GET_VIDEOS, ResponseCode.SET_VIDEO_RATING,
            ResponseCode.POST_COMMENT_VIDEO, ResponseCode.SAVE_WATCH_LATER_VIDEO, ResponseCode.REMOVE_WATCH_LATER_VIDEO);

    private DrawerLayout mDrawerLayout;
    private View mDrawer;
    private View mSearchDrawer;
    private ViewPager mPager;
    private ExpandableListView mMenuList;
    private ExpandableListAdapter mMenuAdapter;
    /**
     * Menu groups, refilled in place by createGroupList and handed to the menu adapter.
     */
    private ArrayList<MenuItem> mGroupList = new ArrayList<>();
    /**
     * Child rows per group label. Only the first group's label gets an entry: the collections
     * array from the GET_COLLECTTIONS reply, which the child click handler reads by position.
     */
    private final LinkedHashMap<String, JSONArray> mChildList = new LinkedHashMap<>();
    /**
     * Sorted by order in showPages, so index i here is pager page i.
     */
    private ArrayList<CollectionVO> mCollectionList = new ArrayList<>();
    /**
     * Series and player screens shown over the pager, most recent last; pushFragments keeps each
     * one in it at most once.
     */
    private final Stack<Fragment> mFragmentStack = new Stack<>();
    /**
     * Pages currently attached, kept so their scroll positions move together.
     */
    private final ArrayList<MobileCollectionDetailPagerFragment> mPages = new ArrayList<>();
    /**
     * Last shared scroll offset, given to each page as it attaches.
     */
    private int mScrollY;
    private ListView mSearchResultList;
    private EditText mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setContentView(R.layout.activity_main_phone);
        PushFragment.init(this);
        // Runs before the menu is built and before showSession, which reads Utility.TOKEN.
        MainActivity.loadSession(getApplicationContext());

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer = findViewById(R.id.drawer);
        mSearchDrawer = findViewById(R.id.search_drawer);
        mPager = (ViewPager) findViewById(R.id.pager);
        findViewById(R.id.menu_btn).setOnClickListener(this);
        mMenuList = (ExpandableListView) findViewById(R.id.listview);
        // Fills mGroupList before the adapter is created from it.
        createGroupList();
        mMenuAdapter = new ExpandableListAdapter(this, mGroupList, mChildList);
        mMenuList.setAdapter(mMenuAdapter);
        mMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return onMenuGroupClick(groupPosition);
            }
        });
        mMenuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Only the first group's children are collections. Each child row's collectionId
                // picks the pager page, and returning false for other groups leaves the click to
                // the list.
                if (groupPosition == 0) {
                    openCollection(mChildList.get(mGroupList.get(0).getLabel()).optJSONObject(childPosition).optInt("collectionId"));
                    return true;
                }
                return false;
            }
        });
        mSearchResultList = (ListView) findViewById(R.id.main_searchlist);
        mSearchResultList.setOnItemClickListener(this);
        mSearchView = MainActivity.searchField(this);
        // getPackageInfo declares a checked exception for an unknown package, so the version label
        // is set only when the lookup succeeds.
        try {
            ((TextView) findViewById(R.id.version)).setText("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showSession();

        // Pages are shown from the database copy straight away and rebuilt when the
        // GET_COLLECTTIONS reply arrives. The request's last argument is true only when the
        // database held no collections.
        mCollectionList.addAll(((MainControllerApplication) getApplication()).getDbManager().getAllCollections());
        showPages();
        new AsyncTaskService(this, "collection", ResponseCode.GET_COLLECTTIONS, AsyncTaskService.MODE.GET,
                mCollectionList.isEmpty()).execute(new JSONObject());
        ((MainControllerApplication) getApplication()).sendScreenNameGA("Home Screen");
    }

    /** The greeting and, when logged in, the watch-later list from the server. */
    private void showSession() {
        TextView greeting = (TextView) findViewById(R.id.username);
        // An empty Utility.TOKEN means a guest, so no watch-later request is sent.
        if (!Utility.TOKEN.equals("")) {
            greeting.setText("Hi, " + PreferenceManager.getStringPreference(getApplicationContext(), "profile_name"));
            new AsyncTaskService(this, "watchlater/" + Utility.USERID, ResponseCode.GET_WATCH_LATER, AsyncTaskService.MODE.GET).execute(new JSONObject());
        } else {
            greeting.setText("Hi, Guest");
        }
    }

    private void createGroupList() {
        // Cleared first because addMenuGroups is run on this same list each time the menu is
        // rebuilt.
        mGroupList.clear();
        MainActivity.addMenuGroups(mGroupList);
    }

    /** As on the tablet: About opens, a guest is asked to log in, Logout asks first. */
    private boolean onMenuGroupClick(int groupPosition) {
        // The checks run in this order: About works for everyone, then any group but 1 sends a
        // guest to login, and only after that does a logged-in user get the logout prompt. A guest
        // tapping group 4 therefore sees the login screen. Returning false lets the list expand or
        // collapse the group.
        if (groupPosition == 3) {
            mDrawerLayout.closeDrawer(mDrawer);
            startActivity(new Intent(getApplicationContext(), AboutActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        }
        if (groupPosition != 1 && Utility.TOKEN.equals("")) {
            mDrawerLayout.closeDrawer(mDrawer);
            startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), MainActivity.REQUESTCODE_LOGIN);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        }
        if (groupPosition == 4) {
            new AlertDialog.Builder(this).setMessage("Are you sure you want to logout?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    }).setNegativeButton("No", null).show();
            return true;
        }
        return false;
    }

    private void logout() {
        // Series screens are told before the session is cleared.
        for (Fragment fragment : mFragmentStack) {
            if (fragment instanceof MobileSeriesDetailFragment) {
                ((MobileSeriesDetailFragment) fragment).onLogout();
            }
        }
        LoginManager.getInstance().logOut();
        // These are the platform's default preferences, named in full because the app's own
        // PreferenceManager is imported; apply writes them asynchronously.
        SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.remove(MainControllerApplication.USER_TOKEN);
        editor.remove(MainControllerApplication.USER_SECRET);
        editor.apply();
        MainActivity.clearSession(getApplicationContext());
        mDrawerLayout.closeDrawer(mDrawer);
        // Rebuilds the menu groups and the greeting after the session is cleared.
        refreshMenu();
    }

    private void refreshMenu() {
        // Every group is collapsed before the group list is replaced, so no expansion is left over
        // from the old groups.
        for (int i = 0; i < mMenuAdapter.getGroupCount(); i++) {
            mMenuList.collapseGroup(i);
        }
        createGroupList();
        mMenuAdapter.updateGroupList(mGroupList);
        // Also re-sends the watch-later request when a token is present.
        showSession();
    }

    /** One page per collection, in their order. */
    private void showPages() {
        // Sorts ascending by getOrder, so orders 3, 1, 2 become pages 1, 2, 3. openCollection and
        // the logo button rely on page index matching list index.
        Collections.sort(mCollectionList, new Comparator<CollectionVO>() {
            @Override
            public int compare(CollectionVO lhs, CollectionVO rhs) {
                return lhs.getOrder() - rhs.getOrder();
            }
        });
        List<Fragment> pages = new ArrayList<>();
        for (CollectionVO collection : mCollectionList) {
            Fragment page = new MobileCollectionDetailPagerFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", collection);
            page.setArguments(bundle);
            pages.add(page);
        }
        // A new adapter replaces all earlier pages each time.
        mPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), pages));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn:
                mDrawerLayout.openDrawer(mDrawer);
                break;
            case R.id.menu_logo:
                // With no collections, 0 is passed; if no collection has that id, only the drawers
                // close and the stacked screens are popped.
                openCollection(mCollectionList.isEmpty() ? 0 : mCollectionList.get(mPager.getCurrentItem()).getUniqueId());
                break;
            case R.id.header_search:
                mDrawerLayout.openDrawer(mSearchDrawer);
                mSearchView.requestFocus();
                break;
        }
    }

    /** Shows f above the current screen; series screens stack, the player (tag "videoFrag") goes on top. */
    public void pushFragments(Fragment f, boolean shouldAnimate, boolean shouldAdd) {
        // The transaction commits asynchronously, while mFragmentStack is updated at once.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (shouldAnimate) {
            ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
        }
        // The player replaces whatever is in its container, under the tag that
        // openPageOnSelectionFromMenu and onServiceResponse look up. Series screens are added, so
        // several can stack.
        if (f instanceof MobileVideoPlayerFragment) {
            ft.replace(R.id.container_video, f, "videoFrag");
        } else {
            ft.add(R.id.container_series, f);
        }
        ft.commit();
        // Removing before pushing moves a fragment that is already tracked to the top instead of
        // listing it twice.
        mFragmentStack.remove(f);
        mFragmentStack.push(f);
    }

    private void popFragment() {
        // Callers check that the stack is non-empty first, since Stack.pop throws
        // EmptyStackException on an empty stack.
        Fragment fragment = mFragmentStack.pop();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        ft.remove(fragment);
        ft.commit();
    }

    /** Closes the series and player screens and shows that collection's page. */
    public void openCollection(int collectionId) {
        mDrawerLayout.closeDrawers();
        // Pops every series and player screen so the pager is visible.
        while (!mFragmentStack.isEmpty()) {
            popFragment();
        }
        // Linear search by id; when no id matches, the pager stays on its current page.
        for (int i = 0; i < mCollectionList.size(); i++) {
            if (mCollectionList.get(i).getUniqueId() == collectionId) {
                mPager.setCurrentItem(i, true);
                break;
            }
        }
    }

    /** Opens a collection's page, a series or a video chosen in the menu or the search. */
    public void openPageOnSelectionFromMenu(SearchObjectVO item) {
        mDrawerLayout.closeDrawers();
        if (item.getType() == SearchObjectVO.TYPE.COLLECTION) {
            openCollection(item.getId());
        } else if (item.getType() == SearchObjectVO.TYPE.SERIES) {
            Fragment frag = new MobileSeriesDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("seriesId", item.getId());
            // A result without a title passes only seriesId.
            if (item.getTitle() != null) {
                bundle.putString("seriesName", item.getTitle());
                bundle.putString("seriesImage", item.getImageUrl());
            }
            frag.setArguments(bundle);
            pushFragments(frag, true, false);
        } else {
            VideosVO video = MainActivity.videoOf(item);
            // An existing player is given the new video instead of a second player being added; a
            // new player is pushed without animation.
            MobileVideoPlayerFragment player = (MobileVideoPlayerFragment) getSupportFragmentManager().findFragmentByTag("videoFrag");
            if (player != null) {
                player.updateVideo(video, false);
            } else {
                Fragment frag = new MobileVideoPlayerFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", video);
                frag.setArguments(bundle);
                pushFragments(frag, false, false);
            }
        }
    }

    public void attachFragment(MobileCollectionDetailPagerFragment page) {
        mPages.add(page);
        // A page that attaches after the others have scrolled starts at the shared offset.
        page.updateScrollPosition(mScrollY);
    }

    public void deattachFragment(MobileCollectionDetailPagerFragment page) {
        mPages.remove(page);
    }

    /** One page scrolled: the others follow. */
    public void setYpos(int y, MobileCollectionDetailPagerFragment source) {
        mScrollY = y;
        for (MobileCollectionDetailPagerFragment page : mPages) {
            // The page that scrolled is skipped, so it is not handed back its own offset.
            if (page != source) {
                page.updateScrollPosition(y);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Search result rows are cast to SearchObjectVO and opened the same way as menu
        // selections.
        openPageOnSelectionFromMenu((SearchObjectVO) mSearchResultList.getAdapter().getItem(position));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The menu is refreshed after a successful login, and also whenever a token exists,
        // whichever request finished.
        if ((requestCode == MainActivity.REQUESTCODE_LOGIN && resultCode == RESULT_OK) || !Utility.TOKEN.equals("")) {
            refreshMenu();
        }
        // Iterates over a copy, so a series screen changing mFragmentStack during its callback
        // cannot cause a ConcurrentModificationException.
        for (Fragment fragment : new ArrayList<>(mFragmentStack)) {
            if (fragment instanceof MobileSeriesDetailFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then pops the top stacked screen, and only when
        // neither applies asks to exit.
        if (mDrawerLayout.isDrawerOpen(mDrawer) || mDrawerLayout.isDrawerOpen(mSearchDrawer)) {
            mDrawerLayout.closeDrawers();
        } else if (!mFragmentStack.isEmpty()) {
            popFragment();
        } else {
            MainActivity.confirmExit(this);
        }
    }

    /** The series screen on top, which the series replies are for. */
    private MobileSeriesDetailFragment topSeries() {
        // Scans from the top of the stack, so the most recently pushed series screen gets the
        // reply.
        for (int i = mFragmentStack.size() - 1; i >= 0; i--) {
            if (mFragmentStack.get(i) instanceof MobileSeriesDetailFragment) {
                return (MobileSeriesDetailFragment) mFragmentStack.get(i);
            }
        }
        return null;
    }

    @Override
    public void onServiceResponse(StringBuilder result, int responseCode) {
        try {
            // Series and player replies are forwarded before the body is parsed. If that screen is
            // no longer shown, the reply is dropped.
            if (SERIES_CODES.contains(responseCode)) {
                MobileSeriesDetailFragment series = topSeries();
                if (series != null) {
                    series.responseHandler(responseCode, result);
                }
                return;
            }
            if (VIDEO_CODES.contains(responseCode)) {
                BaseFragmentMobile player = (BaseFragmentMobile) getSupportFragmentManager().findFragmentByTag("videoFrag");
                if (player != null) {
                    player.responseHandler(responseCode, result);
                }
                return;
            }
            JSONObject response = new JSONObject(result.toString());
            // All other replies need responseCode 200; anything else shows responseMessage and
            // stops.
            if (response.getInt("responseCode") != 200) {
                ((MainControllerApplication) getApplication()).showError(response.getString("responseMessage"), R.color.error);
                return;
            }
            switch (responseCode) {
                case ResponseCode.GET_COLLECTTIONS:
                    JSONArray collections = response.getJSONArray("responseData");
                    // Replaces the list, then rebuilds the pages and fills the first menu group's
                    // children with the same array.
                    mCollectionList = MainActivity.storeCollections(collections);
                    showPages();
                    mChildList.put(mGroupList.get(0).getLabel(), collections);
                    mMenuAdapter.updateGroupList(mGroupList);
                    break;
                case ResponseCode.GET_WATCH_LATER:
                    MainActivity.saveWatchLater(response);
                    mMenuAdapter.updateWatchLaters();
                    break;
                case ResponseCode.SEARCH:
                    MainActivity.showSearchResults(this, mSearchResultList, response.getJSONArray("responseData"));
                    break;
                case ResponseCode.UPDATE_PROFILE:
                    ((MainControllerApplication) getApplication()).showError("Profile updated successfully.", R.color.success);
                    break;
                case ResponseCode.CHANGE_PASSWORD:
                    // Logs out first, so the login screen opens in the guest state.
                    logout();
                    ((MainControllerApplication) getApplication()).showError("Password changed successfully", R.color.success);
                    startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), MainActivity.REQUESTCODE_LOGIN);
                    break;
                case ResponseCode.REMOVE_WATCHLATER_MENU:
                    mMenuAdapter.watchLaterRemoved();
                    // Series screens recheck their bookmark after a watch-later entry is removed
                    // from the menu.
                    for (Fragment fragment : mFragmentStack) {
                        if (fragment instanceof MobileSeriesDetailFragment) {
                            ((MobileSeriesDetailFragment) fragment).checkForBookmark();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceError() {
    }

    /** Push registration as on the tablet; the phone shows no push messages. */
    @Override
    public void doOnRegistered(String token) {
        MainActivity.registerPushToken(this, token);
    }

    @Override
    public void doOnRegisteredError(String error) {
    }

    @Override
    public void doOnUnregisteredError(String error) {
    }

    @Override
    public void doOnUnregistered(String message) {
    }

    @Override
    public void doOnMessageReceive(String message) {
    }
}
