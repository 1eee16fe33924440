/*
 * Robolectric tests of the content settings screen. Each test launches through AppDriver, waits
 * until Home is in front, cancels the sync prompt when it appears, and opens settings from the
 * navigation drawer. They check that dark mode is stored in StorageUtil and applied again by the
 * application's onCreate. They check that the text size is stored, written into two Appdetail.js
 * scripts and applied to views. They check that images can be downloaded to the device and
 * switched back online, with that choice reported to the content server.
 */
package com.mivonia.professionalChinese.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.utils.StorageUtil;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import contentserver.ContentServer;
import host.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private final AppDriver app = new AppDriver();
    /**
     * Both fields are built from the Robolectric application. content is the VERSION2 folder under
     * the files directory, where the downloaded images and scripts are checked.
     */
    private final StorageUtil store = StorageUtil.getInstance(RuntimeEnvironment.getApplication());
    private final File content = new File(RuntimeEnvironment.getApplication().getFilesDir(),
            com.mivonia.professionalChinese.config.Configuration.VERSION2);
    /**
     * Kept so the image test can read back the option the app sent for its device id.
     */
    private ContentServer server;

    @Before
    public void startServer() {
        server = AppDriver.server(0);
    }

    /** Waits out a download: its unpacking thread may outlast one settle. */
    private Activity home() {
        // Settles up to 40 times and stops as soon as Home is in front. If Home never appears, it
        // returns whatever activity is current, and the caller's later checks then fail.
        for (int i = 0; i < 40 && !(app.current() instanceof HomeActivity); i++) {
            app.settle();
        }
        return app.current();
    }

    private Activity launchToSettings() {
        app.launch();
        home();
        // The sync prompt is cancelled only when its text is actually on screen, because it does
        // not always appear.
        if (shows(R.string.syncnow_popup_dialog)) {
            app.tap(app.current().getString(R.string.cancel));
        }
        openSettings();
        return app.current();
    }

    private void openSettings() {
        NavigationView nav = app.current().findViewById(R.id.nav_view3);
        // performIdentifierAction runs the drawer item's handler without opening the drawer. The
        // assertion after it confirms that the settings fragment took the container.
        nav.getMenu().performIdentifierAction(R.id.nav_contentSettings, 0);
        app.settle();
        assertTrue(((FragmentActivity) app.current()).getSupportFragmentManager()
                .findFragmentById(R.id.container_fragment) instanceof SettingFragment);
    }

    private boolean shows(int text) {
        // Looks for the string resource's text anywhere in the full screen text, as a substring.
        return app.screenText().contains(app.current().getString(text));
    }

    @Test
    public void darkModeSwitchesTheNightModeIsStoredAndIsAppliedWhenTheAppStartsAgain() {
        launchToSettings();
        app.find("switch_darkmode_setting").performClick(); // app.tap would toggle it twice
        app.settle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The choice is stored under "dark_mode", which is what the second onCreate reads back.
        assertTrue(store.getBoolean("dark_mode"));

        // A new process starts with the delegate's default; the application applies the stored choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        launchToSettings();
        // After the second launch, the switch shows the stored state.
        assertTrue(((Switch) app.find("switch_darkmode_setting")).isChecked());
    }

    @Test
    public void textSizeIsStoredWrittenToBothScriptsAndResizesTheScreenAndTheDrawer() throws IOException {
        Activity home = launchToSettings();
        app.tap("image_large");

        // The expected size is the font_large dimension in pixels, truncated to int, minus 1. For
        // example, a 20.0 px dimension gives 19. The stored font_size, the text size of
        // setting_dm_T and the drawer title span must all equal this value.
        int large = (int) home.getResources().getDimension(R.dimen.font_large) - 1;
        assertEquals(large, store.getInt("font_size"));
        // Two Appdetail.js copies are checked: one under appdetail in the files directory and one
        // under the content folder's customscript.
        for (File js : new File[]{new File(ProfessionalApplication.getFilesDirectory(), "appdetail/Appdetail.js"),
                new File(content, "customscript/Appdetail.js")}) {
            assertTrue(FileUtils.readFileToString(js, StandardCharsets.UTF_8).contains("var FontSize = \"Large\""));
        }
        assertEquals(large, ((TextView) app.find("setting_dm_T")).getTextSize(), 0.01);
        Spanned title = (Spanned) ((NavigationView) home.findViewById(R.id.nav_view3)).getMenu().findItem(R.id.nav_home).getTitle();
        // Only the first AbsoluteSizeSpan on the Home menu title is checked.
        assertEquals(large, title.getSpans(0, title.length(), AbsoluteSizeSpan.class)[0].getSize());
    }

    @Test
    public void imagesComeToTheDeviceThroughTheDownloadAndGoOnlineAgainTellingTheServer() {
        // Setting ANDROID_ID to "device-12" lets the server's record be looked up by that id at
        // the end of the test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-12");
        // The image is expected under the content folder at the server's IMAGES path. It must be
        // absent before the download and present after it.
        File image = new File(content, ContentServer.IMAGES + "xinzang.png");
        launchToSettings();
        assertFalse(image.exists());
        app.tap("set_image_download");
        // The info dialog has to appear before Proceed starts the download.
        assertTrue(shows(R.string.image_on_device_info_txt));
        app.tap(app.current().getString(R.string.proceed));
        home();
        assertTrue(image.exists());
        assertTrue(shows(R.string.dialog_image_offline));
        app.tap(app.current().getString(R.string.ok));

        openSettings();
        // Tapping the same setting a second time goes back online. The local image is deleted,
        // "ImagesOnline" is stored under ImageDefault, "Min" reaches the server for this device,
        // and a toast confirms the change.
        app.tap("set_image_download");
        assertTrue(shows(R.string.image_online_Info_txt));
        app.tap(app.current().getString(R.string.proceed));
        assertFalse(image.exists());
        assertEquals("ImagesOnline", store.getString("ImageDefault"));
        assertEquals("Min", server.userOption("device-12"));
        assertEquals(app.current().getString(R.string.images_online_status_text), ShadowToast.getTextOfLatestToast());
    }
}
