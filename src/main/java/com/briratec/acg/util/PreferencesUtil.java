/*
 * Keeps the app's settings in one private SharedPreferences file, which is reached through the
 * application singleton. Every setter uses commit, so a write is on disk before the call returns,
 * and a read right after it sees the new value. getUUID and getCookies add lazy creation and
 * copying on top of plain reads.
 */
package com.briratec.acg.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.briratec.acg.BaseApplication;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * 应用的本地设置，存放在 BaseApplication 的 SharedPreferences 中
 */
public class PreferencesUtil {

    private static final String PREFS_NAME = "acg_preferences";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_COOKIES = "cookies";
    private static final String KEY_GUIDANCE = "guidance";
    private static final String KEY_GET_DATA_LIST = "get_data_list";
    private static final String KEY_LOCK = "lock";

    /**
     * Android caches preferences by name within a process, so repeated calls share one underlying
     * instance.
     */
    private static SharedPreferences getPreferences() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取 AndroidManifest 中 application 的 meta-data
     */
    public static String getMetaValue(Context context, String metaKey) {
        // The lookup returns null when the package has no meta-data bundle or no such key.
        // Bundle.getString also gives null when the value is stored as a number, for example a
        // numeric channel id.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                return ai.metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 渠道号，即 manifest 中的 BaiduMobAd_CHANNEL
     */
    public static String getChannel() {
        return getMetaValue(BaseApplication.getInstance(), "BaiduMobAd_CHANNEL");
    }

    public static String getLanguage() {
        // When nothing is stored, this gives the device locale's language code, such as "zh". The
        // fallback is not saved.
        return getPreferences().getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /**
     * 设备标识，第一次取时生成并保存
     */
    public static String getUUID() {
        // The first call creates a random UUID and commits it. Later calls then find the stored
        // value and return the same string.
        String uuid = getPreferences().getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            getPreferences().edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    public static void setUsername(String username) {
        getPreferences().edit().putString(KEY_USERNAME, username).commit();
    }

    public static void setPassword(String password) {
        getPreferences().edit().putString(KEY_PASSWORD, password).commit();
    }

    /**
     * 登录的 cookies，每项为 "name,value"；null 清除
     */
    public static void setCookies(Set<String> cookies) {
        if (cookies == null) {
            getPreferences().edit().remove(KEY_COOKIES).commit();
        } else {
            getPreferences().edit().putStringSet(KEY_COOKIES, cookies).commit();
        }
    }

    public static Set<String> getCookies() {
        // This is null when no cookies were ever stored or setCookies(null) cleared them.
        Set<String> cookies = getPreferences().getStringSet(KEY_COOKIES, null);
        // The copy keeps callers from changing the set held by SharedPreferences, which must not
        // be modified.
        return cookies == null ? null : new HashSet<>(cookies);
    }

    /**
     * 是否第一次进入（引导），默认是
     */
    public static boolean isGuidance() {
        // This defaults to true until SetGuidance(false) is committed.
        return getPreferences().getBoolean(KEY_GUIDANCE, true);
    }

    public static void SetGuidance(boolean guidance) {
        getPreferences().edit().putBoolean(KEY_GUIDANCE, guidance).commit();
    }

    /**
     * 首页列表是否已取过一次（之后先显示缓存）
     */
    public static boolean isGetDataList() {
        // This defaults to false, so the first run fetches the list before any cache exists.
        return getPreferences().getBoolean(KEY_GET_DATA_LIST, false);
    }

    public static void SetGetDataList(boolean getDataList) {
        getPreferences().edit().putBoolean(KEY_GET_DATA_LIST, getDataList).commit();
    }

    /**
     * 为 true 时不启动推送
     */
    public static boolean getLock() {
        // This defaults to false when the key was never written.
        return getPreferences().getBoolean(KEY_LOCK, false);
    }
}
