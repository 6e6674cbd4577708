package com.dorvolio.live.client;

/**
 * Features a client may support. The server's events for a feature are handled only when the user
 * supports it.
 */
public enum ClientFeature {
    PublicChats
}
