/*
 * Checks that EventStorage's stop cache and EventStore's database give back an event with no id
 * and no params whole. It also checks that an event is deleted once its send count is pushed past
 * fifteen, and that the later events stay stored after the first batch of fifty is dropped. The
 * tests build events directly and call the store and sender without launching the agent.
 */
package com.zenlanor.cyanalyticv3;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An event with no event id and no params (every event but "define", onEvent without a map)
 * must read back whole from the stop cache and from the event database.
 */
@RunWith(RobolectricTestRunner.class)
public class EventStorageTest {

    @Test
    public void eventWithoutIdOrParamsReadsBackWhole() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AgentTestSupport.reset();
        Event event = new Event();
        event.setEventType("stop");
        event.setEventTime(1000L);
        event.setSessionId("s1");

        EventStorage.saveEventCache(ctx, event);
        assertWhole(EventStorage.loadEventCache(ctx));

        EventStore store = new EventStore(ctx);
        store.insertEvent(event);
        ArrayList<Event> loaded = store.loadEvents(50);
        assertEquals(1, loaded.size());
        assertWhole(loaded.get(0));
    }

    @Test
    public void eventPastFifteenSendsIsDropped() throws Exception {
        AgentTestSupport.reset();
        EventStore store = new EventStore(RuntimeEnvironment.getApplication());
        store.insertEvent(EventManager.buildEventNow(new StopEvent(), "s1"));
        Event event = store.loadEvents(50).get(0);
        // The count is set only on the loaded copy, so incrementSendCount works from the count
        // that object carries. From 14 it goes to 15 and the event stays; from 15 it goes to 16
        // and the event is deleted, which countEvents confirms in the database itself.
        event.setSendCount(14);
        store.incrementSendCount(event);
        assertEquals(1, store.loadEvents(50).size());
        event.setSendCount(15);
        store.incrementSendCount(event);
        assertEquals(0, store.loadEvents(50).size());
        assertEquals(0, store.countEvents());
    }

    @Test
    public void droppedFirstBatchLeavesTheLaterEventsStored() throws Exception {
        AgentTestSupport.reset();
        CYAgent.context = RuntimeEnvironment.getApplication();
        EventSender sender = new ImmediateSender();
        for (int i = 0; i < 60; i++) {
            sender.store.insertEvent(EventManager.buildEventNow(new StopEvent(), "s1"));
        }
        // Of the 60 stored events, loadEvents(50) returns 50, and marking them at 15 before
        // incrementing drops all 50. That leaves 10, and the count after sendPendingEvents must
        // still be 10.
        ArrayList<Event> first = sender.store.loadEvents(50);
        for (Event event : first) {
            event.setSendCount(15);
        }
        sender.store.incrementSendCounts(first);
        sender.sendPendingEvents();
        assertEquals(10, sender.store.countEvents());
    }

    private static void assertWhole(Event e) {
        assertEquals("stop", e.getEventType());
        assertEquals(1000L, e.getEventTime());
        assertEquals("s1", e.getSessionId());
        // An event stored without params must come back with an empty params object rather than
        // null, since length() on null would throw here.
        assertEquals(0, e.getParams().length());
    }
}
