// Stand-in for the maker's SDK (not served): holds the app update info of the last update check.
package com.wormpex.sdk.update;

public class UpdateUtil {
    public static Object appUpdateInfo;
}
