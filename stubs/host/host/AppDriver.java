package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.ui.DownloadActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.time.Duration;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import contentserver.ContentServer;

/**
 * Stand-in for the Android device that hosts the app: under Robolectric it starts the app from its
 * launcher, brings up each activity the app starts, taps views by id name or by the text they
 * show, presses back, opens the drawer, and reads the screen back as text or as a PNG. The app's
 * own classes do the rest. The start command (StartApp) and the tests drive the app through it.
 * Its device shows frames, so that slides finish, has one browser, trusts the stand-in server's
 * certificate, and plays and downloads through DevicePlayer and DeviceDownloads.
 */
public class AppDriver {

    private static ContentServer server;
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /** Intents the app started for other apps (browser, mail, share, player, ...). */
    public final List<Intent> outsideIntents = new ArrayList<>();

    /**
     * The stand-in content server of this JVM, started once on the given port (0: a free one);
     * the app's Configuration points at it, and the device trusts its certificate.
     */
    public static ContentServer server(int port) {
        if (server == null) {
            server = ContentServer.start(port);
            try {
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(ContentServer.keys());
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(null, trust.getTrustManagers(), null);
                HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        Configuration.BASE_URL = server.getBaseUrl();
        Configuration.NEWS_DETAILS = server.getBaseUrl();
        return server;
    }

    /**
     * Starts the app from its launcher and waits until the launcher has done its part (a first
     * start downloads and unpacks the content off the main thread) or shows its error page.
     */
    public Activity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class));
    }

    /** Starts the launcher with the given intent, such as a link that it handles. */
    public Activity launch(Intent intent) {
        // A new device for each test: FileProvider keeps the roots of each authority in a static
        // map, which would outlive the folders of the test that filled it.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        DevicePlayer.SOURCES.clear();
        DeviceDownloads.PENDING.clear();
        // The device's browser, one that the app's lists of browsers name.
        ComponentName browser = new ComponentName("com.android.chrome", "com.android.chrome.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).addActivityIfNotPresent(browser);
        shadowOf(packages).addIntentFilterForActivity(browser, web);
        start(intent);
        long end = System.currentTimeMillis() + 60_000;
        while (current() instanceof DownloadActivity && !current().isFinishing()
                && current().findViewById(R.id.mErrorPage).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            settle();
        }
        return current();
    }

    public Activity start(Intent intent) {
        follow(intent);
        settle();
        return current();
    }

    public Activity current() {
        return activities.peek().get();
    }

    /**
     * Runs the main looper until the app is quiet: no queued work, no activity to start, no
     * network reply arriving and no download pending, for a while. Each round is a frame.
     */
    public void settle() {
        int quiet = 0;
        for (int round = 0; round < 3000 && quiet < 15; round++) {
            Looper main = Looper.getMainLooper();
            boolean busy = !shadowOf(main).isIdle() || ContentServer.isAnswering() || !DeviceDownloads.PENDING.isEmpty();
            shadowOf(main).idleFor(Duration.ofMillis(20));
            for (View window : windows()) {
                frame(window);
            }
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                busy = true;
                follow(started);
            }
            while (!activities.isEmpty() && current().isFinishing() && activities.size() > 1) {
                activities.pop().pause().stop().destroy();
                activities.peek().resume();
                busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * A frame of the shown windows: each shown view takes its scroll step (computeScroll), as
     * drawing it does on a device, so that slides such as the drawer's finish.
     */
    private static void frame(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.computeScroll();
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    frame(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }

    private void follow(Intent intent) {
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            outsideIntents.add(intent);
            return;
        }
        ActivityController<? extends Activity> below = activities.peek();
        if (below != null && !below.get().isFinishing()) {
            below.pause().stop();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!activities.isEmpty()) {
                    activities.pop().destroy();
                }
            }
            activities.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The user leaves the app (for the launcher or another app) and comes back to it. */
    public void leaveAndReturn() {
        activities.peek().pause().stop();
        activities.peek().resume();
        settle();
    }

    /**
     * One step: "back", "drawer", a view's id name, or a text that a view shows. The view is
     * looked for in the topmost window first (dialogs and pop-ups), then in the ones below.
     */
    public void tap(String step) {
        if (step.equals("back")) {
            current().onBackPressed();
        } else if (step.equals("drawer")) {
            DrawerLayout drawer = current().findViewById(id("drawer_layout"));
            drawer.openDrawer(GravityCompat.START, false);
        } else {
            View view = find(step);
            if (view == null) {
                throw new IllegalArgumentException("No view with id or text \"" + step + "\" on screen");
            }
            // A row of a list is clicked through its list, as a touch on it would be.
            while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
                view = (View) view.getParent();
            }
            if (!view.isClickable() && view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        }
        settle();
    }

    public View find(String idOrText) {
        int id = id(idOrText);
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View root = windows.get(i);
            View view = id != 0 ? root.findViewById(id) : null;
            if (view == null) {
                view = findText(root, idOrText);
            }
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static int id(String name) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        return name.matches("\\w+") ? resources.getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName()) : 0;
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        // An open drawer covers the rest of its layout, so a touch reaches only the drawer.
        if (view instanceof DrawerLayout) {
            DrawerLayout layout = (DrawerLayout) view;
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY && layout.isDrawerOpen(child)) {
                    return findText(child, text);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts on screen, window by window from the bottom, and the pages the web views load. */
    public String screenText() {
        StringBuilder text = new StringBuilder();
        for (View window : windows()) {
            collect(window, text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText().toString().trim()).append('\n');
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            text.append("[page] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    /** Draws the screen into a PNG file: the activity, then each dialog or pop-up centred on it. */
    public void screenshot(File png) throws IOException {
        List<View> windows = windows();
        View base = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        base.draw(canvas);
        for (View window : windows.subList(1, windows.size())) {
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((base.getWidth() - window.getWidth()) / 2f, (base.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The root views of the shown windows, bottom first: the activity, then dialogs, then pop-ups. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> shown = new ArrayList<>();
            for (View view : (List<View>) views.get(instance)) {
                if (view.isShown()) {
                    shown.add(view);
                }
            }
            shown.sort(Comparator.comparingInt(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type));
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
