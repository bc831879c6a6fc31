/*
 * Process-wide map from project id to its ReactInstanceManager. Both methods synchronize on the
 * singleton, and register replaces any manager already stored under that id.
 */
package com.obdetro.react.init;

import com.facebook.react.ReactInstanceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The React instance of each project, by project id.
 */
public class ReactInstanceRegistry {
    private static final ReactInstanceRegistry instance = new ReactInstanceRegistry();
    private final Map<String, ReactInstanceManager> managers = new HashMap<>();

    public static ReactInstanceRegistry getInstance() {
        return instance;
    }

    public synchronized void register(String projectId, ReactInstanceManager manager) {
        managers.put(projectId, manager);
    }

    public synchronized ReactInstanceManager getReactInstanceManager(String projectId) {
        // Returns null when nothing is registered for the id.
        return managers.get(projectId);
    }
}
