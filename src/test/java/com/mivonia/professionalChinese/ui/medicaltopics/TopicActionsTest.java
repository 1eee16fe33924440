/*
 * Robolectric tests for the buttons on a topic page: favourite, share, QR code, print, read aloud,
 * and the text size picked in settings. Each test launches the app, opens 心力衰竭 by tapping the Home
 * tile and three list rows, and then checks both the screen and the StorageUtil keys the actions
 * write. followLink acts out a link in the shown page by calling the WebView's client directly, so
 * the later actions work on the page last followed. Intents that leave the app are read from
 * AppDriver's outsideIntents; printing is caught by the PrintSpy shadow and speech by
 * Robolectric's ShadowTextToSpeech.
 */
package com.mivonia.professionalChinese.ui.medicaltopics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import host.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class TopicActionsTest {

    /**
     * Shared and QR links are expected to start with this prefix, followed by the page name
     * without ".html".
     */
    private static final String LINK = "https://www.medguide-cn.example/professional/xinxue/";
    private final AppDriver app = new AppDriver();
    private Activity home;
    /**
     * Null until launch runs, so each test calls launch before using it.
     */
    private StorageUtil store;

    @Before
    public void startServer() {
        AppDriver.server(0);
    }

    private void launch() {
        home = app.launch();
        store = StorageUtil.getInstance(home);
    }

    /** Home tile → 心血管疾病 → 心力衰竭与心肌病 → 心力衰竭, as a user opens a topic. */
    private TopicsFragment openTopic() {
        app.tap("mTvCmTopics");
        row("心血管疾病");
        row("心力衰竭与心肌病");
        row("心力衰竭");
        // The cast fails if the container holds anything other than a TopicsFragment.
        return (TopicsFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /** Taps a list row as its AdapterView would (the row's text view is not clickable itself). */
    private void row(String text) {
        View view = app.find(text);
        // The text must sit inside an AdapterView; otherwise the climb leaves the view tree and
        // the cast fails.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        app.settle();
    }

    /** Follows a link of the shown page to another topic, as the WebView would. */
    private void followLink(String topicFile) {
        WebView page = home.findViewById(R.id.subtopic);
        File content = new File(ProfessionalApplication.getFilesDirectory(), Configuration.VERSION2);
        String url = "file://" + new File(content, topicFile);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        // Calling onPageFinished after the override is what makes the app take the followed page
        // as the one shown.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        app.settle();
    }

    private int icon(String id) {
        // Compares the drawable resource an icon was made from, not the pixels it draws.
        return shadowOf(((ImageView) app.find(id)).getDrawable()).getCreatedFromResId();
    }

    private Intent shared() {
        Intent chooser = app.outsideIntents.get(app.outsideIntents.size() - 1);
        // The last outgoing intent must be a chooser; the intent it wraps is returned for
        // checking.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void favouriteTogglesTheTopicInTheFourListsAndRemovalClearsItsHomeSlotAndShortcut() {
        launch();
        Favorite1Items slot = new Favorite1Items();
        slot.setName("心力衰竭");
        // A Home slot holding this topic, plus three parallel shortcut lists with the topic at
        // index 1 and a pinned count of 2, let the removal below be checked.
        store.putObject("Favorite2", slot);
        store.putListString("medicalTopicName_shortcuts", Arrays.asList("扩张型心肌病", "心力衰竭", "发热"));
        store.putListString("medicalTopicUrl_shortcuts", Arrays.asList("u1", "u2", "u3"));
        store.putListString("medicalSectionName_shortcuts", Arrays.asList("s1", "s2", "s3"));
        store.putListString("medicalChapterName_shortcuts", Arrays.asList("c1", "c2", "c3"));
        store.setInt("pinnedCount", 2);
        openTopic();
        assertEquals(R.drawable.bm_favorite_inactive, icon("mIvBmbFavorite"));

        app.tap("mIvBmbFavorite");
        // Adding the favourite appends one entry to each of four parallel lists: name, page path,
        // section and chapter.
        assertEquals(Arrays.asList("心力衰竭"), store.getListString("medicalTopicName_fav"));
        File page = new File(ProfessionalApplication.getFilesDirectory(), Configuration.VERSION2 + "/xinxue/xinshuai.html");
        assertEquals(Arrays.asList(page.getAbsolutePath()), store.getListString("medicalTopicUrl_fav"));
        assertEquals(Arrays.asList("心血管疾病"), store.getListString("medicalSectionName_fav"));
        assertEquals(Arrays.asList("心力衰竭与心肌病"), store.getListString("medicalChapterName_fav"));
        assertEquals(R.drawable.favoriteactive, icon("mIvBmbFavorite"));

        app.tap("mIvBmbFavorite");
        // Removing it empties the favourite lists, clears the slot's name, drops index 1 from the
        // shortcut lists and lowers pinnedCount from 2 to 1.
        assertTrue(store.getListString("medicalTopicName_fav").isEmpty());
        assertTrue(store.getListString("medicalTopicUrl_fav").isEmpty());
        assertNull(((Favorite1Items) store.getObject("Favorite2", Favorite1Items.class)).getName());
        assertEquals(Arrays.asList("扩张型心肌病", "发热"), store.getListString("medicalTopicName_shortcuts"));
        assertEquals(Arrays.asList("u1", "u3"), store.getListString("medicalTopicUrl_shortcuts"));
        assertEquals(1, store.getInt("pinnedCount"));
        assertEquals(R.drawable.bm_favorite_inactive, icon("mIvBmbFavorite"));

        followLink("xinxue/kuoxin.html");         // the favourite keeps the page now shown
        app.tap("mIvBmbFavorite");
        File linked = new File(page.getParentFile(), "kuoxin.html");
        assertEquals(Arrays.asList(linked.getAbsolutePath()), store.getListString("medicalTopicUrl_fav"));
    }

    @Test
    public void shareSendsTheTitleAndTheLinkOfThePageShownAfterALink() {
        launch();
        openTopic();
        followLink("xinxue/kuoxin.html");
        app.tap("mIvBmbShare");
        Intent send = shared();
        assertEquals("text/plain", send.getType());
        assertEquals("来自医学指南应用程序", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the title of the page shown after the link and its section, and
        // ends with LINK plus that page name.
        assertTrue(text, text.startsWith("扩张型心肌病 - 心血管疾病"));
        assertTrue(text, text.endsWith(" " + LINK + "kuoxin"));

        // With "UpdateLater" set, the link keeps the whole stored path on the other host.
        store.setBoolean("UpdateLater", true);
        followLink("xinxue/xinshuai.html");
        app.tap("mIvBmbShare");
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://www.medguide.example/zh-cn/xinxue/xinshuai"));
    }

    @Test
    public void qrCodeShowsTheTopicLinkAndSharesItsImageThroughTheFileProvider() throws Exception {
        launch();
        openTopic();
        app.tap("mIvLcQRCode");
        // The QR link adds the topic title as a query parameter.
        String link = LINK + "xinshuai?query=心力衰竭";
        assertEquals("心力衰竭", ((TextView) app.find("qr_title_text")).getText().toString());
        assertEquals(link, ((TextView) app.find("qr_url_text")).getText().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) app.find("qr_image")).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The pixels are read back with ZXing to prove the image encodes the link, not only the
        // text shown under it.
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals(link, new QRCodeReader().decode(scanned).getText());

        app.tap("share_icon");
        // Sharing first writes the image to images/qr_code.png in the cache and offers it as a
        // content URI under the provider's authority, with read permission granted.
        assertTrue(new File(home.getCacheDir(), "images/qr_code.png").length() > 0);
        Intent send = shared();
        assertEquals("image/png", send.getType());
        assertEquals(Uri.parse("content://com.mivonia.professionalChinese.provider/images/qr_code.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Once the dialog closes, app.find no longer finds the image view and returns null.
        assertNull("the dialog closes", app.find("qr_image"));
    }

    /** Records what the app hands to the print manager. */
    @Implements(PrintManager.class)
    public static class PrintSpy {
        static String job;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            job = name;
            // The app gets no PrintJob back from this shadow.
            return null;
        }
    }

    @Test
    @Config(shadows = PrintSpy.class)
    public void printHandsThePageToThePrintManagerUnlessUpdateLaterIsSet() {
        PrintSpy.job = null;
        launch();
        View progress = openTopic().getView().findViewById(R.id.pBarLayout);
        app.tap("mIvPrint");
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The progress bar shows on the tap and is gone once three seconds of clock have run, by
        // which point the named job has been handed over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(home.getString(R.string.app_name) + " Document", PrintSpy.job);

        PrintSpy.job = null;
        // With UpdateLater set nothing is printed, and a toast shows print_message instead.
        store.setBoolean("UpdateLater", true);
        app.tap("mIvPrint");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(PrintSpy.job);
        assertEquals(home.getString(R.string.print_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readAloudSpeaksThePageTextSentenceBySentence() {
        launch();
        openTopic();
        ShadowTextToSpeech voice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The engine's start is acted out as a success, after which the app has chosen Chinese
        // (zh-CN).
        voice.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("zh-CN", voice.getCurrentLanguage().toLanguageTag());

        app.tap("medicalAudio");
        assertEquals(View.VISIBLE, app.find("audioOverlayLayout").getVisibility());
        String text = ((TextView) app.find("audioText")).getText().toString();
        assertTrue(text, text.contains("心力衰竭是心脏泵血或充盈功能受损") && text.contains("症状和体征")
                && text.contains("按日常活动受限的程度分为四级"));
        // The overlay's text holds the body and headings but not table cells or media captions.
        assertFalse("tables and media captions are left out", text.contains("日常活动不受限") || text.contains("第三心音奔马律"));

        View play = app.find("ivPlay");
        play.performClick();                     // speaks the title
        assertEquals("心力衰竭", voice.getLastSpokenText().trim());
        play.performClick();                     // pause
        assertTrue(voice.isStopped());
        app.find("ivForward").performClick();    // paused: the highlight moves on, nothing is spoken
        // Forward while paused moves the highlight only, so still just the title has been spoken.
        assertEquals(1, voice.getSpokenTextList().size());
        play.performClick();
        assertTrue(voice.getLastSpokenText().trim().startsWith("心力衰竭是心脏泵血"));
        // Rewind while playing goes back to the title and speaks it at once.
        app.find("ivRevind").performClick();     // playing: back to the title
        assertEquals("心力衰竭", voice.getLastSpokenText().trim());
        app.find("ivRestart").performClick();
        assertTrue(voice.isStopped());
        app.tap("ivClose");
        assertEquals(View.GONE, home.findViewById(R.id.audioOverlayLayout).getVisibility());

        app.tap("medicalAudio");
        app.leaveAndReturn();                    // paused at the first sentence, it stays there
        app.tap("ivPlay");                       // each finished sentence starts the next, to the end
        // The first three utterances (title, first sentence, title again) belong to the run above,
        // so this run starts at index 3.
        List<String> spoken = voice.getSpokenTextList().subList(3, voice.getSpokenTextList().size());
        assertEquals("心力衰竭", spoken.get(0).trim());
        assertTrue(String.join("", spoken).contains("常见表现为呼吸困难、乏力和液体潴留"));
        assertTrue(String.join("", spoken).contains("指南原文见外部指南网站"));
        assertEquals("Audio has ended.", ShadowToast.getTextOfLatestToast());
        // One second after the end toast the overlay closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, home.findViewById(R.id.audioOverlayLayout).getVisibility());
    }

    @Test
    public void textSizeChosenInSettingsAppliesToTheTopicPage() {
        launch();
        NavigationView drawer = home.findViewById(R.id.nav_view3);
        drawer.getMenu().performIdentifierAction(R.id.nav_contentSettings, 0);
        app.settle();
        app.tap("image_large");
        drawer.getMenu().performIdentifierAction(R.id.nav_home, 0);
        app.settle();
        openTopic();
        // The stored size is the large dimension in pixels, cut to an int, minus one: 20 px gives
        // 19, and both text views on the page use that size.
        int size = (int) home.getResources().getDimension(R.dimen.font_large) - 1;
        assertEquals(size, store.getInt("font_size"));
        assertEquals(size, ((TextView) home.findViewById(R.id.audioText)).getTextSize(), 0.01);
        assertEquals(size, ((TextView) home.findViewById(R.id.closeTop)).getTextSize(), 0.01);
    }
}
