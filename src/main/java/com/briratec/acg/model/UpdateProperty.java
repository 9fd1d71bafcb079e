/*
 * Reads this app's versionCode and versionName from PackageManager once, in the constructor, and
 * exposes them through the getters.
 */
package com.briratec.acg.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 检测更新时用到的本应用版本
 */
public class UpdateProperty {

    private int versionCode;
    private String versionName;

    public UpdateProperty(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, versionCode stays 0 and versionName stays null, so callers must
            // allow for both.
            e.printStackTrace();
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
