/*
 * Shows one audio resource: it reads the file path, name and HTML description from the fragment
 * arguments, lets the user open the file in an external player, and toggles the item as a
 * favorite. Favorites are three parallel string lists in StorageUtil, matched by index.
 * Un-favoriting also clears matching Favorite1 to Favorite3 slots and drops the item from four
 * parallel shortcut lists. The favorite toggle keeps an added flag and the in-memory lists one
 * step ahead of storage, so each tap writes out what the previous step prepared. Lifecycle
 * callbacks swap the shared activity toolbar title between the parent screen's title and the audio
 * name.
 */
package com.mivonia.professionalChinese.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.File;
import java.util.List;

public class ResourceAudioDetailFragment extends Fragment {

    /**
     * Toolbar text captured in onAttach before this fragment changes it. It is restored in
     * onDetach and used as the prefix of the stored favorite category.
     */
    private String parentTitle = "";
    private ImageView ivBmNext;
    private ImageView ivBmFavorite;
    private LinearLayout llDescription;
    MediaPlayer mediaPlayer;
    private String path = "";
    private String audioName = "";
    private String nextFragment = "";
    private String categoryUnfavorite = "";
    /**
     * True while the in-memory favorite lists hold this audio but storage may not, so the next
     * favorite tap only persists the lists and resets the flag.
     */
    private boolean added = false;
    private TextView textView;
    private Favorite1Items favorite1 = null;
    private Favorite1Items favorite2 = null;
    private Favorite1Items favorite3 = null;


    /**
     * Parallel lists loaded from storage: index i of category, topic and url together describe one
     * favorite, found by its topic name.
     */
    private List<String> favResource_CategoryList;
    private List<String> favResource_TopicList;
    private List<String> favResource_UrlList;
    /**
     * Parallel shortcut lists; an entry is removed from all four at the same index to keep them
     * aligned.
     */
    private List<String> shortcut_TopicList;
    private List<String> shortcut_UrlList;
    private List<String> shortcut_SectionList;
    private List<String> shortcut_ChapterList;

    private StorageUtil mStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.resource_audio_detail, container, false);
        try {
            // The toolbar belongs to the activity, not to this fragment's inflated view.
            textView = (TextView) getActivity().findViewById(R.id.toolbartext);
            textView.setText(R.string.audio);

            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        path = getArguments().getString("audioPath");
        String description = getArguments().getString("description");
        audioName = getArguments().getString("audioName");

        FloatingActionButton ivAudio = (FloatingActionButton) v.findViewById(R.id.ivRidAudio);
        TextView tvDescription = (TextView) v.findViewById(R.id.tvAudioDescription);

        ivBmNext = (ImageView) v.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = (ImageView) v.findViewById(R.id.mIvBmbPrevious);
        ivBmFavorite = (ImageView) v.findViewById(R.id.mIvBmbFavorite);

        ImageView ivAbout = (ImageView)v.findViewById(R.id.mIvLcAbout);
        llDescription = (LinearLayout)v.findViewById(R.id.llDescription);

        ivAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putString("nextFragment",nextFragment);
                // The bundle above carries the value nextFragment held before this tap, which is
                // empty on the first tap. This assignment is what later lets the next button act.
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(b);
                // Uses add rather than replace, so this fragment stays underneath and back returns
                // to it.
                getFragmentManager().beginTransaction().add(R.id.container_fragment, aboutHomeFragment,"AboutHomeFragment").addToBackStack("homeFragment1").commit();
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        // Replaces the generic audio label set earlier with this item's name.
        textView.setText(audioName);

        favResource_CategoryList = mStore.getListString("resourceCategoryName_fav");
        favResource_TopicList = mStore.getListString("resourceTopicName_fav");
        favResource_UrlList = mStore.getListString("resourceTopicUrl_fav");
        // A new item is appended only to the in-memory lists and flagged added, so opening the
        // screen saves nothing; the first favorite tap writes these lists out. An existing
        // favorite just starts with the active icon.
        if (!favResource_TopicList.contains(audioName)) {
            favResource_TopicList.add(audioName);
            added = true;
            favResource_UrlList.add(path);
            // For example, parent title "Lessons" and description "Intro" give the category
            // "Lessons/Intro".
            favResource_CategoryList.add(parentTitle+"/"+description);
        } else ivBmFavorite.setImageResource(R.drawable.favoriteactive);


        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

        ivBmFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);

                // Writes the current in-memory lists first; when added is true, this write is what
                // saves the new favorite.
                mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);
                ivBmFavorite.setImageResource(R.drawable.favoriteactive);
                if (added) {
                    ivBmFavorite.setImageResource(R.drawable.favoriteactive);
                    added = false;
                } else {
                    if (favResource_TopicList.contains(audioName)) {
                        int position = favResource_TopicList.indexOf(audioName);
                        if (position != -1) {
                            // Clears each Favorite slot whose name equals this topic, so no slot
                            // keeps pointing at the favorite being removed.
                            if (favorite1.getName() != null && favorite1.getName().equals(favResource_TopicList.get(position))) {
                                mStore.putObject("Favorite1", null);
                            }
                            if (favorite2.getName() != null && favorite2.getName().equals(favResource_TopicList.get(position))) {
                                mStore.putObject("Favorite2", null);
                            }
                            if (favorite3.getName() != null && favorite3.getName().equals(favResource_TopicList.get(position))) {
                                mStore.putObject("Favorite3", null);
                            }

                            // Kept so that re-adding the item in memory restores the same category
                            // value.
                            categoryUnfavorite = favResource_CategoryList.get(position);
                            // Removing the same index from all three lists keeps them aligned.
                            favResource_CategoryList.remove(position);
                            favResource_TopicList.remove(position);
                            favResource_UrlList.remove(position);
                            mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                            mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                            mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);
                            if (shortcut_TopicList != null && shortcut_TopicList.size() != 0) {
                                int position2 = shortcut_TopicList.indexOf(audioName);
                                if (position2 != -1) {
                                    // pinnedCount counts the leading pinned shortcut entries, so
                                    // removing one inside that range shrinks it. For example,
                                    // pinnedCount 3 and position2 1 give 2, while position2 4
                                    // leaves it at 3.
                                    int pinnedCount = mStore.getInt("pinnedCount");
                                    if (position2 < pinnedCount) mStore.setInt("pinnedCount", pinnedCount - 1);
                                    shortcut_TopicList.remove(position2);
                                    shortcut_UrlList.remove(position2);
                                    shortcut_SectionList.remove(position2);
                                    shortcut_ChapterList.remove(position2);

                                    mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                                    mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                                    mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                                    mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                                }
                            }
                        }
                        ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
                        // Kept in memory only, so the next tap saves it as a favorite again
                        added = true;
                        // Re-appended at the end, so if the user favorites it again it moves to
                        // the last position.
                        favResource_TopicList.add(audioName);
                        favResource_UrlList.add(path);
                        favResource_CategoryList.add(categoryUnfavorite);
                    }
                }
                }

        });

        // An empty description hides the whole block; otherwise the text is rendered as HTML.
        if (description.isEmpty() && description.equals("")) llDescription.setVisibility(View.GONE);
        else {
            llDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(Html.fromHtml(description));
        }

        ivAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                File file = new File(path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(FileProvider.getUriForFile(
                            getContext(), "com.mivonia.professionalChinese.provider", file), "audio/mp4");

                } else {
                    intent.setDataAndType(Uri.fromFile(file), "audio/*");
                }
                startActivity(intent);
            }
        });

        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Behaves exactly like the system back action.
                getActivity().onBackPressed();
            }
        });

        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until the About icon has been tapped once, since only that tap sets
                // nextFragment.
                if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle b = new Bundle();
                    b.putString("nextFragment",nextFragment);
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(b);
                    getFragmentManager().beginTransaction().add(R.id.container_fragment, aboutHomeFragment,"AboutHomeFragment").addToBackStack("resourceImageDetail").commit();
                }
            }
        });
        return  v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playback when the fragment leaves the foreground.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onAttach runs before onCreateView, so this still reads the parent screen's title.
            textView = (TextView)activity.findViewById(R.id.toolbartext);
            parentTitle = textView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Gives the shared toolbar back the title it had before this fragment was attached.
            textView.setText(parentTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reapplies the audio name on every resume, because other fragments share the same
            // toolbar text.
            textView.setText(audioName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
