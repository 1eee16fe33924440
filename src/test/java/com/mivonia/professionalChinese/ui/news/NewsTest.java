/*
 * Drives the news list and its detail screen through AppDriver and checks what a user would see,
 * the URLs the WebView loads and what the favourite star stores. Each test starts with showNews,
 * which launches the app, taps 取消 and puts a new NewsFragment in the home container; showAgain
 * repeats only the fragment step on the same activity. ids() reads the item ids straight from the
 * list adapter so they can be compared with the ids(from, to) sequence. scrollToEnd stands in for
 * a fling to trigger paging. Stored favourites are read back through StorageUtil.
 */
package com.mivonia.professionalChinese.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.NewsMediaResponse;
import com.mivonia.professionalChinese.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.AppDriver;

/**
 * Every helper that reads home needs showNews to have run first, because home is only assigned
 * there.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Title of item n01, the first row, used both to tap that row and to check the detail toolbar
     * and the page body.
     */
    private static final String FIRST = "国家发布成人高血压基层诊疗新版要点";
    private final AppDriver app = new AppDriver();
    private Activity home;

    /**
     * Runs before each test so the app has a server to load from; the error test fetches it again
     * the same way to build a base URL from it.
     */
    @Before
    public void startServer() {
        AppDriver.server(0);
    }

    /** Starts the app and shows the news list in Home's container, as a caller would. */
    private void showNews() {
        home = app.launch();
        app.tap("取消");
        showAgain();
    }

    /**
     * replace rather than add, so only one NewsFragment sits in the container and shown() finds
     * it; settle lets the list request answer before any assertion.
     */
    private void showAgain() {
        ((FragmentActivity) home).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_fragment, new NewsFragment()).addToBackStack(null).commit();
        app.settle();
    }

    private Fragment shown() {
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /**
     * Looked up on the activity, so this only finds the list while a NewsFragment is in the
     * container.
     */
    private ListView list() {
        return home.findViewById(R.id.mNlListView);
    }

    /** The item ids the news list holds, in order. */
    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            ids.add(((NewsMediaResponse) list().getItemAtPosition(i)).getItemId());
        }
        return ids;
    }

    /**
     * Builds the expected ids with two-digit padding, for example ids(1, 3) gives n01, n02, n03,
     * and ids(1, 1) a single n01.
     */
    private static List<String> ids(int from, int to) {
        List<String> ids = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            ids.add(String.format("n%02d", i));
        }
        return ids;
    }

    /** Scrolls the list to its last row and lets it come to rest, as a fling does. */
    private void scrollToEnd() {
        // setSelection alone does not report a scroll state, so the listener the list registered
        // is then told the scroll came to rest, which is the point at which the next page is asked
        // for.
        list().setSelection(list().getCount() - 1);
        app.settle();
        shadowOf(list()).getOnScrollListener().onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        app.settle();
    }

    /**
     * Scopes the lookup to the view of the fragment currently in the container.
     */
    private <T extends View> T onTop(int id) {
        return shown().getView().findViewById(id);
    }

    /**
     * For example detailUrl("n01") ends with itemid=n01&itemtype=news after the NEWS_DETAILS base.
     */
    private String detailUrl(String itemId) {
        return Configuration.NEWS_DETAILS + "api/content/pagecontent?version=2&language=zh-CN&itemid=" + itemId + "&itemtype=news";
    }

    @Test
    public void theFirstPageListsTenItemsOnceWithTitleTextAndPicture() {
        showNews();

        assertEquals(ids(1, 10), ids());
        String screen = app.screenText();
        assertTrue(screen.contains(FIRST));
        assertTrue(screen.contains("新版要点强调家庭血压监测和早期联合用药."));
        View first = list().getChildAt(0);
        assertTrue(((ImageView) first.findViewById(R.id.ivNirImage)).getDrawable() instanceof BitmapDrawable);
        // n04's text holds a picture of its own, which UrlImageGetter fetches into the text
        list().setSelection(3);
        app.settle();
        TextView text = list().getChildAt(0).findViewById(R.id.mTvNirContent);
        ImageSpan[] pictures = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, pictures.length);
        // A width above zero shows the span holds a loaded picture with real bounds.
        assertTrue(pictures[0].getDrawable().getBounds().width() > 0);

        // back in the app after the next page, the list is loaded again from page one, each item once
        scrollToEnd();
        // After scrollToEnd the list held 14 items; coming back must give exactly ten again, so a
        // reload that appended to the old rows would fail here.
        app.leaveAndReturn();
        assertEquals(ids(1, 10), ids());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheTotal() {
        showNews();

        // The total is 14, so the second page adds n11 to n14 and a further scroll to the end must
        // add nothing.
        scrollToEnd();
        assertEquals(ids(1, 14), ids());
        scrollToEnd();
        assertEquals(ids(1, 14), ids());
    }

    @Test
    public void theTypeAndTheDateFilterReloadFromPageOne() {
        showNews();
        scrollToEnd();
        Spinner type = home.findViewById(R.id.tvTitle);

        // Index 2 of the type spinner keeps only the items of that type, and the list restarts
        // from page one even though it had been scrolled.
        type.setSelection(2);
        app.settle();
        assertEquals(Arrays.asList("n02", "n05", "n07", "n10", "n12"), ids());
        app.tap("ivNlFilter");
        app.tap(home.getString(R.string.lbl_past_day));
        // The date filter and the type filter combine: past day within type 2 leaves only n02.
        assertEquals(Collections.singletonList("n02"), ids());
        type.setSelection(0);
        app.settle();
        // Changing the type keeps the date filter chosen before, so type 0 with past day gives n01
        // and n02.
        assertEquals(ids(1, 2), ids());
        app.tap("ivNlFilter");
        app.tap(home.getString(R.string.lbl_past_week));
        assertEquals(ids(1, 5), ids());
        app.tap("ivNlFilter");
        app.tap(home.getString(R.string.lbl_past_month));
        assertEquals(ids(1, 9), ids());
        type.setSelection(1);
        app.settle();
        // Type 1 still under the past-month filter stops at n09; choosing latest below drops the
        // date bound and adds n11, n13 and n14.
        assertEquals(Arrays.asList("n01", "n03", "n04", "n06", "n08", "n09"), ids());
        app.tap("ivNlFilter");
        app.tap(home.getString(R.string.lbl_latest));
        assertEquals(Arrays.asList("n01", "n03", "n04", "n06", "n08", "n09", "n11", "n13", "n14"), ids());
    }

    @Test
    public void aTapOpensTheServersDetailPage() throws Exception {
        showNews();
        app.tap(FIRST);

        assertTrue(shown() instanceof NewsDetail);
        // The toolbar takes the tapped item's title.
        assertEquals(FIRST, ((TextView) home.findViewById(R.id.toolbartext)).getText().toString());
        WebView web = onTop(R.id.wvFcwWebVw);
        assertEquals(detailUrl("n01"), shadowOf(web).getLastLoadedUrl());
        // Fetches the same URL from the test itself to show the server really answers it with a
        // page containing the title, decoded as UTF-8.
        HttpURLConnection page = (HttpURLConnection) new URL(detailUrl("n01")).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(FIRST));
        }
    }

    @Test
    public void theStarTogglesTheNewsFavourite() {
        showNews();
        app.tap(FIRST);
        StorageUtil store = StorageUtil.getInstance(home);

        onTop(R.id.mIvBmbFavorite).performClick();
        // The three favourite lists are kept in step, one entry each per saved item: title, detail
        // URL and category name.
        assertEquals(Collections.singletonList(FIRST), store.getListString("newsTopicName_fav"));
        assertEquals(Collections.singletonList(detailUrl("n01")), store.getListString("newsTopicUrl_fav"));
        assertEquals(Collections.singletonList(home.getString(R.string.news_commentary)), store.getListString("newsCategoryName_fav"));
        onTop(R.id.mIvBmbFavorite).performClick();
        assertTrue(store.getListString("newsTopicName_fav").isEmpty());
        // A third tap saves it again and the list still holds a single entry, not a duplicate.
        onTop(R.id.mIvBmbFavorite).performClick();
        assertEquals(Collections.singletonList(FIRST), store.getListString("newsTopicName_fav"));
    }

    @Test
    public void aNewsFavouriteOpensFromTheFavouritesListAndAHomeSlot() {
        showNews();
        app.tap(FIRST);
        onTop(R.id.mIvBmbFavorite).performClick();
        NavigationView nav = home.findViewById(R.id.nav_view3);

        // Opens the favourites screen from the drawer, then the news section of it, then the saved
        // title.
        nav.getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        app.settle();
        app.tap("mRlnews");
        app.tap(FIRST);
        assertTrue(shown() instanceof NewsDetail);
        assertEquals(detailUrl("n01"), shadowOf((WebView) onTop(R.id.wvFcwWebVw)).getLastLoadedUrl());

        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        app.settle();
        // The first home favourite slot leads to the same detail page as the favourites screen.
        app.tap("mFavoriteItem1");
        app.tap(FIRST);
        app.tap(FIRST);
        assertTrue(shown() instanceof NewsDetail);
        assertEquals(detailUrl("n01"), shadowOf((WebView) onTop(R.id.wvFcwWebVw)).getLastLoadedUrl());
    }

    @Test
    public void aServerErrorOrNoConnectionShowsTheErrorPage() {
        showNews();
        ConnectivityManager connectivity = home.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the app sees no connection; the real value is kept so it can be
        // put back later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.tap(FIRST);
        assertEquals(View.VISIBLE, onTop(R.id.mErrorPage).getVisibility());
        assertEquals(home.getString(R.string.not_connected), ((TextView) onTop(R.id.errtextview2)).getText().toString());

        // A fresh fragment still shows the error page while the connection is missing.
        showAgain();
        assertEquals(View.VISIBLE, onTop(R.id.mErrorPage).getVisibility());
        assertEquals(home.getString(R.string.not_connected), ((TextView) onTop(R.id.errtextview2)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.leaveAndReturn();                    // a load that succeeds takes the error page away
        assertEquals(View.GONE, onTop(R.id.mErrorPage).getVisibility());

        Configuration.BASE_URL = AppDriver.server(0).getBaseUrl() + "x/";   // an answer with no body
        showAgain();
        assertEquals(home.getString(R.string.weCantProcessRequest), ((TextView) onTop(R.id.errtextview2)).getText().toString());

        // A base URL the request cannot complete against gives the same processing error, and the
        // retry button is hidden in that case.
        Configuration.BASE_URL = "http://127.0.0.1:1/";
        showAgain();
        assertEquals(View.VISIBLE, onTop(R.id.mErrorPage).getVisibility());
        assertEquals(home.getString(R.string.weCantProcessRequest), ((TextView) onTop(R.id.errtextview2)).getText().toString());
        assertEquals(View.GONE, onTop(R.id.button1).getVisibility());
    }
}
