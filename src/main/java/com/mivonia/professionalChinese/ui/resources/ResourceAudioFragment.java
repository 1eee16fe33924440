/*
 * Shows the audio entries of a downloaded JSON catalog as an expandable list grouped by tag, and
 * opens a detail screen when an mp3 entry is clicked. onCreateView reads the catalog into
 * mediaList and marks entries whose .mp3 is already on disk. setListView then groups the entries
 * by their pipe-separated tags into audioChildList, which the child-click handler reads back by
 * group and child position. A clicked mp3 is copied into a Temp folder under external app storage,
 * and its bundle is kept so the next arrow can reopen it. onAttach and onDetach save and restore
 * the toolbar title using values held in StorageUtil.
 */
package com.mivonia.professionalChinese.ui.resources;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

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
import java.util.Objects;

import org.apache.commons.io.FileUtils;

public class ResourceAudioFragment extends BaseFragment implements TextSizeChange {

    View mRootView;
    MediaPlayer mediaPlayer;
    private ExpandableListView mListView;
    private StorageUtil mStore;
    /**
     * Toolbar title captured in onAttach before this screen changes it; onDetach uses it to decide
     * which title to put back, and an empty value counts as having no parent title.
     */
    private String audioParentTitle = "";
    private Spinner mTopSpinner;
    private TextView audioTextView;
    /**
     * Parsed catalog; stays null when reading or parsing fails, and setListView then builds no
     * adapter.
     */
    private List<MediaResponse> mediaList;
    /**
     * Set to "AboutHomeFragment" once About has been opened; the next arrow reopens About only
     * while nextFragmentBundle is null.
     */
    private String nextFragment = "";
    private ImageView ivBmNext;
    private List<String> spinnerValue = new ArrayList<>();
    /**
     * Maps each group index to the entries carrying that tag, and is rebuilt on every setListView
     * call. Keys run 0, 1, 2… in the same order as the sorted tag list handed to the adapter.
     */
    private HashMap<Integer, List<MediaResponse>> audioChildList;
    /**
     * Arguments of the last audio detail opened. While it is non-null the next arrow reopens that
     * detail, and it takes priority over About.
     */
    private Bundle nextFragmentBundle = null;

    public ResourceAudioFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.resource_audio_list,
                container, false);
        mListView = mRootView.findViewById(R.id.mIalListView);
        mStore=StorageUtil.getInstance(getActivity().getApplicationContext());
        // Runs after mRootView is inflated, because the text-size pass walks that view tree.
        updateTextSize();
        mTopSpinner = mRootView.findViewById(R.id.tvTitle);
        audioTextView = getActivity().findViewById(R.id.toolbartext);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBackMenuPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        setAppBarText(R.string.audio);
        final Gson gson = new Gson();
        File file;
        File iconDir;
        spinnerValue.add(getString(R.string.by_section));
        spinnerValue.add(getString(R.string.by_name));
        // The spinner must have its adapter before setListView runs, because setListView reads the
        // selected item to choose the grouping.
        createSpinner(mTopSpinner,spinnerValue);
        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setIndeterminate(false);
        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);

        try {
            file = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            // Popping the back stack does not leave this method, so the reads below still run.
            // Whatever they throw lands in the catch and shows the file-not-found toast.
            if (!file.exists()) {
                getFragmentManager().popBackStack();
            }
            iconDir = new File(file.getAbsolutePath(), "Json");
            File menuFile = new File(iconDir.getAbsolutePath(), "audio.json");
            String jsonData = HomeActivity.readFile(menuFile.getAbsolutePath());
            mediaList = gson.fromJson(jsonData, new TypeToken<List<MediaResponse>>() {
            }.getType());
            // Has to run before setListView so that the adapter receives entries with their online
            // flag already adjusted.
            checkAudioExist(mediaList);
            setListView();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
        }
        // Both listeners are attached even when the catalog failed to load. In that case
        // audioChildList is still null when a child is clicked.
        setOnClickListener();

        ImageView ivLcImageAbout = mRootView.findViewById(R.id.mIvLcAbout);
        ivLcImageAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the audio bundle makes the next arrow lead back to About and not to the
                // last audio detail.
                nextFragmentBundle = null;
                Bundle bundle = new Bundle();
                // This is stored before nextFragment is overwritten, so About receives the
                // previous value: empty on the first open, "AboutHomeFragment" on later ones.
                bundle.putString("nextFragment", nextFragment);
                AboutHomeFragment homeFragment = new AboutHomeFragment();
                nextFragment = "AboutHomeFragment";
                homeFragment.setArguments(bundle);
                addFragment(homeFragment, "AboutHomeFragment", "homeFragment1");
                ivBmNext.setVisibility(View.VISIBLE);

            }
        });
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored audio bundle wins over About. Opening an audio item sets the bundle,
                // and tapping About clears it, so whichever was opened last is what the arrow
                // reopens.
                if(nextFragmentBundle!=null) {
                    ResourceAudioDetailFragment imageFragment = new ResourceAudioDetailFragment();
                    imageFragment.setArguments(nextFragmentBundle);
                    addFragment(imageFragment,null,"imageResFragment");

                }else if(nextFragment.equals("AboutHomeFragment")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment homeFragment = new AboutHomeFragment();
                    homeFragment.setArguments(bundle);
                    addFragment(homeFragment, "AboutHomeFragment", "resourceImageDetail");
                }
            }

        });

        ivBackMenuPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is only forwarded when this activity's back stack has an entry to pop.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().onBackPressed();
                }

            }
        });

        return mRootView;
    }

    private void setOnClickListener() {

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition,
                                        long id) {
                // The lookup only finds the right entry while the adapter shows groups in the same
                // order as the keys built by setListView.
                MediaResponse imageResponse = audioChildList.get(groupPosition).get(childPosition);
                try {
                    String extension = imageResponse.getExtension();
                    // The comparison is case-sensitive, so "MP3" falls into the unable-to-play
                    // dialog. A null extension throws and ends in the toast below.
                    if (extension.equals("mp3")) {
                        File file = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        String url = imageResponse.getUrl();
                        // The relative path is the part of the URL from the marker segment onward.
                        // For example, ".../mmanual-ssq1ci05/a/b.mp3" becomes
                        // "<filesDirectory>/<VERSION2>/mmanual-ssq1ci05/a/b.mp3". If the marker is
                        // missing, indexOf returns -1, substring throws, and the toast is shown.
                        String sourcePath = file.getAbsolutePath() + "/" + url.substring(url.indexOf("mmanual-ssq1ci05/"), url.length());
                        File sourceFile = new File(sourcePath);

                        // The same relative path placed under "Temp/" in external app storage.
                        // This copy is the path the detail screen receives.
                        String tempDirPath = Objects.requireNonNull(mRootView.getContext().getExternalFilesDir(null)).getAbsolutePath() + "/Temp/"+url.substring(url.indexOf("mmanual-ssq1ci05/"), url.length());

                        // isrequestPermission returns true unconditionally, so every mp3 click
                        // takes the copy branch.
                        boolean requestPermission = isrequestPermission();
                        if (requestPermission) {
                            // Commons IO copyFile creates missing parent folders of the target. A
                            // missing source throws, which ends in the toast.
                            FileUtils.copyFile(sourceFile, new File(tempDirPath));
                            Bundle bundle = new Bundle();
                            bundle.putString("audioName", imageResponse.getTitle());
                            bundle.putString("audioPath", tempDirPath);
                            bundle.putString("description", imageResponse.getDescription());
                            bundle.putString("Clicked", "AudioClicked");
                            mStore.setString("HomeFav", "HomeFav");
                            // Storing "HomePage" matches none of the names onDetach tests for.
                            // After an audio item has been opened, onDetach therefore falls back
                            // to its default titles.
                            mStore.setString("Home", "HomePage");
                            ResourceAudioDetailFragment imageFragment = new ResourceAudioDetailFragment();
                            nextFragmentBundle = bundle;
                            imageFragment.setArguments(bundle);
                            addFragment(imageFragment,null,"Audio");

                            ivBmNext.setVisibility(View.VISIBLE);
                        }

                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle(R.string.unableToPlay);
                        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.fileNotFound, Toast.LENGTH_LONG).show();

                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });

        mTopSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Each selection rebuilds groups and adapter from mediaList. Android usually also
                // delivers an initial selection once layout is done, so the list may be built
                // twice on creation.
                setListView();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void checkAudioExist(List<MediaResponse> mediaResponses) {
        // Only entries directly inside filesDirectory are scanned, not the version subfolder used
        // for playback.
        ArrayList<String> fileNames = getFileNames(ProfessionalApplication.filesDirectory.toString());
        if (mediaResponses != null) {

            for (int i = 0; i < mediaResponses.size(); i++) {
                // Local files are matched by title plus ".mp3". For example, title "Heart Sounds"
                // matches "Heart Sounds.mp3", and that entry is then marked as not online.
                if (fileNames.contains(mediaResponses.get(i).getTitle() + ".mp3")) {
                    mediaResponses.get(i).setIsOnline(Boolean.FALSE);
                }
            }
        }
    }

    private void createSpinner(Spinner spinner, List<String> arrayList){
        try {

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, arrayList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // Lists the .mp3 file names in the given directory; null if the directory is empty
    public ArrayList<String> getFileNames(String directoryPath) {
        File f = new File(directoryPath);
        // Creating the directory first means a missing folder is listed as empty rather than
        // failing.
        f.mkdirs();
        File[] files = f.listFiles();
        ArrayList<String> fileName = new ArrayList<String>();
        // listFiles returns null when the path cannot be listed as a directory, and this method
        // then returns an empty list.
        if (files != null) {
            if (files.length == 0) {
                return null;
            }
            for (int progress = 0; progress < files.length; progress++) {
                // Adding only .mp3 files present in the directory.
                if (files[progress].getName().endsWith(".mp3")) {
                    fileName.add(files[progress].getName());
                }
            }
        }
        return fileName;
    }

    private void setListView() {

        // This must run after createSpinner has set an adapter. The text is compared against the
        // localized spinner labels.
        String selection = mTopSpinner.getSelectedItem().toString();

        if(mediaList!=null) {
            // Both branches build identical groups and differ only in the last adapter argument:
            // false for by-name and true for by-section.
            if (selection.equals(getString(R.string.by_name))) {
                List<String> audioList = new ArrayList<>();
                audioChildList = new HashMap<>();
                for (MediaResponse audioResponse : mediaList) {
                    if (audioResponse.getTag() != null && !audioResponse.getTag().isEmpty()) {
                        // An item can belong to several groups. A tag "b|A" adds both "b" and "A".
                        // Entries with a null or empty tag join no group.
                        if (audioResponse.getTag().contains("|")) {
                            List<String> tags = Lists.newArrayList(Splitter.on("|").split(audioResponse.getTag()));
                            for (String tag : tags) {
                                // Duplicate checks are case-sensitive, so "A" and "a" become
                                // separate groups.
                                if (!audioList.contains(tag))
                                    audioList.add(tag);
                            }
                        } else {
                            if (!audioList.contains(audioResponse.getTag())) {
                                audioList.add(audioResponse.getTag());
                            }
                        }
                    }
                }
                if (audioList.size() != 0) {
                    // The sort is case-insensitive and stable. Tags collected as ["b","A","a"]
                    // become ["A","a","b"], so "A" keeps its place ahead of "a".
                    Collections.sort(audioList, String.CASE_INSENSITIVE_ORDER);
                    int count = 0;
                    for (String tag : audioList) {
                        List<MediaResponse> mediaResponses = new ArrayList<>();
                        for (MediaResponse audioResponse : mediaList) {
                            // Membership re-splits the tag and compares whole parts, so "ab" is
                            // not in group "a". With items X "b|A" and Y "a", the result is 0→[X],
                            // 1→[Y], 2→[X].
                            if (audioResponse.getTag() != null && Lists.newArrayList(Splitter.on("|").split(audioResponse.getTag())).contains(tag))
                                mediaResponses.add(audioResponse);

                        }
                        // count mirrors the position of the tag in the sorted list, which keeps
                        // the keys aligned with the adapter's groups.
                        audioChildList.put(count, mediaResponses);
                        count++;
                    }
                }
                // When no tags exist, the adapter still gets empty lists and the view shows no
                // groups.
                ResourceImageAdapter imageAdapter = new ResourceImageAdapter(getActivity(), audioList, audioChildList, false);
                mListView.setAdapter(imageAdapter);
            } else if (selection.equals(getString(R.string.by_section))) {
                List<String> audioList = new ArrayList<>();
                audioChildList = new HashMap<>();
                if (mediaList != null) {
                    for (MediaResponse audioResponse : mediaList) {
                        if (audioResponse.getTag() != null && !audioResponse.getTag().isEmpty()) {
                            if (audioResponse.getTag().contains("|")) {
                                List<String> tags = Lists.newArrayList(Splitter.on("|").split(audioResponse.getTag()));
                                for (String tag : tags) {
                                    if (!audioList.contains(tag))
                                        audioList.add(tag);
                                }
                            } else {
                                if (!audioList.contains(audioResponse.getTag())) {
                                    audioList.add(audioResponse.getTag());
                                }
                            }
                        }
                    }
                    if (audioList.size() != 0) {
                        Collections.sort(audioList, String.CASE_INSENSITIVE_ORDER);
                        int count = 0;
                        for (String tag : audioList) {
                            List<MediaResponse> mediaResponses = new ArrayList<>();
                            for (MediaResponse audioResponse : mediaList) {
                                if (audioResponse.getTag() != null && Lists.newArrayList(Splitter.on("|").split(audioResponse.getTag())).contains(tag))
                                    mediaResponses.add(audioResponse);

                            }
                            audioChildList.put(count, mediaResponses);
                            count++;
                        }
                    }
                    ResourceImageAdapter imageAdapter = new ResourceImageAdapter(getActivity(), audioList, audioChildList, true);
                    mListView.setAdapter(imageAdapter);
                }
            }

        }
    }

    @Override
    public void onPause() {

        super.onPause();
         // The player is only stopped when one has been assigned and is currently playing.
         if(mediaPlayer!=null) {
             if (mediaPlayer.isPlaying()) {
                 mediaPlayer.stop();
             }
         }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Same guarded stop as onPause, in case the fragment is destroyed without pausing.
        if(mediaPlayer!=null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Runs before this screen sets its own title, so the title of the previous screen is
            // what gets saved.
            audioTextView = activity.findViewById(R.id.toolbartext);
            audioParentTitle = audioTextView.getText().toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();
        try {
                // The whole method sits in one try. Because of that, a null store or view (for
                // example, when no view was ever created) only prints a trace.
                if(mStore.getBoolean("AboutClicked")){
                    // The About flag is reset after use, so it affects only the next detach.
                    ivBmNext.setVisibility(View.VISIBLE);
                    mStore.setBoolean("AboutClicked", false);

                    // When coming back from About and the parent was the Resources screen, the
                    // audio title is kept. Otherwise the saved parent title is restored.
                    if(audioParentTitle.equalsIgnoreCase(getString(R.string.resources))){
                        setAppBarText(getString(R.string.audio));}
                    else{setAppBarText(audioParentTitle);}
                }else if(!audioParentTitle.equalsIgnoreCase("") && !audioParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))){
                    if(mStore.getString("Home").equalsIgnoreCase("Videos")){
                        setAppBarText(R.string.videos);

                    }else if(mStore.getString("Home").equalsIgnoreCase("Settings")){
                        setAppBarText(R.string.settings);

                    }else if(mStore.getString("Home").equalsIgnoreCase("Resources")){
                        setAppBarText(R.string.resources);

                    }else if(mStore.getString("Home").equalsIgnoreCase("News")){
                        setAppBarText(R.string.news);

                    }else if(mStore.getString("Home").equalsIgnoreCase("Favorites")){
                        setAppBarText(R.string.favourites);

                    }else if(mStore.getString("Home").equalsIgnoreCase("Calculator")){
                        setAppBarText(R.string.clinical_calculators);

                    }else if(mStore.getString("Home").equalsIgnoreCase("MedicalTopics")){
                        setAppBarText(R.string.medical_topics);

                    }else if(mStore.getString("Home").equalsIgnoreCase("About")){
                        setAppBarText(R.string.about_the_merck_manuals);

                    }else if(mStore.getString("Home").equalsIgnoreCase("FAQ")){
                        setAppBarText(R.string.faq);

                    }else if(mStore.getString("Home").equalsIgnoreCase("SyncNow")){
                        setAppBarText(R.string.sync_now);

                    }else{
                        // An unknown screen name restores the saved parent title. For example,
                        // after playing audio "Home" is "HomePage", so a parent title of
                        // "Resources" comes back unchanged.
                        setAppBarText(audioParentTitle);}
                    }
                else {
                    // This branch runs when the parent title was empty or was the About title. It
                    // uses the same mapping, but its fallback is the Resources title instead of
                    // the parent's.
                    if(mStore.getString("Home").equalsIgnoreCase("Videos")){
                        setAppBarText(R.string.videos);

                    }else if(mStore.getString("Home").equalsIgnoreCase("Resources")){
                        setAppBarText(R.string.resources);

                    }else if(mStore.getString("Home").equalsIgnoreCase("News")){
                        setAppBarText(R.string.news);

                    }else if(mStore.getString("Home").equalsIgnoreCase("Settings")){
                        setAppBarText(R.string.settings);

                    }else if(mStore.getString("Home").equalsIgnoreCase("Favorites")){
                        setAppBarText(R.string.favourites);

                    }else if(mStore.getString("Home").equalsIgnoreCase("Calculator")){
                        setAppBarText(R.string.clinical_calculators);

                    }else if(mStore.getString("Home").equalsIgnoreCase("MedicalTopics")){
                        setAppBarText(R.string.medical_topics);

                    }else if(mStore.getString("Home").equalsIgnoreCase("About")){
                        setAppBarText(R.string.about_the_merck_manuals);

                    }else if(mStore.getString("Home").equalsIgnoreCase("FAQ")){
                        setAppBarText(R.string.faq);

                    }else if(mStore.getString("Home").equalsIgnoreCase("SyncNow")){
                        setAppBarText(R.string.sync_now);

                    }else{
                        setAppBarText(getString(R.string.resources));

                    }
                }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The toolbar view is looked up again on resume, and the audio title is set back after
            // returning from a detail or About screen.
            audioTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.audio);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateTextSize() {

        // Applies the stored text-size preference to every text view under the root view.
        new TextViewUiHandler().updateTextViewSizes(mRootView);
    }

    private boolean isrequestPermission() {
            // Returns true unconditionally, so the mp3 click path never waits on a permission
            // result.
            return true;
    }
}
