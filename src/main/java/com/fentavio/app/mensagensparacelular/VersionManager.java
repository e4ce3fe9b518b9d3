/*
 * Holds a static flag telling whether the package name ends in "plus", which picks the app name
 * resource; configureVersionManager must run first, since the flag starts false.
 */
package com.fentavio.app.mensagensparacelular;

import android.content.Context;

public abstract class VersionManager {

    private static boolean versionIsPlus;

    public static void configureVersionManager(Context context) {
        versionIsPlus = context.getPackageName().endsWith("plus");
    }

    public static int getAppName() {
        if (versionIsPlus) {
            return R.string.app_name_plus;
        } else {
            return R.string.app_name;
        }
    }

    public static boolean isPlus() {
        return versionIsPlus;
    }
}
