/*
 * Shows 3D models read from a JSON file under the app's files directory in a two-level expandable
 * list, with models grouped under their pipe-separated tags, and opens a detail fragment when a
 * model is tapped. onCreateView wires the views, parses the JSON with Gson into
 * res3DModelMediaList and builds the groups through setListView, which the spinner listener runs
 * again on each selection. The child click handler and the About button record in
 * res3DModelNextBundle and res3DModelNextFragment what the Next arrow should reopen. onAttach
 * saves the toolbar title, onResume replaces it, and onDetach restores a title chosen from the
 * Home value and AboutClicked flag kept in StorageUtil.
 */
package com.mivonia.professionalChinese.ui.resources;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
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
import com.mivonia.professionalChinese.model.ThreeDModel;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.resources.adapter.ThreeDModelAdapter;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Resource3DModelFragment extends BaseFragment implements View.OnClickListener, TextSizeChange {
    private ExpandableListView res3DModelListView;
    private View res3DModelRootView;
    private Spinner res3DModelTopSpinner;
    /**
     * Holds the two spinner labels, with by_section first; setListView compares the selected label
     * against the same string resources to pick its grouping mode.
     */
    private List<String> res3DModelSpinnerValue = new ArrayList<>();
    private StorageUtil mStore;
    private String res3DModelParentTitle = "";
    private TextView res3DModelTextView;
    /**
     * Maps each group position of the list to the models under that tag; keys run 0..n-1 in the
     * sorted header order, so the child click handler can index it directly with groupPosition.
     */
    private HashMap<Integer, List<ThreeDModel>> res3DModelChildList;
    private List<ThreeDModel> res3DModelMediaList;
    private ImageView res3DModelNext;
    /**
     * Set to "AboutHomeFragment" once the About button is used; when it holds that value, the Next
     * arrow reopens About instead of a model detail.
     */
    private String res3DModelNextFragment = "";
    /**
     * Arguments of the last opened model detail. Fields live on the fragment instance, so they
     * survive when only the view is rebuilt after returning from the back stack.
     */
    private Bundle res3DModelNextBundle = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: views must be found before the JSON is loaded, because
        // setListView reads the spinner's selected item and sets the list adapter.
        res3DModelRootView = inflater.inflate(R.layout.resource_quiz_list, container, false);
        initialization();
        getImageList();
        setOnClickListener();
        updateTextSize();
        return res3DModelRootView;
    }

    /**
     * Loads the model list from Json/threedmodels.json inside the VERSION2 folder and builds the
     * list from it; any read or parse error is only printed, leaving the list empty.
     */
    private void getImageList() {
        try {
            File file = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            // Popping the back stack does not end this method; the later existence check then
            // finds no JSON, so no data is loaded.
            if (!file.exists()) {
                getFragmentManager().popBackStack();
            }
            File folder = new File(file.getAbsolutePath(), "Json");
            File openMediaFile = new File(folder, "threedmodels.json");
            if (openMediaFile.exists()) {
                File jsonFile = new File(folder.getAbsolutePath(), "threedmodels.json");
                String mediaResponse = HomeActivity.readFile(jsonFile.getAbsolutePath());
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<ThreeDModel> type, so
                // Gson builds ThreeDModel objects instead of plain maps.
                Type type = new TypeToken<List<ThreeDModel>>() {
                }.getType();
                res3DModelMediaList = gson.fromJson(mediaResponse, type);
                setListView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialization() {
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        res3DModelListView = res3DModelRootView.findViewById(R.id.mIRqlListView);
        res3DModelNext = res3DModelRootView.findViewById(R.id.mIvBmbNext);
        ImageView res3DModelPrevious = res3DModelRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView res3DModelAbout = res3DModelRootView.findViewById(R.id.mIvLcAbout);
        res3DModelTopSpinner = res3DModelRootView.findViewById(R.id.tvTitle);
        res3DModelTextView = getActivity().findViewById(R.id.toolbartext);
        ProfessionalApplication application = (ProfessionalApplication) getActivity().getApplication();
        res3DModelAbout.setOnClickListener(this);
        res3DModelPrevious.setOnClickListener(this);
        res3DModelNext.setOnClickListener(this);
        // Labels are added on every view creation; the list is a field, so a view rebuilt on the
        // same instance adds both labels again to the same list.
        res3DModelSpinnerValue.add(getString(R.string.by_section));
        res3DModelSpinnerValue.add(getString(R.string.by_name));
        createSpinner(res3DModelTopSpinner, res3DModelSpinnerValue);
    }

    private void setOnClickListener() {
        res3DModelTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilds the groups and replaces the adapter each time a spinner item is
                // selected; when the list is still null, setListView does nothing.
                setListView();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Shows Next again when a view is rebuilt after a model detail was opened earlier, since
        // the bundle field is kept.
        if (!(res3DModelNextBundle == null))
            res3DModelNext.setVisibility(View.VISIBLE);
        res3DModelListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition indexes res3DModelChildList because setListView stores each group
                // under its position in the sorted headers.
                ThreeDModel mediaResponse = res3DModelChildList.get(groupPosition).get(childPosition);
                Resource3DModelDetail mDetail3DModel = new Resource3DModelDetail();
                try {
                    if (res3DModelMediaList != null && res3DModelMediaList.size() != 0) {
                        Bundle mBundle = new Bundle();
                        mStore.setString("HomeFav", "HomeFav");
                        // Storing "HomePage" here means that, unless AboutClicked is set, onDetach
                        // later finds no match in its Home checks and falls back to a default
                        // title.
                        mStore.setString("Home", "HomePage");
                        mBundle.putSerializable("3DModelResponse", mediaResponse);
                        mBundle.putString("Clicked", "3DModelClicked");
                        mStore.setString("HeaderName", mediaResponse.getTitle());
                        mDetail3DModel.setArguments(mBundle);
                        // Remembered so the Next button can reopen the model detail fragment with the same
                        // arguments.
                        res3DModelNextBundle = mBundle;
                        addFragment(mDetail3DModel, null, "3DModelResFragment");
                        res3DModelNext.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false reports the click as not handled, even though the detail
                // fragment has already been added.
                return false;
            }
        });
    }

    /**
     * Binds the labels to the spinner using the platform's simple item and drop-down layouts; a
     * failure is only printed and leaves the spinner without an adapter.
     */
    private void createSpinner(Spinner mSpinner, List<String> mData) {
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item, mData);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner.setAdapter(dataAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openWifiSettings() {
        // API level 29 and up opens the system Wi-Fi settings panel action; older versions launch
        // the Wi-Fi settings activity of the settings package by its component name.
        if (Build.VERSION.SDK_INT >= 29) {
            Intent zoneChanges = new Intent("android.settings.panel.action.WIFI");
            zoneChanges.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starts through the root view's context, which needs FLAG_ACTIVITY_NEW_TASK when that
            // context is not an activity.
            res3DModelRootView.getContext().startActivity(zoneChanges);
        } else {
            Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.android.settings",
                    "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            res3DModelTextView = getActivity().findViewById(R.id.toolbartext);
            // Captures the toolbar text before onResume replaces it, so onDetach can restore the
            // title that the previous screen showed.
            res3DModelParentTitle = res3DModelTextView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // When AboutClicked is set, the flag is cleared and the title goes back to the 3D
            // model title if this fragment was opened from Resources, or else to the saved title.
            if (mStore.getBoolean("AboutClicked")) {
                res3DModelNext.setVisibility(View.VISIBLE);
                mStore.setBoolean("AboutClicked", false);
                if (res3DModelParentTitle.equalsIgnoreCase(getString(R.string.resources))) {
                    setAppBarText(getString(R.string.Res3DModel));
                } else {
                    setAppBarText(res3DModelParentTitle);
                }
            } else if (!res3DModelParentTitle.equalsIgnoreCase("")
                    && !res3DModelParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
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
                } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(res3DModelParentTitle);
                }
            } else {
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
                } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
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
            res3DModelTextView = getActivity().findViewById(R.id.toolbartext);
            // Runs on every resume, including a return from a detail screen, so the toolbar shows
            // the 3D model title whenever this list is visible.
            setAppBarText(R.string.Res3DModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds groups in two passes: first it collects distinct tags, split on "|", and sorts them
     * case-insensitively, then it adds to each tag every model whose split tags contain it
     * exactly. Example: tags "Heart|Lung", "lung" and "Heart" give headers Heart, Lung, lung; the
     * case-insensitive sort keeps Lung before lung, since the sort is stable. Group 0 then holds
     * models 1 and 3, group 1 holds model 1, and group 2 holds model 2, because contains is
     * case-sensitive.
     */
    private void setListView() {
        String selectedValue = res3DModelTopSpinner.getSelectedItem().toString();
        if (res3DModelMediaList != null) {
            if (selectedValue.equals(getString(R.string.by_name))) {
                List<String> listDataHeader = new ArrayList<String>();
                res3DModelChildList = new HashMap<Integer, List<ThreeDModel>>();
                for (ThreeDModel mediaChildRes : res3DModelMediaList) {
                    // Models with null or empty tags add no header and so appear in no group.
                    if (mediaChildRes.getTags() != null) {
                        if (!mediaChildRes.getTags().isEmpty()) {
                            if (mediaChildRes.getTags().contains("|")) {
                                Iterable<String> multipleResponse = Splitter.on("|")
                                        .split(mediaChildRes.getTags());
                                for (String tag : Lists.newArrayList(multipleResponse)) {
                                    if (!listDataHeader.contains(tag))
                                        listDataHeader.add(tag);
                                }
                            } else {
                                if (!listDataHeader.contains(mediaChildRes.getTags())) {
                                    listDataHeader.add(mediaChildRes.getTags());
                                }
                            }
                        }
                    }
                }
                // Without any header the child map stays empty, and the adapter gets an empty list
                // of groups.
                if (listDataHeader.size() != 0) {
                    Collections.sort(listDataHeader,
                            String.CASE_INSENSITIVE_ORDER);
                    int count = 0;
                    for (String tags : listDataHeader) {
                        List<ThreeDModel> mediaMidList = new ArrayList<>();
                        for (ThreeDModel mediaRes : res3DModelMediaList) {
                            if (mediaRes.getTags() != null) {
                                // A tag string without "|" splits into a single item equal to
                                // itself, so models with a single tag match here just as in the
                                // header pass.
                                if (Lists.newArrayList(Splitter.on("|").split(mediaRes.getTags())).contains(tags)) {
                                    mediaMidList.add(mediaRes);
                                }
                            }
                        }
                        // A model with several tags is added to several groups, once for each of
                        // its tags.
                        res3DModelChildList.put(count, mediaMidList);
                        count += 1;
                    }
                }
                ThreeDModelAdapter lv = new ThreeDModelAdapter(
                        getActivity(), listDataHeader, res3DModelChildList, false);
                res3DModelListView.setAdapter(lv);
            } else if (selectedValue.equals(getString(R.string.by_section))) {
                List<String> listDataHeader = new ArrayList<String>();
                res3DModelChildList = new HashMap<Integer, List<ThreeDModel>>();
                if (res3DModelMediaList != null) {
                    for (ThreeDModel mediaResOne : res3DModelMediaList) {
                        if (mediaResOne.getTags() != null) {
                            if (!mediaResOne.getTags().isEmpty()) {
                                if (mediaResOne.getTags().contains("|")) {
                                    Iterable<String> multipleResponse = Splitter
                                            .on("|").split(mediaResOne.getTags());
                                    for (String tag : Lists
                                            .newArrayList(multipleResponse)) {
                                        if (!listDataHeader.contains(tag)) {
                                            listDataHeader.add(tag);
                                        }
                                    }
                                } else {
                                    if (!listDataHeader.contains(mediaResOne
                                            .getTags())) {
                                        listDataHeader.add(mediaResOne
                                                .getTags());
                                    }
                                }
                            }
                        }
                    }
                    if (listDataHeader.size() != 0) {
                        Collections.sort(listDataHeader,
                                String.CASE_INSENSITIVE_ORDER);
                        int count = 0;
                        for (String tags : listDataHeader) {
                            List<ThreeDModel> mediaMidList = new ArrayList<>();
                            for (ThreeDModel mediaRes : res3DModelMediaList) {
                                if (mediaRes.getTags() != null) {
                                    if (Lists.newArrayList(Splitter.on("|").split(mediaRes.getTags())).contains(tags)) {
                                        mediaMidList.add(mediaRes);
                                    }
                                }
                            }
                            res3DModelChildList.put(count, mediaMidList);
                            count += 1;
                        }
                    }
                    ThreeDModelAdapter lv = new ThreeDModelAdapter(
                            getActivity(), listDataHeader, res3DModelChildList, true);
                    res3DModelListView.setAdapter(lv);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIvLcAbout: {
                Bundle mBundle = new Bundle();
                // The About fragment receives the value held before this click, because the field
                // is overwritten only on the next line.
                mBundle.putString("nextFragment", res3DModelNextFragment);
                res3DModelNextFragment = "AboutHomeFragment";
                // Clearing the detail bundle makes Next open About from now on rather than the
                // last model detail.
                res3DModelNextBundle = null;
                AboutHomeFragment mAboutHomeFragment = new AboutHomeFragment();
                mAboutHomeFragment.setArguments(mBundle);
                addFragment(mAboutHomeFragment, "AboutHomeFragment",
                        "homeFragment1");
                res3DModelNext.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.mIvBmbNext: {
                // The About target is checked first, so it takes priority over a remembered detail
                // bundle; with neither set, Next does nothing.
                if (res3DModelNextFragment.equals("AboutHomeFragment")) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("nextFragment", res3DModelNextFragment);
                    AboutHomeFragment mAboutHomeFragment = new AboutHomeFragment();
                    mAboutHomeFragment.setArguments(mBundle);
                    addFragment(mAboutHomeFragment, "AboutHomeFragment",
                            "resourceImageDetail");
                } else if (!(res3DModelNextBundle == null)) {
                    Resource3DModelDetail mDetail3DModel = new Resource3DModelDetail();
                    // Reuses the same Bundle object that was given to the earlier detail fragment,
                    // so both fragments point to the same arguments.
                    mDetail3DModel.setArguments(res3DModelNextBundle);
                    addFragment(mDetail3DModel, null, "3DModelResFragment");

                }
                break;
            }
            case R.id.mIvBmbPrevious:
                // Previous delegates to the activity's back handling, which typically pops this
                // fragment and triggers onDetach's title restore.
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void updateTextSize() {
        // Applies the current text size setting to the text views under this fragment's root view;
        // onCreateView calls it after building the list.
        TextViewUiHandler mTextViewUiHandler = new TextViewUiHandler();
        mTextViewUiHandler.updateTextViewSizes(res3DModelRootView);
    }
}
