/*
 * Sends stored events in batches at a fixed interval. The first dispatch that finds no loop
 * running starts one, and each run reschedules itself after the interval until a send fails or no
 * network is found. The static scheduled flag is shared by all instances and marks whether a loop
 * is pending.
 */
package com.zenlanor.cyanalyticv3;

import android.content.Context;

/**
 * This is an implementation of the {@link EventSender event sender} that periodically sends out events to the server.
 *
 */
final class PeriodicSender extends EventSender {
    /**
     * Interval between batch sends
     */
    private long intervalSeconds;
    static volatile boolean scheduled = false; // 服务是否开启

    public PeriodicSender() {
        super();
        // Config.collectCycle is taken as minutes; for example, 5 gives an interval of 300.
        intervalSeconds = 60 * Config.collectCycle;
    }

    @Override
    public final void dispatch(Context context, Event event) {
        super.dispatch(context, event);
        // Set before execute, so that a run which stops at once clears it for the next dispatch.
        synchronized (PeriodicSender.class) {
            if (!scheduled) {
                scheduled = true;
                TaskScheduler.execute(this);
            }
        }
    }

    @Override
    public final void run() {
        if (EventManager.isNetworkAvailable(CYAgent.context)) {
            // send events in batches
            int sendResult = sendPendingEvents();
            // A result of 0, when nothing is stored, still keeps the loop going; only -1 ends it,
            // and clearing the flag lets the next dispatch start a fresh loop.
            if (sendResult != -1) {
                // 如果服务还开着，就继续发送
                if (scheduled) {
                    TaskScheduler.scheduleDelayed(this, intervalSeconds);
                }
            } else {
                scheduled = false;
            }
        } else {
            scheduled = false;
        }
    }
}
