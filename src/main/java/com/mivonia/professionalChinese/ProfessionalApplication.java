/*
 * Keeps process-wide values that are set once in onCreate, before any activity starts: the two
 * files folders and the application instance. The static helpers read that instance to reach
 * system services, so they work only after onCreate has run. Until then the folder fields are
 * null.
 */
package com.mivonia.professionalChinese;

import android.app.Application;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.mivonia.professionalChinese.services.ConnectionDetector;
import com.mivonia.professionalChinese.utils.FileUtils;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.File;

/**
 * The application: it sets the app's files folders, where the content folder lives, and the dark
 * mode chosen in Settings before any activity runs, and offers the helpers that every screen calls.
 */
public class ProfessionalApplication extends Application {

    public static File filesDirectory;
    public static File externalFileDirectory;
    private static ProfessionalApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so the static helpers below can use it as their Context.
        instance = this;
        filesDirectory = getFilesDir();
        externalFileDirectory = getExternalFilesDir(null);
        // Applied here so the first activity already opens in the stored mode; a missing dark_mode
        // value means light.
        AppCompatDelegate.setDefaultNightMode(StorageUtil.getInstance(this).getBoolean("dark_mode", false)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static File getFilesDirectory() {
        return filesDirectory;
    }

    public static File getExternalFileDirectory() {
        return externalFileDirectory;
    }

    public static void hideInputWindow(IBinder windowToken) {
        InputMethodManager inputMethodManager = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Flag 0 puts no condition on hiding, so the keyboard is hidden however it was shown.
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void openWifiSettings() {
        FileUtils.openWifiSettings(instance);
    }

    public boolean isNetworkAvailable() {
        return new ConnectionDetector(this).isConnectingToInternet();
    }
}
