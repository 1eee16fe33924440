/*
 * Shows one table from the offline content bundle in a WebView. The table is loaded as a local
 * HTML file picked from the fragment arguments, with bottom-bar buttons for back, forward, about
 * and favorite. onCreateView works out section_id and mTagString from either a MediaResponse or a
 * title String argument, loads that file under the content root, and looks up the same title in
 * Json/tables.json to fill a list of topic locations. The WebViewClient handles every link tap
 * itself, and after each page finishes it injects jQuery that expands the section holding the
 * target anchor and scrolls to it. Favorites and shortcuts are parallel string lists in
 * StorageUtil that the favorite button toggles, and onDetach picks the toolbar title to restore
 * from stored navigation keys.
 */
package com.mivonia.professionalChinese.ui.resources;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.ui.resources.adapter.RecyclerLocationAdapter;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ResourceTableDetail extends BaseFragment implements TextSizeChange {

    /**
     * Topic names taken from the table's TopicLocations by setListView; index i matches index i of
     * mutiLocationTopic, and both go to RecyclerLocationAdapter together.
     */
    ArrayList<String> multiLocationCount;
    /**
     * Topic ids parallel to multiLocationCount, filled in the same loop so the two lists always
     * have the same length.
     */
    ArrayList<String> mutiLocationTopic;
    /**
     * Container for the location list; getTableList shows it only when the matching tables.json
     * entry has topic locations.
     */
    LinearLayout mLocationLinear;
    List<TopicLocations> multiLocation;
    /**
     * Toolbar text read before this fragment changes it; onDetach falls back to it when no stored
     * navigation key picks a title.
     */
    private String tableDetParentTitle = "";
    private TextView tableDetTextView;
    /**
     * title is the table title from the arguments and the key for both the favorites lists and the
     * tables.json lookup; url is read from the arguments, but the page that loads is built from
     * section_id.
     */
    String title = "", url = "";
    private View mRootView;
    private ProfessionalApplication application;
    private StorageUtil mStore;
    private RelativeLayout rBarLayout;
    private WebView webView;
    /**
     * The three favorites lists are parallel: the category, topic name and URL of one favorite
     * share an index, so every add or remove must touch all three at the same position.
     */
    private List<String> favResource_CategoryList;
    private List<String> favResource_TopicList;
    private List<String> favResource_UrlList;
    /**
     * Shortcut lists are also parallel, with positions taken from shortcut_TopicList; the first
     * "pinnedCount" entries count as pinned.
     */
    private List<String> shortcut_TopicList, shortcut_UrlList, shortcut_SectionList, shortcut_ChapterList;
    /**
     * True while the current title sits in the in-memory favorites lists but has not been stored
     * yet; the next favorite click stores it and clears the flag.
     */
    private boolean added = false;
    /**
     * Content root that local links are matched against in shouldOverrideUrlLoading.
     */
    private File froot;
    /**
     * Set to "AboutHomeFragment" once the about button is tapped; the next button then reopens the
     * about screen when the WebView has no forward history.
     */
    private String nextFragment = "";
    private ImageView ivBmNext, ivBmFavorite;
    /**
     * Pinned favorite slots, re-read from storage on each favorite click so a removed table can be
     * cleared from them.
     */
    private Favorite1Items favorite1 = null, favorite2 = null, favorite3 = null;
    RecyclerView locationRecyclerView;
    /**
     * Path of the page relative to the content root, in the form "<page>?src=tables#<title>" once
     * normalized; it is also stored as the favorite's URL.
     */
    private String section_id = "";
    /**
     * Anchor id taken from the part after "#" of the incoming section_id, before that part is
     * replaced by the title; passed to javaScriptString in onPageFinished.
     */
    private String mTagString = "";

    /**
     * Builds the view, works out which local file to load, wires the WebView client and the
     * bottom-bar buttons, and prepares the favorites state. The arguments bundle must be set,
     * because getArguments() is dereferenced without a null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The parent's toolbar text is read before setAppBarText replaces it, so it can be put
        // back later.
        tableDetTextView = getActivity().findViewById(R.id.toolbartext);
        if (tableDetTextView != null)
            tableDetParentTitle = tableDetTextView.getText().toString();

        mRootView = inflater.inflate(R.layout.res_table_layout, container, false);
        // If this fails, application and mStore stay null, and the favorites reads further down
        // would then throw.
        try {
            application = (ProfessionalApplication) getActivity().getApplication();
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Lifts the StrictMode checks on this thread, so the disk reads below (file existence
        // checks and the tables.json read) run on the main thread without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Needs mRootView, so it must come after the inflate call above.
        updateTextSize();

        ImageView mIvLcAbout = mRootView.findViewById(R.id.mIvLcAbout);
        webView = mRootView.findViewById(R.id.wvFcwWebVw);
        ImageView ivBmShare = mRootView.findViewById(R.id.mIvBmbShare);
        ivBmFavorite = mRootView.findViewById(R.id.mIvBmbFavorite);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        rBarLayout = mRootView.findViewById(R.id.pBarLayout);
        locationRecyclerView = mRootView.findViewById(R.id.location_listview);
        mLocationLinear = mRootView.findViewById(R.id.mLocationLinear);
        // The bundle carries the previous value of nextFragment before it is overwritten. For
        // example, the first tap passes "" and then sets nextFragment to "AboutHomeFragment",
        // which the next button later checks.
        mIvLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("nextFragment", nextFragment);

                nextFragment = "AboutHomeFragment";

                AboutHomeFragment aboutFragment = new AboutHomeFragment();
                aboutFragment.setArguments(bundle1);
                addFragment(aboutFragment, "AboutHomeFragment", "homeFragment1");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        // INVISIBLE keeps the WebView's layout space; it is revealed 200 ms after each page
        // finishes, in onPageFinished.
        setVisibilityForWebView(false);
        // A 1 percent start scale, together with overview mode and the wide viewport set below,
        // opens the page zoomed out to fit its width.
        webView.setInitialScale(1);

        // Force-dark follows the system night mode; if the night bits are undefined, neither case
        // matches and the WebView setting stays as it is.
        if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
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
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        if (!webView.getSettings().getLoadWithOverviewMode())
            webView.getSettings().setLoadWithOverviewMode(true);
        if (!webView.getSettings().getUseWideViewPort())
            webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient());

        // Two argument shapes are accepted. A MediaResponse with topicId "T1" and title "Table 3"
        // gives section_id "T1.html?src=tables#Table 3". A String argument is the title itself,
        // and section_id is then the separate "topicId" string as given.
        Serializable mResponse = getArguments().getSerializable("mediaResponse");
        if (mResponse instanceof MediaResponse) {
            MediaResponse response = (MediaResponse) mResponse;
            String topicId = response.getTopicId();
            url = response.getTableUrl();
            title = response.getTitle();
            section_id = topicId + ".html?src=tables#" + title;
        } else if (mResponse instanceof String) {
            String topicId = getArguments().getString("topicId");
            try {
                url = getArguments().getString("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            title = (String) mResponse;
            section_id = topicId;
        }
        // Normalizes section_id to "<page>?src=tables#<title>" and keeps the old fragment as the
        // anchor. For example, "T2.html#tbl5" with title "Blood" gives mTagString "tbl5" and
        // section_id "T2.html?src=tables#Blood". A trailing "#" leaves no second part, so index 1
        // throws, the exception is caught and section_id stays unchanged.
        if (section_id != null && section_id.contains("#")) {
            try {
                String temp = section_id.split("#")[0].split("\\?")[0];
                mTagString = section_id.split("#")[1];
                section_id = temp + "?src=tables#" + title;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        froot = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
        File subfile = new File(froot.getAbsolutePath(), section_id);
        String subfileab = subfile.getAbsolutePath();
        try {
            webView.loadUrl("file://" + subfileab);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setAppBarText(Html.fromHtml(title));
        // Must run after title is set, because it matches tables.json entries by title.
        getTableList();

        // If the title is not a favorite yet, it is appended only to the in-memory lists and added
        // is set, so the first favorite click just stores them. If it is already a favorite, the
        // icon starts active.
        favResource_CategoryList = mStore.getListString("resourceCategoryName_fav");
        favResource_TopicList = mStore.getListString("resourceTopicName_fav");
        favResource_UrlList = mStore.getListString("resourceTopicUrl_fav");
        if (!favResource_TopicList.contains(title)) {
            favResource_TopicList.add(title);
            favResource_UrlList.add(section_id);
            favResource_CategoryList.add(getString(R.string.tables));
            added = true;
        } else
            ivBmFavorite.setImageResource(R.drawable.favoriteactive);

        // Every WebView load goes through this client. It toggles the progress bar and the next
        // button, handles all link taps itself and runs the anchor script after each page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                rBarLayout.setVisibility(View.VISIBLE);
                // Shows the next button only when the WebView has forward history.
                if (webView.canGoForward())
                    ivBmNext.setVisibility(View.VISIBLE);
                else
                    ivBmNext.setVisibility(View.GONE);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                try {
                    File root = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                    String subRoot = root.getAbsolutePath();
                    // Any URL containing "http" anywhere is treated as external, which covers
                    // https as well. Without a network the tap is ignored, and with one the user
                    // must confirm before a browser is launched.
                    if (url.contains("http")) {
                        if (application.isNetworkAvailable()) {
                            new AlertDialog.Builder(getActivity())
                                    .setCancelable(false)
                                    .setMessage(R.string.proceed_outside_app)
                                    .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    launchWebUrl(url);
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    } else if (!url.contains("file://" + froot.getAbsolutePath() + "/")) {
                        view.loadUrl(url);
                    } else {
                        // Strips the content-root prefix and decodes percent escapes, so
                        // "T5.html#sec2" is left as a path relative to root.
                        String myUrl = url.split("file://" + froot.getAbsolutePath() + "/")[1];

                        myUrl = URLDecoder.decode(myUrl, "UTF-8");

                        try {
                            // With an anchor, only the part before "#" must exist on disk, e.g.
                            // "T5.html" for "T5.html#sec2"; if it does not, the tap is swallowed.
                            if (myUrl.contains("#")) {
                                String tagId = myUrl.split("#")[0];
                                File subFile = new File(root.getAbsolutePath(), tagId);
                                if (subFile.exists()) {
                                    view.loadUrl("file:" + subRoot + "/" + myUrl);
                                } else
                                    return true;
                            } else {
                                // An existing .html page without an anchor opens in a
                                // TopicsFragment instead, with topicId being the name minus
                                // ".html" (e.g. "T5.html" gives "T5"), also stored under
                                // "topicId"; other existing files load in place.
                                File subFile = new File(root.getAbsolutePath(), myUrl);
                                if (subFile.exists()) {
                                    if (myUrl.contains(".html")) {
                                        String topicId = myUrl.replace(".html", "");
                                        TopicsFragment topicsDet = new TopicsFragment();
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putString("topicId", topicId);
                                        topicsDet.setArguments(bundle1);
                                        StorageUtil.getInstance(getActivity()).setString("topicId", topicId);
                                        addFragment(topicsDet, "tableDetail", "tableResFragment");
                                    } else
                                        view.loadUrl("file:" + subRoot + "/" + myUrl);
                                } else
                                    return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // After a handled tap, the next button is shown if there is forward history;
                    // it is not hidden here, only in the page callbacks.
                    try {
                        if (webView.canGoForward())
                            ivBmNext.setVisibility(View.VISIBLE);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The next button is recomputed per finished page, since each load can change the
                // forward history.
                if (webView.canGoForward())
                    ivBmNext.setVisibility(View.VISIBLE);
                else
                    ivBmNext.setVisibility(View.GONE);
                String tagJs;
                // When the URL contains "false", the anchor comes from mTagString; otherwise the
                // injected script reads it from the page's own URL fragment. tagJs is only handed
                // to the superclass call below.
                if (url.contains("false")) {
                    tagJs = url.split("#")[0];
                    tagJs = tagJs + "#" + mTagString;
                    view.loadUrl(javaScriptString(mTagString));
                } else {
                    // Same logic as javaScriptString, except the target id is whatever follows the
                    // first "#" in location.href.
                    view.loadUrl("javascript:(function() { " +
                            "var currentHref = location.href.split('#')[1];" +
                            "setTimeout(function() {" +
                            "if (!$('#'+currentHref).parents('section.FHead').length && !$('#'+currentHref).parents('section.GHead').length && !$('#'+currentHref).parents('section.HHead').length && !$('#'+currentHref).parents('section.EHead').length) { " +
                            "document.getElementById(currentHref).click();" +
                            "$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');" +
                            "$('button.show-tab').css('visibility', 'hidden');" +
                            "}" +
                            " else " +
                            "{" +
                            "if($('#'+currentHref).parents('section.FHead').length) {" +
                            "if($('#'+currentHref).parents('section.FHead').parents('section.EHead').length) {" +
                            "$('#'+currentHref).parents('section.FHead').parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                            "document.getElementById(currentHref).click();" +
                            "$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');" +
                            "$('button.show-tab').css('visibility', 'hidden');" +
                            "}" +
                            "else {" +
                            "$('#'+currentHref).parents('section.FHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                            "document.getElementById(currentHref).click();" +
                            "$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');" +
                            "$('button.show-tab').css('visibility', 'hidden');" +
                            "}" +
                            "}" +
                            "else if($('#'+currentHref).parents('section.EHead').length) {" +
                            "$('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                            "document.getElementById(currentHref).click();" +
                            "$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');" +
                            "$('button.show-tab').css('visibility', 'hidden');" +
                            "}" +
                            "else if($('#'+currentHref).parents('section.GHead').length) {" +
                            "$('#'+currentHref).parents('section.GHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                            "document.getElementById(currentHref).click();" +
                            "$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');" +
                            "$('button.show-tab').css('visibility', 'hidden');" +
                            "}" +
                            " else {" +
                            "$('#'+currentHref).parents('section.HHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                            "document.getElementById(currentHref).click();" +
                            "$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');" +
                            "$('button.show-tab').css('visibility', 'hidden');" +
                            "} " +
                            "}" +
                            "$('html, body').animate({ scrollTop: $('#'+currentHref).offset().top - 20}, 'fast'); " +
                            "}, 10);" +
                            "})()");
                    tagJs = "";
                }

                // Hides the progress layout that onPageStarted showed.
                if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE)
                    rBarLayout.setVisibility(View.GONE);
                super.onPageFinished(view, tagJs);
                // The Handler binds to the looper of the thread it is created on, and
                // WebViewClient callbacks run on the UI thread, so the Runnable below can touch
                // views.
                final Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        // The WebView stays invisible for 200 ms after each finished page, which
                        // is longer than the 10 ms timeout the injected script waits before
                        // expanding and scrolling.
                        setVisibilityForWebView(true);
                    }
                }, 200);
            }
        });

        // Forward history takes priority; the about screen is reopened only when there is none and
        // the about button was used earlier.
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (webView.canGoForward()) {
                    webView.goForward();
                } else if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutFragment = new AboutHomeFragment();
                    aboutFragment.setArguments(bundle1);
                    addFragment(aboutFragment, "AboutHomeFragment", "resourceImageDetail");
                }
            }
        });
        // Coming from search with "tables" closes the whole activity. Otherwise the WebView's back
        // history is used first, and only when it is empty does the activity handle back.
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String entryPoint = getArguments().getString("SearchActivity");
                    if (entryPoint != null && entryPoint.equalsIgnoreCase("tables")) {
                        getActivity().finish();
                    } else {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            getActivity().onBackPressed();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        // Loaded once per view; the favorite click edits these lists in memory and writes all four
        // back together so their indexes stay aligned.
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

        // Toggles the favorite. When added is true, it stores the lists with the title and clears
        // added. Otherwise it removes the title from the favorites, from any matching pinned slot
        // and from the shortcuts, stores that, and then re-appends the title in memory only, so
        // the next click adds it again.
        ivBmFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pinnedCount;
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                // The lists are written before branching, so a pending add is stored here; in the
                // removal branch they are written again after the entries are removed.
                mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);
                ivBmFavorite.setImageResource(R.drawable.favoriteactive);

                if (added) {
                    ivBmFavorite.setImageResource(R.drawable.favoriteactive);
                    added = false;
                } else if (favResource_TopicList.contains(title)) {
                    int position = favResource_TopicList.indexOf(title);
                    if (position != -1) {
                        // Each of the three pinned slots is cleared when its name matches the
                        // title being removed.
                        if (favorite1.getName() != null && favorite1.getName().equals(favResource_TopicList.get(position)))
                            mStore.putObject("Favorite1", null);
                        if (favorite2.getName() != null && favorite2.getName().equals(favResource_TopicList.get(position)))
                            mStore.putObject("Favorite2", null);
                        if (favorite3.getName() != null && favorite3.getName().equals(favResource_TopicList.get(position)))
                            mStore.putObject("Favorite3", null);

                        // The same position is removed from all three lists to keep them parallel.
                        favResource_CategoryList.remove(position);
                        favResource_TopicList.remove(position);
                        favResource_UrlList.remove(position);
                        mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                        mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                        mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);
                        // Pinned shortcuts occupy the first pinnedCount positions. For example,
                        // with pinnedCount 3, removing index 1 lowers it to 2, while removing
                        // index 4 leaves it at 3.
                        if (shortcut_TopicList != null && shortcut_TopicList.size() != 0) {
                            position = shortcut_TopicList.indexOf(title);
                            if (position != -1) {
                                pinnedCount = mStore.getInt("pinnedCount");
                                if (position < pinnedCount)
                                    mStore.setInt("pinnedCount", pinnedCount - 1);

                                shortcut_TopicList.remove(position);
                                shortcut_UrlList.remove(position);
                                shortcut_SectionList.remove(position);
                                shortcut_ChapterList.remove(position);
                                mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                                mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                                mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                                mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                            }
                        }
                    }

                    // Re-appends the title to the in-memory lists only and sets added, so the
                    // stored favorites no longer contain it until the next click.
                    ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
                    added = true;
                    favResource_TopicList.add(title);
                    favResource_UrlList.add(section_id);
                    favResource_CategoryList.add(getString(R.string.tables));
                }
            }
        });
        ivBmShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }

        });

        return mRootView;
    }


    /**
     * Captures the parent's toolbar text as soon as the fragment attaches; a missing toolbar view
     * throws, and that is caught, leaving the previous value.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity != null) {
            try {
                tableDetTextView = activity.findViewById(R.id.toolbartext);
                tableDetParentTitle = tableDetTextView.getText().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores a toolbar title when leaving. An About visit shows this table's title and resets
     * its flag. A real parent title maps the stored "Home" key to a section title, then
     * "ResourceClicked", then falls back to the parent title. Without one, the "Clicked" argument,
     * "Home", "HomeFav" and "HomeRecycleFav" are tried before defaulting to the tables title. Any
     * exception leaves the toolbar unchanged.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clearing the flag makes the About return apply only to the first detach after it.
            if (mStore.getBoolean("AboutClicked")) {
                ivBmNext.setVisibility(View.VISIBLE);
                mStore.setBoolean("AboutClicked", false);
                if (title != null)
                    setAppBarText(title);
                else
                    setAppBarText(tableDetParentTitle);
            } else if (!tableDetParentTitle.equalsIgnoreCase("") && !tableDetParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                // This "Home" mapping is checked only when the parent title is non-empty and is
                // not the about screen's title; the same mapping repeats below for the other case.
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
                } else if (mStore.getString("ResourceClicked").equalsIgnoreCase("ResTables")) {
                    setAppBarText(getString(R.string.tables));
                    mStore.setString("ResourceClicked", "Resource");
                } else
                    setAppBarText(tableDetParentTitle);
            } else if (getArguments().getString("Clicked") != null && getArguments().getString("Clicked").equalsIgnoreCase("TableClicked")) {
                setAppBarText(getString(R.string.tables));
            } else if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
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
            } else if (mStore.getString("HomeFav").equalsIgnoreCase("TableFavorite")) {
                setAppBarText(R.string.resources_fav);
            } else if (mStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites")) {
                setAppBarText(R.string.favourites);
            } else
                setAppBarText(getString(R.string.tables));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts this table's title back in the toolbar when returning from another screen; the toolbar
     * view is fetched again because it belongs to the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            tableDetTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(Html.fromHtml(title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the current page after dropping the back/forward list that the next and previous
     * buttons consult.
     */
    public void reloadWebview() {
        String url = webView.getUrl();
        webView.clearHistory();
        webView.loadUrl(url);
    }

    /**
     * Builds a javascript: URL that acts on the element with id taggedId after 10 ms, using jQuery
     * from the page. If the element sits inside an EHead, FHead, GHead or HHead section, that
     * section's header is expanded first, with an EHead around an FHead taking priority. The
     * element is then clicked, its offset parent gets a white background and loses its click
     * handlers, show-tab buttons are hidden, and the page scrolls to 20 px above it. taggedId is
     * spliced into a single-quoted literal, so it must not contain a quote or backslash.
     */
    public String javaScriptString(String taggedId) {
        return "javascript:(function() { " +
                "var currentHref = '" + taggedId + "';" +
                "setTimeout(function() {" +
                "if (!$('#'+currentHref).parents('section.FHead').length && !$('#'+currentHref).parents('section.GHead').length && !$('#'+currentHref).parents('section.HHead').length && !$('#'+currentHref).parents('section.EHead').length) { " +
                "document.getElementById(currentHref).click();" +
                "$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');" +
                "$('button.show-tab').css('visibility', 'hidden');" +
                "}" +
                " else " +
                "{" +
                "if($('#'+currentHref).parents('section.FHead').length) {" +
                "if($('#'+currentHref).parents('section.FHead').parents('section.EHead').length) {" +
                "$('#'+currentHref).parents('section.FHead').parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                "document.getElementById(currentHref).click();" +
                "$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');" +
                "$('button.show-tab').css('visibility', 'hidden');" +
                "}" +
                "else {" +
                "$('#'+currentHref).parents('section.FHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                "document.getElementById(currentHref).click();" +
                "$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');" +
                "$('button.show-tab').css('visibility', 'hidden');" +
                "}" +
                "}" +
                "else if($('#'+currentHref).parents('section.EHead').length) {" +
                "$('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                "document.getElementById(currentHref).click();" +
                "$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');" +
                "$('button.show-tab').css('visibility', 'hidden');" +
                "}" +
                "else if($('#'+currentHref).parents('section.GHead').length) {" +
                "$('#'+currentHref).parents('section.GHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                "document.getElementById(currentHref).click();" +
                "$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');" +
                "$('button.show-tab').css('visibility', 'hidden');" +
                "}" +
                " else {" +
                "$('#'+currentHref).parents('section.HHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                "document.getElementById(currentHref).click();" +
                "$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');" +
                "$('button.show-tab').css('visibility', 'hidden');" +
                "} " +
                "}" +
                "$('html, body').animate({ scrollTop: $('#'+currentHref).offset().top - 20}, 'fast'); " +
                "}, 10);" +
                "})()";
    }

    /**
     * Finds the tables.json entry whose title equals this table's title, ignoring case, and shows
     * its topic locations; if several entries match, the last one processed sets the list and its
     * visibility.
     */
    private void getTableList() {
        try {
            File froot = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            File subFile = new File(froot.getAbsolutePath(), "Json");
            File source = new File(subFile.getAbsolutePath(), "tables.json");
            // Popping the back stack does not stop this method, which still goes on to the read
            // below.
            if (!froot.exists()) {
                getFragmentManager().popBackStack();
            }
            String jsonFile = HomeActivity.readFile(source.getAbsolutePath());
            Gson gson = new Gson();
            // Gson needs the full generic type, captured here through the anonymous TypeToken
            // subclass, to build a List of MediaResponse rather than a list of maps.
            List<MediaResponse> yourClassList = gson.fromJson(jsonFile, new TypeToken<List<MediaResponse>>() {
            }.getType());
            if (yourClassList != null) {
                for (int i = 0; i < yourClassList.size(); i++) {
                    MediaResponse response = yourClassList.get(i);
                    if (title.equalsIgnoreCase(response.getTitle())) {
                        if (response.getTopicLocations() != null) {
                            mLocationLinear.setVisibility(View.VISIBLE);
                            setListView(response.getTopicLocations());
                        } else
                            mLocationLinear.setVisibility(View.GONE);

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Splits the locations into parallel name and id lists and binds them to the RecyclerView; a
     * null list gives an empty adapter.
     */
    private void setListView(List<TopicLocations> multiLocation) {

        this.multiLocation = new ArrayList<>();
        multiLocationCount = new ArrayList<>();
        mutiLocationTopic = new ArrayList<>();
        this.multiLocation = multiLocation;
        if (this.multiLocation != null) {
            for (int i = 0; i < this.multiLocation.size(); i++) {
                multiLocationCount.add(this.multiLocation.get(i).getTopicName());
                mutiLocationTopic.add(this.multiLocation.get(i).getTopicId());
            }
        }
        // The adapter receives the activity's support fragment manager, which it is given for
        // handling taps on a location.
        RecyclerLocationAdapter topicsAdapter = new RecyclerLocationAdapter(getActivity(), multiLocationCount, mutiLocationTopic, getActivity().getSupportFragmentManager());
        locationRecyclerView.setHasFixedSize(true);
        locationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        locationRecyclerView.setAdapter(topicsAdapter);
    }


    /**
     * INVISIBLE rather than GONE keeps the WebView's size and position while it is hidden.
     */
    private void setVisibilityForWebView(boolean mCheck) {
        if (webView != null)
            webView.setVisibility(mCheck ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Callback from TextSizeChange; reapplies the user's text size to the text views under
     * mRootView, so it has no effect before onCreateView has inflated the view.
     */
    @Override
    public void updateTextSize() {
        TextViewUiHandler textViewUiHandler = new TextViewUiHandler();
        textViewUiHandler.updateTextViewSizes(mRootView);
    }

    /**
     * Tries the browser packages in list order and starts the first that resolves. If none
     * resolves, the link is offered to any app that handles it. The toast appears when no app
     * can be started.
     */
    private void launchWebUrl(String newUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
            String packageNames[] = {"com.android.chrome", "com.sec.android.app.sbrowser", "com.opera.browser", "com.microsoft.emmx", "com.tencent.mm", "com.UCMobile", "com.baidu.browser.apps", "com.mi.globalbrowser", "com.qihoo.browser"};
            boolean started = false;
            for (String name : packageNames) {
                intent.setPackage(name);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                    started = true;
                    break;
                }
            }
            if (!started) {
                // The same intent was tagged with the last browser tried, so the package is
                // cleared to make it implicit; if no app handles it, the ActivityNotFoundException
                // lands in the catch below.
                intent.setPackage(null);
                startActivity(intent);
            }
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No application available to open this link.", Toast.LENGTH_SHORT).show();
        }
    }
}
