package com.briratec.acg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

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
}
