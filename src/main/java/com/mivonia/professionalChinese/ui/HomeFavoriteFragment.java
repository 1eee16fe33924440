/*
 * Builds one combined favourites list from the stored home-screen lists plus the per-category
 * favourite lists for medical topics, videos, calculators, resources and news. Five parallel
 * columns (topic, URL, section, category and type) are built so that row i of each column
 * describes the same favourite. Entries matching the stored "Favorite2" or "Favorite3" names are
 * then dropped. The result goes to HomeFavoriteAdapter, or a placeholder is shown when nothing
 * remains, and the bottom bar acts as a back button.
 */
package com.mivonia.professionalChinese.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.adapter.HomeFavoriteAdapter;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeFavoriteFragment extends Fragment {

    public HomeFavoriteFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_favorite_list, container,
                false);
        ListView favList = (ListView) view.findViewById(R.id.lvFavList);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.mCommonBottomBar);
        StorageUtil mStore = StorageUtil.getInstance(getActivity().getApplicationContext());


        LinearLayout nofavlist = (LinearLayout) view.findViewById(R.id.mNoFavoritesPage);



        List<String> resourceTopics = mStore.getListString("resourceTopicName_fav");
        List<String> resourceUrl = mStore.getListString("resourceTopicUrl_fav");
        List<String> resCategories = mStore.getListString("resourceCategoryName_fav");
        // Resources store no type or section, so one copy of the resources label and one empty
        // section are made per topic. For example, three resource topics give three labels and
        // three "" entries.
        List<String> resType = new ArrayList<>(Collections.nCopies(resourceTopics.size(), getString(R.string.resources)));
        List<String> resFav = new ArrayList<>(Collections.nCopies(resourceTopics.size(), ""));


        List<String> medTopics = mStore.getListString("medicalTopicName_fav");
        List<String> medUrl = mStore.getListString("medicalTopicUrl_fav");
        List<String> medChapterNames = mStore.getListString("medicalChapterName_fav");
        List<String> medSectionNames = mStore.getListString("medicalSectionName_fav");
        // Medical topics get a fixed type label, one per topic, in the same way.
        List<String> medType = new ArrayList<>(Collections.nCopies(medTopics.size(), getString(R.string.medical_topics)));

        List<String> videosCategories = mStore.getListString("videosCategoryName_fav");
        List<String> videosTopics = mStore.getListString("videosTopicName_fav");
        List<String> videosUrl = mStore.getListString("videosTopicUrl_fav");
        // For videos, and likewise for news and calculators, the type column is read from the same
        // category key as the category column.
        List<String> videosType = mStore.getListString("videosCategoryName_fav");
        List<String> videosFav = new ArrayList<>(Collections.nCopies(videosTopics.size(), ""));


        List<String> newsCategories = mStore.getListString("newsCategoryName_fav");
        List<String> newsTopics = mStore.getListString("newsTopicName_fav");
        List<String> newsUrl = mStore.getListString("newsTopicUrl_fav");
        List<String> newsType = mStore.getListString("newsCategoryName_fav");
        List<String> newsFav = new ArrayList<>(Collections.nCopies(newsTopics.size(), ""));

        List<String> calculatorsCategories = mStore.getListString("calculatorsCategoryName_fav");
        List<String> calculatorsTopics = mStore.getListString("calculatorsTopicName_fav");
        List<String> calculatorsUrl = mStore.getListString("calculatorsTopicUrl_fav");
        List<String> calculatorsType = mStore.getListString("calculatorsCategoryName_fav");
        List<String> calculatorsFav = new ArrayList<>(Collections.nCopies(calculatorsTopics.size(), ""));

        List<String> homeScreenUrl = mStore.getListString("favHomeScreenUrl");
        List<String> homeScreenCategory = mStore.getListString("favHomeScreenCategory");
        List<String> homeScreenTopics = mStore.getListString("favHomeScreenTopics");
        List<String> homeScreenSection = mStore.getListString("favHomeScreenSection");
        List<String> homeScreenType = mStore.getListString("favHomeScreenType");


        // Each category is reversed so its last-stored item comes first, then appended after the
        // home-screen entries. Every column is appended in the same category order, which keeps
        // rows aligned only if each category's stored lists have equal lengths. For example, one
        // home entry h, medical topics A and B, and video V give the topics [h, B, A, V].
        Collections.reverse(medTopics);
        Collections.reverse(videosTopics);
        Collections.reverse(calculatorsTopics);
        Collections.reverse(resourceTopics);
        Collections.reverse(newsTopics);

        homeScreenTopics.addAll(medTopics);
        homeScreenTopics.addAll(videosTopics);
        homeScreenTopics.addAll(calculatorsTopics);
        homeScreenTopics.addAll(resourceTopics);
        homeScreenTopics.addAll(newsTopics);

        Collections.reverse(medSectionNames);
        Collections.reverse(videosFav);
        Collections.reverse(calculatorsFav);
        Collections.reverse(resFav);
        Collections.reverse(newsFav);

        homeScreenSection.addAll(medSectionNames);
        homeScreenSection.addAll(videosFav);
        homeScreenSection.addAll(calculatorsFav);
        homeScreenSection.addAll(resFav);
        homeScreenSection.addAll(newsFav);


        Collections.reverse(medChapterNames);
        Collections.reverse(videosCategories);
        Collections.reverse(calculatorsCategories);
        Collections.reverse(resCategories);
        Collections.reverse(newsCategories);

        homeScreenCategory.addAll(medChapterNames);
        homeScreenCategory.addAll(videosCategories);
        homeScreenCategory.addAll(calculatorsCategories);
        homeScreenCategory.addAll(resCategories);
        homeScreenCategory.addAll(newsCategories);

        Collections.reverse(medUrl);
        Collections.reverse(videosUrl);
        Collections.reverse(calculatorsUrl);
        Collections.reverse(resourceUrl);
        Collections.reverse(newsUrl);

        homeScreenUrl.addAll(medUrl);
        homeScreenUrl.addAll(videosUrl);
        homeScreenUrl.addAll(calculatorsUrl);
        homeScreenUrl.addAll(resourceUrl);
        homeScreenUrl.addAll(newsUrl);


        Collections.reverse(medType);
        Collections.reverse(videosType);
        Collections.reverse(calculatorsType);
        Collections.reverse(resType);
        Collections.reverse(newsType);

        homeScreenType.addAll(medType);
        homeScreenType.addAll(videosType);
        homeScreenType.addAll(calculatorsType);
        homeScreenType.addAll(resType);
        homeScreenType.addAll(newsType);

        // Only the first row whose topic equals the stored name is removed. It is removed at the
        // same index from all five columns, so the rows stay aligned.
        Favorite1Items mFav2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
        if(mFav2!= null && mFav2.getName()!= null ){
            if(homeScreenTopics.contains(mFav2.getName())) {
                int position = homeScreenTopics.indexOf(mFav2.getName());
                homeScreenTopics.remove(position);
                homeScreenUrl.remove(position);
                homeScreenSection.remove(position);
                homeScreenCategory.remove(position);
                homeScreenType.remove(position);
            }
        }

        Favorite1Items mFav3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
        if(mFav3!= null && mFav3.getName()!= null ){
            if(homeScreenTopics.contains(mFav3.getName())) {
                int position = homeScreenTopics.indexOf(mFav3.getName());
                homeScreenTopics.remove(position);
                homeScreenUrl.remove(position);
                homeScreenSection.remove(position);
                homeScreenCategory.remove(position);
                homeScreenType.remove(position);
            }
        }

        // The adapter is created only when at least one row remains; otherwise the no-favourites
        // layout is made visible and the list has no adapter.
        if(!homeScreenTopics.isEmpty()) {
            HomeFavoriteAdapter mAdapter = new HomeFavoriteAdapter(getActivity(), homeScreenTopics, homeScreenUrl, homeScreenSection, homeScreenCategory,homeScreenType);
            favList.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
       else{

            nofavlist.setVisibility(View.VISIBLE);
        }

        // The bottom bar pops the back stack, and does nothing when the stack is empty.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity has no toolbar text view, the null result throws on the next line
            // and the title is left unchanged.
            TextView toolbartitle = (TextView) activity.findViewById(R.id.toolbartext);
            toolbartitle.setClickable(false);
            toolbartitle.setText(R.string.list_favorites);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


}
