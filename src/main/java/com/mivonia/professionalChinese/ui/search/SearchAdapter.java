/*
 * Shows search results, each DbData bound to an item_example row by a SearchViewHolder that
 * receives the activity and the query text. animateTo turns the shown list into a new one in three
 * passes, removals, additions and then moves, editing its own copy and sending a matching notify
 * call for each single change so RecyclerView can animate it instead of redrawing everything.
 * Membership and positions are found with contains and indexOf, so they follow DbData's equals.
 */
package com.mivonia.professionalChinese.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.db.DbData;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * Private copy of the list passed in; edits made by animateTo never change the caller's list.
     */
    private final List<DbData> mModels;
    private SearchActivity activ;
    private String queryText;

    /**
     * queryText is fixed for this adapter, so every holder it creates highlights the same text.
     */
    SearchAdapter(Context context, List<DbData> models, SearchActivity activ, String queryText) {
        mInflater = LayoutInflater.from(context);
        mModels = new ArrayList<>(models);
        this.activ = activ;
        this.queryText = queryText;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_example, parent, false);
        return new SearchViewHolder(itemView, activ, queryText);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        DbData model = mModels.get(position);
        holder.bind(model);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    /**
     * Example: shown [A,B,C], new [C,A,D]; removal drops B giving [A,C], addition inserts D at 2
     * giving [A,C,D], and the move pass, from the end, leaves D, moves A from 0 to 1 giving
     * [C,A,D], and leaves C at 0.
     */
    void animateTo(List<DbData> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);

    }

    private void applyAndAnimateRemovals(List<DbData> newModels) {
        // Walks from the end so removing index i does not shift the items still to be checked.
        for (int i = mModels.size() - 1; i >= 0; i--) {
            final DbData model = mModels.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<DbData> newModels) {
        // Inserts at the new list's index; positions of items present in both lists may still
        // differ here, which the move pass then corrects.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final DbData model = newModels.get(i);
            if (!mModels.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<DbData> newModels) {
        // Working from the last target position backwards settles the tail first, so later moves
        // toward the front do not disturb it.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final DbData model = newModels.get(toPosition);
            final int fromPosition = mModels.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private DbData removeItem(int position) {
        final DbData model = mModels.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, DbData model) {
        mModels.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing and then inserting at toPosition gives the list order that notifyItemMoved reports
     * to RecyclerView.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final DbData model = mModels.remove(fromPosition);
        mModels.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
