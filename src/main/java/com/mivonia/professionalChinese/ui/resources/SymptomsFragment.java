/*
 * Shows a two-level expandable list of symptom groups and their symptoms, parsed with Gson from a
 * JSON file under the app's files directory, and opens topic screens when an entry is tapped.
 * onCreateView loads the data, builds the adapter and wires up the list, About, next and previous
 * buttons. The child and About handlers record in nextFragmentBundle and nextFragment what the
 * next button should open. Each navigation adds a fragment on top of this one in the same
 * container and pushes a back-stack entry. onAttach captures the toolbar title that was showing,
 * onResume sets the symptoms title, and onDetach chooses the title to restore from the stored
 * "Home" key.
 */
package com.mivonia.professionalChinese.ui.resources;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Symptoms;
import com.mivonia.professionalChinese.model.SymptomsGroup;
import com.mivonia.professionalChinese.model.SymptomsResponse;
import com.mivonia.professionalChinese.services.RetrofitApi;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.ui.resources.adapter.ExpandableSymptomsListAdapter;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements TextSizeChange so a text-size change can be pushed to this screen through
 * updateTextSize.
 */
public class SymptomsFragment extends Fragment implements TextSizeChange{
    /**
     * Static, so it holds the button of whichever instance last inflated its view; onDestroyView
     * clears it only while it still belongs to this instance.
     */
    public static ImageView ivBmNext;
    private ImageView ivBmShare, ivBmFavorite, ivBmPrevious, ivBmReader;
    /**
     * Static like ivBmNext and cleared the same way in onDestroyView; onCreateView assigns it
     * before any listener here uses it.
     */
    public static ExpandableListView expListView;
    private ProgressDialog mPDialog;
    private ExpandableListAdapter listAdapter;
    private List<SymptomsGroup> listDataHeader;
    /**
     * Keyed by each group's index in listDataHeader, starting at 0, so key n holds the symptoms of
     * the nth group; a group with no symptoms maps to an empty list, never null.
     */
    private HashMap<Integer, List<Symptoms>> listDataChild;
    /**
     * Index of the group currently expanded, or -1 before any group has been expanded.
     */
    private int lastExpandedPosition = -1;
    private RetrofitApi retrofitApi;
    /**
     * Toolbar title read in onAttach, before onCreateView overwrites it with the symptoms title;
     * onDetach falls back to it.
     */
    private String parentTitle = "";
    private TextView textView;
    private View mRootView;
    private Toolbar toolbar;
    private StorageUtil mStore;
    /**
     * Arguments of the last topic opened from a child row; while non-null, the next button opens
     * the sub-topic screen with them and ignores nextFragment.
     */
    private Bundle nextFragmentBundle = null;
    /**
     * Set to "AboutHomeFragment" by the About button; the next button looks at it only when
     * nextFragmentBundle is null.
     */
    private String nextFragment = "";
    private ImageView mIvLcAbout;
    private SymptomsResponse symptomsResponse;

    /**
     * Static accessors for the shared button and list; they can return null after onDestroyView or
     * before any instance has created its view.
     */
    public static ImageView getIvBmNext() {
        return ivBmNext;
    }

    public static void setIvBmNext(ImageView ivBmNext) {
        SymptomsFragment.ivBmNext = ivBmNext;
    }

    public static ExpandableListView getExpListView() {
        return expListView;
    }

    public static void setExpListView(ExpandableListView expListView) {
        SymptomsFragment.expListView = expListView;
    }

    /**
     * A public no-argument constructor lets the fragment framework recreate this fragment.
     */
    public SymptomsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list from the fresh root view is stored in the static field, so the listeners below
        // and other classes act on this instance's list.
        mRootView = inflater.inflate(R.layout.fragment_symptoms, container, false);
        expListView = mRootView.findViewById(R.id.expand_symptoms_list);
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

        try {
            textView = getActivity().findViewById(R.id.toolbartext);

            toolbar = getActivity().findViewById(R.id.toolbar);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The toolbar belongs to the activity, not this layout, so the title and its spoken
        // description (title plus the header suffix) are set on the activity's view.
        textView.setText(getActivity().getString(R.string.symptoms));
        textView.setContentDescription(getString(R.string.symptoms) + getString(R.string.header));

        ivBmShare = mRootView.findViewById(R.id.mIvBmbShare);
        ivBmFavorite = mRootView.findViewById(R.id.mIvBmbFavorite);
        ivBmReader = mRootView.findViewById(R.id.mIvBmbReader);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        mIvLcAbout = mRootView.findViewById(R.id.mIvLcAbout);

        mIvLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment;
                // The bundle takes nextFragment's value as it stands before the next line changes
                // it; on a first tap that is the initial empty string.
                Bundle nextFragmentBundle = new Bundle();
                nextFragmentBundle.putString("nextFragment", nextFragment);

                // Clearing nextFragmentBundle makes the next button reopen About instead of the
                // last topic once the user comes back.
                nextFragment = "AboutHomeFragment";
                SymptomsFragment.this.nextFragmentBundle = null;
                fragment = new AboutHomeFragment();

                fragment.setArguments(nextFragmentBundle);
                getFragmentManager().beginTransaction()
                        .add(R.id.container_fragment, fragment, "AboutHomeFragment")
                        .addToBackStack("symptomsFrag")
                        .commit();
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        String topicName = textView.getText().toString();
        // The data path is files directory / Configuration.VERSION2 / Json /
        // Configuration.SYMPTOMS + ".json"; popBackStack below only schedules the pop, so the rest
        // of this method still runs.
        File currentDir = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
        if (!currentDir.exists()) {
            getFragmentManager().popBackStack();
        }

        try
        {
            File jsonDir = new File(currentDir.getAbsolutePath(),"Json");
            System.out.println("Symp Path:"+currentDir.getAbsolutePath());
            System.out.println("Symp Path 2:"+jsonDir.getAbsolutePath() +Configuration.SYMPTOMS+".json");
            File sympJsonFile = new File(jsonDir.getAbsolutePath(), Configuration.SYMPTOMS+".json");
            System.out.println("Symp Path 1:"+sympJsonFile);

            String result = HomeActivity.readFile(sympJsonFile.getAbsolutePath());

            Gson gson = new Gson ();
            if(result!="")
            {
                symptomsResponse = gson.fromJson (result, SymptomsResponse.class);

                listDataHeader = symptomsResponse.getSymptomsGroup();
                listDataChild = new HashMap<>();

                // Example: three groups whose second has null symptoms give keys 0, 1 and 2, with
                // key 1 mapped to an empty list, so every group has a list to count.
                int chapter = 0;
                for (SymptomsGroup group : listDataHeader)
                {
                    List<Symptoms> symptomsList = group.getSymptoms();
                    if(symptomsList == null)
                    {
                        symptomsList = new ArrayList<>();
                    }
                    listDataChild.put(chapter, symptomsList);
                    chapter++;
                }


            }
            // When parsing was skipped or failed, these fields stay null and the list gets no
            // adapter.
            if(listDataHeader != null && listDataChild != null)
            {
                try {
                    listAdapter = new ExpandableSymptomsListAdapter(getActivity(),listDataHeader,listDataChild);
                    expListView.setAdapter(listAdapter);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // A group tap stores the group position in SymtomsSubTopicFragment's static fields, with
        // child position -1, whether or not the group has children.
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int mChapterParentPosition, long id) {
                try {
                    int numberOfResources = listAdapter.getChildrenCount(mChapterParentPosition);
                    SymtomsSubTopicFragment.mChapterParentPosition = mChapterParentPosition;
                    SymtomsSubTopicFragment.mChapterChildPosition = -1;
                    // A group without children opens its topic directly
                    if (numberOfResources == 0)
                    {
                        // The row view's tag is expected to hold the SymptomsGroup it shows; with
                        // no tag, nothing opens.
                        SymptomsGroup mImageTitle=null;
                        if(v.getTag()!=null)
                        {
                            mImageTitle = (SymptomsGroup) v.getTag();

                        }
                        if (mImageTitle != null) {
                            String grp_id = mImageTitle.getSymptomGroupId();
                            TopicsFragment fragment = new TopicsFragment();
                            Bundle bundle = new Bundle();

                            bundle.putString("topicName", mImageTitle.getTitle());
                            bundle.putString("topicId", grp_id);
                            fragment.setArguments(bundle);
                            // The topic name and id are also saved in StorageUtil, in addition to
                            // the fragment arguments.
                            StorageUtil.getInstance(getActivity()).setString("topicName", mImageTitle.getTitle());
                            StorageUtil.getInstance(getActivity()).setString("topicId", grp_id);

                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .add(R.id.container_fragment, fragment, "TopicsFragment").addToBackStack("symptomsFragment")
                                    .commit();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Returning false lets the list run its default expand or collapse, so a tap on a
                // group with children still toggles it.
                return false;
            }
        });

        // Keep only one group expanded at a time
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: expanding group 2 and then group 5 collapses 2 and leaves
                // lastExpandedPosition at 5; expanding the already recorded group collapses
                // nothing.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    expListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int mChapterParentPosition, int mChapterChildPosition, long id) {
                try{
                    // Topics are added on top of this fragment rather than replacing it, so the
                    // list and next button stay in the view tree. Hiding them and their
                    // descendants from accessibility keeps screen readers from reading them under
                    // the new screen.
                    expListView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    ivBmNext.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    listAdapter.getChild(mChapterParentPosition, mChapterChildPosition);
                    listAdapter.getGroup(mChapterParentPosition);

                    // The "HomePage" value matters to onDetach: it matches none of the named
                    // screens there, so the title falls back to parentTitle or to the symptoms
                    // title.
                    mStore.setString("HomeFav" ,"HomeFav");
                    mStore.setString("Home" ,"HomePage");

                    Symptoms mDetailedView=null;
                    if(v.getTag()!=null)
                    {
                        // The child row's tag must be a Symptoms; with a null tag, nothing opens
                        // and nextFragmentBundle keeps its old value.
                        mDetailedView = (Symptoms) v.getTag();
                    }

                    if(mDetailedView!=null)
                    {
                        TopicsFragment fragment = new TopicsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("topicName", mDetailedView.getText());
                        bundle.putString("topicId", mDetailedView.getTopicId());
                        bundle.putString("topicUrl", mDetailedView.getUri());

                        fragment.setArguments(bundle);
                        StorageUtil.getInstance(getActivity()).setString("topicName", mDetailedView.getText());
                        StorageUtil.getInstance(getActivity()).setString("topicId", mDetailedView.getTopicId());
                        StorageUtil.getInstance(getActivity()).setString("topicUrl", mDetailedView.getUri());
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .add(R.id.container_fragment, fragment, "TopicsFragment").addToBackStack("symptomsFragment")
                                .commit();
                        // The next button is made visible so it can reopen this child's group after
                        // going back.
                        nextFragmentBundle = bundle;
                        ivBmNext.setVisibility(View.VISIBLE);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return false;
            }
        });
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment=null;
                // The bundle from the last child tap wins, and its topicName, topicId and topicUrl
                // are passed unchanged to SymtomsSubTopicFragment. When neither a bundle nor the
                // About target is set, the tap does nothing.
                if(nextFragmentBundle != null)
                {
                    try {
                        expListView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        ivBmNext.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        fragment = new SymtomsSubTopicFragment();
                        fragment.setArguments(nextFragmentBundle);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .add(R.id.container_fragment, fragment, "SymptomsSubTopicFragment").addToBackStack("symptomsFragment")
                                .commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if(nextFragment.equals("AboutHomeFragment"))
                {
                    // A fresh local bundle carrying "AboutHomeFragment" as nextFragment; it
                    // shadows the field of the same name.
                    Bundle nextFragmentBundle = new Bundle();
                    nextFragmentBundle.putString("nextFragment", nextFragment);

                    fragment = new AboutHomeFragment();
                    fragment.setArguments(nextFragmentBundle);

                    getFragmentManager().beginTransaction()
                            .add(R.id.container_fragment, fragment, "AboutHomeFragment")
                            .addToBackStack("symptomsFrag")
                            .commit();
                }
            }
        });

        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    FragmentActivity activity = getActivity();
                    // Delegates to the activity's back handling, just as the system back key
                    // would.
                    activity.onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreateView, so the toolbar title read here is still that of the screen
        // underneath.
        super.onAttach(activity);
        if (activity != null) {
            try {
                textView = activity.findViewById(R.id.toolbartext);

                parentTitle = textView.getText().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDetach() {
        // Both chains map the stored "Home" key to a fixed title and differ only in their final
        // fallback. With a parentTitle that is non-empty and not the About title, the old title is
        // restored; otherwise the symptoms title is used. Example: "Home" = "News" gives the news
        // title either way. "Home" = "HomePage" with parentTitle "Resources" restores "Resources";
        // with an empty parentTitle it gives the symptoms title.
        super.onDetach();
        // Restore the toolbar title of the screen underneath

        try {

            // If mStore or textView was never set, the exception is caught, logged, and the title
            // is left as it was.
            if (!parentTitle.equalsIgnoreCase("") && !parentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals)))
            {
                if(mStore.getString("Home").equalsIgnoreCase("Videos"))
                {
                    textView.setText(R.string.videos);
                    textView.setContentDescription(getString(R.string.videos) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("Resources"))
                {
                    textView.setText(R.string.resources);
                    textView.setContentDescription(getString(R.string.resources) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("News"))
                {
                    textView.setText(R.string.news_commentary);
                    textView.setContentDescription(getString(R.string.news_commentary) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("Favorites"))
                {
                    textView.setText(R.string.favourites);
                    textView.setContentDescription(getString(R.string.favourites) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("Calculator"))
                {
                    textView.setText(R.string.clinical_calculators);
                    textView.setContentDescription(getString(R.string.clinical_calculators) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                {
                    textView.setText(R.string.medical_topics);
                    textView.setContentDescription(getString(R.string.medical_topics) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("About"))
                {
                    textView.setText(R.string.about_the_merck_manuals);
                    textView.setContentDescription(getString(R.string.about_the_merck_manuals) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("FAQ"))
                {
                    textView.setText(R.string.faq);
                    textView.setContentDescription(getString(R.string.faq) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("SyncNow"))
                {
                    textView.setText(R.string.sync_now);
                    textView.setContentDescription(getString(R.string.sync_now) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("Setting"))
                {
                    textView.setText(R.string.settings);
                    textView.setContentDescription(getString(R.string.settings) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("Symptoms"))
                {
                    textView.setText(R.string.symptoms);
                    textView.setContentDescription(getString(R.string.symptoms) + getString(R.string.header));
                }
                else {
                    textView.setText(parentTitle);
                    textView.setContentDescription(parentTitle + getString(R.string.header));
                }
            }
            else
            {
                if(mStore.getString("Home").equalsIgnoreCase("Videos"))
                {
                    textView.setText(R.string.videos);
                    textView.setContentDescription(getString(R.string.videos) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("Resources"))
                {
                    textView.setText(R.string.resources);
                    textView.setContentDescription(getString(R.string.resources) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("News"))
                {
                    textView.setText(R.string.news_commentary);
                    textView.setContentDescription(getString(R.string.news_commentary) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("Favorites"))
                {
                    textView.setText(R.string.favourites);
                    textView.setContentDescription(getString(R.string.favourites) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("Calculator"))
                {
                    textView.setText(R.string.clinical_calculators);
                    textView.setContentDescription(getString(R.string.clinical_calculators) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                {
                    textView.setText(R.string.medical_topics);
                    textView.setContentDescription(getString(R.string.medical_topics) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("About"))
                {
                    textView.setText(R.string.about_the_merck_manuals);
                    textView.setContentDescription(getString(R.string.about_the_merck_manuals) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("FAQ"))
                {
                    textView.setText(R.string.faq);
                    textView.setContentDescription(getString(R.string.faq) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("SyncNow"))
                {
                    textView.setText(R.string.sync_now);
                    textView.setContentDescription(getString(R.string.sync_now) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("Symptoms"))
                {
                    textView.setText(R.string.symptoms);
                    textView.setContentDescription(getString(R.string.symptoms) + getString(R.string.header));
                }
                else if(mStore.getString("Home").equalsIgnoreCase("Setting"))
                {
                    textView.setText(R.string.settings);
                    textView.setContentDescription(getString(R.string.settings) + getString(R.string.header));
                }
                else {
                    textView.setText(getString(R.string.symptoms));
                    textView.setContentDescription(getString(R.string.symptoms) + getString(R.string.header));
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each static is cleared only if it still points at this instance's view, so a newer
        // instance that has stored its own views keeps them.
        if (mRootView != null && ivBmNext == mRootView.findViewById(R.id.mIvBmbNext)) {
            ivBmNext = null;
        }
        if (mRootView != null && expListView == mRootView.findViewById(R.id.expand_symptoms_list)) {
            expListView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The toolbar text view is looked up again and the symptoms title is reset each time
            // this fragment resumes.
            textView = getActivity().findViewById(R.id.toolbartext);
            textView.setText(getString(R.string.symptoms));
            textView.setContentDescription(getString(R.string.symptoms) + getString(R.string.header));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateTextSize (){
        // Reapplies text sizes across this fragment's whole view tree; mRootView is null before
        // onCreateView runs.
        new TextViewUiHandler ().updateTextViewSizes (mRootView);

    }
}
