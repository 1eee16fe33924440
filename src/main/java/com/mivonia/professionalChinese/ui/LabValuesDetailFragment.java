/*
 * Shows one lab-values topic as a local HTML page in a WebView, with a bottom bar for web
 * back/forward, an about screen, a favorite toggle and a share analytics event. onCreateView reads
 * the topic from the arguments, builds the page path under the app's files directory and loads it;
 * every link click is routed through shouldOverrideUrlLoading. Favorites are three index-aligned
 * string lists kept in StorageUtil, and the shortcut lists are updated with them. onAttach
 * captures the toolbar text before onCreateView runs, onResume shows the topic title, and onDetach
 * restores the captured text.
 */
package com.mivonia.professionalChinese.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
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
import com.mivonia.professionalChinese.model.ChapterTopics;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;

public class LabValuesDetailFragment extends Fragment{
    private TextView textView;
    private WebView webView;
    /**
     * Toolbar text captured in onAttach; it is restored on detach and used as the category when
     * the topic is first appended to the in-memory favorites.
     */
    private String parentTitle ="";
    private String url = "";
    /**
     * True when the current title sits in the in-memory lists but is not marked active, so the
     * next favorite click saves it rather than removing it.
     */
    private boolean added = false;
    private ImageView ivBmFavorite,ivBmNext;
    /**
     * The three favResource lists are parallel: one index names the category, topic and url of a
     * single favorite.
     */
    private List<String> favResource_CategoryList;
    private List<String> favResource_TopicList;
    private List<String> favResource_UrlList;
    /**
     * The four shortcut lists are parallel; entries below the stored "pinnedCount" index count as
     * pinned.
     */
    private List<String> shortcut_UrlList;
    private List<String> shortcut_TopicList;
    private List<String> shortcut_SectionList;
    private List<String> shortcut_ChapterList;
    private ProfessionalApplication application;
    /**
     * Becomes "AboutHomeFragment" after the about button is pressed; the next button then reopens
     * that screen when the web history has no forward entry.
     */
    private String nextFragment = "";
    private StorageUtil mStore;
    private File froot;
    private RelativeLayout rBarLayout;
    /**
     * Stored favorite slots, read again on each favorite click.
     */
    private Favorite1Items favorite1=null,favorite2=null,favorite3=null;
    private Tracker mTracker;
    private String title = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_lab_values_detail, container, false);
        // Failures here are only logged; mStore and mTracker are used later without null checks.
        try {
            application = (ProfessionalApplication) getActivity().getApplication();
            mTracker = application.getDefaultTracker();
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }
        // Replaces the thread policy with one that permits every operation, on API levels above 9.
        if (Build.VERSION.SDK_INT > 9)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        webView = (WebView)rootView.findViewById(R.id.lab_detail_page);
        ImageView ivBmAbout = (ImageView)rootView.findViewById(R.id.mIvLcAbout);
        ImageView ivBmShare = (ImageView)rootView.findViewById(R.id.mIvBmbShare);
        ivBmFavorite = (ImageView)rootView.findViewById(R.id.mIvBmbFavorite);
        ivBmNext = (ImageView)rootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmBack = (ImageView)rootView.findViewById(R.id.mIvBmbPrevious);
        rBarLayout = (RelativeLayout)rootView.findViewById(R.id.pBarLayout);

        ivBmAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bundle gets the old value before it is overwritten, so the first press sends
                // "" and then sets "AboutHomeFragment".
                Bundle b = new Bundle();
                b.putString("nextFragment",nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment fragment = new AboutHomeFragment();
                fragment.setArguments(b);
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container_fragment, fragment, "AboutHomeFragment").addToBackStack("homeFragment1")
                        .commit();
                // Shows next so the about screen can be reopened after going back from it.
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        // The argument is either a ChapterTopics, giving title and topic id, or else is cast to
        // String as the page id with the title in "lab_name"; any other type throws
        // ClassCastException.
        Serializable obj = this.getArguments().getSerializable("labValuesResponse");
        if (obj instanceof ChapterTopics) {
            ChapterTopics ct = (ChapterTopics)obj;
            title = ct.getTitle();
            url = ct.getTopicId();
        }else{
            url = (String) obj;
            title = this.getArguments().getString("lab_name");
        }

        // textView comes from onAttach and stays null if the toolbar was not found.
        if(textView!=null)
            textView.setText(title);

        favResource_CategoryList = mStore.getListString("resourceCategoryName_fav");
        favResource_TopicList = mStore.getListString("resourceTopicName_fav");
        favResource_UrlList = mStore.getListString("resourceTopicUrl_fav");

        // The lists were just loaded from storage, so the icon turns active only for an already
        // saved favorite.
        if(favResource_TopicList.contains(title)){
            ivBmFavorite.setImageResource(R.drawable.favoriteactive);
        }

        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // Below API 19 the page is forced into single-column layout; from 19 on, overview mode and
        // a wide viewport fit the page to the screen width instead.
        if(Build.VERSION.SDK_INT<19){
            if (!webView.getSettings().getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)) {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            }
        }else{
            if(!webView.getSettings().getLoadWithOverviewMode())
                webView.getSettings().setLoadWithOverviewMode(true);
            if(!webView.getSettings().getUseWideViewPort())
                webView.getSettings().setUseWideViewPort(true);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                rBarLayout.setVisibility(View.VISIBLE);
                if(webView.canGoForward()){
                    ivBmNext.setVisibility(View.VISIBLE);
                }else
                    ivBmNext.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                froot = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                try {
                    String relFilePath;
                    String filePath;
                    if (url.contains("file://"+froot.getAbsolutePath()+"/")) {
                        relFilePath = url.split("file://" + froot.getAbsolutePath() + "/")[1];
                        relFilePath = URLDecoder.decode(relFilePath, "UTF-8");
                        filePath = froot.getAbsolutePath();
                        try {
                            // The anchor is stripped only for the existence check; the loaded URL
                            // keeps it, so "a b.html#x" checks "/r/a b.html" and loads "file:/r/a
                            // b.html#x".
                            if (relFilePath.contains("#")) {
                                File file = new File(froot.getAbsolutePath(), relFilePath.split("#")[0]);
                                if (!file.exists()) {
                                    // links to missing local files are ignored
                                    return true;
                                }
                                view.loadUrl("file:"+filePath+"/"+relFilePath);
                            } else {
                                File file = new File(froot.getAbsolutePath(), relFilePath);
                                if (!file.exists()){
                                    return true;
                                }

                                view.loadUrl("file:"+filePath+"/"+relFilePath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(url.contains("http")){
                        if(application.isNetworkAvailable()) {
                            String msg = getActivity().getString(R.string.proceed_outside_app), yes = getActivity().getString(R.string.proceed), no = getActivity().getString(R.string.noThanks);
                            // Not cancelable, so only the two buttons close the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setCancelable(false)
                                    .setMessage(msg)
                                    .setNegativeButton(no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int near) {
                                            // The link is handed to whatever external activity
                                            // handles ACTION_VIEW for it.
                                            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            startActivity(appIntent);
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                    else {
                                // URLs that are neither local nor http are loaded inside the
                                // WebView itself.
                                view.loadUrl(url);
                    }
                    if(webView.canGoForward())
                        ivBmNext.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Returning true stops the WebView from loading the URL on its own; every
                // navigation happens through the explicit loadUrl calls above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Once loading ends, next is shown only when forward history exists, and the
                // progress bar is hidden.
                if(webView.canGoForward())
                    ivBmNext.setVisibility(View.VISIBLE);
                else
                    ivBmNext.setVisibility(View.GONE);
                if(rBarLayout!=null) {
                    if (rBarLayout.getVisibility() == View.VISIBLE)
                        rBarLayout.setVisibility(View.GONE);
                }
            }
        });

        // This local variable hides the froot field; the first page is the id plus ".html" under
        // the same root, e.g. id "k12" gives root/k12.html.
        File froot = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
        String fileName=url+".html";
        File f =  new File(froot.getAbsolutePath(), fileName);
        String p = f.getAbsolutePath();
        try {
            webView.loadUrl("file:///" + p);
        }catch (Exception e){
            e.printStackTrace();
        }
        // a not yet saved entry is kept in memory; the favorite button persists it
        if(!favResource_TopicList.contains(title)) {
            favResource_TopicList.add(title);
            favResource_UrlList.add(url);
            favResource_CategoryList.add(parentTitle);
            added = true;
        }

        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward web history wins; only when there is none does next reopen the about
                // screen, and only if it was opened before.
                if(webView.canGoForward()) {
                    webView.goForward();
                }else if(nextFragment.equals("AboutHomeFragment")){
                    Bundle b = new Bundle();
                    b.putString("nextFragment",nextFragment);
                    AboutHomeFragment fragment = new AboutHomeFragment();
                    fragment.setArguments(b);
                    getFragmentManager()
                            .beginTransaction()
                            .add(R.id.container_fragment,fragment, "AboutHomeFragment").addToBackStack("labValuesDetailFragment")
                            .commit();
                }
            }
        });
        ivBmBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the web history first and falls back to the activity's back handling.
                if(webView.canGoBack()) {
                    webView.goBack();
                }else{
                    getActivity().onBackPressed();
                }
            }
        });


        // Loaded once per view so that unfavoriting can remove the same topic from the shortcuts.
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

        ivBmFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                // When this runs, the in-memory lists always hold the current title, appended at
                // creation or after an unfavorite, so saving them here is what marks the topic as
                // a favorite.
                mStore.putListString("resourceCategoryName_fav",favResource_CategoryList);
                mStore.putListString("resourceTopicName_fav",favResource_TopicList);
                mStore.putListString("resourceTopicUrl_fav",favResource_UrlList);
                // The click saved the topic, so the icon becomes active and the next click removes
                // it.
                if(added) {
                    ivBmFavorite.setImageResource(R.drawable.favoriteactive);
                    added = false;
                }else{
                    // Removal path: the entry is dropped from the saved lists, matching favorite
                    // slots and shortcuts, then appended again in memory with added set, so a
                    // further click saves it back.
                    if(favResource_TopicList.contains(title)){
                        int index = favResource_TopicList.indexOf(title);
                        if(index!=-1){
                            // Each slot is cleared only when its name equals the removed title;
                            // the three checks are independent, so several slots can be cleared.
                            if(favorite1.getName()!=null && favorite1.getName().equals(favResource_TopicList.get(index))){
                                mStore.putObject("Favorite1", null);
                            }
                            if(favorite2.getName()!=null && favorite2.getName().equals(favResource_TopicList.get(index))){
                                mStore.putObject("Favorite2", null);
                            }
                            if(favorite3.getName()!=null && favorite3.getName().equals(favResource_TopicList.get(index))){
                                mStore.putObject("Favorite3", null);
                            }
                            favResource_CategoryList.remove(index);
                            favResource_TopicList.remove(index);
                            favResource_UrlList.remove(index);
                            mStore.putListString("resourceCategoryName_fav",favResource_CategoryList);
                            mStore.putListString("resourceTopicName_fav",favResource_TopicList);
                            mStore.putListString("resourceTopicUrl_fav",favResource_UrlList);

                            if(shortcut_TopicList!=null && shortcut_TopicList.size()!=0) {
                                int index1 = shortcut_TopicList.indexOf(title);
                                if (index1 != -1) {
                                    // Removing a pinned shortcut shrinks the pinned range:
                                    // pinnedCount 3 with index1 1 becomes 2, while index1 3 leaves
                                    // it at 3.
                                    int pinnedCount = mStore.getInt("pinnedCount");
                                    if (index1 < pinnedCount) {
                                        mStore.setInt("pinnedCount", (pinnedCount - 1));
                                    }
                                    shortcut_TopicList.remove(index1);
                                    shortcut_UrlList.remove(index1);
                                    shortcut_SectionList.remove(index1);
                                    shortcut_ChapterList.remove(index1);
                                    // Every shortcut list is written back after the same removal
                                    // so the indexes stay aligned.
                                    mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                                    mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                                    mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                                    mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);

                                }

                            }
                        }
                        ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
                        added = true;
                        favResource_TopicList.add(title);
                        favResource_UrlList.add(url);
                        // On re-append the category is the labvalues string, not parentTitle as at
                        // creation.
                        favResource_CategoryList.add(getString(R.string.labvalues));
                    }
                }
            }
        });

        ivBmShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share only records an analytics event with category "Action" and action "Share".
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Share")
                        .build());
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The toolbar is looked up in the host activity; its text is saved before this
            // fragment's title replaces it.
            textView = (TextView) activity.findViewById(R.id.toolbartext);
            parentTitle = textView.getText().toString();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Puts the toolbar text back to what it was before this fragment attached.
            textView.setText(parentTitle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Re-applies this topic's title each time the fragment resumes, for example after
            // returning from the back stack.
            textView.setText(title);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
