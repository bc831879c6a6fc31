/*
 * Records pushed messages in a MessageDatabase so repeats can be detected. It keeps a running
 * count and trims the oldest entries once the count passes a cap.
 */
package com.garronix.pushcenter;

import android.content.Context;

import com.garronix.pushcenter.db.MessageDatabase;

public class MessageCache {

    private static final int MAX_CACHE_SIZE = 1000;
    private MessageDatabase database;
    private int cachedCount = 0;

    public MessageCache(Context context) {
        database = new MessageDatabase(context);
        cachedCount = database.count();
    }

    public void add(MiPushMessage2 message){
        database.save(message);
        cachedCount ++;

        // Trimming starts on the 1001st cached message. The count is then re-read from the
        // database rather than decremented.
        if(cachedCount > MAX_CACHE_SIZE){
            database.deleteOldest();
            cachedCount = database.count();
        }
    }

    public boolean contains(MiPushMessage2 message){
        return database.exists(message);
    }
}
