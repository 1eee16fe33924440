/*
 * Shows the app's image resources, read from a local images.json file, as an expandable list
 * grouped by tag, with a spinner that switches between two groupings. onCreateView binds the
 * views, loads and parses the JSON into mediaList, builds the list through setListView, and then
 * attaches the child-click and spinner listeners. setListView runs again each time the spinner
 * selection changes. Tapping an image adds a ResourceImageDetail fragment and remembers its
 * arguments so the Next arrow can reopen it, while the About icon makes Next reopen
 * AboutHomeFragment instead. The toolbar title is saved on attach, set to the images string on
 * resume and restored on detach.
 */
package com.mivonia.professionalChinese.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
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
import com.mivonia.professionalChinese.adapter.ResourceImageAdapter;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ResourceImageFragment extends Fragment implements View.OnClickListener {
    private ImageView ivBmNext;
    private TextView textView;
    private ExpandableListView mListView;
    private View mRootView;
    /**
     * Spinner labels, filled once in initialization; setListView compares the selected label
     * against the same string resources to choose the grouping.
     */
    private List<String> spinnerValue = new ArrayList<String>();
    private Spinner mTopSpinner;
    private List<MediaResponse> mediaList;
    /**
     * Maps each header's position in the sorted header list to the images under that header; every
     * setListView call rebuilds it, and the child-click listener reads it with the group position
     * as the key.
     */
    private HashMap<Integer, List<MediaResponse>> resImageChildList;
    /**
     * Set to "AboutHomeFragment" after the About icon is used, so the Next arrow reopens that
     * screen when no image bundle is remembered.
     */
    private String nextFragment = "";
    /**
     * Arguments of the last opened image detail; the Next arrow reopens it, and it takes priority
     * over nextFragment. The About icon clears it.
     */
    private Bundle nextFragmentBundle = null;
    /**
     * Toolbar text captured in onAttach and written back in onDetach.
     */
    private String parentTitle = "";

    /**
     * initialization must run first, because setListView (reached through getImageList) reads the
     * spinner's selected item and setOnClickListener needs mListView and mTopSpinner.
     */
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflator.inflate(R.layout.resource_image_list, container, false);

        initialization();
        getImageList();
        setOnClickListener();

        return mRootView;
    }

    private void initialization() {
        mListView = (ExpandableListView) mRootView.findViewById(R.id.mIrlListView);
        mTopSpinner = (Spinner) mRootView.findViewById(R.id.tvTitle);
        // The first label added becomes the spinner's initial selection, so the list starts
        // grouped by section.
        spinnerValue.add(getString(R.string.by_section));
        spinnerValue.add(getString(R.string.by_name));
        createSpinner(mTopSpinner, spinnerValue);

        ivBmNext = (ImageView) mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = (ImageView) mRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView ivAbout = (ImageView) mRootView.findViewById(R.id.mIvLcAbout);
        ivBmPrevious.setOnClickListener(this);
        ivAbout.setOnClickListener(this);
        ivBmNext.setOnClickListener(this);
    }

    /**
     * Reads images.json from the Json folder under Configuration.VERSION2 in the app files
     * directory and parses it with Gson into a list of MediaResponse. Any exception, such as a
     * missing file or malformed JSON, is printed and swallowed and leaves mediaList unchanged;
     * while mediaList is null, setListView shows nothing.
     */
    private void getImageList() {
        try {
            textView = (TextView) (getActivity()).findViewById(R.id.toolbartext);
            textView.setText(R.string.images);

            File folderpath3 = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            if (!folderpath3.exists()) {
                getFragmentManager().popBackStack();
            }
            File homepath = new File(folderpath3.getAbsolutePath(), "Json");
            String jsonFilename = "images.json";
            File filejson = new File(homepath.getAbsolutePath(), jsonFilename);
            String jsonString = HomeActivity.readFile(filejson.getAbsolutePath());

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<MediaResponse> type at
            // runtime, so Gson builds MediaResponse objects rather than generic maps.
            mediaList = gson.fromJson(jsonString, new TypeToken<List<MediaResponse>>() {
            }.getType());

            setListView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnClickListener() {
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // groupPosition equals the counter key used when resImageChildList was filled, so
                // it selects the child list of the clicked header.
                final MediaResponse media = resImageChildList.get(groupPosition).get(childPosition);

                ResourceImageDetail imageDetailFragment = new ResourceImageDetail();
                // The detail screen is added on top of this fragment, not in place of it, with a
                // back stack entry so that Back removes it.
                if (mediaList != null && mediaList.size() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mediaResponse", media);
                    imageDetailFragment.setArguments(bundle);
                    // Kept so the Next arrow can later add a fresh ResourceImageDetail with the
                    // same arguments.
                    nextFragmentBundle = bundle;

                    (getActivity()).getFragmentManager().beginTransaction()
                            .add(R.id.container_fragment, imageDetailFragment)
                            .addToBackStack("imageResFragment").commit();
                    // Next becomes usable once a bundle has been remembered.
                    ivBmNext.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the click unconsumed, so the list's default click
                // handling still runs.
                return false;
            }
        });

        mTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Rebuilds the grouping whenever the selected label changes.
                setListView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void createSpinner(Spinner spinner, List<String> values) {
        try {
            ArrayAdapter<String> topSpinnerAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, values);
            topSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(topSpinnerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds headers and children from mediaList for the selected spinner label and installs a
     * new ResourceImageAdapter. Headers are deduplicated and sorted case-insensitively, and each
     * header's index in that order is its key in resImageChildList. Nothing changes while
     * mediaList is null.
     */
    @SuppressLint("UseSparseArrays")
    private void setListView() {
        List<String> headerList = null;
        String status = mTopSpinner.getSelectedItem().toString();

        if (mediaList != null) {
            // By-name grouping treats each tag as one whole string, even one that contains "|",
            // and matches children by exact equality. For example, items tagged "b", "A", "b" give
            // headers A and b, with children [second] and [first, third].
            if (status.equals(getString(R.string.by_name))) {
                List<String> mResImageArr = new ArrayList<>();
                resImageChildList = new HashMap<>();
                for (MediaResponse imageResponse : mediaList) {
                    String strItem = imageResponse.getTag();
                    if (strItem != null && !mResImageArr.contains(strItem)) {
                        mResImageArr.add(strItem);
                    }
                }

                if (mResImageArr.size() != 0) {
                    Collections.sort(mResImageArr, String.CASE_INSENSITIVE_ORDER);

                    int counter = 0;
                    for (String headerTag : mResImageArr) {
                        List<MediaResponse> childList = new ArrayList<>();
                        for (MediaResponse imageResponse : mediaList) {
                            if (headerTag.equals(imageResponse.getTag())) {
                                childList.add(imageResponse);
                            }
                        }
                        resImageChildList.put(counter, childList);
                        counter++;
                    }
                }

                headerList = mResImageArr;
                ResourceImageAdapter mResourceImageAdapter = new ResourceImageAdapter(getActivity(), headerList,
                        resImageChildList, false);
                mListView.setAdapter(mResourceImageAdapter);
            } else if (status.equals(getString(R.string.by_section))) {
                List<String> mResImageArr = new ArrayList<>();
                resImageChildList = new HashMap<>();
                if (mediaList != null) {
                    for (MediaResponse imageResponse : mediaList) {
                        // By-section grouping splits each non-empty tag on "|", so one image can
                        // appear under several headers.
                        if (imageResponse.getTag() != null && !imageResponse.getTag().isEmpty()) {
                            if (imageResponse.getTag().contains("|")) {
                                List<String> arrList = Lists.newArrayList(Splitter.on("|").split(imageResponse.getTag()));
                                for (String strItem : arrList) {
                                    if (!mResImageArr.contains(strItem)) {
                                        mResImageArr.add(strItem);
                                    }
                                }
                            } else {
                                if (!mResImageArr.contains(imageResponse.getTag())) {
                                    mResImageArr.add(imageResponse.getTag());
                                }
                            }
                        }
                    }

                    if (mResImageArr.size() != 0) {
                        // Example: tags "b" and "A|c" give headers A, b, c with children [second],
                        // [first] and [second].
                        Collections.sort(mResImageArr, String.CASE_INSENSITIVE_ORDER);

                        int counter = 0;
                        for (String resImageArray : mResImageArr) {
                            List<MediaResponse> childList = new ArrayList<>();
                            for (MediaResponse sectionResponse : mediaList) {
                                String sectionTag = sectionResponse.getTag();
                                // Null tags are skipped here, and a tag matches only when the
                                // header is one of its "|" parts, not merely a substring.
                                if (sectionTag != null && Lists.newArrayList(Splitter.on("|").split(sectionTag)).contains(resImageArray)) {
                                    childList.add(sectionResponse);
                                }
                            }
                            resImageChildList.put(counter, childList);
                            counter++;
                        }
                    }

                    headerList = mResImageArr;
                    // The last argument is true here and false in by-name mode; it is passed to
                    // ResourceImageAdapter unchanged.
                    ResourceImageAdapter mResourceImageAdapter = new ResourceImageAdapter(getActivity(), headerList,
                            resImageChildList, true);
                    mListView.setAdapter(mResourceImageAdapter);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            textView = (TextView) activity.findViewById(R.id.toolbartext);
            // Read before this fragment changes the toolbar, so onDetach can restore the parent
            // screen's title.
            parentTitle = textView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            textView.setText(parentTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            textView.setText(R.string.images);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mIvBmbPrevious) {
            // Back is requested only when the fragment manager has an entry to pop.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.mIvBmbNext) {
            // A remembered image bundle wins over the About target, so after an image is tapped,
            // Next reopens that image.
            if (nextFragmentBundle != null) {
                ResourceImageDetail imageDetailFragment = new ResourceImageDetail();
                imageDetailFragment.setArguments(nextFragmentBundle);

                getActivity().getFragmentManager().beginTransaction()
                        .add(R.id.container_fragment, imageDetailFragment)
                        .addToBackStack("imageResFragment").commit();
            } else if (nextFragment.equals("AboutHomeFragment")) {
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", nextFragment);
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                        .add(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment")
                        .addToBackStack("resourceImageDetail").commit();
            }

        } else if (id == R.id.mIvLcAbout) {
            Bundle bundle = new Bundle();
            nextFragmentBundle = null;
            // The bundle receives nextFragment's old value before it is overwritten. Clearing
            // nextFragmentBundle above makes the Next arrow reopen About instead of an image.
            bundle.putString("nextFragment", nextFragment);
            nextFragment = "AboutHomeFragment";
            AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
            aboutHomeFragment.setArguments(bundle);
            getFragmentManager().beginTransaction()
                    .add(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment")
                    .addToBackStack("homeFragment1").commit();
            ivBmNext.setVisibility(View.VISIBLE);
        }
    }

}
