/*
 * Holds permission names built from the application id, grouped under the push service that uses
 * them.
 */
package com.garronix.ec.android;

public final class Permissions {
    public static final class MiPushPermission {
        /**
         * Follows the application id, giving "com.garronix.ec.android.permission.MIPUSH_RECEIVE".
         */
        public static final String MIPUSH_RECEIVE = BuildConfig.APPLICATION_ID + ".permission.MIPUSH_RECEIVE";
    }
}
