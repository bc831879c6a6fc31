/*
 * Keeps, per screen id, the last list of view names recorded for it, in the LinkedHashMap's
 * first-insertion order. getHistory flattens these lists into ViewRecords, looks up each screen's
 * projectId and tag through ActivityStackUtils, and prunes entries whose screen is no longer
 * found. All access is synchronized on the singleton.
 */
package com.obdetro.react.init;

import com.wormpex.sdk.utils.ActivityStackUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The view names JS recorded for each open screen, oldest screen first.
 */
public class ViewHistoryManager {
    private static final ViewHistoryManager instance = new ViewHistoryManager();
    private final Map<Integer, List<String>> records = new LinkedHashMap<>();

    public static class ViewRecord {
        public final String name;
        public final String projectId;
        public final String tag;

        ViewRecord(String name, String projectId, String tag) {
            this.name = name;
            this.projectId = projectId;
            this.tag = tag;
        }
    }

    public static ViewHistoryManager getInstance() {
        return instance;
    }

    public synchronized void record(int vcId, List<String> names) {
        // The list is copied, so later changes to the caller's list don't alter the record.
        // Re-recording an existing vcId replaces the list but keeps the entry's original position.
        records.put(vcId, new ArrayList<>(names));
    }

    /**
     * A record per name, with its screen's projectId and tag. Screens that were closed drop out.
     */
    public synchronized List<ViewRecord> getHistory() {
        List<ViewRecord> history = new ArrayList<>();
        for (Iterator<Map.Entry<Integer, List<String>>> it = records.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, List<String>> entry = it.next();
            ActivityStackUtils.ActivityRecord screen = ActivityStackUtils.findActivity(entry.getKey());
            if (screen == null) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // pruning.
                it.remove();
                continue;
            }
            for (String name : entry.getValue()) {
                history.add(new ViewRecord(name, screen.projectId, screen.tag));
            }
        }
        return history;
    }
}
