/*
 * Shows one collection's series and episodes as a scrolling list on the phone layout, with a
 * header image that pans back and forth. The list is filled first from the local database and
 * shown at once; the server is always asked for the collection afterwards, and its reply replaces
 * both the database rows and the list. The vertical scroll is shared with MainActivityPhone while
 * the fragment is started: onScroll reports it through setYpos, and updateScrollPosition applies a
 * position pushed in, with isUpdatingPosition swallowing the echo. Taps on rows open either a
 * series detail page or the video player.
 */
package com.welvivel.xivetv.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welvivel.xivetv.MainActivityPhone;
import com.welvivel.xivetv.MainControllerApplication;
import com.welvivel.xivetv.R;
import com.welvivel.xivetv.VOs.CollectionVO;
import com.welvivel.xivetv.VOs.MixedItemsVO;
import com.welvivel.xivetv.VOs.SeriesVO;
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.adapters.MobileCollectionAdapter;
import com.welvivel.xivetv.customview.CustomScrollView;
import com.welvivel.xivetv.interfaces.OnScrollPositionChanged;
import com.welvivel.xivetv.interfaces.OnScrollViewListener;
import com.welvivel.xivetv.interfaces.OnServiceResponseListener;
import com.welvivel.xivetv.model.AsyncTaskFragmentService;
import com.welvivel.xivetv.model.ResponseCode;
import com.welvivel.xivetv.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileCollectionDetailPagerFragment extends BaseFragmentMobile implements OnServiceResponseListener,OnScrollViewListener,OnScrollPositionChanged,View.OnClickListener,ListView.OnScrollListener,AdapterView.OnItemClickListener {
    private ListView mListview;
    /**
     * Unique id of the shown collection, read from the "data" argument; it keys both the database
     * queries and the request path.
     */
    private int mSelectedCollectionId=0;
    /**
     * The same list instance is handed to MobileCollectionAdapter and sorted in place, so its
     * order is the displayed order.
     */
    private final ArrayList<MixedItemsVO> mCollectionDetailList=new ArrayList<>();
    private ImageView mCollectionImage;
    private ObjectAnimator	mAnimation;
    private HorizontalScrollView mImageScrollview;
    /**
     * Set just before the list is moved programmatically; the next onScroll clears it instead of
     * reporting back to the activity.
     */
    private boolean isUpdatingPosition=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.item_mobile_collection_detail_pager, container, false);
        mListview=(ListView)view.findViewById(R.id.listview);

        mListview.setOnScrollListener(this);
        mListview.setOnItemClickListener(this);

        // The "data" argument is required; the collection parcel supplies the id, title and image
        // fields used below.
        CollectionVO selectedCollection=getArguments().getParcelable("data");
        Log.e(this.getClass().getName(),selectedCollection.getTitle());
        mSelectedCollectionId=selectedCollection.getUniqueId();
        mCollectionDetailList.clear();
        // Series rows are added first and video rows second; updateList sorts them together by
        // order afterwards.
        mCollectionDetailList.addAll(((MainControllerApplication)getActivity().getApplication()).getDbManager().getAllSeriesMix(mSelectedCollectionId));
        // The same 0 is passed to createVideo when the server reply is stored, so this query reads
        // those rows back.
        mCollectionDetailList.addAll(((MainControllerApplication)getActivity().getApplication()).getDbManager().getAllVideosMix(mSelectedCollectionId,0));

        mCollectionImage=(ImageView)view.findViewById(R.id.collection_image);
        TextView mCollectionTitle=(TextView)view.findViewById(R.id.collection_title);
        mImageScrollview=(HorizontalScrollView)view.findViewById(R.id.image_scroller);

        String imageUrl= Utility.getImageUrl(selectedCollection.getPath(), selectedCollection.getImageName(),1);

        //Clear memory
        try{
            // Glide's memory cache is cleared and any pending load on the banner is cancelled; a
            // failure here is only printed.
            Glide.get(getActivity()).clearMemory();
            Glide.clear(mCollectionImage);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Loaded as a Bitmap into a SimpleTarget that sets the bitmap itself, with the collection
        // thumbnail shown until it arrives.
        Glide.with(this)
                .load(imageUrl)
                .asBitmap().placeholder(R.drawable.collection_thumb)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mCollectionImage.setImageBitmap(resource);
                    }
                });

        mCollectionTitle.setText(selectedCollection.getTitle());
        mCollectionImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A zero width means the image is not yet measured, so no pan is started on that
                // pass.
                if(mCollectionImage.getMeasuredWidth()!=0){
                    // Pans scrollX from 0 to the end of the image over 10 s, then back again
                    // forever, at constant speed. A new layout replaces the running pan.
                    if(mAnimation!=null){
                        mAnimation.cancel();
                    }
                    // The end value is how far the image overhangs the scroller. For example, a
                    // 1600 px image in a 720 px scroller pans scrollX from 0 to 880.
                    mAnimation = ObjectAnimator.ofInt(mImageScrollview, "scrollX", 0, mCollectionImage.getMeasuredWidth() - mImageScrollview.getWidth());
                    mAnimation.setDuration(10000);
                    mAnimation.setRepeatMode(ValueAnimator.REVERSE);
                    mAnimation.setRepeatCount(ValueAnimator.INFINITE);
                    mAnimation.setInterpolator(new LinearInterpolator());
                    mAnimation.start();
                }
            }
        });



        // With nothing cached, only the server reply can fill the list. Otherwise the cached rows
        // are shown first and refreshed by the reply.
        if(mCollectionDetailList.size()==0){
            callAPI(true);
        }else{
            updateList();
            callAPI(false);
        }

        return view;
    }


    private void callAPI(boolean showprogress){
        // On API 11+, the thread pool keeps this request from queuing behind other AsyncTasks.
        // GET_SERIES selects the branch in onServiceResponse.
        if (Build.VERSION.SDK_INT >= 11) {
            new AsyncTaskFragmentService(MobileCollectionDetailPagerFragment.this, "collection?id="+mSelectedCollectionId, ResponseCode.GET_SERIES, AsyncTaskFragmentService.MODE.GET).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[]{new JSONObject()});
        } else
            new AsyncTaskFragmentService(MobileCollectionDetailPagerFragment.this, "collection?id="+mSelectedCollectionId, ResponseCode.GET_SERIES, AsyncTaskFragmentService.MODE.GET).execute(new JSONObject[]{new JSONObject()});
    }
    /**
     * Pairs with attachFragment in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();

        ((MainActivityPhone)getActivity()).deattachFragment(this);
    }

    /** The page shares the scroll while it is started, so again when it is back from the background. */
    @Override
    public void onStart() {
        super.onStart();
        ((MainActivityPhone)getActivity()).attachFragment(this);
    }

    /** The pan runs forever; it goes with the view. */
    @Override
    public void onDestroyView() {
        if(mAnimation!=null){
            mAnimation.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onServiceResponse(final StringBuilder result, final int responseCode) {

        try {
            // Any parse or database error is caught below and printed, leaving the list as it was.
            JSONObject response=new JSONObject(result.toString());
            switch (responseCode) {
                case ResponseCode.GET_SERIES:

                    // A reply that arrives after the fragment lost its activity is dropped, since
                    // the database and the adapter both need it.
                    if (getActivity() != null) {
                        JSONArray episodeList = response.getJSONObject("responseData").getJSONArray("episodeList");
                        JSONArray seriesList = response.getJSONObject("responseData").getJSONArray("seriesList");

                        // The list and the stored rows for this collection are cleared first, so
                        // the reply replaces the cache instead of adding to it.
                        mCollectionDetailList.clear();
                        ((MainControllerApplication) getActivity().getApplication()).getDbManager().deleteCollectionByCollectionId(mSelectedCollectionId);
                        // Each episode is stored in the database and also wrapped as a non-series
                        // MixedItemsVO for the list.
                        for(int i=0;i<episodeList.length();i++) {
                            VideosVO videosVO=new VideosVO(episodeList.getJSONObject(i));
                            ((MainControllerApplication) getActivity().getApplication()).getDbManager().createVideo(videosVO,mSelectedCollectionId,0);
                            MixedItemsVO mixedItemsVO=new MixedItemsVO(episodeList.getJSONObject(i), false);

                            mCollectionDetailList.add(mixedItemsVO);
                        }
                        // Each series is stored and added as a series row; the order they are
                        // appended in does not matter, since updateList sorts them.
                        for(int i=0;i<seriesList.length();i++) {
                            SeriesVO seriesVO=new SeriesVO(seriesList.getJSONObject(i));
                            ((MainControllerApplication) getActivity().getApplication()).getDbManager().createSeries(seriesVO,mSelectedCollectionId);
                            MixedItemsVO mixedItemsVO=new MixedItemsVO(seriesList.getJSONObject(i), true);
                            mixedItemsVO.setIsSeries(true);
                            mCollectionDetailList.add(mixedItemsVO);
                        }

                        Log.e("TOTAL ITEMS FROM API",""+mCollectionDetailList.size());

                        updateList();
                    }
                    break;

            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onServiceError() {

    }

    private void updateList(){
        Log.e("TOTAL ITEMS FROM DB",""+mCollectionDetailList.size());
        // Sorts ascending by getOrder, comparing by subtraction: orders 3, 1, 2 become 1, 2, 3.
        Collections.sort(mCollectionDetailList, new Comparator<MixedItemsVO>() {
            @Override
            public int compare(MixedItemsVO lhs, MixedItemsVO rhs) {
                return lhs.getOrder() - rhs.getOrder();
            }
        });
        // On the first call the adapter is created over this list and the list is jumped to the
        // top; later calls hand the list to updateData.
        if (mListview.getAdapter() == null) {
            mListview.setAdapter(new MobileCollectionAdapter(getActivity(), mCollectionDetailList));
            mListview.setSelectionFromTop(0,0);

        } else {
            ((MobileCollectionAdapter) mListview.getAdapter()).updateData(mCollectionDetailList);
        }
    }
    @Override
    public void onScrollChanged(CustomScrollView v, int l, int t, int oldl, int oldt) {
    }

    @Override
    public void updateScrollPosition(final int scrollY) {
        isUpdatingPosition=true;
        if(mListview!=null){
            try{
                // Places row 0 at a top offset of -scrollY, which scrolls the list up by scrollY
                // pixels. For example, 150 puts row 0's top at -150.
                mListview.setSelectionFromTop(0, -scrollY);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // A VideosVO tag plays the video, reusing the player fragment tagged "videoFrag" if one
        // exists. Any other tag is cast to SeriesVO and opens its series page.
        if(v.getTag() instanceof VideosVO){
            VideosVO videosVO=(VideosVO)v.getTag();
            MobileVideoPlayerFragment f=(MobileVideoPlayerFragment)getActivity().getSupportFragmentManager().findFragmentByTag("videoFrag");
            if(f!=null){
                f.updateVideo(videosVO,false);
            }else{
                Fragment frag = new MobileVideoPlayerFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", videosVO);
                frag.setArguments(bundle);
                ((MainActivityPhone) getActivity()).pushFragments(frag, false, false);
            }

        }else{
            Fragment frag = new MobileSeriesDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("seriesId", ((SeriesVO)v.getTag()).getSeriesId());
            bundle.putString("seriesName", ((SeriesVO)v.getTag()).getTitle());
            bundle.putString("seriesImage", ((SeriesVO)v.getTag()).getImageUrl());
            frag.setArguments(bundle);
            ((MainActivityPhone) getActivity()).pushFragments(frag, true, false);

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View c = mListview.getChildAt(0);
        if(c!=null){

            // The scroll is the first row's hidden part plus the rows above it, each counted at
            // the collection-image height. For example, position 2 with top -40 and a 300 px
            // height gives 40 + 600 = 640.
            int scrolly = (int) ((-c.getTop()) + mListview.getFirstVisiblePosition()* getResources().getDimension(R.dimen.mobile_collection_image_height));
            // skip reporting a scroll that was caused by updateScrollPosition
            if(isUpdatingPosition)
                isUpdatingPosition=false;
            else
                ((MainActivityPhone)getActivity()).setYpos(scrolly,this);



        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //positions 0 and 1 are header rows, so skip them

        if(position>1) {
            // List position 2 is the first data item, so position 2 maps to index 0.
            MixedItemsVO mixedItemsVO = mCollectionDetailList.get(position-2);

            if (mixedItemsVO.isSeries()) {
                Fragment frag = new MobileSeriesDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("seriesId", mixedItemsVO.getSeriesId());
                bundle.putString("seriesImage", mixedItemsVO.getImageUrl());
                bundle.putString("seriesName", mixedItemsVO.getTitle());
                frag.setArguments(bundle);
                ((MainActivityPhone) getActivity()).pushFragments(frag, true, false);

            } else {
                // The player takes a VideosVO, so the row's video fields are copied into a new
                // one.
                VideosVO videosVO = new VideosVO();
                videosVO.setImageUrl(mixedItemsVO.getImageUrl());
                videosVO.setOrder(mixedItemsVO.getOrder());
                videosVO.setDuration(mixedItemsVO.getDuration());
                videosVO.setShortDescription(mixedItemsVO.getShortDescription());
                videosVO.setTitle(mixedItemsVO.getTitle());
                videosVO.setVideoId(mixedItemsVO.getVideoId());
                videosVO.setVideoName(mixedItemsVO.getVideoName());
                videosVO.setViewCount(mixedItemsVO.getViewCount());

                // If a player fragment is already present it switches video in place; otherwise a
                // new player is pushed with this video.
                MobileVideoPlayerFragment f = (MobileVideoPlayerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("videoFrag");
                if (f != null) {
                    f.updateVideo(videosVO, false);
                } else {
                    Fragment frag = new MobileVideoPlayerFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", videosVO);
                    frag.setArguments(bundle);
                    ((MainActivityPhone) getActivity()).pushFragments(frag, false, false);
                }

            }
        }
    }
}
