/*
 * Shows one lab-values page, read from HTML files under the app's files directory, in a WebView
 * with a toolbar title, Next/Previous buttons, an About shortcut and a favorite toggle.
 * onCreateView reads the topic from the arguments, loads the stored favorite and shortcut lists,
 * sets up the WebView and its clients, loads "<id>.html" and wires the bottom-bar buttons. Every
 * link goes through shouldOverrideUrlLoading: local files load only if they exist, and http links
 * open in a browser after a confirmation dialog. The favorite lists are kept in memory between
 * clicks, and each click writes them back to StorageUtil. onAttach saves the toolbar text before
 * this page replaces it, and onDetach uses it with stored navigation flags to restore a title.
 */
package com.mivonia.professionalChinese.ui.resources;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.ChapterTopics;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;

public class LabValuesDetailFragment extends BaseFragment implements TextSizeChange {

    private TextView labDetailTextView;
    /**
     * labDetailParentTitle starts as "" so the string comparisons in onDetach still work when
     * onAttach could not read the toolbar; url holds the topic id, which is also the HTML file
     * name without ".html".
     */
    private String labDetailParentTitle="", url ="";
    private View mRootView;
    private WebView webView;
    private ImageView ivBmFavorite, ivBmNext;
    private RelativeLayout rBarLayout;
    private ProfessionalApplication application;
    private StorageUtil mStore;
    /**
     * Parallel lists: the same index in category, topic and url describes one favorite, so every
     * add or remove must touch all three at that index.
     */
    private List<String> favResource_CategoryList,favResource_TopicList,favResource_UrlList;
    /**
     * When true, the title has been put into the in-memory favorite lists but the next favorite
     * click should keep it rather than remove it; the click handler flips it after each use.
     */
    private boolean added = false;
    /**
     * Set to "AboutHomeFragment" once the About button has been used; after that the Next button
     * can reopen About when the WebView has no forward history.
     */
    private String nextFragment = "";
    /**
     * Rebuilt on every intercepted link as the content root (files directory plus
     * Configuration.VERSION2); the initial load in onCreateView uses a local variable of the same
     * name instead.
     */
    private File froot;
    /**
     * Four parallel shortcut lists kept aligned by index, like the favorite lists.
     */
    private List<String> shortcut_UrlList, shortcut_TopicList, shortcut_SectionList, shortcut_ChapterList;
    /**
     * The three favorite slots are reread from storage on each favorite click, so a slot that
     * shows this topic can be cleared when the topic is unfavorited.
     */
    private Favorite1Items favorite1 = null;
    private Favorite1Items favorite2 = null;
    private Favorite1Items favorite3 = null;
    private String title = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_lab_values_detail, container, false);

        try {
            application = (ProfessionalApplication) getActivity().getApplication();
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Relaxes the StrictMode thread policy for the calling thread, so later disk or network
        // work on it is not reported as a violation.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // The toolbar belongs to the activity, not to this fragment's layout, so it may be
        // missing; setAppBarText is only called below if it was found.
        labDetailTextView = getActivity().findViewById(R.id.toolbartext);
        webView = mRootView.findViewById(R.id.lab_detail_page);
        ImageView ivLcAbout = mRootView.findViewById(R.id.mIvLcAbout);
        ImageView ivBmShare = mRootView.findViewById(R.id.mIvBmbShare);
        ivBmFavorite = mRootView.findViewById(R.id.mIvBmbFavorite);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        rBarLayout = mRootView.findViewById(R.id.pBarLayout);

        // Applies the current text size to this fragment's views right after inflation, before any
        // content loads.
        updateTextSize();

        ivLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The bundle gets the value nextFragment had before this click: "" on the first
                // click and "AboutHomeFragment" on later ones.
                bundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
                // Showing Next lets the user return to About later through the Next handler's
                // nextFragment branch.
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        // Two argument shapes are accepted: a ChapterTopics, whose topic id becomes the file name,
        // or a plain String file name with the title passed separately under "lab_name".
        Serializable o = getArguments().getSerializable("labValuesResponse");
        if (o instanceof ChapterTopics) {
            ChapterTopics chapterTopicsResponse = (ChapterTopics) o;
            title = chapterTopicsResponse.getTitle();
            url = chapterTopicsResponse.getTopicId();
        } else {
            url = (String) o;
            title = getArguments().getString("lab_name");
        }
        if (labDetailTextView != null) {
            setAppBarText(title);
        }

        // These lists are shared with other screens through the same storage keys, so their order
        // and alignment must be kept.
        favResource_CategoryList = mStore.getListString("resourceCategoryName_fav");
        favResource_TopicList = mStore.getListString("resourceTopicName_fav");
        favResource_UrlList = mStore.getListString("resourceTopicUrl_fav");

        if (favResource_TopicList.contains(title))
            ivBmFavorite.setImageResource(R.drawable.favoriteactive);

        // The WebView stays INVISIBLE until onPageFinished makes it visible again after a short
        // delay, which hides the first render.
        setVisibilityForWebView(false);
        // Used together with overview mode and wide viewport below, so the page starts zoomed out
        // to its full width.
        webView.setInitialScale(1);

        // Force dark follows the system night mode; any other uiMode value leaves the WebView's
        // dark setting as it is.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            switch (getResources().getConfiguration().uiMode
                    & android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
                case android.content.res.Configuration.UI_MODE_NIGHT_YES:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    break;
                case android.content.res.Configuration.UI_MODE_NIGHT_NO:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
            }
        }


        webView.getSettings().setJavaScriptEnabled(true);
        // File access is needed because content is loaded from file: URLs under the app's files
        // directory.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        if (!webView.getSettings().getLoadWithOverviewMode()) {
            webView.getSettings().setLoadWithOverviewMode(true);
        }
        if (!webView.getSettings().getUseWideViewPort()) {
            webView.getSettings().setUseWideViewPort(true);
        }
        webView.setWebChromeClient(new WebChromeClient());

        // The custom client keeps the progress overlay, the Next button and the WebView's
        // visibility in step with page loads.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // rBarLayout is the progress overlay; onPageFinished hides it again.
                rBarLayout.setVisibility(View.VISIBLE);

                // Next stays visible only while there is forward history, so it updates on every
                // page start.
                if(webView.canGoForward()){
                    ivBmNext.setVisibility(View.VISIBLE);
                } else {
                    ivBmNext.setVisibility(View.GONE);
                }
            }

            // Holds the content root path used to build the file: URL for the next load.
            private String fileUrlW = "";

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String finalUrl) {
                // The root is recomputed on each link, so it follows any change to the files
                // directory.
                froot = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);

                try {
                    if (finalUrl.contains("file://" + froot.getAbsolutePath() + "/")) {

                        String fileName = URLDecoder.decode(finalUrl.split("file://" + froot.getAbsolutePath() + "/")[1], "UTF-8");
                        fileUrlW = froot.getAbsolutePath();
                        try {
                            if (fileName.contains("#")) {
                                if ((new File(froot.getAbsolutePath(), fileName.split("#")[0])).exists()) {
                                    view.loadUrl("file:" + fileUrlW + "/" + fileName);
                                } else {

                                    // A link to a missing file is consumed without loading
                                    // anything, so the current page stays on screen.
                                    return true;
                                }
                            } else {
                                if ((new File(froot.getAbsolutePath(), fileName)).exists()) {
                                    view.loadUrl("file:" + fileUrlW + "/" + fileName);
                                } else {

                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (finalUrl.contains("http")) {

                        if (application.isNetworkAvailable()) {
                            new AlertDialog.Builder(getActivity())
                                    .setCancelable(false)
                                    .setMessage(getActivity().getString(R.string.proceed_outside_app)
                                    )
                                    .setNegativeButton(R.string.noThanks,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                                            startActivity(browserIntent);
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }

                    } else {
                        // Other schemes are loaded inside this WebView.
                        view.loadUrl(finalUrl);
                    }
                    try {
                        // Loads started here may change the history, so Next is shown again when
                        // forward navigation is possible.
                        if (webView.canGoForward()) {
                            ivBmNext.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true for every URL means the WebView never navigates on its own; each
                // navigation happens through the explicit loadUrl calls above.
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if(webView.canGoForward()){
                    ivBmNext.setVisibility(View.VISIBLE);
                } else {
                    ivBmNext.setVisibility(View.GONE);
                }

                // Hides the progress overlay that onPageStarted showed.
                if (rBarLayout != null) {
                    if (rBarLayout.getVisibility() == View.VISIBLE) {
                        rBarLayout.setVisibility(View.GONE);
                    }
                }

                // Showing the WebView 200 ms after the page finishes gives it time to lay out
                // before it becomes visible, since it was made INVISIBLE before loading.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        setVisibilityForWebView(true);
                    }
                }, 200);
            }

        });

        File froot = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);

        // The page file is "<url>.html" inside the same content root that shouldOverrideUrlLoading
        // checks links against.
        String fileUrl = new File(froot.getAbsolutePath(),url+".html").getAbsolutePath();
        try {
            webView.loadUrl("file:///" + fileUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Puts the topic into the in-memory lists without saving them, so the first favorite click
        // writes the lists with this topic and marks it active. The category is the parent title
        // captured in onAttach.
        if(!favResource_TopicList.contains(title)) {
            favResource_TopicList.add(title);
            favResource_UrlList.add(url);
            favResource_CategoryList.add(labDetailParentTitle);
            added = true;
        }

        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward history in the WebView takes priority; About reopens only when there is
                // none and About was opened from this page earlier.
                if (webView.canGoForward()) {
                    webView.goForward();
                } else if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(bundle);
                    addFragment(aboutHomeFragment, "AboutHomeFragment", "labValuesDetailFragment");
                }
            }
        });

        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through WebView history first and hands over to the activity's back
                // handling only at the first page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        // Shortcut lists are loaded here so that unfavoriting a topic can also remove its
        // shortcut.
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");


        ivBmFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The slots are read before the lists are saved, so a slot matching this topic can
                // be cleared in the remove path.
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);

                // Each click first saves the in-memory lists. When added is true this is what
                // stores the new favorite.
                mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);

                if (added) {
                    ivBmFavorite.setImageResource(R.drawable.favoriteactive);
                    added = false;
                } else {
                    // Remove path. Example: topics [A, B] with title B gives index 1, so B is
                    // removed from all three lists, [A] is saved, and any slot or shortcut naming
                    // B is cleared.
                    if (favResource_TopicList.contains(title)) {
                        int index = favResource_TopicList.indexOf(title);

                        if (index != -1) {
                            if (favorite1.getName() != null) {
                                if (favorite1.getName().equals(favResource_TopicList.get(index))) {
                                    mStore.putObject("Favorite1", null);
                                }
                            }

                            if (favorite2.getName() != null) {
                                if (favorite2.getName().equals(favResource_TopicList.get(index))) {
                                    mStore.putObject("Favorite2", null);
                                }
                            }

                            if (favorite3.getName() != null) {
                                if (favorite3.getName().equals(favResource_TopicList.get(index))) {
                                    mStore.putObject("Favorite3", null);
                                }
                            }

                            favResource_CategoryList.remove(index);
                            favResource_TopicList.remove(index);
                            favResource_UrlList.remove(index);
                            mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                            mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                            mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);

                            if(shortcut_TopicList != null) {
                                if(shortcut_TopicList.size() != 0) {
                                    int indexSC = shortcut_TopicList.indexOf(title);

                                    if(indexSC != -1) {
                                        // pinnedCount counts the shortcuts at the front of the
                                        // list. Removing one before that boundary lowers the
                                        // count: pinCount 3 with indexSC 1 becomes 2, while
                                        // indexSC 3 leaves it at 3.
                                        int pinCount = mStore.getInt("pinnedCount");

                                        if (indexSC < pinCount) {
                                            mStore.setInt("pinnedCount", pinCount - 1);
                                        }


                                        shortcut_TopicList.remove(indexSC);
                                        shortcut_UrlList.remove(indexSC);
                                        shortcut_SectionList.remove(indexSC);
                                        shortcut_ChapterList.remove(indexSC);

                                        mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                                        mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                                        mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                                        mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                                    }
                                }
                            }
                        }

                        // After removal the icon turns inactive, and the topic is put back into
                        // the in-memory lists (now with the lab-values category) with added set to
                        // true. The next click therefore saves it again and re-favorites it.
                        ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
                        added = true;

                        favResource_TopicList.add(title);
                        favResource_UrlList.add(url);
                        favResource_CategoryList.add(getString(R.string.labvalues));
                    }
                }
            }
        });


        ivBmShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            labDetailTextView = activity.findViewById(R.id.toolbartext);
            labDetailParentTitle = labDetailTextView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // The "AboutClicked" flag means About was on top of this page; the flag is cleared and
            // this page's own title is restored.
            if (mStore.getBoolean("AboutClicked")) {
                ivBmNext.setVisibility(View.VISIBLE);
                mStore.setBoolean("AboutClicked", false);
                if (title != null) {
                    setAppBarText(title);
                } else {
                    setAppBarText(labDetailParentTitle);
                }
            } else {
                // With a real parent title other than the About title, the stored "Home" value
                // picks the section title (compared ignoring case). A lab-values resource origin
                // comes next, and the parent title is the fallback.
                if(!labDetailParentTitle.equalsIgnoreCase("") && !labDetailParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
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
                    } else if (mStore.getString("ResourceClicked").equalsIgnoreCase("ResLabValue")) {
                        setAppBarText(getString(R.string.labvalues));
                        // Resets the resource marker so the lab-values title is not restored again
                        // on a later detach.
                        mStore.setString("ResourceClicked", "Resource");
                    } else {
                        setAppBarText(labDetailParentTitle);
                    }
                } else {
                    // With no usable parent title, the "Clicked" argument and then the "Home",
                    // "HomeFav" and "HomeRecycleFav" values are checked in that order, ending with
                    // the lab-values title.
                    if (getArguments().getString("Clicked") != null && getArguments().getString("Clicked").equalsIgnoreCase("NormalLabValuesClicked")) {
                        setAppBarText(getString(R.string.labvalues));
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
                    } else if (mStore.getString("HomeFav").equalsIgnoreCase("NormalLabValuesFavorite")) {
                        setAppBarText(R.string.resources_fav);
                    } else if (mStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites")) {
                        setAppBarText(R.string.favourites);
                    } else {
                        setAppBarText(getString(R.string.labvalues));
                    }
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
            // The toolbar is looked up again in case the activity's views changed while this
            // fragment was paused, and then this page's title is set again.
            labDetailTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the WebView keeps its layout space while hidden. The
     * null check covers calls made before the view is bound.
     */
    private void setVisibilityForWebView(boolean shouldVisible){
        if (webView != null){
            webView.setVisibility(shouldVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void updateTextSize() {
        new TextViewUiHandler().updateTextViewSizes(mRootView);
    }
}
