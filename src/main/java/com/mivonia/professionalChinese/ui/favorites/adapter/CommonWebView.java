/*
 * Hosts one WebView page with a bottom bar of previous, next, about, share and favourite buttons.
 * onCreateView reads commonUrl and parent from the arguments, configures the WebView and its
 * client, chooses how to load the address, and wires the buttons. The WebViewClient shows a
 * progress layout while loading and sends http links to an outside browser after a prompt. It
 * opens links to other .html files in the content folder as TopicsFragment screens. Favourites and
 * shortcuts live in StorageUtil as parallel string lists that toggleFavorite edits together. The
 * toolbar title is saved in onAttach, set to the page title in onResume and restored in onDetach.
 */
package com.mivonia.professionalChinese.ui.favorites.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import org.jsoup.Jsoup;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Shows one page, a local file (the abbreviations, symptoms and conversion pages under the content
 * folder) or an http address, under the title "parent". The star keeps the page in the resource
 * favourites with "parent" as its category, which is how the favourites and home screens find
 * these pages again. The share icon is shown only when "isshareIconEnable" is true.
 */
public class CommonWebView extends BaseFragment implements TextSizeChange {
    private View mRootView;
    private WebView webView;
    private RelativeLayout rBarLayout;
    private LinearLayout mErrorPage;
    private TextView errtextview2;
    private ImageView ivBmNext, ivBmFavorite;
    private StorageUtil mStore;
    private ProfessionalApplication application;
    /**
     * Address from the "commonUrl" argument: an http address, a file: URL or a bare path, each
     * loaded differently below.
     */
    private String commonUrl = "";
    private String title = "";
    /**
     * Category saved with a new favourite; it starts as the title and is replaced by the stored
     * category when the page is unstarred.
     */
    private String category = "";
    /**
     * Toolbar text of the screen beneath, captured in onAttach.
     */
    private String commonParentTitle = "";
    /**
     * Empty until About is opened from this page; after that it holds "AboutHomeFragment", which
     * the Next button checks.
     */
    private String nextFragment = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_common_webview, container, false);
        webView = mRootView.findViewById(R.id.wvFcwWebVw);
        rBarLayout = mRootView.findViewById(R.id.pBarLayout);
        mErrorPage = mRootView.findViewById(R.id.mErrorPage);
        errtextview2 = mRootView.findViewById(R.id.errtextview2);
        Button errButton = mRootView.findViewById(R.id.button1);
        Button closeButton = mRootView.findViewById(R.id.button2);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        ImageView ivBmShare = mRootView.findViewById(R.id.mIvBmbShare);
        ivBmFavorite = mRootView.findViewById(R.id.mIvBmbFavorite);
        ImageView ivAbout = mRootView.findViewById(R.id.mIvLcAbout);
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        application = (ProfessionalApplication) getActivity().getApplication();
        // Runs after mRootView is inflated, because it resizes the text views found under that
        // root.
        updateTextSize();

        commonUrl = getArguments().getString("commonUrl", "");
        title = getArguments().getString("parent", "");
        category = title;
        setAppBarText(title);
        ivBmShare.setVisibility(getArguments().getBoolean("isshareIconEnable") ? View.VISIBLE : View.GONE);
        // The star starts filled when the title is already among the resource favourite names.
        ivBmFavorite.setImageResource(mStore.getListString("resourceTopicName_fav").contains(title)
                ? R.drawable.favoriteactive : R.drawable.bm_favorite_inactive);

        // The page stays INVISIBLE until 200 ms after it has finished loading.
        setVisibilityForWebView(false);
        // Dark rendering follows the system night mode only where the WebView supports FORCE_DARK;
        // an undefined night mode leaves the WebView's default.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            switch (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
                case android.content.res.Configuration.UI_MODE_NIGHT_YES:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    break;
                case android.content.res.Configuration.UI_MODE_NIGHT_NO:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
            }
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // File access is needed because local pages are loaded through file: URLs.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // Overview mode with a wide viewport fits the page width on screen; zoom is by pinch, with
        // the on-screen zoom buttons hidden.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress layout covers the page while it loads.
                rBarLayout.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                rBarLayout.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                // The Handler is bound to the thread running this callback, so the delayed reveal
                // runs on that thread too.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVisibilityForWebView(true);
                    }
                }, 200);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any address starting with http, https included, leaves the WebView; returning
                // true stops the WebView from loading it.
                if (url.startsWith("http")) {
                    openOutsideApp(url);
                    return true;
                }
                // Another page of the content folder is a topic: ".../<VERSION2>/s1/t1.html" opens
                // topic "s1/t1". Anchors in this page, and anything else, load in place.
                String page = url.split("#")[0];
                // Anchors are stripped from both addresses, so a jump within the current page is
                // not treated as a new topic.
                String current = view.getUrl() == null ? "" : view.getUrl().split("#")[0];
                String folder = Configuration.VERSION2 + "/";
                if (page.endsWith(".html") && page.contains(folder) && !page.equals(current)) {
                    // indexOf finds the first occurrence of the folder, and the last five
                    // characters, ".html", are dropped from what follows it.
                    String topicId = page.substring(page.indexOf(folder) + folder.length(), page.length() - 5);
                    Bundle bundle = new Bundle();
                    bundle.putString("topicId", topicId);
                    // TopicsFragment reads the id from storage once the argument is present.
                    mStore.setString("topicId", topicId);
                    TopicsFragment topicsFragment = new TopicsFragment();
                    topicsFragment.setArguments(bundle);
                    // Opens the topic through BaseFragment.addFragment; returning true keeps the
                    // WebView on its current page.
                    addFragment(topicsFragment, "TopicFragment", "chapterFragment");
                    return true;
                }
                // False lets the WebView load the address itself, for example an anchor in the
                // current page.
                return false;
            }
        });

        // Only http addresses need the network; without it the error page is shown and nothing is
        // loaded.
        if (commonUrl.startsWith("http")) {
            if (application.isNetworkAvailable()) {
                webView.loadUrl(commonUrl);
            } else {
                showError();
            }
        } else if (commonUrl.startsWith("file:")) {
            webView.loadUrl(commonUrl);
        } else {
            webView.loadUrl("file://" + commonUrl);
        }

        // The error page's first button opens the system Wi-Fi settings; the second only hides the
        // error page and does not reload.
        errButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfessionalApplication.openWifiSettings();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorPage.setVisibility(View.GONE);
            }
        });
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ivAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The bundle gets the value nextFragment had before this tap: empty on the first
                // tap, "AboutHomeFragment" on later ones.
                bundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
                // Next is shown only once About has been opened, since its click handler acts only
                // after that.
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next reopens About once it has been opened from this page.
                if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(bundle);
                    addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
                }
            }
        });
        ivBmShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        ivBmFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
        return mRootView;
    }

    /**
     * Adds the page to the three parallel resource favourite lists, or takes it out of them. Taking
     * it out also clears a home slot (Favorite1..3) holding it and drops its shortcut.
     */
    private void toggleFavorite() {
        // The three lists are parallel: one index in each holds a single favourite's title,
        // address and category.
        List<String> topics = mStore.getListString("resourceTopicName_fav");
        List<String> urls = mStore.getListString("resourceTopicUrl_fav");
        List<String> categories = mStore.getListString("resourceCategoryName_fav");
        // Favourites are matched by title alone, so two pages with the same title share one entry.
        int index = topics.indexOf(title);
        if (index == -1) {
            topics.add(title);
            urls.add(commonUrl);
            categories.add(category);
            ivBmFavorite.setImageResource(R.drawable.favoriteactive);
        } else {
            // Kept, so that starring the page again puts it back under its own category.
            category = categories.get(index);
            topics.remove(index);
            urls.remove(index);
            categories.remove(index);
            // Any home slot whose stored item carries this title is emptied, so the home screen
            // stops offering the removed page.
            for (String slot : new String[]{"Favorite1", "Favorite2", "Favorite3"}) {
                Favorite1Items favorite = (Favorite1Items) mStore.getObject(slot, Favorite1Items.class);
                if (title.equals(favorite.getName())) {
                    mStore.putObject(slot, null);
                }
            }
            List<String> shortcutTopics = mStore.getListString("medicalTopicName_shortcuts");
            int indexSC = shortcutTopics.indexOf(title);
            if (indexSC != -1) {
                // Shortcuts before index pinnedCount count as pinned, so removing one lowers the
                // count. With pinnedCount 3, removing index 1 leaves 2, while removing index 4
                // leaves it at 3.
                int pinnedCount = mStore.getInt("pinnedCount");
                if (indexSC < pinnedCount) {
                    mStore.setInt("pinnedCount", pinnedCount - 1);
                }
                // The four shortcut lists are parallel too, so the same index is removed from
                // each, and each list is saved back.
                for (String key : new String[]{"medicalTopicName_shortcuts", "medicalTopicUrl_shortcuts",
                        "medicalSectionName_shortcuts", "medicalChapterName_shortcuts"}) {
                    List<String> list = mStore.getListString(key);
                    list.remove(indexSC);
                    mStore.putListString(key, list);
                }
            }
            ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
        }
        // Both branches change the lists only in memory; nothing is stored until these three
        // writes.
        mStore.putListString("resourceTopicName_fav", topics);
        mStore.putListString("resourceTopicUrl_fav", urls);
        mStore.putListString("resourceCategoryName_fav", categories);
    }

    /**
     * Shares the title with the page's address, or with the text of a local page.
     */
    private void share() {
        String text = title;
        // Online pages share their address; local pages share their text as Jsoup parses it from
        // the file.
        if (commonUrl.startsWith("http")) {
            text += " " + commonUrl;
        } else {
            try {
                text += "\n" + Jsoup.parse(new File(commonUrl.replaceFirst("^file://", "")), "UTF-8").text();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        intentShare.putExtra(Intent.EXTRA_SUBJECT, "来自医学指南应用程序");
        intentShare.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intentShare, "share"));
    }

    /**
     * Online, asks before handing the address to a browser; offline, shows the error page.
     */
    private void openOutsideApp(final String url) {
        // With no network the prompt is skipped and the error page is shown instead.
        if (!application.isNetworkAvailable()) {
            showError();
            return;
        }
        // Not cancelable, so the dialog closes only through one of its two buttons.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(R.string.proceed_outside_app)
                .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showError() {
        mErrorPage.setVisibility(View.VISIBLE);
        // Brought to the front of its parent's children, so the other views in that layout do not
        // draw over it.
        mErrorPage.bringToFront();
        errtextview2.setText(R.string.not_connected);
    }

    /**
     * Back steps through the page's history first, then leaves the page; with nothing on the back
     * stack the activity closes.
     */
    public void internalBackpress() {
        // webView is null before onCreateView has run, so that case goes straight to the fragment
        // back stack.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Remembers the toolbar title of the screen underneath, which onDetach puts back.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity has no toolbartext view, findViewById returns null, the exception is
        // caught, and the saved title stays empty.
        try {
            TextView textView = activity.findViewById(R.id.toolbartext);
            commonParentTitle = textView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The page title is put back each time the fragment resumes.
            setAppBarText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Restores the title saved in onAttach when the page goes away.
            setAppBarText(commonParentTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setVisibilityForWebView(boolean isVisible) {
        if (webView != null) {
            // INVISIBLE rather than GONE keeps the WebView in the layout, so it can load and lay
            // out the page while hidden.
            webView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void updateTextSize() {
        new TextViewUiHandler().updateTextViewSizes(mRootView);
    }
}
