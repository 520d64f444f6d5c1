package com.evrovan.medicalrecord.testing;

import android.os.Looper;

import org.robolectric.Shadows;

import java.io.File;
import java.net.BindException;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Test helpers: the servers' replacement on the port that the http.proxyPort setting names, and a
 * wait that runs the main looper while the app's background work goes on.
 */
public class Stub {

    private static final String PORT = System.getProperty("http.proxyPort", "18080");
    private static StubServer server;

    public static synchronized void server() throws Exception {
        if (server == null) {
            try {
                server = StubServer.start(Integer.parseInt(PORT),
                        new File("stubs/server/data"));
            } catch (BindException e) {
                // already started by another sandbox of this JVM
            }
        }
    }

    /** Offline: connections go to a proxy port that refuses them. Callers go online in finally. */
    public static void offline(boolean offline) {
        System.setProperty("http.proxyPort", offline ? "1" : PORT);
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
