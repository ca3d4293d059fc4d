/*
 * Shows one collection: its title, image, five-star rating, a watchlist button, share buttons, a
 * comment popup and a grid that switches between the collection's series and its episodes. Data is
 * read first from the local database through the application's DbManager and refreshed by
 * AsyncTaskService requests, whose replies come back to responseHandler keyed by a ResponseCode.
 * Detail and episodes replies rewrite the stored rows and replace the in-memory lists, then
 * populateData rebuilds the grid from them. mSelectedCollectionId, the two lists and
 * mCollectionObj are shared by every path, and the watchlist button's label serves as the
 * saved-or-not state that the next click acts on.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.welvivel.xivetv.VOs.CollectionVO;
import com.welvivel.xivetv.VOs.CommentVO;
import com.welvivel.xivetv.VOs.SearchObjectVO;
import com.welvivel.xivetv.VOs.SeriesVO;
import com.welvivel.xivetv.VOs.VideosRelatedToSeries;
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.adapters.CollectionSeriesAdaper;
import com.welvivel.xivetv.adapters.CollectionVideosAdaper;
import com.welvivel.xivetv.adapters.CommentAdapter;
import com.welvivel.xivetv.model.AsyncTaskService;
import com.welvivel.xivetv.model.DatabaseManager;
import com.welvivel.xivetv.model.ResponseCode;
import com.welvivel.xivetv.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionDetailFragment extends BaseFragment implements View.OnClickListener  {
	private View mView;
	private GridView mListView;
	private TextView mTabSeries, mTabEpisodes, mTitle;

	private TextView mAddToList;
	private ImageView mCollectionImage;

	/**
	 * 1 means the series tab (one column of series), 2 the episodes tab (four columns of videos);
	 * populateData branches on it and the tab clicks change it only when it differs.
	 */
	private int selectedTabIndex = 1;

	/**
	 * The lists the grid adapters show; DB reads in populateDataFromDB and serviceCall and each
	 * detail or episodes reply replace them with new lists.
	 */
	private ArrayList<SeriesVO> seriesDataArray;
	private ArrayList<VideosVO> videosDataArray;
	/**
	 * Null until a GET_COLLECTTION_DETAIL or GET_ALL_EPISODES reply parses; its unique id keys the
	 * rating and comments stored from those replies.
	 */
	private CollectionVO mCollectionObj;
	private int mSelectedCollectionId;
	private Dialog mRatingDialog, mCommentPopup; 
	/**
	 * The circle the rating dialog currently marks; it starts as rating_1 once layout runs, and
	 * its tag is the number the submit button sends.
	 */
	private TextView  mSelectedRating;
	private String mCollectionImageURL, mCollectionTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((MainControllerApplication)getActivity().getApplication()).sendScreenNameGA("Collections Screen");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("kk3"+getClass().getName(), "welvivel");
		mView =  inflater.inflate(R.layout.fragment_collection_detail, container, false);
		// Retaining the instance keeps the fields across activity recreation, while the view and
		// all listeners are still rebuilt by this method.
		setRetainInstance(true);
		// Bundle.getInt returns 0 when the key is absent, so a missing argument loads collection
		// 0.
		mSelectedCollectionId = getArguments().getInt("collectionId");
		mCollectionImageURL = getArguments().getString("imgURL");
		mCollectionTitle = getArguments().getString("title");

		// init must come first, because populateDataFromDB can call setRating and populateData,
		// which use the views it looks up.
		init(mView);
		populateDataFromDB(mSelectedCollectionId);
		return mView;
	}

	private void init(View view){
		mListView = (GridView) view.findViewById(R.id.series_list);
		mTabSeries  = (TextView) view.findViewById(R.id.series_tab);
		mTabEpisodes  = (TextView) view.findViewById(R.id.episodes_tab);

		mTitle = (TextView) view.findViewById(R.id.collection_title);
		mCollectionImage = (ImageView) view.findViewById(R.id.collection_image);

		mAddToList  = (TextView) view.findViewById(R.id.btn_add_remove_bookmark);

		mTitle.setText(mCollectionTitle);
		Glide.with(this).load(mCollectionImageURL).into(mCollectionImage);

		mTabSeries.setOnClickListener(this); 
		mTabEpisodes.setOnClickListener(this); 
		// All five stars open the same rating dialog; setRating later finds these ids by building
		// their names.
		view.findViewById(R.id.collection_rating1).setOnClickListener(this);
		view.findViewById(R.id.collection_rating2).setOnClickListener(this);
		view.findViewById(R.id.collection_rating3).setOnClickListener(this);
		view.findViewById(R.id.collection_rating4).setOnClickListener(this);
		view.findViewById(R.id.collection_rating5).setOnClickListener(this);
		view.findViewById(R.id.btn_comment).setOnClickListener(this);
		mView.findViewById(R.id.btn_facebook).setOnClickListener(this);
		mView.findViewById(R.id.btn_twitter).setOnClickListener(this);
		mView.findViewById(R.id.btn_mail).setOnClickListener(this);
		mAddToList.setOnClickListener(this);


	}

	/**
	 * The flag is passed straight to AsyncTaskService; populateDataFromDB passes false only after
	 * it has already drawn cached data, and true in every other case.
	 */
	private void loadAllEpisode(boolean flag){

		// GET_ALL_EPISODES is the request code that responseHandler matches to parse this reply.
		AsyncTaskService atvc = new AsyncTaskService(getActivity(), "collection-detail/"+mSelectedCollectionId, ResponseCode.GET_ALL_EPISODES, AsyncTaskService.MODE.GET ,flag);
		atvc.execute(new JSONObject());
	}



	/**
	 * Shows cached data when it looks complete and then asks the server again; otherwise it only
	 * asks, and the grid stays empty until responseHandler fills it.
	 */
	private void populateDataFromDB(int collectionId){
		try{
			mSelectedCollectionId = collectionId;
			
			seriesDataArray =  ((MainControllerApplication)getActivity().getApplication()).getDbManager().getCollectionSeries(mSelectedCollectionId);
			videosDataArray =  ((MainControllerApplication)getActivity().getApplication()).getDbManager().getCollectionVideos(mSelectedCollectionId);
			
			// Both lists must be non-empty to use the cache; for example 3 series with 0 videos
			// fall to the else branch and reload with true.
			if(seriesDataArray.size() > 0 && videosDataArray.size() > 0){
		
				setRating(	((MainControllerApplication)getActivity().getApplication()).getDbManager().getRating(mSelectedCollectionId));

				// Only the first series' stored videos are checked as a sign that the nested rows
				// were saved; if present the cached grid is drawn now and refreshed by a request
				// with false.
				if(((MainControllerApplication)getActivity().getApplication()).getDbManager().getSeriesVideo(seriesDataArray.get(0).getSeriesId()).size() > 0){
					populateData();
					loadAllEpisode(Boolean.FALSE);
				}
				else
					loadAllEpisode(Boolean.TRUE);
			} else {
				loadAllEpisode(Boolean.TRUE);	
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Called on each tab switch: it rereads both lists from the database and redraws, so switching
	 * tabs normally sends no request.
	 */
	private void serviceCall(int collectionId){
		try{
			mSelectedCollectionId = collectionId;
			seriesDataArray =  ((MainControllerApplication)getActivity().getApplication()).getDbManager().getCollectionSeries(mSelectedCollectionId);	
			videosDataArray =  ((MainControllerApplication)getActivity().getApplication()).getDbManager().getCollectionVideos(mSelectedCollectionId);
			
			// Unlike populateDataFromDB, one non-empty list is enough here. GET_COLLECTTION_DETAIL is sent
			// only when both are empty.
			if(seriesDataArray.size() > 0 || videosDataArray.size() > 0){	
				
				setRating(	((MainControllerApplication)getActivity().getApplication()).getDbManager().getRating(mSelectedCollectionId));
				populateData();
			} else {
				// The reply arrives in responseHandler under GET_COLLECTTION_DETAIL.
				AsyncTaskService atvc = new AsyncTaskService(getActivity(), "collection/"+mSelectedCollectionId, ResponseCode.GET_COLLECTTION_DETAIL, AsyncTaskService.MODE.GET);
				atvc.execute(new JSONObject());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Every reply for this fragment arrives here; responseCode is the request code given to
	 * AsyncTaskService, which picks the branch below.
	 */
	@Override
	public void responseHandler(int responseCode, StringBuilder result) {
		try{
			JSONObject response = new JSONObject(result.toString());

			// The reply body carries its own responseCode field; only 200 counts as success,
			// whatever the request code.
			if(response.getInt("responseCode") == 200){
				if(responseCode == ResponseCode.GET_COLLECTTION_DETAIL ){
					mCollectionObj = new CollectionVO(response.getJSONObject("responseData"));
					JSONArray episodeList = response.getJSONObject("responseData").getJSONArray("episodeList");
					JSONArray seriesList = response.getJSONObject("responseData").getJSONArray("seriesList");
					// A reply for a collection other than the one now selected does not change the
					// header or the lists, but populateData, setRating and the comment storage
					// below still run.
					if(response.getJSONObject("responseData").getInt("collectionId") == mSelectedCollectionId){
						mCollectionTitle = response.getJSONObject("responseData").getString("title");
						mCollectionImageURL = response.getJSONObject("responseData").getString("detailImageUrl");

						mTitle.setText(mCollectionTitle);
						Glide.with(CollectionDetailFragment.this).load(mCollectionImageURL).into(mCollectionImage);
						((MainControllerApplication)getActivity().getApplication()).getDbManager().updateRating(mCollectionObj.getUniqueId(), mCollectionObj.getRating());
						setRating(mCollectionObj.getRating());
						// New lists are built rather than cleared so adapters made earlier keep
						// their own lists until populateData replaces them.
						seriesDataArray = new ArrayList<SeriesVO>();
						videosDataArray = new ArrayList<VideosVO>();
						
						((MainControllerApplication)getActivity().getApplication()).getDbManager().deleteSeriesBySeriesId(0, mSelectedCollectionId);
						showWatchLaterState();
						
						for(int i = 0; i<episodeList.length(); i++){
							VideosVO item = new VideosVO(episodeList.getJSONObject(i));
							((MainControllerApplication)getActivity().getApplication()).getDbManager().createVideo(item, mSelectedCollectionId, 0);
							videosDataArray.add(item);
						}
							((MainControllerApplication)getActivity().getApplication()).getDbManager().deleteSeriesDetailBySeriesId(mSelectedCollectionId);
							// The collection's series rows were cleared just above; each series is
							// stored, its old videos are removed by its series id, and its nested
							// episodeList is stored under that id.
							for(int i = 0; i<seriesList.length(); i++){
								SeriesVO item = new SeriesVO(seriesList.getJSONObject(i));
								((MainControllerApplication)getActivity().getApplication()).getDbManager().createSeries(item, mSelectedCollectionId);
								((MainControllerApplication)getActivity().getApplication()).getDbManager().deleteSeriesBySeriesId(item.getSeriesId(), mSelectedCollectionId);
								
								// The nested episodeList is read only when episodesCount is
								// positive, so a series reporting 0 gets no video rows even if the
								// array has entries.
								if(item.getEpisodesCount() > 0){
								JSONArray seriesContent = seriesList.getJSONObject(i).getJSONArray("episodeList");
								for (int j = 0; j < seriesContent.length(); j++) {
									
									VideosVO video =new VideosVO(seriesContent.getJSONObject(j));
									
									((MainControllerApplication)getActivity().getApplication()).getDbManager().createVideo(video, mSelectedCollectionId, item.getSeriesId());
								}
								}
								// Series keep reply order; populateData pairs each series with its
								// stored videos by this same index.
								seriesDataArray.add(item);
							}
					}
					// Redraws with whichever lists are current; the tab in use decides which list
					// is shown.
					populateData();
					// This second setRating uses the raw rating field of the reply, after the one
					// taken from mCollectionObj above.
					setRating(response.getJSONObject("responseData").getInt("rating"));
					DatabaseManager dbManager = ((MainControllerApplication)getActivity().getApplication()).getDbManager();
					// The stored comments of the collection the reply is about are replaced with the
					// server's list, whichever collection is shown now.
					dbManager.removeAllComments(mCollectionObj.getUniqueId(), 0, 0);
					JSONArray commentsArray = response.getJSONObject("responseData").getJSONArray("comments");
					for(int i = 0; i < commentsArray.length(); i++){
						CommentVO comment = new CommentVO(commentsArray.getJSONObject(i));
						dbManager.addComment(comment, mCollectionObj.getUniqueId(), 0, 0);
					}
					
					
				} else if(responseCode == ResponseCode.SET_RATING_COLLECTION){
					// The dialog is closed only after the server answers; a new star click builds
					// a fresh one.
					mRatingDialog.dismiss();
					mRatingDialog = null;
					((MainControllerApplication)getActivity().getApplication()).showError("Rating set successfully.", R.color.success);
					setRating(response.getJSONObject("responseData").getInt("rating"));
				} else if(responseCode == ResponseCode.POST_COMMENT_COLLECTION){
					DatabaseManager dbManager = ((MainControllerApplication)getActivity().getApplication()).getDbManager();
					// The reply's "comment" array replaces every stored comment for the selected
					// collection, keyed with 0, 0 just as the popup reads them.
					dbManager.removeAllComments(mSelectedCollectionId, 0, 0);
					JSONArray commentsArray = response.getJSONObject("responseData").getJSONArray("comment");
					for(int i = 0; i < commentsArray.length(); i++){
						CommentVO comment = new CommentVO(commentsArray.getJSONObject(i));
						dbManager.addComment(comment, mSelectedCollectionId, 0, 0);
					}
					((MainControllerApplication)getActivity().getApplication()).showError("Comment posted successfully.", R.color.success);
					
					// The popup closes only on success; on failure it stays open so the text can
					// be sent again.
					mCommentPopup.dismiss();
					mCommentPopup = null; 

				} else if(responseCode == ResponseCode.SAVE_WATCH_LATER_COLLECTION){
					// Setting this label changes what the next watchlist click sends.
					mAddToList.setText("REMOVE FROM MY WATCHLIST");

					// The watch-later row is built from the header fields held here, not from the
					// reply.
					SearchObjectVO item = new SearchObjectVO();
					item.setId(mSelectedCollectionId);
					item.setType(SearchObjectVO.TYPE.COLLECTION);
					item.setImageUrl(mCollectionImageURL);
					item.setTitle(mCollectionTitle);
					// The counts come from mCollectionObj, which only a detail or episodes reply sets; without
					// it the entry is stored without them.
					item.setDuration(mCollectionObj == null ? "" : mCollectionObj.getSeriesCount() + " Series");
					item.setName(mCollectionObj == null ? "" : mCollectionObj.getEpisodesCount() + " Episodes");

					((MainControllerApplication)getActivity().getApplication()).getDbManager().createWatchLater(item);

					((MainControllerApplication)getActivity().getApplication()).showError("Collection has been added to watch later list.", R.color.success);
				} else if(responseCode == ResponseCode.REMOVE_WATCH_LATER){
					// Resetting the label makes the next click send a save request.
					mAddToList.setText("ADD TO MY WATCHLIST");
					((MainControllerApplication)getActivity().getApplication()).getDbManager().removeWatchLater(mSelectedCollectionId, 0);
					((MainControllerApplication)getActivity().getApplication()).showError("Collection has been removed from watch later list.", R.color.success);
				} else if(responseCode == ResponseCode.GET_ALL_EPISODES ){
					
					// Same processing as the detail reply; this branch answers loadAllEpisode, the
					// other answers serviceCall.
					mCollectionObj = new CollectionVO(response.getJSONObject("responseData"));
					
					JSONArray episodeList = response.getJSONObject("responseData").getJSONArray("episodeList");
					JSONArray seriesList = response.getJSONObject("responseData").getJSONArray("seriesList");
					if(response.getJSONObject("responseData").getInt("collectionId") == mSelectedCollectionId){
						mCollectionTitle = response.getJSONObject("responseData").getString("title");
						mCollectionImageURL = response.getJSONObject("responseData").getString("detailImageUrl");

						mTitle.setText(mCollectionTitle);
						Glide.with(CollectionDetailFragment.this).load(mCollectionImageURL).into(mCollectionImage);
						((MainControllerApplication)getActivity().getApplication()).getDbManager().updateRating(mCollectionObj.getUniqueId(), mCollectionObj.getRating());
						setRating(mCollectionObj.getRating());
						
						((MainControllerApplication)getActivity().getApplication()).getDbManager().deleteSeriesBySeriesId(0, mSelectedCollectionId);
						showWatchLaterState();
						
						
						seriesDataArray = new ArrayList<SeriesVO>();
						videosDataArray = new ArrayList<VideosVO>();
						
						for(int i = 0; i<episodeList.length(); i++){
							VideosVO item = new VideosVO(episodeList.getJSONObject(i));
							((MainControllerApplication)getActivity().getApplication()).getDbManager().createVideo(item, mSelectedCollectionId, 0);
							videosDataArray.add(item);
						}
						
						// Logs the sizes for debugging only; nothing reads them.
						Log.e("videosDataArray", ""+videosDataArray.size());
						
						((MainControllerApplication)getActivity().getApplication()).getDbManager().deleteSeriesDetailBySeriesId(mSelectedCollectionId);
						for(int i = 0; i<seriesList.length(); i++){
							SeriesVO item = new SeriesVO(seriesList.getJSONObject(i));
							((MainControllerApplication)getActivity().getApplication()).getDbManager().createSeries(item, mSelectedCollectionId);
							((MainControllerApplication)getActivity().getApplication()).getDbManager().deleteSeriesBySeriesId(item.getSeriesId(), mSelectedCollectionId);
							
							if(item.getEpisodesCount() > 0){
								JSONArray seriesContent = seriesList.getJSONObject(i).getJSONArray("episodeList");
								for (int j = 0; j < seriesContent.length(); j++) {
									
									VideosVO video =new VideosVO(seriesContent.getJSONObject(j));
									((MainControllerApplication)getActivity().getApplication()).getDbManager().createVideo(video, mSelectedCollectionId, item.getSeriesId());
								}
								}
								seriesDataArray.add(item);
							}
						
						Log.e("seriesDataArray", ""+seriesDataArray.size());
					}
					
					populateData();
					setRating(response.getJSONObject("responseData").getInt("rating"));
					DatabaseManager dbManager = ((MainControllerApplication)getActivity().getApplication()).getDbManager();
					dbManager.removeAllComments(mCollectionObj.getUniqueId(), 0, 0);
					JSONArray commentsArray = response.getJSONObject("responseData").getJSONArray("comments");
					for(int i = 0; i < commentsArray.length(); i++){
						CommentVO comment = new CommentVO(commentsArray.getJSONObject(i));
						dbManager.addComment(comment, mCollectionObj.getUniqueId(), 0, 0);
					}
				}
			} else {
				((MainControllerApplication)getActivity().getApplication()).showError(response.getString("responseMessage"), R.color.error);
				// Only the rating dialog is closed on failure; the comment popup stays open.
				if(responseCode == ResponseCode.SET_RATING_COLLECTION){
					mRatingDialog.dismiss();
					mRatingDialog = null;
				} 
			}
		}catch(Exception e){
			// A parse failure part way through leaves the rows already written in the database and
			// skips the redraw.
			e.printStackTrace();
		}
	}

	/**
	 * Builds the adapter for the current tab from the in-memory lists; the series tab also reads
	 * each series' videos from the database.
	 */
	private void populateData(){
		try
		{
			// Series tab: one wide column, one row per series with its videos.
			if(selectedTabIndex == 1){
				mListView.setNumColumns(1);
				if(seriesDataArray.size() > 0){
				    ArrayList<VideosRelatedToSeries>relatedVideosList = new ArrayList<VideosRelatedToSeries>();

					// Skips the rebuild while a VideoPlayerFragment is on top of MainActivity's
					// fragment stack, so the old adapter stays in place; this cast assumes the
					// host is MainActivity.
					if(!(((MainActivity)getActivity()).getFragmentStack().lastElement() instanceof VideoPlayerFragment)){
						for(int i = 0; i < seriesDataArray.size(); i++){
							VideosRelatedToSeries videos = new VideosRelatedToSeries();
							// relatedVideosList is filled in the same order as seriesDataArray, so
							// index i holds series i's videos.
							videos.setVideosDataArray(((MainControllerApplication)getActivity().getApplication()).getDbManager().getSeriesVideo(seriesDataArray.get(i).getSeriesId()));
							relatedVideosList.add(videos);
						}
						CollectionSeriesAdaper adapter = new CollectionSeriesAdaper(getActivity(), R.layout.item_collection_detail, seriesDataArray, relatedVideosList);
						mListView.setAdapter(adapter);						
					}
				} else {
					// no series: the episodes' adapter does not stay under the series tab
					mListView.setAdapter(null);
				}
			} else {
				// Episodes tab: a four-column grid of the collection's own videos.
				CollectionVideosAdaper adapter = new CollectionVideosAdaper(getActivity(), R.layout.item_gallery_series, videosDataArray);
				mListView.setNumColumns(4);
				mListView.setAdapter(adapter);
				
			}

		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches every click set up in init: tabs, stars, sharing, comments and the watchlist
	 * button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.series_tab:
			if(selectedTabIndex != 1){
				mTabSeries.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_base_rounded_left_side_alpha6));
				mTabEpisodes.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_base_rounded_right_side_transparent));
				selectedTabIndex = 1;
				// The background swap marks the chosen tab before serviceCall redraws the grid for
				// it.
				serviceCall(mSelectedCollectionId);
			}

			break;
		case R.id.episodes_tab:
			if(selectedTabIndex != 2){
				mTabSeries.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_base_rounded_left_side_transparent));
				mTabEpisodes.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_base_rounded_right_side_alpha6));
				selectedTabIndex = 2;
				serviceCall(mSelectedCollectionId);
			}

			break;
		case R.id.collection_rating1:
		case R.id.collection_rating2:
		case R.id.collection_rating3:
		case R.id.collection_rating4:
		case R.id.collection_rating5:
			ratingClickHandler();
			break;
		case R.id.btn_facebook:
			// Facebook gets title, image and description; Twitter below gets only title and image.
			Intent intent = new Intent(getActivity().getApplicationContext(), FacebookActivity.class);
			intent.putExtra("title", mCollectionTitle);
			intent.putExtra("image", mCollectionImageURL);
			// The description comes with the details; before they arrive (or when they failed) it is empty.
			intent.putExtra("desc", mCollectionObj == null ? "" : mCollectionObj.getUniqueDescription());
			// Started through the host activity with REQUESTCODE_LOGIN, the same code
			// onActivityResult here checks.
			getActivity().startActivityForResult(intent, MainActivity.REQUESTCODE_LOGIN);
			break;
		case R.id.btn_twitter:
			intent = new Intent(getActivity().getApplicationContext(), TwitterActivity.class);
			intent.putExtra("title", mCollectionTitle);
			intent.putExtra("image", mCollectionImageURL);
			getActivity().startActivityForResult(intent, MainActivity.REQUESTCODE_LOGIN); 
			break;
		case R.id.btn_mail:
			// Sends a fixed subject and message with the collection image URL through
			// shareViaEmail.
			shareViaEmail("XiveTV", "Hi, I am watching videos using XiveTV Android app.", mCollectionImageURL); 
			break;
		case R.id.btn_comment:
			
			// Not cancelable, so only the close button or a successful post closes it.
			mCommentPopup = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth );  
			mCommentPopup.setContentView(R.layout.post_comment);
			mCommentPopup.setCancelable(false);
			
			ListView commentList  = (ListView)mCommentPopup.findViewById(R.id.comment_list);
			
			// Comments are read under the selected id with 0, 0, the same keys both reply branches
			// store them under.
			ArrayList<CommentVO> commentArray = ((MainControllerApplication)getActivity().getApplication()).getDbManager().getAllComments(mSelectedCollectionId, 0, 0);
			((TextView)mCommentPopup.findViewById(R.id.comment_count)).setText(""+commentArray.size());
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
					// An empty token means no login; the user is offered the login screen instead
					// of posting.
					if(Utility.TOKEN.equals("")){
						showLoginAlert();
					}  else {
						// The blank check trims the text, but the untrimmed text is what gets
						// sent.
						if(!((EditText)mCommentPopup.findViewById(R.id.comment_message)).getText().toString().trim().equals("")){
							try{
								JSONObject params = new JSONObject();
								params.put("itemId", mSelectedCollectionId);
								params.put("userId", Utility.USERID);
								params.put("itemType", "c");
								params.put("comment", ((EditText)mCommentPopup.findViewById(R.id.comment_message)).getText().toString());
								AsyncTaskService atvc = new AsyncTaskService(getActivity(), "comment", ResponseCode.POST_COMMENT_COLLECTION, AsyncTaskService.MODE.POST);
								atvc.execute(new JSONObject[] {params});
							} catch(Exception e){
								e.printStackTrace();
							}
						} else{
							((MainControllerApplication)getActivity().getApplication()).showError("Comment field cannot be left blank.", R.color.error);
						}
					} 

				}
			});
			
			mCommentPopup.show();
			break;
		case R.id.btn_add_remove_bookmark:
			// Saving or removing needs a login, as posting comments does.
			if(Utility.TOKEN.equals("")){
				showLoginAlert();
			} else {
				try{
					JSONObject params = new JSONObject();
					params.put("itemType", "c");
					params.put("userId", Utility.USERID);

					// The label decides the request: the remove label sends removewatchlater, any
					// other label sends savewatchlater.
					if(mAddToList.getText().equals("REMOVE FROM MY WATCHLIST")){
						params.put("itemId", mSelectedCollectionId);
						AsyncTaskService atvc = new AsyncTaskService(getActivity(), "removewatchlater", ResponseCode.REMOVE_WATCH_LATER, AsyncTaskService.MODE.POST);
						atvc.execute(new JSONObject[] {params});
					} else {
						// The save request names the collection "id" while the remove request
						// names it "itemId".
						params.put("id", mSelectedCollectionId);
						AsyncTaskService atvc = new AsyncTaskService(getActivity(), "savewatchlater", ResponseCode.SAVE_WATCH_LATER_COLLECTION, AsyncTaskService.MODE.POST);
						atvc.execute(new JSONObject[] {params});
					} 
				} catch(Exception e){
					e.printStackTrace();
				}
			}

			break;
		default:
			break;
		}
	}
	/**
	 * Needs a login; otherwise it builds and shows the rating dialog, whose circles are wired only
	 * after their first layout.
	 */
	private void ratingClickHandler(){
		if(Utility.TOKEN.equals("")){
			showLoginAlert();
		} else {
			mRatingDialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
			mRatingDialog.setContentView(R.layout.rating);
			final TextView tv  = (TextView) mRatingDialog.findViewById(R.id.rating_1);
			ViewTreeObserver vto = tv.getViewTreeObserver(); 
			// The listener removes itself at once, so the sizing and wiring below run just once
			// per dialog.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				@Override 
				public void onGlobalLayout() { 
					tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					// Each circle gets a square box as wide as rating_1 measured, e.g. 48 by 48 if
					// it measured 48 pixels wide.
					RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(tv.getMeasuredWidth(),tv.getMeasuredWidth());
					tv.setLayoutParams(lp); 
					// rating_1 is the default choice, so submit without picking sends rating_1's
					// tag.
					mSelectedRating = tv;
					TextView tv2  = (TextView) mRatingDialog.findViewById(R.id.rating_2);
					tv2.setLayoutParams(lp); 

					TextView tv3  = (TextView) mRatingDialog.findViewById(R.id.rating_3);
					tv3.setLayoutParams(lp); 

					TextView tv4  = (TextView) mRatingDialog.findViewById(R.id.rating_4);
					tv4.setLayoutParams(lp); 
					TextView tv5  = (TextView) mRatingDialog.findViewById(R.id.rating_5);
					tv5.setLayoutParams(lp);  

					tv.setOnClickListener(new RatingListener()); 
					tv2.setOnClickListener(new RatingListener()); 
					tv3.setOnClickListener(new RatingListener()); 
					tv4.setOnClickListener(new RatingListener()); 
					tv5.setOnClickListener(new RatingListener());
				} 
			});
			mRatingDialog.show();
			// Close only dismisses; the next star click builds a new dialog and replaces this one.
			mRatingDialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() { 
				
				@Override
				public void onClick(View v) {
					mRatingDialog.dismiss();					
				}
			});
			mRatingDialog.findViewById(R.id.rating_submit).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					try{
						JSONObject params = new JSONObject();
						params.put("itemId", mSelectedCollectionId);
						params.put("itemType", "c");
						// The rating is the selected circle's tag read as an integer; a tag that
						// does not parse throws, is printed, and no request goes out.
						params.put("rating", Integer.valueOf(mSelectedRating.getTag().toString()));
						params.put("userId", Utility.USERID); 
						AsyncTaskService atvc = new AsyncTaskService(getActivity(), "rating", ResponseCode.SET_RATING_COLLECTION, AsyncTaskService.MODE.POST);
						atvc.execute(new JSONObject[] {params});
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * OK opens LoginActivity through the host activity with REQUESTCODE_LOGIN; Cancel only closes
	 * the alert.
	 */
	private void showLoginAlert(){
		new AlertDialog.Builder(getActivity()).setMessage("Please login to continue.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
				getActivity().startActivityForResult(intent, MainActivity.REQUESTCODE_LOGIN);
				getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	public void setSelectedCollectionInfo(int id, String title, String imgURL){
		mSelectedCollectionId = id;
		mCollectionImageURL = imgURL;
		mCollectionTitle = title;
		
		// Always asks the server with true; the database is not read first here.
		loadAllEpisode(Boolean.TRUE);	
		
		mTitle.setText(title);
		Glide.with(CollectionDetailFragment.this).load(imgURL).into(mCollectionImage);
		showWatchLaterState();
	}

	/** The watchlist label from the watch-later table, read only when the token is non-empty. */
	private void showWatchLaterState(){
		// A logged-out user always sees the add label, whatever the table holds.
		if(!Utility.TOKEN.equals("") &&  ((MainControllerApplication)getActivity().getApplication()).getDbManager().isInWatchLaterList(mSelectedCollectionId, 0)){
			mAddToList.setText("REMOVE FROM MY WATCHLIST");
		} else {
			mAddToList.setText("ADD TO MY WATCHLIST");
		}
	}

	/**
	 * Moves the highlight between rating circles; each circle must sit in a RelativeLayout whose
	 * child at index 1 is the marker toggled here.
	 */
	private class RatingListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The old choice goes back to a grey circle with its marker hidden before the clicked
			// circle is marked.
			mSelectedRating.setBackgroundResource(R.drawable.grey_circle);
			mSelectedRating.setTextColor(getResources().getColor(R.color.GREY));
			((RelativeLayout)mSelectedRating.getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
			mSelectedRating  = (TextView)v;

			mSelectedRating.setBackgroundResource(R.drawable.green_circle);
			mSelectedRating.setTextColor(Color.WHITE);
			((RelativeLayout)mSelectedRating.getParent()).getChildAt(1).setVisibility(View.VISIBLE);

		}

	}
	/**
	 * Fills the first ratingVal stars and outlines the rest; for 3, stars 1 to 3 are filled and 4
	 * and 5 outlined, 0 or less outlines all, above 5 fills all.
	 */
	private void setRating(int ratingVal){
		for(int i=1; i<=5; i++){
			// Ids are looked up by name, so the layout must keep the names collection_rating1
			// through collection_rating5.
			int resID = getResources().getIdentifier("collection_rating"+(i), "id", getActivity().getPackageName());
			if(i<= ratingVal){
				((ImageView)mView.findViewById(resID)).setImageResource(R.drawable.star_fill);
			}  else {
				((ImageView)mView.findViewById(resID)).setImageResource(R.drawable.star_outline);
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,data);
		// REQUESTCODE_LOGIN is shared by login, Facebook and Twitter, so any OK result rechecks the
		// watchlist. This path only switches the label to remove.
		if(requestCode == MainActivity.REQUESTCODE_LOGIN && resultCode == Activity.RESULT_OK){
			if(((MainControllerApplication)getActivity().getApplication()).getDbManager().isInWatchLaterList(mSelectedCollectionId, 0)){
				mAddToList.setText("REMOVE FROM MY WATCHLIST");
			}
		}
	}
	/**
	 * Resets the label on logout, so the next click after a new login sends a save request.
	 */
	public void onLogout(){
		mAddToList.setText("ADD TO MY WATCHLIST");
	}
}
