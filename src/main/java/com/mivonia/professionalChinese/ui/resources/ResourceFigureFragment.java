/*
 * Shows figures read from a JSON file as an expandable list whose groups come from each figure's
 * tag, with a spinner choosing whole-tag groups or one group per "|"-separated tag. onCreateView
 * finds the views and fills the spinner, parses the file into mediaList, builds resFigChildList
 * and the adapter in setListView, then attaches listeners. The child-click handler reads
 * resFigChildList by group and child position, so the map must always be rebuilt together with the
 * adapter. The toolbar title is set to figures on resume and, on detach, restored from the title
 * captured in onAttach plus the stored "Home" and "AboutClicked" values. The next button reopens
 * whichever of the figure detail or the About page was opened last.
 */
package com.mivonia.professionalChinese.ui.resources;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.resources.adapter.ResourceImageAdapter;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ResourceFigureFragment extends BaseFragment implements View.OnClickListener, TextSizeChange
{
    private View mRootView;
    private StorageUtil mStore;

    /**
     * Keys run 0..n-1 in the sorted tag order given to the adapter, so a key equals a group
     * position; replaced wholesale on every setListView call.
     */
    private HashMap<Integer, List<MediaResponse>> resFigChildList;
    /**
     * Stays null if loading throws before the Gson result is assigned, and setListView then builds
     * no adapter.
     */
    private List<MediaResponse> mediaList;
    private Spinner mTopSpinner;
    private TextView resFigTextView;
    private ImageView ivBmNext;
    /**
     * by_section is added first, so it sits at index 0, the spinner's initial selection.
     */
    private List<String> spinnerValue = new ArrayList<>();
    /**
     * Toolbar text at attach time, before this fragment replaces it; onDetach compares it against
     * the resources and about titles.
     */
    private String resFigParentTitle = "";
    private ExpandableListView mListView;

    /**
     * Empty until the About button is pressed, after which it holds "AboutHomeFragment" and lets
     * the next button reopen that page.
     */
    private String nextFragment = "";
    /**
     * Arguments of the most recently opened figure detail; cleared when About opens so the next
     * button follows whichever was opened last.
     */
    private Bundle nextFragmentBundle = null;

    public ResourceFigureFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // initialization must run before getFiguresList because setListView reads the spinner's
        // selected item, which needs the adapter set in createSpinner.
        mRootView = inflater.inflate(R.layout.resource_figure_list, container, false);
        initialization();
        getFiguresList();
        updateTextSize();
        setOnClickListener();
        return mRootView;
    }

    private void initialization()
    {
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

        // The toolbar title view belongs to the activity layout, so it is looked up on the
        // activity, not on mRootView.
        resFigTextView = getActivity().findViewById(R.id.toolbartext);
        mListView = mRootView.findViewById(R.id.mIflListView);
        mTopSpinner = mRootView.findViewById(R.id.tvTitle);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView ivLcAbout = mRootView.findViewById(R.id.mIvLcAbout);

        spinnerValue.add(getString(R.string.by_section));
        spinnerValue.add(getString(R.string.by_name));
        createSpinner(mTopSpinner, spinnerValue);

        ivBmPrevious.setOnClickListener(this);
        ivLcAbout.setOnClickListener(this);
        ivBmNext.setOnClickListener(this);
    }

    private void getFiguresList()
    {
        try
        {
            resFigTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.figures);
            // Data path is filesDirectory/VERSION2/Json/figures.json; execution continues past the
            // pop request when the version folder is missing.
            File versionDir = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            if (!versionDir.exists())
            {
                getFragmentManager().popBackStack();
            }
            File versionDir1 = new File(versionDir.getAbsolutePath(), "Json");
            String mediaFile =
                    HomeActivity.readFile(new File(versionDir1.getAbsolutePath(), "figures.json").getAbsolutePath());

            // The anonymous TypeToken subclass keeps the generic List<MediaResponse> type, so Gson
            // builds MediaResponse elements instead of generic maps.
            mediaList = new Gson().fromJson(mediaFile, new TypeToken<List<MediaResponse>>()
            {
            }.getType());
            // Groups by whatever the spinner currently shows, by_section on first load.
            setListView();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setOnClickListener()
    {
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // groupPosition and childPosition index straight into resFigChildList because the
                // adapter was built from this same map.
                MediaResponse selvideo = resFigChildList.get(groupPosition).get(childPosition);
                ResourceImageDetail nextFrag = new ResourceImageDetail();
                if (mediaList != null && mediaList.size() != 0)
                {
                    Bundle arguments = new Bundle();
                    // "Home" becomes "HomePage", which matches no branch in onDetach; with a
                    // parent title that is neither empty nor the about title, the title falls back
                    // to resFigParentTitle, otherwise to resources.
                    mStore.setString("HomeFav", "HomeFav");
                    mStore.setString("Home", "HomePage");
                    arguments.putSerializable("mediaResponse", selvideo);
                    arguments.putString("Clicked", "FiguresClicked");
                    nextFrag.setArguments(arguments);
                    // Saved so the next button can reopen this same figure without another list
                    // tap.
                    nextFragmentBundle = arguments;
                    addFragment(nextFrag, null, "imageResFragment");
                    ivBmNext.setVisibility(View.VISIBLE);
                }

                // Reports the click as not handled by this listener.
                return false;
            }
        });
        mTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Each selection rebuilds both the group map and the adapter from mediaList.
                setListView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }

        });
    }

    private void createSpinner(Spinner listSpinner, List<String> listSpinnerValue)
    {
        try
        {
            // Shows the spinner values with the platform's stock spinner row layouts.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, listSpinnerValue);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            listSpinner.setAdapter(adapter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setListView()
    {
        String selItem = mTopSpinner.getSelectedItem().toString();
        if (mediaList != null)
        {
            // By name, each distinct tag string is one group as a whole, so "Heart|Lung" stays a
            // single group rather than being split.
            if (selItem.equals(getString(R.string.by_name)))
            {
                List<String> idList = new ArrayList<>();
                 resFigChildList = new HashMap<>();
                for (MediaResponse response : mediaList)
                {
                    String tagSec = response.getTag();
                    // Null tags are skipped, but an empty tag is not filtered here and can form
                    // its own group.
                    if (tagSec != null && !idList.contains(tagSec))
                    {
                        idList.add(tagSec);
                    }
                }
                if (idList.size() != 0)
                {
                    // Sorting ignores case while the contains check does not, so "Heart" and
                    // "heart" become two adjacent groups.
                    Collections.sort(idList, String.CASE_INSENSITIVE_ORDER);
                    int i = 0;
                    for (String id: idList)
                    {
                        List<MediaResponse> secList = new ArrayList<>();
                        for (MediaResponse media : mediaList)
                        {
                            // Exact string match: a figure lands only in the group equal to its
                            // full tag.
                            if (id.equals(media.getTag()))
                            {
                                secList.add(media);
                            }
                        }
                        // i follows sorted order, e.g. tags "Lung", "Heart" give key 0 for Heart
                        // and key 1 for Lung.
                        resFigChildList.put(i++, secList);
                    }
                }
                ResourceImageAdapter adapter = new ResourceImageAdapter(getActivity(), idList,
                        resFigChildList,false);
                mListView.setAdapter(adapter);
            }
            else if (selItem.equals(getString(R.string.by_section)))
            {
                // By section, a tag such as "Heart|Lung" contributes both "Heart" and "Lung" as
                // separate groups.
                List<String> idList = new ArrayList<>();
                resFigChildList = new HashMap<>();
                if(mediaList!=null)
                {
                    for (MediaResponse response : mediaList)
                    {
                        // Null and empty tags are skipped, so untagged figures appear in no
                        // section.
                        if(response.getTag()!=null&&!response.getTag().isEmpty()) {
                            if (response.getTag().contains("|")) {
                                // Splitter keeps empty pieces, so a tag like "A||B" also adds ""
                                // as a section name.
                                List<String> tagList = Lists.newArrayList(Splitter.on("|").split(response.getTag()));
                                for (String tag : tagList) {
                                    if (!idList.contains(tag)) {
                                        idList.add(tag);
                                    }
                                }
                            }
                            else {
                                if (!idList.contains(response.getTag())) {
                                    idList.add(response.getTag());
                                }
                            }
                        }
                    }
                    if (idList.size() != 0) {
                        // Case-insensitive order; the group keys assigned below follow this sorted
                        // list.
                        Collections.sort(idList, String.CASE_INSENSITIVE_ORDER);
                        int i = 0;
                        for (String id : idList) {
                            List<MediaResponse> secList = new ArrayList<>();
                            // Tags "Heart|Lung" and "Lung" give sections Heart [first] and Lung
                            // [first, second].
                            for (MediaResponse media : mediaList) {
                                // a figure with several "|"-separated tags belongs to each of those sections
                                if (media.getTag() != null && Lists.newArrayList(Splitter.on("|").split(media.getTag())).contains(id)) {
                                    secList.add(media);
                                }
                            }
                            resFigChildList.put(i++, secList);
                        }
                    }
                    ResourceImageAdapter adapter = new ResourceImageAdapter(getActivity(), idList, resFigChildList, true);
                    mListView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity)
    {

        // Captures the caller's toolbar title before onResume overwrites it with figures; if the
        // lookup throws, the title stays "".
        super.onAttach(activity);
        try
        {
            resFigTextView = activity.findViewById(R.id.toolbartext);
            resFigParentTitle = resFigTextView.getText().toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        try
        {
            // The flag is consumed once and reset; a parent title of resources is shown as
            // figures, any other parent title is restored as is.
            if (mStore.getBoolean("AboutClicked"))
            {
                mStore.setBoolean("AboutClicked", false);
                if (resFigParentTitle.equalsIgnoreCase(getString(R.string.resources)))
                {
                    setAppBarText(getString(R.string.figures));
                }
                else
                {
                    setAppBarText(resFigParentTitle);
                }
            }
            else if (!resFigParentTitle.equalsIgnoreCase("") && !resFigParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals)))
            {
                if (mStore.getString("Home").equalsIgnoreCase("Videos"))
                {
                    setAppBarText(R.string.videos);
                }
                else if (mStore.getString("Home").equalsIgnoreCase("Resources"))
                {
                    setAppBarText(R.string.resources);
                }
                else if (mStore.getString("Home").equalsIgnoreCase("News"))
                {
                    setAppBarText(R.string.news);
                }
                else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
                {
                    setAppBarText(R.string.settings);
                }
                else if (mStore.getString("Home").equalsIgnoreCase("Favorites"))
                {
                    setAppBarText(R.string.favourites);
                }
                else if (mStore.getString("Home").equalsIgnoreCase("Calculator"))
                {
                    setAppBarText(R.string.clinical_calculators);
                }
                else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                {
                    setAppBarText(R.string.medical_topics);
                }
                else if (mStore.getString("Home").equalsIgnoreCase("About"))
                {
                    setAppBarText(R.string.about_the_merck_manuals);
                }
                else if (mStore.getString("Home").equalsIgnoreCase("FAQ"))
                {
                    setAppBarText(R.string.faq);
                }
                else if (mStore.getString("Home").equalsIgnoreCase("SyncNow"))
                {
                    setAppBarText(R.string.sync_now);
                }
                else
                {
                    setAppBarText(resFigParentTitle);
                }
            }
            else if (mStore.getString("Home").equalsIgnoreCase("Videos"))
            {
                setAppBarText(R.string.videos);
            }
            else if (mStore.getString("Home").equalsIgnoreCase("Resources"))
            {
                setAppBarText(R.string.resources);
            }
            else if (mStore.getString("Home").equalsIgnoreCase("News"))
            {
                setAppBarText(R.string.news);
            }
            else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
            {
                setAppBarText(R.string.settings);
            }
            else if (mStore.getString("Home").equalsIgnoreCase("Favorites"))
            {
                setAppBarText(R.string.favourites);
            }
            else if (mStore.getString("Home").equalsIgnoreCase("Calculator"))
            {
                setAppBarText(R.string.clinical_calculators);
            }
            else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
            {
                setAppBarText(R.string.medical_topics);
            }
            else if (mStore.getString("Home").equalsIgnoreCase("About"))
            {
                setAppBarText(R.string.about_the_merck_manuals);
            }
            else if (mStore.getString("Home").equalsIgnoreCase("FAQ"))
            {
                setAppBarText(R.string.faq);
            }
            else if (mStore.getString("Home").equalsIgnoreCase("SyncNow"))
            {
                setAppBarText(R.string.sync_now);
            }

            else
            {
                setAppBarText(getString(R.string.resources));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            resFigTextView = getActivity().findViewById(R.id.toolbartext);
            // Runs each time the fragment is shown again, e.g. after returning from a detail or
            // About page.
            setAppBarText(R.string.figures);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.mIvBmbPrevious:
                // Only goes back when there is something on the back stack to return to.
                if (getFragmentManager().getBackStackEntryCount() > 0)
                {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.mIvLcAbout:
                nextFragmentBundle = null;

                Bundle arguments = new Bundle();
                // The bundle gets the old nextFragment value before it changes: the first About
                // press passes "", later presses pass "AboutHomeFragment".
                arguments.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutHomePage = new AboutHomeFragment();
                aboutHomePage.setArguments(arguments);
                addFragment(aboutHomePage, "AboutHomeFragment", "homeFragment1");
                // Shows the next button so the About page can be reopened after navigating back.
                ivBmNext.setVisibility(View.VISIBLE);
                break;
            case R.id.mIvBmbNext:


                // The detail bundle wins: after a figure tap it is set, after an About press it is
                // null, so the branch matches whichever was opened last.
                if (nextFragmentBundle != null)
                {
                    ResourceImageDetail nextFrag = new ResourceImageDetail();
                    nextFrag.setArguments(nextFragmentBundle);
                    addFragment(nextFrag, null, "imageResFragment");

                }
                else if (nextFragment.equals("AboutHomeFragment"))
                {
                    Bundle arguments1 = new Bundle();
                    arguments1.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHomePage1 = new AboutHomeFragment();
                    aboutHomePage1.setArguments(arguments1);
                    // Reopens About with "AboutHomeFragment" as its argument, under a different
                    // tag than the About button uses.
                    addFragment(aboutHomePage1, "AboutHomeFragment", "resourceCaseStudiesFragment");

                }
                break;
        }
    }

    @Override
    public void updateTextSize()
    {
        // Re-applies text sizes to every view under mRootView; onCreateView calls it once the list
        // has been built.
        TextViewUiHandler textViewUiHandler = new TextViewUiHandler();
        textViewUiHandler.updateTextViewSizes(mRootView);
    }
}
