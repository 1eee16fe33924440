/*
 * Builds the home screen: menu tiles, a search box that opens a search activity, three favorite
 * slots persisted in StorageUtil under Favorite1 to Favorite3, and a status card for content sync
 * and app updates. onCreateView runs initViews, initListeners, contentCheck and updateTextSize in
 * that order, because the later steps use the fields that initViews sets. Tapping a filled
 * favorite reads its stored type and pushes a matching detail fragment into
 * R.id.container_fragment on the back stack. onResume and a back-stack listener redraw the slots
 * from storage, and contentCheck picks the visible status rows from stored flags, network state
 * and a version comparison.
 */
package com.mivonia.professionalChinese.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.model.SearchContentResponse;
import com.mivonia.professionalChinese.model.TopicSync;
import com.mivonia.professionalChinese.services.RetrofitRestClient;
import com.mivonia.professionalChinese.ui.DownloadActivity;
import com.mivonia.professionalChinese.ui.SyncNowFragment;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalChinese.ui.calculator.CalculatorsFragment;
import com.mivonia.professionalChinese.ui.favorites.FavCalculatorsFragment;
import com.mivonia.professionalChinese.ui.favorites.FavMedicaltopicsFragment;
import com.mivonia.professionalChinese.ui.favorites.FavNewsFragment;
import com.mivonia.professionalChinese.ui.favorites.FavResourcesFragment;
import com.mivonia.professionalChinese.ui.favorites.FavVideosFragment;
import com.mivonia.professionalChinese.ui.favorites.FavoritesFragment;
import com.mivonia.professionalChinese.ui.favorites.adapter.CommonWebView;
import com.mivonia.professionalChinese.ui.medicaltopics.SectionFragment;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.ui.news.NewsDetail;
import com.mivonia.professionalChinese.ui.resources.LabValuesDetailFragment;
import com.mivonia.professionalChinese.ui.resources.QuizzesQuestionFragment;
import com.mivonia.professionalChinese.ui.resources.Resource3DModelDetail;
import com.mivonia.professionalChinese.ui.resources.ResourceAudioDetailFragment;
import com.mivonia.professionalChinese.ui.resources.ResourceFragment;
import com.mivonia.professionalChinese.ui.resources.ResourceImageDetail;
import com.mivonia.professionalChinese.ui.resources.ResourceTableDetail;
import com.mivonia.professionalChinese.ui.search.SearchActivity;
import com.mivonia.professionalChinese.ui.video.VideoFragment;
import com.mivonia.professionalChinese.ui.video.VideoPlayFragment;
import com.mivonia.professionalChinese.utils.CheckForUpdates;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements TextSizeChange through updateTextSize, which applies TextViewUiHandler to the whole
 * inflated layout; onCreateView also calls it once, right after the views are wired.
 */
public class HomeFragment extends Fragment implements TextSizeChange {

    /**
     * Inflated content_main layout; every lookup in initViews and the text-size pass go through
     * it, so it must be set before either runs.
     */
    private View mRootView;
    /**
     * Cast from the host activity's Application in initViews; used for isNetworkAvailable checks
     * and handed to each new CheckForUpdates instance.
     */
    private ProfessionalApplication application;
    /**
     * Menu grid whose column count initViews sets to 2 or 3 from the stored font size.
     */
    GridLayout gridLayout;
    /**
     * Written on the AsyncTask worker thread by getAppVersionAsync; contentCheck declares a local
     * of the same name read from storage, so it does not read this field.
     */
    private String playStoreAppVersion;
    /**
     * Result of comparing the store version with the installed versionName; contentCheck resets it
     * to 10 on each call, so a missing stored store version never matches the output == 1 checks.
     */
    private int output;
    private Toolbar toolbar;
    /**
     * The scroll view and card wrap the status rows; every branch of contentCheck makes both
     * visible.
     */
    private ScrollView scrollviewstatus;
    private CardView cardViewStatus;
    /**
     * Status rows in three pairs: content_* for a deferred content upgrade, app_* for an app
     * update, sync_* for new synced content or the plain online or offline status message; each
     * pair is a label plus an underlined action link.
     */
    private TextView content_text, content_update_txt, app_text, app_update_txt, sync_text, sync_update_txt;
    /**
     * Storage instance from initViews; holds the favorite slots, the update flags and the other
     * keys read and written across this fragment.
     */
    private StorageUtil mStore;
    /**
     * Menu tiles; each opens one section fragment and is also added to mTvMenus for selection
     * handling.
     */
    private TextView mTvCmCalculator, mTvCmAbout, mTvCmResource, mTvCmTopics, mTvCmVideos, mTvCmFavorite;
    /**
     * Tiles for the three favorite slots; their label text doubles as state, since the click
     * handlers compare it with add_favourites to tell an empty slot from a filled one.
     */
    private TextView mFavoriteItem1, mFavoriteItem2, mFavoriteItem3;
    /**
     * Delete badges for the three slots, hidden by default and shown only after a long press on a
     * filled slot.
     */
    private ImageView mIvFavoriteItem1, mIvFavoriteItem2, mIvFavoriteItem3;
    private AutoCompleteTextView mSearch;
    /**
     * Holds the menu tiles and the three favorite slots; setSelectionMenu walks this list to mark
     * one selected and clear all others.
     */
    private List<TextView> mTvMenus;
    /**
     * Toolbar title view owned by the activity, looked up in both onAttach and initViews; set to a
     * section name by some tiles, or cleared and given the home logo when home is on top.
     */
    private TextView textView;
    /**
     * String flag compared case-insensitively with "true"; contentCheck overwrites it from the
     * storage key contentUpdateStr each time it runs.
     */
    private String contentUpdateStr = "false";
    /**
     * yyyyMMdd string read from storage in checkUpdateStatus and compared as an integer with the
     * server sync date.
     */
    private String LastUpdatedDate;
    /**
     * Sent to AboutHomeFragment as its nextFragment argument.
     */
    private String nextFragment = "";
    Boolean isNetworkAvailable = false;

    /**
     * Cached slot objects; each is re-read from storage right before use in onResume, the
     * back-stack listener and its own click handler, so a stale copy from an earlier event is not
     * acted on.
     */
    private Favorite1Items favorite1 = null;
    private Favorite1Items favorite2 = null;
    private Favorite1Items favorite3 = null;
    /**
     * Kept so onDestroyView can unregister exactly the listener that initListeners added.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Empty public constructor, which the framework needs to re-create the fragment after a
     * configuration change or process restart.
     */
    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.content_main, container, false);
        // initViews must come first, since initListeners and contentCheck dereference the views
        // and mStore it assigns.
        initViews();//initialize the elements
        initListeners();
        // First pass of the status card from stored flags; onResume and the background version
        // fetch run it again.
        contentCheck();
        // Runs after the views are populated so the stored font size reaches every TextView under
        // mRootView.
        updateTextSize();
        return mRootView;
    }

    /**
     * When offline, shows only sync_text with the offline message, hides the sync link and both
     * app update rows, then asks CheckForUpdates for the version number; online it changes nothing
     * and leaves the rows to contentCheck.
     */
    public void checkForConnection() {
        if (!application.isNetworkAvailable()) {
            sync_text.setVisibility(View.VISIBLE);
            sync_update_txt.setVisibility(View.GONE);
            app_text.setVisibility(View.GONE);
            app_update_txt.setVisibility(View.GONE);
            sync_text.setText(getString(R.string.offline_check_app_status));
            CheckForUpdates checkForUpdates = new CheckForUpdates(application);
            checkForUpdates.getVersionNum();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the home logo above the toolbar title, because several menu tiles in this class
        // overwrite the title text when they navigate away.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.homelogo, 0, 0);
        checkForConnection();
        CheckForUpdates checkForUpdates = new CheckForUpdates(application);
        // Delegates the remote update check to CheckForUpdates, built with the application object.
        checkForUpdates.checkUpdateStatus();

        // Redraws the status card from stored values; it runs after checkForConnection, so where
        // both touch the same rows the visibility set here wins.
        contentCheck();

        mStore.setString("HomeRecycleFav", "HomeRecycleFav");

        // An empty back stack means home is on top, so the title text is cleared and only the logo
        // remains; the try keeps a missing title view from crashing the resume.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            try{
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.homelogo, 0, 0);
                textView.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A slot counts as filled only when the stored object exists and has a name; otherwise it
        // reverts to the plus icon and the add_favourites label that the click handler checks for.
        favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
        if (favorite1 != null && favorite1.getName() != null) {
            mFavoriteItem1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_favorite_home_selector, 0, 0);
            // Names are rendered through Html.fromHtml, so any markup in a stored name is shown as
            // styled text rather than raw tags.
            mFavoriteItem1.setText(Html.fromHtml(favorite1.getName()));
            // Badges start hidden on every resume; only a long press reveals one again.
            mIvFavoriteItem1.setVisibility(View.GONE);

        } else {
            mFavoriteItem1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_plus_home_selector, 0, 0);
            mFavoriteItem1.setText(R.string.add_favourites);
            mIvFavoriteItem1.setVisibility(View.GONE);
            // An empty slot hides all three delete badges, not only its own, so a badge left open
            // by an earlier long press on another slot is closed too.
            mIvFavoriteItem3.setVisibility(View.GONE);
            mIvFavoriteItem2.setVisibility(View.GONE);
        }
        // Slot 2 follows the same filled-or-empty rule under the key Favorite2.
        favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
        if (favorite2 != null && favorite2.getName() != null) {
            mFavoriteItem2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_favorite_home_selector, 0, 0);
            mFavoriteItem2.setText(Html.fromHtml(favorite2.getName()));
            mIvFavoriteItem2.setVisibility(View.GONE);

        } else {
            mFavoriteItem2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_plus_home_selector, 0, 0);
            mFavoriteItem2.setText(R.string.add_favourites);
            mIvFavoriteItem1.setVisibility(View.GONE);
            mIvFavoriteItem3.setVisibility(View.GONE);
            mIvFavoriteItem2.setVisibility(View.GONE);
        }
        // Slot 3 follows the same rule under the key Favorite3.
        favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
        if (favorite3 != null && favorite3.getName() != null) {
            mFavoriteItem3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_favorite_home_selector, 0, 0);
            mFavoriteItem3.setText(Html.fromHtml(favorite3.getName()));
            mIvFavoriteItem3.setVisibility(View.GONE);

        } else {
            mFavoriteItem3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_plus_home_selector, 0, 0);
            mFavoriteItem3.setText(R.string.add_favourites);
            mIvFavoriteItem1.setVisibility(View.GONE);
            mIvFavoriteItem3.setVisibility(View.GONE);
            mIvFavoriteItem2.setVisibility(View.GONE);
        }
    }

    /**
     * Registers every click, long-click and back-stack handler and handles a pending QR deep link;
     * it needs the views from initViews and runs once per created view, matching the single
     * removal in onDestroyView.
     */
    private void initListeners() {
		// A non-empty stored deep-link URL means a QR scan is waiting; getMedicalTopicList opens
		// the matching topic and clears the key so the link fires only once.
		String qrurl = StorageUtil.getInstance(getActivity()).getString("qr_code_deeplink_url");
        if(!qrurl.isEmpty()) {
            getMedicalTopicList(qrurl);
        }
        // The search field acts only as a button here; the searching itself happens in
        // SearchActivity.
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                startActivity(searchIntent);
            }
        });
       // The app update link asks for confirmation before leaving for the store URL;
       // setCancelable(false) forces the user to choose one of the two buttons.
       app_update_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(getActivity().getString(R.string.redirect_to_app_store)).setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // startActivity throws ActivityNotFoundException when no installed app can
                        // open the URL; the catch turns that into a toast instead of a crash.
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.appstoreURL));
                            startActivity(i);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        // Dismissed after the attempt whether or not the store page opened.
                        dialog.dismiss();

                    }
                }).show();
            }
        });
       content_update_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are written to storage before DownloadActivity starts, so they are
                // already present when that activity launches.
                mStore.setBoolean("UpdateNow", true);
                mStore.setBoolean("unzipcompleted", true);
                Intent intent = new Intent(getActivity(), DownloadActivity.class);
                startActivity(intent);
            }
        });

        //navigation For Sync Now

        sync_update_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the toolbar menu, then adds SyncNowFragment on top with add rather than
                // replace, so the home view stays in the container underneath and shows again once
                // the back stack pops.
                toolbar.getMenu().clear();
                getFragmentManager().beginTransaction()
                        .add(R.id.container_fragment, new SyncNowFragment(), "SyncNow")
                        .addToBackStack("homeFragment").commit();
            }
        });

        // This listener stays registered on the fragment manager until the view is destroyed and
        // can fire while the fragment is detached, so the null check on getFragmentManager() comes first.
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                try {
                    // Acts only when the stack is empty, meaning every pushed screen has been
                    // popped and home is visible again; the slots are reloaded from storage so a
                    // change saved while another screen was on top appears.
                    if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() == 0) {
                        // Resets the search box text and icon and clears the toolbar menu before
                        // the home logo is restored.
                        mSearch.setText("");
                        mSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_large, 0, 0, 0);
                        toolbar.getMenu().clear();
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.homelogo, 0, 0);

                        favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                        favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                        favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                        // Same filled-or-empty rule as onResume, except that the empty branches
                        // here leave the delete badges as they are.
                        if (favorite1 != null && favorite1.getName() != null) {
                            mFavoriteItem1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_favorite_home_selector, 0, 0);
                            mFavoriteItem1.setText(Html.fromHtml(favorite1.getName()));
                            mIvFavoriteItem1.setVisibility(View.GONE);

                        } else {
                            mFavoriteItem1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_plus_home_selector, 0, 0);
                            mFavoriteItem1.setText(R.string.add_favourites);
                        }
                        if (favorite2 != null && favorite2.getName() != null) {
                            mFavoriteItem2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_favorite_home_selector, 0, 0);
                            mFavoriteItem2.setText(Html.fromHtml(favorite2.getName()));
                            mIvFavoriteItem2.setVisibility(View.GONE);

                        } else {
                            mFavoriteItem2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_plus_home_selector, 0, 0);
                            mFavoriteItem2.setText(R.string.add_favourites);
                        }
                        if (favorite3 != null && favorite3.getName() != null) {
                            mFavoriteItem3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_favorite_home_selector, 0, 0);
                            mFavoriteItem3.setText(Html.fromHtml(favorite3.getName()));
                            mIvFavoriteItem3.setVisibility(View.GONE);

                        } else {
                            mFavoriteItem3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_plus_home_selector, 0, 0);
                            mFavoriteItem3.setText(R.string.add_favourites);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while redrawing is only logged, so the back-stack change itself
                    // goes ahead.
                    e.printStackTrace();
                }

            }
        };
        // Registered on the manager that holds this fragment and removed again in onDestroyView.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);

        // The label text picks the path: add_favourites opens the picker for slot 1; otherwise the
        // stored type is compared with string resources in order and the first match chooses the
        // detail screen.
        mFavoriteItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read so the handler acts on the latest saved slot, not the copy from the last
                // redraw.
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                // Compared with the localized resource string, so the empty-slot test follows the
                // current locale's label text.
                if (mFavoriteItem1.getText().toString().equals(getString(R.string.add_favourites))) {
                    HomeFavoriteFragment homeFavoriteFragment = new HomeFavoriteFragment();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Uses the activity's support manager with replace, so home leaves the
                    // container until the user goes back.
                    transaction.replace(R.id.container_fragment, homeFavoriteFragment, "HomeFavoriteFragment").addToBackStack("homeFragment").commit();
                } else if (favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.medical_topics))) {
                    TopicsFragment topicsFragment = new TopicsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("topicName", favorite1.getName());
                    topicsFragment.setArguments(bundle);
                    // The topic name goes both into the arguments and into storage under
                    // topicName, so a reader of either source sees the same topic.
                    StorageUtil.getInstance(getActivity()).setString("topicName", favorite1.getName());
                    try{
                        // Added rather than replaced, keeping home underneath; the try logs
                        // failures such as committing after the activity's state has been saved.
                        getFragmentManager().beginTransaction().add(R.id.container_fragment, topicsFragment, "TopicFragment").addToBackStack("homeFavoriteFragment").commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (favorite1 != null && favorite1.getType() != null && (favorite1.getType().equals(getString(R.string.images)) || favorite1.getType().equals(getString(R.string.figures)))) {
                    ResourceImageDetail imageDetails = new ResourceImageDetail();
                    Bundle bundle = new Bundle();
                    if (favorite1.getType().equals(getString(R.string.images))) {
                        bundle.putString("Clicked", "ImagesClicked");
                    } else if (favorite1.getType().equals(getString(R.string.figures))) {
                        bundle.putString("Clicked", "FiguresClicked");
                    }
                    // For image favorites the stored URL travels under mediaResponse and the name
                    // under figure_name.
                    bundle.putString("mediaResponse", favorite1.getUrl());
                    bundle.putString("figure_name", favorite1.getName());
                    bundle.putString("type", favorite1.getType());
                    imageDetails.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, imageDetails, "FavoriteMedicalWebViewFragment").addToBackStack("homeFavoriteFragment").commit();
                } else if (favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.clinical_calculators))) {
                    CalculatorWebViewFragment calciFragment = new CalculatorWebViewFragment();
                    Bundle bundle = new Bundle();
                    // The stored URL is the calculator page; the name becomes TopicName.
                    bundle.putString("calculatorUrl", favorite1.getUrl());
                    bundle.putString("TopicName", favorite1.getName());
                    calciFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, calciFragment).addToBackStack("homeFavoriteFragment").commit();
                } else if (favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.videos))) {
                    VideoPlayFragment videoFragment = new VideoPlayFragment();
                    Bundle bundle = new Bundle();
                    // The same stored URL goes under both mVideoURL and path, with the name under
                    // videoResponse.
                    bundle.putString("mVideoURL", favorite1.getUrl());
                    bundle.putString("path", favorite1.getUrl());
                    bundle.putString("videoResponse", favorite1.getName());
                    videoFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, videoFragment).addToBackStack("homeFavoriteFragment").commit();

                } else if(favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.news_commentary))) {
                    NewsDetail commentaryDetail = new NewsDetail();
                    Bundle bundle = new Bundle();
                    // putSerializable with String values, which are Serializable, so the URL and
                    // name arrive under mediaResponse and mediaName.
                    bundle.putSerializable("mediaResponse", favorite1.getUrl());
                    bundle.putSerializable("mediaName", favorite1.getName());
                    commentaryDetail.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, commentaryDetail).addToBackStack("homeFavoriteFragment").commit();

                }  else if (favorite1!=null) {
                    if(favorite1 !=null && favorite1.getType() !=null && favorite1.getType().equals(getString(R.string.quizzes))) {
                        QuizzesQuestionFragment quizzesQuestionFragment = new QuizzesQuestionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("quiz_res", favorite1.getUrl());
                        bundle.putString("quiz_name",favorite1.getName());
                        quizzesQuestionFragment.setArguments(bundle);
                        // This branch uses its own back-stack name, resourceQuizFragment, which
                        // matters only to code that pops the stack by name.
                        getFragmentManager().beginTransaction().addToBackStack("resourceQuizFragment").replace(R.id.container_fragment,quizzesQuestionFragment,"QuizzesQuestionFragment").commit();
                    } else if (favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.labvalues))) {
                        LabValuesDetailFragment labValuesFragment = new LabValuesDetailFragment();
                        Bundle bundle = new Bundle();
                        // Lab values receive the URL under labValuesResponse and the name under
                        // lab_name.
                        bundle.putString("labValuesResponse", favorite1.getUrl());
                        bundle.putString("lab_name", favorite1.getName());
                        labValuesFragment.setArguments(bundle);
                        try{
                            getFragmentManager().beginTransaction().replace(R.id.container_fragment, labValuesFragment).addToBackStack("labValuesFragment").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if (favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.tables))) {
                        ResourceTableDetail tableFragment = new ResourceTableDetail();
                        Bundle bundle = new Bundle();
                        // Tables receive the name under mediaResponse while the URL is passed
                        // twice, as topicId and url.
                        bundle.putString("mediaResponse", favorite1.getName());
                        bundle.putString("topicId",favorite1.getUrl());
                        bundle.putString("url",favorite1.getUrl());
                        tableFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment,tableFragment).addToBackStack("tableResFragment").commit();
                    } else if (favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.abbreviations))) {
                        File versionFile = new File(ProfessionalApplication.filesDirectory,Configuration.VERSION2);
                        // Wrapping the absolute path in a second File gives the same location; the
                        // final getAbsolutePath turns it into the String the bundle needs.
                        File file = new File(versionFile.getAbsolutePath());
                        String abbreviationPath = new File(file.getAbsolutePath(),"abbreviations.html").getAbsolutePath();
                        Bundle bundle = new Bundle();
                        // Share icon is off for abbreviations and symptoms; conversion is the only
                        // local page that turns it on.
                        bundle.putBoolean("isshareIconEnable",false);
                        bundle.putString("parent",getString(R.string.abbreviations));
                        bundle.putString("commonUrl",abbreviationPath);
                        CommonWebView fragment2 = new CommonWebView();
                        fragment2.setArguments(bundle);
                        try {
                            getFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment,fragment2,"AbbrevationsFragment").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if (favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.symptoms))) {
                        File versionFile = new File(ProfessionalApplication.filesDirectory,Configuration.VERSION2);
                        File file = new File(versionFile.getAbsolutePath());
                        String symptomPath = new File(file.getAbsolutePath(),"symptoms.html").getAbsolutePath();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isshareIconEnable",false);
                        bundle.putString("parent",getString(R.string.symptoms));
                        bundle.putString("commonUrl",symptomPath);
                        CommonWebView fragment2 = new CommonWebView();
                        fragment2.setArguments(bundle);
                        try {
                            getFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment,fragment2,"SymptomsFragment").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(favorite1 != null && favorite1.getType() != null && favorite1.getType().equals("3D Models")){
                        Resource3DModelDetail modelDetails = new Resource3DModelDetail();
                        Bundle bundle = new Bundle();
                        bundle.putString("3DModelResponse",favorite1.getUrl());
                        bundle.putString("3DModel_name",favorite1.getName());
                        modelDetails.setArguments(bundle);
                        try{
                            getFragmentManager().beginTransaction().replace(R.id.container_fragment,modelDetails).addToBackStack("3DModelResFragment").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if(favorite1 != null && favorite1.getType() != null && favorite1.getType().contains(getString(R.string.audio))){
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("audioName",favorite1.getName());
                            bundle.putString("audioPath",favorite1.getUrl());
                            String str = favorite1.getType();
                            if(str.contains("/")) {
                                bundle.putString("description",str.substring(str.indexOf("/") + 1, str.length()));
                            }else {
                                bundle.putString("description",str);
                            }
                            ResourceAudioDetailFragment audioResponseFragment = new ResourceAudioDetailFragment();
                            audioResponseFragment.setArguments(bundle);
                            // Added on top of home like the topics branch, not replaced.
                            getFragmentManager().beginTransaction().addToBackStack("homeFavoriteFragment").add(R.id.container_fragment,audioResponseFragment).commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(favorite1 != null && favorite1.getType() != null && favorite1.getType().equals(getString(R.string.conversion))){
                        File versionFile = new File(ProfessionalApplication.filesDirectory,Configuration.VERSION2);
                        File file = new File(versionFile.getAbsolutePath());
                        // Conversion loads ctable.html from the same versioned folder as the other
                        // local pages.
                        String conversionPath = new File(file.getAbsolutePath(),"ctable.html").getAbsolutePath();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isshareIconEnable",true);
                        bundle.putString("parent",getString(R.string.conversion));
                        bundle.putString("commonUrl",conversionPath);
                        CommonWebView fragment2 = new CommonWebView();
                        fragment2.setArguments(bundle);
                        try {
                            getFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment,fragment2).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ((favorite1 != null && favorite1.getType() != null)) {
                        CommonWebView fragmentWebView = new CommonWebView();
                        Bundle bundle = new Bundle();
                        bundle.putString("commonUrl",favorite1.getUrl());
                        bundle.putString("parent",favorite1.getName());
                        fragmentWebView.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment, fragmentWebView, "FavoriteMedicalWebViewFragment").addToBackStack("homeFavoriteFragment").commit();
                    }
                }
            }
        });
        // Same dispatch as slot 1 for Favorite2, with HomeFavoriteFragment2 as the picker; here
        // the audio test comes right after quizzes, so a type containing the audio label is routed
        // to audio before the exact matches that follow.
        mFavoriteItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh read of slot 2 so a favorite saved by the picker is seen right away.
                favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                if (mFavoriteItem2.getText().toString().equals(getString(R.string.add_favourites))) {
                    HomeFavoriteFragment2 favoriteFragment = new HomeFavoriteFragment2();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // All three pickers are committed with the tag HomeFavoriteFragment, so a
                    // lookup by that tag does not reveal which slot is being filled.
                    transaction.replace(R.id.container_fragment, favoriteFragment, "HomeFavoriteFragment").addToBackStack("homeFragment").commit();
                } else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.medical_topics))) {
                    TopicsFragment topicsFragment = new TopicsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("topicName", favorite2.getName());
                    topicsFragment.setArguments(bundle);
                    StorageUtil.getInstance(getActivity()).setString("topicName", favorite2.getName());
                    try{
                        // Topic favorites are added over home, like slot 1, with the name also
                        // stored under topicName.
                        getFragmentManager().beginTransaction().add(R.id.container_fragment, topicsFragment, "TopicFragment").addToBackStack("homeFavoriteFragment").commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (favorite2 != null && favorite2.getType() != null && (favorite2.getType().equals(getString(R.string.images)) || favorite2.getType().equals(getString(R.string.figures)))) {
                    ResourceImageDetail imageDetails = new ResourceImageDetail();
                    Bundle bundle = new Bundle();
                    if (favorite2.getType().equals(getString(R.string.images))) {
                        bundle.putString("Clicked", "ImagesClicked");
                    } else if (favorite2.getType().equals(getString(R.string.figures))) {
                        bundle.putString("Clicked", "FiguresClicked");
                    }
                    bundle.putString("mediaResponse", favorite2.getUrl());
                    bundle.putString("figure_name", favorite2.getName());
                    bundle.putString("type", favorite2.getType());
                    imageDetails.setArguments(bundle);
                    // Same image and figure handling as slot 1, using the slot 2 object.
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, imageDetails, "FavoriteMedicalWebViewFragment").addToBackStack("homeFavoriteFragment").commit();
                } else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.clinical_calculators))) {
                    CalculatorWebViewFragment calciFragment = new CalculatorWebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("calculatorUrl", favorite2.getUrl());
                    bundle.putString("TopicName", favorite2.getName());
                    calciFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, calciFragment).addToBackStack("homeFavoriteFragment").commit();
                } else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.videos))) {
                    VideoPlayFragment videoFragment = new VideoPlayFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("mVideoURL", favorite2.getUrl());
                    bundle.putString("path", favorite2.getUrl());
                    bundle.putString("videoResponse", favorite2.getName());
                    videoFragment.setArguments(bundle);
                    // Video, calculator and news branches mirror slot 1 apart from the object
                    // read.
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, videoFragment).addToBackStack("homeFavoriteFragment").commit();

                } else if(favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.news_commentary))) {
                    NewsDetail commentaryDetail = new NewsDetail();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mediaResponse", favorite2.getUrl());
                    bundle.putSerializable("mediaName", favorite2.getName());
                    commentaryDetail.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, commentaryDetail).addToBackStack("homeFavoriteFragment").commit();

                }  else if (favorite2!=null) {
                    if(favorite2 !=null && favorite2.getType() !=null && favorite2.getType().equals(getString(R.string.quizzes))) {
                        QuizzesQuestionFragment quizzesQuestionFragment = new QuizzesQuestionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("quiz_res", favorite2.getUrl());
                        bundle.putString("quiz_name",favorite2.getName());
                        quizzesQuestionFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().addToBackStack("resourceQuizFragment").replace(R.id.container_fragment,quizzesQuestionFragment,"QuizzesQuestionFragment").commit();
                    }else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().contains(getString(R.string.audio))) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("audioName", favorite2.getName());
                            bundle.putString("audioPath", favorite2.getUrl());
                            String str = favorite2.getType();
                            if(str.contains("/")) {
                                bundle.putString("description",str.substring(str.indexOf("/") + 1, str.length()));
                            }else {
                                bundle.putString("description",str);
                            }
                            ResourceAudioDetailFragment audioResponseFragment = new ResourceAudioDetailFragment();
                            audioResponseFragment.setArguments(bundle);
                            // Added rather than replaced, so home stays underneath the audio
                            // screen.
                            getFragmentManager().beginTransaction().addToBackStack("homeFavoriteFragment").add(R.id.container_fragment, audioResponseFragment).commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.labvalues))) {
                        LabValuesDetailFragment labValuesFragment = new LabValuesDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("labValuesResponse", favorite2.getUrl());
                        bundle.putString("lab_name", favorite2.getName());
                        labValuesFragment.setArguments(bundle);
                        try{
                            getFragmentManager().beginTransaction().replace(R.id.container_fragment, labValuesFragment).addToBackStack("labValuesFragment").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.tables))) {
                        ResourceTableDetail tableFragment = new ResourceTableDetail();
                        Bundle bundle = new Bundle();
                        bundle.putString("mediaResponse", favorite2.getName());
                        bundle.putString("topicId",favorite2.getUrl());
                        bundle.putString("url",favorite2.getUrl());
                        tableFragment.setArguments(bundle);
                        // Table arguments match slot 1: name as mediaResponse, URL as both topicId
                        // and url.
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment,tableFragment).addToBackStack("tableResFragment").commit();
                    } else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.abbreviations))) {
                        File versionFile = new File(ProfessionalApplication.filesDirectory,Configuration.VERSION2);
                        File file = new File(versionFile.getAbsolutePath());
                        String abbreviationPath = new File(file.getAbsolutePath(),"abbreviations.html").getAbsolutePath();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isshareIconEnable",false);
                        bundle.putString("parent",getString(R.string.abbreviations));
                        bundle.putString("commonUrl",abbreviationPath);
                        CommonWebView fragment2 = new CommonWebView();
                        fragment2.setArguments(bundle);
                        try {
                            // Abbreviations open the local abbreviations.html with sharing off.
                            getFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment, fragment2, "AbbrevationsFragment").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if (favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.symptoms))) {
                        File versionFile = new File(ProfessionalApplication.filesDirectory,Configuration.VERSION2);
                        File file = new File(versionFile.getAbsolutePath());
                        String symptomPath = new File(file.getAbsolutePath(),"symptoms.html").getAbsolutePath();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isshareIconEnable",false);
                        bundle.putString("parent",getString(R.string.symptoms));
                        bundle.putString("commonUrl",symptomPath);
                        CommonWebView fragment2 = new CommonWebView();
                        fragment2.setArguments(bundle);
                        try {
                            // This branch commits through the activity's support manager instead
                            // of getFragmentManager(); both target the same container.
                            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment, fragment2, "SymptomsFragment").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(favorite2 != null && favorite2.getType() != null && favorite2.getType().equals("3D Models")){
                        Resource3DModelDetail modelDetails = new Resource3DModelDetail();
                        Bundle bundle = new Bundle();
                        bundle.putString("3DModelResponse",favorite2.getUrl());
                        bundle.putString("3DModel_name",favorite2.getName());
                        modelDetails.setArguments(bundle);
                        try{
                            // 3D model favorites pass the URL under 3DModelResponse and the name
                            // under 3DModel_name.
                            getFragmentManager().beginTransaction().replace(R.id.container_fragment,modelDetails).addToBackStack("3DModelResFragment").commit();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(favorite2 != null && favorite2.getType() != null && favorite2.getType().equals(getString(R.string.conversion))){
                        File versionFile = new File(ProfessionalApplication.filesDirectory,Configuration.VERSION2);
                        File file = new File(versionFile.getAbsolutePath());
                        String conversionPath = new File(file.getAbsolutePath(),"ctable.html").getAbsolutePath();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isshareIconEnable",true);
                        bundle.putString("parent",getString(R.string.conversion));
                        bundle.putString("commonUrl",conversionPath);
                        CommonWebView fragment2 = new CommonWebView();
                        fragment2.setArguments(bundle);
                        try {
                            // Conversion opens ctable.html with the share icon enabled.
                            getFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment,fragment2).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ((favorite2 != null && favorite2.getType() != null)) {
                        CommonWebView fragmentWebView = new CommonWebView();
                        Bundle bundle = new Bundle();
                        bundle.putString("commonUrl",favorite2.getUrl());
                        bundle.putString("parent",favorite2.getName());
                        fragmentWebView.setArguments(bundle);
                        // Fallback for any other type that is not null: the stored URL opens in
                        // CommonWebView.
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment, fragmentWebView, "FavoriteMedicalWebViewFragment").addToBackStack("homeFavoriteFragment").commit();
                    }
                }
            }
        });
        // Same dispatch for Favorite3 with HomeFavoriteFragment3 as the picker; this slot has no
        // 3D Models branch, so that type reaches the generic CommonWebView fallback, and audio is
        // tested after tables.
        mFavoriteItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh read of slot 3 before deciding, as in the other two slots.
                favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                if (mFavoriteItem3.getText().toString().equals(getString(R.string.add_favourites))) {
                    HomeFavoriteFragment3 favoriteFragment = new HomeFavoriteFragment3();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container_fragment, favoriteFragment, "HomeFavoriteFragment").addToBackStack("homeFragment").commit();
                } else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.medical_topics))) {
                    TopicsFragment topicsFragment = new TopicsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("topicName", favorite3.getName());
                    topicsFragment.setArguments(bundle);
                    StorageUtil.getInstance(getActivity()).setString("topicName", favorite3.getName());
                    try{
                        // Topic favorites for slot 3 are added over home and stored under
                        // topicName as well.
                        getFragmentManager().beginTransaction().add(R.id.container_fragment, topicsFragment, "TopicFragment").addToBackStack("homeFavoriteFragment").commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (favorite3 != null && favorite3.getType() != null && (favorite3.getType().equals(getString(R.string.images)) || favorite3.getType().equals(getString(R.string.figures)))) {
                    ResourceImageDetail imageDetails = new ResourceImageDetail();
                    Bundle bundle = new Bundle();
                    if (favorite3.getType().equals(getString(R.string.images))) {
                        bundle.putString("Clicked", "ImagesClicked");
                    } else if (favorite3.getType().equals(getString(R.string.figures))) {
                        bundle.putString("Clicked", "FiguresClicked");
                    }
                    bundle.putString("mediaResponse", favorite3.getUrl());
                    bundle.putString("figure_name", favorite3.getName());
                    bundle.putString("type", favorite3.getType());
                    imageDetails.setArguments(bundle);
                    // Image and figure favorites share ResourceImageDetail, told apart by the
                    // Clicked value.
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, imageDetails, "FavoriteMedicalWebViewFragment").addToBackStack("homeFavoriteFragment").commit();
                }  else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.clinical_calculators))) {
                    CalculatorWebViewFragment calciFragment = new CalculatorWebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("calculatorUrl", favorite3.getUrl());
                    bundle.putString("TopicName", favorite3.getName());
                    calciFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, calciFragment).addToBackStack("homeFavoriteFragment").commit();
                } else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.videos))) {
                    VideoPlayFragment videoFragment = new VideoPlayFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("mVideoURL", favorite3.getUrl());
                    bundle.putString("path", favorite3.getUrl());
                    bundle.putString("videoResponse", favorite3.getName());
                    videoFragment.setArguments(bundle);
                    // Video favorites pass the URL twice, as mVideoURL and path.
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, videoFragment).addToBackStack("homeFavoriteFragment").commit();

                } else if(favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.news_commentary))) {
                    NewsDetail commentaryDetail = new NewsDetail();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mediaResponse", favorite3.getUrl());
                    bundle.putSerializable("mediaName", favorite3.getName());
                    commentaryDetail.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, commentaryDetail).addToBackStack("homeFavoriteFragment").commit();

                } else if (favorite3!=null){
                    if(favorite3 !=null && favorite3.getType() !=null && favorite3.getType().equals(getString(R.string.quizzes))) {
                        QuizzesQuestionFragment quizzesQuestionFragment = new QuizzesQuestionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("quiz_res", favorite3.getUrl());
                        bundle.putString("quiz_name",favorite3.getName());
                        quizzesQuestionFragment.setArguments(bundle);
                        // Quizzes push QuizzesQuestionFragment under the resourceQuizFragment
                        // back-stack name.
                        getFragmentManager().beginTransaction().addToBackStack("resourceQuizFragment").replace(R.id.container_fragment,quizzesQuestionFragment,"QuizzesQuestionFragment").commit();
                    } else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.labvalues))) {
                        LabValuesDetailFragment labValuesFragment = new LabValuesDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("labValuesResponse", favorite3.getUrl());
                        bundle.putString("lab_name", favorite3.getName());
                        labValuesFragment.setArguments(bundle);
                        try{
                            // Lab values replace home; a failing commit is only logged.
                            getFragmentManager().beginTransaction().replace(R.id.container_fragment, labValuesFragment).addToBackStack("labValuesFragment").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }  else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.tables))) {
                        ResourceTableDetail tableFragment = new ResourceTableDetail();
                        Bundle bundle = new Bundle();
                        bundle.putString("mediaResponse", favorite3.getName());
                        bundle.putString("topicId",favorite3.getUrl());
                        bundle.putString("url",favorite3.getUrl());
                        tableFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment,tableFragment).addToBackStack("tableResFragment").commit();
                    } else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().contains(getString(R.string.audio))) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("audioName", favorite3.getName());
                            bundle.putString("audioPath", favorite3.getUrl());
                            String str = favorite3.getType();
                            if(str.contains("/")) {
                                bundle.putString("description",str.substring(str.indexOf("/") + 1, str.length()));
                            }else {
                                bundle.putString("description",str);
                            }

                            ResourceAudioDetailFragment audioResponseFragment = new ResourceAudioDetailFragment();
                            audioResponseFragment.setArguments(bundle);
                            getFragmentManager().beginTransaction().addToBackStack("homeFavoriteFragment").add(R.id.container_fragment, audioResponseFragment).commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.abbreviations))) {
                        // Abbreviations and symptoms build the same versioned local path as in the
                        // other slots.
                        File versionFile = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                        File file = new File(versionFile.getAbsolutePath());
                        String abbreviationPath = new File(file.getAbsolutePath(), "abbreviations.html").getAbsolutePath();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isshareIconEnable", false);
                        bundle.putString("parent", getString(R.string.abbreviations));
                        bundle.putString("commonUrl", abbreviationPath);
                        CommonWebView fragment2 = new CommonWebView();
                        fragment2.setArguments(bundle);
                        try {
                            getFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment, fragment2, "AbbrevationsFragment").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if (favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.symptoms))) {
                        File versionFile = new File(ProfessionalApplication.filesDirectory,Configuration.VERSION2);
                        File file = new File(versionFile.getAbsolutePath());
                        String symptomPath = new File(file.getAbsolutePath(),"symptoms.html").getAbsolutePath();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isshareIconEnable",false);
                        bundle.putString("parent",getString(R.string.symptoms));
                        bundle.putString("commonUrl",symptomPath);
                        CommonWebView fragment2 = new CommonWebView();
                        fragment2.setArguments(bundle);
                        try {
                            getFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment,fragment2,"SymptomsFragment").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(favorite3 != null && favorite3.getType() != null && favorite3.getType().equals(getString(R.string.conversion))){
                        File versionFile = new File(ProfessionalApplication.filesDirectory,Configuration.VERSION2);
                        File file = new File(versionFile.getAbsolutePath());
                        String conversionPath = new File(file.getAbsolutePath(),"ctable.html").getAbsolutePath();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isshareIconEnable",true);
                        bundle.putString("parent",getString(R.string.conversion));
                        bundle.putString("commonUrl",conversionPath);
                        CommonWebView fragment2 = new CommonWebView();
                        fragment2.setArguments(bundle);
                        try {
                            // Conversion for slot 3 commits through the activity's support
                            // manager.
                            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment,fragment2).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ((favorite3 != null && favorite3.getType() != null)) {
                        CommonWebView fragmentWebView = new CommonWebView();
                        Bundle bundle = new Bundle();
                        bundle.putString("commonUrl",favorite3.getUrl());
                        bundle.putString("parent",favorite3.getName());
                        fragmentWebView.setArguments(bundle);
                        // Fallback opens the stored URL in CommonWebView titled with the
                        // favorite's name.
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment, fragmentWebView, "FavoriteMedicalWebViewFragment").addToBackStack("homeFavoriteFragment").commit();
                    }

                }

            }
        });

        // A long press on a filled slot reveals its delete badge and brings it in front of the
        // tile; returning true consumes the press, so no click follows it.
        mFavoriteItem1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (!mFavoriteItem1.getText().toString().equals(getString(R.string.add_favourites))) {
                    mIvFavoriteItem1.setVisibility(View.VISIBLE);
                    mIvFavoriteItem1.bringToFront();
                }
                return true;
            }
        });
        // Slot 2 long press behaves the same; empty slots ignore it.
        mFavoriteItem2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mFavoriteItem2.getText().toString().equals(getString(R.string.add_favourites))) {
                    mIvFavoriteItem2.setVisibility(View.VISIBLE);
                    mIvFavoriteItem2.bringToFront();
                }
                return true;
            }
        });
        // Slot 3 long press behaves the same; empty slots ignore it.
        mFavoriteItem3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mFavoriteItem3.getText().toString().equals(getString(R.string.add_favourites))) {
                    mIvFavoriteItem3.setVisibility(View.VISIBLE);
                    mIvFavoriteItem3.bringToFront();
                }
                return true;
            }
        });

        // Confirming empties slot 1 on screen at once and writes null under Favorite1; cancelable
        // is false, so only the two buttons close the dialog.
        mIvFavoriteItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.wouldYouLikeToDeleteFav).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mFavoriteItem1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_plus_home_selector, 0, 0);
                        mFavoriteItem1.setText(R.string.add_favourites);
                        mIvFavoriteItem1.setVisibility(View.GONE);
                        // The UI is reset before storage, so the tile already reads add_favourites
                        // when the next click checks its label.
                        mStore.putObject("Favorite1", null);

                    }
                }).setNegativeButton(R.string.no
                        , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only hides the badge; the stored favorite stays.
                        mIvFavoriteItem1.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        // Same confirm-and-clear flow for slot 2 and the key Favorite2.
        mIvFavoriteItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.wouldYouLikeToDeleteFav).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mFavoriteItem2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_plus_home_selector, 0, 0);
                        mFavoriteItem2.setText(R.string.add_favourites);
                        mIvFavoriteItem2.setVisibility(View.GONE);
                        mStore.putObject("Favorite2", null);

                    }
                }).setNegativeButton(R.string.no
                        , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIvFavoriteItem2.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        // Same confirm-and-clear flow for slot 3 and the key Favorite3.
        mIvFavoriteItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.wouldYouLikeToDeleteFav).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mFavoriteItem3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tvmenu_plus_home_selector, 0, 0);
                        mFavoriteItem3.setText(R.string.add_favourites);
                        mIvFavoriteItem3.setVisibility(View.GONE);
                        mStore.putObject("Favorite3", null);

                    }
                }).setNegativeButton(R.string.no
                        , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIvFavoriteItem3.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                }).show();

            }
        });


        mTvCmTopics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset the saved favorites navigation state
                FavoritesFragment.nextBundle = null; FavCalculatorsFragment.bundle=null;
                FavMedicaltopicsFragment.bundle=null; FavVideosFragment.bundle=null;
                FavResourcesFragment.bundle=null; FavNewsFragment.bundle=null;

                // Hides the soft keyboard using the search field's window token before navigating.
                ProfessionalApplication.hideInputWindow(mSearch.getWindowToken());
                // Selection is set before the transaction and cleared after it, so the tile is
                // only briefly marked and is unselected when home shows again.
                setSelectionMenu(v.getId());
                Fragment fragment = new SectionFragment();
                // Uses the activity's support manager here, while the sibling tiles use
                // getFragmentManager(); both replace home in the same container.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "SectionFragment").addToBackStack("homeFragment").commit();
                setSelectionMenu(-1);//Unselect when menu opened
            }
        });
        mTvCmVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset the saved favorites navigation state
                FavoritesFragment.nextBundle = null; FavCalculatorsFragment.bundle=null;
                FavMedicaltopicsFragment.bundle=null; FavVideosFragment.bundle=null;
                FavResourcesFragment.bundle=null; FavNewsFragment.bundle=null;
				ProfessionalApplication.hideInputWindow(mSearch.getWindowToken());
                setSelectionMenu(v.getId());
                Fragment fragment = new VideoFragment();
                // Videos replace home under the tag VideoFragment and leave the toolbar title
                // untouched in this class.
                getFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "VideoFragment").addToBackStack("homeFragment").commit();
                setSelectionMenu(-1);//Unselect when menu opened
            }
        });
        mTvCmCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset the saved favorites navigation state
                FavoritesFragment.nextBundle = null; FavCalculatorsFragment.bundle=null;
                FavMedicaltopicsFragment.bundle=null; FavVideosFragment.bundle=null;
                FavResourcesFragment.bundle=null; FavNewsFragment.bundle=null;
				ProfessionalApplication.hideInputWindow(mSearch.getWindowToken());
                setSelectionMenu(v.getId());
                Fragment fragment = new CalculatorsFragment();
                getFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment).addToBackStack("homeFragment").commit();
                // Only the calculators, resources and favorites tiles set the toolbar title from
                // this class.
                textView.setText(R.string.clinical_calculators);

                setSelectionMenu(-1);//Unselect when menu opened
            }
        });

        mTvCmResource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset the saved favorites navigation state
                FavoritesFragment.nextBundle = null; FavCalculatorsFragment.bundle=null;
                FavMedicaltopicsFragment.bundle=null; FavVideosFragment.bundle=null;
                FavResourcesFragment.bundle=null; FavNewsFragment.bundle=null;
				ProfessionalApplication.hideInputWindow(mSearch.getWindowToken());
                setSelectionMenu(v.getId());
                Fragment fragment = new ResourceFragment();
                getFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "ResourceFragment").addToBackStack("homeFragment").commit();
                // Resources set their title here after committing the replacement.
                textView.setText(R.string.resources);
                setSelectionMenu(-1);//Unselect when menu opened
            }
        });


        mTvCmFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset the saved favorites navigation state
                FavoritesFragment.nextBundle = null; FavCalculatorsFragment.bundle=null;
                FavMedicaltopicsFragment.bundle=null; FavVideosFragment.bundle=null;
                FavResourcesFragment.bundle=null; FavNewsFragment.bundle=null;
                // Favorites also clears FavoritesFragment.nextFragment and passes an empty
                // nextFragment argument to the new instance.
                FavoritesFragment.nextFragment=null;
				ProfessionalApplication.hideInputWindow(mSearch.getWindowToken());
                setSelectionMenu(v.getId());
                Bundle args = new Bundle();
                args.putString("nextFragment", "");
                Fragment fragmentObj = new FavoritesFragment();
                fragmentObj.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.container_fragment, fragmentObj, "FavoriteFragment").addToBackStack("homeFragment").commit();
                textView.setText(R.string.favourites);
                setSelectionMenu(-1);//Unselect when menu opened
            }
        });


        mTvCmAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset the saved favorites navigation state
                FavoritesFragment.nextBundle = null; FavCalculatorsFragment.bundle=null;
                FavMedicaltopicsFragment.bundle=null; FavVideosFragment.bundle=null;
                FavResourcesFragment.bundle=null; FavNewsFragment.bundle=null;
				ProfessionalApplication.hideInputWindow(mSearch.getWindowToken());
                setSelectionMenu(v.getId());
                // About clears the toolbar menu before opening, as the sync link does.
                toolbar.getMenu().clear();

                Bundle args = new Bundle();
                // Passes this fragment's nextFragment value through to AboutHomeFragment.
                args.putString("nextFragment", nextFragment);
                Fragment fragmentObj = new AboutHomeFragment();
                fragmentObj.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.container_fragment, fragmentObj, "AboutHomeFragment").addToBackStack("homeFragment").commit();
                setSelectionMenu(-1);//Unselect when menu opened

            }
        });
    }
	
	/**
	 * Resolves a QR deep link to a topic: reads the search index JSON at
	 * filesDirectory/VERSION2/Json/<SEARCHCONTENT>.json, parses it with Gson into
	 * SearchContentResponse records, and opens the first record whose topic URL contains qrurl.
	 */
	public void getMedicalTopicList(String qrurl) {
        try {
            File favFile = new File(ProfessionalApplication.getFilesDirectory(), Configuration.VERSION2);
            File jsonfile = new File(favFile.getAbsolutePath(), "Json");
            File searchFile = new File(jsonfile.getAbsolutePath(), Configuration.SEARCHCONTENT+".json");
            // Any failure reading or parsing, including a null list, reaches the outer catch and
            // is only logged, leaving home on screen.
            String searchText = HomeActivity.readFile(searchFile.getAbsolutePath());
            Gson gson = new Gson();
            List<SearchContentResponse> resources = gson.fromJson(searchText, new TypeToken<List<SearchContentResponse>>() {
            }.getType());
            if (!resources.isEmpty()) {
                for (SearchContentResponse searchContent : resources) {
                    if(searchContent!=null) {
						if(searchContent.getTopicUrl()!=null) {
							// Matching uses contains, so qrurl may be any fragment of the stored
							// topic URL; the first match in file order wins.
							if(searchContent.getTopicUrl().contains(qrurl)) {
								TopicsFragment topicsFrament = new TopicsFragment();
								// Topic, chapter and section details go into storage as well as
								// the arguments, so both sources agree for the topic screen.
								StorageUtil.getInstance(getActivity()).setString("topicName", searchContent.getTopicTitle());
								StorageUtil.getInstance(getActivity()).setString("topicId", searchContent.getTopicId());
								StorageUtil.getInstance(getActivity()).setString("chapterName", searchContent.getChapterTitle());
								StorageUtil.getInstance(getActivity()).setString("sectionName", searchContent.getSectionTitle());
								StorageUtil.getInstance(getActivity()).setString("topicUrl", searchContent.getTopicUrl());
								Bundle bundle = new Bundle();
								bundle.putSerializable("chapterTopicResponse", searchContent);
								bundle.putString("topicName", searchContent.getTopicTitle());
								bundle.putString("topicId", searchContent.getTopicId());
								bundle.putString("topicUrl", searchContent.getTopicUrl());
								topicsFrament.setArguments(bundle);
								getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, topicsFrament, "TopicFragment").addToBackStack("homeFragment").commit();
								// Clearing the key after the commit stops the same link from
								// reopening on the next initListeners call.
								StorageUtil.getInstance(getActivity()).setString("qr_code_deeplink_url", "");
								break;
							}
						}
					}
                }
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
    }

    /*
     * Set menu for selected
     * */
    private void setSelectionMenu(int id) {
        // Selects and focuses the tile whose id matches and clears the rest; passing -1, which is
        // View.NO_ID and carried by no tile found by resource id, deselects all of them.
        for (TextView tvMenu : mTvMenus) {
            if (tvMenu.getId() == id) {
                tvMenu.setSelected(true);
                tvMenu.requestFocus();
            } else {
                tvMenu.setSelected(false);
                tvMenu.clearFocus();
            }
        }
    }

    private void initViews() {
        // The whole body sits in one try, so an exception midway leaves the remaining fields null
        // and is only logged.
        try{
            mTvMenus = new ArrayList<>();
            mSearch = mRootView.findViewById(R.id.mSearch);
            // The cast assumes the activity's Application is a ProfessionalApplication.
            application = (ProfessionalApplication) getActivity().getApplication();//My Application
            // The toolbar and its title view come from the activity's layout, not mRootView, so
            // they belong to the activity rather than this fragment's view.
            toolbar = getActivity().findViewById(R.id.toolbar);
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

            content_text = mRootView.findViewById(R.id.content_text);
            content_update_txt = mRootView.findViewById(R.id.content_update_txt);
            app_text = mRootView.findViewById(R.id.app_text);
            app_update_txt = mRootView.findViewById(R.id.app_update_txt);
            sync_text = mRootView.findViewById(R.id.sync_text);
            sync_update_txt = mRootView.findViewById(R.id.sync_update_txt);
            mIvFavoriteItem1 = mRootView.findViewById(R.id.mIvFavoriteItem1);
            mIvFavoriteItem2 = mRootView.findViewById(R.id.mIvFavoriteItem2);
            mIvFavoriteItem3 = mRootView.findViewById(R.id.mIvFavoriteItem3);
            mTvCmTopics = mRootView.findViewById(R.id.mTvCmTopics);
            // Tiles and favorite slots are added to mTvMenus as they are found; setSelectionMenu
            // walks all of them.
            mTvMenus.add(mTvCmTopics);
            mTvCmVideos = mRootView.findViewById(R.id.mTvCmVideos);
            mTvMenus.add(mTvCmVideos);
            mTvCmCalculator = mRootView.findViewById(R.id.mTvCmCalculator);
            mTvMenus.add(mTvCmCalculator);
            mTvCmResource = mRootView.findViewById(R.id.mTvCmResource);
            mTvMenus.add(mTvCmResource);

            cardViewStatus = mRootView.findViewById(R.id.cardViewStatus);
            scrollviewstatus = mRootView.findViewById(R.id.scrollviewstatus);

            mTvCmFavorite = mRootView.findViewById(R.id.mTvCmFavorite);
            mTvMenus.add(mTvCmFavorite);
            mTvCmAbout = mRootView.findViewById(R.id.mTvCmAbout);
            mTvMenus.add(mTvCmAbout);

            mFavoriteItem1 = mRootView.findViewById(R.id.mFavoriteItem1);
            mTvMenus.add(mFavoriteItem1);
            mFavoriteItem2 = mRootView.findViewById(R.id.mFavoriteItem2);
            mTvMenus.add(mFavoriteItem2);
            mFavoriteItem3 = mRootView.findViewById(R.id.mFavoriteItem3);
            mTvMenus.add(mFavoriteItem3);

            textView = getActivity().findViewById(R.id.toolbartext);
            // Gives initial focus to the About tile.
            mTvCmAbout.requestFocus();


            gridLayout = mRootView.findViewById(R.id.gridLayout);
            // getDimension returns pixels as a float and the cast truncates it; if font_large
            // resolved to 20.4 px, the cast gives 20, so only a stored font_size of 19 drops the
            // grid to 2 columns, and any other value keeps 3.
            if(StorageUtil.getInstance(getActivity()).getInt("font_size") == (int) getActivity().getResources().getDimension(R.dimen.font_large) - 1){
                gridLayout.setColumnCount(2);
            }else {
                gridLayout.setColumnCount(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the toolbar title non-clickable while the home screen is attached.
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Looks the title view up from the activity directly, since onAttach runs before
        // initViews; the try logs a missing view instead of failing the attach.
        if (activity != null) {
            try {
                textView = activity.findViewById(R.id.toolbartext);
                textView.setClickable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Chooses the visible status rows from three inputs: the stored contentUpdateStr flag, the
     * stored UpdateLater flag and output from the version comparison; the later blocks write the
     * same rows, so they override the earlier ones.
     */
    private void contentCheck() {
        try{
            // 10 is a value that never equals 1, so with no stored store version every output == 1
            // test is false and every output != 1 test is true.
            output = 10;
            // The installed package's versionName is what gets compared; getPackageInfo can throw
            // NameNotFoundException, which the outer catch logs.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            contentUpdateStr = StorageUtil.getInstance(getActivity()).getString("contentUpdateStr");
            String playStoreAppVersion = StorageUtil.getInstance(getActivity()).getString("playStoreAppVersion");
            if (!playStoreAppVersion.isEmpty()) {
                // Both strings are parsed by CheckForUpdates.Version; only a compareTo result of
                // exactly 1 is treated as a newer store version, and any other value shows no app
                // update row.
                CheckForUpdates.Version currentAppVesrion = new CheckForUpdates.Version(pInfo.versionName);
                CheckForUpdates.Version playstoreAppVersion = new CheckForUpdates.Version(playStoreAppVersion);
                output = playstoreAppVersion.compareTo(currentAppVesrion);
            }
            // Online, three blocks run in turn: the first picks sync and app rows, the second
            // applies UpdateLater, and the third shows the plain online status when nothing is
            // pending.
            if (application.isNetworkAvailable()) {
                // New content and a newer app together show both the sync and the app update rows.
                if (contentUpdateStr.equalsIgnoreCase("true") && output == 1) {

                    sync_text.setVisibility(View.VISIBLE);
                    sync_update_txt.setVisibility(View.VISIBLE);
                    app_text.setVisibility(View.VISIBLE);
                    app_update_txt.setVisibility(View.VISIBLE);
                    cardViewStatus.setVisibility(View.VISIBLE);
                    scrollviewstatus.setVisibility(View.VISIBLE);
                    sync_text.setText(getString(R.string.new_content_available));
                    SpannableString content = new SpannableString(getString(R.string.syncnow));
                    // Each link is underlined over its full length with an UnderlineSpan from 0 to
                    // length.
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    sync_update_txt.setText(content);
                    app_text.setText(getString(R.string.app_update_available));
                    SpannableString content1 = new SpannableString(getString(R.string.update));
                    content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
                    app_update_txt.setText(content1);
                } else if (contentUpdateStr.equalsIgnoreCase("true")) {
                    sync_text.setVisibility(View.VISIBLE);
                    sync_update_txt.setVisibility(View.VISIBLE);
                    app_text.setVisibility(View.GONE);
                    app_update_txt.setVisibility(View.GONE);
                    content_text.setVisibility(View.GONE);
                    content_update_txt.setVisibility(View.GONE);
                    cardViewStatus.setVisibility(View.VISIBLE);
                    scrollviewstatus.setVisibility(View.VISIBLE);
                    sync_text.setText(getString(R.string.new_content_available));
                    SpannableString content = new SpannableString(getString(R.string.syncnow));
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    sync_update_txt.setText(content);
                } else if (output == 1) {
                    sync_text.setVisibility(View.GONE);
                    sync_update_txt.setVisibility(View.GONE);
                    content_text.setVisibility(View.GONE);
                    content_update_txt.setVisibility(View.GONE);
                    app_text.setVisibility(View.VISIBLE);
                    app_update_txt.setVisibility(View.VISIBLE);
                    cardViewStatus.setVisibility(View.VISIBLE);
                    scrollviewstatus.setVisibility(View.VISIBLE);
                    app_text.setText(getString(R.string.app_update_available));
                    SpannableString content = new SpannableString(getString(R.string.update));
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    app_update_txt.setText(content);
                }

                // UpdateLater without new content replaces the card with the deferred upgrade row
                // and hides the app rows even if output is 1; for example contentUpdateStr false,
                // output 1 and UpdateLater true first show the app row, then end with only the
                // content row.
                if (mStore.getBoolean("UpdateLater") && !contentUpdateStr.equalsIgnoreCase("true")) {
                    content_text.setVisibility(View.VISIBLE);
                    content_update_txt.setVisibility(View.VISIBLE);
                    sync_text.setVisibility(View.GONE);
                    sync_update_txt.setVisibility(View.GONE);
                    app_text.setVisibility(View.GONE);
                    app_update_txt.setVisibility(View.GONE);
                    cardViewStatus.setVisibility(View.VISIBLE);
                    scrollviewstatus.setVisibility(View.VISIBLE);
                    content_text.setText(getString(R.string.content_update_available));
                    SpannableString content = new SpannableString(getString(R.string.upgrade_now));
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    content_update_txt.setText(content);
                } else if (mStore.getBoolean("UpdateLater") && contentUpdateStr.equalsIgnoreCase("true")) {
                    sync_text.setVisibility(View.VISIBLE);
                    sync_update_txt.setVisibility(View.VISIBLE);
                    content_text.setVisibility(View.GONE);
                    content_update_txt.setVisibility(View.GONE);
                    cardViewStatus.setVisibility(View.VISIBLE);
                    scrollviewstatus.setVisibility(View.VISIBLE);
                    sync_text.setText(getString(R.string.new_content_available));

                    SpannableString content = new SpannableString(getString(R.string.sync_now));
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    sync_update_txt.setText(content);
                }
                // Nothing pending shows only the plain online status text in a normal typeface.
                if ((!contentUpdateStr.equalsIgnoreCase("true")) && (output != 1) && (!mStore.getBoolean("UpdateLater"))) {
                    cardViewStatus.setVisibility(View.VISIBLE);
                    scrollviewstatus.setVisibility(View.VISIBLE);
                    sync_text.setVisibility(View.VISIBLE);
                    sync_update_txt.setVisibility(View.GONE);
                    app_text.setVisibility(View.GONE);
                    app_update_txt.setVisibility(View.GONE);
                    content_text.setVisibility(View.GONE);
                    content_update_txt.setVisibility(View.GONE);
                    sync_text.setTypeface(null, Typeface.NORMAL);
                    sync_text.setText(getString(R.string.online_app_status));
                }
            } else {
                // Offline, the network-based flags are ignored and only UpdateLater decides; in
                // this branch sync_text is made visible without new text, so it keeps whatever
                // text it last held.
                if (mStore.getBoolean("UpdateLater")) {
                    content_text.setVisibility(View.VISIBLE);
                    content_update_txt.setVisibility(View.VISIBLE);
					app_text.setVisibility(View.GONE);
                    app_update_txt.setVisibility(View.GONE);
                    sync_text.setVisibility(View.VISIBLE);
                    sync_update_txt.setVisibility(View.GONE);
                    cardViewStatus.setVisibility(View.VISIBLE);
                    scrollviewstatus.setVisibility(View.VISIBLE);
                    sync_text.setTypeface(null, Typeface.NORMAL);
                    content_text.setText(getString(R.string.content_update_available));
                    SpannableString content = new SpannableString(getString(R.string.upgrade_now));
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    content_update_txt.setText(content);
                } else {
                    cardViewStatus.setVisibility(View.VISIBLE);
                    scrollviewstatus.setVisibility(View.VISIBLE);
                    sync_text.setVisibility(View.VISIBLE);
                    sync_update_txt.setVisibility(View.GONE);
                    app_text.setVisibility(View.GONE);
                    app_update_txt.setVisibility(View.GONE);
                    content_text.setVisibility(View.GONE);
                    content_update_txt.setVisibility(View.GONE);
                    sync_text.setTypeface(null, Typeface.NORMAL);
                    // Offline with nothing deferred shows only the offline status message.
                    sync_text.setText(getString(R.string.offline_check_app_status));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a detached activity, is logged and leaves the rows as they
            // were.
            e.printStackTrace();
        }
    }

    /**
     * Online, fetches the topic sync date through Retrofit and recomputes contentUpdateStr, then
     * starts the background version fetch; offline it shows the offline message and still starts
     * the fetch; contentCheck, run when that fetch ends, reloads contentUpdateStr from storage.
     */
    private void checkUpdateStatus() {
        if (application.isNetworkAvailable()) {
            // Built from Configuration.BASE_URL, VERSION and LOCALE; enqueue runs the request off
            // the main thread and delivers the callbacks back on it.
            new RetrofitRestClient().urlInfoRetrofit(Configuration.BASE_URL).getTopicSyncResponse("merck-manuals/v1/topicsyncdate", Configuration.VERSION, Configuration.LOCALE).enqueue(new Callback<TopicSync>() {
                @Override
                public void onResponse(Call<TopicSync> call, Response<TopicSync> response) {
                    // body() is null for an error status, which makes the next line throw; the
                    // catch logs it and no version fetch starts on that path.
                    TopicSync topicSync = response.body();
                    try {
                        String topicSyncDate = topicSync.getTopicSyncDate();
                        // Keeps only the text before the T of the timestamp, parses it as
                        // yyyy-MM-dd and reformats it as yyyyMMdd, so YYYY-MM-DDThh:mm:ss becomes
                        // YYYYMMDD for an integer comparison.
                        topicSyncDate = topicSyncDate.substring(0, topicSyncDate.indexOf("T"));
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
                        Date newDate = sdf.parse(topicSyncDate);
                        sdf = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
                        topicSyncDate = sdf.format(newDate);
                        String updateFull = topicSync.getUpdateFull();
                        LastUpdatedDate = mStore.getString("LastUpdatedDate");
                        // Comparing yyyyMMdd as integers keeps date order; if LastUpdatedDate is
                        // not a number, valueOf throws and the catch skips the version fetch.
                        if (Integer.valueOf(topicSyncDate) > Integer.valueOf(LastUpdatedDate)) {
                            // A newer date sets the flag from updateFull; when the date is not
                            // newer, contentUpdateStr keeps its previous value.
                            if ("true".equalsIgnoreCase(updateFull)) {
                                contentUpdateStr = "true";
                            } else {
                                contentUpdateStr = "false";
                            }

                        }
                        new getAppVersionAsync(getActivity()).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<TopicSync> call, Throwable t) {
                    // A failed request still starts the version fetch, so the status card is
                    // redrawn either way.
                    new getAppVersionAsync(getActivity()).execute();
                }
            });
        } else {
            // Offline path sets the same rows as checkForConnection before fetching.
            sync_text.setVisibility(View.VISIBLE);
            sync_update_txt.setVisibility(View.GONE);
            app_text.setVisibility(View.GONE);
            app_update_txt.setVisibility(View.GONE);
            sync_text.setText(getString(R.string.offline_check_app_status));
            new getAppVersionAsync(getActivity()).execute();
        }
    }

    /**
     * Runs getPlayStoreAppVersion on a worker thread, then calls contentCheck on the main thread
     * once it finishes.
     */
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
                // Writes the shared field from the worker thread; on failure the field keeps its
                // previous value, which is what gets returned.
                playStoreAppVersion = getPlayStoreAppVersion();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return playStoreAppVersion;

        }

        @Override
        protected void onPostExecute(String strings) {
            // The returned string is not used; contentCheck reads the stored version instead.
            contentCheck();
        }
    }

    /**
     * Get App version details of playStore
     */
    private String getPlayStoreAppVersion() {
        // The connection blocks, so this must run off the main thread, where Android throws
        // NetworkOnMainThreadException; it returns null when the URL is malformed or the
        // connection cannot open.
        URL playStoreURL = null;
        URLConnection urlConnection = null;

        try {
            playStoreURL = new URL(Configuration.appstoreURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            if (playStoreURL != null) {
                urlConnection = playStoreURL.openConnection();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (urlConnection != null) {
            // Sends a fixed browser User-Agent header with the request.
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
        } else
            return null;

        BufferedReader reader = null;
        try {
            // If opening the stream fails, reader stays null and the body is empty, so the first
            // pattern finds nothing and null is returned.
            InputStream input = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(input));
        } catch (IOException e) {
            e.printStackTrace();
        }
        StringBuilder stringBuffer = new StringBuilder();
        String dataLine = "";
        if (reader != null) {
            try {
                // Lines are joined without separators, so both patterns match against the page as
                // a single line.
                while ((dataLine = reader.readLine()) != null) {
                    stringBuffer.append(dataLine);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closed in finally so the stream is released even when reading fails partway.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The first pass keeps group 1 of the markup after the Current Version label; the second
        // pass takes the text between htlgb"> and the following </s within that fragment.
        String startToken = "<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>";
        String data = stringBuffer.toString();
        data = getAppVersion(startToken, data);
        // A null from the first pass ends the method; the second pass can also return null when
        // its pattern does not match.
        if (data == null) {
            return null;
        } else {
            startToken = "htlgb\">([^<]*)</s";
            data = getAppVersion(startToken, data);
        }

        return data;
    }

    /**
     * Compiles startToken and returns capture group 1 of its first match in data, or null when
     * nothing matches or the pattern is invalid.
     */
    private String getAppVersion(String startToken, String data) {
        try {
            Pattern startPattern = Pattern.compile(startToken);
            if (startPattern == null) {
                return null;
            } else {
                Matcher matcher = startPattern.matcher(data);
                if (matcher.find()) {
                    return matcher.group(1);
                }
            }

        } catch (PatternSyntaxException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Unregisters the back-stack listener before the view goes away, so it stops touching this
     * fragment's views; the null check covers a fragment already detached from its manager.
     */
    @Override
    public void onDestroyView() {
        if (backStackListener != null && getFragmentManager() != null) {
            getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        }
        super.onDestroyView();
    }

    /**
     * Resizes every text view under the inflated layout through TextViewUiHandler; mRootView must
     * already be inflated when this is called.
     */
    @Override
    public void updateTextSize() {
        new TextViewUiHandler().updateTextViewSizes(mRootView);
    }
}
