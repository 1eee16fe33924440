/*
 * Declares each GET call the app makes to the content server; each returns a Retrofit Call that
 * the caller enqueues or executes. No @GET has a path, so the @Url argument chooses the endpoint
 * and is resolved against the base URL the client was built with. Replies are converted from JSON
 * into the model types in each signature, except the streamed download, which stays a raw
 * ResponseBody. A null query value is left out of the URL.
 */
package com.mivonia.professionalChinese.services;

import com.mivonia.professionalChinese.model.ContentVersionModel;
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.model.NewsResponse;
import com.mivonia.professionalChinese.model.QuizResponse;
import com.mivonia.professionalChinese.model.TopicSync;
import com.mivonia.professionalChinese.model.VersionNumResponse;
import com.mivonia.professionalChinese.model.VideokeyResponse;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The content server's REST API. Each method takes the whole relative path first
 * (ApiConstants.HEADER + the endpoint name), then its values as query parameters, whose names
 * are the constants below; the server reads the same constants.
 */
public interface RetrofitApi {

    /**
     * These are the query parameter names; changing one changes the URL the server receives.
     */
    String VERSION = "version";
    String LANGUAGE = "language";
    String COUNTRY = "country";
    String BRAND = "brand";
    String TYPE = "type";
    String LAST_UPDATED = "lastupdated";
    String PAGE = "page";
    String FILTER_BY = "filterby";
    String TITLE = "title";
    String URL = "url";
    String DEVICE_ID = "deviceid";
    String OPTION = "option";
    String PLATFORM = "platform";
    String IMAGES = "images";

    /**
     * Answers with the server's sync date, which DownloadActivity stores as LastUpdatedDate after
     * a download.
     */
    @GET
    Call<TopicSync> getTopicSyncResponse(@Url String path, @Query(VERSION) String version, @Query(LANGUAGE) String language);

    @GET
    Call<VersionNumResponse> getVersionNumResponse(@Url String path, @Query(VERSION) String version, @Query(LANGUAGE) String language,
                                                   @Query(BRAND) String brand);

    /**
     * The reply body is a bare JSON boolean, converted to Boolean.
     */
    @GET
    Call<Boolean> getUserOperationResponse(@Url String path, @Query(VERSION) String version, @Query(LANGUAGE) String language,
                                           @Query(BRAND) String brand, @Query(DEVICE_ID) String deviceId,
                                           @Query(OPTION) String option, @Query(PLATFORM) String platform);

    /**
     * Takes no query values, so the whole request is the path.
     */
    @GET
    Call<VideokeyResponse> getvideoKeyResponse(@Url String path);

    /**
     * The reply is a JSON array, read as a list of MediaResponse.
     */
    @GET
    Call<List<MediaResponse>> getResourceResponse(@Url String path, @Query(VERSION) String version, @Query(LANGUAGE) String language,
                                                  @Query(COUNTRY) String country, @Query(TYPE) String type,
                                                  @Query(LAST_UPDATED) String lastUpdated);

    @GET
    Call<QuizResponse> getQuizResponse(@Url String path, @Query(VERSION) String version, @Query(LANGUAGE) String language,
                                       @Query(TITLE) String title, @Query(BRAND) String brand, @Query(URL) String url);

    /**
     * Every paging and filter value is passed as a String, so callers format page numbers
     * themselves.
     */
    @GET
    Call<NewsResponse> getNewsResponse(@Url String path, @Query(VERSION) String version, @Query(LANGUAGE) String language,
                                       @Query(COUNTRY) String country, @Query(LAST_UPDATED) String lastUpdated,
                                       @Query(PAGE) String page, @Query(TYPE) String type, @Query(FILTER_BY) String filterBy);

    /**
     * Takes the same version and language values as the topic sync call.
     */
    @GET
    Call<ContentVersionModel> getContentSizeResponse(@Url String path, @Query(VERSION) String version, @Query(LANGUAGE) String language);

    /**
     * The content package: a zip of the content folder, with the images folder when images is true.
     */
    @Streaming
    @GET
    Call<ResponseBody> getDownloadContent(@Url String path, @Query(VERSION) String version, @Query(LANGUAGE) String language,
                                          @Query(IMAGES) boolean images);
}
