/*
 * Checks whether newer content is available, and lets the user start a download, put it off, or go
 * back. onCreateView reads the stored yyyyMMdd date through StorageUtil and wires the inflated
 * views. It then sends a Retrofit request for the server's topic sync date, and the callback
 * chooses one of several view states: update offered, up to date, parse error, request failure or
 * offline. While attached, the fragment replaces the hosting activity's toolbar title, and
 * onDetach picks a title from the stored "Home" key. A helper scans the downloaded section and
 * chapter JSON for topics whose HTML file is absent, and an AsyncTask runs it off the main thread
 * and shows the result.
 */
package com.mivonia.professionalChinese.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.ChapterResponse;
import com.mivonia.professionalChinese.model.ChapterTopics;
import com.mivonia.professionalChinese.model.Chapters;
import com.mivonia.professionalChinese.model.MissingTopics;
import com.mivonia.professionalChinese.model.SectionResponse;
import com.mivonia.professionalChinese.model.Sections;
import com.mivonia.professionalChinese.model.TopicSync;
import com.mivonia.professionalChinese.services.RetrofitRestClient;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.home.HomeFragment;
import com.mivonia.professionalChinese.ui.resources.ResourceFragment;
import com.mivonia.professionalChinese.ui.video.VideoFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment used to receive the requests for syncing the latest content
 * version from server and display application's latest last updated
 * dates respectively.
 */
public class SyncNowFragment extends BaseFragment
        implements TextSizeChange {
    /**
     * Inflated layout root; every view lookup in init and the text-size pass in updateTextSize go
     * through it, so it must be set before either runs.
     */
    private View mRootView;
    private Button button1, button2;
    private LinearLayout mErrorPage;
    private RelativeLayout rBarLayout;
    /**
     * txtProceed, txtLater and txtBack act as the three exits, and each view state in checkUpdate
     * shows a different mix of them.
     */
    private TextView txtTitle, txtLastUpdatedOn, txtProceed, errtextview2, txtLater, txtBack;
    /**
     * Toolbar text view owned by the hosting activity rather than this layout; onAttach and
     * onDetach swap its title.
     */
    private TextView syncTextView;
    private ProfessionalApplication application;
    /**
     * Stored content date in yyyyMMdd form, such as "20190315"; checkUpdate compares it as an
     * integer with the server date.
     */
    private String LastUpdatedDate;
    private StorageUtil mStore;
    /**
     * Toolbar title seen at attach time; stays "" if onAttach could not read it, and onDetach
     * treats "" the same as the About title.
     */
    private String syncParentTitle = "";
    /**
     * Set to true only by MissingTopicsTask when at least one topic HTML file is absent.
     */
    private boolean isMissingTopicAvailable = false;

    public SyncNowFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order below matters: init fills the fields, initListener installs default handlers
        // that checkUpdate may later replace, and setupValues needs the date that init reads.
        mRootView = inflater.inflate(R.layout.fragment_sync_now, container, false);
        init();
        initListener();
        setupValues();
        checkUpdate();
        updateTextSize();
        return mRootView;
    }

    /**
     * Initializes the fields and views used further on.
     */
    private void init() {
        // If this block throws, application, mStore or LastUpdatedDate stay null, and the
        // exception is only printed.
        try {
            application = ((ProfessionalApplication) getActivity().getApplication());
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
            LastUpdatedDate = mStore.getString("LastUpdatedDate");
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtTitle = mRootView.findViewById(R.id.txtTitle);
        txtLastUpdatedOn = mRootView.findViewById(R.id.txtLastUpdatedOn);
        txtProceed = mRootView.findViewById(R.id.txtProceed);
        txtBack = mRootView.findViewById(R.id.txtBack);
        txtLater = mRootView.findViewById(R.id.txtLater);
        rBarLayout = mRootView.findViewById(R.id.pBarLayout);
        mErrorPage = mRootView.findViewById(R.id.mErrorPage);
        errtextview2 = mRootView.findViewById(R.id.errtextview2);
        button1 = mRootView.findViewById(R.id.button1);
        button2 = mRootView.findViewById(R.id.button2);
        // Looked up from the activity rather than mRootView because the toolbar sits outside this
        // fragment's layout.
        syncTextView = getActivity().findViewById(R.id.toolbartext);

    }

    /**
     * Setting up custom values to the texts that are to be displayed.
     */
    private void setupValues() {
        try {
            // Turns the stored yyyyMMdd value into MM/dd/yyyy for display, e.g. "20190315" becomes
            // "03/15/2019", and appends it to the "last updated on" label.
            Date date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(LastUpdatedDate);
            String newdate = new SimpleDateFormat("MM/dd/yyyy",
                    Locale.getDefault()).format(date);
            txtLastUpdatedOn.setText(String.format("%s%s", getString(R.string.last_updated_on), newdate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method for listener initialization
     */
    private void initListener() {
        // button1 sits on the error page and opens the device Wi-Fi settings so the user can
        // reconnect.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfessionalApplication.openWifiSettings();
            }
        });

        // button2, txtLater and txtBack all pop one back-stack entry, and do nothing when the
        // stack is empty. checkUpdate may later replace txtLater's handler.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        txtLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * API call for checking the latest updates
     */
    private void checkUpdate() {
        // With no network the request is never sent, and the offline error state at the bottom of
        // this method is shown instead.
        if (application.isNetworkAvailable()) {
            RetrofitRestClient retrofitRestClient = new RetrofitRestClient();
            Call<TopicSync> call = retrofitRestClient.urlInfoRetrofit(Configuration.BASE_URL)
                    .getTopicSyncResponse("merck-manuals/v1/topicsyncdate", Configuration.VERSION, Configuration.LOCALE);
            // enqueue runs the call asynchronously, and Retrofit on Android delivers these
            // callbacks on the main thread, so they can touch the views directly.
            call.enqueue(new Callback<TopicSync>() {
                @Override
                public void onResponse(Call<TopicSync> call, Response<TopicSync> response) {
                    Date date1;
                    String newdate1;
                    // A null body makes the next call throw, and control goes to the catch below,
                    // which shows the plain title with only the back action.
                    TopicSync topicSyncResponseBody = response.body();
                    try {
                        String TopicLastUpdatedDate = topicSyncResponseBody.getTopicSyncDate();
                        // Keeps only the date part of an ISO-style timestamp, e.g.
                        // "2019-03-15T10:20:00" becomes "2019-03-15" and then "20190315". If there
                        // is no "T", indexOf gives -1, substring throws, and the catch below
                        // handles it.
                        int lastIndex = TopicLastUpdatedDate.indexOf("T");
                        TopicLastUpdatedDate = TopicLastUpdatedDate.substring(0, lastIndex);
                        date1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(TopicLastUpdatedDate);
                        newdate1 = new SimpleDateFormat("yyyyMMdd",
                                Locale.getDefault()).format(date1);
                        String isUpdateFull = topicSyncResponseBody.getUpdateFull();
                        // Both values are yyyyMMdd numbers, so integer order matches date order:
                        // 20190315 > 20190301 means the server has newer content. Equal or older
                        // dates fall through to the up-to-date state.
                        if (Integer.valueOf(newdate1) > Integer.valueOf(LastUpdatedDate)) {
                            // Only a full update installs the deferral handler. In the other
                            // branch txtProceed starts the same download, and txtLater keeps the
                            // back-stack pop from initListener.
                            if (isUpdateFull.equalsIgnoreCase("true")) {
                                // Hides the progress layout, if present, before the update offer
                                // appears.
                                if (rBarLayout != null) {
                                    if (rBarLayout.getVisibility() == View.VISIBLE) {
                                        rBarLayout.setVisibility(View.GONE);
                                    }
                                }

                                txtTitle.setVisibility(View.VISIBLE);
                                txtLastUpdatedOn.setVisibility(View.VISIBLE);
                                txtProceed.setVisibility(View.VISIBLE);
                                txtLater.setVisibility(View.VISIBLE);
                                txtBack.setVisibility(View.GONE);
                                txtTitle.setText(R.string.content_updated_sync_now);
                                // Proceed records the server date as the new LastUpdatedDate
                                // before DownloadActivity starts, so the stored date moves forward
                                // even though the download has only just begun. It also sets the
                                // full-update flags read elsewhere in the app.
                                txtProceed.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mStore.setString("InitialAlert", "InitialNoAlert");
                                        mStore.setString("Calculator", "Newcal");
                                        mStore.setBoolean("syncfullupdate", true);
                                        // Stores the same value as the earlier InitialAlert write.
                                        mStore.setString("InitialAlert", "InitialNoAlert");
                                        mStore.setBoolean("ContentSettings", false);
                                        mStore.setString("LastUpdatedDate", newdate1);
                                        Intent i = new Intent(getActivity(), DownloadActivity.class);
                                        getActivity().startActivity(i);
                                    }
                                });
                                txtLater.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The host activity's "From" extra marks an arrival from
                                        // notifyFrag, in which case HomeFragment replaces the
                                        // current content.
                                        String from = getActivity().getIntent().getStringExtra("From");
                                        if (from != null) {
                                            if (from.equalsIgnoreCase("notifyFrag")) {
                                                replaceFragment(new HomeFragment(), "HomeFragment", null);
                                            }
                                        }

                                        // Each stored origin flag is cleared once it is read, so a
                                        // later deferral does not reopen the same screen. The
                                        // matching fragment is added under the tag "Resource" with
                                        // "SyncNowFragment" as its back-stack name.
                                        if (mStore.getBoolean("From3Dmodelresource")) {
                                            mStore.setBoolean("From3Dmodelresource", false);
                                            addFragment(new ResourceFragment(), "Resource", "SyncNowFragment");
                                        }
                                        if (mStore.getBoolean("FromVideos")) {
                                            mStore.setBoolean("FromVideos", false);
                                            addFragment(new VideoFragment(), "Resource", "SyncNowFragment");
                                        }
                                        if (mStore.getBoolean("FromSymptomsResource")) {
                                            mStore.setBoolean("FromSymptomsResource", false);
                                            addFragment(new ResourceFragment(), "Resource", "SyncNowFragment");
                                        }

                                        // After any fragments are added, one back-stack entry is
                                        // popped, the same as the default later and back handlers.
                                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                                            getFragmentManager().popBackStack();
                                        }
                                    }
                                });
                            } else {
                                // This check repeats the enclosing condition and is always true
                                // when reached.
                                if (Integer.valueOf(newdate1) > Integer.valueOf(LastUpdatedDate)) {
                                    txtTitle.setVisibility(View.VISIBLE);
                                    txtLastUpdatedOn.setVisibility(View.VISIBLE);
                                    txtProceed.setVisibility(View.VISIBLE);
                                    txtLater.setVisibility(View.VISIBLE);
                                    txtBack.setVisibility(View.GONE);
                                    txtTitle.setText(R.string.content_updated_sync_now);
                                    // Unlike the full-update path, proceed here sets only
                                    // syncfullupdate and the new date before starting
                                    // DownloadActivity.
                                    txtProceed.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mStore.setBoolean("syncfullupdate", true);
                                            mStore.setString("LastUpdatedDate", newdate1);
                                            Intent i = new Intent(getActivity(), DownloadActivity.class);
                                            getActivity().startActivity(i);
                                        }
                                    });

                                    if (rBarLayout != null) {
                                        if (rBarLayout.getVisibility() == View.VISIBLE) {
                                            rBarLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        } else {
                            // The server date is not newer than the stored one, so only the title
                            // and date are shown, with the up-to-date message.
                            if (rBarLayout != null) {
                                if (rBarLayout.getVisibility() == View.VISIBLE) {
                                    rBarLayout.setVisibility(View.GONE);
                                }
                            }
                            txtTitle.setVisibility(View.VISIBLE);
                            txtLastUpdatedOn.setVisibility(View.VISIBLE);
                            txtTitle.setText(R.string.your_contents_are_up_to_date);
                        }
                    } catch (Exception e) {
                        // Any parse or null error in the response leaves the title with its layout
                        // text and offers only the back action.
                        e.printStackTrace();
                        txtTitle.setVisibility(View.VISIBLE);
                        txtLastUpdatedOn.setVisibility(View.VISIBLE);
                        txtProceed.setVisibility(View.GONE);
                        txtLater.setVisibility(View.GONE);
                        txtBack.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<TopicSync> call, Throwable throwable) {
                    // The request itself failed. The error page shows the generic message, and the
                    // Wi-Fi button is hidden because connectivity was present when the call was
                    // sent.
                    if (rBarLayout != null) {
                        if (rBarLayout.getVisibility() == View.VISIBLE) {
                            rBarLayout.setVisibility(View.GONE);
                        }
                    }
                    mErrorPage.setVisibility(View.VISIBLE);
                    errtextview2.setText(R.string.weCantProcessRequest);
                    button1.setVisibility(View.GONE);
                    txtTitle.setVisibility(View.GONE);
                    txtLastUpdatedOn.setVisibility(View.GONE);
                    txtProceed.setVisibility(View.GONE);
                    txtLater.setVisibility(View.GONE);
                    txtBack.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Offline state: unlike onFailure, button1 stays visible so the user can open Wi-Fi
            // settings from the error page.
            if (rBarLayout != null) {
                if (rBarLayout.getVisibility() == View.VISIBLE) {
                    rBarLayout.setVisibility(View.GONE);
                }
            }
            mErrorPage.setVisibility(View.VISIBLE);
            errtextview2.setText(R.string.not_connected);
            txtTitle.setVisibility(View.GONE);
            txtLastUpdatedOn.setVisibility(View.GONE);
            txtProceed.setVisibility(View.GONE);
            txtLater.setVisibility(View.GONE);
            txtBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the activity's current toolbar title so onDetach can restore it, then shows the sync
     * title while this fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            try {
                syncTextView = activity.findViewById(R.id.toolbartext);
                syncParentTitle = syncTextView.getText().toString();
                syncTextView.setText(R.string.sync_now);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the toolbar title to restore from the stored "Home" key. Both branches map the same
     * key values to the same strings and differ only in the fallback. With a real saved title the
     * fallback is that title; when it is empty or the About title, the fallback is the sync-now
     * string.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // A null "Home" value or missing storage throws here, and the catch only prints the error,
        // leaving the title unchanged.
        try {
            if (!syncParentTitle.equalsIgnoreCase("") && !syncParentTitle.equalsIgnoreCase(
                    getString(R.string.about_the_merck_manuals))) {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    syncTextView.setText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    syncTextView.setText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    syncTextView.setText(R.string.settings);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    syncTextView.setText(R.string.news);
                } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    syncTextView.setText(R.string.favourites);
                } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    syncTextView.setText(R.string.clinical_calculators);
                } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    syncTextView.setText(R.string.medical_topics);
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    syncTextView.setText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    syncTextView.setText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    syncTextView.setText(R.string.sync_now);
                } else {
                    syncTextView.setText(syncParentTitle);
                }
            } else if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    syncTextView.setText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    syncTextView.setText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    syncTextView.setText(R.string.news);
                } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    syncTextView.setText(R.string.favourites);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    syncTextView.setText(R.string.settings);
                } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    syncTextView.setText(R.string.clinical_calculators);
                } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    syncTextView.setText(R.string.medical_topics);
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    syncTextView.setText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    syncTextView.setText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    syncTextView.setText(R.string.sync_now);
                } else {
                    syncTextView.setText(getString(R.string.sync_now));
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs checkMissingTopic on a background thread, then updates the views on the main thread. A
     * non-empty result gives the same update-offer layout as checkUpdate, but without new proceed
     * or later handlers.
     */
    private class MissingTopicsTask extends AsyncTask<String, Integer, List<MissingTopics>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<MissingTopics> doInBackground(String... strings) {
            return checkMissingTopic();
        }

        @Override
        protected void onPostExecute(List<MissingTopics> result) {
            // Hides the progress layout before either outcome is shown.
            if (rBarLayout != null) {
                if (rBarLayout.getVisibility() == View.VISIBLE) {
                    rBarLayout.setVisibility(View.GONE);
                }
            }
            // checkMissingTopic never returns null, so isEmpty is safe to call here. It returns an
            // empty list when nothing is missing or when scanning failed early.
            if (!result.isEmpty()) {
                isMissingTopicAvailable = true;
                txtTitle.setVisibility(View.VISIBLE);
                txtLastUpdatedOn.setVisibility(View.VISIBLE);
                txtProceed.setVisibility(View.VISIBLE);
                txtLater.setVisibility(View.VISIBLE);
                txtBack.setVisibility(View.GONE);
                txtTitle.setText(R.string.content_updated_sync_now);
            } else {
                txtTitle.setVisibility(View.VISIBLE);
                txtLastUpdatedOn.setVisibility(View.VISIBLE);
                txtTitle.setText(R.string.your_contents_are_up_to_date);
            }
        }
    }

    /**
     * Lists topics whose HTML file is absent from the content directory. It reads the section
     * index, then each section's chapter JSON, then every topic in every chapter. For each topic
     * it checks for the file named by its id. For example, section "s1" leads to Json/s1.json, and
     * a topic "t42" with no t42.html gives an entry with that title and id.
     */
    public List<MissingTopics> checkMissingTopic() {
        List<MissingTopics> missingTopicsList = new ArrayList<>();
        try {
        /*check content dir*/
            File contentDir = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            // Creates the content directory if it is absent, so later path building has a parent.
            // A fresh directory has no JSON, which leads to an empty result.
            if (!contentDir.exists()) {
                contentDir.mkdirs();
            }

        /*json dir*/
            File jsonDir = new File(contentDir.getAbsolutePath(), "Json");
            String jsonStr = HomeActivity.readFile(
                    new File(jsonDir.getAbsolutePath(),
                            Configuration.SECTION + "s.json").getAbsolutePath());
            Gson gson = new Gson();
            // An empty read of the sections file skips the scan and returns an empty list.
            if (!jsonStr.equals("")) {
                SectionResponse sectionsData = gson.fromJson(jsonStr, SectionResponse.class);
                for (Sections item : sectionsData.getSections()) {
                    String title = item.getTitle();
                    String sid = item.getSectionId();
                    String Chapterjson = HomeActivity.readFile(
                            new File(jsonDir.getAbsolutePath(), sid + ".json").getAbsolutePath());
                    Gson alldata = new Gson();
                    // A chapter file that parses to null is skipped, so that section adds no
                    // entries.
                    ChapterResponse chapterResponse = alldata.fromJson(Chapterjson, ChapterResponse.class);
                    List<String> topicIds = new ArrayList<>();
                    if (chapterResponse != null)
                        for (Chapters chapters : chapterResponse.getChapters()) {
                            for (ChapterTopics topic : chapters.getTopics()) {
                                String topicId = topic.getTopicId();
                                String updatedDate = topic.getLastUpdatedDate();

                    /*check html file exists or not*/
                                File htmlFile = new File(contentDir.getAbsolutePath(), topicId + ".html");
                                MissingTopics missingTopic = new MissingTopics();
                                // Only topics without their HTML file go into the list. Topics
                                // that have the file add nothing, even though a MissingTopics
                                // object is created for each one.
                                if (!htmlFile.exists()) {
                                    missingTopic.setTitle(topic.getTitle());
                                    missingTopic.setTopicId(topicId);
                                    missingTopicsList.add(missingTopic);
                                }
                            }
                        }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return missingTopicsList;
    }

    @Override
    public void updateTextSize() {
        // Hands the whole inflated layout to TextViewUiHandler, so it must run after mRootView is
        // set in onCreateView.
        new TextViewUiHandler().updateTextViewSizes(mRootView);
    }
}
