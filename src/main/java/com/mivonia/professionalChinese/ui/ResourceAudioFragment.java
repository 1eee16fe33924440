/*
 * Shows the audio entries listed in audio.json as an expandable list grouped by their
 * "|"-separated tags, and opens a detail screen for a chosen mp3. onCreateView reads and parses
 * the JSON into mediaList, marks entries whose mp3 is already on disk, then setListView builds
 * sorted group names and a position-keyed child map that the child-click handler reads back by
 * group and child index. A spinner switches between two grouping labels, each rebuilding the
 * adapter. Clicking an mp3 copies it to external storage after the write-permission check and
 * remembers the detail arguments so the next button can reopen them. The toolbar title is saved on
 * attach and restored on detach.
 */
package com.mivonia.professionalChinese.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

import org.apache.commons.io.FileUtils;

public class ResourceAudioFragment extends Fragment {

    private ExpandableListView mListView;
    MediaPlayer mediaPlayer;
    private Spinner mTopSpinner;
    private List<MediaResponse> mediaList;
    /**
     * Child lists keyed 0..n-1 in the sorted order of group names, so a group position from the
     * list view is a direct key here; replaced on every setListView call.
     */
    private HashMap<Integer, List<MediaResponse>> audioChildList;
    private TextView textView;
    /**
     * Toolbar text captured in onAttach and written back in onDetach, so the previous screen's
     * title returns when this fragment leaves.
     */
    private String parentTitle = "";
    /**
     * Becomes "AboutHomeFragment" once the about button is used; the next button looks at it only
     * when nextFragmentBundle is null.
     */
    private String nextFragment = "";
    private ImageView ivBmNext;
    /**
     * Spinner labels: position 0 is the section label and position 1 the name label, and
     * setListView compares the selected label against these same string resources.
     */
    private List<String> spinnerValue = new ArrayList<>();
    /**
     * Arguments of the last opened audio detail; while non-null the next button reopens that
     * detail, and the about button clears it so next leads to the about screen instead.
     */
    private Bundle nextFragmentBundle=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.resource_audio_list, container, false);

        mListView = (ExpandableListView) view.findViewById(R.id.mIalListView);
        mTopSpinner = (Spinner) view.findViewById(R.id.tvTitle);
        // The title view belongs to the activity's toolbar, not this fragment's layout, so it is
        // looked up through getActivity().
        textView = (TextView) getActivity().findViewById(R.id.toolbartext);
        ivBmNext = (ImageView) view.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = (ImageView) view.findViewById(R.id.mIvBmbPrevious);

        textView.setText(R.string.audio);
        spinnerValue.add(getString(R.string.by_section));
        spinnerValue.add(getString(R.string.by_name));
        // The spinner needs its adapter before setListView runs, because setListView reads the
        // selected label to choose the grouping.
        createSpinner(mTopSpinner, spinnerValue);

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);

        try {

            // Content lives under filesDirectory/VERSION2/Json; if the version directory is
            // missing the back stack is popped, but the read below is still attempted and any
            // failure lands in the catch.
            File variabeFile = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);

            if (!variabeFile.exists()){
                getFragmentManager().popBackStack();
            }

            File jsonFile = new File(variabeFile.getAbsolutePath(), "Json");
            File audioFile = new File(jsonFile.getAbsolutePath(), "audio.json");
            String audioContent= HomeActivity.readFile(audioFile.getAbsolutePath());
            Gson gson = new Gson();
            // Gson builds a List<MediaResponse> from the JSON array; empty content gives null,
            // which setListView treats as nothing to show.
            mediaList = gson.fromJson(audioContent, new TypeToken<List<MediaResponse>>() {}.getType());

            // Runs before setListView so the flags are already set on the same objects that
            // setListView places in the child lists.
            checkAudioExist(mediaList);
            setListView();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while locating, reading or parsing ends here with a file-not-found
            // toast, and no adapter is set in this pass.
            Toast.makeText(getActivity(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
        }

        // Attached even when loading failed; the spinner listener then reruns setListView, which
        // does nothing while mediaList is null.
        setOnClickListener();


        ((ImageView) view.findViewById(R.id.mIvLcAbout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing the stored detail arguments makes the next button fall through to its
                // about branch.
                nextFragmentBundle=null;
                Bundle bundle = new Bundle();
                // The bundle takes nextFragment's value before the assignment below, so the first
                // visit passes an empty string and later visits pass "AboutHomeFragment".
                bundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment homeFragment = new AboutHomeFragment();
                homeFragment.setArguments(bundle);
                // add rather than replace leaves this fragment underneath, so going back returns
                // to the list.
                getFragmentManager().beginTransaction().add(R.id.container_fragment, homeFragment, "AboutHomeFragment").addToBackStack("homeFragment1").commit();
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });


        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A remembered audio detail takes priority over the about screen; with neither set
                // the click does nothing.
                if(nextFragmentBundle!=null){
                    ResourceAudioDetailFragment resourceImageDetail = new ResourceAudioDetailFragment();
                    resourceImageDetail.setArguments(nextFragmentBundle);
                    getActivity().getFragmentManager().beginTransaction().add(R.id.container_fragment, resourceImageDetail).addToBackStack("imageResFragment").commit();

                }else if(nextFragment.equals("AboutHomeFragment")){
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment homeFragment = new AboutHomeFragment();
                    homeFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().add(R.id.container_fragment, homeFragment, "AboutHomeFragment").addToBackStack("resourceImageDetail").commit();

                }

            }
        });

        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back only when this manager's back stack has entries, so this button never
                // hands an empty stack to the activity's back handling.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().onBackPressed();
                }
            }
        });

        return view;
    }

    private void setOnClickListener() {

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {

                // i is the group key written by setListView and i1 the position within that
                // group's list, in the order the adapter was given.
                MediaResponse item = audioChildList.get(i).get(i1);

                try {

                    // Only entries with extension exactly "mp3" are opened; any other value shows
                    // the unable-to-play dialog.
                    if (item.getExtension().equals("mp3")) {
                        File variabeFile = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                        if (!variabeFile.exists()) {
                            variabeFile.mkdirs();
                        }

                        // The path is the version directory plus the URL from its first '~'
                        // onward, '~' included: for URL "a/~x/b.mp3" it becomes "<version
                        // dir>/~x/b.mp3". A URL without '~' makes substring throw, which the catch
                        // turns into the file-not-found toast.
                        String audioPath = variabeFile.getAbsolutePath() + "/" + item.getUrl().substring(item.getUrl().indexOf("~"), item.getUrl().length());

                        File file = new File(audioPath);

                        // The same relative part placed under Temp on external storage; this copy,
                        // not the internal file, is what the detail screen receives.
                        String path= Environment.getExternalStorageDirectory().getAbsolutePath() + "/Temp/" + item.getUrl().substring(item.getUrl().indexOf("~"), item.getUrl().length());

                        // When the permission is not yet granted this only requests it and returns
                        // false, so the click has no effect and must be repeated after access is
                        // granted.
                        if (isrequestPermission()) {

                            // Commons IO creates the missing Temp directories and overwrites an
                            // existing copy.
                            FileUtils.copyFile(file,  new File(path));

                            Bundle bundle = new Bundle();
                            bundle.putString("audioName", item.getTitle());
                            bundle.putString("audioPath", path);
                            bundle.putString("description", item.getDescription());

                            ResourceAudioDetailFragment audioDetailFragment = new ResourceAudioDetailFragment();
                            // Stored so the next button can reopen this same detail after the user
                            // goes back.
                            nextFragmentBundle = bundle;
                            audioDetailFragment.setArguments(bundle);
                            getActivity().getFragmentManager().beginTransaction().addToBackStack("Audio").add(R.id.container_fragment, audioDetailFragment).commit();
                            ivBmNext.setVisibility(View.VISIBLE);

                        }
                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.unableToPlay);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
                }

                // Returning false reports the click as not consumed to the list view.
                return false;
            }
        });

        mTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection discards and rebuilds the groups and adapter from mediaList.
                setListView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * An entry whose title plus ".mp3" equals a file name in filesDirectory gets isOnline false;
     * other entries keep the value from JSON. Title "Lesson 1" matches file "Lesson 1.mp3"
     * exactly, case included.
     */
    private void checkAudioExist(List<MediaResponse> audioList) {
        File destinationFile = ProfessionalApplication.filesDirectory;
        ArrayList<String> audioAvailableList = getFileNames(destinationFile.toString());
        if (audioList != null) {
            for (int i = 0; i < audioList.size(); i++) {
                if (audioAvailableList.contains(audioList.get(i).getTitle() + ".mp3")) {
                    audioList.get(i).setIsOnline(false);
                }
            }
        }
    }

    private void createSpinner(Spinner spinner, List<String> spinnerValue) {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerValue);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the directory if needed, then keeps only names ending in ".mp3". Returns null when
     * the directory has no entries at all, but an empty list when entries exist and none is an
     * mp3, or when listing returns null.
     */
    public ArrayList<String> getFileNames(String dirPath) {
        File dir = new File(dirPath);
        dir.mkdirs();
        File[] fileList = dir.listFiles();
        ArrayList<String> fileNames = new ArrayList<>();
        if (fileList != null) {
            if (fileList.length == 0) {
                return null;
            } else {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].getName().endsWith(".mp3")) {
                        fileNames.add(fileList[i].getName());
                    }
                }
            }
        }
        return fileNames;
    }

    @SuppressLint("UseSparseArrays")
    private void setListView() {
        // A label matching neither string leaves the current list untouched.
        String selectedItem = mTopSpinner.getSelectedItem().toString();
        if (mediaList != null) {

            // Both branches group by every '|'-separated tag part in the same way; they differ
            // only in the last adapter argument.
            if (selectedItem.equals(getString(R.string.by_name))) {
                List<String> parentList = new ArrayList<>();
                audioChildList = new HashMap<>();

                for (MediaResponse audioResponse : mediaList) {
                    String tag = audioResponse.getTag();

                    // Null or empty tags add no group name.
                    if (tag != null && !tag.isEmpty()) {
                        if (audioResponse.getTag().contains("|")) {
                            // Guava's Splitter keeps empty parts, so "a||b" yields "a", "", "b";
                            // the contains check drops repeats across entries, so "a|b" then "b|c"
                            // gives a, b, c.
                            Iterable<String> split = Splitter.on("|").split(tag);
                            ArrayList<String> tagList = Lists.newArrayList(split);

                            for (String category : tagList) {
                                if (!(parentList.contains(category))) {
                                    parentList.add(category);
                                }
                            }

                        } else if (!(parentList.contains(tag))) {
                            parentList.add(tag);
                        }
                    }
                }

                int count = 0;
                if (parentList.size() != 0) {
                    // Case-insensitive sort fixes the group order; the count keys below follow it,
                    // so group position and map key agree.
                    Collections.sort(parentList, String.CASE_INSENSITIVE_ORDER);

                    for (String parentListText : parentList) {
                        List<MediaResponse> mediaResponseList = new ArrayList<>();
                        // Matches whole tag parts, not substrings, so an entry tagged "a|b" lands
                        // in both group a and group b, while "ab" never joins group a.
                        for (MediaResponse audioResponse : mediaList) {
                            // Children are collected by comparing against each "|"-separated tag part.
                            if (audioResponse.getTag() != null && Lists.newArrayList(Splitter.on("|").split(audioResponse.getTag())).contains(parentListText)) {
                                mediaResponseList.add(audioResponse);
                            }
                        }
                        audioChildList.put(count, mediaResponseList);
                        count++;
                    }
                }

                ResourceImageAdapter resourceImageAdapter = new ResourceImageAdapter(getActivity(), parentList, audioChildList, false);
                mListView.setAdapter(resourceImageAdapter);

            } else if (selectedItem.equals(getString(R.string.by_section))) {
                List<String> audioParentList = new ArrayList<>();
                audioChildList = new HashMap<>();
                int count = 0;

                if (mediaList != null) {
                    for (MediaResponse audioResponse : mediaList) {
                        String tag = audioResponse.getTag();

                        if (tag != null && !tag.isEmpty()) {
                            if (audioResponse.getTag().contains("|")) {
                                Iterable<String> split = Splitter.on("|").split(audioResponse.getTag());
                                ArrayList<String> tagList = Lists.newArrayList(split);

                                for (String category : tagList) {
                                    if (!(audioParentList.contains(category))) {
                                        audioParentList.add(category);
                                    }
                                }

                            } else if (!(audioParentList.contains(tag))) {
                                audioParentList.add(tag);
                            }

                        }
                    }

                    if (audioParentList.size() != 0) {
                        Collections.sort(audioParentList, String.CASE_INSENSITIVE_ORDER);
                        for (String parent : audioParentList) {
                            List<MediaResponse> audioResponsesList;
                            audioResponsesList = new ArrayList<>();
                            for (MediaResponse audioResponse : mediaList) {
                                if (audioResponse.getTag() != null && Lists.newArrayList(Splitter.on("|").split(audioResponse.getTag())).contains(parent)) {
                                    audioResponsesList.add(audioResponse);
                                }
                            }
                            audioChildList.put(count, audioResponsesList);
                            count++;
                        }
                    }

                    ResourceImageAdapter resourceImageAdapter = new ResourceImageAdapter(getActivity(), audioParentList, audioChildList, true);
                    mListView.setAdapter(resourceImageAdapter);

                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback only if a player exists and is playing when the fragment leaves the
        // foreground.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Reads the toolbar title before this fragment sets its own, so onDetach can put it
            // back; a missing view ends in the catch with parentTitle still empty.
            textView = (TextView) activity.findViewById(R.id.toolbartext);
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
            textView.setText(R.string.audio);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isrequestPermission() {

        // Runtime permission checks exist only from Android M; on earlier versions true is
        // returned at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (result != PackageManager.PERMISSION_GRANTED) {

                // Request code 1 identifies this request in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;

            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int writeExternalStoragePermission = grantResults[0];
    }

}
