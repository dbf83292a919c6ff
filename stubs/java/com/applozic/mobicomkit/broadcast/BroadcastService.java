// Stand-in for the chat SDK, which no registry serves: see stubs/README.md.
package com.applozic.mobicomkit.broadcast;

/**
 * The conversation open on screen, set by the app.
 */
public class BroadcastService {
    public static String currentUserId;
}
