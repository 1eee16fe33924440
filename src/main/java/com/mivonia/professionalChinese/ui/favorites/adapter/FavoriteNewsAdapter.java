/*
 * Shows saved news favorites as a RecyclerView list built from three index-aligned lists (names,
 * URLs, categories). Tapping a row opens it in a NewsDetail fragment, the icon toggles the item as
 * a shortcut, and a swipe asks for confirmation before deleting it. Shortcuts live in four
 * index-aligned string lists in StorageUtil, with "pinnedCount" marking how many leading entries
 * are pinned; every edit reloads those lists, changes them at one index and writes all four back.
 * Deleting also clears matching Favorite1 to Favorite3 slots, saves the favorite lists, updates
 * HomeActivity.count and adjusts the "visited" position that pairs with the static
 * FavNewsFragment.bundle.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.ui.favorites.FavNewsFragment;
import com.mivonia.professionalChinese.ui.helper.ItemTouchHelperAdapter;
import com.mivonia.professionalChinese.ui.helper.ItemTouchHelperViewHolder;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.news.NewsDetail;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Rows come from itemList, urlList and categoryList by the same index, so any removal must hit all
 * three at that index.
 */
public class FavoriteNewsAdapter extends RecyclerView.Adapter<FavoriteNewsAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    /**
     * The constructor stores the caller's list objects, so removals made here also change the
     * lists the caller holds.
     */
    private List<String> itemList;
    private FragmentActivity mContext;
    private List<String> urlList;
    /**
     * Loaded fresh from storage inside each confirmed delete and compared by name with the deleted
     * row.
     */
    private Favorite1Items favorite1 = null, favorite2 = null, favorite3 = null;
    /**
     * Shared by binding and by both click handlers; each one overwrites it with the holder's
     * current adapter position before use.
     */
    private int position;
    private List<String> categoryList, favResource_UrlList, favResource_CategoryList, favResource_TopicList;
    /**
     * When false, the pin icon is hidden and row and icon click listeners are attached; when true,
     * no listeners are set in onBindViewHolder.
     */
    private boolean pin;
    private StorageUtil mStore;
    private FragmentManager fragmentManager;
    private FavNewsFragment favNewsFragment;
    /**
     * Entry i of each of these four lists describes the same shortcut, so they are always added to
     * or removed from at the same index.
     */
    private List<String> shortcut_SectionList, shortcut_ChapterList, shortcut_UrlList, shortcut_TopicList;

    public FavoriteNewsAdapter(FragmentActivity context, FavNewsFragment favoriteNewsFragment, List<String> itemList,
                               List<String> urlList, List<String> categoryList, boolean pin, FragmentManager fragmentManager) {
        this.favNewsFragment = favoriteNewsFragment;
        this.itemList = itemList;
        this.urlList = urlList;
        this.categoryList = categoryList;
        this.mContext = context;
        this.pin = pin;
        this.fragmentManager = fragmentManager;
        // Shortcut lists are read once here so binding can choose the shortcut icon without
        // reading storage for every row.
        mStore = StorageUtil.getInstance(mContext.getApplicationContext());
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public TextView mResources, mFavoriteHiphan, mTopicName, mCategoryname, tvUndo;
        public ImageView mfavoriteicon, mpin;
        public LinearLayout mLlShortCuts;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mResources = itemView.findViewById(R.id.mResources);
            mFavoriteHiphan = itemView.findViewById(R.id.mFavoriteHiphan);
            mTopicName = itemView.findViewById(R.id.mFavoriteTopicName);
            mCategoryname = itemView.findViewById(R.id.mFavouriteCategoryName);
            mfavoriteicon = itemView.findViewById(R.id.mFavorite_icon);
            tvUndo = itemView.findViewById(R.id.tvFirUndo);
            mpin = itemView.findViewById(R.id.mpin);
            mLlShortCuts = itemView.findViewById(R.id.mLlShortCuts);
        }

        /**
         * Highlights the row while it is being dragged or swiped; onItemClear does nothing, so the
         * white background is not reset here.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void onItemClear() {
        }
    }

    /**
     * Returns false for every move, so rows can never be reordered.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    /**
     * Asks before deleting the swiped row; "No" rebinds all rows so the swiped row is drawn again
     * with nothing removed.
     */
    @Override
    public void onItemDismiss(final int loc) {

        new AlertDialog.Builder(mContext).setCancelable(false).setMessage(R.string.wouldYouLikeToDeleteFav)
                .setNegativeButton(R.string.no, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                // Favorites and shortcuts are reloaded so the delete works on the stored copies
                // rather than on values read at construction.
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
                shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
                shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
                shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

                // Skips the shortcut cleanup when loc is out of range or no shortcuts exist;
                // indexOf matches by name and finds the first equal entry.
                if (loc < itemList.size() && shortcut_TopicList.size() != 0) {
                    int getShortCutPosition = shortcut_TopicList.indexOf(itemList.get(loc));

                    int pinnedCount = mStore.getInt("pinnedCount");

                    if (getShortCutPosition != -1) {
                        // Pinned shortcuts are the first pinnedCount entries. Example: pinnedCount
                        // 3, removing index 1 makes it 2; removing index 4 leaves it 3.
                        if (getShortCutPosition < pinnedCount) {
                            mStore.setInt("pinnedCount", pinnedCount - 1);
                        }

                        // The same index is removed from all four lists to keep them aligned
                        // before they are saved.
                        shortcut_TopicList.remove(getShortCutPosition);
                        shortcut_UrlList.remove(getShortCutPosition);
                        shortcut_SectionList.remove(getShortCutPosition);
                        shortcut_ChapterList.remove(getShortCutPosition);

                        mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                        mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                        mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                        mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                    }
                }
                // A Favorite slot is cleared only when its name equals the deleted row's name;
                // then the row is removed from all three favorite lists at loc.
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
                    urlList.remove(loc);
                    itemList.remove(loc);
                    categoryList.remove(loc);
                }
                // The favorite lists are saved even when the guard above skipped the removal.
                mStore.putListString("newsTopicUrl_fav", urlList);
                mStore.putListString("newsTopicName_fav", itemList);
                mStore.putListString("newsCategoryName_fav", categoryList);
                notifyDataSetChanged();
                dialog.dismiss();
                // Set after removal, so it holds the number of remaining favorites.
                HomeActivity.count = itemList.size();
                // Example: with "visited" 5, deleting row 2 stores 4; deleting row 7 leaves 5.
                int visible_position = mStore.getInt("visited");
                // "visited" holds the adapter position of the last opened item. If that row is the
                // one removed while its detail arguments are held, they are cleared and the next
                // button is hidden.
                if (loc==visible_position && FavNewsFragment.bundle != null){
                    FavNewsFragment.bundle = null;
                    favNewsFragment.ivBmNext.setVisibility(View.GONE);
                } else if (loc < visible_position) {
                    // A row above the opened item was removed, so its stored position moves up.
                    mStore.setInt("visited", visible_position - 1);
                }
            }
        }).show();


    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_resource_item_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int pos) {
        // Reads the holder's adapter position instead of pos and stores it in the shared field.
        position = holder.getAdapterPosition();
        // Only hides the pin; when pin is true, visibility is not set here, so the layout's own
        // setting applies.
        if (!pin)
            holder.mpin.setVisibility(View.GONE);

        String name = itemList.get(position);
        holder.mTopicName.setText(name);
        holder.mResources.setText(R.string.newsAndCommentry);
        holder.mFavoriteHiphan.setVisibility(View.GONE);
        holder.mCategoryname.setVisibility(View.GONE);

        // Show whether this item is already saved as a shortcut
        if (shortcut_TopicList.contains(itemList.get(position))) {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
        } else {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
        }

        // Listeners are attached only in the unpinned list and only while it has items.
        if (!pin && itemList.size() != 0) {
            holder.mLlShortCuts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    position = holder.getAdapterPosition();
                    // NO_POSITION means the row is no longer in the adapter, such as after a
                    // removal not yet laid out, so the tap is ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    int selectedTab = holder.getAdapterPosition();
                    // The tapped position is stored as "visited" so onItemDismiss can tell whether
                    // the opened item was deleted.
                    mStore.setInt("visited",selectedTab);
                    mStore.setString("HomeFav","NewsFavorite");
                    String responseUrl = urlList.get(position);
                    NewsDetail newsDetail = new NewsDetail();
                    // The arguments are kept in a static field so a later delete can clear them
                    // and hide the fragment's next button.
                    FavNewsFragment.bundle=new Bundle();
                    FavNewsFragment.bundle.putSerializable("mediaResponse", (Serializable) responseUrl);
                    FavNewsFragment.bundle.putSerializable("mediaName", itemList.get(pos));
                    newsDetail.setArguments(FavNewsFragment.bundle);
                    // The detail is added on top of the list rather than replacing it, and goes on
                    // the back stack so Back returns to the favorites.
                    fragmentManager.beginTransaction().add(R.id.container_fragment, newsDetail).addToBackStack("favoriteNewsFragment").commit();

                }
            });

            holder.mfavoriteicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shortcut lists are reloaded before toggling so changes made since
                    // binding are kept.
                    position = holder.getAdapterPosition();

                    shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
                    shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
                    shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
                    shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

                    // Toggles membership by name: an absent item is appended to all four lists, a
                    // present one is removed at its index.
                    if (!shortcut_TopicList.contains(itemList.get(position))) {
                        holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
                        shortcut_TopicList.add(itemList.get(position));
                        shortcut_UrlList.add(urlList.get(position));
                        // The section and chapter entries both take the item's category.
                        shortcut_SectionList.add(categoryList.get(position));
                        shortcut_ChapterList.add(categoryList.get(position));
                    } else {

                        // Removing a pinned entry (index below pinnedCount) lowers the count by
                        // one, as in the delete path.
                        int pinnedCount = mStore.getInt("pinnedCount");

                        holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
                        // Any exception during the lookup or removals is printed and the click
                        // continues to the save below.
                        try {
                            int getShortCutPosition = shortcut_TopicList.indexOf(itemList.get(position));
                            if (getShortCutPosition < pinnedCount) {
                                mStore.setInt("pinnedCount", pinnedCount - 1);
                            }

                            shortcut_TopicList.remove(getShortCutPosition);
                            shortcut_UrlList.remove(getShortCutPosition);
                            shortcut_SectionList.remove(getShortCutPosition);
                            shortcut_ChapterList.remove(getShortCutPosition);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // All four lists are written back in both branches, so the stored shortcuts
                    // always match the icon just set.
                    mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                    mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                    mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                    mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                }
            });
        }
    }

    /**
     * Counted from itemList, so removals in onItemDismiss shrink the list once
     * notifyDataSetChanged runs.
     */
    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
