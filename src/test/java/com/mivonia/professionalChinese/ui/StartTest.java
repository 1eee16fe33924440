/*
 * Covers the app's start paths against a local content server that AppDriver.server starts before
 * each test. The paths are: a first launch that downloads content, a later launch with no server,
 * a QR deep link, failed and offline first launches, the navigation drawer and the app shortcuts.
 * AppDriver returns the activity in front once work settles. The tests then inspect the fragment
 * in the shared container, files under the content version folder, the search index and
 * StorageUtil values.
 */
package com.mivonia.professionalChinese.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.constants.Constants;
import com.mivonia.professionalChinese.db.DbHelper;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.about.FAQFragment;
import com.mivonia.professionalChinese.ui.calculator.CalculatorsFragment;
import com.mivonia.professionalChinese.ui.favorites.FavoritesFragment;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.home.HomeFragment;
import com.mivonia.professionalChinese.ui.medicaltopics.SectionFragment;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.ui.resources.ResourceFragment;
import com.mivonia.professionalChinese.ui.search.SearchActivity;
import com.mivonia.professionalChinese.ui.setting.SettingFragment;
import com.mivonia.professionalChinese.ui.video.DownloadedVideo;
import com.mivonia.professionalChinese.ui.video.VideoFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import host.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void startServer() {
        // Port 0 lets the sample server take any free port for this test.
        AppDriver.server(0);
    }

    /**
     * Static so that any activity, including ones that app.start returns, can be inspected. It
     * gives whatever fragment fills container_fragment, or null when none does.
     */
    static Fragment shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    @Test
    public void firstStartDownloadsTheContentAndShowsHome() {
        Activity home = app.launch();

        assertTrue(home instanceof HomeActivity);
        assertTrue(shown(home) instanceof HomeFragment);
        File content = new File(ProfessionalApplication.getFilesDirectory(), Configuration.VERSION2);
        assertTrue(new File(content, "Json/Sections.json").exists());
        // The first download leaves images online, so the images folder does not exist yet and
        // ImageDefault reads ImagesOnline.
        assertFalse("images stay online at first", new File(content, "~/media/manual/professional/images").exists());
        // The downloaded content is loaded into the search index, so a topic title already finds
        // rows.
        assertFalse(new DbHelper(home).getSearchedData("心力衰竭").isEmpty());
        StorageUtil store = StorageUtil.getInstance(home);
        // LastUpdatedDate is the sample content's date as eight digits: year, month, day.
        assertEquals("20240603", store.getString("LastUpdatedDate"));
        assertEquals("ImagesOnline", store.getString("ImageDefault"));
        assertTrue(app.screenText().contains(home.getString(R.string.medical_topics)));
    }

    @Test
    public void secondStartGoesStraightToHomeWithoutTheServer() {
        app.launch();
        // Port 1 on loopback refuses connections, so reaching home again shows that the second
        // launch used the stored content without contacting the server.
        Configuration.BASE_URL = "http://127.0.0.1:1/";

        Activity again = app.launch();

        assertTrue(again instanceof HomeActivity);
        assertTrue(shown(again) instanceof HomeFragment);
    }

    @Test
    public void aQrCodeLinkOpensItsTopicOnceHomeIsShown() {
        // The link targets DownloadActivity with the deep link host. The topic ID expected below
        // is the path after the language segment.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.DEEPLINK_HOST_URL + "/zh-cn/xinxue/kuoxin"),
                RuntimeEnvironment.getApplication(), DownloadActivity.class);

        Activity home = app.launch(link);

        assertTrue(shown(home) instanceof TopicsFragment);
        assertEquals("xinxue/kuoxin", shown(home).getArguments().getString("topicId"));
        // The stored link is reset to an empty string once it has been used.
        assertEquals("", StorageUtil.getInstance(home).getString(Constants.QR_CODE_DEEPLINK_URL));
    }

    @Test
    public void aFailedDownloadIsReportedAndOfflineSaysSo() {
        // With the server unreachable on a first start, DownloadActivity stays in front with its
        // generic error text.
        Configuration.BASE_URL = "http://127.0.0.1:1/";
        Activity failed = app.launch();
        assertTrue(failed instanceof DownloadActivity);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.mErrorPage).getVisibility());
        assertEquals(failed.getString(R.string.weCantProcessRequest), ((TextView) failed.findViewById(R.id.errtextview2)).getText().toString());

        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, the same screen reports no connection instead of the generic error.
        Activity offline = app.launch();
        assertEquals(offline.getString(R.string.not_connected), ((TextView) offline.findViewById(R.id.errtextview2)).getText().toString());
        app.tap("button2");
        // With no content on the device, closing the error page finishes the activity.
        assertTrue("without content, close ends the app", offline.isFinishing());
    }

    @Test
    public void eachDrawerItemShowsItsScreenAndTheHeaderReturnsHome() {
        Activity home = app.launch();
        // The drawer item is picked by its label. Back then returns to home instead of leaving the
        // app.
        app.tap("drawer");
        app.tap("医学主题");
        app.tap("back");
        assertTrue("back after a pick in the drawer", shown(home) instanceof HomeFragment);
        NavigationView nav = home.findViewById(R.id.nav_view3);
        // LinkedHashMap keeps the listed order, so the items are visited in sequence and the last
        // one, nav_home, brings home back.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_med_topics, SectionFragment.class);
        screens.put(R.id.nav_videos, VideoFragment.class);
        screens.put(R.id.nav_calculators, CalculatorsFragment.class);
        screens.put(R.id.nav_resources, ResourceFragment.class);
        screens.put(R.id.nav_favorites, FavoritesFragment.class);
        screens.put(R.id.nav_downloadedVideos, DownloadedVideo.class);
        screens.put(R.id.nav_about, AboutHomeFragment.class);
        screens.put(R.id.nav_aboutFAQ, FAQFragment.class);
        screens.put(R.id.nav_sync, SyncNowFragment.class);
        screens.put(R.id.contactus, ContactUsFragment.class);
        screens.put(R.id.nav_contentSettings, SettingFragment.class);
        screens.put(R.id.nav_home, HomeFragment.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            nav.getMenu().performIdentifierAction(screen.getKey(), 0);
            app.settle();
            assertEquals(screen.getValue(), shown(home).getClass());
        }
        // The test moves away from home first, so the header click's return to home can be
        // observed.
        nav.getMenu().performIdentifierAction(R.id.nav_resources, 0);
        app.settle();
        nav.getHeaderView(0).findViewById(R.id.headerRL).performClick();
        app.settle();
        assertTrue(shown(home) instanceof HomeFragment);
    }

    @Test
    public void theAppShortcutsOpenTopicsFavouritesAndSearch() {
        Activity home = app.launch();
        Map<String, Class<?>> opened = new LinkedHashMap<>();
        // The app registers these dynamic shortcuts at launch, and each shortcut's intent is
        // started anew through AppDriver.start.
        for (ShortcutInfo shortcut : home.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            Intent intent = shortcut.getIntent();
            Activity activity = app.start(intent);
            // Search opens its own activity, which has no container fragment, so it is recorded by
            // activity class and the others by their fragment.
            opened.put(shortcut.getId(), activity instanceof SearchActivity ? SearchActivity.class : shown(activity).getClass());
        }
        assertEquals(SectionFragment.class, opened.get("medical_fragment_shortcut"));
        assertEquals(FavoritesFragment.class, opened.get("favorites_fragment_shortcut"));
        assertEquals(SearchActivity.class, opened.get("dynamic_shortcut_id_2"));
    }
}
