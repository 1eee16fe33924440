/*
 * Fetches the list of quizzes from a remote media endpoint and shows them grouped under their tags
 * in an expandable list. onCreateView binds the views, starts the asynchronous fetch and attaches
 * listeners. When the response arrives, the items go into mediaList and setListView rebuilds the
 * groups for the spinner's current choice. Tapping a quiz opens a question screen and remembers
 * its bundle so the next arrow can reopen it, while the about icon makes the about screen the next
 * target instead. The toolbar title is captured on attach, set to the quizzes title on resume and
 * restored on detach from the stored "Home" value.
 */
package com.mivonia.professionalChinese.ui.resources;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.services.RetrofitRestClient;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.resources.adapter.ResourceImageAdapter;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResourceQuizFragment extends BaseFragment implements View.OnClickListener, TextSizeChange {
    /**
     * Inflated in onCreateView; initialization and updateTextSize both read their views from it,
     * so it must be set before either runs.
     */
    View mRootView;

    private ExpandableListView mListView;
    private RelativeLayout rBarLayout;
    private LinearLayout mErrorPage;

    private StorageUtil mStore;
    private ImageView ivBmNext;
    private TextView resQuizTextView;
    /**
     * Toolbar text captured in onAttach, before onResume replaces it with the quizzes title;
     * onDetach compares it to decide which title to restore, and it stays empty if that lookup
     * threw.
     */
    private String resQuizParentTitle = "";
    /**
     * Null until a response body is stored; setListView builds nothing while it is null, and a
     * response with no body leaves it null.
     */
    private List<MediaResponse> mediaList;
    /**
     * Keys are group indexes 0..n-1 in the same order as the sorted tag list given to the adapter,
     * so a clicked (groupPosition, childPosition) pair maps straight to an item.
     */
    private HashMap<Integer, List<MediaResponse>> resQuizChildList;
    private Spinner mTopSpinner;
    private List<String> spinnerValue = new ArrayList<>();
    private TextView errtextview2;
    private Button button1, button2;
    ProfessionalApplication application;
    //retain bundle data if onclick is pressed
    private String nextFragment = "";
    /**
     * Only one of nextFragment and nextBundle drives the next arrow at a time: a quiz click sets
     * the bundle and clears nextFragment, and the about click sets nextFragment and clears the
     * bundle.
     */
    private Bundle nextBundle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.resource_quiz_list, container, false);
        // Order matters: initialization binds views and sets the spinner adapter, which
        // getQuizList, setOnClickListener and setListView's getSelectedItem call all rely on.
        initialization();
        getQuizList();
        setOnClickListener();
        updateTextSize();
        return mRootView;
    }

    private void initialization() {
        mListView = mRootView.findViewById(R.id.mIRqlListView);
        rBarLayout = mRootView.findViewById(R.id.pBarLayout);
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView ivLcAbout = mRootView.findViewById(R.id.mIvLcAbout);
        button1 = mRootView.findViewById(R.id.button1);
        button2 = mRootView.findViewById(R.id.button2);
        mTopSpinner = mRootView.findViewById(R.id.tvTitle);
        // Looked up on the activity rather than mRootView because the toolbar belongs to the
        // activity layout.
        resQuizTextView = getActivity().findViewById(R.id.toolbartext);
        errtextview2 = mRootView.findViewById(R.id.errtextview2);
        mErrorPage = mRootView.findViewById(R.id.mErrorPage);
        application = (ProfessionalApplication) getActivity().getApplication();
        // The progress layout stays visible until one of the fetch outcomes hides it.
        rBarLayout.setVisibility(View.VISIBLE);
        // nextBundle outlives the view when this fragment instance comes back from the back stack,
        // so the next arrow is shown again for the remembered quiz.
        if (nextBundle != null)
            ivBmNext.setVisibility(View.VISIBLE);
        // by_section is added first, so it is the spinner's initial grouping mode. A recreated view
        // starts the list afresh.
        spinnerValue.clear();
        spinnerValue.add(getString(R.string.by_section));
        spinnerValue.add(getString(R.string.by_name));
        // The two labels set here are the same strings setListView compares against to pick a
        // grouping mode.
        createSpinner(mTopSpinner, spinnerValue);
        ivBmPrevious.setOnClickListener(this);
        ivLcAbout.setOnClickListener(this);
        ivBmNext.setOnClickListener(this);
    }

    private void getQuizList() {
        // When offline, no request is made; the error page is shown at once with a settings button
        // and a back button.
        if (application.isNetworkAvailable()) {
            RetrofitRestClient retrofitRestClient = new RetrofitRestClient();
            Call<List<MediaResponse>> call = retrofitRestClient.urlInfoRetrofit(Configuration.BASE_URL)
                    .getResourceResponse("merck-manuals/v1/media", Configuration.VERSION, Configuration.LOCALE, Configuration.COUNTRY, "quiz", "18000101T000000");
            // The request runs asynchronously and Retrofit on Android delivers these callbacks on
            // the main thread, so they may update views directly.
            call.enqueue(new Callback<List<MediaResponse>>() {
                @Override
                public void onResponse(Call<List<MediaResponse>> call, Response<List<MediaResponse>> response) {
                    // The response can arrive after the fragment is detached; returning here keeps
                    // it from touching views or resources without an activity.
                    if (!isAdded())
                        return;
                    // Null for a non-successful response, in which case mediaList becomes null and
                    // the list is left empty.
                    List<MediaResponse> data = response.body();
                    if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
                        rBarLayout.setVisibility(View.GONE);
                    }
                    mediaList = data;
                    // The spinner listener also calls setListView, so the list fills by whichever
                    // call runs after the data is stored.
                    setListView();
                }

                @Override
                public void onFailure(Call<List<MediaResponse>> call, Throwable t) {
                    if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
                        rBarLayout.setVisibility(View.GONE);
                    }
                    // On a failed request, only the second button is offered; it pops the back
                    // stack and hides the error page, and the fetch is not retried.
                    mErrorPage.setVisibility(View.VISIBLE);
                    errtextview2.setText(R.string.weCantProcessRequest);
                    button1.setVisibility(View.GONE);
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getFragmentManager().getBackStackEntryCount() > 0) {
                                getFragmentManager().popBackStack();
                            }
                            mErrorPage.setVisibility(View.GONE);
                        }
                    });
                }
            });

        } else {
            if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
                rBarLayout.setVisibility(View.GONE);
            }
            mErrorPage.setVisibility(View.VISIBLE);
            errtextview2.setText(R.string.not_connected);
            // Opens the system Wi-Fi settings only; the fetch is not repeated when the user
            // returns.
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfessionalApplication.openWifiSettings();
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
                        rBarLayout.setVisibility(View.GONE);
                    }
                    mErrorPage.setVisibility(View.GONE);
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack();
                    }
                }
            });
        }
    }

    private void setOnClickListener() {
        // Android fires onItemSelected for the initial selection once the spinner is laid out, so
        // setListView runs early; with mediaList still null it builds nothing.
        mTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                setListView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The map is keyed by group index and each list is in mediaList order, so this
                // finds the exact item the adapter showed at that position.
                MediaResponse resourceQuizList = resQuizChildList.get(groupPosition).get(childPosition);
                if (mediaList != null && mediaList.size() != 0) {
                    QuizzesQuestionFragment quizzesquestionFragment = new QuizzesQuestionFragment();
                    Bundle bundle = new Bundle();
                    // Writes "HomePage" under "Home", which matches none of the names onDetach
                    // checks, so its final else branch decides the restored title.
                    mStore.setString("HomeFav", "HomeFav");
                    mStore.setString("Home", "HomePage");
                    bundle.putSerializable("quiz_res", resourceQuizList);
                    bundle.putString("Clicked", "QuizClicked");
                    quizzesquestionFragment.setArguments(bundle);
                    addFragment(quizzesquestionFragment, "QuizzesQuestionFragment", "resourceQuizFragment");
                    // Keeping the bundle lets the next arrow rebuild the same quiz; clearing
                    // nextFragment makes onClick take the quiz path rather than the about path.
                    nextBundle = bundle;
                    nextFragment = "";
                    ivBmNext.setVisibility(View.VISIBLE);
                }
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });
    }

    private void createSpinner(Spinner spinner, List<String> spinnerValue) {
        try {
            // Any exception here is printed and the spinner keeps whatever adapter it had before.
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerValue);
            spinnerAdapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups every tagged item under each of its tags, sorted without regard to case. For tags
     * "Cardio|Renal", "renal" and "Cardio", the keys are Cardio, Renal, renal, and the stable sort
     * keeps Renal before renal. Group 0 (Cardio) holds items one and three, group 1 (Renal) holds
     * item one, and group 2 (renal) holds item two. An item with several tags appears in several
     * groups.
     */
    private void setListView() {
        String selectedItem = mTopSpinner.getSelectedItem().toString();
        if (mediaList != null) {
            // The choice is matched by its localized label, the same string resources used to fill
            // the spinner in initialization.
            if (selectedItem.equals(getString(R.string.by_name))) {
                List<String> parent = new ArrayList<>();
                // A fresh map on each call keeps groups from an earlier build from lingering.
                resQuizChildList = new HashMap<>();
                for (MediaResponse resInfo : mediaList) {
                    if (resInfo.getTag() != null) {
                        if (!resInfo.getTag().isEmpty()) {
                            if (resInfo.getTag().contains("|")) {
                                // Guava's Splitter keeps surrounding spaces, so "A| B" yields the
                                // keys "A" and " B", which are distinct from "B".
                                Iterable<String> medical = Lists.newArrayList(Splitter.on("|").split(resInfo.getTag()));
                                for (String key : medical) {
                                    // Duplicates are checked by exact, case-sensitive equality, so
                                    // "Renal" and "renal" become separate groups.
                                    if (!parent.contains(key)) {
                                        parent.add(key);
                                    }
                                }
                            } else {
                                if (!parent.contains(resInfo.getTag())) {
                                    parent.add(resInfo.getTag());
                                }
                            }
                        }
                    }
                }
                // Each key is checked against every item, so the cost grows with keys times items;
                // the empty case skips straight to an adapter with no groups.
                if (parent.size() != 0) {
                    Collections.sort(parent, String.CASE_INSENSITIVE_ORDER);
                    int i = 0;
                    for (String key : parent) {
                        List<MediaResponse> medical = new ArrayList<>();
                        for (MediaResponse resQuizList : mediaList) {
                            // Membership is tested on the exact split pieces, so an item lands
                            // only in the group whose key matches its tag piece character for
                            // character.
                            if (resQuizList.getTag() != null && Lists.newArrayList(Splitter.on("|").split(resQuizList.getTag())).contains(key)) {
                                medical.add(resQuizList);
                            }
                        }
                        resQuizChildList.put(i, medical);
                        i++;
                    }
                }
                // Both modes build identical groups; they differ only in the boolean passed to the
                // adapter here and in the by-section branch.
                ResourceImageAdapter resQuizAdapter = new ResourceImageAdapter(getActivity(), parent, resQuizChildList, false);
                mListView.setAdapter(resQuizAdapter);
            } else if (selectedItem.equals(getString(R.string.by_section))) {
                List<String> parent = new ArrayList<>();
                resQuizChildList = new HashMap<>();
                // Both names refer to the same list, so the null check repeats the one on
                // mediaList above.
                List<MediaResponse> resourceQuizLists = mediaList;
                if (resourceQuizLists != null) {
                    for (MediaResponse resInfo : resourceQuizLists) {
                        if (resInfo.getTag() != null) {
                            if (!resInfo.getTag().isEmpty()) {
                                if (resInfo.getTag().contains("|")) {
                                    Iterable<String> medical = Lists.newArrayList(Splitter.on("|").split(resInfo.getTag()));
                                    for (String key : medical) {
                                        if (!parent.contains(key)) {
                                            parent.add(key);
                                        }
                                    }
                                } else {
                                    if (!parent.contains(resInfo.getTag())) {
                                        parent.add(resInfo.getTag());
                                    }
                                }
                            }
                        }
                    }
                    if (parent.size() != 0) {
                        Collections.sort(parent, String.CASE_INSENSITIVE_ORDER);
                        int i = 0;
                        for (String key : parent) {
                            List<MediaResponse> medical = new ArrayList<>();
                            for (MediaResponse resQuizList : resourceQuizLists) {
                                if (resQuizList.getTag() != null && Lists.newArrayList(Splitter.on("|").split(resQuizList.getTag())).contains(key)) {
                                    medical.add(resQuizList);
                                }
                            }
                            resQuizChildList.put(i, medical);
                            i++;
                        }
                    }
                    ResourceImageAdapter resQuizAdapter = new ResourceImageAdapter(getActivity(), parent, resQuizChildList, true);
                    mListView.setAdapter(resQuizAdapter);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Runs before onResume sets the quizzes title, which is what lets the previous screen's
        // title be captured here.
        super.onAttach(activity);
        try {
            resQuizTextView = activity.findViewById(R.id.toolbartext);
            resQuizParentTitle = resQuizTextView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        // Picks the title to restore. When the AboutClicked flag is set, it is cleared and the
        // parent title is restored, except that a parent title equal to the resources label shows
        // the quizzes label. Otherwise, the stored "Home" value selects a title.
        super.onDetach();
        try {
            // Shows the next arrow again so the user can move forward after returning from the
            // about flow.
            if (mStore.getBoolean("AboutClicked")) {
                ivBmNext.setVisibility(View.VISIBLE);
                mStore.setBoolean("AboutClicked", false);
                if (resQuizParentTitle.equalsIgnoreCase(getString(R.string.resources)))
                    setAppBarText(getString(R.string.quizzes));
                else
                    setAppBarText(resQuizParentTitle);
            } else if (!resQuizParentTitle.equalsIgnoreCase("") && !resQuizParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                // Maps the stored "Home" name, ignoring case, to its title resource, and falls
                // back to the captured parent title when none match.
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
                    setAppBarText(resQuizParentTitle);
                }
            } else {
                // Reached when the parent title is empty or is the about label; uses the same
                // mapping but falls back to the resources label instead of the parent title.
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.settings);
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
                    setAppBarText(getString(R.string.resources));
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
            // Looked up again because the activity view captured in onAttach or initialization may
            // no longer be current.
            resQuizTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.quizzes);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIvBmbPrevious:
                getActivity().onBackPressed();
                break;
            case R.id.mIvLcAbout:
                Bundle bundle = new Bundle();
                // The bundle gets nextFragment's value from before this click, so a first about
                // click sends an empty string and a later one sends "AboutHomeFragment".
                bundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                nextBundle = null;
                AboutHomeFragment aboutHome = new AboutHomeFragment();
                aboutHome.setArguments(bundle);
                addFragment(aboutHome, "AboutHomeFragment", "homeFragment1");
                // After this, the next arrow reopens the about screen rather than any quiz, since
                // nextBundle is now null.
                ivBmNext.setVisibility(View.VISIBLE);
                break;
            case R.id.mIvBmbNext:
                // The about target is checked first, and here it is added with a different tag
                // than the one used by the about icon.
                if (nextFragment.equals("AboutHomeFragment")) {
                    bundle = new Bundle();
                    bundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHome1 = new AboutHomeFragment();
                    aboutHome1.setArguments(bundle);
                    addFragment(aboutHome1, "AboutHomeFragment", "resourceImageDetail");
                } else if (nextBundle != null) {
                    // A new fragment is built on the same saved Bundle object, so it opens the
                    // quiz that was last clicked.
                    QuizzesQuestionFragment quizzesQuestionFragment = new QuizzesQuestionFragment();
                    quizzesQuestionFragment.setArguments(nextBundle);
                    addFragment(quizzesQuestionFragment, "QuizzesQuestionFragment", "resourceQuizFragment");
                }
                break;
        }
    }

    @Override
    public void updateTextSize() {
        // Updates text sizes for the views under mRootView; it relies on onCreateView having
        // inflated that root first.
        TextViewUiHandler textViewUiHandler = new TextViewUiHandler();
        textViewUiHandler.updateTextViewSizes(mRootView);
    }
}
