/*
 * Shows the list of medical-topic sections read from a JSON file under the application's files
 * directory, plus an overlay of recently opened topics loaded from the database. onCreateView
 * inflates the layout, fills the section list and wires the clicks: a section opens
 * ChaptersFragment, the about icon opens AboutHomeFragment, a recent topic opens TopicsFragment,
 * and the previous button hands off to the activity's back handling. The fields nextFragment and
 * nextFragmentBundle remember the last forward navigation so the next button can repeat it.
 * onResume reloads the recent list and the toolbar title. onAttach captures the toolbar title
 * shown before this screen, and onDetach restores a title chosen from the stored "Home" value or
 * from that captured title.
 */
package com.mivonia.professionalChinese.ui.medicaltopics;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.db.DbHelper;
import com.mivonia.professionalChinese.model.RecentTopic;
import com.mivonia.professionalChinese.model.SectionResponse;
import com.mivonia.professionalChinese.model.Sections;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.medicaltopics.adapter.RecentTopicAdapter;
import com.mivonia.professionalChinese.ui.medicaltopics.adapter.SectionsAdapter;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * This method load the list of sections
 */
public class SectionFragment extends BaseFragment implements TextSizeChange {
    /**
     * Inflated layout root; updateTextSize reads it, so it must be set before that call.
     */
    private View mRootView;
    private SectionsAdapter mAdapter;
    private RecyclerView recyclerViewRecentTopics;
    /**
     * Recent topics after de-duplication and reversal, rebuilt from the database in both
     * onCreateView and onResume.
     */
    private List<RecentTopic> recentTopics;
    RecentTopicAdapter recentTopicAdapter;
    private RelativeLayout overlayLayout;
    /**
     * sectionTextView holds the activity's toolbar title view and is reassigned in onAttach,
     * onCreateView and onResume.
     */
    private TextView overlayCloseText, sectionTextView;
    /**
     * Toolbar text captured in onAttach; while it stays empty, onDetach falls back to the medical
     * topics title when no stored Home value matches.
     */
    private String sectionParentTitle = "";
    private ImageView ivBmNext;
    /**
     * Arguments of the last section opened, replayed by the next button; null until a section is
     * clicked, and reset to null when the about screen is opened.
     */
    private Bundle nextFragmentBundle = null;
    /**
     * Set to "Section" or "AboutHomeFragment" once a forward navigation happens; the next button
     * acts only on these two values and does nothing while the field is empty.
     */
    private String nextFragment = "";
    private StorageUtil mStore;
    public static Bundle nextTopicBundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_medical_topics, container, false);
        ImageView abHomeIconId = mRootView.findViewById(R.id.mIvLcAbout);
        ListView medicalTopicsListId = mRootView.findViewById(R.id.medical_list);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        // Runs right after inflation because it resizes text views found under mRootView.
        updateTextSize();
        // Click listener for open about fragment
        abHomeIconId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The bundle receives the value nextFragment had before this click, since the
                // field is overwritten on the next line.
                bundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                nextFragmentBundle = null;
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        try {
            // find the toolbar title view
            TextView appTitleId = getActivity().findViewById(R.id.toolbartext);
            sectionTextView = appTitleId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toolbar now shows the medical topics title; onAttach has already captured the
        // previous title for onDetach.
        setAppBarText(R.string.medical_topics);
        try {
            // Content lives in a folder named by Configuration.VERSION2 under the application's
            // files directory, and the sections file is Json/<SECTION>s.json inside that folder.
            File contentFile = new File(ProfessionalApplication.filesDirectory,Configuration.VERSION2);
            if (!contentFile.exists()) {
                // Popping the back stack does not return from this method, so the lines below
                // still run.
                getFragmentManager().popBackStack();
            }
            File jsonDirecotry = new File(contentFile.getAbsolutePath(),"Json");
            File mFile= new File(jsonDirecotry.getAbsolutePath(),Configuration.SECTION+"s.json");
            String sectionsString = HomeActivity.readFile(mFile.getAbsolutePath());
            Gson gson = new Gson();
            // Only a non-empty read is parsed into SectionResponse and shown through
            // SectionsAdapter.
            if (!sectionsString.equals("")) {
                SectionResponse sectionResponseObject = gson.fromJson(sectionsString, SectionResponse.class);
                List<Sections> sections = sectionResponseObject.getSections();
                try {
                    mAdapter = new SectionsAdapter(getActivity(), sections);
                    medicalTopicsListId.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Click listener for open chapters fragment to inflate chapters
        medicalTopicsListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The section id, not its title, is passed under the key
                    // "chapterListResponse"; the title goes under "sectionName".
                    String title = ((Sections) mAdapter.getItem(position)).getSectionId();
                    Bundle bundle = new Bundle();
                    bundle.putString("chapterListResponse", title);
                    bundle.putString("sectionName", ((Sections) mAdapter.getItem(position)).getTitle());
                    // Save next fragment to restore data from next button on click
                    nextFragment = "Section";
                    nextFragmentBundle = bundle;
                    ChaptersFragment chaptersFragment = new ChaptersFragment();
                    chaptersFragment.setArguments(bundle);
                    addFragment(chaptersFragment, "ChapterFragment", "sectionFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The next button is made visible even when building the chapters screen threw.
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        // Single choice mode lets the list mark one section as selected; the same mode is set
        // again further below.
        medicalTopicsListId.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // init click listener for next button to save next fragments data on next click
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the last forward navigation: a saved section bundle reopens
                // ChaptersFragment, while the about case builds fresh arguments carrying
                // "AboutHomeFragment".
                if (nextFragment.equals("Section")) {
                    if (nextFragmentBundle != null) {
                        ChaptersFragment chaptersFragment = new ChaptersFragment();
                        chaptersFragment.setArguments(nextFragmentBundle);
                        addFragment(chaptersFragment, "ChapterFragment", "sectionFragment");
                    }
                } else if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(bundle);
                    addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
                    ivBmNext.setVisibility(View.VISIBLE);
                }
            }
        });

        // click listener to open previous last opened fragment
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        overlayLayout = mRootView.findViewById(R.id.overlayLayout);
        overlayCloseText = mRootView.findViewById(R.id.overlayTextView);
        recyclerViewRecentTopics = mRootView.findViewById(R.id.overlayRecyclerView);
        medicalTopicsListId.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The overlay is shown first and hidden again below when the recent list turns out empty.
        overlayLayout.setVisibility(View.VISIBLE);
        recentTopics = new ArrayList<>();
        recentTopics = new DbHelper(getActivity()).getRecentTopicData();
        // LinkedHashSet keeps the first occurrence of each topic in database order, with equality
        // decided by RecentTopic, and the reversal then puts the last returned row first. For rows
        // [A, B, A, C] the set gives [A, B, C] and the reversal gives [C, B, A].
        LinkedHashSet<RecentTopic> hs = new LinkedHashSet<>(); // remove duplicates
        hs.addAll(recentTopics);
        recentTopics = new ArrayList<>(hs);
        Collections.reverse(recentTopics); // reverse arraylist
        recyclerViewRecentTopics.setLayoutManager(new LinearLayoutManager(getActivity()));
        recentTopicAdapter = new RecentTopicAdapter(recentTopics);
        // The overlay is visible only when at least one recent topic remains.
        if (recentTopicAdapter.getItemCount() == 0) {
            overlayLayout.setVisibility(View.GONE);
        } else {
            overlayLayout.setVisibility(View.VISIBLE);
        }
        recentTopicAdapter.setOnItemClickListener(new RecentTopicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecentTopic recentTopic) {
                TopicsFragment topicsFragment = new TopicsFragment();
                Bundle vocabularyBundle = new Bundle();
                vocabularyBundle.putString("chapterName", recentTopic.getChapterName());
                vocabularyBundle.putString("sectionName", recentTopic.getSectionName());
                vocabularyBundle.putString("topicName", recentTopic.getTopicName());
                vocabularyBundle.putString("topicId", recentTopic.getTopicID());
                // The same four values go into the arguments and into StorageUtil, so they are
                // kept beyond this transaction.
                StorageUtil.getInstance(getActivity()).setString("topicName",recentTopic.getTopicName());
                StorageUtil.getInstance(getActivity()).setString("sectionName",recentTopic.getSectionName());
                StorageUtil.getInstance(getActivity()).setString("chapterName", recentTopic.getChapterName());
                StorageUtil.getInstance(getActivity()).setString("topicId", recentTopic.getTopicID());
                topicsFragment.setArguments(vocabularyBundle);
                // Replaces the container content directly and records the change under the
                // "sectionFragment" back stack entry, so going back returns to this list.
                getActivity().getSupportFragmentManager().beginTransaction().
                        replace(R.id.container_fragment, topicsFragment, "TopicFragment").
                        addToBackStack("sectionFragment").commit();
            }
        });
        recyclerViewRecentTopics.setAdapter(recentTopicAdapter);
        overlayCloseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setMessage(R.string.clear_recentTopics)
                        .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                DbHelper dbHelper = new DbHelper(getActivity());
                                // Only the overlay is hidden here; recentTopics and the adapter
                                // keep their rows until the next onResume reload.
                                dbHelper.deleteRecentLIst();
                                overlayLayout.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        return mRootView;
    }

    /*
    Resets the title and recent topics when returning to this fragment
     */
    @Override
    public void onResume() {
        super.onResume();
        // Repeats the creation-time load so that topics opened on other screens appear on return;
        // any failure is printed, and the overlay then keeps its previous state.
        try {
            TextView appTitleId = getActivity().findViewById(R.id.toolbartext);
            sectionTextView = appTitleId;
            setAppBarText(R.string.medical_topics);
            recentTopics = new ArrayList<>();
            recentTopics = new DbHelper(getActivity()).getRecentTopicData();
            LinkedHashSet<RecentTopic> hs = new LinkedHashSet<>(); // remove duplicates
            hs.addAll(recentTopics);
            recentTopics = new ArrayList<>(hs);
            Collections.reverse(recentTopics); // reverse arraylist
            recyclerViewRecentTopics.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Gives the existing adapter new data instead of creating a new one, so the click
            // listener set in onCreateView stays attached.
            recentTopicAdapter.updateData(recentTopics);
            if (recentTopicAdapter.getItemCount() == 0) {
                overlayLayout.setVisibility(View.GONE);
            } else {
                overlayLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /*
    Stores the toolbar title shown before this fragment was attached
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            TextView appTitleId = activity.findViewById(R.id.toolbartext);
            sectionTextView = appTitleId;
            // Reads the title before onCreateView replaces it, so onDetach can restore it; if the
            // toolbar view is missing, the call throws and the title stays empty.
            sectionParentTitle = appTitleId.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
   Restores the app title in the toolbar from the stored Home string
    */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Both branches test the same stored Home values and differ only in their fallback. A
            // captured title that is non-empty and is not the about title is restored when Home
            // matches none of the values; for example, an unmatched Home with captured text "X"
            // gives "X". In all other cases the fallback is the medical topics title.
            if (!sectionParentTitle.equalsIgnoreCase("") && !sectionParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                // Matching ignores case, so a stored "videos" also selects the videos title.
                if (mStore.getString("Home").equalsIgnoreCase("Videos"))
                    setAppBarText(R.string.videos);
                else if (mStore.getString("Home").equalsIgnoreCase("Resources"))
                    setAppBarText(R.string.resources);
                else if (mStore.getString("Home").equalsIgnoreCase("News"))
                    setAppBarText(R.string.news);
                else if (mStore.getString("Home").equalsIgnoreCase("Favorites"))
                    setAppBarText(R.string.favourites);
                else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
                    setAppBarText(R.string.settings);
                else if (mStore.getString("Home").equalsIgnoreCase("Calculator"))
                    setAppBarText(R.string.clinical_calculators);
                else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                    setAppBarText(R.string.medical_topics);
                else if (mStore.getString("Home").equalsIgnoreCase("About"))
                    setAppBarText(R.string.about_the_merck_manuals);
                else if (mStore.getString("Home").equalsIgnoreCase("FAQ"))
                    setAppBarText(R.string.faq);
                else if (mStore.getString("Home").equalsIgnoreCase("SyncNow"))
                    setAppBarText(R.string.sync_now);
                else
                    setAppBarText(sectionParentTitle);
            } else if (mStore.getString("Home").equalsIgnoreCase("Videos"))
                setAppBarText(R.string.videos);
            else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
                setAppBarText(R.string.settings);
            else if (mStore.getString("Home").equalsIgnoreCase("Resources"))
                setAppBarText(R.string.resources);
            else if (mStore.getString("Home").equalsIgnoreCase("News"))
                setAppBarText(R.string.news);
            else if (mStore.getString("Home").equalsIgnoreCase("Favorites"))
                setAppBarText(R.string.favourites);
            else if (mStore.getString("Home").equalsIgnoreCase("Calculator"))
                setAppBarText(R.string.clinical_calculators);
            else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                setAppBarText(R.string.medical_topics);
            else if (mStore.getString("Home").equalsIgnoreCase("About"))
                setAppBarText(R.string.about_the_merck_manuals);
            else if (mStore.getString("Home").equalsIgnoreCase("FAQ"))
                setAppBarText(R.string.faq);
            else if (mStore.getString("Home").equalsIgnoreCase("SyncNow"))
                setAppBarText(R.string.sync_now);
             else
                 setAppBarText(getString(R.string.medical_topics));
        } catch (Exception e) {

            // Any exception thrown while choosing the title is only printed, and the toolbar keeps
            // its current text.
            e.printStackTrace();
        }
    }

    @Override
    public void updateTextSize() {
        // Hands mRootView to TextViewUiHandler, which applies the current text sizes to the views
        // beneath it; it relies on mRootView being inflated.
        TextViewUiHandler textViewUiHandler = new TextViewUiHandler();
        textViewUiHandler.updateTextViewSizes(mRootView);
    }
}
