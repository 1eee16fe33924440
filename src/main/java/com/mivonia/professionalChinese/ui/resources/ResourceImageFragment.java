/*
 * Shows the images listed in a JSON file in an expandable list, grouped either by exact tag or by
 * "|"-separated section, as chosen in a spinner. onCreateView wires the views, parses the file
 * into mediaList and lets setListView build the group headers and child lists; setListView runs
 * again whenever the spinner selection changes. Tapping a child opens a detail fragment and keeps
 * its arguments so the next button can reopen it, while the about button points the next button at
 * the about screen instead. The toolbar title is captured on attach, set to the images label on
 * resume, and restored on detach from the stored "Home" key.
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ResourceImageFragment extends BaseFragment implements View.OnClickListener, TextSizeChange {
    private StorageUtil mStore;
    private ImageView ivBmNext;
    private Spinner mTopSpinner;
    private View mRootView;
    private ExpandableListView mListView;
    /**
     * Parsed contents of images.json. It stays null if reading or parsing fails, and setListView
     * then leaves the list empty.
     */
    private List<MediaResponse> mediaList;
    /**
     * Maps each group position to that group's images, so key i holds the children shown under the
     * i-th sorted header. The child click handler looks children up here.
     */
    private HashMap<Integer, List<MediaResponse>> resImageChildList;
    private List<String> spinnerValue = new ArrayList<>();
    private TextView resImageTextView;
    /**
     * Toolbar title read in onAttach before this fragment replaces it; onDetach falls back to it.
     * It stays empty if the title could not be read.
     */
    private String resImageParentTitle = "";
    /**
     * Set to "AboutHomeFragment" once the about button is used, so the next button can return to
     * the about screen when no detail bundle is remembered.
     */
    private String nextFragment = "";
    /**
     * Arguments of the last opened detail screen, which the next button reuses. Opening the about
     * screen clears it.
     */
    private Bundle nextFragmentBundle = null;

    public ResourceImageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.resource_image_list, container, false);
        // Must run before getImageList, because setListView reads the spinner's selected item and
        // that needs the adapter set in createSpinner.
        initialization();
        getImageList();
        // Listeners are attached after the first build. When the spinner later reports its initial
        // selection, the list is rebuilt with the same result.
        setOnClickListener();
        // Applied last so that sizes also reach the views created while the list was being built.
        updateTextSize();
        return mRootView;
    }

    private void initialization() {
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        resImageTextView = ((TextView) getActivity().findViewById(R.id.toolbartext));
        mListView = mRootView.findViewById(R.id.mIrlListView);
        mTopSpinner = mRootView.findViewById(R.id.tvTitle);
        // Order matters: position 0, the default selection, is "by section", so the list opens
        // grouped by section.
        spinnerValue.add(getString(R.string.by_section));
        spinnerValue.add(getString(R.string.by_name));
        createSpinner(mTopSpinner, spinnerValue);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView ivLcAbout = mRootView.findViewById(R.id.mIvLcAbout);
        ivBmPrevious.setOnClickListener(this);
        ivLcAbout.setOnClickListener(this);
        ivBmNext.setOnClickListener(this);
    }

    private void getImageList() {
        try {
            resImageTextView = ((TextView) getActivity().findViewById(R.id.toolbartext));
            setAppBarText(R.string.images);
            // The expected path is filesDirectory/VERSION2/Json/images.json.
            File parentDir = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            if (!parentDir.exists()) {
                getFragmentManager().popBackStack();
            }
            File jsonDir = new File(parentDir.getAbsolutePath(), "Json");
            File jsonFile = new File(jsonDir.getAbsolutePath(), "images.json");
            String json = HomeActivity.readFile(jsonFile.getAbsolutePath());
            // An anonymous TypeToken keeps the generic element type, so Gson builds MediaResponse
            // objects instead of untyped maps.
            Type listType = new TypeToken<List<MediaResponse>>() {}.getType();
            mediaList = new Gson().fromJson(json, listType);
            setListView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnClickListener() {
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Looks up by group index, which matches the header order that setListView gave
                // the adapter.
                MediaResponse mediaResponse = (MediaResponse) resImageChildList.get(groupPosition).get(childPosition);
                ResourceImageDetail resImageDetail = new ResourceImageDetail();
                // Nothing opens unless images were loaded.
                if (mediaList != null && mediaList.size() != 0) {
                    Bundle args = new Bundle();
                    // Writes "HomePage" into the "Home" key. On detach that value matches none of
                    // the named screens, so the title falls back to the parent title or the
                    // resources label.
                    mStore.setString("HomeFav", "HomeFav");
                    mStore.setString("Home", "HomePage");
                    args.putString("Clicked", "ImagesClicked");
                    mStore.setString("HeaderName", mediaResponse.getTitle());
                    args.putSerializable("mediaResponse", mediaResponse);
                    resImageDetail.setArguments(args);
                    // Remembered so the next button can reopen this same detail screen later.
                    nextFragmentBundle = args;
                    addFragment(resImageDetail, null, "imageResFragment");
                    ivBmNext.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the click unconsumed, so the list view still does its
                // default child-click handling.
                return false;
            }
        });
        mTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setListView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void createSpinner(Spinner mListSpinner, List<String> mList) {
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mListSpinner.setAdapter(dataAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListView() {
        // The selected item must not be null here, so a spinner adapter has to be set before this
        // runs.
        String mSelectedSpinnerValue = mTopSpinner.getSelectedItem().toString();
        if (mediaList != null) {
            if (mSelectedSpinnerValue.equals(getString(R.string.by_name))) {
                // In name mode each distinct non-null tag is one header. Only null is excluded
                // here, so an empty tag forms its own group.
                List<String> name = new ArrayList<>();
                resImageChildList = new HashMap<>();
                for (MediaResponse mediaResponse : mediaList) {
                    String sTag = mediaResponse.getTag();
                    // The duplicate check is case-sensitive, so "Heart" and "heart" become two
                    // separate headers.
                    if (sTag != null && !name.contains(sTag)) {
                        name.add(sTag);
                    }
                }
                if (name.size() != 0) {
                    // Case-insensitive order: "apple", "Banana", "cherry" rather than putting
                    // uppercase letters first.
                    Collections.sort(name, String.CASE_INSENSITIVE_ORDER);
                    int count = 0;
                    for (String headerName : name) {
                        List<MediaResponse> list = new ArrayList<>();
                        for (MediaResponse mediaResponse : mediaList) {
                            // Exact tag match. An image tagged "Heart|Lung" appears only under the
                            // header "Heart|Lung", not under "Heart".
                            if (headerName.equals(mediaResponse.getTag())) {
                                list.add(mediaResponse);
                            }
                        }
                        resImageChildList.put(count, list);
                        count++;
                    }
                }
                // The last argument is false for name mode and true for section mode. It is passed
                // through to the adapter unchanged.
                ResourceImageAdapter adapter = new ResourceImageAdapter(getActivity(), name, resImageChildList, false);
                mListView.setAdapter(adapter);
            } else if (mSelectedSpinnerValue.equals(getString(R.string.by_section))) {
                List<String> name = new ArrayList<>();
                resImageChildList = new HashMap<>();
                if (mediaList != null) {

                    // Collect section names; a tag may hold several sections separated by "|"
                    for (MediaResponse mediaResponse : mediaList) {
                        if (mediaResponse.getTag() != null && !mediaResponse.getTag().isEmpty()) {
                            if (mediaResponse.getTag().contains("|")) {
                                // Guava's Splitter keeps empty pieces by default, so "Heart|"
                                // yields "Heart" and an empty section name.
                                List<String> split = Lists.newArrayList(Splitter.on("|").split(mediaResponse.getTag()));
                                for (String s : split) {
                                    if (!name.contains(s)) {
                                        name.add(s);
                                    }
                                }
                            } else {
                                if (!name.contains(mediaResponse.getTag())) {
                                    name.add(mediaResponse.getTag());
                                }
                            }

                        }
                    }

                    // Builds one child list per sorted header, using the header's position as the
                    // map key, for example {0: images in "Heart", 1: images in "Lung"}.
                    if (name.size() != 0) {
                        Collections.sort(name, String.CASE_INSENSITIVE_ORDER);
                        int count = 0;
                        for (String headerName : name) {
                            List<MediaResponse> list = new ArrayList<>();
                            for (MediaResponse mediaResponse : mediaList) {
                                // an image with several "|"-separated tags belongs to each of those sections
                                if (mediaResponse.getTag() != null && Lists.newArrayList(Splitter.on("|").split(mediaResponse.getTag())).contains(headerName)) {
                                    list.add(mediaResponse);
                                }
                            }
                            resImageChildList.put(count, list);
                            count++;
                        }
                    }
                    // Called only when mediaList is loaded; otherwise the adapter from the earlier
                    // build stays in place.
                    ResourceImageAdapter adapter = new ResourceImageAdapter(getActivity(), name, resImageChildList, true);
                    mListView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            resImageTextView = ((TextView) activity.findViewById(R.id.toolbartext));
            // Captured before onResume sets the toolbar to the images label, so this is the title
            // of the screen that opened the images list.
            resImageParentTitle = resImageTextView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The about flag is used only once: it is reset here so that a later detach takes the
            // normal path.
            if (mStore.getBoolean("AboutClicked")) {
                mStore.setBoolean("AboutClicked", false);
                // If the images list was opened from the resources screen, the images label is
                // kept, because the images list is still on screen once about closes.
                if (resImageParentTitle.equalsIgnoreCase(getString(R.string.resources))) {
                    setAppBarText(getString(R.string.images));
                } else {
                    setAppBarText(resImageParentTitle);
                }
            } else if (!resImageParentTitle.equalsIgnoreCase("") && !resImageParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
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
                    setAppBarText(resImageParentTitle);
                }
            } else if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            resImageTextView = ((TextView) getActivity().findViewById(R.id.toolbartext));
            // Reset on every resume because a detail or about screen opened from here may have
            // changed the toolbar text.
            setAppBarText(R.string.images);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mIvBmbPrevious) {
            // Back is triggered only when there is a back stack entry to pop, so this button never
            // backs out of the activity itself.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.mIvBmbNext) {
            // A remembered detail bundle takes priority. The about screen is reopened only after
            // the about button has cleared the bundle.
            if (nextFragmentBundle != null) {
                ResourceImageDetail resImageDetail = new ResourceImageDetail();
                resImageDetail.setArguments(nextFragmentBundle);
                addFragment(resImageDetail, null, "imageResFragment");
            } else if (nextFragment.equals("AboutHomeFragment")) {
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                Bundle args = new Bundle();
                args.putString("nextFragment", nextFragment);
                aboutHomeFragment.setArguments(args);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "resourceImageDetail");
            }
        } else if (id == R.id.mIvLcAbout) {
            AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
            Bundle args = new Bundle();
            nextFragmentBundle = null;
            // The args receive the previous value of nextFragment before it is overwritten on the
            // next line. The first time, that value is an empty string.
            args.putString("nextFragment", nextFragment);
            nextFragment = "AboutHomeFragment";
            aboutHomeFragment.setArguments(args);
            addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
            // Shown so the user can return to the about screen after leaving it.
            ivBmNext.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateTextSize() {
        // Walks the view tree under mRootView. It is also called through the TextSizeChange
        // interface when the text size setting changes, after creation.
        new TextViewUiHandler().updateTextViewSizes(mRootView);
    }
}
