/*
 * Shows one series on a phone screen: a 16:9 banner, its episode list, a related-content list, a
 * star rating, comments, sharing and a watch-later bookmark. onCreateView reads the series id,
 * image and name from the fragment arguments, draws any episodes already in the local database,
 * and always requests "series/<id>" from the server. Each server reply, for that request and for
 * each later POST, comes back through responseHandler keyed by its ResponseCode. That handler
 * rewrites the local episode, comment and watch-later tables first and then redraws from them, so
 * the lists are drawn from the database. mSeriesObject stays null until the cache or the server
 * fills it, and onClick ignores most buttons until then.
 */
package com.welvivel.xivetv.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.welvivel.xivetv.FacebookActivity;
import com.welvivel.xivetv.LoginActivity;
import com.welvivel.xivetv.MainActivity;
import com.welvivel.xivetv.MainActivityPhone;
import com.welvivel.xivetv.MainControllerApplication;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.TwitterActivity;
import com.welvivel.xivetv.VOs.CommentVO;
import com.welvivel.xivetv.VOs.ItemVO;
import com.welvivel.xivetv.VOs.SearchObjectVO;
import com.welvivel.xivetv.VOs.SearchObjectVO.TYPE;
import com.welvivel.xivetv.VOs.SeriesVO;
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.adapters.CommentAdapter;
import com.welvivel.xivetv.adapters.MobileSeriesRelatedListAdapter;
import com.welvivel.xivetv.adapters.MobileSeriesVideoListAdapter;
import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.model.AsyncTaskService.MODE;
import com.welvivel.xivetv.model.DatabaseManager;
import com.welvivel.xivetv.model.ResponseCode;
import com.welvivel.xivetv.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the item-click listener of both lists, as the click listener of its buttons, and as the
 * receiver of replies through responseHandler.
 */
public class MobileSeriesDetailFragment extends BaseFragmentMobile implements OnItemClickListener
{
    /**
     * Root of the inflated layout. The banner image and the star views are found inside it, so it
     * must be set before setSeriesFromCache, seriesDetailResponse or setRating run.
     */
    private View mainView;

    private TextView mTitle;
    private ListView mSeriesVideoList;
    private ListView mSeriesRelatedList;
    private TextView mBtnVideo;
    private TextView mBtnRelated;
    private TextView mBtnAbout;
    private ImageButton mBookmarkButton;
    /**
     * Child 0 holds the episode list and child 1 holds the related list, as the two tab cases in
     * onClick assume.
     */
    private ViewFlipper mListFlipper;

    /**
     * Null until the cache path builds an interim object or a GET_SERIES reply arrives. onClick
     * returns early on most buttons while it is null.
     */
    private SeriesVO mSeriesObject;
    /**
     * Taken from the "seriesId" argument and left at 0 when that argument is absent. The
     * watch-later checks read this field, while the server calls use mSeriesObject's id.
     */
    private int seriesId;
    /**
     * The circle currently chosen in the rating dialog. Its tag, parsed as an integer, is the
     * rating that submit sends.
     */
    private TextView mSelectedRating;
    /**
     * The open rating dialog. It is nulled after a rating reply; its close button dismisses it
     * without nulling.
     */
    private Dialog mRatingDialog;
    /**
     * The open comment dialog. It is not cancelable, so it stays up until its close button or a
     * successful comment reply clears it.
     */
    private Dialog mCommentPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs once per fragment instance, so the screen name is reported once even when the view
        // is rebuilt from the back stack.
        super.onCreate(savedInstanceState);

        ((MainControllerApplication) getActivity().getApplication()).sendScreenNameGA("Series Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.mobile_series_detail, container, false);
        Log.e(this.getClass().getName(), "Acme");

        mBookmarkButton = (ImageButton) mainView.findViewById(R.id.series_bookmark);
        // The fragment itself handles the bookmark and the twelve ids below, so every button press
        // lands in onClick and is routed there by view id.
        mBookmarkButton.setOnClickListener(this);

        mTitle = (TextView) mainView.findViewById(R.id.series_title);
        mBtnVideo = (TextView) mainView.findViewById(R.id.series_videos);
        mBtnRelated = (TextView) mainView.findViewById(R.id.series_related);
        mBtnAbout = (TextView) mainView.findViewById(R.id.series_about);

        mListFlipper = (ViewFlipper) mainView.findViewById(R.id.series_flipper);
        mSeriesRelatedList =(ListView) mainView.findViewById(R.id.series_related_list);
        mSeriesVideoList = (ListView) mainView.findViewById(R.id.series_video_list);
        mSeriesRelatedList.setOnItemClickListener(this);
        mSeriesVideoList.setOnItemClickListener(this);

        // The five star images on the main screen open the rating dialog; they are also the views
        // that setRating redraws.
        for(int id : new int[] {R.id.series_facebook, R.id.series_twitter, R.id.series_message, R.id.series_about, R.id.series_videos, R.id.series_related, R.id.series_comment, R.id.rating1, R.id.rating2, R.id.rating3, R.id.rating4, R.id.rating5})
        {
            mainView.findViewById(id).setOnClickListener(this);
        }

        // getArguments must return a bundle, since containsKey is called on it directly. Each
        // missing key keeps its default: id 0, and an empty image and name.
        Bundle bundle = getArguments();
        String imageUrl = "";
        String seriesName = "";
        if(bundle.containsKey("seriesId"))
        {
            seriesId = bundle.getInt("seriesId");
        }

        if(bundle.containsKey("seriesImage"))
        {
            imageUrl = bundle.getString("seriesImage");
        }

        if(bundle.containsKey("seriesName"))
        {
            seriesName = bundle.getString("seriesName");
        }

        // Episodes are cached under type 0 and this series id, the same pair that the GET_SERIES
        // handler deletes and refills.
        ArrayList<VideosVO> videosVOs = ((MainControllerApplication) getActivity().getApplication()).getDbManager().getAllVideos(0, seriesId);
        // Cache first: if the database already holds episodes for this series, show them at once
        // and refresh in the background. This path passes Boolean.FALSE where updateSeries passes
        // Boolean.TRUE. The reply comes back as GET_SERIES either way.
        if(videosVOs.size() > 0)
        {
            setSeriesFromCache(imageUrl, seriesName, videosVOs);
            // Interim series object built from the launch arguments and the cached episode count.
            // The GET_SERIES branch replaces it with the server's full object.
            mSeriesObject = new SeriesVO(videosVOs.size(), imageUrl, 0, seriesId, seriesName, "", 0);
            new AsyncTaskService(getActivity(), "series/" + seriesId, ResponseCode.GET_SERIES, MODE.GET, Boolean.FALSE).execute(new JSONObject());
        }
        else
        {
            // With nothing cached, the screen stays empty and mSeriesObject stays null until the
            // reply. Share, comment, rating, about and bookmark do nothing in the meantime.
            updateSeries(seriesId);
        }

        return mainView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Runs for any request and result code. It re-reads the bookmark from the watch-later
        // table and redraws the rows of both lists.
        super.onActivityResult(requestCode, resultCode, data);
        checkForBookmark();
        updateNextSeriesList();
    }

    /** Shows the bookmark as the watch-later table has the series. */
    public void checkForBookmark()
    {
        // Type code 1 marks a series in the watch-later table. removeWatchLater uses the same code
        // for this series, and video rows use 2.
        if(((MainControllerApplication) getActivity().getApplication()).getDbManager().isInWatchLaterList(seriesId, 1))
        {
            mBookmarkButton.setImageResource(R.drawable.bookmark);
            // onClick reads this tag to choose between the save and the remove request, so the
            // image and the tag are always set together.
            mBookmarkButton.setTag("selected");
        }
        else
        {
            mBookmarkButton.setImageResource(R.drawable.bookmark_outline);
            mBookmarkButton.setTag("unselected");
        }
    }

    /**
     * Dispatches on the request code given to AsyncTaskService, not on the server status: the
     * series, its rating, a comment, adding or removing this series from watch later, and the
     * bookmark toggles in the two lists. The server status is
     * the "responseCode" field in the body, and only 200 counts as success.
     */
    @Override
    public void responseHandler(int responseCode, StringBuilder result)
    {
        try
        {
            // A body that is not JSON, or that lacks "responseCode", throws here and falls to the
            // catch below, leaving the screen as it was.
            JSONObject resultObj = new JSONObject(result.toString());
            if(resultObj.getInt("responseCode") == 200)
            {
                if(responseCode == ResponseCode.GET_SERIES)
                {
                    mSeriesObject = new SeriesVO(resultObj.getJSONObject("responseData"));
                    JSONObject responseJsonObj = resultObj.getJSONObject("responseData");
                    JSONArray jsonArray = responseJsonObj.getJSONArray("episodeList");

                    ((MainControllerApplication) getActivity().getApplication()).getDbManager().deleteSeriesBySeriesId(mSeriesObject.getSeriesId(), 0);
                    // The old episodes for this series are deleted first, so the inserts do not
                    // add to stale rows. Each episode is written under type 0, matching the
                    // getAllVideos(0, id) reads.
                    for(int i = 0; i < jsonArray.length(); i++)
                    {
                        VideosVO video = new VideosVO(jsonArray.getJSONObject(i));
                        ((MainControllerApplication) getActivity().getApplication()).getDbManager().createVideo(video, 0, mSeriesObject.getSeriesId());
                    }

                    // Runs after the inserts, because seriesDetailResponse reads the episode list
                    // back from the database rather than from episodeList.
                    seriesDetailResponse(responseJsonObj);
                }
                else if(responseCode == ResponseCode.SET_RATING_SERIES)
                {
                    // The dialog stays open while the request runs. It is dismissed and dropped
                    // only once the reply arrives, here or in the failure branch below.
                    mRatingDialog.dismiss();
                    mRatingDialog = null;
                    ((MainControllerApplication) getActivity().getApplication()).showError("Rating set successfully.", R.color.success);
                    // The stars are redrawn from the rating in the reply, not from the circle the
                    // user picked. A reply rating of 4 fills stars 1 to 4.
                    setRating(resultObj.getJSONObject("responseData").getInt("rating"));
                }
                else if(responseCode == ResponseCode.POST_COMMENT_SERIES)
                {
                    DatabaseManager dbManager = ((MainControllerApplication) getActivity().getApplication()).getDbManager();
                    // The reply carries the full comment list, which replaces every cached comment
                    // for this series. The comment dialog reads from this cache the next time it
                    // opens.
                    dbManager.removeAllComments(0, mSeriesObject.getSeriesId(), 0);
                    JSONArray commentsArray = resultObj.getJSONObject("responseData").getJSONArray("comment");
                    for(int i = 0; i < commentsArray.length(); i++)
                    {
                        CommentVO comment = new CommentVO(commentsArray.getJSONObject(i));
                        dbManager.addComment(comment, 0, mSeriesObject.getSeriesId(), 0);
                    }

                    ((MainControllerApplication) getActivity().getApplication()).showError("Comment posted successfully.", R.color.success);
                    mCommentPopup.dismiss();
                    mCommentPopup = null;
                }
                else if(responseCode == ResponseCode.SAVE_WATCH_LATER_SERIES)
                {
                    // The image and tag change only when the server reports success, not at the
                    // moment of the tap.
                    mBookmarkButton.setImageResource(R.drawable.bookmark);
                    mBookmarkButton.setTag("selected");

                    SearchObjectVO item = new SearchObjectVO();
                    item.setId(mSeriesObject.getSeriesId());
                    item.setType(TYPE.SERIES);
                    item.setImageUrl(mSeriesObject.getImageUrl());
                    item.setTitle(mSeriesObject.getTitle());
                    item.setShortDescription(mSeriesObject.getUniqueDescription());
                    // The episode count becomes the duration text; for example, 12 gives "12
                    // Episodes".
                    item.setDuration(mSeriesObject.getEpisodesCount() + " Episodes");
                    ((MainControllerApplication) getActivity().getApplication()).getDbManager().createWatchLater(item);
                    ((MainControllerApplication) getActivity().getApplication()).showError("Series has been added to watch later list.", R.color.success);
                }
                else if(responseCode == ResponseCode.REMOVE_WATCH_LATER)
                {
                    // Removal clears the series row under type code 1, the same code that
                    // checkForBookmark looks up.
                    mBookmarkButton.setImageResource(R.drawable.bookmark_outline);
                    mBookmarkButton.setTag("unselected");

                    ((MainControllerApplication) getActivity().getApplication()).getDbManager().removeWatchLater(mSeriesObject.getSeriesId(), 1);
                    ((MainControllerApplication) getActivity().getApplication()).showError("Series has been removed from watch later list.", R.color.success);
                }
                else if(responseCode == ResponseCode.REMOVE_WATCH_LATER_LIST || responseCode == ResponseCode.ADD_WATCH_LATER_LIST)
                {
                    // These codes only need the list rows redrawn; no local table is changed for
                    // them.
                    updateNextSeriesList();
                }
                else if(responseCode == ResponseCode.REMOVE_WATCH_LATER_LIST_SERIES)
                {
                    updateNextSeriesList();
                    // The table type is the item type minus one. A related series (2) is removed
                    // under 1 and a related video (3) under 2, matching the codes used elsewhere
                    // in this class.
                    ItemVO itemVo = ((MobileSeriesRelatedListAdapter) mSeriesRelatedList.getAdapter()).getWatchLaterItem();
                    ((MainControllerApplication) getActivity().getApplication()).getDbManager().removeWatchLater(itemVo.getItemId(), itemVo.getItemType()-1);
                    ((MainControllerApplication) getActivity().getApplication()).showError("Item has been removed from watch later list.", R.color.success);
                }
                else if(responseCode == ResponseCode.ADD_WATCH_LATER_LIST_SERIES)
                {
                    updateNextSeriesList();

                    SearchObjectVO item = new SearchObjectVO();
                    ItemVO itemVo = ((MobileSeriesRelatedListAdapter) mSeriesRelatedList.getAdapter()).getWatchLaterItem();
                    item.setId(itemVo.getItemId());
                    // Item types map 3 to VIDEO, 2 to SERIES and any other value to COLLECTION.
                    // seriesDetailResponse assigns these same numbers (1, 2, 3) when it builds the
                    // related list.
                    item.setType(itemVo.getItemType() == 3 ? TYPE.VIDEO : (itemVo.getItemType() == 2 ? TYPE.SERIES : TYPE.COLLECTION));
                    item.setImageUrl(itemVo.getImageUrl());
                    item.setTitle(itemVo.getTitle());
                    // For related items, the right text is stored as the description and the left
                    // text as the duration. onItemClick reads the same two fields as the video
                    // name and the duration.
                    item.setShortDescription(itemVo.getRightText());
                    item.setDuration(itemVo.getLeftText());
                    ((MainControllerApplication) getActivity().getApplication()).getDbManager().createWatchLater(item);
                    ((MainControllerApplication) getActivity().getApplication()).showError("Item has been added to watch later list.", R.color.success);
                }
                else if(responseCode == ResponseCode.REMOVE_WATCH_LATER_SERIES_VIDEO)
                {
                    updateNextSeriesList();
                    // Episode rows are watch-later type 2, the same code used for related videos.
                    VideosVO itemVo = ((MobileSeriesVideoListAdapter) mSeriesVideoList.getAdapter()).getWatchLaterItem();
                    ((MainControllerApplication) getActivity().getApplication()).getDbManager().removeWatchLater(itemVo.getVideoId(), 2);
                    ((MainControllerApplication) getActivity().getApplication()).showError("Video has been removed from watch later list.", R.color.success);
                }
                else if(responseCode == ResponseCode.ADD_WATCH_LATER_SERIES_VIDEO)
                {
                    updateNextSeriesList();
                    SearchObjectVO item = new SearchObjectVO();
                    VideosVO itemVo = ((MobileSeriesVideoListAdapter) mSeriesVideoList.getAdapter()).getWatchLaterItem();
                    item.setId(itemVo.getVideoId());
                    item.setType(TYPE.VIDEO);
                    item.setImageUrl(itemVo.getImageUrl());
                    item.setTitle(itemVo.getTitle());
                    item.setDuration(itemVo.getDuration());
                    // Episodes store a video name and no short description, unlike the series and
                    // related rows above.
                    item.setName(itemVo.getVideoName());
                    ((MainControllerApplication) getActivity().getApplication()).getDbManager().createWatchLater(item);
                    ((MainControllerApplication) getActivity().getApplication()).showError("Video has been added to watch later list.", R.color.success);
                }
            }
            else
            {
                ((MainControllerApplication) getActivity().getApplication()).showError(resultObj.getString("responseMessage"), R.color.error);
                // Matched by message text, for any request code. A reply saying the item is
                // already added is treated as a saved bookmark for this series, so the button and
                // the local row follow the server's state.
                if(resultObj.getString("responseMessage").contains("You have already added"))
                {
                    mBookmarkButton.setImageResource(R.drawable.bookmark);
                    mBookmarkButton.setTag("selected");

                    SearchObjectVO item = new SearchObjectVO();
                    item.setId(mSeriesObject.getSeriesId());
                    item.setType(TYPE.SERIES);
                    item.setImageUrl(mSeriesObject.getImageUrl());
                    item.setTitle(mSeriesObject.getTitle());
                    item.setShortDescription(mSeriesObject.getUniqueDescription());
                    item.setDuration(mSeriesObject.getEpisodesCount() + " Episodes");
                    ((MainControllerApplication) getActivity().getApplication()).getDbManager().createWatchLater(item);
                    updateNextSeriesList();
                }
                // A failed rating closes and drops the dialog, as a successful one does. A failed
                // comment leaves its dialog open with the typed text still in it.
                if(responseCode == ResponseCode.SET_RATING_SERIES)
                {
                    mRatingDialog.dismiss();
                    mRatingDialog = null;
                }
            }
        }
        catch (Exception e)
        {
            // JSON, cast and null errors from any branch end here. Steps done before the throw are
            // kept, so a reply can leave the tables partly rewritten.
            e.printStackTrace();
        }
    }

    /**
     * Called after each watch-later change, after any activity result and on logout. It redraws
     * the rows of both lists without changing their data.
     */
    private void updateNextSeriesList()
    {
        // A list that was never filled (no reply yet, or a failed one) has no adapter.
        if(mSeriesRelatedList.getAdapter() != null)
            ((MobileSeriesRelatedListAdapter)mSeriesRelatedList.getAdapter()).notifyDataSetChanged();
        if(mSeriesVideoList.getAdapter() != null)
            ((MobileSeriesVideoListAdapter)mSeriesVideoList.getAdapter()).notifyDataSetChanged();
    }

    public void updateSeries(int seriesId)
    {
        // Requests series/<id> for the given id but does not change the seriesId field.
        // checkForBookmark and the bookmark check in seriesDetailResponse still read that field.
        new AsyncTaskService(getActivity(), "series/" + seriesId, ResponseCode.GET_SERIES, MODE.GET, Boolean.TRUE).execute(new JSONObject());
    }

    private void setSeriesFromCache(String imageUrl, String seriesTitle, ArrayList<VideosVO> videosVOs)
    {
        try
        {
            // Draws from the launch arguments only. The rating, comments and related content wait
            // for the GET_SERIES reply.
            mTitle.setText(seriesTitle);
            ImageView seriesImage = (ImageView)mainView.findViewById(R.id.series_image);
            Glide.with(this).load(imageUrl).into(seriesImage);

            RelativeLayout layout = (RelativeLayout)mainView.findViewById(R.id.series_layout);
            int width = getResources().getDisplayMetrics().widthPixels;

            // Banner height keeps a 16:9 ratio to the screen width
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) ((width / 16.0F ) * 9.0F));
            // The image takes RelativeLayout params and its container takes LinearLayout params,
            // so each must match its parent's layout class in the XML.
            seriesImage.setLayoutParams(lp);

            // On a 1080-pixel-wide screen the height is 1080 / 16 * 9 = 607.5, cast down to 607
            // pixels. The image and its container get the same value.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) ((width / 16.0F ) * 9.0F));
            layout.setLayoutParams(lp1);

            // A copy, so the adapter's list is separate from the one returned by the database
            // call.
            ArrayList<VideosVO> list = new ArrayList<VideosVO>(videosVOs);
            mSeriesVideoList.setAdapter(new MobileSeriesVideoListAdapter(getActivity(), list));
            mBtnVideo.setText("VIDEOS (" + list.size() + ")");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private void seriesDetailResponse(JSONObject responseObj)
    {
        try
        {
            // Only ever sets the selected state. An unselected button keeps its state from the
            // layout or from an earlier call.
            if(((MainControllerApplication) getActivity().getApplication()).getDbManager().isInWatchLaterList(seriesId, 1))
            {
                mBookmarkButton.setImageResource(R.drawable.bookmark);
                mBookmarkButton.setTag("selected");
            }

            mTitle.setText(mSeriesObject.getTitle());
            ImageView seriesImage = (ImageView)mainView.findViewById(R.id.series_image);
            Glide.with(this).load(mSeriesObject.getImageUrl()).into(seriesImage);

            RelativeLayout layout = (RelativeLayout)mainView.findViewById(R.id.series_layout);
            int width = getResources().getDisplayMetrics().widthPixels;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) ((width / 16.0F ) * 9.0F));
            seriesImage.setLayoutParams(lp);

            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) ((width / 16.0F ) * 9.0F));
            layout.setLayoutParams(lp1);

            // Read back from the database that responseHandler just refilled, so this list matches
            // the server's episodeList.
            ArrayList<VideosVO> list = ((MainControllerApplication) getActivity().getApplication()).getDbManager().getAllVideos(0, mSeriesObject.getSeriesId());
            // On the cache path an adapter already exists, and its data is swapped in place rather
            // than the adapter being replaced.
            if(mSeriesVideoList.getAdapter() == null)
            {
                mSeriesVideoList.setAdapter(new MobileSeriesVideoListAdapter(getActivity(), list));
            }
            else
            {
                ((MobileSeriesVideoListAdapter)mSeriesVideoList.getAdapter()).updateData(list);
            }
            mBtnVideo.setText("VIDEOS (" + list.size() + ")");


            if(responseObj != null)
            {
                // Related content, comments and the rating come only from the server object, so
                // the cache-only view lacks them until this runs.
                JSONObject responseRelatedContent = responseObj.getJSONObject("relatedContent");
                if(responseRelatedContent != null)
                {
                    ArrayList<ItemVO> mSeriesRelatedContent = new ArrayList<ItemVO>();
                    JSONArray relatedCollection = responseRelatedContent.getJSONArray("relatedCollection");
                    for(int i = 0; i < relatedCollection.length(); i++)
                    {
                        // The second argument tags each entry with its kind: 1 for a collection, 2
                        // for a series, 3 for a video. onItemClick and the watch-later branches
                        // switch on these numbers.
                        ItemVO item = new ItemVO(relatedCollection.getJSONObject(i), 1);
                        mSeriesRelatedContent.add(item);
                    }

                    JSONArray relatedSeries = responseRelatedContent.getJSONArray("relatedSeries");
                    for(int i = 0; i < relatedSeries.length(); i++)
                    {
                        ItemVO item = new ItemVO(relatedSeries.getJSONObject(i), 2);
                        mSeriesRelatedContent.add(item);
                    }

                    JSONArray relatedVideos = responseRelatedContent.getJSONArray("relatedVideos");
                    for(int i = 0; i < relatedVideos.length(); i++)
                    {
                        ItemVO item = new ItemVO(relatedVideos.getJSONObject(i), 3);
                        mSeriesRelatedContent.add(item);
                    }

                    // Merges the three groups by each item's order value. Collections.sort is
                    // stable, so items with equal order keep collections before series before
                    // videos. With orders collection 5, series 2, video 5, the list becomes
                    // series, collection, video.
                    Collections.sort(mSeriesRelatedContent, new Comparator<ItemVO>() {
                        @Override
                        public int compare(ItemVO lhs, ItemVO rhs) {
                            return lhs.getOrder() - rhs.getOrder();
                        }
                    });

                    // A new adapter is set on every reply, unlike the episode list, which is
                    // updated in place.
                    mSeriesRelatedList.setAdapter(new MobileSeriesRelatedListAdapter(getActivity(),  mSeriesRelatedContent));
                }

                DatabaseManager dbManager = ((MainControllerApplication) getActivity().getApplication()).getDbManager();
                // Replaced wholesale, as in the comment-post branch, so the cache holds exactly
                // the server's list.
                dbManager.removeAllComments(0, mSeriesObject.getSeriesId(), 0);
                JSONArray commentsArray = responseObj.getJSONArray("comments");
                for(int i = 0; i < commentsArray.length(); i++)
                {
                    CommentVO comment = new CommentVO(commentsArray.getJSONObject(i));
                    dbManager.addComment(comment, 0, mSeriesObject.getSeriesId(), 0);
                }
                // Runs after the comments, so if "comments" is missing the throw skips this line
                // and the stars keep their previous state.
                setRating(responseObj.getInt("rating"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v)
    {
        // Until the series' details arrive (or when they failed), only the list tabs work.
        if(mSeriesObject == null && v.getId() != R.id.series_videos && v.getId() != R.id.series_related)
            return;
        // The cases below read mSeriesObject without checking it, relying on the null guard above;
        // the two tab cases do not use it.
        switch (v.getId())
        {
            case R.id.series_message:
                // The subject and body are fixed text; only the image URL depends on the series.
                shareViaEmail("XiveTV", "Hi, I am watching videos using XiveTV Android app.", mSeriesObject.getImageUrl());
                break;
            case R.id.series_facebook:
                // Both share screens get the same three extras: title, description and image URL.
                Intent intent = new Intent(getActivity().getApplicationContext(), FacebookActivity.class);
                intent.putExtra("title", mSeriesObject.getTitle());
                intent.putExtra("desc", mSeriesObject.getUniqueDescription());
                intent.putExtra("image", mSeriesObject.getImageUrl());
                // REQUESTCODE_LOGIN is shared by login and both share screens.
                getActivity().startActivityForResult(intent, MainActivity.REQUESTCODE_LOGIN);
                break;
            case R.id.series_twitter:
                Intent intent1 = new Intent(getActivity().getApplicationContext(), TwitterActivity.class);
                intent1.putExtra("title", mSeriesObject.getTitle());
                intent1.putExtra("desc", mSeriesObject.getUniqueDescription());
                intent1.putExtra("image", mSeriesObject.getImageUrl());
                getActivity().startActivityForResult(intent1, MainActivity.REQUESTCODE_LOGIN);
                break;
            case R.id.series_comment:
                // Built anew on each tap from the local comment cache, so it shows what the last
                // GET_SERIES or comment reply stored.
                mCommentPopup = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                mCommentPopup.setContentView(R.layout.post_comment);
                mCommentPopup.setCancelable(false);
                ListView commentList = (ListView)mCommentPopup.findViewById(R.id.comment_list);
                // Comments are read with the same (0, id, 0) key that the reply handlers write
                // with.
                ArrayList<CommentVO> commentArray = ((MainControllerApplication) getActivity().getApplication()).getDbManager().getAllComments(0, mSeriesObject.getSeriesId(), 0);
                ((TextView)mCommentPopup.findViewById(R.id.comment_count)).setText("" + commentArray.size());
                commentList.setAdapter(new CommentAdapter(getActivity(), commentArray));
                mCommentPopup.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCommentPopup.dismiss();
                        mCommentPopup = null;
                    }
                });
                mCommentPopup.findViewById(R.id.btn_comment).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posting needs a login token. An empty token opens the login prompt and
                        // leaves this dialog open.
                        if(Utility.TOKEN.equals(""))
                            showLoginAlert();
                        else
                        {
                            // Whitespace-only text is rejected, but the text sent below is the
                            // untrimmed input.
                            if(((EditText)mCommentPopup.findViewById(R.id.comment_message)).getText().toString().trim().equals(""))
                                ((MainControllerApplication) getActivity().getApplication()).showError("Comment field cannot be left blank.", R.color.error);
                            else
                            {
                                try
                                {
                                    JSONObject params = new JSONObject();
                                    params.put("itemId", mSeriesObject.getSeriesId());
                                    params.put("userId", Utility.USERID);
                                    // "s" marks the item as a series, the same value that the
                                    // rating and watch-later requests send.
                                    params.put("itemType", "s");
                                    params.put("comment", ((EditText)mCommentPopup.findViewById(R.id.comment_message)).getText().toString());
                                    new AsyncTaskService(getActivity(), "comment", ResponseCode.POST_COMMENT_SERIES, MODE.POST).execute(params);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                mCommentPopup.show();
                break;
            case R.id.rating1:
            case R.id.rating2:
            case R.id.rating3:
            case R.id.rating4:
            case R.id.rating5:
                ratingClickHandler();
                break;
            case R.id.series_bookmark:
                // Same token requirement as commenting; without it, no request is made.
                if(Utility.TOKEN.equals(""))
                    showLoginAlert();
                else
                {
                    try
                    {
                        JSONObject params = new JSONObject();
                        params.put("itemType", "s");
                        params.put("userId", Utility.USERID);
                        // A tag that was never set counts as unselected, so a tap before any
                        // bookmark check sends a save.
                        if(mBookmarkButton.getTag() == null || mBookmarkButton.getTag().toString().equals("unselected"))
                        {
                            // Save sends the series under the key "id", while the removal below
                            // sends it as "itemId".
                            params.put("id", mSeriesObject.getSeriesId());
                            new AsyncTaskService(getActivity(), "savewatchlater", ResponseCode.SAVE_WATCH_LATER_SERIES, MODE.POST).execute(params);
                        }
                        else if(mBookmarkButton.getTag().toString().equals("selected"))
                        {
                            params.put("itemId", mSeriesObject.getSeriesId());
                            new AsyncTaskService(getActivity(), "removewatchlater", ResponseCode.REMOVE_WATCH_LATER, MODE.POST).execute(params);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.series_about:
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoput = inflater.inflate(R.layout.popup_about,(ViewGroup) getActivity().findViewById(R.id.popup_parent));
                final PopupWindow popup = new PopupWindow(getActivity());
                popup.setContentView(layoput);
                int width = getResources().getDisplayMetrics().widthPixels;
                // The popup spans 90% of the screen width and is 400 pixels tall. Placed 5% in
                // from the left, it is centred horizontally.
                popup.setWidth((int) (width * 0.9));
                popup.setHeight(400);
                popup.setFocusable(true);

                layoput.findViewById(R.id.txtViewclose).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
                int[] point = new int[2];
                mBtnAbout.getLocationOnScreen(point);
                // A background drawable is set so that the focusable popup can close on a touch
                // outside it.
                popup.setBackgroundDrawable(new BitmapDrawable());
                // Shown just below the About button: at the button's screen y plus its measured
                // height.
                popup.showAtLocation(layoput, Gravity.NO_GRAVITY, (int)(width * 0.05),point[1] + mBtnAbout.getMeasuredHeight());
                // Moves the arrow to the button's centre, measured from the popup's left edge. On
                // a 1080-pixel screen, with the button at x 300 and 200 wide, the arrow goes to
                // 300 + 100 - 54 = 346.
                layoput.findViewById(R.id.popup_arrow).setX((int) (point[0] + (mBtnAbout.getMeasuredWidth() / 2) - (width * 0.05)) );
                ((TextView)layoput.findViewById(R.id.text)).setText(mSeriesObject.getUniqueDescription());

                MainControllerApplication application = (MainControllerApplication) getActivity().getApplication();
                MainControllerApplication.sendEvent("Series Events", "About", mSeriesObject.getTitle());
                break;
            case R.id.series_videos:
                // Slides back only when the related list is showing. The colours are set either
                // way, so a repeat tap just restates them.
                if (mListFlipper.getCurrentView() == mListFlipper.getChildAt(1))
                {
                    mListFlipper.setInAnimation(getActivity().getApplicationContext(), R.anim.push_right_in);
                    mListFlipper.setOutAnimation(getActivity().getApplicationContext(), R.anim.push_right_out);
                    mListFlipper.showPrevious();
                }
                mBtnVideo.setTextColor(getResources().getColor(R.color.header_blue));
                mBtnRelated.setTextColor(Color.WHITE);
                break;
            case R.id.series_related:
                // The mirror of the videos tab: it slides forward only from the episode list.
                if (mListFlipper.getCurrentView() == mListFlipper.getChildAt(0))
                {
                    mListFlipper.setInAnimation(getActivity().getApplicationContext(), R.anim.push_left_in);
                    mListFlipper.setOutAnimation(getActivity().getApplicationContext(), R.anim.push_left_out);
                    mListFlipper.showNext();
                }
                mBtnVideo.setTextColor(Color.WHITE);
                mBtnRelated.setTextColor(getResources().getColor(R.color.header_blue));
                break;
        }
    }

    private void showLoginAlert()
    {
        // Cancel just closes the dialog. OK opens the login screen for a result, using the request
        // code shared with the share screens.
        new AlertDialog.Builder(getActivity())
                .setMessage("Please login to continue.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                        getActivity().startActivityForResult(intent, MainActivity.REQUESTCODE_LOGIN);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
    private void setRating(int ratingVal)
    {
        int resID;
        // The star views are found by the names rating1 to rating5 at run time, so those ids must
        // exist in the layout. A value of 3 fills stars 1 to 3 and outlines 4 and 5; 0 or less
        // outlines all five, and 5 or more fills all five.
        for(int i = 1; i <= 5; i++)
        {
            resID = getResources().getIdentifier("rating" + i , "id", getActivity().getPackageName());
            if(i <= ratingVal)
            {
                ((ImageView)mainView.findViewById(resID)).setImageResource(R.drawable.star_fill);
            }
            else
            {
                ((ImageView)mainView.findViewById(resID)).setImageResource(R.drawable.star_outline);
            }
        }
    }

    private void ratingClickHandler()
    {
        if(Utility.TOKEN.equals(""))
            showLoginAlert();
        else
        {
            // A new dialog is created on each star tap, and the field points at the latest one.
            mRatingDialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mRatingDialog.setContentView(R.layout.rating);

            final TextView tv = (TextView) mRatingDialog.findViewById(R.id.rating_1);
            ViewTreeObserver vto = tv.getViewTreeObserver();
            // The circles can only be sized after layout has measured rating_1, so this work waits
            // for the first layout pass. The listener removes itself at once so it runs only one
            // time.
            vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Each height is set to the measured width, making every circle square. The
                    // one params object is shared by all five views.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(tv.getMeasuredWidth(), tv.getMeasuredWidth());
                    tv.setLayoutParams(lp);
                    // rating_1 starts as the selection, so submitting without a tap sends its tag.
                    mSelectedRating = tv;

                    TextView tv2 = (TextView) mRatingDialog.findViewById(R.id.rating_2);
                    tv2.setLayoutParams(lp);
                    TextView tv3 = (TextView) mRatingDialog.findViewById(R.id.rating_3);
                    tv3.setLayoutParams(lp);
                    TextView tv4 = (TextView) mRatingDialog.findViewById(R.id.rating_4);
                    tv4.setLayoutParams(lp);
                    TextView tv5 = (TextView) mRatingDialog.findViewById(R.id.rating_5);
                    tv5.setLayoutParams(lp);

                    // Each circle gets its own listener, and all of them share mSelectedRating as
                    // the single current choice.
                    tv.setOnClickListener(new RatingListener());
                    tv2.setOnClickListener(new RatingListener());
                    tv3.setOnClickListener(new RatingListener());
                    tv4.setOnClickListener(new RatingListener());
                    tv5.setOnClickListener(new RatingListener());
                }
            });
            mRatingDialog.show();

            mRatingDialog.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only dismissed here; the field keeps pointing at this dialog until a rating
                    // reply clears it.
                    mRatingDialog.dismiss();
                }
            });

            mRatingDialog.findViewById(R.id.rating_submit).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try
                    {
                        JSONObject params = new JSONObject();
                        params.put("itemId", mSeriesObject.getSeriesId());
                        params.put("itemType", "s");
                        // The selected circle's tag must be an integer string. A non-numeric tag
                        // throws, and the request is not sent.
                        params.put("rating", Integer.valueOf(mSelectedRating.getTag().toString()));
                        params.put("userId", Utility.USERID);
                        new AsyncTaskService(getActivity(), "rating", ResponseCode.SET_RATING_SERIES, MODE.POST).execute(params);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void onLogout()
    {
        // Resets only the bookmark view and the list rows; the local watch-later table is left as
        // it is.
        mBookmarkButton.setImageResource(R.drawable.bookmark_outline);
        mBookmarkButton.setTag("unselected");
        updateNextSeriesList();
    }
    /**
     * Moves the highlight from the previous circle to the tapped one. Each circle must sit in a
     * RelativeLayout whose second child is its marker; the marker is hidden on deselect and shown
     * on select.
     */
    private class RatingListener implements View.OnClickListener
    {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v)
        {
            mSelectedRating.setBackgroundResource(R.drawable.grey_circle);
            mSelectedRating.setTextColor(getResources().getColor(R.color.GREY));
            ((RelativeLayout)mSelectedRating.getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
            mSelectedRating = (TextView)v;
            mSelectedRating.setBackgroundResource(R.drawable.green_circle);
            mSelectedRating.setTextColor(Color.WHITE);
            ((RelativeLayout)mSelectedRating.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Both lists share this handler, and any click not from the related list is treated as an
        // episode.
        if(parent == mSeriesRelatedList)
        {
            ItemVO itemObj = (ItemVO) mSeriesRelatedList.getAdapter().getItem(position);
            // The kinds set in seriesDetailResponse decide the action: 3 plays a video, 2 opens
            // another series screen and 1 opens a collection. Any other value does nothing.
            if(itemObj.getItemType() == 3)
            {
                VideosVO video = new VideosVO();
                video.setTitle(itemObj.getTitle());
                video.setDuration(itemObj.getLeftText());
                video.setImageUrl(itemObj.getImageUrl());
                // The related item's right text becomes the video name and its left text the
                // duration, the same mapping the watch-later branch uses.
                video.setVideoName(itemObj.getRightText());
                video.setVideoId(itemObj.getItemId());

                MainControllerApplication application = (MainControllerApplication) getActivity().getApplication();
                MainControllerApplication.sendEvent("Series Events", "Related", itemObj.getTitle());

                // If a player tagged "videoFrag" already exists, it gets the new video in place.
                // Otherwise a new player is pushed with the video as its "data" argument.
                MobileVideoPlayerFragment fragment = (MobileVideoPlayerFragment) (getActivity().getSupportFragmentManager().findFragmentByTag("videoFrag"));
                if(fragment != null)
                {
                    fragment.updateVideo(video, Boolean.FALSE);
                }
                else
                {
                    Fragment frag = new MobileVideoPlayerFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", video);
                    frag.setArguments(bundle);
                    ((MainActivityPhone) getActivity()).pushFragments(frag, false, false);
                }
            }
            else if(itemObj.getItemType() == 2)
            {
                Fragment frag = new MobileSeriesDetailFragment();
                Bundle bundle = new Bundle();
                // Uses the three argument keys that onCreateView reads, so the new screen can show
                // its banner and title on its cache path before the reply arrives.
                bundle.putInt("seriesId", itemObj.getItemId());
                bundle.putString("seriesImage", itemObj.getImageUrl());
                bundle.putString("seriesName", itemObj.getTitle());

                MainControllerApplication application = (MainControllerApplication) getActivity().getApplication();
                MainControllerApplication.sendEvent("Series Events", "Related", itemObj.getTitle());

                frag.setArguments(bundle);
                ((MainActivityPhone) getActivity()).pushFragments(frag, true, false);
            }
            else if(itemObj.getItemType() == 1)
            {
                ((MainActivityPhone) getActivity()).openCollection(itemObj.getItemId());
            }
        }
        else
        {
            // Episode rows hold VideosVO objects directly, so no conversion is needed before
            // playing.
            VideosVO video = (VideosVO) mSeriesVideoList.getAdapter().getItem(position);
            MobileVideoPlayerFragment fragment = (MobileVideoPlayerFragment) (getActivity().getSupportFragmentManager().findFragmentByTag("videoFrag"));
            if(fragment != null)
            {
                fragment.updateVideo(video, Boolean.FALSE);
            }
            else
            {
                Fragment frag = new MobileVideoPlayerFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", video);
                frag.setArguments(bundle);
                ((MainActivityPhone) getActivity()).pushFragments(frag, false, false);
            }
        }
    }
}
