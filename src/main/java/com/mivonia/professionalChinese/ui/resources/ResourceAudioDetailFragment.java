/*
 * Shows one downloaded audio resource: its description, a button that hands the audio file to an
 * external player, a list of related topic locations read from a local JSON catalogue, and a
 * favourite toggle. onAttach records the toolbar text of the previous screen before onCreateView
 * replaces it with the audio name; onDetach later puts a matching title back using flags held in
 * StorageUtil. Favourites are kept as three index-aligned string lists in StorageUtil, and
 * removing a favourite also removes the matching entry from four index-aligned shortcut lists. The
 * Next and About buttons share the nextFragment field to reopen the about screen.
 */
package com.mivonia.professionalChinese.ui.resources;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.model.TopicLocations;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.resources.adapter.RecyclerLocationAdapter;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResourceAudioDetailFragment extends BaseFragment implements TextSizeChange {

    /**
     * Inflated layout; updateTextSize and every findViewById call read from it, so it must be set
     * first in onCreateView.
     */
    private View mRootView;
    MediaPlayer mediaPlayer;
    private TextView resAudioTextView;
    /**
     * Toolbar text captured in onAttach, before this fragment changes it; it becomes the category
     * prefix of a new favourite and a fallback title in onDetach.
     */
    private String resAudioParentTitle = "";
    private StorageUtil mStore;
    /**
     * nextFragment stays empty until the About icon is tapped; the Next button acts only once it
     * equals "AboutHomeFragment". categoryUnfavorite keeps the category of a just-removed
     * favourite so it can be queued again.
     */
    private String path = "", audioName = "", nextFragment = "", categoryUnfavorite = "";
    private ImageView ivBmNext, ivBmFavorite;
    /**
     * True while the current audio sits in the in-memory favourite lists but has not yet been
     * saved, so the next favourite tap should save rather than remove.
     */
    private boolean added = false;
    RecyclerView locationRecyclerView;
    LinearLayout mLocationLinear;
    List<TopicLocations> multiLocation;
    ArrayList<String> multiLocationCount;
    ArrayList<String> mutiLocationTopic;
    /**
     * The three favResource lists are index-aligned: entry i of topic, URL and category describe
     * the same favourite. The four shortcut lists are aligned the same way, and every removal must
     * touch all of them at the same index.
     */
    private List<String> shortcut_TopicList, shortcut_UrlList, shortcut_SectionList, shortcut_ChapterList, favResource_TopicList, favResource_UrlList,
            favResource_CategoryList;
    private Favorite1Items favorite1 = null, favorite2 = null, favorite3 = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.resource_audio_detail, container, false);
        try {
            resAudioTextView = getActivity().findViewById(R.id.toolbartext);
            // Inside the try block, so a detached activity or a failing storage lookup only prints
            // a trace; mStore then stays null and the favourite code below will fail.
            setAppBarText(R.string.audio);
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Audio file path, display name and optional HTML description all come from the arguments
        // bundle, so the fragment must be created with arguments.
        path = getArguments().getString("audioPath");
        updateTextSize();
        String description = getArguments().getString("description");
        audioName = getArguments().getString("audioName");
        locationRecyclerView = mRootView.findViewById(R.id.location_listview);
        mLocationLinear = mRootView.findViewById(R.id.mLocationLinear);
        FloatingActionButton listen = mRootView.findViewById(R.id.ivRidAudio);
        TextView tvAudioDescription = mRootView.findViewById(R.id.tvAudioDescription);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        ivBmFavorite = mRootView.findViewById(R.id.mIvBmbFavorite);
        ImageView ivLcAbout = mRootView.findViewById(R.id.mIvLcAbout);
        LinearLayout mLlDescription = mRootView.findViewById(R.id.llDescription);

        ivLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle receives the old value of nextFragment (empty on the first tap)
                // before the field is set, so the field only records that About has been opened
                // and enables the Next button to reopen it.
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment fragment = new AboutHomeFragment();
                fragment.setArguments(bundle);
                addFragment(fragment, "AboutHomeFragment", "homeFragment1");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        // Toolbar switches from the generic "audio" title to the specific audio name once the
        // arguments are read.
        setAppBarText(audioName);

        //  Favorite Part starts here :
        favResource_CategoryList = mStore.getListString("resourceCategoryName_fav");
        favResource_TopicList = mStore.getListString("resourceTopicName_fav");
        favResource_UrlList = mStore.getListString("resourceTopicUrl_fav");

        // When the audio is not yet a favourite, it is appended to the in-memory lists only, with
        // added set, so a single tap on the favourite icon is enough to save it. Example: a parent
        // title "Audio" and description "Intro" give the category "Audio/Intro".
        if (!favResource_TopicList.contains(audioName)) {
            favResource_TopicList.add(audioName);
            added = true;
            favResource_UrlList.add(path);
            favResource_CategoryList.add(resAudioParentTitle + "/" + description);
        } else {
            ivBmFavorite.setImageResource(R.drawable.favoriteactive);
        }
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

        // Toggle handler. Each tap first writes the current in-memory lists, which saves a pending
        // favourite. If added was set, the tap ends there with the icon active; otherwise the
        // audio is removed from storage and queued again in memory, so the next tap adds it back.
        ivBmFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three home-screen favourite slots are reloaded on every tap so the
                // comparisons below use their saved state.
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);
                ivBmFavorite.setImageResource(R.drawable.favoriteactive);
                int posit = 0;
                if (added) {
                    ivBmFavorite.setImageResource(R.drawable.favoriteactive);
                    added = false;
                } else {
                    if (favResource_TopicList.contains(audioName)) {
                        posit = favResource_TopicList.indexOf(audioName);
                        if (posit != -1) {
                            // Any home slot that points at this audio is cleared, so the home
                            // screen stops showing a favourite that is being removed.
                            if (favorite1.getName() != null) {
                                if (favorite1.getName().equals(favResource_TopicList.get(posit))) {
                                    mStore.putObject("Favorite1", null);
                                }
                            }
                            if (favorite2.getName() != null) {
                                if (favorite2.getName().equals(favResource_TopicList.get(posit))) {
                                    mStore.putObject("Favorite2", null);
                                }
                            }
                            if (favorite3.getName() != null) {
                                if (favorite3.getName().equals(favResource_TopicList.get(posit))) {
                                    mStore.putObject("Favorite3", null);
                                }
                            }
                            // The category is saved before removal because the category list entry
                            // is gone once the favourite is removed.
                            categoryUnfavorite = favResource_CategoryList.get(posit);
                            favResource_CategoryList.remove(posit);
                            favResource_TopicList.remove(posit);
                            favResource_UrlList.remove(posit);
                            mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                            mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                            mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);
                            if (shortcut_TopicList != null) {
                                // The same audio may also be stored as a shortcut; its entry is
                                // located by name in the shortcut topic list.
                                if (shortcut_TopicList.size() != 0) {
                                    posit = shortcut_TopicList.indexOf(audioName);
                                    if (posit != -1) {
                                        int count = mStore.getInt("pinnedCount");
                                        // The first pinnedCount shortcut entries are treated as
                                        // pinned, so removing one of them lowers the count.
                                        // Example: with pinnedCount 3, removing index 1 stores 2,
                                        // and removing index 5 leaves it at 3.
                                        if (posit < count) {
                                            mStore.setInt("pinnedCount", (count - 1));
                                        }
                                        shortcut_TopicList.remove(posit);
                                        shortcut_UrlList.remove(posit);
                                        shortcut_SectionList.remove(posit);
                                        shortcut_ChapterList.remove(posit);
                                        mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                                        mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                                        mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                                        mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);

                                    }
                                }
                            }
                        }
                        // After removal the icon shows inactive, and the audio goes back into the
                        // in-memory lists with added set, so the next tap saves it again with its
                        // old category.
                        ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
                        added = true;
                        favResource_TopicList.add(audioName);
                        favResource_UrlList.add(path);
                        favResource_CategoryList.add(categoryUnfavorite);
                    }
                }
            }
        });

        // A non-empty description is rendered as HTML; an empty one hides the whole description
        // block.
        if (description.isEmpty() && description.equals("")) {
            mLlDescription.setVisibility(View.GONE);
        } else {
            mLlDescription.setVisibility(View.VISIBLE);
            tvAudioDescription.setText(Html.fromHtml(description));
        }

        // Must run after locationRecyclerView, mLocationLinear and audioName are set, because it
        // reads all three.
        getAudioList();

        listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                intent.setAction(Intent.ACTION_VIEW);
                // The file is shared through a FileProvider content URI, with read permission
                // granted to the receiving player app. getUriForFile throws if the path is outside
                // the directories configured for that authority.
                File file = new File(path);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(getContext(), "com.mivonia.professionalChinese.provider", file), "audio/mp4");
                startActivity(intent);
            }
        });

        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous goes back through the activity, which pops this fragment and later
                // triggers onDetach's title restore.
                getActivity().onBackPressed();
            }
        });

        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next stays idle until the About icon has been tapped at least once, because only
                // that handler sets nextFragment.
                if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment fragment = new AboutHomeFragment();
                    fragment.setArguments(bundle);
                    addFragment(fragment, "AboutHomeFragment", "resourceImageDetail");
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            resAudioTextView = activity.findViewById(R.id.toolbartext);
            resAudioParentTitle = resAudioTextView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The AboutClicked flag, when set, is cleared here and the audio title is restored, so
            // the flag only affects the first detach after About. The flag itself is set
            // elsewhere.
            if (mStore.getBoolean("AboutClicked")) {
                ivBmNext.setVisibility(View.VISIBLE);
                mStore.setBoolean("AboutClicked", false);
                if (audioName != null) {
                    setAppBarText(audioName);
                } else {
                    setAppBarText(resAudioParentTitle);
                }
            } else if (!resAudioParentTitle.equalsIgnoreCase("") && !resAudioParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);
                } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.settings);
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
                } else if (mStore.getString("ResourceClicked").equalsIgnoreCase("ResAudio")) {
                    setAppBarText(getString(R.string.audio));
                    mStore.setString("ResourceClicked", "Resource");
                } else {
                    setAppBarText(resAudioParentTitle);
                }
            } else if (getArguments().getString("Clicked") != null && getArguments().getString("Clicked").equalsIgnoreCase("AudioClicked")) {
                setAppBarText(getString(R.string.audio));
            } else if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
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
            } else if (mStore.getString("HomeFav").equalsIgnoreCase("AudioFavorite")) {
                setAppBarText(R.string.resources_fav);
            } else if (mStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites")) {
                setAppBarText(R.string.favourites);
            } else {
                setAppBarText(getString(R.string.audio));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The toolbar view is looked up again on each resume, and the audio name replaces any
            // title that fragments stacked above set while they were showing.
            resAudioTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(audioName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the catalogue at filesDirectory/VERSION2/Json/audio.json, parses it with Gson into
     * MediaResponse entries, and fills the location list for the entry whose title matches
     * audioName, ignoring case.
     */
    private void getAudioList() {
        String jsonFileData = null;
        File versionFolder;
        try {
            File chineseFileList1 = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            File jsonFolder = new File(chineseFileList1.getAbsolutePath(), "Json");
            File jsonFile = new File(jsonFolder.getAbsolutePath(), "audio.json");
            versionFolder = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            // If the version folder is gone, this screen is popped off the back stack; the read
            // that follows then fails and the exception is caught below.
            if (!versionFolder.exists()) {
                getFragmentManager().popBackStack();
            }
            jsonFileData = HomeActivity.readFile(jsonFile.getAbsolutePath());

            Gson gson = new Gson();
            List<MediaResponse> data = gson.fromJson(jsonFileData, new TypeToken<List<MediaResponse>>() {
            }.getType());
            if (data != null) {
                for (int count = 0; count < data.size(); count++) {
                    MediaResponse mediaResponse = data.get(count);
                    // Every matching entry rebuilds the adapter, so with duplicate titles the last
                    // match decides the list. If nothing matches, the location block keeps its
                    // layout default visibility.
                    if (audioName.equalsIgnoreCase(mediaResponse.getTitle())) {
                        if (mediaResponse.getTopicLocations() != null) {
                            mLocationLinear.setVisibility(View.VISIBLE);
                            List<TopicLocations> multiLoc = mediaResponse.getTopicLocations();
                            setListView(multiLoc);
                        } else {
                            mLocationLinear.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Splits the locations into two index-aligned lists, topic names and topic ids, so the adapter
     * can pair each name with its id. A null list gives an empty adapter.
     */
    private void setListView(List<TopicLocations> topicLocationsList) {
        multiLocation = new ArrayList<TopicLocations>();
        multiLocationCount = new ArrayList<String>();
        mutiLocationTopic = new ArrayList<>();
        multiLocation = topicLocationsList;
        if (multiLocation != null) {
            for (int i = 0; i < multiLocation.size(); i++) {
                multiLocationCount.add(multiLocation.get(i).getTopicName());
                mutiLocationTopic.add((multiLocation.get(i).getTopicId()));
            }
        }
        callRecyclerAdapter(multiLocationCount, mutiLocationTopic);
    }

    private void callRecyclerAdapter(ArrayList<String> multiLocationCount,ArrayList<String> multiLocationId) {
        // The adapter receives the activity's fragment manager, so it can open topics outside this
        // fragment's child stack.
        RecyclerLocationAdapter recListAdapter = new RecyclerLocationAdapter(getActivity(), multiLocationCount,multiLocationId, getActivity().getSupportFragmentManager());
        // Fixed size is allowed because the lists are built once per view and not changed
        // afterwards.
        locationRecyclerView.setHasFixedSize(true);
        locationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        locationRecyclerView.setAdapter(recListAdapter);
    }

    @Override
    public void updateTextSize() {
        TextViewUiHandler updateUI = new TextViewUiHandler();
        updateUI.updateTextViewSizes(mRootView);
    }

}
