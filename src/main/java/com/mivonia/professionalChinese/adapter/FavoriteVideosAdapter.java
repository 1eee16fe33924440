/*
 * Shows the user's favorite videos in a RecyclerView and keeps several stored lists in step with
 * it. Tapping a row opens the video in a VideoPlayFragment, and tapping its icon adds or removes
 * the title as a shortcut. A confirmed swipe removes the favorite, its shortcut and any home slot
 * naming it. Two sets of parallel lists are shared through StorageUtil: the favorites under the
 * videos*_fav keys and the shortcuts under the medical*_shortcuts keys. Each set must be changed
 * at the same index in every list, along with the "pinnedCount" and "visited" integers and the
 * static FavVideosFragment.bundle.
 */
package com.mivonia.professionalChinese.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.adapter.helper.ItemTouchHelperAdapter;
import com.mivonia.professionalChinese.adapter.helper.ItemTouchHelperViewHolder;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.ui.FavVideosFragment;
import com.mivonia.professionalChinese.ui.HomeActivity;
import com.mivonia.professionalChinese.ui.VideoPlayFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.util.List;

/**
 * Performs operations on the favorite video list by implementing ItemTouchHelperAdapter
 **/
public class FavoriteVideosAdapter extends RecyclerView.Adapter<FavoriteVideosAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Parallel lists where index i in each describes the same favorite; a confirmed delete removes
     * that index from the caller's lists themselves and then stores all three.
     */
    private List<String> itemList, urlList, categoryList;
    private Activity mContext;
    /**
     * Shared scratch index, overwritten by binding and by each click handler just before it is
     * read.
     */
    private int position;

    /**
     * Parallel shortcut lists where index i across all four is one shortcut, matched to a favorite
     * by title string.
     */
    private List<String> shortcut_TopicList, shortcut_UrlList, shortcut_SectionList, shortcut_ChapterList;
    private StorageUtil mStore;
    /**
     * When true, the pin icon stays visible and rows get no click listeners.
     */
    private boolean pin;
    /**
     * Used on delete to hide the fragment's ivBmNext when the last opened video is removed.
     */
    private FavVideosFragment favVideosFragment=null;

    /**
     * Copies of the three home favorite slots, reloaded from storage at each confirmed delete.
     */
    private Favorite1Items favorite1 = null, favorite2 = null, favorite3 = null;


    public FavoriteVideosAdapter(Activity context, FavVideosFragment fragment, List<String> items, List<String> urls, List<String> categories, boolean pin) {
        this.favVideosFragment = fragment;
        itemList = items;
        urlList = urls;
        categoryList = categories;
        mContext = context;

        this.pin = pin;

        // Shortcuts are read once here so binding can pick the icon; click and delete handlers
        // read them again before editing, so edits start from the stored state.
        mStore = StorageUtil.getInstance(mContext.getApplicationContext());
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fav_resource_item_row, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int i) {
        // The holder's current adapter position is used instead of the passed index and is stored
        // in the shared field.
        position = holder.getAdapterPosition();

        // Only the pin mode shows the pin icon.
        if (!pin) {
            holder.mpin.setVisibility(View.GONE);
        }
        //Set Fav resource Name
        String title = itemList.get(position);
        holder.mTopicName.setText(title);
        holder.mResources.setText(R.string.videos);
        holder.mFavoriteHiphan.setVisibility(View.GONE);
        holder.mCategoryname.setVisibility(View.GONE);

        //Set the Fav resource icon
        if (shortcut_TopicList.contains(itemList.get(position))) {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
        } else {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
        }

        //In pin mode, no click listeners are attached
        if (!pin && itemList.size() != 0) {

            holder.mLlShortCuts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The position is read again at click time because rows may have shifted since
                    // binding.
                    position = holder.getAdapterPosition();
                    // "visited" records the index of the last opened video; onItemDismiss shifts
                    // or clears it when rows above or at it are deleted.
                    mStore.setInt("visited",holder.getAdapterPosition());
                    String path = urlList.get(position);
                    // The bundle is kept in FavVideosFragment's static field as well, so it can be
                    // cleared when that video is deleted.
                    FavVideosFragment.bundle=new Bundle();
                    Bundle bundle=FavVideosFragment.bundle;
                    // The URL goes under both "mVideoURL" and "path"; the title goes under
                    // "videoResponse".
                    bundle.putString("mVideoURL", path);
                    bundle.putString("path", path);
                    bundle.putString("videoResponse", itemList.get(position));
                    view.setTag(bundle);
                    VideoPlayFragment vpf=new VideoPlayFragment();
                    vpf.setArguments(bundle);
                    // The player is added over the container rather than replacing it, and the
                    // back stack entry returns the user to this list.
                    mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment, vpf).addToBackStack("favoriteVideoFragment").commit();
                }
            });

            holder.mfavoriteicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shortcuts are reloaded so this toggle builds on the latest stored lists.
                    position = holder.getAdapterPosition();
                    shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
                    shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
                    shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
                    shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
                    // code snippet update Fav shortcuts
                    if (!shortcut_TopicList.contains(itemList.get(position))) {

                        holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
                        shortcut_TopicList.add(itemList.get(position));
                        shortcut_UrlList.add(urlList.get(position));
                        shortcut_SectionList.add(categoryList.get(position));
                        shortcut_ChapterList.add(categoryList.get(position));

                    } else {
                        // Shortcuts below index pinnedCount count as pinned, so removing one of
                        // them lowers the count. For example, with pinnedCount 3, removing index 1
                        // gives 2, while removing index 5 leaves it at 3.
                        int pinned_count = mStore.getInt("pinnedCount");

                        holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);

                        // If the title is not found, index is -1 and remove throws; the catch logs
                        // this and the lists stay as they were.
                        try {
                            int index = shortcut_TopicList.indexOf(itemList.get(position));
                            if (index != -1 && index < pinned_count) {
                                mStore.setInt("pinnedCount", pinned_count - 1);
                            }
                            shortcut_TopicList.remove(index);
                            shortcut_UrlList.remove(index);
                            shortcut_SectionList.remove(index);
                            shortcut_ChapterList.remove(index);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // All four lists are written back in both branches so they stay the same
                    // length.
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

    /**
     * Returning false tells the touch helper that the drag was not handled; the lists are never
     * reordered.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    /**
     * Called for a swiped row. "No" redraws the whole list so the swiped row returns. "Yes"
     * removes the row from the shortcuts, the home slots and the favorite lists, then adjusts
     * "visited".
     */
    @Override
    public void onItemDismiss(final int position) {
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(R.string.wouldYouLikeToDeleteFav)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Removing favourite videos in Storage and Ui
                        favorite1 = mStore.getObject("Favorite1", Favorite1Items.class);
                        favorite2 = mStore.getObject("Favorite2", Favorite1Items.class);
                        favorite3 = mStore.getObject("Favorite3", Favorite1Items.class);
                        // The position is checked against the list size before any lookup by
                        // index.
                        if (position < itemList.size()) {
                            shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
                            shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
                            shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
                            shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
                            // Shortcut removal mirrors the icon toggle, including the pinnedCount
                            // decrement, and storage is written only when the title was found.
                            if (shortcut_TopicList.size() != 0) {
                                int index = shortcut_TopicList.indexOf(itemList.get(position));
                                int pinned_count = mStore.getInt("pinnedCount");
                                if (index != -1) {
                                    if (index < pinned_count) {
                                        mStore.setInt("pinnedCount", pinned_count - 1);
                                    }
                                    shortcut_TopicList.remove(index);
                                    shortcut_UrlList.remove(index);
                                    shortcut_SectionList.remove(index);
                                    shortcut_ChapterList.remove(index);
                                    mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                                    mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                                    mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                                    mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                                }
                            }
                        }

                        // Any home slot whose name equals the deleted title is cleared by storing
                        // null, and then the same index leaves all three favorite lists.
                        if (itemList.size() != 0 && position < itemList.size()) {
                            if (favorite1.getName() != null) {
                                if (favorite1.getName().equals(itemList.get(position))) {
                                    mStore.putObject("Favorite1", null);
                                }
                            }
                            if (favorite2.getName() != null) {
                                if (favorite2.getName().equals(itemList.get(position))) {
                                    mStore.putObject("Favorite2", null);
                                }
                            }
                            if (favorite3.getName() != null) {
                                if (favorite3.getName().equals(itemList.get(position))) {
                                    mStore.putObject("Favorite3", null);
                                }
                            }
                            urlList.remove(position);
                            itemList.remove(position);
                            categoryList.remove(position);
                        }
                        // The favorite lists are stored even when nothing was removed, which
                        // rewrites the same contents.
                        mStore.putListString("videosCategoryName_fav", categoryList);
                        mStore.putListString("videosTopicName_fav", itemList);
                        mStore.putListString("videosTopicUrl_fav", urlList);
                        notifyDataSetChanged();
                        dialog.dismiss();
                        // The shared count is set to the number of favorites left.
                        HomeActivity.count=itemList.size();
                         // "visited" keeps pointing at the same video. For example, with lastIndex
                         // 4, deleting 2 makes it 3; deleting 4 clears the bundle and hides
                         // ivBmNext; deleting 6 changes nothing.
                         int lastIndex=mStore.getInt("visited");
                        if(position==lastIndex && FavVideosFragment.bundle!=null)
                        {
                            FavVideosFragment.bundle=null;
                            favVideosFragment.ivBmNext.setVisibility(View.GONE);
                        }
                        else if(position<lastIndex)
                        {
                            mStore.setInt("visited",lastIndex-1);
                        }
                    }
                })
                .show();

    }


    /**
     * Holds a row's views. onItemSelected sets a white background while the row is being dragged
     * or swiped, and onItemClear leaves it unchanged.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder {
        public TextView mResources, mFavoriteHiphan, mTopicName, mCategoryname, tvUndo;
        public ImageView mfavoriteicon, mpin;
        public LinearLayout mLlShortCuts;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mResources = (TextView) itemView.findViewById(R.id.mResources);
            mFavoriteHiphan = (TextView) itemView.findViewById(R.id.mFavoriteHiphan);
            mTopicName = (TextView) itemView.findViewById(R.id.mFavoriteTopicName);
            mCategoryname = (TextView) itemView.findViewById(R.id.mFavouriteCategoryName);
            mfavoriteicon = (ImageView) itemView.findViewById(R.id.mFavorite_icon);
            tvUndo = (TextView) itemView.findViewById(R.id.tvFirUndo);
            mpin = (ImageView) itemView.findViewById(R.id.mpin);
            mLlShortCuts = (LinearLayout) itemView.findViewById(R.id.mLlShortCuts);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void onItemClear() {

        }
    }


}
