/*
 * Shared base of the three senders: dispatch stores every non-null event, and the subclasses' run
 * methods call sendPendingEvents to post the oldest stored events in batches of up to 50. The HTTP
 * status decides each batch's fate: 200 deletes it, and 500 falls back to one request per event.
 * Any other status, including -1 for no response, raises each event's send count and leaves it for
 * a later attempt. The context kept by dispatch is the one used to build request payloads.
 */
package com.zenlanor.cyanalyticv3;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Abstract event sender responsible for processing events that are ready to be sent to the server. This object contains a database store that keeps the events until they are sent.
 *
 */
abstract class EventSender implements Runnable {
    protected EventStore store;
    /**
     * Set on each dispatch and read when payloads are built; null until the first dispatch.
     */
    protected Context context; // 上下文

    public EventSender() {
        // The store opens the database through CYAgent.context, not through the context later
        // passed to dispatch.
        store = new EventStore(CYAgent.context);
    }

    public void dispatch(Context context, Event event) {
        this.context = context;
        if (event != null) {
            store.insertEvent(event); // 保存事件到数据库
        }
    }

    synchronized int sendPendingEvents() {
        int eventsSent = 0;
        int countEvents = store.countEvents();
        if (countEvents > 0) {
            // Caps the batch at 50; for example, 120 stored events send 50 now and leave 70.
            int n = countEvents > 50 ? 50 : countEvents;
            ArrayList<Event> batchEvents = store.loadEvents(n);
            if (EventManager.isListEmpty(batchEvents)) {
                // 删除Event, only when the batch held every stored event: loadEvents has already
                // deleted the unusable rows, and events past the batch stay for the next send.
                if (countEvents <= n) {
                    store.deleteAll();
                }
                eventsSent = -1;
            } else {
                AnalysisData messages = EventManager.buildRequest(context, batchEvents);
                String jsonStr = messages.toJsonString();
                int statusCode = EventManager.postPayload(ServerUrls.messagesUrl, jsonStr); // 发送事件到服务器
                // Any non-200 reply, including 500, first raises the batch's send counts; on 500,
                // each event is then sent alone through sendEvent.
                if (200 != statusCode) {
                    // 更新数据库中的sendCount
                    store.incrementSendCounts(batchEvents);
                }
                if (200 == statusCode) {
                    // 发送成功删除Event
                    store.deleteEvents(batchEvents);
                    eventsSent = statusCode;
                } else if (500 == statusCode) {
                    eventsSent = statusCode;
                    // Stops at the first event whose single send returns -1; the remaining events
                    // stay stored for a later run.
                    for (Iterator<Event> iterator = batchEvents.iterator(); iterator.hasNext(); ) {
                        // 单个发送Event
                        if (sendEvent(iterator.next()) == -1) {
                            // 有一个发送失败，就总体失败
                            eventsSent = -1;
                            break;
                        }
                    }
                } else {
                    eventsSent = -1;
                }
            }
        }
        // Returns 0 when nothing was stored, 200 or 500 when the batch was handled, and -1
        // otherwise.
        return eventsSent;
    }

    int sendEvent(Event event) {
        int eventSent = -1;
        AnalysisData message = EventManager.buildSingleRequest(context, event);
        String jsonStr = message.toJsonString();
        int statusCode = EventManager.postPayload(ServerUrls.messagesUrl, jsonStr);
        if (200 != statusCode) {
            store.incrementSendCount(event);
        }
        if (200 == statusCode) {
            store.deleteEvent(event);
            eventSent = statusCode;
        } else if (500 == statusCode) {
            // A 500 for a single event sends it to the error URL, where either 200 or 500 removes
            // it from the store.
            eventSent = sendErrorEvent(event);
        } else {
            eventSent = -1;
        }
        return eventSent;
    }

    int sendErrorEvent(Event event) {
        int eventSent;
        AnalysisData message = EventManager.buildSingleRequest(context, event);
        String jsonStr = message.toJsonString();
        int statusCode = EventManager.postPayload(ServerUrls.errorMessagesUrl, jsonStr);
        if (200 != statusCode) {
            store.incrementSendCount(event);
        }
        if (200 == statusCode || 500 == statusCode) {
            store.deleteEvent(event);
            eventSent = statusCode;
        } else {
            eventSent = -1;
        }
        return eventSent;
    }

}
