// Stand-in for the Baidu push SDK (no registry serves it): the notification style the app builds;
// the stand-in push shows no notifications, so it only takes the values.
package com.baidu.android.pushservice;

import android.content.Context;

public class CustomPushNotificationBuilder {

    public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
    }

    public void setNotificationFlags(int flags) {
    }

    public void setNotificationDefaults(int defaults) {
    }

    public void setStatusbarIcon(int icon) {
    }

    public void setLayoutDrawable(int drawable) {
    }
}
