/*
 * Runs the app's home screen, which has a grid of section buttons, three favorite shortcuts chosen
 * by the user, and a banner saying whether new content or a newer app build is available. The
 * favorites are stored in StorageUtil under Favorite1 to Favorite3. They are drawn in onResume and
 * again whenever the back stack empties, and a tap opens a screen chosen by the stored item's type
 * text. The banner is filled by a chain of calls: checkUpdateStatus asks the server for its sync
 * date, its callback starts getAppVersionAsync to read the store page off the main thread, and
 * onPostExecute calls contentCheck, which reads the two fields those steps set.
 */
package com.mivonia.professionalChinese.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.CommonWebView;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.model.TopicSync;
import com.mivonia.professionalChinese.search.SearchActivity;
import com.mivonia.professionalChinese.services.RetrofitRestClient;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lifecycle order matters here. onAttach finds the toolbar title before onCreateView builds the
 * views, and initViews must run before initListeners and checkUpdateStatus because both use the
 * fields it assigns.
 */
public class HomeFragment extends Fragment {

    /**
     * Toolbar that belongs to the activity layout, not this fragment's view; several handlers
     * clear its menu before showing another screen.
     */
    private Toolbar toolbar;
    private AutoCompleteTextView mSearch;
    private ProfessionalApplication application;

    /**
     * Holds nine views in a fixed order: the six section buttons, then the three favorite
     * shortcuts. setSelectionMenu walks this list so that at most one of them is highlighted.
     */
    private List<TextView> mTvMenus;
    private TextView mTvCmTopics, mTvCmVideos, mTvCmCalculator, mTvCmResource, mTvCmFavorite, mTvCmAbout;
    private TextView mFavoriteItem1, mFavoriteItem2, mFavoriteItem3;
    private ImageView mIvFavoriteItem1, mIvFavoriteItem2, mIvFavoriteItem3;
    /**
     * Key-value store that holds the three favorite slots and the LastUpdatedDate text read during
     * the update check.
     */
    private StorageUtil mStore;
    private TextView content_text, content_syncnow_txt, app_text, app_update_txt;
    private View mRootView;
    /**
     * Passed to AboutHomeFragment as the nextFragment argument; nothing in this class reassigns
     * it, so it always carries the empty string.
     */
    private String nextFragment = "";
    /**
     * The activity's toolbar title view, assigned in onAttach. It shows the home logo while the
     * back stack is empty, and some section buttons write a title into it.
     */
    private TextView textView;
    Boolean isNetworkAvailable = false;
    /**
     * Cached copies of the three stored favorites. Every reader reloads them from mStore before
     * use, so storage stays the source of truth.
     */
    private Favorite1Items favorite1 = null;
    private Favorite1Items favorite2 = null;
    private Favorite1Items favorite3 = null;
    /**
     * Last local sync date as yyyyMMdd digits, read from storage each time the server replies.
     */
    private String LastUpdatedDate;
    /**
     * Version text read from the store page by getAppVersionAsync on a background thread and later
     * read by contentCheck on the main thread; null means no version was found.
     */
    private String playStoreAppVersion;
    /**
     * Kept as the text "true" or "false" and compared ignoring case. It changes only when the
     * server's sync date is newer than the stored one; otherwise it keeps its earlier value
     * between checks.
     */
    private String contentUpdateStr = "false";
    /**
     * Kept in a field so that onDestroyView can remove the same listener instance that
     * initListeners registered.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.content_main, container, false);
        // This order is required: initListeners and checkUpdateStatus use the views and the mStore
        // that initViews assigns.
        initViews();
        initListeners();
        checkUpdateStatus();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the banner refreshes when the user comes back; on first show it
        // runs again after the call in onCreateView.
        checkUpdateStatus();
        // The logo and empty title are applied only when no child screen is stacked above this
        // one.
        if(getFragmentManager().getBackStackEntryCount()==0) {
            try {
                // textView is null if the lookup in onAttach failed; the catch only logs, and the
                // favorites below are still drawn.
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.homelogo, 0, 0);
                textView.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A stored item with a name shows the favorite drawable and that name. A missing item or a
        // missing name falls back to the plus drawable and the add_favourites text, which the
        // click handlers test to choose between adding and opening.
        favorite1 = (Favorite1Items)mStore.getObject("Favorite1", Favorite1Items.class);
        if (favorite1 != null && favorite1.getName() != null) {
            mFavoriteItem1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_favorite_home_selector, 0, 0);
            mFavoriteItem1.setText(favorite1.getName());
            // The delete badge is hidden on every redraw; only a long click shows it.
            mIvFavoriteItem1.setVisibility(View.GONE);
        } else {
            mFavoriteItem1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_plus_home_selector, 0, 0);
            mFavoriteItem1.setText(R.string.add_favourites);
            mIvFavoriteItem1.setVisibility(View.GONE);
            // An empty slot hides all three delete badges, not only its own.
            mIvFavoriteItem3.setVisibility(View.GONE);
            mIvFavoriteItem2.setVisibility(View.GONE);
        }

        favorite2 = (Favorite1Items)mStore.getObject("Favorite2", Favorite1Items.class);
        if(favorite2 != null && favorite2.getName() != null) {
            mFavoriteItem2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_favorite_home_selector, 0, 0);
            mFavoriteItem2.setText(favorite2.getName());
            mIvFavoriteItem2.setVisibility(View.GONE);
        } else {
            mFavoriteItem2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_plus_home_selector, 0, 0);
            mFavoriteItem2.setText(R.string.add_favourites);
            mIvFavoriteItem1.setVisibility(View.GONE);
            mIvFavoriteItem3.setVisibility(View.GONE);
            mIvFavoriteItem2.setVisibility(View.GONE);
        }

        favorite3 = (Favorite1Items)mStore.getObject("Favorite3", Favorite1Items.class);
        if(favorite3 != null && favorite3.getName() != null) {
            mFavoriteItem3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_favorite_home_selector, 0, 0);
            mFavoriteItem3.setText(favorite3.getName());
            mIvFavoriteItem3.setVisibility(View.GONE);
        } else {
            mFavoriteItem3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_plus_home_selector, 0, 0);
            mFavoriteItem3.setText(R.string.add_favourites);
            mIvFavoriteItem1.setVisibility(View.GONE);
            mIvFavoriteItem3.setVisibility(View.GONE);
            mIvFavoriteItem2.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initListeners. onCreateView registers a new listener each
        // time the view is rebuilt, so without this removal older listeners would keep acting on
        // discarded views.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    private void initListeners() {

        // The search field acts only as a button: a tap opens SearchActivity instead of editing
        // text here.
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        app_update_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not cancelable, so the dialog closes only through one of its two buttons.
                new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(getActivity().getString(R.string.redirect_to_app_store))
                        .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens Configuration.appstoreURL with ACTION_VIEW. If no app can handle
                        // it, startActivity throws ActivityNotFoundException, which is caught here
                        // and shown as a toast.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.appstoreURL));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        // Dismiss runs after the try, so the dialog closes whether or not the
                        // launch worked.
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        content_syncnow_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is cleared before SyncNowFragment is stacked with add, which keeps this
                // fragment's view in the container underneath it.
                toolbar.getMenu().clear();
                getFragmentManager().beginTransaction().add(R.id.container_fragment,new SyncNowFragment(),"SyncNow").addToBackStack("homeFragment").commit();
            }
        });

        // Fires on every push and pop, but acts only when the stack has become empty and the home
        // screen is showing again. A child stacked with add does not make this fragment resume
        // when it is popped, so this listener is what resets the search field, toolbar and
        // favorite slots.
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                try {
                    // getFragmentManager returns null once the fragment is detached, so this check
                    // stops a late callback from running on a detached fragment.
                    if(getFragmentManager() != null) {
                        if (getFragmentManager().getBackStackEntryCount() == 0) {
                            // Clears any leftover search text and puts back the search icon at the
                            // start of the field.
                            mSearch.setText("");
                            mSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_large, 0, 0, 0);
                            toolbar.getMenu().clear();
                            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.homelogo, 0, 0);
                            favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                            favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                            favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                            // Same slot drawing as onResume, except that the empty branches here
                            // leave the delete badges as they are.
                            if (favorite1 != null && favorite1.getName() != null) {
                                mFavoriteItem1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_favorite_home_selector, 0, 0);
                                mFavoriteItem1.setText(favorite1.getName());
                                mIvFavoriteItem1.setVisibility(View.GONE);
                            } else {
                                mFavoriteItem1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_plus_home_selector, 0, 0);
                                mFavoriteItem1.setText(R.string.add_favourites);
                            }
                            if (favorite2 != null && favorite2.getName() != null) {
                                mFavoriteItem2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_favorite_home_selector, 0, 0);
                                mFavoriteItem2.setText(favorite2.getName());
                                mIvFavoriteItem2.setVisibility(View.GONE);
                            } else {
                                mFavoriteItem2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_plus_home_selector, 0, 0);
                                mFavoriteItem2.setText(R.string.add_favourites);
                            }
                            if (favorite3 != null && favorite3.getName() != null) {
                                mFavoriteItem3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_favorite_home_selector, 0, 0);
                                mFavoriteItem3.setText(favorite3.getName());
                                mIvFavoriteItem3.setVisibility(View.GONE);
                            } else {
                                mFavoriteItem3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_plus_home_selector, 0, 0);
                                mFavoriteItem3.setText(R.string.add_favourites);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a view left null after initViews failed, is only
                    // logged, so the back-stack change itself goes on.
                    e.printStackTrace();
                }
            }
        };
        // Registered on the activity's fragment manager, which outlives this view; onDestroyView
        // removes it.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);

        // Routing rule for slot 1, shared by the other two slots. The visible label is checked
        // first, so a slot that shows add_favourites opens the picker even if storage holds an
        // item. Otherwise the stored type is compared with localized string resources in the order
        // below, and the first match picks the screen and the argument keys it receives.
        mFavoriteItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reloads from storage so that a favorite saved or deleted on another screen since
                // the last redraw is the one used.
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);

                // Both sides come from getString, so the comparison holds in whatever language the
                // resources load.
                if (mFavoriteItem1.getText().toString().equals(getString(R.string.add_favourites))) {
                    HomeFavoriteFragment homeFavoriteFragment = new HomeFavoriteFragment();
                    // HomeFavoriteFragment fills slot 1. The other slots open
                    // HomeFavoriteFragment2 and HomeFavoriteFragment3 under the same tag.
                    getActivity().getFragmentManager().beginTransaction().replace(R.id.container_fragment, homeFavoriteFragment, "HomeFavoriteFragment").addToBackStack("homeFragment").commit();

                } else if (favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.medical_topics))) {

                    // Topics are stacked with add, not replace, so this view stays alive under the
                    // topic screen and the back-stack listener redraws it on return.
                    TopicsFragment topicsFragment = new TopicsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("topicName", favorite1.getName());
                    topicsFragment.setArguments(bundle);

                    try {
                        // A commit after the activity has saved its state throws
                        // IllegalStateException; here it is only logged and the tap has no effect.
                        getFragmentManager().beginTransaction().add(R.id.container_fragment, topicsFragment, "TopicFragment").addToBackStack("homeFavoriteFragment").commit();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (favorite1 != null && favorite1.getType() != null && (favorite1.getType().equals(getString(R.string.images)) || favorite1.getType().equals(getString(R.string.figures)))) {
                    ResourceImageDetail resourceImageWebviewFragment = new ResourceImageDetail();
                    Bundle bundle = new Bundle();
                    // For images and figures, the stored url goes under mediaResponse, the name
                    // under figure_name, and the raw type under type.
                    bundle.putString("mediaResponse", favorite1.getUrl());
                    bundle.putString("figure_name", favorite1.getName());
                    bundle.putString("type", favorite1.getType());
                    resourceImageWebviewFragment.setArguments(bundle);
                    // Unlike topics and audio, this branch uses replace, which destroys this view.
                    // Popping back rebuilds it through onCreateView, which runs initViews again
                    // and registers a fresh back-stack listener.
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, resourceImageWebviewFragment, "FavoriteMedicalWebViewFragment").addToBackStack("homeFavoriteFragment").commit();

                } else if (favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.clinical_calculators))) {
                    CalculatorWebViewFragment webViewFragment = new CalculatorWebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("calculatorUrl", favorite1.getUrl());
                    bundle.putString("TopicName", favorite1.getName());
                    webViewFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, webViewFragment).addToBackStack("homeFavoriteFragment").commit();
                } else if (favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.videos))) {
                    VideoPlayFragment videoFragementWebView = new VideoPlayFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("mVideoURL", favorite1.getUrl());
                    // The same url is sent under both mVideoURL and path, and the item name goes
                    // under videoResponse.
                    bundle.putString("path", favorite1.getUrl());
                    bundle.putString("videoResponse", favorite1.getName());
                    videoFragementWebView.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, videoFragementWebView).addToBackStack("homeFavoriteFragment").commit();
                } else if (favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.news_commentary))) {
                    NewsDetail newsDetail = new NewsDetail();
                    Bundle bundle = new Bundle();
                    // putSerializable is used with String values; String is Serializable, so the
                    // receiver can read them back as the same text.
                    bundle.putSerializable("mediaResponse", favorite1.getUrl());
                    bundle.putSerializable("mediaName", favorite1.getName());
                    newsDetail.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, newsDetail).addToBackStack("homeFavoriteFragment").commit();
                } else if (favorite1 != null) {
                    if (favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.quizzes))) {
                        QuizzesQuestionFragment quizzesQuestionFragment = new QuizzesQuestionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("quiz_res", favorite1.getUrl());
                        bundle.putString("quiz_name", favorite1.getName());
                        quizzesQuestionFragment.setArguments(bundle);
                        // Calling addToBackStack before replace is allowed; all operations of a
                        // transaction are committed together whatever order they were called in.
                        getFragmentManager().beginTransaction().addToBackStack("resourceQuizFragment").replace(R.id.container_fragment, quizzesQuestionFragment, "QuizzesQuestionFragment").commit();
                    } else if (favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.labvalues))) {
                        LabValuesDetailFragment labValuesDetailFragment = new LabValuesDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("labValuesResponse", favorite1.getUrl());
                        bundle.putString("lab_name", favorite1.getName());
                        labValuesDetailFragment.setArguments(bundle);
                        try {
                            getFragmentManager().beginTransaction().replace(R.id.container_fragment, labValuesDetailFragment).addToBackStack("labValuesFragment").commit();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.tables))) {
                        ResourceTableDetail resourceTableWebviewFragment = new ResourceTableDetail();
                        Bundle bundle = new Bundle();
                        // For tables the name goes under mediaResponse, while the url is sent
                        // twice, as topicId and as url.
                        bundle.putString("mediaResponse", favorite1.getName());
                        bundle.putString("topicId", favorite1.getUrl());
                        bundle.putString("url", favorite1.getUrl());
                        resourceTableWebviewFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment, resourceTableWebviewFragment).addToBackStack("tableResFragment").commit();
                    } else if (favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.abbreviations))) {

                        /*Abbreviations*/
                        File fileVersion_2 = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                        // Abbreviations ignore the stored url and open the local file
                        // abbreviations.html in the Configuration.VERSION2 folder under
                        // ProfessionalApplication.filesDirectory. Its absolute path is passed as
                        // commonUrl, and sharing is switched off.
                        File sCfile = new File(fileVersion_2.getAbsolutePath(), "abbreviations.html");
                        String sCommonURL = sCfile.getAbsolutePath();

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isshareIconEnable", false);
                        bundle.putString("parent", getString(R.string.abbreviations));
                        bundle.putString("commonUrl", sCommonURL);
                        CommonWebView abbreviations = new CommonWebView();
                        abbreviations.setArguments(bundle);
                        try {
                            getFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment, abbreviations, "AbbrevationsFragment").commit();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (favorite1 != null && favorite1.getType() != null && favorite1.getType().contains(getString(R.string.audio))) {
                        try {
                            Bundle forwardBundle = new Bundle();

                            forwardBundle.putString("audioName", favorite1.getName());
                            forwardBundle.putString("audioPath", favorite1.getUrl());
                            String type = favorite1.getType();
                            // Only the text after the first slash is kept for description. For a
                            // type "abc/def", the slash is at index 3, so slashIndex is 4 and
                            // substring returns "def". A type with no slash is passed unchanged.
                            if (type.contains("/")) {
                                int slashIndex = type.indexOf("/") + 1;
                                type = type.substring(slashIndex, type.length());
                            }
                            forwardBundle.putString("description", type);

                            ResourceAudioDetailFragment resourceAudioDetailFragment = new ResourceAudioDetailFragment();
                            resourceAudioDetailFragment.setArguments(forwardBundle);

                            // Also stacked with add, which keeps the home view underneath.
                            getFragmentManager().beginTransaction().addToBackStack("homeFavoriteFragment").add(R.id.container_fragment, resourceAudioDetailFragment).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.conversion))) {

                        /*conversion*/
                        File fileVersion_2 = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                        // Conversion follows the abbreviations pattern but loads ctable.html and
                        // turns the share icon on.
                        File sCfile = new File(fileVersion_2.getAbsolutePath(), "ctable.html");
                        String sCommonURL = sCfile.getAbsolutePath();

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isshareIconEnable", true);
                        bundle.putString("parent", getString(R.string.conversion));
                        bundle.putString("commonUrl", sCommonURL);
                        CommonWebView abbreviations = new CommonWebView();
                        abbreviations.setArguments(bundle);
                        try {
                            getFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment, abbreviations).commit();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (favorite1 != null && favorite1.getType() != null) {
                        CommonWebView commonWebViewFragment = new CommonWebView();
                        Bundle bundle = new Bundle();
                        bundle.putString("commonUrl", favorite1.getUrl());
                        bundle.putString("parent", favorite1.getName());
                        commonWebViewFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment, commonWebViewFragment, "FavoriteMedicalWebViewFragment").addToBackStack("homeFavoriteFragment").commit();
                    }
                }
            }
        });

        // Slot 2 mirrors slot 1, using its own storage key and the HomeFavoriteFragment2 picker;
        // only the position of the audio check differs.
        mFavoriteItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favorite2 = (Favorite1Items)mStore.getObject("Favorite2", Favorite1Items.class);
                if(mFavoriteItem2.getText().toString().equals(getString(R.string.add_favourites))){
                    HomeFavoriteFragment2 homeFavoriteFragment = new HomeFavoriteFragment2();
                    getActivity().getFragmentManager().beginTransaction().replace(R.id.container_fragment, homeFavoriteFragment, "HomeFavoriteFragment").addToBackStack("homeFragment").commit();

                } else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.medical_topics))) {

                    TopicsFragment topicsFragment = new TopicsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("topicName", favorite2.getName());
                    topicsFragment.setArguments(bundle);

                    try {
                        getFragmentManager().beginTransaction().add(R.id.container_fragment, topicsFragment, "TopicFragment").addToBackStack("homeFavoriteFragment").commit();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (favorite2 != null && favorite2.getType() != null && (favorite2.getType().equals(getString(R.string.images)) || favorite2.getType().equals(getString(R.string.figures)))) {
                    ResourceImageDetail resourceImageWebviewFragment = new ResourceImageDetail();
                    Bundle bundle = new Bundle();
                    bundle.putString("mediaResponse", favorite2.getUrl());
                    bundle.putString("figure_name", favorite2.getName());
                    bundle.putString("type", favorite2.getType());
                    resourceImageWebviewFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, resourceImageWebviewFragment, "FavoriteMedicalWebViewFragment").addToBackStack("homeFavoriteFragment").commit();
                } else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.clinical_calculators))) {
                    CalculatorWebViewFragment webViewFragment = new CalculatorWebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("calculatorUrl", favorite2.getUrl());
                    bundle.putString("TopicName", favorite2.getName());
                    webViewFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, webViewFragment).addToBackStack("homeFavoriteFragment").commit();
                } else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.videos))) {
                    VideoPlayFragment videoFragementWebView = new VideoPlayFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("mVideoURL", favorite2.getUrl());
                    bundle.putString("path", favorite2.getUrl());
                    bundle.putString("videoResponse", favorite2.getName());
                    videoFragementWebView.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, videoFragementWebView).addToBackStack("homeFavoriteFragment").commit();
                } else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.news_commentary))) {
                    NewsDetail newsDetail = new NewsDetail();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mediaResponse", favorite2.getUrl());
                    bundle.putSerializable("mediaName", favorite2.getName());
                    newsDetail.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, newsDetail).addToBackStack("homeFavoriteFragment").commit();
                }
                else if(favorite2 != null) {
                    if (favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.quizzes))) {
                        QuizzesQuestionFragment quizzesQuestionFragment = new QuizzesQuestionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("quiz_res", favorite2.getUrl());
                        bundle.putString("quiz_name", favorite2.getName());
                        quizzesQuestionFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().addToBackStack("resourceQuizFragment").replace(R.id.container_fragment, quizzesQuestionFragment, "QuizzesQuestionFragment").commit();
                    }  else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().contains(getString(R.string.audio))) {
                        try {
                            Bundle forwardBundle = new Bundle();

                            forwardBundle.putString("audioName", favorite2.getName());
                            forwardBundle.putString("audioPath", favorite2.getUrl());
                            String type = favorite2.getType();
                            if (type.contains("/")) {
                                int slashIndex = type.indexOf("/") + 1;
                                type = type.substring(slashIndex, type.length());
                            }
                            forwardBundle.putString("description", type);

                            ResourceAudioDetailFragment resourceAudioDetailFragment = new ResourceAudioDetailFragment();
                            resourceAudioDetailFragment.setArguments(forwardBundle);

                            getFragmentManager().beginTransaction().addToBackStack("homeFavoriteFragment").add(R.id.container_fragment, resourceAudioDetailFragment).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.labvalues))) {
                        LabValuesDetailFragment labValuesDetailFragment = new LabValuesDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("labValuesResponse", favorite2.getUrl());
                        bundle.putString("lab_name", favorite2.getName());
                        labValuesDetailFragment.setArguments(bundle);
                        try {
                            getFragmentManager().beginTransaction().replace(R.id.container_fragment, labValuesDetailFragment).addToBackStack("labValuesFragment").commit();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.tables))) {
                        ResourceTableDetail resourceTableWebviewFragment = new ResourceTableDetail();
                        Bundle bundle = new Bundle();
                        bundle.putString("mediaResponse", favorite2.getName());
                        bundle.putString("topicId", favorite2.getUrl());
                        bundle.putString("url", favorite2.getUrl());
                        resourceTableWebviewFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment, resourceTableWebviewFragment).addToBackStack("tableResFragment").commit();
                    } else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.abbreviations))) {

                    /*Abbreviations*/
                        File fileVersion_2 = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                        File sCfile = new File(fileVersion_2.getAbsolutePath(), "abbreviations.html");
                        String sCommonURL = sCfile.getAbsolutePath();

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isshareIconEnable", false);
                        bundle.putString("parent", getString(R.string.abbreviations));
                        bundle.putString("commonUrl", sCommonURL);
                        CommonWebView abbreviations = new CommonWebView();
                        abbreviations.setArguments(bundle);
                        try {
                            getFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment, abbreviations, "AbbrevationsFragment").commit();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.conversion))) {

                        /*conversion*/
                        File fileVersion_2 = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                        File sCfile = new File(fileVersion_2.getAbsolutePath(), "ctable.html");
                        String sCommonURL = sCfile.getAbsolutePath();

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isshareIconEnable", true);
                        bundle.putString("parent", getString(R.string.conversion));
                        bundle.putString("commonUrl", sCommonURL);
                        CommonWebView abbreviations = new CommonWebView();
                        abbreviations.setArguments(bundle);
                        try {
                            getFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment, abbreviations).commit();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (favorite2 != null && favorite2.getType() != null) {
                        CommonWebView commonWebViewFragment = new CommonWebView();
                        Bundle bundle = new Bundle();
                        bundle.putString("commonUrl", favorite2.getUrl());
                        bundle.putString("parent", favorite2.getName());
                        commonWebViewFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment, commonWebViewFragment, "FavoriteMedicalWebViewFragment").addToBackStack("homeFavoriteFragment").commit();
                    }
                }
            }
        });

        // Slot 3 mirrors slot 1, using the key Favorite3 and the HomeFavoriteFragment3 picker.
        mFavoriteItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                favorite3 = (Favorite1Items)mStore.getObject("Favorite3", Favorite1Items.class);
                if(mFavoriteItem3.getText().toString().equals(getString(R.string.add_favourites))){
                    HomeFavoriteFragment3 homeFavoriteFragment = new HomeFavoriteFragment3();
                    getActivity().getFragmentManager().beginTransaction().replace(R.id.container_fragment, homeFavoriteFragment, "HomeFavoriteFragment").addToBackStack("homeFragment").commit();
                }
                else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.medical_topics))) {

                    TopicsFragment topicsFragment = new TopicsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("topicName", favorite3.getName());
                    topicsFragment.setArguments(bundle);

                    try {
                        getFragmentManager().beginTransaction().add(R.id.container_fragment, topicsFragment, "TopicFragment").addToBackStack("homeFavoriteFragment").commit();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (favorite3 != null && favorite3.getType() != null && (favorite3.getType().equals(getString(R.string.images)) ||
                        favorite3.getType().equals(getString(R.string.figures)))) {
                    ResourceImageDetail resourceImageWebviewFragment = new ResourceImageDetail();
                    Bundle bundle = new Bundle();
                    bundle.putString("mediaResponse", favorite3.getUrl());
                    bundle.putString("figure_name", favorite3.getName());
                    bundle.putString("type", favorite3.getType());
                    resourceImageWebviewFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, resourceImageWebviewFragment, "FavoriteMedicalWebViewFragment").addToBackStack("homeFavoriteFragment").commit();
                } else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.clinical_calculators))) {
                    CalculatorWebViewFragment webViewFragment = new CalculatorWebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("calculatorUrl", favorite3.getUrl());
                    bundle.putString("TopicName", favorite3.getName());
                    webViewFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, webViewFragment).addToBackStack("homeFavoriteFragment").commit();
                } else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.videos))) {
                    VideoPlayFragment videoFragementWebView = new VideoPlayFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("mVideoURL", favorite3.getUrl());
                    bundle.putString("path", favorite3.getUrl());
                    bundle.putString("videoResponse", favorite3.getName());
                    videoFragementWebView.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, videoFragementWebView).addToBackStack("homeFavoriteFragment").commit();
                } else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.news_commentary))) {
                    NewsDetail newsDetail = new NewsDetail();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mediaResponse", favorite3.getUrl());
                    bundle.putSerializable("mediaName", favorite3.getName());
                    newsDetail.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, newsDetail).addToBackStack("homeFavoriteFragment").commit();
                }
                else if(favorite3 != null) {
                    if (favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.quizzes))) {
                        QuizzesQuestionFragment quizzesQuestionFragment = new QuizzesQuestionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("quiz_res", favorite3.getUrl());
                        bundle.putString("quiz_name", favorite3.getName());
                        quizzesQuestionFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().addToBackStack("resourceQuizFragment").replace(R.id.container_fragment, quizzesQuestionFragment, "QuizzesQuestionFragment").commit();
                    } else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.labvalues))) {
                        LabValuesDetailFragment labValuesDetailFragment = new LabValuesDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("labValuesResponse", favorite3.getUrl());
                        bundle.putString("lab_name", favorite3.getName());
                        labValuesDetailFragment.setArguments(bundle);
                        try {
                            getFragmentManager().beginTransaction().replace(R.id.container_fragment, labValuesDetailFragment).addToBackStack("labValuesFragment").commit();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.tables))) {
                        ResourceTableDetail resourceTableWebviewFragment = new ResourceTableDetail();
                        Bundle bundle = new Bundle();
                        bundle.putString("mediaResponse", favorite3.getName());
                        bundle.putString("topicId", favorite3.getUrl());
                        bundle.putString("url", favorite3.getUrl());
                        resourceTableWebviewFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment, resourceTableWebviewFragment).addToBackStack("tableResFragment").commit();
                    }  else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().contains(getString(R.string.audio))) {
                        try {
                            Bundle forwardBundle = new Bundle();

                            forwardBundle.putString("audioName", favorite3.getName());
                            forwardBundle.putString("audioPath", favorite3.getUrl());
                            String type = favorite3.getType();
                            if (type.contains("/")) {
                                int slashIndex = type.indexOf("/") + 1;
                                type = type.substring(slashIndex, type.length());
                            }
                            forwardBundle.putString("description", type);

                            ResourceAudioDetailFragment resourceAudioDetailFragment = new ResourceAudioDetailFragment();
                            resourceAudioDetailFragment.setArguments(forwardBundle);

                            getFragmentManager().beginTransaction().addToBackStack("homeFavoriteFragment").add(R.id.container_fragment, resourceAudioDetailFragment).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.abbreviations))) {

                    /*Abbreviations*/
                        File fileVersion_2 = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                        File sCfile = new File(fileVersion_2.getAbsolutePath(), "abbreviations.html");
                        String sCommonURL = sCfile.getAbsolutePath();

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isshareIconEnable", false);
                        bundle.putString("parent", getString(R.string.abbreviations));
                        bundle.putString("commonUrl", sCommonURL);
                        CommonWebView abbreviations = new CommonWebView();
                        abbreviations.setArguments(bundle);
                        try {
                            getFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment, abbreviations, "AbbrevationsFragment").commit();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.conversion))) {

                        /*conversion*/
                        File fileVersion_2 = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                        File sCfile = new File(fileVersion_2.getAbsolutePath(), "ctable.html");
                        String sCommonURL = sCfile.getAbsolutePath();

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isshareIconEnable", true);
                        bundle.putString("parent", getString(R.string.conversion));
                        bundle.putString("commonUrl", sCommonURL);
                        CommonWebView abbreviations = new CommonWebView();
                        abbreviations.setArguments(bundle);
                        try {
                            getFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment, abbreviations).commit();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (favorite3 != null && favorite3.getType() != null) {
                        CommonWebView commonWebViewFragment = new CommonWebView();
                        Bundle bundle = new Bundle();
                        bundle.putString("commonUrl", favorite3.getUrl());
                        bundle.putString("parent", favorite3.getName());
                        commonWebViewFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment, commonWebViewFragment, "FavoriteMedicalWebViewFragment").addToBackStack("homeFavoriteFragment").commit();
                    }
                }
            }
        });

        // A long click shows the slot's delete badge only when the slot holds a favorite.
        // Returning true consumes the event, so the normal click handler does not also run.
        mFavoriteItem1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(!mFavoriteItem1.getText().toString().equals(getString(R.string.add_favourites))) {
                    mIvFavoriteItem1.setVisibility(View.VISIBLE);
                    // bringToFront raises the badge above its sibling views in the parent so it
                    // draws on top.
                    mIvFavoriteItem1.bringToFront();
                }
                return true;
            }
        });

        mFavoriteItem2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(!mFavoriteItem2.getText().toString().equals(getString(R.string.add_favourites))) {
                    mIvFavoriteItem2.setVisibility(View.VISIBLE);
                    mIvFavoriteItem2.bringToFront();
                }
                return true;
            }
        });
        mFavoriteItem3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(!mFavoriteItem3.getText().toString().equals(getString(R.string.add_favourites))) {
                    mIvFavoriteItem3.setVisibility(View.VISIBLE);
                    mIvFavoriteItem3.bringToFront();
                }
                return true;
            }
        });

        // Confirmation for deleting slot 1. The dialog is not cancelable, so the user must choose
        // Yes or No.
        mIvFavoriteItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.wouldYouLikeToDeleteFav)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes resets the slot to its empty look straight away and writes
                                // null under Favorite1 in storage.
                                mFavoriteItem1.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.tvmenu_plus_home_selector,0,0);
                                mFavoriteItem1.setText(R.string.add_favourites);
                                mIvFavoriteItem1.setVisibility(View.GONE);
                                mStore.putObject("Favorite1", null);
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No keeps the favorite and only hides the badge again.
                                mIvFavoriteItem1.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        mIvFavoriteItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.wouldYouLikeToDeleteFav)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mFavoriteItem2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_plus_home_selector, 0, 0);
                                mFavoriteItem2.setText(R.string.add_favourites);
                                mIvFavoriteItem2.setVisibility(View.GONE);
                                mStore.putObject("Favorite2", null);
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIvFavoriteItem2.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        mIvFavoriteItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.wouldYouLikeToDeleteFav)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mFavoriteItem3.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.tvmenu_plus_home_selector,0,0);
                                mFavoriteItem3.setText(R.string.add_favourites);
                                mIvFavoriteItem3.setVisibility(View.GONE);
                                mStore.putObject("Favorite3", null);
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIvFavoriteItem3.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        // Every section button follows the same steps. It clears the static bundle fields on
        // FavoritesFragment and the Fav* fragments, hides the keyboard, highlights the tapped
        // button, pushes the section screen under back-stack name homeFragment, then clears the
        // highlight.
        mTvCmTopics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoritesFragment.nextBundle=null;
                FavCalculatorsFragment.bundle=null;FavMedicaltopicsFragment.bundle=null;FavVideosFragment.bundle=null;
                FavResourcesFragment.bundle=null;FavNewsFragment.bundle=null;

                ProfessionalApplication.hideInputWindow(mSearch.getWindowToken());
                setSelectionMenu(v.getId());
                SectionFragment sectionFragment = new SectionFragment();
                getActivity().getFragmentManager().beginTransaction().replace(R.id.container_fragment, sectionFragment, "SectionFragment").addToBackStack("homeFragment").commit();
                // Passing -1 deselects all nine views, because none of them has id -1. commit only
                // schedules the transaction, so the highlight lasts only while this handler runs.
                setSelectionMenu(-1);
            }
        });
        mTvCmVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoritesFragment.nextBundle=null;
                FavCalculatorsFragment.bundle=null;FavMedicaltopicsFragment.bundle=null;FavVideosFragment.bundle=null;
                FavResourcesFragment.bundle=null;FavNewsFragment.bundle=null;

                ProfessionalApplication.hideInputWindow(mSearch.getWindowToken());
                setSelectionMenu(v.getId());
                VideoFragment videoFragment = new VideoFragment();
                getFragmentManager().beginTransaction().replace(R.id.container_fragment, videoFragment, "VideoFragment").addToBackStack("homeFragment").
                        commit();

                setSelectionMenu(-1);
            }
        });
        mTvCmCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoritesFragment.nextBundle=null;
                FavCalculatorsFragment.bundle=null;FavMedicaltopicsFragment.bundle=null;FavVideosFragment.bundle=null;
                FavResourcesFragment.bundle=null;FavNewsFragment.bundle=null;

                ProfessionalApplication.hideInputWindow(mSearch.getWindowToken());
                setSelectionMenu(v.getId());
                CalculatorsFragment calculatorsFragment = new CalculatorsFragment();
                getFragmentManager().beginTransaction().replace(R.id.container_fragment, calculatorsFragment).addToBackStack("homeFragment").commit();
                // Calculators, resources and favourites set the toolbar title here; topics, videos
                // and about leave the title as it is.
                textView.setText(R.string.clinical_calculators);
                setSelectionMenu(-1);
            }
        });

        mTvCmResource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoritesFragment.nextBundle=null;
                FavCalculatorsFragment.bundle=null;FavMedicaltopicsFragment.bundle=null;FavVideosFragment.bundle=null;
                FavResourcesFragment.bundle=null;FavNewsFragment.bundle=null;


                ProfessionalApplication.hideInputWindow(mSearch.getWindowToken());
                setSelectionMenu(v.getId());
                getFragmentManager().beginTransaction()
                        .replace(R.id.container_fragment, new ResourceFragment(), "ResourceFragment").addToBackStack("homeFragment")
                        .commit();

                textView.setText(R.string.resources);
                setSelectionMenu(-1);
            }
        });

        mTvCmFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FavoritesFragment.nextBundle = null;
                FavCalculatorsFragment.bundle = null;
                FavMedicaltopicsFragment.bundle = null;
                FavVideosFragment.bundle = null;
                FavResourcesFragment.bundle = null;
                FavNewsFragment.bundle = null;
                // Favourites also resets FavoritesFragment.nextFragment and passes an empty
                // nextFragment argument.
                FavoritesFragment.nextFragment = null;

                ProfessionalApplication.hideInputWindow(mSearch.getWindowToken());
                setSelectionMenu(v.getId());
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", "");
                FavoritesFragment favoritesFragment = new FavoritesFragment();
                favoritesFragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                        .replace(R.id.container_fragment, favoritesFragment, "FavoriteFragment").addToBackStack("homeFragment")
                        .commit();

                textView.setText(R.string.favourites);
                setSelectionMenu(-1);
            }
        });

        mTvCmAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FavoritesFragment.nextBundle=null;
                FavCalculatorsFragment.bundle=null;FavMedicaltopicsFragment.bundle=null;FavVideosFragment.bundle=null;
                FavResourcesFragment.bundle=null;FavNewsFragment.bundle=null;

                ProfessionalApplication.hideInputWindow(mSearch.getWindowToken());
                setSelectionMenu(v.getId());
                // About clears the toolbar menu first, as the sync-now link does.
                toolbar.getMenu().clear();
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", nextFragment);
                AboutHomeFragment aboutFragment = new AboutHomeFragment();
                aboutFragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                        .replace(R.id.container_fragment, aboutFragment,"AboutHomeFragment").addToBackStack("homeFragment")
                        .commit();
                setSelectionMenu(-1);
            }
        });

    }

    /**
     * Selects and focuses the view whose id equals menuId, and deselects and unfocuses every other
     * entry in mTvMenus. An id not in the list leaves them all deselected.
     */
    private void setSelectionMenu(int menuId) {

        for(TextView tv : mTvMenus) {
            if(tv.getId() == menuId){
                tv.setSelected(true);
                tv.requestFocus();
            } else{
                tv.setSelected(false);
                tv.clearFocus();
            }
        }
    }



    /**
     * Looks up all views and shared objects. If any lookup throws, the remaining fields stay null
     * and the exception is only logged.
     */
    private void initViews() {
        try {
            mTvMenus = new ArrayList<>();

            mSearch = (AutoCompleteTextView) mRootView.findViewById(R.id.mSearch);
            // application supplies isNetworkAvailable to both update checks, and the toolbar is
            // found in the activity layout rather than in this fragment's view.
            application = (ProfessionalApplication) getActivity().getApplication();
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

            content_text = (TextView) mRootView.findViewById(R.id.content_text);
            content_syncnow_txt = (TextView) mRootView.findViewById(R.id.content_syncnow_txt);
            app_text = (TextView) mRootView.findViewById(R.id.app_text);
            app_update_txt = (TextView) mRootView.findViewById(R.id.app_update_txt);

            mIvFavoriteItem1 = (ImageView) mRootView.findViewById(R.id.mIvFavoriteItem1);
            mIvFavoriteItem2 = (ImageView) mRootView.findViewById(R.id.mIvFavoriteItem2);
            mIvFavoriteItem3 = (ImageView) mRootView.findViewById(R.id.mIvFavoriteItem3);

            // Each line both assigns the field and adds the view to mTvMenus, which fixes the list
            // order.
            mTvMenus.add(mTvCmTopics = (TextView) mRootView.findViewById(R.id.mTvCmTopics));
            mTvMenus.add(mTvCmVideos = (TextView) mRootView.findViewById(R.id.mTvCmVideos));
            mTvMenus.add(mTvCmCalculator = (TextView) mRootView.findViewById(R.id.mTvCmCalculator));
            mTvMenus.add(mTvCmResource = (TextView) mRootView.findViewById(R.id.mTvCmResource));
            mTvMenus.add(mTvCmFavorite = (TextView) mRootView.findViewById(R.id.mTvCmFavorite));
            mTvMenus.add(mTvCmAbout = (TextView) mRootView.findViewById(R.id.mTvCmAbout));

            mTvMenus.add(mFavoriteItem1 = (TextView) mRootView.findViewById(R.id.mFavoriteItem1));
            mTvMenus.add(mFavoriteItem2 = (TextView) mRootView.findViewById(R.id.mFavoriteItem2));
            mTvMenus.add(mFavoriteItem3 = (TextView) mRootView.findViewById(R.id.mFavoriteItem3));

            // Gives the About button the initial focus.
            mTvCmAbout.requestFocus();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before onCreateView, so textView is already set when onResume and the back-stack
     * listener use it. The title view is made non-clickable while this fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            try {
                textView = (TextView) activity.findViewById(R.id.toolbartext);
                textView.setClickable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks one of five banner states from the network state, contentUpdateStr and the version
     * read from the store: both updates, content only, app only, online with nothing new, or
     * offline. It runs on the main thread from onPostExecute.
     */
    private void contentCheck() {
        try {
            // Gets the installed versionName from the package manager; any failure is caught below
            // and leaves the banner unchanged.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns null into the text "null". The separate playStoreAppVersion !=
            // null test is what stops a failed read from counting as a different version.
            String appPlayStoreVersion = String.valueOf(playStoreAppVersion);
            String appInstalledVersion = String.valueOf(packageInfo.versionName);

            if (application.isNetworkAvailable()) {
                // Versions are compared as exact strings, so any difference in text shows the app
                // prompt; a store "2.1" against an installed "2.0" is one such case.
                if (contentUpdateStr.equalsIgnoreCase("true") && playStoreAppVersion != null && !appPlayStoreVersion.equals(appInstalledVersion)) {
                    content_text.setVisibility(View.VISIBLE);
                    content_syncnow_txt.setVisibility(View.VISIBLE);
                    app_text.setVisibility(View.VISIBLE);
                    app_update_txt.setVisibility(View.VISIBLE);
                    content_text.setText(getString(R.string.new_content_available));
                    // The sync-now label is underlined over its full length so it looks like a
                    // link; its click handler opens SyncNowFragment.
                    SpannableString spannableString = new SpannableString(getString(R.string.syncnow));
                    UnderlineSpan underlineSpan = new UnderlineSpan();
                    spannableString.setSpan(underlineSpan,0,spannableString.length(),0);
                    content_syncnow_txt.setText(spannableString);
                    app_text.setText(getString(R.string.app_update_available));
                    SpannableString spannableString1 = new SpannableString(getString(R.string.update));
                    spannableString1.setSpan(new UnderlineSpan(),0,spannableString1.length(),0);
                    app_update_txt.setText(spannableString1);
                } else if (contentUpdateStr.equalsIgnoreCase("true")) {
                    content_text.setVisibility(View.VISIBLE);
                    content_syncnow_txt.setVisibility(View.VISIBLE);
                    app_text.setVisibility(View.GONE);
                    app_update_txt.setVisibility(View.GONE);
                    content_text.setText(getString(R.string.new_content_available));
                    SpannableString spannableString = new SpannableString(getString(R.string.syncnow));
                    UnderlineSpan underlineSpan = new UnderlineSpan();
                    spannableString.setSpan(underlineSpan,0,spannableString.length(),0);
                    content_syncnow_txt.setText(spannableString);
                } else if(playStoreAppVersion != null && !appPlayStoreVersion.equals(appInstalledVersion)){
                    content_text.setVisibility(View.GONE);
                    content_syncnow_txt.setVisibility(View.GONE);
                    app_text.setVisibility(View.VISIBLE);
                    app_update_txt.setVisibility(View.VISIBLE);
                    app_text.setText(getString(R.string.app_update_available));
                    SpannableString spannableString1 = new SpannableString(getString(R.string.update));
                    UnderlineSpan underlineSpan = new UnderlineSpan();
                    spannableString1.setSpan(underlineSpan,0,spannableString1.length(),0);
                    app_update_txt.setText(spannableString1);
                } else {
                    // Online with nothing new: only the status line shows, with the
                    // online_app_status text.
                    content_text.setVisibility(View.VISIBLE);
                    content_syncnow_txt.setVisibility(View.GONE);
                    app_text.setVisibility(View.GONE);
                    app_update_txt.setVisibility(View.GONE);
                    content_text.setText(getString(R.string.online_app_status));
                }
            } else {
                // Offline: the same layout as the offline branch in checkUpdateStatus.
                content_text.setVisibility(View.VISIBLE);
                content_syncnow_txt.setVisibility(View.GONE);
                app_text.setVisibility(View.GONE);
                app_update_txt.setVisibility(View.GONE);
                content_text.setText(getString(R.string.offline_check_app_status));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the update check. Online, it asks the server for the topic sync date and then starts
     * the version read from the reply. Offline, it shows the offline status at once and never
     * reaches contentCheck.
     */
    private void checkUpdateStatus(){
        if(application.isNetworkAvailable()) {
            RetrofitRestClient retrofitRestClient = new RetrofitRestClient();
            // The path, Configuration.VERSION and Configuration.LOCALE are sent to
            // getTopicSyncResponse. With Retrofit 1 on Android the callback runs on the main
            // thread.
            retrofitRestClient.urlInfoRetrofit(Configuration.BASE_URL).getTopicSyncResponse("merck-manuals/v1/topicsyncdate", Configuration.VERSION, Configuration.LOCALE, new Callback<TopicSync>() {
                @Override
                public void success(TopicSync topicSyncResponse, Response response) {

                    try {
                        String resDate = topicSyncResponse.getTopicSyncDate();
                        // Keeps the text before the first "T", which is the date part. If there is
                        // no "T", indexOf returns -1 and substring throws; the catch logs it and
                        // no version read starts.
                        resDate = resDate.substring(0, resDate.indexOf("T"));
                        Date date1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(resDate);
                        // Reformats the date as yyyyMMdd, so it becomes an eight-digit integer
                        // whose numeric order matches calendar order, with the year in the most
                        // significant digits.
                        String syncDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date1);
                        String resUpdateFull = topicSyncResponse.getUpdateFull();
                        LastUpdatedDate = mStore.getString("LastUpdatedDate");
                        int webLastupdatedDate = Integer.valueOf(syncDate);
                        // The stored date must be yyyyMMdd digits. If it is absent or not numeric,
                        // Integer.valueOf throws and the rest of this step, including the version
                        // read, is skipped.
                        int localLastUpdatedDate = Integer.valueOf(LastUpdatedDate);
                        // Only a strictly newer server date updates contentUpdateStr, and then
                        // from the updateFull flag alone; an equal or older date leaves the
                        // earlier value.
                        if (webLastupdatedDate > localLastUpdatedDate) {
                            if ("true".equalsIgnoreCase(resUpdateFull)) {
                                contentUpdateStr = "true";
                            } else {
                                contentUpdateStr = "false";
                            }
                        }
                        // Starts after contentUpdateStr is settled, so contentCheck sees both
                        // values when the read finishes.
                        new getAppVersionAsync(getActivity()).execute();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        } else {
            // Same offline state as the offline branch in contentCheck.
            content_text.setVisibility(View.VISIBLE);
            content_syncnow_txt.setVisibility(View.GONE);
            app_text.setVisibility(View.GONE);
            app_update_txt.setVisibility(View.GONE);
            content_text.setText(getString(R.string.offline_check_app_status));
        }
    }

    /**
     * Reads the store version off the main thread, then returns control to contentCheck on the
     * main thread. As an inner class it keeps a reference to this fragment while it runs, and the
     * lint warning about that is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class getAppVersionAsync extends AsyncTask<String, Void, String> {

        getAppVersionAsync(Context context) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Writes the shared field directly. onPostExecute ignores its argument and
                // contentCheck reads this field instead.
                playStoreAppVersion = getPlayStoreAppVersion();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return playStoreAppVersion;
        }

        @Override
        protected void onPostExecute(String result) {
            contentCheck();
        }
    }

    /**
     * Downloads Configuration.appstoreURL as one string and pulls a version out in two regex
     * passes. It returns null when the connection cannot be opened, the URL is malformed, the read
     * fails, or either pattern finds no match.
     */
    private String getPlayStoreAppVersion() {
        StringBuilder response = new StringBuilder();
        URL updatedURL;
        URLConnection connection = null;
        BufferedReader reader = null;

        try {
            updatedURL = new URL(Configuration.appstoreURL);
            try {
                connection = updatedURL.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (connection != null) {
                // Sends a fixed browser-style User-Agent header with the request.
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
            } else {
                return null;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (connection != null) {
            try {
                // getInputStream performs the request. An I/O error leaves reader null and
                // response empty, so the first match fails and null is returned.
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (reader != null) {
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, so the patterns can match markup that
                    // spanned several lines.
                    response.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closed in finally even if a read fails part way; whatever was read before
                    // the failure is still matched below.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The first pass narrows the page to capture group 1 of a pattern anchored on the Current
        // Version label. The second pass takes capture group 1 of the inner pattern from that
        // narrowed text.
        String playStoreAppVersion = getAppVersion("<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>", response.toString());
        if (playStoreAppVersion == null) {
            return null;
        }

        return getAppVersion("htlgb\">([^<]*)</s", playStoreAppVersion);

    }

    /**
     * Compiles versionPattern and returns capture group 1 of the first match in appInfo. It
     * returns null when nothing matches or the pattern is invalid.
     */
    private String getAppVersion(String versionPattern, String appInfo) {

        try {
            Pattern pattern = Pattern.compile(versionPattern);

            if (pattern == null) {
                return null;
            }

            Matcher matcher = pattern.matcher(appInfo);

            // Uses find rather than matches, so the pattern may occur anywhere in the text.
            if (matcher.find()) {
                return matcher.group(1);
            }

        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }
}
