/*
 * Displays the user's favorite resources as rows, opens the matching detail screen when a row is
 * tapped, and toggles or removes the row's entry in a stored shortcut list. The adapter works on
 * three parallel lists (names, URLs, categories) that must share the same length and order, and on
 * four parallel shortcut lists read from and written back to StorageUtil. Taps add a detail
 * fragment over the container and record the opened arguments in FavResourcesFragment.bundle and
 * the tapped index under "visited". A confirmed swipe-dismiss then clears the item from the
 * shortcuts, the three favorite slots and the favorite lists, and adjusts those saved values.
 */
package com.mivonia.professionalChinese.ui.favorites.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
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

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.ui.favorites.FavResourcesFragment;
import com.mivonia.professionalChinese.ui.favorites.FavoriteMedicalWebViewFragment;
import com.mivonia.professionalChinese.ui.helper.ItemTouchHelperAdapter;
import com.mivonia.professionalChinese.ui.helper.ItemTouchHelperViewHolder;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.resources.LabValuesDetailFragment;
import com.mivonia.professionalChinese.ui.resources.QuizzesQuestionFragment;
import com.mivonia.professionalChinese.ui.resources.Resource3DModelDetail;
import com.mivonia.professionalChinese.ui.resources.ResourceAudioDetailFragment;
import com.mivonia.professionalChinese.ui.resources.ResourceImageDetail;
import com.mivonia.professionalChinese.ui.resources.ResourceTableDetail;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.File;
import java.util.List;

public class FavoriteResourcesAdapter extends RecyclerView.Adapter<FavoriteResourcesAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {
    /**
     * When true, the row shows its pin icon and gets no click listeners, so rows can't be opened
     * or have their shortcut toggled.
     */
    private boolean pin;
    /**
     * Item URLs, parallel to itemList and categoryList: the same index in each describes one
     * favorite.
     */
    private List<String> urlList;
    private List<String> itemList;
    private List<String> categoryList;
    /**
     * Four parallel shortcut lists stored under the "medical..._shortcuts" keys; an entry at index
     * i in one belongs with index i in the others, so entries are added and removed at the same
     * index in all four.
     */
    private List<String> shortcut_UrlList;
    private List<String> shortcut_TopicList;
    private List<String> shortcut_SectionList;
    private List<String> shortcut_ChapterList;

    /**
     * The three stored favorite slots, loaded only when a dismiss is confirmed so that any slot
     * naming the deleted item can be cleared.
     */
    private Favorite1Items favorite1 = null;
    private Favorite1Items favorite2 = null;
    private Favorite1Items favorite3 = null;

    /**
     * Shared row index, overwritten from the holder on each bind and each click, so it holds the
     * last row touched, not a fixed row.
     */
    private int position;
    private FragmentActivity mContext;
    private StorageUtil mStore;
    private FragmentManager fragmentManager;
    private FavResourcesFragment favResourcesFragment;

    /**
     * The lists are kept by reference, so the removals made by onItemDismiss change the caller's
     * lists too. The shortcut lists read here only drive the icon state in onBindViewHolder, and
     * the click handlers read them again from storage.
     */
    public FavoriteResourcesAdapter(final FragmentActivity context, final FavResourcesFragment favResourcesFragment, final List<String> itemList,
                             final List<String> urlList, final List<String> categoryList, final boolean pin, FragmentManager fragmentManager) {
        this.favResourcesFragment = favResourcesFragment;
        this.itemList = itemList;
        this.urlList = urlList;
        this.categoryList = categoryList;
        mContext = context;
        this.pin = pin;
        this.fragmentManager = fragmentManager;

        mStore = StorageUtil.getInstance(mContext.getApplicationContext());
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
    }

    @Override
    public @NonNull
    ItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Inflates the row without attaching it, since RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_resource_item_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int index) {
        // Uses the holder's current adapter position rather than the index argument; both name the
        // row being bound.
        position = holder.getAdapterPosition();

        // Outside pin mode the pin icon is hidden; in pin mode it stays as the layout defines it.
        if (!pin)
            holder.mpin.setVisibility(View.GONE);

        // A failure while setting the texts (a category list shorter than itemList, for example)
        // is only printed, so the row still gets its shortcut icon below.
        try {
            String itemName = itemList.get(position);
            holder.mTopicName.setText(Html.fromHtml(itemName));
            String categoryName = categoryList.get(position);
            // An audio category of the form "A/B" shows only "A" here; the part after the slash is
            // passed as the description when the row is opened. For "A/B", indexOf("/") is 1, so
            // substring(0, 1) gives "A".
            if (categoryName.contains(mContext.getString(R.string.audio)) && categoryName.contains("/")) {
                categoryName = categoryName.substring(0, categoryName.indexOf("/"));
                holder.mCategoryname.setText(categoryName);
            } else if (categoryName.contains("3D Models")) {
                holder.mCategoryname.setText(R.string.Res3DModel);
            } else {
                holder.mCategoryname.setText(Html.fromHtml(categoryName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shortcut membership is matched by topic name only, so two favorites with the same name
        // share one icon state.
        if (shortcut_TopicList.contains(itemList.get(position))) {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
        } else {
            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
        }

        if (!pin) {
            // Opens the tapped favorite. Images and figures share one detail screen, a few
            // categories match exactly, audio matches by containment, and anything else opens in
            // the medical web view. Each screen is added on top of the list and put on the back
            // stack under "favoriteResourceFragment", so Back returns to the favorites.
            holder.mLlTopic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        position = holder.getAdapterPosition();
                        Bundle bundle = new Bundle();
                        // The tapped index is saved so that onItemDismiss can tell whether the
                        // deleted row is the one last opened.
                        int visitedPosition = holder.getAdapterPosition();
                        mStore.setInt("visited", visitedPosition);
                        String url = urlList.get(position);
                        // Images and figures skip this chain and go to the else branch at the end,
                        // which builds one ResourceImageDetail for both.
                        if (!categoryList.get(position).equals(mContext.getString(R.string.images))
                                && !categoryList.get(position).equals(mContext.getString(R.string.figures))) {
                            if (categoryList.get(position).equals(mContext.getString(R.string.tables))) {
                                // Every branch except the web-view fallback stores a "HomeFav" tag
                                // naming the kind of screen opened.
                                mStore.setString("HomeFav", "TableFavorite");
                                ResourceTableDetail resourceTableDetail = new ResourceTableDetail();
                                bundle = new Bundle();
                                bundle.putString("mediaResponse", itemList.get(position));
                                // The table screen gets the URL twice, as "topicId" and as "url".
                                bundle.putString("topicId", urlList.get(position));
                                bundle.putString("url", urlList.get(position));
                                bundle.putString("next", "Tables");
                                resourceTableDetail.setArguments(bundle);
                                fragmentManager.beginTransaction().add(R.id.container_fragment, resourceTableDetail).addToBackStack("favoriteResourceFragment").commit();
                            } else if (categoryList.get(position).equals(mContext.getString(R.string.quizzes))) {
                                mStore.setString("HomeFav", "QuizzesFavorite");
                                QuizzesQuestionFragment quizzesQuestionFragment = new QuizzesQuestionFragment();
                                bundle = new Bundle();
                                bundle.putString("quiz_res", url);
                                bundle.putString("quiz_name", itemList.get(position));
                                bundle.putString("next", "QuizzesCaseStudies");
                                quizzesQuestionFragment.setArguments(bundle);
                                fragmentManager.beginTransaction().addToBackStack("favoriteResourceFragment").add(R.id.container_fragment, quizzesQuestionFragment, "QuizzesQuestionFragment").commit();
                            } else if (categoryList.get(position).equals(mContext.getString(R.string.labvalues))) {
                                mStore.setString("HomeFav", "NormalLabValuesFavorite");
                                LabValuesDetailFragment labValuesDetailFragment = new LabValuesDetailFragment();
                                bundle = new Bundle();
                                bundle.putString("labValuesResponse", url);
                                bundle.putString("lab_name", itemList.get(position));
                                bundle.putString("next", "Normal Lab Values");
                                labValuesDetailFragment.setArguments(bundle);
                                try {
                                    fragmentManager.beginTransaction()
                                            .add(R.id.container_fragment, labValuesDetailFragment)
                                            .addToBackStack("favoriteResourceFragment").commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (categoryList.get(position).equals(mContext.getString(R.string.abbreviations))) {
                                mStore.setString("HomeFav", "AbbreviationFavorite");
                                // Abbreviations come from a local HTML file inside the
                                // Configuration.VERSION2 folder of the app files directory, opened
                                // with the share icon disabled.
                                File file = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                                String dir = file.getAbsolutePath();
                                String commonUrl = new File(dir, "abbreviations.html").getAbsolutePath();
                                CommonWebView commonWebView = new CommonWebView();
                                bundle = new Bundle();
                                bundle.putBoolean("isshareIconEnable", false);
                                bundle.putString("parent", mContext.getString(R.string.abbreviations));
                                bundle.putString("commonUrl", commonUrl);
                                bundle.putString("next", "Abbreviations");
                                commonWebView.setArguments(bundle);
                                try {
                                    fragmentManager.beginTransaction().addToBackStack("favoriteResourceFragment").add(R.id.container_fragment, commonWebView, "AbbrevationsFragment").commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (categoryList.get(position).equals(mContext.getString(R.string.conversion))) {
                                mStore.setString("HomeFav", "ConversionTableFavorite");
                                // The conversion tables page is loaded the same way from
                                // ctable.html, but with the share icon enabled.
                                File file = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                                String dir = file.getAbsolutePath();
                                String commonUrl = new File(dir, "ctable.html").getAbsolutePath();
                                CommonWebView commonWebView = new CommonWebView();
                                bundle = new Bundle();
                                bundle.putBoolean("isshareIconEnable", true);
                                bundle.putString("parent", mContext.getString(R.string.conversion));
                                bundle.putString("commonUrl", commonUrl);
                                bundle.putString("next", "Conversion Tables");
                                commonWebView.setArguments(bundle);
                                try {
                                    fragmentManager.beginTransaction().addToBackStack("favoriteResourceFragment").add(R.id.container_fragment, commonWebView).commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (categoryList.get(position).equals("3D Models")) {
                                mStore.setString("HomeFav", "3DModelFavorite");
                                bundle = new Bundle();
                                Resource3DModelDetail detail3D = new Resource3DModelDetail();
                                bundle.putString("3DModelResponse", url);
                                bundle.putString("3DModel_name", itemList.get(position));
                                bundle.putString("next", "Res3DModel");
                                detail3D.setArguments(bundle);
                                try {
                                    fragmentManager.beginTransaction().add(R.id.container_fragment, detail3D).addToBackStack("favoriteResourceFragment").commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (categoryList.get(position).contains(mContext.getString(R.string.audio))) {
                                try {
                                    mStore.setString("HomeFav", "AudioFavorite");
                                    String audioName = itemList.get(position);
                                    String audioPath = urlList.get(position);

                                    bundle = new Bundle();
                                    bundle.putString("audioName", audioName);
                                    bundle.putString("audioPath", audioPath);
                                    bundle.putString("next", "Audios");
                                    String medicalCatName = categoryList.get(position);
                                    // Keeps only the text after the first slash as the
                                    // description. For "A/B", indexOf is 1, so the substring
                                    // starts at 2 and gives "B"; without a slash the whole
                                    // category is passed.
                                    if (medicalCatName.contains("/")) {
                                        medicalCatName = medicalCatName.substring(medicalCatName.indexOf("/") + 1, medicalCatName.length());
                                    }
                                    bundle.putString("description", medicalCatName);
                                    ResourceAudioDetailFragment perticularCaseDetailFragment = new ResourceAudioDetailFragment();
                                    perticularCaseDetailFragment.setArguments(bundle);
                                    fragmentManager.beginTransaction().addToBackStack("favoriteResourceFragment").add(R.id.container_fragment, perticularCaseDetailFragment).commit();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // Fallback for every other category: the URL opens in the favorite
                                // web view, and no "HomeFav" tag is set.
                                bundle = new Bundle();
                                bundle.putString("medical_favorite_url", url);
                                bundle.putString("page_name", itemList.get(position));
                                bundle.putString("next", "FavoriteMedicalWebViewFragment");
                                // The view is tagged with the bundle saved from the previous open,
                                // since FavResourcesFragment.bundle is replaced only after the
                                // chain.
                                v.setTag(FavResourcesFragment.bundle);
                                FavoriteMedicalWebViewFragment fragment = new FavoriteMedicalWebViewFragment();
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction().add(R.id.container_fragment, fragment, "FavoriteMedicalWebViewFragment").addToBackStack("favoriteResourceFragment").commit();
                            }
                        } else {
                            mStore.setString("HomeFav", "ImageFavorite");
                            bundle = new Bundle();
                            if (categoryList.get(position).equals(mContext.getString(R.string.images))) {
                                bundle.putString("Clicked", "ImagesClicked");
                            } else if (categoryList.get(position).equals(mContext.getString(R.string.figures))) {
                                bundle.putString("Clicked", "FiguresClicked");
                            }
                            // The URL goes in as a Serializable under "mediaResponse", and
                            // "Clicked" tells the detail screen whether images or figures were
                            // chosen.
                            bundle.putSerializable("mediaResponse", url);
                            bundle.putString("figure_name", itemList.get(position));
                            bundle.putString("type", categoryList.get(position));
                            bundle.putString("next", "ResourceImageDetail");
                            v.setTag(FavResourcesFragment.bundle);
                            ResourceImageDetail detail = new ResourceImageDetail();
                            detail.setArguments(bundle);
                            fragmentManager.beginTransaction().add(R.id.container_fragment, detail).addToBackStack("favoriteResourceFragment").commit();
                        }
                        // The arguments of the screen just opened are saved in the shared static
                        // field, which onItemDismiss clears when the last opened row is deleted.
                        FavResourcesFragment.bundle = bundle;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Toggles the row's entry in the stored shortcut lists: it appends the entry when the
            // topic name is missing and removes it when present, then saves all four lists.
            holder.mfavoriteicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    position = holder.getAdapterPosition();

                    // The lists are read again from storage so that the toggle works on the
                    // current stored state rather than on copies that other rows or a dismiss may
                    // have replaced.
                    shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
                    shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
                    shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
                    shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

                    // pinnedCount counts the entries at the front of the shortcut lists that are
                    // treated as pinned. Removing one of them lowers it: with pinnedCount 3,
                    // removing index 1 stores 2, while removing index 5 leaves 3.
                    int pinnedCount = mStore.getInt("pinnedCount");

                    try {
                        if (!shortcut_TopicList.contains(itemList.get(position))) {
                            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_active);
                            // New shortcuts go at the end with the resources section name and the
                            // item's category as chapter, so they fall after any pinned entries.
                            shortcut_TopicList.add(itemList.get(position));
                            shortcut_UrlList.add(urlList.get(position));
                            shortcut_SectionList.add(mContext.getString(R.string.resources));
                            shortcut_ChapterList.add(categoryList.get(position));
                        } else {
                            holder.mfavoriteicon.setImageResource(R.drawable.shortcut_inactive);
                            try {
                                // The name was just found by contains, so indexOf here returns a
                                // valid index.
                                int replacedIndex = shortcut_TopicList.indexOf(itemList.get(position));

                                if (replacedIndex < pinnedCount) {
                                    mStore.setInt("pinnedCount", pinnedCount - 1);
                                }

                                shortcut_TopicList.remove(replacedIndex);
                                shortcut_UrlList.remove(replacedIndex);
                                shortcut_SectionList.remove(replacedIndex);
                                shortcut_ChapterList.remove(replacedIndex);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // All four lists are written back after either branch, so their stored
                        // lengths stay equal.
                        mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                        mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                        mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                        mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

        }


    }

    @Override
    public int getItemCount() {
        // Row count comes from itemList alone; urlList and categoryList are read at the same
        // indexes, so they need at least as many entries.
        return itemList.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public void onItemDismiss(int loc) {

        new AlertDialog.Builder(mContext).setCancelable(false)
                .setMessage(R.string.wouldYouLikeToDeleteFav)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On "No" the whole list is rebound, which draws the dismissed row again
                        // because its data is still in place.
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The favorite slots and shortcut lists are read fresh so that the changes below
                // start from the stored state.
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);

                shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
                shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
                shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
                shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

                // Runs only for an index inside itemList and a non-empty shortcut list, since
                // itemList.get(loc) would otherwise throw.
                if( loc < itemList.size() && shortcut_TopicList.size() != 0 ) {

                   int replacedIndex = shortcut_TopicList.indexOf(itemList.get(loc));
                   int pinnedCount = mStore.getInt("pinnedCount");

                   // indexOf returns -1 when the deleted favorite is not a shortcut; then the
                   // shortcut lists and pinnedCount are left unchanged.
                   if (replacedIndex != -1) {

                       // Same pinned rule as the toggle: removing index 0 with pinnedCount 2
                       // stores 1.
                       if (replacedIndex < pinnedCount) {
                           mStore.setInt("pinnedCount", pinnedCount - 1);
                       }

                       shortcut_TopicList.remove(replacedIndex);
                       shortcut_UrlList.remove(replacedIndex);
                       shortcut_SectionList.remove(replacedIndex);
                       shortcut_ChapterList.remove(replacedIndex);

                       mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                       mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                       mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                       mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                   }

               }

                // Each of the three favorite slots is cleared by writing null when its name equals
                // the deleted item's name.
                if (itemList.size() != 0 && (loc < itemList.size())) {

                    if (favorite1.getName() != null) {
                        if (favorite1.getName().equals(itemList.get(loc))) {
                            mStore.putObject("Favorite1", null);
                        }
                    }
                    if (favorite2.getName() != null) {
                        if (favorite2.getName().equals(itemList.get(loc))) {
                            mStore.putObject("Favorite2", null);
                        }
                    }
                    if (favorite3.getName() != null) {
                        if (favorite3.getName().equals(itemList.get(loc))) {
                            mStore.putObject("Favorite3", null);
                        }
                    }
                    // Removes the same index from all three parallel lists and saves them under
                    // the "_fav" keys, keeping names, URLs and categories lined up.
                    urlList.remove(loc);
                    itemList.remove(loc);
                    categoryList.remove(loc);
                    mStore.putListString("resourceTopicUrl_fav", urlList);
                    mStore.putListString("resourceTopicName_fav", itemList);
                    mStore.putListString("resourceCategoryName_fav", categoryList);
                }
                // Rebinds every row, because all positions after loc have shifted down by one.
                notifyDataSetChanged();
                dialog.dismiss();
                // The shared count is set to the number of favorites left, zero when the last one
                // is removed.
                HomeActivity.count = itemList.size();
                int visitedPosition = mStore.getInt("visited");
                // A saved bundle from the deleted row must not be reopened. When the deleted index
                // equals the last visited one, the saved bundle is cleared and the next button is
                // hidden; deleting a row above it moves the stored index up by one.
                if (loc == visitedPosition && FavResourcesFragment.bundle != null) {
                    FavResourcesFragment.bundle = null;
                    favResourcesFragment.ivBmNext.setVisibility(View.GONE);
                } else if (loc < visitedPosition) {
                    mStore.setInt("visited", visitedPosition - 1);
                }
            }

        }).show();

    }

    /**
     * Holds the views of one row. When a row is dragged its background turns white, and releasing
     * it does not change that.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private TextView mTopicName, mCategoryname;
        private ImageView mfavoriteicon, mpin;
        /**
         * mLlTopic takes the tap that opens the favorite; mLlShortCuts is only looked up here.
         */
        LinearLayout mLlShortCuts, mLlTopic;

        ItemViewHolder(final View itemView) {
            super(itemView);
            mTopicName = itemView.findViewById(R.id.mFavoriteTopicName);
            mCategoryname = itemView.findViewById(R.id.mFavouriteCategoryName);
            mfavoriteicon = itemView.findViewById(R.id.mFavorite_icon);
            mpin = itemView.findViewById(R.id.mpin);
            mLlShortCuts = itemView.findViewById(R.id.mLlShortCuts);
            mLlTopic = itemView.findViewById(R.id.mLlTopic);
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
