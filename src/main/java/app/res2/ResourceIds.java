package app.res2;

/**
 * Defines resource IDs for app/res2.
 */
public final class ResourceIds {
    public static final class NameIds {
        /**
         * Compile-time constant, so code using it must be recompiled after changes.
         */
        public static final int aar_name = 0x7f080015;
    }
}
