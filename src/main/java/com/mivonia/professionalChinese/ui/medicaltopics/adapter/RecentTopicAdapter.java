/*
 * Shows a list of RecentTopic rows, each with its topic name in the row's mTvOrderNumber text
 * view, and passes taps to a listener set with setOnItemClickListener. updateData swaps in a whole
 * new list and rebinds every row. A null list shows no rows, and a tap with no listener set does
 * nothing.
 */
package com.mivonia.professionalChinese.ui.medicaltopics.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.RecentTopic;

import java.util.List;

/**
 * Lists recently read topics by name, one chapters_item_row each, and hands a tapped topic to the
 * listener.
 */
public class RecentTopicAdapter extends RecyclerView.Adapter<RecentTopicAdapter.ItemViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(RecentTopic recentTopic);
    }

    /**
     * The list being shown, which may be null; getItemCount treats null as empty. updateData
     * replaces the reference rather than adding to it.
     */
    private List<RecentTopic> recentTopics;
    private OnItemClickListener onItemClickListener;

    public RecentTopicAdapter(List<RecentTopic> recentTopics) {
        this.recentTopics = recentTopics;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, with no per-item change animations.
     */
    public void updateData(List<RecentTopic> recentTopics) {
        this.recentTopics = recentTopics;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chapters_item_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final RecentTopic recentTopic = recentTopics.get(position);
        holder.mTvTopicName.setText(recentTopic.getTopicName());
        // The tap handler keeps the topic bound at this position and reads the listener only when
        // the row is tapped, so a listener set after binding still gets the taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(recentTopic);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return recentTopics == null ? 0 : recentTopics.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTopicName;

        ItemViewHolder(View itemView) {
            super(itemView);
            // The topic name goes into mTvOrderNumber, the text view of chapters_item_row, the row
            // layout that onCreateViewHolder inflates.
            mTvTopicName = itemView.findViewById(R.id.mTvOrderNumber);
        }
    }
}
