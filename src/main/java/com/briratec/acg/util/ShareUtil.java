/*
 * Builds one ShareSDK web-page share from the arguments and then asks the user for a platform in a
 * list dialog. The tapped index picks both the label and the platform name. A completed share
 * shows a toast and reports the share task through CommandHelper with the AQuery. Errors and
 * cancels only show toasts.
 */
package com.briratec.acg.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.androidquery.AQuery;
import com.briratec.acg.R;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 分享面板：选平台后经 ShareSDK 分享帖子（type 为 "post"）或本应用；分享成功后完成分享任务
 */
public class ShareUtil {

    /**
     * The labels must stay in the same order as PLATFORMS, because one index selects from both
     * arrays.
     */
    private static final String[] NAMES = {"QQ", "QQ空间", "新浪微博", "微信好友", "微信朋友圈"};
    /**
     * These names are passed to ShareSDK.getPlatform. For example, tapping index 3, "微信好友",
     * selects "Wechat".
     */
    private static final String[] PLATFORMS = {"QQ", "QZone", "SinaWeibo", "Wechat", "WechatMoments"};

    public static void showShare(final AQuery aq, final Context context, String title, String imageUrl,
                                 String url, String type) {
        String appName = context.getString(R.string.app_name);
        final Platform.ShareParams sp = new Platform.ShareParams();
        // The equals call is null-safe, so a null or any other type falls back to the generic app
        // recommendation text.
        if ("post".equals(type)) {
            sp.setTitle(title);
            sp.setText(title + " " + url);
        } else {
            sp.setTitle(appName);
            sp.setText("推荐你用" + appName);
        }
        // Every platform gets the same url as link, title link and site link.
        sp.setUrl(url);
        sp.setTitleUrl(url);
        sp.setSite(appName);
        sp.setSiteUrl(url);
        sp.setImageUrl(imageUrl);
        sp.setShareType(Platform.SHARE_WEBPAGE);

        new AlertDialog.Builder(context).setTitle("分享到")
                .setItems(NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The SDK is initialized on each tap, before the platform is looked up, so
                        // no earlier setup is needed.
                        ShareSDK.initSDK(context);
                        Platform platform = ShareSDK.getPlatform(context, PLATFORMS[which]);
                        platform.setPlatformActionListener(new PlatformActionListener() {
                            @Override
                            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                                ToastUtil.showShort(context, "分享成功");
                                CommandHelper.getShareTask(aq);
                            }

                            @Override
                            public void onError(Platform platform, int action, Throwable t) {
                                ToastUtil.showShort(context, "分享失败");
                            }

                            @Override
                            public void onCancel(Platform platform, int action) {
                                ToastUtil.showShort(context, "取消分享");
                            }
                        });
                        // One ShareParams object is built per dialog and reused for whichever
                        // platform is tapped.
                        platform.share(sp);
                    }
                }).show();
    }
}
