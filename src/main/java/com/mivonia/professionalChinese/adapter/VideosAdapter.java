/*
 * Lists VideoResponse items, each row with a name and one action button whose icon and click
 * depend on isOnline: online items start a download, while items with a local copy offer to delete
 * the .mp4 file. A download click stores the clicked item in videoResp and its id in videoid.
 * callVideoKeyApi then takes the account id and policy key from StorageUtil, or fetches and caches
 * them over REST. getVideoUrl then asks a Brightcove Catalog for the video and hands the smallest
 * MP4 source to the VideoFragment's download task. A SparseBooleanArray keyed by position tracks
 * multi-selection, and isLongPress disables every row's button.
 */
package com.mivonia.professionalChinese.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.VideoResponse;
import com.mivonia.professionalChinese.model.VideokeyResponse;
import com.mivonia.professionalChinese.services.ConnectionDetector;
import com.mivonia.professionalChinese.services.RetrofitRestClient;
import com.mivonia.professionalChinese.ui.VideoFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VideosAdapter extends ArrayAdapter<VideoResponse> {

    private List<VideoResponse> itemList;
    private Activity mContext;
    private LayoutInflater inflater;
    private VideoFragment videoFragment;
    /**
     * Item whose button was clicked last; the delete dialog and the catalog callbacks read it
     * later, so a second click before they finish replaces it.
     */
    private VideoResponse videoResp;
    /**
     * While true, getView disables the button in every row it binds.
     */
    private boolean isLongPress = false;
    private RelativeLayout blockLayout;
    /**
     * Holds only selected positions, mapped to true; deselected positions are removed rather than
     * stored as false.
     */
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();
    /**
     * Overwritten by each getView call; the click handler reads the button's tag instead, so it
     * acts on its own row's item.
     */
    private VideoResponse videoResponse;
    private StorageUtil mStore;
    /**
     * Id of the clicked video; getVideoUrl reads it asynchronously after callVideoKeyApi.
     */
    private String videoid;

    public VideosAdapter(Activity context, int textViewResourceId,
                         VideoFragment videoFragment, List<VideoResponse> list, RelativeLayout blockLayout) {
        super(context, textViewResourceId, list);
        this.itemList = list;
        mContext = context;
        this.videoFragment = videoFragment;
        this.blockLayout = blockLayout;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Store for the cached video account id and policy key that callVideoKeyApi reads and
        // writes.
        mStore = StorageUtil.getInstance(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        if (itemList != null) {
            return itemList.size();
        }
        return 0;
    }

    public void clearSelectedItem() {
        mSelectedItemsIds.clear();
    }

    public void removeParticularItem(int position) {
        // Unlike selectView, this does not call notifyDataSetChanged, so the row keeps its look
        // until the next redraw.
        mSelectedItemsIds.delete(position);
    }

    public void toggleSelection(int position) {
        // get returns false for a missing key, so an unselected position becomes selected and a
        // selected one is removed.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void hideView() {
        // Neither this nor showView triggers a redraw; rows take the new enabled state the next
        // time they are bound.
        isLongPress = true;
    }

    public void showView() {
        isLongPress = false;
    }

    public void selectView(int position, boolean value) {
        try {
            // Selected positions are put as true and deselected ones deleted; the redraw below
            // then reflects the change in every visible row.
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    /**
     * Getter for the selectedIds
     *
     * @return -> SparseBooleanArray
     */
    public SparseBooleanArray getSelectedIds() {
        // Returns the live array, so changes made by the caller change the adapter's selection
        // too.
        return mSelectedItemsIds;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.video_item_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.entireLayout = (RelativeLayout) view.findViewById(R.id.entireLayout);
            viewHolder.mTvVideoName = (TextView) view
                    .findViewById(R.id.mTvVideoName);
            viewHolder.mIvDownload = (TextView) view
                    .findViewById(R.id.mIvDownload);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        videoResponse = itemList.get(pos);

        // Online items show the download icon; items with a local copy show the delete icon.
        if (videoResponse.isOnline())
            viewHolder.mIvDownload.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.download_black, 0);
        else
            viewHolder.mIvDownload.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.delete, 0);

        // The tag carries this row's item, so the listener below acts on the item the row shows at
        // click time even after recycling.
        viewHolder.mIvDownload.setTag(videoResponse);
        viewHolder.mTvVideoName.setText(
                videoResponse.getName());

        if (isLongPress) {
            viewHolder.mIvDownload.setEnabled(false);
        } else {
            viewHolder.mIvDownload.setEnabled(true);
        }

        // A new listener is set on each bind, replacing the one left from the row's previous item.
        viewHolder.mIvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectionDetector detector = new ConnectionDetector(mContext.getApplicationContext());
                // The connection result only matters for downloads; deleting a local file proceeds
                // without a network.
                Boolean isInternetPresent = detector.isConnectingToInternet();
                videoResp = (VideoResponse) view.getTag();
                if (videoResp.isOnline()) {
                    if (isInternetPresent) {
                        videoid = videoResp.getVideoId();
                        callVideoKeyApi();
                    } else
                        Toast.makeText(mContext, R.string.turnOnInternet, Toast.LENGTH_LONG).show();
                } else {
                    // The dialog cannot be cancelled by tapping outside, so the user must answer
                    // yes or no.
                    new android.support.v7.app.AlertDialog.Builder(mContext).setCancelable(
                            false).setMessage(mContext.getString(R.string.wouldYouLikeToDelete)).
                            setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        File Videodir = new File(
                                                ProfessionalApplication.filesDirectory,
                                                "downloadvideos");
                                        // Creating a missing directory means the file check below
                                        // simply finds nothing to delete.
                                        if (!Videodir.exists()) {
                                            Videodir.mkdirs();
                                        }

                                        String videoname = null;
                                        try {
                                            // Keeps only word characters and whitespace, e.g.
                                            // "Heart: Part 1?" becomes "Heart Part 1", giving
                                            // downloadvideos/Heart Part 1.mp4; if getName throws,
                                            // videoname stays null and the path ends in null.mp4.
                                            videoname = videoResp.getName().replaceAll("[^\\w\\s]", "");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        String path = Videodir.getAbsolutePath() + "/" + videoname + ".mp4";
                                        File file = new File(path);
                                        // Only an existing file is deleted; the item is then
                                        // marked online and the list redrawn so its icon switches
                                        // back to download. A missing file changes nothing.
                                        if (file.exists()) {
                                            file.delete();
                                            Toast.makeText(mContext, R.string.videoDeleted, Toast.LENGTH_LONG).show();
                                            videoResp.setIsOnline(true);
                                            notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();
                }

            }
        });

        return view;
    }

    private void callVideoKeyApi() {
        // The key is fetched only when both stored values are empty and the cached pair is used
        // only when both are set; if exactly one is empty, neither branch runs.
        if (mStore.getString("videoAccId").equals("") && mStore.getString("videoPolicyKey").equals("")) {
            // blockLayout stays visible while the key request runs; failure hides it here and
            // getVideoUrl's onError hides it on catalog errors.
            blockLayout.setVisibility(View.VISIBLE);
            new RetrofitRestClient().urlInfoRetrofit(Configuration.BASE_URL).getvideoKeyResponse("merck-manuals/v1/videokey", new Callback<VideokeyResponse>() {
                @Override
                public void success(VideokeyResponse videokeyResponse, Response response) {
                    String accId = videokeyResponse.getAccountId();
                    String key = videokeyResponse.getPolicyKey();
                    // Both values are cached before the lookup, so later clicks skip this request.
                    mStore.setString("videoAccId", accId);
                    mStore.setString("videoPolicyKey", key);
                    getVideoUrl(accId, key);
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(mContext, "2131689797.\n2131689786", Toast.LENGTH_LONG).show();
                    blockLayout.setVisibility(View.GONE);
                }
            });

        } else if (!mStore.getString("videoAccId").equals("") && !mStore.getString("videoPolicyKey").equals("")) {
            getVideoUrl(mStore.getString("videoAccId"), mStore.getString("videoPolicyKey"));
        }
    }


    private void getVideoUrl(String accId, String key) {
        // A new Catalog and event emitter are built for each lookup from the given credentials.
        Catalog catalog = new Catalog(new EventEmitterImpl(), accId, key);
        // The video id comes from the videoid field set by the click handler, not from a
        // parameter.
        catalog.findVideoByID(videoid, new VideoListener() {

            @Override
            public void onVideo(Video video) {
                // Only MP4 sources are considered, and each one's "size" property is collected in
                // set iteration order.
                Set<Source> set = video.getSourceCollections().get(
                        DeliveryType.MP4).getSources();
                int count = set.size();
                List<Integer> list = new ArrayList<Integer>();
                for (int i = 0; i < count; i++) {
                    Source source = (Source) set.toArray()[i];
                    Integer videofilesize = (Integer) source.getProperties().get(
                            "size");
                    list.add(videofilesize);
                }
                // Ascending order puts the smallest size at index 0; with sizes 900, 300, 600 the
                // list becomes 300, 600, 900 and the loop below stops at set index 1.
                Collections.sort(list);
                // pick the source with the smallest file size
                int k = 0;
                for (int j = 0; j < list.size(); j++) {
                    Source source = (Source) set.toArray()[j];
                    Integer videofilesize = (Integer) source.getProperties().get(
                            "size");
                    if (videofilesize == list.get(0)) {
                        k = j;
                        break;
                    }
                }

                // The chosen source's URL and the clicked item go into one-element lists to match
                // VideoDownloadTask's list-based parameters.
                Source source = (Source) set.toArray()[k];
                String videopath = source.getUrl();
                List<String> listDownload = new ArrayList<>();
                listDownload.add(videopath);
                List<VideoResponse> listVideoResponse=new ArrayList<>();
                listVideoResponse.add(videoResp);
                videoFragment.VideoDownloadTask(listVideoResponse, listDownload);
            }

            @Override
            public void onError(String error) {
                blockLayout.setVisibility(View.GONE);
                // A "No data" error means the catalog has no such video, which is reported with
                // the video's name.
                if (error.contains("No data")) {
                    if (mContext != null)
                        Toast.makeText(
                                mContext,
                                mContext.getString(R.string.videoTxt)
                                        + " "
                                        + videoResp.getName()+" "
                                        + mContext.getString(R.string.notAvailableInServer),
                                Toast.LENGTH_SHORT).show();
                }

                // An error mentioning missing or invalid clears both cached values, so the rerun
                // of callVideoKeyApi sees them empty and fetches a fresh pair.
                if (error.contains("missing") || error.contains("invalid")) {
                    mStore.setString("videoAccId", "");
                    mStore.setString("videoPolicyKey", "");
                    callVideoKeyApi();
                }
                // The error is logged with a stack trace but not thrown.
                new RuntimeException(error).printStackTrace();
            }
        });
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView mTvVideoName;
        private TextView mIvDownload;
        private RelativeLayout entireLayout;

    }
}
