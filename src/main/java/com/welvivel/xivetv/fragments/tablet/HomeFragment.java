/*
 * Shows a home screen with a looping carousel of collections read from the local database and
 * sorted by their order, plus a horizontal strip of tiles for the series and videos of the
 * selected collection. setSelectedCollectionIndex drives updateList, which draws the cached tiles
 * at once and then starts an asynchronous GET for that collection's details. onServiceResponse
 * rewrites the stored videos, series and comments for the collection the response names, and
 * replaces the tiles only when that id still matches the current selection. responseHandler can
 * rebuild the carousel from a collection list response. mCollectionList, mCollectionDetailList and
 * mSelectedCollectionId are shared by these callbacks, so a selection must be made before the
 * detail response or a carousel click relies on the id.
 */
package com.welvivel.xivetv.fragments.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivel.xivetv.MainActivity;
import com.welvivel.xivetv.MainControllerApplication;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.VOs.CollectionVO;
import com.welvivel.xivetv.VOs.CommentVO;
import com.welvivel.xivetv.VOs.MixedItemsVO;
import com.welvivel.xivetv.VOs.SeriesVO;
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.customview.crousel.CarouselView;
import com.welvivel.xivetv.customview.crousel.CarouselViewAdapter;
import com.welvivel.xivetv.interfaces.OnPositionChangeListener;
import com.welvivel.xivetv.interfaces.OnServiceResponseListener;
import com.welvivel.xivetv.model.AsyncTaskFragmentService;
import com.welvivel.xivetv.model.DatabaseManager;
import com.welvivel.xivetv.model.ResponseCode;
import com.welvivel.xivetv.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener, OnServiceResponseListener, OnPositionChangeListener
{

    // Private Member Variables
    private CarouselView mGallery;
    /**
     * Collections backing the carousel, sorted ascending by order; carousel positions can run far
     * past its size, so every lookup first reduces the position modulo the size.
     */
    private ArrayList<CollectionVO> mCollectionList;
    /**
     * Tiles for the selected collection, series and videos mixed; cleared and refilled by
     * updateList and onServiceResponse, and sorted in place each time the strip is drawn.
     */
    private ArrayList<MixedItemsVO> mCollectionDetailList = new ArrayList<MixedItemsVO>();
    /**
     * Unique id of the collection whose tiles are shown; 0 until the first updateList, and
     * compared with the collectionId of each detail response to decide whether the screen is
     * refreshed.
     */
    private int mSelectedCollectionId = 0;
    /**
     * The detail request in flight, kept so that selecting another collection can cancel it before
     * starting a new one.
     */
    private AsyncTaskFragmentService mAsyncTask;

    /**
     * Container for the tiles; the inflater and root view below are kept so the UI runnable can
     * build tiles and find the scroll view later.
     */
    private LinearLayout seriesListLayout;
    private LayoutInflater inflater;
    private View view;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public HomeFragment()
    {
    }

    /**
     * Reports the screen name "Home" once each time the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // send the screen name to analytics
        ((MainControllerApplication) getActivity().getApplication()).sendScreenNameGA("Home");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.e("kk2" + this.getClass().getName(), "welvivel");
        view = inflater.inflate(R.layout.tablet_fragment_home, container, false);
        // Gallery for Home
        mGallery = (CarouselView) view.findViewById(R.id.gallery);
        // The fragment itself receives selection, click and position change events from the
        // carousel.
        mGallery.setOnItemSelectedListener(this);
        mGallery.setOnItemClickListener(this);
        mGallery.setOnPositionChangeListener(this);

        // linear layout to add series of a collection
        seriesListLayout = (LinearLayout) view.findViewById(R.id.series_list_ll);
        // Tiles are later inflated with the activity's inflater rather than the one passed to this
        // method.
        this.inflater = getActivity().getLayoutInflater();
        mCollectionDetailList = new ArrayList<MixedItemsVO>();

        // Only cached collections are shown here; a server list reaches the carousel through
        // responseHandler.
        mCollectionList = ((MainControllerApplication) getActivity().getApplication()).getDbManager()
                .getAllCollections();

        Collections.sort(mCollectionList, new Comparator<CollectionVO>()
        {
            @Override
            public int compare(CollectionVO lhs, CollectionVO rhs)
            {
                // Subtraction gives a negative result when lhs comes first, e.g. orders 2 and 5
                // give -3, so order 2 sorts before 5.
                return lhs.getOrder() - rhs.getOrder();
            }
        });

        // With no cached collections no adapter is set and the carousel stays empty until
        // responseHandler fills it.
        if (mCollectionList != null && mCollectionList.size() > 0)
        {
            mGallery.setAdapter(new CarouselViewAdapter(this, mCollectionList, Utility.IMAGE_WIDTH,
                    Utility.IMAGE_HEIGHT));
            // Spacing is minus 10% of the screen width so neighbouring items overlap; a 1280 px
            // wide screen gives 128.0 and a spacing of -128.
            double width = getResources().getDisplayMetrics().widthPixels * 0.10;
            mGallery.setSpacing((int) -width);
            mGallery.setAnimationDuration(1000);

            // start in the middle so the carousel can scroll both ways
            mGallery.setSelection(Integer.MAX_VALUE / 2, true);
        }

        return view;
    }

    /*
     * Fill data into series layout
     */
    private void fillDataIntoSeriesLayOut()
    {
        // All view changes are posted to the UI thread; runOnUiThread runs the block at once when
        // already called on that thread.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Sorting here fixes the order in which tiles are added, which is also the index
                // order onItemClick uses for the detail list.
                Collections.sort(mCollectionDetailList, new Comparator<MixedItemsVO>()
                {
                    @Override
                    public int compare(MixedItemsVO lhs, MixedItemsVO rhs)
                    {
                        return lhs.getOrder() - rhs.getOrder();
                    }
                });

                // Old tiles are removed and the strip is scrolled back to its left edge so a newly
                // selected collection starts at its first tile.
                if (seriesListLayout != null)
                {
                    seriesListLayout.removeAllViews();
                    HorizontalScrollView sv = (HorizontalScrollView) view.findViewById(R.id.episode_hsv);
                    sv.fullScroll(View.FOCUS_LEFT);
                }

                final LinearLayout.LayoutParams params;
                // Tiles take half of IMAGE_WIDTH on screens over 8 inches and a third otherwise,
                // with a 16:9 height; if IMAGE_WIDTH were 600, a large screen gives 300 wide and
                // (300 / 16f) * 9 = 168.75, truncated to 168 high.
                if (Utility.screenInches(getActivity()) > 8)
                    params = new LinearLayout.LayoutParams(Utility.IMAGE_WIDTH / 2, (int) ((Utility.IMAGE_WIDTH / 2 / 16f) * 9f));
                else
                    params = new LinearLayout.LayoutParams(Utility.IMAGE_WIDTH / 3, (int) ((Utility.IMAGE_WIDTH / 3 / 16f) * 9f));
                // 15 dp converted to pixels for the left margin; this one params object is shared
                // by every tile in the strip.
                int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getActivity()
                        .getResources().getDisplayMetrics());
                params.setMargins(dimension, 0, 0, 0);
                // An empty list leaves the strip empty after the removal above.
                if (mCollectionDetailList != null && mCollectionDetailList.size() > 0)
                {

                    for (int j = 0; j < mCollectionDetailList.size(); j++)
                    {
                        final MixedItemsVO item = mCollectionDetailList.get(j);

                        // inflate resource file
                        View convertView = inflater.inflate(R.layout.item_gallery_series, seriesListLayout, false);
                        // The view id is the tile's index in the sorted list.
                        convertView.setId(j);
                        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
                        TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
                        TextView episodeCountTextView = (TextView) convertView.findViewById(R.id.series_count);
                        // Both kinds load the same image and title; a series shows "N EPISODES" in
                        // the count field, while a video shows its duration string there instead.
                        if (item.isSeries())
                        {
                            Glide.with(HomeFragment.this).load(item.getImageUrl()).into(imageView);
                            titleTextView.setText(item.getTitle());
                            episodeCountTextView.setText(item.getEpisodesCount() + " EPISODES");
                        }
                        else
                        {
                            Glide.with(HomeFragment.this).load(item.getImageUrl()).into(imageView);
                            titleTextView.setText(item.getTitle());
                            episodeCountTextView.setText(item.getDuration());
                        }

                        // Hide injected layout title
                        titleTextView.setVisibility(View.INVISIBLE);

                        // Update layout params
                        convertView.setLayoutParams(params);

                        // Attach click listener to this item
                        convertView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // A series tile opens SeriesFragment with its id, title and unique
                                // description; a video tile copies its fields into a VideosVO and
                                // hands it to VideoPlayerActivity as the "data" extra.
                                if (item.isSeries())
                                {
                                    Fragment frag = new SeriesFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("seriesId", item.getSeriesId());
                                    bundle.putString("title", item.getTitle());
                                    bundle.putString("uniqueDescription", item.getUniqueDescription());
                                    frag.setArguments(bundle);

                                    ((MainActivity) getActivity()).pushFragments(frag, true, true);
                                }
                                else
                                {
                                    // Only these eight fields are carried over to the player.
                                    VideosVO video = new VideosVO();
                                    video.setImageUrl(item.getImageUrl());
                                    video.setOrder(item.getOrder());
                                    video.setDuration(item.getDuration());
                                    video.setShortDescription(item.getShortDescription());
                                    video.setTitle(item.getTitle());
                                    video.setVideoId(item.getVideoId());
                                    video.setVideoName(item.getVideoName());
                                    video.setViewCount(item.getViewCount());

                                    Bundle singleVideobundle = new Bundle();
                                    singleVideobundle.putParcelable("data", video);

                                    Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
                                    i.putExtra("data", video);
                                    getActivity().startActivity(i);
                                }

                            }
                        });

                        // Add view
                        seriesListLayout.addView(convertView);
                    }
                }
            }
        });


    }

    /**
     * Handles a collection list response: every item is stored, then the list is reloaded from the
     * database, so the carousel shows all stored collections in order, not only the ones just
     * received.
     */
    @Override
    public void responseHandler(int responseCode, StringBuilder result)
    {
        try
        {
            // Bad JSON or a missing "responseData" key throws into the catch below, which only
            // prints the trace and leaves the carousel as it was.
            JSONObject response = new JSONObject(result.toString());
            // GET_COLLECTTIONS carries the collection list; any other code is ignored here.
            if (responseCode == ResponseCode.GET_COLLECTTIONS)
            {
                JSONArray responseData = response.getJSONArray("responseData");
                mCollectionList = new ArrayList<CollectionVO>();
                for (int i = 0; i < responseData.length(); i++)
                {
                    CollectionVO item = new CollectionVO(responseData.getJSONObject(i));
                    mCollectionList.add(item);
                    ((MainControllerApplication) getActivity().getApplication()).getDbManager()
                            .createCollection(item);
                }
                // Reloading replaces the list built in the loop above, so the database copy is
                // what the adapter receives.
                mCollectionList = ((MainControllerApplication) getActivity().getApplication()).getDbManager()
                        .getAllCollections();

                Collections.sort(mCollectionList, new Comparator<CollectionVO>()
                {
                    @Override
                    public int compare(CollectionVO lhs, CollectionVO rhs)
                    {
                        return lhs.getOrder() - rhs.getOrder();
                    }
                });
                // Same carousel setup as in onCreateView, including the overlap spacing and the
                // start in the middle.
                mGallery.setAdapter(new CarouselViewAdapter(this, mCollectionList, Utility.IMAGE_WIDTH,
                        Utility.IMAGE_HEIGHT));
                double width = getResources().getDisplayMetrics().widthPixels * 0.10;
                mGallery.setSpacing((int) -width);
                mGallery.setAnimationDuration(1000);

                mGallery.setSelection(Integer.MAX_VALUE / 2, true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Set Selected Collection Index and data
     *
     * @param index
     */
    @Override
    public void setSelectedCollectionIndex(int index)
    {
        // Nothing is selected until a collection list exists.
        if (mCollectionList != null)
        {
            // The carousel moves to the index first, then the tiles for that collection are
            // loaded.
            mGallery.setSelection(index, true);
            updateList(index);
        }
    }

    /**
     * Selection events are forwarded to MainActivity with a null parent.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        ((MainActivity) getActivity()).onItemSelected(null, view, position, id);
    }

    /**
     * Maps a carousel index to a collection, shows its cached tiles at once, then requests fresh
     * details from the server.
     */
    private void updateList(int index)
    {
        // Indexes at or beyond the list size wrap around, e.g. with 5 collections the middle start
        // index 1073741823 maps to 1073741823 % 5 = 3; smaller indexes are used unchanged.
        int position = index >= mCollectionList.size() ? index % mCollectionList.size() : index;
        mSelectedCollectionId = mCollectionList.get(position).getUniqueId();

        // The previous detail request is cancelled before the next one starts.
        if (mAsyncTask != null)
            mAsyncTask.cancel(true);

        // Show data from local
        mCollectionDetailList.clear();
        // Cached series and videos are merged into one list; the order sort in
        // fillDataIntoSeriesLayOut interleaves them for display.
        mCollectionDetailList.addAll(((MainControllerApplication) getActivity().getApplication()).getDbManager()
                .getAllSeriesMix(mSelectedCollectionId));
        mCollectionDetailList.addAll(((MainControllerApplication) getActivity().getApplication()).getDbManager()
                .getAllVideosMix(mSelectedCollectionId, 0));
        fillDataIntoSeriesLayOut();

        // Get data from remote
        mAsyncTask = new AsyncTaskFragmentService(this, "collection/" + mSelectedCollectionId, ResponseCode.GET_COLLECTTION_DETAIL,
                AsyncTaskFragmentService.MODE.GET);
        mAsyncTask.execute(new JSONObject());
    }

    /**
     * No action is needed when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    /**
     * Carousel clicks open the collection detail screen; clicks from any other adapter view are
     * treated as tile clicks on the detail list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Check the active Gallery in fragment
        if (parent instanceof CarouselView)
        {
            // Avoid click when scrolling the view
            if (mGallery.getSelectedItemPosition() == position)
            {

                // Arguments for the collection detail fragment
                Bundle bundle = new Bundle();
                // The id comes from the last updateList call rather than from position, so this relies
                // on the clicked item having already been selected.
                bundle.putInt("collectionId", mSelectedCollectionId);
                // Wraps the carousel position into the list range the same way updateList does.
                position = position >= mCollectionList.size() ? position % mCollectionList.size() : position;
                bundle.putString("title", mCollectionList.get(position).getTitle());
                bundle.putString("imgURL", Utility.getImageUrl(mCollectionList.get(position).getImageUrl(), 3));
                bundle.putInt("rating", mCollectionList.get(position).getRating());

                // Instantiate collection detail fragment
                CollectionDetailFragment detailFrag = new CollectionDetailFragment();
                detailFrag.setArguments(bundle);

                // Push detail fragment to stack
                ((MainActivity) getActivity()).pushFragments(detailFrag, true, true);
            }
        }
        else
        {
            // position indexes the detail list in its sorted order, which is the order the tiles were
            // drawn in.
            final MixedItemsVO mixedItemsVO = mCollectionDetailList.get(position);
            // This path passes only the series id to SeriesFragment, unlike the tile click
            // listener, which also passes title and description.
            if (mixedItemsVO.isSeries())
            {
                Fragment frag = new SeriesFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("seriesId", mixedItemsVO.getSeriesId());
                frag.setArguments(bundle);
                // Push the series fragment
                ((MainActivity) getActivity()).pushFragments(frag, true, true);
            }
            else
            {
                // The video is built with the same eight fields as in the tile click listener.
                VideosVO video = new VideosVO();
                video.setImageUrl(mixedItemsVO.getImageUrl());
                video.setOrder(mixedItemsVO.getOrder());
                video.setDuration(mixedItemsVO.getDuration());
                video.setShortDescription(mixedItemsVO.getShortDescription());
                video.setTitle(mixedItemsVO.getTitle());
                video.setVideoId(mixedItemsVO.getVideoId());
                video.setVideoName(mixedItemsVO.getVideoName());
                video.setViewCount(mixedItemsVO.getViewCount());

                Bundle singleVideobundle = new Bundle();
                singleVideobundle.putParcelable("data", video);

                Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
                i.putExtra("data", video);
                getActivity().startActivity(i);
            }
        }

    }

    /**
     * Handles the collection detail response; each category is deleted and rewritten in the
     * database for the collection the response names.
     */
    @Override
    public void onServiceResponse(StringBuilder result, int responseCode)
    {
        try
        {

            JSONObject response = new JSONObject(result.toString());
            // Handle server response
            if (responseCode == ResponseCode.GET_COLLECTTION_DETAIL)
            {
                // Both arrays are read before anything changes, so a response missing either one
                // throws before any rows are deleted.
                JSONArray episodeList = response.getJSONObject("responseData").getJSONArray(
                        "episodeList");
                JSONArray seriesList = response.getJSONObject("responseData").getJSONArray(
                        "seriesList");

                // check if the response belongs to the selected collection
                if (response.getJSONObject("responseData").getInt("collectionId") == mSelectedCollectionId)
                {

                    DatabaseManager dbManager = ((MainControllerApplication) getActivity().getApplication())
                            .getDbManager();
                    // delete last from database and insert new into database
                    dbManager.removeAllVideo(mSelectedCollectionId, 0);

                    mCollectionDetailList.clear();
                    for (int i = 0; i < episodeList.length(); i++)
                    {
                        VideosVO item = new VideosVO(episodeList.getJSONObject(i));
                        dbManager.createVideo(item, mSelectedCollectionId, 0);

                        MixedItemsVO mixedItemsVO = new MixedItemsVO(episodeList.getJSONObject(i), Boolean.FALSE);
                        mCollectionDetailList.add(mixedItemsVO);
                    }

                    // delete series data from database
                    dbManager.removeAllSeries(mSelectedCollectionId);
                    for (int i = 0; i < seriesList.length(); i++)
                    {
                        SeriesVO item = new SeriesVO(seriesList.getJSONObject(i));
                        dbManager.createSeries(item, mSelectedCollectionId);

                        MixedItemsVO mixedItemsVO = new MixedItemsVO(seriesList.getJSONObject(i), Boolean.TRUE);
                        // The series flag is also set explicitly after construction.
                        mixedItemsVO.setIsSeries(Boolean.TRUE);
                        mCollectionDetailList.add(mixedItemsVO);
                    }

                    // delete comment data from database
                    dbManager.removeAllComments(mSelectedCollectionId, 0, 0);
                    JSONArray comments = response.getJSONObject("responseData").getJSONArray(
                            "comments");
                    for (int i = 0; i < comments.length(); i++)
                    {
                        CommentVO comment = new CommentVO(comments.getJSONObject(i));
                        dbManager.addComment(comment, mSelectedCollectionId, 0, 0);
                    }
                }
                else
                {

                    // A response for an earlier selection still refreshes that collection's cache,
                    // but the tiles on screen are left alone.
                    DatabaseManager dbManager = ((MainControllerApplication) getActivity().getApplication())
                            .getDbManager();

                    int selectedCollectionId = response.getJSONObject("responseData").getInt(
                            "collectionId");
                    // delete old data and write new data to database
                    dbManager.removeAllVideo(selectedCollectionId, 0);

                    for (int i = 0; i < episodeList.length(); i++)
                    {
                        VideosVO item = new VideosVO(episodeList.getJSONObject(i));
                        dbManager.createVideo(item, selectedCollectionId, 0);
                    }

                    // delete series data from database
                    dbManager.removeAllSeries(selectedCollectionId);
                    for (int i = 0; i < seriesList.length(); i++)
                    {
                        SeriesVO item = new SeriesVO(seriesList.getJSONObject(i));
                        dbManager.createSeries(item, selectedCollectionId);
                    }

                    // delete comment data from database
                    dbManager.removeAllComments(selectedCollectionId, 0, 0);
                    JSONArray comments = response.getJSONObject("responseData").getJSONArray(
                            "comments");
                    for (int i = 0; i < comments.length(); i++)
                    {
                        CommentVO comment = new CommentVO(comments.getJSONObject(i));
                        dbManager.addComment(comment, selectedCollectionId, 0, 0);
                    }
                }
                // Redraws in both branches; after a non-matching response the list is unchanged,
                // so the current tiles are redrawn as they were.
                fillDataIntoSeriesLayOut();

            }

        }
        catch (Exception e)
        {
            // Any parse or key error is printed and dropped, leaving the cached tiles on screen,
            // though database rows removed before the error stay removed.
            e.printStackTrace();
        }

    }

    /**
     * A failed request leaves the cached tiles already drawn by updateList in place.
     */
    @Override
    public void onServiceError()
    {
    }

    /**
     * Scroll offsets from the carousel are not used.
     */
    @Override
    public void onPositionChanged(int position, float positionOffset)
    {

    }

}
