// Stand-in for the Baidu push SDK (no registry serves it): the constant the app passes to PushManager.
package com.baidu.android.pushservice;

public class PushConstants {

    public static final int LOGIN_TYPE_API_KEY = 0;
}
