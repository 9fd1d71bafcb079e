// Stand-in for ShareSDK (no registry serves it): looks up the app's string resource by name.
package cn.sharesdk.framework.utils;

import android.content.Context;

public class R {

    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
