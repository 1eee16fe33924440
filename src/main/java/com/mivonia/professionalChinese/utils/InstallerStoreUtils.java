package com.mivonia.professionalChinese.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public final class InstallerStoreUtils {

    private InstallerStoreUtils() {
    }

    /**
     * Verifies if the application was installed via an app store.
     *
     * @param context The application context.
     * @return True if the application was installed via a known app store, false otherwise.
     */
    private static boolean verifyAppStoreInstalled(Context context) {
        // Returns false for a null context or when no installer is recorded. Returns true only
        // when the installer package is one of the stores listed below.
        boolean isInstalled = false;

        if (context == null) {
            return isInstalled;
        }

        //  list of known app stores to check if our app was installed through one of them
        List<String> stores = Arrays.asList(
                "com.android.vending",      //  Play Store
                "com.huawei.appmarket",     //  Huawei AppGallery
                "com.heytap.store",         //  Oppo Store
                "com.xiaomi.market",
                "cn.goapk.market",
                "com.vivo.appstore",        //  Vivo Appstore
                "com.alibaba.intl.android.apps.poseidon",
                "com.pp.assistant",         //  PP Assistant
                "com.tencent.qqappmarket.hd",   //  Tencent Appstore
                "com.qihoo.appstore",       //  Qihoo 360 Appstore
                "com.taobao.taobao"
        );

        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (installerPackageName != null && stores.contains(installerPackageName)) {
            //  we've found that we were installed via a known app store
            isInstalled = true;
        }

        return isInstalled;
    }

    /**
     * Launches the app store to open the product page of the current app.
     *
     * @param activity The activity from which the app store is launched.
     * @return True if the app store was successfully launched, false otherwise.
     */
    public static boolean launchAppStore(Activity activity) {

        if (activity == null) {
            return false;
        }

        // let's first verify that if we were installed via an app store
        if (!verifyAppStoreInstalled(activity)) {
            return false;
        }

        Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        List<ResolveInfo> installerInfo = activity.getPackageManager().queryIntentActivities(appStoreIntent, 0);
        String installerPackageName = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());

        if (installerPackageName == null) {
            return false;
        }

        for (ResolveInfo installer : installerInfo) {
            String resolveInfoStrPkgName = installer.activityInfo.applicationInfo.packageName;
            if (installerPackageName.equalsIgnoreCase(resolveInfoStrPkgName)) {
                ComponentName componentName = new ComponentName(resolveInfoStrPkgName, installer.activityInfo.name);
                appStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                appStoreIntent.setComponent(componentName);
                activity.startActivity(appStoreIntent);
                return true;
            }
        }

        return false;
    }
}
