/*
 * Plays one video, either from a downloaded MP4 file or from a remote MP4 rendition looked up
 * through the Brightcove Catalog, and shows the video's description, citation, related topic
 * locations and a favourite toggle. onCreateView reads the local videos JSON, takes the video from
 * the arguments (a VideoResponse or a name string), and then goes one of two ways. The local way
 * calls videopl directly. The network way runs getVideoFromCatalog, then callVideoKeyApi,
 * getVideoUrl, getVideoFromLoop and finally videopl. The static MediaPlayer is prepared
 * asynchronously; onPrepared binds the VideoControllerView and starts playback, and the prepared
 * flag and posi then let onStop and onResume pause and resume it. Fullscreen state is held in
 * fullview and fullViewflag, which toggleFullScreen flips and setview reads on every orientation
 * change.
 */
package com.mivonia.professionalChinese.ui.video;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.model.TopicLocations;
import com.mivonia.professionalChinese.model.VideoResponse;
import com.mivonia.professionalChinese.model.VideokeyResponse;
import com.mivonia.professionalChinese.services.RetrofitRestClient;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.resources.adapter.RecyclerLocationAdapter;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;
import com.mivonia.professionalChinese.utils.VideoControllerView;
import com.mivonia.professionalChinese.utils.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the surface callback that attaches the player's display, as the prepared listener, and
 * as the MediaPlayerControl through which the controller view reads and drives the player;
 * DataTransfer and TextSizeChange supply setvalues and updateTextSize.
 */
public class VideoPlayFragment extends BaseFragment implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,VideoControllerView.MediaPlayerControl, DataTransfer, TextSizeChange {
    private ProfessionalApplication application;
    private TextView errtextview2;
    private ImageView ivBmNext, ivBmFavorite;
    private TextView videoPlayTextView;
    /**
     * Toolbar title captured in onAttach before this screen replaces it, so onDetach can fall back
     * to it.
     */
    private String videoPlayParentTitle = "";
    private LinearLayout mErrorPage;
    private String name = "";
    /**
     * Video id used for the Catalog lookup, stored in the favourites URL list and passed on in
     * bundles.
     */
    private String id_2 = "";
    /**
     * Empty until the About button is pressed; the value "AboutHomeFragment" then enables the Next
     * button's action.
     */
    private String nextFragment = "";
    private String mVideopath = "";
    private String mVideoURL = "";
    /**
     * Holds the string "true" or "false" from VideoUtils.checkVideoFileExist, or "" before any
     * check, and is always compared as a string.
     */
    private String filePresent = "";
    private ImageView ivLcAbout;
    private Toolbar toolbarView = null;
    private RelativeLayout mCommonBottomBar, home_rel;
    /**
     * Parallel lists kept in shared preferences: index i in each of the three describes the same
     * favourite, so every add or remove must touch all three at the same index.
     */
    private List<String> favVideos_CategoryList, favVideos_TopicList, favVideos_UrlList;
    /**
     * Four parallel shortcut lists, aligned by index in the same way as the favourite lists.
     */
    private List<String> shortcut_TopicList, shortcut_UrlList, shortcut_SectionList, shortcut_ChapterList;
    private Favorite1Items favorite1 = null;
    private Favorite1Items favorite2 = null;
    private Favorite1Items favorite3 = null;
    private VideoControllerView controller;
    /**
     * Static, so it is shared by every instance; each onCreateView replaces it with a new player,
     * and stopPlaying sets it to null, which all the null checks below rely on.
     */
    public static MediaPlayer mediaPlayer;
    private ProgressBar progressBar;
    View mRootView;
    private View upperdummy, lowerdummy;
    private TextView mTvTitle;
    private StorageUtil mStore;
    private LinearLayout locationlayout;
    private View leftdummy;
    private View rightdummy;
    private ScrollView lowerview;
    private LinearLayout containerr;
    /**
     * True while in fullscreen; the back key uses it to leave fullscreen instead of leaving the
     * screen.
     */
    private boolean fullview;
    /**
     * After getVideojsondata both lists refer to the same list object, so an index found in one is
     * valid in the other.
     */
    private List<VideoResponse> mVideosFraResponseList;
    private List<VideoResponse> mVideosFraTempMediaList;

    List<TopicLocations> multiLocation;
    ArrayList<String> multiLocationCount;
    ArrayList<String> mutiLocationTopic;
    private LinearLayout videolayout;
    private String mRelatedTopicID;
    private String mRelatedTopicName;
    private String mvideodsc;
    private String mLCitation;
    RecyclerView locationRecyclerView;
    /**
     * The "videoResponse" argument, which is either a VideoResponse or a String holding the video
     * name.
     */
    Object obj;
    /**
     * Playback position in milliseconds, saved by pause() and restored by onResume.
     */
    int posi;
    /**
     * Set in onPrepared and cleared in stopPlaying; onStop uses it to choose between pausing and
     * releasing, and onResume only restarts when it is set.
     */
    private boolean prepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_video_play,container, false);
        try {
            // updateTextSize walks mRootView, so it must run after the inflate above.
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
            updateTextSize();

            // A fresh player is created before any videopl call, because both videopl overloads
            // dereference the static field without a null check.
            mediaPlayer = new MediaPlayer();
            controller = new VideoControllerView(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Load the video list from the local JSON file
        getVideojsondata();
        mErrorPage = mRootView.findViewById(R.id.mErrorPage);
        errtextview2 = mRootView.findViewById(R.id.errtextview2);
        Button button1 = mRootView.findViewById(R.id.button1);
        Button button2 = mRootView.findViewById(R.id.button2);
        ivBmFavorite = mRootView.findViewById(R.id.mIvBmbFavorite);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        // These three views belong to the host activity, not to this fragment's layout, so they
        // are looked up through getActivity().
        videoPlayTextView = getActivity().findViewById(R.id.toolbartext);
        toolbarView = getActivity().findViewById(R.id.toolbar);
        home_rel = getActivity().findViewById(R.id.home_rel);

        ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        ivLcAbout = mRootView.findViewById(R.id.mIvLcAbout);
        mTvTitle = mRootView.findViewById(R.id.mTvTitle);
        upperdummy =  mRootView.findViewById(R.id.upperdummy);
        lowerdummy =  mRootView.findViewById(R.id.lowerdummy);
        locationRecyclerView =  mRootView.findViewById(R.id.location_listview);
        locationlayout =  mRootView.findViewById(R.id.locationlayout);
        leftdummy =  mRootView.findViewById(R.id.left);
        rightdummy =  mRootView.findViewById(R.id.right);
        lowerview =  mRootView.findViewById(R.id.desc_layout);
        containerr =  mRootView.findViewById(R.id.video_container);
        videolayout =  mRootView.findViewById(R.id.videolayout);

        TextView mLTextView =  mRootView.findViewById(R.id.txt_description);
        TextView mLCitationText =   mRootView.findViewById(R.id.mLCitationText);
        SurfaceView videoScreen = mRootView.findViewById(R.id.videoSurface);
        locationlayout = mRootView.findViewById(R.id.locationlayout);
        mCommonBottomBar = mRootView.findViewById(R.id.mCommonBottomBar);

        progressBar = mRootView.findViewById(R.id.progress);
        // The spinner stays in front until onPrepared hides it, or until the key request fails.
        progressBar.setVisibility(ProgressBar.VISIBLE);
        progressBar.bringToFront();

        // setview sets layout params and visibility on the views found above, including the
        // toolbar and home_rel, so it must come after all those lookups.
        setview();

        SurfaceHolder videoHolder = videoScreen.getHolder();
        // Any touch on the video surface shows the controller; returning false leaves the event
        // free for other handling.
        videoScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                controller.show();
                return false;
            }
        });

        // Registers this fragment so the player's display is attached when the surface is created
        // and detached when it is destroyed.
        videoHolder.addCallback(this);
        videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfessionalApplication.openWifiSettings();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();


            }
        });

        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        mRootView.setFocusableInTouchMode(true);
        mRootView.requestFocus();
        mRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled. Back in fullscreen leaves fullscreen and consumes the
                // event; otherwise it releases the player and returns false, so normal back
                // navigation still runs.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (fullview) {
                                toggleFullScreen();
                                return true;
                            }
                            stopPlaying();
                    }
                }
                return false;
            }
        });

        try {
            application = ((ProfessionalApplication) getActivity().getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Three arguments select the video: "videoResponse" (object or name), "path" (a video id
        // or a local file path) and "mVideoURL" (a mode marker).
        obj = getArguments().getSerializable("videoResponse");
        mVideopath = getArguments().getString("path");
        mVideoURL = getArguments().getString("mVideoURL");
        // Copies description, topic and citation from the JSON entry whose id matches "path". Both
        // lists are the same object, so index i points at the same entry; if several match, the
        // last one wins. An IOException while reading the JSON leaves the list empty, and then
        // this loop does nothing.
        for(int i =0;i<mVideosFraTempMediaList.size();i++){
            if(mVideosFraTempMediaList.get(i).getVideoId().equalsIgnoreCase(mVideopath)){
                mvideodsc = mVideosFraResponseList.get(i).getVasontDescription();
                mRelatedTopicName = mVideosFraResponseList.get(i).getRelatedTopicName();
                mRelatedTopicID = mVideosFraResponseList.get(i).getRelatedTopicId();
                mLCitation = mVideosFraResponseList.get(i).getCitation();
            }
        }
        // A VideoResponse argument overrides the values above. isOnline decides whether to stream,
        // or to treat "path" as a local file and play it directly.
        if (obj instanceof VideoResponse) {
            VideoResponse contents = (VideoResponse) obj;
            name = contents.getName();
            id_2 = contents.getVideoId();
            mvideodsc = contents.getVasontDescription();
            mLCitation = contents.getCitation();
            mRelatedTopicID = contents.getRelatedTopicId();
            mRelatedTopicName = contents.getRelatedTopicName();
            if (contents.isOnline()) {
                getVideoFromCatalog(id_2);
            } else {
                filePresent = "true";
                videopl(mVideopath);
            }
        } else {
            // With a String argument both mode branches set name and id_2 the same way. When
            // mVideoURL is null, name stays "" and filePresent stays "", so the check below falls
            // through to the network.
            if (mVideoURL != null) {
                if (mVideoURL.equals("searchType")) {
                    name = (String) obj;
                    id_2 = getArguments().getString("path");

                    filePresent = VideoUtils.checkVideoFileExist((name));
                } else if (obj instanceof String) {
                    name = (String) obj;
                    id_2 = getArguments().getString("path");

                    filePresent = VideoUtils.checkVideoFileExist((name));
                }
            }

            // Every character that is neither a word character nor whitespace is dropped to form
            // the download file name, so "Knee (MRI)" becomes "Knee MRI". name itself stays as
            // given for the favourite and title lookups that follow.
            String fileName = name.replaceAll("[^\\w\\s]", "");
            // Any value other than "true", including the "" left when no check ran, is normalised
            // to "false" and takes the network path. A downloaded file is expected at <files
            // dir>/downloadvideos/<fileName>.mp4.
            if (filePresent.equals("true")) {
                File syncedFolder = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
                mVideopath = syncedFolder.getAbsolutePath() + "/" + fileName + ".mp4";
                videopl(mVideopath);

            } else {
                filePresent = "false";

                getVideoFromCatalog(id_2);
            }
        }

        // Description and citation are HTML strings; when they are null the text views keep their
        // layout text.
        if(mvideodsc!=null) {
            mLTextView.setText(Html.fromHtml(mvideodsc));
        }
        if(mLCitation!=null) {
            mLCitationText.setText(Html.fromHtml(mLCitation));
        }

        // On Click About
        ivLcAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The player is released before moving to the About screen. The bundle gets
                // nextFragment's value from before the assignment below, so on the first click it
                // carries "".
                stopPlaying();
                Bundle b = new Bundle();
                b.putString("nextFragment", nextFragment);
                b.putString("topicId", mRelatedTopicID);
                b.putString("topicName", mRelatedTopicName);
                // Rebuilds a VideoResponse from the current fields so the next screen gets this
                // video's id, name, description, topic and citation.
                VideoResponse bundleObj = new VideoResponse();
                bundleObj.setVideoId(id_2);
                bundleObj.setName(name);
                bundleObj.setVasontDescription(mvideodsc);
                bundleObj.setRelatedTopicId(mRelatedTopicID);
                bundleObj.setRelatedTopicName(mRelatedTopicName);
                bundleObj.setCitation(mLCitation);

                b.putSerializable("videoResponse", bundleObj);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment videoFragment = new AboutHomeFragment();
                videoFragment.setArguments(b);
                addFragment(videoFragment, "AboutHomeFragment", "VideoPlayAbout");
                ivBmNext.setVisibility(View.VISIBLE);

            }
        });

        // Favourites from the shared preferences
        favVideos_CategoryList = mStore.getListString("videosCategoryName_fav");
        favVideos_TopicList = mStore.getListString("videosTopicName_fav");
        favVideos_UrlList = mStore.getListString("videosTopicUrl_fav");
        // The icon state is decided by membership of name in the favourite topic list, not by id.
        if (!favVideos_TopicList.contains(name)) {
            ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
        } else {
            ivBmFavorite.setImageResource(R.drawable.favoriteactive);
        }


        // Looks for JSON entries whose name matches this video, ignoring case. Topic locations
        // fill the location list; without them, a single row is built from the related topic. Each
        // match rebuilds the adapter, so the last match is what stays shown.
        if (mVideosFraTempMediaList != null) {
            Iterator<VideoResponse> videoListIterator = mVideosFraTempMediaList.iterator();
            VideoResponse videoResponse = null;
            while (videoListIterator.hasNext()) {
                videoResponse = videoListIterator.next();
                if (name.equalsIgnoreCase(videoResponse.getName())) {
                    if(videoResponse.getTopicLocations()!=null) {
                        setListView(videoResponse.getTopicLocations());
                    }else{
                        multiLocationCount = new ArrayList<>();
                        mutiLocationTopic = new ArrayList<>();
                        multiLocationCount.add(mRelatedTopicName);
                        mutiLocationTopic.add(mRelatedTopicID);
                        callRecyclerAdapter(multiLocationCount,mutiLocationTopic);
                    }
                }
            }
        }

        ivBmNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The Next button does nothing until the About button has set nextFragment.
                if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle fragmentBundle = new Bundle();
                    fragmentBundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment videoFragment = new AboutHomeFragment();
                    videoFragment.setArguments(fragmentBundle);
                    addFragment(videoFragment, "AboutHomeFragment", "videoPlayFragment");
                }
            }
        });

        // The shortcut lists are read once here; the favourite click handler edits these in-memory
        // copies and writes them back.
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

        ivBmFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The three single favourite slots are read on every click, so removal compares
                // against their current stored values.
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);

                favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);

                favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);

                // The in-memory lists are written back before the toggle, then written again after
                // it changes them.
                mStore.putListString("videosCategoryName_fav", favVideos_CategoryList);
                mStore.putListString("videosTopicName_fav", favVideos_TopicList);
                mStore.putListString("videosTopicUrl_fav", favVideos_UrlList);

                // Adding appends the category label, name and id to the ends of the three lists,
                // so they stay aligned by index.
                if (!favVideos_TopicList.contains(name)) {
                    favVideos_CategoryList.add(getString(R.string.videos));
                    favVideos_TopicList.add(name);
                    favVideos_UrlList.add(id_2);

                    mStore.putListString("videosCategoryName_fav", favVideos_CategoryList);
                    mStore.putListString("videosTopicName_fav", favVideos_TopicList);
                    mStore.putListString("videosTopicUrl_fav", favVideos_UrlList);


                    ivBmFavorite.setImageResource(R.drawable.favoriteactive);
                } else if (favVideos_TopicList.contains(name)) {
                    // Removing first clears any of the three favourite slots that holds this name,
                    // then removes the same index from all three lists so they stay aligned.
                    int tempIndex = favVideos_TopicList.indexOf(name);
                    if (tempIndex != -1) {


                        if (favorite1.getName() != null && favorite1.getName().equals(favVideos_TopicList.get(tempIndex))) {
                            mStore.putObject("Favorite1", null);
                        }

                        if (favorite2.getName() != null && favorite2.getName().equals(favVideos_TopicList.get(tempIndex))) {
                            mStore.putObject("Favorite2", null);
                        }

                        if (favorite3.getName() != null && favorite3.getName().equals(favVideos_TopicList.get(tempIndex))) {
                            mStore.putObject("Favorite3", null);
                        }
                        favVideos_CategoryList.remove(tempIndex);
                        favVideos_TopicList.remove(tempIndex);
                        favVideos_UrlList.remove(tempIndex);

                        mStore.putListString("videosCategoryName_fav", favVideos_CategoryList);
                        mStore.putListString("videosTopicName_fav", favVideos_TopicList);
                        mStore.putListString("videosTopicUrl_fav", favVideos_UrlList);
                    }

                    if (shortcut_TopicList != null) {
                        if (shortcut_TopicList.size() != 0) {

                            // Positions below "pinnedCount" are counted as pinned. Removing one of
                            // them lowers the count so it still covers the pinned rows: with
                            // pinnedCount 3, removing position 1 gives 2, while removing position
                            // 4 leaves it at 3.
                            int tempPosition = shortcut_TopicList.indexOf(name);
                            if (tempPosition != -1) {
                                int tempPinCount = mStore.getInt("pinnedCount");
                                if (tempPosition < tempPinCount) {
                                    mStore.setInt("pinnedCount", --tempPinCount);
                                }
                                shortcut_TopicList.remove(tempPosition);
                                shortcut_UrlList.remove(tempPosition);
                                shortcut_SectionList.remove(tempPosition);
                                shortcut_ChapterList.remove(tempPosition);

                                mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                                mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                                mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                                mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                            }
                        }
                    }
                    ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
                }
            }
        });


        ivBmPrevious.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // When opened from search with type "videos", Previous closes the whole
                    // activity; otherwise it releases the player and goes back. The video list's
                    // block layout is hidden first whenever that fragment exists.
                    String mSearchDisseminationType = getArguments().getString("SearchActivity");
                    if (VideoFragment.getVideoFragm() != null) {
                        VideoFragment.getVideoFragm().getmVideoBlockLayout().setVisibility(View.GONE);
                    }
                    if (mSearchDisseminationType != null && mSearchDisseminationType.equalsIgnoreCase("videos")) {
                        getActivity().finish();
                    } else {
                        stopPlaying();
                        getActivity().onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return mRootView;
    }

    /**
     * Online, it defers to the key and Catalog chain. Offline, it plays a downloaded copy of name
     * if one exists, creating the folder if needed, and otherwise shows the not-connected error
     * page.
     */
    private void getVideoFromCatalog(String id) {
        if (application.isNetworkAvailable()) {
            callVideoKeyApi();
        } else {


            if (name != null) {
                filePresent = VideoUtils.checkVideoFileExist((name));
                if ("true".equals(filePresent)) { // If file present
                    File syncedFolder = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
                    if (!syncedFolder.exists()) {
                        syncedFolder.mkdirs(); // Make the directory
                    }
                    String fileName = name.replaceAll("[^\\w\\s]", "");
                    mVideopath = syncedFolder.getAbsolutePath() + "/" + fileName + ".mp4";
                    videopl(mVideopath);
                } else {

                    mErrorPage.bringToFront();
                    mErrorPage.setVisibility(View.VISIBLE);
                    errtextview2.setText(R.string.not_connected);
                }
            } else {

                mErrorPage.bringToFront();
                mErrorPage.setVisibility(View.VISIBLE);
                errtextview2.setText(R.string.not_connected);
            }
        }

    }

    private void callVideoKeyApi() {

        // Account id and policy key are cached in the store. When both are empty they are fetched
        // and saved; when both are set the cached pair is used. If exactly one is empty, neither
        // branch runs and no playback starts.
        if (mStore.getString("videoAccId").equals("") && mStore.getString("videoPolicyKey").equals("")) {
            RetrofitRestClient restClient = new RetrofitRestClient();
            restClient.urlInfoRetrofit(Configuration.BASE_URL)
                    .getvideoKeyResponse("merck-manuals/v1/videokey").enqueue(new Callback<VideokeyResponse>() {
                @Override
                public void onResponse(Call<VideokeyResponse> call, Response<VideokeyResponse> response) {

                    // Retrofit gives a null body for an unsuccessful response; in that case
                    // nothing else happens and the spinner keeps showing.
                    VideokeyResponse videokeyResponse = response.body();
                    if (videokeyResponse != null) {
                        String videoAccId = videokeyResponse.getAccountId();
                        String videoPolicyKey = videokeyResponse.getPolicyKey();

                        mStore.setString("videoAccId", videoAccId);
                        mStore.setString("videoPolicyKey", videoPolicyKey);

                        getVideoUrl(videoAccId, videoPolicyKey);
                    }
                }

                @Override
                public void onFailure(Call<VideokeyResponse> call, Throwable t) {
                    // The callback can arrive after the fragment has detached, when getActivity()
                    // is null and the views and strings below cannot be used.
                    if (getActivity() == null)
                        return;
                    mErrorPage.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getString(R.string.weCantProcessRequest)+".\n"+getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }
            });

        } else if (!mStore.getString("videoAccId").equals("") && !mStore.getString("videoPolicyKey").equals("")) {
            getVideoUrl(mStore.getString("videoAccId"), mStore.getString("videoPolicyKey"));
        }
    }

    private void getVideoUrl(String videoAccId, final String videoPolicyKey) {

        // The lookup uses the id_2 field, the same id that getVideoFromCatalog received.
        Catalog catalog = new Catalog(new EventEmitterImpl(), videoAccId, videoPolicyKey);
        catalog.findVideoByID(id_2, new VideoListener() {
            @Override
            public void onVideo(Video video) {
                video.getStillImageUri(); // Video Image
                mErrorPage.setVisibility(View.GONE);


                try {
                    // A VideoResponse argument checks again for a downloaded copy and plays it if
                    // present. A String argument reuses the earlier filePresent value. Any other
                    // case, or no argument at all, streams the smallest MP4 rendition.
                    if (obj != null) {
                        if (obj instanceof VideoResponse) {
                            VideoResponse contents = (VideoResponse) obj;
                            name = contents.getName();
                            filePresent = VideoUtils.checkVideoFileExist((name));
                        }
                        if ("true".equals(filePresent)) { // If file present
                            File syncedFolder = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
                            if (!syncedFolder.exists()) {
                                syncedFolder.mkdirs(); // Make the directory
                            }
                            String fileName = name.replaceAll("[^\\w\\s]", "");
                            mVideopath = syncedFolder.getAbsolutePath() + "/" + fileName + ".mp4";
                            videopl(mVideopath);
                        } else {
                            filePresent = "false";

                            getVideoFromLoop(video);
                        }
                    } else {

                        getVideoFromLoop(video);
                    }

                } catch (Exception e) {
                    Log.e("Video Play Error", e.getMessage());
                }

            }

            @Override
            public void onError(String error) {
                try {
                    // The same detach guard as the key request: the error callback may run after
                    // the fragment has left its activity.
                    if (getActivity() == null)
                        return;
                    ProfessionalApplication application = (ProfessionalApplication) getActivity().getApplication();
                    if (!application.isNetworkAvailable()) {

                        mErrorPage.setVisibility(View.VISIBLE);
                        errtextview2.setText(R.string.not_connected);
                    }
                    // Errors containing "No data" mean the server has no such video; the user is
                    // told and the screen closes.
                    if (error.contains("No data")) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.videoTxt) +" "+ name +" "+ getString(R.string.notAvailableInServer), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                        }
                    }

                    // Auth error
                    if (error.contains("missing") || error.contains("invalid")) {
                        // Reset Account ID and Policy Key
                        mStore.setString("videoAccId", "");
                        mStore.setString("videoPolicyKey", "");
                        // Because both cached values were just cleared, this call takes the fetch
                        // branch, saves fresh credentials and runs the Catalog lookup again.
                        callVideoKeyApi();
                    }
                } catch (Exception e) {
                    Log.w("EXCEPTION",e);
                }
            }
        });
    }

    /**
     * Reads <files dir>/<VERSION2>/Json/<VIDEOS>.json into the video list. When the main folder is
     * missing it pops the back stack but still goes on, and the read then fails into the
     * IOException branch. That branch leaves an empty list so the loops in onCreateView run zero
     * times.
     */
    private void getVideojsondata() {
        File mainFolder, jsonFolder, videosFile;
        String is;
        try {

            mainFolder = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            if (!mainFolder.exists()) {

                getFragmentManager().popBackStack();
            }
            jsonFolder = new File(mainFolder.getAbsolutePath(), "Json");

            videosFile = new File(jsonFolder.getAbsolutePath(), Configuration.VIDEOS + ".json");
            String filePath = videosFile.getAbsolutePath();

            is = HomeActivity.readFile(filePath);

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type List<VideoResponse>, so Gson
            // builds VideoResponse elements instead of generic maps.
            Type fooType = new TypeToken<List<VideoResponse>>() {
            }.getType();

            mVideosFraResponseList = gson.fromJson(is, fooType);
            // Mark the videos that are already downloaded
            VideoUtils.checkVideoExist(mVideosFraResponseList);
            List<VideoResponse> videoList = new ArrayList<>();
            mVideosFraTempMediaList = mVideosFraResponseList;

        } catch (IOException e) {

            Log.w("EXCEPTION",e);
            mVideosFraResponseList = new ArrayList<>();
            mVideosFraTempMediaList = mVideosFraResponseList;
        }

    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Reapplies the orientation-dependent weights and chrome on rotation, using the current
        // fullViewflag.
        super.onConfigurationChanged(newConfig);
        setview();
    }

    /**
     * Stops and releases the player, then sets it to null so the other methods' null checks skip
     * it. Clearing prepared keeps onResume from restarting the released player.
     */
    private void stopPlaying() {
        if (mediaPlayer !=  null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    /**
     * Sets the weights of the video area, description and the two spacer views from the current
     * orientation. Each gets height 0, so its share comes from its weight among the visible
     * siblings. For example, in portrait with the spacers hidden, video and description get 0.8
     * each, an even split; in landscape the video gets 1.1 against the description's 0.2.
     * fullViewflag decides whether the toolbar and bottom bar show on white or are hidden on
     * black.
     */
    public void setview() {
        android.content.res.Configuration config = getResources().getConfiguration();
        if (config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            leftdummy.setVisibility(View.VISIBLE);
            rightdummy.setVisibility(View.VISIBLE);
            if (fullViewflag) {
                mCommonBottomBar.setVisibility(View.VISIBLE);
                toolbarView.setVisibility(View.VISIBLE);
                home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.white));

            } else {
                mCommonBottomBar.setVisibility(View.GONE);
                toolbarView.setVisibility(View.GONE);
                home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params.weight = (float) 1.1;
            videolayout.setLayoutParams(params);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params1.weight = (float) 0.2;
            lowerview.setLayoutParams(params1);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params2.weight = (float) 0.2;
            upperdummy.setLayoutParams(params2);

            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params3.weight = (float) 0.2;
            lowerdummy.setLayoutParams(params3);
        } else {

            leftdummy.setVisibility(View.GONE);
            rightdummy.setVisibility(View.GONE);
            if (fullViewflag) {
                mCommonBottomBar.setVisibility(View.VISIBLE);
                toolbarView.setVisibility(View.VISIBLE);
                home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            } else {
                mCommonBottomBar.setVisibility(View.GONE);
                toolbarView.setVisibility(View.GONE);
                home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params.weight = (float) 0.8;
            videolayout.setLayoutParams(params);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params1.weight = (float) 0.8;
            lowerview.setLayoutParams(params1);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params2.weight = (float) 0.5;
            upperdummy.setLayoutParams(params2);

            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params3.weight = (float) 0.5;
            lowerdummy.setLayoutParams(params3);
        }

    }

    /**
     * prepareAsync returns at once, and onPrepared starts playback later. Exceptions are only
     * logged, so on failure the spinner stays visible.
     */
    private void videopl(Uri path) {
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getActivity(), path);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);

        } catch (IllegalArgumentException e) {
            Log.w("EXCEPTION",e);
        } catch (SecurityException e) {
            Log.w("EXCEPTION",e);
        } catch (IllegalStateException e) {
            Log.w("EXCEPTION",e);
        } catch (IOException e) {
            Log.w("EXCEPTION",e);
        }
    }

    /**
     * Used for local files: Uri.parse of an absolute path gives a Uri with no scheme, which
     * setDataSource(Context, Uri) reads as a file path.
     */
    private void videopl(String path) {
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getActivity(), Uri.parse(path));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
        } catch (IllegalArgumentException e) {
            Log.w("EXCEPTION",e);
        } catch (SecurityException e) {
            Log.w("EXCEPTION",e);
        } catch (IllegalStateException e) {
            Log.w("EXCEPTION",e);
        } catch (IOException e) {
            Log.w("EXCEPTION",e);
        }
    }

    // Picks the MP4 source with the smallest size and plays it
    private void getVideoFromLoop(Video video) {

        // Only the MP4 delivery collection is considered; each Source carries its byte size under
        // the "size" property.
        SourceCollection sc = video.getSourceCollections().get(DeliveryType.MP4);
        Set<Source> ss = sc.getSources();


        final int bitRate = ss.size();
        final int[] highest = { 0 };

        // Collects every source's size and sorts the sizes ascending, so rendition.get(0) is the
        // smallest.
        List<Integer> rendition = new ArrayList<>();
        for (int k = 0; k < bitRate; k++) {
            rendition.add((Integer) ((Source) ss.toArray()[k]).getProperties().get("size"));
        }
        Collections.sort(rendition);

        // Picks the first source, in the set's array order, whose size is the one sorted to the
        // front. With sizes [900, 300, 600] the sorted list starts with 300, so j = 1 is chosen.
        for (int j = 0; j < rendition.size(); j++) {
            if ((Integer) (((Source) ss.toArray()[j]).getProperties().get("size")) == (rendition.get(0))) {
                highest[0] = j;
                break;
            }
        }

        mVideoURL = ((Source) ss.toArray()[highest[0]]).getUrl();
        // Force https
        if (!mVideoURL.startsWith("https")) {
            mVideoURL = "https" + mVideoURL.substring(4);
        }
        videopl(Uri.parse(mVideoURL));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // super.onAttach has already run, so getActivity() is usable here. The current title
            // is saved before onResume replaces it with the video name.
            videoPlayTextView = activity.findViewById(R.id.toolbartext);
            videoPlayParentTitle = videoPlayTextView.getText().toString();

            home_rel = (RelativeLayout) activity
                    .findViewById(R.id.home_rel);
            home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            toolbarView = (Toolbar) activity
                    .findViewById(R.id.toolbar);
            toolbarView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Restores the toolbar title when this fragment leaves. After an About visit it shows
            // the video name and clears the flag. Otherwise it maps the stored "Home" section to
            // its title. When a usable parent title exists, that title is the fallback; without
            // one, the favourite keys are tried and "videos" is the final default.
            if (mStore.getBoolean("AboutClicked")) {
                mStore.setBoolean("AboutClicked", false);
                if (name != null) {
                    setAppBarText(name);
                } else {
                    setAppBarText(videoPlayParentTitle);
                }

            } else if (!videoPlayParentTitle.equalsIgnoreCase("") && !videoPlayParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {

                    setAppBarText(R.string.videos);

                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {

                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {

                    setAppBarText(R.string.settings);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {

                    setAppBarText(R.string.news);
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

                } else {
                    setAppBarText(videoPlayParentTitle);
                }
            } else if (mStore.getString("Home").equalsIgnoreCase("Videos")) {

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

            } else if (mStore.getString("HomeFav").equalsIgnoreCase("VideosFavorite")) {

                setAppBarText(R.string.videofavorites);
            } else if (mStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites")) {

                setAppBarText(R.string.favourites);
            } else {
                setAppBarText(getString(R.string.videos));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // This resumes from the position that pause() saved. Before onPrepared, or after onStop
        // released a player still preparing, nothing restarts.
        if(mediaPlayer!=null && prepared) {
            if (!mediaPlayer.isPlaying()) {
                seekTo(posi);
                mediaPlayer.start();
            }
        }
        try {
            // The title, the stored "VideoN" value and the on-screen title are all set to name on
            // every resume.
            videoPlayTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(name);
            StorageUtil.getInstance(getActivity()).setString("VideoN", name);
            mTvTitle.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The surface may be created before or after the player is prepared; attaching here covers
        // both orders, as long as the player has not been released.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if(mediaPlayer!=null) {
            // Detaching the display keeps the player from rendering into a surface that is being
            // destroyed.
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The controller is bound only once the media is ready, so its duration and position
        // queries hit a prepared player.
        controller.setMediaPlayer(this);
        controller.setAnchorView((FrameLayout) mRootView.findViewById(R.id.videoSurfaceContainer));
        // Set before start so that a later onStop pauses instead of releasing.
        prepared = true;
        mediaPlayer.start();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The controller always offers pause and seeking in both directions; there are no per-video
     * limits.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        // Buffering progress is not tracked, so the controller always sees 0.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // Reports the real position only while playing; while paused or released it reports 0.
        if (isPlaying()) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    @Override
    public void pause() {
        if(mediaPlayer!=null) {
            if (mediaPlayer.isPlaying()) {
                // The position is saved only while playing, so a second pause keeps the position
                // from the first.
                posi = mediaPlayer.getCurrentPosition();
            }
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void seekTo(int i) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(i);
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Leaving the foreground pauses a prepared player, which onResume starts again; one still
     * preparing is released, as it would otherwise start in the background.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Pauses a prepared player so onResume can start it again from posi; a player still
        // preparing is released.
        if (prepared) {
            pause();
        } else {
            stopPlaying();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released together with the view, because the surface and controller anchor
        // go away with it.
        stopPlaying();
    }

    @Override
    public boolean isFullScreen() {
        // The controller reads this to show its fullscreen state.
        return fullview;
    }

    /**
     * The inverse of fullview: true means the normal toolbar and bottom bar are shown. Field
     * initialisers run at construction, so setview sees true on its first call.
     */
    private boolean fullViewflag = true;

    @Override
    public void toggleFullScreen() {
        // The description's visibility decides the direction. Entering fullscreen hides
        // description, locations, toolbar and bottom bar, shows the spacers on black and sets the
        // top margin to 0. Leaving reverses all of this and sets a 10dp margin, which is 20 px at
        // density 2.0.
        if (lowerview.getVisibility() == View.VISIBLE) {
            lowerview.setVisibility(View.GONE);
            upperdummy.setVisibility(View.VISIBLE);
            lowerdummy.setVisibility(View.VISIBLE);
            containerr.setBackgroundColor(Color.BLACK);
            fullview = true;
            locationlayout.setVisibility(View.GONE);
            mCommonBottomBar.setVisibility(View.GONE);
            toolbarView.setVisibility(View.GONE);
            home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
            fullViewflag = false;
            ViewGroup.MarginLayoutParams relativeParams = (ViewGroup.MarginLayoutParams) containerr.getLayoutParams();
            int okok = (int) (0 * getResources().getDisplayMetrics().density);
            relativeParams.topMargin = okok;


        } else {
            lowerview.setVisibility(View.VISIBLE);
            upperdummy.setVisibility(View.GONE);
            lowerdummy.setVisibility(View.GONE);
            containerr.setBackgroundColor(Color.WHITE);
            fullview = false;
            locationlayout.setVisibility(View.VISIBLE);
            mCommonBottomBar.setVisibility(View.VISIBLE);
            toolbarView.setVisibility(View.VISIBLE);
            toolbarView.setVisibility(View.VISIBLE);
            home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            fullViewflag = true;
            ViewGroup.MarginLayoutParams relativeParams = (ViewGroup.MarginLayoutParams) containerr.getLayoutParams();
            int okok = (int) (10 * getResources().getDisplayMetrics().density);
            relativeParams.topMargin = okok;
        }
    }

    private void setListView(List<TopicLocations> topicLocation) {

        // Turns the topic locations into two parallel lists of names and ids, aligned by index. A
        // null list gives two empty lists and an empty adapter.
        multiLocation = new ArrayList<>();
        multiLocationCount = new ArrayList<>();
        mutiLocationTopic = new ArrayList<>();

        multiLocation = topicLocation;
        if (multiLocation != null) {

            for (int i = 0; i < multiLocation.size(); i++) {
                multiLocationCount.add(multiLocation.get(i).getTopicName());
                mutiLocationTopic.add(multiLocation.get(i).getTopicId());
            }
        }
        callRecyclerAdapter(multiLocationCount,mutiLocationTopic);
    }

    private void callRecyclerAdapter(ArrayList<String> location, ArrayList<String> locId){
        // Each call builds a new adapter, with a snapshot of the current video's fields, that
        // replaces whatever the list showed before.
        VideoResponse bundleObj = new VideoResponse();
        bundleObj.setVideoId(id_2);
        bundleObj.setName(name);
        bundleObj.setVasontDescription(mvideodsc);
        bundleObj.setRelatedTopicId(mRelatedTopicID);
        bundleObj.setRelatedTopicName(mRelatedTopicName);
        bundleObj.setCitation(mLCitation);
        RecyclerLocationAdapter recycler = new RecyclerLocationAdapter(getActivity(), VideoPlayFragment.this, location, locId, true,bundleObj,getActivity().getSupportFragmentManager());
        locationRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        locationRecyclerView.setLayoutManager(layoutManager);
        locationRecyclerView.setAdapter(recycler);
    }


    @Override
    public void setvalues(boolean value) {
        // DataTransfer callback: true releases the player, and false leaves it unchanged.
        if (value) {
            stopPlaying();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears the target fragment and writes nothing into outState.
        setTargetFragment(null, -1);
    }

    @Override
    public void updateTextSize() {
        // Applies the text sizes to the views under mRootView, so it is only useful after
        // inflation.
        new TextViewUiHandler().updateTextViewSizes(mRootView);
    }
}
