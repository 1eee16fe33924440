/*
 * A RecyclerView adapter that lists saved favorite medical topics as rows of topic, section and
 * chapter name, backed by four parallel lists that are kept in step by index. Binding marks each
 * row's shortcut icon by looking the topic name up in a shortcut list read from StorageUtil. When
 * pin is false, tapping a row opens a TopicsFragment and records its index as "visited", and
 * tapping the icon adds or removes the topic in four parallel shortcut lists while keeping
 * "pinnedCount" consistent. A confirmed swipe-dismiss removes the topic from the shortcut lists,
 * the Favorite1-3 slots and the favorite lists, writes everything back to storage, then shifts or
 * clears "visited".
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
import com.mivonia.professionalChinese.ui.favorites.FavMedicaltopicsFragment;
import com.mivonia.professionalChinese.ui.helper.ItemTouchHelperAdapter;
import com.mivonia.professionalChinese.ui.helper.ItemTouchHelperViewHolder;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.util.List;

public class FavoriteMedicalTopicsAdapter extends RecyclerView.Adapter<FavoriteMedicalTopicsAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    /**
     * itemList, urlList, sectionList and chapterList are parallel: index i in each describes the
     * same favorite. Binding reads all of them at the row index and dismissal removes the same
     * index from each, so they must stay equal in length.
     */
    private List<String> itemList, urlList;
    private List<String> sectionList;
    private List<String> chapterList;
    private FragmentManager fragmentManager;
    private StorageUtil mStore;
    /**
     * The three Favorite slots are loaded only in the dismiss confirmation, where each slot is
     * cleared in storage if its name equals the deleted topic.
     */
    private Favorite1Items favorite1 = null;
    private Favorite1Items favorite2 = null;
    private Favorite1Items favorite3 = null;
    /**
     * The four shortcut lists are parallel like the favorite lists. The code treats entries whose
     * index is below the stored "pinnedCount" as pinned, so every removal below that index lowers
     * the count by one.
     */
    private List<String> shortcut_TopicList;
    private List<String> shortcut_UrlList;
    private List<String> shortcut_SectionList;
    private List<String> shortcut_ChapterList;
    /**
     * Shared by onBindViewHolder and both click listeners; each handler reassigns it from
     * holder.getAdapterPosition() before reading the lists, because a bound holder may move after
     * binding.
     */
    private int position;
    /**
     * When true, the pin image stays visible and no click listeners are attached, so rows only
     * display data.
     */
    private boolean pin;
    private FragmentActivity mContext;
    private FavMedicaltopicsFragment favMedicaltopicsFragment;

    public FavoriteMedicalTopicsAdapter(FragmentActivity mContext, FavMedicaltopicsFragment favMedicaltopicsFragment,
                                        List<String> itemList, List<String> urlList,
                                        List<String> sectionList, List<String> chapterList, boolean pin,
                                        FragmentManager fragmentManager) {
        this.favMedicaltopicsFragment = favMedicaltopicsFragment;
        this.itemList = itemList;
        this.urlList = urlList;
        this.sectionList = sectionList;
        this.chapterList = chapterList;
        this.mContext = mContext;
        this.pin = pin;
        mStore = StorageUtil.getInstance(mContext.getApplicationContext());
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

        this.fragmentManager = fragmentManager;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favourites_item_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int index) {
        // Uses the holder's current adapter position rather than the index argument, and stores it
        // in the shared position field.
        position = holder.getAdapterPosition();
        if (!pin) {
            holder.mpin.setVisibility(View.GONE);
        }

        String name = itemList.get(position);
        holder.mTopicName.setText(name);
        holder.mSectionName.setText(sectionList.get(position));
        holder.mChapterName.setText(chapterList.get(position));
        // Matching is by topic name only, so two favorites with the same name show the same
        // shortcut state.
        if (shortcut_TopicList.contains(itemList.get(position))) {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
        } else {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
        }
        if (!pin && itemList.size() != 0) {
            holder.mLlShortCuts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // NO_POSITION means the row was removed or is awaiting layout; reading the
                    // lists with it (-1) would fail, so the tap is ignored.
                    position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    final int pos = holder.getAdapterPosition();
                    // The saved index lets onItemDismiss tell whether the deleted row is the one
                    // that was opened, and shift it when an earlier row goes.
                    mStore.setInt("visited", pos);
                    mStore.setString("HomeFav", "MedicalTopicsFavorite");
                    TopicsFragment fragment = new TopicsFragment();
                    Bundle args = new Bundle();
                    args.putString("topicName", itemList.get(position));
                    // The static bundle marks that a topic is open; onItemDismiss nulls it when
                    // that topic is deleted.
                    FavMedicaltopicsFragment.bundle = args;
                    fragment.setArguments(args);
                    StorageUtil.getInstance(mContext.getApplicationContext()).setString("topicName", itemList.get(position));
                    try {
                        // add keeps the favorites fragment underneath, and the back-stack entry
                        // lets Back return to it. Any exception from the transaction is only
                        // printed, and the tap then has no further effect.
                        fragmentManager.beginTransaction().add(R.id.container_fragment, fragment, "TopicFragment").addToBackStack("favoriteMedicalFragment").commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.mfavoriteicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    position = holder.getAdapterPosition();
                    // Re-reads every list and the count from storage, so each toggle starts from
                    // the stored state rather than from the copy loaded in the constructor.
                    shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
                    shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
                    shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
                    shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
                    int pinnedCount = mStore.getInt("pinnedCount");
                    if (!shortcut_TopicList.contains(itemList.get(position))) {
                        holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
                        // New shortcuts are appended at the end, beyond the pinned region.
                        // Example: list [A,B,C] with pinnedCount 2; adding D puts it at index 3,
                        // unpinned, and the count stays 2.
                        shortcut_TopicList.add(itemList.get(position));
                        shortcut_UrlList.add(urlList.get(position));
                        shortcut_SectionList.add(sectionList.get(position));
                        shortcut_ChapterList.add(chapterList.get(position));
                    } else {
                        holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
                        try {
                            // Example: list [A,B,C] with pinnedCount 2; removing B (index 1)
                            // lowers the count to 1 and leaves [A,C], so A stays the only pinned
                            // entry. Any exception in this block is printed, and the lists are
                            // still written back below.
                            int indexOfItem = shortcut_TopicList.indexOf(itemList.get(position));
                            if (indexOfItem != -1 && indexOfItem < pinnedCount)
                            {
                                pinnedCount--;
                                mStore.setInt("pinnedCount", pinnedCount);
                            }
                            shortcut_TopicList.remove(indexOfItem);
                            shortcut_UrlList.remove(indexOfItem);
                            shortcut_SectionList.remove(indexOfItem);
                            shortcut_ChapterList.remove(indexOfItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // All four lists are written back on both paths, so storage keeps them the
                    // same length.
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

        AlertDialog.Builder alertDialog;
        // The dialog is not cancelable, so one of the two buttons must close it. "No" calls
        // notifyDataSetChanged to rebind every row, which draws the swiped row in place again.
        alertDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(R.string.wouldYouLikeToDeleteFav) //Would you like to delete the Favorite?
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The slots are read before any list changes, so the name comparisons
                        // below use itemList.get(loc) while it still holds the deleted topic.
                        favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                        favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                        favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);

                        try {
                            shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
                            shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
                            shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
                            shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
                            // Guards against a stale loc and an empty shortcut list. The topic is
                            // found by name because its shortcut index differs from its favorites
                            // index.
                            if (loc < itemList.size() && shortcut_TopicList.size() != 0) {
                                int indexOfItem = shortcut_TopicList.indexOf(itemList.get(loc));
                                int pinnedCount = mStore.getInt("pinnedCount");
                                if (indexOfItem != -1) {
                                    // Same pinned bookkeeping as the icon toggle: dropping an
                                    // entry below pinnedCount shrinks the pinned region by one.
                                    if (indexOfItem < pinnedCount) {
                                        pinnedCount--;
                                        mStore.setInt("pinnedCount", pinnedCount);
                                    }
                                    shortcut_TopicList.remove(indexOfItem);
                                    shortcut_UrlList.remove(indexOfItem);
                                    shortcut_SectionList.remove(indexOfItem);
                                    shortcut_ChapterList.remove(indexOfItem);
                                    mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                                    mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                                    mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                                    mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (itemList.size() != 0) {

                            if (loc < itemList.size()) {

                                if (favorite1.getName() != null && favorite1.getName().equals(itemList.get(loc))) {
                                    mStore.putObject("Favorite1", null);
                                }

                                if (favorite2.getName() != null && favorite2.getName().equals(itemList.get(loc))) {
                                    mStore.putObject("Favorite2", null);
                                }

                                if (favorite3.getName() != null && favorite3.getName().equals(itemList.get(loc))) {
                                    mStore.putObject("Favorite3", null);
                                }

                                // The same index is removed from all four lists to keep them
                                // parallel; this runs only when loc is still valid.
                                urlList.remove(loc);
                                itemList.remove(loc);
                                sectionList.remove(loc);
                                chapterList.remove(loc);
                            }
                        }

                        // The favorite lists are persisted under the "_fav" keys even when nothing
                        // was removed.
                        mStore.putListString("medicalTopicUrl_fav", urlList);
                        mStore.putListString("medicalTopicName_fav", itemList);
                        mStore.putListString("medicalSectionName_fav", sectionList);
                        mStore.putListString("medicalChapterName_fav", chapterList);


                        notifyDataSetChanged();
                        dialog.dismiss();
                        // Keeps the home screen's favorites count equal to the list size after
                        // deletion.
                        HomeActivity.count = itemList.size();

                        int visitedPos = mStore.getInt("visited");
                        // Compares against the index saved when a row was opened. Only an exact
                        // index match, while the bundle is held, clears it and hides the next button.
                        if (loc == visitedPos && FavMedicaltopicsFragment.bundle != null) {
                            FavMedicaltopicsFragment.bundle = null;
                            favMedicaltopicsFragment.ivBmNext.setVisibility(View.GONE);
                            // Setting it to NO_POSITION (-1) means no later loc can match it, and
                            // the shift branch never applies, since loc is never below -1.
                            mStore.setInt("visited", RecyclerView.NO_POSITION);
                        } else if (loc < visitedPos) {
                            // Rows after loc move up by one, so the saved index follows them.
                            // Example: visited 4, delete loc 2, visited becomes 3 and still points
                            // at the same topic.
                            mStore.setInt("visited", visitedPos - 1);
                        }
                    }
                });
        alertDialog.show();

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false rejects every drag move, so the lists are never reordered.
        return false;
    }

    /**
     * Holds the row's views, looked up once per inflated row. The ItemTouchHelperViewHolder
     * callbacks set the background when the item is selected.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public LinearLayout mLlShortCuts;

        private TextView mTopicName, mChapterName, mSectionName;

        private ImageView mfavoriteicon, mpin;

        ItemViewHolder(View itemView) {
            super(itemView);

            mTopicName = itemView.findViewById(R.id.mFavoriteTopicName);
            mChapterName = itemView.findViewById(R.id.mFavouriteChapterName);
            mSectionName = itemView.findViewById(R.id.mFavouriteSectionName);
            mfavoriteicon = itemView.findViewById(R.id.mFavorite_icon);
            mpin = itemView.findViewById(R.id.mpin);
            mLlShortCuts = itemView.findViewById(R.id.mLlShortCuts);

        }

        /**
         * onItemClear leaves the background as it is, so the white stays on this holder after the
         * gesture ends.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void onItemClear() {

        }
    }

}
