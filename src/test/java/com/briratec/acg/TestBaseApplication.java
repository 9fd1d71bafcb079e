package com.briratec.acg;

import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.util.Utils;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The app under the tests (robolectric.properties): after each test the screens it left open leave
 * the app-wide bus, so they don't answer the next test's broadcasts, and the last tap's time is
 * forgotten, as each test's clock starts again (a later test's tap would count as a fast click).
 */
public class TestBaseApplication extends BaseApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void afterTest(Method method) {
        try {
            Field list = ActivityManager.class.getDeclaredField("responseList");
            list.setAccessible(true);
            ((List<IResponse>) list.get(ActivityManager.getInstance())).clear();
            Field click = Utils.class.getDeclaredField("lastClickTime");
            click.setAccessible(true);
            click.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
