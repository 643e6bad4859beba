/*
 * Keeps one process-wide SQLite helper for the event table and counts opens, so each
 * openReadDatabase or openWriteDatabase call is balanced by one close. The underlying database is
 * closed only when that count returns to zero. getInstance builds the single helper lazily, and
 * onCreate creates the table on first open. Upgrades and downgrades leave the schema as it is.
 */
package com.zenlanor.cyanalyticv3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * {@link SQLiteOpenHelper} for the local event database. Opens are counted so the database is only closed when the last user closes it.
 *
 */
final class EventDbHelper extends SQLiteOpenHelper {
    private static EventDbHelper instance = null;

    /**
     * Lazily created under the class lock, so concurrent first calls still get one helper.
     */
    protected static synchronized EventDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EventDbHelper(context);
        }
        return instance;
    }

    /**
     * Number of opens not yet matched by a close; read and written by openReadDatabase,
     * openWriteDatabase and close.
     */
    private static int openCount = 0;

    private EventDbHelper(Context context) {
        super(context, "cystatisticsv3.db", null, 1); // 创建数据库
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();

        sb.append("create table if not exists ");
        sb.append("event");
        sb.append("(");
        // Column order matters: EventStore.loadEvents reads _id, sendcount and eventcontent by
        // position 0, 1 and 3.
        sb.append("_id").append(" integer primary key autoincrement"); // _id
        sb.append(",");
        sb.append("sendcount").append(" integer"); // 发送次数
        sb.append(",");
        sb.append("eventtype").append(" varchar(32)");
        sb.append(",");
        sb.append("eventcontent").append(" varchar(128)");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Counts one more open and returns a readable database.
     */
    public final synchronized SQLiteDatabase openReadDatabase() {
        openCount++;
        return super.getReadableDatabase();
    }

    /**
     * Counts one more open and returns a writable database.
     */
    public final synchronized SQLiteDatabase openWriteDatabase() {
        openCount++;
        return super.getWritableDatabase();
    }

    /**
     * Closes the database only when no open remains.
     */
    @Override
    public final synchronized void close() {
        // Example: two callers open, so the count is 2; the first close leaves 1 and keeps the
        // database open for the second, whose close reaches 0 and really closes it.
        openCount--;
        if (openCount == 0) {
            super.close();
        }
    }
}
