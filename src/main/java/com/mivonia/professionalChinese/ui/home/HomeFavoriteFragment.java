package com.mivonia.professionalChinese.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.ui.home.adapter.HomeFavoriteAdapter;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the home-screen favorites plus every saved favorite of each type, leaving out the topics
 * stored under the "Favorite2" and "Favorite3" keys.
 */
public class HomeFavoriteFragment extends Fragment implements TextSizeChange {

    private View view;

    public HomeFavoriteFragment() {
        // Required empty public constructor
    }

    /**
     * Builds five parallel lists (topic, URL, section, category, type) in which index i describes
     * one row. Every step below must keep them the same length and in the same order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.home_favorite_list, container, false);
        ListView listView = view.findViewById(R.id.lvFavList);
        RelativeLayout mCommonBottomBar = view.findViewById(R.id.mCommonBottomBar);
        StorageUtil storageUtil = StorageUtil.getInstance(getActivity().getApplicationContext());

        LinearLayout mNoFavoritesPage = view.findViewById(R.id.mNoFavoritesPage);
        // Must come after inflate, because it resizes the texts inside the view field set just
        // above.
        updateTextSize();

        // GET Resources fav
        List<String> rTopics;
        List<String> rUrl;
        List<String> rCat;
        List<String> rTitle;
        List<String> rSection;

        rTopics = storageUtil.getListString("resourceTopicName_fav");
        rUrl = storageUtil.getListString("resourceTopicUrl_fav");
        rCat = storageUtil.getListString("resourceCategoryName_fav");

        // One type entry and one empty section entry per resource topic
        rTitle = new ArrayList<String>(Collections.nCopies(rTopics.size(), getString(R.string.resources)));
        // Like rTitle, this is copied into an ArrayList because Collections.reverse writes into
        // it, and a list from nCopies rejects that once it holds two or more entries.
        rSection = new ArrayList<String>(Collections.nCopies(rTopics.size(), ""));

        // GET Medical fav
        List<String> mTopics;
        List<String> mUrl;
        List<String> mCat;
        List<String> mTitle;
        List<String> mSection;

        mTopics = storageUtil.getListString("medicalTopicName_fav");
        mUrl = storageUtil.getListString("medicalTopicUrl_fav");
        mCat = storageUtil.getListString("medicalChapterName_fav");
        // Only medical favorites keep a stored section name; every other type gets one empty
        // string per topic.
        mSection = storageUtil.getListString("medicalSectionName_fav");

        // One type entry per medical topic
        mTitle = new ArrayList<>(Collections.nCopies(mTopics.size(), getString(R.string.medical_topics)));


        // GET Videos fav
        List<String> vCat; //videosCategoryName_fav used for Videos category names
        List<String> vTopics; //videosTopicName_fav used for Videos topic names
        List<String> vUrl; //videosTopicUrl_fav used for Videos topic URLs
        List<String> vTitle; //Same as "vCat", used as the type
        List<String> vSection; //List filled with empty strings, one per topic


        vCat = storageUtil.getListString("videosCategoryName_fav");
        vTopics = storageUtil.getListString("videosTopicName_fav");
        vUrl = storageUtil.getListString("videosTopicUrl_fav");
        // Read from the same key as vCat, so a video row's type is its category name. News and
        // calculators below do the same.
        vTitle = storageUtil.getListString("videosCategoryName_fav");

        // One empty section entry per video topic
        vSection = new ArrayList<String>(Collections.nCopies(vTopics.size(), ""));


        // GET News fav
        List<String> nCat; //newsCategoryName_fav used for News category names
        List<String> nTopics; //newsTopicName_fav used for News topic names
        List<String> nUrl; //newsTopicUrl_fav used for News topic URLs
        List<String> nTitle; //Same as "nCat", used as the type
        List<String> nSection; //List filled with empty strings, one per topic


        nCat = storageUtil.getListString("newsCategoryName_fav");
        nTopics = storageUtil.getListString("newsTopicName_fav");
        nUrl = storageUtil.getListString("newsTopicUrl_fav");
        nTitle = storageUtil.getListString("newsCategoryName_fav");

        // One empty section entry per news topic
        nSection = new ArrayList<String>(Collections.nCopies(nTopics.size(), ""));

        // GET Calculators fav
        List<String> cCat; //calculatorsCategoryName_fav used for Calculators category names
        List<String> cTopics; //calculatorsTopicName_fav used for Calculators topic names
        List<String> cUrl; //calculatorsTopicUrl_fav used for Calculators topic URLs
        List<String> cTitle; //Same as "cCat", used as the type
        List<String> cSection; //List filled with empty strings, one per topic


        cCat = storageUtil.getListString("calculatorsCategoryName_fav");
        cTopics = storageUtil.getListString("calculatorsTopicName_fav");
        cUrl = storageUtil.getListString("calculatorsTopicUrl_fav");
        cTitle = storageUtil.getListString("calculatorsCategoryName_fav");

        // One empty section entry per calculator topic
        cSection = new ArrayList<String>(Collections.nCopies(cTopics.size(), ""));



        /************************* HOME SCREEN FAVORITES FROM SHARED PREFS ****************************/
        List<String> favUrlList = storageUtil.getListString("favHomeScreenUrl");
        // Saved home-screen favorites fill the front of each list, and the per-type favorites are
        // appended after them.
        List<String> favCategoryList = storageUtil.getListString("favHomeScreenCategory");
        List<String> favTopicsList = storageUtil.getListString("favHomeScreenTopics");
        List<String> favSectionList = storageUtil.getListString("favHomeScreenSection");
        List<String> favTypeList = storageUtil.getListString("favHomeScreenType");

        /************** ADD FAVORITES HERE ******************/

        // Append the reversed topic names of every type
        Collections.reverse(mTopics);
        Collections.reverse(vTopics);
        Collections.reverse(cTopics);
        Collections.reverse(rTopics);
        Collections.reverse(nTopics);

        // Each type is reversed before appending, so stored [A, B, C] is shown as C, B, A. All
        // five blocks must append the types in the same order (medical, videos, calculators,
        // resources, news), or topics get paired with another row's URL, section, category or
        // type.
        favTopicsList.addAll(mTopics);
        favTopicsList.addAll(vTopics);
        favTopicsList.addAll(cTopics);
        favTopicsList.addAll(rTopics);
        favTopicsList.addAll(nTopics);

        // Append the reversed sections of every type
        Collections.reverse(mSection);
        Collections.reverse(vSection);
        Collections.reverse(cSection);
        Collections.reverse(rSection);
        Collections.reverse(nSection);

        favSectionList.addAll(mSection);
        favSectionList.addAll(vSection);
        favSectionList.addAll(cSection);
        favSectionList.addAll(rSection);
        favSectionList.addAll(nSection);

        // Append the reversed category names of every type
        Collections.reverse(mCat);
        Collections.reverse(vCat);
        Collections.reverse(cCat);
        Collections.reverse(rCat);
        Collections.reverse(nCat);

        favCategoryList.addAll(mCat);
        favCategoryList.addAll(vCat);
        favCategoryList.addAll(cCat);
        favCategoryList.addAll(rCat);
        favCategoryList.addAll(nCat);

        // Append the reversed URLs of every type
        Collections.reverse(mUrl);
        Collections.reverse(vUrl);
        Collections.reverse(cUrl);
        Collections.reverse(rUrl);
        Collections.reverse(nUrl);

        favUrlList.addAll(mUrl);
        favUrlList.addAll(vUrl);
        favUrlList.addAll(cUrl);
        favUrlList.addAll(rUrl);
        favUrlList.addAll(nUrl);

        // Append the reversed types of every type
        Collections.reverse(mTitle);
        Collections.reverse(vTitle);
        Collections.reverse(cTitle);
        Collections.reverse(rTitle);
        Collections.reverse(nTitle);

        favTypeList.addAll(mTitle);
        favTypeList.addAll(vTitle);
        favTypeList.addAll(cTitle);
        favTypeList.addAll(rTitle);
        favTypeList.addAll(nTitle);


        // Leave out the topics saved as "Favorite2" and "Favorite3"

        Favorite1Items firstFav;
        // Matching is by topic name only, and only the first row with that name is removed.
        firstFav = (Favorite1Items) storageUtil.getObject("Favorite2", Favorite1Items.class);
        if(firstFav!=null)
            if (firstFav.getName() != null)
                if (favTopicsList.contains(firstFav.getName())) {
                    // The contains check keeps index from being -1. Since index is an int,
                    // remove(int) drops by position, and the same position is removed from all
                    // five lists so they stay aligned. A list shorter than favTopicsList throws
                    // IndexOutOfBoundsException here.
                    int index = favTopicsList.indexOf(firstFav.getName());
                    favTopicsList.remove(index);
                    favUrlList.remove(index);
                    favSectionList.remove(index);
                    favCategoryList.remove(index);
                    favTypeList.remove(index);
                }

        Favorite1Items secondFav;
        // This lookup runs after the first removal, so indexOf already sees the shifted positions.
        secondFav = (Favorite1Items) storageUtil.getObject("Favorite3", Favorite1Items.class);
        if(secondFav!=null)
            if (secondFav.getName() != null)
                if (favTopicsList.contains(secondFav.getName())) {
                    int index = favTopicsList.indexOf(secondFav.getName());
                    favTopicsList.remove(index);
                    favUrlList.remove(index);
                    favSectionList.remove(index);
                    favCategoryList.remove(index);
                    favTypeList.remove(index);
                }


        // When nothing is left, no adapter is set and the empty-favorites page is shown instead.
        if (!favTopicsList.isEmpty()) {
            HomeFavoriteAdapter adapter = new HomeFavoriteAdapter(getActivity(), favTopicsList, favUrlList, favSectionList, favCategoryList, favTypeList);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }else {
            mNoFavoritesPage.setVisibility(View.VISIBLE);
        }

        mCommonBottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Go back to last Fragment
                int i = getFragmentManager().getBackStackEntryCount();
                // With an empty back stack the tap does nothing.
                if (i > 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        return view;
    }

    /**
     * Sets the toolbar title on attach. If the activity has no such TextView, the exception is
     * printed and attaching carries on.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            TextView toolbarTitle = activity.findViewById(R.id.toolbartext);
            toolbarTitle.setClickable(false);
            toolbarTitle.setText(R.string.list_favorites);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resizes the texts under the view field, so it only reaches them after onCreateView has
     * assigned it.
     */
    @Override
    public void updateTextSize() {
        new TextViewUiHandler().updateTextViewSizes(view);
    }
}
