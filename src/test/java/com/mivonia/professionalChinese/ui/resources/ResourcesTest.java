/*
 * Walks each Resources screen through AppDriver: launch the app, open Resources from the drawer,
 * tap a tile, then compare what its lists and detail pages hold. Lists are read straight from the
 * expandable list adapters by groups() and compared with maps built by map() and list(); detail
 * pages are checked through the last URL their WebView loaded. Local pages come from the folder
 * that content() names under the app's files directory, so several tests edit or replace files
 * there before the screen reads them. Links are followed by calling the WebView client directly,
 * and intents meant for other apps are read from app.outsideIntents.
 */
package com.mivonia.professionalChinese.ui.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.print.IPrintManager;
import android.print.PrintManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.ui.favorites.adapter.CommonWebView;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TouchImageView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import host.AppDriver;

/**
 * The Resources screens: image, figure, audio, table, quiz and 3D model lists and details, lab
 * values, symptoms and the pages shown in CommonWebView.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Section labels used as group headers; in the by-name view an item filed under both is
     * grouped under HEART + "|" + INFECTION.
     */
    private static final String HEART = "心血管疾病";
    private static final String INFECTION = "感染性疾病";

    private final AppDriver app = new AppDriver();
    /**
     * Assigned by resources() or by the search test; the helpers below need one of them to have
     * run.
     */
    private Activity home;

    /**
     * Runs before each test so screens that load from the server (quizzes, 3D models, pictures,
     * lookups) have one to answer.
     */
    @Before
    public void startServer() {
        AppDriver.server(0);
    }

    @Test
    public void imagesAreListedUnderEachOfTheirSectionsAndByName() {
        resources("mTvFrImages");

        // An image filed under two sections appears once in each of their groups.
        assertEquals(map(HEART, list("心脏解剖示意图", "感染性心内膜炎赘生物示意图"), INFECTION, list("感染性心内膜炎赘生物示意图")),
                groups("mIrlListView"));
        byName();
        // By name, each image sits once under the label of its whole section list, so the
        // two-section image moves to the joined label.
        assertEquals(map(HEART, list("心脏解剖示意图"), HEART + "|" + INFECTION, list("感染性心内膜炎赘生物示意图")),
                groups("mIrlListView"));
    }

    @Test
    public void figuresAreListedUnderEachOfTheirSectionsAndOpenWithTheirOwnText() {
        resources("mTvFrFigures");

        assertEquals(map(HEART, list("心力衰竭的代偿机制", "脓毒症休克的血流动力学改变"), INFECTION, list("脓毒症休克的血流动力学改变")),
                groups("mIflListView"));
        // The section group is opened first so its item can be tapped.
        app.tap(INFECTION);
        app.tap("脓毒症休克的血流动力学改变");
        assertTrue(shown() instanceof ResourceImageDetail);
        String screen = app.screenText();
        // The screen text is passed as the failure message so a miss shows what was on screen.
        assertTrue(screen, screen.contains("血管扩张、毛细血管渗漏与心肌抑制."));
        assertTrue(screen, screen.contains("社区获得性肺炎"));
    }

    @Test
    public void anImageShowsItsTextZoomsAndOpensARelatedTopic() {
        openImage();

        String screen = app.screenText();
        assertTrue(screen, screen.contains("附着于二尖瓣的赘生物."));
        assertTrue(screen, screen.contains("© 医学参考编辑部"));
        // 16 is the width of the picture the server delivers for this image.
        assertEquals(16, pictureWidth());
        TouchImageView picture = home.findViewById(R.id.ivRidImage);
        // Scale at rest, taken before the pinch so the zoom can be compared against it.
        float fitted = scale(picture);
        pinch(picture);
        assertTrue(scale(picture) > fitted);

        app.tap("发热");
        assertTrue(shown() instanceof TopicsFragment);
        // The related topic opens with its topicId as a folder/name pair taken from the content.
        assertEquals("ganran/fare", shown().getArguments().getString("topicId"));
    }

    @Test
    public void thePictureComesFromTheServerOnlineAndFromTheContentFolderOnDevice() throws IOException {
        openImage();
        assertEquals(16, pictureWidth());

        // The copy in the content folder differs from the server's picture.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png",
                new File(content(), "mmanual-ssq1ci05/images/img-zhuisheng.png"));
        app.tap("back");
        // With this setting the image screen reads from the content folder; reopening the image
        // below picks it up.
        StorageUtil.getInstance(home).setString("ImageDefault", "ImagesOnDevice");
        app.tap("感染性心内膜炎赘生物示意图");
        assertEquals(7, pictureWidth());
    }

    @Test
    public void printHandsTheImagePageToThePrinter() {
        openImage();
        // One Object[] per print call, holding that call's arguments.
        List<Object[]> printed = new ArrayList<>();
        // The proxy answers every IPrintManager call with null and only records calls named print.
        IPrintManager service = (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
                new Class<?>[]{IPrintManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        printed.add(args);
                    }
                    return null;
                });
        // Robolectric has no print service: the activity gets a print manager that records jobs.
        PrintManager printManager = ReflectionHelpers.callConstructor(PrintManager.class,
                ClassParameter.from(Context.class, home), ClassParameter.from(IPrintManager.class, service),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
        ((ShadowContextImpl) Shadow.extract(home.getBaseContext())).setSystemService(Context.PRINT_SERVICE, printManager);

        app.tap("mIvLcPrint");

        assertEquals(1, printed.size());
        // The first recorded argument is the print job's name, which must be the image title.
        assertEquals("感染性心内膜炎赘生物示意图", printed.get(0)[0]);
    }

    @Test
    public void audioIsListedUnderEachTagAndPlaysInAnOutsidePlayer() {
        resources("mTvFrAudio");
        // The same map is expected for both views, so regrouping by name leaves the audio groups
        // unchanged.
        Map<String, List<String>> bySection = map(HEART, list("第三心音奔马律", "肺部湿啰音"), INFECTION, list("肺部湿啰音"));
        assertEquals(bySection, groups("mIalListView"));
        byName();
        assertEquals(bySection, groups("mIalListView"));

        app.tap("第三心音奔马律");
        assertTrue(shown() instanceof ResourceAudioDetailFragment);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("心尖部低调的舒张早期额外心音，常见于心力衰竭."));
        assertNotNull("related topic", app.find("心力衰竭"));
        // Opening the audio copies its file under the external files Temp folder; the player is
        // later given that copy.
        File copy = new File(home.getExternalFilesDir(null), "Temp/mmanual-ssq1ci05/audio/s3.mp3");
        assertTrue(copy.exists());

        app.tap("ivRidAudio");
        // The last intent sent to another app is the play request.
        Intent play = app.outsideIntents.get(app.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/mp4", play.getType());
        // The copy is shared through a content URI under the app's provider, and the read-grant
        // flag lets the outside player open it.
        assertEquals("content://com.mivonia.professionalChinese.provider/temp/mmanual-ssq1ci05/audio/s3.mp3", play.getData().toString());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void audioThatIsNotMp3OrIsMissingDoesNotOpen() throws IOException {
        // Resources is opened without a tile so the JSON can be edited before the audio list reads
        // it.
        resources(null);
        File list = new File(content(), "Json/audio.json");
        // Only the first "mp3" in the list becomes "wav", which is the first audio's format.
        FileUtils.writeStringToFile(list, FileUtils.readFileToString(list, StandardCharsets.UTF_8)
                .replaceFirst("\"mp3\"", "\"wav\""), StandardCharsets.UTF_8);
        // The other audio loses its file; delete must succeed or the case below would not test a
        // missing file.
        assertTrue(new File(content(), "mmanual-ssq1ci05/audio/shiluoyin.mp3").delete());
        app.tap("mTvFrAudio");
        app.tap(HEART);

        app.tap("第三心音奔马律");
        // The wrong format shows a dialog, dismissed with OK before the next tap.
        assertTrue(app.screenText().contains(home.getString(R.string.unableToPlay)));
        app.tap(home.getString(R.string.ok));
        app.tap("肺部湿啰音");
        // A missing file shows a toast instead and the list stays on screen.
        assertEquals(home.getString(R.string.fileNotFound), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof ResourceAudioFragment);
    }

    @Test
    public void tablesAreListedBySectionAndByNameAndOpenAtTheirAnchor() throws IOException {
        resources(null);
        File list = new File(content(), "Json/tables.json");          // a table with no section is in no group
        // Only the first [ is replaced, so the untitled-section entry goes in first in the array.
        FileUtils.writeStringToFile(list, FileUtils.readFileToString(list, StandardCharsets.UTF_8)
                .replaceFirst("\\[", "[{\"Title\": \"无分类表格\"},"), StandardCharsets.UTF_8);
        app.tap("mTvFrTables");
        assertEquals(map(HEART, list("NYHA心功能分级", "感染性心内膜炎Duke标准"), INFECTION, list("CURB-65评分", "感染性心内膜炎Duke标准")),
                groups("ElRtlTables"));
        byName();

        // In the by-name view the two-section table is tapped by its joined label.
        app.tap(HEART + "|" + INFECTION);

        assertTrue(shown() instanceof ResourceTableDetail);
        String page = page(R.id.wvFcwWebVw);
        // The table page is the topic file opened with src=tables and the table title as its
        // anchor.
        assertTrue(page, page.startsWith("file://" + content() + "/ganran/fare.html?src=tables"));
        assertTrue(page, page.endsWith("#感染性心内膜炎Duke标准"));
        assertEquals("file://" + content() + "/ganran/fare.html?src=tables#感染性心内膜炎Duke标准", page);
    }

    @Test
    public void linksInATableOpenTopicsAndOutsidePagesAfterAsking() {
        resources("mTvFrTables");
        app.tap(HEART);
        app.tap("NYHA心功能分级");
        WebView table = home.findViewById(R.id.wvFcwWebVw);
        // An outside link first asks; proceed sends it to another app.
        follow(table, "https://guidelines.example.org/heart-failure");
        app.tap(home.getString(R.string.proceed));
        Intent outside = app.outsideIntents.get(app.outsideIntents.size() - 1);
        assertEquals("https://guidelines.example.org/heart-failure", outside.getDataString());
        // The outside intent is pinned to the browser package this assertion names.
        assertEquals("com.android.chrome", outside.getPackage());

        // A file link into the content folder opens the matching topic instead, its topicId the
        // folder and file name without .html.
        follow(table, "file://" + content() + "/xinxue/kuoxin.html");
        assertTrue(shown() instanceof TopicsFragment);
        assertEquals("xinxue/kuoxin", shown().getArguments().getString("topicId"));
    }

    @Test
    public void quizzesComeFromTheServerAndALinkOpensTheQuizTopic() {
        resources(null);
        // Clicked without settling, so the quiz list is still being fetched when the test leaves.
        app.find("mTvFrQuizzes").performClick();
        leaveAtOnce();                                   // back before the list arrives
        // Leaving before the answer must keep the user on the tiles screen.
        assertTrue(shown() instanceof ResourceFragment);
        app.tap("mTvFrQuizzes");
        // Quizzes come grouped by section from the server; one quiz appears under two sections.
        assertEquals(map(HEART, list("心力衰竭"), INFECTION, list("抗菌药物的选择"), "药理学", list("抗菌药物的选择")),
                groups("mIRqlListView"));
        app.tap(HEART);

        app.tap("心力衰竭");
        assertTrue(shown() instanceof QuizzesQuestionFragment);
        // The quiz page loads from the server's media/quiz path.
        assertEquals(Configuration.BASE_URL + "media/quiz/xinshuai.html", page(R.id.mWvRqlWView));
        // A link whose last two path parts name a topic opens it: here topicId xinxue/xinshuai.
        follow(home.findViewById(R.id.mWvRqlWView), "https://www.medguide-cn.example/professional/xinxue/xinshuai");

        assertTrue(shown() instanceof TopicsFragment);
        assertEquals("xinxue/xinshuai", shown().getArguments().getString("topicId"));
    }

    @Test
    public void aQuizWithoutATopicAsksToLeaveAndQuizzesNeedTheNetwork() {
        resources("mTvFrQuizzes");
        app.tap("药理学");
        app.tap("抗菌药物的选择");
        // A link with no topic after its prefix asks before leaving the app.
        follow(home.findViewById(R.id.mWvRqlWView), "https://www.medguide-cn.example/professional/kangjun");
        app.tap(home.getString(R.string.proceed));
        assertEquals("https://www.medguide-cn.example/professional/kangjun",
                app.outsideIntents.get(app.outsideIntents.size() - 1).getDataString());

        app.tap("back");
        app.tap("抗菌药物的选择");
        WebView quiz = home.findViewById(R.id.mWvRqlWView);
        // Called directly and not settled, so the topic lookup is still pending when the test goes
        // back.
        shadowOf(quiz).getWebViewClient().shouldOverrideUrlLoading(quiz, "https://www.medguide-cn.example/professional/kangjun");
        leaveAtOnce();                                   // back before the lookup answers
        assertTrue(shown() instanceof ResourceQuizFragment);
        app.tap("back");
        // With no active network the quizzes tile stays on the tiles screen and shows the
        // not-connected text.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.tap("mTvFrQuizzes");
        assertTrue(shown() instanceof ResourceFragment);
        assertEquals(home.getString(R.string.not_connected),
                ((TextView) shown().getView().findViewById(R.id.errtextview2)).getText().toString());
    }

    @Test
    public void labValuesOpenTheirPageAndItsLinks() {
        resources("mTvFrNormalLabValues");
        assertTrue(app.screenText().contains("血常规"));

        app.tap("血液生化");
        assertTrue(shown() instanceof LabValuesDetailFragment);
        assertTrue(page(R.id.lab_detail_page).endsWith(content() + "/LabTests/shenghua.html"));
        follow(home.findViewById(R.id.lab_detail_page), "file://" + content() + "/LabTests/xuechanggui.html");
        // A followed file link is loaded in the same view; the URL it records starts with file:
        // and the absolute path.
        assertEquals("file:" + content() + "/LabTests/xuechanggui.html", page(R.id.lab_detail_page));
    }

    @Test
    public void aSymptomOpensItsTopicAndAGroupWithoutSymptomsOpensTheGroupTopic() {
        resources("mTvFrSymptoms");
        app.tap("胸痛");
        // A symptom in a group opens its own topic.
        app.tap("持续性剧烈胸痛");
        assertTrue(shown() instanceof TopicsFragment);
        assertEquals("xinxue/xingeng", shown().getArguments().getString("topicId"));

        app.tap("back");
        shown().getView().findViewById(R.id.mIvBmbNext).performClick();   // next reopens the symptoms of that group
        app.settle();
        assertTrue(shown() instanceof SymtomsSubTopicFragment);
        assertTrue(app.screenText().contains("持续性剧烈胸痛"));
        app.tap("back");
        // A group with no symptoms opens its topic straight away.
        app.tap("发热");
        assertTrue(shown() instanceof TopicsFragment);
        assertEquals("ganran/fare", shown().getArguments().getString("topicId"));
    }

    @Test
    public void theThreeDModelListShowsEachTagAndOpensTheModel() {
        resources(null);
        // The 3D list is shown directly, as no tile is tapped for it here.
        show(new Resource3DModelFragment());
        // Groups are tags; a model with several tags appears under each.
        assertEquals(map("呼吸系统", list("肺"), INFECTION, list("肺"), HEART, list("心脏")), groups("mIRqlListView"));

        app.tap("呼吸系统");
        app.tap("肺");
        assertTrue(shown() instanceof Resource3DModelDetail);
        assertEquals(Configuration.BASE_URL + "media/3d/fei.html", page(R.id.lab_detail_page));
        app.tap("back");
        app.tap("mIvBmbNext");                   // the next arrow reopens the model last opened
        assertTrue(shown() instanceof Resource3DModelDetail);
        assertEquals(Configuration.BASE_URL + "media/3d/fei.html", page(R.id.lab_detail_page));
        // A related topic on the model page opens that topic.
        app.tap("社区获得性肺炎");
        assertEquals("ganran/feiyan", shown().getArguments().getString("topicId"));
    }

    @Test
    public void aThreeDModelFromSearchShowsItsPageAndRelatedTopics() {
        app.launch();
        Bundle search = new Bundle();
        search.putString("SearchActivity", "3D Models");
        search.putString("3DModel_name", "心脏");
        search.putString("type", "3D Models");
        // The model URL is passed as a Serializable String under the key the detail reads.
        search.putSerializable("3DModelResponse", Configuration.BASE_URL + "media/3d/xinzang.html");
        // HomeActivity started with these extras opens the model detail directly.
        home = app.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtras(search));

        assertTrue(shown() instanceof Resource3DModelDetail);
        assertEquals(Configuration.BASE_URL + "media/3d/xinzang.html", page(R.id.lab_detail_page));
        String screen = app.screenText();
        assertTrue(screen, screen.contains("心脏"));
        assertTrue(screen, screen.contains("急性心肌梗死"));
    }

    @Test
    public void theAbbreviationsTileShowsItsPage() {
        resources("mTvFrAbbreviations");

        // The abbreviations tile shows CommonWebView with the local abbreviations page and its
        // title in the toolbar.
        assertTrue(shown() instanceof CommonWebView);
        assertEquals("file://" + content() + "/abbreviations.html", page(R.id.wvFcwWebVw));
        assertEquals(home.getString(R.string.abbreviations), ((TextView) home.findViewById(R.id.toolbartext)).getText().toString());
    }

    @Test
    public void theSymptomsAndConversionPagesShowTheirFilesAndOpenLinkedTopics() {
        resources(null);
        // Without sharing, a topic link inside the page opens the matching topic.
        showPage(R.string.symptoms, "symptoms.html", false);
        assertEquals("file://" + content() + "/symptoms.html", page(R.id.wvFcwWebVw));
        follow(shown().getView().findViewById(R.id.wvFcwWebVw), "file://" + content() + "/xinxue/xinjiaotong.html");
        assertTrue(shown() instanceof TopicsFragment);
        assertEquals("xinxue/xinjiaotong", shown().getArguments().getString("topicId"));

        showPage(R.string.conversion, "ctable.html", true);
        assertEquals("file://" + content() + "/ctable.html", page(R.id.wvFcwWebVw));
        app.tap("mIvBmbShare");
        // The share tap sends a chooser; the wrapped intent's text starts with the page title.
        Intent share = app.outsideIntents.get(app.outsideIntents.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(home.getString(R.string.conversion)));
    }

    /** Starts the app, opens Resources from the drawer and taps a tile (none if null). */
    private void resources(String tile) {
        home = app.launch();
        // The 取消 prompt is only tapped when it is on screen.
        if (app.find("取消") != null) {
            app.tap("取消");
        }
        NavigationView nav = home.findViewById(R.id.nav_view3);
        nav.getMenu().performIdentifierAction(R.id.nav_resources, 0);
        app.settle();
        if (tile != null) {
            app.tap(tile);
        }
    }

    private void openImage() {
        resources("mTvFrImages");
        app.tap(INFECTION);
        app.tap("感染性心内膜炎赘生物示意图");
        assertTrue(shown() instanceof ResourceImageDetail);
    }

    /** Shows a content page as the home and favourites screens do. */
    private void showPage(int parent, String file, boolean share) {
        // The same keys the home and favourites screens pass: share flag, parent title and the
        // page's absolute path.
        Bundle args = new Bundle();
        args.putBoolean("isshareIconEnable", share);
        args.putString("parent", home.getString(parent));
        args.putString("commonUrl", new File(content(), file).getAbsolutePath());
        CommonWebView page = new CommonWebView();
        page.setArguments(args);
        show(page);
    }

    /**
     * Replaces the container and settles so the new fragment has loaded before assertions.
     */
    private void show(Fragment fragment) {
        ((FragmentActivity) home).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_fragment, fragment).addToBackStack(null).commit();
        app.settle();
    }

    /** Back at once, before the main thread hears from the server. */
    private void leaveAtOnce() {
        ((FragmentActivity) home).getSupportFragmentManager().executePendingTransactions();
        home.onBackPressed();
        ((FragmentActivity) home).getSupportFragmentManager().executePendingTransactions();
        app.settle();
    }

    private Fragment shown() {
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /**
     * The content folder: VERSION2 under the application's files directory.
     */
    private static File content() {
        return new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
    }

    /**
     * Last URL the named WebView in the shown fragment loaded.
     */
    private String page(int webView) {
        return shadowOf((WebView) shown().getView().findViewById(webView)).getLastLoadedUrl();
    }

    private void follow(WebView webView, String url) {
        // Hands the URL to the client as a tapped link would, then settles for any navigation it
        // starts.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        app.settle();
    }

    private void byName() {
        ((Spinner) shown().getView().findViewById(R.id.tvTitle)).setSelection(1);
        app.settle();
    }

    /** Each group header of the shown expandable list with the titles of its items. */
    private Map<String, List<String>> groups(String listId) {
        // The list id is looked up by name at runtime, so one helper serves each list.
        ExpandableListView list = shown().getView().findViewById(home.getResources().getIdentifier(listId, "id", home.getPackageName()));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        Map<String, List<String>> groups = new LinkedHashMap<>();
        // Each group's titles are kept in adapter order, but Map equality ignores the order of the
        // groups themselves.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> titles = new ArrayList<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Object child = adapter.getChild(g, c);
                // Children that are not MediaResponse are still expected to have getTitle, called
                // by reflection.
                titles.add(child instanceof MediaResponse ? ((MediaResponse) child).getTitle()
                        : ReflectionHelpers.callInstanceMethod(child, "getTitle"));
            }
            // The group key is the group object's toString, the header label.
            groups.put(adapter.getGroup(g).toString(), titles);
        }
        return groups;
    }

    /** The width of the picture once Picasso has delivered it (it decodes on its own thread). */
    private int pictureWidth() {
        TouchImageView picture = shown().getView().findViewById(R.id.ivRidImage);
        // Picasso decodes on its own thread, so the view is settled up to 20 times until a bitmap
        // arrives; if none does, the cast below throws instead of failing an assertion.
        for (int round = 0; round < 20 && !(picture.getDrawable() instanceof BitmapDrawable); round++) {
            app.settle();
        }
        return ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth();
    }

    private static float scale(TouchImageView picture) {
        float[] values = new float[9];
        picture.getImageMatrix().getValues(values);
        // values[0] is the horizontal scale of the 3x3 image matrix.
        return values[0];
    }

    /** Two fingers moving apart on the view. */
    private static void pinch(View view) {
        long start = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // The first finger goes down alone at (150, 160).
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 150, 160, 0));
        for (int step = 0; step <= 10; step++) {
            MotionEvent.PointerCoords left = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords right = new MotionEvent.PointerCoords();
            // Each step the fingers move 10 apart each way: left 150 down to 50, right 170 up to
            // 270, a gap growing from 20 to 220.
            left.x = 150 - 10 * step;
            right.x = 170 + 10 * step;
            left.y = right.y = 160;
            // Step 0 puts the second finger down as pointer index 1; later steps are moves of
            // both.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Events are 20 ms apart and all share the same down time.
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * (step + 1), action, 2, fingers,
                    new MotionEvent.PointerCoords[]{left, right}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        return Arrays.asList(items);
    }

    /**
     * Takes label and list pairs in turn, for example map(HEART, list("a"), INFECTION, list("b"))
     * gives two entries; an odd count throws on the missing list.
     */
    private static Map<String, List<String>> map(Object... pairs) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            @SuppressWarnings("unchecked")
            List<String> items = (List<String>) pairs[i + 1];
            map.put((String) pairs[i], items);
        }
        return map;
    }
}
