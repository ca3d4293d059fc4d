/*
 * Shows one series: it reads the series id from the fragment arguments, draws any episodes already
 * cached in the local database at once, and always requests the series from the server through
 * AsyncTaskService. Every server reply comes back through responseHandler, which dispatches on the
 * request code each call was created with. A successful GET_SERIES reply sets mSeriesObject,
 * re-caches episodes and comments, and fills the rating stars, title, description, the episode
 * grid and the sorted related-items grid. The share, watchlist, comment and rating actions do
 * nothing until mSeriesObject is set; their replies update both the screen and the local database.
 * The watchlist button's label doubles as the state that decides between the save and remove
 * requests.
 */
package com.welvivel.xivetv.fragments.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivel.xivetv.FacebookActivity;
import com.welvivel.xivetv.LoginActivity;
import com.welvivel.xivetv.MainActivity;
import com.welvivel.xivetv.MainControllerApplication;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.TwitterActivity;
import com.welvivel.xivetv.VOs.CommentVO;
import com.welvivel.xivetv.VOs.ItemVO;
import com.welvivel.xivetv.VOs.SearchObjectVO;
import com.welvivel.xivetv.VOs.SeriesVO;
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.adapters.CommentAdapter;
import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.model.DatabaseManager;
import com.welvivel.xivetv.model.ResponseCode;
import com.welvivel.xivetv.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick serves every fixed button in the layout, told apart by view id; grid tiles and
 * dialog buttons get their own listeners.
 */
public class SeriesFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTitle, mDescription, mAddToList;
    private LinearLayout mSeriesVideoLL, mAlsoLikeVideoLL;
    /**
     * Stays null until the first successful GET_SERIES reply; onClick returns early while it is
     * null, and every later request takes its series id from here.
     */
    private SeriesVO mSeriesObject;

    /**
     * Rebuilt from scratch on each GET_SERIES reply and drawn into the "also like" grid.
     */
    private ArrayList<ItemVO> mSeriesRelatedContent;
    /**
     * Kept in fields so responseHandler can dismiss the matching dialog once the server answers;
     * both are set to null after a successful reply.
     */
    private Dialog mRatingDialog, mCommentPopup;
    /**
     * The rating circle that is currently highlighted in the rating dialog; its tag is parsed as
     * the rating number on submit.
     */
    private TextView mSelectedRating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports this screen's name through the application's sendScreenNameGA once per fragment
        // creation.
        MainControllerApplication application = (MainControllerApplication) getActivity().getApplication();
        application.sendScreenNameGA("Series Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("kk1" + getClass().getName(), "vendor");

        // Stays 0 when the arguments are missing or have no "seriesId" key, and 0 is then used for
        // both the cache read and the request path.
        int seriesId = 0;
        View mView = inflater.inflate(R.layout.series_detail, container, false);
        Bundle bundle = this.getArguments();

        if (bundle != null && bundle.containsKey("seriesId")) {
            seriesId = bundle.getInt("seriesId");
        }

        mSeriesVideoLL = (LinearLayout) mView.findViewById(R.id.series_video_ll);
        mAlsoLikeVideoLL = (LinearLayout) mView.findViewById(R.id.also_like_video_ll);
        mTitle = (TextView) mView.findViewById(R.id.series_title);
        mDescription = (TextView) mView.findViewById(R.id.series_description);

        mAddToList = (TextView) mView.findViewById(R.id.btn_add_remove_bookmark);
        ImageButton mFbBtn = (ImageButton) mView.findViewById(R.id.btn_facebook);
        ImageButton mTwitterBtn = (ImageButton) mView.findViewById(R.id.btn_twitter);
        ImageButton mMailBtn = (ImageButton) mView.findViewById(R.id.btn_mail);

        mView.findViewById(R.id.btn_comment).setOnClickListener(this);


        mFbBtn.setOnClickListener(this);
        mTwitterBtn.setOnClickListener(this);
        mAddToList.setOnClickListener(this);
        mView.findViewById(R.id.video_rating1).setOnClickListener(this);
        mView.findViewById(R.id.video_rating2).setOnClickListener(this);
        mView.findViewById(R.id.video_rating3).setOnClickListener(this);
        mView.findViewById(R.id.video_rating4).setOnClickListener(this);
        mView.findViewById(R.id.video_rating5).setOnClickListener(this);
        mMailBtn.setOnClickListener(this);


        // Reads with the same (0, seriesId) arguments that seriesDetailResponse passes to
        // createVideo, so this returns the episodes stored by the last successful reply for this
        // series.
        ArrayList<ItemVO> itemVOs = ((MainControllerApplication) getActivity().getApplication())
                .getDbManager().getAllVideos1(0, seriesId);

        // Title and description are taken from the arguments only when cached episodes exist;
        // otherwise they stay as the layout sets them until seriesDetailResponse fills them from
        // the server.
        if (itemVOs.size() > 0) {
            if (bundle != null && bundle.containsKey("title")) {
                mTitle.setText(bundle.getString("title"));
            }
            if (bundle != null && bundle.containsKey("uniqueDescription")) {
                mDescription.setText(bundle.getString("uniqueDescription"));
            }
            updateVideoView(mSeriesVideoLL, itemVOs);
            // The server is asked in both branches; the flag handed to AsyncTaskService is true
            // only when nothing was cached.
            callService(seriesId, false);
        } else {
            callService(seriesId, true);
        }
        return mView;
    }

    /**
     * Builds the path from the id, e.g. id 42 gives "series/42", and sends an empty JSON body with
     * GET; the reply reaches responseHandler tagged ResponseCode.GET_SERIES.
     */
    private void callService(int seriesId, Boolean flag) {
        new AsyncTaskService(this.getActivity(), "series/"+seriesId, ResponseCode.GET_SERIES, AsyncTaskService.MODE.GET, flag).execute(new JSONObject());
    }

    @Override
    public void responseHandler(int responseCode, StringBuilder result) {
        try {
            JSONObject resultObj = new JSONObject(result.toString());

            if (resultObj.getInt("responseCode") == 200) {
                if (responseCode == ResponseCode.GET_SERIES) {
                    // mSeriesObject has to be assigned before seriesDetailResponse runs, because
                    // that method reads the series id from it.
                    mSeriesObject = new SeriesVO(resultObj.getJSONObject("responseData"));
                    seriesDetailResponse(resultObj);
                } else if (responseCode == ResponseCode.SET_RATING_SERIES) {
                    // Stars are redrawn from the rating the server sends back in "responseData",
                    // not from the circle the user picked.
                    mRatingDialog.dismiss();
                    mRatingDialog = null;
                    ((MainControllerApplication) getActivity().getApplication()).showError("Rating set successfully.", R.color.success);
                    setRating(resultObj.getJSONObject("responseData").getInt("rating"));
                } else if (responseCode == ResponseCode.POST_COMMENT_SERIES) {
                    DatabaseManager dbManager = ((MainControllerApplication) getActivity().getApplication()).getDbManager();
                    // The stored comments are replaced by the full list in the reply. The popup
                    // reads them with the same (0, seriesId, 0) arguments, so the next time it
                    // opens it shows the new comment.
                    dbManager.removeAllComments(0, mSeriesObject.getSeriesId(), 0);
                    JSONArray commentsArray = resultObj.getJSONObject("responseData").getJSONArray("comment");
                    for (int i = 0; i < commentsArray.length(); i++) {
                        CommentVO comment = new CommentVO(commentsArray.getJSONObject(i));
                        dbManager.addComment(comment, 0, mSeriesObject.getSeriesId(), 0);
                    }
                    ((MainControllerApplication) getActivity().getApplication()).showError("Comment posted successfully.", R.color.success);
                    mCommentPopup.dismiss();
                    mCommentPopup = null;
                } else if (responseCode == ResponseCode.SAVE_WATCH_LATER_SERIES) {
                    // onClick compares the label against this exact string to choose between the
                    // remove and save requests, so each label text here must match the string that
                    // onClick compares against.
                    mAddToList.setText("REMOVE FROM MY WATCHLIST");
                    SearchObjectVO item = new SearchObjectVO();
                    item.setId(mSeriesObject.getSeriesId());
                    item.setType(SearchObjectVO.TYPE.SERIES);
                    item.setImageUrl(mSeriesObject.getImageUrl());
                    item.setTitle(mSeriesObject.getTitle());
                    // The episode count becomes display text, e.g. 12 gives "12 Episodes".
                    item.setDuration(mSeriesObject.getEpisodesCount() + " Episodes");
                    item.setShortDescription(mSeriesObject.getUniqueDescription());

                    ((MainControllerApplication) getActivity().getApplication()).getDbManager().createWatchLater(item);
                    ((MainControllerApplication) getActivity().getApplication()).showError("Series has been added to watch later list.", R.color.success);
                } else if (responseCode == ResponseCode.REMOVE_WATCH_LATER) {
                    // The second argument 1 matches the one isInWatchLaterList is called with in
                    // seriesDetailResponse and onActivityResult.
                    mAddToList.setText("ADD TO MY WATCHLIST");
                    ((MainControllerApplication) getActivity().getApplication()).getDbManager().removeWatchLater(mSeriesObject.getSeriesId(), 1);
                    ((MainControllerApplication) getActivity().getApplication()).showError("Series has been removed from watch later list.", R.color.success);
                }
            } else {
                ((MainControllerApplication) getActivity().getApplication()).showError(resultObj.getString("responseMessage"), R.color.error);
                // After a failed request only the rating dialog is closed. The comment popup stays
                // open with the typed text, and the error message from the reply is shown.
                if (responseCode == ResponseCode.SET_RATING_SERIES) {
                    mRatingDialog.dismiss();
                    mRatingDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a successful series reply. It re-caches and draws the episodes, sets the stars,
     * title and description, builds and sorts the related items, refreshes the stored comments,
     * and finally sets the watchlist label.
     */
    private void seriesDetailResponse(JSONObject resultObj) {
        try {
            JSONObject response = resultObj.getJSONObject("responseData");
            JSONArray responseSeriesVideos = response.getJSONArray("episodeList");
            ArrayList<ItemVO> mSeriesVideoList = new ArrayList<ItemVO>();
            ((MainControllerApplication) getActivity().getApplication()).getDbManager().deleteSeriesBySeriesId(mSeriesObject.getSeriesId(), 0);

            for (int i = 0; i < responseSeriesVideos.length(); i++) {
                ItemVO video = new ItemVO(responseSeriesVideos.getJSONObject(i), 3);
                ((MainControllerApplication) getActivity().getApplication()).getDbManager().createVideo(video, 0, mSeriesObject.getSeriesId());
                mSeriesVideoList.add(video);
            }
            setRating(response.getInt("rating"));
            mTitle.setText(response.getString("title"));
            mDescription.setText(response.getString("uniqueDescription"));
            updateVideoView(mSeriesVideoLL, mSeriesVideoList);

            JSONObject responseRelatedContent = response.getJSONObject("relatedContent");

            // Related items are collected in three groups tagged 1, 2 and 3 (collections, series,
            // videos). showVideo routes those types to the collection detail screen, a new
            // SeriesFragment, and the video player.
            if (responseRelatedContent != null) {
                mSeriesRelatedContent = new ArrayList<ItemVO>();

                JSONArray relatedCollection = responseRelatedContent.getJSONArray("relatedCollection");
                JSONArray relatedSeries = responseRelatedContent.getJSONArray("relatedSeries");
                JSONArray relatedVideos = responseRelatedContent.getJSONArray("relatedVideos");

                if (relatedCollection != null && relatedCollection.length() > 0) {
                    for (int i = 0; i < relatedCollection.length(); i++) {
                        ItemVO item = new ItemVO(relatedCollection.getJSONObject(i), 1);
                        mSeriesRelatedContent.add(item);
                    }
                }


                if (relatedSeries != null && relatedSeries.length() > 0) {
                    for (int i = 0; i < relatedSeries.length(); i++) {
                        ItemVO item = new ItemVO(relatedSeries.getJSONObject(i), 2);
                        mSeriesRelatedContent.add(item);
                    }
                }


                if (relatedVideos != null && relatedVideos.length() > 0) {
                    for (int i = 0; i < relatedVideos.length(); i++) {
                        ItemVO item = new ItemVO(relatedVideos.getJSONObject(i), 3);
                        mSeriesRelatedContent.add(item);
                    }
                }

            }

            // Sorts ascending by getOrder, e.g. orders 3, 1, 2 become 1, 2, 3. Collections.sort is
            // stable, so items with equal order keep their group order: collections, then series,
            // then videos.
            Collections.sort(mSeriesRelatedContent, new Comparator<ItemVO>() {
                public int compare(ItemVO lhs, ItemVO rhs) {
                    return (lhs.getOrder()) - (rhs.getOrder());
                }


            });

            updateVideoView(mAlsoLikeVideoLL, mSeriesRelatedContent);

            DatabaseManager dbManager = ((MainControllerApplication) getActivity().getApplication()).getDbManager();
            // Same replace-then-add steps as the POST_COMMENT_SERIES branch, so the popup always
            // shows the comments from the latest reply.
            dbManager.removeAllComments(0, mSeriesObject.getSeriesId(), 0);
            JSONArray commentsArray = response.getJSONArray("comments");
            for (int i = 0; i < commentsArray.length(); i++) {
                CommentVO comment = new CommentVO(commentsArray.getJSONObject(i));
                dbManager.addComment(comment, 0, mSeriesObject.getSeriesId(), 0);
            }

            // The label is set only when a token is present; with an empty TOKEN the layout's own
            // text stays until login.
            if (!Utility.TOKEN.equals("")) {
                if (((MainControllerApplication) getActivity().getApplication()).getDbManager().isInWatchLaterList(mSeriesObject.getSeriesId(), 1)) {
                    mAddToList.setText("REMOVE FROM MY WATCHLIST");
                } else {
                    mAddToList.setText("ADD TO MY WATCHLIST");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays the items out in rows of four tiles inside the given container. An empty list returns
     * without touching the container, so anything drawn earlier stays.
     */
    private void updateVideoView(LinearLayout llSeriesVideos, ArrayList<ItemVO> seriesVideosList) {

        if (seriesVideosList.size() > 0) {
            llSeriesVideos.removeAllViews();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Example: a 1280 px wide screen at density 2 gives px = 30, so mWidth = (1280 - 150)
            // / 4 = 282 and the tile height is (int) (282 / 16 * 9) = 158.
            int screenWidth = getActivity().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                    getResources().getDisplayMetrics());

            // Four 16:9 thumbnails per row, separated by a 15dp gap
            int mWidth = (screenWidth - (px * 5)) / 4;

            // params has no left margin and goes on the first tile of a row; params1 adds a left
            // gap for the other tiles. Both add a px top margin to every tile.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth,
                    (int) (mWidth / 16f * 9f));
            params.setMargins(0, px, 0, 0);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    mWidth, (int) (mWidth / 16f * 9f));
            params1.setMargins(px, px, 0, 0);
            LinearLayout ll = new LinearLayout(getActivity());

            for (int i = 0; i < seriesVideosList.size(); i++) {
                final ItemVO item = seriesVideosList.get(i);

                // Indices 0, 4, 8 and so on each open a new horizontal row, so six items give one
                // row of four and one row of two.
                if (i % 4 == 0) {
                    ll = new LinearLayout(getActivity());
                    ll.setOrientation(0);
                    llSeriesVideos.addView(ll);
                }

                RelativeLayout itemView = (RelativeLayout) inflater.inflate(
                        R.layout.item_gallery_series, ll, false);

                ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
                TextView itemTitle = (TextView) itemView.findViewById(R.id.title);
                // Series tiles hide their title with INVISIBLE, which keeps the space it takes so
                // all tiles stay the same height.
                if(item.getItemType() == 2){
                    itemTitle.setVisibility(View.INVISIBLE);
                }
                TextView seriesCount = (TextView) itemView.findViewById(R.id.series_count);
                TextView episodeCount = (TextView) itemView.findViewById(R.id.episodes_count);
                // Only the image is clickable; the tap goes to showVideo with this tile's item,
                // kept by the final local.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showVideo(item);
                    }
                });
                // Glide.with(this) ties the image load to this fragment's lifecycle.
                Glide.with(this).load(item.getImageUrl())
                        .into(imageView);
                itemTitle.setText(item.getTitle());
                seriesCount.setText(item.getLeftText());
                episodeCount.setText(item.getRightText());
                ll.addView(itemView);

                // Layout params are set after the tile is added; the same index test as above
                // picks out the first tile of each row.
                if (i % 4 == 0) {
                    itemView.setLayoutParams(params);
                } else {
                    itemView.setLayoutParams(params1);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Every action here needs the series' details: none runs before they arrive, or when
        // they failed.
        if (mSeriesObject == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_facebook:

                Intent intent = new Intent(this.getActivity().getApplicationContext(), FacebookActivity.class);
                intent.putExtra("title", mSeriesObject.getTitle());
                intent.putExtra("image", mSeriesObject.getImageUrl());
                intent.putExtra("desc", mSeriesObject.getUniqueDescription());
                // REQUESTCODE_LOGIN is shared by the share and login screens and matches the case
                // in onActivityResult.
                getActivity().startActivityForResult(intent, MainActivity.REQUESTCODE_LOGIN);

                break;

            case R.id.btn_twitter:
                // The Twitter screen gets only title and image, without the description the
                // Facebook screen receives.
                intent = new Intent(this.getActivity().getApplicationContext(), TwitterActivity.class);
                intent.putExtra("title", mSeriesObject.getTitle());
                intent.putExtra("image", mSeriesObject.getImageUrl());
                getActivity().startActivityForResult(intent, MainActivity.REQUESTCODE_LOGIN);

                break;

            case R.id.btn_add_remove_bookmark:
                // With no login token, no request is sent and the login prompt is shown instead.
                if (Utility.TOKEN.equals("")) {
                    showLoginAlert();
                } else {
                    try {
                        JSONObject params = new JSONObject();
                        // Both requests send itemType "s" and the user id, but removal puts the
                        // series id under "itemId" while saving puts it under "id".
                        params.put("itemType", "s");
                        params.put("userId", Utility.USERID);
                        if (mAddToList.getText().equals("REMOVE FROM MY WATCHLIST")) {
                            params.put("itemId", mSeriesObject.getSeriesId());
                            new AsyncTaskService(getActivity(), "removewatchlater", ResponseCode.REMOVE_WATCH_LATER, AsyncTaskService.MODE.POST).execute(params);
                        } else {
                            params.put("id", mSeriesObject.getSeriesId());
                            new AsyncTaskService(getActivity(), "savewatchlater", ResponseCode.SAVE_WATCH_LATER_SERIES, AsyncTaskService.MODE.POST).execute(params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;

            case R.id.btn_comment:
                // The popup is not cancelable, so it closes only through its close button or a
                // successful post in responseHandler.
                mCommentPopup = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                mCommentPopup.setContentView(R.layout.post_comment);
                mCommentPopup.setCancelable(false);
                ListView commentList = (ListView) mCommentPopup.findViewById(R.id.comment_list);
                // Comments come from the local database as stored by the last series or comment
                // reply; opening the popup sends no request.
                ArrayList<CommentVO> commentArray = ((MainControllerApplication) getActivity().getApplication()).getDbManager().getAllComments(0, mSeriesObject.getSeriesId(), 0);
                ((TextView) mCommentPopup.findViewById(R.id.comment_count)).setText("" + commentArray.size());
                commentList.setAdapter(new CommentAdapter(getActivity(), commentArray));
                mCommentPopup.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCommentPopup.dismiss();
                        mCommentPopup = null;
                    }
                });
                mCommentPopup.findViewById(R.id.btn_comment).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Login is checked before the text. Blank is judged after trimming, but
                        // the untrimmed text is what gets sent.
                        if (Utility.TOKEN.equals("")) {
                            showLoginAlert();
                        } else if (((EditText) mCommentPopup.findViewById(R.id.comment_message)).getText().toString().trim().equals("")) {
                            ((MainControllerApplication) getActivity().getApplication()).showError("Comment field cannot be left blank.", R.color.error);
                        } else {
                            try {
                                JSONObject params = new JSONObject();
                                params.put("itemId", mSeriesObject.getSeriesId());
                                params.put("userId", Utility.USERID);
                                params.put("itemType", "s");
                                params.put("comment", ((EditText) mCommentPopup.findViewById(R.id.comment_message)).getText().toString());
                                // responseHandler closes the popup and refreshes the stored
                                // comments once this post succeeds.
                                new AsyncTaskService(getActivity(), "comment", ResponseCode.POST_COMMENT_SERIES, AsyncTaskService.MODE.POST).execute(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                mCommentPopup.show();
                break;

            case R.id.btn_mail:
                // Shares a fixed subject and message along with the series image URL through
                // BaseFragment's shareViaEmail.
                shareViaEmail("XiveTV", "Hi, I am watching videos using XiveTV Android app.", mSeriesObject.getImageUrl());
                break;

            // All five stars open the same dialog; the tapped star does not preselect a value.
            case R.id.video_rating1:
            case R.id.video_rating2:
            case R.id.video_rating3:
            case R.id.video_rating4:
            case R.id.video_rating5:
                ratingClickHandler();
                break;
        }
    }

    /**
     * Routes a tapped tile by item type: 3 opens VideoPlayerActivity with a VideosVO, 2 pushes a
     * new SeriesFragment, and 1 replaces this screen with CollectionDetailFragment. Each route
     * also sends a "Related" event with the item title.
     */
    private void showVideo(ItemVO itemObj) {
        if (itemObj.getItemType() == 3) {
            VideosVO video = new VideosVO();
            video.setTitle(itemObj.getTitle());
            video.setDuration(itemObj.getLeftText());
            video.setImageUrl(itemObj.getImageUrl());
            video.setVideoName(itemObj.getRightText());
            video.setVideoId(itemObj.getItemId());
            MainControllerApplication application = (MainControllerApplication) getActivity().getApplication();
            application.sendEvent("Series Events", "Related", itemObj.getTitle());

            Bundle bundle = new Bundle();
            bundle.putParcelable("data", video);

            Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
            i.putExtra("data", video);
            getActivity().startActivity(i);
        } else if (itemObj.getItemType() == 2) {
            SeriesVO series = new SeriesVO();
            series.setTitle(itemObj.getTitle());
            // The episode count is the first space-separated word of the left text, e.g. "12
            // Episodes" gives 12. A first word that is not an integer makes parseInt throw
            // NumberFormatException, which nothing in this method catches.
            series.setEpisodesCount(Integer.parseInt(itemObj.getLeftText().split(" ")[0]));
            series.setImageUrl(itemObj.getImageUrl());
            series.setOrder(itemObj.getOrder());
            series.setSeriesId(itemObj.getItemId());
            MainControllerApplication application = (MainControllerApplication) getActivity().getApplication();
            application.sendEvent("Series Events", "Related", itemObj.getTitle());
            // Only the id goes into the new fragment's arguments, so its title and description
            // appear once its own GET_SERIES reply arrives.
            Fragment frag = new SeriesFragment();
            Bundle bundle = new Bundle();

            bundle.putInt("seriesId", series.getSeriesId());
            frag.setArguments(bundle);
            ((MainActivity) getActivity()).pushFragments(frag, true, true);
        } else if (itemObj.getItemType() == 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("collectionId", itemObj.getItemId());
            bundle.putString("title", itemObj.getTitle());
            bundle.putString("imgURL", Utility.getImageUrl(itemObj.getImageUrl(), 3));
            MainControllerApplication application = (MainControllerApplication) getActivity().getApplication();
            application.sendEvent("Series Events", "Related", itemObj.getTitle());
            ((MainActivity) getActivity()).popFragments();
            Fragment frag = new CollectionDetailFragment();
            frag.setArguments(bundle);
            ((MainActivity) getActivity()).pushFragments(frag, true, true);
            ((MainActivity) getActivity()).setSelectedItem(itemObj.getItemId());
        }
    }

    /**
     * OK dismisses the alert and opens LoginActivity for REQUESTCODE_LOGIN; Cancel only dismisses
     * it.
     */
    private void showLoginAlert() {
        new AlertDialog.Builder(getActivity())
                .setMessage("Please login to continue.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                        // The request is started from the hosting activity, with
                        // MainActivity.REQUESTCODE_LOGIN as its request code.
                        getActivity().startActivityForResult(intent, MainActivity.REQUESTCODE_LOGIN);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Fills stars 1 to ratingVal and outlines the rest, e.g. 3 gives three filled and two
     * outlined. Values of 0 or less outline all five, and values above 5 fill all five.
     */
    private void setRating(int ratingVal) {
        for (int i = 1; i <= 5; i++) {
            // Star ids are found by their resource name "video_rating1" to "video_rating5", and
            // getView() must already return the inflated layout.
            int resID = this.getResources().getIdentifier("video_rating" + i, "id", getActivity().getPackageName());
            if (i <= ratingVal) {
                ((ImageView) getView().findViewById(resID)).setImageResource(R.drawable.star_fill);
            } else {
                ((ImageView) getView().findViewById(resID)).setImageResource(R.drawable.star_outline);
            }
        }
    }

    /**
     * Without a token it only shows the login prompt. Otherwise it builds a new rating dialog,
     * wires the close and submit buttons, and sends the chosen rating to the server.
     */
    private void ratingClickHandler() {
        if (Utility.TOKEN.equals("")) {
            showLoginAlert();
        } else {
            mRatingDialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mRatingDialog.setContentView(R.layout.rating);

            final TextView tv = (TextView) mRatingDialog.findViewById(R.id.rating_1);

            // Make the rating circles square once their width is known
            ViewTreeObserver vto = tv.getViewTreeObserver();
            // The listener removes itself on its first call, so the sizing runs once after the
            // dialog's first layout. All five circles get a square size equal to rating_1's
            // measured width, e.g. 80 px gives 80 x 80.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = tv.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(tv.getMeasuredWidth(), tv.getMeasuredWidth());
                    tv.setLayoutParams(lp);
                    // rating_1 becomes the initial selection here, so submitting without tapping a
                    // circle sends rating_1's tag.
                    mSelectedRating = tv;

                    TextView tv2 = (TextView) mRatingDialog.findViewById(R.id.rating_2);
                    tv2.setLayoutParams(lp);

                    TextView tv3 = (TextView) mRatingDialog.findViewById(R.id.rating_3);
                    tv3.setLayoutParams(lp);

                    TextView tv4 = (TextView) mRatingDialog.findViewById(R.id.rating_4);
                    tv4.setLayoutParams(lp);

                    TextView tv5TextView = (TextView) mRatingDialog.findViewById(R.id.rating_5);
                    tv5TextView.setLayoutParams(lp);

                    tv.setOnClickListener(new RatingListener());
                    tv2.setOnClickListener(new RatingListener());
                    tv3.setOnClickListener(new RatingListener());
                    tv4.setOnClickListener(new RatingListener());
                    tv5TextView.setOnClickListener(new RatingListener());

                }
            });

            mRatingDialog.show();
            // Close only dismisses the dialog; the field keeps the old dialog until the next open
            // replaces it.
            mRatingDialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRatingDialog.dismiss();
                }
            });

            mRatingDialog.findViewById(R.id.rating_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("itemId", mSeriesObject.getSeriesId());
                        params.put("itemType", "s");
                        // The selected circle's tag is parsed as the rating; a tag that is not an
                        // integer throws, and the exception is printed by the catch below.
                        params.put("rating", Integer.valueOf(mSelectedRating.getTag().toString()));
                        params.put("userId", Utility.USERID);
                        new AsyncTaskService(getActivity(), "rating", ResponseCode.SET_RATING_SERIES, AsyncTaskService.MODE.POST).execute(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Resets the label to the add text only when the given id equals this series' id.
     */
    public void checkForBookmark(int id) {
        if (mSeriesObject.getSeriesId() == id) {
            mAddToList.setText("ADD TO MY WATCHLIST");
        }

    }

    /**
     * For REQUESTCODE_LOGIN with RESULT_OK, the label switches to the remove text if the series is
     * already in the local watchlist; otherwise the label is left as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case MainActivity.REQUESTCODE_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    if (((MainControllerApplication) getActivity().getApplication()).getDbManager().isInWatchLaterList(mSeriesObject.getSeriesId(), 1)) {
                        mAddToList.setText("REMOVE FROM MY WATCHLIST");
                    }
                }
                break;
        }
    }

    /**
     * Resets the watchlist label to the add text.
     */
    public void onLogout() {
        mAddToList.setText("ADD TO MY WATCHLIST");
    }

    /**
     * Keeps exactly one rating circle highlighted. The previous one goes back to a grey circle
     * with grey text and its parent's child at index 1 is hidden; the tapped one gets a green
     * circle, white text, and that child shown.
     */
    private class RatingListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mSelectedRating.setBackgroundResource(R.drawable.grey_circle);
            mSelectedRating.setTextColor(getResources().getColor(R.color.GREY));
            ((RelativeLayout) mSelectedRating.getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
            mSelectedRating = (TextView) v;
            mSelectedRating.setBackgroundResource(R.drawable.green_circle);
            mSelectedRating.setTextColor(Color.WHITE);
            ((RelativeLayout) mSelectedRating.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
        }
    }
}
