/*
 * Lists the figures described in figures.json as an expandable list and opens an image detail
 * screen for the chosen figure. onCreateView binds the views and spinner, loads and parses the
 * JSON into mediaList, lets setListView build sorted group names plus a position-keyed child map,
 * then attaches the listeners that read that map back. The spinner chooses between grouping by the
 * whole tag and grouping by each '|'-separated tag part. A single onClick serves the previous,
 * about and next buttons, with nextFragmentBundle and nextFragment deciding what next opens, and
 * the toolbar title is saved on attach and restored on detach.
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

public class ResourceFigureFragment extends Fragment implements View.OnClickListener {

    private View mRootView;
    private ExpandableListView mListView;
    private Spinner mTopSpinner;
    private List<MediaResponse> mediaList;
    /**
     * Child lists keyed 0..n-1 in the sorted order of group names, so the list view's group
     * position is the map key; rebuilt on every setListView call.
     */
    private HashMap<Integer, List<MediaResponse>> resFigChildList;
    private ImageView ivBmNext;
    private TextView textView;
    private List<String> SpinnerValue = new ArrayList<>();
    /**
     * Toolbar text saved in onAttach and restored in onDetach.
     */
    private String parentTitle = "";
    /**
     * Becomes "AboutHomeFragment" after the about button is used; the next button checks it only
     * when nextFragmentBundle is null.
     */
    private String nextFragment = "";
    
    /**
     * Arguments of the last opened figure detail; while non-null the next button reopens it, and
     * the about button clears it.
     */
    private Bundle nextFragmentBundle=null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.resource_figure_list, container, false);
        // Order matters: the spinner adapter must exist before getFiguresList calls setListView,
        // which reads the selected label.
        initialization();
        getFiguresList();
        setOnClickListener();

        return mRootView;
    }

    private void initialization() {
        mListView = (ExpandableListView) mRootView.findViewById(R.id.mIflListView);
        mTopSpinner = (Spinner) mRootView.findViewById(R.id.tvTitle);
        ivBmNext = (ImageView) mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = (ImageView) mRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView ivLcAbout = (ImageView) mRootView.findViewById(R.id.mIvLcAbout);

        SpinnerValue.add(getString(R.string.by_section));
        SpinnerValue.add(getString(R.string.by_name));

        createSpinner(mTopSpinner, SpinnerValue);

        ivBmPrevious.setOnClickListener(this);
        ivLcAbout.setOnClickListener(this);
        ivBmNext.setOnClickListener(this);
    }

    private void getFiguresList() {
        try {

            // The title view is in the activity's toolbar, shared with other screens.
            textView = (TextView) getActivity().findViewById(R.id.toolbartext);
            textView.setText(R.string.figures);

            File variabeFile = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);

            // A missing version directory pops the back stack, but the read below is still
            // attempted; any failure here only prints a stack trace.
            if (!variabeFile.exists()){
                getFragmentManager().popBackStack();
            }

            File jsonFile = new File(variabeFile.getAbsolutePath(), "Json");
            File figuresFile = new File(jsonFile.getAbsolutePath(), "figures.json");
            String figuresContent = HomeActivity.readFile(figuresFile.getAbsolutePath());

            Gson gson = new Gson();

            // Gson builds a List<MediaResponse>; empty content gives null, and setListView then
            // shows nothing.
            mediaList = gson.fromJson(figuresContent, new TypeToken<List<MediaResponse>>() {}.getType());
            setListView();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setOnClickListener() {
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int parentPosition, int childPosition, long l) {
                // Group and child positions index directly into the map built by setListView.
                MediaResponse figure = resFigChildList.get(parentPosition).get(childPosition);
                ResourceImageDetail resourceImageDetail = new ResourceImageDetail();

                if (mediaList != null && mediaList.size() != 0) {

                    Bundle figureBundle = new Bundle();
                    // The whole MediaResponse goes into the arguments, which requires it to be
                    // Serializable.
                    figureBundle.putSerializable("mediaResponse", figure);
                    resourceImageDetail.setArguments(figureBundle);
                    // Kept so the next button can reopen this figure after going back.
                    nextFragmentBundle = figureBundle;
                    getActivity().getFragmentManager().beginTransaction().add(R.id.container_fragment, resourceImageDetail).addToBackStack("imageResFragment").commit();
                    ivBmNext.setVisibility(View.VISIBLE);

                }
                return false;
            }
        });

        mTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection rebuilds the groups and adapter from mediaList.
                setListView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    // Create the spinner
    private void createSpinner(Spinner itemSpinner, List<String> SpinnerValue) {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, SpinnerValue);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            itemSpinner.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("UseSparseArrays")
    private void setListView() {
        // A label matching neither string leaves the list as it was.
        String selectedSpinnerItem = mTopSpinner.getSelectedItem().toString();
        if (mediaList != null) {
            // Name grouping uses each tag string whole: "a|b" is one group named "a|b", and an
            // empty tag forms a group named ""; only null tags are left out.
            if (selectedSpinnerItem.equals(getString(R.string.by_name))) {
                List<String> resFigParentList = new ArrayList<>();
                resFigChildList = new HashMap<>();

                for (MediaResponse figure : mediaList) {
                    String tag = figure.getTag();

                    if (tag != null && !(resFigParentList.contains(tag))) {
                        resFigParentList.add(tag);
                    }
                }

                int count = 0;
                if (resFigParentList.size() != 0) {
                    // Sorted case-insensitively; the count keys follow this order so group
                    // positions match map keys.
                    Collections.sort(resFigParentList, String.CASE_INSENSITIVE_ORDER);

                    for (String parentTitle : resFigParentList) {
                        List<MediaResponse> figuresList = new ArrayList<>();
                        for (MediaResponse figure : mediaList) {
                            // Exact equality, so each entry sits in at most one group in this
                            // mode.
                            if (parentTitle.equals(figure.getTag())) {
                                figuresList.add(figure);
                            }
                        }
                        resFigChildList.put(count, figuresList);
                        count++;
                    }
                }

                ResourceImageAdapter resourceImageAdapter = new ResourceImageAdapter(getActivity(), resFigParentList, resFigChildList, false);
                mListView.setAdapter(resourceImageAdapter);

            } else if (selectedSpinnerItem.equals(getString(R.string.by_section))) {

                List<String> resFigParentList = new ArrayList<>();
                resFigChildList = new HashMap<>();
                int count = 0;

                if (mediaList != null) {
                    for (MediaResponse figure : mediaList) {
                        String tag = figure.getTag();

                        // Null or empty tags add no group name; multi-part tags add each part
                        // once, so "a|b" and "b" give groups a and b.
                        if (tag != null && !tag.isEmpty()) {
                            if (figure.getTag().contains("|")) {
                                Iterable<String> split = Splitter.on("|").split(figure.getTag());
                                ArrayList<String> tagList = Lists.newArrayList(split);

                                for (String category : tagList) {
                                    if (!(resFigParentList.contains(category))) {
                                        resFigParentList.add(category);
                                    }
                                }

                            } else if (!(resFigParentList.contains(tag))) {
                                resFigParentList.add(tag);
                            }

                        }

                    }

                    if (resFigParentList.size() != 0) {
                        Collections.sort(resFigParentList, String.CASE_INSENSITIVE_ORDER);

                        // For each group name all entries are scanned, so an entry tagged "a|b" is
                        // added to both group a and group b.
                        for (String parentTitle : resFigParentList) {

                            List<MediaResponse> figuresResponseList;
                            figuresResponseList = new ArrayList<>();
                            for (MediaResponse figure : mediaList) {
                                // Children are collected by comparing against each "|"
                                // separated part of the tag.
                                String figureTag = figure.getTag();
                                if (figureTag != null && Lists.newArrayList(Splitter.on("|").split(figureTag)).contains(parentTitle)) {
                                    figuresResponseList.add(figure);
                                }
                            }
                            resFigChildList.put(count, figuresResponseList);
                            count++;
                        }
                    }
                    // Same adapter as the name branch but with the last argument true.
                    ResourceImageAdapter resourceImageAdapter = new ResourceImageAdapter(getActivity(), resFigParentList, resFigChildList, true);
                    mListView.setAdapter(resourceImageAdapter);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            textView = (TextView) activity.findViewById(R.id.toolbartext);
            // Captured before this fragment sets its own title; a missing view ends in the catch
            // with parentTitle still empty.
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
            // Reapplied on every resume, since a fragment added on top may have changed the shared
            // toolbar text.
            textView.setText(R.string.figures);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mIvBmbPrevious:
                // Goes back only when this manager's back stack has entries.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.mIvLcAbout:
                // Clearing the stored detail makes the next button fall through to the about
                // branch.
                nextFragmentBundle=null;
                Bundle bundle = new Bundle();
                // Takes nextFragment's value before it is reassigned below, so the first visit
                // passes an empty string.
                bundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment homeFragment = new AboutHomeFragment();
                homeFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().add(R.id.container_fragment, homeFragment, "AboutHomeFragment").addToBackStack("homeFragment1").commit();
                ivBmNext.setVisibility(View.VISIBLE);
                break;
            case R.id.mIvBmbNext:

                // A remembered figure detail takes priority over the about screen; with neither
                // set the click does nothing.
                if(nextFragmentBundle!=null){
                    ResourceImageDetail resourceImageDetail = new ResourceImageDetail();
                    resourceImageDetail.setArguments(nextFragmentBundle);
                    getActivity().getFragmentManager().beginTransaction().add(R.id.container_fragment, resourceImageDetail).addToBackStack("imageResFragment").commit();

                }else if(nextFragment.equals("AboutHomeFragment")){
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("nextFragment", nextFragment);
                    AboutHomeFragment homeFragment1 = new AboutHomeFragment();
                    homeFragment1.setArguments(bundle1);
                    getFragmentManager().beginTransaction().add(R.id.container_fragment, homeFragment1, "AboutHomeFragment").addToBackStack("resourceCaseStudiesFragment").commit();

                }
                break;
        }
    }
}
