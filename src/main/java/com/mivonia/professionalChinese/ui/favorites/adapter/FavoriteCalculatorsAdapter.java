/*
 * Shows the user's favourite calculators as a list and keeps that list in step with the stored
 * shortcut and favourite data. Tapping a row opens a CalculatorWebViewFragment for that
 * calculator's URL, and tapping its icon adds it to or removes it from the shortcut lists. A
 * swipe-dismiss asks for confirmation, then removes the calculator from the favourite lists, the
 * shortcut lists and the Favorite1–3 slots. It also corrects the stored "visited" position. Item,
 * URL and category lists are matched by index, as are the four shortcut lists, so every add or
 * remove touches each list in a group at the same index. Each handler reloads the shortcut lists
 * from StorageUtil before editing them and writes all four back afterwards.
 */
package com.mivonia.professionalChinese.ui.favorites.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalChinese.ui.favorites.FavCalculatorsFragment;
import com.mivonia.professionalChinese.ui.helper.ItemTouchHelperAdapter;
import com.mivonia.professionalChinese.ui.helper.ItemTouchHelperViewHolder;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.util.List;

public class FavoriteCalculatorsAdapter extends RecyclerView.Adapter<FavoriteCalculatorsAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * Holds the list object the caller passed in, not a copy, so removals in onItemDismiss also
     * change the caller's list. itemList, urlList and categoryList must stay the same length
     * because one position indexes all three.
     */
    private List<String> itemList;
    private List<String> categoryList;
    private List<String> urlList, shortcut_UrlList,
            shortcut_TopicList, shortcut_SectionList, shortcut_ChapterList,
            favResource_TopicList, favResource_UrlList, favResource_CategoryList;

    private FragmentActivity mContext;
    private StorageUtil mStore;
    /**
     * When true, rows show the pin image and get no click listeners, so they can only be
     * displayed.
     */
    private boolean pin;
    private FragmentManager fragmentManager;
    /**
     * This field is shared by binding and by every click handler and is overwritten by each of
     * them. The handlers therefore read the holder's adapter position again instead of trusting
     * whatever value was last bound.
     */
    private int position;
    private FavCalculatorsFragment favCalculatorsFragment;
    /**
     * These are filled only inside the delete confirmation, where they are compared with the row
     * being removed.
     */
    private Favorite1Items favorite1 = null, favorite2 = null, favorite3 = null;

    public FavoriteCalculatorsAdapter(FragmentActivity theActivity, FavCalculatorsFragment bookmarkCalculatorsFragment,
                                      List<String> newArray, List<String> urlArray, List<String> categoryArray, boolean isPinned,
                                      FragmentManager fragmentManger) {
        this.favCalculatorsFragment = bookmarkCalculatorsFragment;
        this.itemList = newArray;
        this.urlList = urlArray;
        this.categoryList = categoryArray;
        this.mContext = theActivity;
        this.pin = isPinned;
        mStore = StorageUtil.getInstance(mContext.getApplicationContext());
        // Read once here so that binding can pick the icon state. The click and delete handlers
        // read them from storage again, so later edits elsewhere are not overwritten by a stale
        // copy.
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
        fragmentManager = fragmentManger;
    }

    @Override
    public FavoriteCalculatorsAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_resource_item_row, parent, false);
        return new FavoriteCalculatorsAdapter.ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FavoriteCalculatorsAdapter.ItemViewHolder holder, int i) {
        // Uses the holder's current adapter position rather than the bind index, so the same value
        // is used for the list lookup and the icon check.
        this.position = holder.getAdapterPosition();
        if (!pin) {
            holder.mpin.setVisibility(View.GONE);
        }
        String as = itemList.get(this.position);
        holder.mTopicName.setText(as);
        holder.mResources.setText(R.string.clinical_calculators);
        holder.mFavoriteHiphan.setVisibility(View.GONE);

        holder.mCategoryname.setVisibility(View.GONE);
        // Shortcut membership is decided by matching the topic name only; the URL is not compared.
        if (shortcut_TopicList.contains(itemList.get(position))) {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
        } else {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
        }

        if (!pin && itemList.size() != 0) {
            holder.mLlShortCuts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    position = holder.getAdapterPosition();
                    // NO_POSITION is returned while the row is being removed or re-laid out. Using
                    // it as an index would throw, so the click is ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    int visited = holder.getAdapterPosition();
                    // This position is stored so that a later delete can tell whether the
                    // calculator currently open has lost its row or shifted.
                    mStore.setInt("visited", visited);
                    mStore.setString("HomeFav", "CalculatorsFavorite");
                    String urlToLoad = urlList.get(position);
                    // The bundle is kept in a static field on FavCalculatorsFragment, so that
                    // fragment can see which calculator was opened last. onItemDismiss clears it
                    // when that row is deleted.
                    FavCalculatorsFragment.bundle = new Bundle();
                    FavCalculatorsFragment.bundle.putString("calculatorUrl", urlToLoad);
                    FavCalculatorsFragment.bundle.putString("TopicName", itemList.get(position));
                    view.setTag(FavCalculatorsFragment.bundle);
                    CalculatorWebViewFragment cwfragment = new CalculatorWebViewFragment();
                    cwfragment.setArguments(FavCalculatorsFragment.bundle);
                    // The fragment is added on top of the list rather than replacing it. The
                    // back-stack entry lets Back return to the favourites list.
                    fragmentManager.beginTransaction()
                            .add(R.id.container_fragment, cwfragment).addToBackStack("favoriteCalculatorFragment").commit();
                }
            });
            holder.mfavoriteicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    position = holder.getAdapterPosition();
                    shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
                    shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
                    shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
                    shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
                    // An absent name turns the icon on and appends a new entry to each of the four
                    // lists. A name already present turns the icon off and removes that entry at
                    // the same index from each list.
                    if (!shortcut_TopicList.contains(itemList.get(position))) {
                        holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
                        shortcut_TopicList.add(itemList.get(position));
                        shortcut_UrlList.add(urlList.get(position));
                        // The category string fills both the section slot and the chapter slot,
                        // which keeps all four shortcut lists the same length.
                        shortcut_SectionList.add(categoryList.get(position));
                        shortcut_ChapterList.add(categoryList.get(position));
                    } else {
                        // The first pinnedCount entries of the shortcut lists are the pinned ones.
                        // Removing an entry inside that prefix shrinks it: with pinnedCount 3,
                        // removing index 1 stores 2, while removing index 5 leaves it at 3.
                        int pinnedCount = mStore.getInt("pinnedCount");
                        holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
                        try {
                            int indexInShortCut = shortcut_TopicList.indexOf(itemList.get(position));
                            if (indexInShortCut < pinnedCount) {
                                mStore.setInt("pinnedCount", pinnedCount - 1);
                            }
                            shortcut_TopicList.remove(indexInShortCut);
                            shortcut_UrlList.remove(indexInShortCut);
                            shortcut_SectionList.remove(indexInShortCut);
                            shortcut_ChapterList.remove(indexInShortCut);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // All four lists are written back even when only one branch changed them, so
                    // storage reflects the lists held in memory.
                    mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                    mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                    mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                    mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onItemDismiss(final int loc) {
        // The dialog cannot be cancelled, so the user must answer. "No" calls notifyDataSetChanged
        // so the row the swipe moved aside is drawn again in place.
        new AlertDialog.Builder(mContext).setCancelable(false)
                .setMessage(R.string.wouldYouLikeToDeleteFav)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
                shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
                shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
                shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

                // The shortcut cleanup runs only when loc is a valid row and shortcuts exist. An
                // indexOf of -1 means the calculator was never a shortcut, and then nothing is
                // rewritten.
                if (loc < itemList.size() && shortcut_TopicList.size() != 0) {
                    int indexInShortCut = shortcut_TopicList.indexOf(itemList.get(loc));
                    int pinnedCount = mStore.getInt("pinnedCount");
                    if (indexInShortCut != -1) {
                        if (indexInShortCut < pinnedCount) {
                            mStore.setInt("pinnedCount", pinnedCount - 1);
                        }
                        shortcut_TopicList.remove(indexInShortCut);
                        shortcut_UrlList.remove(indexInShortCut);
                        shortcut_SectionList.remove(indexInShortCut);
                        shortcut_ChapterList.remove(indexInShortCut);

                        mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                        mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                        mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                        mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                    }
                }

                // Any of the three Favorite slots whose stored name matches the deleted calculator
                // is cleared. More than one slot can match, and each match is cleared.
                if (itemList.size() != 0 && loc < itemList.size()) {
                    if (favorite1.getName() != null && favorite1.getName().equals(itemList.get(loc))) {
                        mStore.putObject("Favorite1", null);
                    }
                    if (favorite2.getName() != null && favorite2.getName().equals(itemList.get(loc))) {
                        mStore.putObject("Favorite2", null);
                    }
                    if (favorite3.getName() != null && favorite3.getName().equals(itemList.get(loc))) {
                        mStore.putObject("Favorite3", null);
                    }

                    // The same index is removed from all three lists so that the remaining rows
                    // keep their URL and category.
                    urlList.remove(loc);
                    itemList.remove(loc);
                    categoryList.remove(loc);
                }

                // The favourite lists are persisted even when loc was out of range and nothing was
                // removed.
                mStore.putListString("calculatorsTopicUrl_fav", urlList);
                mStore.putListString("calculatorsTopicName_fav", itemList);
                mStore.putListString("calculatorsCategoryName_fav", categoryList);
                dialog.dismiss();
                notifyDataSetChanged();
                // Mirrors the remaining number of favourites into HomeActivity after the removal.
                HomeActivity.count = itemList.size();
                int visitedLoc = mStore.getInt("visited");
                // "visited" holds the position of the last calculator opened. If that row is
                // deleted while a calculator is open, the shared bundle is cleared and the next
                // button is hidden; deleting a row above it moves the stored position up by one.
                if (loc == visitedLoc && FavCalculatorsFragment.bundle != null) {
                    FavCalculatorsFragment.bundle = null;
                    favCalculatorsFragment.ivBmNext.setVisibility(View.GONE);
                } else if (loc < visitedLoc) {
                    // For example, with visited 4 and loc 2, the stored value becomes 3, so it
                    // still points to the same calculator.
                    mStore.setInt("visited", visitedLoc - 1);
                }
            }
        }).show();
    }


    @Override
    public boolean onItemMove(int firstPosition, int secondPosition) {
        // Returning false reports that no move took place, so rows cannot be reordered by
        // dragging.
        return false;
    }


    /**
     * Looks up the row's views once when the row layout is inflated, so binding can reuse them
     * without searching the layout again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public TextView mResources, mFavoriteHiphan, mTopicName, mCategoryname;
        public ImageView mfavoriteicon;
        public TextView tvUndo;
        public ImageView mpin;
        public LinearLayout mLlShortCuts;

        public ItemViewHolder(View v) {
            super(v);
            mResources = v.findViewById(R.id.mResources);
            mFavoriteHiphan = v.findViewById(R.id.mFavoriteHiphan);
            mTopicName = v.findViewById(R.id.mFavoriteTopicName);
            mCategoryname = v.findViewById(R.id.mFavouriteCategoryName);
            mfavoriteicon = v.findViewById(R.id.mFavorite_icon);
            tvUndo = v.findViewById(R.id.tvFirUndo);
            mpin = v.findViewById(R.id.mpin);
            mLlShortCuts = v.findViewById(R.id.mLlShortCuts);
        }

        @Override
        public void onItemSelected() {
            // Turns the row white while the item touch helper has it selected for a swipe or drag.
            itemView.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void onItemClear() {

        }
    }

}
