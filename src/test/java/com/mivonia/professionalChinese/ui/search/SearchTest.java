/*
 * Robolectric tests drive the search screen through AppDriver: each test launches the app, taps 取消
 * on Home, opens search from the Home search box and types queries straight into its SearchView.
 * The helpers read results back from the attached rows of the RecyclerView. Each row becomes a
 * "title/type" string, so a whole result list can be checked in one assertion. Opening a hit
 * clicks its row and returns the fragment that Home then holds in container_fragment, which lets
 * the tests check which screen each kind of hit leads to and where a topic page is scrolled to.
 */
package com.mivonia.professionalChinese.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.ui.about.FAQFragment;
import com.mivonia.professionalChinese.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.ui.resources.Resource3DModelDetail;
import com.mivonia.professionalChinese.ui.resources.ResourceImageDetail;
import com.mivonia.professionalChinese.ui.resources.ResourceTableDetail;
import com.mivonia.professionalChinese.ui.video.VideoPlayFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own driver.
     */
    private final AppDriver app = new AppDriver();
    /**
     * Set by openSearch. The helpers below read views from it, so each test has to call openSearch
     * before using them.
     */
    private Activity search;

    @Before
    public void startServer() {
        // A content server is started before every test. The returned server is not kept here
        // because these tests never query it.
        AppDriver.server(0);
    }

    /** Starts the app and opens search from the Home search box. */
    private void openSearch() {
        Activity home = app.launch();
        // Taps 取消 on the launched Home before the search box is tapped.
        app.tap("取消");
        app.tap("mSearch");
        // Takes the activity now in front and asserts it is the search screen. The helpers rely on
        // this reference.
        search = app.current();
        assertTrue(search instanceof SearchActivity);
    }

    private void type(String query) {
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(query, false);
        // Settling lets the work posted by the query run before the test reads any results.
        app.settle();
    }

    private String text(int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    private boolean shows(int id) {
        // isShown is true only when the view and every one of its ancestors are visible, so a
        // hidden parent panel also makes it false.
        return search.findViewById(id).isShown();
    }

    private List<View> hits() {
        // Only rows the RecyclerView has laid out are its children, so a hit that is scrolled out
        // of view would not be listed.
        ViewGroup list = search.findViewById(R.id.recyclerView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (View row : hits()) {
            // The row's title and type are joined with a slash, for example "心脏" and "3D 模型" give
            // "心脏/3D 模型".
            titles.add(((TextView) row.findViewById(R.id.mTvTitle)).getText() + "/" + ((TextView) row.findViewById(R.id.mTvType)).getText());
        }
        return titles;
    }

    /** Taps the hit with the title and returns the screen it opens. */
    private Fragment open(String title) {
        for (View row : hits()) {
            // Matching is on the title alone, so if two hits share a title, the first row in list
            // order is clicked.
            if (title.equals(((TextView) row.findViewById(R.id.mTvTitle)).getText().toString())) {
                row.findViewById(R.id.mLLSearchItem).performClick();
                app.settle();
                // Assumes the front activity is a FragmentActivity. The result is null if nothing
                // sits in container_fragment.
                return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.container_fragment);
            }
        }
        // The failure message lists every title now shown, which makes a wrong query easy to spot.
        throw new AssertionError("no hit " + title + " in " + titles());
    }

    private static String content(String relative) {
        return "file://" + new File(ProfessionalApplication.getFilesDirectory(), Configuration.VERSION2) + "/" + relative;
    }

    @Test
    public void aQueryListsItsMatchesWithTheirCountAndTheFilterNarrowsThem() {
        openSearch();
        // Before anything is typed, the initial panel is on screen.
        assertTrue(shows(R.id.mLLInitial));

        type("心脏");
        // The count text is the number followed by results_all_section while no filter is set.
        // Here it reads 4, which matches the four rows in the next line.
        assertEquals("4" + search.getString(R.string.results_all_section), text(R.id.mTvNoofResults));
        // The expected order is topic, video, image, then 3D model.
        assertEquals(List.of("扩张型心肌病/医学主题", "心脏康复（CR）运动训练/视频", "心脏解剖示意图/图片", "心脏/3D 模型"), titles());

        app.tap("mLLFilter");
        // Once a type filter is chosen, the count text switches to results_all plus the name of
        // that type, here 1 for the single 3D model.
        app.tap("tv3dmodel");
        assertEquals("1" + search.getString(R.string.results_all) + search.getString(R.string.Res3DModel), text(R.id.mTvNoofResults));
        assertEquals(List.of("心脏/3D 模型"), titles());
    }

    @Test
    public void eachKindOfHitOpensItsScreenThroughHome() {
        openSearch();
        // Each pair is a query and the title of the hit to open. screens[i] is the fragment class
        // expected for kinds[i], so both arrays must keep the same length and order.
        String[][] kinds = {{"心绞痛", "心绞痛"}, {"导联", "心电图（ECG）导联放置"}, {"BMI", "体重指数（BMI）"},
                {"NYHA", "NYHA心功能分级"}, {"解剖", "心脏解剖示意图"}, {"代偿", "心力衰竭的代偿机制"}, {"呼吸系统", "肺"}};
        Class<?>[] screens = {TopicsFragment.class, VideoPlayFragment.class, CalculatorWebViewFragment.class,
                ResourceTableDetail.class, ResourceImageDetail.class, ResourceImageDetail.class, Resource3DModelDetail.class};
        for (int i = 0; i < kinds.length; i++) {
            type(kinds[i][0]);
            Fragment screen = open(kinds[i][1]);
            // Each hit opens inside HomeActivity. Back has to return to the same SearchActivity,
            // because the next query is typed into the view held in search.
            assertTrue(app.current() instanceof HomeActivity);
            assertEquals(screens[i], screen.getClass());
            app.tap("back");
            assertTrue(app.current() instanceof SearchActivity);
        }
    }

    @Test
    public void aSubtopicHitOpensTheTopicPageAtTheSubtopic() {
        openSearch();
        type("病因");
        // The query only matches a subtopic, yet the list shows the parent topic as a single hit.
        assertEquals(List.of("心力衰竭/医学主题"), titles());

        Fragment topic = open("心力衰竭");

        assertTrue(topic instanceof TopicsFragment);
        // The topic page loads the parent page with the subtopic's anchor appended, as the
        // #xinshuai-bingyin suffix shows.
        assertEquals(content("xinxue/xinshuai.html#xinshuai-bingyin"), shadowOf(((TopicsFragment) topic).webView).getLastLoadedUrl());
    }

    @Test
    public void theFaqLinkOpensTheFaq() {
        openSearch();
        TextView faq = search.findViewById(R.id.tvfaq);
        Spanned link = (Spanned) faq.getText();
        // The FAQ link is followed by calling the first ClickableSpan's onClick with its TextView,
        // as a tap on the link would.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(faq);
        app.settle();

        assertTrue(app.current() instanceof HomeActivity);
        assertTrue(((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof FAQFragment);
    }

    @Test
    public void oneUnlistedCharacterKeepsTheStartScreenAListedOneSearchesAndNoMatchSaysSo() {
        openSearch();
        // A single "x" leaves the start panel up, while the single character "肺" runs a search.
        // Whether a search runs depends on the character, not only on the length.
        type("x");
        assertTrue(shows(R.id.mLLInitial));
        assertFalse(shows(R.id.mllResults));

        type("肺");
        assertTrue(shows(R.id.mllResults));
        assertEquals("4" + search.getString(R.string.results_all_section), text(R.id.mTvNoofResults));

        // A query with no match shows only the not-found panel and hides both the results and the
        // start panel.
        type("没有这个");
        assertTrue(shows(R.id.mLLResultNotFound));
        assertFalse(shows(R.id.mllResults));
        assertFalse(shows(R.id.mLLInitial));

        // "心力" has matches but no 3D models, so the 3D filter shows the not-found panel with a
        // count of 0.
        type("心力");
        app.tap("mLLFilter");
        app.tap("tv3dmodel");
        assertTrue(shows(R.id.mLLResultNotFound));
        assertEquals("0" + search.getString(R.string.results_all) + search.getString(R.string.Res3DModel), text(R.id.mTvNoofResults));
    }
}
