/*
 * Exercises the About area, the FAQ, the report form, privacy and terms, and the contact page
 * against the sample content server. Tests reach home through launch, dismiss the sync reminder,
 * then move by taps on view IDs or texts, by drawer actions, or by fragment transactions. Pages
 * are checked through the last URL loaded into the visible WebView. Links are followed by calling
 * the WebView client's shouldOverrideUrlLoading or the TextViewLinkHandler directly, as a tap
 * would. Intents that leave the app are read from AppDriver.outsideIntents, and offline cases null
 * the shadowed active network and expect the error page with no dialog.
 */
package com.mivonia.professionalChinese.ui.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.ui.helpGuide.FeatureGuideActivity;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.utils.DateUtil;
import com.mivonia.professionalChinese.utils.TextViewLinkHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void startServer() {
        AppDriver.server(0);
    }

    @Test
    public void aboutShowsThePageVersionAndCopyright() {
        Activity home = openAbout();
        assertTrue(shown() instanceof AboutHomeFragment);
        // The About page loads from the downloaded content folder as a file URL, not from bundled
        // assets.
        assertEquals("file://" + content("about.html"), page());
        String screen = app.screenText();
        assertTrue(screen, screen.contains("1.0.0"));
        assertTrue(screen, screen.contains("版权所有 © " + DateUtil.getInstance().getCurrentYear()));

        ((NavigationView) home.findViewById(R.id.nav_view3)).getMenu().performIdentifierAction(R.id.nav_med_topics, 0);
        app.settle();
        app.tap("mIvLcAbout");
        assertTrue("the bottom bar's About icon", shown() instanceof AboutHomeFragment);
    }

    @Test
    public void eachLinkRowOpensItsPageAndNextReopensTheLastOne() {
        openAbout();
        // Each row pairs the view to tap with the page it must load. Every one, the first
        // included, opens in ContributorsWebView rather than on About home.
        String[][] rows = {{"tvFaContinueRead", "about.html"}, {"tvFaDisclaimer", "disclaimer.html"},
                {"tvFaEditorialBoard", "editorialboard.html"}, {"tvFaEditorPublishing", "publishingproductionstaff.html"},
                {"tvFaContributors", "contributors.html"}};
        for (String[] row : rows) {
            app.tap(row[0]);
            assertTrue(row[0], shown() instanceof ContributorsWebView);
            assertEquals("file://" + content(row[1]), page());
            app.tap("back");
            assertTrue(shown() instanceof AboutHomeFragment);
        }
        // The loop ends on the contributors page, and Next shows that same page again.
        app.tap("mIvBmbNext");
        assertTrue(shown() instanceof ContributorsWebView);
        assertEquals("file://" + content("contributors.html"), page());
    }

    @Test
    public void aPageLinkOpensItsTopicAndAnOutsideLinkAsksFirst() {
        openAbout();
        // A file link inside the content folder opens as a topic. The topic page is the link's
        // path relative to that folder, shown with its title.
        follow("file://" + content("xinxue/xinshuai.html"));
        assertTopicPage("xinxue/xinshuai.html", "心力衰竭");
        app.tap("back");
        assertTrue(shown() instanceof AboutHomeFragment);

        // The same routing applies from ContributorsWebView, not only from About home.
        app.tap("tvFaContinueRead");
        follow("file://" + content("ganran/fare.html"));
        assertTopicPage("ganran/fare.html", "发热");

        app.tap("back");
        assertTrue(shown() instanceof ContributorsWebView);
        // A file URL outside the content folder is consumed without changing the screen.
        follow("file:///android_asset/about.html");        // a page outside the content folder opens nothing
        assertTrue(shown() instanceof ContributorsWebView);
        follow("https://www.medguide-cn.example");
        assertTrue(app.screenText().contains(app.current().getString(R.string.proceed_outside_app)));
        // No thanks on the leave-app prompt starts nothing outside the app.
        app.tap(app.current().getString(R.string.noThanks));
        assertTrue(app.outsideIntents.isEmpty());
    }

    @Test
    public void aContributorsLinkLoadsInPlaceAndBackStepsBackThroughThePages() {
        openAbout();
        app.tap("tvFaContributors");
        // The shadow WebView records history only through pushEntryToHistory, so each page is
        // pushed by hand. With two entries, back steps within the WebView; with one left, back
        // leaves for About home.
        shadowOf(web()).pushEntryToHistory(page());
        follow("file://" + content("Contributors/xinxue.html"));
        assertEquals("file://" + content("Contributors/xinxue.html"), page());
        shadowOf(web()).pushEntryToHistory(page());
        app.tap("back");
        assertTrue(shown() instanceof ContributorsWebView);
        assertEquals("file://" + content("contributors.html"), web().getOriginalUrl());
        app.tap("back");
        assertTrue(shown() instanceof AboutHomeFragment);
    }

    @Test
    public void theVisitLinksAskBeforeLeavingAndOfflineShowTheErrorPage() {
        Activity home = openAbout();
        app.tap("mLLFaVisit");
        proceed();
        // Proceed opens the visit link in an outside view intent carrying the site's address.
        assertEquals(Uri.parse("https://www.medref.example"), lastOutside().getData());

        offline();
        app.tap("mLLFaContentProv");
        // Offline, the content-provider link adds no intent, so only the one from the visit link
        // remains, and the error page shows instead.
        assertEquals(1, app.outsideIntents.size());
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.mErrorPage).getVisibility());
        assertTrue(app.screenText().contains(home.getString(R.string.not_connected)));
    }

    @Test
    public void bothFaqListsOpenTheirAnswersAndTheMailAnswerAsksFirst() {
        openAbout();
        app.tap("tvFaFAQ");
        // Questions are tapped by their visible text, and the answer appears below the question.
        app.tap("如何查找主题？");
        assertTrue(app.screenText().contains("在主页点击医学主题，依次选择章节和主题。"));
        app.tap("可以转载内容吗？");
        // The FAQ's mail link passes through the leave-app prompt; the first address extra then
        // holds the whole href, including its mailto scheme.
        tapLink((TextView) app.find("如需转载许可，请发送电子邮件至 permissions@publisher.example。"), "mailto:permissions@publisher.example");
        proceed();
        Intent mail = lastOutside();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("mailto:permissions@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void theAppTourLinkShowsTheFeatureGuideWhichClosesBackToTheFaq() {
        Activity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view3)).getMenu().performIdentifierAction(R.id.nav_aboutFAQ, 0);
        app.settle();
        // App_Tour is a bare href that the link handler routes to FeatureGuideActivity, tagged
        // with FromPage FAQ.
        tapLink((TextView) app.find("mTvAppTour"), "App_Tour");
        assertTrue(app.current() instanceof FeatureGuideActivity);
        assertEquals("FAQ", app.current().getIntent().getStringExtra("FromPage"));
        assertTrue(app.screenText().contains(home.getResources().getStringArray(R.array.feature_guide_texts)[0]));
        // Closing the guide returns to home with the FAQ still in the container.
        app.tap("btnFeatureGuideClose");
        assertTrue(app.current() instanceof HomeActivity);
        assertTrue(shown() instanceof FAQFragment);
    }

    @Test
    public void theReportFormSendsTheMailWithTheDeviceDetailsOnlyWhenFilled() {
        Activity home = openAbout();
        app.tap("tvFaReport");
        // The bare address opens the report form dialog instead of a mail app.
        tapLink((TextView) app.find("tvFaReportLink"), "appinfo@feedback.example");
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        // The form shows the device model before anything is typed.
        assertTrue(app.screenText().contains(Build.MODEL));
        ((EditText) form.findViewById(R.id.device_app_desc_text)).setText("搜索无结果");
        ((EditText) form.findViewById(R.id.device_expected_desc_text)).setText("显示心力衰竭");
        // With only two of the three fields filled, a toast asks for all of them, the form stays
        // open and nothing is sent.
        app.tap("submit_text");
        assertEquals(home.getString(R.string.please_fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        assertTrue(app.outsideIntents.isEmpty());

        ((EditText) form.findViewById(R.id.device_happen_desc_text)).setText("列表为空");
        app.tap("submit_text");
        assertFalse(form.isShowing());
        // The outgoing intent carries the mail intent in its EXTRA_INTENT extra. The body joins
        // the device model and all three answers.
        Intent mail = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("appinfo@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(Build.MODEL) && body.contains("搜索无结果") && body.contains("显示心力衰竭") && body.contains("列表为空"));
    }

    @Test
    public void privacyAndTermsShowTheirTextsAndAskBeforeMailOrWeb() {
        openAbout();
        app.tap("tvFaPrivacyPolicy");
        TextView privacy = (TextView) app.find("tvFap1");
        assertTrue(privacy.getText().toString().contains("本应用不要求注册"));
        // The privacy text's mail link gives ACTION_SEND with the bare address, and its web link
        // gives a view intent.
        tapLink(privacy, "mailto:contact@company.example");
        proceed();
        assertEquals(Intent.ACTION_SEND, lastOutside().getAction());
        assertEquals("contact@company.example", lastOutside().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tapLink(privacy, "https://www.medref.example/privacy");
        proceed();
        assertEquals(Uri.parse("https://www.medref.example/privacy"), lastOutside().getData());

        // Back returns to About so that the terms row can be tapped.
        app.tap("back");
        app.tap("tvFaTermsofuse");
        assertTrue(app.screenText().contains("本应用的内容仅供医疗专业人员参考"));
        tapLink((TextView) app.find("tvFaAboutContent2"), "https://www.medref.example/terms");
        proceed();
        assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
        assertEquals(Uri.parse("https://www.medref.example/terms"), lastOutside().getData());
    }

    @Test
    public void offlineTheReportPrivacyAndFaqLinksShowTheErrorPageInsteadOfAsking() {
        openAbout();
        offline();
        app.tap("tvFaReport");
        tapLink((TextView) app.find("tvFaReportLink"), "appinfo@feedback.example");
        // Offline, each of these links shows the error page in place and opens no dialog.
        assertNotConnected();
        app.tap("back");
        app.tap("tvFaPrivacyPolicy");
        tapLink((TextView) app.find("tvFap1"), "mailto:contact@company.example");
        assertNotConnected();
        app.tap("back");
        app.tap("tvFaFAQ");
        app.tap("可以转载内容吗？");
        tapLink((TextView) app.find("如需转载许可，请发送电子邮件至 permissions@publisher.example。"), "mailto:permissions@publisher.example");
        assertNotConnected();
    }

    @Test
    public void theFourScreensNothingOpensShowTheirContentInTheContainer() {
        // Nothing in the app opens these four fragments, so show places each in the container and
        // the toolbar title is checked.
        Activity home = home();
        TextView title = home.findViewById(R.id.toolbartext);
        show(home, new AboutDetailFragment());
        assertEquals(home.getString(R.string.about_app), title.getText().toString());
        show(home, new DisclaimerFragment());
        assertEquals(home.getString(R.string.disclaimer), title.getText().toString());
        assertTrue(app.screenText().contains("出版者不对因使用本"));
        show(home, new EditPublishingFragment());
        assertEquals(home.getString(R.string.editor_publishing), title.getText().toString());
        assertTrue(app.screenText().contains("主编\n示例医学出版有限公司编辑部"));
        show(home, new EditorialBoardFragment());
        assertEquals(home.getString(R.string.editorial_board), title.getText().toString());
        String[] headers = home.getResources().getStringArray(R.array.editorial_header);
        String[] contents = home.getResources().getStringArray(R.array.editorial_content);
        // The two editorial arrays pair by index: each header is followed on the next line by its
        // content.
        for (int i = 0; i < headers.length; i++) {
            assertTrue(app.screenText().contains(headers[i] + "\n" + contents[i]));
        }
    }

    @Test
    public void contactUsShowsThePageAndAMailLinkStartsTheMail() {
        Activity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view3)).getMenu().performIdentifierAction(R.id.contactus, 0);
        app.settle();
        assertEquals("file://" + content("Contactus_PV.html"), page());
        // The percent-encoded subject and body in the mailto link must reach EXTRA_SUBJECT and
        // EXTRA_TEXT decoded, and the address must go to EXTRA_EMAIL.
        follow("mailto:permissions@medguide-cn.example?subject=%E8%BD%AC%E8%BD%BD%E7%94%B3%E8%AF%B7&body=%E8%AF%B7%E8%AF%B4%E6%98%8E%E7%94%A8%E9%80%94");
        Intent mail = lastOutside();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("permissions@medguide-cn.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("转载申请", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("请说明用途", mail.getStringExtra(Intent.EXTRA_TEXT));

        // A cc parameter in the link becomes a one-element EXTRA_CC array.
        follow("mailto:feedback@medguide-cn.example?subject=%E5%86%85%E5%AE%B9%E5%8F%8D%E9%A6%88&cc=editor@medguide-cn.example");
        assertArrayEquals(new String[]{"editor@medguide-cn.example"}, lastOutside().getStringArrayExtra(Intent.EXTRA_CC));
    }

    /** Home after the first start, its sync reminder put off. */
    private Activity home() {
        Activity home = app.launch();
        // 取消 dismisses the sync reminder that the first start shows over home.
        app.tap("取消");
        return home;
    }

    private Activity openAbout() {
        Activity home = home();
        // mTvCmAbout is the home screen's entry to About.
        app.tap("mTvCmAbout");
        return home;
    }

    private void show(Activity home, Fragment fragment) {
        ((FragmentActivity) home).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_fragment, fragment).addToBackStack(null).commit();
        app.settle();
        // The identity check requires the very instance passed in, not a fragment the activity
        // created itself.
        assertTrue(shown() == fragment);
    }

    /** The shown page's web view is asked to follow a link, as a tap in the page does. */
    private void follow(String url) {
        WebView web = web();
        // Calling the client directly stands in for a tap in the page. The client's routing
        // decides what opens, and settle lets it finish.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        app.settle();
    }

    /** The topic's own page is shown, with its title. */
    private void assertTopicPage(String page, String title) {
        assertTrue(shown() instanceof TopicsFragment);
        WebView topic = shown().getView().findViewById(R.id.subtopic);
        assertEquals("file://" + content(page), shadowOf(topic).getLastLoadedUrl());
        // The title must appear as a line of its own on screen, followed by a newline.
        assertTrue(app.screenText(), app.screenText().contains(title + "\n"));
    }

    /** The confirm dialog asks before leaving the app; Proceed. */
    private void proceed() {
        assertTrue(app.screenText().contains(app.current().getString(R.string.proceed_outside_app)));
        // The Proceed button is tapped by its resolved text.
        app.tap(app.current().getString(R.string.proceed));
    }

    private Intent lastOutside() {
        // Fails with a message instead of an index error when nothing left the app.
        assertTrue("nothing started outside the app", !app.outsideIntents.isEmpty());
        return app.outsideIntents.get(app.outsideIntents.size() - 1);
    }

    private static void offline() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private void assertNotConnected() {
        // A single window means only the activity is showing, so no confirmation dialog opened.
        assertEquals("no dialog", 1, AppDriver.windows().size());
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.mErrorPage).getVisibility());
        assertEquals(app.current().getString(R.string.not_connected), ((TextView) shown().getView().findViewById(R.id.errtextview2)).getText().toString());
    }

    private Fragment shown() {
        return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    private String page() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    private WebView web() {
        // About home has its own WebView; every other page shown here uses wvFcwWebVw.
        return shown().getView().findViewById(shown() instanceof AboutHomeFragment ? R.id.webAboutContent : R.id.wvFcwWebVw);
    }

    private static String content(String name) {
        return new File(new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2), name).getAbsolutePath();
    }

    /** A tap on the link whose address is href: the text's link handler gets the link's address. */
    private void tapLink(TextView text, String href) {
        Spanned spanned = (Spanned) text.getText();
        // Only URLSpan spans are searched, and the first one whose URL equals href exactly is
        // used.
        for (URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
            if (span.getURL().equals(href)) {
                ((TextViewLinkHandler) text.getMovementMethod()).onLinkClick(span.getURL());
                app.settle();
                return;
            }
        }
        fail("no link " + href + " in " + text.getText());
    }
}
