// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicomkit.broadcast;

/**
 * The conversation open on screen, set by the app.
 */
public class BroadcastService {
    public static String currentUserId;
}
