/*
 * Shows the user's saved favorite resources as rows in a RecyclerView, each with a title and a
 * category label, and opens each row in a detail fragment chosen by its category. The favorites
 * are three parallel lists of title, URL and category that share one index. A separate group of
 * four parallel shortcut lists is read from and written back to StorageUtil. A shortcut icon on
 * each row adds or removes that row in those lists. Dismissing a row asks for confirmation, then
 * removes it from the favorites, the shortcut lists and three stored favorite slots, and updates
 * the "pinnedCount" and "visited" counters and the shared static FavResourcesFragment.bundle.
 */
package com.mivonia.professionalChinese.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.adapter.helper.ItemTouchHelperAdapter;
import com.mivonia.professionalChinese.adapter.helper.ItemTouchHelperViewHolder;
import com.mivonia.professionalChinese.common.CommonWebView;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.ui.FavResourcesFragment;
import com.mivonia.professionalChinese.ui.FavoriteMedicalWebViewFragment;
import com.mivonia.professionalChinese.ui.HomeActivity;
import com.mivonia.professionalChinese.ui.LabValuesDetailFragment;
import com.mivonia.professionalChinese.ui.QuizzesQuestionFragment;
import com.mivonia.professionalChinese.ui.ResourceAudioDetailFragment;
import com.mivonia.professionalChinese.ui.ResourceImageDetail;
import com.mivonia.professionalChinese.ui.ResourceTableDetail;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.File;
import java.util.List;

/**
 * Binds favorite rows and handles their clicks, shortcut toggling and dismissal; move requests
 * from the touch helper are refused.
 */
public class FavoriteResourcesAdapter extends RecyclerView.Adapter<FavoriteResourcesAdapter.ItemViewHolder> implements ItemTouchHelperAdapter
{
    /**
     * Used for strings, the fragment manager and the confirmation dialog.
     */
    private Activity mContext;
    /**
     * itemList, urlList and categoryList are parallel, so index i in each describes the same
     * favorite. The four shortcut_ lists are a second parallel group, matched to favorites by
     * title.
     */
    private List<String> itemList, urlList, shortcut_TopicList, shortcut_UrlList, shortcut_SectionList, shortcut_ChapterList, categoryList;
    /**
     * The three stored favorite slots, loaded only when a deletion is confirmed and compared with
     * the deleted row by name.
     */
    private Favorite1Items favorite1 = null;
    private Favorite1Items favorite2 = null;
    private Favorite1Items favorite3 = null;
    private StorageUtil mStore;
    private FavResourcesFragment favResourcesFragment;
    /**
     * Shared by binding and both click handlers and overwritten by each, so it only holds the row
     * most recently bound or clicked.
     */
    private int position;
    /**
     * When true, the pin image stays visible and no click listeners are attached, so rows are
     * display-only.
     */
    private boolean pin;



    /**
     * Keeps the caller's list references rather than copies, so removals in onItemDismiss also
     * change the caller's lists. The shortcut lists are read once here and reread later only by
     * the shortcut icon handler.
     */
    public FavoriteResourcesAdapter(Activity context, FavResourcesFragment favResourcesFragment, List<String> items, List<String> urlList, List<String> categoryList, boolean pin)
    {
        this.favResourcesFragment = favResourcesFragment;
        this.itemList = items;
        this.urlList = urlList;
        this.categoryList = categoryList;
        this.mContext = context;
        this.pin = pin;
        mStore = StorageUtil.getInstance(mContext.getApplicationContext());
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.fav_resource_item_row, viewGroup, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int ii)
    {
        // Reads the position from the holder rather than the ii parameter, and stores it in the
        // shared field that the click handlers overwrite later.
        position = holder.getAdapterPosition();
        if(!pin)
            holder.mpin.setVisibility(View.GONE);
        // Errors while reading the lists or setting text are only logged, so a bad row keeps
        // whatever text it had before.
        try
        {
            String title = itemList.get(position);
            holder.mTopicName.setText(Html.fromHtml(title));

            String category = categoryList.get(position);
            // Audio categories are stored as "<label>/<description>", and only the part before the
            // first slash is shown. For example "Audio/Heart sounds" is shown as "Audio".
            if (category.contains(mContext.getString(R.string.audio)) && category.contains("/"))
                category = category.substring(0, category.indexOf("/"));
            holder.mCategoryname.setText(category);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Shortcut state is matched by title, so two favorites with the same title share one icon
        // state.
        if (shortcut_TopicList.contains(itemList.get(position)))
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
        else
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);

        if (!pin)
        {
            holder.mLlTopic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The position is reread at click time because rows can move after
                        // binding. The same index is saved as "visited" so onItemDismiss can tell
                        // whether the opened row is being deleted.
                        position =  holder.getAdapterPosition();
                        int visited = holder.getAdapterPosition();
                        mStore.setInt("visited", visited);
                        String url = urlList.get(position);
                        Bundle bundle = new Bundle();
                        // Dispatch on category: exact matches for images or figures, tables,
                        // quizzes, lab values, abbreviations and conversion, a substring match for
                        // audio, and a medical web page for everything else.
                        if (categoryList.get(position).equals(mContext.getString(R.string.images)) || categoryList.get(position).equals(mContext.getString(R.string.figures))) {
                            bundle.putSerializable("mediaResponse", url);
                            bundle.putString("figure_name", itemList.get(position));
                            bundle.putString("type", categoryList.get(position));
                            bundle.putString("next", "ResourceImageDetail");
                            // Tags the row with the bundle from the previous open, before the
                            // static field is replaced at the end of this handler.
                            view.setTag(FavResourcesFragment.bundle);
                            ResourceImageDetail resourceImageDetail = new ResourceImageDetail();
                            resourceImageDetail.setArguments(bundle);
                            // Every branch adds rather than replaces, so the favorites list stays
                            // underneath. Each uses the back stack name
                            // "favoriteResourceFragment", so the favorites list comes back when
                            // the detail is popped.
                            mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment, resourceImageDetail).addToBackStack("favoriteResourceFragment").commit();
                        } else if (categoryList.get(position).equals(mContext.getString(R.string.tables))) {
                            ResourceTableDetail resourceTableDetail = new ResourceTableDetail();
                            bundle.putString("mediaResponse", itemList.get(position));
                            // The table detail receives the stored URL under both "topicId" and
                            // "url".
                            bundle.putString("topicId", urlList.get(position));
                            bundle.putString("url", urlList.get(position));
                            bundle.putString("next", "Tables");
                            resourceTableDetail.setArguments(bundle);
                            mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment, resourceTableDetail).addToBackStack("favoriteResourceFragment").commit();
                        } else if (categoryList.get(position).equals(mContext.getString(R.string.quizzes))) {
                            QuizzesQuestionFragment quizzesQuestionFragment = new QuizzesQuestionFragment();
                            bundle.putString("quiz_res", url);
                            bundle.putString("quiz_name", itemList.get(position));
                            bundle.putString("next", "QuizzesCaseStudies");
                            quizzesQuestionFragment.setArguments(bundle);
                            // The tag lets the quiz fragment be looked up later with
                            // findFragmentByTag.
                            mContext.getFragmentManager().beginTransaction().addToBackStack("favoriteResourceFragment").add(R.id.container_fragment, quizzesQuestionFragment, "QuizzesQuestionFragment").commit();
                        } else if (categoryList.get(position).equals(mContext.getString(R.string.labvalues))) {
                            LabValuesDetailFragment labValuesDetailFragment = new LabValuesDetailFragment();
                            bundle.putString("labValuesResponse", url);
                            bundle.putString("lab_name", itemList.get(position));
                            bundle.putString("next", "Normal Lab Values");
                            labValuesDetailFragment.setArguments(bundle);
                            try {
                                mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment, labValuesDetailFragment).addToBackStack("favoriteResourceFragment").commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (categoryList.get(position).equals(mContext.getString(R.string.abbreviations))) {
                            // Abbreviations ignore the stored URL and always load the local file
                            // abbreviations.html inside the Configuration.VERSION2 folder under
                            // the app's files directory. The share icon is turned off here and on
                            // for the conversion table.
                            File file = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                            File file1 = new File(file.getAbsolutePath(), "abbreviations.html");
                            String url1 = file1.getAbsolutePath();
                            bundle.putBoolean("isshareIconEnable", false);
                            bundle.putString("parent", mContext.getString(R.string.abbreviations));
                            bundle.putString("commonUrl", url1);
                            bundle.putString("next", "Abbreviations");
                            CommonWebView commonWebView = new CommonWebView();
                            commonWebView.setArguments(bundle);
                            try {
                                mContext.getFragmentManager().beginTransaction().addToBackStack("favoriteResourceFragment").add(R.id.container_fragment, commonWebView, "AbbrevationsFragment").commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (categoryList.get(position).equals(mContext.getString(R.string.conversion))) {
                            // Same layout as the abbreviations branch, but the file is
                            // ctable.html.
                            File file = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                            File file1 = new File(file.getAbsolutePath(), "ctable.html");
                            String url1 = file1.getAbsolutePath();
                            bundle.putBoolean("isshareIconEnable", true);
                            bundle.putString("parent", mContext.getString(R.string.conversion));
                            bundle.putString("commonUrl", url1);
                            bundle.putString("next", "Conversion Tables");
                            CommonWebView commonWebView = new CommonWebView();
                            commonWebView.setArguments(bundle);
                            try {
                                mContext.getFragmentManager().beginTransaction().addToBackStack("favoriteResourceFragment").add(R.id.container_fragment, commonWebView).commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (categoryList.get(position).contains(mContext.getString(R.string.audio))) {
                            try {
                                // A fresh bundle replaces the empty one, and it is the one saved
                                // to the static field afterwards.
                                bundle = new Bundle();
                                bundle.putString("audioName", itemList.get(position));
                                bundle.putString("audioPath", urlList.get(position));
                                bundle.putString("next", "Audios");
                                String response = categoryList.get(position);
                                // The description is the text after the first slash. For
                                // "Audio/Heart sounds" it is "Heart sounds"; with no slash, the
                                // whole category is sent.
                                if (response.contains("/")) {
                                    response = response.substring(response.indexOf("/") + 1, response.length());
                                }
                                bundle.putString("description", response);
                                ResourceAudioDetailFragment resourceAudioDetailFragment = new ResourceAudioDetailFragment();
                                resourceAudioDetailFragment.setArguments(bundle);
                                mContext.getFragmentManager().beginTransaction().addToBackStack("favoriteResourceFragment").add(R.id.container_fragment, resourceAudioDetailFragment).commit();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Fallback for any other category: the stored URL opens in the
                            // favorite medical web view.
                            bundle.putString("medical_favorite_url", url);
                            bundle.putString("page_name", itemList.get(position));
                            bundle.putString("next", "FavoriteMedicalWebViewFragment");
                            view.setTag(FavResourcesFragment.bundle);
                            FavoriteMedicalWebViewFragment favoriteMedicalWebViewFragment = new FavoriteMedicalWebViewFragment();
                            favoriteMedicalWebViewFragment.setArguments(bundle);
                            mContext.getFragmentManager().beginTransaction().add(R.id.container_fragment, favoriteMedicalWebViewFragment, "FavoriteMedicalWebViewFragment").addToBackStack("favoriteResourceFragment").commit();

                        }
                        // Publishes the arguments of the last opened detail in a shared static
                        // field. onItemDismiss sets it to null when the recorded "visited" row is
                        // deleted.
                        FavResourcesFragment.bundle = bundle;
                    } catch (Exception e) {
                        // Any failure while opening is only logged, and the static bundle then
                        // keeps its previous value.
                        e.printStackTrace();
                    }
                }
            });


            holder.mfavoriteicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    position = holder.getAdapterPosition();

                    // Reloads all four shortcut lists from storage before editing. This keeps
                    // changes saved elsewhere from being overwritten by the copies read in the
                    // constructor.
                    shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
                    shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
                    shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
                    shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
                    // Removal treats the first pinnedCount shortcut entries as a leading group.
                    // Removing an entry inside that group lowers the count by one: with a count of
                    // 3, removing index 1 gives 2, while removing index 5 leaves 3.
                    int count = mStore.getInt("pinnedCount");
                    try {
                        // A new shortcut is appended to the end of all four lists. The section is
                        // always the resources string and the chapter holds the favorite's
                        // category, which keeps the four lists the same length.
                        if (!shortcut_TopicList.contains(itemList.get(position))) {
                            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
                            shortcut_TopicList.add(itemList.get(position));
                            shortcut_UrlList.add(urlList.get(position));
                            shortcut_SectionList.add(mContext.getString(R.string.resources));
                            shortcut_ChapterList.add(categoryList.get(position));
                        } else {

                            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
                            try {
                                // indexOf finds the first entry with this title, and the same
                                // index is removed from all four lists so they stay aligned.
                                int location = shortcut_TopicList.indexOf(itemList.get(position));
                                if (location < count) {
                                    count = count - 1;
                                    mStore.setInt("pinnedCount", count);
                                }
                                shortcut_TopicList.remove(location);
                                shortcut_UrlList.remove(location);
                                shortcut_SectionList.remove(location);
                                shortcut_ChapterList.remove(location);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // All four lists are written back after either branch. If one write fails,
                        // the later lists are not saved.
                        mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                        mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                        mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                        mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
        }
    }


    @Override
    public int getItemCount()
    {
        // The row count follows the title list, so all three favorite lists must keep the same
        // length.
        return itemList.size();
    }
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returns false and leaves the lists unchanged, so drag reordering has no effect.
        return false;
    }
    @Override
    public void onItemDismiss(final int loc) {
        // Not cancelable, so the user must answer yes or no before the row is resolved.
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(R.string.wouldYouLikeToDeleteFav)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is removed on "no"; the full refresh redraws every row from the
                        // unchanged lists, so the dismissed row is shown again.
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The three favorite slots are reread on each confirmation and cleared
                        // below when their name matches the deleted title.
                        favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                        favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                        favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);

                        // The bounds check skips shortcut cleanup if the list has shrunk since the
                        // dismissal was requested.
                        if (loc < itemList.size())
                        {
                            // These shortcut lists are not reloaded here; they are the copies from
                            // the constructor or from the last shortcut icon click.
                            if (shortcut_TopicList.size() != 0)
                            {
                                int location = shortcut_TopicList.indexOf(itemList.get(loc));
                                int count = mStore.getInt("pinnedCount");
                                // Shortcut cleanup runs only if the deleted title is in the
                                // shortcut lists. It follows the same pinnedCount rule as the icon
                                // handler, then persists all four lists.
                                if (location != -1)
                                {
                                    if (location < count)
                                    {
                                        count = count - 1;
                                        mStore.setInt("pinnedCount", count);
                                    }
                                    shortcut_TopicList.remove(location);
                                    shortcut_UrlList.remove(location);
                                    shortcut_SectionList.remove(location);
                                    shortcut_ChapterList.remove(location);
                                    mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                                    mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                                    mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                                    mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                                }
                            }
                        }

                        if (itemList.size() != 0 && loc < itemList.size())
                        {
                            // Each stored favorite slot whose name equals the deleted title is
                            // overwritten with null. Slots with no name are skipped.
                            if (favorite1.getName() != null && favorite1.getName().equals(itemList.get(loc)))
                            {
                                mStore.putObject("Favorite1", null);
                            }
                            if (favorite2.getName() != null && favorite2.getName().equals(itemList.get(loc)))
                            {
                                mStore.putObject("Favorite2", null);
                            }
                            if (favorite3.getName() != null && favorite3.getName().equals(itemList.get(loc)))
                            {
                                mStore.putObject("Favorite3", null);
                            }
                            // Removing the same index from all three lists keeps them parallel.
                            // They are then saved under the "resource…_fav" keys.
                            urlList.remove(loc);
                            itemList.remove(loc);
                            categoryList.remove(loc);
                            mStore.putListString("resourceTopicUrl_fav", urlList);
                            mStore.putListString("resourceTopicName_fav", itemList);
                            mStore.putListString("resourceCategoryName_fav", categoryList);
                        }
                        // A full refresh rebinds every row, so the indices held by the remaining
                        // rows match the shortened lists.
                        notifyDataSetChanged();
                        dialog.dismiss();
                        // Publishes the remaining favorite count in a shared static field.
                        HomeActivity.count = itemList.size();
                        int size = mStore.getInt("visited");
                        // "visited" is the index of the last opened row. If visited is 4, deleting
                        // row 4 clears the shared bundle and hides ivBmNext; deleting row 2 makes
                        // visited 3; deleting row 6 leaves it at 4.
                        if(loc == size)
                        {
                            FavResourcesFragment.bundle = null;
                            favResourcesFragment.ivBmNext.setVisibility(View.GONE);

                        }
                        else if (loc < size)
                        {
                            // An earlier row was removed, so the opened row moved up by one.
                            mStore.setInt("visited", size - 1);
                        }
                    }
                }).show();
    }


    /**
     * Caches the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder  implements ItemTouchHelperViewHolder
    {
        private TextView mTopicName, mCategoryname;
        private ImageView mfavoriteicon, mpin;
        /**
         * mLlTopic receives the open click. mLlShortCuts is looked up but gets no listener in this
         * adapter.
         */
        public LinearLayout mLlShortCuts, mLlTopic;

        public ItemViewHolder(View view)
        {
            super(view);
            mTopicName = (TextView) view.findViewById(R.id.mFavoriteTopicName);
            mCategoryname = (TextView) view.findViewById(R.id.mFavouriteCategoryName);
            mfavoriteicon = (ImageView) view.findViewById(R.id.mFavorite_icon);
            mpin = (ImageView) view.findViewById(R.id.mpin);
            mLlShortCuts = (LinearLayout) view.findViewById(R.id.mLlShortCuts);
            mLlTopic = (LinearLayout) view.findViewById(R.id.mLlTopic);
        }

        @Override
        public void onItemSelected()
        {
            // Sets a white background while the row is held by the touch helper; onItemClear does
            // not restore it.
            itemView.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void onItemClear() {

        }
    }
}
