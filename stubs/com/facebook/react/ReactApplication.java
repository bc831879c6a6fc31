// Stand-in for the React Native fork that hosts the modules (not served): the application that gives each project's screens their React instance.
package com.facebook.react;

public interface ReactApplication {
    ReactInstanceManager getReactInstanceManager(String projectId);
}
