// Stand-in for the video player SDK (com.brightcove.player), which can't be had here; see README.
package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

import java.util.Map;

/**
 * A video found in the catalog: its sources by delivery type, and its properties, among them
 * "stillImageUri", the URL of its still image.
 */
public class Video {

    private final Map<String, Object> properties;
    private final Map<DeliveryType, SourceCollection> sourceCollections;

    public Video(Map<String, Object> properties, Map<DeliveryType, SourceCollection> sourceCollections) {
        this.properties = properties;
        this.sourceCollections = sourceCollections;
    }

    public Map<DeliveryType, SourceCollection> getSourceCollections() {
        return sourceCollections;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getStillImageUri() {
        Object uri = properties.get("stillImageUri");
        return uri == null ? null : uri.toString();
    }
}
