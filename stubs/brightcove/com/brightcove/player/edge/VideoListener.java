// Stand-in for the video player SDK (com.brightcove.player), which can't be had here; see README.
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

/**
 * Result of Catalog.findVideoByID, called on the main thread.
 */
public abstract class VideoListener {

    public abstract void onVideo(Video video);

    public abstract void onError(String error);
}
