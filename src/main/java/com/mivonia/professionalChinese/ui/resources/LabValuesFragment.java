/*
 * Shows a list of lab-value topics parsed from a JSON file under the app's files directory, and
 * opens a detail fragment for the tapped topic. onAttach records the toolbar title that was
 * showing. onCreateView and onResume replace it with the lab values title, and onDetach sets a
 * title again from stored flags and that recorded value. The fields nextFragmentBundle and
 * nextFragment are shared by the click listeners, so the Next button can reopen the last detail or
 * about screen. Navigation and titles go through addFragment and setAppBarText from the base
 * class.
 */
package com.mivonia.professionalChinese.ui.resources;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.ChapterTopics;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.resources.adapter.LabValuesAdapter;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;
import java.util.List;

/**
 * Implementing TextSizeChange lets updateTextSize be called to rescale the text views inside
 * mRootView.
 */
public class LabValuesFragment extends BaseFragment implements TextSizeChange {

    private View mRootView;
    private TextView labValueTextView;
    private ImageView ivBmNext;
    private StorageUtil mStore;
    private List<ChapterTopics> chapterTopicsList;
    /**
     * Holds the toolbar title captured in onAttach before this fragment changes it. It stays empty
     * if that capture fails, and onDetach tests for the empty case.
     */
    private String labValuParentTitle = "";
    /**
     * Becomes "AboutHomeFragment" once the about icon is tapped. The Next button checks it only
     * when nextFragmentBundle is null.
     */
    private String nextFragment = "";
    /**
     * Holds the arguments of the last detail opened from the list. An about tap clears it, so Next
     * then reopens about instead of the detail.
     */
    private Bundle nextFragmentBundle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_lab_values, container, false);
        final ListView lLabValuesListView = mRootView.findViewById(R.id.mInvlListView);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        final ImageView ivAbout = mRootView.findViewById(R.id.mIvLcAbout);
        // The toolbar belongs to the activity, not to this fragment's layout, so it is looked up
        // through getActivity().
        labValueTextView = getActivity().findViewById(R.id.toolbartext);
        setAppBarText(R.string.labvalues);
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        // This must run after mRootView is assigned above, because updateTextSize walks that view.
        updateTextSize();
        try {
            File appPath = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            if (!appPath.exists()) {
                // popBackStack only schedules the pop, so the lines below still run. Any exception
                // from reading or parsing lands in the catch, which leaves chapterTopicsList null
                // and the list without an adapter.
                getFragmentManager().popBackStack();
            }
            File jsonPath = new File(appPath.getAbsolutePath(), "Json");
            File jsonFile = new File(jsonPath.getAbsolutePath(), "labvalues.json");
            String json = HomeActivity.readFile(jsonFile.getAbsolutePath());
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type List<ChapterTopics> for Gson
            // at runtime, which a plain List.class would lose.
            chapterTopicsList = gson.fromJson(json, new TypeToken<List<ChapterTopics>>(){}.getType());
            LabValuesAdapter labValuesAdapter = new LabValuesAdapter(getActivity(), chapterTopicsList);
            lLabValuesListView.setAdapter(labValuesAdapter);
        }catch (Exception e) {
            e.printStackTrace();
        }

        lLabValuesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChapterTopics categoryResponse = chapterTopicsList.get(position);
                LabValuesDetailFragment labValuesFragment = new LabValuesDetailFragment();
                if(chapterTopicsList != null && chapterTopicsList.size() != 0) {
                    Bundle bundle = new Bundle();
                    // The value "HomePage" matches none of the names that onDetach tests, so after
                    // a detail has been opened onDetach reaches the final else of whichever branch
                    // it takes.
                    mStore.setString("HomeFav", "HomeFav");
                    mStore.setString("Home", "HomePage");
                    bundle.putString("Clicked", "NormalLabValuesClicked");
                    bundle.putSerializable("labValuesResponse", categoryResponse);
                    labValuesFragment.setArguments(bundle);
                    // The same bundle is kept so that the Next button can build an identical
                    // detail fragment later.
                    nextFragmentBundle = bundle;
                    try {
                        addFragment(labValuesFragment, null, "labValuesFragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Next becomes visible after any list tap, so the user can reopen the detail after
                // going back.
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        ivAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextFragmentBundle = null;
                Bundle aboutBundle1 = new Bundle();
                // The bundle captures nextFragment before the next line overwrites it. On the
                // first tap it passes "", and on later taps it passes "AboutHomeFragment".
                aboutBundle1.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutHomeFragment1 = new AboutHomeFragment();
                aboutHomeFragment1.setArguments(aboutBundle1);
                addFragment(aboutHomeFragment1, "AboutHomeFragment", "homeFragment1");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        // The field outlives the view while this instance sits on the back stack. When the view is
        // rebuilt on return, Next shows again if a detail was opened.
        if(nextFragmentBundle != null) {
            ivBmNext.setVisibility(View.VISIBLE);
        }

        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored detail bundle takes priority over the about screen. Because an about
                // tap nulls the bundle, only the most recent choice is reopened.
                if(nextFragmentBundle != null) {
                    LabValuesDetailFragment labValuesDetailFragment = new LabValuesDetailFragment();
                    labValuesDetailFragment.setArguments(nextFragmentBundle);
                    try {
                        addFragment(labValuesDetailFragment, null, "labValuesFragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(nextFragment.equals("AboutHomeFragment")) {
                    Bundle aboutBundle = new Bundle();
                    aboutBundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(aboutBundle);
                    addFragment(aboutHomeFragment, "AboutHomeFragment", "resourceImageDetail");
                }
            }
        });

        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Previous button uses the activity's back handling, which pops the top
                // fragment, rather than navigating itself.
                getActivity().onBackPressed();
            }
        });

        // Same view as ivAbout; this listener replaces the one set above.
        ImageView ivLcAbout = mRootView.findViewById(R.id.mIvLcAbout);
        ivLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextFragmentBundle = null;
                Bundle aboutBundle = new Bundle();
                aboutBundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(aboutBundle);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        return mRootView;
    }

    /**
     * This runs before onCreateView, so the title read here is the one the previous screen set. If
     * the toolbar lookup fails, the exception is printed and the title stays empty.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            labValueTextView = activity.findViewById(R.id.toolbartext);
            labValuParentTitle = labValueTextView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // When the AboutClicked flag is set, it is cleared here so it applies once. The title
            // becomes lab values if the parent was the resources screen, and otherwise the
            // recorded parent title.
            if (mStore.getBoolean("AboutClicked")) {
                ivBmNext.setVisibility(View.VISIBLE);
                mStore.setBoolean("AboutClicked", false);
                if (labValuParentTitle.equalsIgnoreCase(getString(R.string.resources))) {
                    setAppBarText(getString(R.string.labvalues));
                } else {
                    setAppBarText(labValuParentTitle);
                }
            } else if (!labValuParentTitle.equalsIgnoreCase("")
                    && !labValuParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                // The stored "Home" value picks the title, compared case-insensitively. For
                // example, after a list tap "Home" is "HomePage", nothing matches, and the
                // recorded parent title is restored.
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
                }else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                }else {
                    // Reached when "Home" matches none of the names. The non-empty parent title
                    // recorded in onAttach is used.
                    setAppBarText(labValuParentTitle);
                }
            } else {
                // This branch covers an empty parent title or the about title. It uses the same
                // mapping, but its default is the resources title instead of the recorded one.
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.settings);
                } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                }else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(getString(R.string.resources));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The toolbar view is fetched again and the title reset, because screens added on top
            // may have changed the title while this fragment was paused.
            labValueTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.labvalues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateTextSize() {
        // A new handler is created on each call. It resizes text views found under mRootView, so
        // it needs onCreateView to have inflated that view first.
        TextViewUiHandler textViewUiHandler=new TextViewUiHandler();
        textViewUiHandler.updateTextViewSizes(mRootView);
    }

}
