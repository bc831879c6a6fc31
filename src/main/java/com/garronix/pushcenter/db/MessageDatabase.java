/*
 * Keeps a local SQLite record of push notifyIds, so a message can be recognised as already saved.
 * save() stores a notifyId with the current time, exists() looks it up, and count() with
 * deleteOldest() let a caller cap the table size. Each method reads notifyId from the message's
 * extra map and stores nothing, or reports false, when it is absent.
 */
package com.garronix.pushcenter.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.garronix.pushcenter.MiPushMessage2;

public class MessageDatabase extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String DB_NAME = "push_message.db";


    /**
     * notifyId is the primary key, so each id is stored once; timestamp holds epoch milliseconds
     * as an integer, which sorts numerically in the index below.
     */
    private static final String CREATE_MESSAGE_TABLE = "CREATE TABLE \"message\" (\"notifyId\" TEXT PRIMARY KEY, \"timestamp\" TIME)";
    private static final String CREATE_TIME_INDEX = "CREATE INDEX \"time\" ON \"message\" (\"timestamp\")";

    private static final String INSERT_MESSAGE = "INSERT INTO \"message\" (\"notifyId\",\"timestamp\") VALUES ( ?, ?);";
    private static final String SELECT_BY_NOTIFY_ID = "select * from message where notifyId=? limit 1";
    private static final String COUNT_MESSAGES = "SELECT COUNT(*) FROM message";
    /**
     * The subquery picks up to 100 notifyIds with the smallest timestamps; with 250 rows stored
     * one call leaves 150, and with 40 rows it empties the table.
     */
    private static final String DELETE_OLDEST_MESSAGES = "delete from message where notifyId in (select notifyId from message order by timestamp ASC limit 100)";

    public MessageDatabase(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MESSAGE_TABLE);
        db.execSQL(CREATE_TIME_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void save(MiPushMessage2 pushMessage) {
        String notifyId = null;
        if (pushMessage != null && pushMessage.getExtra() != null) {
            notifyId = pushMessage.getExtra().get("notifyId");
        }
        if (notifyId != null) {
            // This wall-clock time is what deleteOldest() later sorts on.
            long currentTimeMillis = System.currentTimeMillis();
            SQLiteDatabase database = getWritableDatabase();
            SQLiteStatement statement = database.compileStatement(INSERT_MESSAGE);
            statement.bindString(1, notifyId);
            statement.bindLong(2, currentTimeMillis);
            // Because notifyId is the primary key, execute() throws SQLiteConstraintException when
            // the id is already stored; exists() can be checked first.
            statement.execute();
            statement.close();
        }
    }

    //判断该消息是否已经保存过
    public boolean exists(MiPushMessage2 miPushMessage2) {
        SQLiteDatabase database = getReadableDatabase();
        String notifyId = null;
        if (miPushMessage2 != null && miPushMessage2.getExtra() != null) {
            notifyId = miPushMessage2.getExtra().get("notifyId");
        }

        // A message with no notifyId is never reported as stored, matching save(), which never
        // stores one.
        if (notifyId == null) {
            return false;
        } else {
            Cursor cursor = database.rawQuery(SELECT_BY_NOTIFY_ID,
                    new String[]{
                            notifyId
                    });
            if (cursor.moveToNext()) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        }
    }

    //判断已保存的消息数量
    public int count() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery(COUNT_MESSAGES, null);

        int count = 0;
        // COUNT(*) yields exactly one row, so count stays 0 only for an empty table or a missing
        // cursor.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    //删除最旧的100条消息
    public void deleteOldest() {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL(DELETE_OLDEST_MESSAGES);
    }
}
