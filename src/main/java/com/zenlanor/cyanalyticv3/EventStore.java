/*
 * Persists events as JSON rows in the event table, and reads, counts, updates and deletes them for
 * the senders. Each operation opens the shared EventDbHelper and calls close once when done, which
 * only decrements the open count until the last user finishes. loadEvents copies each row's _id
 * and send count onto its Event, and the delete and update methods find rows again by that id.
 * Batch deletes and batch updates each run in one transaction.
 */
package com.zenlanor.cyanalyticv3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Provides local data storage ability using {@link SQLiteDatabase} to store and process events that are ready to be sent to the server.
 *
 */
final class EventStore {
    private EventDbHelper helper;

    public EventStore(Context context) {
        helper = EventDbHelper.getInstance(context);
    }

    /**
     * Stores the event's JSON with sendcount 0 and returns the new row id; returns -1 for a null
     * event, and insert itself also returns -1 when the row cannot be written.
     */
    final long insertEvent(Event event) {
        long rowId = -1;
        if (event == null) {
            return rowId;
        }
        ContentValues values = new ContentValues();
        values.put("eventtype", event.getEventType());
        values.put("eventcontent", event.toJsonString());
        values.put("sendcount", 0);
        rowId = helper.openWriteDatabase().insert("event", null, values);
        helper.close();
        return rowId;
    }

    final synchronized Integer deleteEvent(Event event) {
        // Matches on the row id that loadEvents set on the Event.
        return deleteById(String.valueOf(event.getId()));
    }

    final synchronized Integer deleteEvents(ArrayList<Event> events) {
        if (EventManager.isListEmpty(events)) {
            return 0;
        }
        ArrayList<String> eventIds = new ArrayList<String>();
        for (Iterator<Event> iterator = events.iterator(); iterator.hasNext(); ) {
            Event event = iterator.next();
            if (event != null) {
                String eventId = String.valueOf(event.getId());
                if (EventManager.isNotEmpty(eventId)) {
                    eventIds.add(eventId);
                }
            }
        }
        return deleteByIds(eventIds);
    }

    final synchronized Integer deleteAll() {
        int rows = helper.openWriteDatabase().delete("event", null, null);
        helper.close();
        return rows;
    }

    private Integer deleteById(String id) {
        int rowsDeleted = 0;
        if (EventManager.isEmpty(id)) {
            return rowsDeleted;
        }
        rowsDeleted = helper.openWriteDatabase().delete("event", "_id = ?",
                new String[]{id});
        helper.close();
        return rowsDeleted;
    }

    private Integer deleteByIds(ArrayList<String> ids) {
        int rowsDeleted = 0;
        SQLiteDatabase db = helper.openWriteDatabase();
        // All deletes share one transaction and commit together at endTransaction; an empty list
        // still opens and closes the database.
        db.beginTransaction();
        if (EventManager.hasItems(ids)) {
            for (String id : ids) {
                if (EventManager.isNotEmpty(id)) {
                    rowsDeleted += db.delete("event", "_id = ?",
                            new String[]{id});
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        helper.close();
        return rowsDeleted;
    }

    final synchronized int incrementSendCount(Event event) {
        if (event == null) {
            return -1;
        }
        String eventId = String.valueOf(event.getId());
        // Writes the Event's in-memory count plus one without changing the Event; an event loaded
        // at 3 is stored as 4, so a batch increment followed by a single increment on the same
        // loaded Event both write 4.
        int newSendCount = event.getSendCount() + 1;
        ContentValues values = new ContentValues();
        values.put("sendcount", newSendCount);
        int rowsUpdated = helper.openWriteDatabase().update("event", values, "_id = ?",
                new String[]{eventId});
        helper.close();
        return rowsUpdated;
    }

    final synchronized int incrementSendCounts(ArrayList<Event> events) {
        if (EventManager.isListEmpty(events)) {
            return 0;
        }
        ArrayList<String> eventIds = new ArrayList<String>();
        ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
        for (Iterator<Event> iterator = events.iterator(); iterator.hasNext(); ) {
            Event event = iterator.next();
            if (event != null) {
                String eventId = String.valueOf(event.getId());
                int newSendCount = event.getSendCount() + 1;
                ContentValues values = new ContentValues();
                values.put("sendcount", newSendCount);
                if (EventManager.isNotEmpty(eventId)) {
                    eventIds.add(eventId);
                    valuesList.add(values);
                }
            }
        }
        // eventIds and valuesList are parallel lists: index i of one belongs to index i of the
        // other, and updateBatch depends on that.
        return updateBatch(eventIds, valuesList);
    }

    private int updateBatch(ArrayList<String> eventIds, ArrayList<ContentValues> valuesList) {
        int rowsUpdated = 0;
        SQLiteDatabase db = helper.openWriteDatabase();
        db.beginTransaction();
        if (EventManager.hasItems(eventIds)) {
            for (int i = 0; i < eventIds.size(); i++) {
                String eventId = eventIds.get(i);
                ContentValues values = valuesList.get(i);
                if (EventManager.isNotEmpty(eventId)) {
                    rowsUpdated += db.update("event", values, "_id = ?",
                            new String[]{eventId});
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        helper.close();
        return rowsUpdated;
    }

    final synchronized ArrayList<Event> loadEvents(int quantity) {
        Cursor cursor = null;
        String limit = String.valueOf(quantity);
        if (!EventManager.isEmpty(limit)) {
            SQLiteDatabase db = helper.openReadDatabase();
            // Oldest rows first by _id, at most quantity rows, so batches go out in insertion
            // order.
            cursor = db.query("event", null, null, null, null, null, "_id asc", limit);
        }
        if (cursor == null) {
            return null;
        } else {
            ArrayList<Event> events = new ArrayList<Event>();
            while (cursor.moveToNext()) {
                // Positions follow the create order in EventDbHelper; column 2, eventtype, is not
                // read because the JSON already holds the type.
                int id = cursor.getInt(0);
                int sendCount = cursor.getInt(1);
                String eventContentStr = cursor.getString(3);
                Event event = EventManager.parseEvent(eventContentStr);
                // Rows whose JSON cannot be parsed are deleted while being read, so they never
                // reach a batch.
                if (event == null) {
                    deleteById(String.valueOf(id));
                    continue;
                } else {
                    // 发送次数超过15次的事件直接删除
                    if (sendCount > 15) {
                        // A row reaches 16 after 16 failed sends and is removed on the next load;
                        // at 15 it is still sent.
                        deleteById(String.valueOf(id));
                        continue;
                    } else {
                        event.setId(id);
                        event.setSendCount(sendCount);
                        events.add(event);
                    }
                }
            }
            cursor.close();
            // Balances the openReadDatabase above; the deleteById calls in the loop open and close
            // on their own, so the count stays above zero while the cursor is read.
            helper.close();
            return events;
        }
    }

    final synchronized int countEvents() {
        int rowCount = 0;
        SQLiteDatabase db = helper.openReadDatabase();
        // Counts by querying every row and reading the cursor's getCount.
        Cursor cursor = db.query("event", null, null, null, null, null, null);
        if (cursor != null) {
            rowCount = cursor.getCount();
            cursor.close();
            helper.close();
        } else {
            helper.close();
        }
        return rowCount;
    }
}
