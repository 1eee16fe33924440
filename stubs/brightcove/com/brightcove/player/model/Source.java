// Stand-in for the video player SDK (com.brightcove.player), which can't be had here; see README.
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One rendition of a video: its URL and its size in bytes ("size", an Integer). getProperties
 * returns the same map with the same Integer on every call, as the callers compare sizes by
 * reference.
 */
public class Source {

    private final Map<String, Object> properties = new HashMap<>();

    public Source(String url, int size) {
        properties.put("url", url);
        properties.put("size", size);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getUrl() {
        return (String) properties.get("url");
    }
}
