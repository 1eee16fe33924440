/*
 * Shows the user's saved video favorites, or an empty-state panel when there are none. It reads
 * three stored lists, passes them together to an adapter, and attaches it to a RecyclerView that
 * takes drag and swipe gestures. The forward button reads "videoResponse" from the public static
 * bundle. It opens the video player unless the video is not stored on the device and there is no
 * connection. If the bundle is null, it reopens About once the About icon has been tapped. Toolbar
 * titles are saved in onAttach, set in onResume and restored in onDetach in the same way as the
 * other favorites screens.
 */
package com.mivonia.professionalChinese.ui.favorites;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.services.ConnectionDetector;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.favorites.adapter.FavoriteVideosAdapter;
import com.mivonia.professionalChinese.ui.helper.SimpleItemTouchHelperCallback;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.video.VideoPlayFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;
import com.mivonia.professionalChinese.utils.VideoUtils;

import java.util.List;

public class FavVideosFragment extends BaseFragment implements TextSizeChange {
    private View mRootView;
    /**
     * Shared static forward target; when it is non-null the forward button shows, and its
     * "videoResponse" value is checked before playback.
     */
    public static Bundle bundle;
    /**
     * Toolbar title saved in onAttach, before onResume overwrites it, and used by onDetach.
     */
    private String favVideoParentTitle = "";
    public ImageView ivBmNext;
    private TextView favVideoTextView;
    private StorageUtil mStore;
    /**
     * Empty until the About icon is tapped, then "AboutHomeFragment", which enables the forward
     * button's About branch.
     */
    private String nextFragment="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_fav_medicaltopics, container, false);

        // update image
        ((ImageView) mRootView.findViewById(R.id.mImResImg)).setImageResource(R.drawable.icon_folder_video_gray_96dp);

        // Initializing widgets
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);

        favVideoTextView = getActivity().findViewById(R.id.toolbartext);
        // Has to come after mRootView is inflated, because the text sizes are applied under that
        // root.
        updateTextSize();

        try {
            // The list reads and onDetach all depend on this store instance.
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        }catch (Exception ex){
            ex.printStackTrace();
        }

        ImageView ivLcAbout = mRootView.findViewById(R.id.mIvLcAbout);

        ivLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The old value is stored first, so the first tap sends "" and later taps send
                // "AboutHomeFragment".
                bundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                // Drops any pending video target so the forward button goes to About instead.
                FavVideosFragment.bundle = null;
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });


        // set data
        List<String> videosCategoryNameList = mStore.getListString("videosCategoryName_fav");
        List<String> videoTopicNameList = mStore.getListString("videosTopicName_fav");
        List<String> videoTopicUrlList = mStore.getListString("videosTopicUrl_fav");

        // Publishes the number of saved video topics through HomeActivity's static count.
        HomeActivity.count = videoTopicNameList.size();

        if (videoTopicNameList.size() != 0) {
            try {
                FavoriteVideosAdapter mVideosAdapter = new FavoriteVideosAdapter(getActivity(), this,
                        videoTopicNameList, videoTopicUrlList, videosCategoryNameList, false,
                        getActivity().getSupportFragmentManager());

                RecyclerView mRecyclerView = mRootView.findViewById(R.id.listview);
                // ItemTouchHelper sends drag and swipe gestures to this callback, which wraps the
                // same adapter that shows the rows.
                SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(
                        mVideosAdapter);
                ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
                touchHelper.attachToRecyclerView(mRecyclerView);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                mRecyclerView.setAdapter(mVideosAdapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // No saved videos: the list container is hidden and the empty-state container is
            // shown.
            LinearLayout listViewFav = mRootView.findViewById(R.id.Listview_fav);
            listViewFav.setVisibility(View.GONE);
            LinearLayout favvideoList = mRootView.findViewById(R.id.mLFavList);
            favvideoList.setVisibility(View.VISIBLE);
        }

        if (bundle != null) {
            ivBmNext.setVisibility(View.VISIBLE);
        }

        ivBmNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (bundle != null) {

                    // The stored video id string is used to look for a local file.
                    String videoIds = bundle.getString("videoResponse");

                    ConnectionDetector mConnectionDetector = new ConnectionDetector(getActivity().
                            getApplicationContext());
                    Boolean isInternetPresent = mConnectionDetector.isConnectingToInternet();


                    // check if video file exist
                    String filePath = VideoUtils.checkVideoFileExist(videoIds);

                    // Checks a sentinel returned by VideoUtils. Only the case of no local file and
                    // no connection is blocked; a local file with no connection, or a connection
                    // with no file, both go to the player.
                    if (filePath.equals("false") && !isInternetPresent){
                        Toast.makeText(getActivity(), R.string.turnOnInternet, Toast.LENGTH_LONG).show();
                        // Hides the forward arrow after the toast, so the user cannot tap it again
                        // on this view.
                        ivBmNext.setVisibility(View.GONE);
                    }
                    else {
                        VideoPlayFragment mVideoPlayerFragment = new VideoPlayFragment();
                        mVideoPlayerFragment.setArguments(bundle);
                        // The same shared bundle becomes the player's arguments, and
                        // "favoriteVideosFragment" is passed as the calling page.
                        addFragment(mVideoPlayerFragment, null, "favoriteVideosFragment");
                    }

                } else if(nextFragment.equals("AboutHomeFragment")){
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(bundle);
                    addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
                }
            }
        });

        // Go to the previous fragment
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored when the back stack is empty; otherwise the activity's back handling
                // pops the screen.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            favVideoTextView = activity.findViewById(R.id.toolbartext);
            // get title of parent fragment
            favVideoParentTitle = favVideoTextView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try{
            // set text for appBar
            boolean aboutClicked = mStore.getBoolean("AboutClicked");
            if(aboutClicked) {
                mStore.setBoolean("AboutClicked", false);
                if(favVideoParentTitle.equalsIgnoreCase(getString(R.string.favourites))){
                    setAppBarText(getString(R.string.videofavorites));
                }else{
                    setAppBarText(favVideoParentTitle);
                }
            }

            else if ( favVideoParentTitle.equalsIgnoreCase("") ||favVideoParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);
                } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.settings);
                } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                }
                else {
                    setAppBarText(getString(R.string.favourites));
                }
            }

            else {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.settings);
                } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                }
                else {
                    setAppBarText(getString(R.string.favourites));
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            favVideoTextView = getActivity().findViewById(R.id.toolbartext);
            //set text view value
            setAppBarText(R.string.videofavorites);
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void updateTextSize(){
        TextViewUiHandler textViewUiHandler = new TextViewUiHandler();
        textViewUiHandler.updateTextViewSizes(mRootView);
    }

}
