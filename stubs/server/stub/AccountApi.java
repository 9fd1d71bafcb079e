package stub;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

import static stub.StubServer.body;
import static stub.StubServer.result;

/**
 * The server stand-in's accounts: SMS codes, register, login (phone, QQ, Weibo, WeChat), logout,
 * the session's user, password reset, profile settings, the unread message counts, feedback and
 * the update check.
 */
public final class AccountApi {

    private final Store store;
    private final Random random = new Random();

    private AccountApi(Store store) {
        this.store = store;
    }

    static void register(Store store) {
        AccountApi api = new AccountApi(store);
        StubServer.route("/user/sendCode", r -> api.sendCode(r, "register"));
        StubServer.route("/user/sendCode2", r -> api.sendCode(r, "password"));
        StubServer.route("/user/register", api::register);
        StubServer.route("/user/login", api::login);
        StubServer.route("/user/qq", r -> api.openLogin(r, "qq_openid"));
        StubServer.route("/user/sinawb", r -> api.openLogin(r, "sinawb_openid"));
        StubServer.route("/user/weixin", r -> api.openLogin(r, "weixin_openid"));
        StubServer.route("/user/logout", api::logout);
        StubServer.route("/user/init", api::init);
        StubServer.route("/user/password", api::password);
        StubServer.route("/user/setting", api::setting);
        StubServer.route("/dynamic/init", api::unread);
        StubServer.route("/question/index", api::feedback);
        StubServer.route("/client/strategyUpdate", api::update);
    }

    /** A user as the app's UserModel reads it (username is the nickname), without the password. */
    public static JSONObject profile(JSONObject user) {
        JSONObject profile = new JSONObject(true);
        profile.putAll(user);
        profile.remove("password");
        profile.put("username", user.get("nickname"));
        return profile;
    }

    /** A code for registering (sendCode) or for a new password (sendCode2), sent by "SMS". */
    private Object sendCode(Request r, String purpose) {
        String mobile = r.param("mobile");
        boolean registered = store.find("users", "mobile", mobile) != null;
        if (mobile == null || mobile.isEmpty()) {
            return result(0, "请输入手机号");
        } else if (purpose.equals("register") && registered) {
            return result(0, "该手机号已注册");
        } else if (purpose.equals("password") && !registered) {
            return result(0, "该手机号未注册");
        }
        JSONObject old = code(mobile, purpose);
        if (old != null) {
            store.delete("sms_codes", old);
        }
        String code = String.format("%04d", random.nextInt(10000));
        store.insert("sms_codes", new JSONObject(true).fluentPut("mobile", mobile)
                .fluentPut("purpose", purpose).fluentPut("code", code).fluentPut("create_time", store.now()));
        System.out.println("SMS to " + mobile + ": 您的验证码是 " + code);
        return result(1, "验证码已发送");
    }

    /** The code last sent to the number for the purpose, or null. */
    private JSONObject code(String mobile, String purpose) {
        for (JSONObject row : store.findAll("sms_codes", "mobile", mobile)) {
            if (row.getString("purpose").equals(purpose)) {
                return row;
            }
        }
        return null;
    }

    private boolean wrongCode(Request r, String purpose) {
        JSONObject code = code(r.param("mobile"), purpose);
        return code == null || !code.getString("code").equals(r.param("mobilecode"));
    }

    private Object register(Request r) {
        String mobile = r.param("mobile");
        String nickname = r.param("nickname");
        String password = r.param("password");
        if (store.find("users", "mobile", mobile) != null) {
            return refused("该手机号已注册");
        } else if (wrongCode(r, "register")) {
            return refused("验证码错误");
        } else if (nickname == null || nickname.isEmpty()) {
            return refused("请输入昵称");
        } else if (password == null || password.isEmpty()) {
            return refused("请输入密码");
        }
        store.delete("sms_codes", code(mobile, "register"));
        JSONObject user = store.insert("users", newUser(nickname, 0, "").fluentPut("mobile", mobile)
                .fluentPut("password", password));
        return signIn(r, user, "注册成功");
    }

    private Object login(Request r) {
        JSONObject user = store.find("users", "mobile", r.param("mobile"));
        if (user == null) {
            return refused("该手机号未注册");
        } else if (!user.getString("password").equals(r.param("password"))) {
            return refused("密码错误");
        }
        return signIn(r, user, "登录成功");
    }

    /** QQ, Weibo and WeChat: the account of the openid, made on its first sign-in. */
    private Object openLogin(Request r, String openidField) {
        String openid = r.param("openid");
        if (openid == null || openid.isEmpty()) {
            return refused("授权失败");
        }
        JSONObject user = store.find("users", openidField, openid);
        if (user == null) {
            String nickname = r.param("nickname");
            user = store.insert("users", newUser(nickname == null ? "" : nickname, r.intParam("sex", 0),
                    r.param("figureurl") == null ? "" : r.param("figureurl")).fluentPut(openidField, openid));
        }
        return signIn(r, user, "登录成功");
    }

    private JSONObject newUser(String nickname, int sex, String avatar) {
        return new JSONObject(true).fluentPut("uid", store.nextId("users", "uid")).fluentPut("nickname", nickname)
                .fluentPut("avatar", avatar).fluentPut("sex", sex).fluentPut("age", 0).fluentPut("sign", "")
                .fluentPut("qq", "").fluentPut("is_qx", 0).fluentPut("rank", 1).fluentPut("exp", 0)
                .fluentPut("chenghao_id", 0).fluentPut("create_time", store.now());
    }

    /** Starts a session; is_new_user is 1 on an account's first sign-in. */
    private Object signIn(Request r, JSONObject user, String msg) {
        int isNewUser = user.getString("last_login") == null ? 1 : 0;
        user.put("last_login", store.now());
        r.startSession(user);
        return body(result(1, msg).fluentPutAll(profile(user)).fluentPut("is_new_user", isNewUser));
    }

    /** A refused sign-in still carries is_new_user, which CommandHelper reads first. */
    private static Object refused(String msg) {
        return body(result(0, msg).fluentPut("is_new_user", 0));
    }

    private Object logout(Request r) {
        return body(r.endSession() ? result(1, "退出成功") : result(0, "您还没有登录"));
    }

    private Object init(Request r) {
        JSONObject user = r.user();
        return body(user == null ? result(0, "未登录") : result(1, "已登录").fluentPutAll(profile(user)));
    }

    private Object password(Request r) {
        JSONObject user = store.find("users", "mobile", r.param("mobile"));
        String password = r.param("password");
        if (user == null) {
            return body(result(0, "该手机号未注册"));
        } else if (wrongCode(r, "password")) {
            return body(result(0, "验证码错误"));
        } else if (password == null || password.isEmpty()) {
            return body(result(0, "请输入密码"));
        }
        store.delete("sms_codes", code(r.param("mobile"), "password"));
        user.put("password", password);
        return body(result(1, "密码修改成功"));
    }

    /** Profile fields sent are changed (a null one is not sent); a new avatar file is kept. */
    private Object setting(Request r) {
        JSONObject user = r.user();
        if (user == null) {
            return body(result(0, "请先登录"));
        } else if ("".equals(r.param("nickname"))) {
            return body(result(0, "昵称不能为空"));
        }
        for (String field : new String[]{"nickname", "sign", "qq"}) {
            if (r.param(field) != null) {
                user.put(field, r.param(field));
            }
        }
        for (String field : new String[]{"sex", "age", "is_qx"}) {
            if (r.param(field) != null) {
                user.put(field, r.intParam(field, user.getIntValue(field)));
            }
        }
        if (r.file("file") != null) {
            user.put("avatar", StubServer.keep(r.file("file")));
        }
        return body(Tasks.complete(store, user, 5, result(1, "修改成功")).fluentPut("userInfo", profile(user)));
    }

    /** Unread counts of the session's user: status 1 when there is something unread. */
    private Object unread(Request r) {
        JSONObject user = r.user();
        if (user == null) {
            return body(result(0, "未登录").fluentPut("total", 0).fluentPut("dynamic", 0)
                    .fluentPut("system", 0).fluentPut("other", 0));
        }
        Object uid = user.get("uid");
        int dynamic = 0;
        for (JSONObject row : store.findAll("dynamics", "to_uid", uid)) {
            dynamic += store.set("dynamic_read", uid).contains(row.getString("id")) ? 0 : 1;
        }
        int system = 0;
        for (JSONObject row : store.table("system_messages")) {
            boolean mine = row.getIntValue("uid") == 0 || row.get("uid").toString().equals(uid.toString());
            system += mine && !store.set("system_read", uid).contains(row.getString("id")) ? 1 : 0;
        }
        int total = dynamic + system;
        return body(result(total > 0 ? 1 : 0, total > 0 ? "有新消息" : "没有新消息").fluentPut("total", total)
                .fluentPut("dynamic", dynamic).fluentPut("system", system).fluentPut("other", 0));
    }

    /** Keeps a feedback, or a report of a post (post_id; its type says why, the text may be empty); a guest's too, as uid 0. */
    private Object feedback(Request r) {
        String question = r.param("question");
        if ((question == null || question.trim().isEmpty()) && (r.param("post_id") == null || r.param("post_id").isEmpty())) {
            return body(result(0, "反馈不能为空"));
        }
        JSONObject user = r.user();
        store.insert("questions", new JSONObject(true).fluentPut("id", store.nextId("questions", "id"))
                .fluentPut("uid", user == null ? 0 : user.getIntValue("uid")).fluentPut("type", r.intParam("type", 0))
                .fluentPut("qq", r.param("qq")).fluentPut("post_id", r.param("post_id"))
                .fluentPut("question", question).fluentPut("create_time", store.now()));
        return body(result(1, "感谢您的反馈"));
    }

    /** The newest version of app_versions (mobile.service.example). */
    private Object update(Request r) {
        JSONObject newest = null;
        for (JSONObject row : store.table("app_versions")) {
            if (newest == null || row.getIntValue("version_code") > newest.getIntValue("version_code")) {
                newest = row;
            }
        }
        return newest == null ? result(0, "没有版本") : result(1, "").fluentPutAll(newest);
    }
}
