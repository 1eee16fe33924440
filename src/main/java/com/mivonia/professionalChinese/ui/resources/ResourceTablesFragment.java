/*
 * Shows reference tables read from a JSON file in local storage as an expandable list, and opens a
 * detail screen when an entry is tapped. onCreateView parses tables.json with Gson into mediaList,
 * then setListView builds the sorted headers and the position-keyed mChildList that both click
 * listeners read back by group and child position. A spinner switches between two groupings and
 * rebuilds the list on each selection. The last detail arguments are kept in nextFragmentBundle so
 * a next button can reopen that detail. On detach the toolbar title is restored from the stored
 * "Home" value or from the title captured in onAttach.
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

/**
 * Implements TextSizeChange so that updateTextSize can resize the text views inside the inflated
 * layout.
 */
public class ResourceTablesFragment extends BaseFragment implements TextSizeChange {

    private View mRootView;
    private ExpandableListView mListView;
    private Spinner mTopSpinner;
    /**
     * Spinner labels, filled in onCreateView in a fixed order: by-section at position 0 and
     * by-name at position 1.
     */
    private List<String> spinnerValue = new ArrayList<>();
    private List<MediaResponse> mediaList;
    private TextView resTableTextView;
    private StorageUtil mStore;
    /**
     * Maps a 0-based group position to the tables in that group, keyed in the same order as the
     * sorted headers given to the adapter; replaced on every setListView call.
     */
    private HashMap<Integer, List<MediaResponse>> mChildList;
    /**
     * Toolbar text captured in onAttach, before this fragment puts its own title there; onDetach
     * uses it to choose which title to restore.
     */
    private String resTableParentTitle = "";
    /**
     * Set to "AboutHomeFragment" once the About button is used; the next button only checks it
     * when no detail bundle is held.
     */
    private String nextFragment="";
    private ImageView ivBmNext;
    /**
     * Arguments of the most recently opened detail; while non-null, the next button reopens that
     * detail instead of About.
     */
    private Bundle nextFragmentBundle=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.resource_table_list, container, false);

        mListView = mRootView.findViewById(R.id.ElRtlTables);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);

        // The storage singleton gets the application context rather than the activity.
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

        ImageView bmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView bmAbout = mRootView.findViewById(R.id.mIvLcAbout);
        bmAbout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing the held detail bundle makes the next button lead back to About rather
                // than to an earlier table.
                nextFragmentBundle=null;
                Bundle bundle = new Bundle();
                // The bundle records nextFragment before the assignment below overwrites it, so
                // About receives the previous value, which is empty on the first click.
                bundle.putString("nextFragment", nextFragment);
                mStore.setString("HomeFav", "HomeFav");
                // A "Home" value of HomePage matches none of the names onDetach compares against,
                // so onDetach falls through to its default titles.
                mStore.setString("Home", "HomePage");
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutFragment = new AboutHomeFragment();
                aboutFragment.setArguments(bundle);
                addFragment(aboutFragment,"AboutHomeFragment","homeFragment1");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        // Called only after mRootView is assigned, because the text-size handler walks that view.
        updateTextSize();
        try {
        resTableTextView = getActivity().findViewById(R.id.toolbartext);

            // Order matters: the spinner starts on its first item, so the list is first grouped by
            // section.
            spinnerValue.add(getString(R.string.by_section));
            spinnerValue.add(getString(R.string.by_name));
        } catch (Exception e) {
            e.printStackTrace();
        }
       mTopSpinner = mRootView.findViewById(R.id.tvTitle);
       setAppBarText(R.string.tables);
        createSpinner(mTopSpinner,spinnerValue);
        try{
        // The data path is filesDirectory, then the VERSION2 folder, then Json/tables.json.
        File medicalTable=new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            if(!medicalTable.exists())
                getFragmentManager().popBackStack();
        File medicalTablesDire=new File(medicalTable.getAbsolutePath(),"Json");
        File medicalTablesFile=new File(medicalTablesDire.getAbsolutePath(),"tables.json");
        String json=HomeActivity.readFile(medicalTablesFile.getAbsolutePath());
        // The anonymous TypeToken subclass keeps the generic List<MediaResponse> type for Gson.
        // Any read or parse failure is caught below, leaving mediaList null and the list without
        // an adapter.
        mediaList=new Gson().fromJson(json,new TypeToken<List<MediaResponse>>() {}.getType());
        setListView();}catch (Exception e){e.printStackTrace();}
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                String topSpinnerText = mTopSpinner.getSelectedItem().toString();
                if(topSpinnerText.equals(getString(R.string.by_name))){
                    MediaResponse mediaRes = mChildList.get(groupPosition).get(0);
                    ResourceTableDetail resourceTableDetail = new ResourceTableDetail();
                    if (mediaList!=null && mediaList.size()!=0){
                        Bundle args = new Bundle();
                        args.putSerializable("mediaResponse", mediaRes);
                        resourceTableDetail.setArguments(args);
                        // Stored so the next button can reopen this same table later.
                        nextFragmentBundle=args;
                            try {
                                addFragment(resourceTableDetail,null,"tableResFragment");
                            }catch(Exception e){e.printStackTrace();}
                    }
                    ivBmNext.setVisibility(View.VISIBLE);
                }
                // Returning false lets the list still perform its default expand or collapse.
                return false;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group and child positions index mChildList as built by the latest setListView
                // call, which is the same order the adapter shows.
                MediaResponse mediaRes = mChildList.get(groupPosition).get(childPosition);
                ResourceTableDetail resourceTableDetail = new ResourceTableDetail();
                if (mediaList!= null && mediaList.size() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mediaResponse", mediaRes);
                    resourceTableDetail.setArguments(bundle);
                    nextFragmentBundle=bundle;
                        try {
                            addFragment(resourceTableDetail,null,"tableResFragment");
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                }
                ivBmNext.setVisibility(View.VISIBLE);
                return false;
            }
        });

        mTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Rebuilds the list for the new grouping; Spinner also reports its initial
                // selection, so this may run right after the first build.
                setListView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The fragment object keeps its fields while its view is destroyed and recreated from the
        // back stack, so the next button reappears when a detail was opened before.
        if(nextFragmentBundle!=null)
            ivBmNext.setVisibility(View.VISIBLE);
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A held detail takes precedence over returning to About.
                if (nextFragmentBundle!=null){
                    ResourceTableDetail resourceTableDetail = new ResourceTableDetail();
                    resourceTableDetail.setArguments(nextFragmentBundle);
                        try {
                            addFragment(resourceTableDetail,null,"tableResFragment");
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                }else if(nextFragment.equals("AboutHomeFragment"))
                {
                    Bundle bundle=new Bundle();
                    bundle.putString("nextFragment",nextFragment);
                    AboutHomeFragment aboutHomeFragment=new AboutHomeFragment();
                    aboutHomeFragment.setArguments(bundle);
                    addFragment(aboutHomeFragment,"AboutHomeFragment","resourceImageDetail");

                }
            }
        });

        bmPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Previous simply delegates to the activity's normal back handling.
                getActivity().onBackPressed();
            }
        });
        return mRootView;
    }

    /**
     * Builds the headers and mChildList from mediaList for the current spinner choice, then
     * installs a new ResourceImageAdapter; nothing happens while mediaList is null.
     */
    private void setListView(){
        String topSpinnerText = mTopSpinner.getSelectedItem().toString();
        List<String> listDataHeader;
        if (mediaList != null) {
            // In by-name mode each distinct, non-null sectionName string is one header, so a
            // combined value such as "Heart|Lung" stays a single header here.
            if(topSpinnerText.equals(getString(R.string.by_name))) {

                listDataHeader = new ArrayList<>();
                mChildList = new HashMap<>();
                for (MediaResponse mediaResponse : mediaList) {
                    String sectionValue = mediaResponse.getSectionName();
                    if (sectionValue != null && !listDataHeader.contains(sectionValue)){
                        listDataHeader.add(sectionValue);
                    }
                }

                if (listDataHeader.size() != 0) {
                    // Case-insensitive sort, e.g. ["beta", "Alpha"] becomes ["Alpha", "beta"], so
                    // "Alpha" gets index 0.
                    Collections.sort(listDataHeader, String.CASE_INSENSITIVE_ORDER);
                    int index = 0;
                    for (String section : listDataHeader) {
                        List<MediaResponse> listMedia=new ArrayList<>();
                        for (MediaResponse mediaResponse: mediaList){
                            if (section.equals(mediaResponse.getSectionName())){
                                listMedia.add(mediaResponse);
                            }
                        }
                        // The running index ties each group to its header's sorted position, which
                        // the click listeners rely on.
                        mChildList.put(index, listMedia);
                        index++;
                    }
                }
                ResourceImageAdapter listAdapter = new ResourceImageAdapter(getActivity(), listDataHeader, mChildList, false);
                mListView.setAdapter(listAdapter);
            }else if (topSpinnerText.equals(getString(R.string.by_section))){
               listDataHeader = new ArrayList<>();
                mChildList = new HashMap<>();

                if (mediaList != null) {
                    for (MediaResponse mediaResponse : mediaList) {
                        // Tables with a null or empty sectionName get no header and appear in no
                        // group.
                        if (mediaResponse.getSectionName()!= null && !mediaResponse.getSectionName().isEmpty()) {
                            // a table may belong to several sections separated by "|"
                            if(mediaResponse.getSectionName().contains("|")){
                                // Example: "Heart|Lung" and "Lung" give the headers Heart and
                                // Lung, and the first table is listed under both.
                                List<String> sectionNames= Lists.newArrayList(Splitter.on("|").split(mediaResponse.getSectionName()));
                                for (String sectionValue:sectionNames) {
                                    if (!listDataHeader.contains(sectionValue)) {
                                        listDataHeader.add(sectionValue);
                                    }
                                }
                            }else{
                            if (!listDataHeader.contains(mediaResponse.getSectionName())) {
                                String sectionValue = mediaResponse.getSectionName();

                                listDataHeader.add(sectionValue);
                            }}
                        }
                    }
                    if (listDataHeader.size() != 0) {
                        Collections.sort(listDataHeader, String.CASE_INSENSITIVE_ORDER);
                        int index = 0;
                        for (String section : listDataHeader) {
                            List<MediaResponse> listMedia = new ArrayList<>();
                            for (MediaResponse mediaResponse : mediaList) {
                                // Each table's sectionName is split again for the membership test;
                                // a name without "|" splits to a single part equal to the whole
                                // name, so plain names match too.
                                if (mediaResponse.getSectionName() != null && Lists.newArrayList(Splitter.on("|").split(mediaResponse.getSectionName())).contains(section)) {
                                    listMedia.add(mediaResponse);
                                }
                            }
                            mChildList.put(index, listMedia);
                            index++;
                        }

                    }
                    // The adapter receives true here and false in by-name mode.
                    ResourceImageAdapter listAdapter = new ResourceImageAdapter(getActivity(), listDataHeader, mChildList, true);

                    mListView.setAdapter(listAdapter);
                }
            }
        }
    }

    /**
     * Wraps keyList in a simple ArrayAdapter using the platform spinner layouts; any failure is
     * swallowed, leaving the spinner without an adapter.
     */
    private void createSpinner(Spinner spinnerType, List<String> keyList) {
        try{
        ArrayAdapter<String> adapterStateProvince = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, keyList);
        adapterStateProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(adapterStateProvince);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Runs before onCreateView and onResume set the Tables title, so the captured text is
            // the title of the screen shown before this one.
            resTableTextView = activity.findViewById(R.id.toolbartext);
            resTableParentTitle = resTableTextView.getText().toString();

        }catch(Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // After an About visit, the flag is cleared and the title becomes Tables if the parent
            // screen was Resources, otherwise the parent title.
            if (mStore.getBoolean("AboutClicked")) {
                ivBmNext.setVisibility(View.VISIBLE);
                mStore.setBoolean("AboutClicked", false);
                if (resTableParentTitle.equalsIgnoreCase(getString(R.string.resources)))
                    setAppBarText(getString(R.string.tables));
                else setAppBarText(resTableParentTitle);
            } else if (!resTableParentTitle.equalsIgnoreCase("") && !resTableParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (mStore.getString("Home").equalsIgnoreCase("Videos"))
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

                else setAppBarText(resTableParentTitle);

            } else {
                // Otherwise the same mapping applies, but an unrecognised "Home" value falls back
                // to the Resources title.
                if (mStore.getString("Home").equalsIgnoreCase("Videos"))
                    setAppBarText(R.string.videos);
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
                else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
                    setAppBarText(R.string.settings);
                else if (mStore.getString("Home").equalsIgnoreCase("About"))
                    setAppBarText(R.string.about_the_merck_manuals);
                else if (mStore.getString("Home").equalsIgnoreCase("FAQ"))
                    setAppBarText(R.string.faq);
                else if (mStore.getString("Home").equalsIgnoreCase("SyncNow"))
                    setAppBarText(R.string.sync_now);
                else setAppBarText(getString(R.string.resources));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The toolbar view is looked up again and the Tables title reapplied each time this
            // fragment returns to the front, for example after leaving a detail screen.
            resTableTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.tables);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateTextSize() {
        // Applies the current text size to every text view under the root view.
        new TextViewUiHandler().updateTextViewSizes(mRootView);
    }
}
