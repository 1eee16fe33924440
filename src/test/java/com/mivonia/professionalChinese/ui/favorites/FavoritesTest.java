/*
 * Robolectric tests of the favourites feature, driven through an AppDriver. Items are starred from
 * search, from the Resources screens and from pages shown directly. The tests then check the
 * Favourites hub's counters, its per-kind lists, the shortcut list and the three home slots
 * against the screens and against StorageUtil. Each kind of favourite is kept as parallel string
 * lists under keys such as medicalTopicName_fav, medicalTopicUrl_fav and medicalChapterName_fav,
 * so index i of each list describes one favourite; shortcuts use _shortcuts keys, and home slots
 * are Favorite1Items objects under Favorite1 to Favorite3. Helpers look for views only inside the
 * fragment in container_fragment of the driver's current activity, and swipes and drags go
 * straight to each list's ItemTouchHelper callback.
 */
package com.mivonia.professionalChinese.ui.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalChinese.ui.favorites.adapter.CommonWebView;
import com.mivonia.professionalChinese.ui.home.HomeFavoriteFragment2;
import com.mivonia.professionalChinese.ui.home.HomeFragment;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.ui.news.NewsDetail;
import com.mivonia.professionalChinese.ui.news.NewsFragment;
import com.mivonia.professionalChinese.ui.resources.LabValuesDetailFragment;
import com.mivonia.professionalChinese.ui.resources.QuizzesQuestionFragment;
import com.mivonia.professionalChinese.ui.resources.Resource3DModelDetail;
import com.mivonia.professionalChinese.ui.resources.ResourceAudioDetailFragment;
import com.mivonia.professionalChinese.ui.resources.ResourceImageDetail;
import com.mivonia.professionalChinese.ui.resources.ResourceTableDetail;
import com.mivonia.professionalChinese.ui.search.SearchActivity;
import com.mivonia.professionalChinese.ui.video.VideoPlayFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void startServer() {
        // JUnit runs this before every test method, so every test here starts after the driver's
        // server call.
        AppDriver.server(0);
    }

    @Test
    public void aTopicFavouriteIsCountedListedAndOpened() {
        app.launch();
        // Arguments are the search query, the exact result title to open and the resource id name
        // of the star on the opened screen.
        star("心力衰竭", "心力衰竭", "mIvBmbFavorite");
        assertEquals(Arrays.asList("心力衰竭"), list("medicalTopicName_fav"));
        assertEquals(Arrays.asList("心血管疾病"), list("medicalSectionName_fav"));
        assertEquals(Arrays.asList("心力衰竭与心肌病"), list("medicalChapterName_fav"));
        // The stored URL is a full path ending in the VERSION2 folder and the topic's html file,
        // not just the file name.
        assertTrue(list("medicalTopicUrl_fav").get(0).endsWith(Configuration.VERSION2 + "/xinxue/xinshuai.html"));

        hub();
        assertEquals("1", text(R.id.medicaltopic_count));
        // Hub tiles are tapped by their view id name; this one opens the medical topics list.
        app.tap("relativelayout1");
        assertEquals(Arrays.asList("心力衰竭"), names(R.id.listview));
        assertEquals("心力衰竭与心肌病", text(R.id.mFavouriteChapterName));
        tap(row(R.id.listview, 0));
        assertTrue(shown() instanceof TopicsFragment);
        // Opening the row must load the same html file into the topic screen's subtopic web view.
        assertTrue(page(R.id.subtopic).endsWith("/xinxue/xinshuai.html"));
    }

    @Test
    public void resourceFavouritesFromEachScreenAreCountedListedAndOpened() {
        app.launch();
        star("心脏解剖", "心脏解剖示意图", "mIvBmbFavorite");
        star("代偿", "心力衰竭的代偿机制", "mIvBmbFavorite");
        star("NYHA", "NYHA心功能分级", "mIvBmbFavorite");
        // The 3D model is the last favourite added here, so removing and re-adding it below leaves
        // it at index 3 of every list.
        star("心脏", "心脏", "mIvBmbFavorite");
        // removed and starred again, it keeps its kind
        click(R.id.mIvBmbFavorite);
        click(R.id.mIvBmbFavorite);
        fromResources("mTvFrAudio", "心血管疾病", "第三心音奔马律");
        fromResources("mTvFrNormalLabValues", null, "血常规");
        fromResources("mTvFrQuizzes", "心血管疾病", "心力衰竭");
        // With no group and no item, the star tapped is the one on the tile's own screen, so the
        // abbreviations page itself becomes a favourite.
        fromResources("mTvFrAbbreviations", null, null);
        // The symptoms page, opened as a symptoms shortcut or home slot opens it; the list has no
        // screen of its own for its kind.
        Bundle symptoms = new Bundle();
        symptoms.putString("parent", "症状");
        // The same keys a symptoms shortcut or home slot passes: a display parent and the local
        // file path of the page.
        symptoms.putString("commonUrl", new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2 + "/symptoms.html").getPath());
        CommonWebView page = new CommonWebView();
        page.setArguments(symptoms);
        show(page);
        click(R.id.mIvBmbFavorite);
        List<String> names = Arrays.asList("心脏解剖示意图", "心力衰竭的代偿机制", "NYHA心功能分级", "心脏", "第三心音奔马律", "血常规", "心力衰竭", "缩略语", "症状");
        assertEquals(names, list("resourceTopicName_fav"));
        // Each entry's category names its kind; the audio entry's category also carries the clip's
        // HTML description after a "/".
        assertEquals(Arrays.asList("图片", "插图", "表格", "3D Models", "音频/<p>心尖部低调的舒张早期额外心音，常见于心力衰竭.</p>", "实验室检查值", "测验", "缩略语", "症状"),
                list("resourceCategoryName_fav"));
        // For lab values the stored URL is a path-like id, not a file path; index 5 matches "血常规"
        // in the names list.
        assertEquals("LabTests/xuechanggui", list("resourceTopicUrl_fav").get(5));

        hub();
        assertEquals("9", text(R.id.mResourceCounter));
        app.tap("mRlresources");
        assertEquals(names, names(R.id.listview));
        // One expected screen class per name, by index; the first two are both ResourceImageDetail
        // and are told apart only by their "Clicked" argument below.
        Class<?>[] screens = {ResourceImageDetail.class, ResourceImageDetail.class, ResourceTableDetail.class, Resource3DModelDetail.class,
                ResourceAudioDetailFragment.class, LabValuesDetailFragment.class, QuizzesQuestionFragment.class, CommonWebView.class,
                FavoriteMedicalWebViewFragment.class};
        for (int i = 0; i < names.size(); i++) {
            tap(row(R.id.listview, i));
            assertEquals(names.get(i), screens[i], shown().getClass());
            assertEquals(names.get(i), ((TextView) app.current().findViewById(R.id.toolbartext)).getText().toString());
            if (i < 2) {
                assertEquals(i == 0 ? "ImagesClicked" : "FiguresClicked", shown().getArguments().getString("Clicked"));
            }
            // Back returns to the resources list, so the next row can be tapped on the same list.
            app.tap("back");
        }
        tap(row(R.id.listview, 8));
        // Index 8 is the symptoms page, which opens in the favourites web view and must have
        // loaded the symptoms file.
        assertTrue(page(R.id.wvFcwWebVw).endsWith(Configuration.VERSION2 + "/symptoms.html"));
    }

    @Test
    public void calculatorNewsAndVideoFavouritesAreCountedListedAndOpened() {
        app.launch();
        // Calculators put their star on mIvLcFavorite, while the other screens here use
        // mIvBmbFavorite.
        star("BMI", "体重指数（BMI）", "mIvLcFavorite");
        star("心电图", "心电图（ECG）导联放置", "mIvBmbFavorite");
        // The news list is shown directly, and the article is then picked from it by its visible
        // title.
        show(new NewsFragment());
        pick("国家发布成人高血压基层诊疗新版要点");
        click(R.id.mIvBmbFavorite);
        // Calculator favourites store only the page file name as URL, with the category "临床计算器".
        assertEquals(Arrays.asList("体重指数（BMI）", "bmi.html", "临床计算器"),
                Arrays.asList(list("calculatorsTopicName_fav").get(0), list("calculatorsTopicUrl_fav").get(0), list("calculatorsCategoryName_fav").get(0)));
        assertEquals(Arrays.asList("国家发布成人高血压基层诊疗新版要点", "新闻与评论"),
                Arrays.asList(list("newsTopicName_fav").get(0), list("newsCategoryName_fav").get(0)));
        assertTrue(list("newsTopicUrl_fav").get(0).contains("itemid=n01"));
        assertEquals(Arrays.asList("心电图（ECG）导联放置", "ecg01", "视频"),
                Arrays.asList(list("videosTopicName_fav").get(0), list("videosTopicUrl_fav").get(0), list("videosCategoryName_fav").get(0)));

        hub();
        // The three counters are joined, so "111" means one favourite of each kind.
        assertEquals("111", text(R.id.mCalculatorscounter) + text(R.id.mNewsCounter) + text(R.id.mVideosCounter));
        String[] tiles = {"mRlCalculators", "mRlnews", "mRlVideos"};
        Class<?>[] screens = {CalculatorWebViewFragment.class, NewsDetail.class, VideoPlayFragment.class};
        // The argument each detail screen receives its link under; it must equal the stored URL of
        // the favourite that opened it.
        String[] keys = {"calculatorUrl", "mediaResponse", "path"};
        for (int i = 0; i < tiles.length; i++) {
            app.tap(tiles[i]);
            String name = names(R.id.listview).get(0);
            tap(row(R.id.listview, 0));
            assertEquals(screens[i], shown().getClass());
            assertEquals(name, ((TextView) app.current().findViewById(R.id.toolbartext)).getText().toString());
            assertEquals(list(new String[]{"calculatorsTopicUrl_fav", "newsTopicUrl_fav", "videosTopicUrl_fav"}[i]).get(0),
                    shown().getArguments().getString(keys[i]));
            // The tiles are on the hub, so each loop pass returns there before tapping the next
            // one.
            hub();
        }

        // The video opened by its name keeps the whole name, shows its star active, and one tap removes it.
        app.tap("mRlVideos");
        tap(row(R.id.listview, 0));
        // The name must appear on a line of its own, so a shortened title would fail; the screen
        // text is the failure message.
        assertTrue(app.screenText(), app.screenText().contains("\n心电图（ECG）导联放置\n"));
        ImageView favourite = shown().getView().findViewById(R.id.mIvBmbFavorite);
        // Opened from favourites, the star shows the favoriteactive drawable.
        assertEquals(R.drawable.favoriteactive, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        click(favourite);
        assertTrue(list("videosTopicName_fav").isEmpty());
    }

    @Test
    public void aFavouriteRemovedBySwipeLeavesTheCountsShortcutsAndHomeSlot() {
        app.launch();
        star("心力衰竭", "心力衰竭", "mIvBmbFavorite");
        fillSlot(R.id.mFavoriteItem1, "心力衰竭");
        hub();
        app.tap("relativelayout1");
        // The row's favourite icon adds the topic to the shortcuts, which the next assertion
        // confirms.
        click(row(R.id.listview, 0).findViewById(R.id.mFavorite_icon));
        assertEquals(Arrays.asList("心力衰竭"), list("medicalTopicName_shortcuts"));

        swipe(R.id.listview, 0);
        // Answering "否" to the swipe keeps the favourite in place.
        app.tap("否");
        assertEquals(Arrays.asList("心力衰竭"), list("medicalTopicName_fav"));
        swipe(R.id.listview, 0);
        app.tap("是");
        // Confirming with "是" removes it from the favourites, from the shortcuts and from the home
        // slot that held it.
        assertTrue(list("medicalTopicName_fav").isEmpty());
        assertTrue(list("medicalTopicName_shortcuts").isEmpty());
        // The slot's stored object then reads with a null name.
        assertNull(slot("Favorite1"));
        app.tap("back");
        assertEquals("0", text(R.id.medicaltopic_count));
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.mLShortcutlist).getVisibility());
        home();
        // The emptied home slot shows the add_favourites text again.
        assertEquals(app.current().getString(R.string.add_favourites), text(R.id.mFavoriteItem1));
    }

    @Test
    public void shortcutsAreAddedOpenedPinnedDraggedAndDeleted() {
        app.launch();
        for (String topic : new String[]{"心力衰竭", "心绞痛", "发热"}) {
            star(topic, topic, "mIvBmbFavorite");
        }
        hub();
        app.tap("relativelayout1");
        for (int i = 0; i < 3; i++) {
            // Each tap adds one shortcut, in list order.
            click(row(R.id.listview, i).findViewById(R.id.mFavorite_icon));
        }
        app.tap("back");
        // Shortcuts sit in the hub's content list in the order they were added.
        assertEquals(Arrays.asList("心力衰竭", "心绞痛", "发热"), names(R.id.content));

        tap(row(R.id.content, 1));
        assertTrue(shown() instanceof TopicsFragment);
        assertTrue(page(R.id.subtopic).endsWith("/xinxue/xinjiaotong.html"));
        app.tap("back");

        click(row(R.id.content, 2).findViewById(R.id.mpin));
        // Pinning puts a row first: pinning 发热 at row 2 gives 发热, 心力衰竭, 心绞痛; row 2 is then 心绞痛,
        // and pinning it gives 心绞痛, 发热, 心力衰竭 with two pinned.
        click(row(R.id.content, 2).findViewById(R.id.mpin));
        assertEquals(Arrays.asList("心绞痛", "发热", "心力衰竭"), names(R.id.content));
        assertEquals(2, store().getInt("pinnedCount"));
        drag(1, 0);
        // The first drag swaps the two pinned rows; the second moves the unpinned row onto row 0
        // and leaves the order as it was.
        drag(2, 0);
        assertEquals(Arrays.asList("发热", "心绞痛", "心力衰竭"), names(R.id.content));
        // The stored shortcut names follow the order on screen.
        assertEquals(Arrays.asList("发热", "心绞痛", "心力衰竭"), list("medicalTopicName_shortcuts"));
        click(row(R.id.content, 0).findViewById(R.id.mpin));
        // Unpinning 发热 moves it after the remaining rows and drops the pinned count to 1.
        assertEquals(Arrays.asList("心绞痛", "心力衰竭", "发热"), names(R.id.content));
        assertEquals(1, store().getInt("pinnedCount"));

        swipe(R.id.content, 0);
        app.tap("是");
        assertEquals(Arrays.asList("心力衰竭", "发热"), list("medicalTopicName_shortcuts"));
        assertEquals(Arrays.asList("心力衰竭与心肌病", "发热与脓毒症"), list("medicalChapterName_shortcuts"));
        // Deleting the pinned 心绞痛 also lowers the pinned count, and the chapter list shrinks in
        // step with the names.
        assertEquals(0, store().getInt("pinnedCount"));
        assertEquals(Arrays.asList("心力衰竭", "发热"), names(R.id.content));
    }

    @Test
    public void aDeletedShortcutClearsItsOwnHomeSlotAndAFigureShortcutOpensAsAFigure() {
        app.launch();
        star("心力衰竭", "心力衰竭", "mIvBmbFavorite");
        star("代偿", "心力衰竭的代偿机制", "mIvBmbFavorite");
        star("心脏解剖", "心脏解剖示意图", "mIvBmbFavorite");
        fillSlot(R.id.mFavoriteItem1, "心力衰竭");
        fillSlot(R.id.mFavoriteItem2, "心力衰竭的代偿机制");
        hub();
        app.tap("relativelayout1");
        click(row(R.id.listview, 0).findViewById(R.id.mFavorite_icon));
        hub();
        app.tap("mRlresources");
        click(row(R.id.listview, 0).findViewById(R.id.mFavorite_icon));
        // Rows 0 and 1 of the resources list are the figure and the image, in the order they were
        // starred.
        click(row(R.id.listview, 1).findViewById(R.id.mFavorite_icon));
        hub();
        // For resource shortcuts the chapter list holds the resource's category, such as "插图" or
        // "图片".
        assertEquals(Arrays.asList("心力衰竭与心肌病", "插图", "图片"), list("medicalChapterName_shortcuts"));

        tap(row(R.id.content, 1));
        assertEquals("FiguresClicked", shown().getArguments().getString("Clicked"));
        hub();
        tap(row(R.id.content, 2));
        assertEquals("ImagesClicked", shown().getArguments().getString("Clicked"));
        hub();
        // The second row goes; the first row's topic keeps its home slot.
        swipe(R.id.content, 1);
        app.tap("是");
        assertEquals("心力衰竭", slot("Favorite1"));
        // The deleted shortcut's topic held slot 2, so only that slot is cleared.
        assertNull(slot("Favorite2"));
    }

    @Test
    public void homeSlotsArePickedOpenedAndEmptied() {
        app.launch();
        star("心力衰竭", "心力衰竭", "mIvBmbFavorite");
        star("心脏解剖", "心脏解剖示意图", "mIvBmbFavorite");
        star("BMI", "体重指数（BMI）", "mIvLcFavorite");
        fillSlot(R.id.mFavoriteItem1, "心力衰竭");
        assertEquals("心力衰竭", text(R.id.mFavoriteItem1));
        // An empty slot opens the picker screen instead of a favourite.
        click(R.id.mFavoriteItem2);
        assertTrue(shown() instanceof HomeFavoriteFragment2);
        // The picker leaves out 心力衰竭, which already fills slot 1.
        assertEquals(Arrays.asList("体重指数（BMI）", "心脏解剖示意图"), pickerNames());
        tapText("心脏解剖示意图");
        click(R.id.mFavoriteItem3);
        // After slot 2 is filled, its favourite drops out of the picker for slot 3.
        assertEquals(Arrays.asList("体重指数（BMI）"), pickerNames());
        tapText("体重指数（BMI）");
        assertEquals("心力衰竭|心脏解剖示意图|体重指数（BMI）",
                text(R.id.mFavoriteItem1) + "|" + text(R.id.mFavoriteItem2) + "|" + text(R.id.mFavoriteItem3));

        click(R.id.mFavoriteItem2);
        assertTrue(shown() instanceof ResourceImageDetail);
        // An image slot opens the image screen with the figure's name in its arguments.
        assertEquals("心脏解剖示意图", shown().getArguments().getString("figure_name"));
        app.tap("back");
        click(R.id.mFavoriteItem1);
        assertTrue(page(R.id.subtopic).endsWith("/xinxue/xinshuai.html"));
        app.tap("back");

        assertTrue(shown() instanceof HomeFragment);
        shown().getView().findViewById(R.id.mFavoriteItem1).performLongClick();
        // A long click on a filled slot shows its remove icon.
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.mIvFavoriteItem1).getVisibility());
        click(R.id.mIvFavoriteItem1);
        app.tap("是");
        assertEquals(app.current().getString(R.string.add_favourites), text(R.id.mFavoriteItem1));
        assertNull(slot("Favorite1"));
        assertEquals("心脏解剖示意图", slot("Favorite2"));

        Favorite1Items page = new Favorite1Items();       // a favourite of no listed kind opens as a page in every slot
        page.setName("症状页");
        page.setType("症状页");
        page.setUrl(new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2 + "/symptoms.html").getPath());
        store().putObject("Favorite2", page);
        // Slots are written straight into the store with an object whose type is no known kind,
        // bypassing the picker.
        store().putObject("Favorite3", page);
        for (int slot : new int[]{R.id.mFavoriteItem2, R.id.mFavoriteItem3}) {
            // Each click navigates away from Home, so every pass goes home again first.
            home();
            click(slot);
            assertTrue(page(R.id.wvFcwWebVw).endsWith(Configuration.VERSION2 + "/symptoms.html"));
        }
    }

    @Test
    public void emptyListsShowTheirEmptyViews() {
        app.launch();
        hub();
        // All five counters are joined; "00000" means every kind is empty.
        assertEquals("00000", text(R.id.medicaltopic_count) + text(R.id.mResourceCounter) + text(R.id.mCalculatorscounter)
                + text(R.id.mNewsCounter) + text(R.id.mVideosCounter));
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.mLShortcutlist).getVisibility());
        assertEquals(View.GONE, shown().getView().findViewById(R.id.content).getVisibility());
        for (String tile : new String[]{"relativelayout1", "mRlresources", "mRlCalculators", "mRlnews", "mRlVideos"}) {
            app.tap(tile);
            // The tile name is the assertion message, so a failure shows which list lacks its
            // empty view.
            assertEquals(tile, View.VISIBLE, shown().getView().findViewById(R.id.mLFavList).getVisibility());
            assertEquals(tile, View.GONE, shown().getView().findViewById(R.id.Listview_fav).getVisibility());
            hub();
        }
        home();
        click(R.id.mFavoriteItem1);
        // An empty slot with no favourites at all shows the no-favourites page.
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.mNoFavoritesPage).getVisibility());
    }

    // Helpers

    private static StorageUtil store() {
        return StorageUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    private static List<String> list(String key) {
        return store().getListString(key);
    }

    private static String slot(String key) {
        // getObject's result is cast to Favorite1Items and only its name is read.
        return ((Favorite1Items) store().getObject(key, Favorite1Items.class)).getName();
    }

    private Fragment shown() {
        return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    private void show(Fragment fragment) {
        ((FragmentActivity) app.current()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_fragment, fragment).addToBackStack(null).commit();
        app.settle();
    }

    private String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    private String page(int webView) {
        return shadowOf((WebView) shown().getView().findViewById(webView)).getLastLoadedUrl();
    }

    private void click(int id) {
        click(shown().getView().findViewById(id));
    }

    private void click(View view) {
        view.performClick();
        app.settle();
    }

    /** Finds an item through search, opens it and taps its favourite star. */
    private void star(String query, String title, String starId) {
        // Search is opened as its own activity through the driver; setQuery with false only sets
        // the text, without submitting it.
        FragmentActivity search = (FragmentActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(query, false);
        app.settle();
        RecyclerView results = search.findViewById(R.id.recyclerView);
        // Only rows currently laid out in the results list are checked.
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            // The title must match exactly, so a query that finds several items opens only the
            // named one.
            if (title.equals(((TextView) row.findViewById(R.id.mTvTitle)).getText().toString())) {
                click(row.findViewById(R.id.mLLSearchItem));
                // The star id arrives as a name and is resolved to a resource id in the current
                // activity's package.
                click(shown().getView().findViewById(app.current().getResources().getIdentifier(starId, "id", app.current().getPackageName())));
                return;
            }
        }
        // Reached only when no visible row carries the title.
        throw new AssertionError("no search result " + title);
    }

    /** Opens an item from a Resources tile (its list group first, if any) and taps its star. */
    private void fromResources(String tile, String group, String item) {
        drawer(R.id.nav_resources);
        app.tap(tile);
        // The group row is picked before the item row, and a null entry is skipped.
        for (String row : new String[]{group, item}) {
            if (row != null) {
                pick(row);
            }
        }
        click(R.id.mIvBmbFavorite);
    }

    /** Picks the row of a list view (or an expandable list's group or child) that shows the text. */
    private void pick(String text) {
        // Climbs from the matching text view to the row that is a direct child of an AdapterView,
        // so a text inside a row still selects the row.
        View view = findText(shown().getView(), text);
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> rows = (AdapterView<?>) view.getParent();
        int position = rows.getPositionForView(view);
        // performItemClick passes the row's position and id, as a real tap on the row would.
        rows.performItemClick(view, position, rows.getItemIdAtPosition(position));
        app.settle();
    }

    private void drawer(int item) {
        // Uses the drawer of whichever activity is current, so it also works after search has
        // started another activity.
        NavigationView nav = app.current().findViewById(R.id.nav_view3);
        nav.getMenu().performIdentifierAction(item, 0);
        app.settle();
    }

    /** The Favourites hub, from the drawer of the activity on top. */
    private void hub() {
        drawer(R.id.nav_favorites);
    }

    private void home() {
        drawer(R.id.nav_home);
    }

    /** Fills a home favourite slot: Home, the empty slot, then the favourite picked in its list. */
    private void fillSlot(int slot, String name) {
        home();
        click(slot);
        tapText(name);
    }

    /** The names a home slot's picker lists. */
    private List<String> pickerNames() {
        ViewGroup rows = shown().getView().findViewById(R.id.lvFavList);
        List<String> names = new ArrayList<>();
        // Reads only the picker rows currently laid out, not the adapter.
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.mTopicname)).getText().toString());
        }
        return names;
    }

    /** Row i of a list of the screen shown, scrolled into view. */
    private View row(int list, int i) {
        RecyclerView rows = shown().getView().findViewById(list);
        // Scrolling first binds the row, since findViewHolderForAdapterPosition returns null for a
        // row that has not been laid out.
        rows.scrollToPosition(i);
        app.settle();
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The names a list of the screen shown lists, row by row. */
    private List<String> names(int list) {
        RecyclerView rows = shown().getView().findViewById(list);
        List<String> names = new ArrayList<>();
        // Walks the adapter's item count and scrolls to each row in turn, so rows beyond the
        // screen are listed too.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.mFavoriteTopicName)).getText().toString());
        }
        return names;
    }

    /** Swipes row i of a list away, as its ItemTouchHelper does: through the helper's callback. */
    private void swipe(int list, int i) {
        RecyclerView rows = shown().getView().findViewById(list);
        // Calls onSwiped directly with START, as the helper would after a swipe gesture.
        callback(rows).onSwiped(rows.getChildViewHolder(row(list, i)), ItemTouchHelper.START);
        app.settle();
    }

    /** Drags a shortcut row over another, as the touch helper reports each step of a drag. */
    private void drag(int from, int to) {
        RecyclerView rows = shown().getView().findViewById(R.id.content);
        RecyclerView.ViewHolder source = rows.getChildViewHolder(row(R.id.content, from));
        RecyclerView.ViewHolder target = rows.getChildViewHolder(row(R.id.content, to));
        // Only onMove is called, the same call the helper makes for each step of a drag.
        callback(rows).onMove(rows, source, target);
        app.settle();
    }

    private static ItemTouchHelper.Callback callback(RecyclerView rows) {
        try {
            for (int i = 0; i < rows.getItemDecorationCount(); i++) {
                if (rows.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                    // The callback is held in ItemTouchHelper's private mCallback field, so it is
                    // read by reflection from the first helper among the list's decorations.
                    Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                    callback.setAccessible(true);
                    return (ItemTouchHelper.Callback) callback.get(rows.getItemDecorationAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures surface as IllegalStateException instead of a checked exception.
            throw new IllegalStateException(e);
        }
        throw new AssertionError("no touch helper on the list");
    }

    /** Taps a row (or a view in it) as a finger on its text would: the nearest listener takes it. */
    private void tap(View view) {
        View text = view.findViewById(R.id.mFavoriteTopicName);
        // Starts from the row's name text when the row has one, otherwise from the view passed in.
        view = text != null ? text : view;
        // Climbs to the nearest ancestor with a click listener, the one a real tap on the text
        // would reach.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    private void tapText(String text) {
        tap(findText(shown().getView(), text));
    }

    private static View findText(View view, String text) {
        // Depth-first search in child order: the first TextView whose text equals the given string
        // wins, and null means no match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
