/*
 * Lists lesson videos parsed from a JSON file in internal storage, grouped by tag either per
 * section (tags split on '|') or per whole tag string, and opens a player fragment when a row is
 * tapped, giving it a local file path for rows not marked online. A long press starts a
 * multi-select contextual mode that keeps at most ten online rows checked. For each checked row a
 * Catalog lookup picks the smallest MP4 source URL, and once every lookup has answered or failed,
 * VideoDownloadTask queues the URLs one after another with the system DownloadManager into an
 * external "Videos" folder while a progress dialog shows the percentage. A broadcast receiver
 * registered in onResume copies that folder into the internal "downloadvideos" folder when the
 * tracked download completes. The Catalog callbacks, the background task and the receiver share
 * the fields downloadId, requestIdList, downloadManager, selectedSize and videoResp, so their
 * order of writes matters.
 */
package com.mivonia.professionalChinese.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mivonia.professionalChinese.adapter.CustomExpandableListAdapter;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.VideoResponse;
import com.mivonia.professionalChinese.services.ConnectionDetector;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class VideoFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the instance most recently set up by intialization; the lint suppression covers the
     * warning about a static field that keeps a Fragment, and through it an Activity, reachable.
     */
    @SuppressLint("StaticFieldLeak")
    public static VideoFragment videoFragm;
    /**
     * The task started by the last VideoDownloadTask(...) call; the dialog's Cancel button and
     * onDestroy check its status before cancelling it.
     */
    VideoDownloadTask videoDownloadTask;
    //region Members
    public RelativeLayout blockLayout;
    View mRootView;
    /**
     * Parsed from the JSON file in getVideoList; it stays null if reading or parsing throws, and
     * setListView then builds no groups.
     */
    private List<VideoResponse> videoResponseList;
    /**
     * Used by getVideoUrl's callbacks; the multi-select download path declares a local list with
     * the same name and does not touch this one.
     */
    List<String> errorVideoList = new ArrayList<>();
    /**
     * Read from StorageUtil under "videoPolicyKey" just before a multi-select lookup; getVideoUrl
     * receives it as an argument.
     */
    private String videoPolicy_key;
    /**
     * Maps group index to the videos shown under that group; keys run 0..n-1 in the sorted title
     * order built by setListView, which is why the click handlers can index it with a group
     * position.
     */
    private HashMap<Integer, List<VideoResponse>> videoChildList;
    private LinearLayout mErrorPage;
    private LinearLayout LLTitle;
    private TextView errtextview2;
    private ProfessionalApplication application;
    private Toolbar toolbar;
    /**
     * Sampled once in intialization; the click handlers use this snapshot rather than checking
     * connectivity again.
     */
    private Boolean videoIsInternetPresent;
    // Expandable list view reference
    private ExpandableListView mListView;
    private CustomExpandableListAdapter videoExpandableListAdapter;
    private ProgressDialog mLoaderDialog;
    private StorageUtil mStore;
    /**
     * Read from StorageUtil under "videoAccId" before a multi-select lookup and passed to the
     * Catalog constructor.
     */
    private String videoAcc_id;
    /**
     * Result of VideoUtils.getVideoAccId; it decides whether a selected online video may still be
     * fetched when both stored credentials are empty.
     */
    private boolean accIdFlag;
    /** Set while a check is undone here, so that the callback it raises changes nothing. */
    private boolean revertingCheck;
    private TextView textView;
    private Spinner mTopSpinner;

    /**
     * Toolbar title captured in onAttach and written back in onDetach, so the previous screen's
     * title returns when this fragment leaves.
     */
    private String parentTitle = "";
    private List<String> spinnerValue = new ArrayList<>();
    private String id;
    /**
     * Empty until the About icon is tapped; afterwards the Next button reopens AboutHomeFragment
     * whenever no player bundle is saved.
     */
    private String nextFragment = "";
    private ImageView ivBmNext;
    /**
     * Arguments of the last player opened from the list, kept so the Next button can reopen the
     * same video; the About icon clears it.
     */
    private Bundle bundle = null;
    int expandableListSelectionType = 2;
    /**
     * The video handed to getVideoUrl; its callbacks read this field rather than a parameter, so
     * it must be set before that call.
     */
    VideoResponse videoResp;
    /**
     * Id of the download currently being polled; doInBackground overwrites it for each queued
     * video, and the receiver acts only on a completion broadcast carrying this id.
     */
    long downloadId;
    private ActionMode mActionMode;

    private DownloadManager downloadManager;
    /**
     * Every id queued by the current task, replaced with a new list in the task constructor; the
     * dialog's Cancel button removes each of them from DownloadManager.
     */
    private List<Long> requestIdList;
    /**
     * Internal destination folder that the receiver copies finished downloads into; setVideoPath
     * creates it.
     */
    private File dvideopathtest;
    /**
     * External folder that DownloadManager writes into and that the receiver deletes after
     * copying.
     */
    private File svideopathtest;
    /**
     * Number of checked rows still expected to yield a URL; it drops by one on each failed lookup,
     * and downloads start when it equals the count of URLs collected.
     */
    private short selectedSize;

    //endregion
    public VideoFragment() {
    }

    /**
     * Moves finished downloads into the internal video folder and refreshes the list.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // getLongExtra yields -1 when the broadcast carries no id, and such a broadcast
                // then matches the stored id only if that id is also -1.
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completions of downloads not enqueued by this fragment are ignored; only the id
                // most recently written by doInBackground is matched.
                if (downloadId == VideoFragment.this.downloadId) {
                    if (null != context) {
                        try {
                            // The whole Videos folder is copied and then deleted, so every file
                            // finished so far moves together; if the copy throws, the exception is
                            // logged and the source folder is left in place.
                            FileUtils.copyDirectory(svideopathtest, dvideopathtest);
                            FileUtils.deleteDirectory(svideopathtest);
                        } catch (IOException e) {
                            Log.w("EXCEPTION", e);
                        }
                        // Re-runs the check over the parsed list before redrawing, so rows reflect
                        // the files that were just moved.
                        VideoUtils.checkVideoExist(videoResponseList);
                        videoExpandableListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_video, container, false);
        // intialization must run first: the dialog setup reads application, and getVideoList
        // reaches setListView, which reads mTopSpinner and mListView.
        intialization();
        // Evaluated before any download is requested, because onActionItemClicked relies on it
        // when both stored credentials are empty.
        accIdFlag = VideoUtils.getVideoAccId(getActivity());
        setProgressDialog();
        // Builds the list once from the spinner's default entry; setting the spinner's listener
        // later in this method rebuilds it on each selection.
        getVideoList();
        setVideoPath();
        setOnClickListener();
        return mRootView;
    }

    /**
     * Prepares the copy source and destination used by downloadReceiver; only the internal
     * destination is created here, while DownloadData creates the external folders before
     * enqueueing.
     */
    private void setVideoPath() {
        dvideopathtest = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
        if (!dvideopathtest.exists()) {
            dvideopathtest.mkdirs();
        }
        File folder1 = new File(ProfessionalApplication.getExternalFileDirectory(), Configuration.VERSION2);
        svideopathtest = new File(folder1.getAbsolutePath(), "Videos");
    }
    /**
     * A horizontal 0-100 dialog that the user cannot dismiss by back or outside touch, so the
     * neutral Cancel button is the only way to stop a running download from the UI.
     */
    private void setProgressDialog() {
        mLoaderDialog = new ProgressDialog(getActivity());
        mLoaderDialog.setIndeterminate(false);
        mLoaderDialog.setMax(100);
        mLoaderDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mLoaderDialog.setCancelable(false);
        mLoaderDialog.setTitle(application.getString(R.string.downloadingVideo));
        mLoaderDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.cancel), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Acts only on a running task; cancel(true) interrupts it, and the polling
                        // loop in doInBackground also checks isCancelled between steps.
                        if (videoDownloadTask != null && videoDownloadTask.getStatus() != AsyncTask.Status.FINISHED) {
                            videoDownloadTask.cancel(true);
                            mLoaderDialog.setProgress(0);
                            mLoaderDialog.dismiss();
                            // requestIdList cannot be null here, because the non-null task was
                            // built by the constructor that assigns it; removing each id from
                            // DownloadManager stops the download and drops its file.
                            if (!requestIdList.isEmpty()) {
                                for (long downloadId : requestIdList) {
                                    downloadManager.remove(downloadId);
                                }
                            }
                            // Restores the title bar and toolbar hidden by the contextual mode,
                            // since onPostExecute does not run for a cancelled task.
                            blockLayout.setVisibility(View.GONE);
                            LLTitle.setVisibility(View.VISIBLE);
                            toolbar.setVisibility(View.VISIBLE);
                            videoExpandableListAdapter.notifyDataSetChanged();
                            showAlert(application.getString(R.string.downloadFailed));
                        }
                    }
                });
    }

    /**
     * Reads Json/<Configuration.VIDEOS>.json under the internal VERSION2 folder, parses it with
     * Gson into videoResponseList and builds the grouped list.
     */
    private void getVideoList() {
        try {
            File folder1 = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            // Popping the back stack does not stop this method; any exception from reading or
            // parsing afterwards is caught and logged, leaving videoResponseList unset.
            if (!folder1.exists())
                getFragmentManager().popBackStack();
            File folder = new File(folder1.getAbsolutePath(), "Json");
            File videoFile = new File(folder.getAbsolutePath(), Configuration.VIDEOS + ".json");
            String videoContent = HomeActivity.readFile(videoFile.getAbsolutePath());
            Gson gson = new Gson();
            // An anonymous TypeToken subclass keeps the generic element type, which Gson needs
            // because List<VideoResponse>.class cannot be written under erasure.
            Type listType = new TypeToken<List<VideoResponse>>() {
            }.getType();
            videoResponseList = gson.fromJson(videoContent, listType);
            // Run before grouping so each parsed item is checked against local files before any
            // row is drawn.
            VideoUtils.checkVideoExist(videoResponseList);
            setListView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializing class level widgets and parameter.
     */
    private void intialization() {
        application = (ProfessionalApplication) getActivity().getApplication();
        // Connectivity is read once here; a connection gained or lost later is not seen by the
        // child-click handler until the fragment is recreated.
        videoIsInternetPresent = new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet();

        mListView = (ExpandableListView) mRootView.findViewById(R.id.mIVlListView);
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        mErrorPage = (LinearLayout) mRootView.findViewById(R.id.mErrorPage);
        LLTitle = (LinearLayout) mRootView.findViewById(R.id.LLTitle);
        Button tryAgain = (Button) mRootView.findViewById(R.id.button1);
        Button okBut = (Button) mRootView.findViewById(R.id.button2);
        errtextview2 = (TextView) mRootView.findViewById(R.id.errtextview2);
        mTopSpinner = (Spinner) mRootView.findViewById(R.id.tvTitle);
        // The title view belongs to the activity's toolbar, not to this fragment's layout, so it
        // is looked up on the activity.
        textView = (TextView) getActivity().findViewById(R.id.toolbartext);
        textView.setText(R.string.videos);
        ivBmNext = (ImageView) mRootView.findViewById(R.id.mIvBmbNext);
        ImageView iVBmPrevious = (ImageView) mRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView iVLcAbout = (ImageView) mRootView.findViewById(R.id.mIvLcAbout);
        blockLayout = (RelativeLayout) mRootView.findViewById(R.id.pBarLayout);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        blockLayout.setVisibility(View.GONE);


        // Assigned only after the views are found, so a caller reaching the fragment through this
        // field sees initialised widgets.
        videoFragm = this;
        tryAgain.setOnClickListener(this);
        okBut.setOnClickListener(this);
        iVLcAbout.setOnClickListener(this);
        iVBmPrevious.setOnClickListener(this);
        ivBmNext.setOnClickListener(this);
        // Entry 0 is "by section", so the first list build groups by section unless the user
        // changes the spinner.
        spinnerValue.add(getString(R.string.by_section));
        spinnerValue.add(getString(R.string.by_name));
        createSpinner(mTopSpinner, spinnerValue);
        // Multiple-modal choice lets a long press start the contextual mode driven by the
        // MultiChoiceModeListener set in setOnClickListener.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
    }

    private void setOnClickListener() {
        // ListView Group click listener
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false lets ExpandableListView expand or collapse the group itself.
                return false;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // A non-null mActionMode means the contextual mode is active, so a tap toggles the
                // check instead of playing. Checked state is stored by flat position: with group 0
                // expanded holding three children, child 1 of group 1 sits at flat position 6
                // (header 0, children 1-3, header 4, child 0 at 5).
                if (mActionMode != null) {// multiple selection mode
                    VideoResponse videoResponse = videoChildList.get(groupPosition).get(childPosition);
                    int newCheckedIndex = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
                    // Only online rows can be toggled; rows not marked online show the
                    // already-downloaded toast and stay as they are.
                    if (videoResponse.isOnline())
                        parent.setItemChecked(newCheckedIndex, !parent.isItemChecked(newCheckedIndex));
                    else
                        Toast.makeText(getActivity(), R.string.alreadyDownloaded, Toast.LENGTH_LONG).show();
                    // Returning true consumes the tap so the list does no default handling.
                    return true;
                } else {// single selection mode
                    // Outside the contextual mode, the adapter's per-row views are restored before
                    // a row opens.
                    videoExpandableListAdapter.showView();
                    VideoResponse videoResponse = videoChildList.get(groupPosition).get(childPosition);
                    // With a connection, an online video opens in the player with an empty path,
                    // and any other video opens from its local file.
                    if (videoIsInternetPresent) {
                        if (videoResponse.isOnline()) {
                            inflateVideoPlayFragment(getActivity(), videoResponse, "");
                        } else {
                            getVideoFileFromDirectory(videoResponse);
                        }
                        return false;
                    } else if (videoResponse.isOnline()) {
                        blockLayout.setVisibility(View.GONE);
                        mErrorPage.setVisibility(View.VISIBLE);
                        mErrorPage.bringToFront();
                        errtextview2.setText(R.string.not_connected);
                        ivBmNext.setVisibility(View.GONE);
                    } else getVideoFileFromDirectory(videoResponse);
                    return true;
                }
            }
        });
        //listview multiple selection.
        mListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // inflate contextual menu
                expandableListSelectionType = 0;
                getActivity().getMenuInflater().inflate(R.menu.video_download, menu);
                // The initial title is the checked count as a bare number;
                // onItemCheckedStateChanged later appends the "selected" text.
                mode.setTitle(String.valueOf(mListView.getCheckedItemCount()));
                // Stored so the child-click handler and the Previous button can tell that the
                // contextual mode is active.
                mActionMode = mode;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was left unchanged.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clearing this returns taps to single-selection playback, and the hidden title
                // bar and toolbar are shown again.
                mActionMode = null;
                // remove selection
                videoExpandableListAdapter.showView();
                LLTitle.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
            }


            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Every item of the download menu starts this path; the item id is not checked.
                try {
                    final List<VideoResponse> selectedResponses = new ArrayList<>();
                    final List<String> urlList = new ArrayList<>();
                    // This local list shadows the field of the same name and is shared only by the
                    // callbacks created in this call.
                    final List<String> errorVideoList = new ArrayList<>();
                    SparseBooleanArray booleanArray = mListView.getCheckedItemPositions();
                    // Counts true entries only, since the array can hold false values for rows
                    // that were unchecked: {2:true, 5:false, 7:true} gives selectedSize 2.
                    selectedSize = 0;
                    int size = booleanArray.size();
                    for (int i = 0; i < size; i++)
                        if (booleanArray.valueAt(i))
                            selectedSize++;
                    for (int i = 0; i < size; i++) {
                        if (booleanArray.valueAt(i)) {
                            int position = booleanArray.keyAt(i);
                            // Converts the flat list position into a packed group/child position
                            // so the video can be read from videoChildList.
                            long pos = mListView.getExpandableListPosition(position);
                            int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                            int childPosition = ExpandableListView.getPackedPositionChild(pos);
                            final VideoResponse videoResp = videoChildList.get(groupPosition).get(childPosition);
                            // Each checked row overwrites the id field; only its latest value
                            // survives the loop.
                            id = videoResp.getVideoId();
                            if (videoResp.isOnline()) {
                                if (!videoIsInternetPresent) {
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), R.string.turnOnInternet, Toast.LENGTH_SHORT).show();
                                    // Without a connection the loop stops at the first online row,
                                    // so no lookup starts for any later row.
                                    break;
                                } else {
                                    // The fallback applies only when both stored credentials are
                                    // empty; it passes the current field values to getVideoUrl,
                                    // which fetches a single video that is downloaded on its own.
                                    if (mStore.getString("videoAccId").equals("") && mStore.getString("videoPolicyKey").equals("")) {
                                        if (accIdFlag) {
                                            VideoFragment.this.videoResp = videoResp;
                                            getVideoUrl(videoAcc_id, videoPolicy_key, id);
                                        } else {
                                            mErrorPage.setVisibility(View.GONE);
                                            Toast.makeText(getActivity(), "We could not process your request now.\n Please try again later", Toast.LENGTH_LONG).show();
                                            mLoaderDialog.dismiss();
                                        }
                                    } else {
                                        // When only one of the two stored values is present,
                                        // neither branch runs for this row.
                                        if (!mStore.getString("videoAccId").equals("") && !mStore.getString("videoPolicyKey").equals("")) {
                                            videoAcc_id = mStore.getString("videoAccId");
                                            videoPolicy_key = mStore.getString("videoPolicyKey");
                                            blockLayout.setVisibility(View.VISIBLE);
                                            // A new Catalog is made per row and findVideoByID
                                            // answers asynchronously, so this loop and mode.finish
                                            // complete before any onVideo or onError runs.
                                            Catalog catalog = new Catalog(new EventEmitterImpl(), videoAcc_id, videoPolicy_key);
                                            catalog.findVideoByID(videoResp.getVideoId(), new VideoListener() {
                                                @Override
                                                public void onVideo(final Video video) {
                                                    // Picks the smallest MP4 source: each source's
                                                    // "size" property is collected, the list is sorted
                                                    // ascending, and the first source whose size equals
                                                    // the minimum is taken. Sizes [900, 300, 600] sort
                                                    // to [300, 600, 900], so pos becomes 1.
                                                    Map<DeliveryType, SourceCollection> sourceCollections = video.getSourceCollections();
                                                    SourceCollection sourceCollection = sourceCollections.get(DeliveryType.MP4);
                                                    Set<Source> sourceSet = sourceCollection.getSources();
                                                    int count = sourceSet.size();  //get count of set.
                                                    List<Integer> sizeList = new ArrayList<>();
                                                    for (int i = 0; i < count; i++)
                                                        sizeList.add((Integer) ((Source) sourceSet.toArray()[i]).getProperties().get("size"));   //get size of properties.
                                                    Collections.sort(sizeList);
                                                    int pos = 0;
                                                    for (int i = 0; i < sizeList.size(); i++) {   //compare with sizelist.
                                                        if ((Integer) ((Source) sourceSet.toArray()[i]).getProperties().get("size") == sizeList.get(0)) {
                                                            pos = i;
                                                            break;
                                                        }
                                                    }
                                                    String url = ((Source) sourceSet.toArray()[pos]).getUrl();  //add url to urllist.
                                                    // URL and video are appended together, so the two
                                                    // lists stay aligned by index in the order the
                                                    // callbacks arrive, not the order the rows were
                                                    // checked.
                                                    urlList.add(url);
                                                    selectedResponses.add(videoResp);
                                                    // Downloads start when the last expected answer
                                                    // arrives; with three rows selected, the third
                                                    // successful onVideo starts one task covering all
                                                    // three.
                                                    if (selectedSize == urlList.size()) {
                                                        errorVideoList.clear();
                                                        blockLayout.setVisibility(View.GONE);
                                                        VideoDownloadTask(selectedResponses, urlList);
                                                    }
                                                }

                                                // This method is called on an error
                                                @Override
                                                public void onError(String error) {
                                                    blockLayout.setVisibility(View.GONE);
                                                    String mesgError = "";
                                                    if (!error.isEmpty() && error.contains("video_id=")) {
                                                        mesgError = error.split("video_id=")[1];
                                                        errorVideoList.add(mesgError);
                                                    }
                                                    for (int i = 0; i < videoResponseList.size(); i++) {
                                                        if (videoResponseList.get(i).getVideoId().equals(videoResp.getVideoId())) {
                                                            if (!error.isEmpty()) {
                                                                if (getActivity() != null) {
                                                                    errorVideoList.add(mesgError);
                                                                    Toast.makeText(getActivity(), getString(R.string.videoTxt) + " " + videoResponseList.get(i).getName() + " " + getString(R.string.notAvailableInServer), Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                            break;
                                                        }
                                                    }
                                                    if (errorVideoList.size() > 0)
                                                        errorVideoList.clear();
                                                    blockLayout.setVisibility(View.GONE);
                                                    // A failed lookup lowers the expected count so the
                                                    // remaining answers can still trigger the download.
                                                    // With three selected and one failure, selectedSize
                                                    // becomes 2; if two URLs are already in, the task
                                                    // starts here, otherwise the next onVideo reaches
                                                    // the match, and selectedSize 0 starts nothing.
                                                    selectedSize--;
                                                    if (selectedSize > 0 && selectedSize == urlList.size()) {
                                                        errorVideoList.clear();
                                                        VideoDownloadTask(selectedResponses, urlList);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Ends the contextual mode right away, which runs onDestroyActionMode; the
                // downloads themselves start later from the lookup callbacks.
                mode.finish();
                return true;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The adapter hides its per-row views while any row is checked and shows them
                // again once the count drops to zero.
                if (mListView.getCheckedItemCount() > 0)
                    videoExpandableListAdapter.hideView();
                else
                    videoExpandableListAdapter.showView();
                // The title shows the count, for example "3 selected", and the title bar and
                // toolbar are hidden for as long as the mode lasts.
                mode.setTitle(mListView.getCheckedItemCount() + " " + application.getString(R.string.selected));
                LLTitle.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);

                // Here you can do something when items are selected/de-selected,
                // such as update the title in the CAB
                SparseBooleanArray selected = mListView.getCheckedItemPositions();
                int count = selected.size();
                for (int i = 0; i < count; i++) {
                    // Only the entry for the row whose state just changed is processed.
                    // revertingCheck is true while this handler unchecks a row, so the nested
                    // callback that setItemChecked raises skips this block.
                    if (selected.keyAt(i) == position && !revertingCheck) {
                        int key = selected.keyAt(i);
                        long pos = mListView.getExpandableListPosition(key);
                        int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                        int childPosition = ExpandableListView.getPackedPositionChild(pos);
                        // A child position of -1 means a group header was checked, and the
                        // contextual mode is ended instead.
                        if (childPosition != -1) {
                            try {
                                VideoResponse videoResp = videoChildList.get(groupPosition).get(childPosition);
                                if (videoResp.isOnline()) {
                                    // The count already includes the row just checked, so with ten
                                    // rows checked, checking an eleventh makes the count 11, shows
                                    // the limit alert and unchecks that row.
                                    if (mListView.getCheckedItemCount() <= 10)
                                        videoExpandableListAdapter.toggleSelection(position);
                                    else {
                                        showAlert(application.getString(R.string.exceedTheLimit));
                                        if (checked) {
                                            revertingCheck = true;
                                            mListView.setItemChecked(position, false);
                                            revertingCheck = false;
                                        }
                                    }

                                } else {
                                    // Rows not marked online cannot stay checked; the check is
                                    // undone and the already-downloaded toast is shown.
                                    if (checked) {
                                        revertingCheck = true;
                                        mListView.setItemChecked(position, false);
                                        revertingCheck = false;
                                    }
                                    Toast.makeText(getActivity(), R.string.alreadyDownloaded, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else
                            mode.finish();
                    }
                }
            }
        });

        // Each spinner selection, including the one the spinner reports when first laid out,
        // rebuilds the groups from the parsed list.
        mTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setListView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Builds the internal path that a downloaded video is expected at and opens the player with
     * it. Punctuation is stripped by the same rule DownloadData uses, so "Lesson 1: Hello!" maps
     * to downloadvideos/Lesson 1 Hello.mp4.
     */
    private void getVideoFileFromDirectory(VideoResponse videoResponse) {
        File filesDir = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
        if (!filesDir.exists())
            filesDir.mkdirs();
        String fileName = videoResponse.getName();
        try {
            // Keeps only word characters and whitespace. If the name is null the exception is
            // logged and concatenation below writes the text "null" into the path.
            fileName = fileName.replaceAll("[^\\w\\s]", "");
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
            blockLayout.setVisibility(View.GONE);
        }
        String path = filesDir.getAbsolutePath() + "/" + fileName + ".mp4";
        inflateVideoPlayFragment(getActivity(), videoResponse, path);
    }

    /**
     * Opens the video player for the given video.
     */
    private void inflateVideoPlayFragment(Activity activity, VideoResponse videoResponse, String path) {
        try {
            VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
            FragmentTransaction fragmentTransaction;
            // The player opens only when the parsed list is non-empty.
            if (videoResponseList != null && videoResponseList.size() != 0) {
                bundle = new Bundle();
                // The arguments are stored in the bundle field as well, so the Next button can
                // reopen this video later.
                bundle.putSerializable("videoResponse", videoResponse);
                bundle.putString("path", path);
                bundle.putString("mVideoURL", "");
                bundle.putString("topicvideos", "");
                videoPlayFragment.setArguments(bundle);
                fragmentTransaction = activity.getFragmentManager().beginTransaction();
                // The player is added on top of this fragment rather than replacing it, so
                // pressing back returns to the list.
                fragmentTransaction.add(R.id.container_fragment, videoPlayFragment)
                        .addToBackStack("videoResponse").commit();
                // Shown so the Next button can reopen the saved player after the user comes back.
                ivBmNext.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one video by id and, on success, starts a download task for that single video. The
     * callbacks read the videoResp field, which the caller sets first; onError only reports the
     * failure and starts no download.
     */
    private void getVideoUrl(String videoAcc_id, String videoPolicy_key, String id) {
        blockLayout.setVisibility(View.VISIBLE);
        Catalog catalog = new Catalog(new EventEmitterImpl(), videoAcc_id, videoPolicy_key);
        catalog.findVideoByID(id, new VideoListener() {
            @Override
            public void onVideo(final Video video) {
                // Fresh one-item lists per answer, so each call queues exactly one URL.
                final List<String> urlList = new ArrayList<>();
                final List<VideoResponse> videoResponses = new ArrayList<>();
                Map<DeliveryType, SourceCollection> sourceCollections = video.getSourceCollections();
                // Same smallest-size selection as the multi-select path: sort the "size" values
                // and take the first source whose size equals the minimum.
                SourceCollection sourceCollection = sourceCollections.get(DeliveryType.MP4);
                Set<Source> sourceSet = sourceCollection.getSources();
                int count = sourceSet.size();  //get count of set.
                List<Integer> sizeList = new ArrayList<>();
                for (int i = 0; i < count; i++)
                    sizeList.add((Integer) ((Source) sourceSet.toArray()[i]).getProperties().get("size"));   //get size of properties.
                Collections.sort(sizeList);
                int pos = 0;
                for (int i = 0; i < sizeList.size(); i++) {   //compare with sizelist.
                    if ((Integer) ((Source) sourceSet.toArray()[i]).getProperties().get("size") == sizeList.get(0)) {
                        pos = i;
                        break;
                    }
                }
                String url = ((Source) sourceSet.toArray()[pos]).getUrl();  //add url to urllist.
                urlList.add(url);
                videoResponses.add(videoResp);
                errorVideoList.clear();
                blockLayout.setVisibility(View.GONE);
                VideoDownloadTask(videoResponses, urlList);
            }

            // This method is called on an error
            @Override
            public void onError(String error) {
                blockLayout.setVisibility(View.GONE);
                String mesgError = "";
                // The part after "video_id=" is kept only when the error text contains that
                // marker; otherwise mesgError stays empty.
                if (!error.isEmpty() && error.contains("video_id=")) {
                    mesgError = error.split("video_id=")[1];
                    errorVideoList.add(mesgError);
                }
                // Finds the failed video in the parsed list by id so the toast can show its name.
                for (int i = 0; i < videoResponseList.size(); i++) {
                    if (videoResponseList.get(i).getVideoId().equals(videoResp.getVideoId())) {
                        if (!error.isEmpty()) {
                            if (getActivity() != null) {
                                errorVideoList.add(mesgError);
                                Toast.makeText(getActivity(), getString(R.string.videoTxt) + " " + videoResponseList.get(i).getName() + " " + getString(R.string.notAvailableInServer), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    }
                }
                if (errorVideoList.size() > 0)
                    errorVideoList.clear();
                blockLayout.setVisibility(View.GONE);
                Log.w("EXCEPTION", error);
            }
        });
    }

    /**
     * Starts the download only if storage permission is already granted; otherwise a permission
     * request is shown and nothing is queued on this call.
     */
    public void VideoDownloadTask(List<VideoResponse> list, List<String> urlList) {
        if (isRequestPermission()) {
            videoDownloadTask = new VideoDownloadTask(list);
            videoDownloadTask.execute(urlList);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class VideoDownloadTask extends AsyncTask<List<String>, Integer, Void> {
        /**
         * A true entry is added for each failure, so an empty list means no failure was recorded.
         */
        List<Boolean> errorsList = new ArrayList<>();
        List<VideoResponse> videoResponse;

        VideoDownloadTask(List<VideoResponse> videoResponse) {
            this.videoResponse = videoResponse;
            // Runs on the UI thread before execute, so the Cancel button sees only the ids queued
            // by this task.
            requestIdList = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The message is filled in per video by DownloadData; a null number format hides the
            // "x/100" counter and leaves only the percentage bar.
            mLoaderDialog.setMessage("");
            mLoaderDialog.show();
            mLoaderDialog.setProgressNumberFormat(null);
        }

        @Override
        protected final Void doInBackground(List<String>... params) {//download url file.
            // Each URL is queued and then polled until it finishes before the next one is queued,
            // so only one request from this task is active at a time.
            for (int j = 0; j < params[0].size(); j++) {
                if (isCancelled()) {
                    break;
                }
                try {
                    if (application.isNetworkAvailable()) {
                        URL url = new URL(params[0].get(j));
                        Uri uri = Uri.parse(String.valueOf(url));
                        // Written to the field so the broadcast receiver can recognise this
                        // download's completion.
                        downloadId = DownloadData(videoResponse.get(j), uri);
                        requestIdList.add(downloadId);
                        boolean bandwidth = true;
                        // Polls the download's row in DownloadManager until it reports success or
                        // failure, the network drops, or the task is cancelled.
                        while (bandwidth) {
                            if (isCancelled()) {
                                break;
                            }
                            DownloadManager.Query q = new DownloadManager.Query();
                            q.setFilterById(downloadId);
                            Cursor cursor = downloadManager.query(q);
                            try {
                            cursor.moveToFirst();
                            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            if (isCancelled())
                                break;
                            // Losing the network marks a failure and leaves the poll loop; the
                            // next URL then finds no network and stops the whole batch.
                            if (!application.isNetworkAvailable()) {
                                errorsList.add(true);
                                break;
                            } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL)
                                bandwidth = false;
                            else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                                errorsList.add(true);
                                bandwidth = false;
                                // local_uri is a file:// URI, so delete via its path
                                File file = new File(Uri.parse(localUri).getPath());
                                file.delete();
                            }
                            // Widened to long before multiplying: 30,000,000 bytes times 100 is
                            // 3,000,000,000, beyond the int range. 2,500,000 of 10,000,000 bytes
                            // gives 25.
                            publishProgress((int) ((long) bytesDownloaded * 100 / (long) bytesTotal));
                            } finally {
                                // Runs on each poll, including the break paths inside the try.
                                cursor.close();
                            }
                        }
                    } else {
                        // No network before queueing: the failure is recorded and the remaining
                        // URLs are not attempted.
                        errorsList.add(true);
                        break;
                    }
                } catch (Exception e) {
                    // Any exception, such as a malformed URL, records a failure and ends the
                    // batch.
                    e.printStackTrace();
                    errorsList.add(true);
                    break;
                }
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            mLoaderDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void results) {
            mLoaderDialog.setProgress(0);
            mLoaderDialog.dismiss();
            blockLayout.setVisibility(View.GONE);
            LLTitle.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            videoExpandableListAdapter.notifyDataSetChanged();
            // A recorded failure shows a toast chosen by whether the network is up at this moment;
            // an empty failure list shows the completion alert.
            if (!errorsList.isEmpty()) {
                if (!errorsList.contains(true)) {
                    showAlert(application.getString(R.string.downloadComplete));
                } else if (!application.isNetworkAvailable())
                    Toast.makeText(getActivity(), R.string.turnOnInternet, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(), R.string.tryAfterSometime, Toast.LENGTH_LONG).show();
            } else showAlert(application.getString(R.string.downloadComplete));
        }
    }

    /**
     * Queues one video with DownloadManager into the external VERSION2/Videos folder under its
     * punctuation-stripped name and returns the request id, or 0 when the folder does not exist
     * after mkdirs. Called from doInBackground, so the dialog message is posted to the UI thread.
     */
    private long DownloadData(VideoResponse videoResponse, Uri uri) {
        long downloadReference = 0;
        // Create request for android download manager
        final File folder1 = new File(ProfessionalApplication.externalFileDirectory, Configuration.VERSION2);
        if (!folder1.exists()) {
            folder1.mkdirs();
        }
        final File folder = new File(folder1.getAbsolutePath(), "Videos");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (folder.getAbsoluteFile().exists()) {
            String fileName = videoResponse.getName();
            try {
                // Same stripping rule as getVideoFileFromDirectory, so the file copied by the
                // receiver is found under the name the player path uses.
                fileName = fileName.replaceAll("[^\\w\\s]", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String path = folder.getAbsolutePath() + "/" + fileName + ".mp4";
            Uri uri1 = Uri.fromFile(new File(path));
            // Assigned here and read by the polling loop and by the Cancel button, so neither may
            // run before the first enqueue.
            downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request downloadRequest = new DownloadManager.Request(uri);
            downloadRequest.setTitle(videoResponse.getName());
            downloadRequest.setDestinationUri(uri1);
            downloadReference = downloadManager.enqueue(downloadRequest);
            // Dialog views may only be touched on the UI thread, and this method runs on the
            // task's background thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoaderDialog.setMessage(videoResponse.getName());
                }
            });
        }
        return downloadReference;
    }

    /**
     * This method is used to initialize expandable view with video list group
     */
    @SuppressLint("UseSparseArrays")
    private void setListView() {
        // Groups by section or by whole tag string depending on the spinner. With video A tagged
        // "Grammar|Travel" and B tagged "Travel", by section gives Grammar:{A}, Travel:{A, B}; by
        // name gives "Grammar|Travel":{A}, "Travel":{B}.
        String selectedValue = mTopSpinner.getSelectedItem().toString();
        if (videoResponseList != null) {
            if (selectedValue.equals(getString(R.string.by_name))) {
                int i = 0;
                List<String> listOfTitle = new ArrayList<>();
                videoChildList = new HashMap<>();
                for (VideoResponse videoResponse : videoResponseList) {
                    String tags = videoResponse.getTags();
                    // Distinct titles are kept with an exact, case-sensitive check, so "Travel"
                    // and "travel" become separate groups.
                    if (!listOfTitle.contains(tags))
                        listOfTitle.add(tags);
                }
                if (listOfTitle.size() != 0) {
                    // Sorting ignores case, and each group's children keep the order of the parsed
                    // list.
                    Collections.sort(listOfTitle, String.CASE_INSENSITIVE_ORDER);
                    for (String aListOfTitle : listOfTitle) {
                        List<VideoResponse> childList = new ArrayList<>();
                        for (VideoResponse response : videoResponseList) {
                            if (response.getTags().equals(aListOfTitle))
                                childList.add(response);
                        }
                        videoChildList.put(i, childList);
                        i++;
                    }
                }
                // A new adapter is built on each rebuild, and it receives this fragment and
                // blockLayout as well as the titles and children.
                videoExpandableListAdapter = new CustomExpandableListAdapter(getActivity(), listOfTitle, videoChildList, this, false, blockLayout);
                mListView.setAdapter(videoExpandableListAdapter);
            } else if (selectedValue.equals(getString(R.string.by_section))) {
                int i = 0;
                List<String> listOfTitle = new ArrayList<>();
                videoChildList = new HashMap<>();
                if (videoResponseList != null) {

                    for (VideoResponse videoResponse : videoResponseList) {
                        // Videos with null or empty tags add no title, so in this mode they appear
                        // in no group.
                        if (videoResponse.getTags() != null) {
                            if (!videoResponse.getTags().isEmpty()) {
                                // tags separated by '|' become separate titles
                                if (videoResponse.getTags().contains("|")) {
                                    // Guava's Splitter keeps empty pieces, so a tag such as "A||B"
                                    // also yields an empty-string title.
                                    List<String> tagsList = Lists.newArrayList(Splitter.on("|").split(videoResponse.getTags()));
                                    for (String tags : tagsList) {
                                        if (!listOfTitle.contains(tags))
                                            listOfTitle.add(tags);
                                    }
                                } else {
                                    if (!listOfTitle.contains(videoResponse.getTags()))
                                        listOfTitle.add(videoResponse.getTags());
                                }
                            }
                        }
                    }
                    if (listOfTitle.size() != 0) {
                        Collections.sort(listOfTitle, String.CASE_INSENSITIVE_ORDER);
                        for (String aListOfTitle : listOfTitle) {
                            List<VideoResponse> childList = new ArrayList<>();
                            for (VideoResponse response : videoResponseList) {
                                // A tag with no '|' splits into a single piece, so the plain-tag
                                // case is matched by the same test.
                                if (response.getTags() != null && Lists.newArrayList(Splitter.on("|").split(response.getTags())).contains(aListOfTitle))
                                    childList.add(response);
                            }
                            videoChildList.put(i, childList);
                            i++;
                        }
                    }

                    videoExpandableListAdapter = new CustomExpandableListAdapter(getActivity(), listOfTitle, videoChildList, this, true, blockLayout);
                    mListView.setAdapter(videoExpandableListAdapter);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Try-again button on the error page opens the device's Wi-Fi settings.
            case R.id.button1:
                ProfessionalApplication.openWifiSettings();
                break;
            case R.id.button2:
                mErrorPage.setVisibility(View.GONE);
                break;
            case R.id.mIvLcAbout:
                Bundle arg = new Bundle();
                // The argument takes the old value before the field is set, so the first tap
                // passes an empty string and later taps pass "AboutHomeFragment".
                arg.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                // Clearing the player bundle makes the Next button reopen About instead of the
                // last video.
                bundle = null;
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(arg);
                getFragmentManager().beginTransaction().add(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment").addToBackStack("homeFragment1").commit();
                ivBmNext.setVisibility(View.VISIBLE);
                blockLayout.setVisibility(View.GONE);
                break;
            case R.id.mIvBmbPrevious:
                // The contextual mode is closed first so its hidden title bar and toolbar are
                // restored before going back.
                if (mActionMode != null)
                    mActionMode.finish();
                getActivity().onBackPressed();
                break;
            case R.id.mIvBmbNext:
                // A saved player bundle takes precedence; About is reopened only when no player
                // bundle exists and About has been visited.
                if (bundle != null) {
                    VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
                    videoPlayFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.container_fragment, videoPlayFragment)
                            .addToBackStack("videoResponse").commit();
                } else if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHomeFrag = new AboutHomeFragment();
                    aboutHomeFrag.setArguments(bundle); //data being send to AboutHomeFragment
                    getFragmentManager().beginTransaction().add(R.id.container_fragment, aboutHomeFrag, "AboutHomeFragment").addToBackStack("videoFragment").commit();
                }
                break;
        }
    }

    /**
     * Shows a modal message that the user can close only with OK.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false).setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Fills the spinner with the given labels using the platform's simple item and drop-down
     * layouts.
     */
    private void createSpinner(Spinner mSpinner, List<String> spinnerValue) {
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, spinnerValue);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner.setAdapter(dataAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region Life Cycle
    @Override
    public void onAttach(Activity activity) {
        // The title view is read from the activity here, before this fragment's view exists, so
        // the previous screen's title can be restored in onDetach.
        super.onAttach(activity);
        try {
            textView = (TextView) activity.findViewById(R.id.toolbartext);
            parentTitle = textView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        // Puts back the title saved in onAttach and hides the overlay so it is not left showing.
        super.onDetach();
        try {
            textView.setText(parentTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (blockLayout != null)
            blockLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (blockLayout != null)
            blockLayout.setVisibility(View.GONE);
        try {
            textView.setText(R.string.videos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentFilter intentFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        getActivity().registerReceiver(downloadReceiver, intentFilter);
    }

    private boolean isRequestPermission() {
        // Runtime permission checks apply only from API 23; older versions are granted at install,
        // so true is returned.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            final List<String> permissionsNotGranted = new ArrayList<>();
            for (String permission : requiredPermissions) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNotGranted.add(permission);
                }
            }
            if (!permissionsNotGranted.isEmpty()) {
                // Asks for the missing permissions with request code 1 and returns false, so the
                // caller queues nothing this time.
                ActivityCompat.requestPermissions(getActivity(), permissionsNotGranted.toArray(new String[permissionsNotGranted.size()]), 1);
                return false;

            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // A running download is cancelled when the fragment is destroyed, and the failure alert is
        // shown.
        if (videoDownloadTask != null && videoDownloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            videoDownloadTask.cancel(true);
            if (mLoaderDialog != null) {
                mLoaderDialog.dismiss();
                showAlert(application.getString(R.string.downloadFailed));
            }
        }

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the call is wrapped and the exception logged.
        try {
            if (downloadReceiver != null)
                getActivity().unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    //endregion
}
