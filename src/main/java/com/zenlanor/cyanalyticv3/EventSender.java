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
    protected Context context; // 上下文

    public EventSender() {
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
            int n = countEvents > 50 ? 50 : countEvents;
            ArrayList<Event> batchCallables = store.loadEvents(n);
            if (EventManager.isListEmpty(batchCallables)) {
                // 删除Event, only when the batch held every stored event: loadEvents has already
                // deleted the unusable rows, and events past the batch stay for the next send.
                if (countEvents <= n) {
                    store.deleteAll();
                }
                eventsSent = -1;
            } else {
                AnalysisData messages = EventManager.buildRequest(context, batchCallables);
                String jsonStr = messages.toJsonString();
                int assessResult = EventManager.postPayload(ServerUrls.messagesUrl, jsonStr); // 发送事件到服务器
                if (200 != assessResult) {
                    // 更新数据库中的sendCount
                    store.incrementSendCounts(batchCallables);
                }
                if (200 == assessResult) {
                    // 发送成功删除Event
                    store.deleteEvents(batchCallables);
                    eventsSent = assessResult;
                } else if (500 == assessResult) {
                    eventsSent = assessResult;
                    for (Iterator<Event> iterator = batchCallables.iterator(); iterator.hasNext(); ) {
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
        return eventsSent;
    }

    int sendEvent(Event event) {
        int eventSent = -1;
        AnalysisData message = EventManager.buildSingleRequest(context, event);
        String jsonStr = message.toJsonString();
        int assessResult = EventManager.postPayload(ServerUrls.messagesUrl, jsonStr);
        if (200 != assessResult) {
            store.incrementSendCount(event);
        }
        if (200 == assessResult) {
            store.deleteEvent(event);
            eventSent = assessResult;
        } else if (500 == assessResult) {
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
        int assessResult = EventManager.postPayload(ServerUrls.errorMessagesUrl, jsonStr);
        if (200 != assessResult) {
            store.incrementSendCount(event);
        }
        if (200 == assessResult || 500 == assessResult) {
            store.deleteEvent(event);
            eventSent = assessResult;
        } else {
            eventSent = -1;
        }
        return eventSent;
    }

}
