/*
 * Saves every dispatched event but starts sending only when the event type is "start". Events
 * therefore collect between starts and are then posted in batches of up to 50, with run requeuing
 * itself while sends succeed.
 */
package com.zenlanor.cyanalyticv3;

import android.content.Context;

/**
 * This is an implementation of the {@link EventSender event sender} that sends out stored events to the server when a "start" event is dispatched.
 *
 */
final class StartSender extends EventSender {

    public StartSender() {
        super();
    }

    @Override
    public final void dispatch(Context context, Event event) {
        // 保存到数据库
        super.dispatch(context, event);
        if (event != null && event.getEventType().equals("start")) {
            TaskScheduler.execute(this);
        }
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
