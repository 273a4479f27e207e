package com.lordavia.rhythmicprogrammer;

/**
 * Permissions used in this app.
 */
public final class Permissions {

    /**
     * SDK broadcast permission.
     */
    public static final class BroadcastPermission {
        /**
         * Prefixed with the application ID so the name is unique to this package.
         */
        public static final String BROADCAST_PERMISSION = BuildConfig.APPLICATION_ID + ".permission.KW_SDK_BROADCAST";
    }
}
