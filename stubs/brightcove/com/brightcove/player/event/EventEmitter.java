// Stand-in for the video player SDK (com.brightcove.player), which can't be had here; see README.
// Only the members that the app's ui/video classes call.
package com.brightcove.player.event;

/**
 * The event channel that a Catalog is created with. The app only creates one and hands it on.
 */
public interface EventEmitter {
}
