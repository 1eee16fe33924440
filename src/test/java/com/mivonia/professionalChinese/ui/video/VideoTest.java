/*
 * Robolectric tests of the video list, playback, downloads and deletion. They run at 800dp height
 * so the rows being tested fit on screen. A ShadowMediaPlayer create listener collects every
 * MediaPlayer the app makes, so the tests can check the newest player's source URI, playing state
 * and final state. Rows are found from a video's name text, and the drawable on the row's right
 * tells download from delete. The stored DownloadedVideoList JSON is parsed to check what was
 * recorded. Some tests reassign Configuration.BASE_URL to point requests at a silent socket or at
 * a server built from edited data.
 */
package com.mivonia.professionalChinese.ui.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.utils.StorageUtil;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import contentserver.ContentServer;
import host.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class VideoTest {

    /**
     * These names are visible row text, used both for tapping and for finding rows. Downloaded
     * files take the short form in brackets, such as ECG.mp4.
     */
    private static final String ECG = "心电图（ECG）导联放置";
    private static final String LP = "腰椎穿刺（LP）操作";
    private static final String CR = "心脏康复（CR）运动训练";

    private final AppDriver app = new AppDriver();
    /**
     * Holds players in the order they were created, so the last entry is the newest.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    private ContentServer server;

    @Before
    public void startServer() {
        server = AppDriver.server(0);
        // The listener is registered before each test, so every test instance collects only its
        // own players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private Activity openFromDrawer(int item) {
        Activity home = app.launch();
        // Taps 取消 on the launched Home before the drawer action is run.
        app.tap("取消");
        NavigationView nav = home.findViewById(R.id.nav_view3);
        nav.getMenu().performIdentifierAction(item, 0);
        app.settle();
        return home;
    }

    /** The videos screen with every group open. */
    private Activity openVideos() {
        Activity home = openFromDrawer(R.id.nav_videos);
        expandAll(home);
        return home;
    }

    private void expandAll(Activity home) {
        ExpandableListView list = home.findViewById(R.id.mIVlListView);
        // Every group is expanded so that each video's row exists for find and row, including
        // videos listed under more than one tag.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            list.expandGroup(i);
        }
        app.settle();
    }

    private View row(String name) {
        // Assumes the name's text view sits directly inside the row that also holds mIvDownload
        // and deleteOption.
        return (View) app.find(name).getParent();
    }

    /** The drawable the row shows at the right of its name: download or delete. */
    private int icon(String name) {
        TextView button = row(name).findViewById(R.id.mIvDownload);
        // Compound drawables come in left, top, right, bottom order, so index 2 is the right-hand
        // icon. The shadow reports the resource it was made from.
        return shadowOf(button.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    /** Downloads one video through the download icon of its row. */
    private void downloadFromRow(String name) throws Exception {
        row(name).findViewById(R.id.mIvDownload).performClick();
        app.settle();
        // 确定 confirms the download dialog.
        app.tap("确定");
    }

    private static File files(String path) {
        return new File(ProfessionalApplication.getFilesDirectory(), path);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The names in the stored DownloadedVideoList, in stored order. */
    private static List<String> downloadedList(Context context) {
        List<String> names = new ArrayList<>();
        // The stored value must be a JSON array of objects that each have a Name. An object
        // without Name fails at get.
        for (JsonElement video : JsonParser.parseString(StorageUtil.getInstance(context).getString("DownloadedVideoList")).getAsJsonArray()) {
            names.add(video.getAsJsonObject().get("Name").getAsString());
        }
        return names;
    }

    private MediaPlayer lastPlayer() {
        // Throws if no player has been created yet.
        return players.get(players.size() - 1);
    }

    @Test
    public void theListGroupsEachVideoUnderEachOfItsTagsAndTheFilterNarrowsIt() {
        Activity home = openVideos();

        // A video appears under each of its tags. CR is listed under both 康复 and 心血管疾病, so it
        // appears twice in the text. The full screen text is the failure message.
        assertTrue(app.screenText(), app.screenText().contains("康复\n" + CR + "\n心血管疾病\n" + ECG + "\n" + CR + "\n感染性疾病\n" + LP + "\n"));
        assertEquals(R.drawable.download_black, icon(ECG));

        app.tap("ivNlFilter");
        // The procedure filter rebuilds the list, so the groups are expanded again before the text
        // is checked.
        app.tap(home.getString(R.string.lbl_video_procedure));
        expandAll(home);
        assertTrue(app.screenText(), app.screenText().contains("感染性疾病\n" + LP + "\n"));
        assertFalse(app.screenText().contains(ECG));
        assertFalse(app.screenText().contains(CR));
    }

    @Test
    public void aVideoPlaysItsSmallestFileWithKeysFromTheServerAndTogglesFavourite() {
        Activity home = openVideos();
        StorageUtil store = StorageUtil.getInstance(home);
        // Emptying both keys forces playback to fetch them first. The values the server returns
        // are checked right after the tap.
        store.setString("videoAccId", "");
        store.setString("videoPolicyKey", "");

        app.tap(ECG);

        assertEquals("6001", store.getString("videoAccId"));
        assertEquals("stand-in-policy-key", store.getString("videoPolicyKey"));
        MediaPlayer player = lastPlayer();
        // The player must be pointed at the server's media URL followed by
        // media/videos/ecg01/sd.mp4.
        assertEquals(Uri.parse(server.getMediaUrl() + "media/videos/ecg01/sd.mp4"), ((ShadowMediaPlayer) Shadow.extract(player)).getSourceUri());
        assertTrue(player.isPlaying());
        app.leaveAndReturn();                    // the user leaves the app and comes back: it plays on
        assertTrue(player.isPlaying());
        String screen = app.screenText();
        assertTrue(screen, screen.contains("演示十二导联心电图电极在胸前和四肢的放置位置.\n医学参考编辑部制作\n"));
        assertTrue(screen, screen.contains("心绞痛\n心血管检查概述\n"));

        // A touch at (1,1) on the video surface brings up the media controller, so its pause
        // button can then be tapped.
        home.findViewById(R.id.videoSurface).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        app.tap("mediacontroller_pause");
        assertFalse(player.isPlaying());

        app.tap("mIvBmbFavorite");
        // Favourites are kept as two parallel lists, names and video ids. The second tap empties
        // them again.
        assertEquals(List.of(ECG), store.getListString("videosTopicName_fav"));
        assertEquals(List.of("ecg01"), store.getListString("videosTopicUrl_fav"));
        app.tap("mIvBmbFavorite");
        assertTrue(store.getListString("videosTopicName_fav").isEmpty());
    }

    @Test
    public void playingRecoversFromStaleKeysAndSaysWhenOffline() throws IOException {
        Activity home = openVideos();
        StorageUtil store = StorageUtil.getInstance(home);
        store.setString("videoAccId", "6001");
        // The stored account id is valid but its key is old. Playing has to replace the key with
        // the server's and still start the player.
        store.setString("videoPolicyKey", "old-key");

        app.tap(ECG);
        assertEquals("stand-in-policy-key", store.getString("videoPolicyKey"));
        assertTrue(lastPlayer().isPlaying());

        app.tap("back");
        store.setString("videoAccId", "");
        store.setString("videoPolicyKey", "");
        // ServerSocket(0) binds any free port. BASE_URL points there, and closing the socket after
        // back makes the pending request fail only once the screen is gone.
        try (ServerSocket silent = new ServerSocket(0)) {        // it takes the key request and answers nothing
            Configuration.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            app.tap(LP);
            app.tap("back");
        }
        app.settle();                            // the request fails once the screen is gone: nothing happens
        // Another server is started for the rest of the test and is not kept.
        AppDriver.server(0);

        // Clearing the active network info makes the device look offline, so tapping LP must show
        // the error page and the not_connected text.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((NavigationView) home.findViewById(R.id.nav_view3)).getMenu().performIdentifierAction(R.id.nav_videos, 0);
        app.settle();
        expandAll(home);
        app.tap(LP);
        assertEquals(View.VISIBLE, home.findViewById(R.id.mErrorPage).getVisibility());
        assertTrue(app.screenText().contains(home.getString(R.string.not_connected)));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void atMostTenVideosCanBeSelectedForOneDownload() throws Exception {
        // The server's data is copied to a temporary folder, and the videos JSON there is replaced
        // with 11 entries under one tag. For example, i=1 writes
        // {"Name":"V1","VideoId":"v1","Tags":"T","ContentType":"Exam"}, and each later entry is
        // preceded by a comma.
        File data = Files.createTempDirectory("videos").toFile();
        FileUtils.copyDirectory(ContentServer.DATA, data);
        StringBuilder videos = new StringBuilder("[");
        for (int i = 1; i <= 11; i++) {
            videos.append(i > 1 ? "," : "").append("{\"Name\":\"V").append(i).append("\",\"VideoId\":\"v").append(i).append("\",\"Tags\":\"T\",\"ContentType\":\"Exam\"}");
        }
        Files.write(new File(data, "content/Json/" + Configuration.VIDEOS + ".json").toPath(), videos.append("]").toString().getBytes(StandardCharsets.UTF_8));
        ContentServer server = ContentServer.start(data, 0);
        // Both URLs point at this server. They are not restored when the test ends.
        Configuration.BASE_URL = server.getBaseUrl();
        Configuration.NEWS_DETAILS = server.getBaseUrl();
        try {
            Activity home = openVideos();
            // A long press on V1 starts the selection and clicks add V2 to V11. That is 11 picks,
            // so the screen must show the limit message and a count of 10.
            row("V1").performLongClick();
            app.settle();
            for (int i = 2; i <= 11; i++) {
                row("V" + i).performClick();
            }
            app.settle();
            assertTrue(app.screenText().contains(home.getString(R.string.exceedTheLimit)));
            assertTrue(app.screenText().contains("10 " + home.getString(R.string.selected)));
        } finally {
            server.stop();
            FileUtils.deleteQuietly(data);
        }
    }

    @Test
    public void aDownloadFromItsRowIsMovedListedAndShownAsDownloaded() throws Exception {
        Activity home = openVideos();

        downloadFromRow(ECG);

        // The video ends up in downloadvideos under its short name, and nothing is left under the
        // external VERSION2/Videos folder. The thumbnail must be non-empty, and videodetail.js
        // must hold exactly the list of downloaded names.
        assertTrue(files("downloadvideos/ECG.mp4").exists());
        assertFalse(new File(ProfessionalApplication.getExternalFileDirectory(), Configuration.VERSION2 + "/Videos").exists());
        assertTrue(files("imagethumbnails/ECG.jpg").length() > 0);
        assertEquals(List.of(ECG), downloadedList(home));
        assertEquals("var downloadedVideos = [\"ECG\"]", read(files(Configuration.VERSION2 + "/customscript/videodetail.js")));
        // The row's icon changes to delete, while the video that was not downloaded keeps the
        // download icon.
        assertEquals(R.drawable.delete, icon(ECG));
        assertEquals(R.drawable.download_black, icon(LP));
    }

    @Test
    public void aLongPressDownloadsTheSelectedVideosTogether() throws Exception {
        Activity home = openVideos();
        StorageUtil store = StorageUtil.getInstance(home);
        store.setString("videoAccId", "");       // the keys are not stored yet: no lookup, try again later
        store.setString("videoPolicyKey", "");
        row(ECG).performLongClick();
        app.find("action_download").performClick();
        app.settle();
        // Without stored keys, the download stops with this exact toast text.
        assertEquals("We could not process your request now.\n Please try again later", ShadowToast.getTextOfLatestToast());
        store.setString("videoAccId", "6001");
        store.setString("videoPolicyKey", "stand-in-policy-key");

        // A new long press starts the selection with ECG, and a click adds LP, giving 2 selected.
        row(ECG).performLongClick();
        row(LP).performClick();
        app.settle();
        assertTrue(app.screenText().contains("2 " + home.getString(R.string.selected)));
        app.find("action_download").performClick();
        app.settle();

        assertTrue(app.screenText().contains(home.getString(R.string.downloadComplete)));
        // The two names are compared as a set because the stored order is not what this test
        // checks.
        assertEquals(Set.of(ECG, LP), new HashSet<>(downloadedList(home)));
        assertTrue(files("downloadvideos/ECG.mp4").exists() && files("downloadvideos/LP.mp4").exists());
        String script = read(files(Configuration.VERSION2 + "/customscript/videodetail.js"));
        assertTrue(script, script.contains("\"ECG\"") && script.contains("\"LP\""));
    }

    @Test
    public void deletingFromTheListRowRemovesTheFilesAndTheStoredEntry() throws Exception {
        Activity home = openVideos();
        downloadFromRow(ECG);

        // The row's same icon now deletes, and yes confirms it. Once the only download is removed,
        // both folders are empty and videodetail.js is removed entirely.
        row(ECG).findViewById(R.id.mIvDownload).performClick();
        app.tap(home.getString(R.string.yes));

        assertEquals(0, files("downloadvideos").list().length);
        assertEquals(0, files("imagethumbnails").list().length);
        assertTrue(downloadedList(home).isEmpty());
        assertFalse(files(Configuration.VERSION2 + "/customscript/videodetail.js").exists());
        assertEquals(R.drawable.download_black, icon(ECG));
    }

    @Test
    public void downloadedVideosListNewestFirstPlayFromTheFileAndDeleteAfterConfirming() throws Exception {
        Activity home = openVideos();
        downloadFromRow(ECG);
        downloadFromRow(LP);
        ((NavigationView) home.findViewById(R.id.nav_view3)).getMenu().performIdentifierAction(R.id.nav_downloadedVideos, 0);
        app.settle();
        // The downloaded list shows the newest download first: LP was downloaded after ECG, so it
        // is listed above it.
        assertTrue(app.screenText(), app.screenText().contains(home.getString(R.string.downloadedVideo) + "\n" + LP + "\n" + ECG + "\n"));

        app.tap(ECG);
        // A downloaded video plays from its local file path, not from the server.
        assertEquals(Uri.parse(files("downloadvideos/ECG.mp4").getAbsolutePath()), ((ShadowMediaPlayer) Shadow.extract(lastPlayer())).getSourceUri());
        assertTrue(lastPlayer().isPlaying());
        // The next steps use list rows, so this tap must bring the downloaded list back.
        app.tap("mIvBmbPrevious");

        row(ECG).findViewById(R.id.deleteOption).performClick();
        // Answering no keeps the file, and answering yes then deletes it.
        app.tap(home.getString(R.string.no));
        assertTrue(files("downloadvideos/ECG.mp4").exists());
        row(ECG).findViewById(R.id.deleteOption).performClick();
        app.tap(home.getString(R.string.yes));

        // Only LP's video and thumbnail are left, and LP is the only stored entry.
        assertArrayEquals(new String[] {"LP.mp4"}, files("downloadvideos").list());
        assertArrayEquals(new String[] {"LP.jpg"}, files("imagethumbnails").list());
        assertEquals(List.of(LP), downloadedList(home));
        assertFalse(app.screenText().contains(ECG));
        assertTrue(app.screenText().contains(LP));
    }

    @Test
    public void aVideoLinkInATopicPagePlaysTheVideoUntilClosed() throws Exception {
        // Reaches the angina topic through the topics screen. Its page loads in the subtopic
        // WebView.
        Activity home = app.launch();
        app.tap("取消");
        app.tap("mTvCmTopics");
        app.tap("心血管疾病");
        app.tap("冠状动脉疾病");
        app.tap("心绞痛");
        WebView page = home.findViewById(R.id.subtopic);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/xinxue/xinjiaotong.html"));

        // Calling the WebViewClient directly acts like following a link. The page URL with a
        // URL-encoded ?title= of a video opens TopicActivity playing that video.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url + "?title=" + URLEncoder.encode(ECG, "UTF-8"));
        app.settle();

        assertTrue(app.current() instanceof TopicActivity);
        assertTrue(app.screenText(), app.screenText().contains(ECG + "\n"));
        assertTrue(app.screenText().contains("演示十二导联心电图电极在胸前和四肢的放置位置."));
        assertEquals(Uri.parse(server.getMediaUrl() + "media/videos/ecg01/sd.mp4"), ((ShadowMediaPlayer) Shadow.extract(lastPlayer())).getSourceUri());
        assertTrue(lastPlayer().isPlaying());

        app.tap("txt_close");
        // Closing returns to Home and releases the player, which leaves its shadow in the END
        // state.
        assertTrue(app.current() instanceof HomeActivity);
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(lastPlayer())).getState());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url + "?title=" + URLEncoder.encode("未收录的视频", "UTF-8"));
        app.settle();                            // the catalog knows no such video: the screen stays, its spinner stops
        assertTrue(app.current() instanceof TopicActivity);
        assertEquals(View.GONE, app.find("progress").getVisibility());
    }
}
