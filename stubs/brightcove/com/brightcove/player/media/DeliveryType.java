// Stand-in for the video player SDK (com.brightcove.player), which can't be had here; see README.
package com.brightcove.player.media;

/**
 * Kinds of video source; the catalog stand-in serves MP4 files only.
 */
public enum DeliveryType {
    MP4
}
