/*
 * Shows the saved shortcut list on the favorites screen and lets the user open, pin, reorder and
 * delete entries. Each entry is spread across four parallel string lists (topic, URL, section,
 * chapter) kept in StorageUtil under fixed keys. An index refers to the same entry in all four
 * lists, and every edit rewrites all four keys. Pinned entries form a prefix of the list whose
 * length is the stored "pinnedCount"; this value drives row styling, whether a touch may start a
 * drag, and whether onItemMove accepts a move. Clicking a row picks a detail fragment by its
 * chapter value, and a swipe goes through a confirmation dialog before deletion.
 */
package com.mivonia.professionalChinese.ui.favorites.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalChinese.ui.favorites.FavoritesFragment;
import com.mivonia.professionalChinese.ui.helper.ItemTouchHelperAdapter;
import com.mivonia.professionalChinese.ui.helper.ItemTouchHelperViewHolder;
import com.mivonia.professionalChinese.ui.helper.OnStartDragListener;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.ui.news.NewsDetail;
import com.mivonia.professionalChinese.ui.resources.LabValuesDetailFragment;
import com.mivonia.professionalChinese.ui.resources.QuizzesQuestionFragment;
import com.mivonia.professionalChinese.ui.resources.ResourceAudioDetailFragment;
import com.mivonia.professionalChinese.ui.resources.ResourceImageDetail;
import com.mivonia.professionalChinese.ui.resources.ResourceTableDetail;
import com.mivonia.professionalChinese.ui.video.VideoPlayFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the ItemTouchHelperAdapter, so the touch helper calls onItemMove during drags and
 * onItemDismiss after a swipe. A drag can only start through mDragStartListener, which the row's
 * touch listener calls.
 */
public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> implements
        ItemTouchHelperAdapter {

    /**
     * Parallel lists: entry i is described by element i of each list, so all four must keep equal
     * length and matching order. getItemCount reads only the topic list's size.
     */
    private List<String> shortcut_TopicList,
            shortcut_UrlList,
            shortcut_SectionList,
            shortcut_ChapterList;
    private StorageUtil mStore;
    private FragmentActivity mContext;
    private final OnStartDragListener mDragStartListener;
    /**
     * Adapter position of the row a listener is handling. Every click, touch and pin handler
     * overwrites it before use, so it carries nothing from one event to the next.
     */
    private int pos;
    private FavoritesFragment favFragm;
    private FragmentManager fragmentManager;

    /**
     * The FavoritesFragment is kept so deletion can hide its ivBmNext view. fm is the manager that
     * every click transaction runs on.
     */
    public RecyclerListAdapter(FragmentActivity context, OnStartDragListener dragLlistener, FavoritesFragment favFra, FragmentManager fm) {
        mContext = context;
        mDragStartListener = dragLlistener;
        // The four lists are loaded once here. Later only the click handler re-reads the URL and
        // topic lists; every other edit keeps these fields and storage in step by itself.
        mStore = StorageUtil.getInstance(context.getApplicationContext());
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
        favFragm = favFra;
        fragmentManager = fm;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shortcuts_item_row, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Any failure while filling the row, such as an index past the end of a shorter list, is
        // only printed. The row then keeps stale text, but the listeners below are still attached.
        try {
            // Topic names may contain HTML markup, so they are rendered through Html.fromHtml.
            // Section and chapter are shown as plain text.
            holder.textView1.setText(Html.fromHtml(shortcut_TopicList.get(position)));
            holder.textView2.setText(shortcut_SectionList.get(position));
            String chapterName = shortcut_ChapterList.get(position);
            // Audio chapters are stored as the audio label, a slash, then a description, and only
            // the part before the first slash is shown. For example, "X/Heart sounds" displays
            // "X", while the click handler later passes "Heart sounds" as the description.
            if (chapterName.contains(mContext.getString(R.string.audio)) && chapterName.contains("/")) {
                chapterName = chapterName.substring(0, chapterName.indexOf("/"));
            }
            holder.textView3.setText(chapterName);
            holder.textView4.setText("-");

            // Rows inside the pinned prefix get the active pin and the blue title colour; all
            // others get the inactive pin and grey. Both cases are set explicitly, so a recycled
            // holder never keeps the previous row's styling.
            if (position < mStore.getInt("pinnedCount")) {
                holder.pinIcon.setImageResource(R.drawable.pin_active);
                holder.textView1.setTextColor(Color.parseColor("#0076a3"));
            } else {
                holder.pinIcon.setImageResource(R.drawable.pin_inactive);
                holder.textView1.setTextColor(Color.parseColor("#727577"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The row's adapter position is read at click time instead of using the bound position.
        // This keeps the entry correct after moves that did not rebind this holder.
        holder.mLlTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    pos = holder.getAdapterPosition();
                    // Only the URL and topic lists are reloaded from storage here. The chapter
                    // list used for dispatch below is the in-memory field.
                    shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
                    shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");

                    String url = shortcut_UrlList.get(pos);
                    Bundle mbundle = new Bundle();
                    // Dispatch tests the chapter value against resource strings in this order, by
                    // exact match except for the audio branch. Audio uses contains, so it catches
                    // chapters with a slash suffix. Anything matching no branch is opened as a
                    // medical topic.
                    if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.figures)) ||
                            shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.images))) {

                        // Every branch writes these same three storage flags before adding its
                        // fragment, so a new branch needs the same three writes.
                        mStore.setString("HomeRecycleFav", "Favorites");
                        mStore.setString("HomeFav", "HomeFav");
                        mStore.setString("Home", "HomePage");

                        if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.figures))) {
                            // Tells the image detail screen whether it came from figures or from
                            // images. The URL is put in as a Serializable under mediaResponse.
                            mbundle.putString("Clicked", "FiguresClicked");
                        } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.images))) {
                            mbundle.putString("Clicked", "ImagesClicked");
                        }

                        mbundle.putSerializable("mediaResponse", url);
                        mbundle.putString("figure_name", shortcut_TopicList.get(pos));
                        mbundle.putString("type", shortcut_ChapterList.get(pos));
                        ResourceImageDetail mediaDetailFragment = new ResourceImageDetail();
                        mediaDetailFragment.setArguments(mbundle);
                        // add rather than replace keeps the favorites screen underneath the detail
                        // fragment. The "favorites" back stack entry lets Back return here.
                        fragmentManager.beginTransaction().add(R.id.container_fragment, mediaDetailFragment).addToBackStack("favorites").commit();

                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.videos))) {


                        mStore.setString("HomeRecycleFav", "Favorites");
                        mStore.setString("HomeFav", "HomeFav");
                        mStore.setString("Home", "HomePage");

                        String mRawVideoURL = shortcut_UrlList.get(pos);
                        // The video branch starts a fresh bundle. It passes the same URL as both
                        // mVideoURL and path, and the topic name as videoResponse.
                        mbundle = new Bundle();
                        mbundle.putString("mVideoURL", mRawVideoURL);
                        mbundle.putString("path", mRawVideoURL);
                        mbundle.putString("videoResponse", shortcut_TopicList.get(pos));
                        VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
                        videoPlayFragment.setArguments(mbundle);
                        fragmentManager.beginTransaction().add(R.id.container_fragment, videoPlayFragment).addToBackStack("favorites").commit();

                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.tables))) {

                        mStore.setString("HomeRecycleFav", "Favorites");
                        mStore.setString("HomeFav", "HomeFav");
                        mStore.setString("Home", "HomePage");

                        String mLinkTable = shortcut_UrlList.get(pos);
                        ResourceTableDetail mTableDetail = new ResourceTableDetail();
                        // The table link is passed under both topicId and url, with the topic name
                        // under mediaResponse.
                        mbundle.putString("mediaResponse", shortcut_TopicList.get(pos));
                        mbundle.putString("topicId", mLinkTable);
                        mbundle.putString("url", mLinkTable);
                        mTableDetail.setArguments(mbundle);
                        fragmentManager.beginTransaction().add(R.id.container_fragment, mTableDetail).addToBackStack("favorites").commit();


                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.clinical_calculators))) {

                        mStore.setString("HomeRecycleFav", "Favorites");
                        mStore.setString("HomeFav", "HomeFav");
                        mStore.setString("Home", "HomePage");

                        // Calculator entries pass their stored URL and topic name to the web view
                        // fragment.
                        mbundle.putString("calculatorUrl", shortcut_UrlList.get(pos));
                        mbundle.putString("TopicName", shortcut_TopicList.get(pos));
                        CalculatorWebViewFragment mFragment = new CalculatorWebViewFragment();
                        mFragment.setArguments(mbundle);
                        fragmentManager.beginTransaction().add(R.id.container_fragment, mFragment).addToBackStack("favorites").commit();


                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.labvalues))) {


                        mStore.setString("HomeRecycleFav", "Favorites");
                        mStore.setString("HomeFav", "HomeFav");
                        mStore.setString("Home", "HomePage");

                        LabValuesDetailFragment mLabFragment = new LabValuesDetailFragment();
                        mbundle.putString("labValuesResponse", url);
                        mbundle.putString("lab_name", shortcut_TopicList.get(pos));
                        mLabFragment.setArguments(mbundle);
                        // Commit failures in this branch and several later ones are caught
                        // locally. That way the nextBundle bookkeeping after the if chain still
                        // runs.
                        try {
                            fragmentManager.beginTransaction().add(R.id.container_fragment, mLabFragment).addToBackStack("favorites").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.quizzes))) {

                        mStore.setString("HomeRecycleFav", "Favorites");
                        mStore.setString("HomeFav", "HomeFav");
                        mStore.setString("Home", "HomePage");

                        QuizzesQuestionFragment mQuizzesFragment = new QuizzesQuestionFragment();
                        mbundle.putString("quiz_res", url);
                        mbundle.putString("quiz_name", shortcut_TopicList.get(pos));
                        mQuizzesFragment.setArguments(mbundle);
                        // The tag QuizzesQuestionFragment lets the fragment be found later with
                        // findFragmentByTag.
                        fragmentManager.beginTransaction().addToBackStack("favorites").add(R.id.container_fragment, mQuizzesFragment, "QuizzesQuestionFragment").commit();

                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.news_commentary))) {
                        mStore.setString("HomeRecycleFav", "Favorites");
                        mStore.setString("HomeFav", "HomeFav");
                        mStore.setString("Home", "HomePage");
                        // News gets a fresh bundle, with URL and name put in as Serializable
                        // strings.
                        NewsDetail mFragment = new NewsDetail();
                        mbundle = new Bundle();
                        mbundle.putSerializable("mediaResponse", url);
                        mbundle.putSerializable("mediaName", shortcut_TopicList.get(pos));
                        mFragment.setArguments(mbundle);
                        fragmentManager.beginTransaction().add(R.id.container_fragment, mFragment).addToBackStack("favorites").commit();

                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.abbreviations))) {

                        mStore.setString("HomeRecycleFav", "Favorites");
                        mStore.setString("HomeFav", "HomeFav");
                        mStore.setString("Home", "HomePage");

                        // Abbreviations, symptoms and conversion all open a local HTML file from
                        // the VERSION2 folder under the app files directory in CommonWebView. Only
                        // conversion enables the share icon.
                        File sd = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                        String commonUrl = new File(sd.getAbsolutePath(), "abbreviations.html").getAbsolutePath();

                        mbundle.putBoolean("isshareIconEnable", false);
                        mbundle.putString("parent", mContext.getString(R.string.abbreviations));
                        mbundle.putString("commonUrl", commonUrl);
                        CommonWebView commonWebView = new CommonWebView();
                        commonWebView.setArguments(mbundle);
                        try {
                            fragmentManager.beginTransaction().addToBackStack("favorites").add(R.id.container_fragment, commonWebView, "AbbrevationsFragment").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.symptoms))) {

                        mStore.setString("HomeRecycleFav", "Favorites");
                        mStore.setString("HomeFav", "HomeFav");
                        mStore.setString("Home", "HomePage");

                        File sd = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                        String commonUrl = new File(sd.getAbsolutePath(), "symptoms.html").getAbsolutePath();

                        mbundle.putBoolean("isshareIconEnable", false);
                        mbundle.putString("parent", mContext.getString(R.string.symptoms));
                        mbundle.putString("commonUrl", commonUrl);
                        CommonWebView commonWebView = new CommonWebView();
                        commonWebView.setArguments(mbundle);
                        try {
                            fragmentManager.beginTransaction().addToBackStack("favorites").add(R.id.container_fragment, commonWebView, "SymptomsFragment").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else if (shortcut_ChapterList.get(pos).contains(mContext.getString(R.string.audio))) {
                        mStore.setString("HomeRecycleFav", "Favorites");
                        mStore.setString("HomeFav", "HomeFav");
                        mStore.setString("Home", "HomePage");
                        try {
                            // Audio uses its own bundle, so mbundle stays empty here. The
                            // nextBundle stored afterwards then carries only fragmentName.
                            Bundle audioBundle = new Bundle();
                            audioBundle.putString("audioName", shortcut_TopicList.get(pos));
                            audioBundle.putString("audioPath", shortcut_UrlList.get(pos));
                            String desc = shortcut_ChapterList.get(pos);
                            // Drops everything up to and including the first slash. A chapter with
                            // no slash is passed whole as the description.
                            if (desc.contains("/"))
                                desc = desc.substring(desc.indexOf("/") + 1, desc.length());
                            audioBundle.putString("description", desc);
                            ResourceAudioDetailFragment audioFragment = new ResourceAudioDetailFragment();
                            audioFragment.setArguments(audioBundle);
                            fragmentManager.beginTransaction().addToBackStack("favorites").add(R.id.container_fragment, audioFragment).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else if (shortcut_ChapterList.get(pos).equals(mContext.getString(R.string.conversion))) {

                        mStore.setString("HomeRecycleFav", "Favorites");
                        mStore.setString("HomeFav", "HomeFav");
                        mStore.setString("Home", "HomePage");

                        File sd = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                        String commonUrl = new File(sd.getAbsolutePath(), "ctable.html").getAbsolutePath();

                        mbundle.putBoolean("isshareIconEnable", true);
                        mbundle.putString("parent", mContext.getString(R.string.conversion));
                        mbundle.putString("commonUrl", commonUrl);
                        CommonWebView commonWebView = new CommonWebView();
                        commonWebView.setArguments(mbundle);
                        try {
                            fragmentManager.beginTransaction().addToBackStack("favorites").add(R.id.container_fragment, commonWebView).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        mStore.setString("HomeRecycleFav", "Favorites");
                        mStore.setString("HomeFav", "HomeFav");
                        mStore.setString("Home", "HomePage");
                        // Default case: the entry is a medical topic, opened by name. Besides the
                        // bundle, the name is also saved under the storage key topicName.
                        TopicsFragment mfragment = new TopicsFragment();
                        mbundle = new Bundle();
                        mbundle.putString("topicName", shortcut_TopicList.get(pos));
                        mfragment.setArguments(mbundle);
                        StorageUtil.getInstance(mContext.getApplicationContext()).setString("topicName", shortcut_TopicList.get(pos));
                        try {
                            fragmentManager.beginTransaction().add(R.id.container_fragment, mfragment, "TopicFragment").addToBackStack("favorites").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Records the opened entry's chapter value in the static
                    // FavoritesFragment.nextBundle. onItemDismiss compares this fragmentName to
                    // decide whether to clear it. In branches that made a fresh bundle, that fresh
                    // bundle is the one stored.
                    mbundle.putSerializable("fragmentName", shortcut_ChapterList.get(pos));
                    FavoritesFragment.nextBundle = mbundle;
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // Starts a drag on finger down, but only for rows inside the pinned prefix; unpinned rows
        // cannot be dragged.
        holder.mLlShortCuts.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                pos = holder.getAdapterPosition();
                int pinnedCount = mStore.getInt("pinnedCount");

                if (pos < pinnedCount) {
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                }

                // Returning false leaves the event unconsumed, so the row's click and the list's
                // scroll handling still receive it.
                return false;
            }
        });

        // Toggles pinning. An unpinned row (pos at or beyond pinnedCount) moves to index 0 and the
        // prefix grows by one. A pinned row shrinks the prefix by one and moves to the very end of
        // the list.
        holder.pinIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    pos = holder.getAdapterPosition();
                    int pinnedCount = mStore.getInt("pinnedCount");
                    if (pos + 1 > pinnedCount) {
                        // getAdapterPosition returns NO_POSITION (-1) while the holder has no
                        // position, and that case is skipped.
                        if (pos >= 0) {
                            mStore.setInt("pinnedCount", pinnedCount + 1);
                            // Move the item at pos to the front by rotating the first partition
                            List<List<String>> urlParitionList = Lists.partition(shortcut_UrlList, pos + 1);
                            List<String> urlList = new ArrayList<>();
                            // Guava's partition returns sublist views, so this rotation also
                            // reorders shortcut_UrlList itself. Example: [A,B,C,D,E] with pos 3
                            // splits into [A,B,C,D] and [E]. Rotating the first part by 1 gives
                            // [D,A,B,C], and appending the rest yields [D,A,B,C,E].
                            Collections.rotate(urlParitionList.get(0), 1);
                            urlList.addAll(urlParitionList.get(0));
                            // When pos is the last index there is only one partition, so the
                            // second partition is appended only in the other case.
                            if ((pos + 1) != shortcut_UrlList.size()) {
                                urlList.addAll(urlParitionList.get(1));
                            }
                            mStore.putListString("medicalTopicUrl_shortcuts", urlList);
                            urlList.clear();

                            List<List<String>> topicParitionList = Lists.partition(shortcut_TopicList, pos + 1);
                            List<String> topicList = new ArrayList<>();
                            Collections.rotate(topicParitionList.get(0), 1);
                            topicList.addAll(topicParitionList.get(0));
                            // Same move for topics. Here the partition count is also checked
                            // before reading the second part.
                            if (topicParitionList.size() > 1 && (pos + 1) != shortcut_UrlList.size()) {
                                topicList.addAll(topicParitionList.get(1));
                            }
                            mStore.putListString("medicalTopicName_shortcuts", topicList);
                            topicList.clear();

                            List<List<String>> sectionParitionList = Lists.partition(shortcut_SectionList, pos + 1);
                            List<String> sectionList = new ArrayList<>();
                            Collections.rotate(sectionParitionList.get(0), 1);
                            sectionList.addAll(sectionParitionList.get(0));
                            if ((pos + 1) != shortcut_UrlList.size()) {
                                sectionList.addAll(sectionParitionList.get(1));
                            }
                            mStore.putListString("medicalSectionName_shortcuts", sectionList);
                            sectionList.clear();

                            List<List<String>> chapterParitionList = Lists.partition(shortcut_ChapterList, pos + 1);
                            List<String> chapterList = new ArrayList<>();
                            Collections.rotate(chapterParitionList.get(0), 1);
                            chapterList.addAll(chapterParitionList.get(0));
                            if ((pos + 1) != shortcut_UrlList.size()) {
                                chapterList.addAll(chapterParitionList.get(1));
                            }
                            mStore.putListString("medicalChapterName_shortcuts", chapterList);
                            chapterList.clear();

                            // The whole list is rebound after the reorder. The moved row now sits
                            // at index 0 inside the enlarged prefix, so it gets the active pin.
                            notifyDataSetChanged();
                            notifyItemMoved(pos, 0);
                            holder.pinIcon.setImageResource(R.drawable.pin_active);
                            holder.textView1.setTextColor(Color.parseColor("#0076a3"));
                        }
                    } else if (pos >= 0) {
                        // Unpinning lowers the count first, then moves the entry behind every
                        // other entry, not just behind the pinned prefix.
                        mStore.setInt("pinnedCount", pinnedCount - 1);
                        if (pos > 0) {
                            // For pos > 0, the tail from pos to the end is rotated left by one,
                            // which pushes the entry at pos to the last slot. For example,
                            // [A,B,C,D,E] with pos 1 becomes [A,C,D,E,B]. All four tails are cut
                            // using the chapter list's size, which relies on the lists having
                            // equal length.
                            List<String> urlTempList = new ArrayList<>();
                            List<String> urlPreviousList = shortcut_UrlList.subList(0, pos);
                            List<String> urlAfterList = shortcut_UrlList.subList(pos, shortcut_ChapterList.size());
                            Collections.rotate(urlAfterList, -1);
                            urlTempList.addAll(urlPreviousList);
                            urlTempList.addAll(urlAfterList);
                            shortcut_UrlList = urlTempList;
                            mStore.putListString("medicalTopicUrl_shortcuts", urlTempList);

                            urlTempList = new ArrayList<>();
                            urlPreviousList = shortcut_TopicList.subList(0, pos);
                            urlAfterList = shortcut_TopicList.subList(pos, shortcut_ChapterList.size());
                            Collections.rotate(urlAfterList, -1);
                            urlTempList.addAll(urlPreviousList);
                            urlTempList.addAll(urlAfterList);
                            shortcut_TopicList = urlTempList;
                            mStore.putListString("medicalTopicName_shortcuts", urlTempList);

                            urlTempList = new ArrayList<>();
                            urlPreviousList = shortcut_SectionList.subList(0, pos);
                            urlAfterList = shortcut_SectionList.subList(pos, shortcut_ChapterList.size());
                            Collections.rotate(urlAfterList, -1);
                            urlTempList.addAll(urlPreviousList);
                            urlTempList.addAll(urlAfterList);
                            shortcut_SectionList = urlTempList;
                            mStore.putListString("medicalSectionName_shortcuts", urlTempList);

                            urlTempList = new ArrayList<>();
                            urlPreviousList = shortcut_ChapterList.subList(0, pos);
                            urlAfterList = shortcut_ChapterList.subList(pos, shortcut_ChapterList.size());
                            Collections.rotate(urlAfterList, -1);
                            urlTempList.addAll(urlPreviousList);
                            urlTempList.addAll(urlAfterList);
                            shortcut_ChapterList = urlTempList;
                            mStore.putListString("medicalChapterName_shortcuts", urlTempList);

                        } else {
                            // For pos 0 the whole list rotates left in place, the same as the tail
                            // case with an empty head: [A,B,C] becomes [B,C,A].
                            Collections.rotate(shortcut_UrlList, -1);
                            mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);

                            Collections.rotate(shortcut_TopicList, -1);
                            mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);

                            Collections.rotate(shortcut_SectionList, -1);
                            mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);

                            Collections.rotate(shortcut_ChapterList, -1);
                            mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                        }
                        notifyDataSetChanged();
                        // The unpinned entry now sits at the last index.
                        notifyItemMoved(pos, shortcut_TopicList.size() - 1);
                        holder.pinIcon.setImageResource(R.drawable.pin_inactive);
                        holder.textView1.setTextColor(Color.parseColor("#727577"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the topic list alone. The other three lists are indexed with the
        // same positions, so they must be at least as long.
        return shortcut_TopicList.size();
    }

    /**
     * Called after a swipe, when the row is already swiped off screen. Both answers end with
     * notifyDataSetChanged, so choosing No simply redraws the row back into place.
     */
    @Override
    public void onItemDismiss(final int position) {
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(R.string.wouldYouLikeToDeleteShortcut)
                .setNegativeButton(
                        R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(
                        R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try {

                                    // If the last opened entry's fragmentName equals the deleted
                                    // entry's chapter or section, the forward link is cleared and
                                    // ivBmNext is hidden. Because the match is on those text
                                    // values, deleting any entry that shares the value has the
                                    // same effect.
                                    if (FavoritesFragment.nextBundle != null) {
                                        if (FavoritesFragment.nextBundle.containsKey("fragmentName")) {
                                            String fragName = FavoritesFragment.nextBundle.getString("fragmentName");
                                            if (fragName != null && (fragName.equals(shortcut_ChapterList.get(position)) || fragName.equals(shortcut_SectionList.get(position)))) {
                                                FavoritesFragment.nextBundle = null;
                                                favFragm.ivBmNext.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                    // Deleting a row inside the pinned prefix shrinks the prefix
                                    // by one, so it still ends at the same remaining entry.
                                    int pinnedCount = mStore.getInt("pinnedCount");
                                    if (pinnedCount > position)
                                        mStore.setInt("pinnedCount", pinnedCount - 1);
                                    // The three Favorite slots hold Favorite1Items objects. Each
                                    // slot whose name equals the deleted topic is emptied by
                                    // storing null.
                                    Favorite1Items Fav1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                                    Favorite1Items Fav2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                                    Favorite1Items Fav3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                                    if (Fav1.getName() != null) {
                                        if (Fav1.getName().equals(shortcut_TopicList.get(position))) {
                                            mStore.putObject("Favorite1", null);
                                        }
                                    }
                                    if (Fav2.getName() != null) {
                                        if (Fav2.getName().equals(shortcut_TopicList.get(position))) {
                                            mStore.putObject("Favorite2", null);
                                        }
                                    }
                                    if (Fav3.getName() != null) {
                                        if (Fav3.getName().equals(shortcut_TopicList.get(position))) {
                                            mStore.putObject("Favorite3", null);
                                        }
                                    }
                                    // Removes the same index from all four lists to keep them
                                    // parallel, then saves each one under its key.
                                    shortcut_TopicList.remove(position);
                                    shortcut_UrlList.remove(position);
                                    shortcut_SectionList.remove(position);
                                    shortcut_ChapterList.remove(position);

                                    mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                                    mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                                    mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                                    mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                                    notifyItemRemoved(position);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs even if the steps above threw, so the list is redrawn from
                                // the fields and the dialog is closed in every case.
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Swaps the two entries in all four lists and saves them, but only when both positions lie
     * inside the pinned prefix. For example, with pinnedCount 3, a move from 2 to 1 swaps, while a
     * move from 2 to 3 changes nothing. It returns true even when no move happened.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        try {
            int pinnedCount = mStore.getInt("pinnedCount");
            if (fromPosition < pinnedCount && toPosition < pinnedCount) {
                Collections.swap(shortcut_TopicList, fromPosition, toPosition);
                Collections.swap(shortcut_UrlList, fromPosition, toPosition);
                Collections.swap(shortcut_SectionList, fromPosition, toPosition);
                Collections.swap(shortcut_ChapterList, fromPosition, toPosition);

                mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);

                notifyItemMoved(fromPosition, toPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Holds a row's views: mLlTopic receives clicks, mLlShortCuts receives the touches that start
     * drags, and textView4 is always set to "-" when bound.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        final LinearLayout mLlShortCuts, mLlTopic;
        final TextView textView1, textView2, textView3, textView4;
        final ImageView pinIcon, favorite_icon;

        ItemViewHolder(View itemView) {
            super(itemView);
            mLlShortCuts = itemView.findViewById(R.id.mLlShortCuts);
            mLlTopic = itemView.findViewById(R.id.mLlTopic);
            textView1 = itemView.findViewById(R.id.mFavoriteTopicName);
            textView2 = itemView.findViewById(R.id.mFavouriteSectionName);
            textView3 = itemView.findViewById(R.id.mFavouriteChapterName);
            textView4 = itemView.findViewById(R.id.mFavoriteHiphan);
            pinIcon = itemView.findViewById(R.id.mpin);
            favorite_icon = itemView.findViewById(R.id.mFavorite_icon);
        }

        /**
         * Gives a row picked up for dragging a white background. onItemClear does nothing, so the
         * white background stays after the drag ends.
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
