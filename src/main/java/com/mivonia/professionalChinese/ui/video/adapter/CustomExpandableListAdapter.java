/*
 * Backs an ExpandableListView of video titles and lets each row either download its video or
 * delete the local copy. Group titles come from a list and children from a map keyed by group
 * index. getChildView and getGroupView read both, plus the selectedIds map that long presses fill.
 * A download tap stores the chosen VideoResponse and its id in fields, callVideoKeyApi reads the
 * account id and policy key from StorageUtil, and getVideoUrl asks the Brightcove catalog for the
 * video. Its onVideo callback passes the smallest MP4 source and the thumbnail URL to the
 * fragment's VideoDownloadTask. A delete tap removes the MP4 and thumbnail files and rewrites the
 * stored DownloadedVideoList JSON that getStoredVideoList reads.
 */
package com.mivonia.professionalChinese.ui.video.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.VideoResponse;
import com.mivonia.professionalChinese.services.ConnectionDetector;
import com.mivonia.professionalChinese.ui.video.VideoFragment;
import com.mivonia.professionalChinese.utils.AccessibilityUtils;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Class name:CustomExpandableListAdapter
 * Description: Populates the list of videos
 */

public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    private Context videoAdapterContext;
    private List<String> videoAdapterExpandableListTitle;
    /**
     * Children per group, keyed by group index. getChild and getChildrenCount expect an entry for
     * every index below getGroupCount, because HashMap.get on a missing key returns null and the
     * following call then throws.
     */
    private HashMap<Integer, List<VideoResponse>> videoAdapterExpandableListDetail;
    private StorageUtil videoAdapterStore;
    /**
     * Receives download requests through VideoDownloadTask and is told through
     * updateVideoListinJSFile after a delete.
     */
    private VideoFragment videoAdapterVideoFragment;
    // True while the list is in long press (multi-select) mode
    public boolean videoAdapterIsLongPress = false;
    /**
     * Receives every child row tap and the long press that starts selection mode.
     */
    private VideoFragment.ItemClickListener itemClickListener;
    /**
     * Set by the download button's click handler and read later by the delete dialog and the
     * catalog callbacks. A second tap before those run replaces it, so they act on whichever video
     * is stored when they run.
     */
    private VideoResponse videoAdapterVideoResp;
    /**
     * Id passed to findVideoByID. It is written only on a download tap while online.
     */
    private String videoAdapterVideoid;
    /**
     * Selected child positions per group index, stored as decimal strings such as "3", because
     * getChildView compares them with String.valueOf(expandedListPosition).
     */
    public HashMap<Integer, List<String>> selectedIds;
    //Check whether expandable list loaded with sections or not
    private boolean videoAdapterIsSection = false;

    /**
     * Blocking layout shown over the list while a catalog request runs.
     */
    private RelativeLayout videoAdapterBlockLayout;
    /**
     * The constructor stores the full uiMode, and getGroupView overwrites it with only the
     * night-mode bits.
     */
    private int lastUiMode;
    /**
     * Cleared after group 0 is first drawn, so the group accessibility call runs once per adapter.
     */
    private boolean isFirstTimeAccessibility = true;

    // Constructor for CustomExpandableListAdapter Class
    public CustomExpandableListAdapter(Context context, List<String> expandableListTitle,
                                       HashMap<Integer, List<VideoResponse>> expandableListDetail, VideoFragment fragment, boolean isSection, RelativeLayout progressFragment, VideoFragment.ItemClickListener itemClickListener) {

        this.videoAdapterContext = context;
        selectedIds = new HashMap<>();
        this.videoAdapterExpandableListTitle = expandableListTitle;
        this.videoAdapterExpandableListDetail = expandableListDetail;
        // Storage is obtained with the application context, so it is not tied to the activity
        // passed in.
        this.videoAdapterStore = StorageUtil.getInstance(this.videoAdapterContext.getApplicationContext());
        this.videoAdapterVideoFragment = fragment;
        this.videoAdapterIsSection = isSection;
        this.videoAdapterBlockLayout = progressFragment;
        this.itemClickListener = itemClickListener;
        lastUiMode = videoAdapterContext.getResources().getConfiguration().uiMode;
    }

    /**
     * Both indexes must be in range, or the map lookup or the list lookup fails.
     */
    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.videoAdapterExpandableListDetail.get(listPosition).get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @SuppressLint("SetTextI18n")
    @Override
    //Method used to display the contents of each child row in expandable recycler view
    public View getChildView(final int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Rows are recycled, so convertView may hold another video's row. Text, icon, background,
        // tag, enabled state and listeners are all reset below on every call.
        final VideoResponse videoResponse = (VideoResponse)getChild(listPosition, expandedListPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.videoAdapterContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(layoutInflater!=null) {
                // Inflating with a null root means the row's root layout params are not resolved
                // against the parent.
                convertView = layoutInflater.inflate(R.layout.video_item_row, null);
            }
        }
        if(convertView!=null) {
            TextView expandedListTextView = convertView.findViewById(R.id.mTvVideoName);
            // Storing download or delete button in a variable
            TextView downloadButton = convertView.findViewById(R.id.mIvDownload);
            // The name is parsed as HTML, so markup in it is rendered rather than shown as text.
            expandedListTextView.setText(Html.fromHtml(videoResponse.getName()));
            // isOnline true means the video is not on the device yet, so the button offers
            // download. False means it is stored and offers delete, and a successful delete sets
            // it back to true.
            if(videoResponse.isOnline()){
                downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.download_black, 0);
            }else{
                downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.delete, 0);
            }

            //Highlights the row if it is selected
            if (selectedIds.containsKey(listPosition) && selectedIds.get(listPosition).contains(String.valueOf(expandedListPosition))) {
                convertView.setBackgroundColor(this.videoAdapterContext.getResources().getColor(R.color.colorVideoItemSelectBackground));
            } else {
                convertView.setBackgroundColor(this.videoAdapterContext.getResources().getColor(R.color.colorVideoItemUnSelectBackground));
            }

            // The click handler reads the video from the tag, so a recycled button acts on the
            // video currently bound to it.
            downloadButton.setTag(videoResponse);

            //Checking whether its download option or long press option
            if (videoAdapterIsLongPress) {
                // While selection mode is on, download and delete cannot be started from any row
                // drawn from then on.
                downloadButton.setEnabled(false);
            } else {
                downloadButton.setEnabled(true);
            }

            //Download or delete functionality
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked on every tap. Deleting does not need it.
                    ConnectionDetector connectionDetector = new ConnectionDetector(videoAdapterContext.getApplicationContext());

                    Boolean isInternetPresent = connectionDetector.isConnectingToInternet();
                    // Copied into the shared field because the dialog and the catalog callbacks
                    // run later and read it from there.
                    videoAdapterVideoResp = (VideoResponse) v.getTag();
                    //Checking whether its download or delete
                    if (videoAdapterVideoResp.isOnline()) {
                        if (isInternetPresent) {
                            videoAdapterVideoid = videoAdapterVideoResp.getVideoId();
                            callVideoKeyApi(); // call video key api
                        } else {
                            Toast.makeText(videoAdapterContext, R.string.turnOnInternet, Toast.LENGTH_LONG).show();
                        }
                    } else {

                        //Delete from device
                        new AlertDialog.Builder(videoAdapterContext)
                                .setCancelable(false)
                                .setMessage(videoAdapterContext.getString(R.string.wouldYouLikeToDelete))
                                .setPositiveButton(videoAdapterContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            // Deleting downloaded video in download videos folder
                                            File folder = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
                                            if (!folder.exists()) {
                                                folder.mkdirs();
                                            }
                                            String videoname = null;
                                            try {
                                                // Every character that is neither a word character
                                                // nor whitespace is stripped, so "Lesson 1: Hi!"
                                                // becomes "Lesson 1 Hi". The same rule names the
                                                // .mp4 and the .jpg file.
                                                videoname = videoAdapterVideoResp.getName().replaceAll("[^\\w\\s]", "");

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // If getName threw, videoname stays null and string
                                            // concatenation gives a path ending in "null.mp4".
                                            String path = folder.getAbsolutePath() + "/" + videoname + ".mp4";
                                            File videoFile = new File(path);
                                            List<VideoResponse> details = new ArrayList<>();

                                            // Read before the file check, so the list written back
                                            // below is the current stored one minus this video.
                                            details = getStoredVideoList();
                                            // The video is marked online again, the fragment is
                                            // updated, its stored entry is removed and the list is
                                            // redrawn only when the MP4 exists. A missing file
                                            // leaves all this state unchanged.
                                            if (videoFile.exists()) {
                                                videoFile.delete();
                                                // Video deleted
                                                Toast.makeText(videoAdapterContext, R.string.videoDeleted,Toast.LENGTH_LONG).show();
                                                videoAdapterVideoResp.setIsOnline(true);
                                                videoAdapterVideoFragment.updateVideoListinJSFile();
                                                // Removes every stored entry whose video id matches,
                                                // duplicates included.
                                                details.removeIf(video -> video.getVideoId().equals(videoAdapterVideoResp.getVideoId()));
                                                // Written back under the same key that
                                                // getStoredVideoList parses.
                                                videoAdapterStore.putObject("DownloadedVideoList", details);
                                                // Notifying the adapter that data has changed
                                                notifyDataSetChanged();
                                            }

                                            // Deleting downloaded video image thumbnail in Image thumbnails folder
                                            File imagefolder = new File(ProfessionalApplication.getFilesDirectory(), "imagethumbnails");
                                            if (!imagefolder.exists()) {
                                                imagefolder.mkdirs();
                                            }
                                            String imagename = null;
                                            try {
                                                // The thumbnail is removed whether or not the MP4
                                                // was found, using the same stripped name with .jpg.
                                                imagename = videoAdapterVideoResp.getName().replaceAll("[^\\w\\s]", "");

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            String imagepath = imagefolder.getAbsolutePath() + "/" + imagename + ".jpg";
                                            File imageFile = new File(imagepath);
                                            if (imageFile.exists()) {
                                                imageFile.delete();
                                            }
                                        } catch (Exception e) {
                                            // Any failure is only printed. The dialog closes as
                                            // usual and no message is shown.
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(videoAdapterContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    }
                }
            });

        }

        // A long press starts selection mode only for a video not yet downloaded and only while
        // the mode is off. Later long presses during the mode change nothing.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //Perform a long click if the item is online, else show a toast message
                if (videoResponse.isOnline()) {
                    if (!videoAdapterIsLongPress) {
                        v.setBackgroundColor(videoAdapterContext.getResources().getColor(R.color.colorVideoItemSelectBackground));
                        // Adds this child's index as a string to its group's list, creating the
                        // list the first time the group gets a selection.
                        if (selectedIds.containsKey(listPosition)) {
                            selectedIds.get(listPosition).add(String.valueOf(expandedListPosition));
                        } else {
                            List<String> positionItems = new ArrayList<>();
                            if (selectedIds.get(listPosition) != null) {
                                positionItems = selectedIds.get(listPosition);
                            }
                            positionItems.add(String.valueOf(expandedListPosition));
                            selectedIds.put(listPosition, positionItems);
                        }
                        // Set before the listener is told, so rows redrawn from now on disable
                        // their download button.
                        videoAdapterIsLongPress = true;
                        // Called once per entry into selection mode, not for each later selection.
                        itemClickListener.onChildLongClick();
                    }

                } else {
                    Toast.makeText(videoAdapterContext, R.string.alreadyDownloaded, Toast.LENGTH_LONG).show();
                }
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });
        // Forwarding child row clicks to the listener
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions are passed raw. Any change to selection on a tap is up to the
                // listener.
                itemClickListener.onChildClick(v, listPosition, expandedListPosition);
            }
        });

        // Runs on every bind of a group's first child, not once.
        if (expandedListPosition == 0) {
            AccessibilityUtils.performAccessibility(convertView);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // Also used by getGroupView to decide whether an expanded group shows the expand arrow.
        return this.videoAdapterExpandableListDetail.get(listPosition).size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.videoAdapterExpandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        // The title list sets the group count, so the detail map needs one entry for each title
        // index.
        return this.videoAdapterExpandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    //Method used to display the contents of each parent row in expandable recycler view
    public View getGroupView(final int listPosition, final boolean isExpanded,
                             View convertView, final ViewGroup parent) {
        // Titles are cast to String, so the title list must hold only strings.
        final String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.videoAdapterContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(layoutInflater!=null) {
                convertView = layoutInflater.inflate(R.layout.list_group, null);
            }
        }
        if(convertView!=null) {
            TextView listTitleTextView = convertView.findViewById(R.id.lblListHeader);
            LinearLayout linearYellow = convertView.findViewById(R.id.linear_header);
            listTitleTextView.setText(listTitle);
            int count = getChildrenCount(listPosition);
            // Masks uiMode down to its night bits, so the comparison below holds only when the
            // system is in night mode.
            lastUiMode = videoAdapterContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // Checking for night mode and changing the background color
            if (lastUiMode == Configuration.UI_MODE_NIGHT_YES && !videoAdapterIsSection) {
                linearYellow.setBackgroundColor(videoAdapterContext.getResources().getColor(R.color.bottomBarColor));
            }

            // Checking whether the expandable list has section or not
            if (videoAdapterIsSection) {
                // Checking whether the group is expanded or collapsed
                if (isExpanded && count > 0) {
                    listTitleTextView.setTextColor(convertView.getContext().getResources().getColor(R.color.colorHighlightSelectText));
                    listTitleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0); // Change arrow
                    AccessibilityUtils.setAccessibilityExpandOrCollapse(listTitleTextView, listTitle, true);
                } else {
                    listTitleTextView.setTextColor(convertView.getContext().getResources().getColor(R.color.colorHighlightUnSelectText));
                    listTitleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
                    AccessibilityUtils.setAccessibilityExpandOrCollapse(listTitleTextView, listTitle, false);
                }
            } else {
                ((ExpandableListView) parent).expandGroup(listPosition);
                listTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

        }
        // Only the first time group 0 is drawn.
        if (isFirstTimeAccessibility && listPosition == 0) {
            isFirstTimeAccessibility = false;
            AccessibilityUtils.performAccessibility(convertView);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions and change when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    // Disabling long press option
    public void hideView() {
        // Turns the selection flag on, so rows drawn afterwards disable their download button and
        // further long presses are ignored. selectedIds is not touched.
        videoAdapterIsLongPress = true;
    }

    // Displaying long press option
    public void showView() {
        // Turns the selection flag off without clearing selectedIds, so highlighted rows stay
        // highlighted until that map is cleared.
        videoAdapterIsLongPress = false;
    }

    // Calling video key api
    private void callVideoKeyApi() {
        // The blocking layout stays visible during the catalog request. onError hides it, and
        // onVideo hides it only when the video has no MP4 renditions.
        videoAdapterBlockLayout.setVisibility(View.VISIBLE);
        // Both values are read from storage on each call, so the retry from onError uses whatever
        // is stored at that moment.
        getVideoUrl(videoAdapterStore.getString("videoAccId"), videoAdapterStore.getString("videoPolicyKey"));
    }

    // Fetching video information from the Brightcove catalog
    private void getVideoUrl(final String accountId, final String policyKey) {
        // Each request gets its own emitter and Catalog built from the values passed in.
        EventEmitter eventEmitter = new EventEmitterImpl();
        Catalog catalog = new Catalog(eventEmitter, accountId, policyKey);
        // Uses the id stored when the download button was tapped.
        catalog.findVideoByID(videoAdapterVideoid, new VideoListener() {
            //videoAdapterVideo instance is called back here.
            @Override
            public void onVideo(Video video) {
                //Check for the available formats available for the video.
                SourceCollection sourceCollection = video.getSourceCollections().get(DeliveryType.MP4);
                if (sourceCollection == null) {
                    videoAdapterBlockLayout.setVisibility(View.GONE);
                    return;
                }
                Set<Source> sources = sourceCollection.getSources();
                final int sourceCount = sources.size();
                List<Integer> values = new ArrayList<>();
                //Add source file size to values list
                for (int i = 0; i < sourceCount; i++) {
                    values.add((Integer) ((Source) sources.toArray()[i]).getProperties().get("size"));
                }
                // After sorting, values.get(0) is the smallest size. The loop below then finds the
                // index of the source holding it.
                Collections.sort(values);
                int pos = 0;
                // smallest file
                for (int i = 0; i < values.size(); i++) {
                    if ((Integer) ((Source) sources.toArray()[i]).getProperties().get("size") == values.get(0)) {
                        pos = i;
                        break;
                    }
                }
                String av = ((Source) sources.toArray()[pos]).getUrl();
                String finalVideoUrl = av.startsWith("https") ? av : "https" + av.substring(4);

                String thumbnail = video.getProperties().get("stillImageUri").toString();
                // The still image URL gets the same http to https rewrite as the video URL.
                String finalThumbUrl = thumbnail.startsWith("https") ? thumbnail : "https" + thumbnail.substring(4);
                List<String> videoUrl = new ArrayList<>();
                List<String> thumbUrl = new ArrayList<>();
                videoUrl.add(finalVideoUrl);
                thumbUrl.add(finalThumbUrl);
                // Single-element lists, one video with its URL and thumbnail at index 0.
                List<VideoResponse> videos = new ArrayList<>();
                videos.add(videoAdapterVideoResp);
                videoAdapterVideoFragment.VideoDownloadTask(videos, videoUrl, thumbUrl);
            }

            @Override
            public void onError(String error) {
                try {
                    videoAdapterBlockLayout.setVisibility(View.GONE);
                    if (error.contains("No data")) {
                        Context videoError = videoAdapterContext;
                    }
                    // On a "missing" or "invalid" error, the stored account id and policy key are
                    // cleared. The request is then repeated once with the values now in storage.
                    if (error.contains("missing") || error.contains("invalid")) {
                        videoAdapterStore.setString("videoAccId", "");
                        videoAdapterStore.setString("videoPolicyKey", "");
                        // A request made with both values empty does not retry, which also ends
                        // the retry chain.
                        if (!TextUtils.isEmpty(accountId) || !TextUtils.isEmpty(policyKey)) {
                            callVideoKeyApi();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Parses the JSON stored under DownloadedVideoList. When nothing is stored, Gson returns null
     * and an empty list is used instead, so callers can always modify the result.
     */
    private List<VideoResponse> getStoredVideoList() {
        List<VideoResponse> details;
        // Checking whether video details are present in shared preferences or not
        Type type = new TypeToken<List<VideoResponse>>() {
        }.getType();
        Gson gson = new Gson();
        details = gson.fromJson(videoAdapterStore.getString("DownloadedVideoList"), type);
        if (details == null) {
            details = new ArrayList<>();
        }
        return details;
    }
}
