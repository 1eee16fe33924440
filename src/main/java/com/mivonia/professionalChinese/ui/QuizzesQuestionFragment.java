/*
 * Shows a quiz page in a WebView inside a fragment, with toolbar title handling, back and forward
 * buttons, an offline error page and a favorite toggle. onCreateView inflates the layout,
 * initialization binds the views and click listeners, and setWebView reads the quiz from the
 * arguments, loads the favorite and shortcut lists from StorageUtil and loads the URL. Links on
 * the quiz hosts stay in the WebView. Other http links start a topic lookup, which either opens
 * TopicsFragment or asks whether to leave the app. onAttach captures the activity's toolbar title
 * so onDetach can restore it, and onClick writes favorite and shortcut changes back to storage.
 */
package com.mivonia.professionalChinese.ui;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.model.QuizResponse;
import com.mivonia.professionalChinese.services.RetrofitRestClient;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Expects arguments holding quiz_res, which is either a MediaResponse or a URL string, plus
 * quiz_name for the string case. The hosting activity must have a toolbartext view and a
 * container_fragment container.
 */
public class QuizzesQuestionFragment extends Fragment implements View.OnClickListener {
    private View mRootView;
    private WebView mWvContent;
    private ProfessionalApplication application;
    private LinearLayout mErrorPage;
    private RelativeLayout rBarLayout;
    private ImageView ivBmFavorite, ivBmNext;
    private TextView textView, errtextview2;
    private Button button1;
    private StorageUtil mStore;
    /**
     * Parallel lists read from storage, where the same index in each describes one shortcut, so a
     * removal must use that one index in all four.
     */
    private List<String> shortcut_SectionList, shortcut_ChapterList;
    private List<String> shortcut_TopicList, shortcut_UrlList;
    /**
     * Parallel favorite lists aligned by index. setWebView may append the current quiz to them in
     * memory before anything is saved.
     */
    private List<String> favResource_CategoryList, favResource_TopicList, favResource_UrlList;
    /**
     * parentTitle is the toolbar text seen in onAttach; it is used as the favorite category and
     * restored on detach. nextFragment records that About was opened, so the next button can
     * reopen it. categoryUnfavorite keeps the category of the last removed favorite so it can be
     * appended again.
     */
    private String parentTitle = "", nextFragment = "", title = "", categoryUnfavorite = "";
    private String url = "", quizTopicId = "";
    /**
     * True when the current quiz sits in the in-memory favorite lists but is not yet stored as a
     * favorite; the next favorite tap saves it.
     */
    private boolean added = false;
    /**
     * Set only when the quiz_res argument is a MediaResponse.
     */
    MediaResponse mediaResponse;

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Not attached here; the container attaches the returned view.
        mRootView = inflater.inflate(R.layout.fragment_quizzes_question, container, false);
        // On API levels above 9 the main thread gets a policy that permits every operation,
        // including disk and network access.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // initialization must run first, because setWebView uses mStore, application and the views
        // bound there.
        initialization();
        setWebView();
        return mRootView;
    }

    @SuppressLint({"ObsoleteSdkInt", "SetJavaScriptEnabled"})
    private void setWebView() {
        try {
            // If the arguments are missing, this throws and the outer catch leaves the WebView
            // unloaded.
            Serializable ars = getArguments().getSerializable("quiz_res");
            // A MediaResponse carries both title and URL. Otherwise the argument itself is cast to
            // the URL string, and any other type throws ClassCastException into the catch below.
            if (ars instanceof MediaResponse) {
                mediaResponse = (MediaResponse) ars;
                title = mediaResponse.getTitle();
                url = mediaResponse.getUrl();
            } else {
                url = (String) ars;
                title = getArguments().getString("quiz_name");
            }
            // The three lists are treated as parallel, so index i in each belongs to the same
            // favorite.
            favResource_CategoryList = mStore.getListString("resourceCategoryName_fav");
            favResource_TopicList = mStore.getListString("resourceTopicName_fav");
            favResource_UrlList = mStore.getListString("resourceTopicUrl_fav");

            // Membership is checked by title only, so two quizzes with the same title share one
            // entry. An absent quiz is appended in memory only; nothing is written until the
            // favorite button is tapped.
            if (!favResource_TopicList.contains(title)) {
                favResource_TopicList.add(title);
                favResource_UrlList.add(url);
                favResource_CategoryList.add(parentTitle);
                added = true;
            } else {
                // Already stored: the icon shows active and added stays false, so the first tap
                // unfavorites.
                ivBmFavorite.setImageResource(R.drawable.favoriteactive);
            }


            // The smallest initial scale, together with the overview-mode and wide-viewport
            // settings below, lets the page start zoomed out to its full width.
            mWvContent.setInitialScale(1);
            mWvContent.getSettings().setJavaScriptEnabled(true);
            mWvContent.getSettings().setDomStorageEnabled(true);
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
            mWvContent.getSettings().setBuiltInZoomControls(true);
            mWvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWvContent.getSettings().setDisplayZoomControls(true);
            mWvContent.getSettings().setSupportZoom(true);

            // Below API 19 the single-column layout fits content to the screen; from API 19 onward
            // overview mode and wide viewport do it. Each setting is written only when it is not
            // already set.
            if (Build.VERSION.SDK_INT < 19) {
                if (!mWvContent.getSettings().getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)) {
                    mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                }
            } else {
                if (!mWvContent.getSettings().getLoadWithOverviewMode()) {
                    mWvContent.getSettings().setLoadWithOverviewMode(true);
                }
                if (!mWvContent.getSettings().getUseWideViewPort()) {
                    mWvContent.getSettings().setUseWideViewPort(true);
                }
            }

            // With no network the error page is raised over the WebView and the URL is not loaded.
            if (application.isNetworkAvailable()) {
                mWvContent.loadUrl(url);
            } else {
                mErrorPage.setVisibility(View.VISIBLE);
                mErrorPage.bringToFront();
                errtextview2.setText(R.string.not_connected);
            }

            // textView comes from onAttach. If it was not found, this throws, and the
            // WebViewClient and shortcut lists below are skipped.
            textView.setText(title);

            // The client shows the progress overlay while a page loads and keeps the next button
            // in step with the WebView's forward history.
            mWvContent.setWebViewClient(new WebViewClient() {
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    rBarLayout.setVisibility(View.VISIBLE);
                    if (mWvContent.canGoForward()) {
                        ivBmNext.setVisibility(View.VISIBLE);
                    } else {
                        ivBmNext.setVisibility(View.GONE);
                    }
                }

                // Returns true on every path, so the WebView never follows a link by itself and
                // each branch decides how to load it. The test is a substring check, so https
                // links and any URL containing those letters count. For example, a link to a
                // quiz-host page reloads in place, while any other http link starts a topic lookup
                // and the current page stays.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        if (url.contains("http")) {
                            if (isQuizSiteUrl(url)) {
                                if (application.isNetworkAvailable()) {
                                    mWvContent.loadUrl(url);
                                } else {
                                    mErrorPage.setVisibility(View.VISIBLE);
                                    mErrorPage.bringToFront();
                                    errtextview2.setText(R.string.not_connected);
                                    // Unlike the initial load, this path also shows the button
                                    // that opens Wi-Fi settings.
                                    button1.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Links leaving the quiz site are resolved to an in-app topic
                                if (application.isNetworkAvailable()) {
                                    callquizApi(url);
                                } else {
                                    mErrorPage.setVisibility(View.VISIBLE);
                                    mErrorPage.bringToFront();
                                    errtextview2.setText(R.string.not_connected);
                                    button1.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A URL without http in it, such as another scheme, goes straight back
                            // to the WebView.
                            view.loadUrl(url);
                        }

                        // After any link the next button stops reopening About and relies on
                        // WebView forward history alone.
                        nextFragment = "";
                        if (mWvContent.canGoForward()) {
                            ivBmNext.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // Hides the progress overlay once loading ends and refreshes the next button for
                // the new history state.
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (mWvContent.canGoForward()) {
                        ivBmNext.setVisibility(View.VISIBLE);
                    } else
                        ivBmNext.setVisibility(View.GONE);
                    if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
                        rBarLayout.setVisibility(View.GONE);
                    }
                }

            });

            shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
            shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
            shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
            shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isQuizSiteUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Locale.ROOT keeps lowercasing free of locale rules such as the Turkish dotless i.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("merckmanualquiz.com") || host.endsWith(".merckmanualquiz.com")
                || host.equals("msdmanualquiz.com") || host.endsWith(".msdmanualquiz.com");
    }

    /**
     * Every lookup and listener registration shares one try block. A failure partway leaves the
     * later fields null and their listeners unregistered, without an exception reaching the
     * caller.
     */
    private void initialization() {
        try {
            // Uses the application context, so the storage instance does not hold on to the
            // activity.
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
            mErrorPage = (LinearLayout) mRootView.findViewById(R.id.mErrorPage);
            button1 = (Button) mRootView.findViewById(R.id.button1);
            Button button2 = (Button) mRootView.findViewById(R.id.button2);
            errtextview2 = (TextView) mRootView.findViewById(R.id.errtextview2);

            application = (ProfessionalApplication) getActivity().getApplication();
            ImageView mIvLcAbout = (ImageView) mRootView.findViewById(R.id.mIvLcAbout);
            // The field named rBarLayout is bound to the pBarLayout view, the progress overlay.
            rBarLayout = (RelativeLayout) mRootView.findViewById(R.id.pBarLayout);
            mWvContent = (WebView) mRootView.findViewById(R.id.mWvRqlWView);
            ivBmFavorite = (ImageView) mRootView.findViewById(R.id.mIvBmbFavorite);
            ivBmNext = (ImageView) mRootView.findViewById(R.id.mIvBmbNext);
            ImageView ivBmPrevious = (ImageView) mRootView.findViewById(R.id.mIvBmbPrevious);

            // All six clickable views route to onClick, which dispatches by view id.
            button1.setOnClickListener(this);
            mIvLcAbout.setOnClickListener(this);
            button2.setOnClickListener(this);
            ivBmPrevious.setOnClickListener(this);
            ivBmNext.setOnClickListener(this);
            ivBmFavorite.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before onCreateView, so textView and parentTitle are ready when setWebView uses
     * parentTitle as the favorite category.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            textView = (TextView) activity.findViewById(R.id.toolbartext);
            // Whatever title the previous screen showed becomes parentTitle.
            parentTitle = textView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the previous screen's title back in the shared toolbar and hides the overlay if a load
     * was still showing it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            textView.setText(parentTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
            rBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reapplies the quiz title each time the fragment resumes, since other screens write the same
     * toolbar text.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            textView.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up an in-app topic id by the current quiz title, not by the tapped link, and shows the
     * overlay until Retrofit reports back. The url parameter is used only as the external link
     * offered when no topic is found.
     */
    private void callquizApi(final String url) {
        String quizTitle = "";
        rBarLayout.setVisibility(View.VISIBLE);
        try {
            // Decodes a URL-encoded title, so Heart%20Failure becomes Heart Failure and a plus
            // sign becomes a space. UTF-8 is always supported, so the catch only logs, and
            // quizTitle stays empty only if it ever fires.
            quizTitle = URLDecoder.decode(title, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Log.w("EXCEPTION", ex);
        }
        // Offline, no request is made; the error page appears with the settings button.
        if (application.isNetworkAvailable()) {
            RetrofitRestClient objretrofit = new RetrofitRestClient();
            // Sends version, language and brand from Configuration plus the decoded title to the
            // topic-by-name endpoint. The callback runs later, when the fragment may already be
            // detached.
            objretrofit.urlInfoRetrofit(Configuration.BASE_URL)
                    .getQuizResponse("merck-manuals/v1/topicidbyname", Configuration.VERSION, Configuration.LANGUAGE, quizTitle,
                            Configuration.BRAND, new Callback<QuizResponse>() {
                                @Override
                                public void success(QuizResponse resposeObj, Response response) {
                                    // Stops if the fragment is no longer attached, because the
                                    // transaction and dialog below both need getActivity().
                                    if (getActivity() == null)
                                        return;
                                    if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
                                        rBarLayout.setVisibility(View.GONE);
                                    }
                                    // A null body means no matching topic, so the user is offered
                                    // the tapped link outside the app instead.
                                    if (resposeObj != null) {
                                        // The returned topic id is kept in the field and also
                                        // handed to TopicsFragment.
                                        quizTopicId = resposeObj.getTopicId();
                                        TopicsFragment topicsFragment = new TopicsFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("topicId", quizTopicId);
                                        try {
                                            // TopicsFragment is added over this fragment in the
                                            // same container rather than replacing it, and the
                                            // back-stack entry lets back return here. commit only
                                            // schedules the transaction, so arguments set right
                                            // after it are in place when TopicsFragment is
                                            // created.
                                            getActivity().getFragmentManager().beginTransaction().add(R.id.container_fragment,
                                                    topicsFragment, "TopicFragment")
                                                    .addToBackStack("resourceQuizFragment").commit();
                                            topicsFragment.setArguments(bundle);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        // This is the tapped link, copied to a final local for the
                                        // listener.
                                        final String finalUrl = url;
                                        // Not cancelable, so the user must pick one of the two
                                        // buttons.
                                        builder.setCancelable(false).setMessage(R.string.proceed_outside_app)
                                                .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // ACTION_VIEW hands the link to whichever app on the
                                                        // device handles it.
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                                                        startActivity(intent);
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // The same attachment check as success, because the error page
                                    // and getString need a live fragment.
                                    if (getActivity() == null)
                                        return;
                                    if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
                                        rBarLayout.setVisibility(View.GONE);
                                    }
                                    // Any Retrofit failure, whether from the network or from an
                                    // HTTP status, shows the generic error text with the settings
                                    // button hidden.
                                    mErrorPage.setVisibility(View.VISIBLE);
                                    errtextview2.setText(getString(R.string.weCantProcessRequest));
                                    button1.setVisibility(View.GONE);
                                }
                            });
        } else {
            if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
                rBarLayout.setVisibility(View.GONE);
            }
            mErrorPage.setVisibility(View.VISIBLE);
            errtextview2.setText(R.string.not_connected);
            button1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches on view id for the six clickable views registered in initialization.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIvLcAbout:
                // The bundle carries the value nextFragment had before this tap. nextFragment is
                // then set so the next button can reopen About after it is closed.
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().add(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment")
                        .addToBackStack("homeFragment1").commit();
                // Shown so the next button can take the user back to About.
                ivBmNext.setVisibility(View.VISIBLE);
                break;

            case R.id.button1:
                ProfessionalApplication.openWifiSettings();
                break;

            case R.id.button2:
                // Pops the top back-stack entry, if any, and hides the error page whether or not
                // anything was popped.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                mErrorPage.setVisibility(View.GONE);
                break;

            // WebView forward history comes first. Only when there is none and About was opened
            // earlier does the button add About again, under its own back-stack name.
            case R.id.mIvBmbNext:
                if (mWvContent.canGoForward()) {
                    mWvContent.goForward();
                } else if (nextFragment.equals("AboutHomeFragment")) {
                    bundle = new Bundle();
                    bundle.putString("nextFragment", nextFragment);
                    aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().add(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment")
                            .addToBackStack("quizzesQuestionFragment").commit();
                }
                break;

            // Goes back in the WebView history first; at the first page it falls through to the
            // activity's back handling, which can pop this fragment.
            case R.id.mIvBmbPrevious:
                try {
                    if (mWvContent.canGoBack()) {
                        mWvContent.goBack();
                    } else {
                        getActivity().onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.mIvBmbFavorite:
                // The three stored favorite slots are read so any slot naming this quiz can be
                // cleared on unfavorite. Each object must be non-null when getName is called
                // below.
                Favorite1Items favorite1Items1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                Favorite1Items favorite1Items2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                Favorite1Items favorite1Items3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);

                // Saved before the branch. When added is true, these lists already hold the quiz
                // appended in setWebView, so this write is what makes it a favorite.
                mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);

                // Favoriting needs no further work beyond the write above; the flag flips so the
                // next tap takes the unfavorite path.
                if (added) {
                    ivBmFavorite.setImageResource(R.drawable.favoriteactive);
                    added = false;
                } else {
                    // Unfavorite: persist the removal, then keep the entry in memory so the next tap restores it
                    if (favResource_TopicList.contains(title)) {
                        int favPosition = favResource_TopicList.indexOf(title);
                        if (favPosition != -1) {
                            // Any of the three slots whose name equals this topic is cleared, so
                            // the favorite shortcuts no longer show it.
                            if (favorite1Items1.getName() != null && favorite1Items1.getName().equals(favResource_TopicList.get(favPosition)))
                                mStore.putObject("Favorite1", null);
                            if (favorite1Items2.getName() != null && favorite1Items2.getName().equals(favResource_TopicList.get(favPosition)))
                                mStore.putObject("Favorite2", null);
                            if (favorite1Items3.getName() != null && favorite1Items3.getName().equals(favResource_TopicList.get(favPosition)))
                                mStore.putObject("Favorite3", null);

                            // One index is used across all three lists to keep them aligned. The
                            // category is saved so that re-adding restores the same category.
                            categoryUnfavorite = favResource_CategoryList.get(favPosition);
                            favResource_CategoryList.remove(favPosition);
                            favResource_TopicList.remove(favPosition);
                            favResource_UrlList.remove(favPosition);
                            mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                            mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                            mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);

                            // If the quiz is also a shortcut, it leaves all four shortcut lists at
                            // one index. Entries before pinnedCount are pinned, so removing one of
                            // them lowers the count: with pinnedCount 3, index 1 gives 2, while
                            // index 5 leaves 3.
                            if (shortcut_TopicList != null && shortcut_TopicList.size() != 0) {
                                int shortcurPosition = shortcut_TopicList.indexOf(title);
                                if (shortcurPosition != -1) {
                                    int pinnedCount = mStore.getInt("pinnedCount");
                                    if (shortcurPosition < pinnedCount)
                                        mStore.setInt("pinnedCount", (pinnedCount - 1));
                                    shortcut_TopicList.remove(shortcurPosition);
                                    shortcut_UrlList.remove(shortcurPosition);
                                    shortcut_SectionList.remove(shortcurPosition);
                                    shortcut_ChapterList.remove(shortcurPosition);

                                    mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                                    mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                                    mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                                    mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                                }
                            }
                        }
                        // The quiz goes back into memory only, so storage stays without it until
                        // the next tap saves the lists again with it at the end.
                        ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
                        added = true;

                        favResource_TopicList.add(title);
                        favResource_UrlList.add(url);
                        favResource_CategoryList.add(categoryUnfavorite);
                    }
                }
                break;
        }
    }
}
