// Stand-in for the maker's SDK (not served): one-line description of an exception.
package com.wormpex.sdk.errors;

public class ErrorUtils {
    public static String describe(Throwable t) {
        return t == null ? "null" : t.getClass().getName() + ": " + t.getMessage();
    }
}
