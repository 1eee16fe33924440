/*
 * Robolectric tests that drive the calculators screens through an AppDriver. They check how the
 * calculator list groups entries by section and regroups them after a spinner choice, which local
 * page a calculator opens, and how its Previous and Next buttons use the web view's history. They
 * also check what the favourite star writes to StorageUtil and where a related-topic link leads.
 * Each test launches the app, taps "取消" and navigates, then inspects the fragment in
 * container_fragment through shown() and onTop().
 */
package com.mivonia.professionalChinese.ui.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.mivonia.professionalChinese.model.CalculatorsModel;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

    /**
     * The BMI calculator's title, used both as the text to tap and as the expected name in the
     * list and in the stored favourites.
     */
    private static final String BMI = "体重指数（BMI）";
    private final AppDriver app = new AppDriver();
    /**
     * Set from app.launch() by each test or by openBmi; shown() and groups() read through it, so
     * they only work after a launch.
     */
    private Activity home;

    @Before
    public void startServer() {
        AppDriver.server(0);
    }

    private Fragment shown() {
        // Returns whatever fragment currently fills container_fragment, so after each navigation
        // it yields the newest screen.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /** Each group of the calculator list with its children: "group: child child". */
    private List<String> groups() {
        // Reads the adapter rather than the rows on screen, so children of collapsed groups are
        // included too.
        ExpandableListAdapter adapter = ((ExpandableListView) home.findViewById(R.id.calculators_list)).getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // For a group "一般医学" with one BMI child the row becomes "一般医学: 体重指数（BMI）"; the single
            // space comes from the append(' ') before each child title.
            StringBuilder row = new StringBuilder(adapter.getGroup(g) + ":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                row.append(' ').append(((CalculatorsModel) adapter.getChild(g, c)).getTitle());
            }
            groups.add(row.toString());
        }
        return groups;
    }

    /** Starts the app, opens the calculators from the drawer and the BMI calculator from the list. */
    private void openBmi() {
        home = app.launch();
        app.tap("取消");
        NavigationView nav = home.findViewById(R.id.nav_view3);
        // The drawer item is fired through its menu without opening the drawer, and settle() runs
        // before the list is tapped.
        nav.getMenu().performIdentifierAction(R.id.nav_calculators, 0);
        app.settle();
        // The section group is tapped first so its children are shown before the BMI child is
        // tapped by its text.
        app.tap("一般医学");
        app.tap(BMI);
    }

    /** A view of the screen on top (the list stays underneath it). */
    private <T extends View> T onTop(int id) {
        // Searches only the shown fragment's view, so a view with the same id in the list screen
        // underneath is never picked up.
        return shown().getView().findViewById(id);
    }

    @Test
    public void theListGroupsCalculatorsBySectionAndByName() {
        home = app.launch();
        app.tap("取消");
        app.tap("mTvCmCalculator");

        assertTrue(shown() instanceof CalculatorsFragment);
        // BMI belongs to two sections, so with the initial spinner choice it is listed twice, once
        // under each section.
        assertEquals(Arrays.asList("一般医学: " + BMI, "感染性疾病: CURB-65肺炎严重程度评分", "营养: " + BMI), groups());
        ((Spinner) home.findViewById(R.id.tvTitle)).setSelection(1);
        app.settle();
        // With selection 1, sections that share a calculator merge into one group whose name joins
        // them with "|", as in "一般医学|营养: 体重指数（BMI）".
        assertEquals(Arrays.asList("一般医学|营养: " + BMI, "感染性疾病: CURB-65肺炎严重程度评分"), groups());
    }

    @Test
    public void aTapOpensTheCalculatorPageOfTheContentFolderAndNextGoesForward() {
        home = app.launch();
        app.tap("取消");
        NavigationView nav = home.findViewById(R.id.nav_view3);
        nav.getMenu().performIdentifierAction(R.id.nav_resources, 0);
        app.settle();
        app.tap("mTvFrCalculator");
        app.tap("感染性疾病");
        app.tap("CURB-65肺炎严重程度评分");

        assertTrue(shown() instanceof CalculatorWebViewFragment);
        assertEquals("CURB-65肺炎严重程度评分", ((TextView) home.findViewById(R.id.toolbartext)).getText().toString());
        File page = new File(ProfessionalApplication.getFilesDirectory(), Configuration.VERSION2 + "/iframe/manual/medical-calculators/curb65.html");
        assertTrue(page.exists());
        WebView web = onTop(R.id.calculator_page);
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
        onTop(R.id.mIvBmbNext).performClick();
        // Next with no forward history must leave the same fragment on screen.
        assertTrue("nothing ahead yet: the page stays", shown() instanceof CalculatorWebViewFragment);

        // the web view's history (Robolectric's WebView keeps none of its own): a link inside the
        // page, back with Previous, then Next goes forward again
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        String bmi = "file://" + page.getParent() + "/bmi.html";
        // Hands a link to the page's WebViewClient as the web view would for a tap inside the
        // page; the next line expects the client to load it in the same view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, bmi);
        assertEquals(bmi, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(bmi);
        onTop(R.id.mIvBmbPrevious).performClick();
        onTop(R.id.mIvBmbNext).performClick();
        // One goBack and one goForward call show that each button reached the web view exactly
        // once.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
    }

    @Test
    public void theStarTogglesTheCalculatorInTheFavourites() {
        openBmi();
        StorageUtil store = StorageUtil.getInstance(home);

        onTop(R.id.mIvLcFavorite).performClick();
        // The favourite is stored as three parallel lists: the title, the bare file name of the
        // page, and the clinical calculators category string.
        assertEquals(Collections.singletonList(BMI), store.getListString("calculatorsTopicName_fav"));
        assertEquals(Collections.singletonList("bmi.html"), store.getListString("calculatorsTopicUrl_fav"));
        assertEquals(Collections.singletonList(home.getString(R.string.clinical_calculators)), store.getListString("calculatorsCategoryName_fav"));
        onTop(R.id.mIvLcFavorite).performClick();
        assertTrue(store.getListString("calculatorsTopicName_fav").isEmpty());
    }

    @Test
    public void aRelatedTopicOpens() {
        openBmi();
        assertEquals(View.VISIBLE, onTop(R.id.mLLLocation).getVisibility());

        app.tap("心力衰竭");
        assertTrue(shown() instanceof TopicsFragment);
        // Opening the related topic stores its path-like id under "topicId".
        assertEquals("xinxue/xinshuai", StorageUtil.getInstance(home).getString("topicId"));
        assertEquals("心力衰竭", ((TextView) home.findViewById(R.id.toolbartext)).getText().toString());
    }
}
