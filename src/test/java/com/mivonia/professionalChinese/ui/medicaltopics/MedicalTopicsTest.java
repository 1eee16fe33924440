/*
 * Robolectric tests that walk the medical topics screens, from the Home tile through the sections
 * list and the expandable chapters to a topic's web page, its links, its drawers and the
 * recent-topics overlays. The row helpers find list rows by their visible text and click them
 * through the AdapterView that owns them, the way a touch on the row would. The shadow WebView
 * only records URLs, so page loads and link taps are acted out by calling its WebViewClient
 * directly. Expected pages are file URLs under the VERSION2 folder of the app's files directory.
 * home holds the activity from launch and is read again after returning from search.
 */
package com.mivonia.professionalChinese.ui.medicaltopics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.db.DbHelper;
import com.mivonia.professionalChinese.ui.search.SearchActivity;
import com.mivonia.professionalChinese.ui.video.TopicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class MedicalTopicsTest {

    /** The link name of the video 心脏康复（CR）运动训练. */
    private static final String VIDEO = "%E5%BF%83%E8%84%8F%E5%BA%B7%E5%A4%8D%EF%BC%88CR%EF%BC%89%E8%BF%90%E5%8A%A8%E8%AE%AD%E7%BB%83";
    private final AppDriver app = new AppDriver();
    /**
     * Set by openSections and replaced after coming back from SearchActivity.
     */
    private Activity home;

    @Before
    public void startServer() {
        AppDriver.server(0);
    }

    /** Starts the app and opens Medical Topics from the Home tile. */
    private void openSections() {
        home = app.launch();
        // Closes the dialog that a fresh launch shows, so the tap on the tile reaches the Home
        // screen.
        app.tap("取消");
        app.tap("mTvCmTopics");
    }

    /** Opens a topic from the sections list: section, chapter, topic. */
    private void openTopic(String section, String chapter, String topic) {
        openSections();
        row(section);
        row(chapter);
        row(topic);
    }

    private Fragment shown() {
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /** Taps the list row showing the text; the topmost list holding it wins. */
    private void row(String text) {
        // All matching rows are gathered in the order of a depth-first walk, so views added later,
        // such as an open drawer, come last.
        List<View> found = new ArrayList<>();
        rows(home.getWindow().getDecorView(), text, found);
        // With no match the list is empty and this get throws, failing the test.
        View row = found.get(found.size() - 1);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // Clicks through the list with the row's position and adapter id, as a touch would,
        // because the row's text view does not handle the click itself.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        app.settle();
    }

    private static void rows(View view, String text, List<View> found) {
        // Text is compared after trimming and must match exactly; a match outside any AdapterView
        // is not added to the results.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            View row = view;
            // Climbs to the child held directly by the nearest AdapterView, which is the row the
            // list knows a position for.
            while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            if (row.getParent() instanceof AdapterView) {
                found.add(row);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    private static String content(String relative) {
        return "file://" + new File(ProfessionalApplication.getFilesDirectory(), Configuration.VERSION2) + "/" + relative;
    }

    private WebView web() {
        return TopicsFragment.topicFragm.webView;
    }

    /** The page the web view shows, as it reports it ("file:/x" comes back as "file:///x"). */
    private String page() {
        return shadowOf(web()).getLastLoadedUrl().replaceFirst("^file:/(?!/)", "file:///");
    }

    /** The web view finishes the page it was told to load. */
    private void loaded() {
        // Tells the app's client that the last requested page has finished, which is when the app
        // records the topic it shows.
        shadowOf(web()).getWebViewClient().onPageFinished(web(), page());
        app.settle();
    }

    /** A link in the page is tapped. */
    private void follow(String url) {
        // The boolean the client returns is ignored; the checks look at what the app did in
        // response.
        shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), url);
        app.settle();
    }

    private String title() {
        return ((TextView) home.findViewById(R.id.toolbartext)).getText().toString();
    }

    /** Draws the screen while the clock runs, as a device does, so that a sliding drawer arrives. */
    private boolean drawerOpen() {
        View root = home.getWindow().getDecorView();
        // The decor view must already be laid out, since a bitmap with zero width or height cannot
        // be created.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Twenty draws 50 ms apart move the clock on by one second in all, which lets the drawer's
        // slide finish.
        for (int i = 0; i < 20; i++) {
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        app.settle();
        return ((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END);
    }

    private static RecyclerView recent(View screen) {
        return screen.findViewById(R.id.overlayRecyclerView);
    }

    /** The rows of a recent-topics list, the hidden ones too. */
    @SuppressWarnings("unchecked")
    private static List<String> texts(RecyclerView list) {
        // Each position is bound to a new holder of view type 0, so rows that are scrolled off or
        // hidden are read too; the row layout must contain mTvOrderNumber.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            texts.add(((TextView) row.itemView.findViewById(R.id.mTvOrderNumber)).getText().toString());
        }
        return texts;
    }

    @Test
    public void sectionsOpenChaptersOneAtATimeAndATopicPage() {
        openSections();
        assertTrue(shown() instanceof SectionFragment);
        // Joined screen text makes "A\nB" mean that B is shown directly after A.
        assertTrue(app.screenText().contains("心血管疾病\n感染性疾病"));

        row("心血管疾病");
        assertTrue(shown() instanceof ChaptersFragment);
        assertEquals("心血管疾病", title());
        ExpandableListView chapters = shown().getView().findViewById(R.id.expand_list);
        row("心力衰竭与心肌病");
        // Expanding a chapter lists its topics between it and the next chapter.
        assertTrue(app.screenText().contains("心力衰竭与心肌病\n心力衰竭\n扩张型心肌病\n冠状动脉疾病"));
        row("冠状动脉疾病");
        // Expanding the second chapter closes the first, so only one chapter is open at a time.
        assertFalse(chapters.isGroupExpanded(0));
        assertTrue(chapters.isGroupExpanded(1));

        row("急性心肌梗死");
        assertTrue(shown() instanceof TopicsFragment);
        assertEquals(content("xinxue/xingeng.html"), page());
        assertEquals("急性心肌梗死", title());
    }

    @Test
    public void aChapterWithoutTopicsOpensItsOwnPage() {
        openTopic("心血管疾病", "心力衰竭与心肌病", "心力衰竭");
        app.tap("back");
        assertTrue(shown() instanceof ChaptersFragment);

        row("心血管检查概述");

        assertTrue(shown() instanceof TopicsFragment);
        assertEquals(content("xinxue/jiancha.html"), page());
        assertEquals("心血管检查概述", title());
    }

    @Test
    public void linksOpenTopicsAskBeforeLeavingAndStartVideos() {
        openTopic("心血管疾病", "心力衰竭与心肌病", "心力衰竭");

        follow("https://guidelines.example.org/heart-failure");
        assertTrue(app.screenText().contains(home.getString(R.string.proceed_outside_app)));
        // Nothing leaves the app until Proceed is tapped in the warning.
        assertTrue(app.outsideIntents.isEmpty());
        app.tap(home.getString(R.string.proceed));
        Intent browser = app.outsideIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://guidelines.example.org/heart-failure", browser.getDataString());

        follow(content("xinxue/kuoxin.html"));
        assertEquals(content("xinxue/kuoxin.html"), page());

        // A link carrying a title parameter starts the video screen instead of loading a page.
        follow(content("xinxue/xinshuai.html?title=" + VIDEO));
        assertTrue(app.current() instanceof TopicActivity);
        assertEquals("心脏康复（CR）运动训练", app.current().getIntent().getStringExtra("videoName"));
    }

    @Test
    public void aMissingLinkTargetKeepsThePageAndOfflineOutsideLinksShowTheErrorPanel() {
        openTopic("心血管疾病", "心力衰竭与心肌病", "心力衰竭");

        follow(content("xinxue/none.html"));
        follow(content("xinxue/none.html#a"));
        // Both missing targets, with and without an anchor, leave the earlier page in place, while
        // an existing page keeps its anchor in the loaded URL.
        assertEquals(content("xinxue/xinshuai.html"), page());
        follow(content("xinxue/kuoxin.html#kuoxin-zhenduan"));
        assertEquals(content("xinxue/kuoxin.html#kuoxin-zhenduan"), page());

        // A null active network makes the app treat itself as offline, so an outside link shows
        // the error panel and sends no intent.
        shadowOf(home.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        follow("https://guidelines.example.org/heart-failure");
        assertEquals(View.VISIBLE, home.findViewById(R.id.mErrorPage).getVisibility());
        assertEquals(home.getString(R.string.not_connected), ((TextView) home.findViewById(R.id.errtextview2)).getText().toString());
        assertTrue(app.outsideIntents.isEmpty());
    }

    @Test
    public void openedTopicsFillTheRecentOverlaysFiveNewestFirstAndClearEmptiesThem() {
        openTopic("心血管疾病", "心力衰竭与心肌病", "心力衰竭");
        Fragment sections = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("SectionFragment");
        // The overlay stays hidden until a topic has been recorded, which happens once its page
        // finishes loading.
        assertEquals(View.GONE, sections.getView().findViewById(R.id.overlayLayout).getVisibility());
        loaded();
        follow(content("xinxue/xinshuai.html?title=" + VIDEO));
        app.tap("back");
        assertEquals(View.VISIBLE, sections.getView().findViewById(R.id.overlayLayout).getVisibility());
        assertEquals(List.of("心力衰竭"), texts(recent(sections.getView())));
        // With the first topic, eight opens over six distinct topics: repeats move to the front,
        // and the oldest, kuoxin (扩张型心肌病), falls out of the five kept.
        for (String topic : new String[]{"xinxue/kuoxin", "xinxue/xingeng", "xinxue/xinjiaotong", "ganran/feiyan",
                "ganran/nongduzheng", "xinxue/xinshuai", "xinxue/xingeng"}) {
            follow(content(topic + ".html"));
            loaded();
        }
        List<String> newestFirst = Arrays.asList("急性心肌梗死", "心力衰竭", "脓毒症", "社区获得性肺炎", "心绞痛");

        app.tap("search1");
        assertTrue(app.current() instanceof SearchActivity);
        assertEquals(newestFirst, texts(recent(app.current().getWindow().getDecorView())));
        app.tap("back");
        // The activity and its fragment are read again after coming back from search rather than
        // reusing the old references.
        home = app.current();
        sections = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("SectionFragment");
        assertEquals(View.VISIBLE, sections.getView().findViewById(R.id.overlayLayout).getVisibility());
        assertEquals(newestFirst, texts(recent(sections.getView())));

        nav(R.id.nav_med_topics);
        // The third row of the newest-first list is 脓毒症, so the nongduzheng page opens.
        recent(shown().getView()).getChildAt(2).performClick();
        app.settle();
        assertTrue(shown() instanceof TopicsFragment);
        assertEquals(content("ganran/nongduzheng.html"), page());

        app.tap("search1");
        // Clearing asks for confirmation; after Yes the overlay is hidden and the database holds
        // no recent topics.
        app.tap("overlayTextView");
        app.tap(home.getString(R.string.yes));
        assertFalse(app.current().findViewById(R.id.overlayLayout).isShown());
        assertTrue(new DbHelper(home).getRecentTopicData().isEmpty());
    }

    private void nav(int item) {
        // Runs the drawer item's handler directly, then settles so the fragment change completes.
        NavigationView nav = home.findViewById(R.id.nav_view3);
        nav.getMenu().performIdentifierAction(item, 0);
        app.settle();
    }

    @Test
    public void theBreadcrumbOpensTheSectionTheExpandedChapterAndTheTopicDrawer() {
        openTopic("心血管疾病", "冠状动脉疾病", "急性心肌梗死");
        loaded();

        app.tap("toolbartext");
        // The breadcrumb lists section, chapter and topic in that order at the end of the screen
        // text.
        assertTrue(app.screenText().endsWith("心血管疾病\n冠状动脉疾病\n急性心肌梗死\n"));
        app.tap("chapter");
        assertTrue(shown() instanceof ChaptersFragment);
        ExpandableListView chapters = shown().getView().findViewById(R.id.expand_list);
        // Going back to the chapter leaves that chapter's group expanded.
        assertTrue(chapters.isGroupExpanded(1));

        app.tap("back");
        app.tap("toolbartext");
        app.tap("section");
        assertTrue(shown() instanceof SectionFragment);

        app.tap("back");
        app.tap("toolbartext");
        app.tap("topic");
        assertTrue(drawerOpen());
        // The topic crumb opens the side drawer headed with the topic's subtopics.
        assertTrue(app.screenText().contains(home.getString(R.string.subtopicsin) + " 急性心肌梗死"));
    }

    @Test
    public void theReaderDrawerMovesThePageToAChapterTopicOrASubtopic() {
        openTopic("感染性疾病", "发热与脓毒症", "发热");

        app.tap("mIvBmbReader");
        assertTrue(drawerOpen());
        // The reader drawer first lists the topics of the current chapter.
        assertTrue(app.screenText().contains(home.getString(R.string.topicsin) + " 发热与脓毒症\n发热\n脓毒症\n"));
        row("脓毒症");
        assertEquals(content("ganran/nongduzheng.html"), page());
        loaded();
        assertEquals("脓毒症", title());

        row("发热");
        // Choosing a topic in the drawer closes it.
        assertFalse(drawerOpen());
        app.tap("mIvBmbReader");
        assertTrue(drawerOpen());
        app.tap(home.getString(R.string.tab_topic));
        // The topic tab lists this page's subtopics and leaves out 病史, and choosing one moves the
        // page to its anchor.
        assertTrue(app.screenText().contains(home.getString(R.string.subtopicsin) + " 发热\n评估\n感染性心内膜炎\n治疗\n"));
        assertFalse(app.screenText().contains("病史"));
        row("评估");
        assertEquals(content("ganran/fare.html#fare-pinggu"), page());
        row("感染性心内膜炎");
        assertEquals(content("ganran/fare.html#fare-xinneimo"), page());
    }
}
