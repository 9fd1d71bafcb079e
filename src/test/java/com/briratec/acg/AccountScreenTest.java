/*
 * Robolectric tests that drive the login, registration, password reset, settings, feedback and
 * profile activities through their views, checking toasts, results, started intents and the shared
 * user in BaseApplication. setUp takes the store from TestSupport.server() and starts as a guest,
 * and every launched activity is tracked so tearDown can shut it down. The listener registered
 * with ActivityManager records the first parameter of broadcast 28 into newUser for the sign-in
 * tests to check. Server answers arrive asynchronously, so steps after a click wait with
 * TestSupport.waitFor on a toast, a text or isFinishing.
 */
package com.briratec.acg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.briratec.acg.activity.AboutUsActivity;
import com.briratec.acg.activity.ContactUsActivity;
import com.briratec.acg.activity.FeedbackActivity;
import com.briratec.acg.activity.ForgotPasswordActivity;
import com.briratec.acg.activity.LoginActivity;
import com.briratec.acg.activity.ProtocolActivity;
import com.briratec.acg.activity.RegisterActivity;
import com.briratec.acg.activity.SettingActivity;
import com.briratec.acg.activity.UserInforActivity;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.model.UserModel;
import com.briratec.acg.util.CommandHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stub.Store;

/** The account screens, used as a person would, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {

    /**
     * AQuery on the application context, used to call CommandHelper directly outside any screen.
     */
    private final AQuery aq = new AQuery(RuntimeEnvironment.getApplication());
    /**
     * Every controller launched, so tearDown can shut them down; a test may remove one early to
     * check what its teardown does.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();
    /** What broadcast 28 (a new user?) carried. */
    private final List<Object> newUser = new ArrayList<>();
    /**
     * Registered in setUp and removed in tearDown so it does not outlive the test.
     */
    private final IResponse listener = new IResponse() {
        public void doInitFindView() {
        }

        public void doInitData() {
        }

        public void onBoardCast(int what, Object... params) {
            if (what == 28) {
                newUser.add(params[0]);
            }
        }
    };
    private Store store;

    @Before
    public void setUp() {
        store = TestSupport.server();
        TestSupport.guest();
        ActivityManager.getInstance().add(listener);
    }

    @After
    public void tearDown() {
        ActivityManager.getInstance().remove(listener);
        // Drives each launched activity through pause, stop and destroy.
        launched.forEach(c -> c.pause().stop().destroy());
        TestSupport.guest();
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String code(String mobile) {
        // Reads the code the server stored for the number, so tests can type the real code.
        return store.find("sms_codes", "mobile", mobile).getString("code");
    }

    /** Asks for the SMS code on the screen and waits for the countdown that the answer starts. */
    private String askCode(Activity a, int button, String mobile) throws Exception {
        type(a, R.id.et_phone, mobile);
        click(a, button);
        // The button text ending in 秒 is taken as the sign the countdown is running.
        TestSupport.waitFor(() -> text(a, R.id.bt_sms_num).endsWith("秒"));
        return code(mobile);
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        LoginActivity a = launch(LoginActivity.class, null);
        click(a, R.id.bt_login);
        // The empty phone number is checked on the screen, so its toast is there without waiting.
        assertEquals("手机号不能为空", toast());
        type(a, R.id.et_phone, "13800000002");
        type(a, R.id.et_password, "wrong");
        click(a, R.id.bt_login);
        TestSupport.waitFor(() -> "密码错误".equals(toast()));
        // A wrong password leaves no user and keeps the screen open.
        assertNull(BaseApplication.userModel);
        assertFalse(a.isFinishing());

        type(a, R.id.et_password, "123456");
        click(a, R.id.bt_login);
        TestSupport.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("2", BaseApplication.userModel.getUid());
        // Password login reports 0 on broadcast 28.
        assertEquals("[0]", newUser.toString());
    }

    @Test
    public void loginOpensRegisterAndForgotPassword() throws Exception {
        LoginActivity a = launch(LoginActivity.class, null);
        click(a, R.id.tv_forgot_password);
        Intent forgot = shadowOf(a).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());
        // Opened from login, the reset screen gets flag true.
        assertTrue(forgot.getBooleanExtra("flag", false));
        click(a, R.id.ll_title_bar_right);
        Intent register = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // A successful register result makes login finish with RESULT_OK as well.
        shadowOf(a).receiveResult(register, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void signInWithQqWeiboAndWechat() throws Exception {
        int[] buttons = {R.id.bt_login_qq, R.id.bt_login_weibo, R.id.bt_login_weixin};
        String[] names = {"QQ用户", "SinaWeibo用户", "Wechat用户"};
        // Each run starts as a guest with newUser cleared, so each sign-in's broadcast is checked
        // on its own.
        for (int i = 0; i < 3; i++) {
            TestSupport.guest();
            newUser.clear();
            LoginActivity a = launch(LoginActivity.class, null);
            click(a, buttons[i]);
            TestSupport.waitFor(a::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals(names[i], BaseApplication.userModel.getUsername());
            // These sign-ins report 1 on broadcast 28.
            assertEquals("[1]", newUser.toString());
        }
    }

    @Test
    public void registerWithTheSmsCode() throws Exception {
        RegisterActivity a = launch(RegisterActivity.class, null);
        String code = askCode(a, R.id.bt_sms_num, "13900000201");
        // Types a code sure to differ from the real one.
        type(a, R.id.et_sms_num, code.equals("0000") ? "1111" : "0000");
        type(a, R.id.et_nickname, "注册新人");
        type(a, R.id.et_password, "pw201");
        click(a, R.id.bt_register);
        TestSupport.waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(a.isFinishing());

        type(a, R.id.et_sms_num, code);
        click(a, R.id.bt_register);
        TestSupport.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("注册新人", BaseApplication.userModel.getUsername());
        assertEquals("[1]", newUser.toString());
    }

    @Test
    public void resetTheForgottenPasswordWithTheSmsCode() throws Exception {
        // Creates the account, then signs out so the screen runs as a guest.
        TestSupport.newUser("13900000202", "忘了");
        TestSupport.guest();
        ForgotPasswordActivity a = launch(ForgotPasswordActivity.class, new Intent().putExtra("flag", true));
        assertEquals("找回密码", text(a, R.id.ll_title_center));
        String code = askCode(a, R.id.ll_title_bar_right, "13900000202");
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_02).getVisibility());
        // the system delivers the SMS: the code is filled in from it
        a.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("您的验证码是" + code + "，请勿告诉他人")}));
        TestSupport.waitFor(() -> text(a, R.id.et_sms_num).equals(code));

        type(a, R.id.et_phone_password, "new202");
        click(a, R.id.ll_title_bar_right);
        TestSupport.waitFor(a::isFinishing);
        // Logs in with the new password through CommandHelper; the second value TestSupport.call
        // returns must be 1.
        assertEquals(1, TestSupport.call(r -> CommandHelper.Login(aq, r, "13900000202", "new202"))[1]);
        // Destroying the screen must unregister its SMS receiver, which the next assert checks.
        launched.remove(0).pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent("android.provider.Telephony.SMS_RECEIVED")));
    }

    /** An SMS-DELIVER PDU from 10690000 with a UCS-2 text. */
    private static byte[] pdu(String text) throws Exception {
        // The body is written as UTF-16BE bytes, and its length goes into a single byte, so the
        // text must stay under 256 bytes.
        byte[] body = text.getBytes("UTF-16BE");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 4, 8, (byte) 0x81, 0x01, (byte) 0x96, 0, 0, 0, 8, 0x42, 0x10, 0x10, 0x21, 0x43,
                0x65, 0, (byte) body.length});
        out.write(body);
        return out.toByteArray();
    }

    @Test
    public void logOutFromTheSettings() throws Exception {
        TestSupport.login("13800000004");
        SettingActivity a = launch(SettingActivity.class, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bt_logout).getVisibility());
        click(a, R.id.bt_logout);
        TestSupport.waitFor(a::isFinishing);
        assertEquals("退出成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNull(BaseApplication.userModel);
    }

    @Test
    public void checkForAnUpdate() throws Exception {
        SettingActivity a = launch(SettingActivity.class, null);
        // As a guest the logout button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.bt_logout).getVisibility());
        assertEquals("当前已是最新版本 v1.0", shadowOf(check(a)).getMessage().toString());
        // Inserts a newer version row so the next check finds an update.
        JSONObject newer = store.insert("app_versions", new JSONObject()
                .fluentPut("version_code", 2).fluentPut("version_name", "1.1").fluentPut("desc", "新功能")
                .fluentPut("url", "http://api.service.example/files/acg-1.1.apk"));
        try {
            assertEquals("发现新版本 v1.1", shadowOf(check(a)).getTitle().toString());
        } finally {
            store.delete("app_versions", newer);
        }
    }

    /** Checks for an update; the progress closes (message 99) and the answer's dialog shows. */
    private static AlertDialog check(Activity a) throws Exception {
        click(a, R.id.ll_setting_app_version);
        // The progress dialog must already be showing right after the click.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestSupport.waitFor(() -> !progress.isShowing());
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        // A different dialog must be showing once the progress has closed.
        assertTrue(answer != progress && answer.isShowing());
        return answer;
    }

    @Test
    public void settingsClearTheCacheShareAndOpenThePages() throws Exception {
        SettingActivity a = launch(SettingActivity.class, null);
        assertEquals("v 1.0", text(a, R.id.tv_setting_app_version));
        click(a, R.id.ll_setting_clear_itmo);
        assertEquals("清除缓存成功", toast());
        click(a, R.id.ll_setting_share);
        // Picks the first share target in the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.waitFor(() -> "分享成功".equals(toast()));

        int[] rows = {R.id.ll_setting_feedback, R.id.ll_setting_to_us, R.id.ll_setting_protocol,
                R.id.ll_setting_about_itmo};
        Class<?>[] pages = {FeedbackActivity.class, ContactUsActivity.class, ProtocolActivity.class,
                AboutUsActivity.class};
        // Keeps the last intent, the about page, so it can be launched with the same extras.
        Intent page = null;
        for (int i = 0; i < rows.length; i++) {
            click(a, rows[i]);
            page = shadowOf(a).getNextStartedActivity();
            assertEquals(pages[i].getName(), page.getComponent().getClassName());
        }
        assertEquals("版本 v 1.0", text(launch(AboutUsActivity.class, page), R.id.tv_about_version));
    }

    @Test
    public void sendFeedback() throws Exception {
        FeedbackActivity a = launch(FeedbackActivity.class, null);
        // Spaces alone count as empty feedback.
        type(a, R.id.et_feedback, "   ");
        click(a, R.id.ll_title_bar_right);
        assertEquals("反馈不能为空！", toast());
        type(a, R.id.et_feedback, "希望加个夜间模式");
        click(a, R.id.ll_title_bar_right);
        TestSupport.waitFor(a::isFinishing);
        assertEquals("感谢您的反馈", toast());
        // The text must be saved in the store's questions table.
        assertNotNull(store.find("questions", "question", "希望加个夜间模式"));
    }

    @Test
    public void editTheProfile() throws Exception {
        // Signs in through the social login call with made-up account values, so the profile
        // starts with a known name.
        TestSupport.call(r -> CommandHelper.loginQQ(aq, RuntimeEnvironment.getApplication(), r, "资料", "acct-profile",
                "1", "", "token", "", ""));
        UserInforActivity a = launch(UserInforActivity.class, null);
        assertEquals("资料", text(a, R.id.et_nickname));
        // This account starts with the man option checked.
        assertTrue(((CompoundButton) a.findViewById(R.id.rb_sex_man)).isChecked());
        type(a, R.id.et_nickname, "");
        click(a, R.id.ll_title_bar_right);
        TestSupport.waitFor(() -> "昵称不能为空".equals(toast()));
        assertFalse(a.isFinishing());

        type(a, R.id.et_nickname, "新昵称");
        type(a, R.id.et_sign, "新签名");
        type(a, R.id.et_qq, "12345");
        type(a, R.id.et_age, "20");
        click(a, R.id.rb_sex_woman);
        click(a, R.id.cb_privacy);
        click(a, R.id.iv_user_avatar);
        Intent pick = shadowOf(a).getNextStartedActivity();
        // The picked photo is a content URI whose stream returns the bytes IMAGE.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(a.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream("IMAGE".getBytes("UTF-8")));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        click(a, R.id.ll_title_bar_right);
        TestSupport.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        UserModel user = BaseApplication.userModel;
        assertEquals("新昵称 新签名 2 20 12345 1", user.getUsername() + " " + user.getSign() + " " + user.getSex()
                + " " + user.getAge() + " " + user.getQq() + " " + user.getIs_qx());
        assertEquals("completing the profile's task", "10", user.getExp());
        // The uploaded avatar's URL must serve back the same bytes.
        assertEquals("IMAGE", new Scanner(new URL(user.getAvatar()).openStream()).next());
    }
}
