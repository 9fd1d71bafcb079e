package com.briratec.acg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stub.Store;
import stub.StubServer;

/** Shared test helpers: the server stand-in, and waiting for its answers on the main looper. */
public final class TestSupport {

    /** Starts the server stand-in (once per JVM) and returns its data. */
    public static Store server() {
        StubServer.start();
        return StubServer.store();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The params of one CommandHelper call's answer; fails unless it is a success (what 1). */
    public static Object[] call(Consumer<IResponse> request) throws InterruptedException {
        final Object[][] got = new Object[1][];
        request.accept(new IResponse() {
            public void doInitFindView() {
            }

            public void doInitData() {
            }

            public void onBoardCast(int what, Object... params) {
                assertEquals(1, what);
                got[0] = params;
            }
        });
        waitFor(() -> got[0] != null);
        return got[0];
    }

    /** Signs in a seed user (password 123456) through the app's own login call. */
    public static void login(String mobile) throws InterruptedException {
        server();
        call(r -> CommandHelper.Login(new AQuery(RuntimeEnvironment.getApplication()), r, mobile, "123456"));
    }

    /** Back to a guest: no user, no session cookie. */
    public static void guest() {
        BaseApplication.userModel = null;
        PreferencesUtil.setCookies(null);
    }

    /** Registers a new user (password 123456) through the app's own calls, signs it in, returns its uid. */
    public static int newUser(String mobile, String nickname) throws InterruptedException {
        server();
        AQuery aq = new AQuery(RuntimeEnvironment.getApplication());
        call(r -> CommandHelper.getSMSCode(aq, r, mobile));
        String code = server().find("sms_codes", "mobile", mobile).getString("code");
        call(r -> CommandHelper.register(aq, r, nickname, "123456", mobile, code));
        login(mobile);
        return server().find("users", "mobile", mobile).getIntValue("uid");
    }

    /** The stand-in's next answer to the path fails (404), as a lost connection would. */
    public static void failNext(String path) {
        server().insert("fail_next", new JSONObject().fluentPut("path", path));
    }

    /** Drags a finger on the view from one height to another, running the main looper between moves. */
    public static void drag(View view, float fromY, float toY) {
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class name of the screen the activity started last. */
    public static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
