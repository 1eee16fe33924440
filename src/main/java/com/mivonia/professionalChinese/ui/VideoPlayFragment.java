/*
 * Plays one video inside a fragment, either from a downloaded MP4 in the app's downloadvideos
 * folder or from an MP4 source looked up through the Brightcove catalog, and shows its
 * description, citation and related topic below it. onCreateView reads the fragment arguments and
 * the local videos JSON, then picks the local or the online path. The online path fetches or
 * reuses a stored account id and policy key, looks the video up, and hands a source URL to the
 * same MediaPlayer. The player is prepared asynchronously, and onPrepared connects
 * VideoControllerView, which then steers playback through this class's MediaPlayerControl methods.
 * Favorites and shortcuts live as parallel string lists in StorageUtil, and the full-screen state
 * decides which surrounding views the rotation layout shows.
 */
package com.mivonia.professionalChinese.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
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
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.model.VideoResponse;
import com.mivonia.professionalChinese.model.VideokeyResponse;
import com.mivonia.professionalChinese.services.RetrofitRestClient;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.VideoControllerView;
import com.mivonia.professionalChinese.utils.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fills three callback roles at once: SurfaceHolder.Callback attaches the player's output to the
 * surface, OnPreparedListener starts playback when asynchronous preparation ends, and
 * MediaPlayerControl lets the on-screen controller query and drive the same player.
 */
public class VideoPlayFragment extends Fragment implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl {


    /**
     * Created once in onCreateView; stopPlaying releases it and sets it to null, so the callbacks
     * that can arrive later check for null before using it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created together with the player, but it only receives its player and anchor view in
     * onPrepared.
     */
    private VideoControllerView controller;
    private LinearLayout videolayout, containerr, locationlayout, mErrorPage;
    private View upperdummy, lowerdummy, leftdummy, rightdummy;
    /**
     * Text shown under the video. These are first filled from the JSON lookup in onCreateView and
     * then overwritten when the argument is a VideoResponse.
     */
    private String mvideodsc, mRelatedTopicID, mRelatedTopicName, mLCitation;
    /**
     * True while in full screen; the back key and isFullScreen read it.
     */
    private boolean fullview;
    private ProgressBar progressBar;
    private TextView errtextview2;
    private ScrollView lowerview;
    /**
     * The "videoResponse" argument, which is either a VideoResponse or a String holding the video
     * name; branches in onCreateView and getVideoUrl depend on which it is.
     */
    Object obj;
    /**
     * Playback position in milliseconds. pause records it while the video is playing, and onResume
     * seeks back to it.
     */
    int posi;
    /**
     * Set in onPrepared and cleared by stopPlaying. It gates the restart in onResume and decides
     * between pausing and releasing in onStop.
     */
    private boolean prepared;
    private RelativeLayout home_rel;
    /**
     * parentTitle holds the toolbar title to restore in onDetach. name serves as the title, the
     * favorites key and the local file name. id is the catalog video id and the favorites URL
     * entry.
     */
    private String parentTitle = "", name = "", id = "", nextFragment = "";
    private String mVideopath = "", mVideoURL = "";
    /**
     * A text flag, "true" or "false", returned by VideoUtils.checkVideoFileExist, or empty until a
     * check runs; it is compared as a string and never parsed.
     */
    private String filePresent = "";
    private ImageView ivBmNext, ivBmFavorite;
    /**
     * Parallel lists: the same index in the category, topic and url lists describes one favorite,
     * so this class adds and removes entries at one index across all three.
     */
    private List<String> favVideos_TopicList;
    private List<String> favVideos_UrlList;
    private List<String> favVideos_CategoryList;
    /**
     * Parallel shortcut lists in which the first pinnedCount entries are the pinned ones, as the
     * unfavorite handler relies on.
     */
    private List<String> shortcut_TopicList;
    private List<String> shortcut_UrlList;
    private List<String> shortcut_SectionList;
    private List<String> shortcut_ChapterList;
    private RelativeLayout mCommonBottomBar;
    private ProfessionalApplication application;
    private Toolbar toolbarView;
    private StorageUtil mStore;
    /**
     * Stored favorite slots, reloaded on each favorite click and cleared when the unfavorited
     * video matches one of them.
     */
    private Favorite1Items favorite1 = null;
    private Favorite1Items favorite2 = null;
    private Favorite1Items favorite3 = null;
    /**
     * The inverse of fullview, true when not in full screen. setview reads it so that a rotation
     * keeps the toolbar and bottom bar hidden while in full screen.
     */
    private boolean fullViewflag = true;
    private TextView textView;
    View mRootView;
    /**
     * Loaded by getVideojsondata. Both names point to the same list, so the indexes in the lookup
     * loop of onCreateView line up.
     */
    private List<VideoResponse> mVideosFraResponseList, mVideosFraTempMediaList;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_video_play, container, false);
        // Only the stack trace is printed if the store, player or controller cannot be created.
        try {
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
            mediaPlayer = new MediaPlayer();
            controller = new VideoControllerView(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run before the lookup loop below, which iterates the lists it fills; when the read
        // throws IOException the lists are empty and the loop does nothing.
        getVideojsondata();
        mErrorPage = (LinearLayout) mRootView.findViewById(R.id.mErrorPage);
        errtextview2 = (TextView) mRootView.findViewById(R.id.errtextview2);
        Button button1 = (Button) mRootView.findViewById(R.id.button1);
        Button button2 = (Button) mRootView.findViewById(R.id.button2);
        ivBmFavorite = (ImageView) mRootView.findViewById(R.id.mIvBmbFavorite);
        ivBmNext = (ImageView) mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = (ImageView) mRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView painmanagT = (ImageView) mRootView.findViewById(R.id.mIvLcAbout);
        TextView textView2 = (TextView) mRootView.findViewById(R.id.locationcaption);
        upperdummy = mRootView.findViewById(R.id.upperdummy);
        lowerdummy = mRootView.findViewById(R.id.lowerdummy);
        leftdummy = mRootView.findViewById(R.id.left);
        rightdummy = mRootView.findViewById(R.id.right);
        lowerview = (ScrollView) mRootView.findViewById(R.id.desc_layout);
        containerr = (LinearLayout) mRootView.findViewById(R.id.video_container);

        videolayout = (LinearLayout) mRootView.findViewById(R.id.videolayout);
        TextView textView = (TextView) mRootView.findViewById(R.id.txt_description);
        TextView textView3 = (TextView) mRootView.findViewById(R.id.mLCitationText);
        SurfaceView videoSurface = (SurfaceView) mRootView.findViewById(R.id.videoSurface);
        locationlayout = (LinearLayout) mRootView.findViewById(R.id.locationlayout);
        TextView textView4 = (TextView) mRootView.findViewById(R.id.mTvRelatedTopic);
        mCommonBottomBar = (RelativeLayout) mRootView.findViewById(R.id.mCommonBottomBar);
        progressBar = (ProgressBar) mRootView.findViewById(R.id.progress);
        // The spinner stays in front until onPrepared hides it or the key request fails.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        // setview needs toolbarView and home_rel from onAttach as well as the views found above,
        // so it cannot move any earlier.
        setview();
        SurfaceHolder videoHolder = videoSurface.getHolder();
        // A touch on the video shows the controller; returning false leaves the event to any other
        // handler.
        videoSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                controller.show();
                return false;
            }
        });
        videoHolder.addCallback(this);
        // The push-buffers surface type is what older Android versions need for MediaPlayer
        // output; newer versions set it automatically.
        videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The two buttons on the error page: one opens Wi-Fi settings, the other leaves the
        // screen.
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
        // The root view must be focusable and focused to receive the back key through the listener
        // below.
        mRootView.setFocusableInTouchMode(true);
        mRootView.requestFocus();
        mRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // In full screen, back only leaves full screen and consumes the key.
                            // Otherwise the player is released, and returning false lets the
                            // activity handle back as usual.
                            if (fullview) {
                                toggleFullScreen();
                                return true;
                            } else {
                                stopPlaying();
                                return false;
                            }
                    }
                }
                return false;
            }
        });

        try {
            application = (ProfessionalApplication) getActivity().getApplication();
        } catch (Exception e) {
            e.printStackTrace();
        }

        obj = getArguments().getSerializable("videoResponse");
        mVideopath = getArguments().getString("path");
        mVideoURL = getArguments().getString("mVideoURL");
        // Finds the JSON entry whose id matches the "path" argument, ignoring case, and takes its
        // description, topic and citation; if several entries match, the last one wins.
        for (int i = 0; i < mVideosFraTempMediaList.size(); i++) {
            if (mVideosFraTempMediaList.get(i).getVideoId().equalsIgnoreCase(mVideopath)) {
                mvideodsc = mVideosFraResponseList.get(i).getVasontDescription();
                mRelatedTopicName = mVideosFraResponseList.get(i).getRelatedTopicName();
                mRelatedTopicID = mVideosFraResponseList.get(i).getRelatedTopicId();
                mLCitation = mVideosFraResponseList.get(i).getCitation();
            }
        }

        // With a VideoResponse argument, its online flag picks the route. An offline video plays
        // the "path" argument directly as a local file and is marked present.
        if (obj instanceof VideoResponse) {
            VideoResponse videoResponse = (VideoResponse) obj;
            name = videoResponse.getName();
            id = videoResponse.getVideoId();
            mvideodsc = videoResponse.getVasontDescription();
            mLCitation = videoResponse.getCitation();
            mRelatedTopicID = videoResponse.getRelatedTopicId();
            mRelatedTopicName = videoResponse.getRelatedTopicName();
            boolean isVideoOnline = videoResponse.isOnline();
            if (isVideoOnline) {
                getVideoFromCatalog(id);
            } else {
                filePresent = "true";
                videopl(mVideopath);
            }

        } else {

            // Both sub-branches take the name from obj and the id from "path", then check for a
            // downloaded copy; the "searchType" branch casts obj without an instanceof check. When
            // mVideoURL is null, name stays empty and filePresent stays "", so the catalog branch
            // runs.
            if (mVideoURL != null) {

                if (mVideoURL.equals("searchType")) {
                    String text = (String) obj;
                    name = text;
                    id = getArguments().getString("path");
                    filePresent = VideoUtils.checkVideoFileExist(name);
                } else {

                    if (obj instanceof String) {
                        String text = (String) obj;
                        name = text;
                        id = getArguments().getString("path");
                        filePresent = VideoUtils.checkVideoFileExist(name);
                    }
                }
            }

            // Keeps only word characters and whitespace so that the name matches the downloaded
            // file: "Pain: Basics?" becomes "Pain Basics", and the path ends in
            // downloadvideos/Pain Basics.mp4.
            name = name.replaceAll("[^\\w\\s]", "");
            if (filePresent.equals("true")) {
                File file1 = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
                mVideopath = file1.getAbsolutePath() + "/" + name + ".mp4";

                videopl(mVideopath);
            } else {

                // Marks the video as not downloaded before the online lookup, which tests the flag
                // again.
                filePresent = "false";
                getVideoFromCatalog(id);
            }
        }

        // Description and citation carry HTML markup, so they are rendered through Html.fromHtml.
        if (mvideodsc != null) {
            textView.setText(Html.fromHtml(mvideodsc));
        }

        if (mLCitation != null)
            textView3.setText(Html.fromHtml(mLCitation));

        // The related-topic caption and link appear only when a topic name exists, and the link is
        // drawn underlined.
        if (mRelatedTopicName != null) {
            textView2.setVisibility(View.VISIBLE);
            textView4.setVisibility(View.VISIBLE);
            textView4.setPaintFlags(textView4.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textView4.setText(Html.fromHtml(mRelatedTopicName));

        }
        // Stops playback and opens the about screen with the current video's data. The bundle
        // carries the value nextFragment held before this click; setting the field afterwards is
        // what lets the Next button reopen the about screen later.
        painmanagT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlaying();
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", nextFragment);
                bundle.putString("topicId", mRelatedTopicID);
                bundle.putString("topicName", mRelatedTopicName);
                VideoResponse videoResponse = new VideoResponse();
                videoResponse.setVideoId(id);
                videoResponse.setName(name);
                videoResponse.setVasontDescription(mvideodsc);
                videoResponse.setRelatedTopicId(mRelatedTopicID);
                videoResponse.setRelatedTopicName(mRelatedTopicName);

                videoResponse.setCitation(mLCitation);
                bundle.putSerializable("videoResponse", videoResponse);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                // Added on top rather than replacing, so this fragment's view stays underneath and
                // back returns to it.
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment")
                        .addToBackStack("VideoPlayAbout")
                        .commit();
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        textView4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the related topic screen when either the topic id or the topic name is
                // non-empty.
                if (!mRelatedTopicID.isEmpty() || !mRelatedTopicName.isEmpty() || !"".equals(mRelatedTopicID) || !"".equals(mRelatedTopicName)) {
                    stopPlaying();
                    TopicsFragment topicsFragment = new TopicsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("topicId", mRelatedTopicID);
                    bundle.putString("topicName", mRelatedTopicName);
                    VideoResponse videoResponse = new VideoResponse();
                    videoResponse.setVideoId(id);
                    videoResponse.setName(name);
                    videoResponse.setVasontDescription(mvideodsc);
                    videoResponse.setRelatedTopicId(mRelatedTopicID);
                    videoResponse.setRelatedTopicName(mRelatedTopicName);
                    videoResponse.setCitation(mLCitation);
                    bundle.putSerializable("videoResponse", videoResponse);
                    topicsFragment.setArguments(bundle);
                    getFragmentManager()
                            .beginTransaction()
                            .add(R.id.container_fragment, topicsFragment)
                            .addToBackStack("VideoPlayFragment")
                            .commit();
                }
            }
        });

        // The favorite icon starts active only if name is already in the stored favorites topic
        // list.
        favVideos_CategoryList = mStore.getListString("videosCategoryName_fav");
        favVideos_TopicList = mStore.getListString("videosTopicName_fav");
        favVideos_UrlList = mStore.getListString("videosTopicUrl_fav");
        if (!favVideos_TopicList.contains(name)) {
            ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);

        } else {
            ivBmFavorite.setImageResource(R.drawable.favoriteactive);

        }


        // Next does something only after the about screen has been opened once, when nextFragment
        // holds "AboutHomeFragment"; it then reopens that screen without topic data.
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(bundle);
                    getFragmentManager()
                            .beginTransaction()
                            .add(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment")
                            .addToBackStack("videoPlayFragment")
                            .commit();

                }
            }
        });

        // Loaded once here and edited in place when a favorite is removed.
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

        ivBmFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slots are reloaded on every click, so the comparisons below see whatever was
                // stored last.
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                // Writes the current lists back to the store before changing them.
                mStore.putListString("videosCategoryName_fav", favVideos_CategoryList);
                mStore.putListString("videosTopicName_fav", favVideos_TopicList);
                mStore.putListString("videosTopicUrl_fav", favVideos_UrlList);
                // Adding appends to all three lists, so the new favorite sits at the same last
                // index in each; the lists are then saved and the icon turns active.
                if (!favVideos_TopicList.contains(name)) {

                    favVideos_CategoryList.add(getString(R.string.videos));
                    favVideos_TopicList.add(name);
                    favVideos_UrlList.add(id);
                    mStore.putListString("videosCategoryName_fav", favVideos_CategoryList);
                    mStore.putListString("videosTopicName_fav", favVideos_TopicList);
                    mStore.putListString("videosTopicUrl_fav", favVideos_UrlList);

                    ivBmFavorite.setImageResource(R.drawable.favoriteactive);


                } else {
                    if (favVideos_TopicList.contains(name)) {


                        // Removal uses the index of the first entry with this name. Any favorite
                        // slot holding the same name is cleared by storing null, and then that
                        // index is removed from all three lists and saved.
                        int favChecked = favVideos_TopicList.indexOf(name);
                        if (favChecked != -1) {
                            if (favorite1.getName() != null && favorite1.getName().equals(favVideos_TopicList.get(favChecked))) {

                                mStore.putObject("Favorite1", null);
                            }
                            if (favorite2.getName() != null && favorite2.getName().equals(favVideos_TopicList.get(favChecked))) {

                                mStore.putObject("Favorite2", null);
                            }
                            if (favorite3.getName() != null && favorite3.getName().equals(favVideos_TopicList.get(favChecked))) {

                                mStore.putObject("Favorite3", null);
                            }

                            favVideos_CategoryList.remove(favChecked);
                            favVideos_TopicList.remove(favChecked);
                            favVideos_UrlList.remove(favChecked);
                            mStore.putListString("videosCategoryName_fav", favVideos_CategoryList);
                            mStore.putListString("videosTopicName_fav", favVideos_TopicList);
                            mStore.putListString("videosTopicUrl_fav", favVideos_UrlList);

                            // Also removes the video from the shortcuts. Pinned shortcuts fill the
                            // first pinnedCount places, so removing one inside that block lowers
                            // the count: with pinnedCount 3, removing index 1 leaves 2, while
                            // removing index 3 or later leaves 3.
                            if (shortcut_TopicList != null && shortcut_TopicList.size() != 0) {
                                int favChecked2 = shortcut_TopicList.indexOf(name);
                                if (favChecked2 != -1) {
                                    int pinned = mStore.getInt("pinnedCount");
                                    if (favChecked2 < pinned) {
                                        mStore.setInt("pinnedCount", pinned - 1);
                                    }
                                    shortcut_TopicList.remove(favChecked2);
                                    shortcut_UrlList.remove(favChecked2);
                                    shortcut_SectionList.remove(favChecked2);
                                    shortcut_ChapterList.remove(favChecked2);
                                    // All four shortcut lists are saved together so their indexes
                                    // stay aligned.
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
            }
        });

        // When the screen was opened from search with "SearchActivity" set to "videos", finishing
        // the activity goes back to search. Otherwise playback stops and back is pressed; any
        // exception is only printed.
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String toScreen;
                try {
                    toScreen = getArguments().getString("SearchActivity");

                    // Hides the block layout on the static VideoFragment instance, if one exists,
                    // before leaving.
                    if (VideoFragment.videoFragm != null) {
                        VideoFragment.videoFragm.blockLayout.setVisibility(View.GONE);
                    }
                    if (toScreen != null && toScreen.equalsIgnoreCase("videos")) {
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
     * When the network is up, it runs the credentials and catalog chain. When offline, it plays a
     * downloaded copy matching name if one exists, and otherwise shows the not-connected error
     * page.
     */
    private void getVideoFromCatalog(String id) {


        if (application.isNetworkAvailable()) {
            callVideoKeyApi();
        } else {
            if (name != null) {

                filePresent = VideoUtils.checkVideoFileExist(name);
                if ("true".equals(filePresent)) {
                    File file1 = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
                    // Creates the download folder if it is missing, then builds the path with the
                    // same name cleanup used in onCreateView.
                    if (!file1.exists()) {
                        file1.mkdirs();
                    }
                    String name1 = name.replaceAll("[^\\w\\s]", "");
                    mVideopath = file1.getAbsolutePath() + "/" + name1 + ".mp4";

                    videopl(mVideopath);

                } else {
                    // bringToFront makes the error page draw over the video surface and the
                    // spinner.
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

    /**
     * Reuses the stored account id and policy key when both are non-empty. When both are empty,
     * they are fetched from sample-library/v1/videokey under BASE_URL, saved, and then used for
     * the lookup.
     */
    private void callVideoKeyApi() {
        if (mStore.getString("videoAccId").equals("") && mStore.getString("videoPolicyKey").equals("")) {
            RetrofitRestClient restClient = new RetrofitRestClient();
            restClient.urlInfoRetrofit(Configuration.BASE_URL).getvideoKeyResponse("sample-library/v1/videokey", new Callback<VideokeyResponse>() {
                @Override
                public void success(VideokeyResponse videokeyResponse, Response response) {


                    // Saving the credentials before the lookup lets later plays skip this request;
                    // onError clears them again on a missing or invalid response.
                    String acc_id = videokeyResponse.getAccountId();
                    String policykey = videokeyResponse.getPolicyKey();
                    mStore.setString("videoAccId", acc_id);
                    mStore.setString("videoPolicyKey", policykey);
                    getVideoUrl(acc_id, policykey);


                }

                @Override
                public void failure(RetrofitError error) {
                    // The Retrofit callback can arrive after the fragment has detached, in which
                    // case getActivity is null and nothing else runs. Otherwise the error page is
                    // hidden, a toast is shown and the spinner is removed, with no retry.
                    if (getActivity() == null)
                        return;
                    mErrorPage.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "2131689797.\n2131689786", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);

                }
            });

        } else if (!mStore.getString("videoAccId").equals("") && !mStore.getString("videoPolicyKey").equals("")) {

            getVideoUrl(mStore.getString("videoAccId"), mStore.getString("videoPolicyKey"));
        }

    }

    /**
     * Builds a Catalog from the credentials and looks up the field id, not a parameter. The result
     * arrives in onVideo or onError.
     */
    private void getVideoUrl(String ac_id, String policyKey) {

        Catalog catalog = new Catalog(new EventEmitterImpl(), ac_id, policyKey);
        catalog.findVideoByID(id, new VideoListener() {
            @Override
            public void onVideo(Video video) {
                video.getStillImageUri();
                mErrorPage.setVisibility(View.GONE);
                try {
                    // On success, a local copy still takes priority. For a VideoResponse argument
                    // the name is read again and the file is checked again; for a String argument
                    // the flag from onCreateView is reused. With a null obj, the code goes
                    // straight to the MP4 source.
                    if (obj != null) {
                        if (obj instanceof VideoResponse) {
                            VideoResponse medicalItemResponseObj = (VideoResponse) obj;
                            name = medicalItemResponseObj.getName();
                            filePresent = VideoUtils.checkVideoFileExist(name);
                        }
                        if ("true".equals(filePresent)) {
                            File file1 = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
                            if (!file1.exists()) {
                                file1.mkdirs();
                            }
                            String name1 = name.replaceAll("[^\\w\\s]", "");
                            mVideopath = file1.getAbsolutePath() + "/" + name1 + ".mp4";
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
            public void onError(String errorMessage) {

                // When offline, the error page is shown with the not-connected text.
                ProfessionalApplication application = (ProfessionalApplication) getActivity().getApplication();
                if (!application.isNetworkAvailable()) {
                    mErrorPage.setVisibility(View.VISIBLE);
                    errtextview2.setText(R.string.not_connected);
                }

                // A "No data" message means the catalog has no such video; if the fragment is
                // still attached, a toast names the video and the screen is left.
                if (errorMessage.contains("No data")) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.videoTxt) + " " + name + " " + getString(R.string.notAvailableInServer), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    }
                }

                // For credential errors, both stored values are cleared so that callVideoKeyApi
                // takes its fetch branch, requests fresh credentials and runs the lookup again.
                if (errorMessage.contains("missing") || errorMessage.contains("invalid")) {

                    mStore.setString("videoAccId", "");
                    mStore.setString("videoPolicyKey", "");
                    callVideoKeyApi();

                }

                // Every error path ends here, after the handling above, by logging the
                // catalog's message.
                Log.e("Video Play Error", errorMessage);

            }
        });
    }

    /**
     * Reads the videos JSON from the Json folder under VERSION2 in the app files directory and
     * parses it into VideoResponse objects for VideoUtils.checkVideoExist. If the version folder
     * is missing, it schedules a back-stack pop but still carries on reading.
     */
    private void getVideojsondata() {
        try {

            File externaldirectory = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            if (!externaldirectory.exists()) {
                getFragmentManager().popBackStack();
            }

            File dataFolder = new File(externaldirectory.getAbsolutePath(), "Json");
            String text1 = HomeActivity.readFile(new File(dataFolder.getAbsolutePath(), Configuration.VIDEOS + ".json").getAbsolutePath());
            Gson gson = new Gson();
            // The anonymous TypeToken subclass captures the generic type List<VideoResponse>,
            // which Gson needs because generic types are erased at runtime.
            Type listType = new TypeToken<List<VideoResponse>>() {
            }.getType();
            mVideosFraResponseList = gson.fromJson(text1, listType);
            VideoUtils.checkVideoExist(mVideosFraResponseList);
            mVideosFraTempMediaList = new ArrayList<>();
            // The second field is made to point to the same list, not to a copy.
            mVideosFraTempMediaList = mVideosFraResponseList;
        } catch (IOException io) {

            // After an IOException, both fields share one new empty list.
            Log.w("EXCEPTION", io);
            mVideosFraResponseList = new ArrayList<>();
            mVideosFraTempMediaList = mVideosFraResponseList;

        }
    }

    /**
     * Android calls this only when the activity handles the configuration change itself instead of
     * being recreated; it reapplies the layout weights for the new orientation.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setview();
    }

    /**
     * Stops and releases the player and drops the reference, so a later call does nothing. It also
     * clears prepared, so onResume will not try to restart playback.
     */
    private void stopPlaying() {

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    /**
     * Landscape shows the side spacer views and portrait hides them. In both orientations, the
     * toolbar, the bottom bar and the background follow fullViewflag: white with both bars shown,
     * black with both hidden. Heights are set to 0 with weights, so the parent LinearLayout shares
     * out the space by weight.
     */
    public void setview() {

        android.content.res.Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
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

            // Landscape weights: 1.1 for the video, and 0.2 each for the description and the two
            // spacers.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params1.weight = 1.1f;
            videolayout.setLayoutParams(params1);


            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params2.weight = 0.2f;
            lowerview.setLayoutParams(params2);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params3.weight = 0.2f;
            upperdummy.setLayoutParams(params3);
            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params4.weight = 0.2f;
            lowerdummy.setLayoutParams(params4);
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
            // Portrait weights: 0.8 each for the video and the description, and 0.5 for each
            // spacer.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params1.weight = 0.8f;
            videolayout.setLayoutParams(params1);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params2.weight = 0.8f;
            lowerview.setLayoutParams(params2);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params3.weight = 0.5f;
            upperdummy.setLayoutParams(params3);
            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params4.weight = 0.5f;
            lowerdummy.setLayoutParams(params4);
        }


    }

    /**
     * Used for a streamed URL taken from the catalog source, with the same steps as the String
     * overload.
     */
    private void videopl(Uri parse) {

        // Needs a player that has no source yet: it is given one source and prepared
        // asynchronously, and onPrepared starts playback. Exceptions are only logged, so the
        // spinner stays visible.
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getActivity(), parse);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            Log.w("EXCEPTION", e);
        }
    }


    /**
     * Parses the path into a Uri. A bare absolute path gives a Uri with no scheme, which
     * setDataSource treats as a file path.
     */
    private void videopl(String mVideopath) {
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getActivity(), Uri.parse(mVideopath));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            Log.w("EXCEPTION", e);
        }
    }

    // Plays the MP4 source with the smallest "size" property
    private void getVideoFromLoop(Video video) {

        // Only the MP4 source collection is read; other delivery types are not used.
        Map<DeliveryType, SourceCollection> map = video.getSourceCollections();
        SourceCollection sourceCollection = map.get(DeliveryType.MP4);
        Set<Source> sourceSet = sourceCollection.getSources();
        int sourceSize = sourceSet.size();
        int vpos = 0;
        List<Integer> hw_list = new ArrayList<>();
        // Each toArray call lists the set in the same iteration order, so index j refers to the
        // same source in both loops.
        for (int j = 0; j < sourceSize; j++) {
            Source source;
            source = (Source) sourceSet.toArray()[j];
            Integer hw = (Integer) source.getProperties().get("size");
            hw_list.add(hw);
        }
        // After sorting in ascending order, the first element is the smallest size. For sizes 900,
        // 300 and 600, the sorted list is 300, 600, 900, and the second loop stops at j equal to
        // 1, so source 1 plays. If nothing matches, vpos stays 0 and the first source plays.
        Collections.sort(hw_list);
        for (int j = 0; j < hw_list.size(); j++) {
            Source source;
            source = (Source) sourceSet.toArray()[j];
            Integer hw = (Integer) source.getProperties().get("size");

            if (hw == hw_list.get(0)) {
                vpos = j;
                break;
            }

        }
        Source source;
        source = (Source) sourceSet.toArray()[vpos];
        // The chosen URL overwrites the mVideoURL argument value.
        mVideoURL = source.getUrl();

        Uri mVideouri = Uri.parse(mVideoURL);
        videopl(mVideouri);
    }

    /**
     * Takes the toolbar title and the toolbar and background views from the activity, saves the
     * current title so onDetach can restore it, and sets the white, toolbar-visible look of normal
     * mode. Failures are only printed, and setview relies on these views later.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            textView = (TextView) activity.findViewById(R.id.toolbartext);
            parentTitle = textView.getText().toString();
            home_rel = (RelativeLayout) activity.findViewById(R.id.home_rel);
            home_rel.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            toolbarView = (Toolbar) activity.findViewById(R.id.toolbar);
            toolbarView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Puts back the title that was shown before this fragment attached.
            textView.setText(parentTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes from the last saved position. Before onPrepared, or after onStop released a
        // player still preparing, nothing restarts.
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            seekTo(posi);
            mediaPlayer.start();
        }
        try {
            // The toolbar shows the video name while this fragment is resumed.
            textView.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the player's output once the surface exists; the null check covers a player
        // that has already been released.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the output so the player does not keep drawing into a surface that is gone.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * Gives the controller this fragment as its control interface and anchors it in
     * videoSurfaceContainer, marks the player as prepared, starts it, and hides the spinner. It
     * starts the field, which is the same player as mp.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        controller.setMediaPlayer(this);
        controller.setAnchorView((FrameLayout) mRootView.findViewById(R.id.videoSurfaceContainer));
        prepared = true;
        mediaPlayer.start();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The controller is told that pausing and seeking in both directions are always allowed.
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

        // Returns 0 whenever the video is not playing, so while it is paused the controller sees
        // position 0 rather than the point where it stopped.
        if (isPlaying()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        // Duration in milliseconds, taken from the player, or 0 once the player has been released.
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // The position is recorded only while the video is playing, and onResume seeks
                // back to it.
                posi = mediaPlayer.getCurrentPosition();
            }
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * A prepared player is only paused, so onResume starts it again; one still preparing is
     * released, as it would otherwise start in the background.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (prepared) {
            pause();
        } else {
            stopPlaying();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopPlaying();
    }

    @Override
    public boolean isFullScreen() {
        return fullview;
    }

    @Override
    public void toggleFullScreen() {
        // Which way to switch is decided by the description's visibility, not by fullview.
        // Entering full screen hides the description, location, bottom bar and toolbar, shows the
        // spacers, turns the backgrounds black and sets fullview true and fullViewflag false,
        // which setview then honors.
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
            // The top margin becomes 0 pixels in full screen.
            int topMargin = (int) (0 * getResources().getDisplayMetrics().density);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) containerr.getLayoutParams();
            mlp.topMargin = topMargin;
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
            // Restores a 10dp top margin converted to pixels: at density 2.0 that is 20 pixels,
            // and at 3.0 it is 30. The layout params object is changed in place.
            int topMargin = (int) (10 * getResources().getDisplayMetrics().density);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) containerr.getLayoutParams();
            mlp.topMargin = topMargin;

        }
    }
}
