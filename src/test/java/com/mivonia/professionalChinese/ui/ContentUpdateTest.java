/*
 * Drives the app end to end against a local content server whose data each test copies to a
 * temporary folder, so the test can edit the server files mid-run. A typical test launches, waits
 * for home, dismisses the sync reminder, then edits the section JSON date and, optionally, the
 * content and app versions in server.json. It then checks what Sync now, the home status card and
 * the download screen do. The tests share state through Configuration's static URLs, the shadowed
 * ConnectivityManager and the StorageUtil keys they read back after each flow.
 */
package com.mivonia.professionalChinese.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.home.HomeFragment;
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

import contentserver.ContentServer;
import host.AppDriver;

/** Sync now and the home status card, against a copy of the server data that a test updates. */
@RunWith(RobolectricTestRunner.class)
public class ContentUpdateTest {

    /**
     * Each test gets a fresh temporary folder, so edits to the copy never reach ContentServer.DATA
     * or later tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final AppDriver app = new AppDriver();
    /**
     * Both fields are read at construction, before any test nulls the active network. That lets a
     * test restore the original network later.
     */
    private final ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();
    private File data;
    private ContentServer server;

    @Before
    public void startServer() throws IOException {
        data = temp.newFolder("server");
        FileUtils.copyDirectory(ContentServer.DATA, data);
        // Port 0 lets the server take any free port, and the base URL is read back from it.
        server = ContentServer.start(data, 0);
        // These are static settings that outlive a test, so every setUp points them at the newly
        // started server.
        Configuration.BASE_URL = server.getBaseUrl();
        Configuration.NEWS_DETAILS = server.getBaseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app on the copy, then the server gets content of 2024-09-01 in a new content version. */
    private void launchThenServerUpdates(boolean newerApp) throws IOException {
        app.launch();
        home();
        // The reminder is dismissed before any edit, so only later syncs can see the changed
        // server data.
        app.tap("取消"); // the sync reminder of the old sample date
        edit("content/Json/xinxue.json", "2024-05-20T00:00:00", "2024-09-01T00:00:00");
        // Raising the content version from 2 to 3 makes the server offer a new content version,
        // not just newer content.
        edit("server.json", "\"ContentVersion\": \"2\"", "\"ContentVersion\": \"3\"");
        if (newerApp) {
            // Only when newerApp is set does the server advertise a higher app version, which the
            // home card shows as an app update row.
            edit("server.json", "1.0.0", "1.0.1");
        }
    }

    /** Waits out a download: its unpacking thread may outlast one settle. */
    private Activity home() {
        // Settles up to 40 times and stops as soon as HomeActivity is in front. If the limit runs
        // out, it still returns whatever activity is current, so callers assert its type.
        for (int i = 0; i < 40 && !(app.current() instanceof HomeActivity); i++) {
            app.settle();
        }
        return app.current();
    }

    private void edit(String file, String from, String to) throws IOException {
        File f = new File(data, file);
        String text = FileUtils.readFileToString(f, StandardCharsets.UTF_8);
        // The replaced text must be present, so a change in the sample data fails here instead of
        // leaving the file unedited.
        assertTrue(text.contains(from));
        FileUtils.writeStringToFile(f, text.replace(from, to), StandardCharsets.UTF_8);
    }

    private void drawer(int item) {
        NavigationView nav = app.current().findViewById(R.id.nav_view3);
        // The drawer's menu handler runs as a tap would, and settle lets the fragment transaction
        // complete before anything is inspected.
        nav.getMenu().performIdentifierAction(item, 0);
        app.settle();
    }

    private Fragment shown() {
        return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    private boolean shows(int text) {
        // The check compares against the resolved resource string, so it follows whatever the
        // app's string resources say.
        return app.screenText().contains(app.current().getString(text));
    }

    private String deviceSection() throws IOException {
        // Reads the device's downloaded copy of the section file; seeing the edited timestamp
        // there proves the download replaced it.
        File content = new File(ProfessionalApplication.getFilesDirectory(), Configuration.VERSION2);
        return FileUtils.readFileToString(new File(content, "Json/xinxue.json"), StandardCharsets.UTF_8);
    }

    @Test
    public void syncNowOffersTheNewerContentLaterReturnsAndProceedDownloadsIt() throws IOException {
        launchThenServerUpdates(false);

        drawer(R.id.nav_sync);
        assertTrue(shown() instanceof SyncNowFragment);
        // The last-updated line still shows the date of the first download, in month/day/year
        // form.
        assertTrue(app.screenText().contains(app.current().getString(R.string.last_updated_on) + "06/03/2024"));
        assertTrue(shows(R.string.content_updated_sync_now));
        // Later returns to home without downloading, so the next Sync now offers the same update
        // again.
        app.tap("txtLater");
        assertTrue(shown() instanceof HomeFragment);

        drawer(R.id.nav_sync);
        app.tap("txtProceed");
        assertTrue(home() instanceof HomeActivity);
        // LastUpdatedDate takes the new content date as eight digits: year, month, day.
        assertEquals("20240901", StorageUtil.getInstance(app.current()).getString("LastUpdatedDate"));
        assertTrue(deviceSection().contains("2024-09-01T00:00:00"));
    }

    @Test
    public void syncNowProceedAlsoDownloadsNewerContentOfTheSameVersion() throws IOException {
        app.launch();
        home();
        app.tap("取消");
        edit("content/Json/xinxue.json", "2024-05-20T00:00:00", "2024-09-01T00:00:00");

        drawer(R.id.nav_sync);
        assertTrue(shows(R.string.content_updated_sync_now));
        app.tap("txtProceed");
        assertTrue(home() instanceof HomeActivity);
        assertEquals("20240901", StorageUtil.getInstance(app.current()).getString("LastUpdatedDate"));
        assertTrue(deviceSection().contains("2024-09-01T00:00:00"));
    }

    @Test
    public void syncNowSaysUpToDateAndOfflineShowsTheErrorPage() {
        app.launch();
        home();
        // With no app version stored yet, the home card shows the online app status text.
        assertTrue("no app version stored yet", shows(R.string.online_app_status));
        drawer(R.id.nav_sync);
        assertTrue(shows(R.string.your_contents_are_up_to_date));
        // When the content is up to date, Proceed is hidden rather than disabled.
        assertEquals(View.GONE, app.find("txtProceed").getVisibility());

        // A null active network makes the app treat the device as offline, so Sync now shows its
        // error page instead of the check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        drawer(R.id.nav_sync);
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.mErrorPage).getVisibility());
        assertTrue(shows(R.string.not_connected));
    }

    @Test
    public void homeCardShowsNewContentAndAppRowsAndTheContentRowGoesAfterTheUpdate() throws IOException {
        launchThenServerUpdates(true);
        drawer(R.id.nav_home); // asks the server
        drawer(R.id.nav_home); // shows what it stored
        assertTrue(shows(R.string.new_content_available));
        assertTrue(shows(R.string.app_update_available));

        app.tap("app_update_txt");
        // Proceed on the app update prompt leaves the app. AppDriver records the intent in
        // outsideIntents, and the last entry is the store link.
        app.tap(app.current().getString(R.string.proceed));
        Intent store = app.outsideIntents.get(app.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Configuration.appstoreURL, store.getDataString());

        app.tap("sync_update_txt");
        assertTrue(shown() instanceof SyncNowFragment);
        app.tap("txtProceed");
        home();
        assertTrue(shown() instanceof HomeFragment);
        // After the content download, the content row is gone. The app row stays because a content
        // download does not change the app version.
        assertFalse(shows(R.string.new_content_available));
        assertTrue(shows(R.string.app_update_available));
    }

    @Test
    public void anUpdateThatCouldNotDownloadWaitsInTheUpgradeRowWhichStartsIt() throws IOException {
        launchThenServerUpdates(false);
        drawer(R.id.nav_sync);
        // The network goes only after Sync now has shown the update, so Proceed opens the download
        // screen, which then cannot download.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.tap("txtProceed");
        assertTrue(app.current() instanceof DownloadActivity);
        // button2 closes the download screen. Because content is already present, it returns to
        // home, where the postponed update waits in its own row.
        app.tap("button2");
        assertTrue(shown() instanceof HomeFragment);
        assertTrue(shows(R.string.content_update_available));

        // With the network restored, a tap on that row starts the download that failed earlier.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.tap("content_update_txt");
        home();
        assertTrue(shown() instanceof HomeFragment);
        // UpdateLater is cleared once the waiting update has completed.
        assertFalse(StorageUtil.getInstance(app.current()).getBoolean("UpdateLater"));
        assertFalse(shows(R.string.content_update_available));
        assertTrue(deviceSection().contains("2024-09-01T00:00:00"));
    }
}
