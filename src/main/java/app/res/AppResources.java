/*
 * Holds a single integer resource identifier, nested in the Ids class.
 */
package app.res;

public final class AppResources {
    public static final class Ids {
        public static final int aar_name = 2131230741;
    }
}
