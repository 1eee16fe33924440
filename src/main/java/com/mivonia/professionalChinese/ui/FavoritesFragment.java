/*
 * Builds the favourites hub: a draggable shortcut list, five category tiles with counts, and
 * next/previous arrows for moving between screens. The counts and shortcuts are read from
 * StorageUtil string lists when the view is built. Tapping a tile or the about icon adds a screen
 * above this one and records where it went in the static fields. The next arrow later replays that
 * destination, preferring a saved detail bundle over the recorded tags. The previous arrow clears
 * that state and pops the back stack, while onAttach and onDetach save and restore the toolbar
 * title around this screen.
 */
package com.mivonia.professionalChinese.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.adapter.RecyclerListAdapter;
import com.mivonia.professionalChinese.adapter.helper.OnStartDragListener;
import com.mivonia.professionalChinese.adapter.helper.SimpleItemTouchHelperCallback;
import com.mivonia.professionalChinese.common.CommonWebView;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.util.List;

/**
 * Implements OnStartDragListener so the shortcut list can ask this fragment to start a drag
 * through its ItemTouchHelper.
 */
public class FavoritesFragment extends Fragment implements OnStartDragListener {

    private RecyclerListAdapter adapter;
    private ItemTouchHelper mItemTouchHelper;
    private StorageUtil mStore;
    private TextView textView;
    /**
     * nextFragment is the tag the next arrow may reopen: it is read from the arguments, set to
     * "AboutHomeFragment" by the about icon and emptied by the previous arrow. nextFragment1 is
     * the tag of the last category tile tapped. parentTitle is the toolbar text saved in onAttach.
     * All three are public static, so they outlive any one instance of this fragment.
     */
    public static String nextFragment = "", parentTitle = "", nextFragment1 = "";
    public ImageView ivBmNext, ivBmPrevious, mpin, mIvLcAbout;
    /**
     * Arguments for the detail screen the next arrow reopens; its "fragmentName" string picks the
     * screen type. Tile taps, the about icon and the previous arrow set it to null, which makes
     * the next arrow fall back to the tag-based branch.
     */
    public static Bundle nextBundle;



    public FavoritesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Relies on mItemTouchHelper, which is only assigned once onCreateView has built the list.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorites_fragment, container, false);

        RecyclerView recyclerListView = (RecyclerView) view.findViewById(R.id.content);
        ivBmNext = (ImageView) view.findViewById(R.id.mIvBmbNext);
        ivBmPrevious = (ImageView) view.findViewById(R.id.mIvBmbPrevious);
        mIvLcAbout = (ImageView) view.findViewById(R.id.mIvLcAbout);

        mIvLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any saved detail bundle so the next arrow will follow the tag path rather
                // than reopening an old detail screen.
                nextBundle = null;
                ivBmNext.setVisibility(View.VISIBLE);
                final String Home1 = "AboutHomeFragment";
                Bundle args = new Bundle();
                // The previous nextFragment is stored in the arguments before being overwritten on
                // the next line, so AboutHomeFragment receives the earlier tag, not its own.
                args.putString("nextFragment", nextFragment);
                nextFragment = Home1;
                AboutHomeFragment fragobj = new AboutHomeFragment();
                fragobj.setArguments(args);
                // add rather than replace keeps this fragment alive underneath; this transaction
                // uses the back stack name "homeFragment1", while the tiles use "favorites".
                getFragmentManager().beginTransaction().add(R.id.container_fragment, fragobj, Home1).addToBackStack("homeFragment1").commit();
                ivBmNext.setVisibility(View.VISIBLE);

            }
        });

        Bundle bundle = getArguments();
        // Needs arguments to be set. A missing "nextFragment" key gives null, which the visibility
        // check further down treats the same as an empty string.
        nextFragment = bundle.getString("nextFragment");


        try {
            recyclerListView.setLayoutManager(new LinearLayoutManager(getActivity()));

            adapter = new RecyclerListAdapter(getActivity(), this, this);

            // The touch helper is attached to the same RecyclerView the adapter fills, so drags
            // started in onStartDrag act on these rows.
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(recyclerListView);
            recyclerListView.setAdapter(adapter);

            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

        }
         catch (Exception e) {
            e.printStackTrace();
        }

        final List<String> shortcuts = mStore.getListString("medicalTopicName_shortcuts");
        // Publishes the number of stored shortcuts through the static HomeActivity.count.
        HomeActivity.count = shortcuts.size();
        RelativeLayout medicaltopicsRL = (RelativeLayout) view.findViewById(R.id.relativelayout1);
        RelativeLayout CalculatorsRL = (RelativeLayout) view.findViewById(R.id.mRlCalculators);
        RelativeLayout ResourcesRL = (RelativeLayout) view.findViewById(R.id.mRlresources);
        RelativeLayout NewsRL = (RelativeLayout) view.findViewById(R.id.mRlnews);
        RelativeLayout VideosRL = (RelativeLayout) view.findViewById(R.id.mRlVideos);

        try {
            // Each tile follows the same steps: record the opened fragment's tag in nextFragment1,
            // clear nextBundle, show the next arrow, and add the category screen above this one
            // under back stack name "favorites". Tiles do not change nextFragment, so whether the
            // next arrow works later still depends on that field.
            medicaltopicsRL.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    nextFragment1 = "FavMedicalTopicFragment";
                    nextBundle = null;
                    ivBmNext.setVisibility(View.VISIBLE);
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    FavMedicaltopicsFragment favMedTopicsFragment = new FavMedicaltopicsFragment();
                    ft.add(R.id.container_fragment, favMedTopicsFragment, "FavMedicalTopicFragment").addToBackStack("favorites").commit();
                    // Only this tile refreshes the shortcut adapter after opening its screen.
                    adapter.notifyDataSetChanged();

                }
            });
            ResourcesRL.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    nextFragment1 = "FavResourcesFragment";
                    nextBundle = null;
                    ivBmNext.setVisibility(View.VISIBLE);
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    FavResourcesFragment favResourcesFragment = new FavResourcesFragment();
                    ft.add(R.id.container_fragment, favResourcesFragment, "FavResourcesFragment").addToBackStack("favorites").commit();


                }
            });

            CalculatorsRL.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    nextFragment1 = "FavCalculatorsFragment";
                    nextBundle = null;
                    ivBmNext.setVisibility(View.VISIBLE);

                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    FavCalculatorsFragment favCalculatorsFragment = new FavCalculatorsFragment();
                    ft.add(R.id.container_fragment, favCalculatorsFragment, "FavCalculatorsFragment").addToBackStack("favorites").commit();
                }
            });


            NewsRL.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    nextFragment1 = "FavNewsFragment";
                    nextBundle = null;
                    ivBmNext.setVisibility(View.VISIBLE);
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    FavNewsFragment favNewsFragment = new FavNewsFragment();
                    ft.add(R.id.container_fragment, favNewsFragment, "FavNewsFragment").addToBackStack("favorites").commit();

                }
            });


            VideosRL.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    nextFragment1 = "FavVideosFragment";
                    ivBmNext.setVisibility(View.VISIBLE);
                    nextBundle = null;
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    FavVideosFragment favVideosFragment = new FavVideosFragment();
                    ft.add(R.id.container_fragment, favVideosFragment, "FavVideosFragment").addToBackStack("favorites").commit();

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView medicalTopicsCounter = (TextView) view.findViewById(R.id.medicaltopic_count);

        TextView resourceCounter = (TextView) view.findViewById(R.id.mResourceCounter);

        TextView calculatorCounter = (TextView) view.findViewById(R.id.mCalculatorscounter);

        TextView newsCounter = (TextView) view.findViewById(R.id.mNewsCounter);

        TextView videosCounter = (TextView) view.findViewById(R.id.mVideosCounter);

        // Each counter shows the size of its stored favourite-name list; for example, three names
        // saved under "newsTopicName_fav" make the news counter read "3".
        List<String> medTopics = mStore.getListString("medicalTopicName_fav");
        List<String> resourceTopics = mStore.getListString("resourceTopicName_fav");
        List<String> calculatorTopics = mStore.getListString("calculatorsTopicName_fav");
        List<String> newsTopics = mStore.getListString("newsTopicName_fav");
        List<String> videosTopics = mStore.getListString("videosTopicName_fav");

        medicalTopicsCounter.setText(String.valueOf(medTopics.size()));
        resourceCounter.setText(String.valueOf(resourceTopics.size()));
        calculatorCounter.setText(String.valueOf(calculatorTopics.size()));
        newsCounter.setText(String.valueOf(newsTopics.size()));
        videosCounter.setText(String.valueOf(videosTopics.size()));

        final List<String> mShortcuts = mStore.getListString("medicalTopicName_shortcuts");

        LinearLayout mLShortcutlist = (LinearLayout) view.findViewById(R.id.mLShortcutlist);


        // With no stored shortcuts, the placeholder layout is shown instead of the empty
        // RecyclerView.
        if (mShortcuts.size() == 0) {

            recyclerListView.setVisibility(View.GONE);
            mLShortcutlist.setVisibility(View.VISIBLE);

        } else {
            recyclerListView.setVisibility(View.VISIBLE);
            mLShortcutlist.setVisibility(View.GONE);
        }


        // When a detail bundle is saved, the next arrow is always shown. Otherwise it is shown
        // only if nextFragment equals one of eight known tags. For example, "FavNewsFragment"
        // shows it, while null, "" or any other tag hides it.
        if (nextBundle == null) {
            if (nextFragment == null || nextFragment.equals("")) {
                ivBmNext.setVisibility(View.GONE);
            } else
            if (nextFragment.equals("HomeFragment") || nextFragment.equals("FavMedicalTopicFragment") || nextFragment.equals("FavCalculatorsFragment")
                    || nextFragment.equals("FavResourcesFragment") || nextFragment.equals("FavVideosFragment") || nextFragment.equals("FavNewsFragment")
                    || nextFragment.equals("FavoriteFragment") || nextFragment.equals("AboutHomeFragment") ) {
                ivBmNext.setVisibility(View.VISIBLE);
            } else {
                ivBmNext.setVisibility(View.GONE);
            }
        } else
            ivBmNext.setVisibility(View.VISIBLE);

        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Detail path: the bundle's "fragmentName" is compared, in order, against string
                // resources to pick the screen type, and the same bundle becomes that screen's
                // arguments. Any name that matches no branch opens TopicsFragment, and a null name
                // opens nothing.
                if (nextBundle != null) {

                    ivBmNext.setVisibility(View.VISIBLE);
                    String fName = null;
                    fName = nextBundle.getString("fragmentName");
                    if (fName != null) {
                        // getString resolves the resource at tap time, so the comparison uses the
                        // labels of the current locale; figures and images share one detail
                        // screen.
                        if (fName.equals(getString(R.string.figures)) || fName.equals(getString(R.string.images))) {



                            ResourceImageDetail resourceImageFragment = new ResourceImageDetail();
                            resourceImageFragment.setArguments(nextBundle);
                            getFragmentManager().beginTransaction().add(R.id.container_fragment, resourceImageFragment).addToBackStack("favorites").commit();


                        } else if (fName.equals(getString(R.string.videos))) {

                            VideoPlayFragment videoFragment = new VideoPlayFragment();

                            videoFragment.setArguments(nextBundle);
                            getFragmentManager().beginTransaction().add(R.id.container_fragment, videoFragment).addToBackStack("favorites").commit();

                        } else if (fName.equals(getString(R.string.tables))) {



                            ResourceTableDetail resourceTableDetailFragment = new ResourceTableDetail();
                            resourceTableDetailFragment.setArguments(nextBundle);
                            getFragmentManager().beginTransaction().add(R.id.container_fragment, resourceTableDetailFragment).addToBackStack("favorites").commit();


                        } else if (fName.equals(getString(R.string.clinical_calculators))) {


                            CalculatorWebViewFragment calculatorWebViewFragment = new CalculatorWebViewFragment();
                            calculatorWebViewFragment.setArguments(nextBundle);

                            getFragmentManager().beginTransaction().add(R.id.container_fragment, calculatorWebViewFragment).addToBackStack("favorites").commit();
                        } else if (fName.equals(getString(R.string.labvalues))) {
                            LabValuesDetailFragment labvaluesFragment = new LabValuesDetailFragment();

                            labvaluesFragment.setArguments(nextBundle);
                            try {
                                getFragmentManager().beginTransaction().add(R.id.container_fragment, labvaluesFragment).addToBackStack("favorites").commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (fName.equals(getString(R.string.quizzes))) {

                            QuizzesQuestionFragment quizzesQuestionFragment = new QuizzesQuestionFragment();
                            quizzesQuestionFragment.setArguments(nextBundle);

                            // Calling addToBackStack before add makes no difference, because both
                            // take effect together at commit.
                            getFragmentManager().beginTransaction().addToBackStack("favorites").add(R.id.container_fragment, quizzesQuestionFragment, "QuizzesQuestionFragment").commit();
                        } else if (fName.equals(getString(R.string.news_commentary))) {
                            NewsDetail newsFragment = new NewsDetail();
                            newsFragment.setArguments(nextBundle);

                            getFragmentManager().beginTransaction().add(R.id.container_fragment, newsFragment).addToBackStack("favorites").commit();
                        } else if (fName.equals(getString(R.string.abbreviations))) {
                            CommonWebView commonWebView = new CommonWebView();

                            commonWebView.setArguments(nextBundle);
                            try {
                                getFragmentManager().beginTransaction().addToBackStack("favorites").add(R.id.container_fragment, commonWebView, "AbbrevationsFragment").commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (fName.equals("Conversion Tables")) {

                            CommonWebView commonWebView = new CommonWebView();

                            commonWebView.setArguments(nextBundle);
                            try {
                                getFragmentManager().beginTransaction().addToBackStack("favorites").add(R.id.container_fragment, commonWebView).commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Catch-all for topic bundles; the tag "TopicFragment" lets other code
                            // find this screen with findFragmentByTag.
                            TopicsFragment topicsFragment = new TopicsFragment();
                            topicsFragment.setArguments(nextBundle);
                            try {
                                getFragmentManager().beginTransaction().add(R.id.container_fragment, topicsFragment,"TopicFragment").addToBackStack("favorites").commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                    }
                } else {

                    // Tag path: a non-empty nextFragment is required, but the five category
                    // branches test nextFragment1. For example, nextFragment "HomeFragment" with
                    // nextFragment1 "FavNewsFragment" opens the news favourites. The about branch
                    // is reached only when nextFragment1 matches none of the five tags.
                    if (nextFragment != null && !nextFragment.equals("")) {

                        if (nextFragment1.equals("FavMedicalTopicFragment")) {
                            FavMedicaltopicsFragment favMedFragment = new FavMedicaltopicsFragment();

                            getFragmentManager().beginTransaction().add(R.id.container_fragment, favMedFragment, "FavMedicalTopicFragment").addToBackStack("favorites").commit();

                        } else if (nextFragment1.equals("FavResourcesFragment")) {
                            FavResourcesFragment favResFragment = new FavResourcesFragment();

                            getFragmentManager().beginTransaction().add(R.id.container_fragment, favResFragment, "FavResourcesFragment").addToBackStack("favorites").commit();

                        } else if (nextFragment1.equals("FavCalculatorsFragment")) {
                            FavCalculatorsFragment favCalFragment = new FavCalculatorsFragment();

                            getFragmentManager().beginTransaction().add(R.id.container_fragment, favCalFragment, "FavCalculatorsFragment").addToBackStack("favorites").commit();

                        } else if (nextFragment1.equals("FavNewsFragment")) {
                            FavNewsFragment favNewsFragment = new FavNewsFragment();

                            getFragmentManager().beginTransaction().add(R.id.container_fragment, favNewsFragment, "FavNewsFragment").addToBackStack("favorites").commit();

                        } else if (nextFragment1.equals("FavVideosFragment")) {
                            FavVideosFragment favVideosFragment = new FavVideosFragment();

                            getFragmentManager().beginTransaction().add(R.id.container_fragment, favVideosFragment, "FavVideosFragment").addToBackStack("favorites").commit();

                        } else if (nextFragment.equals("AboutHomeFragment")) {
                            final String Home1 = "AboutHomeFragment";
                            Bundle args = new Bundle();
                            // Here nextFragment already equals "AboutHomeFragment", so that value
                            // is what the new screen receives as its argument.
                            args.putString("nextFragment", nextFragment);
                            AboutHomeFragment fragobj = new AboutHomeFragment();
                            fragobj.setArguments(args);
                            getFragmentManager().beginTransaction().add(R.id.container_fragment, fragobj, Home1).addToBackStack("homeFragment1").commit();
                        }

                    }
                }
            }
        });

        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts when something is on the back stack. It clears nextBundle and
                // nextFragment, so a later next tap does nothing until nextFragment is set again;
                // nextFragment1 is left as it was.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    nextBundle = null;
                    nextFragment = "";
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
            // The toolbar belongs to the host activity; if its layout has no such view, textView
            // stays null and the title is left unchanged.
            textView = (TextView) activity.findViewById(R.id.toolbartext);


            if (textView != null) {

                // Saves the current title before replacing it, so onDetach can put it back.
                // Because parentTitle is static, a second instance attaching would overwrite it.
                parentTitle = textView.getText().toString();

                textView.setText(R.string.favourites);
                textView.setClickable(false);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach(){
        super.onDetach();
        try {
            // Restores the title saved in onAttach. If textView is null, the exception is caught
            // and logged.
            textView.setText(parentTitle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Sets the title again and clears any toolbar icons, because screens shown on top may
            // have changed the toolbar while this one was covered.
            textView.setText(R.string.favourites);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Refreshes the shortcut list so changes made on other screens show up; adapter is
        // assigned in onCreateView, which runs before onResume.
        adapter.notifyDataSetChanged();
    }



}
