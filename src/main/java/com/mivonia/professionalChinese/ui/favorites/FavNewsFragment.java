/*
 * Shows saved news favorites in a swipeable list, reusing the medical-topics favorites layout, and
 * manages the toolbar title around that screen. onCreateView loads three string lists from
 * StorageUtil. When the category list has entries, it passes the lists to FavoriteNewsAdapter;
 * otherwise it reveals the empty-state layout. The forward arrow opens NewsDetail from the static
 * bundle, or, after the About icon has set next, reopens AboutHomeFragment. onAttach saves the
 * incoming toolbar text, onResume shows the news favorites title, and onDetach chooses the title
 * to restore from that saved text, the AboutClicked flag and the stored Home value.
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
import com.mivonia.professionalChinese.ui.favorites.adapter.FavoriteNewsAdapter;
import com.mivonia.professionalChinese.ui.helper.SimpleItemTouchHelperCallback;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.news.NewsDetail;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.util.List;

public class FavNewsFragment extends BaseFragment implements TextSizeChange {

    private View mRootView;
    /**
     * The toolbar title view from the hosting activity; it is looked up again in onAttach and
     * onResume.
     */
    private TextView favNewsNextView;
    /**
     * Toolbar text captured in onAttach, before onResume replaces it; it drives the title onDetach
     * restores.
     */
    private String favNewsParentTitle = "";
    private StorageUtil mStore;
    /**
     * Put into the About arguments before it is reassigned, so the first About tap sends the
     * initial empty value and later taps send "AboutHomeFragment".
     */
    private String nextFragment = "";
    private String next = "";
    /**
     * Static and shared by all instances. This class only checks it, tags it with favorite_page or
     * clears it, so a non-null value is always assigned by other code.
     */
    public static Bundle bundle;
    public ImageView ivBmNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the same layout as the medical-topics favorites screen, so the ids used below
        // come from that layout.
        mRootView = inflater.inflate(R.layout.fragment_fav_medicaltopics, container, false);

        /*Layout Objects*/
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        favNewsNextView = getActivity().findViewById(R.id.toolbartext);
        ImageView mIvBmbPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView mIvLcAbout = mRootView.findViewById(R.id.mIvLcAbout);
        updateTextSize();

        /*About icon click event*/
        mIvLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                next = "AboutHomeFragment";
                // Clearing the static bundle sends the next forward-arrow tap to the About branch
                // instead of NewsDetail, because next now matches.
                FavNewsFragment.bundle = null;
                AboutHomeFragment fragment = new AboutHomeFragment();
                fragment.setArguments(bundle);
                addFragment(fragment, "AboutHomeFragment", "homeFragment1");
                // Makes the forward arrow visible so About can be reopened after backing out of
                // it.
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        ImageView mImResImg = mRootView.findViewById(R.id.mImResImg);
        // Set outside any try, so a missing image view stops view creation instead of being
        // logged.
        mImResImg.setImageResource(R.drawable.icon_folder_topics_gray_96dp);

        List<String> newsCategoryName_fav = null;
        List<String> newsTopicName_fav = null;
        List<String> newsTopicUrl_fav = null;

        try {
            // Only obtaining the store is guarded; the three reads below run after this block.
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        newsCategoryName_fav = mStore.getListString("newsCategoryName_fav");
        newsTopicName_fav = mStore.getListString("newsTopicName_fav");
        newsTopicUrl_fav = mStore.getListString("newsTopicUrl_fav");

        // The count comes from the topic-name list; for example, two saved news items set
        // HomeActivity.count to 2.
        HomeActivity.count = newsTopicName_fav.size();

        // Emptiness is judged by the category list, not the topic-name list used for the count.
        // The adapter takes topics, URLs and categories in that order.
        if(newsCategoryName_fav.size()!=0){

            try {
                FavoriteNewsAdapter favoriteNewsAdapter = new FavoriteNewsAdapter(getActivity(),this, newsTopicName_fav, newsTopicUrl_fav, newsCategoryName_fav,false, getActivity().getSupportFragmentManager());

                RecyclerView myListView = mRootView.findViewById(R.id.listview);

                // ItemTouchHelper turns swipe and drag gestures on the list into calls on the
                // adapter through SimpleItemTouchHelperCallback.
                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(favoriteNewsAdapter);
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
                itemTouchHelper.attachToRecyclerView(myListView);

                myListView.setLayoutManager(new LinearLayoutManager(getActivity()));
                myListView.setAdapter(favoriteNewsAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else {
            // With no saved categories, the list container is hidden and the mLFavList placeholder
            // takes its place.
            LinearLayout mListView = mRootView.findViewById(R.id.Listview_fav);
            mListView.setVisibility(View.GONE);

            LinearLayout mLFavList = mRootView.findViewById(R.id.mLFavList);
            mLFavList.setVisibility(View.VISIBLE);

        }

        /***if have value in bundle***/
        if(bundle!=null){
            // A waiting static bundle makes the arrow visible straight away so the last news
            // detail can be reopened.
            ivBmNext.setVisibility(View.VISIBLE);
        }

        /*add fragment on bottom forward arrow*/
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The static bundle wins over the About fallback, and with neither the tap does
                // nothing. The favorite_page key is written into the shared bundle, so it persists
                // for later taps.
                if(bundle!=null){
                    bundle.putString("favorite_page", "favoriteNewsFragment");
                    NewsDetail detailFragment = new NewsDetail();
                    detailFragment.setArguments(bundle);
                    // Added with a null tag, while the About branch uses the "AboutHomeFragment"
                    // tag.
                    addFragment(detailFragment, null, "favoriteNewsFragment");
                }else if(next.equals("AboutHomeFragment")){
                    // A local Bundle that shadows the static field; next always equals
                    // "AboutHomeFragment" here.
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
                // Goes back only when this fragment manager's back stack has entries; with an
                // empty stack the tap does nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        return mRootView;
    }


    /**
     * Called before onCreateView, so the saved text is the title of the screen that opened this
     * one; if the lookup fails it stays empty.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            favNewsNextView = activity.findViewById(R.id.toolbartext);
            favNewsParentTitle = favNewsNextView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A set AboutClicked flag is cleared first so it is used only once. The parent title is then
     * restored, swapping a Favourites parent for the news favorites title. Otherwise the stored
     * Home value, matched case-insensitively, picks the title, with Favourites as the fallback.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {

            if (mStore.getBoolean("AboutClicked") == true) {
                mStore.setBoolean("AboutClicked", false);
                if (favNewsParentTitle.equalsIgnoreCase(getString(R.string.favourites))) {
                    setAppBarText(getString(R.string.newsfavorites));
                } else {
                    setAppBarText(favNewsParentTitle);
                }
            } else if(!favNewsParentTitle.equalsIgnoreCase("") && !favNewsParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))){

                // This branch runs when the parent title is non-empty and is not the About title.
                // For example, Home "Calculator" gives the clinical calculators title.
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
                // This branch runs when the parent title is empty or is the About title. Settings
                // is tested before Resources, but each key is distinct, so the order does not
                // change the result.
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
                    setAppBarText(getString(R.string.favourites));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every resume, so the news favorites title returns after a screen opened from here is
     * closed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            favNewsNextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.newsfavorites);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Part of TextSizeChange; passes mRootView to TextViewUiHandler, so it depends on onCreateView
     * having inflated the layout first.
     */
    @Override
    public void updateTextSize() {
        TextViewUiHandler handler = new TextViewUiHandler();
        handler.updateTextViewSizes(mRootView);
    }
}
