/*
 * Shows one section's chapters as an expandable list. The chapters come from a JSON file, named by
 * the "chapterListResponse" argument, in a versioned folder under the app's files directory,
 * parsed with Gson. Each chapter is a group, and its topics are children keyed by position. The
 * chapter list and the selected positions are also written into TopicsFragment's static fields.
 * Clicking a topic, or a chapter with no topics, builds an argument bundle, writes topic details
 * to StorageUtil and opens a TopicsFragment. The last bundle is kept for the next button, and the
 * previous button hands it to SectionFragment.nextTopicBundle before going back. Lifecycle
 * callbacks set the toolbar title: the section name on resume, and on detach a title chosen from
 * the stored "Home" key or the title captured at attach.
 */
package com.mivonia.professionalChinese.ui.medicaltopics;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.ChapterResponse;
import com.mivonia.professionalChinese.model.ChapterTopics;
import com.mivonia.professionalChinese.model.Chapters;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.medicaltopics.adapter.ExpandableChapterListAdapter;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements TextSizeChange so updateTextSize can rescale every text view under this fragment's
 * inflated root.
 */
public class ChaptersFragment extends BaseFragment implements TextSizeChange {

    /**
     * Set only when the JSON parses with chapters; the group and child click listeners read groups
     * and child counts from it.
     */
    private ExpandableListAdapter listAdapter;
    private ExpandableListView expListView;
    /**
     * Chapters in file order, so group position i is index i here and key i in the child map;
     * stays null when the file is missing or has no chapters.
     */
    private List<Chapters> listDataHeader;
    private ImageView ivBmNext;
    private StorageUtil mStore;
    private View mRootView;
    private TextView chapFragTextView;
    /**
     * Toolbar text captured in onAttach, before onCreateView replaces it with the section name;
     * onDetach uses it to choose the title to restore.
     */
    private String chapFragParentTitle = "";
    /**
     * Optional argument naming a chapter to expand when the list opens; null unless the caller
     * passes it.
     */
    private String chapterName = null;
    /**
     * Position of the one expanded group, or -1 for none; the expand listener uses it to collapse
     * the previous group, so at most one stays open.
     */
    private int lastExpandedPosition = -1;
    /**
     * section is the JSON file's base name and is passed on as "sectionId"; sectionName is shown
     * in the toolbar.
     */
    private String sectionName, section;
    /**
     * Set to "AboutHomeFragment" when the about icon is clicked and cleared when a topic opens;
     * the next button checks it before any bundle.
     */
    private String nextFragment = "";      // to manage next button
    /**
     * Arguments of the last topic opened from this list; null until a click opens one, and reused
     * by the next and previous buttons.
     */
    private Bundle nextFragmentBundle = null;
    Bundle saveInstance = null;

    /**
     * On Create View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.expandable_listview, container,
                false);
        saveInstance = savedInstanceState;
        try {
            // Every key-value read and write in this class goes through this StorageUtil instance.
            mStore = StorageUtil.getInstance(getActivity()
                    .getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must come after the inflate above, since updateTextSize walks mRootView to resize its
        // text views.
        TextSizeChange textSize = (TextSizeChange) this;
        textSize.updateTextSize();

        // The toolbar title view belongs to the activity's layout, so it is looked up there and
        // not in mRootView.
        chapFragTextView = getActivity().findViewById(
                R.id.toolbartext);

        // views Initialised
        expListView = (ExpandableListView) mRootView
                .findViewById(R.id.expand_list);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView ivLcAbout = mRootView.findViewById(R.id.mIvLcAbout);

        try {
            // A missing argument bundle throws here and is only logged, leaving section,
            // sectionName and chapterName null.
            Bundle args = getArguments();

            section = args.getString("chapterListResponse");
            sectionName = args.getString("sectionName");
            chapterName = args.getString("chapterName");
            setAppBarText(sectionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // String concatenation turns a null sectionName into the text "null" ahead of the suffix.
        mStore.setString("SHARETITLE", sectionName + "- MSD Manuals Professional Edition");

        /**
         * Section Chapters Response
         */
        String chapters_response = "";

        // Content path is <files>/<VERSION2>/Json/<section>.json; for section "abc" the list file
        // is Json/abc.json in that folder.
        File mainDir = new File(ProfessionalApplication.filesDirectory,
                Configuration.VERSION2);

        // Check the folder Exists or not
        if (!mainDir.exists()) {

            /**
             * Navigate to Parent fragment
             */
            getFragmentManager().popBackStack();
            // Without the content folder the back stack is popped and the bare view is returned,
            // before any adapter or click listener is set.
            return mRootView;
        }

        File jsonDirectory = new File(mainDir.getAbsolutePath(),
                "Json");
        File listFile = new File(jsonDirectory.getAbsolutePath(), section
                + ".json");
        try {
            // If reading fails, chapters_response stays the empty string set above.
            chapters_response = HomeActivity.readFile(listFile
                    .getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parse Response
        Gson gson = new Gson();
        // Gson returns null for empty input, which the check below treats as no chapters, so the
        // list then gets no adapter.
        ChapterResponse chapterResponse = gson.fromJson(
                chapters_response, ChapterResponse.class);

        if (chapterResponse != null && chapterResponse.getChapters() != null) {
            listDataHeader = chapterResponse.getChapters();

            // Keys are chapter positions, matching the group positions the adapter reports.
            HashMap<Integer, List<ChapterTopics>> listDataChild = new HashMap<Integer, List<ChapterTopics>>();

            int index = 0;
            for (Chapters chapter : listDataHeader) {
                List<ChapterTopics> chapterTopics = chapter.getTopics();
                // A null topic list becomes empty so every key maps to a list; these are the
                // chapters the group click opens directly when the adapter reports no children.
                if (chapterTopics == null) {
                    chapterTopics = new ArrayList<ChapterTopics>();
                }
                listDataChild.put(index++, chapterTopics);
            }

            if (listDataHeader != null) {

                // Shares the chapter list with TopicsFragment through static fields; parent 0 and
                // child -1 mean first chapter, no topic chosen yet.
                TopicsFragment.mChapters = listDataHeader;
                TopicsFragment.mChapterParentPosition = 0;
                TopicsFragment.mChapterChildPosition = -1;
            }


            try {
                listAdapter = new ExpandableChapterListAdapter(getActivity(),
                        listDataHeader, listDataChild);

                expListView.setAdapter(listAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        ivBmPrevious.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getActivity().onBackPressed();
            }
        });

        /**
         * if - true -- Favorites Bookmark
         */
        if (chapterName != null && listDataHeader != null) {

            // Linear search by exact title; with titles [A, B, C] and chapterName "B" the loop
            // stops at 1, and with no match index ends at size, so nothing expands.
            int index = 0;
            for (Chapters chapters : listDataHeader) {
                if (chapters.getTitle().equals(chapterName)) {
                    break;
                }
                index++;
            }
            // auto opens the particular header-title
            if (index < listDataHeader.size()) {
                // Set by hand because the expand listener is not registered yet, so expandGroup
                // here does not update lastExpandedPosition itself.
                lastExpandedPosition = index;
                expListView.expandGroup(index);
            }
        }
        // Highlight selected view (Favorites)
        expListView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);

        // Listening to single list item on click
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Every group click records the clicked group in TopicsFragment and resets the
                // child position to -1, whether or not a page opens.
                int listSize = listAdapter.getChildrenCount(groupPosition);
                TopicsFragment.mChapterParentPosition = groupPosition;
                TopicsFragment.mChapterChildPosition = -1;

                // Only a group with no children opens a page; groups with topics just expand or
                // collapse through the default handling.
                if(listSize == 0) {

                    Chapters chap = null;
                    // The chapter comes from the row view's tag; if the adapter set none, nothing
                    // opens.
                    if(v.getTag() != null) {

                        chap = (Chapters) v.getTag();
                    }

                    if(chap != null) {

                        String topicId = chap.getChapterId();

                        TopicsFragment topic = new TopicsFragment();

                        Bundle args = new Bundle();
                        // The Chapters object itself is passed as the topic, so chapter and topic
                        // names and ids all describe the same chapter here.
                        args.putSerializable("chapterTopicResponse", chap);
                        args.putString("sectionId", section);
                        args.putString("sectionName", sectionName);
                        args.putString("chapterName", ((Chapters) listAdapter.getGroup(groupPosition)).getTitle());
                        args.putString("chapterId", ((Chapters) listAdapter.getGroup(groupPosition)).getChapterId());

                        args.putString("topicName", chap.getTitle());
                        args.putString("topicId", topicId);
                        // TopicsFragment reads the topic from StorageUtil, as for a topic row.
                        mStore.setString("topicName", chap.getTitle());
                        mStore.setString("topicId", topicId);

                        // Store Bundle
                        nextFragmentBundle = args;

                        // Arguments must be attached before addFragment so the new fragment can
                        // read them when it is created.
                        topic.setArguments(args);

                        try {

                            addFragment(topic, "ChapterFragment", "chapterFragment");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

                // Returning false lets the list run its default expand or collapse after this
                // handler.
                return false;
            }
        });

        // Listening to Group Expanded
        expListView
                .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {

                        // Collapses the old group when a different one opens: with group 2 open,
                        // expanding 5 collapses 2 and stores 5; re-expanding 2 does not collapse
                        // it.
                        if (lastExpandedPosition != -1
                                && groupPosition != lastExpandedPosition) {

                            expListView.collapseGroup(lastExpandedPosition);
                        }

                        lastExpandedPosition = groupPosition;
                    }
                });

        // Listening to Child click Expanded
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                listAdapter.getChild(groupPosition, childPosition);

                ChapterTopics topic = null;
                // The topic comes from the child row's tag; without a ChapterTopics tag the click
                // opens nothing and the next button stays as it was.
                if (v.getTag() != null) {

                    topic = (ChapterTopics) v.getTag();
                }

                String topicId = null;

                if (topic != null) {
                    try {
                        // "Home" becomes "HomePage", which matches none of the names onDetach
                        // checks, so the title there falls to its final fallback branch.
                        mStore.setString("HomeFav", "HomeFav");
                        mStore.setString("Home", "HomePage");
                        topicId = topic.getTopicId();
                        // Records the clicked child so TopicsFragment knows both the chapter and
                        // the topic position within the shared chapter list.
                        TopicsFragment.mChapterChildPosition = childPosition;

                        TopicsFragment frag = new TopicsFragment();

                        Bundle args = new Bundle();
                        args.putSerializable("chapterTopicResponse", topic);
                        args.putString("sectionId", section);
                        args.putString("sectionName", sectionName);
                        mStore.setString("HeaderName", sectionName);
                        args.putString("chapterName", ((Chapters) listAdapter.getGroup(groupPosition)).getTitle());
                        args.putString("chapterId", ((Chapters) listAdapter.getGroup(groupPosition)).getChapterId());

                        args.putString("topicName", topic.getTitle());
                        args.putString("topicId", topicId);

                        // Store Bundle
                        nextFragmentBundle = args;
                        // Clears any earlier about selection so the next button reopens this topic
                        // rather than the about page.
                        nextFragment = "";

                        // The same topic details also go to the store, from a fresh StorageUtil
                        // lookup on the current activity.
                        StorageUtil.getInstance(getActivity()).setString("topicName", topic.getTitle());
                        StorageUtil.getInstance(getActivity()).setString("sectionName", sectionName);
                        StorageUtil.getInstance(getActivity()).setString("chapterName", chapterName);
                        StorageUtil.getInstance(getActivity()).setString("topicId", topicId);
                        StorageUtil.getInstance(getActivity()).setString("topicUrl", topic.getUrl());

                        frag.setArguments(args);

                        // Any failure while building or adding the fragment is logged, and the
                        // next button is still shown below.
                        addFragment(frag, "TopicFragment",
                                "chapterFragment");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Shown once a topic has been opened, so the next button can reopen it after
                    // coming back.
                    ivBmNext.setVisibility(View.VISIBLE);
                }

                return false;

            }
        });


        /**
         * Next Button
         * Save Bookmarks pages widget click
         */
        if (nextFragmentBundle != null) {

            // The bundle is non-null here only when this fragment instance's fields outlive its
            // view, as when its view is rebuilt on returning from the back stack.
            ivBmNext.setVisibility(View.VISIBLE);

        }

        ivBmNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /**
                 * Next click on every Bookmark page (recent of a recent)
                 * If about is clicked , next button is visible
                 */
                if (nextFragment.equals("AboutHomeFragment")) {

                    Bundle args = new Bundle();
                    args.putString("nextFragment", nextFragment);

                    AboutHomeFragment fragment = new AboutHomeFragment();

                    fragment.setArguments(args);

                    addFragment(fragment, "AboutHomeFragment", "chapterFragment");
                } else if (nextFragmentBundle != null) {

                    // A fresh fragment receives the same stored bundle, so repeated next clicks
                    // reopen the same topic.
                    TopicsFragment fragment = new TopicsFragment();
                    fragment.setArguments(nextFragmentBundle);

                    try {
                        addFragment(fragment, "TopicFragment", "chapterFragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    /**
                     * Next widget click using the stored topic bundle
                     */
                    if (SectionFragment.nextTopicBundle != null) {

                        TopicsFragment fragment = new TopicsFragment();

                        fragment.setArguments(SectionFragment.nextTopicBundle);

                        try {
                            addFragment(fragment, "TopicFragment",
                                    "chapterFragment");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            }
        });

        // Replaces the previous-button listener set earlier; going back now happens only when the
        // back stack has entries.
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getFragmentManager().getBackStackEntryCount() > 0) {

                    /**
                     * Back pressed via previous button
                     * Store the page which opened onBackPressed
                     * For next design of Previous pages
                     */
                    if (nextFragmentBundle != null) {

                        // Hands the last topic to the shared static so a next button on the screen
                        // below can reopen it.
                        SectionFragment.nextTopicBundle = nextFragmentBundle;
                    }

                    try {

                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        ivLcAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle args = new Bundle();
                // Remembered so the next button reopens the about page after the user comes back
                // here.
                nextFragment = "AboutHomeFragment"; // fragment calling name

                args.putString("nextFragment", nextFragment);

                AboutHomeFragment fragment = new AboutHomeFragment();
                fragment.setArguments(args);

                addFragment(fragment, "AboutHomeFragment", "chapterFragment");

                // Makes the next button available so the about page can be reached again after
                // returning.
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });


        return mRootView;
    }


    /**
     * On Attach
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {

            // Captured before onCreateView changes the toolbar to the section name, so onDetach
            // can restore the earlier title.
            chapFragTextView = (TextView) activity
                    .findViewById(R.id.toolbartext);
            chapFragParentTitle = chapFragTextView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Detach
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            /**
             * if - true set about title
             * else set previous title
             */

            if (mStore.getBoolean("AboutClicked")) {

                // The flag is read once and cleared, so only the first detach after it takes the
                // section-name branch.
                mStore.setBoolean("AboutClicked", false);

                if (sectionName != null) {

                    setAppBarText(sectionName);
                } else {

                    setAppBarText(chapFragParentTitle);
                }
            } else {

                /**
                 * setParentTitle based on selected item
                 * Added for each module
                 */

                if (!chapFragParentTitle.equalsIgnoreCase("") && !chapFragParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {

                    // Title chosen from the stored "Home" key, compared case-insensitively;
                    // "videos" gives R.string.videos, and an unmatched value keeps the captured
                    // parent title.
                    if (mStore.getString("Home").equalsIgnoreCase("Videos")) {

                        setAppBarText(R.string.videos);

                    } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {

                        setAppBarText(R.string.settings);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {

                        setAppBarText(R.string.resources);
                    } else if (mStore.getString("Home").equalsIgnoreCase("News")) {

                        setAppBarText(R.string.news);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {

                        setAppBarText(R.string.favourites);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {

                        setAppBarText(R.string.clinical_calculators);
                    } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {

                        setAppBarText(R.string.medical_topics);
                    } else if (mStore.getString("Home").equalsIgnoreCase("About")) {

                        setAppBarText(R.string.about_the_merck_manuals);
                    } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {

                        setAppBarText(R.string.faq);
                    } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {

                        setAppBarText(R.string.sync_now);
                    } else {

                        setAppBarText(chapFragParentTitle);
                    }
                } else {


                    // Reached when the captured title is empty or equals the about title; same
                    // mapping, but an unmatched value falls back to the medical topics string.
                    if (mStore.getString("Home").equalsIgnoreCase("Videos")) {

                        setAppBarText(R.string.videos);

                    } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {

                        setAppBarText(R.string.settings);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {

                        setAppBarText(R.string.resources);
                    } else if (mStore.getString("Home").equalsIgnoreCase("News")) {

                        setAppBarText(R.string.news);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {

                        setAppBarText(R.string.favourites);
                    } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {

                        setAppBarText(R.string.clinical_calculators);
                    } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {

                        setAppBarText(R.string.medical_topics);
                    } else if (mStore.getString("Home").equalsIgnoreCase("About")) {

                        setAppBarText(R.string.about_the_merck_manuals);
                    } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {

                        setAppBarText(R.string.faq);
                    } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {

                        setAppBarText(R.string.sync_now);
                    } else {

                        setAppBarText(getString(R.string.medical_topics));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On Resume
     */
    @Override
    public void onResume() {
        super.onResume();
        try {

            // Looks up the toolbar again and resets the title to the section name on every resume,
            // for example when coming back from a topic.
            chapFragTextView = getActivity().findViewById(
                    R.id.toolbartext);
            setAppBarText(sectionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update Text Size
     */
    @Override
    public void updateTextSize() {

        // Resizes the text views found under mRootView, so it needs the inflated view that
        // onCreateView sets before calling it.
        new TextViewUiHandler().updateTextViewSizes(mRootView);
    }

}
