/*
 * Lists quizzes fetched from the server as an expandable list grouped by tag, with a spinner
 * offering two groupings, and opens a QuizzesQuestionFragment for the tapped quiz. onCreateView
 * binds the views, shows the progress bar and sends a screen view, starts the asynchronous
 * Retrofit request, then attaches the spinner and child-click listeners. The success callback
 * stores the result in mediaList and builds the list through setListView. A failed request, or no
 * network, hides the progress bar and shows an error page whose buttons open Wi-Fi settings or pop
 * the back stack. nextFragment and nextBundle decide what the Next arrow reopens.
 */
package com.mivonia.professionalChinese.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.adapter.ResourceImageAdapter;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.services.RetrofitRestClient;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResourceQuizFragment extends Fragment implements View.OnClickListener {
    private ExpandableListView mListView;
    private LinearLayout mErrorPage;
    View mRootView;
    private TextView textView;
    private ImageView ivBmNext;
    private Spinner mTopSpinner;
    private Button button1;
    private Button button2;
    private TextView errtextview2;
    private RelativeLayout rBarLayout;
    /**
     * Null until the request succeeds; until then setListView draws nothing, including on spinner
     * changes.
     */
    private List<MediaResponse> mediaList;
    private List<String> spinnerValue = new ArrayList<String>();
    /**
     * Maps each header's index in the sorted header list to its quizzes; setListView rebuilds it
     * and the child-click listener reads it by group position.
     */
    private HashMap<Integer, List<MediaResponse>> resQuizChildList;
    /**
     * Becomes "AboutHomeFragment" after the About icon is used and is reset to empty when a quiz
     * is opened.
     */
    private String nextFragment = "";
    /**
     * Arguments of the last opened quiz, reused by the Next arrow; the About icon clears it.
     */
    private Bundle nextBundle = null;
    /**
     * Assigned in initialization and used by getQuizList for the network check, so initialization
     * must run before the request starts.
     */
    ProfessionalApplication application;
    private Tracker mTracker;
    private String parentTitle = "";

    /**
     * The order matters: initialization creates the application reference, progress bar and error
     * views that getQuizList and its callbacks touch, and the spinner must have its adapter before
     * any setListView call.
     */
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflator.inflate(R.layout.resource_quiz_list, container, false);

        initialization();
        getQuizList();
        setOnClickListener();

        return mRootView;
    }

    private void initialization() {
        mListView = (ExpandableListView) mRootView.findViewById(R.id.mIRqlListView);
        rBarLayout = (RelativeLayout) mRootView.findViewById(R.id.pBarLayout);

        ivBmNext = (ImageView) mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = (ImageView) mRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView ivAbout = (ImageView) mRootView.findViewById(R.id.mIvLcAbout);
        button1 = (Button) mRootView.findViewById(R.id.button1);
        button2 = (Button) mRootView.findViewById(R.id.button2);
        mTopSpinner = (Spinner) mRootView.findViewById(R.id.tvTitle);
        // The toolbar title belongs to the host activity, so it is looked up there rather than in
        // this fragment's layout.
        textView = (TextView) (getActivity()).findViewById(R.id.toolbartext);

        errtextview2 = (TextView) mRootView.findViewById(R.id.errtextview2);
        mErrorPage = (LinearLayout) mRootView.findViewById(R.id.mErrorPage);

        application = (ProfessionalApplication) (getActivity()).getApplication();
        mTracker = application.getDefaultTracker();

        sendScreenImageName();
        // The progress bar stays visible until a callback or the offline branch hides it.
        rBarLayout.setVisibility(View.VISIBLE);

        // If this instance already remembers a quiz bundle, the Next arrow is shown at once.
        if (nextBundle != null) {
            ivBmNext.setVisibility(View.VISIBLE);
        }

        // The first label added becomes the initial selection, so the list starts grouped by
        // section.
        spinnerValue.add(getString(R.string.by_section));
        spinnerValue.add(getString(R.string.by_name));
        createSpinner(mTopSpinner, spinnerValue);

        ivBmPrevious.setOnClickListener(this);
        ivAbout.setOnClickListener(this);
        ivBmNext.setOnClickListener(this);
    }

    /**
     * Requests the media list of type "quiz" from Configuration.BASE_URL, using the version,
     * locale and country from Configuration. The callback runs later, after onCreateView has
     * returned. Without a network connection no request is sent, and the offline error page is
     * shown at once.
     */
    private void getQuizList() {
        if (application.isNetworkAvailable()) {
            new RetrofitRestClient().urlInfoRetrofit(Configuration.BASE_URL)
                    .getResourceResponse("example-library/v1/media", Configuration.VERSION, Configuration.LOCALE,
                    Configuration.COUNTRY, "quiz", "18000101T000000", new Callback<List<MediaResponse>>() {
                        public void success(List<MediaResponse> mediaResponses, Response response) {
                            // setListView needs an attached fragment for getString and
                            // getActivity, so a response that arrives after removal is dropped.
                            if (!isAdded())
                                return;
                            if (rBarLayout != null) {
                                if (rBarLayout.getVisibility() == View.VISIBLE) {
                                    rBarLayout.setVisibility(View.GONE);
                                }
                            }
                            mediaList = mediaResponses;
                            setListView();
                        }

                        public void failure(RetrofitError error) {
                            if (rBarLayout != null) {
                                if (rBarLayout.getVisibility() == View.VISIBLE) {
                                    rBarLayout.setVisibility(View.GONE);
                                }
                            }
                            // button1 is hidden in this case, leaving only button2, which pops the
                            // back stack when possible and hides the error page.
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
            if (rBarLayout != null) {
                if (rBarLayout.getVisibility() == View.VISIBLE) {
                    rBarLayout.setVisibility(View.GONE);
                }
            }

            mErrorPage.setVisibility(View.VISIBLE);

            errtextview2.setText(R.string.not_connected);

            // Offline, button1 opens the Wi-Fi settings and button2 hides the error page and
            // leaves the screen.
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfessionalApplication.openWifiSettings();
                }
            });

            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rBarLayout != null) {
                        if (rBarLayout.getVisibility() == View.VISIBLE) {
                            rBarLayout.setVisibility(View.GONE);
                        }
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
        mTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setListView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // groupPosition equals the counter key used when resQuizChildList was filled, so
                // it selects the clicked header's children.
                final MediaResponse media = resQuizChildList.get(groupPosition).get(childPosition);

                if (mediaList != null) {
                    if (mediaList.size() != 0) {
                        // Each tap adds a new QuizzesQuestionFragment on top with a back stack
                        // entry, stores its arguments in nextBundle and clears nextFragment, so
                        // the Next arrow reopens this quiz rather than About.
                        QuizzesQuestionFragment quizQuestionFragment = new QuizzesQuestionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("quiz_res", media);
                        quizQuestionFragment.setArguments(bundle);
                        (getActivity()).getFragmentManager().beginTransaction()
                                .addToBackStack("resourceQuizFragment")
                                .add(R.id.container_fragment, quizQuestionFragment, "QuizzesQuestionFragment").commit();
                        nextBundle = bundle;
                        nextFragment = "";
                        ivBmNext.setVisibility(View.VISIBLE);
                    }
                }
                // Returning false leaves the click unconsumed, so the list's default handling
                // still runs.
                return false;
            }
        });
    }

    private void createSpinner(Spinner spinner, List<String> values) {
        try {
            ArrayAdapter<String> topSpinnerAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, values);
            topSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(topSpinnerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports a screen view named "ResourceQuiz" to the tracker obtained from the application; it
     * runs once each time the view is created.
     */
    private void sendScreenImageName() {
        mTracker.setScreenName("ResourceQuiz");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Both spinner modes group in the same way. Each non-empty tag is split on "|", the parts are
     * deduplicated and sorted case-insensitively, and each part's index becomes its key in
     * resQuizChildList. The modes differ only in the flag passed to ResourceImageAdapter: false
     * for by name and true for by section.
     */
    @SuppressLint("UseSparseArrays")
    private void setListView() {
        List<String> headerList = null;
        String status = mTopSpinner.getSelectedItem().toString();

        if (mediaList != null) {
            if (status.equals(getString(R.string.by_name))) {
                List<String> mResImageArr = new ArrayList<>();
                resQuizChildList = new HashMap<>();
                for (MediaResponse imageResponse : mediaList) {
                    if (imageResponse.getTag() != null && !imageResponse.getTag().isEmpty()) {
                        if (imageResponse.getTag().contains("|")) {
                            List<String> arrList = Lists.newArrayList(Splitter.on("|").split(imageResponse.getTag()));
                            for (String strItem : arrList) {
                                if (!mResImageArr.contains(strItem)) {
                                    mResImageArr.add(strItem);
                                }
                            }
                        } else {
                            if (!mResImageArr.contains(imageResponse.getTag())) {
                                mResImageArr.add(imageResponse.getTag());
                            }
                        }
                    }
                }

                if (mResImageArr.size() != 0) {
                    // Collections.sort is stable, and headers that differ only in case compare
                    // equal. For example, tags "Food|drink" and "food" give headers drink, Food,
                    // food, with children [first], [first] and [second].
                    Collections.sort(mResImageArr, String.CASE_INSENSITIVE_ORDER);

                    int counter = 0;
                    for (String resImageArray : mResImageArr) {
                        List<MediaResponse> childList = new ArrayList<>();
                        for (MediaResponse tagResponse : mediaList) {
                            // Matching needs an exact, case-sensitive part, so "Food" and "food"
                            // collect separate children.
                            if (tagResponse.getTag() != null && Lists.newArrayList(Splitter.on("|").split(tagResponse.getTag())).contains(resImageArray)) {
                                childList.add(tagResponse);
                            }
                        }
                        resQuizChildList.put(counter, childList);
                        counter++;
                    }
                }

                headerList = mResImageArr;
                ResourceImageAdapter mResourceImageAdapter = new ResourceImageAdapter(getActivity(), headerList,
                        resQuizChildList, false);
                mListView.setAdapter(mResourceImageAdapter);
            } else if (status.equals(getString(R.string.by_section))) {
                List<String> mResImageArr = new ArrayList<>();
                resQuizChildList = new HashMap<>();
                if (mediaList != null) {
                    for (MediaResponse imageResponse : mediaList) {
                        if (imageResponse.getTag() != null && !imageResponse.getTag().isEmpty()) {
                            if (imageResponse.getTag().contains("|")) {
                                List<String> arrList = Lists.newArrayList(Splitter.on("|").split(imageResponse.getTag()));
                                for (String strItem : arrList) {
                                    if (!mResImageArr.contains(strItem)) {
                                        mResImageArr.add(strItem);
                                    }
                                }
                            } else {
                                if (!mResImageArr.contains(imageResponse.getTag())) {
                                    mResImageArr.add(imageResponse.getTag());
                                }
                            }
                        }
                    }

                    if (mResImageArr.size() != 0) {
                        Collections.sort(mResImageArr, String.CASE_INSENSITIVE_ORDER);

                        int counter = 0;
                        for (String resImageArray : mResImageArr) {
                            List<MediaResponse> childList = new ArrayList<>();
                            for (MediaResponse sectionResponse : mediaList) {
                                if (sectionResponse.getTag() != null && Lists.newArrayList(Splitter.on("|").split(sectionResponse.getTag())).contains(resImageArray)) {
                                    childList.add(sectionResponse);
                                }
                            }
                            resQuizChildList.put(counter, childList);
                            counter++;
                        }
                    }

                    headerList = mResImageArr;
                    ResourceImageAdapter mResourceImageAdapter = new ResourceImageAdapter(getActivity(), headerList,
                            resQuizChildList, true);
                    mListView.setAdapter(mResourceImageAdapter);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            textView = (TextView) activity.findViewById(R.id.toolbartext);
            // The title is switched to quizzes as soon as the fragment attaches, after the parent
            // title has been saved.
            parentTitle = textView.getText().toString();
            textView.setText(R.string.quizzes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Restores the title that onAttach captured, so the screen underneath shows its own
            // title again.
            textView.setText(parentTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            textView.setText(R.string.quizzes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mIvBmbPrevious) {
            // Back is requested here without checking the back stack count.
            getActivity().onBackPressed();
        } else if (id == R.id.mIvLcAbout) {
            Bundle bundle = new Bundle();
            // The bundle receives nextFragment's old value before it is overwritten, and clearing
            // nextBundle makes Next reopen About.
            bundle.putString("nextFragment", nextFragment);
            nextFragment = "AboutHomeFragment";
            nextBundle = null;

            AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
            aboutHomeFragment.setArguments(bundle);

            getFragmentManager().beginTransaction()
                    .add(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment")
                    .addToBackStack("homeFragment1").commit();
            ivBmNext.setVisibility(View.VISIBLE);
        } else if (id == R.id.mIvBmbNext) {
            // About is checked before nextBundle. A quiz tap clears nextFragment and the About
            // icon clears nextBundle, so whichever of the two was used last decides the target.
            if (nextFragment.equals("AboutHomeFragment")) {
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", nextFragment);
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                        .add(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment")
                        .addToBackStack("resourceImageDetail").commit();

            } else if (nextBundle != null) {
                QuizzesQuestionFragment quizQuestionFragment = new QuizzesQuestionFragment();
                quizQuestionFragment.setArguments(nextBundle);
                getActivity().getFragmentManager().beginTransaction()
                        .addToBackStack("resourceQuizFragment")
                        .add(R.id.container_fragment, quizQuestionFragment, "QuizzesQuestionFragment").commit();
            }
        }
    }
}
