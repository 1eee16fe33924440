/*
 * Shows the saved medical-topic favorites as a swipeable list and manages the toolbar title while
 * the screen is shown and after it closes. onCreateView reads four string lists from StorageUtil.
 * When the topic-name list has entries, it hands all four to FavoriteMedicalTopicsAdapter;
 * otherwise it shows the empty-state layout. The forward arrow relies on shared state: the static
 * bundle opens TopicsFragment, and failing that, the next field set by the About icon reopens
 * AboutHomeFragment. onAttach records the incoming toolbar text, onResume replaces it with the
 * medical-topics favorites title, and onDetach chooses what to restore from that text, the
 * AboutClicked flag and the stored Home value.
 */
package com.mivonia.professionalChinese.ui.favorites;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.favorites.adapter.FavoriteMedicalTopicsAdapter;
import com.mivonia.professionalChinese.ui.helper.SimpleItemTouchHelperCallback;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.util.List;

public class FavMedicaltopicsFragment extends BaseFragment implements TextSizeChange {

    /**
     * Root of the inflated layout; it is assigned before updateTextSize runs so the text-size
     * handler has views to work on.
     */
    private View mRootView;
    private StorageUtil mStore;
    /**
     * Static, so it is shared by every instance and outlives this fragment's views. This class
     * never creates it. It only checks it, adds the favorite_page key before passing it on, or
     * clears it when About is opened, so any non-null value comes from other code.
     */
    public static Bundle bundle;
    private TextView textView;
    /**
     * Toolbar text captured in onAttach, before onResume overwrites it; onDetach uses it to decide
     * which title to put back.
     */
    private String parentTitle = "";
    /**
     * Copied into the About arguments before it is reassigned, so the first About tap sends the
     * initial empty value and later taps send "AboutHomeFragment".
     */
    private String nextFragment = "";
    /**
     * Becomes "AboutHomeFragment" once the About icon is tapped; the forward arrow reopens About
     * only when this matches and the static bundle is null.
     */
    private String next = "";
    public ImageView ivBmNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_fav_medicaltopics, container, false);

        /*Layout Objects*/
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView mIvBmbPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView mIvLcAbout = mRootView.findViewById(R.id.mIvLcAbout);
        // The toolbar title view belongs to the hosting activity, not to this fragment's layout,
        // so it is looked up through getActivity().
        textView = getActivity().findViewById(R.id.toolbartext);

        updateTextSize();

        /*About icon click event*/
        mIvLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                next = "AboutHomeFragment";
                // Clearing the static bundle makes a later forward-arrow tap skip the
                // TopicsFragment branch. Because next was just set, that tap reopens About
                // instead.
                FavMedicaltopicsFragment.bundle = null;
                AboutHomeFragment fragment = new AboutHomeFragment();
                fragment.setArguments(bundle);
                addFragment(fragment, "AboutHomeFragment", "homeFragment1");
                // Reveals the forward arrow so the user can return to About after backing out of
                // it.
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        List<String> medicalTopicName_fav = null;
        List<String> medicalTopicUrl_fav = null;
        List<String> medicalSectionName_fav = null;
        List<String> medicalChapterName_fav = null;

        try {
            // The image setup shares this try, so a failure in either step is only logged and
            // execution continues to the list reads below.
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

           ImageView mImResImg = mRootView.findViewById(R.id.mImResImg);
            mImResImg.setImageResource(R.drawable.icon_folder_topics_gray_96dp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each favorites list is fetched under its own key; the four are later passed side by side
        // to the adapter.
        medicalTopicName_fav = mStore.getListString("medicalTopicName_fav");
        medicalTopicUrl_fav = mStore.getListString("medicalTopicUrl_fav");
        medicalSectionName_fav = mStore.getListString("medicalSectionName_fav");
        medicalChapterName_fav = mStore.getListString("medicalChapterName_fav");

        // Publishes the saved-topic count in the static HomeActivity.count; for example, three
        // saved topics set it to 3 and an empty list sets it to 0.
        HomeActivity.count = medicalTopicName_fav.size();

        if(medicalTopicName_fav.size()!=0){
            try {
                // Only the topic-name list decides emptiness. The URL, section and chapter lists
                // are passed as read. Any exception while building the list is logged, leaving the
                // list unfilled.
                FavoriteMedicalTopicsAdapter favoriteMedicalTopicsAdapter = new FavoriteMedicalTopicsAdapter(getActivity(),this, medicalTopicName_fav, medicalTopicUrl_fav, medicalSectionName_fav, medicalChapterName_fav,false, getActivity().getSupportFragmentManager());

                RecyclerView myListView = mRootView.findViewById(R.id.listview);

                // ItemTouchHelper detects swipe and drag gestures on the RecyclerView and forwards
                // them to the adapter through SimpleItemTouchHelperCallback.
                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(favoriteMedicalTopicsAdapter);
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
                itemTouchHelper.attachToRecyclerView(myListView);

                myListView.setLayoutManager(new LinearLayoutManager(getActivity()));
                myListView.setAdapter(favoriteMedicalTopicsAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            // With no saved topics, the list container is hidden and the mLFavList placeholder is
            // shown in its place.
            LinearLayout Listview_fav = mRootView.findViewById(R.id.Listview_fav);
            Listview_fav.setVisibility(View.GONE);

            LinearLayout mLFavList = mRootView.findViewById(R.id.mLFavList);
            mLFavList.setVisibility(View.VISIBLE);
        }

        /***if have value in bundle***/
        if(bundle!=null){
            // Only this path and the About tap make the arrow visible; otherwise it keeps the
            // layout's default visibility.
            ivBmNext.setVisibility(View.VISIBLE);
        }

        /*add fragment on bottom forward arrow*/
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            // The static bundle takes priority over the About fallback, and with neither the tap
            // does nothing. The favorite_page key is added to the shared bundle itself, so it
            // stays there for later taps.
            public void onClick(View v) {if(bundle!=null){
                bundle.putString("favorite_page", "favoriteMedicalFragment");

                TopicsFragment topicsFragment = new TopicsFragment();
                topicsFragment.setArguments(bundle);
                try {
                    addFragment(topicsFragment, "TopicFragment", "favoriteMedicalFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if(next.equals("AboutHomeFragment")){
                // This local Bundle shadows the static field; it carries next, which in this
                // branch always equals "AboutHomeFragment".
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", next);
                AboutHomeFragment fragment = new AboutHomeFragment();
                fragment.setArguments(bundle);
                addFragment(fragment, "AboutHomeFragment"
                        , "homeFragment1");
            }
            }
        });

        /*on backPressed to previous Page*/
        mIvBmbPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    // Hands the tap to the activity's back handling; any exception is only logged.
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return mRootView;
    }

    /**
     * Runs before onCreateView, so parentTitle holds the toolbar text of the screen that opened
     * this one. If the lookup fails, the error is logged and parentTitle stays empty.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            textView = activity.findViewById(R.id.toolbartext);
            parentTitle = textView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the AboutClicked flag set, the flag is cleared first so it takes effect only once. The
     * parent title is then restored, except that a Favourites parent title becomes the
     * medical-topics favorites title. Otherwise the stored Home value picks the title, and any
     * unmatched value falls back to Favourites.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {

            if (mStore.getBoolean("AboutClicked") == true) {
                mStore.setBoolean("AboutClicked", false);
                if (parentTitle.equalsIgnoreCase(getString(R.string.favourites))) {
                    setAppBarText(getString(R.string.medicaltopicsfavorites));
                } else {
                    setAppBarText(parentTitle);
                }
            } else if(!parentTitle.equalsIgnoreCase("") && !parentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))){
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
                    setAppBarText(getString(R.string.favourites));
                }

            }else{
                // This branch runs when the parent title is empty or is the About title; the same
                // Home mapping picks the title.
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
                    setAppBarText(getString(R.string.favourites));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each time the fragment resumes, so the favorites title comes back after a screen opened
     * from here is closed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            textView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.medicaltopicsfavorites);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Part of TextSizeChange; passes mRootView to TextViewUiHandler to resize its text views, so
     * it must not run before the layout is inflated.
     */
    @Override
    public void updateTextSize() {
        TextViewUiHandler handler = new TextViewUiHandler();
        handler.updateTextViewSizes(mRootView);
    }
}
