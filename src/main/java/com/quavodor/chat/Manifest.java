/*
 * Holds the app's custom permission names as string constants in a nested permission class, so
 * code can refer to them by name instead of repeating the literal text.
 */
package com.quavodor.chat;

public final class Manifest {
    public static final class permission {
        public static final String APPLOZIC_CALL_BACK="com.quavodor.mn_expert.permission.APPLOZIC_CALL_BACK";
        public static final String MAPS_RECEIVE="com.quavodor.mn_expert.permission.MAPS_RECEIVE";
        public static final String NOTIFICATION_CALL_BACK="com.quavodor.mn_expert.permission.NOTIFICATION_CALL_BACK";
        public static final String RESTART_SOCKET_SERVICE="com.quavodor.mn_expert.permission.RESTART_SOCKET_SERVICE";
    }
}
