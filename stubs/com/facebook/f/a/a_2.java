// Stand-in for the React Native fork that hosts the modules (not served): its obfuscated assertion helper: b(obj, msg) returns obj and throws
// with msg when obj is null.
package com.facebook.f.a;

public class a_2 {
    public static <T> T b(T obj, String msg) {
        if (obj == null) {
            throw new AssertionError(msg);
        }
        return obj;
    }
}
