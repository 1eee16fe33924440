/*
 * Shows the user's saved resource favorites, or an empty-state panel when there are none. It reads
 * three stored lists, passes them together to an adapter, and attaches the adapter to a
 * RecyclerView that takes drag and swipe gestures. The forward button uses the public static
 * bundle to pick which resource detail screen to open again. If that bundle is null and About was
 * tapped, it opens About instead. onAttach saves the toolbar title before onResume replaces it,
 * and onDetach sets a title from that saved text, an "AboutClicked" flag and the stored "Home"
 * value.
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
import com.mivonia.professionalChinese.ui.favorites.adapter.CommonWebView;
import com.mivonia.professionalChinese.ui.favorites.adapter.FavoriteResourcesAdapter;
import com.mivonia.professionalChinese.ui.helper.SimpleItemTouchHelperCallback;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.resources.LabValuesDetailFragment;
import com.mivonia.professionalChinese.ui.resources.QuizzesQuestionFragment;
import com.mivonia.professionalChinese.ui.resources.ResourceAudioDetailFragment;
import com.mivonia.professionalChinese.ui.resources.ResourceImageDetail;
import com.mivonia.professionalChinese.ui.resources.ResourceTableDetail;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.util.List;

/**
 * View Controller for Resources Favorites screen
 * Opens detail screen for resource favorite item
 * Displays entire resource favorite list
 */
public class FavResourcesFragment extends BaseFragment implements TextSizeChange{
    private View mRootView;
    /**
     * Static, so one value is shared by every instance and outlives any single view; when it is
     * non-null the forward button is shown and its "next" key picks the detail screen. This class
     * only reads or clears it.
     */
    public static Bundle bundle;
    /**
     * Toolbar text captured in onAttach, before onResume sets this screen's own title; onDetach
     * compares it to decide what title to restore.
     */
    private String favResParentTitle = "";
    public ImageView ivBmNext;
    private TextView favResTextView;
    private StorageUtil mStore;
    /**
     * Stays empty until the About icon is tapped, then holds "AboutHomeFragment", which turns on
     * the forward button's About branch when the static bundle is null.
     */
    private String nextFragment="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout has both a list container and an empty-state container; only one is made
        // visible below.
        mRootView = inflater.inflate(R.layout.fragment_fav_medicaltopics, container, false);

        //widgets
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView ivLcAbout = mRootView.findViewById(R.id.mIvLcAbout);

        favResTextView = getActivity().findViewById(R.id.toolbartext);
        // Must run after mRootView is assigned, because updateTextSize works on the root view.
        updateTextSize();

        ivLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A local Bundle that hides the static field of the same name inside this
                // listener.
                Bundle bundle = new Bundle();
                // The old value is stored before it is overwritten, so the first tap passes "" and
                // every later tap passes "AboutHomeFragment".
                bundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                // Clearing the shared bundle makes the forward button take the About branch
                // instead of reopening an older detail target.
                FavResourcesFragment.bundle = null;
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
                // Shown so that after coming back from About the user can go forward to it again.
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        try {
            // Every store read in this class goes through mStore, so this lookup has to happen
            // before the list reads below and before onDetach.
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

        }catch (Exception ex){
            ex.printStackTrace();
        }

        // update resource image....
        ImageView imResImg = mRootView.findViewById(R.id.mImResImg);
        // Sets the resource-specific picture in the shared layout.
        imResImg.setImageResource(R.drawable.icon_folder_resources_gray_96dp);

        // set data
        List<String> resCateNameList = mStore.getListString("resourceCategoryName_fav");
        List<String> resTopicNameList = mStore.getListString("resourceTopicName_fav");
        List<String> resTopicUrlList = mStore.getListString("resourceTopicUrl_fav");

        // Publishes the number of saved resource topics in a static field on HomeActivity, for
        // example 3 when three topic names are stored.
        HomeActivity.count = resTopicNameList.size();

        // A size of zero skips building the adapter and goes straight to the empty-state panel.
        if (resTopicNameList.size() != 0) {
            try {
                FavoriteResourcesAdapter mResourcesAdapter = new FavoriteResourcesAdapter(getActivity(), this,
                        resTopicNameList, resTopicUrlList, resCateNameList, false,
                        getActivity().getSupportFragmentManager());

                RecyclerView mRecyclerView = mRootView.findViewById(R.id.listview);
                // ItemTouchHelper passes drag and swipe gestures to this callback, which is built
                // around the same adapter that shows the rows.
                SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(
                        mResourcesAdapter);
                ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
                touchHelper.attachToRecyclerView(mRecyclerView);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                // Same id as the RecyclerView above, so this is the same view; the adapter is
                // attached after the layout manager is set.
                RecyclerView mResourcesAdapterView = mRootView.findViewById(R.id.listview);
                mResourcesAdapterView.setAdapter(mResourcesAdapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Empty case: hide the list container and show the empty-favorites container instead.
            LinearLayout listViewFav = mRootView.findViewById(R.id.Listview_fav);
            listViewFav.setVisibility(View.GONE);
            LinearLayout favvideoList = mRootView.findViewById(R.id.mLFavList);
            favvideoList.setVisibility(View.VISIBLE);
        }

        // The forward arrow appears on creation only when a detail target is waiting in the static
        // bundle.
        if( bundle != null ) {
                ivBmNext.setVisibility( View.VISIBLE);
        }

        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bundle != null) {
                    // The "next" value chooses the detail screen; a value that matches no case
                    // falls to default and nothing opens.
                    String sResourceContentName = bundle.getString("next");

                    // Writes into the shared static bundle itself, so this key stays in it for
                    // later taps and is passed to whichever detail fragment is opened.
                    bundle.putString("favorite_page", "favoriteResourceFragment");

                    // Switching on a null String throws NullPointerException, so a bundle without
                    // "next" is skipped here.
                    if(null != sResourceContentName) {
                        switch (sResourceContentName) {
                            case "Normal Lab Values":
                                LabValuesDetailFragment mlabValues = new LabValuesDetailFragment();
                                mlabValues.setArguments(bundle);
                                try{
                                    addFragment(mlabValues, null, "favoriteResourceFragment");
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                                break;

                            case "Tables":
                                ResourceTableDetail mTables = new ResourceTableDetail();
                                mTables.setArguments(bundle);
                                addFragment(mTables, null, "favoriteResourceFragment");
                                break;

                            case "ResourceImageDetail":
                                ResourceImageDetail mImages = new ResourceImageDetail();
                                mImages.setArguments(bundle);
                                addFragment(mImages, null,"favoriteResourceFragment");
                                break;

                            // "Abbreviations" and "Conversion Tables" both open CommonWebView with
                            // the same bundle; they differ only in the name given to addFragment.
                            case "Abbreviations":
                                CommonWebView mAbbrevationsFragment = new CommonWebView();
                                mAbbrevationsFragment.setArguments(bundle);
                                try{
                                    addFragment(mAbbrevationsFragment, "AbbrevationsFragment", "favoriteResourceFragment");
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                                break;

                            case "Conversion Tables":
                                CommonWebView mConversionTable = new CommonWebView();
                                mConversionTable.setArguments(bundle);
                                try{
                                    addFragment(mConversionTable, null, "favoriteResourceFragment");
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }

                                break;

                            case "Audios":
                                try {
                                    ResourceAudioDetailFragment mResourceAudioDetailFragment = new ResourceAudioDetailFragment();
                                    mResourceAudioDetailFragment.setArguments(bundle);
                                    addFragment(mResourceAudioDetailFragment, null, "favoriteResourceFragment");
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                                break;

                            case "QuizzesCaseStudies":
                                QuizzesQuestionFragment mQuizzesQuestionFragment = new QuizzesQuestionFragment();
                                mQuizzesQuestionFragment.setArguments(bundle);
                                addFragment(mQuizzesQuestionFragment, "QuizzesQuestionFragment", "favoriteResourceFragment");
                                break;

                            case "FavoriteMedicalWebViewFragment":
                                FavoriteMedicalWebViewFragment mWebViewFragment = new FavoriteMedicalWebViewFragment();
                                mWebViewFragment.setArguments(bundle);
                                addFragment(mWebViewFragment, "FavoriteMedicalWebViewFragment", "favoriteResourceFragment");
                                break;

                            default:
                                break;
                        }
                    }
                } else if(nextFragment.equals("AboutHomeFragment")){
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(bundle);
                    addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
                }
            }
        });

        // Go to the previous fragment
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty back stack the tap does nothing; otherwise it hands off to the
                // activity's back handling.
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            favResTextView = activity.findViewById(R.id.toolbartext);
            // get title of parent fragment
            favResParentTitle = favResTextView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try{
            // The flag is read and reset to false right away, so it affects only one detach.
            boolean aboutClicked = mStore.getBoolean("AboutClicked");
            if(aboutClicked){
                mStore.setBoolean("AboutClicked", false);
                // Coming from About with a parent title of Favourites gives the resource-favorites
                // title. Any other parent title is put back as it was.
                if(favResParentTitle.equalsIgnoreCase(getString(R.string.favourites))){
                    setAppBarText(getString(R.string.resources_fav));
                }else{
                    setAppBarText(favResParentTitle);
                }
            }

            else if ( favResParentTitle.equalsIgnoreCase("") ||favResParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))){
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
                    }
                    else{
                        setAppBarText(getString(R.string.favourites));
                    }
                }


            else{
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
                    }
                    else{
                        setAppBarText(getString(R.string.favourites));
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

    @Override
    public void onResume() {
        super.onResume();
        try{
            favResTextView = getActivity().findViewById(R.id.toolbartext);
            //set text view value
            setAppBarText(R.string.resources_fav);
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void updateTextSize(){
        TextViewUiHandler textViewUiHandler = new TextViewUiHandler();
        textViewUiHandler.updateTextViewSizes(mRootView);
    }
}
