/*
 * Builds a list screen for the symptoms of one group. onCreateView reads the SYMPTOMS JSON file
 * from the Json folder under the versioned files directory, parses it with Gson, and picks the
 * group at the static mChapterParentPosition. That index must be set before the view is created. A
 * tapped row records its position, saves the topic's name, id and URL to StorageUtil, and opens a
 * TopicsFragment with the same three values as arguments. The toolbar title is saved in onAttach,
 * replaced by the group title in onResume, and put back in onDetach.
 */
package com.mivonia.professionalChinese.ui.resources;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Symptoms;
import com.mivonia.professionalChinese.model.SymptomsGroup;
import com.mivonia.professionalChinese.model.SymptomsResponse;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The symptoms of one symptom group, the group SymptomsFragment last tapped
 * (mChapterParentPosition in Json/<SYMPTOMS>.json). A tapped symptom opens its topic, as a child
 * tap in SymptomsFragment does.
 */
public class SymtomsSubTopicFragment extends BaseFragment {
    /**
     * Index into the parsed group list, read once each time the view is created.
     */
    public static int mChapterParentPosition;
    /**
     * The symptom last tapped here; -1 while none is.
     */
    public static int mChapterChildPosition = -1;
    private String title = "";
    private String parentTitle = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_lab_values, container, false);
        ListView listView = mRootView.findViewById(R.id.mInvlListView);
        ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        // Only Previous is used here; Next stays hidden as the layout has it.
        mRootView.findViewById(R.id.mIvLcAbout).setVisibility(View.INVISIBLE);
        // symptoms and names are filled in the same order, so a list position indexes both of
        // them.
        final List<Symptoms> symptoms = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Any failure to read, parse or index the file is only printed. The list then shows
        // whatever names were gathered before the failure, usually none, and the title stays
        // empty.
        try {
            File jsonDir = new File(new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2), "Json");
            String json = HomeActivity.readFile(new File(jsonDir, Configuration.SYMPTOMS + ".json").getAbsolutePath());
            SymptomsGroup group = new Gson().fromJson(json, SymptomsResponse.class)
                    .getSymptomsGroup().get(mChapterParentPosition);
            title = group.getTitle();
            // A group with a null symptom list gives an empty screen rather than a null.
            if (group.getSymptoms() != null) {
                symptoms.addAll(group.getSymptoms());
            }
            for (Symptoms symptom : symptoms) {
                names.add(symptom.getText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each row inflates chapters_item_row, and its name goes into that layout's mTvOrderNumber
        // text view.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.chapters_item_row, R.id.mTvOrderNumber, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mChapterChildPosition = position;
                Symptoms symptom = symptoms.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("topicName", symptom.getText());
                bundle.putString("topicId", symptom.getTopicId());
                bundle.putString("topicUrl", symptom.getUri());
                // The same three values are also stored in StorageUtil under the same keys as in
                // the bundle.
                StorageUtil.getInstance(getActivity()).setString("topicName", symptom.getText());
                StorageUtil.getInstance(getActivity()).setString("topicId", symptom.getTopicId());
                StorageUtil.getInstance(getActivity()).setString("topicUrl", symptom.getUri());
                TopicsFragment fragment = new TopicsFragment();
                fragment.setArguments(bundle);
                addFragment(fragment, "TopicsFragment", "symptomsFragment");
            }
        });
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous behaves like the hosting activity's Back button.
                getActivity().onBackPressed();
            }
        });
        return mRootView;
    }

    /**
     * Remembers the toolbar title of the screen underneath, which onDetach puts back.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            TextView textView = activity.findViewById(R.id.toolbartext);
            // If the toolbar view is missing, the exception is printed and parentTitle stays "",
            // so onDetach then sets an empty title.
            parentTitle = textView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // This runs on every resume, so the group title is set again each time this screen
            // comes back to the front.
            setAppBarText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            setAppBarText(parentTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
