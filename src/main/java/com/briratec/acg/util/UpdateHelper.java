/*
 * Checks the server for a newer version of the app and tells the user. startUpdate makes one
 * AQuery request. Its callback first notifies the optional handler, then parses the JSON answer.
 * It compares version_code with the version code held by the UpdateProperty and calls showDialog
 * to offer the download or to report the result. The showToast flag, set beforehand, decides
 * whether a failure or an up-to-date result is shown at all; automatic checks stay silent unless
 * an update exists.
 */
package com.briratec.acg.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.briratec.acg.model.UpdateProperty;

/**
 * 检测新版本。服务器答复：{"status":1,"version_code":2,"version_name":"1.1","url":"...","desc":"..."}，
 * version_code 大于本应用的版本号时弹框提示下载；手动检测（setShowToast(true)）时也告知已是最新版本。
 * 检测结束后给调用者的 handler 发消息 99。
 */
public class UpdateHelper {

    private static final int WHAT_UPDATE_FINISH = 99;

    private final Context context;
    private final UpdateProperty property;
    private final Handler handler;
    /**
     * False by default, so a check stays silent on failure or when no update is found unless
     * setShowToast(true) is called before startUpdate.
     */
    private boolean showToast;

    public UpdateHelper(Context context, UpdateProperty property) {
        this(context, property, null);
    }

    public UpdateHelper(Context context, UpdateProperty property, Handler handler) {
        this.context = context;
        this.property = property;
        this.handler = handler;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public void startUpdate() {
        new AQuery(context).ajax(CommandHelper.UPDATE_URL, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // The finish message goes out before any parsing, so the caller hears about
                // success, failure and a closing activity alike.
                if (handler != null) {
                    handler.sendEmptyMessage(WHAT_UPDATE_FINISH);
                }
                // A finishing activity can no longer host the dialog or toast, so the check ends
                // here once the handler has been told.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                JSONObject json = null;
                try {
                    // A null body from a failed request, or text that is not JSON, leaves json
                    // null and leads to the failure branch below.
                    json = object == null ? null : JSONObject.parseObject(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With fastjson's getIntValue a missing status reads as 0, so an answer without
                // status counts as a failure.
                if (json == null || json.getIntValue("status") != 1) {
                    if (showToast) {
                        ToastUtil.showShort(context, "检测失败，请稍后再试");
                    }
                } else if (json.getIntValue("version_code") > property.getVersionCode()) {
                    showDialog("发现新版本 v" + json.getString("version_name"), json.getString("desc"),
                            json.getString("url"));
                } else if (showToast) {
                    showDialog("版本更新", "当前已是最新版本 v" + property.getVersionName(), null);
                }
            }
        });
    }

    private void showDialog(String title, String message, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        // A null url marks a plain notice with one button; any other url gets an update button and
        // a later button.
        if (url == null) {
            builder.setPositiveButton("确定", null);
        } else {
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_VIEW hands the link to whatever app handles it, usually a browser,
                    // which does the download.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }).setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}
