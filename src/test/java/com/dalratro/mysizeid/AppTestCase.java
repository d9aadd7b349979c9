package com.dalratro.mysizeid;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GraphRoute;
import stubserver.StubServer;

/**
 * Base of the app's tests: the replacement back end runs on this machine for the whole test run,
 * and the setting "mysizeid.server" points every base URL of the app and the SDK at it. Facebook's
 * Graph host is routed to the back end's stand-in for it (GraphRoute).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("mysizeid.server") == null) {
            StubServer server = StubServer.start(0);
            System.setProperty("mysizeid.server", "http://127.0.0.1:" + server.port());
            GraphRoute.install(System.getProperty("mysizeid.server"));
        }
    }

    /** Ends the services each test's runners started, as the system ends a closed app's services. */
    @After
    public void stopServices() {
        for (AppRunner runner : AppRunner.RUNNERS) {
            runner.stop();
        }
        AppRunner.RUNNERS.clear();
    }
}
