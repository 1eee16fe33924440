// Stand-in for the video player SDK (com.brightcove.player), which can't be had here; see README.
// It asks the stand-in content server's video catalog (stubs/server) instead of the maker's.
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivonia.professionalChinese.config.Configuration;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Looks videos up in the video catalog of an account. The catalog is asked at
 * Configuration.BASE_URL + PATH + video id, with the account id and policy key as the query
 * parameters ACCOUNT and POLICY_KEY. It answers 200 with {"poster": still image URL,
 * "sources": [{"src": URL, "size": bytes}, ...]}, 404 for an unknown video, 403 for keys it
 * refuses.
 */
public class Catalog {

    public static final String PATH = "catalog/videos/";
    public static final String ACCOUNT = "account";
    public static final String POLICY_KEY = "policykey";

    private final EventEmitter eventEmitter;
    private final String accountId;
    private final String policyKey;

    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
        this.eventEmitter = eventEmitter;
        this.accountId = accountId;
        this.policyKey = policyKey;
    }

    /**
     * Asks the catalog on a background thread and calls the listener back on the main thread:
     * onVideo with the MP4 sources in the catalog's order, or onError with "No data for
     * video_id=<id>" for an unknown video, a text with "missing" when the account id or policy
     * key is empty, with "invalid" when the catalog refuses them, else the failure's text.
     */
    public void findVideoByID(final String videoId, final VideoListener listener) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        if (accountId == null || accountId.isEmpty() || policyKey == null || policyKey.isEmpty()) {
            mainThread.post(() -> listener.onError("Account id or policy key missing"));
            return;
        }
        new Thread(() -> {
            Video video = null;
            String error;
            try {
                URL url = new URL(Configuration.BASE_URL + PATH + encode(videoId) + "?" + ACCOUNT + "=" + encode(accountId)
                        + "&" + POLICY_KEY + "=" + encode(policyKey));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                        video = toVideo(JsonParser.parseReader(reader).getAsJsonObject());
                    }
                    error = null;
                } else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    error = "No data for video_id=" + videoId;
                } else if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                    error = "Account id or policy key invalid";
                } else {
                    error = "Catalog request failed with HTTP " + code;
                }
                connection.disconnect();
            } catch (Exception e) {
                error = "Catalog request failed: " + e;
            }
            final Video found = video;
            final String message = error;
            mainThread.post(() -> {
                if (found != null) {
                    listener.onVideo(found);
                } else {
                    listener.onError(message);
                }
            });
        }).start();
    }

    private static Video toVideo(JsonObject json) {
        Set<Source> sources = new LinkedHashSet<>();
        for (JsonElement element : json.getAsJsonArray("sources")) {
            JsonObject source = element.getAsJsonObject();
            sources.add(new Source(source.get("src").getAsString(), source.get("size").getAsInt()));
        }
        Map<DeliveryType, SourceCollection> collections = new HashMap<>();
        collections.put(DeliveryType.MP4, new SourceCollection(sources));
        Map<String, Object> properties = new HashMap<>();
        properties.put("stillImageUri", json.get("poster").getAsString());
        return new Video(properties, collections);
    }

    private static String encode(String value) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
