/*
 * Lists videos saved on the device, read from a JSON string stored under the key
 * DownloadedVideoList in StorageUtil and sorted by download count, highest first. onCreateView
 * binds the views, loads that list into a DownloadVideoAdapter and wires row taps. A tap opens a
 * VideoPlayFragment over this one, passing the local .mp4 path. The adapter reports delete
 * requests through onDelete, which asks for confirmation, then removes the video file, its
 * thumbnail and its list entry, and saves the list again. storedVideoList and the adapter share
 * one list object, so a position means the same item in both.
 */
package com.mivonia.professionalChinese.ui.video;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.VideoResponse;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.video.adapter.DownloadVideoAdapter;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadedVideo extends Fragment implements View.OnClickListener,DownloadVideoAdapter.OnVideoDeleteListener, TextSizeChange {

    /**
     * Root of the inflated layout, kept so updateTextSize can resize the text views inside it.
     */
    View view;
    ImageView DownloadVideosAbout;
    ImageView DownloadVideosNext;
    ImageView DownloadVideosPrevious;
    static ListView mLvDownloadVideo;
    TextView textView;
    TextView noDownloadedVideos;
    private StorageUtil downloadStore;

    private DownloadVideoAdapter downloadVideoAdapter;
    /**
     * Parsed from storage and, after getDownloadedVideoList, the very list the adapter shows;
     * deleteVideo removes entries from it by adapter position.
     */
    private List<VideoResponse> storedVideoList;
    private List<VideoResponse> videoResponseListtemp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.dowloaded_videos_list, container, false);

        mLvDownloadVideo = view.findViewById(R.id.downloadvideolist);
        DownloadVideosAbout = view.findViewById(R.id.mIvLcAbout);
        DownloadVideosNext = view.findViewById(R.id.mIvBmbNext);
        DownloadVideosPrevious = view.findViewById(R.id.mIvBmbPrevious);
        downloadStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        // The toolbar title view is looked up in the activity, not in this fragment's layout.
        textView = getActivity().findViewById(R.id.toolbartext);
        textView.setText(R.string.downloadedVideo);
        textView.setContentDescription(getString(R.string.downloadedVideo) + getString(R.string.header));
        noDownloadedVideos = view.findViewById(R.id.noVideosText);
        DownloadVideosAbout.setOnClickListener(this);
        DownloadVideosNext.setOnClickListener(this);
        DownloadVideosPrevious.setOnClickListener(this);
        // Must run after the views and downloadStore are assigned, since loading reads the store
        // and toggles the list and empty-message views.
        getDownloadedVideoList();
        setOnClickListener();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar belongs to the activity, so its title and spoken description are set again
        // on each resume, such as when back returns here from a fragment this one added.
        textView = getActivity().findViewById(R.id.toolbartext);
        textView.setText(R.string.downloadedVideo);
        textView.setContentDescription(getString(R.string.downloadedVideo) + getString(R.string.header));
    }

    private void getDownloadedVideoList() {
        videoResponseListtemp = new ArrayList<>();
        storedVideoList = getStoredVideoList();
        try {
            // The list is written back exactly as read, before the sort below, so this save does
            // not change the stored order.
            downloadStore.putObject("DownloadedVideoList", storedVideoList);

            // A null result, meaning nothing was stored, and an empty list both show the empty
            // message instead of the list.
            if(storedVideoList != null && !storedVideoList.isEmpty()){
                noDownloadedVideos.setVisibility(View.GONE);
                mLvDownloadVideo.setVisibility(View.VISIBLE);
                Comparator<VideoResponse> comparator = new Comparator<VideoResponse>() {
                    public int compare(VideoResponse o1, VideoResponse o2) {
                        // Ascending by download count; the reverse below makes it highest first,
                        // e.g. counts 3, 1, 2 sort to 1, 2, 3 and are shown as 3, 2, 1.
                        return Integer.compare(o1.getDownloadCount(), o2.getDownloadCount());
                    }
                };

                Collections.sort(storedVideoList,comparator);

                List<VideoResponse> videos = new ArrayList<VideoResponse>();
                // This discards the new list and aliases storedVideoList, so the reverse and the
                // adapter both work on storedVideoList itself.
                videos = storedVideoList;
                Collections.reverse(videos);
                downloadVideoAdapter = new DownloadVideoAdapter(getActivity(),videos,this);
                mLvDownloadVideo.setAdapter(downloadVideoAdapter);
                downloadVideoAdapter.notifyDataSetChanged();
            }else {
                noDownloadedVideos.setVisibility(View.VISIBLE);
                mLvDownloadVideo.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private List<VideoResponse> getStoredVideoList() {
        // Gson needs the TypeToken to keep the generic element type; given a null JSON string it
        // returns null, which the caller treats as no downloads.
        Type type = new TypeToken<List<VideoResponse>>() {
        }.getType();
        return new Gson().fromJson(
                downloadStore.getString("DownloadedVideoList"), type);
    }
    private void setOnClickListener() {
        mLvDownloadVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String videoName = ((VideoResponse) downloadVideoAdapter.getItem(position)).getName();
                    Bundle bundle = new Bundle();
                    // passing storage path to videoplayfragment to play video from offline

                    File folder = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
                    // Created if absent so the path below can be built even before anything was
                    // saved there.
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    VideoResponse videoResponse = (VideoResponse) downloadVideoAdapter.getItem(position);

                    // stripping special characters to get the stored file name
                    try {
                        // Removes every character that is neither a word character nor whitespace,
                        // to match the stored file name, e.g. "Lesson 1: Hello!" becomes "Lesson 1
                        // Hello", giving downloadvideos/Lesson 1 Hello.mp4.
                        videoName = videoName.replaceAll("[^\\w\\s]", "");
                    }catch (Exception e){
                        Log.w("EXCEPTION" , e);
                    }

                    // Arguments are filled only when the list has entries; the local path goes
                    // with an empty mVideoURL and topicvideos.
                    if (storedVideoList != null && storedVideoList.size() != 0) {
                        bundle.putSerializable("videoResponse", videoResponse);
                        bundle.putString("path", (folder.getAbsolutePath() + "/" + videoName + ".mp4"));
                        bundle.putString("mVideoURL", "");
                        bundle.putString("topicvideos", "");
                    }

                    VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
                    videoPlayFragment.setArguments(bundle);
                    // The player is added on top rather than replacing this fragment, so the
                    // list's rows are hidden from accessibility services while it is covered.
                    mLvDownloadVideo.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    // Back-stack name DownloadedVideo lets back pop the player and return to this
                    // list.
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, videoPlayFragment).addToBackStack("DownloadedVideo").commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Deletion runs only if the user taps yes; no just closes the dialog.
     */
    private void showDeleteConfirmationDialog(VideoResponse video, int position) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.wouldYouLikeToDelete))
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> deleteVideo(video, position))
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }
    private void deleteVideo(VideoResponse video, int position) {
        try {
            // get path for the videos downloaded from server
            File folder = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Same name filtering as the tap handler, so the deleted path matches the one the
            // player was given.
            String filteredVideoName = video.getName().replaceAll("[^\\w\\s]", "");
            String videoPath = folder.getAbsolutePath() + "/" + filteredVideoName + ".mp4";

            File videoFile = new File(videoPath);
            if (videoFile.exists()) {
                // The toast appears only when a file actually existed; the list entry is removed
                // either way.
                videoFile.delete();
                Toast.makeText(getActivity(), R.string.videoDeleted, Toast.LENGTH_LONG).show();
            }
            video.setIsOnline(true);

            // position comes from the adapter, which shows storedVideoList itself, so it indexes
            // the same item here; saving right after makes the removal survive a reload.
            storedVideoList.remove(position);
            downloadStore.putObject("DownloadedVideoList", storedVideoList);
            downloadVideoAdapter.notifyDataSetChanged();

            downloadVideoAdapter.notifyDataSetChanged();

            //deleting thumbnail if any
            File thumbnailDir = new File(ProfessionalApplication.getFilesDirectory(), "imagethumbnails");
            if (!thumbnailDir.exists()) {
                thumbnailDir.mkdirs();
            }
            String thumbnailPath = thumbnailDir.getAbsolutePath() + "/" + filteredVideoName + ".jpg";
            File thumbnailFile = new File(thumbnailPath);
            if (thumbnailFile.exists()) {
                thumbnailFile.delete();
            }

            // After the last video is deleted, the view switches back to the empty message.
            if (storedVideoList == null || storedVideoList.isEmpty()) {
                noDownloadedVideos.setVisibility(View.VISIBLE);
                mLvDownloadVideo.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // A failure is only logged; steps already done, such as the file delete or list
            // removal, are not undone.
            Log.e("EXCEPTION", "Error deleting video", e);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The next button has no action on this screen.
        if (viewId == R.id.mIvBmbNext) {
            // nothing to do
        } else if (viewId == R.id.mIvBmbPrevious) {
            getActivity().onBackPressed();
        } else if (viewId == R.id.mIvLcAbout) {
            Bundle bundle1 = new Bundle();
            bundle1.putString("nextFragment", "AboutHomeFragment");
            AboutHomeFragment aboutFragment = new AboutHomeFragment();
            aboutFragment.setArguments(bundle1);
            // The about screen is added on top with nextFragment set to AboutHomeFragment and
            // back-stack name DownloadedVideo, so back returns here.
            getFragmentManager().beginTransaction().add(R.id.container_fragment, aboutFragment, "AboutHomeFragment").addToBackStack("DownloadedVideo").commit();
        }
    }

    @Override
    public void onDelete(VideoResponse video, int position) {
        // Called by the adapter; nothing is deleted until the dialog is confirmed.
        showDeleteConfirmationDialog(video, position);
    }

    @Override
    public void updateTextSize() {
        // Applies sizes to the views under the root kept from onCreateView, so it needs that
        // method to have run first.
        TextViewUiHandler viewUiHandler = new TextViewUiHandler();
        viewUiHandler.updateTextViewSizes(view);
    }
}
