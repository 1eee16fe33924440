package host;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the device's download system (DownloadManager, shadowed for every test in
 * robolectric.properties): a new download is pending with its size unknown (-1) while the system
 * fetches its URL into the requested destination on its own thread; then it sends
 * ACTION_DOWNLOAD_COMPLETE and marks the download successful (or failed, when the fetch fails).
 * Its cursor reads any number column with getInt, as a device's does. The host's settle() waits
 * while a download is pending.
 */
@Implements(DownloadManager.class)
public class DeviceDownloads extends ShadowDownloadManager {

    private static final ExecutorService SYSTEM = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "DeviceDownloads");
        thread.setDaemon(true);
        return thread;
    });
    /** The downloads enqueued and not yet done, by id. */
    static final Map<Long, DownloadManager.Request> PENDING = new ConcurrentHashMap<>();

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        ShadowRequest pending = Shadow.extract(request);
        pending.setStatus(DownloadManager.STATUS_PENDING);
        pending.setTotalSize(-1);
        long id = super.enqueue(request);
        PENDING.put(id, request);
        SYSTEM.execute(() -> fetch(id, pending));
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public int getInt(int column) {
                return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
            }
        };
    }

    private static void fetch(long id, ShadowRequest request) {
        int status = DownloadManager.STATUS_SUCCESSFUL;
        File target = new File(request.getDestination().getPath());
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
            status = DownloadManager.STATUS_FAILED;
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        request.setTotalSize(target.length());
        request.setBytesSoFar(target.length());
        request.setStatus(status);
        PENDING.remove(id);
    }
}
