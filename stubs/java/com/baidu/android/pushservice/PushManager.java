// Stand-in for the Baidu push SDK (no registry serves it): accepts the app's calls and does nothing,
// no network, no service.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void setTags(Context context, List<String> tags) {
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
    }
}
