/*
 * Sends right after each event is stored: dispatch saves the event and queues run on
 * TaskScheduler. run keeps requeuing itself while batches succeed, so a backlog of more than 50
 * events drains over several runs.
 */
package com.zenlanor.cyanalyticv3;

import android.content.Context;

/**
 * This is an implementation of the {@link EventSender event sender} that sends out events to the server as soon as they are dispatched.
 *
 */
final class ImmediateSender extends EventSender {

    public ImmediateSender() {
        super();
    }

    @Override
    public final void dispatch(Context context, Event event) {
        // 保存到数据库
        super.dispatch(context, event);
        TaskScheduler.execute(this);
    }

    @Override
    public final void run() {
        if (EventManager.isNetworkAvailable(CYAgent.context)) {
            // send events as soon as possible
            int pending = store.countEvents();
            if (pending > 0) {
                int sendResult = sendPendingEvents();
                // Stops on -1 or 0; a result of 200 or 500 queues another pass for the events
                // still stored.
                if (sendResult > 0) {
                    TaskScheduler.execute(this);
                }
            }
        }
    }
}
