package com.dorvolio.live.client;

/**
 * Listener of the client's own game actions, for debugging.
 */
public interface DebugGameListener {

    void onTimeoutRepublished(Game game);
}
