// Stand-in for the video player SDK (com.brightcove.player), which can't be had here; see README.
package com.brightcove.player.event;

public class EventEmitterImpl implements EventEmitter {
}
