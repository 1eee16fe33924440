/*
 * Shows one locally stored HTML table page in a WebView inside a fragment. The page file and an
 * optional in-page anchor come from the fragment arguments, and the user can mark the page as a
 * favourite, step back or forward through WebView history, or open the about screen. onAttach
 * saves the host toolbar's title so onDetach can put it back, while onCreateView and onResume show
 * the page title there. Link taps go through shouldOverrideUrlLoading, and each finished load runs
 * injected jQuery script that expands, clicks and scrolls to the anchored element.
 */
package com.mivonia.professionalChinese.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;

public class ResourceTableDetail extends Fragment {
    /**
     * Content root directory, set in onCreateView; shouldOverrideUrlLoading matches tapped URLs
     * against its absolute path to tell local links from others.
     */
    private File froot;
    private RelativeLayout rBarLayout;
    private WebView webView;
    private TextView textView;
    private ImageView ivBmFavorite, ivBmNext;
    private Tracker mTracker;
    private ProfessionalApplication application;
    /**
     * Toolbar text read in onAttach before this fragment changes it; onDetach writes it back.
     */
    private String parentTitle = "";
    private StorageUtil mStore;
    String title = "";
    String url = "";
    /**
     * True while this page's entry has been appended to the in-memory favourite lists but not yet
     * written to storage; the next favourite click writes the lists and clears it.
     */
    private boolean added = false;
    /**
     * Holds either "" or "AboutHomeFragment"; the next button opens the about screen only for the
     * latter and only when the WebView has no forward history.
     */
    private String nextFragment = "";
    /**
     * Path of the page relative to froot, possibly followed by "#anchor"; it is also what gets
     * stored as the favourite's URL.
     */
    private String section_id = "";
    /**
     * Re-read from storage on every favourite click and compared by name so a slot naming this
     * page is cleared when it is unfavourited.
     */
    private Favorite1Items favorite1 = null, favorite2 = null, favorite3 = null;
    /**
     * The four shortcut lists are parallel, as are the three favResource lists: one index across a
     * group describes one entry, so every add or remove must touch each list of the group at the
     * same index.
     */
    private List<String>
            shortcut_TopicList,
            shortcut_UrlList,
            shortcut_SectionList,
            shortcut_ChapterList,
            favResource_CategoryList,
            favResource_TopicList,
            favResource_UrlList;
    /**
     * Anchor text after '#' in section_id, used by javaScriptString when the finished URL contains
     * "false".
     */
    private String mTagString = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_webview, container, false);
        // Errors here are only printed and view creation carries on.
        try {
            application = (ProfessionalApplication) getActivity().getApplication();
            mTracker = application.getDefaultTracker();
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Lifts every StrictMode thread-policy restriction on the calling thread for API levels
        // above 9.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        ImageView ivLcAbout = (ImageView) view.findViewById(R.id.mIvLcAbout);
        webView = (WebView) view.findViewById(R.id.wvFcwWebVw);
        ImageView ivBmShare = (ImageView) view.findViewById(R.id.mIvBmbShare);
        ivBmFavorite = (ImageView) view.findViewById(R.id.mIvBmbFavorite);
        ivBmNext = (ImageView) view.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = (ImageView) view.findViewById(R.id.mIvBmbPrevious);

        rBarLayout = (RelativeLayout) view.findViewById(R.id.pBarLayout);
        // Remote debugging of WebView contents is turned on only when the app's manifest marks it
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        //open the about page on click of the about icon
        ivLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The value passed on is the one from before this click, because nextFragment is
                // overwritten only on the next line; the overwrite lets the next button reopen the
                // about screen later.
                args.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(args);
                // add plus addToBackStack keeps this fragment and its WebView under the about
                // screen, so back returns to the same page.
                getFragmentManager().beginTransaction().add(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment").addToBackStack("homeFragment1").commit();
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        // An initial scale of 1 percent opens the page zoomed out as far as the WebView allows;
        // the overview and wide-viewport settings below then fit it to the screen.
        webView.setInitialScale(1);
        // JavaScript and DOM storage must be on because onPageFinished injects jQuery-based script
        // into every loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // Before KitKat the SINGLE_COLUMN layout is used; from KitKat on, overview mode and wide
        // viewport are used instead, each set only if not already on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (!webView.getSettings().getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN))
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            if (!webView.getSettings().getLoadWithOverviewMode())
                webView.getSettings().setLoadWithOverviewMode(true);
            if (!webView.getSettings().getUseWideViewPort())
                webView.getSettings().setUseWideViewPort(true);
        }
        webView.setWebChromeClient(new WebChromeClient());

        //determine the webpage and section to be open by looking for the existing arguments
        Serializable mR = getArguments().getSerializable("mediaResponse");
        // Two argument forms are accepted: a MediaResponse with topicId "t12" and table URL "tab3"
        // gives section_id "t12.html#tab3", while a plain String title uses the separate topicId
        // argument as section_id unchanged; any other argument leaves section_id as "".
        if (mR instanceof MediaResponse) {
            MediaResponse mediaResponse = (MediaResponse) mR;
            String topicId = mediaResponse.getTopicId();
            url = mediaResponse.getTableUrl();
            title = mediaResponse.getTitle();
            section_id = topicId + ".html#" + url;
        } else if (mR instanceof String) {
            String topicId = getArguments().getString("topicId");
            try {
                url = getArguments().getString("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            title = (String) mR;
            section_id = topicId;
        }
        // For "t12.html#tab3" the anchor is "tab3"; for a trailing "a#" the split drops the empty
        // tail, index 1 throws, the error is printed and mTagString stays "".
        if (section_id != null && section_id.contains("#")) {
            try {
                String[] sections = section_id.split("#");
                mTagString = sections[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The page is filesDirectory/VERSION2/section_id, and since the anchor is part of
        // section_id it ends up as the fragment of the file URL.
        froot = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
        File fname = new File(froot.getAbsolutePath(), section_id);
        String RootDir = fname.getAbsolutePath();
        try {
            webView.loadUrl("file://" + RootDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // textView was looked up from the host activity in onAttach.
        textView.setText(Html.fromHtml(title));
        //to add or remove the bookmark state according to the previous action
        favResource_CategoryList = mStore.getListString("resourceCategoryName_fav");
        favResource_TopicList = mStore.getListString("resourceTopicName_fav");
        favResource_UrlList = mStore.getListString("resourceTopicUrl_fav");
        if (!favResource_TopicList.contains(title)) {
            favResource_TopicList.add(title);
            favResource_UrlList.add(section_id);
            favResource_CategoryList.add(getString(R.string.tables));
            added = true;
        } else {
            ivBmFavorite.setImageResource(R.drawable.favoriteactive);
        }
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
                    File froot = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                    String RootDir = froot.getAbsolutePath();
                    // Any URL containing "http" anywhere, https included, takes the external
                    // branch below.
                    if (!url.contains("http")) {
                        if (url.contains("file://" + ResourceTableDetail.this.froot.getAbsolutePath() + "/")) {
                            String mTarget_section = URLDecoder.decode(url.split("file://" + ResourceTableDetail.this.froot.getAbsolutePath() + "/")[1], "UTF-8");
                            try {
                                // With an anchor only the file part is checked; an existing file
                                // loads in place with the anchor kept, a missing one makes the tap
                                // do nothing.
                                if (mTarget_section.contains("#")) {
                                    String subTitle = mTarget_section.split("#")[0];
                                    File fTitle = new File(froot.getAbsolutePath(), subTitle);
                                    if (fTitle.exists()) {
                                       view.loadUrl("file:" + RootDir + "/" + mTarget_section);
                                    } else return true;
                                } else {
                                    File f = new File(froot.getAbsolutePath(), mTarget_section);
                                    if (f.exists()) {
                                        // An existing .html file without an anchor opens as a
                                        // TopicsFragment whose topicId is the name with ".html"
                                        // removed ("t7.html" gives "t7"); other existing files
                                        // load in this WebView, and missing ones are ignored.
                                        if (mTarget_section.contains(".html")) {
                                            String topicId = mTarget_section.replace(".html", "");
                                            Fragment dictionaryFragment = new TopicsFragment();
                                            Bundle args = new Bundle();
                                            args.putString("topicId", topicId);
                                            dictionaryFragment.setArguments(args);
                                            getFragmentManager().beginTransaction().add(R.id.container_fragment, dictionaryFragment, "tableDetail").addToBackStack("tableResFragment").commit();
                                        } else {
                                            view.loadUrl("file:" + RootDir + "/" + mTarget_section);
                                        }
                                    } else return true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Non-http URLs that are not under the content root are loaded
                            // directly.
                            view.loadUrl(url);
                        }
                    } else {
                        // External links need a network; the dialog cannot be dismissed by tapping
                        // outside, and only "proceed" hands the URL to an ACTION_VIEW activity.
                        // Without a network the tap does nothing.
                        if (application.isNetworkAvailable()) {
                            final String finalUrl = url;
                            new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.proceed_outside_app).setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            }).show();

                        }
                    }
                    // Reveals the next button if the redirected load left forward history.
                    if (webView.canGoForward()) {
                        ivBmNext.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String urlFinal) {
                // Next-button visibility is refreshed again once the load completes.
                if (webView.canGoForward()) {
                    ivBmNext.setVisibility(View.VISIBLE);
                } else {
                    ivBmNext.setVisibility(View.GONE);
                }
                String target = "";
                // A finished URL containing "false" anywhere gets the script built from the stored
                // mTagString; any other URL gets the same script reading its anchor from
                // location.href.
                if (urlFinal.contains("false")) {
                    target = urlFinal.split("#")[0] + "#" + mTagString;
                    webView.loadUrl(javaScriptString(mTagString));
                } else {
                    target = "";
                    // After 10 ms: an anchored element outside every FHead, GHead, HHead and EHead
                    // section is clicked directly; otherwise the enclosing header is marked
                    // expanded and its body shown first, preferring an EHead that wraps the FHead,
                    // then FHead, EHead, GHead and finally HHead. The element's offset parent is
                    // then whitened and unbound, show-tab buttons hidden, and the page scrolled to
                    // 20 px above the element.
                    webView.loadUrl("javascript:(function() { var currentHref = location.href.split('#')[1];setTimeout(function() {if (!$('#'+currentHref).parents('section.FHead').length && !$('#'+currentHref).parents('section.GHead').length && !$('#'+currentHref).parents('section.HHead').length && !$('#'+currentHref).parents('section.EHead').length) { document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');} else {if($('#'+currentHref).parents('section.FHead').length) {if($('#'+currentHref).parents('section.FHead').parents('section.EHead').length) {$('#'+currentHref).parents('section.FHead').parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');}else {$('#'+currentHref).parents('section.FHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');}}else if($('#'+currentHref).parents('section.EHead').length) {$('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');}else if($('#'+currentHref).parents('section.GHead').length) {$('#'+currentHref).parents('section.GHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');} else {$('#'+currentHref).parents('section.HHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');} }$('html, body').animate({ scrollTop: $('#'+currentHref).offset().top - 20}, 'fast'); }, 10);})()");
                }

                // Hides the progress layout started in onPageStarted.
                if (rBarLayout != null) {
                    if (rBarLayout.getVisibility() == View.VISIBLE) {
                        rBarLayout.setVisibility(View.GONE);
                    }
                }
                // The superclass receives the rebuilt target, which is "" in the location.href
                // branch.
                super.onPageFinished(view, target);
            }
        });
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward history in the WebView takes priority; the about screen opens only when
                // none is left.
                if (webView.canGoForward()) {
                    webView.goForward();
                } else if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle args = new Bundle();
                    args.putString("nextFragment", nextFragment);
                    Fragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(args);
                    getFragmentManager().beginTransaction().add(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment").addToBackStack("resourceImageDetail").commit();
                }
            }
        });
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When opened from search with "tables" (any case) the whole activity closes;
                    // otherwise the WebView steps back and, with no history left, the activity's
                    // back handling runs.
                    String value = getArguments().getString("SearchActivity");
                    if (value != null && value.equalsIgnoreCase("tables")) {
                        getActivity().finish();
                    } else {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else
                            getActivity().onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Shortcut lists are loaded once here and are edited by the favourite click when this page
        // stops being a favourite.
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
        ivBmFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click first saves the current in-memory lists and shows the active icon; a
                // pending entry (added) thereby becomes a saved favourite. Otherwise the page is
                // unfavourited: saved lists lose its entry, then it is re-appended in memory with
                // added set. Example: saved ["A","B"], title "B": one click saves ["A"] and holds
                // ["A","B"] in memory, the next click saves ["A","B"].
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);
                ivBmFavorite.setImageResource(R.drawable.favoriteactive);
                if (added) {
                    ivBmFavorite.setImageResource(R.drawable.favoriteactive);
                    added = false;
                } else if (favResource_TopicList.contains(title)) {
                    int indexmFT = favResource_TopicList.indexOf(title);
                    if (indexmFT != -1) {
                        // Each of the three stored favourite slots whose name matches this title
                        // is cleared.
                        if (favorite1.getName() != null && favorite1.getName().equals(favResource_TopicList.get(indexmFT))) {
                            mStore.putObject("Favorite1", null);
                        }
                        if (favorite2.getName() != null && favorite2.getName().equals(favResource_TopicList.get(indexmFT))) {
                            mStore.putObject("Favorite2", null);
                        }
                        if (favorite3.getName() != null && favorite3.getName().equals(favResource_TopicList.get(indexmFT))) {
                            mStore.putObject("Favorite3", null);
                        }
                        // Removing at the same index from all three lists keeps them aligned
                        // before they are saved again.
                        favResource_CategoryList.remove(indexmFT);
                        favResource_TopicList.remove(indexmFT);
                        favResource_UrlList.remove(indexmFT);
                        mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                        mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                        mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);
                        if (shortcut_TopicList != null && shortcut_TopicList.size() != 0) {
                            int indexmST = shortcut_TopicList.indexOf(title);
                            if (indexmST != -1) {
                                // Entries at indexes below pinnedCount fall within it, so removing
                                // one lowers it by one: count 3 with index 1 gives 2, while index
                                // 4 leaves 3.
                                int count = mStore.getInt("pinnedCount");
                                if (indexmST < count)
                                    mStore.setInt("pinnedCount", count - 1);

                                // All four shortcut lists lose the same index so they stay
                                // aligned.
                                shortcut_TopicList.remove(indexmST);
                                shortcut_UrlList.remove(indexmST);
                                shortcut_SectionList.remove(indexmST);
                                shortcut_ChapterList.remove(indexmST);
                                mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                                mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                                mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                                mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                            }
                        }
                    }
                    // The icon shows inactive and the entry is held in memory again so the next
                    // click can restore it.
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
                // Sharing only records an analytics event with category "Action" and action
                // "Share".
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Share")
                        .build());
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // Finds the host activity's toolbar text view and saves its current text before
        // onCreateView replaces it; errors are only printed.
        super.onAttach(activity);
        if (activity != null) {
            try {
                textView = (TextView) activity.findViewById(R.id.toolbartext);
                parentTitle = textView.getText().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDetach() {
        // Puts back the toolbar text saved in onAttach once this fragment leaves the activity.
        super.onDetach();
        try {
            textView.setText(parentTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Re-applies the page title, parsed as HTML, each time the fragment resumes, such as after
        // the about screen on top of it is popped.
        super.onResume();
        try {
            textView.setText(Html.fromHtml(title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reloadWebview() {
        // Clears back/forward history, then reloads the current URL, so afterwards the previous
        // and next buttons fall through to their fragment and activity actions.
        String currenturl = webView.getUrl();
        webView.clearHistory();
        webView.loadUrl(currenturl);
    }

    public String javaScriptString(String tagId) {
        // Builds the same script that onPageFinished injects, except the anchor is the given tagId
        // placed inside a single-quoted script string instead of being read from location.href.
        return "javascript:(function() { var currentHref = '" + tagId + "';setTimeout(function() {if (!$('#'+currentHref).parents('section.FHead').length && !$('#'+currentHref).parents('section.GHead').length && !$('#'+currentHref).parents('section.HHead').length && !$('#'+currentHref).parents('section.EHead').length) { document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');} else {if($('#'+currentHref).parents('section.FHead').length) {if($('#'+currentHref).parents('section.FHead').parents('section.EHead').length) {$('#'+currentHref).parents('section.FHead').parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');}else {$('#'+currentHref).parents('section.FHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');}}else if($('#'+currentHref).parents('section.EHead').length) {$('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');}else if($('#'+currentHref).parents('section.GHead').length) {$('#'+currentHref).parents('section.GHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');} else {$('#'+currentHref).parents('section.HHead').find('header').addClass('expanded').end().find('.header-body').show(); document.getElementById(currentHref).click();$('#'+currentHref).offsetParent().css('background-color', 'white').unbind('click');$('button.show-tab').css('visibility', 'hidden');} }$('html, body').animate({ scrollTop: $('#'+currentHref).offset().top - 20}, 'fast'); }, 10);})()";
    }
}
