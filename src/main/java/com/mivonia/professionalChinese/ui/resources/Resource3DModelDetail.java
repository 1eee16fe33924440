/*
 * Shows one 3D model resource in a WebView, with its related topic locations listed below and a
 * bottom bar for About, back, forward and favourite. The model's title, page URL and related topic
 * come from the fragment arguments, given either as a ThreeDModel or as a plain URL string with
 * extra keys. The related topics are read from a JSON file in the app's files directory, with a
 * database lookup as fallback. Favourites are three parallel string lists in StorageUtil, and
 * shortcuts are four; each set is kept aligned by index. onCreateView must find the views before
 * the WebView and the details are set up, and onDetach puts back a toolbar title chosen from
 * stored navigation flags.
 */
package com.mivonia.professionalChinese.ui.resources;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.db.DbData;
import com.mivonia.professionalChinese.db.DbHelper;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.model.ThreeDModel;
import com.mivonia.professionalChinese.model.TopicLocations;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.resources.adapter.RecyclerLocationAdapter;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Resource3DModelDetail extends BaseFragment implements View.OnClickListener, TextSizeChange {
    private WebView webView;
    private LinearLayout mErrorPage;
    private View res3DDetailRootView;
    private RelativeLayout rBarLayout;
    /**
     * ivBmNext is shown when the WebView has forward history, or when Next should reopen the About
     * screen.
     */
    private ImageView ivBmFavorite, ivBmNext;
    private TextView mTvTitle, errtextview2;
    private ProfessionalApplication application;
    private StorageUtil mStore;
    /**
     * Parallel favourite lists: the same index in the category, topic and URL lists describes one
     * favourite, so every add and remove must touch all three.
     */
    private List<String> favResource_UrlList, favResource_TopicList, favResource_CategoryList;
    /**
     * Parallel shortcut lists loaded from storage; an entry is removed at one index from all four
     * at once.
     */
    private List<String> shortcut_TopicList, shortcut_UrlList, shortcut_SectionList, shortcut_ChapterList;
    /**
     * parentTitle holds the toolbar text captured in onAttach, before this screen replaces it, so
     * onDetach can restore it.
     */
    private String parentTitle = "", title = "";
    /**
     * Toolbar title view owned by the host activity, not by this layout; it can be null if the
     * activity has no such view.
     */
    private TextView textView;
    private String url = "";
    /**
     * True while the current title has been appended to the in-memory favourite lists but not yet
     * written to storage; the next favourite tap persists it.
     */
    private boolean added = false;
    /**
     * Either empty or "AboutHomeFragment"; when it holds the latter and there is no web forward
     * history, Next opens About again.
     */
    private String nextFragment = "";
    private DbHelper dbHelper;
    private String mRelatedTopicID, mRelatedTopicName;
    RecyclerView locationRecyclerView;
    /**
     * Related topic names and ids, kept as parallel lists and passed to the location adapter.
     */
    List<TopicLocations> multiLocation;
    ArrayList<String> multiLocationCount;
    ArrayList<String> mutiLocationTopic;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("TAG ", "Share");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view must exist first, because every findViewById in initilization searches
        // inside it.
        res3DDetailRootView = inflater.inflate(R.layout.res_3dmodeldetail, container, false);
        // Lifts StrictMode limits on this thread, since the JSON file read and the database
        // lookups below run synchronously during view creation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Order matters: initilization finds webView, mStore and dbHelper, which setWebView and
        // set3DModelDetail then use.
        initilization();
        setWebView();
        set3DModelDetail();
        // Text sizes are applied last, after the views have been filled in.
        updateTextSize();
        return res3DDetailRootView;
    }

    /**
     * Finds the views and wires the click listeners. Any exception is printed and ignored, so
     * fields assigned after the failing step stay null.
     */
    private void initilization() {
        try {
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
            application = (ProfessionalApplication) getActivity().getApplication();
            dbHelper = new DbHelper(getActivity().getApplicationContext());
            mTvTitle = res3DDetailRootView.findViewById(R.id.mTvTitle);
            webView = res3DDetailRootView.findViewById(R.id.lab_detail_page);
            ImageView mIvLcAbout = res3DDetailRootView.findViewById(R.id.mIvLcAbout);
            ImageView mIvBmbShare = res3DDetailRootView.findViewById(R.id.mIvBmbShare);
            ivBmFavorite = res3DDetailRootView.findViewById(R.id.mIvBmbFavorite);
            ivBmNext = res3DDetailRootView.findViewById(R.id.mIvBmbNext);
            ImageView mIvBmbPrevious = res3DDetailRootView.findViewById(R.id.mIvBmbPrevious);
            rBarLayout = res3DDetailRootView.findViewById(R.id.pBarLayout);
            locationRecyclerView = res3DDetailRootView.findViewById(R.id.location_listview);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            Button button1 = res3DDetailRootView.findViewById(R.id.button1);
            Button button2 = res3DDetailRootView.findViewById(R.id.button2);
            mErrorPage = res3DDetailRootView.findViewById(R.id.mErrorPage);
            errtextview2 = res3DDetailRootView.findViewById(R.id.errtextview2);
            // The toolbar text sits in the activity layout, so it is looked up through the
            // activity rather than the fragment root.
            textView = getActivity().findViewById(R.id.toolbartext);

            mIvLcAbout.setOnClickListener(this);
            mIvBmbShare.setOnClickListener(this);
            mIvBmbPrevious.setOnClickListener(this);
            ivBmNext.setOnClickListener(this);
            ivBmFavorite.setOnClickListener(this);

            builder.setCancelable(false)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create();
            // button1 and button2 belong to the offline error panel: one opens Wi-Fi settings and
            // the other leaves the screen.
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfessionalApplication.openWifiSettings();
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void set3DModelDetail() {
        try {
            String type;
            Serializable argument = getArguments().getSerializable("3DModelResponse");
            if (argument instanceof ThreeDModel) {
                ThreeDModel threeDModel = (ThreeDModel) argument;
                title = threeDModel.getTitle();
                url = threeDModel.getPageUrl();
                mRelatedTopicID = threeDModel.getTopicId();
                mRelatedTopicName = threeDModel.getTopicTitle();
                type = "3D Models";
                // getImagesList matches on title, so title must be assigned before this call.
                getImagesList();
            } else {
                url = (String) argument;
                title = getArguments().getString("3DModel_name");
                type = getArguments().getString("type");
                DbData dbData = dbHelper.getSingleDataWithFigureTitle(title);
                if (dbData != null) {
                    mRelatedTopicName = dbData.getRelatedTopicName();
                    mRelatedTopicID = dbData.getRelatedTopicId();
                }
                getImagesList();
            }

            // Only touches the toolbar when the activity supplied a toolbar text view.
            if (textView != null) {
                setAppBarText(title);
            }
            mTvTitle.setText(title);

            favResource_CategoryList = mStore.getListString("resourceCategoryName_fav");
            favResource_TopicList = mStore.getListString("resourceTopicName_fav");
            favResource_UrlList = mStore.getListString("resourceTopicUrl_fav");
            // A title already in the saved favourites starts with the active icon.
            if (favResource_TopicList.contains(title)) {
                ivBmFavorite.setImageResource(R.drawable.favoriteactive);
            }
            // Without a network the page is never loaded; the error panel is brought in front of
            // the hidden WebView instead.
            if (application.isNetworkAvailable()) {
                webView.loadUrl(url);
            } else {
                mErrorPage.bringToFront();
                mErrorPage.setVisibility(View.VISIBLE);
                errtextview2.setText(R.string.not_connected);
            }

            // A title not yet favourited is appended to all three in-memory lists together and
            // marked pending with added; nothing is stored until the favourite icon is tapped.
            if (!favResource_TopicList.contains(title)) {
                favResource_TopicList.add(title);
                favResource_UrlList.add(url);
                favResource_CategoryList.add(type);
                added = true;
            }
            // The shortcut lists are read here so a favourite removal in onClick can also drop the
            // matching shortcut.
            shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
            shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
            shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
            shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The WebView starts hidden and is shown only after a page has finished loading.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    private void setWebView() {
        setVisibilityForWebView(false);

        // Sets the page's force-dark setting to match the system night mode; any night-mode value
        // other than yes or no leaves the setting unchanged.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            switch (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
                case android.content.res.Configuration.UI_MODE_NIGHT_NO:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
                case android.content.res.Configuration.UI_MODE_NIGHT_YES:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    break;
            }
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // Overview mode and wide viewport together let the page fit the screen width.
        if (!webView.getSettings().getLoadWithOverviewMode()) {
            webView.getSettings().setLoadWithOverviewMode(true);
        }
        if (!webView.getSettings().getUseWideViewPort()) {
            webView.getSettings().setUseWideViewPort(true);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                rBarLayout.setVisibility(View.VISIBLE);
                if (webView.canGoForward()) {
                    ivBmNext.setVisibility(View.VISIBLE);
                } else {
                    ivBmNext.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    nextFragment = "";
                    if (webView.canGoForward()) {
                        ivBmNext.setVisibility(View.VISIBLE);
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webView.canGoForward()) {
                    ivBmNext.setVisibility(View.VISIBLE);
                } else {
                    ivBmNext.setVisibility(View.GONE);
                }
                if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
                    rBarLayout.setVisibility(View.GONE);
                }
                // WebViewClient callbacks run on the main thread, so this Handler posts there; the
                // WebView becomes visible 200 ms after the page finishes.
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
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            textView = getActivity().findViewById(R.id.toolbartext);
            parentTitle = textView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            if (mStore.getBoolean("AboutClicked")) {
                ivBmNext.setVisibility(View.VISIBLE);
                mStore.setBoolean("AboutClicked", false);
                // title can be null when the arguments lacked "3DModel_name", so parentTitle is
                // used then.
                if (title != null) {
                    setAppBarText(title);
                } else {
                    setAppBarText(parentTitle);
                }
            } else if (!parentTitle.equalsIgnoreCase("") && !parentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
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
                } else if (mStore.getString("ResourceClicked").equalsIgnoreCase("Res3DModel")) {
                    setAppBarText(getString(R.string.Res3DModel));
                    mStore.setString("ResourceClicked", "Resource");
                } else {
                    setAppBarText(parentTitle);
                }
            } else {
                // With no usable parent title, the "Clicked" argument takes precedence over the
                // stored "Home" section, then the favourite flags are checked, and the 3D model
                // list title is the default.
                if (getArguments().getString("Clicked") != null && getArguments().getString("Clicked").equalsIgnoreCase("3DModelClicked")) {
                    setAppBarText(getString(R.string.Res3DModel));
                } else if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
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
                } else if (mStore.getString("HomeFav").equalsIgnoreCase("3DModelFavorite")) {
                    setAppBarText(R.string.resources_fav);
                } else if (mStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else {
                    setAppBarText(getString(R.string.Res3DModel));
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
            textView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mIvLcAbout) {
            // The bundle carries the previous nextFragment value. Only after that is the field set
            // to "AboutHomeFragment", so a later Next with no forward history reopens About.
            Bundle bundle = new Bundle();
            bundle.putString("nextFragment", nextFragment);
            nextFragment = "AboutHomeFragment";
            AboutHomeFragment nextFragment = new AboutHomeFragment();
            nextFragment.setArguments(bundle);
            addFragment(nextFragment, "AboutHomeFragment", "homeFragment1");
            ivBmNext.setVisibility(View.VISIBLE);
        } else if (id == R.id.mIvBmbPrevious) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.mIvBmbNext) {
            if (webView.canGoForward()) {
                webView.goForward();
            } else if (nextFragment.equals("AboutHomeFragment")) {
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", nextFragment);
                AboutHomeFragment nextFragment = new AboutHomeFragment();
                nextFragment.setArguments(bundle);
                addFragment(nextFragment, "AboutHomeFragment", "Res3DModelDetailFragment");
            }
        } else if (id == R.id.mIvBmbShare) {
            // Sharing does nothing on this screen
        } else if (id == R.id.mIvBmbFavorite) {
            // The three lists are saved before any branch runs, which persists a pending title
            // appended in set3DModelDetail. If that title was pending, it is now stored and the
            // icon turns active. Otherwise the stored title is removed.
            Favorite1Items object1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
            Favorite1Items object2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
            Favorite1Items object3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
            mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
            mStore.putListString("resourceTopicName_fav", favResource_TopicList);
            mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);
            if (added) {
                ivBmFavorite.setImageResource(R.drawable.favoriteactive);
                added = false;
            } else if (favResource_TopicList.contains(title)) {
                int index = favResource_TopicList.indexOf(title);
                if (index != -1) {
                    // Each of the three Favorite slots whose name equals the removed title is
                    // cleared.
                    if (object1.getName() != null && object1.getName().equals(favResource_TopicList.get(index))) {
                        mStore.putObject("Favorite1", null);
                    }
                    if (object2.getName() != null && object2.getName().equals(favResource_TopicList.get(index))) {
                        mStore.putObject("Favorite2", null);
                    }
                    if (object3.getName() != null && object3.getName().equals(favResource_TopicList.get(index))) {
                        mStore.putObject("Favorite3", null);
                    }
                    // The same index is removed from all three lists so they stay aligned, and
                    // then they are saved again.
                    favResource_CategoryList.remove(index);
                    favResource_TopicList.remove(index);
                    favResource_UrlList.remove(index);
                    mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                    mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                    mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);
                    if (shortcut_TopicList != null && shortcut_TopicList.size() != 0) {
                        int index2 = shortcut_TopicList.indexOf(title);
                        if (index2 != -1) {
                            // Shortcuts at positions below pinnedCount count as pinned, so
                            // removing one of them lowers the count by one. For example, with
                            // pinnedCount 3 and index2 1, the count becomes 2.
                            int value = mStore.getInt("pinnedCount");
                            if (index2 < value) {
                                mStore.setInt("pinnedCount", value - 1);
                            }
                            shortcut_TopicList.remove(index2);
                            shortcut_UrlList.remove(index2);
                            shortcut_SectionList.remove(index2);
                            shortcut_ChapterList.remove(index2);
                            mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                            mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                            mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                            mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                        }
                    }
                }
                // After a removal the title is appended again in memory only and added is set back
                // to true. The next tap then saves it again, as a "3D Models" favourite.
                ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
                added = true;
                favResource_TopicList.add(title);
                favResource_UrlList.add(url);
                favResource_CategoryList.add("3D Models");
            }
        }
    }

    /**
     * Reads filesDirectory/VERSION2/Json/threedmodels.json as a list of MediaResponse. For each
     * entry whose title matches this one, ignoring case, it shows that entry's topic locations, or
     * falls back to a single row built from the database topic.
     */
    private void getImagesList() {
        try {
            File mainFile = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            File mainJsonFile = new File(mainFile.getAbsolutePath(), "Json");
            File jsonFile = new File(mainJsonFile.getAbsolutePath(), "threedmodels.json");

            // Pops this screen off the back stack when the version directory does not exist.
            if (!mainFile.exists()) {
                getFragmentManager().popBackStack();
            }
            String json = HomeActivity.readFile(jsonFile.getAbsolutePath());

            Gson gson = new Gson();
            List<MediaResponse> mediaResponseList = gson.fromJson(json, new TypeToken<List<MediaResponse>>() {
            }.getType());

            if (mediaResponseList != null) {
                for (int i = 0; i < mediaResponseList.size(); i++) {
                    MediaResponse mediaResponse = mediaResponseList.get(i);
                    // Every matching entry calls setListView or callRecyclerAdapter, and each call
                    // replaces the adapter, so the last match decides what is shown.
                    if (title.equalsIgnoreCase(mediaResponse.getTitle())) {
                        if (mediaResponse.getTopicLocations() != null) {
                            setListView(mediaResponse.getTopicLocations());
                        } else {
                            DbData dbData = dbHelper.getSingleDataWithFigureTitle(title);
                            if (dbData != null) {
                                mRelatedTopicName = dbData.getRelatedTopicName();
                                mRelatedTopicID = dbData.getRelatedTopicId();
                                multiLocationCount = new ArrayList<>();
                                mutiLocationTopic = new ArrayList<>();
                                multiLocationCount.add(mRelatedTopicName);
                                mutiLocationTopic.add(mRelatedTopicID);
                                callRecyclerAdapter(multiLocationCount, mutiLocationTopic);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the parallel name and id lists to a vertical list. The adapter receives the activity's
     * fragment manager, not this fragment's own.
     */
    private void callRecyclerAdapter(ArrayList<String> multiLocationCount, ArrayList<String> mutiLocationTopic) {
        RecyclerLocationAdapter recyclerLocationAdapter = new RecyclerLocationAdapter(getActivity(), multiLocationCount, mutiLocationTopic, getActivity().getSupportFragmentManager());
        // The list size does not depend on adapter content changes, which lets RecyclerView skip
        // re-measuring.
        locationRecyclerView.setHasFixedSize(true);
        locationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        locationRecyclerView.setAdapter(recyclerLocationAdapter);
    }

    /**
     * Copies each TopicLocations entry's name and id into the two parallel lists, in the same
     * order. A null input leaves both lists empty, and the adapter then shows no rows.
     */
    private void setListView(List<TopicLocations> topicLocations) {
        multiLocation = new ArrayList<>();
        multiLocationCount = new ArrayList<>();
        mutiLocationTopic = new ArrayList<>();
        multiLocation = topicLocations;
        if (multiLocation != null) {
            for (int i = 0; i < multiLocation.size(); i++) {
                multiLocationCount.add(multiLocation.get(i).getTopicName());
                mutiLocationTopic.add(multiLocation.get(i).getTopicId());
            }
        }
        callRecyclerAdapter(multiLocationCount, mutiLocationTopic);
    }

    @SuppressLint("InlinedApi")
    private void setVisibilityForWebView(boolean isVisible) {
        if (webView != null) {
            // INVISIBLE rather than GONE keeps the WebView's layout space while the page loads, so
            // the layout does not shift when it appears.
            webView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void updateTextSize() {
        TextViewUiHandler textViewUiHandler = new TextViewUiHandler();
        textViewUiHandler.updateTextViewSizes(res3DDetailRootView);
    }
}
