/*
 * Runs the app's main screen: a navigation drawer, a toolbar whose title text and search menu
 * change with the visible page, and one fragment container whose contents are swapped by drawer
 * choices, launch intent extras, app shortcuts and back presses. Back handling reads the name of
 * the top back-stack entry, first to rebuild the toolbar menu and then to decide whether to pop,
 * rebuild a favorites list or hand the press to the visible fragment. Static fields here
 * (about_stop, count, nextFragment) and static bundles on the favorites fragments carry state
 * between this activity and its fragments. On create and resume it also decides whether to show a
 * rate-the-app prompt, a sync reminder and a daily "pearl" read from a JSON file on a background
 * task, using counters and date strings kept in StorageUtil.
 */
package com.mivonia.professionalChinese.ui.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.WindowCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.constants.Constants;
import com.mivonia.professionalChinese.services.ConnectionDetector;
import com.mivonia.professionalChinese.ui.ContactUsFragment;
import com.mivonia.professionalChinese.ui.DownloadActivity;
import com.mivonia.professionalChinese.ui.SyncNowFragment;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.about.ContributorsWebView;
import com.mivonia.professionalChinese.ui.about.FAQFragment;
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
import com.mivonia.professionalChinese.ui.resources.Resource3DModelDetail;
import com.mivonia.professionalChinese.ui.resources.ResourceFragment;
import com.mivonia.professionalChinese.ui.resources.ResourceImageDetail;
import com.mivonia.professionalChinese.ui.resources.ResourceTableDetail;
import com.mivonia.professionalChinese.ui.search.SearchActivity;
import com.mivonia.professionalChinese.ui.setting.SettingFragment;
import com.mivonia.professionalChinese.ui.video.DownloadedVideo;
import com.mivonia.professionalChinese.ui.video.VideoFragment;
import com.mivonia.professionalChinese.ui.video.VideoPlayFragment;
import com.mivonia.professionalChinese.utils.FileUtils;
import com.mivonia.professionalChinese.utils.InstallerStoreUtils;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * When true, the next popAll() call clears the flag and returns without popping anything. The
     * favorites branch of onBackPressed resets it first, so its own popAll always clears the
     * stack. It is public and static, so it can be set from outside this class.
     */
    public static boolean about_stop = false;
    /**
     * Compared in onBackPressed with the current size of a stored favorites list. A mismatch drops
     * that list's cached static bundle, so the rebuilt fragment does not restore stale state. The
     * AboutHome branch declares a local of the same name, which hides this field there.
     */
    public static int count;
    /**
     * Loaded from "dilog_open_count" in getRateAppFlag. The rate prompt is considered only while
     * it is at most 3. Dialog handlers raise the stored value but not this field, so the in-memory
     * copy is refreshed only by the next getRateAppFlag.
     */
    public static int dialogOpenCount = 0;
    /**
     * Month-day text used for the daily pearl, in the default locale. It is compared with
     * LAST_SHOWN_PEARL_DAY and passed to PearlsAsyncTask, which matches it against characters 5 to
     * 9 of each pearl's date. A day in March with day-of-month 7 formats as "03-07".
     */
    private static DateFormat dateFormat = new SimpleDateFormat("MM-dd");
    /**
     * Preference key for the daily-pearl switch. It is read with a default of true, so the pearl
     * shows until the user turns it off.
     */
    private static final String SHOW_PEARL_OF_THE_DAY = "show_pearl_of_the_day";
    /**
     * Preference key holding the "MM-dd" text of the last day a pearl dialog was shown. It stops
     * the automatic dialog from appearing twice on the same day.
     */
    private static final String LAST_SHOWN_PEARL_DAY = "last_shown_pearl_day";
    public static String mCurntTabFragm = "";
    /**
     * Holds the tag of the most recently attached fragment, set in onAttachFragment. It is handed
     * to FavoritesFragment and AboutHomeFragment under the "nextFragment" argument key.
     */
    public static String nextFragment = "";
    /**
     * Starts at 1. The first onResume that finds the offline-image flag set changes it to 2, so
     * this activity instance shows the offline-image dialog at most once.
     */
    int sample_flag = 1;
    private DrawerLayout drawer;
    private Toolbar toolbar;
    /**
     * The "dd/MM/yyyy" text format for the dates stored for the rate and sync prompts.
     * getNumberOfDays parses those strings back with this same object, so writers and readers must
     * keep the pattern identical.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    private ProfessionalApplication application;
    private TextView textView;
    private ImageView image;
    private View header;
    /**
     * Nav Header view items.
     */
    NavigationView navigationView;
    Menu menu;
    /**
     * Filled in by setTalkback from the drawer menu. Only some of these fields are assigned there.
     */
    MenuItem nav_home, nav_medicaltopics, nav_videos, nav_resources, nav_favorites,
            nav_downloadedVideso, nav_syncnow, nav_aboutFAQ, nav_about, nav_emergencies,
            nav_symptoms, nav_news, nav_contentSettings, nav_rate_app;
    private StorageUtil mStore;
    /**
     * The configuration uiMode captured in onCreate. onConfigurationChanged compares against it to
     * decide whether to recreate. recreate() builds a new instance that captures it again, so it
     * is never updated in place.
     */
    private int lastUiMode;
    /**
     * The pearl dialog currently shown, if any. It is dismissed before a new pearl dialog or the
     * pearl settings dialog opens, so two pearl dialogs are never stacked.
     */
    private AlertDialog dialog;

    /**
     * Android calls this only for configuration changes the activity handles itself; other changes
     * restart it. A day/night switch is turned into a recreate here so the theme resources reload.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // uiMode carries more than the night bits, so a change elsewhere passes this test. The
        // mask check below then recreates only when the night bits read YES or NO; UNDEFINED
        // leaves the activity as is.
        if (lastUiMode != newConfig.uiMode) {
            int newNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (newNightMode == Configuration.UI_MODE_NIGHT_YES || newNightMode == Configuration.UI_MODE_NIGHT_NO) {
                recreate();
            }
        }

        // To make the app content fit the status and navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        }

        try {
            // After a size or orientation change, a visible ResourceTableDetail is asked to reload
            // its web view; any other fragment is left alone. Exceptions are only logged, so a
            // failed reload does not end the activity.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_fragment);
            if (currentFragment != null) {
                if (currentFragment instanceof ResourceTableDetail) {
                    ((ResourceTableDetail) currentFragment).reloadWebview();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the ui mode and the JavaScript theme flag are set before the layout
        // is inflated, the views are looked up before listeners are attached, and the launch
        // intent is handled before the back-stack listener is registered.
        super.onCreate(savedInstanceState);

        lastUiMode = getResources().getConfiguration().uiMode;
        // Writes the current system night flag into the app's JavaScript files through FileUtils.
        // This happens before any web content fragment is created.
        updateDarkThemeInJs();

        setContentView(R.layout.activity_main);

        navigationView = findViewById(R.id.nav_view3);
        header = navigationView.getHeaderView(0);
        image = header.findViewById(R.id.imageView);

        // The header image colour follows the stored "dark_mode" preference, not the system uiMode
        // checked above, so the two can differ.
        if (StorageUtil.getInstance(getApplicationContext()).getBoolean("dark_mode", false)) {
            image.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            image.setBackgroundColor(getResources().getColor(R.color.nav_header_color));
        }

        // add dynamic quick action shortcut
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // App shortcuts need API 25 or higher, the level createShortcuts is annotated with.
            // Older devices skip them.
            createShortcuts();
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            // getSupportActionBar() can return null; the resulting exception is only logged and
            // the title simply stays shown.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        application = (ProfessionalApplication) getApplication();

        mStore = StorageUtil.getInstance(getApplicationContext());

        // A launch from a notification (extra "From" equal to "notifyFrag", any case) opens the
        // sync page and clears the stored notification flag. The extras block further down may
        // still replace the container, and the last commit wins.
        String from = getIntent().getStringExtra("From");
        if (from != null && from.equalsIgnoreCase("notifyFrag")) {

            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container_fragment, new SyncNowFragment()).commit();
            mStore.setBoolean("notificationSyncNow", false);
            mStore.setBoolean("homeFragment", true);


        }

        // The toolbar title text is clickable and shows a breadcrumb arrow only while a
        // TopicsFragment is visible. Both the back-stack listener and onResume switch it on and
        // off.
        textView = findViewById(R.id.toolbartext);
        textView.setClickable(false);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle drives the hamburger icon. Registering it as the drawer listener keeps the
        // icon in step with dragging, and syncState() matches it to the drawer's current open
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setEnabled(true);

        RelativeLayout homeRL;

        // Tapping the drawer header acts as a "go home" shortcut, separate from the nav_home menu
        // item.
        homeRL = header.findViewById(R.id.headerRL);

        // Both prompt checks run on every onCreate, including the one after a theme recreate, so
        // each can show its dialog then as well.
        getRateAppFlag();
        getSyncNowAppFlag();

        homeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // popAll may return early if about_stop is set, leaving the stack as it was.
                popAll();
                // Clearing these static bundles stops favorites pages from restoring their
                // previous list position after the user leaves through home.
                FavMedicaltopicsFragment.bundle = null;
                FavNewsFragment.bundle = null;
                FavVideosFragment.bundle = null;
                FavResourcesFragment.bundle = null;

                FavoritesFragment.nextBundle = null;
                FavoritesFragment.nextFragment = null;

                getSupportFragmentManager().beginTransaction().
                        replace(R.id.container_fragment, new HomeFragment(), "HomeFragment").commit();
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });


        // The end (right) drawer stays locked closed except while a TopicsFragment is shown, where
        // the back-stack listener and onResume unlock it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);

        try {
            // The launch intent is passed through onNewIntent so a cold start handles
            // "NotificationPage" and shortcut "FRAGMENT_TAG" extras the same way as a later intent
            // does. The transactions below can still replace what it committed.
            onNewIntent(getIntent());
            // The default HomeFragment is added only when the intent has no extras. If extras
            // exist without a "SearchActivity" key, only what onNewIntent or the notification
            // check committed is shown.
            if (getIntent() != null && getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();

                // The "SearchActivity" value picks the detail fragment, matched ignoring case, and
                // the whole extras bundle becomes that fragment's arguments. An unmatched value
                // adds nothing.
                if (bundle.containsKey("SearchActivity")) {
                    String from1 = bundle.getString("SearchActivity");
                    if (from1 != null && from1.equalsIgnoreCase("topics")) {

                        Fragment fragment = new TopicsFragment();
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.container_fragment, fragment, "ChapterFragment").commit();
                    } else if (from1 != null && from1.equalsIgnoreCase("videos")) {

                        Fragment fragment = new VideoPlayFragment();
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.container_fragment, fragment).commit();
                    } else if (from1 != null && from1.equalsIgnoreCase("calculators")) {
                        Fragment fragment = new CalculatorWebViewFragment();
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.container_fragment, fragment, "CalculatorWebViewFragment").commit();
                    } else if (from1 != null && from1.equalsIgnoreCase("tables")) {
                        Fragment fragment = new ResourceTableDetail();
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.container_fragment, fragment).commit();
                    } else if (from1 != null && from1.equalsIgnoreCase("figures/images")) {
                        Fragment fragment = new ResourceImageDetail();
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.container_fragment, fragment).commit();
                    } else if (from1 != null && from1.equalsIgnoreCase("3D Models")) {
                        Fragment fragment = new Resource3DModelDetail();
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.container_fragment, fragment).commit();
                    } else if (from1 != null && from1.equalsIgnoreCase("faq")) {
                        Fragment fragment = new FAQFragment();
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.container_fragment, fragment).commit();
                    }
                }

            } else if (null == savedInstanceState) {

                // This runs only on a fresh start. After recreation the fragment manager restores
                // the previous fragment itself, and replacing it would lose the user's place.
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.container_fragment, new HomeFragment()).commit();

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Each time the back stack changes, the toolbar is matched to the fragment now in the
        // container. Topics gets the search menu, breadcrumb and an unlocked end drawer. Home only
        // loses its menu. Anything else loses the breadcrumb and relocks the end drawer.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                try {
                    Fragment fCurrentFragment = (Fragment) getSupportFragmentManager().findFragmentById(R.id.container_fragment);
                    if (fCurrentFragment != null && fCurrentFragment instanceof TopicsFragment) {
                        textView.setClickable(true);
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.breadcrumb_arrow, 0);

                        toolbar.getMenu().clear();
                        toolbar.inflateMenu(R.menu.menu_search);
                        ((TopicsFragment) fCurrentFragment).
                                createBreadCrumb();
                        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);

                    } else if (fCurrentFragment != null && fCurrentFragment instanceof HomeFragment) {
                        // For HomeFragment only the menu is cleared; the title's clickable state
                        // and drawable are left as they were.
                        toolbar.getMenu().clear();
                    } else {
                        textView.setClickable(false);
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Only the search item opens SearchActivity. Returning true for every item marks all menu
        // clicks as handled here.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.search1) {
                    Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {

        // tagName stays empty when the back stack is empty. That matches none of the names below,
        // so the last branch of the first chain clears the title and inflates the search menu.
        String tagName = "";

        // Back handling has two phases: the chain below only resets the toolbar based on the top
        // entry's name, and the second part closes an open drawer or navigates.
        int count1 = getSupportFragmentManager().getBackStackEntryCount();
        if (count1 >= 1) {
            tagName = getSupportFragmentManager().getBackStackEntryAt(count1 - 1).getName();
        }
        // A "homeFragment2" entry clears the whole stack and shows HomeFragment fresh instead of
        // popping a single entry.
        if (tagName.equals("homeFragment2")) {
            textView.setText("");
            toolbar.getMenu().clear();
            popAll();
            getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, new HomeFragment()).commit();
        } else if (tagName.equals("homeFragment")) {
            textView.setText("");
            toolbar.getMenu().clear();
        } else if (tagName.equals("sectionFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);
        } else if (tagName.equals("chapterFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);
        } else if (tagName.equals("topicFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);
        } else if (tagName.equals("favorites")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);
        } else if (tagName.equals("favoriteMedicalFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);
        } else if (tagName.equals("resourceFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);
        } else if (tagName.equals("calculator")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);
        } else if (tagName.equals("favoriteCalculatorFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);
        } else if (tagName.equals("favoriteResourceFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);
        } else if (tagName.equals("favoriteNewsFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);
        } else if (tagName.equals("labValuesFragment") || tagName.equals("newsFragment") || tagName.equals("resourceCaseStudiesFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);
        } else if (tagName.equals("figureResFragment") || tagName.equals("imageResFragment") || tagName.equals("resourceQuizFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);
        } else if (tagName.equals("tableResFragment") || tagName.equals("imageResFragment") || tagName.equals("resourceQuizFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);
        } else {
            textView.setText("");
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbar.getMenu().clear();
            if (!tagName.equals("homeFragment"))
                toolbar.inflateMenu(R.menu.menu_search);
        }

        // This finds the same drawer view as the field.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes priority: the press only closes it, and no navigation happens,
        // though the toolbar was already changed above.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_fragment);
            // When leaving a video player, the video list's block layout is hidden through
            // VideoFragment's static accessor, but only if that accessor returns an instance.
            if (fragment instanceof VideoPlayFragment && VideoFragment.getVideoFragm() != null) {
                VideoFragment.getVideoFragm().getmVideoBlockLayout().setVisibility(View.GONE);
            }

            // Leaving a favorites page clears the stack and builds a fresh FavoritesFragment under
            // a "homeFragment" entry. The saved nextBundle is dropped when the number of stored
            // entries no longer equals count.
            if (tagName.equals("favorites")) {
                List<String> topicNameList = mStore.getListString("medicalTopicName_shortcuts");
                if (count != topicNameList.size()) {
                    FavoritesFragment.nextBundle = null;
                }

                about_stop = false;
                popAll();
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", nextFragment);
                Fragment fragment1 = new FavoritesFragment();
                fragment1.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.container_fragment, fragment1, "FavoriteFragment").addToBackStack("homeFragment").commit();
            } else if (tagName.equals("favoriteMedicalFragment")) {
                // For a favorites sub-list, two pops remove its entry and the one beneath it. A
                // fresh copy is then added under a "favorites" entry, so the next back press takes
                // the favorites branch. For example, the stack [homeFragment, favorites,
                // favoriteMedicalFragment] becomes [homeFragment, favorites].
                List<String> topicNameList = mStore.getListString("medicalTopicName_fav");
                if (count != topicNameList.size()) {
                    FavMedicaltopicsFragment.bundle = null;
                }

                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager().popBackStack();

                Fragment fragment1 = new FavMedicaltopicsFragment();
                getSupportFragmentManager().beginTransaction().
                        add(R.id.container_fragment, fragment1, "FavMedicalTopicFragment").addToBackStack("favorites").commit();
            } else if (tagName.equals("favoriteResourceFragment")) {
                List<String> topicNameList = mStore.getListString("resourceTopicName_fav");
                if (count != topicNameList.size()) {
                    FavResourcesFragment.bundle = null;
                }

                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager().popBackStack();

                Fragment fragment1 = new FavResourcesFragment();
                getSupportFragmentManager().beginTransaction().
                        add(R.id.container_fragment, fragment1, "FavResourcesFragment").addToBackStack("favorites").commit();
            } else if (tagName.equals("favoriteCalculatorFragment")) {
                List<String> topicNameList = mStore.getListString("calculatorsTopicName_fav");
                if (count != topicNameList.size()) {
                    FavCalculatorsFragment.bundle = null;
                }

                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager().popBackStack();

                Fragment fragment1 = new FavCalculatorsFragment();
                getSupportFragmentManager().beginTransaction().
                        add(R.id.container_fragment, fragment1, "FavCalculatorsFragment").addToBackStack("favorites").commit();
            } else if (tagName.equals("favoriteVideoFragment")) {
                List<String> topicNameList = mStore.getListString("videosTopicName_fav");
                if (count != topicNameList.size()) {
                    FavVideosFragment.bundle = null;
                }

                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager().popBackStack();

                Fragment fragment1 = new FavVideosFragment();
                getSupportFragmentManager().beginTransaction().
                        add(R.id.container_fragment, fragment1, "FavVideosFragment").addToBackStack("favorites").commit();
            } else if (tagName.equals("favoriteNewsFragment")) {
                List<String> topicNameList = mStore.getListString("newsTopicName_fav");
                if (count != topicNameList.size()) {
                    FavNewsFragment.bundle = null;
                }

                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager().popBackStack();

                Fragment fragment1 = new FavNewsFragment();
                getSupportFragmentManager().beginTransaction().
                        add(R.id.container_fragment, fragment1, "FavNewsFragment").addToBackStack("favorites").commit();
            } else if ("VideoPlayAbout".equals(tagName)) {
                ((AboutHomeFragment) fragment).internalBackpress();
            } else if (tagName.equals("AboutHome")) {
                // The stack is trimmed to one entry. With 3 entries, popAll(2) pops at counts 3
                // and 2, leaving 1. About is then shown fresh under a "homeFragment" entry.
                int count = getSupportFragmentManager().getBackStackEntryCount();
                if (count > 1) {
                    popAll(getSupportFragmentManager().getBackStackEntryCount() - 1);
                }

                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", nextFragment);
                Fragment fragment1 = new AboutHomeFragment();
                fragment1.setArguments(bundle);

                getSupportFragmentManager().beginTransaction().
                        replace(R.id.container_fragment, fragment1, "AboutHomeFragment").addToBackStack("homeFragment").commit();
            } else if ((fragment != null) && fragment instanceof TopicsFragment) {
                ((TopicsFragment) fragment).internalBackpress();
            } else if ((fragment != null) && fragment instanceof CommonWebView) {
                ((CommonWebView) fragment).internalBackpress();
            } else if ((fragment != null) && fragment instanceof ContributorsWebView) {
                ((ContributorsWebView) fragment).internalBackpress();
            } else {
                // The default case pops a single entry. With an empty stack, the platform default
                // runs, which finishes the activity. The breadcrumb arrow is cleared unless the
                // popped entry was a topic page.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    if (!tagName.equals("topicFragment")) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        textView.setClickable(false);
                    }
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Queues one pop for every entry present at call time, emptying the back stack. A pending
     * about_stop flag is consumed instead, and nothing is popped.
     */
    private void popAll() {
        if (about_stop) {
            about_stop = false;
            return;
        }

        int count = getSupportFragmentManager().getBackStackEntryCount();
        while (count >= 1) {

            count--;
            String toBeDiscarded = getSupportFragmentManager().getBackStackEntryAt(count).getName();
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Pops count - num + 1 entries, where count is the stack size at call time. For example, with
     * 4 entries and num 2, three pops run and one entry is left.
     */
    private void popAll(int num) {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        while (count >= num) {
            getSupportFragmentManager().popBackStack();
            count--;
        }
    }


    /**
     * Every drawer choice first clears the stack, the cached favorites state and the end-drawer
     * lock. It then records the section under the stored "Home" key and shows the page. Most pages
     * replace the container under a "homeFragment" entry, so back returns home; Home itself adds
     * no entry.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        //for popping off all the fragments.
        popAll();

        // These static bundles hold each favorites page's previous state. Clearing them makes a
        // drawer navigation start those pages fresh.
        FavoritesFragment.nextBundle = null;
        FavCalculatorsFragment.bundle = null;
        FavMedicaltopicsFragment.bundle = null;
        FavVideosFragment.bundle = null;
        FavResourcesFragment.bundle = null;
        FavNewsFragment.bundle = null;

        FavoritesFragment.nextFragment = null;
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);

        if (id == R.id.nav_home) {
            mStore.setString("Home", "HomePage");
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container_fragment, new HomeFragment(), "HomeFragment").commit();

        } else if (id == R.id.nav_med_topics) {
            mStore.setString("Home", "MedicalTopics");

            Fragment fragment = new SectionFragment();
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container_fragment, fragment, "SectionFragment").addToBackStack("homeFragment").commit();

        } else if (id == R.id.nav_videos) {
            mStore.setString("Home", "Videos");
            Fragment fragment = new VideoFragment();
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container_fragment, fragment, "VideoFragment").addToBackStack("homeFragment").commit();

        } else if (id == R.id.nav_calculators) {
            mStore.setString("Home", "Calculator");
            CalculatorsFragment fragment = new CalculatorsFragment();
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container_fragment, fragment, "CalculatorsFragment").addToBackStack("homeFragment").commit();
        } else if (id == R.id.nav_resources) {
            mStore.setString("Home", "Resources");

            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container_fragment, new ResourceFragment(), "ResourceFragment").addToBackStack("homeFragment").commit();

        } else if (id == R.id.nav_favorites) {
            mStore.setString("Home", "Favorites");
            Bundle bundle = new Bundle();
            bundle.putString("nextFragment", "");
            Fragment fragment = new FavoritesFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container_fragment, fragment, "FavoriteFragment").addToBackStack("homeFragment").commit();
        } else if (id == R.id.nav_downloadedVideos) {
            mStore.setString("Home", "DownloadedVideo");
            DownloadedVideo fragment = new DownloadedVideo();
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container_fragment, fragment, "DownloadedVideo").addToBackStack("homeFragment").commit();
        } else if (id == R.id.nav_about) {
            mStore.setString("Home", "About");
            toolbar.getMenu().clear();

            Bundle bundle = new Bundle();
            // nextFragment here is the tag of the last fragment attached before this item was
            // chosen.
            bundle.putString("nextFragment", nextFragment);
            Fragment fragment = new AboutHomeFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container_fragment, fragment, "AboutHomeFragment").addToBackStack("homeFragment").commit();

        } else if (id == R.id.nav_aboutFAQ) {
            mStore.setString("Home", "FAQ");
            toolbar.getMenu().clear();
            // FAQ, sync and contact pages are added on top of the current fragment rather than
            // replacing it, so the fragment beneath stays in the container.
            getSupportFragmentManager().beginTransaction().
                    add(R.id.container_fragment, new FAQFragment(), "FAQ").addToBackStack("homeFragment").commit();
        } else if (id == R.id.nav_sync) {
            mStore.setString("Home", "SyncNow");
            toolbar.getMenu().clear();
            getSupportFragmentManager().beginTransaction().
                    add(R.id.container_fragment, new SyncNowFragment(), "SyncNow").addToBackStack("homeFragment").commit();
        } else if (id == R.id.contactus) {
            mStore.setString("Home", "ContactUs");
            toolbar.getMenu().clear();
            try {
                getSupportFragmentManager().beginTransaction().
                        add(R.id.container_fragment, new ContactUsFragment(), "ContactUs").addToBackStack("homeFragment").commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_pearl) {
            // The pearl item shows no page. It checks for Pearls.json under the version
            // directory's Json folder and, if the file exists, runs the pearl lookup for today;
            // otherwise it shows a toast.
            toolbar.getMenu().clear();

            // If pearls.json file is not available (after clearing cache etc..) then go back to home.
            File versionDir = new File(ProfessionalApplication.getFilesDirectory(), com.mivonia.professionalChinese.config.Configuration.VERSION2);
            // Without the version directory, one back-stack entry is popped. The file check below
            // then fails and the toast is shown.
            if (!versionDir.exists()) {
                getSupportFragmentManager().popBackStack();
            }
            File buildPath = new File(versionDir.getAbsolutePath(), "Json");
            String pearlsFilePath = new File(buildPath.getAbsolutePath(), "Pearls.json").getAbsolutePath();

            if (new File(pearlsFilePath).exists()) {
                // A null date makes the task use today's month-day. The task stores it back, so a
                // pearl opened from the menu also records today as shown and suppresses the
                // automatic dialog for the day.
                pearldialogcall(null);
            } else {
                Toast.makeText(this, R.string.pearls_update_message, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.nav_contentSettings) {
            mStore.setString("Home", "Settings");
            SettingFragment fragment = new SettingFragment();
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container_fragment, fragment, "SettingsFragment").addToBackStack("homeFragment").commit();
        }


        // Returning true marks the tapped item as the selected one in the drawer.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Runs for every fragment attached to this activity, including during super.onCreate when
     * fragments are restored. At that point the fields and layout may not be set, which is why the
     * views are looked up again and toolbar is checked for null.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        try {
            // Every attach overwrites nextFragment, so it ends up holding the tag of the most
            // recent fragment, or null when that fragment has no tag.
            nextFragment = fragment.getTag();

            textView = findViewById(R.id.toolbartext);
            toolbar = findViewById(R.id.toolbar);

            if (toolbar != null) {
                toolbar.getMenu().clear();
                if (!(fragment instanceof HomeFragment))
                    toolbar.inflateMenu(R.menu.menu_search);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A theme change flagged in Constants.CHANGE_THEME is applied from the stored "dark_mode"
     * preference. The flag is cleared before recreate() so the new instance does not loop. The
     * rest of this method still runs on the old instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.CHANGE_THEME) {
            if (StorageUtil.getInstance(getApplicationContext()).getBoolean("dark_mode", false)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            Constants.CHANGE_THEME = false;
            recreate();
        }
        // The offline-image notice takes priority over the pearl. When it shows, the pearl check
        // moves to its OK button.
        if (mStore.getBoolean("store_images_offline_diloag")) {
            if (sample_flag == 1) {
                sample_flag = 2;
                createDialogImageOffline();
            }

        } else {
            String lastUpdatedDate = mStore.getString(LAST_SHOWN_PEARL_DAY);
            String currentDay = dateFormat.format(new Date());
            // The pearl appears when the setting is on (default true) and the stored day differs
            // from today's "MM-dd". Because the stored value has no year, a day matching the last
            // shown month and day of an earlier year is also skipped.
            if (mStore.getBoolean(SHOW_PEARL_OF_THE_DAY, true) && !lastUpdatedDate.equals(currentDay)) {
                pearldialogcall(currentDay);
            }
        }

        try {
            // The breadcrumb arrow is cleared first; each branch below then sets the state that
            // fits the visible fragment.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            final Fragment fCurrentFragment = (Fragment) getSupportFragmentManager().findFragmentById(R.id.container_fragment);


            if (fCurrentFragment != null && fCurrentFragment instanceof TopicsFragment) {
                textView.setClickable(true);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.breadcrumb_arrow, 0);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);

                // The toolbar state is applied at once and again after 150 ms on this thread's
                // queue. The later pass also builds the breadcrumb and overrides menu changes made
                // in between.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        toolbar.getMenu().clear();
                        textView.setClickable(true);
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.breadcrumb_arrow, 0);
                        toolbar.inflateMenu(R.menu.menu_search);
                        ((TopicsFragment) fCurrentFragment).createBreadCrumb();
                    }
                }, 150);

            } else if (fCurrentFragment != null && fCurrentFragment instanceof HomeFragment) {
                toolbar.getMenu().clear();

            } else {
                // For these detail fragments the search menu is rebuilt after the same 150 ms
                // delay. Every non-topic, non-home fragment then loses the breadcrumb and relocks
                // the end drawer.
                if (fCurrentFragment instanceof VideoPlayFragment) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.getMenu().clear();
                            toolbar.inflateMenu(R.menu.menu_search);
                        }
                    }, 150);
                } else if (fCurrentFragment instanceof CalculatorWebViewFragment) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.getMenu().clear();
                            toolbar.inflateMenu(R.menu.menu_search);
                        }
                    }, 150);
                } else if (fCurrentFragment instanceof ResourceTableDetail) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.getMenu().clear();
                            toolbar.inflateMenu(R.menu.menu_search);
                        }
                    }, 150);
                } else if (fCurrentFragment instanceof ResourceImageDetail) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.getMenu().clear();
                            toolbar.inflateMenu(R.menu.menu_search);
                        }
                    }, 150);
                }
                textView.setClickable(false);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A non-cancelable notice. OK clears the stored flag so it is not shown on later resumes, then
     * runs the same daily-pearl check onResume skipped while the notice was pending.
     */
    private void createDialogImageOffline() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.dialog_image_offline)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mStore.setBoolean("store_images_offline_diloag", false);


                        String lastUpdatedDate = mStore.getString(LAST_SHOWN_PEARL_DAY);
                        String currentDay = dateFormat.format(new Date());
                        if (mStore.getBoolean(SHOW_PEARL_OF_THE_DAY, true) && !lastUpdatedDate.equals(currentDay)) {
                            pearldialogcall(currentDay);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Reading the pearl file runs on an AsyncTask so JSON parsing stays off the main thread. A
     * null date means today.
     */
    private void pearldialogcall(String date) {
        new PearlsAsyncTask(date, this).execute();
    }

    /**
     * Any earlier pearl dialog is dismissed first, since the field holds only one. Title and text
     * are rendered as HTML. The given date is stored as the last shown day, so the automatic check
     * skips the rest of that day.
     */
    private void showPearlOfTheDay(String date, final Pearl pearl) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(R.layout.dialog_pearl_of_the_day)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // "Learn more" closes the dialog and opens the pearl's topic page.
                        goToTopicsPage(pearl);
                    }
                })
                .show();
        // AlertDialog inflates its custom view when shown, so these lookups must follow show().
        TextView contentText = dialog.findViewById(R.id.content_text);
        contentText.setText(Html.fromHtml(pearl.getText()));
        TextView contentTitle = dialog.findViewById(R.id.content_title);
        contentTitle.setText(Html.fromHtml(pearl.getTitle()));
        mStore.setString(LAST_SHOWN_PEARL_DAY, date);
    }

    /**
     * Non-cancelable question about the daily pearl. The "no, never" button stores false and "yes"
     * stores true under SHOW_PEARL_OF_THE_DAY, which onResume and createDialogImageOffline read.
     */
    private void showPearlSettingsDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.pearl_of_the_day_settings)
                .setPositiveButton(R.string.no_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mStore.setBoolean(SHOW_PEARL_OF_THE_DAY, false);
                    }
                })
                .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mStore.setBoolean(SHOW_PEARL_OF_THE_DAY, true);
                    }
                })
                .show();
    }

    /**
     * The pearl's title and id go both into the fragment's arguments and into StorageUtil under
     * "topicName" and "topicId". The topic page is added under a "learn_more" entry. That name
     * matches no branch in onBackPressed, so back reaches the visible TopicsFragment's own
     * internalBackpress.
     */
    private void goToTopicsPage(Pearl pearl) {
        Fragment fragment = new TopicsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("topicName", pearl.getTitle());
        bundle.putString("topicId", pearl.getId());
        fragment.setArguments(bundle);
        StorageUtil.getInstance(getApplicationContext()).setString("topicName", pearl.getTitle());
        StorageUtil.getInstance(getApplicationContext()).setString("topicId", pearl.getId());
        try {
            getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, fragment, "TopicFragment").addToBackStack("learn_more").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a whole text file with the platform default charset and appends "\n" after every line,
     * including the last, so "a\r\nb" becomes "a\nb\n". The finally block closes the reader even
     * when reading throws.
     */
    public static String readFile(String fileName) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        try {
            StringBuilder stringBuilder = new StringBuilder();
            String line = reader.readLine();
            while (line != null) {
                stringBuilder.append(line).append("\n");
                line = reader.readLine();
            }
            return stringBuilder.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * Same line handling as readFile, for a stream: each line gets "\n", so CRLF input comes back
     * with LF endings. The reader, and so the stream, is closed after the last line.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }


    /**
     * On "proceed", the stored "ImageDefault" decides the action. "ImagesOnline" with a connection
     * switches to figure-only mode, opens DownloadActivity and finishes this screen; with no
     * connection only a toast appears. "ImagesOnDevice", "ImagesFigureOnly" or an empty value
     * switch back to online images. Any other value just closes the dialog.
     */
    private void openContentSettingsDialog(String message) {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        if (mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnline")) {
                            if (Boolean.valueOf(new ConnectionDetector(getApplicationContext()).isConnectingToInternet())) {
                                mStore.setBoolean("ContentSettings", true);
                                mStore.setString("ImageDefault", "ImagesFigureOnly");
                                Intent intent = new Intent(getApplicationContext(), DownloadActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.turnOnInternet), Toast.LENGTH_SHORT).show();
                            }

                        } else if (mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnDevice") || mStore.getString("ImageDefault").equalsIgnoreCase("ImagesFigureOnly")) {
                            getUserOperationMethod();

                        } else if (mStore != null && mStore.getString("ImageDefault").equalsIgnoreCase("")) {
                            getUserOperationMethod();
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Removes the locally stored image folder and switches settings to online images. Both
     * branches run the same steps, so the result does not depend on the network check. Exceptions
     * are only logged, which can leave the folder partly deleted while settings stay unchanged.
     */
    void getUserOperationMethod() {
        if (application.isNetworkAvailable()) {
            try {
                File versionDir = new File(ProfessionalApplication.filesDirectory, com.mivonia.professionalChinese.config.Configuration.VERSION2);
                if (!versionDir.exists()) {
                    getSupportFragmentManager().popBackStack();
                }
                // The image folder lies at <version dir>/~/media/manual/professional/images under
                // the app files directory.
                File buildPath = new File(versionDir.getAbsolutePath(), "~");
                File buildPath1 = new File(buildPath.getAbsolutePath(), "media");
                File buildPath2 = new File(buildPath1.getAbsolutePath(), "manual");
                File buildPath3 = new File(buildPath2.getAbsolutePath(), "professional");
                File imageDir = new File(buildPath3.getAbsolutePath(), "images");

                deleteRecursive(imageDir);

                mStore.setString("ImageDefault", "ImagesOnline");
                // The value is stored with surrounding double quotes as part of the text before
                // appDetailjsFileCreation regenerates its JavaScript file.
                mStore.setString("appDetailText", "\"Min\"");
                FileUtils.appDetailjsFileCreation(getApplicationContext());
                mStore.setBoolean("ContentSettings", false);

                Toast.makeText(getApplicationContext(), getString(R.string.images_online_status_text), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {

            try {
                File versionDir = new File(ProfessionalApplication.filesDirectory, com.mivonia.professionalChinese.config.Configuration.VERSION2);
                if (!versionDir.exists()) {
                    getSupportFragmentManager().popBackStack();
                }
                File buildPath = new File(versionDir.getAbsolutePath(), "~");
                File buildPath1 = new File(buildPath.getAbsolutePath(), "media");
                File buildPath2 = new File(buildPath1.getAbsolutePath(), "manual");
                File buildPath3 = new File(buildPath2.getAbsolutePath(), "professional");
                File imageDir = new File(buildPath3.getAbsolutePath(), "images");
                deleteRecursive(imageDir);


                mStore.setString("ImageDefault", "ImagesOnline");
                mStore.setString("appDetailText", "\"Min\"");
                FileUtils.appDetailjsFileCreation(getApplicationContext());

                mStore.setBoolean("ContentSettings", false);
                Toast.makeText(getApplicationContext(), getString(R.string.images_online_status_text), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes depth-first, children before parents, because File.delete() fails on a non-empty
     * directory. A null listing skips the children. A missing path is not a directory, and
     * delete() on it simply returns false. Failed deletes are not reported.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory()) {
                File[] listOfF = fileOrDirectory.listFiles();
                if (listOfF != null) {
                    for (File child : fileOrDirectory.listFiles())
                        deleteRecursive(child);
                }
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * Counts app opens in "app_open_count", raising it only while below 11, so it stops at 11; for
     * example 10 becomes 11 and 11 stays 11. The first run stores today's date and passes a 0-day
     * gap; later runs measure the days since that date.
     */
    private void getRateAppFlag() {

        int flagCount = StorageUtil.getInstance(getApplicationContext()).getInt("rate_the_app_flag");
        dialogOpenCount = StorageUtil.getInstance(getApplicationContext()).getInt("dilog_open_count");

        if (StorageUtil.getInstance(getApplicationContext()).getInt("app_open_count") < 11) {
            StorageUtil.getInstance(getApplicationContext()).setInt("app_open_count", StorageUtil.getInstance(getApplicationContext()).getInt("app_open_count") + 1);
        }
        int openAppCount = StorageUtil.getInstance(getApplicationContext()).getInt("app_open_count");
        String appOpenDate = StorageUtil.getInstance(getApplicationContext()).getString("app_open_date");

        int diffInDays = 0;
        if (appOpenDate.equalsIgnoreCase("")) {
            String currentDate = sdf.format(new Date());
            StorageUtil.getInstance(getApplicationContext()).setString("app_open_date", currentDate);
        } else {
            String currentDate = sdf.format(new Date());
            diffInDays = getNumberOfDays(currentDate, appOpenDate);
        }

        flagCheckCallDialog(flagCount, openAppCount, diffInDays, appOpenDate);
    }

    /**
     * Shows the rate prompt while dialogOpenCount is at most 3. With no answer yet (flag 0) it
     * needs at least 10 opens and 14 days; after "later" (flag 1) 29 days; after "dismiss" (flag
     * 2) 366 days, each counted from the date reset on that answer. For example, flag 1 with a
     * 30-day gap shows it again.
     */
    private void flagCheckCallDialog(int flagCount, int openAppCount, int diffInDays, String appOpenDate) {
        if (dialogOpenCount <= 3) {
            if (flagCount == 0 && openAppCount >= 10 && diffInDays >= 14) {
                ratingAlertDialog();
                // Only the first-time path bumps the stored count when the dialog appears; the
                // button handlers add the rest.
                StorageUtil.getInstance(getApplicationContext()).setInt("dilog_open_count", StorageUtil.getInstance(getApplicationContext()).getInt("dilog_open_count") + 1);
            } else if (flagCount == 1 && diffInDays >= 29) {
                ratingAlertDialog();
            } else if (flagCount == 2 && diffInDays >= 366) {
                ratingAlertDialog();
            }
        }
    }

    /**
     * Both strings are parsed with the "dd/MM/yyyy" format. The millisecond difference is
     * converted to whole days, truncating, so 36 hours gives 1. A parse failure, including a null
     * date, is logged and yields 0, which keeps every day-threshold prompt hidden.
     */
    private int getNumberOfDays(String currentDate, String appOpenDate) {
        int diffInDays = 0;
        try {
            Date startDate = sdf.parse(currentDate);
            Date endDate = sdf.parse(appOpenDate);
            long diff = startDate.getTime() - endDate.getTime();
            diffInDays = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.d("EXCEPTION", e.toString());
        }
        return diffInDays;
    }

    /**
     * Non-cancelable prompt. "Now" with a connection moves to the confirmation dialog; without one
     * the button has already closed the dialog, so the builder shows it again with a toast.
     * "Later" and "dismiss" each add 1 to the stored dialog count and set rate flag 1 or 2 with
     * today's date.
     */
    private void ratingAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setTitle(getString(R.string.title_rate_the_app))
                .setMessage(R.string.msg_rate_the_app)
                .setPositiveButton(R.string.action_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                            dialog.dismiss();
                            confirmationDialogPlayStore();

                        } else {
                            builder.create().show();
                            Toast.makeText(getApplicationContext(), getString(R.string.turnOnInternet), Toast.LENGTH_SHORT).show();
                        }

                    }
                })
                .setNegativeButton(R.string.action_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        StorageUtil.getInstance(getApplicationContext()).setInt("dilog_open_count", StorageUtil.getInstance(getApplicationContext()).getInt("dilog_open_count") + 1);
                        updatePreferences(1);
                    }
                })
                .setNeutralButton(R.string.action_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        StorageUtil.getInstance(getApplicationContext()).setInt("dilog_open_count", StorageUtil.getInstance(getApplicationContext()).getInt("dilog_open_count") + 1);
                        updatePreferences(2);
                    }
                });
        builder.create().show();
    }

    /**
     * "No thanks" counts like "later": flag 1, date reset and +1. "Yes" opens the store and adds
     * 4, which lifts any count that passed the at-most-3 gate to 4 or more, so the rate prompt
     * never shows again. Without a connection the dialog is shown again with a toast.
     */
    private void confirmationDialogPlayStore() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setMessage(R.string.proceed_outside_app)
                .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        updatePreferences(1);
                        StorageUtil.getInstance(getApplicationContext()).setInt("dilog_open_count", StorageUtil.getInstance(getApplicationContext()).getInt("dilog_open_count") + 1);
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                            dialog.dismiss();
                            launchMarket();
                            StorageUtil.getInstance(getApplicationContext()).setInt("dilog_open_count", StorageUtil.getInstance(getApplicationContext()).getInt("dilog_open_count") + 4);
                        } else {
                            builder.create().show();
                            Toast.makeText(getApplicationContext(), getString(R.string.turnOnInternet), Toast.LENGTH_SHORT).show();
                        }

                    }
                })
                .show();
    }

    /**
     * Store launching is delegated to InstallerStoreUtils; a false result is only logged.
     */
    private void launchMarket() {
        if (!InstallerStoreUtils.launchAppStore(this)) {
            Log.d("AppStore", "App Store doesn't launch");
        }
    }

    /**
     * Stores the chosen rate flag and restarts the waiting period from today. Option 0 also resets
     * the open count to 0, so the 10-open rule starts over.
     */
    private void updatePreferences(int option) {
        StorageUtil.getInstance(getApplicationContext()).setInt("rate_the_app_flag", option);
        String currentDate = sdf.format(new Date());
        if (option == 0) {
            StorageUtil.getInstance(getApplicationContext()).setInt("app_open_count", 0);
            StorageUtil.getInstance(getApplicationContext()).setString("app_open_date", currentDate);
        } else if (option == 1) {
            StorageUtil.getInstance(getApplicationContext()).setString("app_open_date", currentDate);
        } else if (option == 2) {
            StorageUtil.getInstance(getApplicationContext()).setString("app_open_date", currentDate);
        }
    }

    /**
     * Set dark theme to all JavaScript files.
     */
    private void updateDarkThemeInJs() {
        // Uses the system night bits, not the stored "dark_mode" preference, to decide the
        // JavaScript theme.
        boolean isDarkTheme = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        FileUtils.updateDarkThemeInJs(isDarkTheme);
    }


    /**
     * A small state machine on "app_cancel". From "" (never cancelled) the reminder shows 180 days
     * after the stored yyyyMMdd "LastUpdatedDate". One cancel stores "isFirstTime" plus today's
     * date, and the reminder returns after 7 days. A second cancel stores "isSecondTime", which
     * neither branch shows for. Any exception, such as a missing or malformed date, is logged and
     * no dialog appears.
     */
    private void getSyncNowAppFlag() {

        try {
            if (StorageUtil.getInstance(getApplicationContext()).getString("app_cancel") != null && StorageUtil.getInstance(getApplicationContext()).getString("app_cancel").equalsIgnoreCase("isFirstTime")) {

                String appCancelDate = StorageUtil.getInstance(getApplicationContext()).getString("app_cancel_date");
                String currentDate = sdf.format(new Date());
                int diffInDays = getNumberOfDays(currentDate, appCancelDate);
                if (diffInDays >= 7)
                    syncdateAlertDialog();

            } else {

                String appLastUpdateDate = mStore.getString("LastUpdatedDate");
                // The stored date is converted to "dd/MM/yyyy" because getNumberOfDays parses both
                // of its arguments with that format.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                Date date = inputFormat.parse(appLastUpdateDate);
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String outputText = outputFormat.format(date);
                String currentDate = sdf.format(new Date());
                int diffInDays = getNumberOfDays(currentDate, outputText);
                if (diffInDays >= 180 && StorageUtil.getInstance(getApplicationContext()).getString("app_cancel").equalsIgnoreCase(""))
                    syncdateAlertDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "Proceed" adds 2 to the shared dialog count, which also feeds the rate prompt's at-most-3
     * gate. It resets "app_cancel" to "" and opens the sync page over the current fragment.
     * "Cancel" advances the cancel state as described for getSyncNowAppFlag.
     */
    private void syncdateAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setMessage(R.string.syncnow_popup_dialog)
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        StorageUtil.getInstance(getApplicationContext()).setInt("dilog_open_count", StorageUtil.getInstance(getApplicationContext()).getInt("dilog_open_count") + 2);
                        mStore.setString("Home", "SyncNow");
                        StorageUtil.getInstance(getApplicationContext()).setString("app_cancel", "");
                        toolbar.getMenu().clear();
                        getSupportFragmentManager().beginTransaction().
                                add(R.id.container_fragment, new SyncNowFragment(), "SyncNow").addToBackStack("homeFragment").commit();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (StorageUtil.getInstance(getApplicationContext()).getString("app_cancel").equalsIgnoreCase("isFirstTime")) {
                            // The cancel date is cleared, so any later day count from it would
                            // fail to parse and return 0.
                            StorageUtil.getInstance(getApplicationContext()).setString("app_cancel_date", null);
                            StorageUtil.getInstance(getApplicationContext()).setString("app_cancel", "isSecondTime");
                            dialog.dismiss();
                        } else {
                            StorageUtil.getInstance(getApplicationContext()).setString("app_cancel", "isFirstTime");
                            String currentDate = sdf.format(new Date());
                            StorageUtil.getInstance(getApplicationContext()).setString("app_cancel_date", currentDate);
                            dialog.dismiss();
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Publishes three launcher shortcuts: medical topics and favorites reopen this activity with a
     * "FRAGMENT_TAG" extra that onNewIntent handles, and search opens SearchActivity.
     * setDynamicShortcuts replaces the whole dynamic set, so running this on every onCreate does
     * not add duplicates.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private void createShortcuts() {

        // Creates the dynamic app shortcuts
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

        Icon iconOne = Icon.createWithResource(this, R.drawable.ic_topic_icon);
        Icon iconTwo = Icon.createWithResource(this, R.drawable.ic_search_icon);
        Icon iconThree = Icon.createWithResource(this, R.drawable.ic_favorites_icon);


        // Shortcut intents must carry an action, or ShortcutInfo.Builder.setIntent rejects them,
        // so ACTION_VIEW is set on each.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("FRAGMENT_TAG", "medical_fragment"); // Specify fragment tag
        ShortcutInfo shortcut1 = new ShortcutInfo.Builder(this, "medical_fragment_shortcut")
                .setShortLabel(getString(R.string.medical_topics))
                .setIntent(intent)
                .setIcon(iconOne)
                .build();


        Intent intent1 = new Intent(this, HomeActivity.class);
        intent1.setAction(Intent.ACTION_VIEW);
        intent1.putExtra("FRAGMENT_TAG", "favorites_fragment"); // Specify fragment tag
        ShortcutInfo shortcut2 = new ShortcutInfo.Builder(this, "favorites_fragment_shortcut")
                .setShortLabel(getString(R.string.favourites))
                .setIntent(intent1)
                .setIcon(iconThree)
                .build();

        Intent intent2 = new Intent(this, SearchActivity.class);
        intent2.setAction(Intent.ACTION_VIEW);
        // Setting shortcut properties
        ShortcutInfo shortcut3 = new ShortcutInfo.Builder(this, "dynamic_shortcut_id_2")
                .setShortLabel(getString(R.string.search))
                .setIntent(intent2)
                .setIcon(iconTwo)
                .build();

        // Setting shortcuts to system
        List<ShortcutInfo> listOfShortcuts = Arrays.asList(shortcut1, shortcut2, shortcut3);
        shortcutManager.setDynamicShortcuts(listOfShortcuts);
    }

    /**
     * Replaces the container with no tag and no back-stack entry, so a back press after a shortcut
     * page reaches the default case.
     */
    private void openFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_fragment, fragment)
                .commit();
    }


    /**
     * Home shows no search item; every other page gets it. Font sizes are re-applied each time the
     * options menu is built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_fragment);

        if (!(fragment instanceof HomeFragment))
            getMenuInflater().inflate(R.menu.menu_search, menu);

        // If font size setting changed then update text size for ActionBar in all fragments.
        updateFontSize();
        return true;
    }

    /**
     * Re-applies the stored font size to the drawer items and then to the visible page.
     * HomeFragment is checked first; any other fragment updates only if it implements
     * TextSizeChange.
     */
    public void updateFontSize() {

        setTalkback();

        // If font size setting changed then update text size for fragments.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).updateTextSize();
        } else if (fragment instanceof TextSizeChange) {
            ((TextSizeChange) fragment).updateTextSize();
        }
    }

    /**
     * Looks up drawer menu items into the fields, then gives each top-level title an absolute size
     * in dp from the stored "font_size"; a value of 16 makes every title 16dp.
     */
    private void setTalkback() {
        menu = navigationView.getMenu();
        nav_home = menu.findItem(R.id.nav_home);
        nav_medicaltopics = menu.findItem(R.id.nav_med_topics);
        nav_videos = menu.findItem(R.id.nav_videos);
        nav_resources = menu.findItem(R.id.nav_resources);
        nav_favorites = menu.findItem(R.id.nav_favorites);
        nav_syncnow = menu.findItem(R.id.nav_sync);
        nav_contentSettings = menu.findItem(R.id.nav_contentSettings);
        nav_about = menu.findItem(R.id.nav_about);
        nav_aboutFAQ = menu.findItem(R.id.nav_aboutFAQ);
        nav_downloadedVideso = menu.findItem(R.id.nav_downloadedVideos);
        // Apply the stored font size to every navigation menu title
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            // The span is built over the title's plain string, so earlier size spans are replaced
            // rather than stacked.
            SpannableString s = new SpannableString(menu.getItem(i).getTitle().toString());
            s.setSpan(new AbsoluteSizeSpan(StorageUtil.getInstance(getApplicationContext()).getInt("font_size"), true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mi.setTitle(s);
        }
    }

    /**
     * Called by Android when an intent arrives for a running instance, and by onCreate for the
     * launch intent. "NotificationPage" opens the sync page, and known "FRAGMENT_TAG" values open
     * topics or favorites; unknown tags are ignored. When both apply, the later commit wins.
     * getIntent() is not updated here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("NotificationPage")) {

                getSupportFragmentManager().beginTransaction().
                        replace(R.id.container_fragment, new SyncNowFragment()).commit();
            }
            // Extract the fragment tag from the intent
            String fragmentTag = intent.getStringExtra("FRAGMENT_TAG");
            if (fragmentTag != null) {
                // Open the specified fragment
                switch (fragmentTag) {
                    case "medical_fragment":
                        openFragment(new SectionFragment());
                        break;
                    case "favorites_fragment":
                        openFragment(new FavoritesFragment());
                        break;
                }
            }
        }
    }

    /**
     * Finds the pearl whose month-day matches the given date and hands it to the activity. The
     * task is static and holds the activity weakly, so a running task does not keep a closed
     * screen in memory.
     */
    private static class PearlsAsyncTask extends AsyncTask<Void, Void, Pearl> {
        WeakReference<HomeActivity> activity;
        /**
         * A null date means today. doInBackground fills it in, and onPostExecute passes it on to
         * be stored as the last shown day.
         */
        String date = null;

        PearlsAsyncTask(String date, HomeActivity activity) {
            this.activity = new WeakReference<>(activity);
            this.date = date;
        }

        @Override
        protected Pearl doInBackground(Void... params) {
            File versionDir = new File(ProfessionalApplication.getFilesDirectory(), com.mivonia.professionalChinese.config.Configuration.VERSION2);
            File buildPath = new File(versionDir.getAbsolutePath(), "Json");
            String jsonFilePath = new File(buildPath.getAbsolutePath(), "Pearls.json").getAbsolutePath();
            // try-with-resources closes the reader. A missing file raises an IOException, which is
            // logged and yields null, so no dialog appears.
            try (BufferedReader reader = new BufferedReader(new FileReader(jsonFilePath))) {
                Gson gson = new Gson();
                Type userEntity = new TypeToken<ArrayList<Pearl>>() {
                }.getType();
                // Gson maps the file's JSON array of objects onto a list of Pearl fields.
                List<Pearl> pearlDataEntities = gson.fromJson(reader, userEntity);

                Pearl pearl;
                if (date == null) {
                    // A new formatter is created here rather than using the shared static one,
                    // which is in use on the main thread.
                    date = new SimpleDateFormat("MM-dd").format(new Date());

                }
                for (int i = 0; i < pearlDataEntities.size(); i++) {
                    pearl = pearlDataEntities.get(i);
                    // Characters 5 to 9 of the pearl date are compared with the "MM-dd" text in
                    // date, so the stored date must carry month and day at that offset, as
                    // "yyyy-MM-dd" does. The date needs at least 10 characters. The year is never
                    // compared, so the same pearl matches that month-day in every year.
                    String dateFromPearlsJson = pearl.getDate().substring(5, 10);

                    // The first pearl in file order with a matching month-day wins; later
                    // duplicates are ignored.
                    if (dateFromPearlsJson.equals(date)) {
                        return pearl;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Pearl pearl) {
            HomeActivity homeActivity = activity.get();
            // A result is shown only if the activity still exists and is not finishing, so no
            // dialog is attached to a closed window. A null pearl means there is no match for that
            // day, and nothing is shown.
            if (homeActivity != null && !homeActivity.isFinishing() && !homeActivity.isDestroyed()) {
                if (pearl != null) {
                    homeActivity.showPearlOfTheDay(date, pearl);
                }
            }
        }
    }
}
