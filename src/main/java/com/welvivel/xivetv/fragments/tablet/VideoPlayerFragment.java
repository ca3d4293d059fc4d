/*
 * Shows one video on the tablet detail screen: the player sits in a draggable layout, and around
 * it are related videos, the description, a star rating, comments, and share and watchlist
 * actions. onCreateView wires every button to onClick and passes the "data" argument to
 * updateVideo, which sets the title and has the PlayerLoader request the video. Server replies
 * arrive in responseHandler, keyed by the request code they were started with. These cover both
 * the video details and the comment, rating and watchlist POSTs that onClick sends through
 * AsyncTaskService. mVideoObject is the video every action works on, comments and the watchlist
 * are kept in the DatabaseManager, and the bookmark label stands for the watchlist state.
 */
package com.welvivel.xivetv.fragments.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivel.xivetv.FacebookActivity;
import com.welvivel.xivetv.LoginActivity;
import com.welvivel.xivetv.MainActivity;
import com.welvivel.xivetv.MainControllerApplication;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.TwitterActivity;
import com.welvivel.xivetv.VOs.CommentVO;
import com.welvivel.xivetv.VOs.SearchObjectVO;
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.adapters.CommentAdapter;
import com.welvivel.xivetv.adapters.RelatedVideoAdapter;
import com.welvivel.xivetv.customview.ViewDragHelper.YoutubeLayoutTablet;
import com.welvivel.xivetv.fragments.PlayerLoader;
import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.model.DatabaseManager;
import com.welvivel.xivetv.model.ResponseCode;
import com.welvivel.xivetv.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Item clicks come from the related list; view clicks reach onClick below through
 * setOnClickListener(this), which compiles only because BaseFragment supplies
 * View.OnClickListener.
 */
public class VideoPlayerFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView mRelatedVideo;
    private TextView mBookmark;
    /**
     * Each dialog is null until its button opens it; a success reply dismisses it and clears the
     * field.
     */
    private Dialog mCommentPopup, mRatingDialog;
    /**
     * The video that every button, reply and watchlist check uses; it is replaced by updateVideo
     * and must be non-null before any action runs.
     */
    private VideosVO mVideoObject;
    /**
     * Related videos from the last GET_VIDEOS reply, in the same order as the related list rows;
     * null until the first reply arrives.
     */
    private ArrayList<VideosVO> mVideoList;
    /**
     * The circle currently chosen in the rating dialog; its tag holds the number that is sent as
     * the rating.
     */
    private TextView mSelectedRating;
    private TextView mTitle;
    private YoutubeLayoutTablet mYoutubeLayout;
    private PlayerLoader mLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reports the screen name "Video Screen" through the application object each time the
        // fragment is created.
        MainControllerApplication application = (MainControllerApplication) getActivity().getApplication();
        application.sendScreenNameGA("Video Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("kk4" + this.getClass().getName(), "zxczxc");
        View view = inflater.inflate(R.layout.video_detail, container, false);
        // The layout's root is the YoutubeLayoutTablet itself, so this cast fails if video_detail
        // gets a different root view.
        mYoutubeLayout = (YoutubeLayoutTablet) view;
        mYoutubeLayout.setFragment(this);
        // header_text is looked up in the hosting activity, not in this layout, so the activity
        // must contain that view.
        mYoutubeLayout.setLeftButton((TextView) getActivity().findViewById(R.id.header_text));

        mRelatedVideo = (ListView) view.findViewById(R.id.next_series_list);
        mRelatedVideo.setOnItemClickListener(this);

        // These buttons and the five stars all go to onClick, where the five rating views share
        // one branch.
        view.findViewById(R.id.btn_comment).setOnClickListener(this);
        view.findViewById(R.id.btn_twitter).setOnClickListener(this);
        view.findViewById(R.id.btn_facebook).setOnClickListener(this);
        view.findViewById(R.id.btn_mail).setOnClickListener(this);
        view.findViewById(R.id.video_rating1).setOnClickListener(this);
        view.findViewById(R.id.video_rating2).setOnClickListener(this);
        view.findViewById(R.id.video_rating3).setOnClickListener(this);
        view.findViewById(R.id.video_rating4).setOnClickListener(this);
        view.findViewById(R.id.video_rating5).setOnClickListener(this);

        mTitle = (TextView) view.findViewById(R.id.video_title);
        // The header, the part that is dragged and minimised, holds the player.
        mLoader = new PlayerLoader(getActivity(), (ViewGroup) view.findViewById(R.id.header), mTitle);
        // mTitle must be assigned before this call because updateVideo writes the title at once.
        // The rest of the details arrive later through responseHandler with GET_VIDEOS.
        updateVideo((VideosVO) getArguments().get("data"));

        mBookmark = (TextView) view.findViewById(R.id.btn_bookmark);
        mBookmark.setOnClickListener(this);

        return view;
    }

    /**
     * Callable only after onCreateView, since it uses mTitle and mLoader, and video must not be
     * null. The related list, description, stars and comments keep their old contents until the
     * next details reply replaces them.
     */
    public void updateVideo(VideosVO video) {
        mVideoObject = video;

        mTitle.setText(mVideoObject.getTitle());

        mLoader.requestVideo(mVideoObject.getVideoId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUESTCODE_LOGIN is shared by the Facebook, Twitter and login screens. On success the
        // watchlist is rechecked, and this only ever switches the label to the remove text.
        if (requestCode == MainActivity.REQUESTCODE_LOGIN && resultCode == Activity.RESULT_OK) {
            if (((MainControllerApplication) getActivity().getApplication()).getDbManager().isInWatchLaterList(mVideoObject.getVideoId(), 2)) {
                mBookmark.setText("REMOVE FROM MY WATCHLIST");
            }
        }
    }

    /**
     * Dispatches on the request code each AsyncTaskService call was started with: the "video/"
     * details, save, remove, a comment post and a rating. Any
     * exception, including a missing JSON key, is caught at the end, so the remaining updates in
     * that branch are skipped silently.
     */
    @Override
    public void responseHandler(int responseCode, StringBuilder result) {
        try {
            JSONObject response = new JSONObject(result.toString());

            // A reply without code 200 shows its responseMessage for any request code and changes
            // no state, so an open comment or rating dialog stays open for another try.
            if (response.getInt("responseCode") == 200) {

                if (responseCode == ResponseCode.GET_VIDEOS) {

                    JSONObject resultObj = response.getJSONObject("responseData");
                    JSONArray responseObj = resultObj.getJSONObject("relatedContent").getJSONArray("relatedVideos");

                    // A fresh list replaces the old one, and the adapter is built from it right
                    // after, so onItemClick positions index the list behind the rows now shown.
                    mVideoList = new ArrayList<VideosVO>();

                    for (int i = 0; i < responseObj.length(); i++) {
                        VideosVO video = new VideosVO(responseObj.getJSONObject(i));
                        mVideoList.add(video);
                    }

                    // The width is the list's measured width, which is 0 if the list has not been
                    // measured yet.
                    mRelatedVideo.setAdapter(new RelatedVideoAdapter(getActivity().getApplicationContext(), mVideoList, mRelatedVideo.getMeasuredWidth()));

                    ((TextView) getView().findViewById(R.id.video_desc)).setText(resultObj.getString("uniqueDescription"));

                    int rating = resultObj.getInt("rating");
                    // Fills stars 1 to rating and outlines the rest. For example, rating 3 fills
                    // stars 1–3 and outlines 4–5; 0 or less outlines all, and above 5 fills all.
                    // Views are found by the name "video_ratingN" in the com.welvivel.xivetv
                    // package, so the layout ids must keep that pattern.
                    for (int i = 1; i <= 5; i++) {
                        String buttonID = "video_rating" + i;
                        int resID = getResources().getIdentifier(buttonID, "id", "com.welvivel.xivetv");
                        if (i <= rating)
                            ((ImageView) getView().findViewById(resID)).setImageResource(R.drawable.star_fill);
                        else
                            ((ImageView) getView().findViewById(resID)).setImageResource(R.drawable.star_outline);
                    }

                    // The server's comments replace those stored for this video: all are removed,
                    // then each is added in reply order. The comment popup reads this store when
                    // it opens.
                    DatabaseManager dbManager = ((MainControllerApplication) getActivity().getApplication()).getDbManager();
                    dbManager.removeAllComments(0, 0, mVideoObject.getVideoId());
                    JSONArray commentsArray = resultObj.getJSONArray("comments");
                    for (int i = 0; i < commentsArray.length(); i++) {
                        CommentVO comment = new CommentVO(commentsArray.getJSONObject(i));
                        dbManager.addComment(comment, 0, 0, mVideoObject.getVideoId());
                    }

                    // With an empty TOKEN the code treats the user as logged out and leaves the
                    // label as the layout or an earlier call set it.
                    if (!Utility.TOKEN.equals("")) {
                        if (((MainControllerApplication) getActivity().getApplication()).getDbManager().isInWatchLaterList(mVideoObject.getVideoId(), 2)) {
                            mBookmark.setText("REMOVE FROM MY WATCHLIST");
                        } else {
                            mBookmark.setText("ADD TO MY WATCHLIST");
                        }
                    }

                    // The loader gets the raw reply last, so if any earlier step throws, the
                    // loader never receives it.
                    mLoader.onVideoResponse(responseCode, result);
                } else if (responseCode == ResponseCode.SAVE_WATCH_LATER_VIDEO) {
                    // On a successful save the label flips, and a local watchlist entry is built
                    // from the current video so the stored list matches the server.
                    mBookmark.setText("REMOVE FROM MY WATCHLIST");
                    SearchObjectVO item = new SearchObjectVO();

                    item.setId(mVideoObject.getVideoId());
                    item.setType(SearchObjectVO.TYPE.VIDEO);
                    item.setImageUrl(mVideoObject.getImageUrl());
                    item.setTitle(mVideoObject.getTitle());
                    item.setDuration(mVideoObject.getDuration());
                    item.setName(mVideoObject.getVideoName());

                    ((MainControllerApplication) getActivity().getApplication()).getDbManager().createWatchLater(item);
                    ((MainControllerApplication) getActivity().getApplication()).showError("Video has been added to watch later list.", R.drawable.repeating_bg_error);
                } else if (responseCode == ResponseCode.REMOVE_WATCH_LATER_VIDEO) {
                    // On a successful removal the label flips back, and the local entry is dropped
                    // by video id.
                    mBookmark.setText("ADD TO MY WATCHLIST");
                    ((MainControllerApplication) getActivity().getApplication()).getDbManager().removeWatchLater(mVideoObject.getVideoId(), 2);

                    ((MainControllerApplication) getActivity().getApplication()).showError("Video has been removed from watch later list.", R.drawable.repeating_bg_error);
                } else if (responseCode == ResponseCode.POST_COMMENT_VIDEO) {
                    // The same replace-all as in the details reply, except that this reply keeps
                    // the list under the key "comment".
                    DatabaseManager dbManager = ((MainControllerApplication) getActivity().getApplication()).getDbManager();
                    dbManager.removeAllComments(0, 0, mVideoObject.getVideoId());
                    JSONArray commentsArray = response.getJSONObject("responseData").getJSONArray("comment");
                    for (int i = 0; i < commentsArray.length(); i++) {
                        CommentVO comment = new CommentVO(commentsArray.getJSONObject(i));
                        dbManager.addComment(comment, 0, 0, mVideoObject.getVideoId());
                    }

                    ((MainControllerApplication) getActivity().getApplication()).showError("Comment posted successfully.", R.drawable.repeating_bg_error);
                    // Reached only on success, so a failed post leaves the popup open with the
                    // typed text still in place.
                    mCommentPopup.dismiss();
                    mCommentPopup = null;
                } else if (responseCode == ResponseCode.SET_VIDEO_RATING) {
                    // The dialog is dismissed before the rating is read, so a reply without a
                    // rating key still closes it but leaves the stars unchanged.
                    mRatingDialog.dismiss();
                    mRatingDialog = null;
                    // Stars are redrawn from the rating the server returns, not from the one
                    // chosen, using the same fill rule as the details reply.
                    int rating = response.getJSONObject("responseData").getInt("rating");

                    for (int i = 1; i <= 5; i++) {
                        String buttonID = "video_rating" + i;
                        int resID = getResources().getIdentifier(buttonID, "id", "com.welvivel.xivetv");
                        if (i <= rating)
                            ((ImageView) getView().findViewById(resID)).setImageResource(R.drawable.star_fill);
                        else
                            ((ImageView) getView().findViewById(resID)).setImageResource(R.drawable.star_outline);
                    }
                    ((MainControllerApplication) getActivity().getApplication()).showError("Rating set successfully.", R.drawable.repeating_bg_error);
                }

            } else {
                ((MainControllerApplication) getActivity().getApplication()).showError(response.getString("responseMessage"), R.drawable.repeating_bg_error);
            }
        } catch (Exception e) {
            // Errors are only printed to the log; the user sees no message.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_facebook:
                // Facebook and Twitter get the same extras. desc is the description view's current
                // text, which is whatever the layout shows until the details reply fills it.
                Intent fbIntent = new Intent(getActivity().getApplicationContext(), FacebookActivity.class);
                fbIntent.putExtra("title", mVideoObject.getTitle());
                fbIntent.putExtra("image", mVideoObject.getImageUrl());
                fbIntent.putExtra("desc", ((TextView) getView().findViewById(R.id.video_desc)).getText().toString());
                // Started on the activity with the shared login request code.
                getActivity().startActivityForResult(fbIntent, MainActivity.REQUESTCODE_LOGIN);
                break;
            case R.id.btn_twitter:
                Intent intent = new Intent(getActivity().getApplicationContext(), TwitterActivity.class);
                intent.putExtra("title", mVideoObject.getTitle());
                intent.putExtra("image", mVideoObject.getImageUrl());
                intent.putExtra("desc", ((TextView) getView().findViewById(R.id.video_desc)).getText().toString());
                getActivity().startActivityForResult(intent, MainActivity.REQUESTCODE_LOGIN);
                break;
            case R.id.btn_comment:
                // Not cancelable, so only the close button or a successful post removes it.
                mCommentPopup = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                mCommentPopup.setContentView(R.layout.post_comment);
                mCommentPopup.setCancelable(false);
                ListView commentList = (ListView) mCommentPopup.findViewById(R.id.comment_list);
                // The list and the count are a snapshot of the store taken when the popup opens;
                // they do not refresh while it stays open.
                ArrayList<CommentVO> commentArray = ((MainControllerApplication) getActivity().getApplication()).getDbManager().getAllComments(0, 0, mVideoObject.getVideoId());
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
                        // Login is checked on send, not on open, so a logged-out user can still
                        // read the comments.
                        if (Utility.TOKEN.equals("")) {
                            showLoginAlert();
                        } else {
                            // A message that is blank after trimming is refused, but the text that
                            // is sent is not trimmed.
                            if (((EditText) mCommentPopup.findViewById(R.id.comment_message)).getText().toString().trim().equals("")) {
                                ((MainControllerApplication) getActivity().getApplication()).showError("Comment field cannot be left blank.", R.drawable.repeating_bg_error);
                            } else {
                                try {
                                    JSONObject params = new JSONObject();
                                    params.put("itemId", mVideoObject.getVideoId());
                                    params.put("userId", Utility.USERID);
                                    params.put("itemType", "v");
                                    params.put("comment", ((EditText) mCommentPopup.findViewById(R.id.comment_message)).getText().toString());
                                    // The reply returns to responseHandler under
                                    // POST_COMMENT_VIDEO.
                                    new AsyncTaskService(getActivity(), "comment", ResponseCode.POST_COMMENT_VIDEO, AsyncTaskService.MODE.POST).execute(params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                mCommentPopup.show();
                break;
            case R.id.btn_mail:
                // Sends a fixed subject and message, together with the video's image URL, through
                // BaseFragment's shareViaEmail.
                shareViaEmail("XiveTV", "Hi, I am watching videos using XiveTV Android app.", mVideoObject.getImageUrl());
                break;
            case R.id.video_rating1:
            case R.id.video_rating2:
            case R.id.video_rating3:
            case R.id.video_rating4:
            case R.id.video_rating5:
                // All five stars open the same dialog; which star was tapped is not used.
                if (Utility.TOKEN.equals("")) {
                    showLoginAlert();
                } else {
                    mRatingDialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                    mRatingDialog.setContentView(R.layout.rating);
                    final TextView tv = (TextView) mRatingDialog.findViewById(R.id.rating_1);
                    ViewTreeObserver vto = tv.getViewTreeObserver();
                    // Make the rating circles square once the first one has been measured
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first so it runs once, because the
                            // layout params set below cause another layout pass that would call it
                            // again.
                            tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // Each circle becomes a square from the first circle's measured width;
                            // for example, 80 pixels gives 80 by 80. The same params object is
                            // given to all five circles.
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(tv.getMeasuredWidth(), tv.getMeasuredWidth());
                            tv.setLayoutParams(lp);
                            // The first circle starts out selected, so submitting without tapping
                            // sends its tag.
                            mSelectedRating = tv;
                            TextView tv2 = (TextView) mRatingDialog.findViewById(R.id.rating_2);
                            tv2.setLayoutParams(lp);

                            TextView tv3 = (TextView) mRatingDialog.findViewById(R.id.rating_3);
                            tv3.setLayoutParams(lp);

                            TextView tv4 = (TextView) mRatingDialog.findViewById(R.id.rating_4);
                            tv4.setLayoutParams(lp);

                            TextView tv5 = (TextView) mRatingDialog.findViewById(R.id.rating_5);
                            tv5.setLayoutParams(lp);

                            // The five listeners share their state only through mSelectedRating.
                            tv.setOnClickListener(new RatingListener());
                            tv2.setOnClickListener(new RatingListener());
                            tv3.setOnClickListener(new RatingListener());
                            tv4.setOnClickListener(new RatingListener());
                            tv5.setOnClickListener(new RatingListener());
                        }
                    });
                    mRatingDialog.show();
                    // This close only dismisses the dialog; mRatingDialog keeps its value until a
                    // success reply or the next open replaces it.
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

                                params.put("itemId", mVideoObject.getVideoId());
                                params.put("itemType", "v");
                                // The tag must be an integer string; otherwise Integer.valueOf
                                // throws, the error is printed and nothing is sent.
                                params.put("rating", Integer.valueOf(mSelectedRating.getTag().toString()));
                                params.put("userId", Utility.USERID);
                                // The reply returns to responseHandler under SET_VIDEO_RATING.
                                new AsyncTaskService(getActivity(), "rating", ResponseCode.SET_VIDEO_RATING, AsyncTaskService.MODE.POST).execute(params);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            case R.id.btn_bookmark:
                // A logged-out user gets the login alert instead of a request.
                if (Utility.TOKEN.equals("")) {
                    showLoginAlert();
                } else {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("itemType", "v");
                        params.put("userId", Utility.USERID);
                        // The button label doubles as the watchlist state. If it reads "REMOVE
                        // FROM MY WATCHLIST", a remove request is sent (REMOVE_WATCH_LATER_VIDEO, key "itemId");
                        // otherwise a save request is sent (SAVE_WATCH_LATER_VIDEO, key "id"). Every place that
                        // sets this text must use exactly these two strings, or the toggle sends
                        // the wrong request.
                        if (mBookmark.getText().equals("REMOVE FROM MY WATCHLIST")) {
                            params.put("itemId", mVideoObject.getVideoId());
                            new AsyncTaskService(getActivity(), "removewatchlater", ResponseCode.REMOVE_WATCH_LATER_VIDEO, AsyncTaskService.MODE.POST).execute(params);
                        } else {
                            params.put("id", mVideoObject.getVideoId());
                            new AsyncTaskService(getActivity(), "savewatchlater", ResponseCode.SAVE_WATCH_LATER_VIDEO, AsyncTaskService.MODE.POST).execute(params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The login screen is started with REQUESTCODE_LOGIN, so a successful login rechecks the
     * watchlist in onActivityResult.
     */
    private void showLoginAlert() {
        new AlertDialog.Builder(getActivity()).setMessage("Please login to continue.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);

                getActivity().startActivityForResult(intent, MainActivity.REQUESTCODE_LOGIN);
                // Applies the slide animation to the login screen's transition, so it has to come
                // right after startActivityForResult.
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }

    /**
     * Moves the selection in the rating dialog: the old circle turns grey with grey text, and the
     * tapped one turns green with white text. Each circle must sit in its own RelativeLayout whose
     * child at index 1 is the marker that is shown only for the selected circle. Tapping the
     * selected circle again leaves it selected.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mVideoList, the same list handed to the related adapter. The fragment is
        // reused, and mVideoList is replaced when the new details arrive.
        updateVideo(mVideoList.get(position));
    }

    /**
     * Resets the label to the add text only when id matches the current video; any other id is
     * ignored.
     */
    public void checkForBookmark(int id) {
        if (mVideoObject.getVideoId() == id) {
            mBookmark.setText("ADD TO MY WATCHLIST");
        }

    }

    /**
     * Delegates to the layout that handles dragging and minimising.
     */
    public boolean isPlayerMinimized() {
        return mYoutubeLayout.isPlayerMinimized();
    }

    public void minimizePlayer() {
        mYoutubeLayout.minimize();
    }

    public void hideControls() {
    }

    public void showControls() {
    }

    @Override
    public void onDestroyView() {
        // The player is stopped first, before the dialogs and the view are torn down.
        mLoader.stop();
        // open dialogs go with the screen
        if (mCommentPopup != null) {
            mCommentPopup.dismiss();
        }
        if (mRatingDialog != null) {
            mRatingDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * After logout the label returns to the add text, so the next toggle, once logged in again,
     * sends a save request.
     */
    public void onLogout() {
        mBookmark.setText("ADD TO MY WATCHLIST");
    }

}
