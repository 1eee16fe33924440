/*
 * Builds the resources menu: a grid of text tiles, each opening one resource screen (video,
 * calculators, images, figures, audio, quizzes, an abbreviations HTML page, symptoms, lab values,
 * tables) in the activity's container, through addFragment or, for symptoms, a direct fragment
 * transaction. Every tile stores its choice in nextFragment, and the next arrow replays that
 * choice, so it reopens the last screen picked here. Quizzes need the network; when offline an
 * inline error panel with a Wi-Fi settings button appears instead. onAttach saves the current
 * toolbar title, onResume sets the resources title, and onDetach picks a title from the stored
 * "Home" value or the saved one.
 */
package com.mivonia.professionalChinese.ui.resources;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.calculator.CalculatorsFragment;
import com.mivonia.professionalChinese.ui.favorites.adapter.CommonWebView;
import com.mivonia.professionalChinese.ui.video.VideoFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;

/**
 * Menu fragment that also reacts to font size changes through TextSizeChange, which re-applies
 * text sizes to its inflated view tree.
 */
public class  ResourceFragment extends BaseFragment implements TextSizeChange {

    /**
     * Inflated layout root; updateTextSize walks it, so it must be set before that method runs.
     */
    private View mRootView;

    /**
     * Toolbar title view found in the activity, not in this fragment's layout; it is looked up
     * again in onAttach, onCreateView and onResume.
     */
    private TextView resFigTextView;
    private StorageUtil mStore;
    /**
     * resFigParentTitle holds the toolbar text captured in onAttach, used by onDetach to decide
     * what title to put back; nextFragment is the string key of the last screen opened from here,
     * read by the next arrow and starting empty so the arrow opens nothing until a choice is made.
     */
    private String resFigParentTitle = "", nextFragment = "";
    /**
     * Application object used for the network check before opening quizzes; it stays null if the
     * lookup in onCreateView fails.
     */
    private ProfessionalApplication application;
    /**
     * Overlay panel shown when quizzes are requested without a network; the dismiss button hides
     * it again.
     */
    private LinearLayout mErrorPage;
    private TextView errtextview2;
    /**
     * Next arrow; each tile makes it visible once a screen has been chosen, so it can replay
     * nextFragment.
     */
    private ImageView ivBmNext;

    /**
     * Grid holding the tiles; its column count depends on the stored font size.
     */
    GridLayout gridLayout;

    public ResourceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root is inflated first because updateTextSize below works on mRootView.
        mRootView = inflater.inflate(R.layout.fragment_resources, container, false);

        ImageView ivLcAbout = mRootView.findViewById(R.id.mIvLcAbout);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView previous = mRootView.findViewById(R.id.mIvBmbPrevious);
        gridLayout = mRootView.findViewById(R.id.gridLayout);
        updateTextSize();
        // Activity-dependent lookups are wrapped so a failure only logs; application,
        // resFigTextView and mStore then stay null, and the background choice at the end of this
        // method tests mStore for null.
        try {
            application = (ProfessionalApplication) getActivity().getApplication();
            resFigTextView = getActivity().findViewById(R.id.toolbartext);
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Largest font size gets two columns, otherwise three
        if (StorageUtil.getInstance(getActivity()).getInt("font_size") == (int) getActivity().getResources().getDimension(R.dimen.font_large) - 1) {
            gridLayout.setColumnCount(2);
        } else {
            gridLayout.setColumnCount(3);
        }


        mErrorPage = mRootView.findViewById(R.id.mErrorPage);
        errtextview2 = mRootView.findViewById(R.id.errtextview2);

        Button wifiButton = mRootView.findViewById(R.id.button1);
        Button dismissButton = mRootView.findViewById(R.id.button2);

        TextView tvFigures = mRootView.findViewById(R.id.mTvFrFigures);
        TextView tvImages = mRootView.findViewById(R.id.mTvFrImages);
        TextView tvAudio = mRootView.findViewById(R.id.mTvFrAudio);
        TextView tvAbbreviations = mRootView.findViewById(R.id.mTvFrAbbreviations);
        TextView tvNormalLabValues = mRootView.findViewById(R.id.mTvFrNormalLabValues);
        TextView tvTables = mRootView.findViewById(R.id.mTvFrTables);
        TextView tvQuizzes = mRootView.findViewById(R.id.mTvFrQuizzes);
        TextView tvVideo = mRootView.findViewById(R.id.mTvFrVideo);
        TextView tvCalculator = mRootView.findViewById(R.id.mTvFrCalculator);
        TextView tvSymptoms = mRootView.findViewById(R.id.mTvFrSymptoms);


        // Opens the system Wi-Fi settings from the offline error panel so the user can connect and
        // retry the quiz.
        wifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfessionalApplication.openWifiSettings();
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorPage.setVisibility(View.GONE);
            }
        });

        // The video, calculator and symptoms paths also write a "ResourceClicked" value to
        // storage; the other tiles only set nextFragment.
        tvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoFragment pathology = new VideoFragment();
                mStore.setString("ResourceClicked", "ResVideo");
                nextFragment = "VideoFragment";
                ivBmNext.setVisibility(View.VISIBLE);

                try {
                    // Adds the screen with tag "VideoFragment" under back stack name
                    // "resourceFragment"; any exception from the transaction is logged and the
                    // click otherwise does nothing.
                    addFragment(pathology, "VideoFragment", "resourceFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tvCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculatorsFragment pathology = new CalculatorsFragment();
                mStore.setString("ResourceClicked", "ResCalculator");
                nextFragment = "CalculatorFragment";
                ivBmNext.setVisibility(View.VISIBLE);
                try {
                    addFragment(pathology, "CalculatorFragment", "resourceFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ivLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                // The previous nextFragment is passed to the About screen before being
                // overwritten; for example, after opening Video the extras carry "VideoFragment"
                // and nextFragment then becomes "AboutHomeFragment".
                extras.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutSettings=new AboutHomeFragment();
                aboutSettings.setArguments(extras);
                // This tile uses back stack name "homeFragment1", while the next arrow's About
                // branch uses "resourceFragment".
                addFragment(aboutSettings, "AboutHomeFragment", "homeFragment1");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        tvImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceImageFragment pathology = new ResourceImageFragment();
                nextFragment = "ImagesFragment";
                ivBmNext.setVisibility(View.VISIBLE);

                try {
                    addFragment(pathology, "ImagesFragment", "resourceFragment");

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        tvFigures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceFigureFragment pathology = new ResourceFigureFragment();
                nextFragment = "FiguresFragment";
                ivBmNext.setVisibility(View.VISIBLE);

                try {
                    addFragment(pathology, "FiguresFragment", "resourceFragment");

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        tvAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceAudioFragment pathology = new ResourceAudioFragment();
                nextFragment = "AudioFragment";
                ivBmNext.setVisibility(View.VISIBLE);

                try {
                    addFragment(pathology, "AudioFragment", "resourceFragment");

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        tvQuizzes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextFragment is set before the network check, so even when offline the next
                // arrow later retries the quiz.
                nextFragment = "QuizFragment";
                ivBmNext.setVisibility(View.VISIBLE);

                if (application.isNetworkAvailable()) {

                    // Posts the transaction to the UI thread; when onClick already runs there,
                    // Android executes the Runnable immediately.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ResourceQuizFragment pathology = new ResourceQuizFragment();

                            try {
                                addFragment(pathology, "QuizFragment", "resourceFragment");

                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }
                    });

                } else {

                    // Offline path: shows the error panel over the grid with bringToFront and
                    // fills in the not-connected message.
                    mErrorPage.setVisibility(View.VISIBLE);
                    mErrorPage.bringToFront();
                    errtextview2.setText(R.string.not_connected);

                }
            }
        });

        // Fixed local abbreviations page location, built once per view creation and declared final
        // so both the tile listener and the next arrow listener can capture it.
        final File rootDir = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
        tvAbbreviations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    nextFragment = "AbbreviationsFragment";
                    ivBmNext.setVisibility(View.VISIBLE);
                    // The page path is handed to CommonWebView as "commonUrl", with the share icon
                    // turned off and the abbreviations string as the "parent" title.
                    File file = new File(rootDir.getAbsolutePath(), "abbreviations.html");
                    String aboutfile = file.getAbsolutePath();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isshareIconEnable", false);
                    bundle.putString("parent", ResourceFragment.this.getString(R.string.abbreviations));
                    bundle.putString("commonUrl", aboutfile);
                    CommonWebView commonWebView = new CommonWebView();
                    commonWebView.setArguments(bundle);
                    // The tag "AbbrevationsFragment" is spelled differently from the nextFragment
                    // key "AbbreviationsFragment"; only the key is compared by the next arrow.
                    addFragment(commonWebView, "AbbrevationsFragment", "resourceFragment");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tvSymptoms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try {

                    // loadSymptoms sets nextFragment and the arrow itself, so this listener only
                    // needs to catch and log failures.
                    loadSymptoms();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        tvNormalLabValues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LabValuesFragment pathology = new LabValuesFragment();
                nextFragment = "normalLabValuesFragment";
                try {
                    addFragment(pathology, "LabValuesFragment", "resourceFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set after the try block, so the arrow appears even if adding the lab values
                // screen threw.
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        tvTables.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceTablesFragment pathology = new ResourceTablesFragment();
                nextFragment = "tablesFragment";
                try {
                    addFragment(pathology, "ResourceTablesFragment", "resourceFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling instead of managing the fragment stack
                // here.
                getActivity().onBackPressed();
            }
        });
        // Reopens the last resource screen chosen from this fragment
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks below run in sequence but each matching branch sets nextFragment to
                // the same value it tested, so at most one screen is opened per tap; with the
                // initial empty string none matches and the tap does nothing.
                if (nextFragment.equals("QuizFragment")) {
                    nextFragment = "QuizFragment";
                    ivBmNext.setVisibility(View.VISIBLE);

                    // The quiz is replayed only with a network, mirroring the tile; otherwise the
                    // same error panel is shown.
                    if (application.isNetworkAvailable()) {

                        ResourceQuizFragment pathology = new ResourceQuizFragment();

                        try {
                            addFragment(pathology, "QuizFragment", "resourceFragment");

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } else {

                        mErrorPage.setVisibility(View.VISIBLE);
                        mErrorPage.bringToFront();
                        errtextview2.setText(R.string.not_connected);
                    }
                }

                if (nextFragment.equals("VideoFragment")) {
                    mStore.setString("ResourceClicked", "ResVideo");
                    VideoFragment pathology = new VideoFragment();
                    nextFragment = "VideoFragment";
                    try {
                        addFragment(pathology, "VideoFragment", "resourceFragment");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (nextFragment.equals("CalculatorFragment")) {
                    mStore.setString("ResourceClicked", "ResCalculator");
                    CalculatorsFragment pathology = new CalculatorsFragment();
                    nextFragment = "CalculatorFragment";

                    try {
                        addFragment(pathology, "CalculatorFragment", "resourceFragment");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // loadSymptoms re-records "ResSymptoms" and keeps nextFragment at
                // "SymptomsFragment", so later checks still do not match.
                if (nextFragment.equals("SymptomsFragment"))
                {
                    try
                    {
                        loadSymptoms();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (nextFragment.equals("ImagesFragment")) {
                    ResourceImageFragment pathology = new ResourceImageFragment();
                    nextFragment = "ImagesFragment";
                    ivBmNext.setVisibility(View.VISIBLE);

                    try {
                        addFragment(pathology, "ImagesFragment", "resourceFragment");

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                if (nextFragment.equals("FiguresFragment"))
                {
                    ResourceFigureFragment pathology = new ResourceFigureFragment();
                    nextFragment = "FiguresFragment";
                    ivBmNext.setVisibility(View.VISIBLE);
                    try
                    {
                        addFragment(pathology,"FiguresFragment", "resourceFragment");
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if (nextFragment.equals("AudioFragment"))
                {
                    ResourceAudioFragment pathology = new ResourceAudioFragment();
                    nextFragment = "AudioFragment";
                    try {
                        addFragment(pathology, "AudioFragment", "resourceFragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (nextFragment.equals("AbbreviationsFragment")) {
                    try {
                        ivBmNext.setVisibility(View.VISIBLE);
                        File file = new File(rootDir.getAbsolutePath(), "abbreviations.html");
                        String aboutfile = file.getAbsolutePath();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isshareIconEnable", false);
                        bundle.putString("parent", ResourceFragment.this.getString(R.string.abbreviations));
                        bundle.putString("commonUrl", aboutfile);
                        CommonWebView commonWebView = new CommonWebView();
                        commonWebView.setArguments(bundle);
                        addFragment(commonWebView, "AbbrevationsFragment", "resourceFragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (nextFragment.equals("normalLabValuesFragment")) {
                    LabValuesFragment pathology = new LabValuesFragment();
                    nextFragment = "normalLabValuesFragment";
                    try {
                        addFragment(pathology, "LabValuesFragment", "resourceFragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (nextFragment.equals("tablesFragment")) {
                    ResourceTablesFragment pathology = new ResourceTablesFragment();
                    nextFragment = "tablesFragment";
                    try {
                        addFragment(pathology, "ResourceTablesFragment", "resourceFragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Unlike the About icon, this branch passes "AboutHomeFragment" itself as the
                // extra, because nextFragment already holds that value here.
                if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle extras = new Bundle();
                    extras.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutSettings = new AboutHomeFragment();
                    aboutSettings.setArguments(extras);
                    addFragment(aboutSettings, "AboutHomeFragment", "resourceFragment");
                }

            }
        });

        // The stored "ImageDefault" value, compared ignoring case, picks the tile style for images
        // and figures: "ImagesOnline" uses the online selector, and "ImagesOnDevice", any other
        // value or a null mStore uses the default selector.
        if (mStore != null && mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnline")) {
            tvImages.setBackgroundResource(R.drawable.tvmenu_bg_resource_online_selector);
            tvFigures.setBackgroundResource(R.drawable.tvmenu_bg_resource_online_selector);
        } else if (mStore != null && mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnDevice")) {
            tvImages.setBackgroundResource(R.drawable.tvmenu_bg_resource_selector);
            tvFigures.setBackgroundResource(R.drawable.tvmenu_bg_resource_selector);
        } else {
            tvImages.setBackgroundResource(R.drawable.tvmenu_bg_resource_selector);
            tvFigures.setBackgroundResource(R.drawable.tvmenu_bg_resource_selector);
        }
        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {

            resFigTextView = activity.findViewById(R.id.toolbartext);
            resFigParentTitle = resFigTextView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // If the About screen was opened, the flag is cleared first so it affects only one
            // detach; the saved title is restored, except that a saved resources title becomes the
            // figures title.
            if (mStore.getBoolean("AboutClicked")) {
                mStore.setBoolean("AboutClicked", false);
                if (resFigParentTitle.equalsIgnoreCase(getString(R.string.resources))) {
                    setAppBarText(getString(R.string.figures));
                } else {
                    setAppBarText(resFigParentTitle);
                }

            } else if (!resFigParentTitle.equalsIgnoreCase("") && !resFigParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {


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
                }else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                }else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(resFigParentTitle);
                }
            } else if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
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
            }else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                setAppBarText(R.string.about_the_merck_manuals);
            } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                setAppBarText(R.string.faq);
            } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                setAppBarText(R.string.sync_now);
            } else {
                setAppBarText(getString(R.string.resources));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            resFigTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.resources);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the symptoms screen directly through the activity's fragment manager: the fragment is
     * added, not replaced, into container_fragment with tag "SymptomsFragment" and back stack name
     * "resourceFragment", after recording "ResSymptoms" and the next arrow key.
     */
    private void loadSymptoms() {
        SymptomsFragment symptomsFragment = new SymptomsFragment();
        mStore.setString("ResourceClicked", "ResSymptoms");
        nextFragment = "SymptomsFragment";
        ivBmNext.setVisibility(View.VISIBLE);
        try {
            // If the transaction throws, for example when getActivity returns null after detach,
            // the error is only logged and the arrow stays visible with nextFragment already set.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack("resourceFragment")
                    .add(R.id.container_fragment, symptomsFragment, "SymptomsFragment")
                    .commit();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception lE) {
                lE.printStackTrace();
            }
        }
    }
    @Override
    public void updateTextSize() {
        new TextViewUiHandler().updateTextViewSizes(mRootView);
    }

}
