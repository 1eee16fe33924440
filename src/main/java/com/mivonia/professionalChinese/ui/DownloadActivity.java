/*
 * Runs when the app starts or when a screen asks for fresh content. onCreate decides between
 * opening Home straight away and downloading. A download goes from the Retrofit callback on the
 * main thread to a worker thread that unpacks the zip and loads the search index, then back to the
 * main thread to clear the request flags, fetch the sync date and open Home. State passes between
 * launches only through StorageUtil flags, which finishDownload resets so that the next start
 * skips the download.
 */
package com.mivonia.professionalChinese.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.constants.ApiConstants;
import com.mivonia.professionalChinese.constants.Constants;
import com.mivonia.professionalChinese.db.DbHelper;
import com.mivonia.professionalChinese.model.TopicSync;
import com.mivonia.professionalChinese.services.RetrofitRestClient;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.utils.FileUtils;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;
import org.apache.commons.io.input.CountingInputStream;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher. With the content folder on the device it opens HomeActivity at once; without it,
 * or when a caller asked for new content, it downloads the content package from the server,
 * unpacks it into filesDirectory/VERSION2, loads the search index and then opens HomeActivity.
 * Callers say what they want through flags stored before they start it: ContentSettings (the
 * images, from Settings), UpdateNow (a content update, from Home) and syncfullupdate (from Sync
 * now).
 */
public class DownloadActivity extends AppCompatActivity {

    /**
     * Store of the flags and settings this activity reads and resets.
     */
    private StorageUtil mStore;
    /**
     * Set only when a download starts; on the direct path to Home they stay null.
     */
    private ProgressBar progressBar;
    private TextView progressText, errtextview2;
    private LinearLayout mErrorPage;
    private Button button1, button2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStore = StorageUtil.getInstance(getApplicationContext());
        // A QR code link is kept for HomeFragment, which opens its topic.
        Uri link = getIntent().getData();
        // Only the path of the link is kept, and only for links under DEEPLINK_HOST_URL; other
        // intent data is ignored.
        if (link != null && link.toString().startsWith(Constants.DEEPLINK_HOST_URL)) {
            mStore.setString(Constants.QR_CODE_DEEPLINK_URL, link.getPath());
        }
        File contentFolder = new File(ProfessionalApplication.getFilesDirectory(), Configuration.VERSION2);
        // Any one of the three flags forces a download even when content exists.
        boolean update = mStore.getBoolean("ContentSettings") || mStore.getBoolean("UpdateNow")
                || mStore.getBoolean("syncfullupdate");
        // The sections file stands for the whole content folder: if it exists, the content counts
        // as installed.
        if (!update && new File(contentFolder, "Json/" + Configuration.SECTION + "s.json").exists()) {
            openHome();
            return;
        }
        // The layout and its views are set up only on the download path, before download or
        // showError can use them.
        setContentView(R.layout.activity_download);
        progressBar = findViewById(R.id.downloadProgress);
        progressText = findViewById(R.id.downloadText);
        mErrorPage = findViewById(R.id.mErrorPage);
        errtextview2 = findViewById(R.id.errtextview2);
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        // Shown only for the offline error; it opens the system Wi-Fi settings.
        button1.setOnClickListener(v -> ProfessionalApplication.openWifiSettings());
        button2.setOnClickListener(v -> {
            // With older content on the device the update waits; without content the app closes.
            if (contentFolder.exists()) {
                mStore.setBoolean("UpdateLater", true);
                openHome();
            } else {
                finish();
            }
        });
        // Starts one download attempt; nothing in this class starts another after an error.
        download(contentFolder);
    }

    /**
     * Images come with the package when Settings asked for them or when they are already kept on
     * the device.
     */
    private void download(File contentFolder) {
        // With no network, the error page shows with the Wi-Fi button, and no request is sent.
        if (!((ProfessionalApplication) getApplication()).isNetworkAvailable()) {
            showError(R.string.not_connected, true);
            return;
        }
        String imageDefault = mStore.getString("ImageDefault");
        // Example: with ContentSettings false and ImageDefault equal to ImageFigureOnly in any
        // letter case, images is still true; with ContentSettings false and any other stored
        // value, it is false.
        boolean images = mStore.getBoolean("ContentSettings") || imageDefault.equalsIgnoreCase(ApiConstants.ImageOnDevice)
                || imageDefault.equalsIgnoreCase(ApiConstants.ImageFigureOnly);
        // The callbacks below run on the main thread, through the executor that RetrofitRestClient
        // sets, so they may touch views directly.
        new RetrofitRestClient().urlInfoRetrofit(Configuration.BASE_URL)
                .getDownloadContent(ApiConstants.HEADER + ApiConstants.DOWNLOADCONTENT, Configuration.VERSION,
                        Configuration.LOCALE, images)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        ResponseBody body = response.body();
                        // An HTTP error status or an empty body shows the generic error, with no
                        // Wi-Fi button.
                        if (!response.isSuccessful() || body == null) {
                            showError(R.string.weCantProcessRequest, false);
                            return;
                        }
                        // The body is read while unpacking, which is network and file work, so it
                        // runs on a separate thread; Android refuses network reads on the main
                        // thread.
                        new Thread(() -> {
                            try {
                                unpack(body, contentFolder);
                                // Loads the index from the folder that unpack has just moved into
                                // place, so it must come after unpack. The helper is closed after
                                // use.
                                try (DbHelper dbHelper = new DbHelper(getApplicationContext())) {
                                    dbHelper.loadSearchContent();
                                }
                                // Goes back to the main thread, because finishDownload starts a
                                // Retrofit call and opens Home.
                                runOnUiThread(() -> finishDownload(images));
                            } catch (IOException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> showError(R.string.weCantProcessRequest, false));
                            }
                        }).start();
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        showError(R.string.weCantProcessRequest, false);
                    }
                });
    }

    /**
     * Unpacks the package beside the content folder first, so that a failed download leaves the
     * old content in place, then puts it in the folder's place.
     */
    private void unpack(ResponseBody body, File contentFolder) throws IOException {
        File unpacked = new File(contentFolder.getParentFile(), Configuration.VERSION2 + ".download");
        // Removes whatever an earlier broken attempt may have left.
        org.apache.commons.io.FileUtils.deleteDirectory(unpacked);
        // contentLength is -1 when the server sends no length; in that case the bar is not
        // updated.
        long total = body.contentLength();
        try (CountingInputStream in = new CountingInputStream(body.byteStream());
             ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(unpacked, entry.getName());
                if (total > 0) {
                    // getByteCount counts the compressed bytes read from the network so far.
                    // Example: 1,000,000 of 4,000,000 bytes gives 25. The product is a long, so it
                    // does not overflow an int first.
                    int percent = (int) (in.getByteCount() * 100 / total);
                    // The view may only be changed on the main thread, so the update is posted
                    // there.
                    runOnUiThread(() -> progressBar.setProgress(percent));
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates parent folders for files whose folder has no entry of its own in the
                // zip.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // read returns -1 at the end of the current entry, which ends this copy before
                    // the next getNextEntry.
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        // The old folder is removed first because renameTo does not replace an existing folder. A
        // failed rename ends in the IOException below.
        org.apache.commons.io.FileUtils.deleteDirectory(contentFolder);
        if (!unpacked.renameTo(contentFolder)) {
            throw new IOException("Cannot move the content into " + contentFolder);
        }
    }

    /**
     * Records what the new content is (its date, whether its images are on the device) and clears
     * the requests that led here, then opens HomeActivity.
     */
    private void finishDownload(boolean images) {
        if (mStore.getBoolean("ContentSettings")) {
            mStore.setBoolean("store_images_offline_diloag", true);
        }
        // Without images, the image setting falls back to ImageOnline, whatever it was before.
        if (!images) {
            mStore.setString("ImageDefault", ApiConstants.ImageOnline);
        }
        mStore.setString("appDetailText", images ? ApiConstants.appDetailFull : ApiConstants.appDetailMin);
        FileUtils.appDetailjsFileCreation(getApplicationContext());
        // Clearing these flags means the next start sees no request, so onCreate opens Home
        // directly while the sections file exists.
        mStore.setBoolean("UpdateLater", false);
        mStore.setString("contentUpdateStr", "false");
        mStore.setBoolean("ContentSettings", false);
        mStore.setBoolean("UpdateNow", false);
        mStore.setBoolean("syncfullupdate", false);
        // Home opens whether this call succeeds or fails; only a reply with a date updates
        // LastUpdatedDate.
        new RetrofitRestClient().urlInfoRetrofit(Configuration.BASE_URL)
                .getTopicSyncResponse(ApiConstants.HEADER + ApiConstants.TOPICSYNC, Configuration.VERSION, Configuration.LOCALE)
                .enqueue(new Callback<TopicSync>() {
                    @Override
                    public void onResponse(@NonNull Call<TopicSync> call, @NonNull Response<TopicSync> response) {
                        TopicSync topicSync = response.body();
                        if (topicSync != null && topicSync.getTopicSyncDate() != null) {
                            // "yyyy-MM-ddT..." is stored as yyyyMMdd, as Home and Sync now compare it.
                            String date = topicSync.getTopicSyncDate();
                            mStore.setString("LastUpdatedDate", date.substring(0, date.indexOf('T')).replace("-", ""));
                        }
                        openHome();
                    }

                    @Override
                    public void onFailure(@NonNull Call<TopicSync> call, @NonNull Throwable t) {
                        openHome();
                    }
                });
    }

    private void showError(int message, boolean offline) {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        mErrorPage.setVisibility(View.VISIBLE);
        errtextview2.setText(message);
        // The Wi-Fi button appears only in the offline case; a server or unpack failure hides it.
        button1.setVisibility(offline ? View.VISIBLE : View.GONE);
    }

    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Clearing the task removes this activity from the back stack, so Back from Home leaves
        // the app rather than returning here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
