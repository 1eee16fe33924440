/*
 * Keeps app update state in StorageUtil. checkUpdateStatus first stores a default font size if
 * none is set. When the network is available, it also starts asynchronous Retrofit requests for
 * the topic sync date and the published app version. The sync date is compared with the stored
 * "LastUpdatedDate" to decide "contentUpdateStr", and the version reply is stored as
 * "playStoreAppVersion". The nested Version class orders dotted numeric version strings.
 */
package com.mivonia.professionalChinese.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.TopicSync;
import com.mivonia.professionalChinese.model.VersionNumResponse;
import com.mivonia.professionalChinese.services.RetrofitRestClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckForUpdates {
    /**
     * contentUpdateStr starts as "false" and is written to storage only when the server date is
     * newer.
     */
    private String contentUpdateStr = "false",LastUpdatedDate;
    private String playStoreAppVersion;
    private StorageUtil mStore;
    private ProfessionalApplication application;

    public CheckForUpdates(ProfessionalApplication application) {
        this.application = application;
        mStore=StorageUtil.getInstance(application.getApplicationContext());
    }

    /**
     * Check for update
     */
    public void checkUpdateStatus() {
        int fontSize= StorageUtil.getInstance(application.getApplicationContext()).getInt("font_size");
        // A stored size of 0 is taken to mean no size has been saved yet.
        if(fontSize==0)
        {
            // getDimension returns pixels as a float, and the cast truncates it to a whole number.
            StorageUtil.getInstance(application.getApplicationContext()).setInt("font_size",
                    (int) application.getApplicationContext().getResources().getDimension(R.dimen.font_small));
        }

        if(application.isNetworkAvailable()) {
            getVersionNum();
            new RetrofitRestClient()
                    .urlInfoRetrofit(Configuration.BASE_URL)
                    .getTopicSyncResponse("merck-manuals/v1/topicsyncdate",
                            Configuration.VERSION, Configuration.LOCALE)
                    .enqueue(new Callback<TopicSync>() {
                @Override
                public void onResponse(@NonNull Call<TopicSync> call, @NonNull Response<TopicSync> response) {
                    // The body is null for an unsuccessful response, and the resulting
                    // NullPointerException is caught below, so nothing is stored.
                    TopicSync topicSync = response.body();
                    try {

                        String updatedDate = topicSync.getTopicSyncDate();
                        // Keeps the text before the first "T", reducing an ISO timestamp to its
                        // yyyy-MM-dd part. Without a "T", indexOf gives -1, substring throws, and
                        // the catch below handles it.
                        String finalUpdatedDate = updatedDate.substring(0, updatedDate.indexOf("T"));

                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        Date date = sdf1.parse(finalUpdatedDate);

                        // Rewriting the date as yyyyMMdd yields an integer whose order matches
                        // calendar order, so two dates can be compared with a plain greater-than
                        // check.
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                        String dateString = sdf2.format(date);
                        int iupdatedDate = Integer.valueOf(dateString);
                        String updateFull = topicSync.getUpdateFull();
                        LastUpdatedDate = mStore.getString("LastUpdatedDate");
                        // If "LastUpdatedDate" is missing or not numeric, Integer.valueOf throws
                        // here. The method then logs the error and stores nothing.
                        int iLastupdatedDate = Integer.valueOf(LastUpdatedDate);
                        // Only a strictly newer server date changes the stored flag. An equal or
                        // older date leaves the earlier stored value in place.
                        if (iupdatedDate >iLastupdatedDate) {
                            // The comparison ignores case, and a null updateFull gives "false".
                            if ("true".equalsIgnoreCase(updateFull)) {
                                contentUpdateStr = "true";
                            } else {
                                contentUpdateStr = "false";
                            }
                            StorageUtil.getInstance(application).setString("contentUpdateStr", contentUpdateStr);
                        }
                        // This second version request runs only when every step above succeeded.
                        getVersionNum();
                    } catch (Exception e) {
                        Log.w("EXCEPTION", e);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<TopicSync> call, @NonNull Throwable t) {
                }
            });
        }
    }

    /**
     * Check network connection
     */
    private void checkForConnection() {
        application.isNetworkAvailable();
    }

    /**
     * Get version number from API
     */
    public void getVersionNum() {
        // With no network, no request is made and the stored version stays as it was.
        if(application.isNetworkAvailable()) {
            new RetrofitRestClient()
                    .urlInfoRetrofit(Configuration.BASE_URL)
                    .getVersionNumResponse("merck-manuals/v1/appversion",
                            Configuration.VERSION, Configuration.LOCALE, Configuration.BRAND)
                    .enqueue(new Callback<VersionNumResponse>() {
                @Override
                public void onResponse(@NonNull Call<VersionNumResponse> call, @NonNull Response<VersionNumResponse> response) {
                    VersionNumResponse versionNumResponses = response.body();
                    // A null body, for example from an error response, leaves the stored version
                    // untouched.
                    if (versionNumResponses != null) {
                        playStoreAppVersion = versionNumResponses.getAppversion();
                        Log.e("AppVERSION-->>", playStoreAppVersion);
                        StorageUtil.getInstance(application).setString("playStoreAppVersion", playStoreAppVersion);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<VersionNumResponse> call, @NonNull Throwable t) {
                }
            });
        }
    }

    /**
     * Versions are compared part by part as integers, not as strings, so "1.10" is greater than
     * "1.9".
     */
    public static class Version implements Comparable<Version> {

        private String version;

        public final String get() {
            return this.version;
        }

        public Version(String version) {
            if(version == null)
                throw new IllegalArgumentException("Version can not be null");
            // Only digits separated by single dots are accepted. "1..2", ".1" and "v1" are
            // rejected.
            if(!version.matches("[0-9]+(\\.[0-9]+)*"))
                throw new IllegalArgumentException("Invalid version format");
            this.version = version;
        }

        @Override
        public int compareTo(Version that) {
            // A null version sorts below every non-null version.
            if(that == null)
                return 1;
            String[] thisParts = this.get().split("\\.");
            String[] thatParts = that.get().split("\\.");
            int length = Math.max(thisParts.length, thatParts.length);
            for(int i = 0; i < length; i++) {
                // Missing parts count as 0, so "1.2" and "1.2.0" compare equal. A part too large
                // for an int makes parseInt throw.
                int thisPart = i < thisParts.length ?
                        Integer.parseInt(thisParts[i]) : 0;
                int thatPart = i < thatParts.length ?
                        Integer.parseInt(thatParts[i]) : 0;
                if(thisPart < thatPart)
                    return -1;
                if(thisPart > thatPart)
                    return 1;
            }
            return 0;
        }

        @Override
        public boolean equals(Object that) {
            if(this == that)
                return true;
            if(that == null)
                return false;
            // Requiring the exact same class means a subclass instance is never equal to a
            // Version.
            if(this.getClass() != that.getClass())
                return false;
            return this.compareTo((Version) that) == 0;
        }

        @Override
        public int hashCode() {
            // Trailing zero parts and leading zeros are ignored, so hashing agrees with equals.
            String[] parts = this.get().split("\\.");
            int end = parts.length;
            // For example, "1.02.0" drops its trailing "0" part here. Then "02" loses its leading
            // zero below, so it hashes the same as "1.2".
            while(end > 0 && parts[end - 1].matches("0+"))
                end--;
            int hash = 1;
            for(int i = 0; i < end; i++)
                hash = 31 * hash + parts[i].replaceFirst("^0+(?=.)", "").hashCode();
            return hash;
        }

    }

}
