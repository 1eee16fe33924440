// Stand-in for the video player SDK (com.brightcove.player), which can't be had here; see README.
package com.brightcove.player.model;

import java.util.Set;

/**
 * The sources of one delivery type, in the catalog's order; the set keeps that order, since the
 * callers index it through toArray() again and again.
 */
public class SourceCollection {

    private final Set<Source> sources;

    public SourceCollection(Set<Source> sources) {
        this.sources = sources;
    }

    public Set<Source> getSources() {
        return sources;
    }
}
