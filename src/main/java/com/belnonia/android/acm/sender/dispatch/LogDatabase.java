/*
 * Queues reports in an SQLite table so they are kept until the server accepts them. addLog inserts
 * a row with an autoincremented _id. loadLogs reads the lowest ids first, so the oldest reports go
 * out first. deleteLogs removes the rows that a successful send covered, matched by that id. The
 * shared instance and its open helper are both created lazily under the class lock, and every call
 * goes through the one writable database.
 */
package com.belnonia.android.acm.sender.dispatch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnonia.android.acm.model.Report;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded reports waiting to be sent, oldest first.
 */
public final class LogDatabase {
    private static LogDatabase instance = null;

    public static LogDatabase getInstance() {
        if (instance == null) {
            synchronized (LogDatabase.class) {
                if (instance == null) {
                    instance = new LogDatabase();
                }
            }
        }

        return instance;
    }

    private LogDatabase() {
    }

    private OpenHelper helper = null;

    /**
     * The database is opened with the first context's application context.
     */
    private SQLiteDatabase getDatabase(Context context) {
        if (helper == null) {
            synchronized (LogDatabase.class) {
                if (helper == null) {
                    // Holding the application context keeps the helper from pinning an Activity
                    // passed in by a caller.
                    helper = new OpenHelper(context.getApplicationContext());
                }
            }
        }

        return helper.getWritableDatabase();
    }

    public void addLog(Context context, Report report) {
        ContentValues values = new ContentValues();
        values.put("type", report.getType());
        values.put("data", report.getData());
        values.put("timestamp", report.getTimestamp());
        // The Report's own id is not stored; the table assigns a new _id, and a Report read back
        // carries it.
        getDatabase(context).insert("logs", null, values);
    }

    public int countLogs(Context context) {
        return (int) DatabaseUtils.queryNumEntries(getDatabase(context), "logs");
    }

    /**
     * The oldest report, or null when there is none.
     */
    public Report loadNextLog(Context context) {
        List<Report> reports = loadLogs(context, 1);
        return reports.isEmpty() ? null : reports.get(0);
    }

    /**
     * The oldest count reports.
     */
    public List<Report> loadLogs(Context context, int count) {
        List<Report> reports = new ArrayList<>();
        // The limit is bound as a parameter, and loadNextLog passes 1 to take only the oldest row.
        Cursor cursor = getDatabase(context).rawQuery("SELECT _id, type, data, timestamp FROM logs ORDER BY _id LIMIT ?",
                new String[] {String.valueOf(count)});
        try {
            while (cursor.moveToNext()) {
                reports.add(new Report(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            }
        } finally {
            // Closed in finally so a failed read does not leave the cursor open.
            cursor.close();
        }

        return reports;
    }

    public void deleteLogs(Context context, List<Report> reports) {
        SQLiteDatabase db = getDatabase(context);
        // One transaction for the whole batch: either every listed row is deleted or, on failure,
        // none are.
        db.beginTransaction();
        try {
            for (Report report : reports) {
                db.delete("logs", "_id = ?", new String[] {String.valueOf(report.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        private OpenHelper(Context context) {
            super(context, "acm_logs.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids rising and never reused, which the oldest-first order in
            // loadLogs relies on.
            db.execSQL("CREATE TABLE logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, data TEXT, timestamp INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
