package com.dorvolio.live.client;

/**
 * The transports a client connects through.
 */
public enum ClientTransportType {
    WebSocket, LongPolling, CallbackPolling
}
