/*
 * Adapter for a RecyclerView of favorite video topics, built from three index-aligned lists of
 * names, URLs and categories. Binding shows each topic name and sets its shortcut icon by whether
 * the name is in a shortcut topic list held by StorageUtil. Outside pin mode, tapping a row opens
 * a VideoPlayFragment, and tapping the icon adds the topic to, or removes it from, four parallel
 * shortcut lists that are then saved. A swipe dismissal asks for confirmation. On yes, the topic
 * is removed from the shortcut lists, the three Favorite slots and the favorite lists, and the
 * stored index of the last opened row is adjusted.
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
import com.mivonia.professionalChinese.ui.favorites.FavVideosFragment;
import com.mivonia.professionalChinese.ui.helper.ItemTouchHelperAdapter;
import com.mivonia.professionalChinese.ui.helper.ItemTouchHelperViewHolder;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.video.VideoPlayFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.util.List;

public class FavoriteVideosAdapter
        extends RecyclerView.Adapter<FavoriteVideosAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Row i uses entry i of itemList, urlList and categoryList, so every removal must touch all
     * three at the same index.
     */
    private List<String> itemList;
    private List<String> urlList;
    /**
     * The four shortcut lists run in parallel, and entry i of each describes one shortcut. The
     * click and dismiss handlers reload them from storage before editing, so they act on the
     * latest saved state.
     */
    private List<String> categoryList, shortcut_TopicList, shortcut_UrlList, shortcut_SectionList, shortcut_ChapterList;
    private StorageUtil mStore;
    private FragmentActivity mContext;
    /**
     * Shared by onBindViewHolder and both click handlers and overwritten by each; each handler
     * re-reads the holder's position instead of trusting the last bound value.
     */
    private int position;
    private boolean pin;
    private FragmentManager fragmentManager;
    private FavVideosFragment favVideosFragment;
    /**
     * The three Favorite slots are read from storage only when a deletion is confirmed.
     */
    private Favorite1Items favorite1 = null;
    private Favorite1Items favorite2 = null;
    private Favorite1Items favorite3 = null;

    /**
     * The lists are kept by reference, so removals in onItemDismiss change the lists the caller
     * passed in.
     */
    public FavoriteVideosAdapter(FragmentActivity context, FavVideosFragment favVideosFragment, List<String> itemsList, List<String> urlList, List<String> categoryList, boolean pin, FragmentManager fragmentManager) {
        this.favVideosFragment = favVideosFragment;
        this.itemList = itemsList;
        this.urlList = urlList;
        this.categoryList = categoryList;
        this.mContext = context;
        this.pin = pin;
        mStore = StorageUtil.getInstance(context.getApplicationContext());
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        this.fragmentManager = fragmentManager;
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fav_resource_item_row, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int pos) {
        // Uses the holder's adapter position rather than the pos argument.
        position = holder.getAdapterPosition();
        if (!pin) {
            holder.mpin.setVisibility(View.GONE);
        }
        String topicName = itemList.get(position);
        holder.mTopicName.setText(topicName);
        holder.mResources.setText(R.string.videos);
        holder.mFavoriteHiphan.setVisibility(View.GONE);
        holder.mCategoryname.setVisibility(View.GONE);

        // Matching is by topic name only, so two favorites with the same name show the same
        // shortcut state.
        if (shortcut_TopicList.contains(itemList.get(position))) {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
        } else {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
        }


        // Click listeners are attached only outside pin mode; in pin mode rows are display-only.
        if (!pin && itemList.size() != 0) {


            holder.mLlShortCuts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    position = holder.getAdapterPosition();
                    // NO_POSITION occurs while a row is being removed or laid out; returning here
                    // avoids indexing the lists with -1.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Saved so onItemDismiss can tell whether the deleted row is the one last
                    // opened.
                    int visited = holder.getAdapterPosition();
                    mStore.setInt("visited", visited);
                    mStore.setString("HomeFav", "VideosFavorite");
                    String url = urlList.get(position);

                    // The bundle is kept in a static field of FavVideosFragment, which that
                    // fragment reads later; the same URL goes under both the mVideoURL and path
                    // keys.
                    FavVideosFragment.bundle = new Bundle();
                    FavVideosFragment.bundle.putString("mVideoURL", url);
                    FavVideosFragment.bundle.putString("path", url);
                    FavVideosFragment.bundle.putString("videoResponse", itemList.get(position));
                    v.setTag(FavVideosFragment.bundle);
                    VideoPlayFragment newfragment = new VideoPlayFragment();
                    newfragment.setArguments(FavVideosFragment.bundle);

                    // add keeps the favorites fragment underneath, and the back-stack entry lets
                    // Back return to it.
                    fragmentManager.beginTransaction().add(R.id.container_fragment, newfragment).addToBackStack("favoriteVideoFragment").commit();
                }
            });

            holder.mfavoriteicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    position = holder.getAdapterPosition();
                    // Reload all four lists so a toggle made elsewhere since binding is not lost.
                    shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
                    shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
                    shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
                    shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");


                    // New shortcuts are appended at the end, after any pinned ones. The category
                    // fills both the section and chapter entries.
                    if (!shortcut_TopicList.contains(itemList.get(position))) {
                        holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
                        shortcut_TopicList.add(itemList.get(position));
                        shortcut_UrlList.add(urlList.get(position));
                        shortcut_SectionList.add(categoryList.get(position));
                        shortcut_ChapterList.add(categoryList.get(position));
                    } else {
                        // The first pinnedCount entries of the shortcut lists are the pinned ones.
                        // For example, with shortcuts [A,B,C] and pinnedCount 2, removing B (index
                        // 1 < 2) leaves [A,C] with pinnedCount 1.
                        int pincount = mStore.getInt("pinnedCount");
                        holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
                        try {
                            int removeIndex = shortcut_TopicList.indexOf(itemList.get(position));
                            // Pinned shortcuts sit at the front of the list
                            if (removeIndex != -1 && removeIndex < pincount) {
                                pincount = pincount - 1;
                                mStore.setInt("pinnedCount", pincount);
                            }
                            // If the name is not found, removeIndex is -1 and remove throws; the
                            // catch leaves the lists unchanged.
                            shortcut_TopicList.remove(removeIndex);
                            shortcut_UrlList.remove(removeIndex);
                            shortcut_SectionList.remove(removeIndex);
                            shortcut_ChapterList.remove(removeIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // All four lists are written back even when nothing changed, keeping the
                    // stored copies the same length.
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
     * Returning false means drag-to-reorder moves nothing.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public void onItemDismiss(int loc) {
        // The dialog cannot be cancelled, so the user must choose. No calls notifyDataSetChanged
        // to redraw the swiped-away row in place.
        new AlertDialog.Builder(mContext).setCancelable(false).setMessage(R.string.wouldYouLikeToDeleteFav).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()

        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyDataSetChanged();
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()

        {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                // Reload the Favorite slots and shortcut lists fresh, because other screens may
                // have changed them since the adapter was built.
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
                shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
                shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
                shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
                int removeIndex = 0;
                // The shortcut entry is found by topic name. If the name is absent, indexOf gives
                // -1 and the shortcut lists are left alone.
                if (loc < itemList.size() && shortcut_TopicList.size() != 0) {
                    removeIndex = shortcut_TopicList.indexOf(itemList.get(loc));
                    int pincount = mStore.getInt("pinnedCount");

                    if (removeIndex != -1) {
                        if (removeIndex < pincount) {
                            pincount = pincount - 1;
                            mStore.setInt("pinnedCount", pincount);
                        }
                        shortcut_TopicList.remove(removeIndex);
                        shortcut_UrlList.remove(removeIndex);
                        shortcut_SectionList.remove(removeIndex);
                        shortcut_ChapterList.remove(removeIndex);
                        mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                        mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                        mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                        mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                    }


                }

                // Any Favorite slot whose name equals the deleted topic is cleared. The row is
                // then removed from the three lists at the same loc so they stay aligned.
                if (itemList.size() != 0 && loc < itemList.size()) {
                    if ((favorite1.getName() != null) && favorite1.getName().equals(itemList.get(loc))) {
                        mStore.putObject("Favorite1", null);
                    }
                    if ((favorite2.getName() != null) && favorite2.getName().equals(itemList.get(loc))) {
                        mStore.putObject("Favorite2", null);
                    }
                    if ((favorite3.getName() != null) && favorite3.getName().equals(itemList.get(loc))) {
                        mStore.putObject("Favorite3", null);
                    }
                    urlList.remove(loc);
                    itemList.remove(loc);
                    categoryList.remove(loc);

                }


                // Persist the shortened favorite lists under the video favorite keys.
                mStore.putListString("videosCategoryName_fav", categoryList);
                mStore.putListString("videosTopicName_fav", itemList);
                mStore.putListString("videosTopicUrl_fav", urlList);


                notifyDataSetChanged();
                dialog.dismiss();
                // HomeActivity.count is set to the new number of favorite videos.
                HomeActivity.count = itemList.size();
                // Example: visited is 3 and row 1 is deleted, so the stored index becomes 2. If
                // row 3 is deleted while the bundle is held, the bundle is dropped instead.
                int visit = mStore.getInt("visited");
                // If the deleted row is the one last opened and its bundle is held, drop the bundle
                // and hide the next button.
                if (loc == visit && FavVideosFragment.bundle != null) {
                    FavVideosFragment.bundle = null;
                    favVideosFragment.ivBmNext.setVisibility(View.GONE);
                } else if (loc < visit) {
                    // Rows after the deleted one moved up by one, so the stored index follows.
                    mStore.setInt("visited", visit - 1);
                }
            }

        }).show();
    }

    /**
     * Caches the views of one fav_resource_item_row layout so binding does not look them up again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView mResources, mFavoriteHiphan, mTopicName, mCategoryname, tvUndo;
        ImageView mfavoriteicon, mpin;
        public LinearLayout mLlShortCuts;

        ItemViewHolder(View itemView) {
            super(itemView);

            this.mResources = itemView.findViewById(R.id.mResources);
            this.mFavoriteHiphan = itemView.findViewById(R.id.mFavoriteHiphan);
            this.mTopicName = itemView.findViewById(R.id.mFavoriteTopicName);
            this.mCategoryname = itemView.findViewById(R.id.mFavouriteCategoryName);
            this.mfavoriteicon = itemView.findViewById(R.id.mFavorite_icon);
            this.tvUndo = itemView.findViewById(R.id.tvFirUndo);
            this.mpin = itemView.findViewById(R.id.mpin);
            mLlShortCuts = itemView.findViewById(R.id.mLlShortCuts);

        }

        @Override
        public void onItemSelected() {
            // Turns the row white when it is selected through ItemTouchHelperViewHolder;
            // onItemClear does nothing, so the white background remains afterwards.
            itemView.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void onItemClear() {

        }
    }
}
