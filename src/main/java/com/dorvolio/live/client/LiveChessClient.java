package com.dorvolio.live.client;

/**
 * The client. Only its admin message types are part of this library.
 */
public interface LiveChessClient {

    enum AdminMessageType {
        Warn, Mute, Kick, Ban
    }
}
