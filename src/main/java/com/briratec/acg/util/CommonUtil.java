/*
 * Returns the UUID kept by PreferencesUtil and checks whether a string is a mobile number.
 */
package com.briratec.acg.util;

import android.text.TextUtils;

public class CommonUtil {

    public static String getUUID() {
        return PreferencesUtil.getUUID();
    }

    /**
     * 是否手机号：1 开头的 11 位数字
     */
    public static boolean isMobile(String number) {
        // Null or empty input returns false before the pattern is tried.
        return !TextUtils.isEmpty(number) && number.matches("1[3-9]\\d{9}");
    }
}
