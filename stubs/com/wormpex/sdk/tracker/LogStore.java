// Stand-in for the maker's SDK (not served): the store of tracker records waiting for upload, one JSON
// record a line in files/sdk_log_store.
package com.wormpex.sdk.tracker;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LogStore {
    private static final Object LOCK = new Object();
    private final File file;

    private LogStore(Context context) {
        file = new File(context.getApplicationContext().getFilesDir(), "sdk_log_store");
    }

    public static LogStore getInstance(Context context) {
        return new LogStore(context);
    }

    public void save(JSONObject record) {
        synchronized (LOCK) {
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(record.toString() + "\n");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public List<String> readAll() {
        synchronized (LOCK) {
            try {
                return file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Drops the given records, which were uploaded; records saved since then stay. */
    public void remove(List<String> records) {
        synchronized (LOCK) {
            List<String> rest = readAll();
            for (String record : records) {
                rest.remove(record);
            }
            try {
                Files.write(file.toPath(), rest, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
