// Stand-in for the React Native fork that hosts the modules (not served): a JS promise.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
