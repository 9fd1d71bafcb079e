/*
 * Checks CommandHelper's account commands against the store from TestSupport.server(): requesting
 * an SMS code, registering with it, logging in, init and logout. Each request is a lambda that
 * TestSupport.call hands an IResponse. call returns the callback's values as an Object[], and the
 * assertions index into it. register needs the code read back from the store's sms_codes table, so
 * getSMSCode must run first for the same number.
 */
package com.briratec.acg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.androidquery.AQuery;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.model.UserModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.function.Consumer;

import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final AQuery aq = new AQuery(RuntimeEnvironment.getApplication());
    private Store store;

    @Before
    public void setUp() {
        store = TestSupport.server();
    }

    private Object[] call(Consumer<IResponse> request) throws InterruptedException {
        return TestSupport.call(request);
    }

    /** The code the stand-in "sent" to the number. */
    private String code(String mobile) {
        // Reads the code field of the sms_codes row that matches this mobile, which is why each
        // test asks for a code for the number before registering it.
        return store.find("sms_codes", "mobile", mobile).getString("code");
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        assertEquals(1, call(r -> CommandHelper.getSMSCode(aq, r, "13900000101"))[2]);
        Object[] registered = call(r -> CommandHelper.register(aq, r, "新人", "pw101", "13900000101", code("13900000101")));
        assertEquals(1, registered[2]);
        assertEquals("新人", ((UserModel) registered[3]).getUsername());
        assertEquals(1, registered[4]);

        Object[] login = call(r -> CommandHelper.Login(aq, r, "13900000101", "pw101"));
        assertEquals(1, login[1]);
        assertEquals("新人", BaseApplication.userModel.getUsername());
        assertEquals(0, login[4]);
        // init answers with 1 at index 2 here because Login has just opened the session it checks.
        assertEquals(1, call(r -> CommandHelper.init(aq, r))[2]);
    }

    @Test
    public void wrongCodeNumberOrPasswordIsRefused() throws Exception {
        assertEquals("该手机号已注册", call(r -> CommandHelper.getSMSCode(aq, r, "13800000001"))[1]);
        call(r -> CommandHelper.getSMSCode(aq, r, "13900000102"));
        // Appending a digit makes the code differ from the stored one, whatever its value.
        Object[] registered = call(r -> CommandHelper.register(aq, r, "新人", "pw", "13900000102", code("13900000102") + "0"));
        assertEquals("验证码错误", registered[1]);
        assertEquals(0, registered[2]);
        Object[] login = call(r -> CommandHelper.Login(aq, r, "13800000001", "wrong"));
        assertEquals("密码错误", login[0]);
        assertEquals(0, login[1]);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        call(r -> CommandHelper.Login(aq, r, "13800000003", "123456"));
        Set<String> cookies = PreferencesUtil.getCookies();
        assertEquals(1, call(r -> CommandHelper.Logout(aq, r))[1]);
        assertNull(BaseApplication.userModel);
        // The cookies saved before Logout are put back, so init goes out with the old session
        // cookies. The refusal then shows the session ended at the server, not only in the app.
        PreferencesUtil.setCookies(cookies);
        Object[] init = call(r -> CommandHelper.init(aq, r));
        assertEquals("未登录", init[1]);
        assertEquals(0, init[2]);
    }
}
