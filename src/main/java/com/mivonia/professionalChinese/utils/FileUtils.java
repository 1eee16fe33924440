package com.mivonia.professionalChinese.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.config.Configuration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes Appdetail.js under filesDirectory/appdetail and mirrors it into the customscript folder
 * of Configuration.VERSION2.
 */
public class FileUtils {

    /**
     * Set by appDetailjsFileCreation. appDetailjsFileInAppFolder copies from it, so it must run
     * after that assignment.
     */
    private static File appdetailroot;



    /**
     * To create an Appdetail.js file
     *
     * @param context context used to read the stored app details
     */

    public static void appDetailjsFileCreation(Context context) {
        // The content is "var appDetail = " followed by the stored appDetailText verbatim.
        // FileWriter overwrites any existing content rather than appending.
        BufferedWriter bw = null;
        StorageUtil mStore = StorageUtil.getInstance(context);
        File file = new File(ProfessionalApplication.filesDirectory, "appdetail");
        if (!file.exists()) {
            file.mkdirs();
        }
        appdetailroot = new File(file.getAbsolutePath(), "Appdetail.js");

        // Both branches write the same content. The copy into customscript in finally runs after
        // close, so it sees the flushed file. If the writer never opened, no copy is made.
        if (!appdetailroot.exists()) {
            try {
                appdetailroot.createNewFile();
                bw = new BufferedWriter(new FileWriter(appdetailroot));
                bw.write("var appDetail = ");
                bw.write(mStore.getString("appDetailText"));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                        appDetailjsFileInAppFolder();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                bw = new BufferedWriter(new FileWriter(appdetailroot));
                bw.write("var appDetail = ");
                bw.write(mStore.getString("appDetailText"));
                appDetailjsFileInAppFolder();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                        appDetailjsFileInAppFolder();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Updates the font size in the JS file.
     *
     * @param fontSize new font size (e.g. "Small").
     */
    public static void updateFontSizeInJs(String fontSize) {
        updateSettingInJs("FontSize", fontSize);
    }

    /**
     * Updates the theme status in the JS file.
     *
     * @param status true for the dark theme, false for the light theme.
     */
    public static void updateDarkThemeInJs(boolean status) {

        // true maps to "Dark". false passes null, which updateJsFile turns into "Light".
        updateSettingInJs("ThemeStatus", status ? "Dark" : null);
    }

    /**
     * Generic method for updating a setting in the JS file.
     *
     * @param setting CS setting (e.g. "FontSize" / "ThemeStatus").
     * @param status  New status (e.g. "Small" / "Dark"). If null, the setting's default ("Small" / "Light") is used.
     */
    public static void updateSettingInJs(String setting, String status) {
        // The IOException is rethrown unchecked, so a disk error propagates to the caller unless
        // caught there.
        try {
            updateJsFile(setting, status);
        } catch (IOException e) {
            throw new RuntimeException("Failed while updating " + setting + " status on JS: " + e.getMessage(), e);
        }
    }

    /**
     * Updates the Appdetail.js file and its copy in the customscript folder if they exist.
     *
     * @param setting The JS setting to update (e.g. "FontSize" / "ThemeStatus").
     * @param status  New status (e.g. "Small" / "Dark"). If null, the setting's default ("Small" / "Light") is used.
     */
    private static void updateJsFile(String setting, String status) throws IOException {

        //  we'll update appdetail.js file first
        File appdetailFolder = new File(ProfessionalApplication.getFilesDirectory(), "appdetail");
        // Returns without writing if the appdetail folder or Appdetail.js is absent.
        if (!appdetailFolder.exists()) {
            return;
        }
        File appdetailFile = new File(appdetailFolder.getAbsolutePath(), "Appdetail.js");
        if (!appdetailFile.exists()) {
            return;
        }
        // read appdetail.js and store in variable
        String pAppdetails = org.apache.commons.io.FileUtils.readFileToString(appdetailFile);
        String updateVariable;
        // Only ThemeStatus and FontSize are recognised; other settings return before anything is
        // written. Below, a missing declaration is appended on a new line. An existing one is
        // replaced from its opening quote to the last quote on that line, because ".*" is greedy
        // but does not cross line breaks.
        switch (setting) {
            case "ThemeStatus":
                updateVariable = "ThemeStatus";
                if (status == null) {
                    status = "Light";
                }
                break;

            case "FontSize":
                updateVariable = "FontSize";
                if (status == null) {
                    status = "Small";
                }
                break;
            default:
                return;

        }
        //  sets the value of the updated variable to the new status
        if (!pAppdetails.contains("var " + updateVariable + " = ")) {
            //  add updated Variable to the file
            pAppdetails = pAppdetails + "\nvar " + updateVariable + " = \"" + status + "\"";
        } else {
            //  updates updateVariable with new status
            pAppdetails = pAppdetails.replaceAll("var " + updateVariable + " = \".*\"", "var " + updateVariable + " = \"" + status + "\"");
        }
        //  writes the updated appdetail file with updated values
        org.apache.commons.io.FileUtils.write(appdetailFile, pAppdetails);

        //  replaces new appdetail file to customscript files too
        File latestFolder = new File(ProfessionalApplication.getFilesDirectory(), Configuration.VERSION2);
        // The customscript copy is refreshed only when it already exists. Otherwise the update
        // ends with only the appdetail file changed.
        if (!latestFolder.exists()) {
            return;
        }
        File customFolder = new File(latestFolder.getAbsolutePath(), "customscript");
        if (!customFolder.exists()) {
            return;
        }
        File appdetailFileCustomFolder = new File(customFolder.getAbsolutePath(), "Appdetail.js");
        if (appdetailFileCustomFolder.exists()) {
            org.apache.commons.io.FileUtils.copyFile(appdetailFile, appdetailFileCustomFolder);
        }
    }

    /**
     * Requires appdetailroot to have been set by appDetailjsFileCreation. Any existing copy is
     * overwritten, and IOExceptions are only printed.
     */
    private static void appDetailjsFileInAppFolder() {

        File latestFolder = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);

        if (!latestFolder.exists()) {
            latestFolder.mkdirs();
        }

        File customScriptRoot = new File(latestFolder.getAbsolutePath(), "customscript");
        if (!customScriptRoot.exists()) {
            customScriptRoot.mkdirs();
        }
        File appDetailDestinationFile = new File(customScriptRoot.getAbsolutePath(), "Appdetail.js");
        if (!appDetailDestinationFile.exists()) {
            try {
                appDetailDestinationFile.createNewFile();

                org.apache.commons.io.FileUtils.copyFile(appdetailroot, appDetailDestinationFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                org.apache.commons.io.FileUtils.copyFile(appdetailroot, appDetailDestinationFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Opens the settings menu for enabling WiFi connectivity.
     *
     * @param context Context of the activity that makes this call
     */
    public static void openWifiSettings(Context context) {
        //  open WiFi settings as differs depending on the version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //  Android 10+
            Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
            // NEW_TASK is needed because the context may not be an Activity.
            panelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(panelIntent);
        } else {
            //  Android < 10
            Intent wifiSettings = new Intent(Intent.ACTION_MAIN, null);
            wifiSettings.addCategory(Intent.CATEGORY_LAUNCHER);
            // On older versions the Settings Wi-Fi screen is addressed by explicit component. If
            // no such activity exists, startActivity throws ActivityNotFoundException.
            wifiSettings.setComponent(new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings"));
            wifiSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(wifiSettings);
        }
    }
}
