/*
 * Shows one clinical calculator page from the app's asset folder in a WebView, with next and
 * previous buttons, an about panel and a favorite toggle saved through StorageUtil. The arguments
 * supply the page path, the topic name and a "nextFragment" flag. onAttach saves the activity's
 * toolbar title, onResume replaces it with the topic name, and onDetach restores it. The
 * WebViewClient keeps every link load inside the view and keeps the next button's visibility in
 * step with the WebView's forward history. Favorites are kept as three parallel string lists
 * indexed together. Removing a favorite also clears any of the three Favorite slots holding it and
 * removes the matching entry from the medical shortcut lists.
 */
package com.mivonia.professionalChinese.ui;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.util.List;

public class CalculatorWebViewFragment extends Fragment {
    private String url, topic_name;
    /**
     * parentTitle holds the toolbar title captured in onAttach and is restored in onDetach. When
     * nextFragment equals "AboutHomeFragment", the next button reopens the about panel instead of
     * moving forward in web history.
     */
    private String parentTitle = "", nextFragment = "";
    private ImageView mIvLcFavorite, ivBmNext, ivBmPrevious;
    private StorageUtil mStore;
    private WebView webView;
    /**
     * These three stored slots are reloaded from storage on each favorite tap and compared by name
     * against this topic.
     */
    private Favorite1Items favorite1 = null;
    private Favorite1Items favorite2 = null;
    private Favorite1Items favorite3 = null;
    /**
     * The lists are parallel: one index across the category, topic and URL favorite lists
     * describes one favorite, and likewise across the four shortcut lists.
     */
    private List<String> shortcut_TopicList, shortcut_UrlList, shortcut_SectionList, shortcut_ChapterList, favCalculators_CategoryList, favCalculators_TopicList, favCalculators_UrlList;
    /**
     * The host activity's toolbar title view, found in onAttach.
     */
    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load_calculator, container, false);
        mIvLcFavorite = (ImageView) view.findViewById(R.id.mIvLcFavorite);
        ImageView mIvYellow = (ImageView) view.findViewById(R.id.mIvLcAbout);
        // Arguments are read inside a try block; a missing Bundle is logged and leaves these
        // fields null. mStore must be set here, because the favorite lists below are read through
        // it.
        try {
            nextFragment = getArguments().getString("nextFragment");
            url = getArguments().getString("calculatorUrl");
            topic_name = getArguments().getString("TopicName");
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The about button passes the current nextFragment to the about panel, then sets the flag
        // so the next arrow can reopen the panel later. The panel is added on top of
        // container_fragment with a back-stack entry, so pressing back returns to this calculator.
        mIvYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(b);
                getFragmentManager().beginTransaction().add(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment").addToBackStack("calculatorsWebViewFragment").commit();
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        // Favorites are loaded once per view creation; the favorite click handler changes these
        // in-memory lists and writes them back.
        favCalculators_CategoryList = mStore.getListString("calculatorsCategoryName_fav");
        favCalculators_TopicList = mStore.getListString("calculatorsTopicName_fav");
        favCalculators_UrlList = mStore.getListString("calculatorsTopicUrl_fav");
        webView = (WebView) view.findViewById(R.id.calculator_page);
        // Starts at the smallest scale so that, together with overview mode and wide viewport
        // below, the page is fitted to the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // Below API 19 the SINGLE_COLUMN layout algorithm is used; from 19 on, overview mode and
        // wide viewport are used instead. Each setting is written only when it is not already on.
        if (Build.VERSION.SDK_INT < 19) {
            if (!webView.getSettings().getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)) {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            }
        } else {
            if (!webView.getSettings().getLoadWithOverviewMode()) {
                webView.getSettings().setLoadWithOverviewMode(true);
            }
            if (!webView.getSettings().getUseWideViewPort()) {
                webView.getSettings().setUseWideViewPort(true);
            }
        }
        ivBmNext = (ImageView) view.findViewById(R.id.mIvBmbNext);
        ivBmPrevious = (ImageView) view.findViewById(R.id.mIvBmbPrevious);
        // textView is null if onAttach failed to find it; the resulting exception is caught and
        // logged.
        try {
            textView.setText(topic_name);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        // The favorite icon reflects whether the topic name is already in the stored favorite
        // topic list.
        if (!favCalculators_TopicList.contains(topic_name)) {
            mIvLcFavorite.setImageResource(R.drawable.bm_favorite_inactive);
        } else {
            mIvLcFavorite.setImageResource(R.drawable.favoriteactive);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The next button is visible only while the WebView has a forward history entry.
                if (webView.canGoForward()) {
                    ivBmNext.setVisibility(View.VISIBLE);
                }
                else {
                    ivBmNext.setVisibility(View.GONE);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    webView.loadUrl(url);
                    nextFragment = "";
                    if (webView.canGoForward()) {
                        ivBmNext.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (webView.canGoForward()) {
                    ivBmNext.setVisibility(View.VISIBLE);
                }
                else {
                    ivBmNext.setVisibility(View.GONE);
                }
                //scrolls to hash name when it navigates to url
                view.loadUrl("javascript:(function() { " +
                        "var currentHref = location.href.split('#')[1];" +
                        "setTimeout(function() {" +
                        "if (!$('#'+currentHref).parents('section.FHead').length && !$('#'+currentHref).parents('section.GHead').length && !$('#'+currentHref).parents('section.HHead').length && !$('#'+currentHref).parents('section.EHead').length) { " +
                        "$('#'+currentHref).find('header').addClass('expanded').end().find('.header-body').show(); " +
                        "} else {" +

                        "if($('#'+currentHref).parents('section.FHead').length) {" +
                        "$('#'+currentHref).parents('section.FHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                        "$('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                        "$('#'+currentHref).parents('section.FHead').trigger('click'); " +
                        "}else if($('#'+currentHref).parents('section.EHead').length) {" +
                        "$('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                        "}else if($('#'+currentHref).parents('section.GHead').length) {" +
                        "$('#'+currentHref).parents('section.GHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                        "} else {" +
                        "$('#'+currentHref).parents('section.HHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                        "} " +

                        "}" +
                        "$('html, body').animate({ scrollTop: $('#'+currentHref).offset().top - 20}, 'fast'); " +
                        "}, 10);" +
                        "})()");
            }
        });
        if (url.contains("file:///android_asset/")) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl("file:///android_asset/" + url);
        }
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag is set, the about panel is added again with the same back-stack
                // entry; otherwise the button moves forward only if web history allows it.
                if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle b = new Bundle();
                    b.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(b);
                    getFragmentManager().beginTransaction().add(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment").addToBackStack("calculatorsWebViewFragment").commit();
                } else {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }
            }
        });
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back in web history first. With no history left, it leaves the screen: when
                // opened from search ("SearchActivity" = "calculators"), it finishes the whole
                // activity; otherwise it performs a normal back press.
                ProfessionalApplication.hideInputWindow(ivBmPrevious.getWindowToken());
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    String fromSearchActivity = getArguments().getString("SearchActivity");
                    if (fromSearchActivity != null && fromSearchActivity.equalsIgnoreCase("calculators")) {
                        getActivity().finish();
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            }
        });
        // The shortcut lists are loaded here so that removing a favorite can also remove a
        // matching shortcut.
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
        mIvLcFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slots are read fresh on each tap, so the comparisons below use the values
                // currently stored.
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                mStore.putListString("calculatorsCategoryName_fav", favCalculators_CategoryList);
                mStore.putListString("calculatorsTopicName_fav", favCalculators_TopicList);
                mStore.putListString("calculatorsTopicUrl_fav", favCalculators_UrlList);
                // Adding appends the localized category, the name and the path at the same index,
                // which keeps the three lists aligned, and lights the icon.
                if (!favCalculators_TopicList.contains(topic_name)) {
                    favCalculators_CategoryList.add(getString(R.string.clinical_calculators));
                    favCalculators_TopicList.add(topic_name);
                    favCalculators_UrlList.add(url);
                    mIvLcFavorite.setImageResource(R.drawable.favoriteactive);
                } else if (favCalculators_TopicList.contains(topic_name)) {
                    // The index found in the topic list is used to remove from all three favorite
                    // lists, so they stay aligned.
                    int target = favCalculators_TopicList.indexOf(topic_name);
                    if (target != -1) {
                        // Any Favorite slot whose name equals this topic is set to null in
                        // storage.
                        if (favorite1.getName() != null && favorite1.getName().equals(favCalculators_TopicList.get(target))) {
                            mStore.putObject("Favorite1", null);
                        }
                        if (favorite2.getName() != null && favorite2.getName().equals(favCalculators_TopicList.get(target))) {
                            mStore.putObject("Favorite2", null);
                        }
                        if (favorite3.getName() != null && favorite3.getName().equals(favCalculators_TopicList.get(target))) {
                            mStore.putObject("Favorite3", null);
                        }
                        favCalculators_CategoryList.remove(target);
                        favCalculators_TopicList.remove(target);
                        favCalculators_UrlList.remove(target);
                        if (shortcut_TopicList != null && shortcut_TopicList.size() != 0) {
                            // pinnedCount marks how many leading shortcut entries are pinned.
                            // Removing an entry below that count lowers it: with a count of 3,
                            // removing position 1 gives 2, while removing position 5 leaves 3. All
                            // four shortcut lists lose the same index and are saved.
                            int position = shortcut_TopicList.indexOf(topic_name);
                            if (position != -1) {
                                int count = mStore.getInt("pinnedCount");
                                if (position < count)
                                    mStore.setInt("pinnedCount", count - 1);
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
                    mIvLcFavorite.setImageResource(R.drawable.bm_favorite_inactive);
                }
                // The lists are written back after the change, so storage matches the toggled
                // state.
                mStore.putListString("calculatorsCategoryName_fav", favCalculators_CategoryList);
                mStore.putListString("calculatorsTopicName_fav", favCalculators_TopicList);
                mStore.putListString("calculatorsTopicUrl_fav", favCalculators_UrlList);
            }
        });
        return view;
    }
    /**
     * Captures the activity's current toolbar title for onDetach to restore. This runs before
     * onCreateView, so textView is already available there.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            textView = (TextView) activity.findViewById(R.id.toolbartext);
            parentTitle = textView.getText().toString();
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            textView.setText(parentTitle);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            textView.setText(topic_name);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
}
