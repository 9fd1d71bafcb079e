// Stand-in for ShareSDK (no registry serves it): a share platform (QQ, QZone, SinaWeibo, Wechat,
// WechatMoments ...). Sharing sends nothing anywhere: share() reports onComplete to the listener
// on the main thread, as a finished share would. Third-party sign-in asks no one either:
// authorize() fills getDb() with a user made from the platform's name and reports onComplete.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * The flag is ignored here; in ShareSDK, true stops the platform's installed client from being
     * used to sign in.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        complete(ACTION_SHARE);
    }

    public void authorize() {
        db.userId = name + "-openid";
        db.userName = name + "用户";
        db.token = name + "-token";
        db.userGender = "m";
        db.userIcon = "http://" + name.toLowerCase() + ".example/avatar.png";
        complete(ACTION_AUTHORIZING);
    }

    private void complete(final int action) {
        // The listener is called on the main thread here, whereas ShareSDK calls it from a worker
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, action, new HashMap<String, Object>());
                }
            }
        });
    }

    public static class ShareParams {

        private String title;
        private String text;
        private int shareType;
        private String url;
        private String titleUrl;
        private String site;
        private String siteUrl;
        private String comment;
        private String imageUrl;
        private Bitmap imageData;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }
    }
}
