/*
 * Small static helpers. They read this app's own package info, split a comma-separated tag string,
 * and tell a repeated tap apart using one timestamp shared by every caller.
 */
package com.briratec.acg.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Time of the last accepted click, shared across the whole app.
     */
    private static long lastClickTime;

    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * 以逗号分隔的标签串转为标签列表
     */
    public static List<String> getTagsList(String originalText) {
        List<String> tags = new ArrayList<String>();
        // Null gives an empty list, not null. For example, " a, ,b " gives [a, b], because blank
        // pieces are dropped.
        if (originalText == null) {
            return tags;
        }
        for (String tag : originalText.split(",")) {
            if (tag.trim().length() > 0) {
                tags.add(tag.trim());
            }
        }
        return tags;
    }

    /**
     * 距上次点击不到 800 毫秒为快速点击
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 800) {
            return true;
        }
        // Only accepted clicks move the timestamp. Clicks at 1000, 1500 and 1900 ms give false,
        // true, false, because 1900 is measured against 1000.
        lastClickTime = time;
        return false;
    }
}
