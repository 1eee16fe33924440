/*
 * Shows one clinical calculator page from locally stored content in a WebView and lets the user
 * mark it as a favourite. onCreateView reads the page path and topic name from the arguments, then
 * loads the page from the app's files directory. It wires the next and previous buttons to the
 * WebView history, and it builds a list of related topic locations from calculators.json. The
 * favourite button toggles the topic in three parallel stored lists, and a removal also clears
 * matching favourite slots and shortcut entries. onAttach records the toolbar title so that
 * onDetach can choose a title to restore.
 */
package com.mivonia.professionalChinese.ui.calculator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.model.TopicLocations;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.resources.adapter.RecyclerLocationAdapter;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements TextSizeChange so that the text-size update in updateTextSize can be triggered from
 * outside the fragment.
 */
public class CalculatorWebViewFragment extends BaseFragment implements TextSizeChange {

    private View mRootView;
    private TextView calWebTextView;
    private String calWebParentTitle = "";
    /**
     * The About button sets this to "AboutHomeFragment" so that the next button reopens About. Any
     * link tap inside the WebView resets it to "".
     */
    private String nextFragment = "";
    private String url;
    private String topic_name;
    /**
     * These three lists run in parallel: index i in each describes the same favourite, so every
     * add and remove touches all three at the same index.
     */
    private List<String> favCalculators_CategoryList;
    private List<String> favCalculators_TopicList;
    private List<String> favCalculators_UrlList;
    /**
     * These four shortcut lists also run in parallel by index. They are loaded from the store in
     * onCreateView and changed only when a favourite is removed.
     */
    private List<String> shortcut_TopicList ;
    private  List<String> shortcut_UrlList ;
    private List<String> shortcut_SectionList;
    private List<String> shortcut_ChapterList;
    private WebView webView;
    private ImageView ivBmNext;
    private ImageView ivBmPrevious;
    private StorageUtil mStore;
    /**
     * Reloaded from the store on every favourite tap, so values held here are only as fresh as the
     * last tap.
     */
    private Favorite1Items favorite1 = null;
    private Favorite1Items favorite2 = null;
    private Favorite1Items favorite3 = null;
    private ImageView mIvLcFavorite;
    RecyclerView locationRecyclerView;
    LinearLayout mLLLocation;
    /**
     * Filled by setListView. The names are copied into multiLocationCount and the ids into
     * mutiLocationTopic, one entry per location.
     */
    List<TopicLocations> multiLocation;
    ArrayList<String> mutiLocationTopic;
    ArrayList<String> multiLocationCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load_calculator,container, false);
        mIvLcFavorite = view.findViewById(R.id.mIvLcFavorite);
        calWebTextView = getActivity().findViewById(R.id.toolbartext);
        ImageView mIvLcAbout = view.findViewById(R.id.mIvLcAbout);
       // If the arguments or the activity are missing, the exception is only printed, and the
       // fields assigned after the failing call stay null.
       try {
           nextFragment = getArguments().getString("nextFragment", "");
           url = getArguments().getString("calculatorUrl");
           topic_name = getArguments().getString("TopicName");
           mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
           locationRecyclerView = view.findViewById(R.id.location_listview);
           mLLLocation = view.findViewById(R.id.mLLLocation);


       } catch (Exception e) {
           e.printStackTrace();
       }

        updateTextSize();

        mIvLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment",nextFragment);
                // The bundle is built before the reassignment, so About receives the value
                // nextFragment held before the tap. Storing "AboutHomeFragment" afterwards makes
                // the next button reopen About.
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                addFragment(aboutHomeFragment,nextFragment,"calculatorsWebViewFragment");
                // Shown even when the WebView has no forward history, so the user can return to
                // About through it.
                ivBmNext.setVisibility(View.VISIBLE);

            }
        });


        favCalculators_CategoryList = mStore.getListString("calculatorsCategoryName_fav");
        favCalculators_TopicList = mStore.getListString("calculatorsTopicName_fav");
        favCalculators_UrlList = mStore.getListString("calculatorsTopicUrl_fav");

        webView = view.findViewById(R.id.calculator_page);
        // The page stays hidden until 200 ms after onPageFinished, so the user sees it only after
        // the injected script has expanded and scrolled to the anchor. INVISIBLE is used rather
        // than GONE, so the layout keeps its size meanwhile.
        setVisibilityForWebView(false);
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            // Force dark follows the app's night mode. A night mode that is neither yes nor no
            // leaves the WebView default unchanged.
            switch (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
                case android.content.res.Configuration.UI_MODE_NIGHT_NO:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
                case android.content.res.Configuration.UI_MODE_NIGHT_YES:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    break;
            }
        }
        // An initial scale of 1, together with overview mode and a wide viewport below, makes the
        // page open zoomed out to fit the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);  // enable javascript
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);


        webView.getSettings().setSupportZoom(true);
        // Each setting is written only when it is not already on, which leaves the result the same
        // as an unconditional set.
        if(!webView.getSettings().getLoadWithOverviewMode())
            webView.getSettings().setLoadWithOverviewMode(true);
        if(!webView.getSettings().getUseWideViewPort())
            webView.getSettings().setUseWideViewPort(true);




        // These views must be found before the WebViewClient and the About listener run, because
        // both change the visibility of ivBmNext.
        ivBmNext = view.findViewById(R.id.mIvBmbNext);
        ivBmPrevious = view.findViewById(R.id.mIvBmbPrevious);

        try {
            {
                setAppBarText(topic_name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The star icon reflects whether topic_name is already among the stored favourite topic
        // names.
        if (!favCalculators_TopicList.contains(topic_name)) {
            mIvLcFavorite.setImageResource(R.drawable.bm_favorite_inactive);
        } else {
            mIvLcFavorite.setImageResource(R.drawable.favoriteactive);
        }

        // Reads calculators.json and, when the current topic has locations, fills and shows the
        // location list.
        getImagesList();



        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The next button is visible only while the WebView history has a forward entry,
                // unless the About state shows it on its own.
                if(webView.canGoForward())
                          ivBmNext.setVisibility(View.VISIBLE);
                else
                    ivBmNext.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);

            }

                       @Override
                       public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                           try {
                               if (!urlNewString.startsWith("https") && urlNewString.contains("http")) {
                                   urlNewString = "https" + urlNewString.substring(4);
                               }
                               // Links containing "pubmed" are opened outside the app, but only
                               // after the user confirms in a non-cancelable dialog. Every other
                               // link loads in this same WebView.
                               if (urlNewString.contains("pubmed")) {
                                   try {
                                       final String finalUrl = urlNewString;
                                       new AlertDialog.Builder(getActivity())
                                               .setCancelable(false)
                                               .setMessage(getActivity().getString(R.string.proceed_outside_app))
                                               .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                                                   public void onClick(DialogInterface dialog, int whichButton) {
                                                       dialog.dismiss();
                                                   }
                                               }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int whichButton) {

                                               launchWebUrl(finalUrl);
                                               dialog.dismiss();
                                           }
                                       }).show();

                                   } catch (Exception e) {
                                       Log.w("EXCEPTION", e);
                                   }
                               } else {
                                   webView.loadUrl(urlNewString);
                               }
                               // After any in-page navigation, the next button returns to meaning
                               // browser-forward instead of reopening About.
                               nextFragment = "";
                              if(webView.canGoForward())
                                  ivBmNext.setVisibility(View.VISIBLE);

                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                           // Returning true stops the WebView from loading the original URL
                           // itself, because the loading or the external launch has already been
                           // handled above.
                           return true;
                       }

            public void onPageFinished(WebView view, String url) {
                if(webView.canGoForward())
                    ivBmNext.setVisibility(View.VISIBLE);
                else
                    ivBmNext.setVisibility(View.GONE);
                // Takes the part of the URL after '#' as an element id. After 10 ms, it expands
                // the header of that element's enclosing FHead, EHead, GHead or HHead section, or
                // of the element itself when there is none. It then animates the scroll to 20 px
                // above the element. It relies on the page providing jQuery-style $ calls.
                view.loadUrl("javascript:(function() { var currentHref = location.href.split('#')[1];setTimeout(function() {if (!$('#'+currentHref).parents('section.FHead').length && !$('#'+currentHref).parents('section.GHead').length && !$('#'+currentHref).parents('section.HHead').length && !$('#'+currentHref).parents('section.EHead').length) { $('#'+currentHref).find('header').addClass('expanded').end().find('.header-body').show(); } else {if($('#'+currentHref).parents('section.FHead').length) {$('#'+currentHref).parents('section.FHead').find('header').addClass('expanded').end().find('.header-body').show(); $('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); $('#'+currentHref).parents('section.FHead').trigger('click'); }else if($('#'+currentHref).parents('section.EHead').length) {$('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); }else if($('#'+currentHref).parents('section.GHead').length) {$('#'+currentHref).parents('section.GHead').find('header').addClass('expanded').end().find('.header-body').show(); } else {$('#'+currentHref).parents('section.HHead').find('header').addClass('expanded').end().find('.header-body').show(); } }$('html, body').animate({ scrollTop: $('#'+currentHref).offset().top - 20}, 'fast'); }, 10);})()");
                // Runs 200 ms after onPageFinished, well after the script's 10 ms timeout. This
                // gives the expansion and scroll time to start before the page is revealed.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        setVisibilityForWebView(true);
                    }
                }, 200);

            }
        });
        // The calculator page is read from the content folder in the app's files directory, and url
        // is appended as a path relative to the medical-calculators folder.
        webView.loadUrl("file://" + new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2).getAbsolutePath() + "/iframe/manual/medical-calculators/"+url);

        // Reopens About if it was the last screen shown from here. Otherwise the button steps
        // forward in the WebView history, if there is a forward entry.
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment",nextFragment);
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(bundle);
                    addFragment(aboutHomeFragment,nextFragment,"calculatorsWebViewFragment");
                }
                else
                {
                    if(webView.canGoForward())
                        webView.goForward();
                }

            }
        });

        // Steps back through the WebView history first. Once the history is at its start, it
        // finishes the activity if the fragment was opened with SearchActivity set to
        // "calculators" (compared ignoring case), and otherwise falls back to the activity's
        // normal back handling.
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfessionalApplication.hideInputWindow(ivBmPrevious.getWindowToken());
                if(webView.canGoBack())
                    webView.goBack();
                else{

                    String arg= getArguments().getString("SearchActivity");
                    if(arg!=null && arg.equalsIgnoreCase("calculators"))
                    {
                        getActivity().finish();
                    }else
                        getActivity().onBackPressed();
                }

            }
        });

        shortcut_TopicList =  mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList =  mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

        // Toggles the current topic as a favourite and saves the three favourite lists to the
        // store after the change.
        mIvLcFavorite.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            favorite1 = (Favorite1Items) mStore.getObject("Favorite1",Favorite1Items.class);
            favorite2 = (Favorite1Items) mStore.getObject("Favorite2",Favorite1Items.class);
            favorite3 = (Favorite1Items) mStore.getObject("Favorite3",Favorite1Items.class);
            mStore.putListString("calculatorsCategoryName_fav",favCalculators_CategoryList);
            mStore.putListString("calculatorsTopicName_fav",favCalculators_TopicList);
            mStore.putListString("calculatorsTopicUrl_fav",favCalculators_UrlList);
            // Adding appends to the end of all three lists. The category is always the clinical
            // calculators string, and the stored url is the relative path this fragment was opened
            // with.
            if (!favCalculators_TopicList.contains(topic_name)) {
                favCalculators_CategoryList.add(getString(R.string.clinical_calculators));
                favCalculators_TopicList.add(topic_name);
                favCalculators_UrlList.add(url);
                mIvLcFavorite.setImageResource(R.drawable.favoriteactive);
            } else if (favCalculators_TopicList.contains(topic_name)) {
                // The position is taken from the topic list and then used for all three parallel
                // lists, which keeps them aligned.
                int adapPos = favCalculators_TopicList.indexOf(topic_name);
                if(adapPos!=-1) {
                    // Clears each of the Favorite1 to Favorite3 slots whose stored name equals the
                    // topic being removed.
                    if (favorite1.getName() != null && favorite1.getName().equals(favCalculators_TopicList.get(adapPos)))
                    mStore.putObject("Favorite1",null);
                    if (favorite2.getName() != null && favorite2.getName().equals(favCalculators_TopicList.get(adapPos)))
                        mStore.putObject("Favorite2",null);
                    if (favorite3.getName() != null && favorite3.getName().equals(favCalculators_TopicList.get(adapPos)))
                        mStore.putObject("Favorite3",null);
                    favCalculators_CategoryList.remove(adapPos);
                    favCalculators_TopicList.remove(adapPos);
                    favCalculators_UrlList.remove(adapPos);

                    //REMOVE FROM SHORTCUTS IF IT EXISTS
                    if (shortcut_TopicList != null && shortcut_TopicList.size()!=0) {
                        int shortcutPos = shortcut_TopicList.indexOf(topic_name);
                        if(shortcutPos != -1)
                        {
                            // Pinned shortcuts come first, so removing one inside the pinned range
                            // lowers the count. For example, with pinnedCount 3, removing position
                            // 1 leaves 2, while removing position 4 leaves 3.
                            int pinnedCount = mStore.getInt("pinnedCount");
                            if(shortcutPos < pinnedCount)
                                mStore.setInt("pinnedCount", pinnedCount - 1);
                            shortcut_TopicList.remove(shortcutPos);
                            shortcut_UrlList.remove(shortcutPos);
                            shortcut_SectionList.remove(shortcutPos);
                            shortcut_ChapterList.remove(shortcutPos);

                            // All four shortcut lists are written back together, so they stay the
                            // same length in the store.
                            mStore.putListString("medicalTopicUrl_shortcuts",shortcut_UrlList);
                            mStore.putListString("medicalTopicName_shortcuts",shortcut_TopicList);
                            mStore.putListString("medicalSectionName_shortcuts",shortcut_SectionList);
                            mStore.putListString("medicalChapterName_shortcuts",shortcut_ChapterList);
                        }
                    }

                }
                mIvLcFavorite.setImageResource(R.drawable.bm_favorite_inactive);
            }

            mStore.putListString("calculatorsCategoryName_fav",favCalculators_CategoryList);
            mStore.putListString("calculatorsTopicName_fav",favCalculators_TopicList);
            mStore.putListString("calculatorsTopicUrl_fav",favCalculators_UrlList);
        }
    });




        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Records the toolbar title shown before this fragment appeared, so that onDetach can
            // fall back to it.
            calWebTextView = activity.findViewById(R.id.toolbartext);
            calWebParentTitle = calWebTextView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onDetach() {

        super.onDetach();

        try {
            // Reset AppBar Title to parent fragment title after leaving this fragment
            if (mStore.getBoolean("AboutClicked")) {
                mStore.setBoolean("AboutClicked",false);
                if(topic_name!=null)
                    setAppBarText(topic_name);
                else
                    setAppBarText(calWebParentTitle);

            } else if (!calWebParentTitle.equalsIgnoreCase("") && !calWebParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                // When the parent title is non-empty and is not the About title, the stored "Home"
                // section picks the title case-insensitively. If no section matches, the parent
                // title recorded in onAttach is restored.
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.settings);
                }else if (mStore.getString("Home").equalsIgnoreCase("News")) {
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
                }
                else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                }
                else{
                    setAppBarText(calWebParentTitle);
                }
            }else
            {
                // Here the parent title was empty or the About title, so only the stored section
                // keys are used. "HomeFav" and then "HomeRecycleFav" are checked after "Home", and
                // the default is the clinical calculators title.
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
                }
                else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                }
                else if (mStore.getString("HomeFav").equalsIgnoreCase("CalculatorsFavorite")) {
                    setAppBarText(R.string.calculators_fav);
                }
                else if (mStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites"))
                {
                    setAppBarText(R.string.favourites);
                }
                else {
                    setAppBarText(getString(R.string.clinical_calculators));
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
            // The toolbar view is looked up again on every resume, and its title is reset to the
            // calculator topic.
            calWebTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(topic_name);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses calculators.json as a list of MediaResponse and checks every entry whose title
     * matches topic_name, ignoring case. A matching entry with topic locations shows and fills the
     * location list, and one without them hides it. When several entries match, the last one
     * decides.
     */
    private void getImagesList() {
        try {
            File mm3 = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            File json = new File(mm3.getAbsolutePath(), "Json");
            File location = new File(json.getAbsolutePath(), "calculators.json");
            List<MediaResponse> mediaResponseList;
            // Without the content folder, the fragment pops the back stack, but reading still
            // proceeds. Any failure that follows is caught and printed below.
            if (!mm3.exists()) {
                getFragmentManager().popBackStack();
            }
            String responses = HomeActivity.readFile(location.getAbsolutePath());
            Gson gson = new Gson();
            Type groupType = new TypeToken<List<MediaResponse>>() {
            }.getType();
            mediaResponseList = gson.fromJson(responses, groupType);

            if (mediaResponseList != null) {
                for (int i = 0; i < mediaResponseList.size(); i++) {
                    MediaResponse Response = (MediaResponse) mediaResponseList.get(i);
                    if(topic_name.equalsIgnoreCase(Response.getTitle())){
                        if (Response.getTopicLocations() != null) {
                            mLLLocation.setVisibility(View.VISIBLE);
                            setListView(Response.getTopicLocations());
                        } else {
                            mLLLocation.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each location's name and id into two new parallel lists and hands them to a new
     * adapter. A null or empty input produces an empty list.
     */
    private void setListView(List<TopicLocations> topicLocations) {
        multiLocation = new ArrayList<>();
        multiLocationCount = new ArrayList<>();
        mutiLocationTopic = new ArrayList<>();
        multiLocation = topicLocations;
        if (multiLocation != null && multiLocation.size() != 0) {
            for (int i = 0; i < multiLocation.size(); i++) {
                multiLocationCount.add(multiLocation.get(i).getTopicName());
                mutiLocationTopic.add(multiLocation.get(i).getTopicId());
            }
        }

        RecyclerLocationAdapter adapter = new RecyclerLocationAdapter(getActivity(), multiLocationCount,mutiLocationTopic, getActivity().getSupportFragmentManager());
        // The fixed-size flag and the linear layout manager are set again on every call, together
        // with the new adapter.
        locationRecyclerView.setHasFixedSize(true);
        locationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        locationRecyclerView.setAdapter(adapter);
    }

    private void setVisibilityForWebView(boolean isVisible) {
        if(webView!=null) {
            webView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void updateTextSize() {
        TextViewUiHandler uiHandler = new TextViewUiHandler();
        // Hands the text views under mRootView to TextViewUiHandler so that their sizes are
        // updated.
        uiHandler.updateTextViewSizes(mRootView);
    }


    private void launchWebUrl(String url)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Packages are tried in order, and the link opens in the first one that resolves. If
            // none resolves, the link is opened by the default handler.
            String[] packageNames = {
                    "com.android.chrome", // Chrome
                    "com.sec.android.app.sbrowser", // Samsung Browser
                    "com.opera.browser", // Opera
                    "com.microsoft.emmx", // Edge
                    "com.tencent.mm", // WeChat
                    "com.UCMobile", // UC Browser
                    "com.baidu.browser.apps", // Baidu
                    "com.mi.globalbrowser", // Mi Browser
                    "com.qihoo.browser" // Qihoo browser
            };
            // setPackage limits the intent to one package, and resolveActivity returns null when
            // that package cannot handle the link. The loop therefore stops at the first installed
            // match.
            for(String packageName : packageNames){
                intent.setPackage(packageName);
                if(intent.resolveActivity(getActivity().getPackageManager()) != null){
                    startActivity(intent);
                    return;
                }
            }
            // Clearing the package lets the system pick any app that can handle the link.
            intent.setPackage(null);
            startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            // Reached only when the final startActivity finds no handler at all. The user is told
            // with a short toast.
            Toast.makeText(getActivity(), "No application available to open this link.", Toast.LENGTH_SHORT).show();
        }
    }
}
