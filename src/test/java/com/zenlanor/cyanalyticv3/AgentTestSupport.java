/*
 * Gives the SDK tests a local collection server and a fresh start for every test. The static
 * initializer starts the server on a free port, points cyanalytic.baseUrl at it, and records the
 * starting value of each non-final static field of the listed SDK classes. reset writes those
 * values back, launch fills in the meta-data and calls launchApp, and the reading helpers parse
 * what the server took. Tests call reset before launch and finish afterwards.
 */
package com.zenlanor.cyanalyticv3;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;

import collectionserver.CollectionServer;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the stand-in collection server, started in-process once with the base URL
 * setting pointing at it, and the SDK's static state put back as a new process has it, since
 * Robolectric keeps static fields across the tests of one sandbox while each test gets a new app.
 */
final class AgentTestSupport {

    static final HttpServer server;
    /**
     * Only these classes have their non-final static fields written back by reset; state in any
     * other class carries over between tests.
     */
    private static final Class<?>[] STATEFUL = { CYAgent.class, Config.class, EventDbHelper.class,
            PeriodicSender.class, Logger.class };
    private static final Map<Field, Object> initial = new HashMap<Field, Object>();
    private static Thread.UncaughtExceptionHandler defaultHandler;

    static {
        try {
            // Port 0 lets the system choose a free port, which is read back below for the base
            // URL.
            server = CollectionServer.start(0);
            System.setProperty("cyanalytic.baseUrl",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/SDKServer/");
            for (Class<?> type : STATEFUL) {
                for (Field field : type.getDeclaredFields()) {
                    // reset cannot write final fields back, so only non-final statics are
                    // recorded.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        // Recorded once, in this initializer, and reused by every reset.
                        initial.put(field, field.get(null));
                    }
                }
            }
        } catch (Exception e) {
            // A static initializer cannot throw a checked exception, so the failure is wrapped,
            // and every later use of the class fails as well.
            throw new ExceptionInInitializerError(e);
        }
    }

    static void reset() throws Exception {
        for (Map.Entry<Field, Object> entry : initial.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        // Emptied so that bodies and events see only the current test's uploads.
        CollectionServer.received.clear();
        // Saved before the test's launchApp can install a CrashHandler, so that finish can put
        // this handler back.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Lets the sender threads finish: twice, since a send that succeeds while the pool shuts
     * down runs again on a new pool.
     */
    static void drain() {
        TaskScheduler.shutdown();
        TaskScheduler.shutdown();
    }

    /** Drains the senders, so that none of them runs into the next test. */
    static void finish() {
        drain();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** Gives the app's meta-data and permissions as its manifest would, then calls launchApp. */
    static Application launch(int collectType) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("CY_APP_ID", "app-1");
        // Stored as an int, which the SDK reads back as the text "77";
        // launchAppTakesTheAppsMetaData checks this.
        metaData.putInt("CY_CHANNEL", 77);
        metaData.putInt("CY_COLLECT_TYPE", collectType);
        metaData.putInt("CY_COLLECT_CYCLE", 3);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        CYAgent.launchApp(app);
        return app;
    }

    /** The bodies that the server took on the given path ("Messages" or "ErrorMessages"). */
    static List<JSONObject> bodies(String path) throws Exception {
        List<JSONObject> bodies = new ArrayList<JSONObject>();
        // Iterates over a copy, because the server may add requests while this loop runs.
        for (String[] request : new ArrayList<String[]>(CollectionServer.received)) {
            // Each request is a path and a body, and requests without a body are left out.
            if (request[0].equals("/SDKServer/" + path) && request[1] != null) {
                bodies.add(new JSONObject(request[1]));
            }
        }
        return bodies;
    }

    /** Every event that reached Messages, in order. */
    static List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<JSONObject>();
        for (JSONObject body : bodies("Messages")) {
            JSONArray array = body.getJSONArray("events");
            for (int i = 0; i < array.length(); i++) {
                events.add(array.getJSONObject(i));
            }
        }
        return events;
    }

    /** Waits, up to 10 s, until Messages has taken at least n events. */
    static List<JSONObject> awaitEvents(int n) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        List<JSONObject> events = events();
        while (events.size() < n) {
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here once the 10 s have passed.
                fail("expected " + n + " events, the server has " + events);
            }
            Thread.sleep(20);
            events = events();
        }
        return events;
    }

    /** The client of the last upload to Messages. */
    static JSONObject lastClient() throws Exception {
        List<JSONObject> bodies = bodies("Messages");
        // Throws when nothing has reached Messages yet, so callers wait for events first.
        return bodies.get(bodies.size() - 1).getJSONObject("client");
    }

    /** Sleeps into the next second of the clock, so that durations in seconds grow by one. */
    static void nextSecond() throws InterruptedException {
        long second = System.currentTimeMillis() / 1000;
        // For example, a call made at 12.990 s on the clock returns just after 13.000 s.
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(10);
        }
    }
}
