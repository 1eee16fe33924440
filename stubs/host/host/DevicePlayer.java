package host;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the device's media player (Robolectric's MediaPlayer, shadowed for every test in
 * robolectric.properties): it plays whatever source it is given, a minute long, and ignores
 * start() and seekTo() made before it has a source, as a device's player does. The sources it is
 * given are kept in SOURCES, for the start command to print.
 */
@Implements(MediaPlayer.class)
public class DevicePlayer extends ShadowMediaPlayer {

    /** The sources the players were given since the app was launched, in order. */
    public static final List<Uri> SOURCES = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies) throws IOException {
        SOURCES.add(uri);
        super.setDataSource(context, uri, headers, cookies);
    }

    @Override
    public void doSetDataSource(DataSource dataSource) {
        if (getMediaInfo(dataSource) == null) {
            addMediaInfo(dataSource, new MediaInfo(60_000, 0));
        }
        super.doSetDataSource(dataSource);
    }

    @Implementation
    @Override
    protected void start() {
        if (getState() != State.IDLE) {
            super.start();
        }
    }

    @Implementation
    @Override
    protected void seekTo(long position, int mode) {
        if (getState() != State.IDLE) {
            super.seekTo(position, mode);
        }
    }
}
