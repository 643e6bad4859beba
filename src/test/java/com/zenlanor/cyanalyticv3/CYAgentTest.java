/*
 * Checks each public call of CYAgent by driving it as an app would and reading back what the
 * collection server received. setUp resets the SDK's static state, launches and waits for the
 * first start event. Every test therefore finds that start at index 0 and its own events from
 * index 1 on. tearDown drains the sender threads and restores the default uncaught-exception
 * handler.
 */
package com.zenlanor.cyanalyticv3;

import static com.zenlanor.cyanalyticv3.AgentTestSupport.awaitEvents;
import static com.zenlanor.cyanalyticv3.AgentTestSupport.events;
import static com.zenlanor.cyanalyticv3.AgentTestSupport.lastClient;
import static com.zenlanor.cyanalyticv3.AgentTestSupport.nextSecond;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Each job of CYAgent, driven as an app drives it, checked on what the stand-in server received.
 * Every test starts with launchApp (strategy 0, send at once) and a first onResume.
 */
@RunWith(RobolectricTestRunner.class)
public class CYAgentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AgentTestSupport.reset();
        app = AgentTestSupport.launch(0);
        CYAgent.onResume(app);
        awaitEvents(1);
    }

    @After
    public void tearDown() {
        AgentTestSupport.finish();
    }

    /** The n-th event that reached the server, once it has. */
    private static JSONObject event(int n) throws Exception {
        // Waits for n + 1 events, because indexes start at 0.
        return awaitEvents(n + 1).get(n);
    }

    private static void assertEvent(JSONObject event, String type, String params) throws Exception {
        assertEquals(type, event.getString("eventtype"));
        // Compared as text, so the expected keys are listed in the same order as the params the
        // SDK writes; JSONObject parses the single-quoted strings leniently.
        assertEquals(new JSONObject(params).toString(), event.getJSONObject("params").toString());
    }

    @Test
    public void launchAppTakesTheAppsMetaData() throws Exception {
        // Launching again reads strategy 2 from fresh meta-data, and the null context afterwards
        // keeps the app from setUp.
        AgentTestSupport.launch(2);
        CYAgent.launchApp(null);
        assertSame(app, CYAgent.context);
        assertEquals(2, Config.collectType);
        assertEquals(3, Config.collectCycle);
        // The int channel 77 arrives as the text "77".
        JSONObject client = lastClient();
        assertEquals("app-1", client.getString("appid"));
        assertEquals("77", client.getString("channel"));
    }

    @Test
    public void sessionsStartAndStop() throws Exception {
        assertEvent(event(0), "start", "{isfirst:'1'}");
        String firstSession = event(0).getString("sessionid");
        CYAgent.onPause(app);
        // Resumed within the timeout: the session goes on and nothing is sent.
        CYAgent.onResume(app);
        // A define event arriving as the next event shows that the pause and resume sent neither a
        // stop nor a start.
        CYAgent.onEvent(app, "marker");
        assertEquals("define", event(1).getString("eventtype"));

        // Moves the session start 90 s back, so the stop event's duration comes out at about 90.
        CYAgent.SESSION_START -= 90;
        CYAgent.onPause(app);
        // A zero timeout makes the next resume end the session.
        Config.sessionTimeoutSeconds = 0;
        // Puts the pause and the resume in different seconds.
        nextSecond();
        CYAgent.onResume(app);
        JSONObject stop = event(2);
        assertEquals("stop", stop.getString("eventtype"));
        // The stop belongs to the session that ended, not to the new one.
        assertEquals(firstSession, stop.getString("sessionid"));
        long duration = Long.parseLong(stop.getJSONObject("params").getString("duration"));
        // 90 s come from the shift, plus up to 2 s for the test's own run and the rounding to
        // seconds.
        assertTrue("duration " + duration, duration >= 90 && duration <= 92);
        assertEvent(event(3), "start", "{isfirst:'0'}");
        assertTrue(!firstSession.equals(event(3).getString("sessionid")));
    }

    @Test
    public void onEventSendsItsIdAndParams() throws Exception {
        CYAgent.onEvent(app, "click", Collections.singletonMap("button", "play"));
        // A null context keeps the last one.
        CYAgent.onEvent(null, "x");
        assertEquals("click", event(1).getString("eventid"));
        assertEvent(event(1), "define", "{button:'play'}");
        assertEquals("x", event(2).getString("eventid"));
        // An event without params arrives with an empty params object.
        assertEvent(event(2), "define", "{}");
    }

    @Test
    public void pagesReportTheirDurationAndThePreviousPage() throws Exception {
        CYAgent.onPageStart("p1");
        CYAgent.onPageStart("p2");
        // A 20 ms stay still reports duration '1', and prepageid names p1 even though p1 never
        // ended.
        Thread.sleep(20);
        CYAgent.onPageEnd("p2");
        assertEvent(event(1), "page", "{pageid:'p2',duration:'1',prepageid:'p1'}");
        // An end for another page reports nothing.
        CYAgent.onPageEnd("p9");
        // Sent only to show that nothing arrived between the page event and this marker.
        CYAgent.onEvent(app, "marker");
        assertEquals("define", event(2).getString("eventtype"));
    }

    @Test
    public void profileSignInAndOffReachTheClient() throws Exception {
        CYAgent.onProfileSignIn("u1");
        CYAgent.onEvent(app, "a");
        // Waits for the upload carrying event a before its client is read.
        awaitEvents(2);
        assertEquals("u1", lastClient().getString("playerid"));
        // The one-argument sign-in leaves provider at '-1'.
        assertEquals("-1", lastClient().getString("provider"));
        CYAgent.onProfileSignIn("facebook", "u2");
        CYAgent.onEvent(app, "b");
        awaitEvents(3);
        assertEquals("u2", lastClient().getString("playerid"));
        assertEquals("facebook", lastClient().getString("provider"));
        CYAgent.onProfileSignOff();
        CYAgent.onEvent(app, "c");
        awaitEvents(4);
        // Sign-off puts both the player id and the provider back to '-1'.
        assertEquals("-1", lastClient().getString("playerid"));
        assertEquals("-1", lastClient().getString("provider"));
    }

    @Test
    public void levelsReportTheirDuration() throws Exception {
        CYAgent.onStartLevel("L1");
        nextSecond();
        CYAgent.onFinishLevel("L1");
        CYAgent.onStartLevel("L2");
        nextSecond();
        CYAgent.onFailLevel("L2");
        // A finish or fail for another level than the cached start reports "0".
        CYAgent.onStartLevel("L3");
        CYAgent.onFinishLevel("L4");
        CYAgent.onStartLevel("L5");
        CYAgent.onFailLevel("L6");
        // The setUp start plus the eight level events.
        List<JSONObject> events = awaitEvents(9);
        assertEvent(events.get(1), "startlevel", "{levelid:'L1'}");
        // Durations are whole seconds between event times, so the expected value is derived from
        // the two eventtime fields rather than fixed.
        long finished = events.get(2).getLong("eventtime") - events.get(1).getLong("eventtime");
        assertTrue(finished >= 1);
        assertEvent(events.get(2), "finishlevel", "{levelid:'L1',duration:'" + finished + "'}");
        long failed = events.get(4).getLong("eventtime") - events.get(3).getLong("eventtime");
        assertTrue(failed >= 1);
        assertEvent(events.get(4), "faillevel", "{levelid:'L2',duration:'" + failed + "'}");
        // L3 was the level started, so the finish for L4 reports '0'.
        assertEvent(events.get(6), "finishlevel", "{levelid:'L4',duration:'0'}");
        assertEvent(events.get(8), "faillevel", "{levelid:'L6',duration:'0'}");
    }

    @Test
    public void onPaySendsMoneyItemAndTheCurrentLevel() throws Exception {
        CYAgent.onStartLevel("L7");
        CYAgent.onPay(6.0, "gems", 60, 0.1, 2);
        CYAgent.onPay(3.0, 0.5, 4);
        // Index 2 because index 1 is the startlevel event; the level started last becomes the pay
        // event's levelid.
        assertEvent(event(2), "pay", "{money:'6.0',item:'gems',number:'60',price:'0.1',source:'2',levelid:'L7'}");
        // The short form sends item '1' and number '1'.
        assertEvent(event(3), "pay", "{money:'3.0',item:'1',number:'1',price:'0.5',source:'4',levelid:'L7'}");
    }

    @Test
    public void onBuySendsTheItem() throws Exception {
        CYAgent.onBuy("sword", 2, 9.5);
        assertEvent(event(1), "buy", "{item:'sword',number:'2',price:'9.5'}");
    }

    @Test
    public void onUseSendsTheCurrentLevelAsSource() throws Exception {
        CYAgent.onUse("potion", 1, 2.0);
        CYAgent.onStartLevel("L8");
        CYAgent.onUse("potion", 3, 2.0);
        // Before any level has started, levelid is empty; event 2 is the startlevel for L8.
        assertEvent(event(1), "use", "{item:'potion',number:'1',price:'2.0',levelid:''}");
        assertEvent(event(3), "use", "{item:'potion',number:'3',price:'2.0',levelid:'L8'}");
    }

    @Test
    public void onBonusSendsTheTrigger() throws Exception {
        CYAgent.onBonus("coin", 5, 1.0, 3);
        CYAgent.onBonus(2.0, 7);
        assertEvent(event(1), "bonus", "{item:'coin',number:'5',price:'1.0',trigger:'3'}");
        // The short form of onBonus also sends item '1' and number '1'.
        assertEvent(event(2), "bonus", "{item:'1',number:'1',price:'2.0',trigger:'7'}");
    }

    @Test
    public void setPlayerLevelSendsTheGrade() throws Exception {
        CYAgent.setPlayerLevel(12);
        assertEvent(event(1), "grade", "{grade:'12'}");
    }

    @Test
    public void onKillProcessLetsQueuedSendsFinish() throws Exception {
        for (int i = 0; i < 5; i++) {
            CYAgent.onEvent(app, "e" + i);
        }
        CYAgent.onKillProcess(app);
        // The setUp start and all five define events have arrived by the time onKillProcess
        // returns.
        assertTrue(events().size() >= 6);
        // A send that runs on after the shutdown sends nothing twice.
        AgentTestSupport.drain();
        // Exactly six events, so nothing was sent twice.
        assertEquals(6, events().size());
    }

    @Test
    public void setDebugSilencesTheLog() {
        CYAgent.setDebug(false);
        ShadowLog.clear();
        // onProfileSignOff writes one line under the tag CYAnalytic, which is used here to see
        // whether logging is on.
        CYAgent.onProfileSignOff();
        assertTrue(ShadowLog.getLogsForTag("CYAnalytic").isEmpty());
        CYAgent.setDebug(true);
        CYAgent.onProfileSignOff();
        assertEquals(1, ShadowLog.getLogsForTag("CYAnalytic").size());
    }

    @Test
    public void deviceUuidIsStableAndIsTheGuid() throws Exception {
        String id = CYAgent.getDeviceUUID(app);
        // A second call returns the same id, and that id is the guid of the uploads.
        assertEquals(id, CYAgent.getDeviceUUID(app));
        assertEquals(id, lastClient().getString("guid"));
    }

    @Test
    public void crashHandlerPassesExceptionsOn() throws Exception {
        final List<Throwable> caught = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler previous = (t, e) -> caught.add(e);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // With catching off, launchApp leaves the existing default handler in place.
        CYAgent.setCatchUncaughtExceptions(false);
        CYAgent.launchApp(app);
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());

        CYAgent.setCatchUncaughtExceptions(true);
        CYAgent.launchApp(app);
        // With catching on, launchApp installs a CrashHandler that passes exceptions on to the
        // handler it replaced.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        RuntimeException boom = new RuntimeException("boom");
        // The thread has no handler of its own, so its exception goes to the default handler,
        // CrashHandler, which passes it to previous.
        Thread thread = new Thread(() -> {
            throw boom;
        });
        thread.start();
        // The uncaught handler runs on the dying thread before it terminates, so after join the
        // list already holds whatever reached previous.
        thread.join();
        // Exactly one entry, so the exception was passed on once.
        assertEquals(Collections.singletonList(boom), caught);
    }
}
