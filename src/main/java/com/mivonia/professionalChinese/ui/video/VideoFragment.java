/*
 * Shows the video catalogue as an expandable list, plays videos online or from internal storage,
 * and downloads selected videos for offline use. On creation the video JSON is read into
 * mVideoVideoResponseList, and the spinner and filter popup regroup videoResponseListtemp through
 * setListView. A long press opens an action mode in which up to ten online videos are selected;
 * the download action looks up each MP4 source through the Brightcove Catalog and passes the URLs
 * to VideoDownloadTask, which enqueues and polls them in DownloadManager. When the latest download
 * completes, downloadReceiver moves the external Videos folder into internal storage and refreshes
 * the list.
 */
package com.mivonia.professionalChinese.ui.video;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.VideoResponse;
import com.mivonia.professionalChinese.services.ConnectionDetector;
import com.mivonia.professionalChinese.ui.SyncNowFragment;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.video.adapter.CustomExpandableListAdapter;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;
import com.mivonia.professionalChinese.utils.VideoUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;

public class VideoFragment extends BaseFragment implements OnClickListener, TextSizeChange {

    //static declaration
    private static VideoFragment mVideoFragm;
    /**
     * Internal thumbnail folder, set in setVideoPath; the background writer threads started by
     * getTarget build each thumbnail path from it, so setVideoPath must run before any thumbnail
     * arrives.
     */
    static File imagethumbnailpath;
    /**
     * External VERSION2/Videos folder that DownloadManager writes into; downloadReceiver copies
     * its contents into dvideopathtest and then deletes the folder.
     */
    private File svideopathtest;
    /**
     * Internal downloadvideos folder; it receives the copied downloads, and
     * getVideoFileFromDirectory and updateVideoListinJSFile look for .mp4 files in the same place.
     */
    private File dvideopathtest;

    //widgets declaration
    private ExpandableListView mVideoListView;
    private Spinner mVideoTopSpinner;
    private TextView mVideoTextView;
    private ImageView mVideoNext;//for forward navigation
    private ImageView mVideoPrevious;//for back navigation
    private ImageView ivFilter;//for filter
    /**
     * Progress overlay shown while catalogue lookups run; it is also handed to each adapter and is
     * hidden again on lookup errors, task completion, resume and detach.
     */
    private RelativeLayout mVideoBlockLayout;
    private LinearLayout mVideoErrorPage;
    private Button mVideoButton1;
    private Button mVideoButton2;
    private TextView mVideoErrText;
    /**
     * Non-null while multi-select is active; onChildClick uses it to choose between playing a
     * video and toggling its selection.
     */
    private ActionMode mVideoActionMode;
    private RelativeLayout mVideoLLTitle;
    private ImageView mVideoAbout;//about image
    private Toolbar mVideoToolbar;

    // for popupwindow textview
    private TextView tvvideosrehab;
    private TextView tvvideosprocedure;
    private TextView tvvideosExam;
    private TextView tvvideosAll;

    View mRootView;
    /**
     * Horizontal 0-100 dialog shown by VideoDownloadTask; its Cancel button, set up in
     * setProgressDialog, is the only way to close it early.
     */
    private ProgressDialog mVideoLoaderDialog;

    // for listview data/values
    private List<VideoResponse> mVideoVideoResponseList;
    private List<String> mVideoSpinnerValue;
    /**
     * Toolbar text captured in onAttach; onDetach uses it to decide how the app bar title is
     * restored.
     */
    private String mVideoParentTitle = "";
    /**
     * Becomes "AboutHomeFragment" once About is opened; the Next arrow checks it when no video
     * bundle is kept.
     */
    private String mVideoNextFragment = "";
    /**
     * Arguments of the last video opened; the Next arrow reopens the same video from it, and
     * opening About sets it to null so Next leads to About instead.
     */
    private Bundle mVideoBundle;

    /**
     * Maps a header index to the videos under that header, rebuilt by setListView in the same
     * order as mParentList; click handlers and the batch download resolve group and child
     * positions through it.
     */
    private HashMap<Integer, List<VideoResponse>> mChildList;
    List<String> mParentList;
    private ProfessionalApplication mVideoApplication;
    //used to get video url and id
    String acc_id;
    String policy_key;
    private String id_2;
    /**
     * DownloadManager ids enqueued by the current VideoDownloadTask; the task constructor replaces
     * the list and the dialog's Cancel button removes every id in it.
     */
    private List<Long> requestIdList;
    private StorageUtil mStore;

    /**
     * The list currently shown, either the full list or the filter popup's subset; the spinner
     * regroups this list, so changing the grouping keeps the active filter.
     */
    private List<VideoResponse> videoResponseListtemp;
    int expandableListSelectionType = 2;
    /**
     * Connectivity is read once in initialization; the click handlers use this stored value rather
     * than checking again.
     */
    Boolean isInternetPresent;
    CustomExpandableListAdapter expandableListAdapter;
    VideoResponse videoResp;
    // List for Current Error Video
    List<String> errorVideoList = new ArrayList<>();
    /**
     * Number of lookups the batch download still expects; set from the selection count and
     * decremented for each failed lookup.
     */
    private int selectedSize;
    VideoDownloadTask mVideoDownloadTask;

    private PopupWindow popWindow;

    private View popupView;
    /**
     * Result of VideoUtils.getVideoAccId; the batch download reads it only when no account id and
     * policy key are stored, and false there ends in a try-later toast.
     */
    boolean accIdFlag;
    /**
     * Running total of finished downloads, loaded from the store key downloaded_video_count and
     * written back after each success; each downloaded video is stamped with the new value.
     */
    private int VideoDownloadCount;
    private String mFilterBy = "All";
    /**
     * Reloaded from the store before each append, so the stored DownloadedVideoList grows by one
     * entry per successful download.
     */
    List<VideoResponse> videoResponseDownloadedList = new ArrayList<>();

    /**
     * <h1>getmVideoBlockLayout</h1>
     * gives access to the progress block layout
     *
     * @return mVideoBlockLayout
     */
    public RelativeLayout getmVideoBlockLayout() {
        return mVideoBlockLayout;
    }

    /**
     * <h1>getVideoFragm</h1>
     * gives access to  video
     *
     * @return VideoFragment
     */
    public static VideoFragment getVideoFragm() {
        return mVideoFragm;
    }

    /**
     * <h1>setVideoFragm</h1>
     * sets access to  video
     *
     * @param videoFragm video fragment
     */
    public static void setVideoFragm(VideoFragment videoFragm) {

        // initialization passes the fragment being created, so the static getter returns the most
        // recently created instance.
        mVideoFragm = videoFragm;
    }

    /**
     * <h>onCreateView</h1>
     * called on creation of videofragment
     *
     * @param inflater           Inflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return mRootView
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The calls run in this order because initialization sets mVideoApplication, mStore and
        // the views that setProgressDialog and the listeners use, and itemClickListener must exist
        // before the spinner's first selection builds an adapter with it.
        mRootView = inflater.inflate(R.layout.fragment_video, container, false);

        initialization();
        setProgressDialog();
        setOnClickListenerMethods();
        getVideoList();
        setVideoPath();
        setPopUp();

        updateTextSize();
        return mRootView;
    }

    /**
     * <h1>setVideoPath</h1>
     * sets up the video download and thumbnail directories
     */

    private void setVideoPath() {
        // Both internal folders are created when missing; the external source folder is only
        // recorded here and is created by DownloadData when a download is enqueued.
        dvideopathtest = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");

        imagethumbnailpath = new File(
                ProfessionalApplication.getFilesDirectory(), "imagethumbnails");

        if (!dvideopathtest.exists()) {
            dvideopathtest.mkdirs();
        }

        if (!imagethumbnailpath.exists()) {
            imagethumbnailpath.mkdirs();
        }

        // Same path DownloadData writes to, VERSION2/Videos under the external files directory;
        // svideopathtest keeps it for the receiver's copy and delete.
        File externalFilePath = new File(ProfessionalApplication.getExternalFileDirectory(),Configuration.VERSION2);
        File videoPathT = new File(externalFilePath.getAbsolutePath(),"Videos");
        svideopathtest = new File(videoPathT.getAbsolutePath());
    }

    /**
     * <h1>getVideoList</h1>
     * reads the video list from the json file and keeps it for the videos listview
     */

    private void getVideoList() {

        // Starts as an empty list, so if reading or parsing fails the spinner groups an empty
        // list.
        videoResponseListtemp = new ArrayList<>();

        try {
            // The JSON is read from files/VERSION2/Json/<VIDEOS>.json. popBackStack is
            // asynchronous, so the steps below run whether or not the folder exists.
            File customScriptDir = new File(ProfessionalApplication.getFilesDirectory(), Configuration.VERSION2);
            if (!customScriptDir.exists()) {
                this.getFragmentManager().popBackStack();

            }
            File customCode = new File(customScriptDir.getAbsolutePath(), "Json");
            File customJsFile = new File(customCode.getAbsolutePath(), Configuration.VIDEOS + ".json");
            String mCustomJson = HomeActivity.readFile(customJsFile.getAbsolutePath());
            Gson videoresponseresult = new Gson();

            Type listType = new TypeToken<List<VideoResponse>>() {

            }.getType();

            mVideoVideoResponseList = videoresponseresult.fromJson(mCustomJson, listType);
            // Runs on the freshly parsed list here and again in downloadReceiver after a download
            // completes, so the entries are re-checked against the files on the device.
            VideoUtils.checkVideoExist(mVideoVideoResponseList);


            // The temp list refers to the same list object as the full list, not a copy, until a
            // filter replaces it.
            videoResponseListtemp = mVideoVideoResponseList;

        } catch (Exception exe) {
            Log.w("EXCEPTION", exe);
        }
    }

    /**
     * Builds the dialog VideoDownloadTask shows; setCancelable(false) blocks dismissal by back or
     * outside touch, so the neutral Cancel button is the only early exit.
     */
    private void setProgressDialog() {
        mVideoLoaderDialog = new ProgressDialog(getActivity());
        mVideoLoaderDialog.setIndeterminate(false);
        mVideoLoaderDialog.setMax(100);
        mVideoLoaderDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mVideoLoaderDialog.setCancelable(false);
        // The title and button text are read here, so mVideoApplication must already be set by
        // initialization.
        mVideoLoaderDialog.setTitle(mVideoApplication.getString(R.string.downloadingVideo));
        mVideoLoaderDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling the AsyncTask only stops its polling loop; the enqueued
                // DownloadManager requests are removed by id separately. The UI is restored here
                // because a cancelled AsyncTask gets onCancelled instead of onPostExecute.
                if (mVideoDownloadTask != null && mVideoDownloadTask.getStatus() != AsyncTask.Status.FINISHED) {
                    mVideoDownloadTask.cancel(true);
                    mVideoLoaderDialog.setProgress(0);
                    mVideoLoaderDialog.dismiss();
                    if (!requestIdList.isEmpty()) {
                        for (Long requestId : requestIdList) {
                            downloadManager.remove(requestId);
                        }
                    }
                    mVideoBlockLayout.setVisibility(View.GONE);
                    mVideoLLTitle.setVisibility(View.VISIBLE);
                    mVideoToolbar.setVisibility(View.VISIBLE);
                    expandableListAdapter.notifyDataSetChanged();
                    showAlert(mVideoApplication.getString(R.string.downloadFailed));


                }
            }
        });
    }

    /**
     * <h1>initialization</h1>
     * initialized all variable used in the video fragment
     */

    private void initialization() {
        // Resolves the application, connectivity, storage helper and views once per view creation,
        // and wires the click targets handled in onClick.
        mVideoApplication = (ProfessionalApplication) getActivity()
                .getApplication();
        ConnectionDetector mVideoCd = new ConnectionDetector(getActivity().getApplicationContext());

        // get Internet status
        isInternetPresent = mVideoCd.isConnectingToInternet();
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

        // Read once here; only the batch download path with no stored account id and policy key
        // consults it.
        accIdFlag = VideoUtils.getVideoAccId(getActivity());

        mVideoListView = mRootView
                .findViewById(R.id.mIVlListView);

        mVideoErrorPage = mRootView.findViewById(R.id.mErrorPage);
        mVideoLLTitle = mRootView.findViewById(R.id.LLTitle);
        mVideoButton1 = mRootView.findViewById(R.id.button1);
        mVideoButton2 = mRootView.findViewById(R.id.button2);
        mVideoErrText = mRootView.findViewById(R.id.errtextview2);
        mVideoTopSpinner = mRootView
                .findViewById(R.id.tvTitle);
        mVideoTextView = getActivity().findViewById(
                R.id.toolbartext);
        ivFilter = mRootView
                .findViewById(R.id.ivNlFilter);
        setAppBarText(R.string.videos);

        mVideoNext = mRootView
                .findViewById(R.id.mIvBmbNext);
        mVideoPrevious = mRootView
                .findViewById(R.id.mIvBmbPrevious);
        mVideoAbout = mRootView.findViewById(R.id.mIvLcAbout);
        mVideoBlockLayout = mRootView.findViewById(R.id.pBarLayout);
        // Restores the stored download total so that stamping continues from where the last
        // session stopped.
        VideoDownloadCount = mStore.getInt("downloaded_video_count");
        mVideoBlockLayout.setVisibility(View.GONE);
        // Registers this instance as the one returned by getVideoFragm.
        setVideoFragm(this);
        mVideoToolbar = getActivity().findViewById(R.id.toolbar);
        mVideoNext.setOnClickListener(this);
        mVideoPrevious.setOnClickListener(this);
        mVideoAbout.setOnClickListener(this);
        mVideoButton1.setOnClickListener(this);
        mVideoButton2.setOnClickListener(this);
        // adding values to List as Spinner
        mVideoSpinnerValue = new ArrayList<String>();
        // Position 0 is the by_section label and position 1 the by_name label, so the spinner
        // opens on section grouping; setListView compares the selected text with these same
        // strings.
        mVideoSpinnerValue.add(getString(R.string.by_section));
        mVideoSpinnerValue.add(getString(R.string.by_name));
        createSpinner(mVideoTopSpinner, mVideoSpinnerValue);

        ivFilter.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // When the stored UpdateLater flag is true, the filter popup is replaced by a
                // prompt to sync first.
                if (mStore.getBoolean("UpdateLater")) {
                    callVideoFilterAlert();
                } else {
                    popWindow.showAsDropDown(ivFilter);
                }
            }
        });


    }

    //implements click listener

    private void setOnClickListenerMethods() {
        mVideoTopSpinner
                .setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Regroups videoResponseListtemp rather than the full list, so switching
                        // grouping keeps the active content-type filter; the spinner also reports
                        // its initial selection, which builds the first list.
                        setListView(videoResponseListtemp);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        mVideoListView
                .setOnGroupClickListener(new OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {


                        // Returning false leaves expanding and collapsing of the group to the list
                        // view.
                        return false;
                    }
                });

        // The adapter calls this object for child taps and long presses; setListView passes it
        // into every adapter it builds.
        itemClickListener = new ItemClickListener() {
            @Override
            public void onChildClick(View childView, int groupPosition,
                                     int childPosition) {
                // Without action mode a tap plays: connected taps stream entries whose isOnline()
                // is true, and entries whose isOnline() is false play from the internal
                // downloadvideos folder whether or not there is a connection.
                if (mVideoActionMode == null) {
                    expandableListAdapter.showView();
                    VideoResponse videoResp = mChildList.get(groupPosition).get(
                            childPosition);

                    if (isInternetPresent) {
                        if (videoResp.isOnline()) {
                            inflateVideoPlayFragment(getActivity(), videoResp, "", "", "");
                        } else {
                            getVideoFileFromDirectory(videoResp);
                        }

                    } else {
                        // Offline with an online-only entry: the error page is brought over the
                        // list and the Next arrow is hidden.
                        if (videoResp.isOnline()) {
                            mVideoBlockLayout.setVisibility(View.GONE);
                            mVideoErrorPage.setVisibility(View.VISIBLE);
                            mVideoErrorPage.bringToFront();
                            mVideoErrText.setText(R.string.not_connected);
                            mVideoNext.setVisibility(View.GONE);

                        } else {
                            getVideoFileFromDirectory(videoResp);
                        }
                    }
                } else {
                    // In action mode only entries with isOnline() true can be selected; others get
                    // the already-downloaded toast. selectedIds maps a group index to its selected
                    // child positions as strings, e.g. {0:["2","5"], 3:["1"]} for three
                    // selections.
                    if (mChildList.get(groupPosition).get(childPosition).isOnline()) {
                        // A second tap on a selected child removes it; removing by String value
                        // calls remove(Object), not remove(int), so the position text is removed
                        // rather than an index.
                        if (expandableListAdapter.selectedIds.containsKey(groupPosition) && expandableListAdapter.selectedIds.get(groupPosition).contains(String.valueOf(childPosition))) {
                            childView.setBackgroundColor(getActivity().getResources().getColor(R.color.colorVideoItemUnSelectBackground));
                            expandableListAdapter.selectedIds.get(groupPosition).remove(String.valueOf(childPosition));

                        } else if (getSelectedChildCount() < 10) {
                            childView.setBackgroundColor(getActivity().getResources().getColor(R.color.colorVideoItemSelectBackground));
                            if (expandableListAdapter.selectedIds.containsKey(groupPosition)) {
                                expandableListAdapter.selectedIds.get(groupPosition).add(String.valueOf(childPosition));
                            } else {
                                List<String> tempList = new ArrayList<>();
                                if (expandableListAdapter.selectedIds.get(groupPosition) != null) {
                                    tempList = expandableListAdapter.selectedIds.get(groupPosition);
                                }
                                tempList.add(String.valueOf(childPosition));
                                expandableListAdapter.selectedIds.put(groupPosition, tempList);
                            }
                        } else {
                            showAlert(mVideoApplication.getString(R.string.exceedTheLimit));
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.alreadyDownloaded, Toast.LENGTH_LONG).show();
                    }

                    // Deselecting the last item ends action mode, which clears selectedIds and
                    // shows the title row and toolbar again.
                    if (getSelectedChildCount() == 0) {
                        destroyActionMode();
                    }

                }
                setActionModeTitle();

            }
            //Long Click

            @Override
            public void onChildLongClick() {
                // A long press opens the contextual bar only when the adapter's
                // videoAdapterIsLongPress is set; the title row and toolbar stay hidden until
                // destroyActionMode shows them.
                if (expandableListAdapter.videoAdapterIsLongPress) {
                    mVideoActionMode = getActivity().startActionMode(new ActionBarCallBack());
                    mVideoLLTitle.setVisibility(View.GONE);
                    mVideoToolbar.setVisibility(View.GONE);

                    setActionModeTitle();
                }
            }
        };

    }

    ItemClickListener itemClickListener;


    /**
     * <h1>getVideoUrl</h1>
     * gives the video url to download using account id,policy key and id
     *
     * @param accId  Accountid
     * @param policy policy key
     * @param strId  video_id
     * @param videoResp the video that is looked up
     */

    private void getVideoUrl(String accId, String policy, final String strId, final VideoResponse videoResp) {

        // Shows the overlay and asks the Brightcove Catalog for the video by id; the result
        // arrives later in onVideo or onError, and both hide the overlay again.
        mVideoBlockLayout.setVisibility(View.VISIBLE);

        final Catalog catalog = new Catalog(new EventEmitterImpl(), accId, policy);
        catalog.findVideoByID(strId, new VideoListener() {

            @Override
            public void onVideo(Video video) {
                List<String> url = new ArrayList<>();
                List<String> imageUrl = new ArrayList<>();
                List<VideoResponse> videoResponse = new ArrayList<>();

                // Only MP4 sources are used; a video without them just hides the overlay and
                // nothing is downloaded.
                SourceCollection sourceCollection = video.getSourceCollections().get(DeliveryType.MP4);
                if (sourceCollection == null) {
                    mVideoBlockLayout.setVisibility(View.GONE);
                    return;
                }
                // Collects each source's "size" property and sorts it ascending, so
                // sizeList.get(0) is the smallest file.
                Set<Source> sources = sourceCollection.getSources();
                int int_SourCount = sources.size();
                List<Integer> sizeList = new ArrayList<>();
                for (int i = 0; i < int_SourCount; i++) {
                    Source source = (Source) sources.toArray()[i];
                    sizeList.add((Integer) source.getProperties().get("size"));
                }
                Collections.sort(sizeList);

                // Picks the first source whose size equals that minimum: sizes [900, 300, 600]
                // sort to [300, 600, 900], and the scan stops at index 1. The set is converted to
                // an array on each pass, so the index depends on the set iterating in the same
                // order every time.
                int reqIndex = 0;
                for (int i = 0; i < sizeList.size(); i++) {
                    Source source = (Source) sources.toArray()[i];
                    int size = (Integer) source.getProperties().get("size");
                    if (size == sizeList.get(0)) {
                        reqIndex = i;
                        break;
                    }
                }

                Source source = (Source) sources.toArray()[reqIndex];
                String urlString = source.getUrl();
                String mUrlString = (urlString.startsWith("https")) ? urlString : "https" + urlString.substring(4);

                // The still image URL is converted the same way and later saved as the thumbnail
                // by downloadThumbnail.
                String image = video.getProperties().get("stillImageUri").toString();

                String imageString = (image.startsWith("https")) ? image : "https" + image.substring(4);

                imageUrl.add(imageString);


                url.add(mUrlString);
                videoResponse.add(videoResp);
                errorVideoList.clear();
                mVideoBlockLayout.setVisibility(View.GONE);
                // One-video batch: lists with a single URL, image and VideoResponse go to the
                // download task.
                VideoDownloadTask(videoResponse, url, imageUrl);
            }

            @Override
            public void onError(String error) {
                mVideoBlockLayout.setVisibility(View.GONE);

                String errorId = "";
                if (!error.isEmpty()) {
                    if (error.contains("video_id=")) {
                        // Keeps the text after "video_id=", so a message ending in "video_id=123"
                        // gives "123".
                        errorId = error.split("video_id=")[1];
                        errorVideoList.add(errorId);
                    }
                }
                // Finds the entry by id to name it in the toast; no toast is shown when the
                // message is empty or the fragment is no longer attached.
                for (int i = 0; i < mVideoVideoResponseList.size(); i++) {
                    if (mVideoVideoResponseList.get(i).getVideoId().equals(videoResp.getVideoId())) {
                        if (!error.isEmpty() && getActivity() != null) {
                            errorVideoList.add(errorId);

                            Toast.makeText(getActivity(), getString(R.string.videoTxt) + " " + mVideoVideoResponseList.get(i).getName() + " " + getString(R.string.notAvailableInServer), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
                if (errorVideoList.size() > 0) {
                    errorVideoList.clear();
                }
                mVideoBlockLayout.setVisibility(View.GONE);
                // The progress block is hidden first, then the error is logged.
                Log.w("EXCEPTION", error);

            }
        });

    }

    /**
     * <h1>Get Video File From Directory<h1/>
     * plays a downloaded video from the local video directory
     *
     * @param videoResponse video to play
     */

    private void getVideoFileFromDirectory(VideoResponse videoResponse) {

        // Builds files/downloadvideos/<name>.mp4 using the same name cleaning as DownloadData, so
        // a played file matches a downloaded one: "Knee: Exam (1)" becomes "Knee Exam 1".
        File dvideopath = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
        if (!dvideopath.exists()) {
            dvideopath.mkdirs();
        }

        String videoName = videoResponse.getName();
        try {
            videoName = videoName.replaceAll("[^\\w\\s]", "");
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
            mVideoBlockLayout.setVisibility(View.GONE);
        }

        // The local path goes in the download-path argument, with empty URL and topic strings.
        inflateVideoPlayFragment(getActivity(), videoResponse, dvideopath.getAbsolutePath() + "/" + videoName + ".mp4", "", "");

    }

    /**
     * Entry point for every download batch: converts the URLs to HTTPS and stores a new task in
     * mVideoDownloadTask, and the Cancel button and onDestroy act only on the task stored there.
     */
    public void VideoDownloadTask(List<VideoResponse> videoResponseObj, List<String> url, List<String> imageUrl) {
        if (isVideoRequestPermission()) {

            List<String> httpsUrlList = convertToHttpsUrls(url);

            mVideoDownloadTask = new VideoDownloadTask(videoResponseObj, imageUrl);
            mVideoDownloadTask.execute(httpsUrlList);
        }
    }

    private boolean isVideoRequestPermission() {
        return true;
    }

    /**
     * One-button alert that cannot be dismissed by back or outside touch, used for download
     * results and the selection limit.
     */
    private void showAlert(String message) {
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * <h1>Set List View</h1>
     * groups the videos by tag and shows them in the expandable list
     *
     * @param videoResponseList videos to show
     */

    private void setListView(List<VideoResponse> videoResponseList) {

        // Reads the selected spinner text to choose the grouping; a null list leaves the current
        // adapter in place.
        String spinnerValue = mVideoTopSpinner.getSelectedItem().toString();

        if (videoResponseList != null) {
            // by_name: each distinct whole tags string becomes one header, so "Exam|Knee" is a
            // header of its own; videos with null tags are left out.
            if (spinnerValue.equals(getString(R.string.by_name))) {
                mParentList = new ArrayList<String>();
                mChildList = new HashMap<Integer, List<VideoResponse>>();

                for (VideoResponse videoResponse : videoResponseList) {
                    String tags = videoResponse.getTags();

                    if (tags != null && !mParentList.contains(tags)) {
                        mParentList.add(tags);
                    }
                }

                // Headers are sorted case-insensitively and numbered from 0, so mChildList key i
                // holds the videos for mParentList.get(i).
                int SectionIndex = 0;

                if (mParentList.size() != 0) {
                    Collections.sort(mParentList, String.CASE_INSENSITIVE_ORDER);


                    for (String parentName : mParentList) {
                        List<VideoResponse> childValue = new ArrayList<VideoResponse>();

                        for (VideoResponse videoResponse : videoResponseList) {
                            String tags = videoResponse.getTags();

                            if (parentName.equals(tags)) {
                                childValue.add(videoResponse);
                            }
                        }

                        mChildList.put(SectionIndex, childValue);
                        SectionIndex++;
                    }


                }

                // A new adapter is built on every call, with false as the fifth argument here and
                // true in the section branch.
                expandableListAdapter = new CustomExpandableListAdapter(
                        getActivity(), mParentList, mChildList, this, false, mVideoBlockLayout, itemClickListener);
                mVideoListView.setAdapter(expandableListAdapter);

            } else if (spinnerValue.equals(getString(R.string.by_section))) {
                // by_section: tags are split on "|", so "Exam|Knee" adds the headers "Exam" and
                // "Knee" and the video appears under both; null or empty tags add no header.
                mParentList = new ArrayList<>();
                mChildList = new HashMap<>();

                if (videoResponseList != null) {
                    for (VideoResponse videoResponse : videoResponseList) {
                        if (videoResponse.getTags() != null && !videoResponse.getTags().isEmpty()) {

                            if (videoResponse.getTags().contains("|")) {
                                // Guava's Splitter keeps empty parts by default, so tags such as
                                // "Exam|" also add an empty header.
                                Iterable<String> tagsSplit = Lists.newArrayList(Splitter.on("|").split(videoResponse.getTags()));
                                for (String str : tagsSplit) {

                                    if (!mParentList.contains(str)) {
                                        mParentList.add(str);
                                    }
                                }


                            } else {
                                if (!mParentList.contains(videoResponse.getTags())) {
                                    mParentList.add(videoResponse.getTags());

                                }
                            }
                        }

                    }

                    // Same numbering as the other branch: key i in mChildList pairs with
                    // mParentList.get(i) after sorting.
                    int SectionIndex = 0;
                    if (mParentList.size() != 0) {
                        Collections.sort(mParentList, String.CASE_INSENSITIVE_ORDER);
                        for (String parentName : mParentList) {
                            List<VideoResponse> childValue = new ArrayList<VideoResponse>();

                            for (VideoResponse videoResponse : videoResponseList) {
                                // Children are matched on each "|" part of the tags, as the headers are.
                                if (videoResponse.getTags() != null && Lists.newArrayList(Splitter.on("|").split(videoResponse.getTags())).contains(parentName)) {
                                    childValue.add(videoResponse);
                                }
                            }

                            mChildList.put(SectionIndex, childValue);
                            SectionIndex++;
                        }


                    }
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), mParentList, mChildList, this, true, mVideoBlockLayout, itemClickListener);
                    mVideoListView.setAdapter(expandableListAdapter);
                }
            }

        }
    }

    /**
     * <h1>Inflate Video Play Fragment<h1/>
     * Inflates video when clicked on the listview item
     *
     * @param activity     Fragment Activity
     * @param videoResp    videoResponse
     * @param downloadPath Download path
     * @param mVideoURL    Video url
     * @param topicvideos  Topic videos
     */

    private void inflateVideoPlayFragment(Activity activity, VideoResponse videoResp, final String downloadPath,
                                          final String mVideoURL, final String topicvideos) {
        // Stores the HomeFav and Home markers, then opens VideoPlayFragment only when the video
        // list has loaded; the argument bundle is kept in mVideoBundle so the Next arrow can
        // reopen the same video.
        try {
            VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
            mStore.setString("HomeFav", "HomeFav");
            mStore.setString("Home", "HomePage");


            if (mVideoVideoResponseList != null && !mVideoVideoResponseList.isEmpty()) {
                mVideoBundle = new Bundle();
                mVideoBundle.putSerializable("videoResponse", videoResp);
                mVideoBundle.putString("path", downloadPath);
                mVideoBundle.putString("mVideoURL", mVideoURL);
                mVideoBundle.putString("topicvideos", topicvideos);
                videoPlayFragment.setArguments(mVideoBundle);

                addFragment(videoPlayFragment, null, "videoResponse");
                mVideoNext.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Sums the selected positions over all groups: {0:["2","5"], 3:["1"]} gives 3. It reads the
     * current adapter, so an adapter must already exist.
     */
    private int getSelectedChildCount() {
        int selectedIdsSize = 0;
        for (Integer key : expandableListAdapter.selectedIds.keySet()) {
            selectedIdsSize += expandableListAdapter.selectedIds.get(key).size();
        }
        return selectedIdsSize;
    }

    /**
     * Produces a title such as "3 selected"; without an active action mode nothing changes.
     */
    private void setActionModeTitle() {
        if (mVideoActionMode != null) {
            mVideoActionMode.setTitle(getSelectedChildCount() + " " + mVideoApplication.getString(R.string.selected));
        }
    }

    /**
     * Callbacks the adapter invokes for a child tap with its group and child position and for a
     * long press; the fragment keeps its implementation in itemClickListener.
     */
    public interface ItemClickListener {
        void onChildClick(View childView, int groupPosition, int childPosition);

        void onChildLongClick();
    }

    /**
     * <h1>Create Spinner<h1/>
     *
     * @param spinnerListName
     * @param spinnerListValue
     */
    private void createSpinner(Spinner spinnerListName,
                               List<String> spinnerListValue) {

        // Fills the spinner with the grouping labels using the platform's simple item and
        // drop-down layouts; failures are only logged.
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item,
                    spinnerListValue);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerListName.setAdapter(adapter);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * <h1>onAttach</h1>
     * stores the current toolbar text as parent title
     *
     * @param activity Activity
     */

    @Override
    public void onAttach(Activity activity) {
        // Captures the toolbar text before this screen replaces it with the videos title, so
        // onDetach can choose how to restore it.
        super.onAttach(activity);
        try {
            mVideoTextView = activity.findViewById(
                    R.id.toolbartext);
            mVideoParentTitle = mVideoTextView.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * <h1>ondetach</h1>
     * restores the app bar title of the screen that is shown again
     */

    @Override
    public void onDetach() {
        super.onDetach();


        // Restores the app bar title from the store's Home marker. When the saved parent title is
        // non-empty and not the About title, an unknown marker falls back to that parent title;
        // otherwise ResourceClicked equal to ResVideo gives the resources title and anything else
        // the videos title.
        try {
            // this is for back to Top Nav Heading
            if (!mVideoParentTitle.equalsIgnoreCase("")
                    && !mVideoParentTitle
                    .equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {

                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);

                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);
                } else if (mStore.getString("Home").equalsIgnoreCase("Setting")) {
                    setAppBarText(R.string.setting);
                }

                else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                }  else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {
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
                    setAppBarText(mVideoParentTitle);

                }
            } else {

                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);

                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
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
                } else if (mStore.getString("Home").equalsIgnoreCase("Setting")) {
                    setAppBarText(R.string.setting);

                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else if (mStore.getString("ResourceClicked").equalsIgnoreCase("ResVideo")) {
                    setAppBarText(R.string.resources);
                } else {
                    setAppBarText(getString(R.string.videos));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mVideoBlockLayout != null) {
            mVideoBlockLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregisters the completion receiver; the try absorbs the IllegalArgumentException
            // thrown for a receiver that is not registered, as when onDestroy repeats the call
            // after onPause.
            if (downloadReceiver != null) {
                getActivity().unregisterReceiver(downloadReceiver);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for DownloadManager completions only while resumed, matching the unregister in
        // onPause.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Below API 26 the receiver is registered without flags. The receiver is exported so
        // that the system DownloadManager broadcast can reach it.
        if (Build.VERSION.SDK_INT >= 26) {
            getActivity().registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(downloadReceiver, intentFilter);
        }

        if (mVideoBlockLayout != null) {
            mVideoBlockLayout.setVisibility(View.GONE);
        }
        try {
            // Looks up the toolbar text view again and sets the videos title each time the screen
            // returns.
            mVideoTextView = getActivity().findViewById(
                    R.id.toolbartext);
            setAppBarText(R.string.videos);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

    }

    @Override
    public void onDestroy() {


        // A running task is cancelled and its dialog dismissed; unlike the dialog's Cancel button,
        // this does not remove requests already enqueued in DownloadManager.
        if (mVideoDownloadTask != null && mVideoDownloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            mVideoDownloadTask.cancel(true);
            if (mVideoLoaderDialog != null) {
                mVideoLoaderDialog.dismiss();
            }
        }

        try {
            if (downloadReceiver != null) {
                getActivity().unregisterReceiver(downloadReceiver);
            }
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
        super.onDestroy();
    }

    /**
     * <h1>onClick</h1>
     *
     * @param previousView views
     */
    @Override
    public void onClick(View previousView) {

        // Back arrow: ends any action mode first, then leaves through the activity's back
        // handling.
        if (previousView == mVideoPrevious) {
            if (mVideoActionMode != null) {
                mVideoActionMode.finish();
            }

            getActivity().onBackPressed();

        } else if (previousView == mVideoNext) {
            // Next arrow: reopens the last played video from its kept bundle, or About if that was
            // the last screen opened and no bundle is kept.
            if (mVideoBundle != null) {
                VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
                videoPlayFragment.setArguments(mVideoBundle);

                addFragment(videoPlayFragment, null, "videoResponse");
            } else if (("AboutHomeFragment")
                    .equals(mVideoNextFragment)) {
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", mVideoNextFragment);

                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);

                addFragment(aboutHomeFragment, "AboutHomeFragment", "videoFragment");
            }
        } else if (previousView == mVideoAbout) {
            // The bundle carries the old mVideoNextFragment value before it is overwritten;
            // clearing mVideoBundle makes the Next arrow lead to About rather than the last video.
            Bundle bundle = new Bundle();
            bundle.putString("nextFragment", mVideoNextFragment);
            mVideoNextFragment = "AboutHomeFragment";
            mVideoBundle = null;
            AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
            aboutHomeFragment.setArguments(bundle);

            addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
            mVideoNext.setVisibility(View.VISIBLE);
            mVideoBlockLayout.setVisibility(View.GONE);
        } else if (previousView == mVideoButton1) {
            // Error page buttons: the first opens Wi-Fi settings and the second only hides the
            // error page.
            ProfessionalApplication.openWifiSettings();
        } else if (previousView == mVideoButton2) {
            mVideoErrorPage.setVisibility(View.GONE);

        }

    }

    /**
     * Ends the contextual bar, shows the title row and toolbar and gives the adapter a new empty
     * selectedIds map, so the next action mode starts with nothing selected.
     */
    public void destroyActionMode() {

        if (mVideoActionMode != null) {
            mVideoActionMode.finish();
        }
        mVideoActionMode = null;
        expandableListAdapter.showView();
        mVideoLLTitle.setVisibility(View.VISIBLE);
        mVideoToolbar.setVisibility(View.VISIBLE);
        expandableListAdapter.selectedIds = new HashMap<>();
        expandableListAdapter.notifyDataSetChanged();
    }

    /**
     * Downloads a batch one file at a time: the constructor requests thumbnails, onPreExecute
     * shows the dialog, doInBackground enqueues and polls each URL, and onPostExecute restores the
     * UI and reports. The lists are parallel, so URL i belongs to videoResponse.get(i).
     */
    public class VideoDownloadTask extends AsyncTask<List<String>, Integer, Void> {
        List<VideoResponse> videoResponse;
        List<String> imageList = new ArrayList<>();
        List<Boolean> errorsList = new ArrayList<>();

        VideoDownloadTask(List<VideoResponse> videoResponseObj, List<String> imageUrl) {
            this.videoResponse = videoResponseObj;
            // Replaces the shared id list, so the Cancel button removes only this batch's
            // requests.
            requestIdList = new ArrayList<>();
            this.imageList = imageUrl;
            // Thumbnails are requested at construction, on the calling thread, before the task
            // executes.
            downloadThumbnail(videoResponseObj, imageUrl);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mVideoLoaderDialog.setMessage("");
            mVideoLoaderDialog.show();
            // A null number format hides the "x/100" counter and leaves only the percentage.
            mVideoLoaderDialog.setProgressNumberFormat(null);
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<String>... lists) {

            // An exception or a missing network at enqueue time ends the whole batch. A poll that
            // sees no network records an error and moves on to the next URL, whose own network
            // check runs again.
            for (int i = 0; i < lists[0].size(); i++) {

                if (!isCancelled()) {
                    try {
                        if (mVideoApplication.isNetworkAvailable()) {
                            URL url = new URL(lists[0].get(i));
                            Uri uri = Uri.parse(String.valueOf(url));
                            // downloadId is the field downloadReceiver compares against, so it
                            // always holds the most recently enqueued id.
                            downloadId = DownloadData(videoResponse.get(i), uri);
                            requestIdList.add(downloadId);

                            Boolean downloading = true;
                            // Polls the request's row repeatedly until it reports success or
                            // failure; pending, running and paused states keep the loop going.
                            while (downloading) {
                                if (!isCancelled()) {
                                    DownloadManager.Query query = new DownloadManager.Query();
                                    query.setFilterById(downloadId);
                                    Cursor cursor = downloadManager.query(query);
                                    String uriString;
                                    int bytesDownloaded;
                                    int totalBytes;
                                    int status;
                                    try {
                                        // The finally closes the cursor even when a column read
                                        // throws; such an exception reaches the outer catch and
                                        // ends the batch.
                                        cursor.moveToFirst();
                                        uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                        bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                        totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                        status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                    } finally {
                                        cursor.close();
                                    }

                                    if (isCancelled()) {
                                        break;
                                    }
                                    if (mVideoApplication.isNetworkAvailable()) {
                                        if (status == DownloadManager.STATUS_SUCCESSFUL) {

                                            // Stamps the video with the next count and appends it
                                            // to the stored DownloadedVideoList: with a stored
                                            // count of 4 the video gets 5, and the store then
                                            // holds 5.
                                            downloading = false;
                                            VideoDownloadCount = VideoDownloadCount + 1;
                                            videoResponse.get(i).setDownloadCount(VideoDownloadCount);
                                            videoResponseDownloadedList = getStoredVideoList();
                                            videoResponseDownloadedList.add(videoResponse.get(i));


                                            mStore.putObject("DownloadedVideoList", videoResponseDownloadedList);

                                            mStore.setInt("downloaded_video_count", VideoDownloadCount);



                                        } else if (status == DownloadManager.STATUS_FAILED) {
                                            downloading = false;
                                            errorsList.add(true);
                                            // A failed request's partial local file is deleted
                                            // when DownloadManager reports one.
                                            if (uriString != null) {
                                                File file = new File(Uri.parse(uriString).getPath());
                                                file.delete();
                                            }
                                        }
                                        // Percentage of the current file only: 25,000,000 of
                                        // 100,000,000 bytes gives 25. The 100L makes the product a
                                        // long, since 30,000,000 * 100 would exceed the int range;
                                        // a zero total throws and is recorded by the outer catch.
                                        publishProgress((int) (bytesDownloaded * 100L / totalBytes));

                                    } else {
                                        downloading = false;
                                        errorsList.add(true);
                                        break;

                                    }

                                } else {
                                    break;
                                }

                            }
                        } else {
                            errorsList.add(true);
                            break;
                        }
                    } catch (Exception e) {
                        Log.w("EXCEPTION", e);
                        errorsList.add(true);
                        break;
                    }
                } else {
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mVideoLoaderDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Restores the dialog, overlay, title row and toolbar whatever the outcome, and
            // refreshes the adapter.
            mVideoLoaderDialog.setProgress(0);
            mVideoLoaderDialog.dismiss();
            mVideoBlockLayout.setVisibility(View.GONE);
            mVideoLLTitle.setVisibility(View.VISIBLE);
            mVideoToolbar.setVisibility(View.VISIBLE);
            expandableListAdapter.notifyDataSetChanged();

            // errorsList only ever receives true, so an empty list is the success case in the
            // final else; a non-empty list picks its toast by the current network state.
            if (!errorsList.isEmpty()) {
                if (!errorsList.contains(true)) {
                    showAlert(mVideoApplication.getString(R.string.downloadComplete));

                } else {
                    if (!mVideoApplication.isNetworkAvailable()) {
                        Toast.makeText(getActivity(), R.string.turnOnInternet, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.tryAfterSometime, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                showAlert(mVideoApplication.getString(R.string.downloadComplete));
                // Only a batch with no recorded error rewrites videodetail.js from the files in
                // downloadvideos.
                updateVideoListinJSFile();
            }


        }

        /**
         * Enqueues one download to external VERSION2/Videos/<cleaned name>.mp4 and returns its id,
         * or 0 when the folder could not be created.
         */
        private long DownloadData(final VideoResponse videoResponse, Uri uri) {

            long downloadReference = 0;
            // Create request for android download manager
            File externalFilePath = new File(ProfessionalApplication.getExternalFileDirectory(),Configuration.VERSION2);
            if (!externalFilePath.exists()) { externalFilePath.mkdirs(); }
            File customCode = new File(externalFilePath.getAbsolutePath(), "Videos");
            if (!customCode.exists()) { customCode.mkdirs(); }

            if(customCode.getAbsoluteFile().exists()) {
                String VideoName = videoResponse.getName();
                try {
                    VideoName = VideoName.replaceAll("[^\\w\\s]", "");
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
                String destinationPath = customCode.getAbsolutePath() + "/" + VideoName + ".mp4";
                Uri d = Uri.fromFile(new File(destinationPath));
                // Kept in a field so that the polling loop and the Cancel button use the same
                // DownloadManager.
                downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle(videoResponse.getName());
                request.setDestinationUri(d);

                // Enqueue a new download and save the referenceId
                downloadReference = downloadManager.enqueue(request);
                // doInBackground calls this on a background thread, so the dialog message is
                // posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVideoLoaderDialog.setMessage(videoResponse.getName());
                    }
                });

            }

            return downloadReference;
        }
    }

    /**
     * Id of the latest enqueued download; the receiver ignores completions of any other id.
     */
    long downloadId;
    private DownloadManager downloadManager;

    /**
     * For the latest download only, copies everything in the external Videos folder into the
     * internal downloadvideos folder and deletes the external folder; DownloadData recreates that
     * folder for the next file.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A missing extra yields -1, which never equals an id returned by enqueue.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (referenceId == downloadId) {
                if (context != null) {
                    try {
                      FileUtils.copyDirectory(svideopathtest, dvideopathtest);

                        FileUtils.deleteDirectory(svideopathtest);
                    } catch (IOException e) {
                        Log.w("EXCEPTION", e);
                    }

                    // Re-checks the entries after the move and redraws, so a finished video can
                    // change how its row is shown.
                    VideoUtils.checkVideoExist(mVideoVideoResponseList);
                    expandableListAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Contextual bar for batch download: creates the download menu, turns the selection into
     * catalogue lookups when an item is tapped, and clears the selection when it ends.
     */
    class ActionBarCallBack implements ActionMode.Callback {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            try {
                List<VideoResponse> videoResponseObj = new ArrayList<>();
                List<String> downloadUrl = new ArrayList<>();
                List<String> imageUrl = new ArrayList<>();
                // This local list hides the errorVideoList field, so the batch callbacks do not
                // touch the list used by getVideoUrl.
                List<String> errorVideoList = new ArrayList<>();
                // The number of lookups expected; the callbacks compare it with the number of URLs
                // collected so far.
                selectedSize = getSelectedChildCount();

                mVideoBlockLayout.setVisibility(View.VISIBLE);

                for (Integer key : expandableListAdapter.selectedIds.keySet()) {
                    List<String> temp = expandableListAdapter.selectedIds.get(key);
                    for (int i = 0; i < temp.size(); i++) {
                        int intKey = key;
                        int childSelected = Integer.parseInt(temp.get(i));
                        // onChildClick stored positions as strings, so they are parsed back to
                        // index mChildList.
                        VideoResponse videoResp = mChildList.get(intKey).get(childSelected);
                        id_2 = videoResp.getVideoId();

                // Entries whose isOnline() is false are skipped; onChildClick does not let them be
                // selected.
                if (videoResp.isOnline()) {

                    if (isInternetPresent) {
                        // With no stored account id and policy key, getVideoUrl is called per
                        // video with the acc_id and policy_key fields, so each selected video
                        // starts its own one-video task; a false accIdFlag ends with a toast
                        // instead.
                        if (mStore.getString("videoAccId").equals("") && mStore.getString("videoPolicyKey").equals("")) {
                            if (accIdFlag) {
                                getVideoUrl(acc_id, policy_key, id_2, videoResp);
                            } else {
                                mVideoBlockLayout.setVisibility(View.GONE);
                                mVideoErrorPage.setVisibility(View.GONE);
                                Toast.makeText(getActivity(),
                                        "We could not process your request now.\n Please try again later", Toast.LENGTH_LONG).show();

                                mVideoLoaderDialog.dismiss();
                            }
                        } else if (!mStore.getString("videoAccId").equals("") && !mStore.getString("videoPolicyKey").equals("")) {

                            // With both values stored, every lookup feeds one shared batch, and
                            // results are appended in callback order rather than selection order.
                            acc_id = mStore.getString("videoAccId");
                            policy_key = mStore.getString("videoPolicyKey");
                            mVideoBlockLayout.setVisibility(View.VISIBLE);
                            final Catalog catalog = new Catalog(new EventEmitterImpl(), acc_id, policy_key);
                            catalog.findVideoByID(videoResp.getVideoId(), new VideoListener() {

                                @Override
                                public void onVideo(Video video) {

                                    // A video without MP4 sources goes through onError with an
                                    // empty message, which still lowers the expected count.
                                    SourceCollection sourceCollection = video.getSourceCollections().get(DeliveryType.MP4);
                                    if (sourceCollection == null) {
                                        onError("");
                                        return;
                                    }
                                    Set<Source> sources = sourceCollection.getSources();
                                    int size = sources.size();
                                    List<Integer> sizeList = new ArrayList<>();
                                    for (int k = 0; k < size; k++) {
                                        Source source = (Source) sources.toArray()[k];
                                        sizeList.add((Integer) source.getProperties().get("size"));
                                    }
                                    Collections.sort(sizeList);

                                    int reqIndex = 0;
                                    for (int k = 0; k < sizeList.size(); k++) {
                                        Source source = (Source) sources.toArray()[k];
                                        int sizetemp = (Integer) source.getProperties().get("size");
                                        if (sizetemp == sizeList.get(0)) {
                                            reqIndex = k;
                                            break;
                                        }
                                    }

                                    Source source = (Source) sources.toArray()[reqIndex];
                                    String urlString = source.getUrl();
                                    String mUrlString = (urlString.startsWith("https")) ? urlString : "https" + urlString.substring(4);

                                    String image = video.getProperties().get("stillImageUri").toString();

                                    String imageString = (image.startsWith("https")) ? image : "https" + image.substring(4);

                                    downloadUrl.add(mUrlString);
                                    imageUrl.add(imageString);
                                    videoResponseObj.add(videoResp);

                                    // The download task starts only once a URL has been collected
                                    // for every selected video. A lookup that goes to onError
                                    // leaves the count, so the others are downloaded.
                                    if (selectedSize == downloadUrl.size()) {
                                        errorVideoList.clear();
                                        mVideoBlockLayout.setVisibility(View.GONE);
                                        VideoDownloadTask(videoResponseObj, downloadUrl, imageUrl);
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    mVideoBlockLayout.setVisibility(View.GONE);
                                    String errorId = "";
                                    if (!error.isEmpty()) {
                                        if (error.contains("video_id=")) {
                                            errorId = error.split("video_id=")[1];
                                            errorVideoList.add(errorId);
                                        }
                                    }
                                    for (int l = 0; l < mVideoVideoResponseList.size(); l++) {
                                        if (mVideoVideoResponseList.get(l).getVideoId().equals(videoResp.getVideoId())) {
                                            if (!error.isEmpty() && getActivity() != null) {
                                                errorVideoList.add(errorId);
                                                Toast.makeText(getActivity(), getString(R.string.videoTxt) + " " + mVideoVideoResponseList.get(l).getName() + " " + getString(R.string.notAvailableInServer), Toast.LENGTH_SHORT).show();
                                            }
                                            break;
                                        }
                                    }
                                    if (errorVideoList.size() > 0) {
                                        errorVideoList.clear();
                                    }
                                    mVideoBlockLayout.setVisibility(View.GONE);

                                    // The progress block is hidden before the error is logged.
                                    Log.w("EXCEPTION", error);
                                    // Example: three selected and the second lookup fails after
                                    // the first succeeded; selectedSize drops to 2 while
                                    // downloadUrl holds 1, so nothing starts yet. When the third
                                    // succeeds, 2 == 2 and a batch of two starts; if the failure
                                    // comes last, this check starts it.
                                    selectedSize--;
                                    if (selectedSize > 0 && selectedSize == downloadUrl.size()) {
                                        VideoDownloadTask(videoResponseObj, downloadUrl, imageUrl);
                                    }

                                }
                            });
                        }
                    } else {
                        // Without a connection the toast is shown and break leaves the current
                        // group's loop; the outer loop moves on to the next group.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), R.string.turnOnInternet, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        }

        } catch (
        Exception exp) {
            exp.printStackTrace();
        }
            // Ending the mode clears selectedIds at once; the lookups already issued keep the
            // VideoResponse each one captured.
            mode.finish();
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The initial title is the list view's checked item count; onChildLongClick replaces
            // it with the selectedIds count right after startActionMode.
            expandableListSelectionType = 0;
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.video_download, menu);
            mode.setTitle(String.valueOf(mVideoListView.getCheckedItemCount()));
            mVideoActionMode = mode;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            destroyActionMode();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the platform the menu did not change.
            return false;
        }
    }

    /**
     * Maps each URL through convertToHttpsUrl in order; a null list gives null and null entries
     * stay null.
     */
    private static List<String> convertToHttpsUrls(List<String> url) {
        if (url == null) {
            return null;
        }

        List<String> httpsUrlList = new ArrayList<>();
        for (String s : url) {
            httpsUrlList.add(convertToHttpsUrl(s));
        }
        return httpsUrlList;
    }

    private static String convertToHttpsUrl(String url) {
        if (url == null) {
            return null;
        }
        return url.replace("http://", "https://");
    }

    private void ThumbnailFilecreation() {

    }

    /**
     * <h1>downloadThumbnail</h1>
     * downloads the thumbnail in the videofragment
     *
     * @param videoRespObj response
     * @param imageUrl     urlimage
     */
    private void downloadThumbnail(List<VideoResponse> videoRespObj, List<String> imageUrl) {
        // Requests one image per video, pairing imageUrl.get(i) with videoRespObj.get(i), so both
        // lists must be the same length and order.
        try {
            for (int i = 0; i < imageUrl.size(); i++) {
                final String vname = videoRespObj.get(i).getName();
                Picasso.with(getActivity().getApplicationContext()).load(imageUrl.get(i)).into(getTarget(vname));
            }
        } catch (Exception ex) {
            Log.w("Exception", ex);
        }
    }

    /**
     * <h1>getTarget</h1>
     * Creates a target that stores the loaded thumbnail as a file
     *
     * @param vname videoname
     * @return Target
     */
    private Target getTarget(final String vname) {
        // Picasso keeps only a weak reference to a Target, so each target is also held in targets
        // until its success or failure callback removes it.
        Target target = new Target() {

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                // Picasso delivers the bitmap on the main thread, so encoding and writing move to
                // a new thread; an existing thumbnail with the same cleaned name is replaced.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            String filePath = imagethumbnailpath.getAbsolutePath()
                                    + "/" + vname.replaceAll("[^\\w\\s]", "") + ".jpg";
                            File releaseThumbFile = new File(filePath);

                            if (releaseThumbFile.exists())
                                releaseThumbFile.delete();
                            releaseThumbFile.createNewFile();

                            FileOutputStream ostream = new FileOutputStream(
                                    releaseThumbFile);

                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            // The bytes are PNG-encoded, for which the quality argument has no
                            // effect, and written under the .jpg name built above.
                            bitmap.compress(CompressFormat.PNG, 60, bytes);

                            ostream.write(bytes.toByteArray());

                            ostream.close();


                        } catch (IOException e) {
                            Log.e("IOException", e.getLocalizedMessage());
                        }
                    }
                }).start();
                targets.remove(this);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                targets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targets.add(target);
        return target;
    }

    /**
     * Strong references for pending Picasso targets, added in getTarget and removed by their
     * callbacks.
     */
    List<Target> targets = new ArrayList<>();

    /**
     * Lists the .mp4 files in downloadvideos and writes their names to videodetail.js; an empty
     * folder deletes that script instead, and a folder with files but no .mp4 leaves it untouched.
     */
    public void updateVideoListinJSFile() {
        File dvideopath = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");

        if (!dvideopath.exists()) {
            dvideopath.mkdirs();
        }

        File directory = new File(dvideopath.getAbsolutePath() + "/");

        if (!directory.exists())
            directory.mkdir();

        File[] files = directory.listFiles();
        ArrayList<String> videoNamelist = new ArrayList<>();

        if (files != null) {
            if (files.length != 0) {
                String filename = " ";
                for (File file : files) {
                    if (file.getName().endsWith(".mp4")) {
                        filename = file.getName().toString();
                        // Drops the four-character ".mp4" suffix, so "Knee Exam.mp4" is listed as
                        // "Knee Exam".
                        videoNamelist.add(filename.substring(0, filename.length() - 4));
                    }

                }
                if (videoNamelist.size() != 0) {
                    jsFilecreation(videoNamelist);
                    ThumbnailFilecreation();
                }

            } else {

                // No files remain, so the script of downloaded names is deleted from
                // files/VERSION2/customscript.
                File customScriptDir = new File(ProfessionalApplication.getFilesDirectory(), Configuration.VERSION2);
                if (!customScriptDir.exists()) {
                    customScriptDir.mkdirs();
                }

                File customCode = new File(customScriptDir.getAbsolutePath(), "customscript");
                File customJsFile = new File(customCode.getAbsolutePath(), "videodetail.js");
                customJsFile.delete();
            }
        }

    }

    /**
     * Writes files/VERSION2/customscript/videodetail.js as one statement such as var
     * downloadedVideos = ["Knee Exam","Shoulder Rehab"]; FileWriter truncates, so both branches
     * replace the whole file.
     */
    private void jsFilecreation(ArrayList<String> videoNamelist) {

        try {
            File customScriptDir = new File(ProfessionalApplication.getFilesDirectory(), Configuration.VERSION2);
            if (!customScriptDir.exists()) {
                customScriptDir.mkdirs(); // Create folder
            }

            File customCode = new File(customScriptDir.getAbsolutePath(), "customscript");
            customCode.mkdirs();
            File customJsFile = new File(customCode.getAbsolutePath(), "videodetail.js");

            if (!customJsFile.exists()) {
                BufferedWriter writer = null;
                try {
                    customJsFile.createNewFile();
                    writer = new BufferedWriter(new FileWriter(customJsFile));
                    JSONArray mJSONarray = new JSONArray(videoNamelist);
                    writer.write("var downloadedVideos = ");
                    writer.write(mJSONarray.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (writer != null) {
                            writer.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                BufferedWriter writer = null;
                try {
                    writer = new BufferedWriter(new FileWriter(customJsFile));
                    JSONArray mJSONarray = new JSONArray(videoNamelist);
                    writer.write("var downloadedVideos = ");
                    writer.write(mJSONarray.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (writer != null) {
                            writer.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable throwable) {
            throw throwable;
        }

    }

    /**
     * Inflates the filter popup with four entries. A tap moves the tick drawable to that entry,
     * dismisses the popup and regroups the list; All restores the full list and the others filter
     * by content type.
     */
    private void setPopUp() {

        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                popupView = inflater.inflate(R.layout.videos_filter, null, false);
            }
            popWindow = new PopupWindow(
                    popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

            popWindow.setOutsideTouchable(true);
            popWindow.setFocusable(true);
            // A background drawable is set so that outside touches can dismiss the popup.
            popWindow.setBackgroundDrawable(new BitmapDrawable());
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.tvvideosAll = popupView.findViewById(R.id.tvvideosAll);
        this.tvvideosExam = popupView.findViewById(R.id.tvvideosExam);
        this.tvvideosprocedure = popupView.findViewById(R.id.tvvideosprocedure);
        this.tvvideosrehab = popupView.findViewById(R.id.tvvideosrehab);
        // All starts ticked, as the list starts unfiltered.
        tvvideosAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);

        tvvideosAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                tvvideosAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                tvvideosExam.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvvideosprocedure.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvvideosrehab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                popWindow.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mFilterBy keeps the tapped label's text, and videoResponseListtemp goes
                        // back to the full list so later spinner changes regroup everything.
                        mFilterBy = tvvideosAll.getText().toString();
                        videoResponseListtemp = mVideoVideoResponseList;
                        setListView(mVideoVideoResponseList);
                    }
                });

            }
        });


        // for exam
        tvvideosExam.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                tvvideosExam.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                tvvideosAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvvideosprocedure.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvvideosrehab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                popWindow.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFilterBy = tvvideosExam.getText().toString();
                        // The filter compares getContentType with "Exam" ignoring case, so "exam"
                        // or "EXAM" also match.
                        setListViewFromPopup("Exam");
                    }
                });
            }
        });


        // for procedure
        tvvideosprocedure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tvvideosprocedure.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                tvvideosAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvvideosExam.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvvideosrehab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                popWindow.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFilterBy = tvvideosprocedure.getText().toString();
                        setListViewFromPopup("Procedure");
                    }
                });
            }
        });

        // for rehab
        tvvideosrehab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tvvideosrehab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                tvvideosAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvvideosExam.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvvideosprocedure.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                popWindow.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFilterBy = tvvideosrehab.getText().toString();
                        setListViewFromPopup("Rehab");
                    }
                });
            }
        });
    }


    /**
     * Rebuilds videoResponseListtemp with the entries whose content type equals contentType
     * ignoring case, then regroups it; if the full list never loaded, the temp list stays empty
     * and the adapter is unchanged.
     */
    public void setListViewFromPopup(String contentType) {
        try {
            videoResponseListtemp = new ArrayList<>();
            if (mVideoVideoResponseList != null) {
                for (int j = 0; j < mVideoVideoResponseList.size(); j++) {
                    VideoResponse videoResponse = mVideoVideoResponseList.get(j);
                    if (videoResponse.getContentType().equalsIgnoreCase(contentType)) {
                        videoResponseListtemp.add(videoResponse);
                    }

                }

                setListView(videoResponseListtemp);


            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Prompt shown instead of the filter popup while UpdateLater is set; its sync button opens
     * SyncNowFragment on top of this screen with a back stack entry.
     */
    private void callVideoFilterAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(R.string.video_filter_content);
        builder.setPositiveButton(R.string.sync_now, (dialog, id) -> {
            dialog.dismiss();
            // Marks that the sync was started from videos, for SyncNowFragment to read.
            mStore.setBoolean("FromVideos", true);
            getFragmentManager().beginTransaction()
                    .add(R.id.container_fragment, new SyncNowFragment(), "SyncNow")
                    .addToBackStack("resourceFragment")
                    .commit();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The message view exists only after show(), so it is centred afterwards.
        TextView textView = alertDialog.findViewById(android.R.id.message);
        if (textView != null)
            textView.setGravity(Gravity.CENTER);
    }

    /**
     * Parses the DownloadedVideoList JSON from the store; Gson yields null for a missing or empty
     * value, and an empty list is then returned so callers can append to it.
     */
    private List<VideoResponse> getStoredVideoList() {
        Type typeList = new TypeToken<List<VideoResponse>>() {
        }.getType();

        Gson gson = new Gson();
        List<VideoResponse> videoResponses = gson.fromJson(mStore.getString("DownloadedVideoList"), typeList);

        if (videoResponses == null) {
            return new ArrayList<>();
        } else {
            return videoResponses;
        }

    }
    /**
     * Meets the TextSizeChange contract by passing the whole root view to TextViewUiHandler;
     * onCreateView calls it once the layout is built.
     */
    @Override
    public void updateTextSize() {
        TextViewUiHandler mTextViewUiHandler = new TextViewUiHandler();
        mTextViewUiHandler.updateTextViewSizes(mRootView);
    }

}
