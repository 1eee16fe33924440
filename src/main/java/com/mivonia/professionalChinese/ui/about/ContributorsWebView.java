/*
 * Shows a locally saved HTML page in a WebView inside a fragment, with a loading bar shown while
 * each page loads and the WebView kept invisible until shortly after the page finishes.
 * onCreateView configures the WebView, loads the file path passed in the "commonUrl" argument, and
 * installs a client that routes every link tap: web links go through a confirmation dialog to an
 * external browser, links containing "Contributors" load in place, and other HTML links open a
 * TopicsFragment on top. The toolbar title is captured in onAttach, set from the "parent" argument
 * on create and resume, and chosen again in onDetach from the stored "Home" value.
 * internalBackpress lets the host step back through WebView history before leaving the fragment.
 */
package com.mivonia.professionalChinese.ui.about;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;

@SuppressWarnings("ALL")
public class ContributorsWebView extends BaseFragment implements TextSizeChange {
    /**
     * Toolbar title view belonging to the activity, looked up again in onAttach and onResume
     * before it is used.
     */
    private TextView contributorTextView;
    private View mRootView;
    private WebView webView;
    /**
     * Toolbar text captured in onAttach before this fragment changes it; it starts empty, so
     * onDetach's comparison still runs if that capture fails.
     */
    private String contributorParentTitle = "";
    /**
     * Title from the "parent" argument, applied to the toolbar in onCreateView and again on every
     * onResume.
     */
    private String title = "";
    /**
     * Loading indicator, shown in onPageStarted and hidden in onPageFinished and onDetach.
     */
    private RelativeLayout rBarLayout;
    /**
     * Storage read in onDetach; it stays null if getInstance throws below, and onDetach's lookup
     * then throws and is caught there.
     */
    private StorageUtil mStore;

    /**
     * Inflates the layout, configures the WebView before the first load, and wires the page client
     * and the bottom buttons; the WebView stays invisible until onPageFinished reveals it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        mRootView = inflater.inflate(R.layout.fragment_contributors_webview, group, false);
        View view = mRootView;
        rBarLayout = view.findViewById(R.id.pBarLayout);
        //Initialize the AppBar TextView
        contributorTextView = getActivity().findViewById(R.id.toolbartext);
        webView = view.findViewById(R.id.wvFcwWebVw);
        // INVISIBLE until 200 ms after a page finishes, so none of the page is seen before
        // onPageFinished runs.
        setVisibilityForWebView(false);
        // Applies only where the WebView supports forced dark; elsewhere the page keeps its own
        // colours.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {

            // Masks uiMode down to its night bits; UI_MODE_NIGHT_UNDEFINED matches neither case
            // and leaves the WebView's dark setting untouched.
            switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_YES:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);

                    break;

                case Configuration.UI_MODE_NIGHT_NO:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
            }
        }
        // Must run after mRootView is inflated, because updateTextSize walks the text views under
        // mRootView.
        updateTextSize();
        // Together with overview mode and wide viewport below, a scale of 1 asks for the page to
        // open fully zoomed out to the page width.
        webView.setInitialScale(1);
        // Enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Hide the zoom controls
        webView.getSettings().setDisplayZoomControls(false);

        // Enable pinch to zoom without the zoom buttons
        webView.getSettings().setSupportZoom(true);

        webView.setWebChromeClient(new WebChromeClient());

        // Use WideViewport and Zoom out if there is no viewport defined
        if (!webView.getSettings().getLoadWithOverviewMode()) {
            webView.getSettings().setLoadWithOverviewMode(true);
        }

        if (!webView.getSettings().getUseWideViewPort()) {
            webView.getSettings().setUseWideViewPort(true);
        }

        // getArguments() is used without a null check, so this fragment must be created with a
        // Bundle; commonUrl holds an absolute file path and parent holds the toolbar title.
        final String commonUrl = getArguments().getString("commonUrl");
        title = getArguments().getString("parent");
        ImageView shareButton = view.findViewById(R.id.mIvBmbShare);
        ImageView nextButton = view.findViewById(R.id.mIvBmbNext);
        ImageView previousButton = view.findViewById(R.id.mIvBmbPrevious);

        // Render the WebView with a software layer
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        try {
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onAttach has already run by now, so the previous screen's toolbar text is already saved
        // in contributorParentTitle before this overwrites it.
        setAppBarText(title);

        try {
            File file = null;

            if (commonUrl != null) {
                // Load the saved file from its absolute path.
                file = new File(commonUrl);
            }

            String url = null;
            if (file != null) {
                url = file.getAbsolutePath();
            }
            webView.loadUrl("file://" + url);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // shouldOverrideUrlLoading returns true for every URL, so the WebView never follows a link
        // by itself and each tap goes through the branches below.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the loading bar at every page start, including in-place Contributors
                // navigations.
                rBarLayout.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("https") || url.contains("http")) {
                    createDialog(url);
                } else if (url.contains("Contributors")) {
                    // Loaded in this same WebView, so the page joins the history that
                    // internalBackpress steps back through.
                    webView.loadUrl(url);
                } else if (url.contains("html")) {
                    // Expects a link into the content folder ("professional_folder2/", as in
                    // AboutHomeFragment) ending in ".html". For example
                    // ".../professional_folder2/xinxue/xinshuai.html" splits to
                    // "xinxue/xinshuai.html", and dropping the last 5 characters leaves topic id
                    // "xinxue/xinshuai". A link outside that folder is printed and opens nothing.
                    try {
                        String split[] = url.split("professional_folder2/");
                        String title = split[1].substring(0, split[1].length() - 5);
                        TopicsFragment topicsFragment = new TopicsFragment();
                        Bundle args = new Bundle();
                        // TopicsFragment reads the id from StorageUtil, as the other callers store it.
                        StorageUtil.getInstance(getActivity()).setString("topicId", title);
                        args.putString("topicId", title);
                        topicsFragment.setArguments(args);
                        // add rather than replace keeps this fragment and its WebView beneath the
                        // topic, and the "contributor" back-stack entry lets back return here.
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, topicsFragment, "TopicFragment").addToBackStack("contributor").commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // True for every URL, so a link that matches no branch is ignored.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
                    rBarLayout.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
                // After the bar is hidden, a Handler on the main thread reveals the WebView 200 ms
                // later; each finished page, including in-place navigations, posts its own delay.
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

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Delegates to the activity's back handling; any exception, for example when getActivity()
        // returns null after detach, is only printed.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return mRootView;
    }

    /**
     * The dialog is not cancelable, so it closes only through one of its two buttons, and only
     * Proceed hands the URL to launchWebUrl.
     */
    private void createDialog(final String url) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false).setMessage(R.string.proceed_outside_app).setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                launchWebUrl(url);
                dialogInterface.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Runs before onCreateView, so the toolbar still shows the previous screen's title, which is
     * saved for onDetach; if the lookup fails the saved title stays empty.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            contributorTextView = activity.findViewById(R.id.toolbartext);
            contributorParentTitle = contributorTextView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the toolbar title for the screen underneath, chosen by matching the stored "Home"
     * value case-insensitively against fixed section names.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Both branches map the same ten section names to the same titles and differ only in
            // their fallback: a saved parent title that is non-empty and not the about title is
            // restored as it was, otherwise the about title is shown. For example, Home "News"
            // gives the news title in either branch.
            if (!contributorParentTitle.equalsIgnoreCase("") && !contributorParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {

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

                } else {
                    setAppBarText(contributorParentTitle);
                }
            } else {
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

                } else {

                    setAppBarText(getString(R.string.about_the_merck_manuals));
                }
            }
        } catch (Exception e) {
            try{
                e.printStackTrace();
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }

        // Hides the loading bar in case the fragment is detached while a page is still loading.
        if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
            rBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Re-finds the toolbar view and reapplies this screen's title each time the fragment resumes,
     * overwriting what another screen left there.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            contributorTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back handling for the host to call: it steps back in WebView history first, then pops the
     * fragment back stack, and finishes the activity only when that stack is empty. For example,
     * after one in-place Contributors link, the first back returns to the first page and the
     * second pops the fragment.
     */
    public void internalBackpress() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the WebView's space in the layout while it is hidden; the
     * call does nothing before webView is found.
     */
    private void setVisibilityForWebView(boolean isVisible) {
        if (webView != null) {
            if (isVisible) {
                webView.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called from onCreateView and through the TextSizeChange interface; it needs mRootView to be
     * inflated already.
     */
    @Override
    public void updateTextSize() {
        TextViewUiHandler textViewUiHandler = new TextViewUiHandler();
        textViewUiHandler.updateTextViewSizes(mRootView);
    }

    /**
     * Each pass overwrites the intent's package, so only the current entry is tested; for example,
     * if only the third package is installed, the first two fail resolveActivity and the third
     * opens the URL.
     */
    private void launchWebUrl(String strUrl) {
        try {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
            String packages[] = {
                    "com.android.chrome", //Google chrome
                    "com.sec.android.app.sbrowser", //Samsung Internet
                    "com.opera.browser", //Opera Browser
                    "com.microsoft.emmx", //Microsoft Edge
                    "com.tencent.mm", //Wechat
                    "com.UCMobile", //UC Browser
                    "com.baidu.browser.apps", //Baidu browser
                    "com.mi.globalbrowser", //mi Browser
                    "com.qihoo.browser", //360browser
            };
            // If no package in the list resolves, the link is opened by the default handler. The
            // toast below appears only when startActivity throws ActivityNotFoundException.
            for (int i = 0; i < packages.length; i++) {
                /**
                 * We are setting the specific package so we can directly open the specific browsers.
                 */
                webIntent.setPackage(packages[i]);
                if (webIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    /**
                     * The first browser in the list that can handle the link is opened.
                     */
                    startActivity(webIntent);
                    return;
                }
            }
            // Clearing the package is required, otherwise the intent would stay bound to the last
            // listed package, which did not resolve.
            webIntent.setPackage(null);
            startActivity(webIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No application available to open this link." , Toast.LENGTH_SHORT).show();
        }
    }
}
