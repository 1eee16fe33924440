/*
 * Each test starts the content server, launches the app through AppDriver, and moves the app into
 * a chosen state by writing StorageUtil keys before the next launch. It then checks what the
 * dialogs show and which keys they write after a tap. Launches are repeated inside one test to
 * stand for later opens, so the order of the store writes and the launches carries the meaning.
 * The pearl tests swap in a second server whose Pearls.json gains an entry dated today, and point
 * Configuration's URLs at it; the After hook stops that server. The helpers find text on screen,
 * tap by string resource, pick drawer items and read the fragment in the main container.
 */
package com.mivonia.professionalChinese.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.ui.SyncNowFragment;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;
import host.AppDriver;

/** What HomeActivity shows by itself: the pearl of the day, the rate prompt and the sync reminder. */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogsTest {

    /**
     * serveTodaysPearl puts this text unescaped into a JSON string literal, so it must hold no
     * double quote or backslash.
     */
    private static final String PEARL = "胸痛持续20分钟以上不缓解，应考虑急性心肌梗死。";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final AppDriver app = new AppDriver();
    /**
     * The tests write the keys that the app reads on launch and read back the keys the dialogs
     * write, all through this StorageUtil instance for the Robolectric application.
     */
    private final StorageUtil store = StorageUtil.getInstance(RuntimeEnvironment.getApplication());
    /**
     * Stays null unless serveTodaysPearl ran, which is why stopServer checks it.
     */
    private ContentServer pearlServer;

    @Before
    public void startServer() {
        // Runs before every test, ahead of any later override by serveTodaysPearl.
        AppDriver.server(0);
    }

    @After
    public void stopServer() {
        if (pearlServer != null) {
            pearlServer.stop();
        }
    }

    /** Serves a copy of the server data whose Pearls.json holds a pearl for today's month and day. */
    private void serveTodaysPearl() throws IOException {
        // The data is copied to a temporary folder so that the edit below leaves
        // ContentServer.DATA untouched for other tests.
        File data = temp.newFolder("server");
        FileUtils.copyDirectory(ContentServer.DATA, data);
        File pearls = new File(data, "content/Json/Pearls.json");
        // Only the month and day come from the clock; the year is fixed, so on the fifth of March
        // the date is "2024-03-05".
        String today = "2024-" + new SimpleDateFormat("MM-dd").format(new Date());
        // The bracket is escaped because replaceFirst takes a regex; the new entry goes just after
        // the first "[" and its trailing comma joins it to the entry that was first before.
        FileUtils.writeStringToFile(pearls, FileUtils.readFileToString(pearls, StandardCharsets.UTF_8).replaceFirst("\\[",
                "[{\"Date\": \"" + today + "\", \"Title\": \"急性心肌梗死\", \"Text\": \"" + PEARL + "\", \"Id\": \"xinxue/xingeng\"},"),
                StandardCharsets.UTF_8);
        pearlServer = ContentServer.start(data, 0);
        // Both static URLs are pointed at the new server so the app's downloads come from the
        // edited copy.
        Configuration.BASE_URL = pearlServer.getBaseUrl();
        Configuration.NEWS_DETAILS = pearlServer.getBaseUrl();
    }

    /** Starts the app and waits out a first download, whose unpacking thread may outlast one settle. */
    private Activity launch() {
        app.launch();
        // Up to 40 settles; if HomeActivity never arrives, whatever activity is current is
        // returned and the later assertions fail.
        for (int i = 0; i < 40 && !(app.current() instanceof HomeActivity); i++) {
            app.settle();
        }
        return app.current();
    }

    private boolean shows(int text) {
        return shows(app.current().getString(text));
    }

    private boolean shows(String text) {
        return app.screenText().contains(text);
    }

    private void tap(int text) {
        app.tap(app.current().getString(text));
    }

    private void drawer(int item) {
        NavigationView nav = app.current().findViewById(R.id.nav_view3);
        // performIdentifierAction runs the item's handler without opening the drawer; the settle
        // lets the resulting fragment change finish.
        nav.getMenu().performIdentifierAction(item, 0);
        app.settle();
    }

    private Fragment shown() {
        return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /**
     * Uses the same dd/MM/yyyy form that the sync test expects in app_cancel_date, with the date
     * counted back by whole 24-hour days from now.
     */
    private static String daysAgo(int days) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
    }

    @Test
    public void pearlOfTheDayShowsOnceADayLearnMoreOpensItsTopicAndTheDrawerShowsItOnDemand() throws IOException {
        serveTodaysPearl();
        launch();
        assertTrue(shows(PEARL));
        tap(R.string.learn_more);
        assertTrue(shown() instanceof TopicsFragment);
        // Learn More hands the pearl's Id to TopicsFragment as its topicId argument.
        assertEquals("xinxue/xingeng", shown().getArguments().getString("topicId"));

        // A second launch on the same day must not show the pearl again, but the drawer item still
        // shows it.
        launch();
        assertFalse("once a day", shows(PEARL));
        drawer(R.id.nav_pearl);
        assertTrue(shows(PEARL));
    }

    @Test
    public void pearlSwitchIsOnByDefaultAndNoNeverTurnsThePearlOff() throws IOException {
        serveTodaysPearl();
        launch();
        tap(R.string.close);
        drawer(R.id.nav_contentSettings);
        Switch pearlSwitch = (Switch) app.find("switch_pearl_setting");
        assertTrue(pearlSwitch.isChecked());

        pearlSwitch.performClick(); // app.tap would toggle it twice
        app.settle();
        // Turning the switch off first asks for confirmation; Yes keeps the switch on and the
        // stored flag true.
        assertTrue(shows(R.string.pearl_of_the_day_settings));
        tap(R.string.yes);
        assertTrue(pearlSwitch.isChecked());
        assertTrue(store.getBoolean("show_pearl_of_the_day"));

        pearlSwitch.performClick();
        app.settle();
        // No Never turns the switch off, and the pearl then stays hidden even after the last-shown
        // day is cleared.
        tap(R.string.no_never);
        assertFalse(pearlSwitch.isChecked());
        store.setString("last_shown_pearl_day", ""); // the next day
        launch();
        assertFalse(shows(PEARL));
    }

    @Test
    public void ratePromptFollowsTheOpensAndDaysAndEachButtonDoesItsPart() {
        store.setString("app_cancel", "isSecondTime"); // no sync reminder in the way
        // Nine stored opens make this launch the tenth, and an open date fifteen days back is past
        // the fourteen the assertion names.
        store.setInt("app_open_count", 9);
        store.setString("app_open_date", daysAgo(15));
        launch();
        assertTrue("10th open, 14 days on", shows(R.string.title_rate_the_app));
        tap(R.string.action_later);
        // Later sets the flag to 1 and dilog_open_count to 2; twenty-eight days after that is
        // still too soon for the prompt.
        assertEquals(1, store.getInt("rate_the_app_flag"));
        assertEquals(2, store.getInt("dilog_open_count"));
        store.setString("app_open_date", daysAgo(28));
        launch();
        assertFalse("later waits 29 days", shows(R.string.title_rate_the_app));

        // Thirty days brings the prompt back; Dismiss sets the flag to 2, which then needs a gap
        // of over a year, hence 367 days.
        store.setString("app_open_date", daysAgo(30));
        launch();
        tap(R.string.action_dismiss);
        assertEquals(2, store.getInt("rate_the_app_flag"));
        store.setString("app_open_date", daysAgo(367));
        launch();
        tap(R.string.action_now);
        // Now then No Thanks sets the flag to 1 and the count to 4; after three showings a
        // thirty-day gap no longer brings the prompt.
        tap(R.string.noThanks);
        assertEquals(1, store.getInt("rate_the_app_flag"));
        assertEquals(4, store.getInt("dilog_open_count"));
        store.setString("app_open_date", daysAgo(30));
        launch();
        assertFalse("at most three showings", shows(R.string.title_rate_the_app));

        // Installed from a known store: Yes opens the app's page in that store.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Naming the store as installer and giving the market intent a resolving activity makes
        // Yes open the store page instead of some other route.
        pm.setInstallerPackageName(pkg, "com.android.vending");
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "StoreDetails";
        storeApp.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        storeApp.activityInfo.applicationInfo.packageName = "com.android.vending";
        shadowOf(pm).addResolveInfoForIntent(market, storeApp);
        // Resetting the count lets the prompt show again for this last check.
        store.setInt("dilog_open_count", 0);
        launch();
        tap(R.string.action_now);
        tap(R.string.yes);
        // The intent that Yes sends out of the app is the last one AppDriver recorded.
        Intent opened = app.outsideIntents.get(app.outsideIntents.size() - 1);
        assertEquals(market.getData(), opened.getData());
        assertEquals("com.android.vending", opened.getComponent().getPackageName());
        assertEquals(4, store.getInt("dilog_open_count"));
    }

    @Test
    public void syncReminderComesForOldContentAgainAWeekAfterOneCancelAndProceedOpensSyncNow() {
        // On a fresh install the sync reminder shows at once; Proceed opens SyncNowFragment and
        // sets dilog_open_count to 2.
        launch();
        assertTrue(shows(R.string.syncnow_popup_dialog));
        tap(R.string.proceed);
        assertTrue(shown() instanceof SyncNowFragment);
        assertEquals(2, store.getInt("dilog_open_count"));

        launch();
        // The first Cancel stores isFirstTime and today's date, which holds the reminder back on a
        // launch the same day.
        tap(R.string.cancel);
        assertEquals("isFirstTime", store.getString("app_cancel"));
        assertEquals(daysAgo(0), store.getString("app_cancel_date"));
        launch();
        assertFalse(shows(R.string.syncnow_popup_dialog));
        // Eight days after that first Cancel the reminder returns; a second Cancel stores
        // isSecondTime, and the launch after that shows no reminder.
        store.setString("app_cancel_date", daysAgo(8));
        launch();
        tap(R.string.cancel);
        assertEquals("isSecondTime", store.getString("app_cancel"));
        launch();
        assertFalse(shows(R.string.syncnow_popup_dialog));
    }
}
