/*
 * Lists related topic names as underlined, HTML-rendered links in a RecyclerView; a tap opens a
 * TopicsFragment for that topic. location and topicId are parallel lists: index i of each names
 * and identifies the same topic. On a tap, the name and id go into the new fragment's arguments
 * and are also saved through StorageUtil. The fragment is then added over container_fragment with
 * a back-stack entry. The second constructor turns on video mode, which also passes the
 * VideoResponse along and calls setvalues(true) on the given VideoPlayFragment through its
 * DataTransfer type.
 */
package com.mivonia.professionalChinese.ui.resources.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.VideoResponse;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.ui.video.DataTransfer;
import com.mivonia.professionalChinese.ui.video.VideoPlayFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.util.ArrayList;

public class RecyclerLocationAdapter extends RecyclerView.Adapter<RecyclerLocationAdapter.ItemViewHolder> {

    /**
     * Raw list; each element is turned into text with String.valueOf or toString, so the element
     * type doesn't matter.
     */
    private ArrayList location;
    public Activity mContext;
    boolean isVideo = false;
    VideoResponse videoresponse;
    DataTransfer dataTransfer;
    /**
     * Must be at least as long as location, since the click handler reads the same index from both
     * lists.
     */
    private ArrayList topicId;
    private FragmentManager fragmentManager;

    public RecyclerLocationAdapter(Activity mContext, ArrayList location, ArrayList topicId, FragmentManager fragmentManager) {
        this.mContext = mContext;
        this.location = location;
        this.topicId = topicId;
        this.fragmentManager = fragmentManager;
    }

    /**
     * videoPlayFragment must be a DataTransfer, as it is stored in that field and called on each
     * tap when isVideo is true.
     */
    public RecyclerLocationAdapter(Activity mContext, VideoPlayFragment videoPlayFragment, ArrayList<String> location, ArrayList<String> topicId, boolean isVideo , VideoResponse videoresponse, FragmentManager fragmentManager) {
        this.mContext = mContext;
        this.location = location;
        this.topicId = topicId;
        this.isVideo = isVideo;
        this.dataTransfer = videoPlayFragment;
        this.videoresponse = videoresponse;
        this.fragmentManager = fragmentManager;
    }


    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.location_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // A failure while setting the text is printed and ignored, so the row still gets its click
        // handler below.
        try {
            holder.lblListItem.setTag(position);
            holder.lblListItem.setPaintFlags(holder.lblListItem.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.lblListItem.setText(Html.fromHtml(String.valueOf(location.get(position))));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener captures this bind's position and is replaced on every bind, so a recycled
        // row opens its current topic.
        holder.lblListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TopicsFragment topicsFragment = new TopicsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("topicName", location.get(position).toString());
                bundle.putString("topicId", topicId.get(position).toString());
                StorageUtil.getInstance(mContext.getApplicationContext()).setString("topicName", location.get(position).toString());
                StorageUtil.getInstance(mContext.getApplicationContext()).setString("topicId", topicId.get(position).toString());
                if (isVideo) {
                    bundle.putSerializable("videoResponse", videoresponse);
                    dataTransfer.setvalues(true);
                    // Video mode names the back-stack entry VideoPlayFragment and the other path
                    // names it RelatedTopic; both use the tag resourceImageDetail.
                    fragmentManager.beginTransaction()
                            .add(R.id.container_fragment, topicsFragment, "resourceImageDetail").addToBackStack("VideoPlayFragment").
                            commit();
                } else {
                    fragmentManager.beginTransaction()
                            .add(R.id.container_fragment, topicsFragment, "resourceImageDetail")
                            .addToBackStack("RelatedTopic").commit();
                }
                // commit() only schedules the transaction, so the fragment is not yet attached
                // when its arguments are set here.
                topicsFragment.setArguments(bundle);

            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows location alone.
        return location.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView lblListItem;

        ItemViewHolder(View view) {
            super(view);

            lblListItem = view.findViewById(R.id.lblListItem);
        }
    }

}
