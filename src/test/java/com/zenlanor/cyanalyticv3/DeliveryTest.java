package com.zenlanor.cyanalyticv3;

import static com.zenlanor.cyanalyticv3.AgentTestSupport.awaitEvents;
import static com.zenlanor.cyanalyticv3.AgentTestSupport.bodies;
import static com.zenlanor.cyanalyticv3.AgentTestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import collectionserver.CollectionServer;

import com.sun.net.httpserver.HttpHandler;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The send strategies and the server's answers that EventSender acts on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    @Before
    public void setUp() throws Exception {
        AgentTestSupport.reset();
    }

    @After
    public void tearDown() {
        AgentTestSupport.finish();
    }

    @Test
    public void startStrategyHoldsEventsUntilAStartAndSendsBatchesOfFifty() throws Exception {
        Application app = AgentTestSupport.launch(2);
        // Before the first onResume there is no session and no event to send.
        CYAgent.onEvent(app, "early");
        // The first resume opens a session, and its start event is the one event awaitEvents(1)
        // waits for.
        CYAgent.onResume(app);
        awaitEvents(1);
        AgentTestSupport.drain();
        for (int i = 0; i < 60; i++) {
            CYAgent.onEvent(app, "held" + i);
        }
        // The pause gives the sender time to post the held events, so a count still at 1 shows
        // they stay stored while no start comes.
        Thread.sleep(200);
        assertEquals(1, events().size());

        // No stop is cached, so this resume starts a new session, and its start sends the rest.
        CYAgent.onResume(app);
        // 62 is the first start, the 60 held events and the new session's start, which arrives
        // last at index 61. The 61 pending events split into bodies of 50 and 11, so Messages body
        // 1 carries 50, since body 0 held the first start.
        List<JSONObject> events = awaitEvents(62);
        assertEquals("held0", events.get(1).getString("eventid"));
        assertEquals("start", events.get(61).getString("eventtype"));
        assertEquals(50, bodies("Messages").get(1).getJSONArray("events").length());
    }

    @Test
    public void periodicStrategySendsAtOnceThenOnSchedule() throws Exception {
        Application app = AgentTestSupport.launch(1);
        Config.collectCycle = 0;
        CYAgent.onResume(app);
        awaitEvents(1);
        // The start has already gone out on resume, and the flag shows that a further send is left
        // scheduled.
        assertTrue(PeriodicSender.scheduled);
        // Dispatched while a send is scheduled: the scheduled run takes it.
        CYAgent.onEvent(app, "later");
        assertEquals("later", awaitEvents(2).get(1).getString("eventid"));
    }

    @Test
    public void serverErrorFallsBackToSingleSendsThenErrorMessages() throws Exception {
        final AtomicInteger messages = new AtomicInteger();
        // Counts every Messages request and answers 500, reading the body first so the client has
        // finished writing before the error comes back.
        HttpHandler failing = exchange -> {
            messages.incrementAndGet();
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        };
        // HttpServer.createContext throws on a path that is already bound, so the old context must
        // be removed before the failing one is added.
        AgentTestSupport.server.removeContext("/SDKServer/Messages");
        AgentTestSupport.server.createContext("/SDKServer/Messages", failing);
        try {
            Application app = AgentTestSupport.launch(0);
            CYAgent.onResume(app);
            // The sends have to happen while the failing handler is bound, because the count
            // checked after the finally block only includes what that handler saw.
            CYAgent.onKillProcess(app);
        } finally {
            AgentTestSupport.server.removeContext("/SDKServer/Messages");
            AgentTestSupport.server.createContext("/SDKServer/Messages", CollectionServer::handle);
        }
        // The batch, then the single send, then ErrorMessages.
        assertEquals(2, messages.get());
        List<JSONObject> errors = bodies("ErrorMessages");
        assertEquals(1, errors.size());
        assertEquals("start", errors.get(0).getJSONArray("events").getJSONObject(0).getString("eventtype"));
    }
}
