// Stand-in for the React Native fork that hosts the modules (not served): the native bridge to the JS engine. There is no JS engine here, so the
// memory-pressure and profiler calls are recorded, in order, as text.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactBridge {
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public void handleMemoryPressureCritical() {
        calls.add("handleMemoryPressureCritical");
    }

    public void handleMemoryPressureModerate() {
        calls.add("handleMemoryPressureModerate");
    }

    public void startProfiler(String title) {
        calls.add("startProfiler " + title);
    }

    public void stopProfiler(String title, String filename) {
        calls.add("stopProfiler " + title + " " + filename);
    }

    public List<String> getCalls() {
        return calls;
    }
}
