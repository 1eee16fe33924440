/*
 * Shows the user's favorite calculators, read from StorageUtil as three string lists (category,
 * topic name, topic URL), in a RecyclerView whose adapter also receives touch gestures through an
 * ItemTouchHelper; with no favorites it shows an empty-state layout instead. Bottom arrows
 * navigate: previous uses the activity's back handling, about adds an AboutHomeFragment, and next
 * reopens either a CalculatorWebViewFragment from the static bundle or the About page once it has
 * been visited. The toolbar title is captured in onAttach, set to the favorite-calculators title
 * in onResume, and restored in onDetach from the captured title, the AboutClicked flag and the
 * stored Home section.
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
import com.mivonia.professionalChinese.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalChinese.ui.favorites.adapter.FavoriteCalculatorsAdapter;
import com.mivonia.professionalChinese.ui.helper.SimpleItemTouchHelperCallback;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.util.List;

public class FavCalculatorsFragment extends BaseFragment implements TextSizeChange {
    /**
     * Static, so it outlives this instance; when non-null it makes the next arrow visible and
     * supplies the CalculatorWebViewFragment arguments, and the About click clears it.
     */
    public static Bundle bundle;
    private StorageUtil mStore;
    private TextView favCalcTextView;
    /**
     * Toolbar text captured in onAttach, before onResume replaces it, so onDetach can restore the
     * title of the screen underneath.
     */
    private String favCalcParentTitle = "";
    private View mRootView;
    /**
     * Becomes visible when a static bundle exists or once the About page has been opened from
     * here.
     */
    public ImageView ivBmNext;
    //Fragment the next arrow opens once the about page has been visited
    private String nextFragment = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_fav_medicaltopics, container, false);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView lcAbout = mRootView.findViewById(R.id.mIvLcAbout);
        favCalcTextView = getActivity().findViewById(R.id.toolbartext);
        // Must come after the inflate above, because it hands mRootView to TextViewUiHandler and
        // would pass null if called earlier.
        updateTextSize();
        lcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Adding bundle to about fragment
                Bundle bundle = new Bundle();
                // The About page receives the value from before this click: "" on the first visit
                // and "AboutHomeFragment" after that. Only then is the field switched.
                bundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";

                // Clearing the shared bundle makes the next arrow reopen About instead of a
                // calculator page.
                FavCalculatorsFragment.bundle = null;
                AboutHomeFragment fragment = new AboutHomeFragment();
                fragment.setArguments(bundle);
                addFragment(fragment, "AboutHomeFragment", "homeFragment1");
                //Making next button visible for next arrow
                ivBmNext.setVisibility(View.VISIBLE);

            }
        });

        try {
            mStore = StorageUtil
                    .getInstance(getActivity().getApplicationContext());

        } catch (Exception e) {

            e.printStackTrace();
        }

        ImageView imageView = mRootView.findViewById(R.id.mImResImg);
        imageView.setImageResource(R.drawable.icon_folder_calculator_gray_96dp);

        // The three lists are read under separate keys and handed to the adapter side by side.
        // Only topicName's size decides whether the list or the empty message shows.
        final List<String> categoryNames = mStore.getListString("calculatorsCategoryName_fav");
        final List<String> topicName = mStore.getListString("calculatorsTopicName_fav");
        final List<String> topicUrl = mStore.getListString("calculatorsTopicUrl_fav");
        // Publishes the favorite count on HomeActivity's static field: 3 saved calculators set it
        // to 3, and an empty store sets 0.
        HomeActivity.count = topicName.size();

        if (topicName.size() != 0) {

            try {

                FavoriteCalculatorsAdapter adapterMedical = new FavoriteCalculatorsAdapter(getActivity(), this, topicName, topicUrl, categoryNames, false, getActivity().getSupportFragmentManager());


                //dynamic list
                RecyclerView recyclerView = mRootView.findViewById(R.id.listview);
                // The callback wraps the adapter, so gestures caught by ItemTouchHelper are
                // reported to it; it is attached to the same RecyclerView that receives that
                // adapter.
                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapterMedical);
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
                itemTouchHelper.attachToRecyclerView(recyclerView);

                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(adapterMedical);

            } catch (Exception e) {

                e.printStackTrace();
            }

        } else {

            // Empty state: hides the list container and shows the no-favorites message in its
            // place.
            LinearLayout linearLayout = mRootView.findViewById(R.id.Listview_fav);
            linearLayout.setVisibility(View.GONE);
            LinearLayout linearLayoutFavEmpyMsg = mRootView.findViewById(R.id.mLFavList);
            linearLayoutFavEmpyMsg.setVisibility(View.VISIBLE);
        }
        // A bundle kept from an earlier calculator page keeps the next arrow visible even on a
        // freshly created view.
        if (bundle != null) {
            ivBmNext.setVisibility(View.VISIBLE);
        }
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static bundle takes priority; nextFragment is checked only when no
                // calculator page is pending.
                if (bundle != null) {
                    CalculatorWebViewFragment fragment = new CalculatorWebViewFragment();
                    fragment.setArguments(bundle);
                    addFragment(fragment, null, "favoriteCalculatorFragment");

                } else if (nextFragment.equals("AboutHomeFragment")) {
                    //Adding bundle to abouthome Fragment
                    Bundle bundle = new Bundle();
                    // This branch runs only after the About click has set the field, so About
                    // always receives "AboutHomeFragment" here.
                    bundle.putString("nextFragment", nextFragment);
                    //creating new object of abouthome
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(bundle);
                    addFragment(aboutHomeFragment, "AboutHomeFragment", "favoriteCalculatorFragment");

                }
            }
        });
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Delegates to the activity's back handling, so the previous arrow acts like
                    // the system back button.
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        return mRootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Read during attach, before onResume sets this fragment's own title, so it holds the
            // title of the screen this fragment covers.
            favCalcTextView = getActivity().findViewById(R.id.toolbartext);
            favCalcParentTitle = favCalcTextView.getText().toString();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Records this fragment's tag on HomeActivity's static field as the fragment leaves.
            HomeActivity.nextFragment = getTag();
            //Returning from the About page restores the previous title
            if (mStore.getBoolean("AboutClicked")) {
                // Resetting the flag limits it to a single detach. A captured title equal to the
                // generic favourites title becomes the calculator-favourites title, and any other
                // captured title is restored as it was.
                mStore.setBoolean("AboutClicked", false);
                if (favCalcParentTitle.equalsIgnoreCase(getString(R.string.favourites))) {
                    setAppBarText(getString(R.string.calculators_fav));
                } else {
                    setAppBarText(favCalcParentTitle);
                }
            } else if (favCalcParentTitle.equalsIgnoreCase("")
                    || favCalcParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                // The captured title is empty or the About title, so the stored Home section picks
                // the title instead: "FAQ" gives the faq string, and an unknown value falls back
                // to the favourites title.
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

            } else {

                // Same key-to-title mapping as the branch above in a different order. The keys are
                // distinct, so each stored value yields the same title either way.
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
                } else {
                    setAppBarText(getString(R.string.favourites));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {

            favCalcTextView = getActivity().findViewById(R.id.toolbartext);
            // Sets the favorite-calculators title on every resume, including a return from a
            // fragment that was added on top.
            setAppBarText(R.string.calculators_fav);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void updateTextSize() {
        TextViewUiHandler textViewUiHandler = new TextViewUiHandler();
        textViewUiHandler.updateTextViewSizes(mRootView);
    }
}
