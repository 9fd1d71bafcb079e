// Stand-in for ShareSDK (no registry serves it): the signed-in user of a platform, as the
// stand-in Platform.authorize() fills it.
package cn.sharesdk.framework;

public class PlatformDb {

    String userId;
    String userName;
    String token;
    String userGender;
    String userIcon;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    /** "m" or "f" */
    public String getUserGender() {
        return userGender;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
