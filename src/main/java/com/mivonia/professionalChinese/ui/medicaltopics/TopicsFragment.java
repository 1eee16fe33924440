/*
 * Shows one medical topic from locally stored HTML files in a WebView, and adds reading tools
 * around it: favorites, sharing, a QR code, printing, a breadcrumb popup, a side drawer and a
 * read-aloud overlay. setValues looks the topic up with DbHelper and loads its file. The
 * WebViewClient then routes each tapped link: video links go to TopicActivity, web links go to a
 * browser after a confirmation, and local files load back into the WebView. After each page load,
 * onPageFinished refreshes the topic fields, the recent-topic list, the breadcrumb and the
 * favorite icon. textFromHtmlforTTS turns the page into the sentence list subSentence, which the
 * overlay speaks one sentence at a time; the play, forward, rewind, close and lifecycle handlers
 * all share sentenceCounter, pause and alternator. A JavaScript bridge captures the rendered HTML,
 * and getWebText writes it to printContent.html for the second WebView.
 */
package com.mivonia.professionalChinese.ui.medicaltopics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.db.DbData;
import com.mivonia.professionalChinese.db.DbHelper;
import com.mivonia.professionalChinese.model.Chapters;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.model.RecentTopic;
import com.mivonia.professionalChinese.model.TopicBreadScrumValues;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.favorites.FavMedicaltopicsFragment;
import com.mivonia.professionalChinese.ui.favorites.FavoritesFragment;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.tab.TabMainFragment;
import com.mivonia.professionalChinese.ui.video.TopicActivity;
import com.mivonia.professionalChinese.ui.video.VideoPlayFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fragment for a single topic page; implementing TextSizeChange lets the host call updateTextSize
 * to rescale the text views of this layout.
 */
@SuppressWarnings("all")
public class TopicsFragment extends BaseFragment implements
        TextSizeChange {
    /**
     * Tags passed to addFragment. ABOUT_SHOWN_FRAGMENT is also stored in nextFragment, so the next
     * arrow can reopen the About screen after the user goes back from it.
     */
    private static final String NEXT_SHOWN_FRAGMENT = "ChapterFragment";
    private static final String ABOUT_SHOWN_FRAGMENT = "AboutHomeFragment";
    private static final String SECTION_SHOWN_FRAGMENT = "SectionFragment";
    /**
     * Counts taps on the play button. An even value means the next tap starts speech and an odd
     * value means it pauses. Every stop or close path sets it back to 0, so the next tap always
     * plays.
     */
    private int alternator = 0;
    ImageView ivBmShare;
    ImageView ivBmReader;
    ImageView mIvLcAbout;
    /**
     * Main page view. Link taps and page loads pass through the WebViewClient that onCreateView
     * installs.
     */
    public WebView webView;
    /**
     * Second WebView, which shows printContent.html: the HTML captured from the main page through
     * the JavaScript bridge.
     */
    WebView topicwebviewtext;
    /**
     * Whole body text of the last parsed topic file, taken before the figure and media blocks are
     * removed.
     */
    String bodyText;
    private FrameLayout  audioOverLay;
    private TextView tvAudioText;
    private ImageView ivplay;
    private ImageView ivrestart;
    private ImageView rewind;
    private ImageView forward;
    private ImageView ivClose;
    private boolean texttospeechstarted = false;
    private ScrollView audioTextScroll;
    TextView closeTop;
    private TextToSpeech textToSpeech;
    private View mRootview;
    private View mRootView;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    public static int mChapterChildPosition = -1;
    public static int mChapterParentPosition = 0;
    private ImageView ivBmNext;
    private ImageView ivBmPrint;
    private ImageView ivBmDark;
    private ImageView audioButton;
    private TextView topicTextView;
    private StorageUtil mStore;
    private ProfessionalApplication application;
    private File froot;
    private ImageView ivBmQRCode;
    private List<String> favorite_TopicList;
    private List<String> favorite_UrlList;
    private List<String> favorite_SectionList;
    private List<String> favorite_ChapterList;
    private List<String> shortcut_TopicList;
    private List<String> shortcut_UrlList;
    private List<String> shortcut_SectionList;
    private List<String> shortcut_ChapterList;

    private LinearLayout mErrorPage;
    private TextView errtextview2;
    private Button button1, button2;
    private RelativeLayout rBarLayout;

    private String topicParentTitle = "";
    private List<RecentTopic> recentTopics;
    private AlertDialog.Builder builderDrug;
    private String topicName = "";
    private String topicId;
    private String topicUrl = "";
    private String sectionTitle = "";
    private String chapterTitle = "";
    /**
     * Absolute path of the topic file on screen. It is what gets stored in the favorites URL list
     * when the favorite button adds the topic.
     */
    private String mUrlResponse = "";
    /**
     * Web link for the current topic, built from the database topicUrl. The text share and the QR
     * code dialog both use it.
     */
    private String mShareUrl = "";
    /**
     * Chooses what the next arrow opens: the About tag, "Chapter", "Section", or an empty string,
     * which means WebView forward history.
     */
    private String nextFragment = "";
    public static Stack<String> topicNamesStack = new Stack<String>();
    private TopicBreadScrumValues topicBreadScrumVales = new TopicBreadScrumValues();
    /**
     * The three favorite slots are read from storage on each favorite tap. A slot whose name
     * matches a topic being removed is cleared.
     */
    private Favorite1Items favorite1 = null;
    private Favorite1Items favorite2 = null;
    private Favorite1Items favorite3 = null;
    private ImageView ivBmFavorite;
    /**
     * The last DbData row found for the page. createBreadCrumb reads its type to pick the toolbar
     * layout, and its ids to fill the popup targets.
     */
    private DbData data = null;
    /**
     * Arguments for ChaptersFragment, kept so the next arrow can reopen the chapter list with the
     * same section.
     */
    private Bundle nextBundle = null;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TabMainFragment tabMainFragment;
    public static List<Chapters> mChapters;
    /**
     * Latest outerHTML sent by the JavaScript bridge. getWebText writes it to printContent.html.
     */
    private String name;
    /**
     * Text gathered for speech. textFromHtmlforTTS only appends to it, so each caller clears it
     * first; otherwise text from the previous page would be spoken again.
     */
    StringBuilder extractedContent = new StringBuilder();
    /**
     * Text shown in the audio overlay. It is copied from extractedContent at the end of each
     * successful parse.
     */
    String finalText;
    /**
     * Sentences spoken in order. sentenceCounter and the values saved under "SentenceCounter" are
     * indexes into this list.
     */
    List<String> subSentence;
    /**
     * True whenever speech is not running. forward and rewind branch on it, because while
     * speaking, sentenceCounter already points one past the sentence being heard.
     */
    Boolean pause = true;
    /**
     * Index of the next sentence to speak. speakNextSentence speaks that index and then adds one;
     * for example, while sentence 2 is heard the counter is 3.
     */
    int sentenceCounter = 0;
    /**
     * The most recently created instance. onCreateView and createBreadCrumb assign it.
     */
    public static TopicsFragment topicFragm = null;
    /**
     * The subtopic anchor of a search hit; the first page load opens at it.
     */
    private String searchSubTopicAnchor;


    /**
     * The setup order matters. Views and listeners are bound first, then speech and arguments, and
     * the WebViewClient is installed before setValues loads the page; only in that order does the
     * first load pass through onPageFinished and fill the topic fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootview = inflater.inflate(R.layout.fragment_medical_topics_subtopics,
                container, false);

        mErrorPage = mRootview.findViewById(R.id.mErrorPage);
        errtextview2 = mRootview.findViewById(R.id.errtextview2);
        button1 = mRootview.findViewById(R.id.button1);
        button2 = mRootview.findViewById(R.id.button2);
        mIvLcAbout = mRootview.findViewById(R.id.mIvLcAbout);
        rBarLayout = mRootview.findViewById(R.id.pBarLayout);
        ivBmPrint = mRootview.findViewById(R.id.mIvPrint);
        // The toolbar title belongs to the host activity, not this layout. createBreadCrumb later
        // turns it into the breadcrumb trigger.
        topicTextView = getActivity().findViewById(R.id.toolbartext);
        topicwebviewtext = mRootview.findViewById(R.id.topicwebviewtext);
        webView = mRootview.findViewById(R.id.subtopic);
        ivBmShare = mRootview.findViewById(R.id.mIvBmbShare);
        ivBmFavorite = mRootview.findViewById(R.id.mIvBmbFavorite);
        ivBmReader = mRootview.findViewById(R.id.mIvBmbReader);
        ivBmNext = mRootview.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mRootview.findViewById(R.id.mIvBmbPrevious);
        ivBmDark = mRootview.findViewById(R.id.mIvLcDark);
        ivBmQRCode = mRootview.findViewById(R.id.mIvLcQRCode);
        // The QR button opens a dialog that encodes the share link of the topic last saved under
        // "topicName".
        ivBmQRCode.setImageResource(R.drawable.qr_code_scan_icon);
        ivBmQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQrCodeTopicAlertDialog();
            }
        });

        // Applies the user's chosen text size to the views inflated above.
        updateTextSize();


        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The offline error page offers Wi-Fi settings, or a second button that only hides
                // the page.
                ProfessionalApplication.openWifiSettings();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mErrorPage.setVisibility(View.GONE);
            }
        });

        mIvLcAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The bundle carries nextFragment as it was before this tap. The field is then set
                // to the About tag, so the next arrow can reopen About after the user backs out of
                // it.
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", nextFragment);
                nextFragment = ABOUT_SHOWN_FRAGMENT;
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);

                addFragment(aboutHomeFragment, ABOUT_SHOWN_FRAGMENT,
                        "homeFragment1");

                // The next arrow is shown here so that going back from About leaves a way to
                // return to it.
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        // A permissive StrictMode thread policy lets this thread do disk and network work without
        // StrictMode penalties; the file reads and database lookups that follow run on the main
        // thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Picks the dark-mode icon from the stored "dark_mode" flag, the same flag the dark button
        // writes.
        if (StorageUtil.getInstance(getActivity()).getBoolean("dark_mode", false)) {
            ivBmDark.setImageResource(R.drawable.setting_darkm_light);
        } else {
            ivBmDark.setImageResource(R.drawable.bx_moon_copy);
        }
        audioButton = mRootview.findViewById(R.id.medicalAudio);
        rewind = mRootview.findViewById(R.id.ivRevind);
        forward = mRootview.findViewById(R.id.ivForward);

        audioOverLay = mRootview.findViewById(R.id.audioOverlayLayout);
        ivClose = mRootview.findViewById(R.id.ivClose);
        audioTextScroll = mRootview.findViewById(R.id.audioTextScroll);
        ivplay = mRootview.findViewById(R.id.ivPlay);
        ivrestart = mRootview.findViewById(R.id.ivRestart);
        tvAudioText = mRootview.findViewById(R.id.audioText);
        closeTop = mRootview.findViewById(R.id.closeTop);


        // Engine setup is asynchronous. Language and rate are set only when the status is not
        // ERROR; otherwise the engine keeps its defaults.
        textToSpeech = new TextToSpeech(getActivity(), status -> {
            if (status !=
                    TextToSpeech.ERROR) {
                textToSpeech.setLanguage(Locale.SIMPLIFIED_CHINESE);
                textToSpeech.setSpeechRate(1.0f);
            }
        });


        // Opens the overlay at the top with finalText from the last parse, and resets playback so
        // the first play tap speaks sentence 0. The page's toolbar buttons stay disabled until the
        // overlay closes.
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioOverLay.setVisibility(View.VISIBLE);
                scrollToTop();
                tvAudioText.setText(finalText);
                ivplay.setImageResource(R.drawable.play);
                ivplay.setContentDescription(getString(R.string.play));
                alternator = 0;
                pause = true;
                sentenceCounter = 0;
                forward.setEnabled(true);
                rewind.setEnabled(true);
                ivplay.setEnabled(true);
                setButtonsEnabled(false);
            }
        });


        // Restart stops speech, clears every highlight, returns to sentence 0 in the paused state
        // and marks the first sentence as the starting point. resetTextAndScroll also keeps the
        // toolbar buttons disabled.
        ivrestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              textToSpeech.stop();
                resetTextAndScroll();
                pause = true;
                sentenceCounter = 0;
                ivplay.setImageResource(R.drawable.play);
                ivplay.setContentDescription(getString(R.string.play));
                alternator = 0;
                highlightText(subSentence.get(0), true);
            }
        });

        // Same steps as ivClose: stop speech, return to sentence 0 and the top, hide the overlay,
        // re-enable the toolbar buttons, and let the next play tap start speech.
        closeTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textToSpeech.stop();
                sentenceCounter = 0;
                audioTextScroll.scrollTo(0, 0);
                audioOverLay.setVisibility(View.GONE);
                setButtonsEnabled(true);
                alternator = 0;
            }
        });
        // An even alternator starts or resumes speech at sentenceCounter; an odd one pauses.
        ivplay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alternator % 2 == 0) {
                    ivplay.setImageResource(R.drawable.pause);
                    ivplay.setContentDescription(getString(R.string.pauseaudio));
                    // Speaks subSentence[sentenceCounter] and advances the counter, so the check
                    // below sees the index after the sentence just started.
                    speakNextSentence();

                    // Reached when the counter is now past the end, meaning this tap started the
                    // final sentence or the list was already done. The player goes straight back
                    // to its idle play state, with the last sentence highlighted.
                    if (sentenceCounter >= subSentence.size()) {
                        highlightText(subSentence.get(subSentence.size() - 1), true);
                        textToSpeech.stop();
                        alternator = 0;
                        ivplay.setImageResource(R.drawable.play);
                        ivplay.setContentDescription(getString(R.string.play));
                    }
                    pause = false;
                    texttospeechstarted = true;
                    // The listener is installed again on every play tap. Its onDone is what chains
                    // one sentence to the next.
                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            // onDone arrives off the main thread, so the work is posted to the
                            // main looper, where it can change views and the counter safely.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                            int endIndex = subSentence.size() - 1;

                            // The counter is one past the sentence just finished, so a value at or
                            // below the last index means sentences remain. For example, with 3
                            // sentences, after index 2 the counter is 3, which exceeds 2, so
                            // playback ends.
                            if (sentenceCounter <= endIndex) {
                                speakNextSentence();
                            } else {
                                // End of playback: forward is disabled, the last sentence stays
                                // highlighted, the play state resets, and a toast is shown.
                                forward.setEnabled(false);
                                highlightText(subSentence.get(subSentence.size() - 1), true);
                                textToSpeech.stop();
                                alternator = 0;
                                ivplay.setImageResource(R.drawable.play);
                                ivplay.setContentDescription(getString(R.string.play));

                                pause = true;

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), "Audio has ended.", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                // The overlay is hidden and the toolbar buttons are re-enabled
                                // 1000 ms later, so the end toast appears before the overlay
                                // closes.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After the Toast delay, hide the audioOverLay layout and enable buttons
                                        audioOverLay.setVisibility(View.GONE);
                                        setButtonsEnabled(true);
                                    }
                                }, 1000);

                            }
                            }
                            });
                        }

                        @Override
                        public void onError(String utteranceId) {
                        }
                    });
                } else {
                    // Pausing steps the counter back by one, because it already points past the
                    // sentence being spoken. The next play then repeats the interrupted sentence;
                    // for example, a pause during sentence 4 sets the counter from 5 back to 4.
                    ivplay.setImageResource(R.drawable.play);
                    ivplay.setContentDescription(getString(R.string.play));
                    pause = true;
                    textToSpeech.stop();
                    sentenceCounter = sentenceCounter - 1;
                }
                // The increment runs in both branches, so each tap flips between play and pause.
                alternator++;
            }
        });

        // Close button: same reset as closeTop.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textToSpeech.stop();
                sentenceCounter = 0;
                audioTextScroll.scrollTo(0, 0);
                audioOverLay.setVisibility(View.GONE);
                setButtonsEnabled(true);
                alternator = 0;
            }
        });

        // rewind and forward behave differently while speaking and while paused; see those
        // methods.
        rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewind();
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward();
            }
        });

        topicFragm = TopicsFragment.this;
        // The topic name and id come from storage. The "topicId" argument only acts as a flag that
        // lets the stored id be read. A missing arguments bundle throws here and is caught, which
        // leaves both fields at their previous values.
        try {
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
            application = ((ProfessionalApplication) getActivity().getApplication());
            builderDrug = new AlertDialog.Builder(getActivity());

            topicName = StorageUtil.getInstance(getActivity()).getString("topicName");

            if (getArguments().containsKey("topicId")) {
                topicId = StorageUtil.getInstance(getActivity()).getString("topicId");
            }
            // A search hit may pass a subtopic anchor. setValues appends it to the first URL it
            // loads and then clears it.
            searchSubTopicAnchor = getArguments().getString("searchSubTopicAnchor");

        } catch (Exception e) {
            e.printStackTrace();
        }


        // When "UpdateLater" is false, the progress bar is shown for 3000 ms and then the current
        // page in webView is sent to the print service. Otherwise only a message is shown.
        ivBmPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mStore.getBoolean("UpdateLater")) {//print

                    rBarLayout.setVisibility(View.VISIBLE);

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            rBarLayout.setVisibility(View.GONE);
                            createWebPrintJob(webView);
                        }
                    }, 3000);

                } else {
                    Toast.makeText(getActivity(),
                            R.string.print_message, Toast.LENGTH_LONG).show();//print
                }
            }
        });

        // Switches AppCompat's default night mode, and stores the matching "dark_mode" flag that
        // the icon, highlightText and other screens read.
        ivBmDark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Check the current mode
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    // Switch to light mode
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    StorageUtil.getInstance(getActivity()).setBoolean("dark_mode", false);


                } else {
                    // Switch to dark mode
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    StorageUtil.getInstance(getActivity()).setBoolean("dark_mode", true);
                }
            }
        });


        // Root folder of the local topic files: the app files directory plus the
        // Configuration.VERSION2 subfolder. Local link handling compares URLs against its absolute
        // path.
        froot = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);

        // An initial scale of 1, together with overview mode and a wide viewport set below, makes
        // the page open zoomed out to fit its width.
        webView.setInitialScale(1);
        // Force dark follows the night bit of the current resources configuration. Any other value
        // leaves the WebView setting unchanged.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            switch (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
                case android.content.res.Configuration.UI_MODE_NIGHT_YES:
                    //renders the WebView dark when the system is in night mode
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    break;
                case android.content.res.Configuration.UI_MODE_NIGHT_NO:
                    //renders the WebView normally when the system is in day mode
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
            }
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        //set WebView to display web storage API
        webView.getSettings().setDomStorageEnabled(true);
        // set WebView to load images
        webView.getSettings().setLoadsImagesAutomatically(true);
        // set WebView to use builtin zoom mechanism
        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // set WebView to hide the zoom control
        webView.getSettings().setDisplayZoomControls(false);
        // set WebView to set support the zoom control
        webView.getSettings().setSupportZoom(true);

        // add JavaScript interface into WebView
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HtmlViewer");



        if (!webView.getSettings().getLoadWithOverviewMode())
            webView.getSettings().setLoadWithOverviewMode(true);

        if (!webView.getSettings().getUseWideViewPort())
            webView.getSettings().setUseWideViewPort(true);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress bar appears at every page start and is hidden again at the end of
                // onPageFinished.
                rBarLayout.setVisibility(View.VISIBLE);
                // The next arrow is shown only while the WebView has forward history.
                if(webView.canGoForward()){ivBmNext.setVisibility(View.VISIBLE);}else{ivBmNext.setVisibility(View.GONE);}
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                try {

                    // Calculator links load in place, with no database or speech update.
                    if(url.contains("calculators")){
                        webView.loadUrl(url);
                    }else {
                     // Everything after the first "title=" is taken as the video name and
                     // URL-decoded; for example, "...title=Heart%20Sounds" becomes "Heart Sounds".
                     // If decoding fails, the activity is started with a null name.
                     if(url.contains("title=")){
                         String videoName = null;
                         String[] splitVideoTitle = url.split("title=");
                         if(splitVideoTitle.length > 1){
                             videoName = splitVideoTitle[1];
                             try {
                                 videoName = URLDecoder.decode(videoName, "UTF-8");
                             } catch (UnsupportedEncodingException e) {
                                 Log.w("EXCEPTION", e);
                                 videoName = null;
                             }

                             Intent intent = new Intent(getActivity(), TopicActivity.class);
                             intent.putExtra("videoName", videoName);
                             getActivity().startActivity(intent);
                         }
                    }else {
                        File froot = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);

                        String topicIDcheck = froot.getAbsolutePath();
                        // Any URL containing "http" is treated as external. With a network it asks
                        // before opening the system browser; without one it shows the offline
                        // error page instead.
                        if (url.contains("http")) {
                            if (application.isNetworkAvailable()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setCancelable(false)
                                        .setMessage(R.string.proceed_outside_app)
                                        .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(browserIntent);
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();


                            } else {
                                mErrorPage.setVisibility(View.VISIBLE);
                                mErrorPage.bringToFront();
                                errtextview2.setText(R.string.not_connected);
                            }
                        } else {
                            if (url.contains("file://" + topicIDcheck + "/")) {

                                String tempUrl = url.split("file://" + topicIDcheck + "/")[1];
                                String urlDecodeResponse = URLDecoder.decode(tempUrl, "UTF-8");
                                // Failures while opening the local file still reset the navigation state below
                                try {
                                    // With an anchor, only the file part is checked for existence.
                                    // The full path, anchor included, is loaded, so the section
                                    // script in onPageFinished can expand that section and scroll
                                    // to it.
                                    if (urlDecodeResponse.contains("#")) {
                                        String temp = urlDecodeResponse.split("#")[0];
                                        File parentTopicIDcheck = new File(froot.getAbsolutePath(), temp);
                                        if (parentTopicIDcheck.exists()) {
                                            final String tempfile = "file:" + froot.getAbsolutePath() + "/" + urlDecodeResponse;
                                            view.loadUrl(tempfile);
                                        } else {
                                            // A missing target file returns true, so the tap does
                                            // nothing.
                                            return true;
                                        }
                                    } else {
                                        File parentTopicIDcheck = new File(froot.getAbsolutePath(), urlDecodeResponse);
                                        if (parentTopicIDcheck.exists()) {
                                            // neterror.htm, Calcdumps and LabTests pages are left
                                            // for the WebView to load, without re-parsing text for
                                            // speech. Other pages are parsed first and then
                                            // loaded.
                                            if (!(urlDecodeResponse.contains("neterror.htm") || urlDecodeResponse.contains("Calcdumps") || urlDecodeResponse.contains("LabTests"))) {
                                                extractedContent.setLength(0); // Clear the StringBuilder
                                                textFromHtmlforTTS(parentTopicIDcheck); // Load the new file
                                                final String tempfile = "file:" + froot.getAbsolutePath() + "/" + urlDecodeResponse;
                                                view.loadUrl(tempfile);
                                            } else {
                                                return false;
                                            }
                                        } else {
                                            return true;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                return false;
                            }
                        }

                        // Reached after a local load or after external handling. Clearing
                        // nextFragment makes the next arrow fall back to WebView forward history.
                        nextFragment = "";
                        if(webView.canGoForward()){ivBmNext.setVisibility(View.VISIBLE);}
                    }}
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }

            // Runs after every load, including anchor jumps. It expands the target section,
            // re-reads the topic from the database, saves it to storage and to the recent list,
            // rebuilds the breadcrumb, and captures the HTML for the second WebView.
            public void onPageFinished(WebView view, String url1) {
                if(webView.canGoForward()){ivBmNext.setVisibility(View.VISIBLE);}else{ivBmNext.setVisibility(View.GONE);}
                try {
                    // After 10 ms, the script takes the part of the page URL after '#', expands
                    // the header that holds that element (checking its FHead, EHead, GHead and
                    // HHead section ancestors), and scrolls to 20 px above it. It calls $, so the
                    // page must provide jQuery.
                    String expandSectionScript = "javascript:(function() { var currentHref = location.href.split('#')[1];setTimeout(function() {if (!$('#'+currentHref).parents('section.FHead').length && !$('#'+currentHref).parents('section.GHead').length && !$('#'+currentHref).parents('section.HHead').length && !$('#'+currentHref).parents('section.EHead').length) { $('#'+currentHref).find('header').addClass('expanded').end().find('.header-body').show(); } else {if($('#'+currentHref).parents('section.FHead').length) {$('#'+currentHref).parents('section.FHead').find('header').addClass('expanded').end().find('.header-body').show(); $('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); $('#'+currentHref).parents('section.FHead').trigger('click'); }else if($('#'+currentHref).parents('section.EHead').length) {$('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); }else if($('#'+currentHref).parents('section.GHead').length) {$('#'+currentHref).parents('section.GHead').find('header').addClass('expanded').end().find('.header-body').show(); } else {$('#'+currentHref).parents('section.HHead').find('header').addClass('expanded').end().find('.header-body').show(); } }$('html, body').animate({ scrollTop: $('#'+currentHref).offset().top - 20}, 'fast'); }, 10);})()";

                    view.loadUrl(expandSectionScript);

                    File froot = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);

                    String finalRelativePath, finalRelativePath1;
                    String topicIDcheck = froot.getAbsolutePath();

                    // The topic id is the relative path before ".html"; for example, "T12.html#x"
                    // gives key "T12" and file "T12.html". Only URLs under froot update the topic
                    // state.
                    if (url1.contains("file://" + topicIDcheck + "/")) {
                        String tempUrl = url1.split("file://" + topicIDcheck + "/")[1];
                        String urlDecodeResponse = URLDecoder.decode(tempUrl, "UTF-8");
                        String[] temp_names = urlDecodeResponse.split(".html");
                        finalRelativePath = temp_names[0];

                        if (finalRelativePath != null) {
                            finalRelativePath1 = finalRelativePath + ".html";

                            File file = new File(froot.getAbsolutePath(), finalRelativePath1);

                            // The speech text is rebuilt from the whole file even for in-page
                            // anchor jumps, so the overlay always matches the file on screen.
                            extractedContent.setLength(0); // Clear the StringBuilder
                            textFromHtmlforTTS(file);


                            DbHelper dbHelper = new DbHelper(getActivity());

                            data = dbHelper.getSingleDataWithTopicID(finalRelativePath);

                            if (data != null) {
                                // Only "Medical Topics" rows update the fields. For other rows,
                                // the previous topic values are saved again and reused below.
                                if ("Medical Topics".equals(data.getType())) {
                                    topicId = data.getTopicId();
                                    mUrlResponse = file.getAbsolutePath();
                                    topicName = data.getTopicName();
                                    sectionTitle = data.getSectionName();
                                    chapterTitle = data.getChapterName();
                                    topicUrl = data.getTopicUrl();
                                    // With "UpdateLater" set, the stored path is used as is.
                                    // Otherwise substring(6) drops its first six characters before
                                    // the path is joined to the other base.
                                    if (mStore.getBoolean("UpdateLater")) {
                                        mShareUrl = "https://www.medguide.example" + topicUrl;
                                    } else {
                                        topicUrl = topicUrl.substring(6);
                                        mShareUrl = "https://www.medguide-cn.example/professional" + topicUrl;
                                    }
                                    // The share title joins topic and section names. The share
                                    // button and other screens read it from storage.
                                    mStore.setString("SHARETITLE", topicName + " - " + sectionTitle + "- Medguide Professional Edition");
                                }
                            }

                            // The current topic is stored under these keys; the QR dialog and the
                            // next onCreateView read "topicName" and "topicId" from here.
                            StorageUtil.getInstance(getActivity()).setString("topicName",topicName);
                                    StorageUtil.getInstance(getActivity()).setString("sectionName",sectionTitle);
                                            StorageUtil.getInstance(getActivity()).setString("chapterName",chapterTitle);
                                                    StorageUtil.getInstance(getActivity()).setString("topicId",topicId);
                            insertIntoRecentTopic(topicName, sectionTitle, chapterTitle, topicId);
                            // setAppBarText needs an attached activity, so it is skipped once the
                            // fragment is detached.
                            if (isAdded()) {
                                setAppBarText(topicName);
                            }
                            createBreadCrumb();

                            if (!favorite_TopicList.contains(topicName)) {
                                ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);

                            } else {
                                ivBmFavorite.setImageResource(R.drawable.favoriteactive);

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Asks the page to send its outerHTML to processHTML. The result arrives
                // asynchronously; getWebText runs 1000 ms later and writes whatever name holds by
                // then.
                webView.loadUrl("javascript:window.HtmlViewer.processHTML(document.documentElement.outerHTML);");

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                     getWebText();
                    }
                }, 1000);

                if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
                    rBarLayout.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url1);
            }
        });

        // First load. Anything that setValues leaves null or empty falls back to the fallback
        // branch there.
        setValues(topicName, topicId);

        // Opens the screen recorded in nextFragment. When none is recorded, it moves forward in
        // WebView history if it can.
        ivBmNext.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {

                if (nextFragment
                        .equals(ABOUT_SHOWN_FRAGMENT)) {

                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(bundle);

                    addFragment(aboutHomeFragment, ABOUT_SHOWN_FRAGMENT,
                            "topicFragment");
                } else if (nextFragment.equals("Chapter")) {

                    ChaptersFragment ChaptersFragment1 = new ChaptersFragment();
                    ChaptersFragment1.setArguments(nextBundle);
                    addFragment(ChaptersFragment1,
                            "ChapterFragment", "topicFragment");

                } else if (nextFragment.equals("Section")) {//SectionFragment
                    SectionFragment sectionFragment = new SectionFragment();
                    addFragment(sectionFragment, SECTION_SHOWN_FRAGMENT,
                            "topicFragment");

                } else { if (webView.canGoForward()) {
                    webView.goForward();
                }
                }

            }
        });
        // The previous arrow shares its logic with the host's back handling through
        // internalBackpress.
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internalBackpress();
            }
        });

        // Toggles the right drawer. navigationView is only assigned by createBreadCrumb for
        // medical topics; for other pages the drawer is locked closed.
        ivBmReader.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                if(navigationView.isShown()){
                    drawerLayout.closeDrawer(Gravity.END);
                }else {
                    drawerLayout.openDrawer(Gravity.END);
                }
            }
        });

        // The four favorite lists are kept index-aligned: adding appends to each, and removing
        // deletes the same index from each. The topic name is the key.
        ivBmFavorite.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {

                favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                // The lists are written back before the change as well as after it.
                mStore.putListString("medicalTopicUrl_fav", favorite_UrlList);
                mStore.putListString("medicalTopicName_fav", favorite_TopicList);
                mStore.putListString("medicalSectionName_fav", favorite_SectionList);
                mStore.putListString("medicalChapterName_fav", favorite_ChapterList);

                if (!favorite_TopicList.contains(topicName)) {

                    favorite_TopicList.add(topicName);
                    favorite_UrlList.add(mUrlResponse);
                    favorite_SectionList.add(sectionTitle);
                    favorite_ChapterList.add(chapterTitle);
                    ivBmFavorite.setImageResource(R.drawable.favoriteactive);

                } else if (favorite_TopicList.contains(topicName)) {
                    int index = favorite_TopicList.indexOf(topicName);
                    if (index != -1) {
                        // Each stored favorite slot that names the removed topic is cleared. A
                        // slot stored as null would throw here, and the listener has no catch.
                        if (favorite1.getName() != null && favorite1.getName().equals(favorite_TopicList.get(index)))
                            mStore.putObject("Favorite1", null);
                        if (favorite2.getName() != null && favorite2.getName().equals(favorite_TopicList.get(index)))
                            mStore.putObject("Favorite2", null);
                        if (favorite3.getName() != null && favorite3.getName().equals(favorite_TopicList.get(index)))
                            mStore.putObject("Favorite3", null);

                        favorite_TopicList.remove(index);
                        favorite_SectionList.remove(index);
                        favorite_ChapterList.remove(index);
                        favorite_UrlList.remove(index);
                        // The topic is also removed from the four aligned shortcut lists.
                        // pinnedCount drops by one only when the removed index is below it; with
                        // pinnedCount 3, index 1 gives 2, while index 3 leaves it at 3.
                        if(shortcut_TopicList!=null&&shortcut_TopicList.size()!=0) {
                            index = shortcut_TopicList.indexOf(topicName);
                            if (index != -1) {
                                int compareVal = mStore.getInt("pinnedCount");
                                if (index < compareVal)
                                    mStore.setInt("pinnedCount", --compareVal);
                                shortcut_TopicList.remove(index);
                                shortcut_UrlList.remove(index);
                                shortcut_SectionList.remove(index);
                                shortcut_ChapterList.remove(index);
                                //Medicaltopic urls
                                mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);

                                //Medicaltopic names
                                mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);

                                //Medicaltopic section names
                                mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);

                                //Medicaltopic chapter names
                                mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                            }
                        }

                    }

                    ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
                }
                //Storing the modifications to the list
                mStore.putListString("medicalTopicUrl_fav", favorite_UrlList);
                mStore.putListString("medicalTopicName_fav", favorite_TopicList);
                mStore.putListString("medicalSectionName_fav", favorite_SectionList);
                mStore.putListString("medicalChapterName_fav", favorite_ChapterList);

            }
        });

        ivBmShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain-text share of the stored share title followed by mShareUrl.
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_SUBJECT, "来自医学指南应用程序");
                String shareTitle = mStore.getString("SHARETITLE");
                StorageUtil.getInstance(getActivity()).getString("topicName");

                intentShare.putExtra(
                        Intent.EXTRA_TEXT, shareTitle + " "
                                + mShareUrl);
                startActivity(Intent.createChooser(intentShare, "share"));
            }
        });

        return mRootview;
    }

    /**
     * The entry count is read once at the start, and each loop pass queues one pop, so every entry
     * present at the start is removed.
     */
    private void popAll() {
        int count = getFragmentManager().getBackStackEntryCount();

        for (int i = count; i >= 1; i--) {

            getFragmentManager().popBackStack();
        }
    }

    /**
     * Back order: WebView history first; then, if this screen was opened from search with
     * "topics", the activity finishes; otherwise the name of the top back-stack entry decides what
     * to restore.
     */
    @SuppressWarnings("deprecation")
    public void internalBackpress() {
        try {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                String fromSearchActivity = getArguments().getString("SearchActivity");
                if (fromSearchActivity != null && fromSearchActivity.
                        equalsIgnoreCase("topics")) {
                    getActivity().finish();
                } else {
                    int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                    String tag = "";
                    // With an empty back stack the tag stays "", which falls through to the last
                    // branches: pop if entries exist, otherwise finish.
                    if (count >= 1) {
                        tag = getActivity().getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
                    }
                    // Returning to favorites. When HomeActivity.count differs from the number of
                    // stored shortcuts, FavoritesFragment's static bundle is cleared. The whole
                    // back stack is then popped and a new favorites screen replaces it.
                    if (tag.equals("favorites")) {
                        List<String> temp1 = mStore.
                                getListString("medicalTopicName_shortcuts");

                        if (HomeActivity.count!=temp1.size()) {
                            FavoritesFragment.nextBundle =null;

                        }
                        popAll();//internal
                        Bundle bundle = new Bundle();
                        bundle.putString("nextFragment", nextFragment);
                        FavoritesFragment favoritesFragment = new FavoritesFragment();
                        favoritesFragment.setArguments(bundle);
                        replaceFragment(favoritesFragment,
                                "FavoriteFragment",
                                "homeFragment");
                    } else if (tag.equals("favoriteMedicalFragment")) {
                        List<String> temp1 = mStore
                                .getListString("medicalTopicName_fav");

                        if (HomeActivity.count!=temp1.size()) {
                            FavMedicaltopicsFragment.bundle =null;

                        }

                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, new FavMedicaltopicsFragment(),"FavMedicalTopicFragment").addToBackStack("favorites").commit();
                    } else if (tag.equals("topicFragment")) {
                        getActivity().getSupportFragmentManager()
                                .popBackStack();

                        if (!favorite_TopicList.contains(topicName)) {
                            ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);

                        } else {
                            ivBmFavorite.setImageResource(R.drawable.favoriteactive);
                        }
                    }  else if ("VideoPlayFragment".equals(tag)) {
                        VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("TopicVideo", "TopicVideo");
                        bundle.putSerializable("videoResponse", getArguments().getSerializable("videoResponse"));
                        videoPlayFragment.setArguments(bundle);
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().beginTransaction().
                                add(R.id.container_fragment, videoPlayFragment
                                        , "VideoPLayFragment").addToBackStack("videoResponse").commit();
                    }else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().
                                popBackStack();
                    } else {
                        getActivity().finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads a topic. An id takes precedence over a name for the database lookup. The file is
     * always "<topicId>.html" under froot, and the speech text is parsed before the page loads.
     * Favorites and shortcuts are read here for the buttons that use them later.
     */
    public void setValues(String heading, String topicSelected) {

        try {
            // Check if we have a topicId or a topicName
            if (topicSelected != null && !topicSelected.isEmpty()) {
                // Fetch data by topicId
                DbHelper dbHelper = new DbHelper(getActivity());
                this.topicName = heading;

                data = dbHelper.getSingleDataWithTopicID(topicSelected);

            } else if (heading != null) {
                // Fetch data by topicName
                DbHelper dbHelper = new DbHelper(getActivity());
                this.topicName = heading;
                data = dbHelper.getSingleData(heading);
            }

            // Only "Medical Topics" rows fill the section, chapter and share fields. Any other
            // result keeps the values given by the caller.
            if (data != null && "Medical Topics".equals(data.getType())) {
                // Populate the values if the data exists and is of type "Medical Topics"
                topicId = data.getTopicId();
                topicName = data.getTopicName();
                sectionTitle = data.getSectionName();
                chapterTitle = data.getChapterName();
                topicUrl = data.getTopicUrl();
                // Same share-link rule as onPageFinished, but here the share title joins topic and
                // chapter names.
                if (mStore.getBoolean("UpdateLater")) {
                    mShareUrl = "https://www.medguide.example" + topicUrl;
                } else {
                    // Drop the first six characters of the stored path
                    topicUrl = topicUrl.substring(6);
                    mShareUrl = "https://www.medguide-cn.example/professional" + topicUrl;
                }
                mStore.setString("SHARETITLE", topicName + " - " + chapterTitle + "- Medguide Professional Edition");
            } else {
                // Fallback when no medical topic data is found
                topicId = topicSelected;
                topicName = heading;
            }

            // Construct the file from the topicId
            String filep = topicId + ".html";
            File file = new File(froot.getAbsolutePath(), filep);
            extractedContent.setLength(0); // Clear the StringBuilder
            textFromHtmlforTTS(file);
            // mUrlResponse starts as the path of the page this fragment opened with;
            // onPageFinished updates it when an in-page link opens another medical topic.
            mUrlResponse = file.getAbsolutePath();

            // Load favorites from storage
            favorite_TopicList = mStore.getListString("medicalTopicName_fav");
            favorite_UrlList = mStore.getListString("medicalTopicUrl_fav");
            favorite_SectionList = mStore.getListString("medicalSectionName_fav");
            favorite_ChapterList = mStore.getListString("medicalChapterName_fav");

            // Show the loading bar
            rBarLayout.setVisibility(View.VISIBLE);

            // Check if the topic is a favorite
            if (!favorite_TopicList.contains(topicName)) {
                ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive); // Not a favorite
            } else {
                ivBmFavorite.setImageResource(R.drawable.favoriteactive); // Is a favorite
            }

            // Load the HTML content in WebView
            String path = "file://" + file.getAbsolutePath();
            if (searchSubTopicAnchor != null && !searchSubTopicAnchor.isEmpty()) {
                path = path + "#" + searchSubTopicAnchor;
                searchSubTopicAnchor = null;
            }
            webView.loadUrl(path);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Create the breadcrumb navigation
        createBreadCrumb();

        // Load shortcut data from storage
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
    }


    /**
     * Sets up one of two toolbar layouts depending on data's type. When data is null, the type
     * check throws and the catch leaves the toolbar as it was.
     */
    public void createBreadCrumb() {

        try {
            // Pages that are not medical topics get a plain title and no reader tools, and the
            // right drawer is locked closed.
            if (!"Medical Topics".equals(data.getType())) {

                topicTextView.setOnClickListener(null);
                topicTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                topicTextView.setText(topicName);
                topicTextView.setContentDescription(topicName+getString(R.string.header));

                ivBmFavorite.setVisibility(View.GONE);
                ivBmShare.setVisibility(View.GONE);
                ivBmDark.setVisibility(View.GONE);
                ivBmReader.setVisibility(View.GONE);
                audioButton.setVisibility(View.GONE);
                ivBmQRCode.setVisibility(View.GONE);

                // Lock the right drawer closed
                Activity activity = getActivity();
                if (activity != null) {
                    DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                }

            } else {

                // Medical topics get a breadcrumb arrow and the reader tools, the right drawer is
                // unlocked, and a new TabMainFragment for this topic is loaded into the drawer's
                // contentContainer.
                topicTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.breadcrumb_arrow, 0);

                ivBmFavorite.setVisibility(View.VISIBLE);
                ivBmShare.setVisibility(View.VISIBLE);
                // The dark button stays hidden in both layouts.
                ivBmDark.setVisibility(View.GONE);
                audioButton.setVisibility(View.VISIBLE);
                ivBmReader.setVisibility(View.VISIBLE);
                ivBmQRCode.setVisibility(View.VISIBLE);

                // Unlock the right drawer
                Activity activity = getActivity();
                if (activity != null) {
                    DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
                }

                TopicsFragment.topicFragm = TopicsFragment.this;

                Activity activity1 = getActivity();
                drawerLayout = activity1.findViewById(R.id.drawer_layout);
                drawerLayout.closeDrawer(Gravity.END);
                navigationView = activity1.findViewById(R.id.navViewReader);
                navigationView.setEnabled(true);
                FragmentTransaction transaction = ((HomeActivity) getActivity()).getSupportFragmentManager()
                        .beginTransaction();

                Bundle bundle = new Bundle();
                bundle.putString("topicName", topicName);
                bundle.putString("topicId", data.getTopicId());
                tabMainFragment = new TabMainFragment();
                tabMainFragment.setArguments(bundle);
                transaction.replace(R.id.contentContainer, tabMainFragment).commit();


                // The breadcrumb popup lists section, chapter and topic. It is a non-dimming
                // dialog anchored top-centre, 50 px below the top.
                View popupView = getActivity().getLayoutInflater().inflate(R.layout.popup, null);
                textView1 = popupView.findViewById(R.id.section);
                textView2 = popupView.findViewById(R.id.chapter);
                textView3=popupView.findViewById(R.id.topic);



                final AlertDialog alert = new AlertDialog.Builder(getActivity())
                        .setCancelable(true)
                        .create();
                alert.setView(popupView, 0, 0, 0, 0);
                WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
                lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP; // Align top center
                lp.y = 50; // Top margin
                lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND; // Remove dimming
                alert.getWindow().setAttributes(lp);

                // The topic line opens the drawer on tab index 2 of TabMainFragment.
                textView3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alert.cancel();
                        drawerLayout.openDrawer(Gravity.END);
                        tabMainFragment.setCurrentTab(2);
                    }
                });

                // The chapter line opens ChaptersFragment for this section, and saves its bundle
                // and "Chapter" in nextFragment so the next arrow can reopen it after going back.
                textView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        alert.cancel();
                        Bundle bundle = new Bundle();
                        bundle.putString("chapterListResponse", data.getSectionId());
                        bundle.putString("sectionName", data.getSectionName());
                        bundle.putString("chapterName", data.getChapterName());
                        nextBundle = bundle;
                        nextFragment = "Chapter";
                        ChaptersFragment chaptersFragment = new ChaptersFragment();
                        chaptersFragment.setArguments(bundle);
                        addFragment(chaptersFragment, NEXT_SHOWN_FRAGMENT,
                                "topicFragment");

                        ivBmNext.setVisibility(View.VISIBLE);
                    }
                });

                // The section line opens SectionFragment and sets nextFragment to "Section" so the
                // next arrow can return to it.
                textView1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alert.cancel();
                        nextFragment = "Section";
                        SectionFragment sectionFragment=new SectionFragment();

                        addFragment(sectionFragment, SECTION_SHOWN_FRAGMENT,
                                "topicFragment");

                        ivBmNext.setVisibility(View.VISIBLE);
                    }
                });

                // The three lines are filled when the title is tapped, so they show the titles of
                // the page most recently loaded.
                topicTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        textView1.setText(sectionTitle);
                        textView2.setText(chapterTitle);
                        textView3.setText(topicName);
                        alert.show();
                        alert.setCanceledOnTouchOutside(true);


                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Saves the toolbar title before this fragment changes it; onDetach restores it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            topicTextView = activity
                    .findViewById(R.id.toolbartext);
            topicParentTitle = topicTextView.getText().toString();// toolbar text
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroys the page WebView, then restores the toolbar title. The "AboutClicked" flag restores
     * the topic name. Otherwise the stored "Home" screen key picks a title. When the saved parent
     * title is empty or the About title, further keys and "HeaderName" are tried as fallbacks. A
     * visible VideoPlayFragment overrides the result with the stored "VideoN".
     */
    @Override
    public void onDetach() {

        super.onDetach();
        try {
            webView.destroy();
            try {
                // The flag is cleared on use, so it affects only one detach.
                if (mStore
                        .getBoolean("AboutClicked")) {
                    mStore.setBoolean("AboutClicked", false);
                    if (topicName != null) {
                        setAppBarText(topicName);
                    } else {
                        setAppBarText(topicParentTitle);
                    }
                } else if (!topicParentTitle.equalsIgnoreCase("")
                        && !topicParentTitle
                        .equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {

                    if (mStore
                            .getString("Home")
                            .equalsIgnoreCase("Videos")) {
                        setAppBarText(R.string.videos);
                    } else if (mStore
                            .getString("Home")
                            .equalsIgnoreCase("Settings")) {
                        setAppBarText(R.string.settings);
                    } else if (mStore
                            .getString("Home")
                            .equalsIgnoreCase("Resources")) {
                        setAppBarText(R.string.resources);
                    } else if (mStore
                            .getString("Home")
                            .equalsIgnoreCase("News")) {
                        setAppBarText(R.string.news);

                    } else if (mStore
                            .getString("Home")
                            .equalsIgnoreCase("Favorites")) {
                        setAppBarText(R.string.favourites);
                    } else if (mStore
                            .getString("Home")
                            .equalsIgnoreCase("Calculator")) {
                        setAppBarText(R.string.clinical_calculators);
                    }

                    else if (mStore
                            .getString("Home")
                            .equalsIgnoreCase(
                                    "MedicalTopics")) {
                        setAppBarText(R.string.medical_topics);

                    } else if (mStore
                            .getString("Home")
                            .equalsIgnoreCase("About")) {
                        setAppBarText(R.string.about_the_merck_manuals);
                    } else if (mStore
                            .getString("Home")
                            .equalsIgnoreCase("FAQ")) {
                        setAppBarText(R.string.faq);
                    } else if (mStore
                            .getString("Home")
                            .equalsIgnoreCase("SyncNow")) {
                        setAppBarText(R.string.sync_now);
                    } else {
                        setAppBarText(topicParentTitle);
                    }

                } else {

                    if (mStore.getString("Home")
                            .equalsIgnoreCase(
                                    "Videos")) {
                        setAppBarText(R.string.videos);
                    } else if (mStore.getString("Home")
                            .equalsIgnoreCase(
                                    "Resources")) {
                        setAppBarText(R.string.resources);
                    } else if (mStore.getString("Home")
                            .equalsIgnoreCase(
                                    "News")) {
                        setAppBarText(R.string.news);
                    } else if (mStore
                            .getString("Home")
                            .equalsIgnoreCase("Settings")) {
                        setAppBarText(R.string.settings);
                    } else if (mStore
                            .getString("Home")
                            .equalsIgnoreCase("Favorites")) {
                        setAppBarText(R.string.favourites);
                    } else if (mStore
                            .getString("Home")
                            .equalsIgnoreCase("Calculator")) {
                        setAppBarText(R.string.clinical_calculators);
                    }

                    else if (mStore
                            .getString("Home")
                            .equalsIgnoreCase(
                                    "MedicalTopics")) {
                        setAppBarText(R.string.medical_topics);

                    } else if (mStore
                            .getString("Home")
                            .equalsIgnoreCase("About")) {
                        setAppBarText(R.string.about_the_merck_manuals);
                    } else if (mStore
                            .getString("Home")
                            .equalsIgnoreCase("FAQ")) {
                        setAppBarText(R.string.faq);
                    } else if (mStore
                            .getString("Home")
                            .equalsIgnoreCase("SyncNow")) {
                        setAppBarText(R.string.sync_now);

                    } else if (mStore
                            .getString("HomeFav")
                            .equalsIgnoreCase(
                                    "MedicalTopicsFavorite")) {
                        setAppBarText(R.string.medicaltopicsfavorites);
                    } else if (mStore.getString("HomeRecycleFav")
                            .equalsIgnoreCase("Favorites")) {
                        setAppBarText(R.string.favourites);
                    } else {
                        setAppBarText(mStore
                                .getString("HeaderName"));
                    }
                }
                // Checked last, so a video screen under this one always gets its own title back.
                if(getActivity().getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof VideoPlayFragment){
                    setAppBarText(StorageUtil.getInstance(getActivity()).getString("VideoN"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Does not pause at once. It installs an info listener that pauses the shared player when
     * video rendering starts, and consumes that event.
     */
    public void stopPlayingVideo() {
        if (VideoPlayFragment.mediaPlayer != null) {
            VideoPlayFragment.mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what,
                                      int extra) {

                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

                        VideoPlayFragment.mediaPlayer.pause();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Nothing is written to outState. The method only creates a VideoPlayFragment and sets this
     * fragment as its target.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        new VideoPlayFragment().setTargetFragment(TopicsFragment.this, -1);


    }

    /**
     * Stops video playback, puts the topic title back on the toolbar, and reloads the captured
     * page copy into the second WebView.
     */
    @Override
    public void onResume() {
        super.onResume();

        stopPlayingVideo();

        try {
            topicTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(topicName);

            File file = new File(froot.getAbsolutePath(),"printContent.html");

            String path = file.getAbsolutePath();
            path = "file://" + path;
            topicwebviewtext.loadUrl(path);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The job is named after the app with " Document" appended. The page is rendered through the
     * WebView's own print adapter with default print attributes.
     */
    private void createWebPrintJob(WebView mWeb) {

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " Document";

        PrintAttributes.Builder builder = new PrintAttributes.Builder();

        // Create a print job with name and adapter instance
        printManager.print(jobName, mWeb.createPrintDocumentAdapter(jobName),
                builder.build());
    }


    /**
     * The annotation is required for page scripts to call processHTML. The call runs on a WebView
     * thread, so name is only read later by getWebText, after a delay.
     */
    public class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            name = html;
        }
    }


    /**
     * Runs only while attached. It writes the captured HTML to printContent.html, configures the
     * second WebView like the main one, and loads the file. Its client blocks every link
     * navigation and shows load errors as a toast.
     */
    @SuppressWarnings("deprecation")
    private void getWebText(){
        if (isAdded()) {
            createHtmlFile(name);

            File file = new File(froot.getAbsolutePath(), "printContent.html");

            String path = file.getAbsolutePath();



            topicwebviewtext.setInitialScale(1);
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                switch (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
                    case android.content.res.Configuration.UI_MODE_NIGHT_YES:
                        //renders the WebView dark when the system is in night mode
                        WebSettingsCompat.setForceDark(topicwebviewtext.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                        break;
                    case android.content.res.Configuration.UI_MODE_NIGHT_NO:
                        //renders the WebView normally when the system is in day mode
                        WebSettingsCompat.setForceDark(topicwebviewtext.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                        break;
                }
            }
            topicwebviewtext.getSettings().setJavaScriptEnabled(true);
            topicwebviewtext.getSettings().setAllowFileAccess(true);
            topicwebviewtext.getSettings().setAllowContentAccess(true);
            //set WebView to display web storage API
            topicwebviewtext.getSettings().setDomStorageEnabled(true);
            // set WebView to load images
            topicwebviewtext.getSettings().setLoadsImagesAutomatically(true);
            // set WebView to use builtin zoom mechanism
            topicwebviewtext.getSettings().setBuiltInZoomControls(true);
            // permit WebView to open windows automatically
            topicwebviewtext.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // set WebView to load the images automatically
            topicwebviewtext.getSettings().setLoadsImagesAutomatically(true);
            topicwebviewtext.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            topicwebviewtext.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // set WebView to hide the zoom control
            topicwebviewtext.getSettings().setDisplayZoomControls(false);
            // set WebView to set support the zoom control
            topicwebviewtext.getSettings().setSupportZoom(true);

            if (!topicwebviewtext.getSettings().getLoadWithOverviewMode())
                topicwebviewtext.getSettings().setLoadWithOverviewMode(true);

            if (!topicwebviewtext.getSettings().getUseWideViewPort())
                topicwebviewtext.getSettings().setUseWideViewPort(true);

            topicwebviewtext.setWebChromeClient(new WebChromeClient());

            topicwebviewtext.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            if (path != null) {
                path = "file://" + path;

                topicwebviewtext.loadUrl(path);
            }
            topicwebviewtext.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                // Returning true keeps link taps inside the captured copy from navigating
                // anywhere.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    return true;

                }


            });
        }

    }


    /**
     * Both branches open the file with a new FileWriter, which truncates it. So a null or blank
     * htmlContent leaves printContent.html empty rather than holding the previous page.
     */
    @SuppressWarnings("deprecation")
    private void createHtmlFile(String htmlContent) {

        File folder = null;

        folder = new File(ProfessionalApplication.getFilesDirectory(), Configuration.VERSION2);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File contentFile = new File(folder.getAbsolutePath(), "printContent.html");

        if (!contentFile.exists()) {
            BufferedWriter writer = null;
            try {
                contentFile.createNewFile();
                writer = new BufferedWriter(new FileWriter(contentFile));
                try {

                    if (htmlContent != null && htmlContent.trim().length() != 0) {
                        writer.write(htmlContent);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            BufferedWriter writer = null;
            // write the Html file
            try {
                writer = new BufferedWriter(new FileWriter(contentFile));
                try {

                    if (htmlContent != null && htmlContent.trim().length() != 0) {
                        writer.write(htmlContent);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * QUEUE_FLUSH drops anything still queued, so only one sentence plays at a time. The utterance
     * id is "UtteranceId" plus the index, and onDone fires when it ends. The previous sentence
     * loses its highlight and the current one is highlighted and scrolled into view.
     */
    private void speakNextSentence() {

        if (sentenceCounter < subSentence.size()) {
            Bundle params = new Bundle();
            params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
            startHighlighting();


            textToSpeech.speak(subSentence.get(sentenceCounter), TextToSpeech.QUEUE_FLUSH, params, "UtteranceId"
                    + sentenceCounter);
            if (sentenceCounter > 0) {
                // Reset color of previous sentence
                highlightText(subSentence.get(sentenceCounter - 1), false);
            }
            highlightText(subSentence.get(sentenceCounter), true);
            // Scroll to highlighted text
            scrollToHighlightedText(subSentence.get(sentenceCounter));

            // The saved index is the sentence being spoken, stored before the counter moves past
            // it.
            StorageUtil.getInstance(getActivity()).setInt("SentenceCounter", sentenceCounter);
            sentenceCounter = sentenceCounter + 1;
        } else {
            setButtonsEnabled(true);
            ivplay.setImageResource(R.drawable.play);
            ivplay.setContentDescription(getString(R.string.play));
            alternator = 0;
            Toast.makeText(getActivity(), "Audio has ended.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * While speaking, the counter is already one past the heard sentence, so speaking
     * subSentence[counter] skips ahead one. For example, while sentence 2 plays the counter is 3,
     * sentence 3 is spoken and the counter becomes 4. When the last sentence is playing, the range
     * check fails and the tap does nothing.
     */
    public void forward() {

        if (pause == false) {

            if (sentenceCounter >= 1 && sentenceCounter < subSentence.size()) {
                textToSpeech.stop();
                highlightText(subSentence.get(sentenceCounter), false);
                highlightText(subSentence.get(sentenceCounter - 1), false);
                if (sentenceCounter < subSentence.size()) {
                    highlightText(subSentence.get(sentenceCounter - 1), false);
                    StorageUtil.getInstance(getActivity()).setInt("SentenceCounter", sentenceCounter);
                    highlightText(subSentence.get(sentenceCounter), true);
                    scrollToHighlightedText(subSentence.get(sentenceCounter));
                    speakNextSentence();
                } else {

                    sentenceCounter = 0;
                    highlightText(subSentence.get(subSentence.size() - 1), true);
                    textToSpeech.stop();
                    alternator = 0;
                    forward.setEnabled(false);
                    rewind.setEnabled(false);
                    ivplay.setEnabled(false);

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "Audio has ended.", Toast.LENGTH_SHORT).show();

                            // After the Toast delay, hide the audioOverLay layout and enable buttons
                            audioOverLay.setVisibility(View.GONE);
                            setButtonsEnabled(true);
                        }
                    }, 2000);
                }
            }
        } else {
            // While paused, the highlight moves one sentence ahead. For example, with 5 sentences,
            // paused at index 4, the counter reaches 5, wraps to 0, the last sentence stays
            // highlighted and the overlay closes.
            if (sentenceCounter > 0 && sentenceCounter < subSentence.size()) {
                // Reset the color of the current sentence
                highlightText(subSentence.get(sentenceCounter), false);

                sentenceCounter++;
                if (sentenceCounter < subSentence.size()) {
                    StorageUtil.getInstance(getActivity()).setInt("SentenceCounter", sentenceCounter);
                    highlightText(subSentence.get(sentenceCounter), true);
                    // Scroll to highlighted text
                    scrollToHighlightedText(subSentence.get(sentenceCounter));
                } else {
                    sentenceCounter = 0;
                    highlightText(subSentence.get(subSentence.size() - 1), true);
                    audioOverLay.setVisibility(View.GONE);
                    setButtonsEnabled(true);
                }
            } else if (sentenceCounter == 0) {
                highlightText(subSentence.get(sentenceCounter), false);
                sentenceCounter++;
                if (sentenceCounter < subSentence.size()) {
                    StorageUtil.getInstance(getActivity()).setInt("SentenceCounter", sentenceCounter);
                    highlightText(subSentence.get(sentenceCounter), true);
                    // Scroll to highlighted text
                    scrollToHighlightedText(subSentence.get(sentenceCounter));
                } else {
                    sentenceCounter = 0;
                    highlightText(subSentence.get(subSentence.size() - 1), true);
                    audioOverLay.setVisibility(View.GONE);
                    setButtonsEnabled(true);
                }
            }
        }
    }


    /**
     * While speaking, subtracting 2 lands on the sentence before the one heard. For example,
     * during sentence 3 the counter is 4 and becomes 2; sentence 2 is spoken and the counter ends
     * at 3. During sentence 0 the result is -1, so playback restarts at 0.
     */
    public void rewind() {

        if (pause == false) {
            sentenceCounter = sentenceCounter - 2;
            if (sentenceCounter >= 0 && sentenceCounter < subSentence.size()) {
                textToSpeech.stop();
                highlightText(subSentence.get(sentenceCounter + 1), false);
                highlightText(subSentence.get(sentenceCounter), true);
                // Scroll to highlighted text
                scrollToHighlightedText(subSentence.get(sentenceCounter));
                speakNextSentence();
                // Save the current sentence index
                StorageUtil.getInstance(getActivity()).setInt("SentenceCounter", sentenceCounter);
            } else if (sentenceCounter < 0) {
                sentenceCounter = 0;
                textToSpeech.stop();
                highlightText(subSentence.get(sentenceCounter), true);
                // Scroll to highlighted text
                scrollToTop();
                scrollToHighlightedText(subSentence.get(sentenceCounter));
                speakNextSentence();
                // Save the current sentence index
                StorageUtil.getInstance(getActivity()).setInt("SentenceCounter", sentenceCounter);
            }
        } else {// while paused
            // While paused, the highlight moves back one sentence and the new index is saved. At
            // 0, the first sentence is only re-highlighted.
            if (sentenceCounter > 0 && sentenceCounter < subSentence.size()) {
                // Reset the color of the current sentence
                highlightText(subSentence.get(sentenceCounter), false);

                sentenceCounter--;
                scrollToTop();
                highlightText(subSentence.get(sentenceCounter), true);
                // Scroll to highlighted text
                scrollToHighlightedText(subSentence.get(sentenceCounter));
                StorageUtil.getInstance(getActivity()).setInt("SentenceCounter", sentenceCounter);
            } else if (sentenceCounter == 0) {
                highlightText(subSentence.get(sentenceCounter), true);
            }
        }

    }


    /**
     * Reads the file, parses it with Jsoup, strips figure, table, media, 3D and calculator blocks
     * by class, and builds the speech text. The text is the h1 titles, then the intro paragraphs
     * and GHead headings up to the first FHead heading, then every FHead title and body. If an
     * IOException occurs, finalText and subSentence keep their values from the last successful
     * parse.
     */
    public void textFromHtmlforTTS(File filePath) {

        StringBuilder builder = new StringBuilder();

        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            reader.close();

            Document doc = Jsoup.parse(builder.toString());
            bodyText = doc.body().text();
            doc.select("div.BaseIllustrative_tableWrapper__fggU5").remove();
            doc.select("div.TopicImage_topicImageComponentSideline__fbZmd").remove();
            doc.select("div.BaseIllustrative_inlineBoxFull__wdOJU").remove();
            doc.select("div.TopicFigures_topicFigures__RmJ6v").remove();
            doc.select("div.TopicMultiMediaAudio_topicMultiMediaAudioSideline__PedUs").remove();
            doc.select("div.TopicVideo_topicVideoComponent___sq3Z ").remove();
            doc.select("div.TopicThreeDModel_inlineWrapper__jupV_").remove();
            doc.select("div.TopicClinicalCalculator_topicClinicalcalculatorSideline__q6Nrp").remove();

            Elements h1Tags = doc.select("h1");
            String h1Text;
            // The h1 texts are joined with no separator and closed with ".", so the page title
            // becomes its own sentence.
            extractedContent.append(" \t\t\t\t");
            for (Element h1Tag : h1Tags) {
                h1Text = h1Tag.text();
                extractedContent.append(h1Text).append("");
            }
            extractedContent.append(".\n\n");

            Elements allElements = doc.getAllElements();

            // Iterate through each element in the HTML document
            for (Element element : allElements) {
                String tagName = element.tagName();


                if (("p".equals(tagName) && element.hasClass("TopicPara_topicPara__U9gFm"))) {
                    StringBuilder paragraphBuilder = new StringBuilder();
                    // Only child elements are read, in order and separated by spaces. Text placed
                    // directly inside the paragraph, outside any child element, is not included.
                    for (Element child : element.children()) {
                        paragraphBuilder.append(child.text()).append(" "); // Specific words within the paragraph
                    }
                    extractedContent.append(paragraphBuilder.toString().trim()).append(" ");
                    extractedContent.append("\n");
                } else if (("h2".equals(tagName) && element.hasClass("TopicGHead_headerTag__uzJJM"))) {
                    extractedContent.append("\n").append(element.text()).append(" ");
                    extractedContent.append("\n");
                } else if (("h2".equals(tagName) && element.hasClass("TopicFHead_topicFHead__upuEK"))) {
                    // Stop searching when the first FHead heading is encountered
                    break;
                }
            }

            extractedContent.append(" \n\n");

            // Iterate through each element in the HTML document
            for (Element element : allElements) {
                String tagName = element.tagName();

                if (("span".equals(tagName) && element.hasClass("TopicFHead_topicFHeadTitle__pl6da"))) {
                    extractedContent.append(" \n\t").append(element.text()).append("").append(".\n\n ");
                } else if (("div".equals(tagName) && element.hasClass("TopicFHead_fHeadBody__mLB6h"))) {
                    extractedContent.append(" \n\n").append(element.text()).append("").append(" \n\n");
                }
            }

            // Get the final text from the StringBuilder
            finalText = extractedContent.toString();

            subSentence = new ArrayList<>();
            // Split the finalText into sub-sentences based on "."
            String[] sentences = finalText.split("\\.");
            String previousSentence = "";

            for (String sentence : sentences) {
                if (!sentence.isEmpty()) {
                    if (!previousSentence.isEmpty()) {
                        // A piece of 4 characters or fewer is joined to the following piece with
                        // its '.' restored. For example, "1.5 mg given. Next" splits into "1", "5
                        // mg given" and " Next", and the first two become "1.5 mg given".
                        if (previousSentence.length() <= 4) { // Combine sentences of 4 characters or fewer
                            previousSentence += "." + sentence;
                        } else {
                            subSentence.add(previousSentence);
                            previousSentence = sentence;
                        }
                    } else {
                        previousSentence = sentence;
                    }
                }
            }

            // Add the last sentence if it is not empty
            if (!previousSentence.isEmpty()) {
                subSentence.add(previousSentence);
            }

            // Check for duplicates and combine
            for (int i = 0; i < subSentence.size() - 1; i++) {
                String currentSentence = subSentence.get(i);
                for (int j = i + 1; j < subSentence.size(); j++) {
                    String nextSentence = subSentence.get(j);
                    if (currentSentence.equals(nextSentence)) {
                        subSentence.set(j - 1, subSentence.get(j - 1) + "." + nextSentence);
                        subSentence.remove(j);
                    }
                }
            }


        } catch (IOException e) {
            Log.d("topics frag", "topics frag exception: " + e.getStackTrace());
        }

    }

    /**
     * Highlights and scrolls to the sentence at the counter before speech starts;
     * speakNextSentence repeats both steps right after the speak call.
     */
    private void startHighlighting() {
        if (sentenceCounter < subSentence.size()) {

            // Highlight the current sentence
            highlightText(subSentence.get(sentenceCounter), true);
            // Scroll to highlighted text
            scrollToHighlightedText(subSentence.get(sentenceCounter));
        }
    }


    /**
     * Colors only the first occurrence of the text in the overlay. The SpannableString copies the
     * spans already on the text, so earlier highlights stay until they are reset explicitly. The
     * highlight is blue; the reset color is white or black, depending on "dark_mode".
     */
    private void highlightText(String textToHighlight, boolean highlight) {
        // Find the position of textToHighlight within the overall text
        String first = tvAudioText.getText().toString();
        int start = first.indexOf(textToHighlight);
        int end = start + textToHighlight.length();

        boolean darkMode = StorageUtil.getInstance(getActivity()).getBoolean("dark_mode");
        // Create a SpannableString from the original text
        SpannableString spannableString = new SpannableString(tvAudioText.getText());

        if (highlight) {
            // Color the highlighted part blue
            spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),start,end,0);
            tvAudioText.setText(spannableString);
        } else {
            // Restore the normal text color for the theme
            if (darkMode) {
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, 0);
                tvAudioText.setText(spannableString);
            } else {
                spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, 0);
                tvAudioText.setText(spannableString);
            }
        }
    }

    /**
     * Speech always stops when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        textToSpeech.stop();
        // Uses the same step-back as the pause button, so returning to the page resumes at the
        // sentence that was cut off. It runs only when speech was playing.
        if (!pause) {
            sentenceCounter = sentenceCounter - 1;
            pause = true;
            alternator = 0;
            ivplay.setImageResource(R.drawable.play);
            ivplay.setContentDescription(getString(R.string.play));
        }
    }

    /**
     * The engine is released with the view; onCreateView creates a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        textToSpeech.shutdown();
    }

    /**
     * Keeps the recent list in the database to at most five rows after an insert. A topic already
     * in the list is removed, the list is rewritten, and the topic is inserted again at the end. A
     * new topic is inserted directly when four or fewer rows exist; with five or more, the first
     * row returned is dropped, the rest are rewritten, and the topic is appended.
     */
    public void insertIntoRecentTopic(String topicName, String sectionName, String chapterName, String topicId) {
        RecentTopic recentTopic = new RecentTopic();
        recentTopic.setTopicID(topicId);
        recentTopic.setTopicName(topicName);
        recentTopic.setSectionName(sectionName);
        recentTopic.setChapterName(chapterName);
        recentTopics = new ArrayList<RecentTopic>();
        DbHelper dbHelper = new DbHelper(getActivity());

        recentTopics = dbHelper.getRecentTopicData();
        if (topicExists(recentTopics, topicId)) {
            deleteAndMoveTopicUp(recentTopics, topicId);
            dbHelper.insertIntoRecentTopic(recentTopic);
        } else {
            // If topic ID is not found
            recentTopics = dbHelper.getRecentTopicData();
            if (recentTopics.size() <= 4) {
                dbHelper.insertIntoRecentTopic(recentTopic);
            } else {
                recentTopics.remove(0);
                dbHelper.deleteRecentLIst();

                for (RecentTopic rTopic : recentTopics) {
                    dbHelper.insertIntoRecentTopic(rTopic);
                }
                dbHelper.insertIntoRecentTopic(recentTopic);
            }
        }
    }

    /**
     * Matches ids without regard to case. A null topicId matches nothing.
     */
    public static boolean topicExists(List<RecentTopic> recentTopics, String topicId) {
        for (RecentTopic recentTopic : recentTopics) {
            if (recentTopic.getTopicID().equalsIgnoreCase(topicId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The last matching index wins. The whole table is deleted and rewritten from the remaining
     * list; the caller then inserts the topic, which places it after all the others.
     */
    public void deleteAndMoveTopicUp(List<RecentTopic> updatedTopics, String selectedTopicid) {
        // Find the index of the topic with the selected topic ID
        int indexToRemove = -1;
        for (int i = 0; i < updatedTopics.size(); i++) {
            RecentTopic recentTopic = updatedTopics.get(i);
            if (recentTopic.getTopicID().equalsIgnoreCase(selectedTopicid)) {
                indexToRemove = i;

            }
        }

        // If the topic is found, remove it and rewrite the remaining list
        if (indexToRemove != -1) {
            // Remove the topic from its current position
            updatedTopics.remove(indexToRemove);

            DbHelper dbHelper = new DbHelper(getActivity());
            recentTopics = dbHelper.getRecentTopicData();
            dbHelper.deleteRecentLIst();

            for (RecentTopic rTopic : updatedTopics) {
                dbHelper.insertIntoRecentTopic(rTopic);
            }
        }
    }

    /**
     * Covers the six page toolbar buttons that the audio overlay disables. Next, previous, QR and
     * audio are not touched.
     */
    private void setButtonsEnabled(boolean enabled) {
        ivBmFavorite.setEnabled(enabled);
        ivBmShare.setEnabled(enabled);
        ivBmReader.setEnabled(enabled);
        ivBmPrint.setEnabled(enabled);
        mIvLcAbout.setEnabled(enabled);
        ivBmDark.setEnabled(enabled);

    }

    /**
     * Clears every sentence highlight, returns to sentence 0 at the top, and keeps the toolbar
     * buttons disabled while the overlay is open.
     */
    private void resetTextAndScroll() {
        // Reset the color of all sentences
        for (String sentence : subSentence) {
            highlightText(sentence, false);
        }
        sentenceCounter = 0;
        scrollToTop();
        setButtonsEnabled(false);
    }

    private void scrollToTop() {
        audioTextScroll.scrollTo(0, 0);
    }

    private void scrollToHighlightedText(String highlightedText) {

        int startIndex = tvAudioText.getText().toString().indexOf(highlightedText);
        int line = tvAudioText.getLayout().getLineForOffset(startIndex);
        int lineY = line * tvAudioText.getLineHeight();

        int scrollViewHeight = audioTextScroll.getHeight();
        int targetY = lineY - (scrollViewHeight / 2); // Center the sentence

        int scrollableHeight = audioTextScroll.getChildAt(0).getHeight() - scrollViewHeight;

        // Limit targetY to not be greater than scrollableHeight
        if (targetY >= scrollableHeight) {
            targetY = scrollableHeight;
        }

        int scrollY = targetY - audioTextScroll.getScrollY();
        audioTextScroll.scrollBy(0, scrollY);
    }

    /**
     * Reapplies the stored text size to every text view under the root view.
     */
    @Override
    public void updateTextSize() {
        TextViewUiHandler textViewUiHandler = new TextViewUiHandler();
        textViewUiHandler.updateTextViewSizes(mRootview);
    }

    /**
     * The QR link is mShareUrl plus "?query=" and the stored topic name. The dialog is 90% of the
     * screen width and closes only through its close icon or its share action.
     */
    private void showQrCodeTopicAlertDialog(){
        String topicName =  StorageUtil.getInstance(getActivity()).getString("topicName");
        // The QR link is the page's share link with the topic name as a query. Spaces become %20
        // only in the encoded content; the URL shown on screen keeps them.
        String mShareUrl = this.mShareUrl + "?query=" + topicName;
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide title
        dialog.setContentView(R.layout.qrcode_custom_dialog); // Set custom layout
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);


        // Wrap the dialog around its content
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        layoutParams.width = (int) (screenWidth * 0.9);  // Set width to 90% of the screen width

        dialog.getWindow().setAttributes(layoutParams);
        // Generate QR code bitmap from the URL with encoded spaces
        Bitmap qrCodeBitmap = generateQRCode(mShareUrl.replace(" ", "%20"));

        ImageView qrImage = dialog.findViewById(R.id.qr_image);
        ImageView cancelIcon= dialog.findViewById(R.id.close_image);
        TextView qrTitle = dialog.findViewById(R.id.qr_title_text);
        TextView qrUrl = dialog.findViewById(R.id.qr_url_text);
        TextView cutomShare = dialog.findViewById(R.id.share_icon);
        qrImage.setImageBitmap(qrCodeBitmap);


        qrTitle.setText(topicName);
        qrUrl.setText(mShareUrl);
        cutomShare.setOnClickListener(view -> {
            // Share the QR code image
            shareQRCode(getActivity(), qrCodeBitmap);
            dialog.dismiss();
        });

        // Set cancelable and canceledOnTouchOutside
        dialog.setCancelable(false); // set dialog not cancelable
        dialog.setCanceledOnTouchOutside(false); // set dialog not dismissable by touching outside
        // Show the dialog
        dialog.show();

        cancelIcon.setOnClickListener(view -> dialog.dismiss());

    }

    /**
     * Encodes the text as a 512 by 512 UTF-8 QR matrix with the highest error-correction level,
     * and maps each set module to a black pixel and every other pixel to white. It returns null if
     * encoding fails.
     */
    public Bitmap generateQRCode(String title) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bitMatrix = qrCodeWriter.encode(title, BarcodeFormat.QR_CODE, 512, 512, hints);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the PNG to cache/images/qr_code.png, replacing any earlier one, and shares it through
     * FileProvider. The authority is the package name plus ".provider", so a provider with that
     * authority must be declared; read permission is granted on the intent.
     */
    private void shareQRCode(Context context, Bitmap qrCodeBitmap) {
        File imagesFolder = new File(context.getCacheDir(), "images");
        imagesFolder.mkdirs(); // Create directory if it doesn't exist
        File file = new File(imagesFolder, "qr_code.png");

        try {
            FileOutputStream stream = new FileOutputStream(file);
            qrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();

            // Get the URI of the image
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);

            // Create the intent to share the image
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Grant permission to the app to access the image
            context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Start the intent to open the system's sharing UI
            context.startActivity(Intent.createChooser(shareIntent, "Share QR Code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
