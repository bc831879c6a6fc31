// Stand-in for the maker's SDK (not served): the build environment. This build is never the product one.
package com.wormpex;

public class GlobalEnv {
    public static boolean isProduct() {
        return false;
    }
}
