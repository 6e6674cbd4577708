package com.dorvolio.live.client;

/**
 * A user of the game server.
 */
public interface User {

    String getUsername();
}
