/*
 * Feeds an expandable list of video groups, each child a VideoResponse row with a name and an
 * action button whose icon and click behavior depend on whether the video is online or already
 * stored. When an online video's button is tapped and a connection is present, a blocking layout
 * is shown and the stored account and policy keys are read. The Brightcove catalog is then asked
 * for the video, and the MP4 source with the smallest size is handed, with the item, to the
 * fragment's VideoDownloadTask. A stored video's button asks for confirmation, deletes its mp4
 * file from the downloadvideos folder and marks the item online again. hideView and showView
 * switch the buttons off and on, and a sparse array records selected positions.
 */
package com.mivonia.professionalChinese.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.VideoResponse;
import com.mivonia.professionalChinese.services.ConnectionDetector;
import com.mivonia.professionalChinese.ui.VideoFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * This Adapter is used to display the list of items dynamically in child list
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    //Initialization
    private boolean videoAdapterIsLongPress = false;
    /**
     * Chooses the header mode in getGroupView: true gives a color and icon that depend on state,
     * false forces each drawn group open.
     */
    private boolean videoAdapterIsSection = false;
    private List<String> videoAdapterExpandableListTitle;
    private Context videoAdapterContext;
    private HashMap<Integer, List<VideoResponse>> videoAdapterExpandableListDetail;
    /**
     * Positions marked by toggleSelection; only true entries are kept, because deselecting deletes
     * the key.
     */
    private SparseBooleanArray videoAdapterSelectedItemsIds;
    /**
     * Made visible when a catalog lookup starts, and hidden when the lookup finds no MP4 sources
     * or reports an error.
     */
    private RelativeLayout videoAdapterBlockLayout;
    /**
     * Id of the most recently tapped online video; it is set before callVideoKeyApi so that
     * getVideoUrl can read it.
     */
    private String videoAdapterVideoid;
    private StorageUtil videoAdapterStore;
    private VideoFragment videoAdapterVideoFragment;
    /**
     * The item whose button was tapped most recently. The delete dialog and the catalog callback
     * read this field rather than the row, so they act on whichever item was tapped last.
     */
    private VideoResponse videoAdapterVideoResp;


    //Constructor
    public CustomExpandableListAdapter(Context context, List<String> expandableListTitle,
                                       HashMap<Integer, List<VideoResponse>> expandableListDetail,
                                       VideoFragment fragment,
                                       boolean isSection,
                                       RelativeLayout BlockLayout) {
        this.videoAdapterContext = context;
        this.videoAdapterSelectedItemsIds = new SparseBooleanArray();
        this.videoAdapterExpandableListTitle = expandableListTitle;
        this.videoAdapterExpandableListDetail = expandableListDetail;
        // The storage helper is built from the application context and later supplies the video
        // account and policy keys.
        this.videoAdapterStore = StorageUtil.getInstance(videoAdapterContext.getApplicationContext());
        this.videoAdapterVideoFragment = fragment;
        this.videoAdapterIsSection = isSection;
        this.videoAdapterBlockLayout = BlockLayout;
    }

    @Override
    public Object getChild(int groupPosition, int childPosTition) {
        // Reads the group's child list from the map by position, then takes the item at the given
        // index; the map keys must match header positions.
        return this.videoAdapterExpandableListDetail.get(groupPosition).get(childPosTition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        VideoResponse videoResponse = (VideoResponse) getChild(groupPosition, childPosition);
        View view = convertView;
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.videoAdapterContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (infalInflater != null) {
                // If the inflater is null, no view is built and this method returns null.
                view = infalInflater.inflate(R.layout.video_item_row, null);
            }
        }

        if (view != null) {
            TextView txtListChild = (TextView) view
                    .findViewById(R.id.mTvVideoName);

            TextView mIvDownload = (TextView) view
                    .findViewById(R.id.mIvDownload);

            txtListChild.setText(Html.fromHtml(videoResponse.getName()));
            // The icon shows what the button will do: download for an online item, delete for an
            // item already stored.
            if (videoResponse.isOnline()) {
                mIvDownload.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.download_black, 0);
            } else {
                mIvDownload.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.delete, 0);
            }
            // The item is kept on the button's tag, and the click listener reads it from the
            // clicked view at tap time.
            mIvDownload.setTag(videoResponse);

            // This plain name replaces the HTML-rendered text set above, so the row shows the raw
            // string.
            txtListChild.setText(videoResponse.getName());

            // While long-press mode is on, the button is disabled on each bind, which blocks both
            // download and delete.
            if (videoAdapterIsLongPress) {
                mIvDownload.setEnabled(false);
            } else {
                mIvDownload.setEnabled(true);
            }

            // A new listener is attached on every bind and replaces the one the recycled view held
            // before.
            mIvDownload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Connectivity is checked at tap time, not at bind time.
                    ConnectionDetector cd = new ConnectionDetector(
                            videoAdapterContext.getApplicationContext());
                    Boolean isInternetPresent = cd.isConnectingToInternet();

                    videoAdapterVideoResp = (VideoResponse) v.getTag();

                    // Online items start a download, and only when a connection is present; stored
                    // items go to the delete confirmation instead.
                    if (videoAdapterVideoResp.isOnline()) {
                        if (isInternetPresent) {
                            videoAdapterVideoid = videoAdapterVideoResp.getVideoId();
                            callVideoKeyApi();
                        } else {
                            Toast.makeText(videoAdapterContext, R.string.turnOnInternet, Toast.LENGTH_LONG).show();
                        }

                    } else {

                        new AlertDialog.Builder(videoAdapterContext)
                                .setCancelable(false)
                                .setMessage(videoAdapterContext.getString(R.string.wouldYouLikeToDelete))
                                .setPositiveButton(videoAdapterContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {

                                            // Makes sure the downloadvideos folder exists under
                                            // the app files directory before the file path is
                                            // built from it.
                                            File videoDir = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
                                            if (!videoDir.exists()) {
                                                videoDir.mkdirs();
                                            }
                                            String mName = null;
                                            try {
                                                // Removes every character that is neither a word
                                                // character nor whitespace, so "Lesson 1: Hello!"
                                                // becomes "Lesson 1 Hello" and the file "Lesson 1
                                                // Hello.mp4". If getName throws, mName stays null
                                                // and the path ends in "null.mp4".
                                                mName = videoAdapterVideoResp.getName().replaceAll("[^\\w\\s]", "");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            String mPath = videoDir.getAbsolutePath() + "/" + mName + ".mp4";
                                            File videoFile = new File(mPath);
                                            // Only an existing file leads to the toast and the
                                            // switch back to online; if the file is missing,
                                            // nothing changes.
                                            if (videoFile.exists()) {
                                                videoFile.delete();
                                                Toast.makeText(videoAdapterContext, R.string.videoDeleted, Toast.LENGTH_LONG).show();
                                                videoAdapterVideoResp.setIsOnline(true);
                                                // The redraw rebinds the row, which now shows the
                                                // download icon for this item.
                                                notifyDataSetChanged();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                })
                                .setNegativeButton(videoAdapterContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                }).show();

                    }
                }
            });

        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.videoAdapterExpandableListDetail.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.videoAdapterExpandableListTitle.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.videoAdapterExpandableListTitle.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        final String headerTitle = (String) getGroup(groupPosition);
        View view = convertView;

        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.videoAdapterContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (infalInflater != null) {
                view = infalInflater.inflate(R.layout.list_group, null);
            }
        }

        if (view != null) {
            TextView lblListHeader = (TextView) view
                    .findViewById(R.id.lblListHeader);
            lblListHeader.setText(headerTitle);
            int count = getChildrenCount(groupPosition);

            if (videoAdapterIsSection) {
                if (isExpanded && count > 0) {
                    lblListHeader.setTextColor(Color.parseColor("#0076a3"));
                    lblListHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);

                } else {
                    lblListHeader.setTextColor(Color.parseColor("#727577"));
                    lblListHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);

                }
            } else {
                ExpandableListView mExpandableListView = (ExpandableListView) parent;
                mExpandableListView.expandGroup(groupPosition);
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //To select the item
    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for an absent key, so an unselected position
        // becomes selected and a selected one is removed.
        selectView(position, !videoAdapterSelectedItemsIds.get(position));
    }

    //To disable the video download button
    public void hideView() {
        // Takes effect only on the next bind; rows already on screen keep their button state until
        // the list redraws.
        videoAdapterIsLongPress = true;
    }

    //To enable the video download button
    public void showView() {
        videoAdapterIsLongPress = false;
    }

    //To select the item
    private void selectView(int position, boolean value) {
        try {
            if (value) {
                videoAdapterSelectedItemsIds.put(position, value);
            } else {
                videoAdapterSelectedItemsIds.delete(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Redraws the list even when put or delete throws.
        notifyDataSetChanged();
    }

    //Call video key
    private void callVideoKeyApi() {
        // The blocking layout goes up before the lookup starts and stays up until the callback
        // hides it.
        videoAdapterBlockLayout.setVisibility(View.VISIBLE);
        // Keys are read again from storage on every call, so a retry after they are cleared reads
        // the blank values.
        String Videoakey = videoAdapterStore.getString("videoAccId");
        String videoPkey = videoAdapterStore.getString("videoPolicyKey");
        getVideoUrl(Videoakey, videoPkey);
    }

    //Get video url
    private void getVideoUrl(String Videoakey, String videoPkey) {

        EventEmitter eventEmitter = new EventEmitterImpl();
        Catalog catalog = new Catalog(eventEmitter, Videoakey, videoPkey);
        catalog.findVideoByID(videoAdapterVideoid, new VideoListener() {
            @Override
            public void onVideo(Video video) {
                // Only MP4 sources are used; if there are none, the blocking layout is hidden and
                // no download starts.
                SourceCollection collection = video.getSourceCollections().get(DeliveryType.MP4);
                if (collection == null) {
                    videoAdapterBlockLayout.setVisibility(View.GONE);
                    return;
                }
                Set<Source> sources = collection.getSources();
                int size = sources.size();

                int position = 0;
                List<Integer> sizes = new ArrayList<>();

                // Collects each source's size property; the cast to int needs the property to be
                // an Integer.
                for (int i = 0; i < size; i++) {
                    int videoSize = (int) ((Source) sources.toArray()[i])
                            .getProperties().get("size");
                    sizes.add(videoSize);

                }
                // After sorting, sizes.get(0) is the smallest, and the loop below stops at the
                // first source in the set's iteration order with that size. Example: sizes 900,
                // 300 and 600 sort to 300, 600, 900, and the loop stops at index 1.
                Collections.sort(sizes);
                for (int i = 0; i < sizes.size(); i++) {

                    int vSize = (int) ((Source) sources.toArray()[i])
                            .getProperties().get("size");
                    if (vSize == sizes.get(0)) {
                        position = i;
                        break;
                    }
                }

                // toArray is called again here, so the chosen index depends on the set giving the
                // same order every time.
                String videoUrl = ((Source) sources.toArray()[position]).getUrl();

                List<String> urls = new ArrayList<>();
                urls.add(videoUrl);

                // The item and its chosen URL sit at the same index in two single-element lists.
                List<VideoResponse> mListOfSections = new ArrayList<>();
                mListOfSections.add(videoAdapterVideoResp);
                videoAdapterVideoFragment.VideoDownloadTask(mListOfSections, urls);

            }

            @Override
            public void onError(String error) {
                try {
                    // Every error hides the blocking layout first.
                    videoAdapterBlockLayout.setVisibility(View.GONE);

                    if (error.contains("No data")) {
                    }

                    // On a "missing" or "invalid" error, both stored keys are cleared and the
                    // lookup starts again, which shows the blocking layout once more. Every such
                    // error triggers another try only while keys were still stored.
                    if (error.contains("missing") || error.contains("invalid")) {
                        // hadKeys is computed before the keys are blanked. Example: stored keys
                        // fail with an "invalid" error, so hadKeys is true, both keys are blanked
                        // and the lookup runs again with the blank values; if that lookup fails
                        // the same way, hadKeys is false and no further lookup starts.
                        boolean hadKeys = !"".equals(videoAdapterStore.getString("videoAccId"))
                                || !"".equals(videoAdapterStore.getString("videoPolicyKey"));
                        videoAdapterStore.setString("videoAccId", "");
                        videoAdapterStore.setString("videoPolicyKey", "");
                        if (hadKeys) {
                            callVideoKeyApi();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

//Class Ended
